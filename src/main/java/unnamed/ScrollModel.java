/*
 * Content side of a scroll view: it clamps and snaps positions, reports content size and handles
 * drags.
 */
package unnamed;

public interface ScrollModel extends Element {

	void setOwner(Host owner);

	boolean canScroll();

	Point clampPosition(int x, int y);

	Point resize(int width, int height);

	Point snapPosition(Point pos, int mode);

	Size getContentSize();

	Point computeDrag(Point start, Point current, int mode);

	CommandBar getData();

	void endDrag();

}
