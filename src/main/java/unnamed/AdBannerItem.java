/*
 * Draws a 55-pixel-high ad banner. It lays a strip of 20-pixel tiles from frame 400 of the "user"
 * image bank, centres the current ad image over the strip, and draws a black separator line.
 * AdRotator sets background and repaints the banner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdBannerItem extends WapLinkItem
{
	Image background;

	public AdBannerItem()
	{
		this.setSize(0, 55);
	}

	public final int handleEvent(int id, int subId, int intParam, int sender, Object objParam1, Object objParam2, Object objParam3)
	{
		switch(id)
		{
			case 30003:
			{
				GraphicsWrapper graphics = (GraphicsWrapper)objParam1;
				ImageBank userImages = ImageBank.getBank("user");
				Image tile = userImages.getFrame(400);
				// Tile count rounds up: a width of 130 gives 6 full tiles plus a 10-pixel
				// remainder, so 7 are drawn.
				int fullTiles = this.bounds.width / 20;
				
				if(this.bounds.width - fullTiles * 20 > 0)
				{
					fullTiles++;
				}
				
				for(int index = 0; index < fullTiles; index++)
				{
					// Focus takes the source column at x 20 instead of 0; the height is capped at
					// 32 and at what the frame holds below y 52.
					graphics.drawRegionAt(tile, this.focused ? 20 : 0, 52, 20, Math.min(tile.getHeight() - 52, 32), index * 20, 0);
				}

				graphics.drawImage(this.background, this.bounds.width / 2, this.bounds.height / 2, Graphics.VCENTER | Graphics.HCENTER);
				
				graphics.setColor(0);
				
				// The line goes along the top when the banner reaches the bottom of the screen,
				// and along its bottom edge otherwise.
				if(getScreenRect().y + this.bounds.height >= DialogManager.getInstance().screenSize.height)
				{
					graphics.drawLine(0, 0, this.bounds.width, 0);
				}
				else
				{
					graphics.drawLine(0, this.bounds.height - 1, this.bounds.width, this.bounds.height - 1);
				}
				
				return 0;
			}
		}
		
		return super.handleEvent(id, subId, intParam, sender, objParam1, objParam2, objParam3);
	}
}
