/*
 * Holds a server domain and port, and also adds the optional ad banners to a form.
 */
package unnamed;

public class ServerEndpoint {

    public String domain;
    public int port;

    public ServerEndpoint() {
    }

    public static void addPlugins(Form form) {
        String[] plugins = (String[]) ServiceLocator //
                .get("service.info.plugins");
        // Index 6 set to "1" adds the image banner and index 5 adds the text banner, in that
        // order, so the array needs at least seven entries.
        if ("1".equals(plugins[6])) {
            AdBannerView adView = new AdBannerView();
            form.add(adView, "", 0);
        }
        if ("1".equals(plugins[5])) {
            AdTextBannerView adTextView = new AdTextBannerView();
            form.add(adTextView, "", 0);
        }
    }

    public ServerEndpoint(String domain, int port) {
        this.domain = domain;
        this.port = port;
    }

}
