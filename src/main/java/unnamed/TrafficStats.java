/*
 * Byte counters; AboutScreen shows downloaded and uploaded through Formatter.formatSize.
 */
package unnamed;

public final class TrafficStats {

    public int downloaded;
    public int uploaded;
    public int downloadedTotal;
    public int uploadedTotal;
}
