/*
 * Maps calling codes to country names: the constructor reads NAMES two entries at a time into a
 * Config keyed by the code as an int, and nameOf looks a code up there.
 */
package unnamed;

/**
 * The countries offered for the mobile number, by international calling code.
 */
public final class CountryList {
    /**
     * Entries alternate code string and name, so the length must stay even.
     */
    private static final String[] NAMES = {
        "1", "USA / Canada", "7", "Russia", "20", "Egypt", "27", "South Africa", "30", "Greece",
        "31", "Netherlands", "32", "Belgium", "33", "France", "34", "Spain", "39", "Italy",
        "41", "Switzerland", "44", "United Kingdom", "46", "Sweden", "49", "Germany", "52", "Mexico",
        "55", "Brazil", "60", "Malaysia", "61", "Australia", "62", "Indonesia", "63", "Philippines",
        "64", "New Zealand", "65", "Singapore", "66", "Thailand", "81", "Japan", "82", "South Korea",
        "84", "Vietnam", "86", "China", "90", "Turkey", "91", "India", "92", "Pakistan",
        "852", "Hong Kong", "880", "Bangladesh", "886", "Taiwan", "966", "Saudi Arabia",
        "971", "United Arab Emirates"};

    /** Calling code to country name. */
    public Config entries = new Config();

    public CountryList() {
        for (int i = 0; i < NAMES.length; i += 2) {
            // For example "44" becomes key 44 with value "United Kingdom".
            entries.setString(Integer.parseInt(NAMES[i]), NAMES[i + 1]);
        }
    }

    public final String nameOf(int code) {
        // An unknown code gives "".
        return entries.getString(code, "");
    }
}
