package unnamed;

/**
 * On event 100, and on the return (105) from an activity it opened, this shows screen 1. Every
 * other event is ignored and returns 0.
 */
public class HomeHandler extends ScreenBase {

	@Override
	public int handleEvent(int type, int param, int mask, int value, Object o1,
			Object o2, Object o3) {
		switch (type) {
		case 100:
		case 105:
			ScreenBase.showScreen(1, true);
			break;
		}
		return 0;
	}
}
