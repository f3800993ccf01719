/*
 * Shows a checkable list made of two action rows and recent-contact recipients, and turns taps and
 * the Select command into events for its target. The target fills the list through addRecipients
 * after clearing it. Activating an Integer row sends code 4002 with the row's value. A
 * RecipientItem either toggles its check (when multiple) or is picked at once through code 4000.
 */
package unnamed;

public class MultiRecipientEditor extends Screen
{
  private Form form;
  private ListView listView;

  /**
   * The controller clears and fills items.items directly, then calls refresh.
   */
  ItemListModel items  = new ItemListModel();

  /**
   * Built with checks on; openEditor sets checkEnabled from multiple each time.
   */
  RecipientRenderer renderer = new RecipientRenderer(true);
  
  boolean multiple;

  public MultiRecipientEditor()
  {

    // Each row is two font lines plus 4 pixels, room for a name line and a number line.
    listView = new ListView(items, renderer, 2 * FontCache.fontHeight + 4, 2 * FontCache.fontHeight + 4);
    ((Host) listView).owner = this;

    InfoLabel info = new InfoLabel("Add Recipients", 0, 16777215);
    info.setStyle(false, true);
    info.icon = ImageCache.loadImage("/label.png").image;
    ScrollPane listRenderer = new ScrollPane(listView);


    form = new Form(new FormLayout());
    form.add(FormFactory.createPage(this), "", 0);
    ServerEndpoint.addPlugins(form);
    form.add(info, "", 0);
    form.add(listRenderer, "", 1);
    form.setFocus(listRenderer);
    // Ok, Select and Cancel send codes 4000, 5001 and 4001; only 5001 is handled here, the others
    // go to target.
    form.commandBar = new CommandBar(0, this, 7, "Ok",
        4000, "Select", 5001,
        "Cancel", 4001, null, 1);

  }

  public final int handleEvent(int event, int code, int arg1, int arg2,
      Object data1, Object data2, Object data3)
  {
    switch (event)
    {
      case 90006:
      {
        switch (code)
        {
          // Item activated
          case 9102:
          {
            Point a = (Point) data1;
            Point b = (Point) data2;

            Object o = items.getItem(arg1);
            if (o instanceof RecipientItem)
            {
              if(multiple) {
                // Only a tap on the check box toggles the selection
                if(a.x > listView.bounds.width - FontCache.fontHeight - 8 && b.x > listView.bounds.width - FontCache.fontHeight - 8) {
                  RecipientItem li = (RecipientItem)o;
                  li.selected = !li.selected;
                }
                
              } else {
                // Single pick: the tapped item is selected and taken over at once through code
                // 4000.
                RecipientItem li = (RecipientItem)o;
                li.selected = true;
                 // The item stays selected, and code 4000 makes the controller copy every selected
                 // item.
                 super.target.handleEvent(900000, 4000, 0, 0, null, null, null);
              }
            }
            else
            {
              // Action rows pass their value as arg1 of code 4002.
              int num = ((Integer) o).intValue();
              super.target.handleEvent(900000,4002, num, 0, null, null, null);
            }
          }
          break;
          // Cursor moved
          case 9103:
          {
            Object o = items.getItem(arg1);
            if (o instanceof RecipientItem)
            {
              // The command label follows the row under the cursor: Select on recipients, Open on
              // action rows.
              form.commandBar.label = "Select";
            }
            else
            {
              form.commandBar.label = "Open";
            }

            DialogManager.getInstance().refreshAll();
          }
          break;
          default:
            break;
        }
      }
      break;
      case 900000:
      {
        switch (code)
        {
          case 5001:
          {
            // Select toggles the row under the cursor and redraws the list.
            Object o = items.getItem(listView.state.selectedIndex);
            if (o instanceof RecipientItem)
            {

              ((RecipientItem) o).selected = !((RecipientItem) o).selected;
              listView.repaint();
            }
            else
            {
              int num = ((Integer) o).intValue();
              super.target.handleEvent(900000,
                  4002, num, 0, null, null, null);

            }

          }
          break;
          default:
            super.target.handleEvent(event, code, arg1, arg2, data1, data2,
                data3);
            break;
        }
      }
      break;
      default:
        break;
    }

    return 0;
  }

  public final Host getView()
  {
    return this.form;
  }

  /**
   * Each RecentContact becomes a new Recipient that keeps its name, number and group flag. Items
   * are appended with no duplicate check.
   */
  public final void addRecipients(ItemList c)
  {
    for (int i = 0; i < c.size(); i++)
    {
      RecentContact pc = (RecentContact)c.elementAt(i);
      Recipient r = new Recipient(pc.name, pc.number, pc.group);
      this.items.items.addElement(new RecipientItem(r));

    }

    this.items.refresh();

  }
}
