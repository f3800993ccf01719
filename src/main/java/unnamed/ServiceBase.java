package unnamed;

/**
 * Base of the services ServiceFactory creates.
 */
public abstract class ServiceBase {
}
