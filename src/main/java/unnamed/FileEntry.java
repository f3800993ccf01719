/*
 * Describes one filesystem entry by a root and a path under it, and orders entries for sorted
 * lists. create builds a LocalFileEntry by reflection and marks the entry a directory when its
 * path ends in a slash; getFile and getSortKey both read that flag and isUserRoot. Subclasses
 * supply open, read, write and size, and size starts at -1 as the not-yet-known mark.
 */
package unnamed;

public abstract class FileEntry implements Sortable {
    public String rootPath;
    public String path;
    private String sortKey;
    boolean isDirectory;
    boolean isUserRoot;
    public int size;

    public static FileEntry create(final String rootPath, final String name) {
        try {
            // the concrete entry type is loaded by its class name
            final FileEntry fileEntry = (FileEntry)Class.forName("unnamed.LocalFileEntry").newInstance();
            fileEntry.rootPath = rootPath;
            // The path is rootPath followed by name: root "a/" and name "b/" give "a/b/", which
            // counts as a directory.
            fileEntry.path = new StringBuffer().append(rootPath).append(name).toString();
            fileEntry.isDirectory = fileEntry.path.endsWith("/");
            return fileEntry;
        }
        catch (Exception ex) {
            // Any failure to load or build the class surfaces as a RuntimeException with no
            // message or cause.
            throw new RuntimeException();
        }
    }

    public abstract void open(final int mode);

    public abstract void write(final ByteBuffer buffer);

    public abstract ByteBuffer read();

    public abstract int size();

    FileEntry() {
        this.size = -1;
    }

    public final String getFile() {
        final int lastIndex;
        // The search starts before a directory's trailing slash, so "a/b/" yields "b/" and
        // "a/c.txt" yields "c.txt"; a path with no earlier slash is returned whole.
        if ((lastIndex = this.path.lastIndexOf('/', this.path.length() - (this.isDirectory ? 2 : 1))) == -1) {
            if (this.isUserRoot) {
                // User roots are shown through the user bank's format string 10003.
                return Formatter.format(ImageBank.getBank("user").getString(10003, ""), this.path);
            }
            return this.path;
        }
        else {
            if (this.isUserRoot) {
                return Formatter.format(ImageBank.getBank("user").getString(10003, ""), this.path.substring(lastIndex + 1));
            }
            return this.path.substring(lastIndex + 1);
        }
    }

    @Override
    public boolean equals(final Object o) {
        // Equality is by path alone, and o must be a FileEntry because it is cast without a check.
        return ((FileEntry)o).path.equals(this.path);
    }

    @Override
    public String toString() {
        return this.getFile();
    }

    @Override
    public final int sortCompare(final Object o) {
        return this.getSortKey().compareTo(((FileEntry)o).getSortKey());
    }

    // user roots sort first, then directories, then files, each by lower-cased path
    private String getSortKey() {
        // The key is built once and cached, so a later change of path or flags does not alter the
        // order.
        if (this.sortKey == null) {
            if (this.isUserRoot) {
                this.sortKey = "0";
            }
            else if (this.isDirectory) {
                this.sortKey = "1";
            }
            else {
                this.sortKey = "2";
            }
            // A directory "Music/" gets "1music/", which sorts after any user root ("0...") and
            // before a file "a.txt" ("2a.txt").
            this.sortKey = new StringBuffer().append(this.sortKey).append(this.path.toLowerCase()).toString();
        }
        return this.sortKey;
    }
}
