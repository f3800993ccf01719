/*
 * getService delegates to whichever factory is stored in the static instance.
 */
package unnamed;

public abstract class ServiceFactory {

	public static ServiceFactory instance;

	public static ServiceBase getService() {
		return instance.createService();
	}

	protected abstract ServiceBase createService();
}
