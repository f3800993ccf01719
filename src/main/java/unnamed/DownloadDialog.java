/*
 * Runs one HTTP download for a FormFactory's owner entry and shows its progress in an alert with a
 * Cancel command. startDownload must run first: it sets target, which later messages read, and
 * starts the request whose result returns as message 900001/7799001. That handler saves the bytes
 * to the download file store or to a FileEntry, then posts 90005/2001 so the UI thread swaps the
 * text and leaves a single Ok that closes the dialog. Failures show a separate error alert.
 */
package unnamed;

public final class DownloadDialog extends AlertDialog {

    private Envelope job;
    private FormFactory target;

    public DownloadDialog() {
        super("Download");
        setCommand(new CommandBar(2, this, 2, "Ok", 0, "", 0, "Cancel", 1001, null, 1));
    }

    public final void startDownload(FormFactory content) {
        target = content;

        setMessage(Formatter.format("Downloading {0} ({1})", target.owner.name, target.owner.sizeText));

        HttpTransport tr = (HttpTransport) ServiceLocator.get("context.http");
        String action = target.owner.url;

        if (!action.startsWith("http")) {
            action = "http://" + action;
        }

        ServiceHandle sm = (ServiceHandle) ServiceLocator.get("app.serv");
        // 7799001 is the result code handled below; the job envelope is kept so Cancel can name
        // this request.
        job = tr.startRequest(this, 7799001, 7799002, 0, 7799003, action + "&asid=" + sm.connection.sessionInfo.sessionId, 0, content.data, null);
    }

    public final int handleEvent(int uiMsgType, int msgCode, int arg1, int arg2, Object obj1, Object obj2, Object obj3) {
        switch (uiMsgType) {
            case 90005:
                switch (msgCode) {
                    case 2001:
                        setMessage(Formatter.format("Download of {0} ({1}) finished", target.owner.name, target.owner.sizeText));
                        // From here only Ok with code 1002 remains, and it closes the dialog.
                        setCommand(new CommandBar(2, this, 1, "Ok", 1002, "", 0, "", 0, null, 1));
                        DialogManager.getInstance().refreshAll();
                        break;
                }
                break;
            case 900000:
                switch (msgCode) {
                    case 1001:
                        // stop the running download
                        HttpTransport tr = (HttpTransport) ServiceLocator.get("context.http");

                        MessageWorker worker = (MessageWorker) Utils.getAttribute("context.worker");
                        // The stop request goes through the worker queue to the transport,
                        // carrying the job that startDownload kept.
                        worker.enqueue(new Message(tr, 900001, 10007, 7799004, 0, job, null, null));
                    // Case 1001 has no break, so after queueing the stop it falls into this case,
                    // and the dialog closes either way.
                    case 1002:
                        // remove screen
                        DialogManager.getInstance().closeDialog(DownloadDialog.this);
                        break;
                }
                break;
            case 900001:
                switch (msgCode) {
                    case 7799001:
                        try {
                            Envelope status = (Envelope) obj1;

                            // The envelope's attachment decides where the bytes go: a FileItem is
                            // saved as a new file in the download store, and a FileEntry writes
                            // the buffer itself. Any other attachment saves nothing but still
                            // reports completion.
                            Object tag = status.attachment;
                            ByteBuffer buf = status.buffer;

                            if (tag instanceof FileItem) {
                                String prefix, suffix;
                                FileItem item = (FileItem) tag;

                                // Splitting at the last dot puts the counter before the extension;
                                // a name with no dot gets the counter at the end.
                                int dot = item.fileName.lastIndexOf('.');
                                if (dot != -1) {
                                    prefix = item.fileName.substring(0, dot);
                                    suffix = item.fileName.substring(dot);
                                } else {
                                    prefix = item.fileName;
                                    suffix = "";
                                }

                                FileStoreSession filesession = (FileStoreSession) ServiceLocator.get("fs.download");
                                FileStore store = filesession.getStore();

                                int counter = 1;
                                // pick a file name that is not taken yet
                                while (store.storage.get(item) != null) {
                                    item = new FileItem(prefix + " (" + counter++ + ")" + suffix);
                                }

                                item.size = buf.count;
                                item.timestamp = System.currentTimeMillis();
                                store.write(item, buf);

                                filesession.commit();
                            } else if (tag instanceof FileEntry) {
                                FileEntry entry = (FileEntry) tag;
                                entry.write(buf);
                            }

                            // Completion is posted to the UI thread, where case 90005/2001 updates
                            // the message and buttons.
                            AppMidlet.getInstance().postToUi(this, 90005, 2001, 0, 0, null, null, null);
                        } catch (Exception e) {
                            String fn = null;

                            try {
                                // userData is used only to name the file in the log; if it is not
                                // a FileEntry, the cast fails and fn stays null.
                                fn = ((FileEntry) userData).path;
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                            Log.log("fs", "exception during open {0}, {1} " + fn, e.getClass().toString(), e.getMessage());

                            AlertDialog dialog = new AlertDialog("Error");
                            dialog.setMessage("Cannot Open File\n" + e.getMessage());
                            dialog.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1));
                            DialogManager.getInstance().showDialog(dialog);
                        }
                        break;
                }
            break;
            default:
                return super.handleEvent(uiMsgType, msgCode, arg1, arg2, obj1, obj2, obj3);
        }

        return 0;
    }
}
