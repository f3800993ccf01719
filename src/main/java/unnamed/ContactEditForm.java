/*
 * Builds the contact edit page: a header, a bold title label with an icon, and a scrolling form
 * whose text fields are each tied to one record field id, limited in length and typed by input
 * kind. setRecord sets the title and rebinds the form to the given record, so the same screen is
 * reused for new and edited contacts.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Screen 1103: the fields of one contact, edited straight into the record handed to setRecord.
 * Save sends 1, Cancel 2.
 */
public class ContactEditForm extends Screen
{
  private Form layout;
  private InfoLabel titleLabel;
  FormContainer fields;

  public ContactEditForm()
  {
    Header header = FormFactory.createPage(this);
    this.fields = new FormContainer(new FieldFormLayout());
    // The form is bound to an empty Config until setRecord binds the real record.
    this.fields.setConfig(new Config());
    // The first argument of each item is the record field id it reads and writes; the same ids are
    // read by ContactRecord and ContactCardScreen.
    this.fields.addItem(FormItem.newItemWithLimit(10001, "First Name", 50, TextField.ANY));
    this.fields.addItem(FormItem.newItemWithLimit(10002, "Last Name", 50, TextField.ANY));
    this.fields.addItem(FormItem.newItemWithLimit(10003, "Email", 100, TextField.EMAILADDR));
    this.fields.addItem(FormItem.newItemWithLimit(10005, "Mobile", 30, TextField.PHONENUMBER));
    this.fields.addItem(FormItem.newItemWithLimit(10006, "Home", 30, TextField.PHONENUMBER));
    this.fields.addItem(FormItem.newItemWithLimit(10007, "Office", 30, TextField.PHONENUMBER));
    this.fields.addItem(FormItem.newItemWithLimit(10008, "Office 2", 30, TextField.PHONENUMBER));
    this.fields.addItem(FormItem.newItemWithLimit(10009, "Fax", 30, TextField.PHONENUMBER));
    this.fields.addItem(FormItem.newItemWithLimit(10010, "Street", 100, TextField.ANY));
    this.fields.addItem(FormItem.newItemWithLimit(10011, "City", 50, TextField.ANY));
    this.fields.addItem(FormItem.newItemWithLimit(10012, "State", 50, TextField.ANY));
    // Postal Code (10014) is added before Country (10013), so the screen follows the order of
    // these addItem calls rather than the order of the ids.
    this.fields.addItem(FormItem.newItemWithLimit(10014, "Postal Code", 20, TextField.ANY));
    this.fields.addItem(FormItem.newItemWithLimit(10013, "Country", 50, TextField.ANY));
    this.fields.addItem(FormItem.newItemWithLimit(10015, "Web Page", 100, TextField.URL));
    this.fields.addItem(FormItem.newItemWithLimit(10016, "Group", 50, TextField.ANY));
    this.titleLabel = new InfoLabel("", 0, 0xFFFFFF);
    this.titleLabel.setStyle(false, true);
    this.titleLabel.icon = ImageCache.loadImage("/label.png").image;
    ScrollPane panel = new ScrollPane(this.fields);
    this.layout = new Form(new FormLayout());
    this.layout.add(header, "", 0);
    this.layout.add(this.titleLabel, "", 0);
    this.layout.add(panel, "", 1);
    this.layout.setFocus(panel);
    // The Save and Cancel codes 1 and 2 are the ones ContactEditController handles.
    this.layout.commandBar = new CommandBar(1, this, 7, "Save", 1, "Edit", -1, "Cancel", 2, null, 2);
  }

  public final Host getView()
  {
    return this.layout;
  }

  public final void setRecord(String title, ListEntryRecord record)
  {
    this.titleLabel.setText(title);
    // Field values are read from this record and typed input goes into it.
    this.fields.setConfig(record);
  }
}
