/*
 * Shows connection progress as a form with a header, a RouteCanvas and a Cancel command bar, and
 * animates a sprite cut from one image. Event 701002 with prop 1 schedules it with the
 * DialogManager and any other prop cancels it. Each tick advances the sprite, repaints its area
 * and notifies the target at frame index 0. Painting draws the sprite and a status line, and
 * command events of type 900000 are forwarded to the target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class RouteScreen extends Screen implements Animation {
	private Sprite routeSprite;
	private Form layout;
	RouteCanvas routeCanvas;
	boolean routing;

	public RouteScreen() {
		Image spriteSource = XmlReader.createImage("/uplink3.png");
		// For "wl" the frames are 48 pixels wide with the default sequence; otherwise they are
		// square, sized by the image height.
		if("wl".equals(ServiceLocator.get("phone_ccode", ""))) {
			this.routeSprite = new Sprite(spriteSource, 48, spriteSource.getHeight());
		} else {
			this.routeSprite = new Sprite(spriteSource, spriteSource.getHeight(), spriteSource.getHeight());
			// There are 20 entries, so frame index 0 comes back every 20 ticks, about 20 × 66 =
			// 1320 ms; frames 0 and 14 are held longer by repetition.
			this.routeSprite.setFrameSequence(new int[] { 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
					13, 14, 14, 14, 15, 16 });
		}
		routeCanvas = new RouteCanvas(this);
		Header header = FormFactory.createPage(this);
		layout = new Form(new FormLayout());
		layout.add(header, "", 0);
		layout.add(routeCanvas, "", 1);
		layout.commandBar = new CommandBar(1, this, 2, "", 0, "",
				0, "Cancel", 590065, null, 1);
	}

	public Host getView() {
		return layout;
	}

	public int handleEvent(int type, int prop, int param2, int param3, Object o1, Object o2,
			Object o3) {
		switch (type) {
		// init route screen
		case 30002: {
			// x centers by the sprite height, and y takes a quarter of the spare height: prop 240,
			// param2 320 and height 40 give (100, 70).
			this.routeSprite.setPosition(
					(prop-this.routeSprite.getHeight())/2,
					(param2 - this.routeSprite.getHeight())/4);
			break;
		}

		case 30003: {
			GraphicsWrapper gw = (GraphicsWrapper) o1;
			routeSprite.paint(gw.graphics);
			gw.setColor(0);
			ServiceHandle servHandle = (ServiceHandle) ServiceLocator.get("app.serv");
			int height = routeSprite.getHeight();
			if(routing) {
				// The text sits 10 pixels below a sprite-height band plus a quarter of the canvas
				// space left under it.
				gw.drawString("Routing", routeCanvas.bounds.width/2, height+10+(routeCanvas.bounds.height-height)/4, Graphics.HCENTER | Graphics.TOP);
			} else {
				// Status 3 with a pending route shows this text instead of loginStates[3]; any
				// other status indexes loginStates, so it must stay in 0–4.
				if(servHandle.route.getStatus() == 3 && servHandle.route.pending) {
					gw.drawString("Requesting route", routeCanvas.bounds.width/2, height+10+(routeCanvas.bounds.height-height)/4, Graphics.HCENTER | Graphics.TOP);
				} else {
					gw.drawString(UiStrings.loginStates[servHandle.route.getStatus()], routeCanvas.bounds.width/2, height+10+(routeCanvas.bounds.height-height)/4, Graphics.HCENTER | Graphics.TOP);
				}
			}
			break;
		}

		case 701002: {
			if (prop == 1) {
				DialogManager.getInstance().schedule(this);
			} else {
				DialogManager.getInstance().cancel(this);
			}
			break;

		}
		case 900000: {
			super.target.handleEvent(type, prop, param2, param3, o1, o2, o3);
			break;
		}
		}
		return 0;
	}

	public long tick() {
		this.routeSprite.nextFrame();
		this.routeCanvas.repaint(this.routeSprite.getX(), this.routeSprite.getY(), this.routeSprite.getWidth(), this.routeSprite.getHeight());
		// getFrame is the position in the frame sequence, so this fires once per full loop.
		if (this.routeSprite.getFrame() == 0) {
			super.target.handleEvent(900001, 101, 0, 0, null, null, null);
		}
		return 66L;
	}
}
