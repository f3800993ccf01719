/*
 * Shows HTML-styled text through Body inside a white, framed box, with a caption and a grey hint
 * while the value is empty. setValue and setHint build a fresh document and load it into Body.
 * measure makes Body lay the text out and then sets the height from the row setting. The 30003
 * command draws the box and lets Body draw the text shifted 5 pixels right and 2 down.
 */
package unnamed;

public final class HtmlTextItem extends Body implements ItemView {
    private int type;
    private String value;
    private String label;
    private Insets insets;
    private int rowCount;
    private boolean drawBackground = true;
    private String emptyHint;

    public HtmlTextItem(int rows) {
        this.rowCount = rows;
        this.insets = new Insets();
        this.size = new Size();
        this.type = 8;
    }

    @Override
    public final void draw(GraphicsWrapper g, int width) {
        super.draw(g, width);
    }

    @Override
    public final int handleEvent(int command, int id, int tag, int panel, Object gfx, Object a1, Object a2) {
        switch (command) {
            case 30003:
                GraphicsWrapper g = (GraphicsWrapper) gfx;
                if (this.drawBackground) {
                    // A renderer stored under "awt.res" takes precedence; otherwise the shared
                    // RenderFactory instance draws the box.
                    IconRenderer r = (IconRenderer) Utils.getAttribute("awt.res");
                    if (r == null) {
                        r = RenderFactory.getInstance();
                    }
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, this.bounds.width, this.bounds.height);
                    r.drawBox(g, this.insets.left, this.insets.top, (this.bounds.width - this.insets.left) - this.insets.right, (this.bounds.height - -this.insets.top) - this.insets.bottom);
                    // When the container has focus and this item's index equals the selected
                    // index, two frames are drawn in the focus colour, one shifted right and one
                    // shifted down by a pixel; otherwise one grey frame is drawn.
                    if (panel != 0 && id == tag) {
                        g.setColor(0x4167B1);
                        g.drawFrame(this.insets.left + 1, this.insets.top, ((this.bounds.width - this.insets.left) - this.insets.right) - 2, (this.bounds.height - this.insets.top) - this.insets.bottom);
                        g.drawFrame(this.insets.left, this.insets.top + 1, (this.bounds.width - this.insets.left) - this.insets.right, ((this.bounds.height - this.insets.top) - this.insets.bottom) - 2);
                    } else {
                        g.setColor(0x666666);
                        g.drawFrame(this.insets.left, this.insets.top, (this.bounds.width - this.insets.left) - this.insets.right, (this.bounds.height - this.insets.top) - this.insets.bottom);
                    }
                }
                g.translate(5, 2);
                super.handleEvent(command, id, tag, panel, gfx, a1, a2);
                g.translate(-5, -2);
                return 0;
            default:
                return super.handleEvent(command, id, tag, panel, gfx, a1, a2);
        }
    }

    @Override
    public final Size measure(Size maxSize) {
        // The 10 pixels match the 5 pixel shift used on each side when drawing.
        int maxWidth = maxSize.width - 10;
        super.draw(null, maxWidth);
        // The width is left at -1; FieldFormLayout gives this type the inner form width anyway.
        this.size.width = -1;
        // A negative row count fixes the height: -2 with a 12 pixel font gives 28. A positive
        // count is capped by the maxRows Body holds after the layout call, at least one: 3 rows
        // against 5 gives 40.
        if (this.rowCount < 0) {
            this.size.height = (-this.rowCount) * FontCache.fontHeight;
            this.size.height += 4;
        } else {
            this.size.height = FontCache.fontHeight * Math.min(Math.abs(this.rowCount), Math.max(this.maxRows, 1));
            this.size.height += 4;
        }
        return this.size;
    }

    @Override
    public final int getType() {
        return this.type;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final void setValue(Object val) {
        // String.valueOf turns null into "null", so only an empty string shows the hint.
        this.value = String.valueOf(val);
        if (!this.value.equals("")) {
            setHtmlText(this.value, true);
        } else {
            setHtmlText("<font color=\"777777\">" + this.emptyHint + "</font>", false);
        }
    }

    private void setHtmlText(String text, boolean parse) {
        // Each call replaces the whole document; with parse false the text is set directly,
        // without XmlReader.
        HtmlDocument doc = new HtmlDocument();
        if (parse) {
            XmlReader.parseInto(doc, text);
        } else {
            doc.setText(text);
        }
        BodyContent m = new BodyContent();
        m.document = doc;
        try {
            // A failed load is only printed, and the call returns normally.
            load(m);
        } catch (SendException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getLabel() {
        return this.label;
    }

    @Override
    public final void setLabel(String label) {
        this.label = label;
    }

    @Override
    public final Bounds getBounds() {
        return this.bounds;
    }

    @Override
    public final void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    @Override
    public final void setFocused(boolean focused) {
        this.drawBackground = false;
    }

    @Override
    public final void setColor(int color) {
    }

    @Override
    public final void setHint(String value) {
        this.emptyHint = value;
        // The hint is shown at once and replaces any displayed value until the next setValue.
        setHtmlText("<font color=\"777777\">" + this.emptyHint + "</font>", false);
    }

    @Override
    public final void setTextAlignment(int alignment) {
    }
}
