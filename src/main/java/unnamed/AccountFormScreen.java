/*
 * Drives the two-page add and edit form for one mail account and sends the result to the
 * "handler.cc" request handler. Event 100 opens the form on page 0 (type and name). Event 10002
 * checks page 0 and builds page 1, whose Next sends 10003 on the manual server page or 10004 on
 * the short page; each checks its fields and then calls sendAccountRequest. The handler's reply
 * comes in as 900001 and is re-posted through postToUi as 90005, which either shows the error or
 * stamps the account as saved and writes it into the account list screen. Field edits arrive as
 * 90006/301 and keep the default ports and the SMTP credential rows in step with the choices.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Add/edit form for one mail account; `page` tracks the page shown (0 = type and name, 1 =
 * details), and `settings` holds every field value under its numeric key.
 */
public class AccountFormScreen extends ScreenBase
{
	/**
	 * Header image reused for every section divider row on the details page.
	 */
	private Image labelImage;
	/**
	 * Handle of the pending add or update request; the wait alert's Cancel (10006) cancels through
	 * it.
	 */
	private ResourceHandle request;
	/**
	 * Dialog built by event 100; both pages are swapped into it with setItems.
	 */
	private MainForm form;
	private Config settings;
	private int page;
	/**
	 * Wait alert shown by sendAccountRequest; it is closed and cleared when the reply arrives
	 * (90005) and cleared on Cancel.
	 */
	private AlertDialog waitAlert;
	/**
	 * Default incoming ports, indexed by the protocol choice stored under key 23; index 0 gives
	 * 110.
	 */
	private static int[] incomingPorts = new int[]{110, 995, 143, 993};
    /**
     * Default SMTP ports, indexed by the security choice stored under key 14; index 0 gives 25.
     */
    private static int[] smtpPorts = new int[]{25, 465, 25};
	
	/**
	 * Seeds a new account: type -2 means none chosen yet, which 10002 rejects. The protocol,
	 * security and auth choices start at index 0, and the two ports start at the matching defaults
	 * 110 and 25. Event 100 with code 2 replaces this Config entirely, so these values only matter
	 * for new accounts.
	 */
	public AccountFormScreen()
	{
		labelImage = ImageCache.loadImage("/label.png").image;
		settings = new Config();
		settings.set(3, -2);
		settings.set(23, 0);
		settings.set(4, incomingPorts[0]);
		settings.set(14, 0);
		settings.set(11, smtpPorts[0]);
		settings.set(10, 0);
	}

	public final int handleEvent(int id, int subId, int intParam, int sender, Object objParam1, Object objParam2, Object objParam3)
	{
		switch(id)
		{
			case 900000:
				{
					switch(subId)
					{
						case 10002:
						{
							if(settings.getInt(3, -2) == -2)
							{
								this.showAlert("Error", "You must select server type", 0);
								
								return 0;
							}
							
							if("".equals(settings.getString(1, "")))
							{
								this.showAlert("Error", "You must fill in your name", 0);

								return 0;
							}
							
							// Page 1 makes 10001 go back to the type page instead of leaving the
							// form.
							this.page = 1;

							Host[] detailFields = null;
							int nextEvent = 0;
							// -5 is the "POP3/IMAP (Manually)" entry added in buildTypeFields;
							// only that type gets the full server page and the 10003 checks, while
							// the other types get the short page and 10004.
							boolean manual = settings.getInt(3, -5) == -5;
							
							if(manual)
							{
								detailFields = this.buildDetailFields();
								
								nextEvent = 10003;
							}
							else
							{
								detailFields = new Host[]
								{
									FormItem.newItemWithText(1, "Your name", 999, 0),
									FormItem.newItemWithText(2, "Email Address", 999, 0),
									FormItem.newFlaggedItem(7, "Password", "Password", AbstractItemView.HINT_IF_EMPTY)
								};

								nextEvent = 10004;
							}
							
							// setItems followed by appendItems puts Back and Next after the
							// fields, so on the details page the field positions 0 to 15 stay the
							// ones that 90006 addresses by index.
							this.form.setItems(detailFields);

							Host[] commands = new Host[] 
							{
								FormItem.newCommandItem(10005, "Back"),
								FormItem.newCommandItem(nextEvent, "Next")
							};
							
							this.form.appendItems(commands);

							this.form.contentForm.relayout();

							this.form.contentForm.refresh();
							// Position 1 is Email Address on both the full and the short page, so
							// focus lands just past the name already entered.
							this.form.contentForm.setFocus((Host)this.form.contentForm.items.elementAt(1));

							DialogManager.getInstance().show(this.form.getView());

							return 0;
						}
						
						case 10004:
						{
							// The short page requires the email; the password is only required
							// once it has been edited (key 18 is set by 90006), so an untouched
							// password passes.
							if("".equals(settings.getString(2, "")) || (1 == settings.getInt(18, 0) && "".equals(settings.getString(7, ""))))
							{
								this.showAlert("Error", "One or more required field is still empty", 0);
								
								return 0;
							}
							
							this.sendAccountRequest();

							break;
						}
						
						case 10003:
						{
							boolean valid = true;

							// A saved account (1000 = 1) keeps its passwords unless they were edited
							// (18 and 19, as in 10004); a new one needs them.
							boolean saved = settings.getInt(1000, 0) == 1;

							// Incoming server (5), SMTP server (9) and email (2) must be filled in
							// every case.
							if("".equals(settings.getString(5, "")) || "".equals(settings.getString(9, "")) || "".equals(settings.getString(2, "")) || ((!saved || 1 == settings.getInt(18, 0)) && "".equals(settings.getString(7, ""))))
							{
								valid = false;
							}
							
							// Auth mode 2 is the mode that shows the SMTP username and password
							// rows (see buildDetailFields), so those rows are only checked then.
							if(settings.getInt(10, 0) == 2)
							{
								if(((!saved || 1 == settings.getInt(19, 0)) && "".equals(settings.getString(13, ""))) || "".equals(settings.getString(12, "")))
								{
									valid = false;
								}
							}
							
							if(!valid)
							{
								this.showAlert("Error", "One or more required field is still empty", 0);
								
								// Leaving with break keeps page 1 on screen so the empty fields
								// can be filled.
								break;
							}
							
							this.sendAccountRequest();
							
							break;
						}

						case 10005:
						{
							this.form.setItems(this.buildTypeFields());
							
							this.page = 0;
							
							break;
						}

						case 10007:
						{
							// 10007 is the Ok id of the success alert, so confirming an add or
							// update leaves the form.
							AccountFormScreen.returnToAccounts();

							break;
						}
						
						case 10006:
						{
							// 10006 is the Cancel button of the wait alert created in
							// sendAccountRequest.
							this.request.cancel();
							
							this.waitAlert = null;

							break;
						}
						
						case 10001:
						{
							// On page 0 the form is left; on page 1 the form returns to the type
							// page, just as the Back command does.
							if(this.page == 0)
							{
								AccountFormScreen.returnToAccounts();
							}
							else
							{
								this.form.setItems(this.buildTypeFields());
								
								this.page = 0;
							}
						}
					}
					
					break;
				}
			case 900001:
			{
				switch(subId)
				{
					case 1230003:
					case 1230004:
					{
						// Any nonzero intParam from the handler is re-posted as 1230005, so 90005
						// treats it as an error whatever the request was.
						if(intParam != 0)
						{
							subId = 1230005;
						}
						
						// The reply is passed on through postToUi, so the dialog and list changes
						// in 90005 run there rather than in the caller of this event.
						AppMidlet.getInstance().postToUi(this, 90005, subId, intParam, sender, objParam1, objParam2, objParam3);
						
						break;
					}
				}
				
				break;
			}
			case 90005:
			{
				// The wait alert is closed before branching, so it goes away on success and on
				// error alike.
				DialogManager.getInstance().closeDialog(waitAlert);
				
				this.waitAlert = null;
				
				switch(subId)
				{
					case 1230005:
					{
						// objParam2 carries the error text.
						this.showAlert("Error", (String)objParam2, 0);
						
						break;
					}
					
					case 1230003:
					{
						Config account = (Config)objParam1;
						
						// The name in key 1 is copied to key Integer.MAX_VALUE. Setting 1000 to 1
						// makes later submits of this form updates (1230004), and clearing flags
						// 18 and 19 together with both passwords means the passwords count as
						// untouched again.
						account.put(Integer.MAX_VALUE, account.get(1));
						account.set(1000, 1);
						account.set(18, 0);
						account.put(7, "");
						account.set(19, 0);
						account.put(13, "");
						
						this.form.contentForm.refresh();
						
						AccountListScreen accountList = (AccountListScreen)ScreenBase.getScreen(300, false);
						
						if(accountList != null)
						{
							// The account is appended only if the list screen already exists,
							// because getScreen is called with false.
							accountList.accountList.items.addElement(account);
							
							accountList.accountList.refresh();
						}
						
						this.showAlert("Info", "Account added succesfully", 10007);
						
						break;
					}

					case 1230004:
					{
						Config account = (Config)objParam1;
						
						// Same stamping as after an add.
						account.put(Integer.MAX_VALUE, account.get(1));
						account.set(1000, 1);
						account.set(18, 0);
						account.put(7, "");
						account.set(19, 0);
						account.put(13, "");
						
						this.form.contentForm.refresh();
						
						AccountListScreen accountList = (AccountListScreen)ScreenBase.getScreen(300, false);
						
						if(accountList != null)
						{
							// list position stored when the account was selected for editing
							int index = account.getInt(2147483645, -1);
							
							if(index != -1)
							{
								// Copies the form's Config over the list entry at the stored
								// position; with no stored position (-1) the list is only
								// refreshed.
								account.copyTo((Config)accountList.accountList.items.elementAt(index));
							}
							
							accountList.accountList.refresh();
						}
						
						this.showAlert("Info", "Account updated succesfully", 10007);
						
						break;
					}
				}
				
				break;
			}
			case 90006:
			{
				switch(subId)
				{
					case 301:
					{
						// Every field change sets key 2147483646 to 1.
						settings.set(2147483646, 1);
						
						// intParam is the settings key of the changed field.
						switch(intParam)
						{
							case 2:
							{
								// Fills Username (key 6) from the email only while Username is
								// empty; position 3 is the Username row on the details page.
								if("".equals(settings.getString(6, "")))
								{
									settings.put(6, settings.getString(2, ""));
									
									((FormItem)this.form.contentForm.items.elementAt(3)).requestRefresh();
								}
								
								break;
							}
							
							case 7:
							{
								// Marks the password as edited, so the checks in 10003 and 10004
								// then require it.
								settings.set(18, 1);
								
								break;
							}
							
							case 13:
							{
								settings.set(19, 1);
								
								break;
							}
							
							case 14:
							{
								// objParam3 carries the previous selection as a string. The port
								// follows the new default only while it still equals the old one:
								// going from security 0 to 1 turns 25 into 465, but a typed 2525
								// stays.
								int newSelected = settings.getInt(14, 0);
								int oldSelected = Utils.parseInt((String)objParam3, 0);
								
								if(settings.getInt(11, this.smtpPorts[oldSelected]) == this.smtpPorts[oldSelected])
								{
									settings.set(11, this.smtpPorts[newSelected]);
								}
								
								((FormItem)this.form.contentForm.items.elementAt(11)).setLabel(Formatter.format("Port (Default={0})", String.valueOf(this.smtpPorts[settings.getInt(14, 0)])));
								
								((FormItem)this.form.contentForm.items.elementAt(11)).requestRefresh();
								
								break;
							}
							
							case 10:
							{
								FormItem item;
								
								// Mode 2 shows rows 14 and 15 (SMTP username and password), and
								// modes 0 and 1 hide them; any other value leaves them as they
								// are.
								switch(settings.getInt(10, 0))
								{
									case 2:
									{
										item = (FormItem)this.form.contentForm.items.elementAt(14);
										item.visible = true;
										item = (FormItem)this.form.contentForm.items.elementAt(15);
										item.visible = true;
										
										break;
									}
									
									case 0:
									case 1:
									{
										item = (FormItem)this.form.contentForm.items.elementAt(14);
										item.visible = false;
										item = (FormItem)this.form.contentForm.items.elementAt(15);
										item.visible = false;
										
										break;
									}
								}
								
								this.form.contentForm.relayout();
								this.form.contentForm.relayout();
								
								break;
							}
							
							case 23:
							{
								// Same rule for the incoming port: protocol 0 to 1 moves 110 to
								// 995 unless the port was edited. Row 8 is that port row, and its
								// label is updated to the new default.
								int newSelected = settings.getInt(23, 0);
								int oldSelected = Utils.parseInt((String)objParam3, 0);
								
								if(settings.getInt(4, this.incomingPorts[oldSelected]) == this.incomingPorts[oldSelected])
								{
									settings.set(4, this.incomingPorts[newSelected]);
								}
								
								((FormItem)this.form.contentForm.items.elementAt(8)).setLabel(Formatter.format("Port (Default={0})", String.valueOf(this.incomingPorts[settings.getInt(23, 0)])));
								
								((FormItem)this.form.contentForm.items.elementAt(8)).requestRefresh();
								
								break;
							}
							
							default:
							{
								break;
							}
						}
						
						break;
					}
				}
				
				break;
			}
			case 100:
			{
				ActionRequest command = (ActionRequest)objParam1;
				
				// Code 2 is an edit and brings the whole account Config; code 1 is an add and
				// brings only a proposed name for key 1 (see AccountListController).
				if(command.code == 2)
				{
					this.settings = (Config)command.objArgs[1];
				}
				else if(command.code == 1)
				{
					this.settings.put(1, command.objArgs[1]);
				}

				// A new form is built on every open and always starts on page 0.
				this.page = 0;
				
				this.form = new MainForm();
				this.form.setTarget(this);
				this.form.setConfig(this.settings);
				this.form.setTitle("Account Information");
				this.form.setItems(this.buildTypeFields());

				DialogManager.getInstance().show(this.form.getView());

				break;
			}
		}
		
		return 0;
	}
	
	/**
	 * Shows a one-button alert whose Ok sends positiveId to this screen; callers pass 0 for errors
	 * and 10007 to leave the form after success.
	 */
	private void showAlert(String title, String message, int positiveId)
	{
		AlertDialog alert = new AlertDialog(title);
		
		alert.setMessage(message);
		alert.setButtons(this, 1, "Ok", positiveId, "", 0, "", 0);
		
		DialogManager.getInstance().showDialog(alert);
	}
	
	/**
	 * Copies the email into key 1001 and sends it as the request's key string. A saved account
	 * (1000 = 1) goes as operation 2 with reply code 1230004, and a new one as operation 1 with
	 * 1230003; 900001 and 90005 branch on that code. The wait alert's Cancel sends 10006.
	 */
	private void sendAccountRequest()
	{
		settings.put(1001, settings.get(2));
		
		boolean edit = settings.getInt(1000, 0) == 1;
		int operation = edit ? 2 : 1;
		int command = edit ? 1230004 : 1230003;
		
		this.request = ((RequestHandler)ServiceLocator.get("handler.cc")).sendRequest(this, 900001, command, operation, settings.getString(1001, ""), settings);
		
		this.waitAlert = new AlertDialog("Info");

		this.waitAlert.setMessage("Please wait while your accounts is being requested");

		this.waitAlert.setButtons(this, 2, "", 0, "", 0, "Cancel", 10006);

		DialogManager.getInstance().showDialog(this.waitAlert);
	}
	
	/**
	 * Shared exit used by 10007 and by 10001 on page 0.
	 */
	private static void returnToAccounts()
	{
		AppMidlet.getInstance().closeActivity(null);
		AppMidlet.releaseIds(400, 301);
	}
	
	/**
	 * Builds page 0. The type choice lists the entries from key 200 of "service.info", then three
	 * fixed types with values -3, -4 and -5. For example, "A|7\tB|9" gives labels A and B with
	 * values "7" and "9" ahead of the fixed three, and an empty string gives only the fixed three.
	 */
	private Host[] buildTypeFields()
	{
		Config config = (Config)ServiceLocator.get("service.info");
		Host[] fields = new Host[3];
		String accountTypes = config.getString(200, "");

		int length = accountTypes.length();
		int end = 0;
		int start = 0;
		int splitPos = 0;
		ItemList valueList = new ItemList();
		ItemList labelList = new ItemList();
		
		// tab separated entries of the form "label|value"
		while(start < length)
		{
			// An entry runs from start to the next tab, or to the end of the string; its label
			// ends at the first "|" after start.
			splitPos = accountTypes.indexOf("|", start);
			
            if ((end = accountTypes.indexOf("\t", start)) == -1)
            {
                end = length;
            }
			
			labelList.addElement(accountTypes.substring(start, splitPos));
			valueList.addElement(accountTypes.substring(splitPos + 1, end));
			
			start = end + 1;
		}
		
		valueList.addElement("-3");
		labelList.addElement("POP (Auto Detect)");
		
		valueList.addElement("-4");
		labelList.addElement("IMAP (Auto Detect)");
		
		valueList.addElement("-5");
		labelList.addElement("POP3/IMAP (Manually)");
		
		String[] labels = new String[labelList.size()];
		String[] values = new String[labelList.size()];

		for(int index = 0; index < valueList.size(); index++)
		{
			labels[index] = (String)labelList.elementAt(index);
			values[index] = (String)valueList.elementAt(index);
		}

		fields[0] = FormItem.newChoiceItem(3, "Type", SelectModel.createWithSelection("Please select", labels, values));
		fields[1] = FormItem.newItemWithText(1, "Your name", 999, 0);
		// The Next action fires 10002.
		fields[2] = FormItem.newActionItem(10002, "Next", 3);

		return fields;
	}
	
	/**
	 * Builds the manual details page. Event 90006 addresses rows here by position: 3 is the
	 * username, 8 the incoming port, 11 the SMTP port, and 14 and 15 the SMTP credentials.
	 * Inserting or reordering rows breaks those handlers. Port rows accept 1 to 65535, and their
	 * labels show the default for the current protocol and security choice.
	 */
	private Host[] buildDetailFields()
	{
		Host [] fields = new Host[]
		{
			FormItem.newItemWithPattern(1, "Your name", 999, 0, "Account name", AbstractItemView.HINT_IF_EMPTY),
			FormItem.newItemWithText(2, "Email Address", 999, 0),
			FormItem.newImageItem("Logon Information", labelImage),
			FormItem.newItemWithText(6, "Username", 999, 0),
			FormItem.newFlaggedItem(7, "Password", "Password", AbstractItemView.HINT_IF_EMPTY),
			FormItem.newImageItem("Incoming Server", labelImage),
			FormItem.newChoiceItem(23, "Type", SelectModel.createIndexed("", UiStrings.mailProtocolNames)),
			FormItem.newItemWithPattern(5, "Incoming Server", 999, 0, "Server address", AbstractItemView.HINT_IF_EMPTY),
			FormItem.newEditableItem(4, Formatter.format("Port (Default={0})", String.valueOf(incomingPorts[settings.getInt(23, 0)])), 999, 2, true, 1, 65535, "Port number must be within {0} to {1}"),
			FormItem.newImageItem("Outgoing Server", labelImage),
			FormItem.newItemWithPattern(9, "SMTP Server", 999, 0, "Server address", AbstractItemView.HINT_IF_EMPTY),
			FormItem.newEditableItem(11, Formatter.format("Port (Default={0})", String.valueOf(smtpPorts[settings.getInt(14, 0)])), 999, 2, true, 1, 65535, "Port number must be within {0} to {1}"),
			FormItem.newChoiceItem(14, "Security", SelectModel.createIndexed("", UiStrings.securityModes)),
			FormItem.newChoiceItem(10, "SMTP Authentification", SelectModel.createIndexed("", UiStrings.authModes)),
			FormItem.newItemWithText(12, "SMTP Username", 999, 0),
			FormItem.newFlaggedItem(13, "SMTP Password", "SMTP password", AbstractItemView.HINT_IF_EMPTY)
		};

		// Sets the visibility of the credential rows from the stored auth mode, matching what
		// 90006 does when the mode changes.
		switch(settings.getInt(10, 0))
		{
			case 2:
			{
				fields[14].visible = true;
				fields[15].visible = true;
				
				break;
			}

			case 0:
			case 1:
			{
				fields[14].visible = false;
				fields[15].visible = false;

				break;
			}
		}

		return fields;
	}
}
