/*
 * Mutable record of one item's geometry, selection, visibility, colour and payload; a new state
 * has every region corner at -1 and red colour.
 */
package unnamed;

public final class ItemState {

	public Region bounds;
	public Bounds dimensions;
	public Size extent;
	public ItemState parent;
	public boolean selected;
	public int color;
	public Object data;
	public boolean visible;
	public boolean focused;
	public int index;
	public Element listener;

	public ItemState() {
		this.bounds = new Region(-1, -1, -1, -1);
		this.dimensions = new Bounds();
		this.extent = new Size();
		this.color = 0xFF0000;
	}

}
