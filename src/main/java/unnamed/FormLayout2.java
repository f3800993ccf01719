package unnamed;

/**
 * Items are stacked top to bottom inside the padding. Runs of FormItems sharing a tag become one
 * row of columns.
 */
public final class FormLayout2 extends FormLayout {
    public Insets padding = new Insets(5, 10, 5, 10);

    @Override
    public final void setGroupIndex(Host item, int index) {
        if (item instanceof FormItem) {
            FormItem field = (FormItem) item;
            // The tag is the group key that layoutItems compares.
            field.tag = index;
        }
    }

    @Override
    public final void onAttach(Host item) {
    }

    @Override
    public final void layoutItems(Form form) {
        Form2 state = (Form2) form;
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
                int i2 = groups[index];
                groups[index] = i2 + 1;
            } else {
                index++;
                int i3 = groups[index];
                groups[index] = i3 + 1;
            }
        }
        int index2 = index + 1;
        int g = 0;
        while (g < index2) {
            if (groups[g] == 1) {
                // i advances even for invisible items so it stays aligned with the group counts.
                FormItem formItem = (FormItem) form.items.elementAt(i++);
                if (formItem.visible) {
                    Size pdim = formItem.measure(new Size(form.bounds.width, form.bounds.height));
                    switch (formItem.getType()) {
                        case 2:
                            formItem.bounds.x = this.padding.left;
                            formItem.bounds.y = y;
                            formItem.handleEvent(30002, pdim.width, pdim.height, 0, null, null, null);
                            break;
                        case 4:
                            // Type 4 gets 8 extra pixels above. In display mode 3 it takes the
                            // right half of the inner width: width 240 with padding 10 and 10
                            // gives 110 wide at x 120.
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
                            if (formItem.isInteractive()) {
                                // Interactive items reserve a caption line above them, which
                                // FormContainer draws there.
                                y += FontCache.fontHeight + 2;
                            }
                            formItem.bounds.x = this.padding.left;
                            formItem.bounds.y = y;
                            // measured again at the inner width it gets, so wrapped text fits it
                            pdim = formItem.measure(new Size(form.bounds.width - (this.padding.left + this.padding.right), form.bounds.height));
                            formItem.handleEvent(30002, form.bounds.width - (this.padding.left + this.padding.right), pdim.height, 0, null, null, null);
                            break;
                        case 6:
                            formItem.bounds.x = this.padding.left;
                            formItem.bounds.y = y;
                            formItem.handleEvent(30002, form.bounds.width, pdim.height, 0, null, null, null);
                            break;
                        case 10:
                            // A type 10 item in the first group sits at y 0, ignoring the top
                            // padding. Later ones follow a half-line gap, span the full width and
                            // start at x 0.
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
                    // Each visible item is followed by a 4-pixel gap, and hidden items take no
                    // space.
                    y += formItem.bounds.height + 4;
                }
            } else {
                boolean ok = true;
                int columnSpacing = 3;
                // Columns split the inner width minus 3-pixel gaps. Width 240, padding 20 and 3
                // items give 214, or 71 each.
                int maxWidth = ((form.bounds.width - this.padding.right) - this.padding.left) - ((groups[g] - 1) * 3);
                int targetWidth = maxWidth / groups[g];
                int staticWidth = 0;
                int j = 0;
                while (j < groups[g]) {
                    int j2 = j + 1;
                    Object oi = form.items.elementAt(i + j);
                    FormItem field2 = (FormItem) oi;
                    field2.bounds.width = field2.measure(null).width;
                    field2.bounds.height = field2.measure(null).height;
                    // If any item plus 10 exceeds its column, each item instead keeps its own
                    // width plus an equal share of the leftover.
                    if (field2.bounds.width + 10 > targetWidth) {
                        ok = false;
                    }
                    staticWidth += field2.bounds.width;
                    j = j2;
                }
                int maxRowHeight = 0;
                if (!ok) {
                    // items too wide for equal columns share the remaining space instead
                    targetWidth = (maxWidth - staticWidth) / groups[g];
                }
                int x = 0;
                for (int j3 = 0; j3 < groups[g]; j3++) {
                    Object oi2 = form.items.elementAt(i + j3);
                    FormItem field3 = (FormItem) oi2;
                    if (ok) {
                        field3.bounds.x = this.padding.left + x;
                        field3.bounds.y = y;
                        field3.handleEvent(30002, targetWidth, field3.bounds.height, 0, null, null, null);
                    } else {
                        field3.bounds.x = this.padding.left + x;
                        field3.bounds.y = y;
                        field3.handleEvent(30002, field3.bounds.width + targetWidth, field3.bounds.height, 0, null, null, null);
                    }
                    // x advances by the width the item holds after the 30002 call, plus the
                    // spacing.
                    x += field3.bounds.width + columnSpacing;
                    maxRowHeight = Math.max(maxRowHeight, field3.bounds.height);
                }
                i += groups[g];
                // The row's height is that of its tallest item.
                y += maxRowHeight + 4;
            }
            g++;
        }
        state.contentHeight = this.padding.bottom + y;
        if (state.contentHeight < form.bounds.height && form.items.size() > 0) {
            FormItem first = (FormItem) form.items.elementAt(0);
            // a leading type 7 item turns into a spacer pushing the remaining items down
            if (first.getType() == 7) {
                // The spacer takes a tenth of the unused height, so a form of 300 with content of
                // 200 gives 10. contentHeight itself is not changed.
                int spacerHeight = (form.bounds.height - state.contentHeight) / 10;
                first.bounds.height = spacerHeight;
                for (int j4 = 1; j4 < form.items.size(); j4++) {
                    FormItem item2 = (FormItem) form.items.elementAt(j4);
                    int i6 = item2.bounds.y;
                    item2.bounds.y = i6 + spacerHeight;
                }
                // Selection moves off the spacer onto the next item.
                if (state.selectedIndex == 0) {
                    state.selectedIndex++;
                }
            }
        }
        form.setSize(-1, state.contentHeight);
    }

    @Override
    public final void update(Form form) {
        layoutItems(form);
    }

    @Override
    public final void reset() {
    }
}
