package unnamed;

// SelectModel implements DataSource.
// Provides a model for populating list widgets (i.e. ListView).
final public class SelectModel implements DataSource {

	public String title;
	public String[] items;
	/**
	 * With matchMode 0, ChoicePicker casts these to Object[].
	 */
	public Object boundValues;
	/**
	 * 0 matches by bound value, 1 by index.
	 */
	public int matchMode;

	private SelectModel(String title, String[] items, Object boundValues, int matchMode) {
		this.title = title;
		this.items = items;
		this.boundValues = boundValues;
		this.matchMode = matchMode;
	}

	// Creates a SelectModel whose values are the item indices.
	public static SelectModel createIndexed(final String title, final String[] items) {
		return new SelectModel(title, items, null, 1);
	}

	// Creates a SelectModel whose values are the item texts themselves.
	public static SelectModel createByValues(final String title, final String[] items) {
		return new SelectModel(title, items, items, 0);
	}

	public static SelectModel createWithSelection(final String title, final String[] items, final Object values) {
		// values must be an Object[] for ChoicePicker's mode 0 lookup.
		return new SelectModel(title, items, values, 0);
	}
	
	public static SelectModel createWithSelectionMode(final String title, final String[] items, final Object values, final int matchMode) {
		return new SelectModel(title, items, values, matchMode);
	}
	
	// Returns the item for the specified index
	public final Object getItem(int index) {
		// Throws for an index outside items.
		return items[index];
	}
	
	public final int handleEvent(int eventType, int arg0, int arg1, int arg2, Object object, Object object2, Object object3) {
		
		switch (eventType) {
		default:
			break;
		case 90006: {
			switch (arg0) {
			default:
				break;
			case 100: {
				// Row count, used by ModalDialog to size the list.
				return items.length;
			}
			case 101: {
				String s;
				for (int i = 0; i < items.length; i++) {
					s = items[i];
                	// The first exact text match wins; -1 when absent, and null entries throw.
                	if (s.equals(object)) {
                		return i;
                	}
                }
                return -1;
			}
			}
			break;
		}
		}
		
		return 0;
	}
}
