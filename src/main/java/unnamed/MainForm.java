/*
 * Builds a screen from a header, plugin rows added by ServerEndpoint, a status label and a
 * scrolling FormContainer that its owner fills. setItems replaces all rows and resets layout and
 * selection, while appendItems keeps the existing rows; both refresh afterwards. The Back command
 * sends 10001.
 */
package unnamed;

public class MainForm extends Screen {

	public MainForm() {
		Header header = FormFactory.createPage(this);

		statusLabel = new InfoLabel("", 0, 0xffffff);
		statusLabel.setStyle(false, true);
		statusLabel.icon = ImageCache.loadImage("/label.png").image;

		contentForm = new FormContainer();
		contentForm.setConfig(new Config());
		((Host) contentForm).owner = this;

		ScrollPane scroller = new ScrollPane(contentForm);

		layout = new Form(new FormLayout());
		layout.add(header, "", 0);
		ServerEndpoint.addPlugins(layout);
		layout.add(statusLabel, "", 0);
		layout.add(scroller, "", 1);
		layout.setFocus(scroller);

		layout.commandBar = (new CommandBar(1, this, 7, "", -1, "Edit", -1, "Back", 10001, null, 1));
	}

	public int handleEvent(int event, int code, int param1, int param2, Object data, Object data1, Object data2) {
		switch (event) {
			case 90006:
				switch (code) {
					case 300:
						if (super.target != null) {
							// Code 300 reaches the target as event 900000, with param1 moved into
							// the code slot and 300 passed as param1.
							super.target.handleEvent(900000, param1, code, param2, data, data1, data2);
						}
						break;
					case 301:
						// Before 301 is forwarded unchanged, the current config, if one was set,
						// gets key 2147483646 set to 1.
						if (config != null) {
							config.set(2147483646, 1);
						}
						if (super.target != null) {
							super.target.handleEvent(event, code, param1, param2, data, data1, data2);
						}
						break;
					default:
						return super.handleEvent(event, code, param1, param2, data, data1, data2);
				}
				break;
			default:
				return super.handleEvent(event, code, param1, param2, data, data1, data2);
		}
		return 0;
	}

	public final Form getView() {
		return layout;
	}

	/**
	 * The config is kept here for code 301 and also handed to the container, which is then
	 * refreshed.
	 */
	public final void setConfig(Config config) {
		this.config = config;
		contentForm.setConfig(config);
		contentForm.refresh();
	}

	public final void setTitle(String title) {
		statusLabel.setText(title);
	}

	public final void setItems(Host[] items) {
		contentForm.items.removeAllElements();
		((Form) contentForm).layout.reset();
		contentForm.setSelectedIndex(0);
		for (int i = 0; i < items.length; i++) {
			contentForm.addItem(items[i]);
		}
		contentForm.refresh();
	}

	public final void appendItems(Host[] items) {
		contentForm.addItems(items);
		contentForm.refresh();
	}

	public final void relayout() {
		contentForm.relayout();
	}

	private InfoLabel statusLabel;
	public FormContainer contentForm;
	public Form layout;
	public Config config;
}
