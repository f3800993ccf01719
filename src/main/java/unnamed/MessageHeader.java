/*
 * Plain holder for a code, an id and two strings, which each constructor fills in differently.
 */
package unnamed;

public class MessageHeader {

    public int code;
    public int id;
    public String text;
    public String label;

    public MessageHeader() {
    }

    public MessageHeader(int flags, int size, //
            String filename, int componentIndex) {
        this.code = flags;
        this.id = size;
        this.text = filename;
    }

    public MessageHeader(int id, int componentIndex, //
            String text, String label, int size) {
        // This form fixes the code at 6 and stores componentIndex as the id.
        this.code = 6;
        this.id = componentIndex;
        this.text = text;
        this.label = label;
    }

    public MessageHeader(String key, String value, int id) {
        // This form fixes the code at 0, storing the key as text and the value as label.
        this.code = 0;
        this.label = value;
        this.text = key;
    }
}
