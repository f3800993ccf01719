package unnamed;

/**
*
* A view for viewing and editing values in an item
*
*/
public interface ItemView extends Element {
	void setColor(int color);
	void setHint(String text);
	void setTextAlignment(int alignment);
	void setValue(Object value);
	void setLabel(String label);
	/**
	 * Type code FormItem switches on, for example 3 opens a choice picker.
	 */
	int getType();
	Object getValue();
	String getLabel();
	void setFocused(boolean focused);
	Size measure(Size transform);
	
	Bounds getBounds();
	
	public void setBounds(Bounds bounds);
}
