package unnamed;

/**
 * Раскладка формы сверху вниз: дочерние элементы с весом 0 получают свою
 * высоту (resolveSize), остальное делится между элементами с весом больше 0
 * пропорционально весу. Ширина у всех - ширина формы.
 */
public class FormLayout {

    public void setGroupIndex(Host item, int index) {
    }

    public void onAttach(Host item) {
    }

    public void layoutItems(Form form) {
        int width = form.bounds.width;
        int height = form.bounds.height;
        int count = form.items.size();
        int[] heights = new int[count];
        int fixed = 0;
        int weights = 0;
        for (int i = 0; i < count; i++) {
            Host child = (Host) form.items.elementAt(i);
            if (!child.visible) {
                // a hidden child may show itself again at this size (the ad banners by orientation)
                form.layoutChild(child, 0, 0, width, 0);
            }
            if (!child.visible) {
                continue;
            }
            int weight = form.weightAt(i);
            if (weight == 0) {
                Size size = child.resolveSize(new Size(width, height));
                heights[i] = Math.max(0, size.height);
                fixed += heights[i];
            } else {
                weights += weight;
            }
        }
        int rest = Math.max(0, height - fixed);
        int y = 0;
        for (int i = 0; i < count; i++) {
            Host child = (Host) form.items.elementAt(i);
            if (!child.visible) {
                continue;
            }
            int weight = form.weightAt(i);
            if (weight != 0) {
                heights[i] = rest * weight / weights;
            }
            form.layoutChild(child, 0, y, width, heights[i]);
            y += heights[i];
        }
    }

    public void update(Form form) {
        layoutItems(form);
    }

    public void reset() {
    }
}
