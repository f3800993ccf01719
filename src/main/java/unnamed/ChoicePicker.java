/*
 * Shows a form item's choices in a ModalDialog list, starting on the row that matches the item's
 * current value, and reports the pick back to the dialog's listener. The constructor picks that
 * row from the SelectModel's matchMode. handleEvent turns OK and row activation into event
 * 90006/403 carrying the item id, the selected index, the item and this dialog, and turns cancel
 * into the same event with index -1.
 */
package unnamed;

// Presents the user with a selection of choices displayed in a list
public final class ChoicePicker extends ModalDialog {

    public ChoicePicker(final FormItem item, Object value) {
        // An empty label falls back to the model's title. The SelectModel is also the list's data
        // source, and the two-argument super constructor makes okId 1 and cancelId 2.
        super(item.getLabel().equals("") ? item.choices.title : item.getLabel(), item.choices);
        this.item = item;
        this.itemId = item.id;
        final SelectModel choices = item.choices;
        int row = 0;
        switch (choices.matchMode) {
            default: {
                row = 0;
                break;
            }
            case 0: {
                // Mode 0 compares the value with each bound value and takes the first equal index;
                // no match leaves row 0.
                final Object[] values = (Object[])choices.boundValues;
                for(int i = 0; i < values.length; i++) {
                    if (values[i].equals(value)) {
                    	row = i;
                    	break;
                    }
                }
                break;
            }
            case 1: {
                    // Mode 1 treats the value as a row number: "2" on five items selects row 2,
                    // while any parsed result outside 0 to items.length-1 keeps row 0.
                    final int index = Utils.parseInt(String.valueOf(value), -1);
                    for(int j = 0; j < choices.items.length; j++) {
                        if (index == j) {
                        	row = j;
                        	break;
                        }
                    }
                break;
            }
        }
        list.setSelectedIndex(row);
    }

    // Handles the user's click event on the cancel button or on the OK button
    public final int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
    	switch (cmd) {
    		case 90006: {
    			switch (arg1) {
    				case 300: {
    					final int cursor = this.list.state.selectedIndex;
    					switch (arg2) {
    						// arg2 values 1 and 2 are the OK and cancel ids this dialog was built
    						// with; this branch reports the result but does not close the dialog.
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
    					return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
    			}
    		}
    		// Results go to the listener as 90006/403 with the item id; the dialog closes whatever
    		// arg1 is.
    		case 900000: {
    			final int cursor = this.list.state.selectedIndex;
    			switch (arg1) {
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
    			return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
    		}
    	}
		return 0;
    }

    // The form item whose value is being picked
    private FormItem item;
    private int itemId;

}
