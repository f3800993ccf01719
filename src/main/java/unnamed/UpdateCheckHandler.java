/*
 * Answers commands from the error dialog that ConnectingController builds. Command 103 reads
 * build.prop char key 500. 'A' or 'B' shows the text at key 506 with an Ok command id 5000, 'D'
 * shows key 502 with a plain Ok, and anything else opens activity 8002. Command 5000 opens
 * activity 8002 with ActionRequest 1001, and any event type other than 900000 returns 0 at once.
 */
package unnamed;

class UpdateCheckHandler implements Element {
  /**
   * The controller argument is not stored.
   */
  UpdateCheckHandler(ConnectingController loginController2) {
  }

  public int handleEvent(int type, int param0, int param1, int param2, Object o0, Object o1,
      Object o2) {
    switch (type) {
    case 900000: {
      switch (param0) {
      case 103: {
        Config buildConfig = (Config) Utils.getAttribute("build.prop");
        // The ' ' default falls through to the last branch, which opens activity 8002 with no
        // request.
        char action = buildConfig.getChar(500, ' ');
        if (action == 'A' || action == 'B') {
          String message = buildConfig.getString(506, "");
          AlertDialog alert = new AlertDialog("Info");
          alert.setMessage(message);
          alert.setCommand(new CommandBar(2, this, 3, "Ok",
              5000, "", 0, "Cancel", 0, null, 1));
          DialogManager.getInstance().showDialog(alert);
        } else if (action == 'D') {
          String message = buildConfig.getString(502, "");
          AlertDialog alert = new AlertDialog("Info");
          alert.setMessage(message);
          alert.setCommand(new CommandBar(2, this, 1, "Ok",
              0, "", 0, "Cancel", 0, null, 1));
          DialogManager.getInstance().showDialog(alert);
        } else {
          AppMidlet.getInstance().openActivity(8002, (Object) null);
        }
        break;
      }
      }
      break;
    }
    default:
      return 0;
    }
    // Reached only for type 900000, since the default case returns; 5000 is the id this handler
    // gave the 'A'/'B' alert's Ok, whose commands come back here.
    switch (param0) {
    case 5000: {
        AppMidlet.getInstance().openActivity(8002,
            new ActionRequest(1001, null));
      break;
      }
    }
    return 0;
  }
}
