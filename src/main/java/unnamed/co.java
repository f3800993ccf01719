package unnamed;

public class co {

  /**
   * The class's runtime name is its ServiceLocator key. The Class object is looked up once and
   * cached.
   */
  public static final String moduleName = (co.moduleClass == null ? (co.moduleClass  = loadClass("co")) : co.moduleClass).getName();

  public co() {
    // Creating cr also registers it.
    new cr();
    ServiceLocator.put(moduleName, this);
  }

    private static Class moduleClass;
      private static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
