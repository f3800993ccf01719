/*
 * A FieldForm that groups added items into rows and draws its items itself, using FieldFormLayout
 * by default, whose group tags come from addItems. For the 30003 command it first forwards the
 * call to an optional listener. It then draws each visible item that falls within its height,
 * offset by the scroll position, with a caption line above interactive items. Every other command
 * goes to FieldForm.
 */
package unnamed;

public final class FormContainer extends FieldForm {
    public Element listener;

    public FormContainer() {
        this(new FieldFormLayout());
    }

    public FormContainer(FormLayout layout) {
        super(layout);
        this.element = Element.DEFAULT;
    }

    public final void addItems(Host[] newItems) {
        // Every item of one call gets the same group index, and the index then advances.
        // FieldFormLayout places items that share an index side by side in one row.
        for (int i = 0; i < newItems.length; i++) {
            // Each item is added with an empty string as its second argument.
            super.addItem(newItems[i], "", this.groupIndex);
        }
        // The index advances even for an empty array, which leaves a group index with no items.
        this.groupIndex++;
    }

    public final void relayout() {
        // Lays the items out at once through the current layout.
        layout.layoutItems(this);
    }

    @Override
    public final int handleEvent(int command, int id, int tag, int panel, Object gfx, Object a1, Object a2) {
        switch (command) {
            case 30003:
                FormItem field;
                if (this.listener != null) {
                    // The listener gets the same arguments, except that a1 is replaced by this
                    // container.
                    this.listener.handleEvent(command, id, tag, panel, gfx, this, a2);
                }
                int i = 0;
                GraphicsWrapper g = (GraphicsWrapper) gfx;
                Bounds clip = new Bounds();
                // The clip is saved once and restored after each item, so one item's clipRect
                // never narrows the next.
                g.getClipInto(clip);
                while (i < this.items.size()) {
                    Host item = (Host) this.items.elementAt(i);
                    if (item.visible) {
                        // Item positions are in content space, and subtracting scrollY gives the
                        // position on screen.
                        int itemY = item.bounds.y - this.scrollY;
                        // items with a caption reserve a text line above themselves
                        int captionY = itemY;
                        int h = item.bounds.height;
                        if (item instanceof FormItem) {
                            field = (FormItem) item;
                            if (field.isInteractive()) {
                                // The visibility and clip tests include this caption strip. It is
                                // one text line plus 2 pixels, the same amount FieldFormLayout adds
                                // above interactive items.
                                captionY -= FontCache.fontHeight + 2;
                                h += FontCache.fontHeight + 2;
                            }
                        }
                        // Items lying wholly above the top or below the container's height are
                        // skipped without drawing.
                        if (captionY <= this.bounds.height && captionY + h >= 0) {
                            if (g.isClipIntersecting(item.bounds.x, captionY, item.bounds.width, h)) {
                                if (item instanceof FormItem) {
                                    FormItem field2 = (FormItem) item;
                                    if (field2.isInteractive()) {
                                        g.setFont(FontCache.defaultFont);
                                        g.setColor(0);
                                        g.drawStringDefault(field2.getLabel(), item.bounds.x + 5, captionY);
                                    }
                                }
                                g.translate(item.bounds.x, itemY);
                                g.clipRect(0, 0, item.bounds.width, item.bounds.height);
                                // The item draws in its own coordinates under a clip of its own
                                // size. It gets its list index, the selected index, and 1 when the
                                // container has focus; items compare these to show a focus frame.
                                item.handleEvent(30003, i, this.selectedIndex, this.focused ? 1 : 0, g, a1, a2);
                                g.translate(-item.bounds.x, -itemY);
                            }
                            g.setClipTo(clip);
                        }
                    }
                    i++;
                }
                return 0;
            default:
                return super.handleEvent(command, id, tag, panel, gfx, a1, a2);
        }
    }
}
