package unnamed;

/**
 * Phone numbers and history details for the SMS screens. A screen opens a session while it shows
 * and closes it when done; while any session is open the helper keeps one text buffer for the
 * numbers and details it builds.
 */
public final class SmsHelper {
    private static int sessions;
    private static StringBuffer buffer;

    public static synchronized void openSession() {
        if (sessions++ == 0) {
            buffer = new StringBuffer();
        }
    }

    public static synchronized void closeSession() {
        if (sessions > 0 && --sessions == 0) {
            buffer = null;
        }
    }

    private static StringBuffer buffer() {
        if (buffer == null) {
            return new StringBuffer();
        }
        buffer.setLength(0);
        return buffer;
    }

    /**
     * A recipient for the number as typed: spaces, dashes and brackets are dropped, a leading "00"
     * becomes "+", and a number without "+" is taken as local and gets "+" and countryCode.
     * altNumber tells which it was, "Local" or "International".
     */
    public static synchronized Recipient parseRecipient(String text, int countryCode) {
        StringBuffer sb = buffer();
        String number = text == null ? "" : text.trim();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if ((c >= '0' && c <= '9') || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        number = sb.toString();
        Recipient recipient = new Recipient();
        if (number.startsWith("00")) {
            number = "+" + number.substring(2);
        }
        if (number.startsWith("+") || number.length() == 0) {
            recipient.altNumber = "International";
        } else {
            number = "+" + countryCode + number;
            recipient.altNumber = "Local";
        }
        recipient.number = number;
        return recipient;
    }

    /**
     * The View Detail text of a history row.
     */
    public static synchronized BodyContent buildDetails(Entry entry) {
        StringBuffer sb = buffer();
        if (Utils.isNotEmpty(entry.displayName)) {
            sb.append(entry.displayName).append('\n');
        }
        sb.append(entry.address).append('\n');
        sb.append(DateUtil.format(2, entry.timestamp)).append('\n');
        if (entry.duration.length() > 0) {
            sb.append("Duration: ").append(entry.duration).append('\n');
        }
        int index = CodeMapper.indexOfPrimary(entry.statusCode);
        sb.append("Status: ").append(index == -1 ? String.valueOf(entry.statusCode) : UiStrings.smsResultMessages[index]).append('\n');
        sb.append(Utils.isNotEmpty(entry.remark) ? entry.remark : "No remark from service");
        return new BodyContent(sb.toString());
    }
}
