/*
 * Animates the owning ScrollView's position toward a target in shrinking steps. scrollTo prepares
 * it and DialogManager then runs it. Each tick repaints when the position changed, and the
 * scroller cancels itself once both axes arrive.
 */
package unnamed;

final class SmoothScroller implements Animation {

	private final ScrollView owner;
	private int[] steps;
	private int targetX;
	private int targetY;
	private int dirX;
	private int dirY;
	private int distX;
	private int distY;
	private int count;
	private boolean repaintAtEnd;
	public Point pressStart;
	public Point pressEnd;
	private Size size;

	SmoothScroller(ScrollView owner) {
		this.owner = owner;
		this.steps = new int[5];
		this.steps[4] = 5;
		this.steps[3] = 10;
		this.steps[2] = 20;
		this.steps[1] = 30;
		this.steps[0] = 35;
		this.size = new Size();
	}

	public final Animation scrollTo(int targetX, int targetY, boolean repaintAtEnd) {
		this.repaintAtEnd = repaintAtEnd;
		this.count = 0;
		this.distX = Math.abs(owner.viewPos.x - targetX);
		this.distY = Math.abs(owner.viewPos.y - targetY);
		this.size = owner.model.getContentSize();
		// The target is pushed 4 px past the requested point in the direction of travel and kept
		// between 0 and content size minus viewport. Going from y 100 to 40 makes the target 36,
		// with distance 60.
		if (owner.viewPos.x > targetX) {
			this.dirX = -1;
			targetX = Math.max(0, targetX - 4);
		} else if (owner.viewPos.x < targetX) {
			this.dirX = 1;
			targetX = Math.min(this.size.width - owner.viewport.width, targetX + 4);
		} else {
			this.dirX = 0;
		}
		if (owner.viewPos.y > targetY) {
			this.dirY = -1;
			targetY = Math.max(0, targetY - 4);
		} else if (owner.viewPos.y < targetY) {
			this.dirY = 1;
			targetY = Math.min(this.size.height - owner.viewport.height, targetY + 4);
		} else {
			this.dirY = 0;
		}
		this.targetX = targetX;
		this.targetY = targetY;
		return this;
	}

	public final long tick() {
		int oldX = owner.viewPos.x;
		int oldY = owner.viewPos.y;
		// Steps are 35, 30, 20, 10 and 5 percent of the starting distance, at least 1 px each, and
		// the 5 percent step repeats after the fifth tick. A 60 px distance gives steps of 21, 18,
		// 12, 6 and 3, then 3 per tick until the target is reached or passed and pinned.
		if (count + 1 > steps.length) {
			count--;
		}
		int dx = dirX * Math.max(distX * steps[count] / 100, 1);
		int dy = dirY * Math.max(distY * steps[count++] / 100, 1);
		owner.viewPos.x += dx;
		owner.viewPos.y += dy;
		boolean xDone = false;
		boolean yDone = false;
		if (dirX == -1) {
			if (targetX >= owner.viewPos.x) {
				owner.viewPos.x = targetX;
				xDone = true;
			}
		} else if (targetX <= owner.viewPos.x) {
			owner.viewPos.x = targetX;
			xDone = true;
		}
		if (dirY == -1) {
			if (targetY >= owner.viewPos.y) {
				owner.viewPos.y = targetY;
				yDone = true;
			}
		} else if (targetY <= owner.viewPos.y) {
			owner.viewPos.y = targetY;
			yDone = true;
		}
		owner.viewPos = owner.model.clampPosition(owner.viewPos.x, owner.viewPos.y);
		if (oldX != owner.viewPos.x || oldY != owner.viewPos.y) {
			owner.repaint();
		}
		if (xDone && yDone) {
			DialogManager.getInstance().cancel(this);
		}
		if (xDone && yDone && repaintAtEnd) {
			owner.repaint();
		}
		return 33L;
	}

}
