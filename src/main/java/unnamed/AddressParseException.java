package unnamed;

/**
 * A list of addresses that did not parse throughout (EmailAddress.parse); addresses holds those
 * that did.
 */
public final class AddressParseException extends Exception {
    public EmailAddress[] addresses;

    public AddressParseException(String message, EmailAddress[] addresses) {
        super(message);
        this.addresses = addresses;
    }
}
