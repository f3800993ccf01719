package unnamed;

/**
 * Screen 9001, the LoginView of LoginController: login id, password, the save-password and
 * auto-login toggles and a sign-in button, all on the login data (keys are the hash codes
 * LoginController uses). Its menu sends the controller's commands: 101 sign in, 100 renewal,
 * 4381290 register, 102 server settings, 103 exit; form events (90006) go to the controller too.
 */
public class LoginScreen extends Screen implements LoginView {

    private Form layout;
    private FormContainer loginForm;

    public LoginScreen() {
        Header header = FormFactory.createPage(this);
        FieldFormLayout formLayout = new FieldFormLayout();
        loginForm = new FormContainer(formLayout);
        loginForm.setConfig(new Config());
        loginForm.owner = this;
        loginForm.addItem(FormItem.newItemWithLimit(LoginController.LOGIN_KEY, "Login ID", 50, 0));
        loginForm.addItem(FormItem.newFlaggedItem(LoginController.PASSWORD_KEY, "Password", "", AbstractItemView.HINT_NONE));
        loginForm.addItem(FormItem.newToggleItem("savepassword".hashCode(), "Save password"));
        loginForm.addItem(FormItem.newToggleItem("autologin".hashCode(), "Auto login"));
        loginForm.addItem(FormItem.newCommandItem("signin".hashCode(), "Sign in"));

        ScrollPane scroller = new ScrollPane(loginForm);
        layout = new Form(new FormLayout());
        layout.add(header, "", 0);
        layout.add(scroller, "", 1);
        layout.setFocus(scroller);

        MenuNode menu = new MenuNode("Options", new MenuNode[]{
            new MenuNode("Sign in", 101),
            new MenuNode("Register", 4381290),
            new MenuNode("Renewal", 100),
            new MenuNode("Server settings", 102),
            new MenuNode("Exit", 103)}, true);
        layout.commandBar = new CommandBar(1, this, 7, "", 2, "Edit", -1, "Exit", 103, menu, 1);
    }

    public Host getView() {
        return layout;
    }

    public int handleEvent(int event, int code, int param1, int param2, Object data, Object data1, Object data2) {
        switch (event) {
            case 90006:
                // item activations (300) and changed toggles (301)
                if (target != null) {
                    return target.handleEvent(event, code, param1, param2, data, data1, data2);
                }
                return 0;
            default:
                return super.handleEvent(event, code, param1, param2, data, data1, data2);
        }
    }

    public final void setLoginData(Config loginData) {
        loginForm.setConfig(loginData);
    }

    public final void updateView() {
        loginForm.refresh();
    }
}
