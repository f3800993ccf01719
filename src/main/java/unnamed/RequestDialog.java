/*
 * Shows a waiting message for a server request and listens on the handle's request. Event 900001
 * with code 9000 is relayed to the UI thread as 90005: param1 2 swaps in a slow-server text (121),
 * and param1 3 closes the dialog (122).
 */
package unnamed;

public final class RequestDialog extends AlertDialog {

	public RequestDialog(ResourceHandle handle, String title) {
		super(title);
		resource = handle;
		resource.request.addListener(this);
		setMessage("Requesting to server");
	}

	public final int handleEvent(int evt, int code, int param1, int param2, Object data, Object data1, Object data2) {
		switch (evt) {
			case 90005:
				switch (code) {
					case 121:
						setMessage((String) data);
						break;
					case 122:
						DialogManager.getInstance().closeDialog(this);
					default:
						break;
				}
				break;

			case 900000:
				resource.cancel();
				DialogManager.getInstance().closeDialog(this);
				// Any command cancels the request, closes the dialog and passes the command to the
				// owner, with the dialog's userData in place of data.
				return super.owner.handleEvent(evt, code, param1, param2, userData, data1, data2);
			case 900001:
				switch (code) {
					case 9000:
						switch (param1) {
							case 2:
								AppMidlet.getInstance().postToUi(this, 90005, 121, 0, 0, "Server may not responding to your request.", null, null);
								break;
							case 3:
								AppMidlet.getInstance().postToUi(this, 90005, 122, 0, 0, null, null, null);
							default:
								break;
						}
						break;
					default:
						return super.handleEvent(evt, code, param1, param2, data, data1, data2);
				}
				break;
			default:
				return super.handleEvent(evt, code, param1, param2, data, data1, data2);
		}
		return 0;
	}

	private ResourceHandle resource;
}
