package unnamed;

/**
 * Registered as "service.notification". Counts new mail per kind (0 email, 1 feed, 2 admin) as
 * NotificationItems and hands them to the notification screen ("ui.service.notification") as
 * 90005/801000 (new, with alert), 801001 (changed, silent), 801002 (photo bytes), 801003 (a
 * result to show) and 801004 (the settings, for the quiet hours). Runs on the worker.
 */
public final class NotificationService implements Element {
    private ItemList items = new ItemList();

    public NotificationService() {
        ServiceLocator.put("service.notification", this);
        // the notification settings: 100 mode, 101 alert (0 vibrate and tone), 4000 quiet hours,
        // 4101-4107 their weekdays, 4200/4201 their hours, tone and volume per kind
        Config settings = new Config();
        settings.set(100, 0);
        settings.set(101, 0);
        settings.set(4000, 0);
        settings.set(4200, 22);
        settings.set(4201, 7);
        for (int kind = 1; kind <= 3; kind++) {
            settings.setString(kind * 1000 + 100, "alert.mid");
            settings.set(kind * 1000 + 101, 3);
        }
        ServiceLocator.put("service.configuration.main", settings);
    }

    /**
     * From PushService: a Bundle {2: "alert", 1: FeedItem} for one new item, {2: "alert",
     * 1: "<folder>", 3: "<count>"} for several, or a MailStore of category "photo" whose key 1013
     * holds the picture in Base64.
     */
    public final void show(Bundle event) {
        Element ui = (Element) ServiceLocator.get("ui.service.notification");
        if (event instanceof MailStore) {
            byte[] bytes = Base64Codec.decode(((MailStore) event).getString(1013, ""));
            ui.handleEvent(90005, 801002, 0, 0, bytes, null, null);
            return;
        }
        Object what = event.get(1);
        NotificationItem item;
        if (what instanceof FeedItem) {
            FeedItem feed = (FeedItem) what;
            item = itemOf(feed.type);
            if (item == null) {
                return;
            }
            item.count++;
            item.title = feed.key;
            item.extras = new Object[]{"".equals(feed.senderName) ? feed.sender : feed.senderName, feed.subject};
        } else {
            item = itemOf(Utils.parseInt((String) what, -1));
            if (item == null) {
                return;
            }
            item.count += Utils.parseInt((String) event.get(3), 0);
        }
        ui.handleEvent(90005, 801004, 0, 0, ServiceLocator.get("service.configuration.main"), null, null);
        ui.handleEvent(90005, 801000, item.kind, 0, copy(), null, null);
    }

    /**
     * Clears every pending notification.
     */
    public final void finish() {
        items.removeAllElements();
        Element ui = (Element) ServiceLocator.get("ui.service.notification");
        ui.handleEvent(90005, 801001, 0, 0, copy(), null, null);
    }

    /**
     * 90005/81001: the user opened the notification of kind arg1, which is then dropped;
     * 90005/81004: a call or SMS result (arg1 its kind, obj1 the address) to show.
     */
    public final int handleEvent(int command, int code, int arg1, int arg2, Object obj1, Object obj2, Object obj3) {
        if (command == 90005) {
            Element ui = (Element) ServiceLocator.get("ui.service.notification");
            switch (code) {
                case 81001:
                    for (int i = 0; i < items.size(); i++) {
                        if (((NotificationItem) items.elementAt(i)).kind == arg1) {
                            items.removeElementAt(i);
                            break;
                        }
                    }
                    ui.handleEvent(90005, 801001, 0, 0, copy(), null, null);
                    break;
                case 81004:
                    ui.handleEvent(90005, 801003, arg1, 0, obj1, null, null);
                    break;
            }
        }
        return 0;
    }

    // the entry of a kind, made on first use; null for kinds other than 0 to 2
    private NotificationItem itemOf(int kind) {
        if (kind < 0 || kind > 2) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            NotificationItem item = (NotificationItem) items.elementAt(i);
            if (item.kind == kind) {
                return item;
            }
        }
        NotificationItem item = new NotificationItem();
        item.kind = kind;
        item.title = "";
        item.extras = new Object[]{"", ""};
        items.addElement(item);
        return item;
    }

    private ItemList copy() {
        ItemList list = new ItemList();
        list.addAll(items);
        return list;
    }
}
