package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A list of the files of one folder, starting at rootPath (null: the file system roots). Choosing
 * a folder opens it; choosing a file (in mode 2) reports it to the owner as 90006/10023, and the
 * entry under the cursor goes to the owner as 90006/10024.
 */
public abstract class FileBrowserView extends Form {
    /** 2: a chosen file is reported (10023); otherwise the files are only shown. */
    public int mode;
    public String rootPath;
    /** The folder shown; null before the first listing. */
    private String path;
    private boolean listed;
    private ItemListModel files = new ItemListModel();
    private ListView list;
    private ScrollPane scroller;

    public FileBrowserView() {
        super(new FormLayout());
        list = new ListView(files, (ItemRenderer) ServiceLocator.get("default.renderer.list"), FontCache.fontHeight + 4, FontCache.fontHeight + 4);
        ((Host) list).owner = this;
        scroller = new ScrollPane(list);
        add(scroller, "", 1);
        setFocus(scroller);
    }

    /**
     * The entries of a folder, or of the roots for null.
     */
    protected abstract Vector list(String path) throws IOException;

    public final ListView getListView() {
        if (!listed) {
            show(rootPath);
        }
        return list;
    }

    public final Host getScrollView() {
        return scroller;
    }

    public final void openSelected() throws IOException {
        if (files.items.size() == 0) {
            return;
        }
        FileEntry entry = (FileEntry) files.getItem(list.state.selectedIndex);
        if (entry.isDirectory) {
            show(entry.path);
        } else if (mode == 2 && owner != null) {
            owner.handleEvent(90006, 10023, 0, 0, entry, null, null);
        }
    }

    /**
     * One folder up; false at rootPath, where there is no way up.
     */
    public final boolean navigateUp() throws IOException {
        if (path == null || path.equals(rootPath)) {
            return false;
        }
        int slash = path.lastIndexOf('/', path.length() - 2);
        show(slash == -1 ? null : path.substring(0, slash + 1));
        return true;
    }

    private void show(String folder) {
        listed = true;
        path = folder;
        files.items.removeAllElements();
        try {
            Vector entries = list(folder);
            for (int i = 0; i < entries.size(); i++) {
                files.items.addElement(entries.elementAt(i));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        files.items.sort();
        list.setSelectedIndex(0);
        files.refresh();
        if (owner != null && files.items.size() > 0) {
            owner.handleEvent(90006, 10024, 0, 0, files.getItem(0), null, null);
        }
    }

    public int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        if (cmd == 90006) {
            switch (arg1) {
                case 9102:
                    try {
                        openSelected();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return 0;
                case 9103:
                    if (owner != null) {
                        owner.handleEvent(90006, 10024, 0, 0, obj1, null, null);
                    }
                    return 0;
            }
            return 0;
        }
        return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
    }
}
