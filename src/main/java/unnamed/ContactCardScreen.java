package unnamed;

/**
 * Contact detail screen 1102: the contact's name as title and one row for each field it has, drawn
 * by ContactListItem. A row is a MessageHeader whose code is the action of its field (1 e-mail, 4
 * call, 6 address, 7 web page, 0 none) and whose id is the field id; selecting it sends 900001/2002
 * (code, id, record, header) to the target.
 */
public class ContactCardScreen extends Screen
{
  private static int[] fieldIds = { 10003, 10005, 10006, 10007, 10008, 10009, 10010, 10015, 10016 };
  private static String[] captions = { "Email", "Mobile", "Home", "Office", "Office 2", "Fax", "Address", "Web Page", "Group" };
  private static int[] codes = { 1, 4, 4, 4, 4, 4, 6, 7, 0 };

  private Form form;
  private InfoLabel titleLabel;
  private ListView view;
  private ItemListModel fields;
  private ContactListItem renderer;
  private ListEntryRecord record;
  /**
   * Send Email, Smart Call, Smart SMS, Call and SMS, in that order.
   */
  private MenuNode[] actions;

  public ContactCardScreen()
  {
    Header header = FormFactory.createPage(this);
    this.renderer = new ContactListItem();
    this.fields = new ItemListModel();
    this.view = new ListView(this.fields, this.renderer, 2 * FontCache.fontHeight + 4, 2 * FontCache.fontHeight + 4);
    ((Host)this.view).owner = this;
    this.titleLabel = new InfoLabel("", 0, 0xFFFFFF);
    this.titleLabel.setStyle(false, true);
    this.titleLabel.icon = ImageCache.loadImage("/label.png").image;
    ScrollPane panel = new ScrollPane(this.view);
    this.form = new Form(new FormLayout());
    this.form.add(header, "", 0);
    ServerEndpoint.addPlugins(this.form);
    this.form.add(this.titleLabel, "", 0);
    this.form.add(panel, "", 1);
    this.form.setFocus(panel);
    this.actions = new MenuNode[] {
      new MenuNode("Send Email", 1103),
      new MenuNode("Smart Call", 1104),
      new MenuNode("Smart SMS", 1105),
      new MenuNode("Call", 1106),
      new MenuNode("SMS", 1107)
    };
    MenuNode root = new MenuNode("Options", new MenuNode[] {
      new MenuNode("Action", this.actions, true),
      new MenuNode("Manage", new MenuNode[] {
        new MenuNode("Edit", 1100),
        new MenuNode("Delete", 1101)
      })
    }, true);
    this.form.backgroundColor = 0xFFFFFF;
    this.form.commandBar = new CommandBar(1, this, 3, "", 2, "", -1, "Back", 10010, root, 1);
  }

  public final Host getView()
  {
    return this.form;
  }

  /**
   * Shows the fields of record that have a value.
   */
  public final void setRecord(ListEntryRecord record)
  {
    this.record = record;
    this.renderer.record = record;
    this.titleLabel.setText((record.getString(10001, "") + " " + record.getString(10002, "")).trim());
    ItemList rows = new ItemList();
    for (int i = 0; i < fieldIds.length; i++)
    {
      if (Utils.hasText(record.getString(fieldIds[i], "")))
        rows.addElement(new MessageHeader(codes[i], fieldIds[i], captions[i], 0));
    }
    this.fields.items = rows;
    this.fields.refresh();
    this.view.setSelectedIndex(0);
  }

  /**
   * The row in focus, or null when there is none.
   */
  public final MessageHeader getHeader()
  {
    if (this.fields.items.size() == 0)
      return null;
    return (MessageHeader)this.fields.items.elementAt(this.view.state.selectedIndex);
  }

  public final int handleEvent(int event, int code, int arg1, int arg2, Object obj1, Object obj2, Object obj3)
  {
    switch (event)
    {
    case 90006:
      if (code == 9102)
      {
        MessageHeader row = getHeader();
        if (row != null && row.code != 0)
          this.target.handleEvent(900001, 2002, row.code, row.id, this.record, null, row);
      }
      return 0;
    case 4000131:
      String[] services = (String[])ServiceLocator.get("service.info.plugins");
      MessageHeader row = getHeader();
      boolean phone = row != null && row.code == 4;
      this.actions[0].visible = Utils.hasText(this.record.getString(10003, ""));
      this.actions[1].visible = phone && "1".equals(services[1]);
      this.actions[2].visible = phone && "1".equals(services[2]);
      this.actions[3].visible = phone;
      this.actions[4].visible = phone && Platform.smsSupported;
      this.form.commandBar.menu.create();
      return 0;
    }
    return super.handleEvent(event, code, arg1, arg2, obj1, obj2, obj3);
  }
}
