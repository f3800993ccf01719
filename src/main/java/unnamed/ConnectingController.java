/*
 * Runs the connect-and-login flow on a RouteScreen. Event 100 shows that screen, makes this
 * controller its target when its state is 1, and registers on the dispatcher bus. Bus events of
 * type 900002 bring errors (10001/10002), a login prompt (10003) and progress (10005), while
 * dialog commands arrive as type 900000. finishLogin saves the login flags, unregisters, sets
 * reconnecting and resets the session. After that, each 900001/101 from the route screen's
 * animation resets it again, and the cancel ids 102 and 590065 unregister, reset the service and
 * run command 9000.
 */
package unnamed;

public class ConnectingController extends ScreenBase {

  /**
   * Cleared on event 100 and set by finishLogin; while it is true, each 900001 with param 101
   * calls resetSession.
   */
  private boolean reconnecting;
  /**
   * Holds the Accept/Reject dialog from case 10003 so a repeated 10003 does not open a second one;
   * cleared when command 101 or 104 arrives.
   */
  private AlertDialog alertDialog;

  @Override
  public int handleEvent(final int type, final int param, final int mask, final int value,
      final Object o1, final Object o2, final Object o3) {
    switch (type) {
    case 100: {
      reconnecting = false;
      RouteScreen routeScreen = (RouteScreen) ScreenBase.getScreen(5, true);
      // Only in state 1 does this controller become the target, so the route screen's forwarded
      // commands and frame-0 ticks reach this handler.
      if (routeScreen.state == 1) {
        routeScreen.setTarget(this);
      }
      DialogManager.getInstance().show(routeScreen.getView());
      ServiceDispatcher dispatcher = (ServiceDispatcher) ServiceLocator
          .get("service.dispatcher");
      // This registration is what delivers the 900002 events below; the cancel path and
      // finishLogin both remove it again.
      dispatcher.bus.addListener(this);
      break;
    }

    case 900000: {
      switch (param) {
      case 101: {
        alertDialog = null;
        finishLogin();
        break;
      }
      // 590065 is the id given to the route screen's Cancel command, and 102 is one of the ids
      // passed to the case 10003 dialog, so both end up here.
      case 102:
      case 590065: {
        ServiceDispatcher dispatcher = (ServiceDispatcher) ServiceLocator
            .get("service.dispatcher");
        dispatcher.bus.removeListener(this);
        ServiceHandle servHandle = (ServiceHandle) ServiceLocator.get("app.serv");
        servHandle.reset();
        AppMidlet.getInstance().runCommand(9000,
            new ActionRequest(10202, null));
        AppMidlet.releaseIds(5, 5);
        break;
      }
      case 104: {
        alertDialog = null;
        break;
      }
      }
      break;
    }

    case 900001: {
      switch (param) {
      case 101: {
        // The route screen sends 900001/101 each time its sprite is back at frame index 0, so
        // after finishLogin the session is reset once per animation loop.
        if (reconnecting) {
          resetSession();
        }
        break;
      }
      }
      break;
    }

    case 900002: {
      switch (param) {
      case 10001:
      case 10002: {
        final String message = (String) o1;
        notifyState(590065);
        int okButton;
        int yesButton;
        // Mask 5 gives button type 3 with id 103, which UpdateCheckHandler acts on; any other mask
        // gives type 1 with id 0, e.g. mask 2 yields (1, 0).
        switch (mask) {
        case 5:
          okButton = 3;
          yesButton = 103;
          break;
        default:
          okButton = 1;
          yesButton = 0;
          break;
        }
        // The error dialog's commands go to this handler, not to this controller's 900000 case, so
        // they never trigger the cancel or finishLogin paths.
        final UpdateCheckHandler handler = new UpdateCheckHandler(this);
        AlertDialog dialog = new AlertDialog("Error");
        dialog.setMessage(message);
        dialog.setCommand(new CommandBar(2, handler, okButton, "Ok", yesButton, "",
            0, "Cancel", 0, null, 1));
        DialogManager.getInstance().showDialog(dialog);
        break;
      }
      case 10003: {
        Config dataMap = ConfigStore.load(1, null);
        String username = dataMap.getString("login".hashCode(), "");
        final Config loginMap = (Config) ServiceLocator.get("datamap.ui.login");
        // Compares the name saved in config store 1 with the name in the UI login map.
        boolean mismatch = !loginMap.getString("login".hashCode(), "").equals(username);
        // Example: saved "a" and entered "b" gives a mismatch; because "a" is non-empty, avatar
        // frame 404 is reset and Session cleared, and any mismatch sets toc.ok to 0 so the dialog
        // below appears.
        if(mismatch) {					
          if (!dataMap.getString("login".hashCode(), "").equals("")) {
            ImageBank imageBank = ImageBank.getBank("user");
            imageBank.putFrame(404,
                XmlReader.createImage("/avatar2.png"));
            Session.clear();
          }
          dataMap.set("toc.ok".hashCode(), 0);
        }
        int loginOk = dataMap.getInt("toc.ok".hashCode(), 0);
        // With toc.ok at 0 the dialog is shown, using o2 as its text; any other value finishes the
        // login at once.
        if(0 == loginOk) {
          if (alertDialog == null) {
            alertDialog = new AlertDialog("Info");
            alertDialog.setMessage((String) o2);
            // Ids 101, 104 and 102 passed here are the ones the 900000 case handles: 101 finishes
            // login, 104 only drops the dialog, and 102 cancels.
            alertDialog.setCommand(new CommandBar(2, this,
                3, "Accept", 101, "", 104, "Reject",
                102, null, 1));
            DialogManager.getInstance().showDialog(alertDialog);
          }
        } else {
          finishLogin();
        }
        break;
      }
      case 10005: {
        // With mask 25, only a value of 0 or less shows the cannot-connect alert and a positive
        // value does nothing. Any other mask sets routing, which is true only for 26, and repaints
        // so RouteScreen redraws its status text.
        if (mask == 25) {
          if(value <= 0) {
            notifyState(590065);
            AlertDialog alert = new AlertDialog("Info");
            alert.setMessage("The application cannot connect to server, might be caused by network issue. Please try again later");
            alert.setCommand(new CommandBar(2, this, 1, "Ok",
                0, "", 0, "", 0, null, 1));
            DialogManager.getInstance().showDialog(alert);
          }
        } else {
          RouteScreen routeScreen = (RouteScreen) ScreenBase.getScreen(5, true);
          boolean routing = (mask == 26);
          routeScreen.routing = routing;
          routeScreen.routeCanvas.repaint();
        }
        break;
      }
      case 10015: {
        System.out.println("o1 = "+o1);
        break;
      }
      }
      break;
    }

    default:
      break;
    }
    return 0;
  }

  /**
   * Static and touches no controller state; it clears the temporary login map, runs command 1 and
   * starts the notification screen.
   */
  private static void resetSession() {
    ServiceLocator.put("temp.login.map", null);
    AppMidlet.getInstance().runCommand(1, null);
    AppMidlet.releaseIds(5, 5);
    NotificationScreen notificationScreen = (NotificationScreen) ServiceLocator
        .get("ui.service.notification");
    notificationScreen.start();
  }

  /**
   * Sets toc.ok to 1 in the UI login map, saves the map to store 1 and removes it from the
   * locator. It then unregisters, sends event 1004 to the service handler and starts the reconnect
   * cycle.
   */
  private void finishLogin() {
    Config loginMap = (Config) ServiceLocator.get("datamap.ui.login");
    loginMap.set("toc.ok".hashCode(), 1);

    final int autoLoginHash = "autologin".hashCode();
    final int savePassHash = "savepassword".hashCode();
    // The default of -1 separates an unset flag from a stored 0 or 1, so only missing flags are
    // filled with 0.
    if (-1 == loginMap.getInt(autoLoginHash, -1)) {
      loginMap.set(autoLoginHash, 0);
    }
    if (-1 == loginMap.getInt(savePassHash, -1)) {
      loginMap.set(savePassHash, 0);
    }
    ConfigStore.save(1, loginMap);
    ServiceLocator.put("datamap.ui.login", null);
    ServiceDispatcher dispatcher = (ServiceDispatcher) ServiceLocator
        .get("service.dispatcher");
    dispatcher.bus.removeListener(this);
    ServiceHandle conn = (ServiceHandle) ServiceLocator.get("app.serv");
    conn.handler.handleEvent(1004, 0, 0, 0, null, null, null);
    // Set before resetSession so the later 900001/101 ticks keep resetting the session.
    reconnecting = true;
    resetSession();
  }
}
