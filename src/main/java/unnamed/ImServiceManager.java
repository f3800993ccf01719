package unnamed;

public class ImServiceManager {

  /**
   * The class's runtime name is its ServiceLocator key.
   */
  public static final String moduleName = ImServiceManager.class.getName();

  public ImServiceManager() {
    // Creating ImServiceRegistry also registers it.
    new ImServiceRegistry();
    ServiceLocator.put(moduleName, this);
  }

  /**
   * Asks the server for the account's IM service registrations. This and the requests below are
   * answered with the registrations after the change, which reach listener as 900002/8000000.
   */
  public final void load(Element listener) {
    request(listener, "imlist", -1, -1);
  }

  /** Signs in to the service at index (status 1) or sets its presence status (0 to 5). */
  public final void setStatus(Element listener, int index, int status) {
    request(listener, "imstatus", index, status);
  }

  /** Signs off the service at index, and with it all the other services. */
  public final void signOut(Element listener, int index) {
    request(listener, "imsignout", index, -1);
  }

  public final void remove(Element listener, int index) {
    request(listener, "imremove", index, -1);
  }

  private static void request(Element listener, String type, int index, int status) {
    ((ServiceCommandHandler) ServiceLocator.get("handler.ch")).requestImService(listener, type, index, status);
  }

  /**
   * Fills the nine slots from the server's rows "index,status,login"; services not listed are not
   * registered.
   */
  public final void update(ItemList rows) {
    ImServiceRegistry registry = (ImServiceRegistry) ServiceLocator.get(ImServiceRegistry.registryName);
    for (int i = 0; i < registry.slots.length; i++) {
      registry.slots[i] = null;
    }
    for (int i = 0; i < rows.size(); i++) {
      String[] fields = Formatter.split((String) rows.elementAt(i), ',', 3);
      ServiceSlot slot = new ServiceSlot();
      slot.status = Integer.parseInt(fields[1]);
      slot.login = fields[2];
      registry.slots[Integer.parseInt(fields[0])] = slot;
    }
  }
}
