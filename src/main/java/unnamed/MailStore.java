/*
 * A Config subclass that also carries a feed item and a message list. folderIdOf maps folder names
 * to numbers.
 */
package unnamed;

public final class MailStore extends Config
{
    public FeedItem feedItem;
    public ItemList messages;

    /**
     * "mail" through "outbox" map to 0 to 5. Any other name, including null, gives -1.
     */
    public static int folderIdOf(String id)
    {
        if ("mail".equals(id))
        {
            return 0;
        }

        if ("usr".equals(id))
        {
            return 1;
        }

        if ("sys".equals(id))
        {
            return 2;
        }

        if ("draft".equals(id))
        {
            return 3;
        }

        if ("sent".equals(id))
        {
            return 4;
        }

        if ("outbox".equals(id))
        {
            return 5;
        }

        return -1;
    }

    static
    {
        String[] folders = {"mail", "usr", "sys", "draft", "sent", "mail", "mail", "mail"};
    }
}
