/*
 * Builds a bottom-anchored dialog with a title label above a scrollable ListView over a
 * DataSource. It turns OK, cancel and row activation into event 900000 for listener, carrying okId
 * or cancelId, the selected index and item, and userData. Layout (30002) sizes the list from the
 * model's row count, optionally using row heights an ItemRenderer reports. Row painting (9100)
 * draws the highlight and separator, then either the row text or a renderer call (406).
 */
package unnamed;

import javax.microedition.lcdui.Image;

// Builds and presents a simple modal dialog
public class ModalDialog extends Dialog implements ItemRenderer {

    // Receives the dialog's result events
    public Element listener;
    // The visible range of the list
    private ScrollPane scroll;
	// The modal dialog's list
    public ListView list;
    /**
     * Gets OK and Cancel command items only when the device has pointer events.
     */
    private FormContainer commands;
    /**
     * Ids of the OK and cancel commands, 1 and 2 through the two-argument constructor; incoming
     * event arguments are compared against them.
     */
    private int okId;
    private int cancelId;
    
    // Whether row heights are queried from the renderer
    public boolean useMeasuredHeight;
    // Key passed to the renderer with each query
    public int eventKey;
    // Optional row renderer that may be associated with the modal dialog.
    public ItemRenderer renderer;
    public DataSource model;
    // A dialog's indicator for the highlighted entry of the dialog's list
    public Image selectImage;
	
	/**
	 * Creates a dialog with a title and a list.
	 * @param label dialog title
	 */
	public ModalDialog(String label, DataSource model) {
		this(label, model, 1, 2);
	}
	
	public ModalDialog(String label, DataSource model, int okId, int cancelId) {
		super(new DialogLayout(0));
		backgroundColor = 0xFFFFFF;
		this.okId = okId;
		this.cancelId = cancelId;
		this.model = model;
		// Rows start fontHeight+4 high; layout may overwrite these with heights the renderer
		// reports.
		list = new ListView(model, this, FontCache.fontHeight+4, FontCache.fontHeight+4);
		scroll = new ScrollPane(list);
		
		commands = new FormContainer();

        if (DialogManager.getInstance().hasPointerEvents()) {
            commands.addItems(new FormItem[] {
            		FormItem.newCommandItem(okId, "OK"), 
            		FormItem.newCommandItem(cancelId, "Cancel")
            		});
        }
        
        final InfoLabel title = new InfoLabel(label, 0, 0x404040, 4, 0, 2, 0);
        title.setStyle(false, true);
        title.icon = ImageCache.loadImage("/label.png").image;
        
        this.add(title, "", 1);
        this.add(scroll, "", 0);
        
        commands.owner = this;
        
        list.owner = this;
        
        this.setFocus(scroll);
        this.commandBar = new CommandBar(2, this, 3, "Ok", okId, "20", cancelId, "Cancel", cancelId, null, 1);
        
        ImageBank bank = ImageBank.getBank("user");
        
        Utils.parseHexInt(bank.getString(10001, "ccff00"), 0xCCFF00);
        Utils.parseHexInt(bank.getString(10002, "b8e500"), 0xB8E500);
	}
	
	// Handles the user's click event on the cancel button or on the OK button
	public int handleEvent(int eventType, int arg0, int arg1, int arg2, Object object, Object object2, Object object3) {
		
		switch (eventType) {
		default:
			return super.handleEvent(eventType, arg0, arg1, arg2, object, object2, object3);
			
		case 30002: {
            final int defaultContentHeight = FontCache.fontHeight + 5;
            final int rowCount;
            // arg0 is the available width and arg1 the available height. The row count comes from
            // the model's 90006/100 query, which SelectModel answers with items.length. Example:
            // fontHeight 15 and 6 rows give 6 * 20 - 1 = 119.
            int listHeight = (rowCount = this.list.model.handleEvent(90006, 100, 0, 0, null, null, null)) * defaultContentHeight - 1;
            if (this.useMeasuredHeight) {
            	// In measured mode renderer must be set: it reports the normal row height (404)
            	// and the focused row height (405), and the list holds one focused row plus
            	// rowCount-1 normal rows.
            	final int measuredRowHeight = this.renderer.handleEvent(90006, 404, this.eventKey, 0, null, null, null);
                this.list.state.focusedRowHeight = this.renderer.handleEvent(90006, 405, this.eventKey, 0, null, null, null);
                this.list.state.rowHeight = measuredRowHeight;
                listHeight = (rowCount - 1) * measuredRowHeight + this.list.state.focusedRowHeight + 1;
            }
            
            // the list takes at most 70% of the available height
            if (listHeight > arg1 * 7 / 10) {
            	listHeight = arg1 * 7 / 10;
            }
            
            scroll.setSize(arg0, listHeight);
            bounds.width = arg0;
            // fontHeight + 10 is added for the title. With the numbers above on a 320-high screen
            // the dialog is 144 high and, once laid out, is placed at y = 176, flush with the
            // bottom edge.
            bounds.height = listHeight + FontCache.fontHeight + 9 + 1;
			
            super.layout.layoutItems(this);
            bounds.x = 0;
        	bounds.y = arg1 - bounds.height;
            break;
		}
		case 30003: {
			GraphicsWrapper gw = (GraphicsWrapper)object;
			// Children paint first, then black lines mark the top and bottom edges.
			super.handleEvent(eventType, arg0, arg1, arg2, object, object2, object3);
			gw.setColor(0);
			gw.drawLine(0, 0, bounds.width, 0);
			gw.drawLine(0, bounds.height, bounds.width, bounds.height);
			break;
		}
		case 60001:
		case 60002:
		case 60003:
		case 600010:
		case 600011:
		case 600012:
		case 600013:
			return super.handleEvent(eventType, arg0, arg1, arg2, object, object2, object3);
			
		case 90006: {
			switch (arg0) {
			case 300: {
		        // The cursor is read before the dialog closes; an id matching neither okId nor
		        // cancelId closes the dialog without notifying anyone.
		        final int cursor = this.list.state.selectedIndex;
		        DialogManager.getInstance().closeDialog(this);
		        if (arg1 == okId) {
		            listener.handleEvent(900000, okId, cursor, 0, this.list.model.getItem(cursor), this, userData);
		            break;
		        }
		        if (arg1 == cancelId) {
		            listener.handleEvent(900000, cancelId, 0, 0, null, this, userData);
		        }
				break;
			}
			case 1000: {
				if (selectImage == null) {
		            // The highlight image is scaled once to 20 wide and arg2 high, then reused.
		            selectImage = ImageCache.loadScaledImage("/select.png", 20, arg2).image;
		        }
		        final GraphicsWrapper graphics = (GraphicsWrapper)object;
		        graphics.setFont(FontCache.defaultFont);
				break;
			}
			case 9100: {
		        final GraphicsWrapper g = (GraphicsWrapper)object;
		        final Bounds row = (Bounds)object2;
		        // arg1 equal to arg2 marks the highlighted row. The tiles cover the width rounded
		        // up: a width of 100 takes 6 tiles reaching 120 pixels.
		        if (arg1 == arg2) {
		            final int tiles = row.width / 20 + 1;
		            for (int i = 0; i < tiles; ++i) {
		            	g.drawImageAt(selectImage, row.x + i * 20, 0);
		            }
		            g.setColor(0x84ACDD);
		            g.drawRoundRect(0, 0, row.width - 5, row.height - 1, 4, 4);
		        }
		        
		        g.setColor(0xe0e0e0);
		        g.drawLine(0, row.height, row.width, row.height);
		        // Without a renderer or measured heights, object3 is drawn as text at x 20 and
		        // fitted to the row width minus 30.
		        if (this.renderer == null && !this.useMeasuredHeight) {
		            g.setColor(0);
		            // render row label.
		            g.drawFittedStringPlain(String.valueOf(object3), 20, 2, row.width - 30);
		            break;
		        }
		        
	            // Otherwise the renderer draws the row and is told whether it is highlighted (1)
	            // or not (0).
	            this.renderer.handleEvent(90006, 406, this.eventKey, arg1 == arg2 ? 1 : 0, g, row, object3);
				break;
			}
			case 9102: {
		        final int cursor = this.list.state.selectedIndex;
		        DialogManager.getInstance().closeDialog(this);
	            listener.handleEvent(900000, okId, cursor, 0, this.list.model.getItem(cursor), this, userData);
				break;
			}
			case 9103: {
				if (listener != null) {
					// 9103 is forwarded unchanged, but only when a listener is set.
					listener.handleEvent(eventType, arg0, arg1, arg2, object, object2, object3);
				}
				break;
			}
			default:
				return super.handleEvent(eventType, arg0, arg1, arg2, object, object2, object3);
			}
			break;
		}
		case 900000: {
	        // 900000 closes the dialog first, then reports OK or cancel keyed by arg0, as the 300
	        // case does with arg1.
	        DialogManager.getInstance().closeDialog(this);
	        final int cursor = this.list.state.selectedIndex;
	        if (arg0 == okId) {
	            listener.handleEvent(900000, okId, cursor, 0, this.list.model.getItem(cursor), this, userData);
	            break;
	        }
	        if (arg0 == cancelId) {
	            listener.handleEvent(900000, cancelId, 0, 0, null, this, userData);
	        }
			break;
		}
		}
		
		return 0;
	}
}
