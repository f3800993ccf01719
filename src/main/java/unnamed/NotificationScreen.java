/*
 * Turns notification events into dialogs and alert sounds. Events under 90005 come from other
 * services and are re-posted through postToUi as 900001 codes 1 to 4, except the quiet-hour
 * settings, which are read at once. The 900001 handler replaces the stored item list, builds a
 * list dialog or a single alert, and may vibrate or play a tone. Choosing an entry (51001) opens
 * its content and sends 81001 to the notification service. The kept dialog lives in activeDialog
 * so start can show it later, and reset drops it along with the items.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class NotificationScreen implements Element, ItemRenderer {

    /**
     * Computes today's midnight before registering, so the first alert already has a day start to
     * count hours from.
     */
    public NotificationScreen() {
        items = new ItemList();
        lastResetTime = 0;
        dayOfWeek = 0;
        quietStartHour = 0;
        quietEndHour = 0;
        updateDayStart();
        ServiceLocator.put("ui.service.notification", this);
    }

    /**
     * Stores the weekday and the epoch millis of today's local midnight.
     */
    private void updateDayStart() {
        // The Calendar is mutated, so every read and set happens while holding its lock; the
        // weekday is read before the time fields are zeroed.
        Calendar cal = ClockSource.getCalendar();
        synchronized (cal) {
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            lastResetTime = cal.getTime().getTime();
        }
    }

    /**
     * Drops the kept dialog without closing it and empties the list, so start then has nothing to
     * show.
     */
    public final void reset() {
        activeDialog = null;
        items.removeAllElements();
    }

    /**
     * Shows the kept dialog, for instance one built while the current activity was not 1, 2 or 3
     * and so left unshown.
     */
    public final void start() {
        if (activeDialog != null) {
            DialogManager.getInstance().showDialog(activeDialog);
        }
    }

    public final int handleEvent(int evt, int code, int param1, int param2, Object data, Object data1, Object data2) {
        switch (evt) {
        case 90005: {
            AppMidlet midlet = AppMidlet.getInstance();
            switch (code) {
            // Maps to UI code 1; param1 is passed on because it later picks the tone and volume
            // settings.
            case 801000:
                midlet.postToUi(this, 900001, 1, param1, 0, data, null, null);
                break;

            // Maps to UI code 2, which replaces the list with no dialog or sound.
            case 801001:
                midlet.postToUi(this, 900001, 2, 0, 0, data, null, null);
                break;

            case 801002:
                midlet.postToUi(this, 900001, 3, 0, 0, data, null, null);
                break;

            // Maps to UI code 4, a timed message box; param1 decides how data is read.
            case 801003:
                midlet.postToUi(this, 900001, 4, param1, 0, data, null, null);
                break;

            // Quiet hours are read here directly, not on the UI thread; both start at 0, and equal
            // values turn the quiet window off.
            case 801004:
                Config config = (Config)data;
                quietStartHour = config.getInt(0x1068, 0);
                quietEndHour = config.getInt(0x1069, 0);
                break;
            }
            break;
        }

        case 900000:
            switch (code) {
            case 51001: {
                // Expects the chosen NotificationItem as data; a null item does nothing.
                NotificationItem item = (NotificationItem)data;
                if (item != null) {
                    // Several pending entries run command 2 with the repeat code for the kind,
                    // e.g. kind 2 uses repeatCodes[2]; a kind outside 0 to 2 runs no command.
                    if (item.count > 1) {
                        switch (item.kind) {
                        case 0:
                            AppMidlet.getInstance().runCommand(2, new Message(repeatCodes[0], 1, item.kind, 0, null, null, null));
                            break;

                        case 1:
                        case 2:
                            AppMidlet.getInstance().runCommand(2, new Message(repeatCodes[item.kind], 1, item.kind, 0, null, null, null));
                            break;
                        }
                    } else {
                        // A single entry is looked up by kind and title in the push service,
                        // stored into a new MailStore, and opened with command 3.
                        switch (item.kind) {
                        case 0:
                        case 1:
                        case 2:
                            PushService feedService = (PushService)ServiceLocator.get("service.push");
                            FeedItem feedItem = feedService.findItem(item.kind, item.title);
                            MailStore mailStore = new MailStore();
                            feedService.storeItem(feedItem, mailStore);
                            AppMidlet.getInstance().runCommand(3, new Message(0, 10, 0, 0, mailStore, null, null));
                            break;
                        }
                    }
                    // Whichever branch ran, the notification service is then sent 81001 through
                    // the queue with the kind as param1.
                    NotificationService notificationService = (NotificationService)ServiceLocator.get("service.notification");
                    MessageQueue messageQueue = (MessageQueue)ServiceLocator.get("service.queue");
                    messageQueue.postMessage(notificationService, 90005, 81001, item.kind, 0, null, null, null);
                    return 0;
                }
                break;
            }
            }
            break;

        case 90006:
            switch (code) {
            case 406: {
                GraphicsWrapper gw = (GraphicsWrapper)data;
                Bounds bounds = (Bounds)data1;
                NotificationItem item = (NotificationItem)data2;
                gw.setColor(0);
                // Any exception, such as a kind beyond the format array, is printed and the row's
                // text is skipped.
                try {
                    // Draws the entry's count into the alert format of its kind, 20 pixels from
                    // the left.
                    String s = Formatter.format(UiStrings.newItemAlertFormats[item.kind], String.valueOf(item.count));
                    gw.drawFittedStringPlain(s, 20, 2, bounds.width - 30);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            default:
                break;
            }
            break;

        case 900001:
            switch (code) {
            case 1: {
                // A null list only repaints, keeping the current items and dialog.
                if (data == null) {
                    DialogManager.getInstance().repaint();
                    return 0;
                }
                // The incoming list replaces the stored one rather than being merged with it.
                items.removeAllElements();
                items.addAll((ItemList)data);
                boolean showNotices = true;
                Config cfg = (Config)ServiceLocator.get("service.configuration.main");
                NotificationItem singleItem = null;
                // Mode 2 of this setting skips the dialog, the bring-forward step and all sound;
                // the list is still stored.
                int mode = cfg.getInt(0x64, 0);
                if (mode != 2) {
                    AppMidlet midlet = AppMidlet.getInstance();
                    Display display = Display.getDisplay(midlet);
                    Displayable current = display.getCurrent();
                    // When a current screen exists but is not shown, it is set current again and a
                    // resume is requested before the dialog is built.
                    boolean inBackground = current != null && !current.isShown();
                    if (inBackground && mode != 2) {
                        if (current != null) {
                            display.setCurrent(current);
                        }
                        midlet.resumeRequest();
                    }
                    // A lone entry with count 1 gets a plain alert built from its extras;
                    // everything else gets the list dialog.
                    if (items.size() == 1) {
                        singleItem = (NotificationItem)items.elementAt(0);
                        if (singleItem.count == 1) {
                            showNotices = false;
                        }
                    }
                    // Any earlier dialog is closed first, so only one notification dialog is kept.
                    if (activeDialog != null) {
                        DialogManager.getInstance().closeDialog(activeDialog);
                        activeDialog = null;
                    }
                    boolean wasActive = false;
                    // The dialog is shown at once only when the current activity id is 1, 2 or 3;
                    // otherwise it waits in activeDialog for start.
                    switch (AppMidlet.getInstance().getCurrentActivityId()) {
                    case 1:
                    case 2:
                    case 3:
                        wasActive = true;
                        break;
                    }
                    boolean nonEmpty = true;
                    if (showNotices) {
                        ItemListModel model =  new ItemListModel();
                        model.items = items;
                        ModalDialog modal = new ModalDialog("Notifications", model, 51001, 51002);
                        // The model answers 90006/100 with zero when it has nothing to list; then
                        // activeDialog stays null and nothing is shown, but the sound below still
                        // runs.
                        nonEmpty = modal.model.handleEvent(90006, 100, 0, 0, null, null, null) != 0;
                        modal.renderer = this;
                        modal.listener = this;
                        if (nonEmpty) {
                            activeDialog = modal;
                        }
                    } else {
                        AlertDialog dialog = new AlertDialog("Notifications");
                        ((Dialog) dialog).userData = singleItem;
                        // The extras fill two lines; if the result is blank the method returns
                        // before the dialog is kept or any sound plays, leaving activeDialog null.
                        String s = Formatter.format("{0}\n{1}", singleItem.extras);
                        if ("".equals(s.trim())) {
                            return 0;
                        }
                        dialog.setMessage(s);
                        dialog.setCommand(new CommandBar(2, this, 3, "Ok", 51001, "", 0, "Cancel", 51002, null, 1));
                        activeDialog = dialog;
                    }
                    if (wasActive && activeDialog != null) {
                        if (nonEmpty) {
                            DialogManager.getInstance().showDialog(activeDialog);
                        }
                    }
                    // Alert mode 3 is fully silent; every other mode first goes through the
                    // quiet-hour check.
                    int alertMode = cfg.getInt(101, 0);
                    if (alertMode != 3) {

                        // The quiet check runs only when setting 4000 is 1, which is also its
                        // default.
                        if (cfg.getInt(4000, 1) == 1) {
                            // diff is the time since the stored midnight; after more than a full
                            // day, updateDayStart recomputes the midnight and diff is taken again.
                            long diff = System.currentTimeMillis() - lastResetTime;
                            if (diff > 86400000L) {
                                updateDayStart();
                                diff = System.currentTimeMillis() - lastResetTime;
                            }
                            // stay silent during the configured quiet hours of this weekday
                            boolean shouldPlay = cfg.getInt(4100 + dayOfWeek, 0) != 0;
                            // The window applies only when setting 4100 plus the DAY_OF_WEEK value
                            // (1 to 7) is nonzero.
                            if (shouldPlay) {
                                // Whole hours since midnight: 23:30 gives diff 84,600,000 and hour
                                // 23. With start 22 and end 6 the wrap-around branch silences
                                // hours 23 through 5. With start 9 and end 17 hours 10 through 16
                                // are silent, and the bounds themselves are not.
                                int currentHour = (int)(diff / 3600000L);
                                if (quietStartHour != quietEndHour) {
                                    if (quietStartHour < quietEndHour) {
                                        if (quietStartHour < currentHour && currentHour < quietEndHour) {
                                            return 0;
                                        }
                                    }  else if (quietStartHour < currentHour || currentHour < quietEndHour) {
                                        return 0;
                                    }
                                 }
                            }
                        }
                        // Mode 0 vibrates and plays the tone, mode 1 only plays the tone, mode 2
                        // only vibrates, and any other value returns without sound.
                        switch (alertMode) {
                        case 0:
                            midlet.vibrate();
                            break;

                        case 1:
                            break;

                        case 2:
                            midlet.vibrate();
                            // fall through
                        default:
                            return 0;
                        }

                        int toneKey = 0x44c;
                        int volumeKey = 0x44d;
                        // param1 picks one of three tone and volume setting pairs; an unknown
                        // value keeps the first pair.
                        switch (param1) {
                            case 0:
                                toneKey = 0x44c;
                                volumeKey = 0x44d;
                                break;
                            case 1:
                                toneKey = 0x834;
                                volumeKey = 0x835;
                                break;
                            case 2:
                                toneKey = 0xc1c;
                                volumeKey = 0xc1d;
                                break;
                        }

                        // The stored volume is multiplied by 25, so 4 gives 100; the tone setting
                        // names a file under /tone/ that is played as MIDI.
                        int volume = cfg.getInt(volumeKey, 0);
                        midlet.playMedia("/tone/".concat(cfg.getString(toneKey, "")), "audio/midi", volume * 25);
                    }
                }
                break;
            }

            case 2:
                // Refreshes the stored list silently, with no dialog, sound or repaint.
                items.removeAllElements();
                items.addAll((ItemList)data);
                break;

            case 3: {
                // Stores the bytes as frame 404 of the user image bank; null bytes skip that step,
                // and the repaint happens either way.
                byte bytes[] = (byte[])data;
                if (bytes != null)
                    ImageBank.getBank("user").putFrame(404, Image.createImage(bytes, 0, bytes.length));
                DialogManager.getInstance().repaint();
                break;
            }

            case 4: {
                // A one-button alert that schedules event 10001 to itself 10 seconds ahead on the
                // worker's queue.
                AlertDialog dialog = new AlertDialog("Notifications");
                dialog.setCommand(new CommandBar(2, this, 1, "Ok", 0, "", 0, "", 0, null, 1));
                String s = "";
                switch (param1) {
                case 1:
                    DeliveryReport address = (DeliveryReport)data;
                    int res = -1;
                    String format;
                    // Report type 3 maps the status through the primary table and uses the message
                    // wording; any other type uses the secondary table and the call wording. An
                    // unmapped status (-1) leaves the second line empty.
                    if (address.type == 3) {
                        res = CodeMapper.indexOfPrimary(address.status);
                        format = "Message to {0}\n{1}";
                    } else {
                        res = CodeMapper.indexOfSecondary(address.status);
                        format = "Call to {0}\n{1}";
                    }
                    if (res != -1) {
                        s = UiStrings.smsResultMessages[res];
                    }
                    s = Formatter.format(format, address.name, s);
                    break;

                default:
                    // For any other param1 the data is taken as the finished text.
                    s = (String)data;
                    break;
                }
                dialog.setMessage(s);
                Timer timer = (Timer)Utils.getAttribute("time-keeper");
                MessageWorker worker = (MessageWorker)Utils.getAttribute("context.worker");
                long expires = System.currentTimeMillis() + 10000L;
                dialog.timeoutTask = timer.schedule(expires, dialog, 10001, worker.queue, null);
                DialogManager.getInstance().showDialog(dialog);
                break;
            }
            }
            break;
        default:
            return 0;
        }
        return 0;
    }

    /**
     * The dialog most recently built and kept; it is shown at once or later by start.
     */
    private Dialog activeDialog;
    /**
     * Set only by event 801004 and compared with whole hours since midnight.
     */
    private int quietStartHour;
    private int quietEndHour;
    /**
     * Epoch millis of the last computed local midnight.
     */
    private long lastResetTime;
    /**
     * Calendar.DAY_OF_WEEK at that midnight, added to 4100 to pick a per-weekday setting.
     */
    private int dayOfWeek;
    private ItemList items;
    /**
     * Command codes for entries with a count above 1, indexed by kind 0 to 2.
     */
    private static int repeatCodes[] = {
        0, 4, 9
    };

}
