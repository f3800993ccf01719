/*
 * Drives the server settings screen. On event 100 it shows screen 6 and, when the form's state is
 * 1, loads the settings from ConfigStorage slot 1 and hands that same Config to the form. Command
 * events (900000) from the form then either save that Config back to slot 1 or cancel. Both paths
 * leave through command 9000, and every path returns 0.
 */
package unnamed;

public class ServerConfigController extends ScreenBase
{
    /**
     * The Config the form edits and Save writes, so the two must stay the same object.
     */
    private Config serverSettings;

    public final int handleEvent(int event, int code, int param1, int param2, Object data, Object text, Object extra)
    {
        switch (event)
        {
            case 100:
            {
                ServerSettingsForm settingsForm = (ServerSettingsForm)ScreenBase.showScreen(6, true);
                // Settings are loaded only when the state is 1. Otherwise serverSettings keeps
                // whatever it held before.
                if (settingsForm.state == 1)
                {
                    try
                    {
                        serverSettings = ConfigStorage.load(1);
                    }
                    catch (StoreException e)
                    {
                        // settings that can't be read show as empty
                        serverSettings = new Config();
                    }

                    settingsForm.setTarget(this);
                    settingsForm.settingsForm.setConfig(serverSettings);
                }
                break;
            }

            case 900000:
            {
                switch (code)
                {
                    // Save writes the buffer handed to the form, then closes through command
                    // 9000. A store failure is shown and the screen stays open.
                    case 10:
                    {
                        try
                        {
                            ConfigStorage configStorage = (ConfigStorage)ServiceLocator.get("service.configuration");
                            configStorage.save(1, this.serverSettings);
                        }
                        catch (StoreException e)
                        {
                            AlertDialog alert = new AlertDialog("Error");
                            alert.setMessage("The server settings cannot be saved.");
                            alert.setButtons(this, 1, "Ok", 0, "", 0, "", 0);
                            DialogManager.getInstance().showDialog(alert);
                            return 0;
                        }

                        AppMidlet.getInstance().runCommand(9000, null);
                        return 0;
                    }

                    // Cancel closes through command 9000 without writing to storage.
                    case 11:
                    AppMidlet.getInstance().runCommand(9000, null);
                    return 0;

                    default:
                    return 0;
                }
            }

            default:
            break;
        }

        return 0;
    }
}
