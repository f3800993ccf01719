package unnamed;

/**
 * Stores the parts MessageBuilder has no type code of its own for: local files (FileEntry) the
 * user attached, kept by their path so the mail can be read again from the Outbox or Drafts.
 */
public final class PartCodec {

    public final Object decodePart(String data) {
        return FileEntry.create("", data);
    }

    public final String encodePart(Object part) {
        return ((FileEntry) part).path;
    }

    public final int partSize(Object part) {
        return ((FileEntry) part).size();
    }

    public final String nameOf(Object part) {
        return ((FileEntry) part).getFile();
    }

    /**
     * Called once compose is done with a part; a file holds nothing open between reads, so it
     * stays as it is for the mailer to read.
     */
    public final void release(Object part) {
    }
}
