package unnamed;

/**
 * <p>Регистрация службы мгновенных сообщений в одном из девяти слотов {@link ImServiceRegistry}.
 * Пустой слот (null) означает, что служба не зарегистрирована.</p>
 */
public final class ServiceSlot {
    /** Состояние присутствия, индекс в UiStrings.presenceNames (0 - не в сети). */
    public int status;
    /** Имя, под которым учетная запись зарегистрирована в службе. */
    public String login;
}
