/*
 * Binds numeric ids to activity and screen class names, then builds the shared state the rest of
 * the application looks up: the "user" image bank, global attributes and ServiceLocator entries.
 * Settings from the /build.prop resource are parsed by loadProperties into a Config and stored as
 * the "build.prop" attribute before the Tracker line reads its keys 301 and 302. The order inside
 * init matters wherever a later line reads an attribute stored earlier.
 */
package unnamed;

import java.io.InputStream;

/**
 * <p>MIDlet приложения. Регистрирует классы активити и экранов по их
 * идентификаторам и публикует службы и свойства, которые ищут остальные классы.</p>
 */
public final class ClientMidlet extends AppMidlet {
    /**
     * Активити: идентификатор и класс. Класс добавляется сюда, когда он входит в сборку.
     */
    private static final Object[][] ACTIVITIES = {
        {new Integer(0), "unnamed.StartActivity"},
        {new Integer(6), "unnamed.ServerConfigController"},
        {new Integer(0xFFFF), "unnamed.LogController"},
        {new Integer(90000), "unnamed.DetailViewHandler"},
        {new Integer(8000), "unnamed.StartupHandler"},
        {new Integer(1101), "unnamed.ContactsScreen"},
        {new Integer(1102), "unnamed.ContactDetailScreen"},
        {new Integer(1103), "unnamed.ContactEditController"},
        {new Integer(1200), "unnamed.ContactSearchForm"},
        {new Integer(1201), "unnamed.GroupListController"},
        {new Integer(1500), "unnamed.RecipientController"},
        {new Integer(6000), "unnamed.SmsComposeScreen"},
        {new Integer(6001), "unnamed.SmsHistoryHandler"},
        {new Integer(6010), "unnamed.SmartCallController"},
        {new Integer(7000), "unnamed.AddRecipientsController"},
        {new Integer(1111), "unnamed.TaskListController"},
        {new Integer(1112), "unnamed.TaskEditController"},
        {new Integer(1113), "unnamed.TaskEditor"},
        {new Integer(8001), "unnamed.RegisterScreen"},
        {new Integer(8002), "unnamed.RenewalScreen"},
        {new Integer(6020), "unnamed.ValidationCodeDialog"},
        {new Integer(300), "unnamed.AccountListController"},
        {new Integer(400), "unnamed.AccountFormScreen"},
        {new Integer(2), "unnamed.MailScreen"},
        {new Integer(3), "unnamed.MailViewController"},
        {new Integer(10000), "unnamed.ServiceMenuHandler"},
        {new Integer(10002), "unnamed.ImServicesLauncher"},
        {new Integer(1), "unnamed.HomeHandler"},
        {new Integer(5), "unnamed.ConnectingController"},
        {new Integer(9000), "unnamed.LoginController"},
        {new Integer(7), "unnamed.ComposeController"},
        {new Integer(10), "unnamed.RecipientEditor"},
        {new Integer(11), "unnamed.AttachmentCommandHandler"},
        {new Integer(20), "unnamed.PreviewScreen"},
        {new Integer(1501), "unnamed.RecentRecipientsController"},
        {new Integer(201), "unnamed.FileViewerController"},
    };

    /**
     * Экраны: идентификатор и класс.
     */
    private static final Object[][] SCREENS = {
        {new Integer(8000), "unnamed.StartupScreen"},
        {new Integer(7), "unnamed.ComposeScreen"},
        {new Integer(8), "unnamed.AddRecipientsScreen"},
        {new Integer(9), "unnamed.RecipientsEditScreen"},
        {new Integer(10), "unnamed.AttachmentListScreen"},
        {new Integer(20), "unnamed.ImageViewerScreen"},
        {new Integer(1501), "unnamed.RecentRecipientsScreen"},
        {new Integer(6), "unnamed.ServerSettingsForm"},
        {new Integer(90000), "unnamed.DetailForm"},
        {new Integer(1101), "unnamed.ContactListScreen"},
        {new Integer(1102), "unnamed.ContactCardScreen"},
        {new Integer(1103), "unnamed.ContactEditForm"},
        {new Integer(1601), "unnamed.ContactListScreen"},
        {new Integer(1602), "unnamed.GroupListScreen"},
        {new Integer(1500), "unnamed.RecipientPickerScreen"},
        {new Integer(6001), "unnamed.SmsHistoryScreen"},
        {new Integer(7000), "unnamed.MultiRecipientEditor"},
        {new Integer(7001), "unnamed.SingleRecipientEditor"},
        {new Integer(1121), "unnamed.TaskListForm"},
        {new Integer(1122), "unnamed.TaskDetailForm"},
        {new Integer(1113), "unnamed.TaskEditorForm"},
        {new Integer(300), "unnamed.AccountListScreen"},
        {new Integer(2), "unnamed.MailMenuScreen"},
        {new Integer(4), "unnamed.MailViewScreen"},
        {new Integer(10000), "unnamed.ImServicesScreen"},
        {new Integer(10001), "unnamed.ImServicesList"},
        {new Integer(1), "unnamed.HomeScreen"},
        {new Integer(5), "unnamed.RouteScreen"},
        {new Integer(9001), "unnamed.LoginScreen"},
        {new Integer(1001), "unnamed.AboutScreen"},
        {new Integer(201), "unnamed.ImageViewer"},
    };

    /**
     * Runs the id tables first, so each id already has a class name before any service below is
     * created.
     */
    protected void init() {
        for (int i = 0; i < ACTIVITIES.length; i++) {
            // Each row holds an Integer id at index 0 and a class name String at index 1; these
            // casts depend on that layout.
            activities.setActivityName(((Integer) ACTIVITIES[i][0]).intValue(), (String) ACTIVITIES[i][1]);
        }

        for (int i = 0; i < SCREENS.length; i++) {
            // One class may serve several ids: ContactListScreen is registered for both 1101 and
            // 1601.
            uiManager.setScreenName(((Integer) SCREENS[i][0]).intValue(), (String) SCREENS[i][1]);
        }

        // Банк "user": фон баннера, значок заголовка, метки списка писем, значки типов файлов и
        // строки цветов выделения и формата корня файловой системы.
        ImageBank user = new ImageBank("user");
        user.putFrame(400, XmlReader.createImage("/user400.png"));
        user.putFrame(401, XmlReader.createImage("/user401.png"));
        user.putFrame(402, XmlReader.createImage("/user402.png"));
        user.putFrame(406, XmlReader.createImage("/user406.png"));
        user.putString(10001, "ccff00");
        user.putString(10002, "b8e500");
        user.putString(10003, "{0}");
        // The bank becomes reachable by name only after this call, so the putFrame and putString
        // calls above finish before anyone can look it up.
        ImageBank.putBank("user", user);

        Utils.putAttribute("time-keeper", new Timer());
        new LogBufferListener();
        // Must run before the Tracker line, which reads this Config back through
        // Utils.getAttribute.
        Utils.putAttribute("build.prop", loadProperties("/build.prop"));
        new HttpTransport();
        new AttachmentUploader();
        ServiceLocator.put("default.renderer.list", new SelectionHighlighter());
        ServiceLocator.put("service.info.plugins", new String[7]);
        // getString falls back to its default only when the key is absent. If build.prop has no
        // key 301, the Tracker gets "12wap"; if it has no key 302, it gets an empty string.
        new Tracker(((Config) Utils.getAttribute("build.prop")).getString(302, ""), ((Config) Utils.getAttribute("build.prop")).getString(301, "12wap"), getAppProperty("MIDlet-Name"));

        ServiceLocator.put("recordstore.common", "unnamed.RmsStore");
        ServiceLocator.put("recordstore.compressed", "unnamed.CompressedRmsStore");
        // Reads the "context.worker" attribute and publishes its queue, so that attribute must
        // hold a MessageWorker before init runs.
        ServiceLocator.put("service.queue", ((MessageWorker) Utils.getAttribute("context.worker")).queue);
        ServiceLocator.put("locator.recipient", new PimRecentStore());
        new NotificationScreen();
        new NotificationService();
        ServiceLocator.put("pushclient.version", getAppProperty("Version"));
        ServiceLocator.put("service.configuration", new ConfigStorage());
        ServiceLocator.put("bc.ads", new AdManager());
        ServiceLocator.put("fs.download", new FileStoreSession("download"));
        new ServiceHandle();
        setHandler(6000, new ValidationPrompt());

        // Only an exact "true" gives "true"; a missing property (null) or any other text gives
        // "false", and the literal-first equals is never called on null.
        Utils.setProperty("animation.capable", "true".equals(getAppProperty("Animation-Capable")) ? "true" : "false");
    }

    /**
     * <p>Прочитать ресурс из строк "ключ=значение" (ключ - число) в {@link Config}.
     * Строки, начинающиеся с '#', и строки без '=' пропускаются.</p>
     * 
     * @param name имя ресурса
     * @return настройки; пустые, если ресурса нет
     */
    private Config loadProperties(String name) {
        Config config = new Config();
        ByteBuffer buffer = new ByteBuffer();
        // A missing resource gives null, so nothing is read and the method returns an empty
        // Config.
        InputStream in = getClass().getResourceAsStream(name);

        if (in != null) {
            try {
                // readFrom keeps reading until the stream ends. On an error the trace is printed
                // and the bytes read so far are still parsed below.
                buffer.readFrom(in);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                Utils.closeQuietly(in);
            }
        }

        // An empty buffer decodes to text with no key=value lines, so no entries are added.
        String text = Utils.decodeString(buffer.toByteArray(), "UTF-8");
        // Splits only on '\n'; the trim below also removes a trailing '\r' from CRLF lines.
        ItemList lines = Formatter.split(text, '\n');

        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.elementAt(i)).trim();
            int eq = line.indexOf('=');

            // eq > 0 skips lines with no '=' and lines starting with '='. A line such as "#301=x"
            // contains '=' but is still skipped because it starts with '#'.
            if (eq > 0 && !line.startsWith("#")) {
                // A key that does not parse gives -1: "abc=1" is dropped. An explicit key of -1 is
                // dropped the same way.
                int key = Utils.parseInt(line.substring(0, eq).trim(), -1);

                if (key != -1) {
                    // Example: "301 = 12wap" stores "12wap" under 301 after trimming both sides. A
                    // repeated key overwrites the earlier value, because put replaces it.
                    config.setString(key, line.substring(eq + 1).trim());
                }
            }
        }

        return config;
    }
}
