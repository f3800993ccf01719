package unnamed;

/**
 * <p>Держатель всех экранов приложения.</p>
 *
 */
public final class ScreenManager {
    /** Имена классов экранов. */
    private Bundle screenNames = new Bundle();
    /** Экраны. */
    private Bundle screens = new Bundle();
    
    /**
     * <p>Установить имя класс экрана.</p>
     * 
     * @param id идентификатор экрана
     * @param name имя класса экрана
     */
    public final void setScreenName(int id, String name) {
        screenNames.put(id, name);
    }
    
    /**
     * <p>Get the specified screen, lazily instantiating it if necessary</p>
     * @param id screen id
     * @param create create the screen if it is not cached
     * @return the user interface instance
     */
    public final Screen getScreen(int id, boolean create) {
        // With create false a missing screen is not created and null is returned.
        Screen screen = (Screen) screens.get(id);
        
        // 1 - screen was created, 2 - screen was taken from the cache
        if (screen == null && create) {
            String name = (String) screenNames.get(id);
            
            try {
                // The class needs a public no-argument constructor. An unknown id or bad name
                // turns into TaskException.
                screen = (Screen) Class.forName(name).newInstance();
                screen.state = 1;
                
                screens.put(id, screen);
            }
            catch (Exception e) {
                e.printStackTrace();
                String message = "No user interface for name = " + name;
                throw new TaskException();
            }
        }
        else if (screen != null) {
            screen.state = 2;
        }
        
        if (screen != null) System.currentTimeMillis();
        
        return screen;
    }
    
    public final void releaseScreen(int id) {
        // The slot is cleared, and the screen that was in it, if any, gets refresh() so its view
        // is released.
        Screen screen = (Screen) screens.put(id, null);
        
        if (screen != null) {
            screen.refresh();
        }
    }
}
