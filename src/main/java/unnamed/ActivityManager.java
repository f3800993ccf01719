package unnamed;

/**
 * <p>Держатель активити, занимается созданием экранов явно
 * заданных в определении активити, так же может высвобождать
 * активити.</p>
 *
 */
public final class ActivityManager {
    /** Имена классов экранов активити. */
    private Bundle activityNames = new Bundle();
    /** Кэш активити. */
    private Bundle activities = new Bundle();

    /**
     * <p>Установить имя класс активити.</p>
     * 
     * @param id идентификатор активити
     * @param name имя класса активити
     */
    public final void setActivityName(int id, String name) {
        activityNames.put(id, name);
    }
    
    /**
     * <p>Получить активити.</p>
     * 
     * @param id идентификатор активити
     * @return экран
     */
    public final ScreenBase getActivity(int id) {
        // Cached instances are reused. On a miss the activity is built by reflection from the
        // registered class name, so that class needs a public no-argument constructor.
        ScreenBase activity = (ScreenBase) activities.get(id);
        
        if (activity == null) {
            String name = (String) activityNames.get(id);
            
            try {
                activity = (ScreenBase) Class.forName(name).newInstance();
                // The id goes on the instance before caching; AppMidlet reads it back through
                // currentActivity.id when closing.
                activity.id = id;
                activities.put(id, activity);
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as no class name registered for the id, surfaces as
                // TaskException.
                throw new TaskException();
            }
        }
        
        return activity;
    }
    
    /**
     * <p>Удалить активити из кэша. Вызов данного метода отпускает
     * активити - сбрасывает ссылку на него.</p>
     * 
     * @param id идентификатор активити
     */
    public final void removeActivity(int id) {
        // The cached reference is replaced with null, so the next getActivity for this id builds a
        // new instance.
        activities.put(id, null);
    }
}
