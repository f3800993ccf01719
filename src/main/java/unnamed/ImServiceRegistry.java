package unnamed;

public class ImServiceRegistry implements Persistable {

  /**
   * The class's runtime name is its ServiceLocator key, as in ImServiceManager.
   */
  public static final String registryName = ImServiceRegistry.class.getName();

    public ImServiceRegistry() {
    // Fixed at 9 slots, all null until filled. Other classes index into it directly.
    slots = new ServiceSlot[9];
    ServiceLocator.put(registryName, this);
  }

  public final void readFrom(Config config) {
  }

  public final void writeTo(Config config) {
  }
  public ServiceSlot[] slots;
}
