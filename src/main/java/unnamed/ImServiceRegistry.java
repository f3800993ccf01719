package unnamed;

public class ImServiceRegistry implements Persistable {

  /**
   * The class's runtime name is its ServiceLocator key, cached the same way as in ImServiceManager.
   */
  public static final String registryName = (ImServiceRegistry.registryClass == null ? (ImServiceRegistry.registryClass  = loadClass("unnamed.ImServiceRegistry")) : ImServiceRegistry.registryClass).getName();

    public ImServiceRegistry() {
    // Fixed at 9 slots, all null until filled. Other classes index into it directly.
    slots = new ServiceSlot[9];
    ServiceLocator.put(registryName, this);
  }

    private static Class registryClass;
  public final void readFrom(Config config) {
  }

  public final void writeTo(Config config) {
  }
  public ServiceSlot[] slots;
      private static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
