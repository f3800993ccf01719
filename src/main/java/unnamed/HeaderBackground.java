/*
 * Paints a header with a white fill, a gradient image repeated across the width in 20-pixel
 * columns, and a centered logo, and reports 66 as its tick interval. Event 30002 builds the
 * gradient column, 30003 draws, and other events go to Host.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class HeaderBackground extends Host implements Animation {

	private Image gradient;
	private Image tiledGradient;
	private Image logo;

	public HeaderBackground() {
		this.logo = XmlReader.createImage("/s.ttl.png");
		this.gradient = XmlReader.createImage("/grad.png");
	}

	@Override
	public long tick() {
		return 66L;
	}

	@Override
	public int handleEvent(int type, int param, int mask, int value, Object o1,
			Object o2, Object o3) {
		switch (type) {
		case 30002: {
			// The column is 35% of mask, truncated: mask 200 gives 70. Drawing on 30003 uses this
			// image, so 30002 must come first.
			int idealHeaderSize = (mask * 35) / 100;
			tiledGradient = ImageUtils.tileImage(gradient, 20, idealHeaderSize);
			return super.handleEvent(type, param, mask, value, o1, o2, o3);
		}

		case 30003: {
			GraphicsWrapper gw = (GraphicsWrapper) o1;
			gw.setColor(0xFFFFFF);
			gw.fillRectOf(super.bounds);
			int width = super.bounds.width;
			int gradientStrokes = 0;
			// Rounds the column count up, e.g. width 105 gives 5 + 1 = 6 columns covering x 0 to
			// 119.
			if (width % 20 > 0)
				++gradientStrokes;
			gradientStrokes += width / 20;
			for (int i = 0; i < gradientStrokes; ++i) {
				gw.drawImageAt(tiledGradient, i * 20, 0);
			}
			// Centers the logo; a logo wider or taller than the bounds gets a negative offset.
			int x = (super.bounds.width - logo.getWidth()) / 2;
			int y = (super.bounds.height - logo.getHeight()) / 2;
			gw.drawImageAt(logo, x, y);
			return 0;
		}

		case 701002: {
			return super.handleEvent(type, param, mask, value, o1, o2, o3);
		}

		default:
			return super.handleEvent(type, param, mask, value, o1, o2, o3);
		}
	}

}
