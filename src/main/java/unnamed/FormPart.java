/*
 * Holds a form entry's group id, name, position, label, flags and selection, and writes one
 * multipart/form-data field into a ByteBuffer.
 */
package unnamed;

public class FormPart {

  public String name;  
  public FormPart() {
  }

  public static void writeFormField(ByteBuffer data, String name, String value) {
    // Each field ends with the "--" boundary line, so consecutive calls chain parts. The boundary
    // must match the one HttpTransport puts in its Content-Type header.
    data.append("Content-Disposition: form-data; name=\"");
    data.append(name

        ).append("\"\r\n").append("\r\n"

        ).append(value).append("\r\n"

        ).append("--").append("----------V2ymHFg03ehbqgZCaKO6jy").append("\r\n"

        );
  }

  public FormPart(int groupId, String name, int position, String label) {
    this.groupId = groupId;
    this.name = name;
    this.position = position;
    this.label = label;
  }
  public int groupId;
  public FormPart(int groupId, String name, int index, String label, int flags) {
    this.name = name;
    this.groupId = groupId;
    this.position = -1;
    this.label = label;
    this.flags = flags;
  }

  public String label;
  public int position;
  public int flags;
  public boolean selected;
}
