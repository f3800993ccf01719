/*
 * Constant string tables for the UI, each read by index with the index written beside every entry.
 * Callers index directly, so the order and length of each table are its contract: RouteScreen, for
 * one, reads loginStates by route status. Entries with {0} or {1} are patterns that take
 * arguments, and empty entries hold slots that show no text.
 */
package unnamed;

//#preprocess
public interface UiStrings {
	/**
	 * Eight folder titles, 0–7; each takes two arguments, {0} and {1}.
	 */
	String[] folderTitleFormats = {
	// 00
		"Inbox ({0}/{1})",
		// 01
		"Feed ({0}/{1})",
		// 02
		"Admin ({0}/{1})",
		// 03
		"Draft ({0}/{1})",
		// 04
		"Sent ({0}/{1})",
		// 05
		"Outbox ({0}/{1})",
		// 06
		"Saved ({0}/{1})",
		// 07
		"Deleted ({0}/{1})", };

	/**
	 * Twelve feature labels, indexed 0–11.
	 */
	String[] featureNames = {
	// 00
		"Mail",
		// 01
		"Mobile IM",
		// 02
		"Call",
		// 03
		"SMS",
		// 04
		"Feeds",
		// 05
		"Contact",
		// 06
		"Calendar",
		// 07
		"Task",
		// 08
		"Note",
		// 09
		"Admin",
		// 10
		"Points",
		// 11
		"Groups" };

	/**
	 * Five states, 0–4; entries 1 and 2 match loginStates, but 0 and 3 differ.
	 */
	String[] connectionStates = {
	// 00
		"Offline",
		// 01
		"Disconnecting",
		// 02
		"Connecting",
		// 03
		"Connected",
		// 04
		"Online" };

	/**
	 * Five request messages, indexed 0–4.
	 */
	String[] requestStatusMessages = {
	// 00
		"Checking connection status",
		// 01
		"Sending request",
		// 02
		"Your request will be sent shortly after reconnection",
		// 03
		"Request success",
		// 04
		"Request failed" };

	/**
	 * Index 1 is empty, so the middle level shows no label.
	 */
	String[] priorityLevels = {
	// 00
		"Low",
		// 01
		"",
		// 02
		"High" };

	/**
	 * RouteScreen indexes this by route status, so every status it can see must lie in 0–4.
	 */
	String[] loginStates = {
	// 00
		"Preparing",
		// 01
		"Disconnecting",
		// 02
		"Connecting",
		// 03
		"Signing In",
		// 04
		"Online" };

	/**
	 * Only index 0 differs from searchHints; indexes 1 and 2 are the same text.
	 */
	String[] emailPrompts = {
	// 00
		"Enter email address",
		// 01
		"Contacts search",
		// 02
		"Global List Search" };

	String[] searchHints = {
	// 00
		"Enter phone number",
		// 01
		"Contacts search",
		// 02
		"Global List Search" };

	String[] backgroundModes = {
	// 00
		"Always",
		// 01
		"Only in application",
		// 02
		"Disabled" };

	String[] vibrationModes = {
	// 00
		"Sound and vibrate",
		// 01
		"Sound only",
		// 02
		"Vibrate only",
		// 03
		"Silent" };

	/**
	 * Eight interval values from 5 to 300 are held as strings, so any caller that needs a number
	 * must convert them.
	 */
	String[] refreshIntervals = {
	// 00
		"5",
		// 01
		"10",
		// 02
		"15",
		// 03
		"30",
		// 04
		"60",
		// 05
		"120",
		// 06
		"180",
		// 07
		"300" };

	String[] groupModes = {
	// 00
		"Online/Offline",
		// 01
		"Group" };

	String[] sortModes = {
	// 00
		"By Status",
		// 01
		"Alphabetically",
		// 02
		"By Service" };

	String[] displayNameModes = {
	// 00
		"ID",
		// 01
		"Nickname" };

	String[] statusAlertModes = {
	// 00
		"Online/Offline",
		// 01
		"All Status Changes" };

	/**
	 * Index 0 is empty, so real sections start at 1.
	 */
	String[] settingsSectionTitles = {
	// 00
		"",
		// 01
		"General Settings",
		// 02
		"Email Settings",
		// 03
		"Feeds Settings",
		// 04
		"IM Settings",
		// 05
		"Admin Settings",
		// 06
		"Organizer Settings",
		// 07
		"Smart Silent Settings",
		// 08
		"Other Settings"
	};

	/**
	 * Index 0 is Sunday through 6 Saturday, the same order as dayShortNames.
	 */
	String[] dayNames = {
	// 00
		"Sunday",
		// 01
		"Monday",
		// 02
		"Tuesday",
		// 03
		"Wednesday",
		// 04
		"Thursday",
		// 05
		"Friday",
		// 06
		"Saturday" };

	String[] dayShortNames = {
	// 00
		"Sun",
		// 01
		"Mon",
		// 02
		"Tue",
		// 03
		"Wed",
		// 04
		"Thu",
		// 05
		"Fri",
		// 06
		"Sat" };

	String[] volumeLevels = {
	// 00
		"Silent",
		// 01
		"Discreet",
		// 02
		"Normal",
		// 03
		"Loud",
		// 04
		"Maximum" };

	/**
	 * 24 entries indexed by hour of day: 0 is "12:00 AM", 12 is "12:00 PM" and 13 is "01:00 PM".
	 */
	String[] hourLabels = {
	// 00
		"12:00 AM",
		// 01
		"01:00 AM",
		// 02
		"02:00 AM",
		// 03
		"03:00 AM",
		// 04
		"04:00 AM",
		// 05
		"05:00 AM",
		// 06
		"06:00 AM",
		// 07
		"07:00 AM",
		// 08
		"08:00 AM",
		// 09
		"09:00 AM",
		// 10
		"10:00 AM",
		// 11
		"11:00 AM",
		// 12
		"12:00 PM",
		// 13
		"01:00 PM",
		// 14
		"02:00 PM",
		// 15
		"03:00 PM",
		// 16
		"04:00 PM",
		// 17
		"05:00 PM",
		// 18
		"06:00 PM",
		// 19
		"07:00 PM",
		// 20
		"08:00 PM",
		// 21
		"09:00 PM",
		// 22
		"10:00 PM",
		// 23
		"11:00 PM" };

	/**
	 * {0} is used twice per entry, once as the number and once inside the suffix pattern.
	 */
	String[] newItemAlertFormats = {
	// 00
		"{0} new email alert{0,p,,s}",
		// 01
		"{0} new feed alert{0,p,,s}",
		// 02
		"{0} new admin alert{0,p,,s}" };

	String[] mailProtocolNames = {
	// 00
		"POP3",
		// 01
		"POP3 (SSL)",
		// 02
		"IMAP",
		// 03
		"IMAP (SSL)" };

	String[] securityModes = {
	// 00
		"No",
		// 01
		"SSL",
		// 02
		"TLS" };
	String[] authModes = {
	// 00
		"No Auth Required",
		// 01
		"Same with POP/IMAP",
		// 02
		"Enter Manually" };

	/**
	 * Each label takes one argument, {0}.
	 */
	String[] contactLabelFormats = {
	// 00
		"Mobile: {0}",
		// 01
		"Home: {0}",
		// 02
		"Office: {0}",
		// 03
		"Fax: {0}",
		// 04
		"Email: {0}" };

	/**
	 * Index 0 is empty; types start at 1.
	 */
	String[] transactionTypeNames = {
	// 00
		"",
		// 01
		"Transaction: Top Up",
		// 02
		"Transaction: Transfer Out",
		// 03
		"Transaction: Transfer In" };

	/**
	 * Twenty entries, 0–19; index 0 is empty and 19 is the catch-all "Other error".
	 */
	String[] smsResultMessages = {
	// 00
		"",
		// 01
		"Service unavailable",
		// 02
		"Delivered",
		// 03
		"Success",
		// 04
		"SMS Sent",
		// 05
		"Call initiated",
		// 06
		"Invalid sender number",
		// 07
		"Invalid caller number",
		// 08
		"Invalid destination number",
		// 09
		"Insufficient balance",
		// 10
		"Invalid account",
		// 11
		"Destination number is busy",
		// 12
		"Destination number no answer",
		// 13
		"Account in use",
		// 14
		"Caller hangup",
		// 15
		"Unable to reach destination number",
		// 16
		"Unable to reach caller number",
		// 17
		"Destination number did not answer",
		// 18
		"Account is not active",
		// 19
		"Other error" };

	String[] sizeNames = {
	// 00
		"Small",
		// 01
		"Medium",
		// 02
		"Large" };

	/**
	 * Index 0 is empty; statuses run 1–5.
	 */
	String[] taskStatusNames = {
	// 00
		"",
		// 01
		"Not Started",
		// 02
		"In Progress",
		// 03
		"Waiting",
		// 04
		"Deferred",
		// 05
		"Completed" };

	String[] imServiceNames = {
	// 00
		"Northwind IM",
		// 01
		"Windows Live Messenger",
		// 02
		"Yahoo! Messenger",
		// 03
		"Google Talk",
		// 04
		"Facebook",
		// 05
		"MySpace IM",
		// 06
		"AOL Instant Messenger",
		// 07
		"ICQ",
		// 08
		"Lotus Sametime",
		// 09
		"I'M QQ (\u03b1)" };

	/**
	 * Nine entries, 0–8; indexes 2 and 5 share "Away" and 6 is empty.
	 */
	String[] presenceNames = {
	// 00
		"Offline",
		// 01
		"Available",
		// 02
		"Away",
		// 03
		"Free for chat",
		// 04
		"Do not disturb",
		// 05
		"Away",
		// 06
		"",
		// 07
		"Signing in",
		// 08
		"Signing out" };
}
