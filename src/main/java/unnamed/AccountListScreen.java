/*
 * Builds the accounts page: a title, plugins from ServerEndpoint, an "Accounts" label and a
 * scrolling list over accountList, with a command bar for 7803, 7804 and 7802.
 * AccountListController sets its target, replaces accountList.items and switches the command bar
 * between the initial state and optionsMenu.
 */
package unnamed;

public class AccountListScreen extends Screen
{
	private ListView list;
	ItemListModel accountList;
	
	Form screenForm;
	MenuNode optionsMenu;

	public AccountListScreen()
	{
		ItemRenderer itemRenderer = (ItemRenderer)ServiceLocator.get("default.renderer.list");
		Header title = FormFactory.createPage(this);
		InfoLabel label = new InfoLabel("Accounts", 0, 16777215);
		
		label.setStyle(false, true);
		label.icon = ImageCache.loadImage("/label.png").image;
		
		this.accountList = new ItemListModel();
		this.list = new ListView(this.accountList, itemRenderer, FontCache.fontHeight + 4, FontCache.fontHeight + 4);
		
		((Host)this.list).owner = this;
		
		ScrollPane listRenderer = new ScrollPane(this.list);

		this.screenForm = new Form(new FormLayout());
		this.screenForm.add(title, "", 0);

		ServerEndpoint.addPlugins(this.screenForm);
		
		this.screenForm.add(label, "", 0);
		this.screenForm.add(listRenderer, "", 1);
		this.screenForm.setFocus(listRenderer);
		
		// Options menu used once the list holds accounts; its items send the same ids as the
		// command bar.
		this.optionsMenu = new MenuNode("Options",
			new MenuNode[] {
				new MenuNode("Add", 7803),
				new MenuNode("Edit", 7804),
				new MenuNode("Delete", 7805, 0, 8)
			}
		);

		// Initial bar with flags 3 and no menu, the same state the controller sets for an empty
		// list.
		this.screenForm.commandBar = new CommandBar(1, this, 3, "Add", 7803, "Edit", 7804, "Back", 7802, null, 1);
	}

	public final Host getView()
	{
		return this.screenForm;
	}

	/**
	 * Returns the list's own Config rather than a copy; the edit command copies it before opening
	 * the form.
	 */
	public final Config getSelectedAccount()
	{
		int selected = this.list.state.selectedIndex;
		Config item = (Config)this.accountList.items.elementAt(selected);
		
		// remember the list position so an edited account can be written back
		item.set(2147483645, selected);
		
		return item;
	}

	public final int handleEvent(int id, int subId, int intParam, int sender, Object objParam1, Object objParam2, Object objParam3)
	{
		switch(id)
		{
			case 90006:
			{
				switch(subId)
				{
					// 9102 from the list is sent to the target as the Edit command 7804.
					case 9102:
					{
						return super.target.handleEvent(900000, 7804, 0, 0, null, null, null);
					}
				}
				
				return 0;
			}
		}
		
		return super.handleEvent(id, subId, intParam, sender, objParam1, objParam2, objParam3);
	}
}
