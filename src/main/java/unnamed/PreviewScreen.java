/*
 * Opens an attachment in the shared viewer screen 20, using a cached preview file when one exists
 * and otherwise a slide request to the server. Request results arrive on background messages and
 * are re-posted as 90005 for the UI thread. They are then saved in the "preview" file store,
 * recorded in the attachment's MailStore, and delivered as 900001/101001, which decodes them into
 * an image or an HTML page in the viewer. currentItem ties these steps together: results for any
 * other attachment are ignored, and pageOffset carries the paging position between "Read more"
 * requests.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class PreviewScreen extends ScreenBase {

    /**
     * Attachment shown now; set when a command opens one, and compared by identity with each
     * loaded result.
     */
    private AttachmentInfo currentItem;
    /**
     * Offset passed to requestSlide for "Read more"; it starts at 0 and is taken from the stored
     * mode when that mode is above 100.
     */
    private int pageOffset = 0;
    private int cursorIndex = 0;

    /**
     * Cached previews are named by the MailStore's 1007 string followed by the attachment name.
     */
    private FileStoreSession previewStore;

    public PreviewScreen() {
        previewStore = new FileStoreSession("preview");
    }

    public final int handleEvent(int uiMsgType, int msgCode, int arg1, int flagBits, Object obj1, Object obj2, Object obj3) {
        switch (uiMsgType) {
            case 100:
                // Screen 20 is created if missing. When its state is 1, this screen becomes its
                // target, so the viewer's "Read more" link arrives here as 1002.
                ImageViewerScreen viewer = (ImageViewerScreen) ScreenBase.getScreen(20, true);
                if (viewer.state == 1) {
                    viewer.setTarget(this);
                }

                // obj1 contains the command with the attachment as first argument
                if (obj1 != null) {
                    // Only code 100 opens anything, but the viewer is shown afterwards for any 100
                    // message, even with obj1 null and before a download finishes.
                    ActionRequest params = (ActionRequest) obj1;
                    currentItem = (AttachmentInfo) params.objArgs[0];

                    switch (params.code) {
                        case 100:
                            // open in preview screen
                            viewer.nameLabel.setText(currentItem.name);

                            MailStore mc = currentItem.store;
                            // Key 1000000 + index holds the cached preview file name; an empty
                            // value means nothing is cached and the source must be downloaded.
                            String lfn = mc.getString(1000000 + currentItem.index, "");
                            boolean download = "".equals(lfn);

                            if (!"".equals(lfn)) {
                                // preview file is stored
                                // load file and convert bytes to image
                                FileStore fs = previewStore.getStore();

                                ByteBuffer buf = fs.readFile(new FileItem(mc.getString(1007, "") + currentItem.name));

                                // Cached bytes are posted as 101001 just like a fresh download. If
                                // the file is gone, the mode at 2000000 + index is reset to 0, the
                                // store is passed to discardMessage, and a download follows.
                                if (buf != null) {
                                    AppMidlet.getInstance().postToUi(this, 900001, 101001, 0, 0, currentItem, buf.toByteArray(), null);
                                } else {
                                    mc.set((2000000 + currentItem.index), 0);
                                    PushService pushService = ((PushService) ServiceLocator.get("service.push"));
                                    pushService.discardMessage(mc);

                                    download = true;
                                }
                            }

                            if (download) {
                                // download source
                                ServiceCommandHandler ch = ((ServiceCommandHandler) ServiceLocator.get("handler.ch"));

                                // Asks for a square twice the larger screen side: on a 240 by 320
                                // screen, res is 320 and the size string is "640x640".
                                int res = Math.max(DialogManager.getInstance().screenSize.width,
                                                   DialogManager.getInstance().screenSize.height);

                                // The result comes back as 91001 with message type 90005, while
                                // the RequestDialog shows progress with a Cancel that sends 1001.
                                ResourceHandle rh = ch.requestSlide(this, 90005,
                                    91001, currentItem, 0, (res << 1) + "x" + (res << 1), 0);

                                RequestDialog status = new RequestDialog(rh, "Info");
                                status.setCommand(new CommandBar(2, this, 2, "", 1001, "", 0, "Cancel", 1001, null, 1));
                                DialogManager.getInstance().showDialog(status);
                            }
                            break;
                    }
                }

                // show it
                DialogManager.getInstance().show(viewer.getView());

                break;
            case 90005:
                ImageViewerScreen view;
                switch (msgCode) {
                    case 9000:
                        // request status changed
                        view = (ImageViewerScreen) ScreenBase.getScreen(20, true);
                        // arg1 indexes the status strings; states 3 and 4 also clear the handle's
                        // request reference.
                        view.titleLabel.setText(UiStrings.requestStatusMessages[arg1]);

                        switch (arg1) {
                            case 3:
                            case 4:
                                ((ResourceHandle) obj1).request = null;
                                break;
                        }
                        break;
                    case 91001:
                        // slide downloaded and converted
                        byte[] content = (byte[]) obj1;

                        // A null result means the request failed, and obj2 then carries the
                        // message for the error alert. On success, the data is shown through the
                        // same 101001 path as a cached file, with the attachment in obj1 and the
                        // bytes in obj2.
                        if (obj1 != null) {
                            AttachmentInfo info = (AttachmentInfo) obj3;
                            int type = mediaTypeOf(info);

                            // Non-image results are pages: new bytes are appended to any cached
                            // file for this attachment, so each "Read more" extends the stored
                            // page, and the combined bytes are what gets displayed.
                            if (type == 1000) {
                                FileStore fs = previewStore.getStore();

                                FileItem item = FileStore.createItem();
                                item.fileName = info.store.getString(1007, "") + info.name;

                                ByteBuffer buf = fs.readFile(item);

                                try {
                                    if (buf != null) {
                                        buf.write(content);
                                        content = buf.toByteArray();
                                    }
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }

                                // save new file
                                fs.storage.put(item, new ByteBuffer(content));
                                // commit
                                previewStore.commit();
                                // save mapping for attachment in store
                                MailStore mc = info.store;
                                mc.setString(1000000 + info.index, item.fileName);
                                // Unlike images, pages also store the attachment's state under
                                // 2000000 + index, and case 101001 reads it back as the page mode.
                                mc.set(2000000 + info.index, info.state);
                                PushService pushService = (PushService) ServiceLocator.get("service.push");
                                pushService.discardMessage(mc);

                            } else {
                                FileStore fs = previewStore.getStore();

                                FileItem item = FileStore.createItem();
                                item.fileName = info.store.getString(1007, "") + info.name;

                                // Images are written as received, without reading an earlier
                                // cached file first.
                                fs.write(item, new ByteBuffer(content));
                                // commit
                                previewStore.commit();
                                // save mapping for attachment in store
                                MailStore mc = info.store;
                                mc.setString(1000000 + info.index, item.fileName);

                                PushService pushService = (PushService) ServiceLocator.get("service.push");
                                pushService.discardMessage(mc);
                            }

                            // notify to display preview results
                            AppMidlet.getInstance().postToUi(this, 900001, 101001, 0, 0, info, content, null);
                        } else {
                            // error occured
                            AlertDialog dialog = new AlertDialog("Error");
                            dialog.setMessage((String)obj2);

                            dialog.setCommand(new CommandBar(2, this, 1, "Ok", 1001, "", 0, "Cancel", 0, null, 1));

                            DialogManager.getInstance().showDialog(dialog);
                        }

                        view = (ImageViewerScreen) ScreenBase.getScreen(20, true);
                        // The status label added by a "Read more" request comes off once any
                        // result, good or failed, arrives.
                        view.mainForm.remove(view.titleLabel);

                        break;
                }
                break;
            case 900000:

                switch (msgCode) {
                    // Back closes the activity, then frees screen 20 and removes activity 20.
                    case 1001:
                        // remove added activity
                        AppMidlet.getInstance().closeActivity(null);

                        ScreenManager sm = (ScreenManager) Utils.getAttribute("context.ui");
                        sm.releaseScreen(20);

                        ActivityManager am = (ActivityManager)Utils.getAttribute("context.act");
                        am.removeActivity(20);

                        break;
                    case 1002:
                        // start request
                        ServiceCommandHandler ch = (ServiceCommandHandler) ServiceLocator.get("handler.ch");

                        // Requests the next part of currentItem at pageOffset with an empty size
                        // string, and adds this screen as a listener on the request so its status
                        // changes reach case 9000.
                        ResourceHandle rh = ch.requestSlide(this, 90005, 91001, currentItem, pageOffset, "", 0);
                        rh.request.addListener(this);

                        view = (ImageViewerScreen) ScreenBase.getScreen(20, true);

                        // indexOf keeps the status label from being added twice when "Read more"
                        // is chosen again before a result arrives.
                        if (view.mainForm.items.indexOf(view.titleLabel) == -1) {
                            view.mainForm.add(view.titleLabel, "", 0);
                        }
                        break;
                }
            break;
            case 900001:
                switch (msgCode) {
                    case 101001:
                        // info/file
                        AttachmentInfo att = (AttachmentInfo) obj1;
                        // Results are shown only for the attachment open now, only if screen 20
                        // still exists (false means it is not created here), and only when store
                        // key 1007 and the index also match.
                        if (currentItem == att) {
                            view = (ImageViewerScreen) ScreenBase.getScreen(20, false);

                            if (view != null) {
                                MailStore mc = currentItem.store;

                                if (mc.getString(1007, "").equals(att.store.getString(1007, ""))
                                        && (currentItem.index == att.index)) {

                            int type = mediaTypeOf(att);

                            Image image = null;
                            byte[] b;

                            // Image path: replaces the menu with zoom, rotate and fullscreen items
                            // whose arg1 values ImageViewerScreen reads, and creates the image
                            // view and its scroll view only for the first image.
                            if (type == 1001) {

                                b = (byte[]) obj2;

                                image = XmlReader.decodeImage(b);

                                // show simple menu for image viewer
                                MenuNode zoomOut = new MenuNode("Zoom Out", 91101, 2);
                                zoomOut.separator = true;
                                MenuNode rotateRight = new MenuNode("Rotate Right", 91102, 2);
                                rotateRight.separator = true;
                                MenuNode root = new MenuNode("Options", new MenuNode[] {
                                    new MenuNode("Zoom In", 91101, 1),
                                    zoomOut,
                                    new MenuNode("Rotate Left", 91102, 1),
                                    rotateRight,
                                    new MenuNode("Toggle Fullscreen", 91103)
                                });
                                view.mainForm.commandBar.menu = root;

                                DialogManager.getInstance().refreshAll();

                                if (view.imageView == null) {
                                    view.imageView = new ImageView();
                                    view.contentView = new ScrollView(view.imageView);
                                    view.mainForm.add(view.contentView, "", 1);
                                    view.mainForm.setFocus(view.contentView);
                                }

                                view.imageView.setImage(image);
                            } else if (type == 1000) {
                                b = (byte[]) obj2;

                                // assume that byte[] b is encoded with UTF-8
                                String html = Utils.decodeString(b, "UTF-8");

                                // Mode 1 turns off "Read more". Any mode above 100 sets
                                // pageOffset, so mode 105 requests from offset 5. Other modes keep
                                // the current offset and allow "Read more".
                                int mailMode = att.store.getInt(2000000 + att.index, 0);

                                // set topid
                                if (mailMode != 1
                                        && mailMode > 100) {
                                    pageOffset = mailMode - 100;
                                }

                                boolean enableReadmore = (mailMode != 1);

                                if (enableReadmore) {
                                    MenuNode root = new MenuNode("Options", new MenuNode[] {
                                        new MenuNode("Read more", 1002), new MenuNode("Navigate to", new MenuNode[] {
                                            new MenuNode("Top of the page", 2001, 10, 1),
                                            new MenuNode("Bottom of the page", 2001, 11, 9)
                                        })

                                    });
                                    view.mainForm.commandBar.menu = root;
                                } else {
                                    MenuNode root = new MenuNode("Options", new MenuNode[] {
                                        new MenuNode("Navigate to", new MenuNode[] {
                                            new MenuNode("Top of the page", 2001, 10, 1),
                                            new MenuNode("Bottom of the page", 2001, 11, 9)
                                        })

                                    });
                                    view.mainForm.commandBar.menu = root;
                                }

                                DialogManager.getInstance().refreshAll();

                                try {
                                    if (view.textView == null) {
                                        view.textView = new Body();
                                        view.textView.owner = view;
                                        view.contentView = new ScrollPane(view.textView);
                                        view.mainForm.add(view.contentView, "", 1);
                                        view.mainForm.setFocus(view.contentView);
                                    }

                                    HtmlDocument sb = new HtmlDocument();
                                    XmlReader.parseInto(sb, html);

                                    // append html control
                                    if (enableReadmore) {
                                        // The appended link has id "func" and href "readmore", the
                                        // pair that ImageViewerScreen turns into command 1002.
                                        sb.append("<br size=\"5\"/>").append("<a id=\"func\" href=\"").append("readmore").append("\">").append(
                                        "Read more").append("</a>").append("<br size=\"10\"/>\n");
                                    }

                                    BodyContent message = new BodyContent();
                                    message.document = sb;
                                    view.textView.load(message);
                                } catch (SendException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                            }
                        }
                        break;
                }
                break;
            case 900002:
                // Background messages of type 900002 are re-posted unchanged as type 90005, so
                // their handling runs on the UI thread.
                AppMidlet.getInstance().postToUi(this, 90005, msgCode, arg1, flagBits, obj1, obj2, obj3);
                break;
        }

        return 0;
    }

    /**
     * Only MIME types starting with "image" count as images (1001); everything else, including
     * text, is handled as a page (1000).
     */
    private static int mediaTypeOf(AttachmentInfo info) {

        if (info.mimeType.startsWith("image")) {
            return 1001;
        }

        return 1000;
    }

}
