/*
 * Lays out a form's items from top to bottom, and places runs of items that share a group tag side
 * by side in one row. setGroupIndex stores the group index in each FormItem's tag. layoutItems
 * first counts the length of each run, then walks the runs in order. It positions and sizes single
 * items by type, splits the row width among grouped items, and finally sets the form's content
 * height. The y cursor advances through the whole pass, so items must appear in the form's list in
 * display order.
 */
package unnamed;

public final class FieldFormLayout extends FormLayout {
    public Insets padding = new Insets(5, 10, 5, 10);

    @Override
    public final void setGroupIndex(Host item, int index) {
        // Hosts that are not FormItem keep no group index, and layoutItems counts each of them as
        // a group of its own.
        if (item instanceof FormItem) {
            FormItem field = (FormItem) item;
            field.tag = index;
        }
    }

    @Override
    public final void onAttach(Host item) {
    }

    @Override
    public final void layoutItems(Form form) {
        FieldForm fieldForm = (FieldForm) form;
        int y = this.padding.top;
        int i = 0;
        int index = -1;
        int lastIndex = -1;
        // count the items of each run sharing a group tag; other items form a group of their own
        int[] groups = new int[form.items.size()];
        for (int s = 0; s < form.items.size(); s++) {
            Object obj = form.items.elementAt(s);
            if (obj instanceof FormItem) {
                FormItem item = (FormItem) obj;
                if (lastIndex != item.tag) {
                    lastIndex = item.tag;
                    index++;
                }
                groups[index]++;
            } else {
                index++;
                groups[index]++;
            }
        }
        // index is the last group used, so the group count is one more; i below walks the item
        // list in step with the groups.
        int groupCount = index + 1;
        int g = 0;
        while (g < groupCount) {
            if (groups[g] == 1) {
                // Items of a one-item group are read in list order; a hidden item still advances i
                // but takes no vertical space.
                FormItem formItem = (FormItem) form.items.elementAt(i++);
                if (formItem.visible) {
                    // pdim is measured against the whole form, and several cases below pass a
                    // width of their own instead.
                    Size pdim = formItem.measure(new Size(form.bounds.width, form.bounds.height));
                    switch (formItem.getType()) {
                        case 2:
                            formItem.bounds.x = this.padding.left;
                            formItem.bounds.y = y;
                            formItem.handleEvent(30002, pdim.width, pdim.height, 0, null, null, null);
                            break;
                        case 4:
                            // Type 4 gets 8 extra pixels above it. Display mode 0 sits at the left
                            // padding. Mode 3 takes the right half of the inner width: a 240 wide
                            // form with 10 pixels of left and right padding gives width 110 at x
                            // 120. Other modes keep the x they already have.
                            y += 8;
                            if (formItem.displayMode == 0) {
                                formItem.bounds.x = this.padding.left;
                                formItem.bounds.y = y;
                                formItem.handleEvent(30002, pdim.width, pdim.height, 0, null, null, null);
                                break;
                            } else {
                                if (formItem.displayMode == 3) {
                                    pdim.width = (form.bounds.width - this.padding.right) - this.padding.left;
                                    pdim.width /= 2;
                                    formItem.bounds.x = (form.bounds.width - this.padding.right) - pdim.width;
                                }
                                formItem.bounds.y = y;
                                formItem.handleEvent(30002, pdim.width, pdim.height, 0, null, null, null);
                                break;
                            }
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                        default:
                            // Interactive items leave one text line plus 2 pixels above
                            // themselves, and FormContainer draws their caption there.
                            if (formItem.isInteractive()) {
                                y += FontCache.fontHeight + 2;
                            }
                            formItem.bounds.x = this.padding.left;
                            formItem.bounds.y = y;
                            // measured again at the inner width it gets, so wrapped text fits it
                            pdim = formItem.measure(new Size(form.bounds.width - (this.padding.left + this.padding.right), form.bounds.height));
                            formItem.handleEvent(30002, form.bounds.width - (this.padding.left + this.padding.right), pdim.height, 0, null, null, null);
                            break;
                        case 6:
                            // Type 6 starts at the left padding but is given the full form width.
                            formItem.bounds.x = this.padding.left;
                            formItem.bounds.y = y;
                            formItem.handleEvent(30002, form.bounds.width, pdim.height, 0, null, null, null);
                            break;
                        case 10:
                            // Type 10 spans the form from x 0. As the first group it goes to the
                            // very top, ignoring the padding; otherwise half a text line of gap is
                            // left above it.
                            if (g != 0) {
                                y += FontCache.fontHeight / 2;
                            } else {
                                y = 0;
                            }
                            formItem.bounds.x = 0;
                            formItem.bounds.y = y;
                            formItem.handleEvent(30002, form.bounds.width, pdim.height, 0, null, null, null);
                            break;
                    }
                    // Every visible single item is followed by a 4 pixel gap.
                    y += formItem.bounds.height + 4;
                }
            } else {
                boolean ok = true;
                int columnSpacing = 3;
                // The inner width, less a 3 pixel gap between each pair of items, is shared among
                // the row's items.
                int maxWidth = ((form.bounds.width - this.padding.right) - this.padding.left) - ((groups[g] - 1) * 3);
                int targetWidth = maxWidth / groups[g];
                int staticWidth = 0;
                int j = 0;
                while (j < groups[g]) {
                    FormItem field = (FormItem) form.items.elementAt(i + j);
                    field.bounds.width = field.measure(null).width;
                    field.bounds.height = field.measure(null).height;
                    // An item that needs more than its equal share, counting 10 pixels of margin,
                    // switches the whole row to the other sizing rule.
                    if (field.bounds.width + 10 > targetWidth) {
                        ok = false;
                    }
                    staticWidth += field.bounds.width;
                    j++;
                }
                int maxRowHeight = 0;
                if (!ok) {
                    // items too wide for equal columns share the remaining space instead
                    targetWidth = (maxWidth - staticWidth) / groups[g];
                }
                int x = 0;
                for (int k = 0; k < groups[g]; k++) {
                    FormItem field = (FormItem) form.items.elementAt(i + k);
                    if (ok) {
                        field.bounds.x = this.padding.left + x;
                        field.bounds.y = y;
                        field.handleEvent(30002, targetWidth, field.bounds.height, 0, null, null, null);
                    } else {
                        field.bounds.x = this.padding.left + x;
                        field.bounds.y = y;
                        field.handleEvent(30002, field.bounds.width + targetWidth, field.bounds.height, 0, null, null, null);
                    }
                    // x moves on by the width the item has after the 30002 call, plus the column
                    // gap, and the row is as tall as its tallest item.
                    x += field.bounds.width + columnSpacing;
                    maxRowHeight = Math.max(maxRowHeight, field.bounds.height);
                }
                i += groups[g];
                y += maxRowHeight + 4;
            }
            g++;
        }
        // Every stacking step above has already added its gap, so the bottom padding is the only
        // extra height needed.
        fieldForm.contentHeight = this.padding.bottom + y;
        if (fieldForm.contentHeight < form.bounds.height && form.items.size() > 0) {
            FormItem first = (FormItem) form.items.elementAt(0);
            // a leading type 7 item turns into a spacer pushing the remaining items down
            if (first.getType() == 7) {
                // A tenth of the unused height becomes the spacer, so a 300 pixel form with 200
                // pixels of content gives 10. Every later item is moved down by that amount.
                int spacerHeight = (form.bounds.height - fieldForm.contentHeight) / 10;
                first.bounds.height = spacerHeight;
                for (int k = 1; k < form.items.size(); k++) {
                    FormItem item = (FormItem) form.items.elementAt(k);
                    item.bounds.y += spacerHeight;
                }
                // Selection moves off index 0 so it does not rest on the spacer.
                if (fieldForm.selectedIndex == 0) {
                    fieldForm.selectedIndex++;
                }
            }
        }
        // Only the height is set here; the width is passed as -1.
        form.setSize(-1, fieldForm.contentHeight);
    }

    @Override
    public final void update(Form form) {
        // Any update reruns the full layout from the top.
        layoutItems(form);
    }

    @Override
    public final void reset() {
    }
}
