/*
 * Builds a form whose only element is a HeaderBackground, which also serves as the form's header;
 * getView returns that form.
 */
package unnamed;

public class StartupScreen extends Screen {

	private Form navigator;

	public StartupScreen() {

		HeaderBackground header = new HeaderBackground();
		navigator = new Form(new FormLayout());
		navigator.add(header, "", 1);
		navigator.setHeader(header);
	}

	@Override
	public Host getView() {
		return navigator;
	}
}
