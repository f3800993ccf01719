/*
 * Opens a file in the ImageViewer screen with id 201 and shows it as an image or as parsed text,
 * chosen by its extension. Event 100 carries an ActionRequest whose first argument is the file.
 * The handler reads that file from the download session's store and posts the bytes back as
 * 900001/101001, which builds or reuses the viewer's image or text layer. Back (900000/1001)
 * closes the activity and releases id 201. currentFile is set on event 100 and read by the 101001
 * handler, so event 100 must come first.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class FileViewerController extends ScreenBase
{
    private FileStoreSession downloader;
    private FileItem currentFile;
    
    public FileViewerController() {
        // The session is looked up once; its store is read for each file, and commit follows each
        // read.
        this.downloader = (FileStoreSession)ServiceLocator.get("fs.download");
    }
    
    @Override
    public final int handleEvent(final int type, final int action, final int first, final int second, final Object target, final Object data, final Object extra) {
        switch (type) {
            default: {
                break;
            }
            case 900000: {
                switch (action) {
                    case 1001: {
                        AppMidlet.getInstance().closeActivity(null);
                        // The range 201..201 matches the screen id that getScreen(201, true) uses
                        // below.
                        AppMidlet.releaseIds(201, 201);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 900001: {
                switch (action) {
                    case 101001: {
                        final ImageViewer imageViewer = (ImageViewer)ScreenBase.getScreen(201, true);
                        // 1000 marks text and 1001 an image. The lower-cased extension from the
                        // last dot is looked up in the list string, so "photo.JPG" gives ".jpg"
                        // and is shown as an image, while a name with no dot stays text.
                        int contentKind = 1000;
                        final int dot;
                        if ((dot = this.currentFile.fileName.lastIndexOf('.')) != -1 && ".jpg.jpeg.png.tif".indexOf(this.currentFile.fileName.substring(dot).toLowerCase()) != -1) {
                            contentKind = 1001;
                        }
                        if (contentKind == 1001) {
                            final Image image = XmlReader.decodeImage((byte[])data);
                            // Zoom and rotate each share one action id, 91101 or 91102, and the
                            // third argument, 1 or 2, picks the direction that ImageViewer reads
                            // back as first.
                            final MenuNode[] options = new MenuNode[5];
                            options[0] = new MenuNode("Zoom In", 91101, 1);
                            final MenuNode zoomOut = new MenuNode("Zoom Out", 91101, 2);
                            zoomOut.separator = true;
                            options[1] = zoomOut;
                            options[2] = new MenuNode("Rotate Left", 91102, 1);
                            final MenuNode rotateRight = new MenuNode("Rotate Right", 91102, 2);
                            rotateRight.separator = true;
                            options[3] = rotateRight;
                            options[4] = new MenuNode("Toggle Fullscreen", 91103);
                            final MenuNode optionsMenu = new MenuNode("Options", options);
                            imageViewer.form.commandBar.menu = optionsMenu;
                            // refreshCommands makes the new menu appear in the command bar
                            // straight away.
                            DialogManager.getInstance().refreshCommands();
                            // The canvas and its layer take slot 1 unless it holds them already (a
                            // text layer shown before is taken out); later images reuse them.
                            if (!(imageViewer.viewerLayer instanceof ScrollView)) {
                                imageViewer.form.remove(imageViewer.viewerLayer);
                                imageViewer.imageCanvas = new ImageView();
                                imageViewer.viewerLayer = new ScrollView(imageViewer.imageCanvas);
                                imageViewer.form.add(imageViewer.viewerLayer, "", 1);
                                imageViewer.form.setFocus(imageViewer.viewerLayer);
                            }
                            imageViewer.imageCanvas.setImage(image);
                            break;
                        }
                        // Every file that is not an image is decoded as UTF-8 text and gets no
                        // menu.
                        final String text = Utils.decodeString((byte[])data, "UTF-8");
                        imageViewer.form.commandBar.menu = null;
                        DialogManager.getInstance().refreshCommands();
                        try {
                            // likewise the text layer, in place of an image layer
                            if (!(imageViewer.viewerLayer instanceof ScrollPane)) {
                                imageViewer.form.remove(imageViewer.viewerLayer);
                                imageViewer.textCanvas = new Body();
                                ((Host)imageViewer.textCanvas).owner = imageViewer;
                                imageViewer.viewerLayer = new ScrollPane(imageViewer.textCanvas);
                                imageViewer.form.add(imageViewer.viewerLayer, "", 1);
                                imageViewer.form.setFocus(imageViewer.viewerLayer);
                            }
                            // The text is parsed as markup into an HtmlDocument and wrapped in a
                            // BodyContent that the Body loads.
                            final HtmlDocument document = new HtmlDocument();
                            XmlReader.parseInto(document, text);
                            final BodyContent message = new BodyContent();
                            message.document = document;
                            imageViewer.textCanvas.load(message);
                        }
                        catch (SendException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 100: {
                final ImageViewer imageViewer = (ImageViewer)ScreenBase.getScreen(201, true);
                // When the viewer's state is 1, this controller is made its target.
                if (imageViewer.state == 1) {
                    imageViewer.setTarget(this);
                }
                // With no target, the viewer is shown again with whatever it already holds.
                if (target != null) {
                    // The target is a ActionRequest whose first argument is the file.
                    this.currentFile = (FileItem)((ActionRequest)target).objArgs[0];
                    imageViewer.infoLabel.setText(this.currentFile.fileName);
                    if (this.currentFile instanceof FileItem) {
                        final FileStore store = this.downloader.getStore();
                        final ByteBuffer content;
                        // The bytes are delivered through postToUi, and only when the store
                        // returns content; a null read posts nothing but still commits.
                        if ((content = store.readFile(this.currentFile)) != null) {
                            AppMidlet.getInstance().postToUi(this, 900001, 101001, 0, 0, this.currentFile, content.toByteArray(), null);
                        }
                        this.downloader.commit();
                    }
                }
                // The form is shown on every event 100, with or without a new file.
                DialogManager.getInstance().show(imageViewer.getView());
                break;
            }
        }
        return 0;
    }
}
