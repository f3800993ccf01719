package unnamed;

/**
 * Loads server settings record 1 into screen 6 and saves it on Save.
 */
public class ServerConfigController extends ScreenBase
{
    private Config serverSettings;

    public final int handleEvent(int event, int code, int param1, int param2, Object data, Object text, Object extra)
    {
        switch (event)
        {
            case 100:
            {
                ServerSettingsForm settingsForm = (ServerSettingsForm)ScreenBase.showScreen(6, true);
                if (settingsForm.state == 1)
                {
                    try
                    {
                        ServiceLocator.get("service.configuration");
                        // A load failure is ignored, so the form gets whatever serverSettings
                        // already held, which is null the first time.
                        serverSettings = ConfigStorage.load(1);
                    }
                    catch (StoreException ignored)
                    {
                    }

                    settingsForm.setTarget(this);
                    Config config = serverSettings;
                    FormContainer formContainer = settingsForm.settingsForm;
                    formContainer.setConfig(config);
                }
                break;
            }

            case 900000:
            {
                switch (code)
                {
                    // Save writes the buffer handed to the form. A store failure is ignored and
                    // the screen still closes through command 9000.
                    case 10:
                    {
                        try
                        {
                            ConfigStorage configStorage = (ConfigStorage)ServiceLocator.get("service.configuration");
                            configStorage.save(1, this.serverSettings);
                        }
                        catch (StoreException ignored)
                        {
                        }

                        GameMidlet.getInstance().runCommand(9000, null);
                        return 0;
                    }

                    case 11:
                    // Cancel closes without writing to storage.
                    GameMidlet.getInstance().runCommand(9000, null);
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
