/*
 * A read-only item of type 14 that shows HTML-styled text through Body, with no box or frame.
 * setValue and setHint load a fresh document into Body, with a grey hint for an empty value. The
 * 30003 command lets Body draw shifted 5 pixels right and 2 down. measure lays the text out at the
 * width left by that shift.
 */
package unnamed;

public final class TextItem extends Body implements ItemView {
    private int type;
    private String value;
    private String label;
    private int rowCount = Integer.MAX_VALUE;
    private String emptyHint;

    public TextItem(int rows) {
        new Insets();
        this.size = new Size();
        this.type = 14;
        this.selectable = false;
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
        int maxWidth = maxSize.width - 10;
        super.draw(null, maxWidth);
        // rowCount stays Integer.MAX_VALUE, so the height is the maxRows Body holds after the
        // layout call, at least one, times the line height plus 4. For example, 3 rows of a 12
        // pixel font give 40.
        this.size.width = -1;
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
        // Each call replaces the whole document, and a failed load below is only printed.
        HtmlDocument doc = new HtmlDocument();
        if (parse) {
            XmlReader.parseInto(doc, text);
        } else {
            doc.setText(text);
        }
        BodyContent m = new BodyContent();
        m.document = doc;
        try {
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
