package unnamed;

/**
 * Stands in for the ad network's client (not available): a fetched ad, an Image or a String.
 */
public final class AdContent {
    private Object content;

    public AdContent(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
