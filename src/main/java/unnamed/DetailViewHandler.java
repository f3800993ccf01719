package unnamed;

public class DetailViewHandler extends ScreenBase {
	public final int handleEvent(int event, int code, int param1, int param2, Object data, Object data1, Object data2) {
		switch (event) {
			case 100:
				// Event 100 expects an ActionRequest whose objArgs hold the title, then the URL. A
				// failed load is only logged, and the screen is still shown.
				DetailForm detailform = (DetailForm)ScreenBase.getScreen(90000, true);
				detailform.setTarget(this);
				ActionRequest request = (ActionRequest)data;
				String title = (String) request.objArgs[0];
				String url = (String) request.objArgs[1];
				detailform.titleLabel.setText(title);
				try {
					detailform.body.load(new BodyContent(url));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				DialogManager.getInstance().show(detailform.getView());
				break;
			case 900000:
				switch (code) {
					case 20020:
						// Back (20020) closes the activity and releases id 90000.
						AppMidlet.getInstance().closeActivity(null);
						AppMidlet.releaseIds(90000, 90000);
						break;
				}
				break;
		}
		return 0;
	}
}
