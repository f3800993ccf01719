package unnamed;

/**
 * The server's report on a message (type 3) or call (type 2) sent to name: status is its result
 * code. formatAddress gives the "Name <address>" form of a mail address.
 */
public class DeliveryReport {

	public int type;
	public int status;
	public String name;

	/**
	 * Returns a string in either of the following formats: Name <name@domain> or name@domain
	 */
	public static String formatAddress(String address, String displayName) {
		StringBuffer buffer = new StringBuffer();
		// An empty address takes the display name as the address, which produces the bare form.
		if ("".equals(address)) {
			address = displayName;
			displayName = "";
		}
		if (!"".equals(displayName)) {
			// Names containing a comma are quoted, so the comma is not read as a separator; for
			// example: "Doe, J" <j@x>.
			if(displayName.indexOf(",") != -1)
				buffer.append('"');
			buffer.append(displayName);
			if(displayName.indexOf(",") != -1)
				buffer.append('"');
			buffer.append(" <").append(address).append(">");
		} else {
			buffer.append(address);
		}
		return buffer.toString();
	}

	public DeliveryReport() {
	}

	public DeliveryReport(int type, int status, String address) {
		this.type = type;
		this.status = status;
		this.name = address;
	}
}
