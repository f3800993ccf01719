/*
 * Focusable item that borrows its parent's command bar action. stashLabel and restoreLabel swap
 * the bar's label with "Open in WAP" and back and refresh the display. Event 600012 triggers the
 * bar's command by sending its id to the bar's owner as 900000. The UP and DOWN keys (60002)
 * scroll the enclosing scroll view, and other events go to Host.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class WapLinkItem extends Host
{
	private String savedLabel;

	public WapLinkItem()
	{
		this.focusable = true;
	}

	/**
	 * Puts back the label saved by stashLabel; before any stashLabel call savedLabel is null and that is
	 * what gets written.
	 */
	protected final void restoreLabel()
	{
		Host parent = getParent();

		if(parent != null)
		{
			CommandBar menu = parent.getCommandBar();

			if(menu != null)
			{
				menu.label = this.savedLabel;
				
				DialogManager.getInstance().refreshAll();
			}
		}
	}
	
	/**
	 * Saves the command bar's action label and shows "Open in WAP" until restoreLabel runs.
	 */
	protected final void stashLabel()
	{
		Host parent = getParent();

		if(parent != null)
		{
			CommandBar menu = parent.getCommandBar();
			
			if(menu != null)
			{
				this.savedLabel = menu.label;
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
						// Uses the same event shape as a chosen menu command, so the bar's owner
						// handles it as if its command had been picked.
						menu.owner.handleEvent(900000, menu.id, 0, 0, null, null, null);
					}
				}
				
				break;
			}

			case 60002:
			{
				switch(intParam)
				{
					case Canvas.DOWN:
					{
						// Without a scroll view the key is still consumed, because the method
						// returns 0.
						if(this.scrollView != null)
						{
							this.scrollView.scrollDown();
						}
						
						break;
					}

					case Canvas.UP:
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
