/*
 * Builds and draws the compose-mail form and relays its user actions. The constructor adds eleven
 * items to a FormContainer in a fixed order that ComposeLayout and the painting code address by
 * index, wraps it in a scroll pane under a title, and attaches an Options menu whose commands
 * reach handleEvent. handleEvent paints the label column and message separator, turns field
 * actions into events for the target controller, and handles the show-row and attach commands
 * itself. bindModel must run with a MessageBuilder before field changes, attach or
 * updateAttachLabel are used, because they read the bound model.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ComposeScreen extends Screen implements ItemRenderer {
    /**
     * Cleared the first time the body has focus during event 1002.
     */
    private boolean pristine = true;
    private Form form;
    private Body body;
    private ComposeLayout layout;
    private FormItem bccField;
    private FormItem attachItem;
    private FormItem priorityField;
    public FormItem messageField;
    private InfoLabel includedLabel;
    private Image editIcon = XmlReader.createImage("/include16.png");
    private int includeMode;
    private FormItem ccField;
    public FormContainer editor;
    private FormItem includeOriginal;
    public FormItem toField;
    /**
     * Set by bindModel and null until then.
     */
    private MessageBuilder boundModel;

    public ComposeScreen() {
        HtmlDocument xml = new HtmlDocument();
        // The body starts from an empty parsed document so the form has content before a model is
        // bound; a SendException leaves the body as it was.
        XmlReader.parseInto(xml, "");
        BodyContent emptyMessage = new BodyContent();
        emptyMessage.document = xml;
        this.body = new Body();
        this.body.owner = this;

        try {
            this.body.load(emptyMessage);
        } catch (SendException e) {
        }

        this.layout = new ComposeLayout();
        // Ids 200, 201, 202, 301, 400, 401 and 500 are the property keys that the controller and
        // bindModel read. Selecting a recipient row raises event 300, which asks the controller to
        // open the picker.
        this.toField = FormItem.newWidgetItem(200, "", 999, 3, 0, "Enter recipient", AbstractItemView.HINT_IF_EMPTY);
        this.toField.disabled = true;
        this.ccField = FormItem.newWidgetItem(201, "", 50, 3, 0, "Enter recipient", AbstractItemView.HINT_IF_EMPTY);
        this.ccField.disabled = true;
        this.ccField.visible = false;
        this.bccField = FormItem.newWidgetItem(202, "", 6, 3, 0, "Enter recipient", AbstractItemView.HINT_IF_EMPTY);
        this.bccField.disabled = true;
        this.bccField.visible = false;
        this.attachItem = FormItem.newCommandItem(204, "Attach Items");
        // Priority values 2, 1 and 0 match the arguments of the 203 menu entries.
        this.priorityField = FormItem.newChoiceItem(400, "", SelectModel.createWithSelection("Select Priority", new String[]{"High", "Normal", "Low"}, new Object[]{"2", "1", "0"}));
        this.priorityField.visible = false;
        this.includeOriginal = FormItem.newToggleItem(401, "Include Original");

        // Label mode 20 means the original is included and the icon is drawn; mode 0 means it is
        // not included.
        this.includeMode = 20;
        this.includedLabel = new InfoLabel("Message Included", 0, 12632256, 0, this.includeMode, 0, 0);
        this.includedLabel.owner = this;

        // Id 500 is the key the controller checks for an empty body.
        this.messageField = FormItem.newWidgetItem(500, "", 999, Integer.MAX_VALUE, 0, "Enter message\n\n\n", AbstractItemView.HINT_IF_EMPTY);
        this.messageField.view.setFocused(false);

        this.editor = new FormContainer(this.layout);
        this.editor.owner = this;
        this.editor.listener = this;

        // Account names come from the service locator and fill the chooser with id 100.
        ItemList accounts = (ItemList) ServiceLocator.get("service.info.accounts");
        String[] values = new String[accounts.size()];
        accounts.copyInto(values);

        // Order matters: indices 0 to 7 are the labelled rows matching ComposeLayout.labels, and
        // 8, 9 and 10 are the message field, included label and quoted body, which the layout
        // places by position and the painting code checks as index 8.
        this.editor.addItem(FormItem.newChoiceItem(100, "", SelectModel.createByValues("Select Account", values)));
        this.editor.addItem(this.toField);
        this.editor.addItem(this.ccField);
        this.editor.addItem(this.bccField);
        this.editor.addItem(FormItem.newWidgetItem(301, "", 999, 3, 0, "Enter subject", AbstractItemView.HINT_IF_EMPTY));
        this.editor.addItem(this.priorityField);
        this.editor.addItem(this.attachItem);
        this.editor.addItem(this.includeOriginal);
        this.editor.addItem(this.messageField);
        this.editor.addItem(this.includedLabel);
        this.editor.addItem(this.body);
        this.editor.refresh();

        ScrollPane renderer = new ScrollPane(this.editor);
        this.form = new Form(new FormLayout());
        this.form.add(FormFactory.createPage(this), "", 0);

        InfoLabel title = new InfoLabel("Compose New Email", 0, 0xFFFFFF);
        title.setStyle(false, true);
        title.icon = ImageCache.loadImage("/label.png").image;

        ServerEndpoint.addPlugins(this.form);
        this.form.add(title, "", 0);
        this.form.add(renderer, "", 1);
        this.form.setFocus(renderer);

        // Commands 202, 203 and 204 are handled in handleEvent; other command ids go to the
        // superclass handler.
        MenuNode sendEmail = new MenuNode("Send Email", 201);
        MenuNode saveDraft = new MenuNode("Save to Draft", 206);
        saveDraft.highlighted = true;
        MenuNode addCc = new MenuNode("Add Cc/Bcc", 202);
        MenuNode setPriority = new MenuNode("Set Priority",
                new MenuNode[]{
                        new MenuNode("High", 203, 2),
                        new MenuNode("Normal", 203, 1),
                        new MenuNode("Low", 203, 0)
                });
        MenuNode attachItems = new MenuNode("Attach Items", 204);
        MenuNode options = new MenuNode("Options", new MenuNode[]{
                sendEmail,
                saveDraft,
                addCc,
                setPriority,
                attachItems
        });

        // Back sends 205, the controller's ask-to-save path.
        this.form.commandBar = new CommandBar(1, this, 7, "", -1, "Edit", -1, "Back", 205, options, 1);
    }

    public final Host getView() {
        return this.form;
    }

    public final int handleEvent(int eventType, int event, int arg1, int arg2, Object data, Object callback, Object extra) {
        switch (eventType) {
            case 30003: {
                // Event 30003 paints behind the scroll area; scrollOffset turns content y into
                // screen y.
                GraphicsWrapper g = (GraphicsWrapper) data;
                g.setFont(FontCache.defaultFont);
                FieldForm area = (FieldForm) callback;
                int scrollOffset = -area.scrollY;

                g.setColor(0xDDDDDD);
                // The gray band covers everything above the message field.
                g.fillRect(0, scrollOffset, area.bounds.width, this.messageField.bounds.y);
                g.setColor(0);

                for (int i = 0; i < this.layout.items.length; i++) {
                    // Null labels and rows that the layout hid (x at Integer.MIN_VALUE) are not
                    // drawn.
                    if (ComposeLayout.labels[i] != null && this.layout.items[i].x != Integer.MIN_VALUE) {
                        g.drawString(ComposeLayout.labels[i], this.layout.items[i].x, scrollOffset + this.layout.items[i].y + FontCache.fontHeight - FontCache.defaultFont.getBaselinePosition() - 2, Graphics.TOP | Graphics.LEFT);
                    }
                }

                IconRenderer renderer = (IconRenderer) Utils.getAttribute("awt.res");
                // Falls back to the factory renderer when no awt.res attribute is set.
                if (renderer == null) {
                    renderer = RenderFactory.getInstance();
                }

                renderer.fillBox(g, 0, this.messageField.bounds.y - area.scrollY + 1, area.bounds.width, this.messageField.bounds.height);

                // Index 8 is the message field: the three-line separator at its top edge turns
                // blue while it is selected.
                g.setColor(this.editor.selectedIndex == 8 ? 0x4167B1 : 0x666666);
                g.drawLine(0, this.messageField.bounds.y - area.scrollY - 1, area.bounds.width, this.messageField.bounds.y - area.scrollY - 1);
                g.drawLine(0, this.messageField.bounds.y - area.scrollY, area.bounds.width, this.messageField.bounds.y - area.scrollY);
                g.drawLine(0, this.messageField.bounds.y - area.scrollY + 1, area.bounds.width, this.messageField.bounds.y - area.scrollY + 1);
                break;
            }
            case 90006: {
                switch (event) {
                    case 200: {
                        GraphicsWrapper g = (GraphicsWrapper) data;
                        InfoLabel label = (InfoLabel) callback;
                        g.setColor(label.color);
                        g.fillRect(0, 0, label.bounds.width, label.bounds.height);

                        // The icon appears only in the included mode that the toggle sets.
                        if (label.mode == this.includeMode) {
                            g.drawImageAt(this.editIcon, 4, 1 + FontCache.fontHeight - FontCache.defaultFont.getBaselinePosition());
                        }
                        break;
                    }
                    case 300: {
                        // Item 204 is the attach command. Any other item action, such as a
                        // recipient row, goes to the target as event 900001/4001 with the item
                        // index.
                        if (arg1 == 204) {
                            notifyState(204);
                        } else {
                            FormItem item = (FormItem) data;
                            super.target.handleEvent(900001, 4001, item.itemIndex, 0, null, null, null);
                        }
                        break;
                    }
                    case 301: {
                        // a changed field marks the mail modified, as MainForm does for its forms
                        this.boundModel.properties.set(2147483646, 1);
                        switch (arg1) {
                            case 401:
                                // The include toggle reports 1 when on, and the label text and
                                // mode follow it.
                                if ("1".equals(callback)) {
                                    this.includedLabel.setText("Message Included");
                                    this.includedLabel.mode = this.includeMode;
                                } else {
                                    this.includedLabel.setText("Message Not Included");
                                    this.includedLabel.mode = 0;
                                }
                                break;
                        }
                        break;
                    }
                    case 1002: {
                        if (this.pristine && this.body.focused) {
                            this.pristine = false;
                        }
                        break;
                    }
                    case 9002: {
                        // Repaints when the selection moves to or from index 8, so the separator
                        // colour updates.
                        if (arg1 == 8 || arg2 == 8) {
                            this.editor.repaint();
                        }
                        break;
                    }
                }
                break;
            }
            case 900000: {
                switch (event) {
                    case 202:
                        this.ccField.visible = true;
                        this.bccField.visible = true;
                        this.editor.relayout();
                        this.editor.repaint();
                        break;
                    case 203: {
                        // Priority goes to the controller first, which stores it, and then the
                        // priority row is shown.
                        super.target.handleEvent(eventType, event, arg1, arg2, data, callback, extra);
                        this.priorityField.visible = true;
                        this.editor.relayout();
                        this.editor.repaint();
                        break;
                    }
                    case 204:
                        this.attachItem.visible = true;
                        this.editor.relayout();
                        this.editor.repaint();
                        // The attach row is made visible, and activity 11 opens with the bound
                        // model.
                        AppMidlet.getInstance().openActivity(11, new ActionRequest(0, this.boundModel));
                        break;
                    default:
                        // Other commands, such as send, save and back, go to the superclass
                        // handler.
                        return super.handleEvent(eventType, event, arg1, arg2, data, callback, extra);
                }
                break;
            }
        }

        return 0;
    }

    /**
     * Loads the quoted original, if any, into the body, then sets row visibility from the model
     * kind and its properties. Kinds 2 and 4 keep the include toggle, label and body; kind 3 also
     * shows Cc; any other kind hides all three.
     */
    public final void bindModel(MessageBuilder builder) {
        this.boundModel = builder;
        if (this.boundModel.quotedOriginal != null) {
            try {
                HtmlDocument xml = new HtmlDocument();
                XmlReader.parseInto(xml, this.boundModel.quotedOriginal);
                BodyContent message = new BodyContent();
                message.document = xml;
                this.body.load(message);
            } catch (SendException e) {
            }
        }

        this.includedLabel.visible = true;
        this.body.visible = true;

        switch (this.boundModel.kind) {
            case 2:
            case 4:
                break;
            case 3:
                this.ccField.visible = true;
                break;
            default:
                this.includeOriginal.visible = false;
                this.includedLabel.visible = false;
                this.body.visible = false;
                break;
        }

        // The model's properties become the editor's data. The Cc, Bcc and priority rows are then
        // shown only when their property text is non-empty.
        this.editor.data = this.boundModel.properties;
        this.ccField.visible = !"".equals(this.editor.data.getString(201, ""));
        this.bccField.visible = !"".equals(this.editor.data.getString(202, ""));
        this.priorityField.visible = !"".equals(this.editor.data.getString(400, ""));

        updateAttachLabel();
        this.editor.relayout();
        this.editor.refresh();
    }

    public final void refreshEditor() {
        this.editor.refresh();
    }

    /**
     * Shows the Cc row and relays out; the controller calls refreshEditor afterwards.
     */
    public final void showCcField(boolean visible) {
        this.ccField.visible = true;
        this.editor.relayout();
    }

    public final void showBccField(boolean visible) {
        this.bccField.visible = true;
        this.editor.relayout();
    }

    /**
     * Totals the part sizes: an attachment info counts its size times 1024, file entries and file
     * parts count their own size, and mail parts count nothing. Example: an attachment info of 3
     * and a file part of 500 give 3572, and the label shows the count 2 with that size formatted;
     * with no parts it reads Attach Items.
     */
    public final void updateAttachLabel() {
        int totalSize = 0;
        for (int i = 0; i < this.boundModel.parts.size(); i++) {
            Object item = this.boundModel.parts.elementAt(i);
            if (item instanceof AttachmentInfo) {
                totalSize += ((AttachmentInfo) item).size * 1024;
            } else if (item instanceof FileEntry) {
                totalSize += ((FileEntry) item).size();
            } else if (item instanceof FilePart) {
                totalSize += ((FilePart) item).size;
            } else if (item instanceof MailPart) {
                // nothing
            }
        }
        this.attachItem.setAlignment(AbstractItemView.ATTACH_BUTTON_HINT);
        if (this.boundModel.parts.size() == 0) {
            this.attachItem.setText("Attach Items");
        } else {
            this.attachItem.setText(Formatter.format("{0} file{0,p,,s}, {1}", String.valueOf(this.boundModel.parts.size()), Formatter.formatSize(totalSize)));
        }
    }
}
