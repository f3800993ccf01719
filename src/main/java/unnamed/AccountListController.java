/*
 * Handles the accounts list. Event 100 shows the list screen, fetches the accounts with fetchList
 * and shows a wait alert. Commands 7803 (add), 7804 (edit), 7805 and 7806 (confirm and delete) and
 * 7802 (back) arrive as 900000. Handler replies come in as 900001, are re-posted through postToUi
 * as 90005, and there update the list, its command bar, or show an error. requestPending is set
 * when the fetch starts and cleared on back; a list reply that arrives after back is dropped.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class AccountListController extends ScreenBase
{
	private AlertDialog waitAlert;
	/**
	 * True from the start of the list fetch until back; only while it is true is a 1230001 reply
	 * passed on.
	 */
	private boolean requestPending = false;

	public final int handleEvent(int id, int subId, int intParam, int sender, Object objParam1, Object objParam2, Object objParam3)
	{
		switch(id)
		{
			case 900000:
			{
				switch(subId)
				{
					case 7804:
					{
						AccountListScreen accountList = (AccountListScreen)ScreenBase.getScreen(300, true);
						Config config = accountList.getSelectedAccount();

						// Accounts of type -1 can be neither edited nor deleted; the default -10
						// lets an account with no type through.
						if(config.getInt(3, -10) == -1)
						{
							AlertDialog alert = new AlertDialog("Info");
							
							alert.setMessage("Email account modification is not allowed.");
							alert.setButtons(this, 1, "Ok", 0, "", 0, "", 0);
							
							DialogManager.getInstance().showDialog(alert);
						}
						else
						{
							// Edits are made on a copy, so the list entry only changes when
							// AccountFormScreen writes the update back. The copy also carries the
							// list position that getSelectedAccount stored.
							Config account = new Config();

							config.copyTo(account);

							// Stamps the copy as saved, with its email in 1001, and clears both
							// password flags and fields, so the form only asks for passwords that
							// are edited.
							account.set(1000, 1);
							account.put(1001, account.get(2));
							account.set(18, 0);
							account.put(7, "");
							account.set(19, 0);
							account.put(13, "");

							AppMidlet.getInstance().openActivity(400, new ActionRequest(2, this, account));
						}

						break;
					}

					case 7803:
					{
						Config config = (Config)ServiceLocator.get("service.info");
						String accountName = "";

						// The app property NoAutoName set to "1" leaves the proposed name empty;
						// otherwise key 104 of "service.info" is offered.
						if(!"1".equals(((MIDlet)AppMidlet.getInstance()).getAppProperty("NoAutoName")))
						{
							accountName = config.getString(104, "");
						}

						AppMidlet.getInstance().openActivity(400, new ActionRequest(1, this, accountName));

						break;
					}
					
					case 7806:
					{
						AccountListScreen accountList = (AccountListScreen)ScreenBase.getScreen(300, true);
						Config config = accountList.getSelectedAccount();

						// Key 1001 holds the email that the delete request sends and that the
						// reply is matched on.
						config.put(1001, config.get(2));
						
						((RequestHandler)ServiceLocator.get("handler.cc")).sendRequest(this, 900001, 1230002, 3, config.getString(1001, ""), config);

						this.showWaitAlert();

						break;
					}
					
					case 7805:
					{
						AccountListScreen accountList = (AccountListScreen)ScreenBase.getScreen(300, true);
						AlertDialog alert = new AlertDialog("Info");
						Config account = accountList.getSelectedAccount();

						if(account.getInt(3, -10) == -1)
						{
							alert.setMessage("Email account modification is not allowed.");
							alert.setButtons(this, 1, "Ok", 0, "", 0, "", 0);
						}
						else
						{
							alert.setMessage("Delete selected account?");
							// Ok fires 7806, which sends the delete.
							alert.setButtons(this, 3, "Ok", 7806, "", 0, "Cancel", 0);
						}

						DialogManager.getInstance().showDialog(alert);

						break;
					}

					case 7802:
					{
						// With requestPending cleared, any list reply still in flight is ignored.
						this.requestPending = false;
						
						DialogManager.getInstance().closeDialog(this.waitAlert);
						AppMidlet.getInstance().runCommand(1, null);
						AppMidlet.releaseIds(300, 300);

						break;
					}
				}
				
				break;
			}
			
			case 900001:
			{
				switch(subId)
				{
					case 1230001:
					{
						if(requestPending)
						{
							AppMidlet.getInstance().postToUi(this, 90005, subId, 0, 0, objParam1, null, null);
						}
						
						break;
					}
					
					case 1230002:
					{
						// A nonzero intParam turns the delete reply into the 1230005 error case.
						if(intParam != 0)
						{
							subId = 1230005;
						}
						
						AppMidlet.getInstance().postToUi(this, 90005, subId, intParam, sender, objParam1, objParam2, objParam3);
						
						break;
					}
				}
				
				break;
			}
			
			case 90005:
			{
				DialogManager.getInstance().closeDialog(this.waitAlert);

				this.waitAlert = null;

				switch(subId)
				{
					case 1230002:
					{
						AccountListScreen accountList = (AccountListScreen)ScreenBase.getScreen(300, true);
						Config deletedAccount = (Config)objParam1;

						for(int index = 0; index < accountList.accountList.items.size(); index++)
						{
							Config config = (Config)accountList.accountList.items.elementAt(index);

							// Removes only the first entry whose email (key 2) matches the deleted
							// account's key 1001.
							if(config.getString(2, "").equals(deletedAccount.getString(1001, "")))
							{
								accountList.accountList.items.removeElementAt(index);
								accountList.accountList.refresh();

								// An empty list offers neither Edit nor Delete, as after loading.
								if(accountList.accountList.items.size() == 0)
								{
									accountList.screenForm.commandBar.flags = 3;
									accountList.screenForm.commandBar.menu = null;
								}
								
								break;
							}
						}
						
						break;
					}
					
					case 1230001:
					{
						AccountListScreen accountList = (AccountListScreen)ScreenBase.getScreen(300, true);
						ItemList accounts = (ItemList)objParam1;

						accountList.accountList.items = accounts;
						accountList.accountList.refresh();

						// An empty list gets flags 3 and no menu; otherwise flags 7 and the
						// Options menu.
						if(accountList.accountList.items.size() == 0)
						{
							accountList.screenForm.commandBar.flags = 3;
							accountList.screenForm.commandBar.menu = null;
						}
						else
						{
							accountList.screenForm.commandBar.flags = 7;
							accountList.screenForm.commandBar.menu = accountList.optionsMenu;
						}

						DialogManager.getInstance().refreshAll();

						break;
					}
					
					case 1230005:
					{
						AlertDialog alert = new AlertDialog("Error");

						alert.setMessage((String)objParam2);
						alert.setButtons(this, 1, "Ok", 0, "", 0, "", 0);

						DialogManager.getInstance().showDialog(alert);

						break;
					}
				}
				
				((AccountListScreen)ScreenBase.getScreen(300, true)).getView().repaint();
				
				break;
			}
			
			case 100:
			{
				AccountListScreen accountList = (AccountListScreen)ScreenBase.getScreen(300, true);

				accountList.setTarget(this);

				DialogManager.getInstance().show(accountList.getView());

				// Set before the fetch so that the reply is not dropped.
				this.requestPending = true;
				
				((RequestHandler)ServiceLocator.get("handler.cc")).fetchList(this, 900001, 1230001);

				this.showWaitAlert();
				
				break;
			}

			case 105:
			{
				// 105 shows the existing list screen again.
				ScreenBase.showScreen(300, true);
				
				break;
			}
		}
		
		return 0;
	}
	
	/**
	 * Shows the wait alert whose Cancel fires 7802, the same as Back.
	 */
	private void showWaitAlert()
	{
		this.waitAlert = new AlertDialog("Info");

		this.waitAlert.setMessage("Please wait while your accounts is being requested");
		this.waitAlert.setButtons(this, 2, "", 0, "", 0, "Cancel", 7802);

		DialogManager.getInstance().showDialog(this.waitAlert);
	}
}
