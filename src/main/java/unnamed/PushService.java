package unnamed;

/**
 * Receives the 900001 messages it posts to itself through the queue and keeps the eight alert
 * slots, their limits and the counters in step with the store. Listeners added here get the 900002
 * slot and item notifications.
 */
public final class PushService implements ServiceListener, Element {
	private MessageQueue queue;
	private AlertStore store;
	public Dispatcher dispatcher;

	public IntPairStore counts;

	private int[] limits;
	/**
	 * Cached summaries; an entry is null until loaded and again after case 3000.
	 */
	private MailFolder[] slots;
	private IntStack[] seenSets;

	// pending update records and their timer
	private ItemList items;
	private long nextTime;
	/**
	 * -1 means no timer is scheduled.
	 */
	private int timerId = -1;
	/**
	 * True while the push manager is showing an update record.
	 */
	private boolean active;

	public PushService() {
		store = new AlertStore();
		store.open(this);
		dispatcher = new Dispatcher();

		queue = (MessageQueue) ServiceLocator.get("service.queue");

		// create limit and alert stores
		limits = new int[8];
		slots = new MailFolder[8];
		counts = store.getInbox();

		// register self and set as service listener
		ServiceLocator.put("service.push", this);

		ServiceHandle handle = (ServiceHandle) ServiceLocator.get("app.serv");
		handle.setListener(this);

		// duplicate filters for the first three slots
		seenSets = new IntStack[3];
		// Only types 0 to 2 have duplicate filters; the add paths check type <= 2 before indexing.
		seenSets[0] = new IntStack();
		seenSets[1] = new IntStack();
		seenSets[2] = new IntStack();
	}

	public final void addListener(Element element) {
		dispatcher.addListener(element);
	}

	public final long getWakeTime() {
		// This service never asks to be woken.
		return Long.MAX_VALUE;
	}

	public final void readLimits(Config config) {
		for (int i = 0; i < 8; i++) {
			// Keys 400 to 407 hold the limits of slots 0 to 7; a missing key gives 100.
			limits[i] = config.getInt(400+i, 100);
		}
	}

	public final void onRegistered(ServiceHandle handle) {

	}

	public final boolean hasOverflow() {
		for (int i = 0; i < 8; i++) {
			// Assumes counts.primaryIds has at least eight entries.
			if (counts.primaryIds[i] > limits[i]) {
				return true;
			}
		}
		return false;
	}

	public final void flushOverflow() {
		for (int i = 0; i < 8; i++) {
			if (counts.primaryIds[i] > limits[i]) {
				// Goes to case 3000 with the slot index and its limit.
				queue.sendMessage(this, 900001, 3000, i, limits[i], null, null, null);
			}
		}
	}

	public final void sendAlert(Bundle bundle) {
		queue.postMessage(this, 900001, 5000, 0, 0, bundle, null, null);
	}

	public final void loadSlot(int slot) {
		queue.postMessage(this, 900001, 50002, slot, 0, dispatcher, null, null);
	}

	public final void pushItem(int slot, FeedItem item, MailStore mail) {
		queue.postMessage(this, 900001, 51001, slot, 0, mail, item, null);
	}

	public final void pushMessage(int slot, MailStore mail) {
		queue.postMessage(this, 900001, 51001, slot, 0, mail, null, null);		
	}

	public final void pushItems(int slot, ItemList items) {	
		queue.postMessage(this, 900001, 52001, slot, 0, items, null, null);		
	}

	public final void closeNotification(int arg1) {
		queue.postMessage(this, 900001, 61008, arg1, 0, null, null, null);		
	}
	
	/**
	 * This depends on dispatchMessage running case 51009 with this message as the current one.
	 */
	public final FeedItem findItem(int slot, String key) {
		Message message = new Message(this, 900001, 51009, slot, 0, key, null, null);
		queue.dispatchMessage(message, 0);
		return (FeedItem) message.obj1;
	}

	public final void storeItem(FeedItem item, MailStore mail) {
		queue.sendMessage(this, 900001, 51002, 0, 0, item, mail, null);		
	}

	public final void removeItem(FeedItem item) {
		// -1 in arg2 means the state is left as it is.
		queue.postMessage(this, 900001, 51004, -1, 0, item, null, null);		
	}

	public final void setItemType(FeedItem item, int state) {
		queue.postMessage(this, 900001, 51004, state, 0, item, null, null);		
	}

	public final void updateItemState(FeedItem item, int action) {
		queue.postMessage(this, 900001, 51004, -1, action, item, null, null);		
	}

	public final void discardMessage(MailStore mail) {
		queue.postMessage(this, 900001, 51005, 0, 0, mail, null, null);		
	}

	public final void relocateItem(FeedItem item, int slot) {
		queue.sendMessage(this, 900001, 51006, slot, 0, item, null, null);		
	}

	// the target slot is always 7
	public final void move(int slot, int target) {
		// The slot's own entry list is passed, so case 51007 moves the whole slot. slots[slot]
		// must be loaded.
		queue.sendMessage(this, 900001, 51007, slot, 7, slots[slot].items, null, null);		
	}

	// the target slot is always 7
	public final void moveItems(int slot, ItemList items, int target) {
		queue.sendMessage(this, 900001, 51007, slot, 7, items, null, null);		
	}

	public final void removeFromSlot(FeedItem item) {
		queue.postMessage(this, 900001, 51003, 0, 0, item, null, null);		
	}

	public final void delete(int slot) {
		// Passing the slot's own list clears the whole slot in case 51008.
		queue.postMessage(this, 900001, 51008, slot, 0, slots[slot].items, null, null);		
	}

	// delete slot items
	public final void deleteItems(int slot, ItemList items) {
		queue.postMessage(this, 900001, 51008, slot, 0, items, null, null);		
	}
	
	public final void commitChanges() {
		queue.sendMessage(this, 900001, 61009, 0, 0, null, null, null);		
	}

	public final boolean hasItemFor(int id, String uri) {
		Message message = new Message(this, 90005, 1002, id, 0, uri, null, null);
		return queue.dispatchMessage(message, 0) == 0;
	}

	private int reloadItems() {
		return handleEvent(900001, 12, 0, 0, null, null, null);
	}

	// arg1 is the message code, arg2 and arg3 its values
	public final int handleEvent(int event, int arg1, int arg2, int arg3, Object obj1, Object obj2, Object obj3) {
		try {
			switch (event) {
				case 900001:
				{
					switch (arg1) {
						case 12:
						{
							int count = 0;

							// load pending updates
							items = store.getUpdates();
				
							if (items.size() > 0) {				 
								// only the first item in the queue is shown
								store.clearUpdatedFlags();

								// pick first item
								ItemRecord item = (ItemRecord) items.firstElement();
								// Marking it consumed stops notifyChange from appending later keys
								// to a record that is already on screen.
								item.consumed = true;

								ItemRecord copy = new ItemRecord();
								copy.copyFrom(item);

								// mark as showing
								active = true;

								PushManager dest = (PushManager) ServiceLocator.get("handler.pm");
								dest.send(this, 90005, 1003, item);

								count = items.size();
							} else {
								// nothing pending
								nextTime = Long.MAX_VALUE;
							}

							return count;
						}
						case 2001:
						{
							ItemRecord item = (ItemRecord) obj1;				
					
							// remove from array
							for (int i = 0; i < items.size(); i++) {
								ItemRecord record = (ItemRecord) items.elementAt(i);
								if (item.serial == record.serial) {
									items.removeElementAt(i);
									break;
								}
							}
						
							// pick next record
							if (items.size() > 0) {
								ItemRecord record = (ItemRecord) items.elementAt(0);								
								item.copyFrom(record);
							}
						
							// save to store
							store.saveUpdates();						
							return 0;
						}
						// add a single pushed item
						case 51001:
						{
							if (Log.isEnabled("svc.pushitem")) { 
								Log.debug("svc.pushitem", "new push item");
							}

							MailStore mail = (MailStore) obj1;

							// Photo records go straight to the notification service and never
							// touch slots or counts.
							if ("photo".equals(mail.getString(1001, ""))) {	
								// forward to notification service
								NotificationService dest = (NotificationService) ServiceLocator.get("service.notification");

								dest.show(mail);
								return 0;
							}	

							FeedItem item = null;

							if (obj2 != null) {
								// feed item already given
								item = (FeedItem) obj2;
							} else {
								// create a new feed item
								item = AlertStore.createAlert();
								item.setRecord(mail);
							}

							int type = mail.getInt(1002, 0);
							// Types outside 0..7 are dropped without any notice.
							if (type < 0 || type >= slots.length) {
								return 0;
							}

							// duplicate check for the first three slots
							if (type <= 2) {
								// Keys are compared by hash code, so two different keys with equal
								// hash codes count as one. Nothing here removes entries from the
								// seen sets.
								if (seenSets[type].contains(item.key.hashCode())) {
									// already seen
									return 0;
								}
								// remember as seen
								seenSets[type].push(item.key.hashCode());
							}

							slots[type] = store.getSummary(type);
							slots[type].add(item);
							store.addAlertData(item, mail);

							// Only items in state 0 count toward secondaryIds and a slot's pending
							// total.
							if (item.state == 0) {
								counts.secondaryIds[item.type]++;
							}

							counts.primaryIds[item.type]++;

							// prune to the limit
							int limit = limits[type];
							ItemList items = new ItemList();
							ItemIterator it = slots[type].items.iterate();
			
							while (it.hasNext() && slots[type].items.size() > limit) {
								FeedItem old = (FeedItem)(it.next());

								slots[old.type].totalCount--;
								if (old.state == 0) {
									slots[old.type].unreadCount--;
									counts.secondaryIds[old.type]--;
								}

								items.addElement(old);
								it.removeCurrent();
							}

							if (items.size() > 0) {
								store.removeAllAlertData(items);
							}
				
							store.saveSummary(type);
							store.saveInbox();
						
							// notify slot updated
							dispatcher.dispatch(900002, 9, type, 0, slots[type], item, null);

							Bundle bundle = new Bundle();
							bundle.put(2, "alert".intern());
							bundle.put(1, item);

				
							// forward to notification service
							NotificationService dest = (NotificationService) ServiceLocator.get("service.notification");
							// send event
							dest.show(bundle);
					
							return 0;
						}
						// forward alert data to the ads locator
						case 5000:
						{
							Element dest = (AdService) ServiceLocator.get("ads.locator");
							if (dest != null) {
								dest.handleEvent(900001, 50100, arg2, arg3, obj1, dispatcher, obj3);
							}
							return 0;
						}
						// update stored alert data
						case 51002:
						{
							FeedItem item = (FeedItem) obj1;
							MailStore mail = (MailStore) obj2;
							store.updateAlertData(item, mail);
							return 0;
						}
						case 52001:
						{
							if (Log.isEnabled("svc.pushitem")) { 
								Log.debug("svc.pushitem", "new push item");
							}

							ItemList list = (ItemList) obj1;
							ItemList added = new ItemList();
						
							FeedItem item = null;

							// For this code arg2 is the slot type, not an item count.
							int type = arg2;
							if (type < 0 || type >= slots.length) {
								return 0;
							}
							slots[type] = store.getSummary(type);

							for (int i = 0; i < list.size(); i++) {
								MailStore mail = (MailStore) list.elementAt(i);
								String key = mail.getString(1007, "");

								// duplicate check for the first three slots
								if (type <= 2) {
									if (seenSets[type].contains(key.hashCode())) {
										// already seen
										continue;
									}
									// remember as seen
									seenSets[type].push(key.hashCode());
								}

								added.addElement(mail);

								item = AlertStore.createAlert();
								item.setRecord(mail);

								slots[type].add(item);
								store.addAlertData(item, mail);

								// increment all counts (count as new always)
								counts.primaryIds[item.type]++;
								counts.secondaryIds[item.type]++;
							}

							// prune to the limit
							int limit = limits[type];
							// Sorting first decides which entries the pruning loop removes.
							slots[type].sortItems();

							ItemList items = new ItemList();
							ItemIterator it = slots[type].items.iterate();
			
							while (it.hasNext() && slots[type].items.size() > limit) {
								FeedItem old = (FeedItem)(it.next());

								slots[old.type].totalCount--;
								if (old.state == 0) {
									slots[old.type].unreadCount--;
									counts.secondaryIds[old.type]--;
								}

								items.addElement(old);
								it.removeCurrent();
							}

							if (items.size() > 0) {
								store.removeAllAlertData(items);
							}
				
							store.saveSummary(type);
							store.saveInbox();
						
							// notify slot updated
							dispatcher.dispatch(900002, 9, type, 0, slots[type], null, null);

							Bundle bundle = new Bundle();
							bundle.put(2, "alert".intern());
						
							// One new item sends the item itself. Otherwise the slot number goes
							// under key 1 and the count under key 3; for example, 5 records with 2
							// already seen give "3".
							if (added.size() == 1) {
								bundle.put(1, item);
							} else {
								bundle.put(1, String.valueOf(type));

								bundle.put(3, String.valueOf(added.size()));
							}

				
							// forward to notification service
							NotificationService dest = (NotificationService) ServiceLocator.get("service.notification");
							// send event
							dest.show(bundle);
					
							return 0;
						}
						// find an item by key
						case 51009:
						{
							String key = (String) obj1;
							slots[arg2] = store.getSummary(arg2);
							for (int i = 0; i < slots[arg2].items.size(); i++) {
								FeedItem item = (FeedItem)(slots[arg2].items.elementAt(i));
								if (item.key.equals(key)) {
									// The result is written into the message being dispatched;
									// findItem reads it back from that message. It is null when no
									// key matches.
									queue.getCurrent().obj1 = item;
									return 0;
								}
							}

							queue.getCurrent().obj1 = null;
							return 0;
						}
						// removes a single alert item from its slot
						case 51003:
						{
							FeedItem item = (FeedItem) obj1;
							slots[item.type] = store.getSummary(item.type);
					
							store.removeAlertData(item);
							int index = slots[item.type].remove(item);
							if (item.state == 0) {
								counts.secondaryIds[item.type]--;
							}
							store.saveSummary(item.type);
							store.saveInbox();
							notifyChange(item, 3);

							// notify slot updated
							dispatcher.dispatch(900002, 4, item.type, index, item, null, null);
							return 0;
						}
						// change the state of an item or record an action on it
						case 51004:
						{
							FeedItem item = (FeedItem) obj1;
							slots[item.type] = store.getSummary(item.type);
							// arg2 of -1 leaves the state unchanged; arg3 is then recorded as the
							// change code if it is nonzero. The new state is cut to a byte.
							if (arg2 != -1 && arg2 != item.state) {
								item.state = (byte) arg2;
								int code;
								// Moving to state 1 lowers pending; any other new state raises it.
								if (item.state == 1) {
									slots[item.type].unreadCount--;
									counts.secondaryIds[item.type]--;
									code = 1;
								} else {
									slots[item.type].unreadCount++;
									counts.secondaryIds[item.type]++;
									code = 2;
								}
								notifyChange(item, code);
							} else if (arg3 != 0) {
								notifyChange(item, arg3);
							}
							store.saveSummary(item.type);
							store.saveInbox();

							// notify item updated
							dispatcher.dispatch(900002, 8, item.type, slots[item.type].items.indexOf(obj1), item, null, null);
							return 0;
						}
						// remove a list of items (or clear the whole slot)
						case 51008:
						{
							ItemList list = (ItemList) obj1;
							slots[arg2] = store.getSummary(arg2);
					
							// When the slot's own entry list is passed, removing items from it
							// while looping would shift the indexes. So the whole slot is reset
							// instead, and its counters are zeroed.
							boolean wholeSlot = list == slots[arg2].items;
					
							synchronized (slots[arg2].lock) {
								for (int i = 0; i < list.size(); i++) {
									FeedItem item = (FeedItem) list.elementAt(i);
									notifyChange(item, 3);
						
									if (wholeSlot == false) {
										slots[arg2].remove(item);
							
										if (item.state == 0) {
											counts.secondaryIds[item.type]--;
										}
									}
								}

								store.saveUpdates();
					
								if (wholeSlot) {
									slots[arg2].unreadCount = 0;
									counts.primaryIds[arg2] = 0;
									counts.secondaryIds[arg2] = 0;
									store.resetSummary(arg2);
								} else {
									store.removeAllAlertData(list);
								}

								store.saveSummary(arg2);
								store.saveInbox();
							}

							dispatcher.dispatch(900002, 7, arg2, 0, null, null, null);
							return 0;
						}
						// hand the record to the store
						case 51005:
						{
							MailStore mail = (MailStore) obj1;
							store.writeAlertData(mail);
							return 0;
						}
						// relocate 
						case 51006:
						{
							FeedItem item = (FeedItem) obj1;
							// The source slot is read before setAlertType so the old slot is still
							// known afterwards.
							int source = item.type;

							// relocate single item
							slots[source] = store.getSummary(source);
							slots[arg2] = store.getSummary(arg2);
							if (arg2 == 7) {
								notifyChange(item, 6);
							}
							AlertStore.setAlertType(item, arg2);
					
							int index = slots[source].remove(item);
					
							slots[arg2].add(item);

							if (item.state == 0) {
								counts.secondaryIds[source]--;
							}
							if (item.state == 0) {
								counts.secondaryIds[arg2]++;
							}

							// saves updated summaries
							store.saveSummary(source);
							store.saveSummary(arg2);
							store.saveInbox();
					
							// notify slot updated
							dispatcher.dispatch(900002, 4, source, index, item, null, null);
							return 0;
						}
						// move a list of items to another slot
						case 51007:
						{
							ItemList list = (ItemList) obj1;

							// load two summary stores into ram
							slots[arg2] = store.getSummary(arg2);
							slots[arg3] = store.getSummary(arg3);
					
							// Same rule as the delete path: moving the slot's own list is done in
							// one step by mergeSummaries, and the unread counters move in one step
							// too.
							boolean needClear = list == slots[arg2].items;
					
							for (int i = 0; i < list.size(); i++) {
								FeedItem item = (FeedItem) list.elementAt(i);
						
								// set in mem type
								notifyChange(item, 6);
								AlertStore.setAlertType(item, arg3);
						
								if (!needClear) {
									if (item.state == 0) {
										counts.secondaryIds[arg2]--;
									}
									if (item.state == 0) {
										counts.secondaryIds[arg3]++;
									}
									slots[arg3].add(item);
									slots[arg2].remove(item);
								}
							}
			
							if (needClear) {
								// the whole slot moves
								counts.secondaryIds[arg2] -= slots[arg2].unreadCount;
								counts.secondaryIds[arg3] += slots[arg2].unreadCount;
								store.mergeSummaries(arg2, arg3);
							}

							// saves updated summaries
							store.saveSummary(arg2);
							store.saveSummary(arg3);
							store.saveInbox();

							// notify slot updated
							dispatcher.dispatch(900002, 7, arg2, 0, null, null, null);
							return 0;
						}
						case 50002:
						{
							slots[arg2] = store.getSummary(arg2);
							return 0;
						}
						case 61009:
						{
							store.resetAll();
							return 0;
						}
						case 3000:
						{
							ItemList items = new ItemList();
							slots[arg2] = store.getSummary(arg2);

							ItemIterator it = slots[arg2].items.iterate();
			
							// arg3 is the limit passed by flushOverflow.
							while (it.hasNext() && slots[arg2].items.size() > arg3) {
								FeedItem item = (FeedItem)(it.next());

								slots[item.type].totalCount--;
								if (item.state == 0) {
									slots[item.type].unreadCount--;
									counts.secondaryIds[item.type]--;
								}

								items.addElement(item);
								it.removeCurrent();
							}

							store.removeAllAlertData(items);
						
							store.saveSummary(arg2);
							store.saveInbox();

							// The slot is released after pruning; the cases that change items load it
							// again. move and delete read slots[n].items directly, so the slot must be
							// loaded again first.
							slots[arg2] = null;
							return 0;
						}
						case 61008:
						{							
							// forward to notification service
							NotificationService dest = (NotificationService) ServiceLocator.get("service.notification");
							// finish 
							dest.finish();
							return 0;
						}
					}

					// Unknown codes are ignored.
					return 0;
				}
				case 90005:
				{
					switch (arg1) {
						case 1002:
						{
							return 1;
						}
						case 1003:
						{
							ItemRecord item = (ItemRecord) obj2;
						
							// remove from array
							for (int i = 0; i < items.size(); i++) {
								ItemRecord record = (ItemRecord) items.elementAt(i);
								if (item.serial == record.serial) {
									items.removeElementAt(i);
									break;
								}
							}
						
							// pick next record and show it
							if (items.size() > 0) {
								ItemRecord record = (ItemRecord) items.elementAt(0);
								record.consumed = true;
								item.copyFrom(record);
							
								// forward to push manager service
								PushManager dest = (PushManager) ServiceLocator.get("handler.pm");
								dest.send(this, 90005, 1003, item);
							} else {
								active = false;
							}
						
							// save to store
							store.saveUpdates();						
							return 0;
						}
					}
					return 0;
				}
				// timer fired
				case 90007:
				{
					reloadItems();
					// Cleared after the reload, so changes made during the reload still see the
					// old id.
					timerId = -1;
					return 0;
				}
				// dispatch on alert nav
				case 900002: 
				{
					return dispatcher.dispatch(event, arg1, arg2, arg3, obj1, obj2, obj3);
				}
				default:
				{
					return 0;
				}
			}
		} catch(StorageException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// records the change and arms the timer
	private void notifyChange(FeedItem item, int code) throws StorageException {
		items = store.getUpdates();

		// get last record
		ItemRecord record = items.size() > 0 ? (ItemRecord)items.lastElement() : null; 

		// Consecutive changes with the same type and code go into the last record unless it is
		// already being shown. For example, two items in slot 2 changed with code 1 in a row give
		// one record with text ",k1,k2".
		if (record == null 
			|| record.type != item.type
			|| record.code != code
			|| record.consumed) {
			// create new update 
			record = new ItemRecord();
			items.addElement(record);    
		}
	
		record.code = code;
		record.type = item.type;
		record.text += "," + item.key;

		// save the store
		store.saveUpdates();

		// check to set timer (do not re-trigger if active)
		if (active == false) {
			nextTime = System.currentTimeMillis() + 2000;
			Timer timer = (Timer) Utils.getAttribute("time-keeper");

			// cancel first
			if (timerId != -1 && timer.cancel(timerId, nextTime)) {
				timerId = -1;
			}
			// then schedule
			if (timerId == -1) {
				// The change is written to the store first, then shown after a quiet period of
				// 2000 ms. Each new change cancels and reschedules, so a burst of changes fires
				// once, 2000 ms after the last one. If cancel fails, timerId stays set and no
				// second timer is scheduled.
				timerId = timer.schedule(nextTime, this, 0, queue, null);   
			}
		}
	}
}
