/*
 * Drives the SMS history activity: it shows screen 6001, loads history from data service source 6
 * and answers the screen's menu commands. Data-service callbacks arrive as event 5000132 and are
 * re-posted through postToUi as event 90005, where the list is bound to the screen's model or the
 * list is repainted. Commands carry the selected Entry in param1; Send message closes the activity
 * with an ActionRequest of code 1001, the shape the compose screen's 6001 result path reads. Event
 * 101 closes the source that event 100 opened.
 */
package unnamed;

public class SmsHistoryHandler extends ScreenBase {
    /**
     * Last list received from the data service; its items back the screen's historyData.
     */
    private RecipientList recipientList;
    
    public final int handleEvent(int eventType, int eventCode, int intParam, int intParam2, Object param1, Object param2, Object param3) {
        switch (eventType) {
            case 100:
            {
                Screen sms = ScreenBase.showScreen(6001, true);
                sms.setTarget(this);

                DataService dataHandler = (DataService)ServiceLocator.get("service.data");
                dataHandler.open(6);
                // Registering on source 6 is what brings the 5000132 callbacks here.
                dataHandler.addListener(6, this);
                break;
            }

            case 101:
            {
                DataService dataHandler = (DataService)ServiceLocator.get("service.data");
                dataHandler.close(6);
                break;
            }

            case 105:
            {
                ScreenBase.showScreen(6001, true);
                break;
            }

            case 90005:
                switch (eventCode) {
                    case 102:
                    case 103:
                    {
                        recipientList = (RecipientList)param1;
                        // From 103 on the recipient list notifies this handler, so later changes are
                        // shown.
                        if (103 == eventCode) {
                            recipientList.dispatcher.addListener(this);
                        }
                        SmsHistoryScreen sms = (SmsHistoryScreen)ScreenBase.getScreen(6001, true);
                        // The model takes the list's items by reference, so a refresh alone shows
                        // later changes to them.
                        sms.historyData.items = recipientList.items;
                        sms.historyData.refresh();
                        break;
                    }

                    case 10200:
                    case 10201:
                    case 10202:
                    {
                        SmsHistoryScreen sms = (SmsHistoryScreen)ScreenBase.getScreen(6001, true);
                        sms.recordList.repaint();
                        break;
                    }

                    default:
                        break;
                }
                break;

            case 900000:
            {
                switch (eventCode) {
                    case 402:
                        AppMidlet.getInstance().closeActivity(null);
                        // Back returns no result to the caller.
                        AppMidlet.releaseIds(6001, 6001);
                        break;

                    case 403:
                    {
                        Entry entry = (Entry)param1;
                        AppMidlet.getInstance().openActivity(6010, new ActionRequest(0, entry.address, entry.displayName));
                        break;
                    }

                    case 404:
                    {
                        Entry entry = (Entry)param1;
                        // The entry goes back as ActionRequest code 1001, for the caller to start
                        // a draft to it.
                        AppMidlet.getInstance().closeActivity(new ActionRequest(1001, entry));
                        AppMidlet.releaseIds(6001, 6001);
                        break;
                    }

                    case 405:
                    {
                        Entry entry = (Entry)param1;
                        // Add to Contact opens activity 1103 with code 1000, address and display
                        // name.
                        AppMidlet.getInstance().openActivity(1103,
                            new ActionRequest(1000, entry.address, entry.displayName));
                        break;
                    }

                    case 406:
                    {
                        Entry entry = (Entry)param1;
                        BodyContent info = SmsHelper.buildDetails(entry);
                        AlertDialog alert = new AlertDialog("View Detail");
                        alert.setContent(info);
                        alert.setCommand(new CommandBar(2, this,
                            1, "Ok", 0,
                            "", 0,
                            "", 0,
                            null, 1));
                        DialogManager.getInstance().showDialog(alert);
                        break;
                    }

                    default:
                        break;
                }
                break;
            }

            case 5000132:
                switch (eventCode) {
                    case 101:
                        // Code 101 is answered with 1 and not forwarded.
                        return 1;

                    case 102:
                    case 103:
                    case 10200:
                    case 10201:
                    case 10202:
                        // Re-posted with the same arguments so the 90005 branch does the screen
                        // work.
                        AppMidlet.getInstance().postToUi(this, 90005, eventCode, intParam, intParam2, param1, param2, param3);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
        return 0;
    }
}
