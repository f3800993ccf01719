/*
 * Wraps an ItemView as a form widget whose behaviour follows the view's type code; static
 * factories each fix that type, the ids and the input limits. activate, called with the owning
 * FieldForm, dispatches on the type. Input items open a KeywordInput or a NumberInput seeded from
 * fieldForm.data at itemIndex, toggles flip their value between "0" and "1", and choice items open
 * a ChoicePicker that reports back to the form. measure, bounds and events 30002, 30003 and 701002
 * are passed on to the view, and 90006/1001 sets the command bar label.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

// Represents an item in a form
/*
 * @field itemIndex Value index in the enclosing model
 */
public final class FormItem extends Widget
{
	/**
	 * Set only by newChoiceItem; ChoicePicker reads its title, items, bound values and matchMode.
	 */
	public SelectModel choices;
	
	public int displayMode;
	
	/**
	 * Key into fieldForm.data; every id-taking factory except the action and command ones sets it
	 * equal to id.
	 */
	public int itemIndex;
	public int tag;
	
	/**
	 * When true, activate does nothing and returns false.
	 */
	public boolean disabled;
	
	/**
	 * Input mode handed to KeywordInput, for example TextField.PASSWORD from newFlaggedItem or
	 * TextField.NUMERIC from newEditableItem.
	 */
	public int mode;
	/**
	 * These fields, down to editable, are read only by activate, which hands them to KeywordInput;
	 * NumberInput gets all of them except maxLength.
	 */
	private int extraCount;
	private int extraFlags;
	
	private int maxLength;

	private String pattern;
	
	private boolean editable;
	
	public ItemView view;

    /**
     * View type 11 makes activate open a NumberInput seeded by getLong at itemIndex with default
     * 0. The label is also set as the view's hint.
     */
    public static FormItem newSelectItem(int id, String label) {
    	FormItem selectItem = new FormItem(11, label);
        selectItem.id = id;
        selectItem.itemIndex = id;
        selectItem.setText(label);
        selectItem.setAlignment(AbstractItemView.HINT_NONE);
        return selectItem;
    }
	
	private FormItem(ItemView view, String label) {
		this.view = view;
		this.view.setLabel(label);
	}
	
	/**
	 * Static text uses view type 9, which isInteractive always rejects, and is created with
	 * enabled false.
	 */
	private FormItem(String text) {
		ItemWidget labelWidget = new ItemWidget(9);
		labelWidget.setLabel(text);
		
		enabled = false;
		
		this.view = labelWidget;
	}
	
	/**
	 * Image items use view type 10 and disable both this widget and its view; the image is stored
	 * as the view's tileImage.
	 */
	private FormItem(String label, Image image) {
		this(10, label);
		
		enabled = false;
		
		((ItemWidget)view).tileImage = image;
		((ItemWidget)view).enabled = false;
	}
	
	private FormItem(int type, String label) {
		ItemWidget labelWidget = new ItemWidget(type);
		
		labelWidget.setLabel(label);
		
		this.view = labelWidget;
	}
	
	public static Host newImageItem(String label, Image image) {
        return new FormItem(label, image);
	}
	
	public static Host newTextField(String text) {
        // The field is built on a TextItem with Integer.MAX_VALUE as its limit and starts
        // disabled; its type code comes from TextItem.
        TextItem textItem = new TextItem(Integer.MAX_VALUE);
        textItem.setValue(text);
        FormItem item = new FormItem(textItem, "");
        item.enabled = false;
        return item;
	}
	
	// Create and return a new static text item
	// (static text item: behaves like a label with text)
    public static FormItem newStaticText(String text) {
        return new FormItem(text);
    }
    
    // Create and return a new action item
    // (action item: behaves like a button)
    public static FormItem newActionItem(int id, String label, int flags)
    { 
    	// Type 4 marks a button: isInteractive returns false for it and its command-bar label is
    	// its own label. itemIndex is never set here, so it stays 0.
    	FormItem actionItem = new FormItem(4, label);
    	actionItem.id = id;
    	actionItem.displayMode = 3;
    	return actionItem;
    }
	
    // Create and return a new choice item
    public static FormItem newChoiceItem(int id, String title, SelectModel choices) {
		// Type 3 is what makes activate open a ChoicePicker over choices.
		FormItem item = new FormItem(3, title);
		item.id = id;
		item.itemIndex = id;
		item.choices = choices;
		return item;
	}
    
    // Create and return a new toggle item
    public static FormItem newToggleItem(int id, String label) {
        // Type 2 is the toggle that activate flips between "1" and "0".
        FormItem item = new FormItem(2, label);
        item.id = id;
        item.itemIndex = id;
        return item;
    }
    
    // Create and return a new command (button) item
	public static FormItem newCommandItem(int id, String label) {
		FormItem cmdItem = new FormItem(4, label);
		cmdItem.id = id;
		return cmdItem;
	}
	
	public static FormItem newItem(int id, String label) {
		return newItemWithPattern(id, label, 999, 0, "", AbstractItemView.HINT_NONE);
	}

	public static FormItem newFlaggedItem(int id, String label, String text, int align) {
		// Same as newItem but with TextField.PASSWORD mode and the given initial text.
		return newItemWithPattern(id, label, 999, TextField.PASSWORD, text, align);
	}
	
	/**
	 * Every input built here uses view type 1, so activate opens a keyword input seeded from
	 * fieldForm.data at itemIndex.
	 */
	private static FormItem createInput(final int id, final String label, final int maxLength, final int mode, final boolean editable, final int extraFlags, final int extraCount, final String pattern, final String text, final int align) {
 		final FormItem item = new FormItem(1, label);
 		
		item.setText(text);
		item.setAlignment(align);
		
		item.id = id;
 		item.itemIndex = id;
 		item.maxLength = maxLength;
 		item.mode = mode;
 		item.editable = editable;
 		item.extraFlags = extraFlags;
 		item.extraCount = extraCount;
 		item.pattern = pattern;
 		return item;
 	}
	
	public static FormItem newItemWithPattern(int id, String label, int maxLength, int mode, String text, int align) {
 		// Builds a non-editable input with no pattern, no extra flags and no extra count.
 		return createInput(id, label, maxLength, mode, false, 0, 0, null, text, align);
	}
	
	// Creates an input item backed by an InputWidget built with the given flags
	public static FormItem newWidgetItem(int id, String label, int maxLength, int flags, int style, String text, int align) {
		// The view is an HtmlTextItem made from flags, so which activate branch applies depends on
		// that view's type code.
		FormItem item = new FormItem(new HtmlTextItem(flags), label);
		item.setText(text);
		item.setAlignment(align);
		item.id = id;
		item.itemIndex = id;
		item.maxLength = maxLength;
		item.mode = 0;
		item.editable = false;
		item.extraFlags = 0;
		item.extraCount = 0;
		item.pattern = null;
		return item;
	}
	
	// The label doubles as the initial text
	public static FormItem newItemWithText(int id, String label, int length, int mode) {
        return createInput(id, label, 999, mode, false, 0, 0, null, label, AbstractItemView.HINT_NONE);
    }
	
	public static FormItem newItemWithValue(int id, String label, String text, int align) {
        return newItemWithPattern(id, label, 999, 0, text, align);
    }
	
	public static FormItem newItemWithLimit(int id, String label, int maxLength, int mode) {
		return createInput(id, label, maxLength, mode, false, 0, 0, null, "", AbstractItemView.HINT_NONE);
	}
	
	public static FormItem newEditableItem(int id, String label, int maxLength, int mode, boolean editable, int flags, int extraCount, String pattern) {
		// Builds an editable TextField.NUMERIC input with extraFlags 1, empty text and alignment
		// 0; only id, label, maxLength, extraCount and pattern come from the arguments.
		return createInput(id, label, maxLength, TextField.NUMERIC, true, 1, extraCount, pattern, "", 0);
	}
	
    public final int getType() {
        return view.getType();
    }
    
    public final boolean isFocusable() {
        return true;
    }
    
    public final boolean activate(FieldForm fieldForm) {
    	if (disabled) {
    		return false;
    	}
        switch (getType()) {
            case 1:
            case 8: {
                // The stored value is read as text, so a number at itemIndex opens as its digits.
                final KeywordInput input = DialogFactory.createKeywordInput(fieldForm, id, view.getLabel(), fieldForm.data.getString(itemIndex, null), mode, maxLength, pattern, editable, null, extraFlags, extraCount, this);
                AppMidlet.getInstance().showScreen(input);
                return true;
            }
        	case 2: {
                // Toggle: any value other than "1" becomes "1". The form is told of the new value
                // before it repaints.
                if (getValue().equals("1")) {
                    setValue("0");
                } else {
                    setValue("1");
                }
                fieldForm.valueChanged(this, getValue());
                fieldForm.repaint();
                return true;
            }
            case 3: {
                // The picker reports its result to fieldForm as event 90006/403.
                final ChoicePicker choicePicker = new ChoicePicker(this, fieldForm.data.get(itemIndex));
                choicePicker.listener = fieldForm;
                DialogManager.getInstance().showDialog(choicePicker);
                return true;
            }
            case 11:
            case 12:
            case 13: {
                // Number views (types 11 to 13) open a NumberInput seeded from the stored value
                // read as a long, with 0L as getLong's default.
                final NumberInput numberInput = NumberInput.create(fieldForm, id, view.getLabel(), fieldForm.data.getLong(itemIndex, 0L), pattern, editable, null, extraFlags, extraCount, this);
                AppMidlet.getInstance().showScreen(numberInput);
                return true;
            }
        }
        return false;
    }
    
    public final boolean isInteractive() {
    	boolean flag = false;
        // Buttons, toggles, static text, images and type 14 are never interactive. Any other item
        // counts as interactive only when its label is non-null, so an empty label still counts.
        switch (getType()) {
        	case 4:
        	case 2:
        	case 9:
        	case 14:
        	case 10: {
        		return false;
        	}
        }
        if (view.getLabel() != null) {
            flag = true;
        }
        return flag;
    }

    public final String getLabel() { 
    	return view.getLabel();
    }

    public final void setText(final String text) {
        // The given text becomes the view's hint, not its value.
        view.setHint(text);
    }
    
    public final void setAlignment(final int textAlignment) {
        view.setTextAlignment(textAlignment);
    }

    private Object getValue() {
    	return view.getValue();
    }
    
    public final void setValue(final Object value) {
  	  view.setValue(value);
    }
    
    public final Size measure(Size transform) {
        return view.measure(transform);
    }

    /** Layouts that size any Host (ComposeLayout) ask through here for the view's size. */
    public final Size resolveSize(Size transform) {
        return measure(transform);
    }

    public final void applyBounds(Bounds bounds) {
        this.bounds = bounds;
        view.setBounds(bounds);
    }
    
    /**
     * Only valid when the view is an ItemWidget, as the type-code constructors build; any other
     * view makes the cast throw ClassCastException.
     */
    public final void setFont(Font font) {
    	((ItemWidget)view).font = font;
    }
    
    public final int handleEvent(int cmd, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        switch (cmd) {
        	default: {
        		return super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
        	}
        	// ModalDialog treats 30002 as its layout pass. super handles it first, then the view
        	// is moved to this widget's x and y before it handles the event itself.
        	case 30002: {
                super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                view.getBounds().x = this.bounds.x;
                view.getBounds().y = this.bounds.y;
                view.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
        		break;
        	}
        	// Paint (30003) and 701002 go to super first, then to the view.
        	case 30003: {
                super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                view.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                break;
            }
        	case 701002: {
        		super.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
        		view.handleEvent(cmd, arg1, arg2, arg3, obj1, obj2, obj3);
                break;
        	}
        	case 90006: {
        		// For 90006/1001, obj1 is the CommandBar: a button shows its own label, and any
        		// other item shows "Edit". The dialog commands are then refreshed.
        		switch (arg1) {
        			case 1001: {
        				((CommandBar)obj1).label = (getType() == 4 ? view.getLabel() : "Edit");
        		        DialogManager.getInstance().refreshCommands();
        				break;
        			}
        		}
        		break;
        	}
        }
		return 0;
    }

    public final void setLabel(String label) {
        view.setLabel(label);
    }
    
    // request the owning form to refresh this item
    public final void requestRefresh() {
    	// Only FieldForm owners are refreshed; refresh, relayout, then repaint so the redraw uses the
    	// new layout.
    	if (form!=null) {
	    	if (form instanceof FieldForm) {
	    		FieldForm fieldForm = (FieldForm)form; 
	    		fieldForm.refreshItem(this);
	    		fieldForm.relayout();
	    		fieldForm.repaint();
	    	}
    	}
    }

}
