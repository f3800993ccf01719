package unnamed;

public class EmailAddress2 {

	public int type;
	public int extra;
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

	public EmailAddress2() {
	}

	public EmailAddress2(int $_type, int $_flag, String address) {
		this.type = $_type;
		this.extra = $_flag;
		this.name = address;
	}
}
