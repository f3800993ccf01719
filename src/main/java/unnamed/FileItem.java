/*
 * Names a stored file; equals and hashCode use only fileName, so any instance with that name finds
 * the same Hashtable entry.
 */
package unnamed;

/**
 * A file of a FileStore, by name.
 */
public final class FileItem {
    public String fileName;
    public int size;
    public long timestamp;

    public FileItem() {
    }

    public FileItem(String fileName) {
        this.fileName = fileName;
    }

    public final boolean equals(Object o) {
        return o instanceof FileItem && ((FileItem) o).fileName.equals(fileName);
    }

    public final int hashCode() {
        return fileName.hashCode();
    }
}
