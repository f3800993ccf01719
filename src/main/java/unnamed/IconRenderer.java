/*
 * Contract for drawing element borders, boxes and check boxes; callers pass the selected or
 * checked state to show.
 */
package unnamed;

/**
 * Рисование рамок, полей и флажков элементов формы.
 */
public interface IconRenderer {
    void release();

    void drawBorder(GraphicsWrapper g, int x, int y, int w, int h, boolean selected);

    void drawBox(GraphicsWrapper g, int x, int y, int w, int h);

    void fillBox(GraphicsWrapper g, int x, int y, int w, int h);

    void drawCheckBox(GraphicsWrapper g, int x, int y, int w, int h, boolean value);
}
