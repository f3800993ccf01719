/*
 * Builds page headers, and as an instance pairs an AttachmentInfo owner with a data object.
 * createPage ties the header to the element and draws from the user image bank. The header is one
 * font line plus 4 pixels high, with icon 400 at the origin and icon 401 at x 28.
 */
package unnamed;

public class FormFactory {

	public AttachmentInfo owner;
	public Object data;

	public FormFactory() { }

	public FormFactory(AttachmentInfo owner, Object data) {
		this.owner = owner;
		this.data = data;
	}

	public static Header createPage(Element ui) {
		Header header = new Header();
		header.owner = ui;
		header.bankName = "user";
		header.setSize(0, FontCache.fontHeight + 4);
		ItemState si = new ItemState();
		si.bounds.left = 0;
		si.bounds.top = 0;
		si.bounds.right = 0;
		si.bounds.bottom = 0;
		si.data = new IconData(400, new Bounds(0, 0, 40, 20), 1);
		header.parts.addElement(si);
		ItemState si2 = new ItemState();
		si2.bounds.left = 28;
		si2.bounds.top = 2;
		// Centers a 16-pixel-high part in the header: a font height of 20 gives (24 - 16) / 2 = 4.
		si2.bounds.top = (FontCache.fontHeight + 4 - 16) / 2;
		si2.data = new IconData(401);
		header.parts.addElement(si2);
		return header;
	}
}
