package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Browses the phone's file system through JSR-75 (file:///root/folder/...).
 */
public final class LocalFileBrowserView extends FileBrowserView {

    protected final Vector list(String path) throws IOException {
        Vector entries = new Vector();
        Enumeration names;
        FileConnection folder = null;
        if (path == null) {
            names = FileSystemRegistry.listRoots();
        } else {
            // An open failure leaves nothing to close and propagates as IOException.
            folder = (FileConnection) Connector.open("file:///" + path, Connector.READ);
            names = folder.list();
        }
        try {
            while (names.hasMoreElements()) {
                entries.addElement(FileEntry.create(path == null ? "" : path, (String) names.nextElement()));
            }
        } finally {
            if (folder != null) {
                folder.close();
            }
        }
        return entries;
    }
}
