package unnamed;

/**
 * <p>Активити: контроллер, получающий сообщения жизненного цикла
 * (100 открыта, 101 закрыта, 102 пауза, 104 скрыта, 105 возврат, 10 уничтожена)
 * и команды своих экранов (900000). Создается {@link ActivityManager} по
 * имени класса, поэтому нужен публичный конструктор без параметров.</p>
 */
public abstract class ScreenBase implements Element {
    /** Идентификатор активити, задается {@link ActivityManager}. */
    public int id;

    /**
     * <p>Получить экран из {@link ScreenManager}.</p>
     * 
     * @param id идентификатор экрана
     * @param create создать экран, если его нет в кэше
     * @return экран или null
     */
    public static Screen getScreen(int id, boolean create) {
        return AppMidlet.getInstance().uiManager.getScreen(id, create);
    }

    /**
     * <p>Получить экран и сделать его представление текущим.</p>
     * 
     * @param id идентификатор экрана
     * @param create создать экран, если его нет в кэше
     * @return экран
     */
    public static Screen showScreen(int id, boolean create) {
        Screen screen = getScreen(id, create);
        DialogManager.getInstance().show(screen.getView());
        return screen;
    }

    /**
     * <p>Передать самой активити команду 900000.</p>
     * 
     * @param arg идентификатор команды (arg1)
     */
    public final void notifyState(int arg) {
        handleEvent(900000, arg, 0, 0, null, null, null);
    }
}
