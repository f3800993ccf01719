/*
 * Fetches two advertisement slots, top and bottom, and tells listeners after each round.
 * initialize asks Utils.startThread to run this element under the name "bc" unless topAd already
 * exists. handleEvent with 1000000 creates both slots, then loops: it fetches, posts the result
 * and waits, until stop clears running. The banner views read topAdState and bottomAdState
 * directly.
 */
package unnamed;

public final class AdManager implements Element {

    private static int topSlotId = 48114;
    private static int bottomSlotId = 48116;
    public AdSlot topAd;
    public AdSlot bottomAd;
    private boolean running;
    private Object lock = new Object();
    public AdContent topAdState;
    public AdContent bottomAdState;
    public Dispatcher handlers = new Dispatcher();

    public final void initialize() {
        if (this.topAd != null) {
            return;
        }
        this.running = true;
        Utils.startThread("bc", this, 100, null);
    }

    /**
     * This only clears the flag; a loop that is already waiting ends after its wait returns.
     */
    public final void stop() {
        this.running = false;
    }

    public final int handleEvent(int msg, int lo, int hi, int aux1,
            Object data, Object extra, Object q) {
        switch (msg) {
            case 1000000:
                // the banner type depends on the screen width
                int layoutWidth = DialogManager.getInstance().screenSize.width;
                int type;
                // Only the top slot gets a width-based type, and the bottom slot uses 0. For
                // example, a width of 240 is above 216 and at most 300, so it gives type 3.
                if (layoutWidth <= 168) {
                    type = 1;
                } else if (layoutWidth <= 216) {
                    type = 2;
                } else {
                    if (layoutWidth <= 300) {
                        type = 3;
                    } else {
                        type = 4;
                    }
                }
                this.topAd = new AdSlot(topSlotId, type,
                        AppMidlet.getInstance());
                this.bottomAd = new AdSlot(bottomSlotId,
                        0, AppMidlet.getInstance());

                while (running) {
                    bottomAdState = bottomAd.fetch();
                    topAdState = topAd.fetch();
                    // Listeners get 900001 with lo 200, with the top slot as data and the bottom
                    // slot as extra.
                    AppMidlet.getInstance().postToUi(handlers,
                            900001, 200,
                            0, 0, topAd, bottomAd, null);
                    // the ads are refreshed every half hour
                    Utils.waitOn(lock, 30*60*1000);
                }
                break;
        }
        return 0;
    }
}
