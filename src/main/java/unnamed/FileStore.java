package unnamed;

import java.util.Hashtable;

/**
 * Files kept by the application (FileStoreSession): the content of each by its FileItem.
 */
public final class FileStore {
    public Hashtable storage = new Hashtable();

    public static FileItem createItem() {
        return new FileItem();
    }

    /**
     * The file's content, null when there is no such file.
     */
    public final ByteBuffer readFile(FileItem item) {
        return (ByteBuffer) storage.get(item);
    }

    public final void write(FileItem item, ByteBuffer content) {
        storage.put(item, content);
    }
}
