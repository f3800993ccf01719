/*
 * Scrolls a ScrollModel's content inside a viewport by keys, drags and flings, and draws scroll
 * bars over it. Key steps ask the model to snap the position, and drags move it by the finger's
 * offset from the press point. A release after a drag turns recent touch samples into a velocity
 * for FlingAnimator. Animated moves go through SmoothScroller; DialogManager schedules both
 * animators, and both write viewPos directly. The animation.capable property, read at
 * construction, decides whether moves animate or jump.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class ScrollView extends Host {

	protected ScrollModel model;
	protected boolean animating;
	/**
	 * Set once a drag leaves the dead zone; a release without it is handled as a tap.
	 */
	private boolean moved;
	protected Point viewPos;
	protected int flingVelX;
	protected int flingVelY;
	/**
	 * View position at press; a drag sets its target to this minus the finger's travel.
	 */
	private Point dragOrigin;
	/**
	 * Drag samples for each axis with their times, oldest first. A sample is appended only when
	 * the coordinate changes, and the arrays shift left to drop the oldest when full.
	 */
	private int[] xHistory = new int[100];
	private int[] yHistory = new int[100];
	private long[] xTimes = new long[100];
	private long[] yTimes = new long[100];
	private int xHistoryCount = 0;
	private int yHistoryCount = 0;
	protected int flingStep = 0;
	private long pressTime = 0;
	private boolean animationEnabled;
	/**
	 * Marks a scheduled fling so that later events cancel FlingAnimator.
	 */
	private boolean scrollScheduled;
	private Size contentSize;
	private FlingAnimator flingAnimator = new FlingAnimator(this);
	private SmoothScroller scrollAnimator = new SmoothScroller(this);

	public ScrollView(ScrollModel model) {
		this.dirty = true;
		this.viewPos = new Point();
		this.dragOrigin = new Point();
		this.contentSize = new Size();
		this.model = model;
		this.model.setOwner(this);
		this.animationEnabled = "true".equals(Utils.getProperty("animation.capable", "false"));
	}

	public final void onStart() {
		super.onStart();
	}

	public final void onStop() {
		super.onStop();
	}

	public final int handleEvent(int cmd, int p1, int p2, int p3, Object obj1, Object obj2, Object obj3) {
		switch (cmd) {
		case 30002: { // Resize
			this.viewport.width = p1;
			this.viewport.height = p2;
			Point pos = model.resize(p1, p2);
			model.clampPosition(pos.x, pos.y);
			break;
		}
		case 30003: { // Paint
			model.handleEvent(30003, 0, 0, 0, obj1, null, null);
			this.contentSize = model.getContentSize();
			GraphicsWrapper g = (GraphicsWrapper) obj1;
			// A bar is drawn only where the content exceeds the viewport by more than one pixel;
			// each 5 px strip stops 5 px short of the corner.
			if (contentSize.width - 1 > viewport.width) {
				drawHorizontalBar(g, 0, viewport.height - 5, viewport.width - 5, 5);
			}
			if (contentSize.height - 1 > viewport.height) {
				drawVerticalBar(g, viewport.width - 5, 0, 5, viewport.height - 5);
			}
			break;
		}
		case 60001: {
			xHistoryCount = 0;
			yHistoryCount = 0;
			animating = false;
			// p2 carries the key direction, as scrollDown and scrollUp show, and the model returns
			// the snapped target. When animated, the edge clamp below applies to the current
			// position, not to the target.
			Point pos = model.snapPosition(viewPos, p2);
			if (animationEnabled) {
				if (pos.x != viewPos.x || pos.y != viewPos.y) {
					DialogManager.getInstance().schedule(scrollAnimator.scrollTo(pos.x, pos.y, false));
				}
			} else {
				viewPos.x = pos.x;
				viewPos.y = pos.y;
				model.clampPosition(pos.x, pos.y);
			}
			contentSize = model.getContentSize();
			if (0 >= viewPos.x) {
				viewPos.x = 0;
			} else if (viewPos.x + viewport.width >= contentSize.width) {
				viewPos.x = contentSize.width - viewport.width;
			}
			if (0 >= viewPos.y) {
				viewPos.y = 0;
			} else if (viewPos.y + viewport.height >= contentSize.height) {
				viewPos.y = contentSize.height - viewport.height;
			}
			// Start time that event 60003 reads to set the rate.
			pressTime = System.currentTimeMillis();
			if (animationEnabled) {
				if (scrollScheduled) {
					DialogManager.getInstance().cancel(flingAnimator);
				}
				scrollScheduled = false;
			}
			break;
		}
		case 60002: {
			if (animationEnabled && scrollScheduled) {
				DialogManager.getInstance().cancel(flingAnimator);
			}
			break;
		}
		case 60003: {
			xHistoryCount = 0;
			yHistoryCount = 0;
			animating = false;
			Point pos = model.snapPosition(viewPos, p2);
			if (animationEnabled) {
				if (pos.x != viewPos.x || pos.y != viewPos.y) {
					DialogManager.getInstance().schedule(scrollAnimator.scrollTo(pos.x, pos.y, false));
				}
			} else {
				viewPos.x = pos.x;
				viewPos.y = pos.y;
				model.clampPosition(pos.x, pos.y);
			}
			contentSize = model.getContentSize();
			if (0 >= viewPos.x) {
				viewPos.x = 0;
			} else if (viewPos.x + viewport.width >= contentSize.width) {
				viewPos.x = contentSize.width - viewport.width;
			}
			if (0 >= viewPos.y) {
				viewPos.y = 0;
			} else if (viewPos.y + viewport.height >= contentSize.height) {
				viewPos.y = contentSize.height - viewport.height;
			}
			// Whole seconds since 60001 set the rate: 0 or 1 s gives 6, 2 s gives 3, and 4 s or
			// more gives 1.
			int elapsed = (int) ((System.currentTimeMillis() - pressTime) / 1000L);
			DialogManager.getInstance().setRate(Math.max(1, 6 / Math.max(elapsed, 1)));
			if (animationEnabled && scrollScheduled) {
				DialogManager.getInstance().cancel(flingAnimator);
			}
			repaint();
			break;
		}
		case 600010: { // Press at point
			Point start = (Point) obj1;
			xHistoryCount = 0;
			yHistoryCount = 0;
			animating = false;
			moved = false;
			dragOrigin.x = viewPos.x;
			dragOrigin.y = viewPos.y;
			model.computeDrag(start, viewPos, 1);
			// Cancelling the smooth scroll lets the finger take over at once.
			DialogManager.getInstance().cancel(scrollAnimator);
			break;
		}
		case 600011: { // Drag
			DialogManager.getInstance().cancel(scrollAnimator);
			Point start = (Point) obj1;
			Point current = (Point) obj2;
			// Travel under half a font height vertically and under a full font height horizontally
			// is ignored and keeps the gesture a tap. With a 16 px font, a move of 7 down and 15
			// across is ignored.
			if (Math.abs(current.y - start.y) < FontCache.fontHeight / 2
					&& Math.abs(current.x - start.x) < FontCache.fontHeight) {
				break;
			}
			moved = true;
			animating = false;
			int oldX = viewPos.x;
			int oldY = viewPos.y;
			Point target = new Point();
			target.x = dragOrigin.x - (current.x - start.x);
			target.y = dragOrigin.y - (current.y - start.y);
			// When the model cannot scroll, the gesture drops back to a tap.
			if (!model.canScroll()) {
				moved = false;
				return 0;
			}
			contentSize = model.getContentSize();
			boolean inRangeX = target.x > 0 && target.x + viewport.width < contentSize.width;
			if (!inRangeX) {
				if (target.x <= 0) {
					target.x = 0;
				} else if (target.x + viewport.width >= contentSize.width) {
					target.x = contentSize.width - viewport.width;
				}
			}
			boolean inRangeY = target.y > 0 && target.y + viewport.height < contentSize.height;
			if (!inRangeY) {
				if (target.y <= 0) {
					target.y = 0;
				} else if (target.y + viewport.height >= contentSize.height) {
					target.y = contentSize.height - viewport.height;
				}
			}
			if (!inRangeX && !inRangeY) {
				animating = false;
			}
			viewPos = model.clampPosition(target.x, target.y);
			// A repeated coordinate is not stored, so the samples mark actual movement.
			if (yHistoryCount <= 0 || current.y != yHistory[yHistoryCount - 1]) {
				yHistory[yHistoryCount] = current.y;
				yTimes[yHistoryCount++] = System.currentTimeMillis();
				if (yHistoryCount >= yHistory.length) {
					System.arraycopy(yHistory, 1, yHistory, 0, yHistory.length - 1);
					System.arraycopy(yTimes, 1, yTimes, 0, yTimes.length - 1);
					yHistoryCount--;
				}
			}
			if (xHistoryCount <= 0 || current.x != xHistory[xHistoryCount - 1]) {
				xHistory[xHistoryCount] = current.x;
				xTimes[xHistoryCount++] = System.currentTimeMillis();
				if (xHistoryCount >= xHistory.length) {
					System.arraycopy(xHistory, 1, xHistory, 0, xHistory.length - 1);
					System.arraycopy(xTimes, 1, xTimes, 0, xTimes.length - 1);
					xHistoryCount--;
				}
			}
			if (scrollScheduled) {
				DialogManager.getInstance().cancel(flingAnimator);
			}
			if (oldX != target.x || oldY != target.y) {
				repaint();
			}
			break;
		}
		case 600012: { // Release at point
			DialogManager.getInstance().cancel(scrollAnimator);
			Point start = (Point) obj1;
			Point end = (Point) obj2;
			if (!moved) {
				// A tap lets the model pick a target with mode 2. The target is clamped with the
				// content size cached by the last paint or drag.
				Point clamped = model.computeDrag(start, viewPos, 2);
				if (clamped.x <= 0) {
					clamped.x = 0;
				} else if (clamped.x + viewport.width >= contentSize.width) {
					clamped.x = contentSize.width - viewport.width;
				}
				if (clamped.y <= 0) {
					clamped.y = 0;
				} else if (clamped.y + viewport.height >= contentSize.height) {
					clamped.y = contentSize.height - viewport.height;
				}
				if (animationEnabled) {
					if (viewPos.x != clamped.x || viewPos.y != clamped.y) {
						scrollAnimator.pressStart = start;
						scrollAnimator.pressEnd = end;
						DialogManager.getInstance().schedule(scrollAnimator.scrollTo(clamped.x, clamped.y, true));
					}
				} else {
					viewPos.x = clamped.x;
					viewPos.y = clamped.y;
					model.clampPosition(clamped.x, clamped.y);
				}
			} else if (animationEnabled) {
				int startXIdx = 0;
				int xStart = xHistory[Math.max(0, xHistoryCount - 1)];
				int yStart = yHistory[Math.max(0, yHistoryCount - 1)];
				int iter = 0;
				// Walks back from the newest sample while earlier ones are smaller, to find where
				// the final rising run began; x samples 10, 40, 30, 50, 70 stop at 30. If the
				// previous sample is not smaller, index 0, the oldest kept sample, is used.
				for (int xi = xHistoryCount - 2; xi >= 0 && iter < 100 && xHistory[xi] < xStart; xi--) {
					iter++;
					xStart = xHistory[xi];
					startXIdx = xi;
				}
				int startYIdx = 0;
				iter = 0;
				for (int yi = yHistoryCount - 2; yi >= 0 && iter < 100 && yHistory[yi] < yStart; yi--) {
					iter++;
					yStart = yHistory[yi];
					startYIdx = yi;
				}
				int dxSwipe = end.x - xHistory[startXIdx];
				int dySwipe = end.y - yHistory[startYIdx];
				long dt = Math.min(System.currentTimeMillis() - xTimes[startXIdx],
						System.currentTimeMillis() - yTimes[startYIdx]);
				// Displacement times 30 over the shorter of the two sample ages in milliseconds:
				// 120 px over 200 ms gives 120*30/200 = 18.
				flingVelX = (int) (dxSwipe * 30 / Math.max(dt, 1L));
				flingVelY = (int) (dySwipe * 30 / Math.max(dt, 1L));
				contentSize = model.getContentSize();
				// A view already at an edge on both axes is pinned there with no fling; otherwise
				// the fling starts from table step 0.
				if ((0 >= viewPos.x || viewPos.x + viewport.width >= contentSize.width)
						&& (0 >= viewPos.y || viewPos.y + viewport.height >= contentSize.height)) {
					if (0 >= viewPos.x) {
						viewPos.x = 0;
					} else if (viewPos.x + viewport.width >= contentSize.width) {
						viewPos.x = contentSize.width - viewport.width;
					}
					if (0 >= viewPos.y) {
						viewPos.y = 0;
					} else if (viewPos.y + viewport.height >= contentSize.height) {
						viewPos.y = contentSize.height - viewport.height;
					}
				} else {
					flingStep = 0;
					animating = true;
					scrollScheduled = true;
					DialogManager.getInstance().schedule(flingAnimator);
				}
			}
			// The model is told the drag ended on every release, tap or not.
			model.endDrag();
			break;
		}
		case 600013:
			break;
		case 701002: { // Activated
			active = (p1 == 1);
			model.handleEvent(cmd, p1, p2, p3, obj1, obj2, obj3);
			break;
		}
		case 3001232: { // Scroll to position
			if (animationEnabled) {
				if (p1 == viewPos.x && p2 == viewPos.y) {
					break;
				}
				DialogManager.getInstance().schedule(scrollAnimator.scrollTo(p1, p2, false));
			} else {
				viewPos.x = p1;
				viewPos.y = p2;
				model.clampPosition(p1, p2);
			}
			break;
		}
		default:
			return super.handleEvent(cmd, p1, p2, p3, obj1, obj2, obj3);
		}
		return 0;
	}

	public final Size resolveSize(Size size) {
		if (transform != null) {
			return transform;
		}
		// Without a transform the size comes from the model, which must therefore also be a Host.
		return ((Host) model).resolveSize(size);
	}

	private void drawHorizontalBar(GraphicsWrapper g, int x, int y, int width, int height) {
		contentSize = model.getContentSize();
		// Thumb length is the visible share of the track, at least 30 px, and its offset is
		// proportional to viewPos within the scroll range. Viewport 200, content 800 and track 195
		// give length max(30, 200*194/800) = 48, and viewPos 300 gives offset 300*146/600 = 73.
		int barwidth = Math.max(30, viewport.width * (width - 1) / contentSize.width);
		int barx = viewPos.x * ((width - 1) - barwidth) / (contentSize.width - viewport.width);
		g.setColor(0x4F7FBF);
		g.fillRect(x + barx + 1, y, barwidth - 1, 5);
		g.setColor(0x3A5E8D);
		g.drawLine(x + barx + 1, y, x + barx + barwidth - 1, y);
		g.drawLine(x + barx + 1, y + 5 - 1, x + barx + barwidth - 1, y + 5 - 1);
		g.drawLine(x + barx, y + 1, x + barx, y + width - 1 - 1);
		g.drawLine(x + barx + barwidth, y + 1, x + barx + barwidth, y + width - 1 - 1);
	}

	private void drawVerticalBar(GraphicsWrapper g, int x, int y, int width, int height) {
		contentSize = model.getContentSize();
		// Same proportions as the horizontal bar, on the vertical axis.
		int barheight = Math.max(30, viewport.height * (height - 1) / contentSize.height);
		int bary = viewPos.y * ((height - 1) - barheight) / (contentSize.height - viewport.height);
		g.setColor(0x4F7FBF);
		g.fillRect(x, y + bary + 1, 5, barheight - 1);
		g.setColor(0x3A5E8D);
		g.drawLine(x, y + bary + 1, x, y + bary + barheight - 1);
		g.drawLine(x + 5 - 1, y + bary + 1, x + 5 - 1, y + bary + barheight - 1);
		g.drawLine(x + 1, y + bary, x + 5 - 2, y + bary);
		g.drawLine(x + 1, y + bary + barheight, x + 5 - 2, y + bary + barheight);
	}

	/** Moves as a press of the down key does. */
	public final void scrollDown() {
		handleEvent(60001, 0, Canvas.DOWN, 0, null, null, null);
	}

	/** Moves as a press of the up key does. */
	public final void scrollUp() {
		handleEvent(60001, 0, Canvas.UP, 0, null, null, null);
	}

	public final CommandBar getModelData() {
		return model.getData();
	}

	public final void layoutChild(Host child, int x, int y, int width, int height) {
		super.layoutChild(child, x, y, width, height);
	}

}
