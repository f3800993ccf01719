/*
 * Shows the recipient list being edited and maps taps and commands to controller codes. A header
 * row asks for more recipients (4006), other rows open their number for editing (4007), and Delete
 * sends the cursor row (4005). When the cursor moves, the second Options entry and the command
 * label switch between Add (3999) and Delete (4005), depending on whether the row is a header.
 */
package unnamed;

public class SingleRecipientEditor extends Screen
{
  private Form form;
  private ListView listView;

  /**
   * The controller replaces items.items with its own recipient list.
   */
  ItemListModel items = new ItemListModel();

  /**
   * Built without check boxes; setMultiple keeps them off.
   */
  private RecipientRenderer renderer = new RecipientRenderer(false);

  public SingleRecipientEditor()
  {

    listView = new ListView(items, renderer, 2 * FontCache.fontHeight + 4,
        2 * FontCache.fontHeight + 4);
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
    // Ok sends 4003, Select 3999 and Cancel 4004; the Options menu holds Ok and Delete.
    form.commandBar = new CommandBar(0, this, 7, "Ok",
        4003, "Select", 3999,
        "Cancel",
        4004,
        new MenuNode("Options", new MenuNode[] {
            new MenuNode("Ok",  4003),
            new MenuNode("Delete",
                4005) }), 1);

  }

  /**
   * The argument is ignored; check boxes are always turned off.
   */
  public final void setMultiple(boolean m)
  {
    System.err.println("CallSMSRecipientListEditorUI.set_multiple");
    renderer.checkEnabled = false;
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

            // Every row is cast to RecipientItem, so the list must hold only those.
            RecipientItem ri = (RecipientItem) items.getItem(arg1);
            if (ri.header)
            {
              super.target.handleEvent(900000, 4006, 0, 0, null, null, null);
            }
            else
            {

              // A tap on the check box toggles the selection, elsewhere it edits
              if (a.x > listView.bounds.width - FontCache.fontHeight - 8
                  && b.x > listView.bounds.width - FontCache.fontHeight - 8)
              {
                ri.selected = !ri.selected;
              }
              else
              {
                super.target.handleEvent(900000, 4007, 0, 0, ri, null, null);
              }
            }
          }
          break;
          // Cursor moved
          case 9103:
          {
            Object o = items.getItem(arg1);
            if (o instanceof RecipientItem)
            {
              RecipientItem g = (RecipientItem) o;
              if (g.header)
              {
                // On a header the second menu entry becomes Add with id 3999, the same code that
                // Select sends.
                form.commandBar.menu.children[1].label = "Add";
                form.commandBar.menu.children[1].id = 3999;
                form.commandBar.label = "Add";
              }
              else
              {
                // Other rows get Delete back, with id 4005.
                form.commandBar.menu.children[1].label = "Delete";
                form.commandBar.menu.children[1].id =  4005;
                form.commandBar.label = "Select";
              }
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
          case 3999:
          {

            // Select works on the cursor row: a header asks for more recipients, other rows are
            // edited.
            RecipientItem ri = (RecipientItem) items.getItem(listView.state.selectedIndex);
            if (ri.header)
            {
              super.target.handleEvent(900000, 4006, 0, 0, null,
                  null, null);
            }
            else
            {
              super.target.handleEvent(900000, 4007, 0, 0, ri, null, null);
            }
          }
          break;

          case 4005:
          {
            // The cursor index goes as arg1; the controller leaves header rows in place.
            super.target.handleEvent(900000, 4005, listView.state.selectedIndex, 0, null, null, null);

          }
          break;
          default:
            // Other command codes reach the controller unchanged.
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


}
