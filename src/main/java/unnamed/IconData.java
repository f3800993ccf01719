/*
 * Holds an icon's type, optional bounds, flags and image. Every constructor chains to the
 * three-argument one, with bounds null and flags 0 by default.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconData {

	public int type;
	public Bounds bounds;
	public int flags;
	public Image image;

	public IconData(int type) {
		this(type, (Bounds) null);
	}

	public IconData(int type, int flags) {
		this(type, (Bounds) null, flags);
	}

	private IconData(int type, Bounds bounds) {
		this(type, bounds, 0);
	}

	public IconData(int type, Bounds bounds, int flags) {
		this.type = type;
		this.bounds = bounds;
		this.flags = flags;
	}

}
