package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Класс является ядром игры и обеспечивает главный цикл обработки
 * взаимодействия мобильной программы с системой с помощью методов
 * startApp(), pauseApp() и destroyApp().
 */
public abstract class AppMidlet extends MIDlet implements PlayerListener, Element {
    /**
     * Only one player is kept at a time; playerUpdate closes and clears it at end of media.
     */
    private Player player;
    
    /** Объект-маркер. */
    public static final Object lock = new Object();
    
    /** Ссылка на единственный экземпляр. */
    private static AppMidlet instance;
    
    /** Экран. */
    private DialogManager screen;
    /** Активити, видимая в данное время пользователю. */
    private ScreenBase currentActivity;
    /** Активити, открытые приложением. */
    public ActivityManager activities;
    
    public ScreenManager uiManager;

    /**
     * <p>Задать обработчик сообщений.</p>
     * 
     * @param command команда или идентификатор экрана
     * @param handler обработчик
     */
    public final void setHandler(int command, Handler handler) {
        this.handlers.put(command, handler);
    }
    
    /**
     * <p>Получить ссылку на экземпляр приложения.</p>
     * 
     * @return ссылка
     */
    public static AppMidlet getInstance() {
        return instance;
    }
    
    /**
     * <p>Обработать сообщение. Реализация ничего не делает.</p>
     * 
     * @param command команда
     * @param arg1 int-параметр, обычно результат
     * @param arg2 int-параметр, обычно код ошибки
     * @param arg3 int-параметр
     * @param obj1 объектный параметр
     * @param obj2 объектный параметр
     * @param obj3 объектный параметр
     */
    public final int handleEvent(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        return 0;
    }
    
    /** Рабочий поток. */
    private MessageWorker worker;
    
    /**
     * <p>Конструктор. Выполняет начальную инициализацию объекта.</p>
     */
    public AppMidlet() {
        // The "default" bank is registered first because ImageBank.getBank falls back to it for
        // unknown names.
        ImageBank defaultBank = new ImageBank("default");
        defaultBank.putFrame(3000, XmlReader.createImage("/sc.png"));
        ImageBank.putBank("default", defaultBank);
        
        // handlers must exist before init() and before any openActivity or runCommand call, since
        // both read it.
        handlers = new Bundle();
        // Set early so anything running from here on, including init() and the worker, can reach
        // the midlet through getInstance.
        instance = this;
        
        FontCache.loadFonts(64, 8);
        
        screen = new DialogManager();
        Display.getDisplay(this).setCurrent(screen);
        activityStack = new ActivityStack();
        
        activities  = new ActivityManager();
        uiManager = new ScreenManager();
        
        worker = new MessageWorker("worker");
        
        Utils.startThread(worker.name, worker, 3600000, null);
        
        // releaseIds looks these up by the same keys, so the names must stay in step.
        Utils.putAttribute("context.worker", worker);
        Utils.putAttribute("context.ui", uiManager);
        Utils.putAttribute("context.act", activities);
        
        // Runs last, so overrides can already use activities, uiManager and the worker.
        init();
    }
    
    /**
     * Метод для переопределения инициализации экранов и состояния приложения.
     * Метод является пустым.
     */
    protected void init() {
    }
    
    /** Стек активити. */
    private ActivityStack activityStack;

    /**
     * <p>Открыть активити идентифицированную по заданному
     * идентификатору.</p>
     * 
     * @param activityId идентификатор активити
     * @param data данные
     */
    public final void openActivity(int activityId, Object data) {
        // Activity switches, lifecycle calls and UI-thread message delivery all synchronize on
        // lock, so they never interleave.
        synchronized (lock) {
            // A registered handler that returns true consumes the request and no activity opens.
            if (handlers.size() > 0) {
                Handler h = (Handler) handlers.get(activityId);
                
                if (h != null) {
                    if (h.handle(data)) {
                        return;
                    }
                }
            }
            
            ScreenBase activity = null;

            try {
                // A creation failure is printed and swallowed; activity stays null, the current
                // activity is kept and only a repaint happens.
                activity = activities.getActivity(activityId);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
            if (activity != null) {
                // The previous activity is pushed so closeActivity can return to it. The new one
                // gets 100 first, then the old one gets 104 and stays cached.
                activityStack.addElement(currentActivity);
                activity.handleEvent(100, 0, 0, 0, data, null, null);
                // Needs a current activity, which startApp sets from activity 0.
                currentActivity.handleEvent(104, 0, 0, 0, null, null, null);
                currentActivity = activity;
            }
            
            screen.invalidate();
        }
    }
    

    /**
     * <p>Сообщить приложению, что запущенное верхнее активити
     * закрыто с тем, чтобы приложение вернуло управление.
     * В качестве параметра можно передать данные.</p>
     *
     * @param data данные, и/или сообщение
     */
    public final void closeActivity(Object data) {
        synchronized (lock) {
            // The closing activity gets 101; the one returned to gets 105 with the closed id in
            // arg1 and data in obj1.
            ScreenBase activity = (ScreenBase) activityStack.pop();
            // Read before currentActivity is replaced, because it is passed on in arg1.
            int id = currentActivity.id;
            currentActivity.handleEvent(101, 0, 0, 0, null, null, null);
            currentActivity = activity;
            currentActivity.handleEvent(105, id, 0, 0, data, null, null);
            
            screen.invalidate();
        }
    }

    /**
     * <p>Выполнить команду запуска нового активити. При необходимости в первую очередь
     * будет произведен поиск данной команды в списочном обработчике.
     * Команда -255 передает данные в platformRequest.</p>
     *
     * @param command команда
     * @param data данные
     */
    public final void runCommand(int command, Object data) {
        synchronized (lock) {
            Handler h;
            
            switch (command) {
                // data must be a String here; any exception from the cast or from platformRequest
                // is ignored.
                case -255:
                    try {
                        System.out.println("platformRequest=" + data);
                        this.platformRequest((String) data);
                    }
                    catch (Exception e) {
                        // Игнорировать ошибку
                    }
                    
                    break;
                
                default:
                    if (handlers.size() > 0) {
                        h = (Handler) handlers.get(command);

                        if (h != null) {
                            if (h.handle(data)) {
                                return;
                            }
                        }
                    }

                    ScreenBase activity = null;

                    try {
                        activity = activities.getActivity(command);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unlike openActivity nothing is pushed: the old activity gets 101 and is
                    // dropped from view, so closeActivity cannot return to it.
                    if (activity != null) {
                        activity.handleEvent(100, 0, 0, 0, data, null, null);
                        currentActivity.handleEvent(101, 0, 0, 0, data, null, null);
                        
                        currentActivity = activity;
                    }

                    screen.invalidate();
					break;
            }
        }
    }

    /**
     * <p>Отобразить частный экран. До основной причиной сделать это является
     * отсутствие возможности компоновки графических приметивов как виджетов.</p>
     * 
     * @param screenBase объект-экран
     */
    public final void showScreen(KeywordInput screenBase) {
        // The game screen is suspended before another Displayable takes over; resumeScreen undoes
        // this in reverse order.
        screen.suspend();
        Display.getDisplay(this).setCurrent(screenBase.getDisplayable());
    }
    
    /**
     * <p>Возобновить работу игрового экрана.</p>
     */
    public final void resumeScreen() {
        screen.resume();
        Display.getDisplay(this).setCurrent(screen);
        screen.refreshAll();
    }

    /** Список хендлеров для команд, имеющих приоритет по отношению
     * к экранам. */
    private Bundle handlers;

    /**
     * Реализация запуска приложения. Метод содержит вызов метода
     * пользовательского интерфейса {@link DialogManager}
     * для установки соответствующего состояния интерфейса.
     */
    protected void startApp() {
        synchronized (lock) {
            // Activity 0 is the start activity and is created only once, so a restart after
            // pauseApp sends 100 again to the same instance.
            if (currentActivity == null) {
                try {
                    currentActivity = activities.getActivity(0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (currentActivity != null) {
                currentActivity.handleEvent(100, 0, 0, 0, null, null, null);
            }
            
            screen.invalidate();
        }
    }

    /**
     * Реализация паузы.
     */
    protected void pauseApp() {
        synchronized (lock) {
            if (currentActivity != null) {
                // Pausing sends 102 to the visible activity.
                currentActivity.handleEvent(102, 0, 0, 0, null, null, null);
            }
            
            screen.invalidate();
        }
    }

    /**
     * Реализация завершения работы.
     */
    protected void destroyApp(boolean arg) {
        synchronized (lock) {
            if (currentActivity != null) {
                // Destroying sends 10, with arg1 = 1 when destroyApp is unconditional.
                currentActivity.handleEvent(10, arg ? 1 : 0, 0, 0, null, null, null);
            }
        }
    }
    
    public final void postToUi(Element target, int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        // Delivery happens later on the UI thread, through UiMessageTask, under lock.
        Display.getDisplay(this).callSerially(new UiMessageTask(target, command, arg1, arg2, arg3, obj1, obj2, obj3));
    }
    
    public final void callSerially(Runnable r) {
        Display.getDisplay(this).callSerially(r);
    }
    
    /**
     * Passing -1 skips that part. A released screen also gets refresh() from ScreenManager.
     */
    public static void releaseIds(int activityId, int screenId) {
        if (screenId != -1) {
            ScreenManager ui = (ScreenManager) Utils.getAttribute("context.ui");
            ui.releaseScreen(screenId);
        }
        
        if (activityId != -1) {
            ActivityManager act = (ActivityManager) Utils.getAttribute("context.act");
            act.removeActivity(activityId);
        }
    }
    
    /**
     * <p>Обернуть элемент так, чтобы вызовы доставлялись ему в UI-потоке.</p>
     * 
     * @param target целевой элемент
     * @return обертка над целевым элементом
     */
    public static Element wrapListener(Element target) {
        return new ForwardingTarget(target);
    }
    
    public final void vibrate() {
        Display.getDisplay(this).vibrate(1000);
    }
    
    public final void playMedia(String res, String mime, int volume) {
        try {
            if (player != null) {
                // While a sound is playing a new request is ignored, so sounds never overlap.
                if (player.getState() == Player.STARTED) {
                    return;
                }
                
                if (player.getState() == Player.STARTED) {
                    player.stop();
                    player.close();
                    player = null;
                }
            }

            InputStream in = getClass().getResourceAsStream(res);

            // A missing resource plays nothing and raises no error.
            if (in == null) {
                return;
            }

            player = Manager.createPlayer(in, mime);
            player.addPlayerListener(this);
            player.realize();

            // volume goes to VolumeControl.setLevel, whose range is 0 to 100; 0 also mutes.
            VolumeControl vc = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
            vc.setLevel(volume);
            vc.setMute(volume == 0);

            player.start();
        }
        catch (Exception e) {
            // On any failure the partly built player is closed and cleared, so the next call
            // starts fresh.
            if (player != null) {
                player.close();
            }

            player = null;
        }
    }
    
    public void playerUpdate(Player player, String event, Object eventData) {
        // Releasing the player at end of media lets the next playMedia create a new one.
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            this.player.close();
            this.player = null;
        }
    }
    
    public final int getCurrentActivityId() {
        // Requires a current activity; before startApp sets one this throws NullPointerException.
        return currentActivity.id;
    }
}
