package unnamed;

/**
 * One ad: its image record in "ads_image" and the address it opens.
 */
public final class AdEntry {
    public long imageId;
    public String url;
}
