package unnamed;

public class DetailForm extends Screen {

	public DetailForm() {

		Header header = FormFactory.createPage(this);
		titleLabel = new InfoLabel("", 0, 0xffffff);
		titleLabel.setStyle(false, true);
		titleLabel.icon = ImageCache.loadImage("/label.png").image;

		body = new Body();
		body.content.setMargin(4);
		((Host) body).owner = this;

		ScrollPane scroller = new ScrollPane(body);


		navigator = new Form(new FormLayout());
		navigator.add(header, "", 0);
		navigator.add(titleLabel, "", 0);
		navigator.add(scroller, "", 1);
		navigator.setFocus(scroller);

		// The only command is Back, sending 20020, which DetailViewHandler handles by closing this
		// screen.
		navigator.commandBar = (new CommandBar(1, this, 2, "", -1, "", -1, "Back", 20020, null, 1));
	}

	public final Host getView() {
		return navigator;
	}

	private Form navigator;
	/**
	 * Package-visible so DetailViewHandler can set the title and load the URL.
	 */
	Body body;
	InfoLabel titleLabel;

}
