package unnamed;

/**
 * <p>Основной класс для экранов приложения и все классы экранов,
 * включая общесистемные, должны наследоваться от этого класса.
 * Класс содержит системные методы для управления просмотром. Обязательно
 * нужно переопределить метод {@link Screen#getView()}. Дополнительно
 * есть возможность переопределить метод {@link Screen#refresh()}, в
 * котором выполняется освобождение ресурсов.</p>
 *
 */
public abstract class Screen implements Element {
    /** Состояние экрана. */
    public int state;
    /** Целевой элемент. */
    public Element target;

    /**
     * Обработать сообщение.
     * 
     * @param command
     *            команда
     * @param arg1
     *            аргумент
     * @param arg2
     *            аргумент
     * @param arg3
     *            аргумент
     * @param obj1
     *            объект
     * @param obj2
     *            объект
     * @param obj3
     *            объект
     * @return результат выполнения
     */
    public int handleEvent(int command, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
        // Only 900000 is handled: it goes to target and that result is returned. With no target,
        // and for every other command, 0 is returned. Overrides should call super to keep this
        // forwarding.
        switch (command) {
            // сообщение о смене состояния передается целевому элементу
            case 900000:
            if (target != null) {
                return target.handleEvent(command, arg1, arg2, arg3, obj1, obj2, obj3);
            }
        }

        return 0;
    }

    /**
     * <p>Получить экранное представление.</p>
     * 
     * @return объект представления, предназначенный для отображения
     */
    public abstract Host getView();
    
    /**
     * <p>Установить целевую цепочку действий.</p>
     * 
     * @param target целевая цепочка действий 
     */
    public final void setTarget(Element target) {
        this.target = target;
    }
    
    /**
     * <p>Обновить экран, доопределяет собой метод, переопределяемый
     * в наследниках.</p>
     */
    public void refresh() {
        // A null view is allowed. ScreenManager.releaseScreen calls this when a screen is dropped
        // from its cache.
        Host host = getView();
        
        if (host != null) {
            host.release();
        }
    }
    
    public final void notifyState(int arg) {
        // arg travels as arg1 of message 900000.
        handleEvent(900000, arg, 0, 0, null, null, null);
    }
}
