package unnamed;

/**
 * <p>Активити 0, с которой начинает startApp. Открывает заставку
 * (активити 8000, {@link StartupHandler}, экран 8000), через две секунды
 * передает экрану заставки команду 1000, а когда заставка закрылась
 * (105 с arg1 = 8000), запускает вход (активити 9000).</p>
 */
public final class StartActivity extends ScreenBase {
    /** Длительность заставки, мс. */
    private static final int SPLASH_TIME = 2000;
    /** Заставка уже открывалась. */
    private boolean started;

    public final int handleEvent(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        switch (command) {
            // startApp sends 100 again after a pause; the splash is shown only once.
            case 100:
                if (!started) {
                    started = true;
                    AppMidlet.getInstance().openActivity(8000, null);

                    Timer timer = (Timer) Utils.getAttribute("time-keeper");
                    MessageWorker worker = (MessageWorker) Utils.getAttribute("context.worker");
                    timer.schedule(System.currentTimeMillis() + SPLASH_TIME, AppMidlet.wrapListener(this), 0, worker.queue, null);
                }
                break;

            // The splash time is over: the splash screen's command 1000 closes activity 8000.
            case 90007:
                Screen splash = ScreenBase.getScreen(8000, false);

                if (splash != null) {
                    splash.notifyState(1000);
                }
                break;

            case 105:
                if (arg1 == 8000) {
                    AppMidlet.getInstance().runCommand(9000, null);
                }
                break;
        }

        return 0;
    }
}
