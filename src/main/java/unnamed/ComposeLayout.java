/*
 * Positions the compose form's children in one pass. The first eight go in a labelled column, each
 * placed to the right of the widest label, and children 8, 9 and 10 are stacked below with their
 * own widths and insets. It records where each label is drawn, which the compose screen reads when
 * painting, and stores the total height on the form.
 */
package unnamed;

import java.util.Vector;

public final class ComposeLayout extends FormLayout {
    /**
     * Indexed like the first eight children; a null entry is a row without a label.
     */
    public static final String[] labels = {"Account: ", "To: ", "Cc: ", "Bcc: ", "Subject: ", "Priority: ", null, null};

    public Point[] items = new Point[labels.length];

    public ComposeLayout() {
        for (int i = 0; i < items.length; i++) {
            items[i] = new Point();
        }
    }

    public final void setGroupIndex(Host host, int index) {
    }

    public final void onAttach(Host host) {
    }

    public final void layoutItems(Form form) {
        int maxWidth = 0;
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null) {
                maxWidth = Math.max(maxWidth, FontCache.defaultFont.stringWidth(labels[i]));
            }
        }
        // Example: a widest label of 60 pixels puts the field column at 64, and a 240-wide form
        // gives each field 240 - 64 - 8 = 168.
        maxWidth += 4;

        Vector children = form.items;
        Size bounds = new Size(form.bounds.width - maxWidth - 8, 0);
        int currentY = 2;
        int i = 0;

        for (; i < 8; i++) {
            Host child = (Host) children.elementAt(i);
            if (!child.visible) {
                // A hidden row takes no height and sets its label x to Integer.MIN_VALUE, so
                // painting skips that label.
                this.items[i].x = Integer.MIN_VALUE;
            } else {
                Size childBounds = child.resolveSize(bounds);
                child.bounds.y = currentY;
                child.bounds.x = maxWidth;
                child.handleEvent(30002, bounds.width, childBounds.height, 0, null, null, null);
                this.items[i].x = 2;
                this.items[i].y = currentY;
                currentY += childBounds.height + 3;
            }
        }

        // Children 8, 9 and 10 are placed whether visible or not, and the first of them gets a
        // 15-pixel gap after it.
        bounds.width = form.bounds.width - 14;
        Host child = (Host) children.elementAt(8);
        Size childBounds = child.resolveSize(bounds);
        child.bounds.x = 6;
        child.bounds.y = currentY;
        child.handleEvent(30002, bounds.width, childBounds.height, 0, null, null, null);
        currentY += childBounds.height + 15;

        bounds.width = form.bounds.width;
        child = (Host) children.elementAt(9);
        childBounds = child.resolveSize(bounds);
        child.bounds.x = 0;
        child.bounds.y = currentY;
        child.handleEvent(30002, bounds.width, childBounds.height, 0, null, null, null);
        currentY += childBounds.height + 3;

        bounds.width = form.bounds.width - 20;
        child = (Host) children.elementAt(10);
        childBounds = child.resolveSize(bounds);
        child.bounds.x = 10;
        child.bounds.y = currentY;
        child.handleEvent(30002, bounds.width, childBounds.height, 0, null, null, null);
        currentY += childBounds.height + 3;

        ((FieldForm) form).contentHeight = currentY;
    }

    public final void update(Form form) {
    }

    public final void reset() {
    }
}
