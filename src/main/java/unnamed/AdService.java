package unnamed;

/**
 * The ad image store ("ads.locator", AdImageLoader): hands an ad's image bytes to the owner.
 */
public interface AdService extends Element {
    /**
     * The owner gets 900001 with tag as code and the image in a ByteBuffer (obj1).
     */
    public void loadAdImage(long imageId, Element owner, int tag);
}
