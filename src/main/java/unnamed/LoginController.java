/*
 * Drives the login screen. Event 100 loads or creates the stored login settings, fills in
 * defaults, shows the screen and may sign in automatically once. Event 105 with 8001 or 8002 (the
 * activity ids this class opens) reloads the stored settings. Event 90006 reacts to form items,
 * and 900000 handles command-bar actions and dialog replies. Settings are shared through
 * ServiceLocator under "datamap.ui.login", and the "temp.login.map" Hashtable maps a login id to
 * the ServerEndpoint that login() connects to. login() depends on event 100 having set loginData
 * and created that map.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * The controller class that controlls the LoginView screen.
 */
public class LoginController extends ScreenBase {
	/**
	 * Login settings shown on the LoginView screen.
	 */

	private Config loginData;
	/**
	 * Config keys are the int hash codes of these names, so every setting is stored and read under
	 * an int key.
	 */
	public static final int LOGIN_KEY = "login".hashCode();
	public static final int PASSWORD_KEY = "password".hashCode();
	private static int SAVE_PASSWORD_KEY = "savepassword".hashCode();
	private static int AUTO_LOGIN_KEY = "autologin".hashCode();
	private static int WORK_OFFLINE_KEY = "workoffline".hashCode();
	private static int DOMAIN_KEY = "domain".hashCode();
	private static int SIGN_IN_KEY = "signin".hashCode();
	/**
	 * Set only when the stored settings are empty. It triggers the account question dialog and
	 * skips the credential-change confirmation in 101.
	 */
	private boolean firstRun;
	/**
	 * Static, so the one-time auto-login is remembered across controller instances; login() and
	 * the auto-login branch both clear it.
	 */
	private static boolean autoLoginPending = true;

	/**
	 * {@inheritDoc}
	 */

	public final int handleEvent(int category, int messageType, int itemId,
			int itemCount, Object key, Object promptedUrl, Object actionUrl) {
		switch (category) {
		case 100:
			// Show the login screen

			// Initialize the temporary map from login id to the stored
			// server endpoint
			Hashtable tempLoginMap;
			// On first creation tempLoginMap stays null here, which is why the else branch below
			// fetches the map again before putting into it.
			if ((tempLoginMap = (Hashtable) ServiceLocator.get("temp.login.map")) == null)
				ServiceLocator.put("temp.login.map", new Hashtable());

			Screen loginScreen = ScreenBase.showScreen(9001, true);

			// Settings cached in ServiceLocator are reused, and store 1 is read only when nothing
			// is cached.
			loginData = (Config) ServiceLocator.get("datamap.ui.login");
			if (null == loginData) {
				loginData = ConfigStore.load(1, loginData);
				// An empty store means nothing was ever saved, which is taken as the first run.
				if (0 == loginData.size()) {
					// This is the first time the application is being run
					// on the device
					// So, set firstRun to true and show the alert asking
					// the user whether they already have an account
					firstRun = true;
					// Only the "wl" value of phone_ccode gets a non-empty default domain; any
					// other or missing value leaves it empty.
					if ("wl".equals(ServiceLocator.get("phone_ccode", "")))
						loginData.put(DOMAIN_KEY, "@hotmail.com");
					else
						loginData.put(DOMAIN_KEY, "");

				} else {
					// Settings are stored, so remember the stored server
					// endpoint
					ServiceHandle handle = (ServiceHandle) ServiceLocator
							.get("app.serv");
					// Keys 1700 and 1701 of the service config give the endpoint, and a missing
					// port reads as -1.
					String domain = handle.config.getString(1700,
							"");
					int port = handle.config.getInt(1701, -1);

					ServerEndpoint endpoint = new ServerEndpoint(domain,
							port);

					// Store the endpoint into the map against the login id,
					// so a different login id finds no stored endpoint.
					String login = loginData.getString(LOGIN_KEY, "");
					tempLoginMap = (Hashtable) ServiceLocator
							.get("temp.login.map");
					tempLoginMap.put(login, endpoint);
				}
			}
			// -1 means the flag was never stored, and both flags then default to on (1).
			if (-1 == loginData.getInt(AUTO_LOGIN_KEY, -1))
				loginData.set(AUTO_LOGIN_KEY, 1);
			if (-1 == loginData.getInt(SAVE_PASSWORD_KEY, -1))
				loginData.set(SAVE_PASSWORD_KEY, 1);

			// The No button issues 4381290, which opens signup through the 900000 branch; Yes
			// issues 0.
			if (firstRun) {
				AlertDialog infoDialog = new AlertDialog("Info");
				infoDialog.setMessage("Do you have an existing account?");
				infoDialog.setCommand(new CommandBar(
						2,
						this,
						3,
						"No", 4381290, "", 0, "Yes", 0,
						null, 1));
				DialogManager.getInstance().showDialog(infoDialog);
			}
			// Work-offline is cleared on every show, and the password is blanked unless saving
			// passwords is on.
			loginData.put(WORK_OFFLINE_KEY, "");
			if (loginData.getInt(SAVE_PASSWORD_KEY, 0) == 0)
				loginData.put(PASSWORD_KEY, "");
			ServiceLocator.put("datamap.ui.login", loginData);
			if (loginScreen.state == 1)
				loginScreen.setTarget(this);
			((LoginView) loginScreen).setLoginData(loginData);
			((LoginView) loginScreen).updateView();
			// Auto-login runs at most once while the class stays loaded, and only with auto-login
			// on and a non-empty login id.
			if (autoLoginPending
					&& loginData.getInt(AUTO_LOGIN_KEY, 0) == 1
					&& !"".equals(loginData.getString(LOGIN_KEY, ""))) {
				login();
				autoLoginPending = false;
			}
			break;
		case 105:
			switch (messageType) {
			case 8001:
			case 8002:
				// Reloads the store into the existing loginData and reapplies the same flag
				// defaults as event 100, so the screen shows the stored values.
				loginScreen = ScreenBase.showScreen(9001, true);

				loginData = ConfigStore.load(1, loginData);

				if (-1 == loginData.getInt(AUTO_LOGIN_KEY, -1))
					loginData.set(AUTO_LOGIN_KEY, 1);
				if (-1 == loginData.getInt(SAVE_PASSWORD_KEY, -1))
					loginData.set(SAVE_PASSWORD_KEY, 1);

				ServiceLocator.put("datamap.ui.login", loginData);
				((LoginView) loginScreen).setLoginData(loginData);
				((LoginView) loginScreen).updateView();
			}
			break;
		case 90006:
			switch (messageType) {
			case 300:
				// The sign-in item reaches the same 101 path as the command bar through
				// notifyState.
				if (itemId == SIGN_IN_KEY)
					notifyState(101);
				break;

			case 301:
				// previousValue is the save-password flag before this handler changes anything.
				// Example: with save-password at 0, turning auto-login on sets save-password to 1
				// and shows the warning because previousValue was 0. When the save-password item
				// reads 0, auto-login is forced to 0 and no warning appears.
				int previousValue = loginData.getInt(SAVE_PASSWORD_KEY, 0);
				int newValue = 0;
				boolean showSavePasswordWarning = false;
				if (itemId == SAVE_PASSWORD_KEY) {
					newValue = previousValue;
					if (previousValue == 0) {
						loginData.set(AUTO_LOGIN_KEY, 0);
					} else {
						showSavePasswordWarning = true;
					}
				} else if (itemId == AUTO_LOGIN_KEY) {
					newValue = 1;
					loginData.set(SAVE_PASSWORD_KEY, newValue);
					showSavePasswordWarning = previousValue == 0;
				}
				LoginView loginView = (LoginView) ScreenBase.getScreen(9001,
						true);
				loginView.updateView();
				// The warning is also skipped when the last argument is the string "1".
				if (showSavePasswordWarning && newValue == 1
						&& !"1".equals(actionUrl)) {

					String msg = "For your security, if this device is lost or stolen, go to {0} site on your browser to change your password";
					msg = Formatter.format(msg, "Windows Live Hotmail");
					AlertDialog infoDialog = new AlertDialog("Info");
					infoDialog.setMessage(msg);
					infoDialog.setCommand(new CommandBar(
							2,
							this,
							1,
							"Ok", 0, "", 0, "Cancel", 0, null, 1));
					DialogManager.getInstance().showDialog(infoDialog);
				}
				break;
			}
			break;
		case 900000:
			switch (messageType) {
			case 100: // Show the build's notice, if it has one, otherwise go on
				Config buildProperties = (Config) Utils
						.getAttribute("build.prop");
				// Build property 500 picks a category. A or B shows text 506 and Ok issues 100203,
				// which opens activity 8002. D shows text 502 with Ok issuing 0. Any other value
				// opens 8002 at once.
				char buildCategory = buildProperties.getChar(500, ' ');
				if (buildCategory == 'A' || buildCategory == 'B') {
					String msg = buildProperties.getString(506,
							"");
					AlertDialog infoDialog = new AlertDialog("Info");
					infoDialog.setMessage(msg);
					infoDialog.setCommand(new CommandBar(
							2,
							this,
							1,
							"Ok", 100203, "", 0, "Cancel", 0, null, 1));
					DialogManager.getInstance().showDialog(infoDialog);

				} else if (buildCategory == 'D') {
					String msg = buildProperties.getString(502,
							"");
					AlertDialog infoDialog = new AlertDialog("Info");
					infoDialog.setMessage(msg);
					infoDialog.setCommand(new CommandBar(
							2,
							this,
							1,
							"Ok", 0, "", 0, "Cancel", 0, null, 1));
					DialogManager.getInstance().showDialog(infoDialog);

				} else
					AppMidlet.getInstance()
							.openActivity(8002, (Object) null);
				break;

			case 101: // Login the user.
				// Nothing is sent unless both the login id and the password are non-empty.
				if ("".equals(loginData.getString(LOGIN_KEY, ""))
						|| "".equals(loginData.getString(PASSWORD_KEY, ""))) {
					AlertDialog infoDialog = new AlertDialog("Info");
					infoDialog.setMessage("Login ID or password is empty");
					infoDialog.setCommand(new CommandBar(
							2,
							this,
							1,
							"Ok", 0, "", 0, "Cancel", 0, null, 1));
					DialogManager.getInstance().showDialog(infoDialog);
				} else {
					// If the login id or the domain differs from the saved
					// one, ask for confirmation before switching.
					Config tempLoginData = new Config();
					ConfigStore.load(1, tempLoginData);
					// Confirmation is asked only after the first run, when a saved login id exists
					// and either the id or the domain differs from the screen. Ok issues 100202.
					if (!firstRun
							&& !"".equals(tempLoginData.getString(LOGIN_KEY,
									""))
							&& (!(tempLoginData.getString(LOGIN_KEY, ""))
									.equals(loginData.getString(LOGIN_KEY, "")) || !tempLoginData
									.getString(DOMAIN_KEY, "").equals(
											loginData.getString(DOMAIN_KEY, "")))) {

						AlertDialog infoDialog = new AlertDialog("Info");
						infoDialog.setMessage("Changing login credential will erase all saved data, Continue?");
						infoDialog.setCommand(new CommandBar(
								2,
								this,
								3,
								"Ok", 100202, "", 0, "Cancel", 0, null, 1));
						DialogManager.getInstance().showDialog(infoDialog);

					} else
						login();
				}
				break;

			case 102:

				AppMidlet.getInstance().runCommand(6, null);
				break;

			case 103: // Exit the application
				((MIDlet) AppMidlet.getInstance()).notifyDestroyed();
				break;

			// A connect with default arguments runs first, then login() connects again with the
			// endpoint stored for the new id, if any.
			case 100202: // Confirmed: sign in with the changed credentials
				((ServiceHandle) ServiceLocator.get("app.serv")).connection
						.connect(null, -1, null, -1, null, 0);
				login();
				break;

			case 100203:
				AppMidlet.getInstance().openActivity(8002, (Object) null);
				break;

			case 4381290: // Register a new account
				openSignup();
			}
			break;

		case 900001:
			switch (messageType) {
			case 1001:
				if ("register".equals(key))
					openSignup();
				break;
			}
			break;
		}
		return 0;
	}

	/**
	 * For "wl" the signup page opens through a platform request. Otherwise a fallback page opens
	 * when build.prop is absent, or activity 8001 when it is present. A failed platform request is
	 * ignored.
	 */
	private static void openSignup() {
		if ("wl".equals(ServiceLocator.get("phone_ccode", ""))) {
			try {
				((MIDlet) AppMidlet.getInstance())
						.platformRequest("http://signup.live.com/");
			} catch (ConnectionNotFoundException e) {
			}
		} else {
			Config properties = (Config) Utils.getAttribute("build.prop");
			if (null == properties) {
				try {
					((MIDlet) AppMidlet.getInstance())
							.platformRequest("http://www.register.example/");
				} catch (ConnectionNotFoundException ex) {
				}
			} else
				AppMidlet.getInstance().openActivity(8001, (Object) null);
		}
	}

	private void login() {
		// A sign-in by hand also ends the pending auto-login, so returning here after a refusal
		// does not sign in again by itself.
		autoLoginPending = false;
		// Ads are stopped before the connection and credentials are set up.
		AdManager adManager = (AdManager) ServiceLocator.get("bc.ads");
		adManager.stop();
		LoginConfig config = new LoginConfig();
		config.username = loginData.getString(LOGIN_KEY, "");
		config.password = loginData.getString(PASSWORD_KEY, "");
		config.domain = loginData.getString(DOMAIN_KEY, "");
		// Use the stored server endpoint for this login id, if any
		String login = loginData.getString(LOGIN_KEY, "");
		// A login id with no map entry connects without an endpoint; otherwise the stored domain
		// and port are passed. The lookup needs temp.login.map, which event 100 creates.
		ServerEndpoint endpoint = (ServerEndpoint) ((Hashtable) ServiceLocator
				.get("temp.login.map")).get(login);

		ServiceHandle handle = (ServiceHandle) ServiceLocator.get("app.serv");
		if (null == endpoint) {
			handle.connection.connect(null, -1, null, -1, null, 0);
		} else {
			handle.connection.connect(null, -1, null, -1, endpoint.domain, endpoint.port);
		}

		ServiceLocator.put("service.login", config);
		((NotificationScreen) ServiceLocator
				.get("ui.service.notification")).reset();

		// Once the connection and the service.login credentials are in place, work-offline is
		// cleared, command 5 runs and ids 9000 and 9001 are released.
		handle.connection.setWorkOffline(false);
		AppMidlet.getInstance().runCommand(5, null);
		AppMidlet.releaseIds(9000, 9001);
	}
}
