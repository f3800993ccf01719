package unnamed;

/**
 * Interface that specifies the behavior of the LoginView screen.
 */
public interface LoginView {

    /**
     * Sets the login data shown on the screen.
     * 
     * @param loginData data representing login id and password
     */
    public void setLoginData(Config loginData);

    /**
     * Updates the LoginView screen from its login data.
     */
    public void updateView();
}
