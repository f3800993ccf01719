/*
 * Rect subtype that only passes corner coordinates through its constructors.
 */
package unnamed;

public final class Region extends Rect {

	public Region() {
	}

	public Region(int x1, int y1, int x2, int y2) {
		super(x1, y1, x2, y2);
	}

}
