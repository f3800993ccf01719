package unnamed;

public class WapLinkItem extends Host
{
	private String savedUrl;

	public WapLinkItem()
	{
		this.focusable = true;
	}

	/**
	 * Puts back the label saved by stashUrl; before any stashUrl call savedUrl is null and that is
	 * what gets written.
	 */
	protected final void restoreUrl()
	{
		Host parent = getParent();

		if(parent != null)
		{
			CommandBar menu = parent.getCommandBar();

			if(menu != null)
			{
				menu.label = this.savedUrl;
				
				DialogManager.getInstance().refreshAll();
			}
		}
	}
	
	/**
	 * Saves the command bar's action label and shows "Open in WAP" until restoreUrl runs.
	 */
	protected final void stashUrl()
	{
		Host parent = getParent();

		if(parent != null)
		{
			CommandBar menu = parent.getCommandBar();
			
			if(menu != null)
			{
				this.savedUrl = menu.label;
				menu.label = "Open in WAP";
				
				DialogManager.getInstance().refreshAll();
			}
		}
	}
	
	public int handleEvent(int id, int subId, int intParam, int sender, Object objParam1, Object objParam2, Object objParam3)
	{
		switch(id)
		{
			case 600012:
			{
				Host parent = getParent();
				
				if(parent != null)
				{
					CommandBar menu = parent.getCommandBar();
					
					if(menu != null)
					{
						// Runs the parent command bar's action as a 900000 command on its handler.
						menu.owner.handleEvent(900000, menu.id, 0, 0, null, null, null);
					}
				}
				
				break;
			}

			case 60002:
			{
				switch(intParam)
				{
					case 6:
					{
						if(this.scrollView != null)
						{
							this.scrollView.scrollDown();
						}
						
						break;
					}

					case 1:
					{
						if(this.scrollView != null)
						{
							this.scrollView.scrollUp();
						}

						break;
					}
				}
				
				break;
			}
			
			default:
			{
				return super.handleEvent(id, subId, intParam, sender, objParam1, objParam2, objParam3);
			}
		}
		
		return 0;
	}
}
