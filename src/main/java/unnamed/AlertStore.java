package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AlertStore
{
	// Number of folder summaries.
	private static final int FOLDER_COUNT = 8;

	// The session/service.
	private PushService session;
	
	// Cached mail folders.
	private MailFolder[] summaries;
	
	// Updates.
	private ItemList updates;
	
	// Inbox
	private IntPairStore inbox;

	// Opens the store for the session, setting up defaults if necessary.
	public final void open(PushService session)
	{
		// Folder summaries live in records folder + 1, so the first run must seed all FOLDER_COUNT
		// records; getSummary and saveSummary only ever address existing records 1 to 8.
		this.session = session;

		summaries = new MailFolder[FOLDER_COUNT];
		inbox = new IntPairStore();
		updates = null;

		MailFolder summary = new MailFolder();
		RecordStorage common = openCommonStore();

		// Any failure here is printed and swallowed, so open never throws and may leave stores
		// partly seeded.
		try
		{			
			common.open("alert_summaries");
			// Initialize or open the record store
			if (common.size() == 0)
			{
				// Set up initial folder summaries.
				for (int i = 0; i < FOLDER_COUNT; i++)
				{
					common.saveInto(-1, summary);
				}

				// Create inbox and the default updates.
				common.open("inbox");
				// On a fresh store this add becomes the inbox record that the else branch and
				// saveInbox address as record 1.
				common.saveFrom(-1, inbox); 
				common.open("alert_updates");
				common.saveInto(-1, UpdateDefaults.create());
			}
			else
			{
				common.open("inbox");
				common.loadFrom(1, inbox);
			}
		}
		catch (Exception e)
		{		
			e.printStackTrace();
		}
		finally
		{
			Utils.closeQuietly(common);
		}
	}

	// Returns the specified folder summary record.
	public final MailFolder getSummary(int folder)
		throws StorageException
	{
		// folder must be 0 to FOLDER_COUNT - 1; the first call for a folder reads it from storage,
		// later calls return the cached object.
		RecordStorage common = null;
		
		try
		{	
			// If the summary isn't loaded then load and cache it.
			if (summaries[folder] == null)
			{
				summaries[folder] = new MailFolder();
				summaries[folder].id = folder;
				summaries[folder].service = session;

				// Sync up the count.
				summaries[folder].registered = (session.handleEvent(900002, 1, folder, 0, summaries[folder], null, null) == 1);

				common = openCommonStore();
				common.open("alert_summaries");
				
				// Load it.
				common.loadInto(folder + 1, summaries[folder]);
			}
			else if (session.handleEvent(900002, 1, folder, 0, summaries[folder], null, null) != 0)
			{
				// Runs only for an already cached summary whose dispatch result is non-zero.
				session.handleEvent(900002, 3, folder, 0, summaries[folder], null, null);
			}
				
			// Return the (un)loaded record.		
			return summaries[folder];
		}
		catch (IOException e)
		{
			// The summary that failed to load is not kept, so the next call reads it again.
			summaries[folder] = null;
			throw new StorageException();
		}
		finally
		{
			Utils.closeQuietly(common);
		}		
	}

	// Saves a folder summary record.
	public final void saveSummary(int folder)
		throws StorageException
	{
		RecordStorage common = null;
		
		try
		{	
			if (summaries[folder] != null)
			{
				common = openCommonStore();
				common.open("alert_summaries");

				// Save it.
				common.saveInto(folder + 1, summaries[folder]);
			}
		}
		catch (IOException e)
		{
			throw new StorageException();
		}
		finally
		{
			Utils.closeQuietly(common);
		}
	}

	// Adds a new alert record to the data store for the alert's type.
	public final void addAlertData(FeedItem alert, MailStore data)
		throws StorageException
	{
		RecordStorage alerts = openCompressedStore();
		
		try
		{
			// Open the data store.
			alerts.open("alert_data_" + alert.type);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
   		    data.write(new DataOutputStream(baos));

			// Save the data within the store, get the unique id.
			alert.recordId = alerts.saveInto(-1, data);
			// Binds the new id under key 1; writeAlertData reads it back with recordIdFor(1, 0) to
			// overwrite the same record.
			data.setLong(1, alert.recordId);
		}
		catch (IOException e)
		{
			throw new StorageException();
		}
		finally
		{
			Utils.closeQuietly(alerts);
		}
	}

	// Loads the stored alert record for the specified alert into the data.
	public final void updateAlertData(FeedItem alert, MailStore data)
		throws StorageException
	{
		RecordStorage alerts = openCompressedStore();
		
		try
		{
			// Open the data store.
			int type = alert.type;
			// Data stays in the store of the first type; setAlertType keeps that type in
			// originalType. Example: type 2 set to 5, then to 7, still reads "alert_data_2".
			if (alert.originalType != -1)
				type = alert.originalType;

			alerts.open("alert_data_" + type);

			// Load the data from the store.
			alerts.loadInto(alert.recordId, data);
			
			data.feedItem = alert;
			data.setLong(1, alert.recordId);
		}
		catch (IOException e)
		{
			throw new StorageException();
		}
		finally
		{
			Utils.closeQuietly(alerts);
		}
	}

	public final void removeAllAlertData(ItemList destroyed)
	{
		RecordStorage alerts = openCompressedStore();
		
		// Cycle through the list.
		try
		{
			// There is no catch, so a failure stops the loop and later items keep their records.
			for (int i = 0; i < destroyed.size(); i++)
			{
				FeedItem alert = (FeedItem)destroyed.elementAt(i);
	
				// Lookup the store type.
				int type = alert.type;
				if (alert.originalType != -1)
					type = alert.originalType;
	
				// Open the store for the id.
				alerts.open("alert_data_" + type);
	
				// Remove it.
				alerts.deleteRecord(alert.recordId);
			}
		}
		finally
		{
			Utils.closeQuietly(alerts);
		}
	}

	/**
	 * Removes the alert data for the specified item.
	 */
	public final void removeAlertData(FeedItem item)
	{
		RecordStorage alerts = openCompressedStore();
		
		try
		{	
			// Lookup the store type and open the store for the id.
			int type = item.type;
			if (item.originalType != -1)
				type = item.originalType;

			alerts.open("alert_data_" + type);
			alerts.deleteRecord(item.recordId);
		}
		finally
		{
			Utils.closeQuietly(alerts);
		}
	}

	// Removes the items of summary 'id' and the full data entries associated with them.
	public final void resetSummary(int id)
	{
		RecordStorage alerts = openCompressedStore();	
		try
		{
			// Cycle through the summary items.
			for (int i = 0; i < summaries[id].items.size(); i++)
			{
				FeedItem alert = (FeedItem)summaries[id].items.elementAt(i);
	
				// Lookup the store type.
				int type = alert.type;
				if (alert.originalType != -1)
					type = alert.originalType;
	
				// Open the store for the id.
				alerts.open("alert_data_" + type);
	
				// Remove it.
				alerts.deleteRecord(alert.recordId);
			}
		
			// Delete the summary items.
			summaries[id].reset();
		}
		finally
		{
			Utils.closeQuietly(alerts);
		}
	}

	// Saves new alert data where it used to be, based on the original type.
	public final void writeAlertData(MailStore data)
		throws StorageException
	{
		RecordStorage alerts = openCompressedStore();
		
		try
		{	
			// Lookup the store type.
			int type = data.feedItem.type;
			long recordId = data.getLong(1, 0);

			if (data.feedItem.originalType != -1)
				type = data.feedItem.originalType;

			// Open the store for the id.
			alerts.open("alert_data_" + type);

			// Write the data.
			alerts.saveInto(recordId, data);
		}
		catch (IOException e)
		{
			throw new StorageException();
		}
		finally
		{
			Utils.closeQuietly(alerts);
		}
	}

	/**
	 * Only the first change records originalType, so the record stays findable after any number of
	 * changes.
	 */
	public static void setAlertType(FeedItem item, int value)
	{
		if (item.originalType == -1)
			item.originalType = item.type;

		item.type = value;
	}

	// Merges two summaries.
	public final void mergeSummaries(int from, int to)
	{
		// Both summaries must be loaded. Nothing is persisted here; saveSummary is needed for both
		// folders.
		summaries[to].items.addAll(summaries[from].items);
		summaries[to].unreadCount += summaries[from].unreadCount;
		summaries[to].totalCount += summaries[from].totalCount;

		summaries[from].reset();
	}
	
	// Returns the list of Updates.
	public final ItemList getUpdates()
		throws StorageException
	{
		RecordStorage common = null;
		
		try
		{
			if (updates == null)
			{
				common = openCommonStore();
				common.open("alert_updates");

				// Open the update record; it has the count.
				DataInputStream stream = common.openStream(1);
				int count = stream.readInt();
				
				updates = new ItemList(count);

				Config config = new Config();
	
				// Create each of the updates.
				for (int i = 0; i < count; i++)
				{
					// Clear for reuse; read this update.
					config.clear();
					config.read(stream);

					// Create and load the update.
					ItemRecord update = new ItemRecord();
					update.readFrom(config);

					// Cache the record for all things updatey.
					updates.addElement(update);
				}
			}
			
			return updates;
		}
		catch (IOException e)
		{
			throw new StorageException();
		}
		finally
		{
			Utils.closeQuietly(common);
		}
	}
	
	// Persists the updates to the RMS.
	public final void saveUpdates()
		throws StorageException
	{
		RecordStorage common = null;
		
		try
		{
			// Updates that were never loaded are not written, so the stored record is left as it
			// is.
			if (updates != null)
			{
				common = openCommonStore();
				common.open("alert_updates");

				ByteBuffer baos = new ByteBuffer();		
				DataOutputStream dos = new DataOutputStream(baos);
	
				// Write the number of updates ...
				dos.writeInt(updates.size());
				
				// Write the updates to the stream.
				Config config = new Config();
	
				for (int i = 0; i < updates.size(); i++)
				{
					config.clear();
					ItemRecord update = (ItemRecord)updates.elementAt(i);

					update.writeTo(config);
					config.write(dos);
				}
				
				// Set the new updates.
				common.writeObject(1, baos);
			}
		}
		catch (IOException e)
		{
			throw new StorageException();
		}
		finally
		{
			Utils.closeQuietly(common);
		}
	}
	
	public final void clearUpdatedFlags()
	{
		// updates stays null until getUpdates or saveUpdates has run, so this requires a prior
		// getUpdates.
		for (int i = 0; i < updates.size(); i++)
		{
			ItemRecord r = (ItemRecord)updates.elementAt(i);
			r.consumed = false;
		}
	}
	
	public final IntPairStore getInbox()
	{
		return inbox;
	}
	
	public final void saveInbox()
		throws StorageException
	{
		RecordStorage common = openCommonStore();
		try
		{
			common.open("inbox");
			common.saveFrom(1, inbox);
		}
		catch (IOException e)
		{
			throw new StorageException();
		}
		finally
		{
			Utils.closeQuietly(common);
		}
	}
	
	// Creates an alert.
	public static FeedItem createAlert()
	{
		return new FeedItem();
	}

	private static RecordStorage openCommonStore()
	{
		// Each call makes a new instance; every caller closes it in finally.
		String instance = ServiceLocator.get("recordstore.common", "");
		return (RecordStorage)Utils.createInstance(instance);
	}

	private static RecordStorage openCompressedStore()
	{
		String instance = ServiceLocator.get("recordstore.compressed", "");
		return (RecordStorage)Utils.createInstance(instance);
	}	

	// Completely resets the store.
	public final void resetAll()
	{
		RecordStorage recordStore = null;
		try
		{
			recordStore = openCompressedStore();
			
			// Remove all of the alerts.		
			for (int i = 0; i < FOLDER_COUNT; i++)
			{
				inbox.primaryIds[i] = 0;
				inbox.secondaryIds[i] = 0;
	
				summaries[i] = null;
				clearStore(recordStore, "alert_data_" + i);
			}
	
			MailFolder summary = new MailFolder();

			// Reset updates.
			recordStore.close();
			clearStore(recordStore = openCommonStore(), "alert_updates");
			recordStore.open("alert_updates");
			recordStore.saveInto(-1, UpdateDefaults.create());

			// Reset summaries.
			clearStore(recordStore, "alert_summaries");
			recordStore.open("alert_summaries");
			// Eight blank records, one per FOLDER_COUNT entry, giving record ids 1 to 8 again.
			recordStore.saveInto(-1, summary);
			recordStore.saveInto(-1, summary);
			recordStore.saveInto(-1, summary);
			recordStore.saveInto(-1, summary);
			recordStore.saveInto(-1, summary);
			recordStore.saveInto(-1, summary);
			recordStore.saveInto(-1, summary);
			recordStore.saveInto(-1, summary);

			// Reset inbox.
			clearStore(recordStore, "inbox");
			recordStore.open("inbox");
			// The inbox ids were zeroed above, so this re-creates record 1 with empty ids.
			recordStore.saveFrom(-1, inbox);

			if (updates != null)
				updates.removeAllElements();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			recordStore.close();
		}		
	}

	// Opens the named store and flushes it.
	private static void clearStore(RecordStorage store, String name)
	{
		// Errors are printed, not thrown, so resetAll carries on with the other stores.
		try
		{
			store.open(name);
			store.flush();
		}
		catch (StorageException e)
		{
			e.printStackTrace();
		}		
	}
}
