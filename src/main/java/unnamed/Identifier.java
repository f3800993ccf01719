package unnamed;

/**
 * The id of one call or SMS as the server keeps it ("aid" of cpr and cpq).
 */
public final class Identifier {
    private final String id;

    public Identifier(String id) {
        this.id = id;
    }

    public final String toString() {
        return id;
    }
}
