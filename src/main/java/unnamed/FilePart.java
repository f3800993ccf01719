package unnamed;

/**
 * A file attached to a mail, by its name, MIME type and size in bytes.
 */
public final class FilePart {
    public String fileName;
    public String mimeType;
    public int size;

    public FilePart(String fileName, String mimeType, String size) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.size = Utils.parseInt(size, 0);
    }
}
