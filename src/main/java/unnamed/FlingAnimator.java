/*
 * Moves the owning ScrollView's position on each tick by its fling velocity, scaled down through a
 * decay table. It stops the fling once the decay reaches zero or the view sits at an edge on both
 * axes. ScrollView sets flingVelX, flingVelY, flingStep and animating before it schedules this on
 * DialogManager, and this class reads and clears them.
 */
package unnamed;

final class FlingAnimator implements Animation {

    private final ScrollView owner;
    private final int[] decayTable;
    private Size contentSize;

    FlingAnimator(ScrollView owner) {
        this.owner = owner;
        this.contentSize = new Size();
        // Per-tick multiplier in thousandths, indexed by flingStep. It keeps full speed for 16
        // ticks, then falls to 0 at index 30, so a fling lasts at most 31 ticks. A velocity of 7
        // at index 16 moves 7*500/1000 = 3 px.
        this.decayTable = new int[] {
            1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
            1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
            500, 500, 400, 400, 200, 200, 100, 100,
            50, 50, 20, 20, 10, 10, 0, 0, 0
        };
    }

    public final long tick() {
        if (owner.animating) {
            int dx = owner.flingVelX * decayTable[owner.flingStep] / 1000;
            int dy = owner.flingVelY * decayTable[owner.flingStep++] / 1000;
            if (Math.abs(dx) <= 0) {
                dx = 0;
            }
            if (Math.abs(dy) <= 0) {
                dy = 0;
            }
            if (dx == 0 && dy == 0) {
                DialogManager.getInstance().cancel(this);
                owner.animating = false;
            } else {
                // Subtracted because ScrollView derives the velocity from finger travel, so the
                // view moves against the finger.
                owner.viewPos.x -= dx;
                owner.viewPos.y -= dy;
            }
            owner.viewPos = owner.model.clampPosition(owner.viewPos.x, owner.viewPos.y);
            contentSize = owner.model.getContentSize();
            boolean stopX;
            // An axis strictly inside its range stops only when its step is zero; an axis at or
            // past an edge is pinned to that edge and counts as stopped.
            if (0 < owner.viewPos.x && owner.viewPos.x + owner.viewport.width < contentSize.width) {
                stopX = dx == 0;
            } else {
                if (0 >= owner.viewPos.x) {
                    owner.viewPos.x = 0;
                } else if (owner.viewPos.x + owner.viewport.width >= contentSize.width) {
                    owner.viewPos.x = contentSize.width - owner.viewport.width;
                }
                stopX = true;
            }
            boolean stopY;
            if (0 < owner.viewPos.y && owner.viewPos.y + owner.viewport.height < contentSize.height) {
                stopY = dy == 0;
            } else {
                if (0 >= owner.viewPos.y) {
                    owner.viewPos.y = 0;
                } else if (owner.viewPos.y + owner.viewport.height >= contentSize.height) {
                    owner.viewPos.y = contentSize.height - owner.viewport.height;
                }
                stopY = true;
            }
            if (stopX && stopY) {
                DialogManager.getInstance().cancel(this);
                owner.animating = false;
            }
        } else {
            DialogManager.getInstance().cancel(this);
        }
        owner.repaint();
        return 33L;
    }

}
