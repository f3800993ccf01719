package unnamed;

// Presents the user with a selection of choices displayed in a list
public final class ChoicePicker extends ModalDialog {

    public ChoicePicker(final FormItem item, Object value) {
        // An empty item label falls back to the choice title; a null label throws.
        super(item.getLabel().equals("") ? item.choices.title : item.getLabel(), item.choices);
        this.item = item;
        this.itemId = item.id;
        final ListView list = this.list;
        final SelectModel simpleTable = item.choices;
        int n = 0;
        // Mode 0 matches value against the bound values array, mode 1 treats it as an index; no
        // match, or any other mode, selects row 0.
        switch (simpleTable.matchMode) {
            default: {
                n = 0;
                break;
            }
            case 0: {
                final Object[] array = (Object[])simpleTable.boundValues;
                for(int i = 0; i < array.length; i++) {
                    if (array[i].equals(value)) {
                    	n = i;
                    	break;
                    }
                }
                break;
            }
            case 1: {
                    // For example "2" with three items selects row 2; "5", null or non-numeric
                    // text leaves row 0.
                    final int parseInt = Utils.parseInt(String.valueOf(value), -1);
                    for(int j = 0; j < simpleTable.items.length; j++) {
                        if (parseInt == j) {
                        	n = j;
                        	break;
                        }
                    }
                break;
            }
        }
        list.setSelectedIndex(n);
    }

    // Handles the user's click event on the cancel button or on the OK button
    public final int handleEvent(int n, int n2, int int0, int int1, Object o, Object o2, Object o3) {
    	switch (n) {
    		case 90006: {
    			switch (n2) {
    				case 300: {
    					final int cursor = this.list.state.selectedIndex;
    					// Codes 1 and 2 match the OK and cancel ids of the two-argument
    					// ModalDialog constructor; cancel reports -1, and this path does not close
    					// the dialog.
    					switch (int0) {
    						case 1: {
    	                        this.listener.handleEvent(90006, 403, this.itemId, cursor, this.item, this, null);
    							return 0;
    						}
    						case 2: {
    	                        this.listener.handleEvent(90006, 403, this.itemId, -1, this.item, this, null);
    							return 0;
    						}
    						default:
    							return 0;
    					}
    				}
    				case 9102: {
    					final int cursor = this.list.state.selectedIndex;
                        this.listener.handleEvent(90006, 403, this.itemId, cursor, this.item, this, null);
                        DialogManager.getInstance().closeDialog(this);
						return 0;
                    }
    				default:
    					return super.handleEvent(n, n2, int0, int1, o, o2, o3);
    			}
    		}
    		// Results go to the listener as 90006/403 with the item id; the dialog closes whatever
    		// n2 is.
    		case 900000: {
    			final int cursor = this.list.state.selectedIndex;
    			switch (n2) {
    				case 1: {
                        this.listener.handleEvent(90006, 403, this.itemId, cursor, this.item, this, null);
    					break;
    				}
    				case 2: {
                        this.listener.handleEvent(90006, 403, this.itemId, -1, this.item, this, null);
    					break;
    				}
    			}
		        DialogManager.getInstance().closeDialog(this);
    			break;
    		}
    		default: {
    			return super.handleEvent(n, n2, int0, int1, o, o2, o3);
    		}
    	}
		return 0;
    }

    // The form item whose value is being picked
    private FormItem item;
    private int itemId;

}
