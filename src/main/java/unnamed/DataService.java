package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * "service.data": the data sets of the PIM (0 contacts, 7 the same contacts read by group, 8
 * groups, 2 tasks, 3 notes) and of the history (5 calls, 6 SMS). Each set lives in the record store
 * "pim.<set>": record 1 lists the server ids deleted here and not yet synced, record 2 the rows
 * (RecipientList.write), records 3 and up the full item records. Field 990099001 of a full record
 * is 1 while the item has changes the server has not seen, 2 once it came from the server.
 *
 * A listener added with addListener hears, on the worker, 5000132/101 (answering 1 brings the
 * stored list at once as 102) and 103 with the list once the server sync ("handler.sync.pim") has
 * answered. Changes go out through the list's dispatcher: 10200 added, 10201 changed, 10202
 * removed.
 */
public final class DataService implements Element
{
  private Bundle lists = new Bundle();
  private Bundle waiting = new Bundle();
  private boolean[] synced = new boolean[10];
  private int[] opened = new int[10];
  /** The row formats of the sets that have their own, by set. */
  private static Bundle formats = new Bundle();

  public DataService()
  {
    ServiceLocator.put("service.data", this);
  }

  /**
   * The rows of set are made by format from now on.
   */
  public final void registerFormat(int set, DataFormat format)
  {
    formats.put(set, format);
  }

  public final synchronized void open(int set)
  {
    this.opened[set]++;
  }

  /**
   * The last close drops the set from memory and its waiting listeners; the next use reads it from
   * its store again.
   */
  public final synchronized void close(int set)
  {
    if (--this.opened[set] <= 0)
    {
      this.opened[set] = 0;
      this.waiting.remove(set);
      if (set != 0 && set != 7)
        this.lists.remove(set);
    }
  }

  public final void addListener(int set, Element listener)
  {
    MessageQueue queue = (MessageQueue)ServiceLocator.get("service.queue");
    queue.postMessage(this, 900001, 101, set, 0, listener, null, null);
  }

  public final int handleEvent(int code, int sub, int set, int arg3, Object obj1, Object obj2, Object obj3)
  {
    if (code == 900001 && sub == 101)
    {
      Element listener = (Element)obj1;
      RecipientList list = getList(set);
      if (listener.handleEvent(5000132, 101, set, 0, list, null, null) == 1)
        listener.handleEvent(5000132, 102, set, 0, list, null, null);
      int server = set == 7 ? 0 : set;
      boolean wait = false;
      synchronized (this)
      {
        if (!this.synced[server] && server != 5 && server != 6)
        {
          ItemList listeners = (ItemList)this.waiting.get(set);
          if (listeners == null)
            this.waiting.put(set, listeners = new ItemList());
          listeners.addElement(listener);
          wait = true;
        }
      }
      if (!wait)
        listener.handleEvent(5000132, 103, set, 0, list, null, null);
      else
        ((SyncHandler)ServiceLocator.get("handler.sync.pim")).startSync(server);
    }
    return 0;
  }

  /**
   * Fills record with the full record of entry and attaches entry to it.
   */
  public final synchronized void loadRecord(int set, ContactEntry entry, ListEntryRecord record)
  {
    RecordStorage store = openStore(set);
    try
    {
      readRecord(store, entry, record);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      Utils.closeQuietly(store);
    }
  }

  /**
   * Stores a new item, or the changed record of the item record.entry, and marks it for the next
   * server sync.
   */
  public final synchronized void insertRecord(int set, ListEntryRecord record)
  {
    RecipientList list = getList(set);
    ContactEntry entry = record.entry;
    int change = entry == null ? 10200 : 10201;
    record.set(990099001, 1);
    RecordStorage store = openStore(set);
    try
    {
      if (entry == null)
      {
        entry = writeNew(store, set, record, 0L);
        list.addItem(entry);
      }
      else
      {
        LongPair pair = (LongPair)entry.pair;
        record.setLong(990099003, pair.first);
        store.writeObject(pair.second, toBuffer(record));
        record.put(990099002, pair);
        entry.readState(set, record);
      }
      writeList(store, list);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      Utils.closeQuietly(store);
    }
    setGroups(set);
    ((ContactSearch)ServiceLocator.get("locator.pim")).setFlag(set, true);
    list.sendItem(change, entry);
  }

  public final synchronized void deleteRecord(int set, ContactEntry entry)
  {
    RecipientList list = getList(set);
    if (list.removeItem(entry) == -1)
      return;
    LongPair pair = (LongPair)entry.pair;
    RecordStorage store = openStore(set);
    try
    {
      store.deleteRecord(pair.second);
      if (pair.first != 0L)
      {
        Config deleted = new Config();
        deleted.read(store.openStream(1));
        deleted.setLong(deleted.size(), pair.first);
        store.writeObject(1, toBuffer(deleted));
      }
      writeList(store, list);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      Utils.closeQuietly(store);
    }
    ((ContactSearch)ServiceLocator.get("locator.pim")).setFlag(set, true);
    list.sendItem(10202, entry);
  }

  /**
   * Writes the set's rows to its store.
   */
  public final synchronized void sync(int set)
  {
    RecordStorage store = openStore(set);
    try
    {
      writeList(store, getList(set));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      Utils.closeQuietly(store);
    }
  }

  /**
   * Replaces the whole set with records, as the server holds it; null keeps the set as it is (the
   * sync failed, it is tried again with the next listener). Either way the listeners waiting for
   * the sync get their 103.
   */
  public final void replaceRecords(int set, ItemList records)
  {
    RecipientList list = getList(set);
    ItemList listeners;
    synchronized (this)
    {
      if (records != null)
      {
        RecordStorage store = openStore(set);
        try
        {
          for (int i = 0; i < list.items.size(); i++)
            store.deleteRecord(((LongPair)((ContactEntry)list.items.elementAt(i)).pair).second);
          list.reset();
          list.byHash.clear();
          for (int i = 0; i < records.size(); i++)
          {
            ListEntryRecord record = (ListEntryRecord)records.elementAt(i);
            list.addItem(writeNew(store, set, record, record.getLong(990099003, 0L)));
          }
          list.items.sort();
          store.writeObject(1, toBuffer(new Config()));
          writeList(store, list);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          Utils.closeQuietly(store);
        }
        setGroups(set);
      }
      this.synced[set] = records != null;
      listeners = (ItemList)this.waiting.remove(set);
      if (set == 0)
      {
        ItemList more = (ItemList)this.waiting.remove(7);
        if (more != null)
        {
          if (listeners == null)
            listeners = new ItemList();
          listeners.addAll(more);
        }
      }
    }
    if (records != null)
      list.sendItem(10201, null);
    for (int i = 0; listeners != null && i < listeners.size(); i++)
      ((Element)listeners.elementAt(i)).handleEvent(5000132, 103, set, 0, list, null, null);
  }

  /**
   * The records of set that the server has not seen yet.
   */
  public final synchronized ItemList changedRecords(int set)
  {
    ItemList changed = new ItemList();
    RecipientList list = getList(set);
    RecordStorage store = openStore(set);
    try
    {
      for (int i = 0; i < list.items.size(); i++)
      {
        ListEntryRecord record = new ListEntryRecord();
        readRecord(store, (ContactEntry)list.items.elementAt(i), record);
        if (record.getInt(990099001, 0) == 1)
          changed.addElement(record);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      Utils.closeQuietly(store);
    }
    return changed;
  }

  /**
   * The server ids of the items deleted here since the last sync.
   */
  public final synchronized Config deletedIds(int set)
  {
    Config deleted = new Config();
    RecordStorage store = openStore(set);
    try
    {
      deleted.read(store.openStream(1));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      Utils.closeQuietly(store);
    }
    return deleted;
  }

  /**
   * The set's list, read from its store on first use. Set 7 is set 0: its contacts carry their
   * group name.
   */
  private synchronized RecipientList getList(int set)
  {
    if (set == 7)
      set = 0;
    RecipientList list = (RecipientList)this.lists.get(set);
    if (list != null)
      return list;
    list = new RecipientList();
    list.listId = set;
    RecordStorage store = openStore(set);
    try
    {
      DataInputStream in = store.openStream(2);
      int count = in.readInt();
      Config config = new Config();
      for (int i = 0; i < count; i++)
      {
        config.clear();
        config.read(in);
        ContactEntry entry = newEntry(set);
        entry.loadFrom(config);
        list.addItem(entry);
      }
      list.items.sort();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      Utils.closeQuietly(store);
    }
    list.open = true;
    this.lists.put(set, list);
    setGroups(set);
    return list;
  }

  /**
   * Gives each contact the tag icon of its group: 1 without a group, 2 to 4 by the group's place
   * in set 8.
   */
  private void setGroups(int set)
  {
    if (set != 0 && set != 8)
      return;
    RecipientList contacts = (RecipientList)this.lists.get(0);
    RecipientList groups = (RecipientList)this.lists.get(8);
    if (contacts == null)
      return;
    if (groups == null)
      groups = getList(8);
    for (int i = 0; i < contacts.items.size(); i++)
    {
      ContactRecord contact = (ContactRecord)contacts.items.elementAt(i);
      contact.groupId = 1;
      for (int j = 0; j < groups.items.size(); j++)
      {
        if (((GroupEntry)groups.items.elementAt(j)).name.equals(contact.groupName))
          contact.groupId = j % 3 + 2;
      }
    }
  }

  private static ContactEntry newEntry(int set)
  {
    DataFormat format = (DataFormat)formats.get(set);
    if (format != null)
      return format.newEntry();
    switch (set)
    {
    case 0:
    case 7:
      return new ContactRecord();
    case 8:
      return new GroupEntry();
    case 2:
    case 3:
      return new NoteRecord();
    }
    return new ContactEntry();
  }

  private static ContactEntry writeNew(RecordStorage store, int set, ListEntryRecord record, long serverId) throws java.io.IOException
  {
    record.setLong(990099003, serverId);
    long id = store.writeObject(-1, toBuffer(record));
    LongPair pair = new LongPair(serverId, id);
    record.put(990099002, pair);
    ContactEntry entry = newEntry(set);
    entry.readState(set, record);
    entry.pair = pair;
    entry.key = String.valueOf(id);
    record.entry = entry;
    return entry;
  }

  private static void readRecord(RecordStorage store, ContactEntry entry, ListEntryRecord record) throws java.io.IOException
  {
    LongPair pair = (LongPair)entry.pair;
    record.read(store.openStream(pair.second));
    record.put(990099002, pair);
    record.entry = entry;
  }

  private static void writeList(RecordStorage store, RecipientList list) throws java.io.IOException
  {
    ByteBuffer buffer = new ByteBuffer();
    list.write(new DataOutputStream(buffer));
    store.writeObject(2, buffer);
  }

  private static ByteBuffer toBuffer(Config config) throws java.io.IOException
  {
    ByteBuffer buffer = new ByteBuffer();
    config.write(new DataOutputStream(buffer));
    return buffer;
  }

  /**
   * Opens the set's store, seeding records 1 and 2 in a new one.
   */
  private static RecordStorage openStore(int set)
  {
    if (set == 7)
      set = 0;
    RecordStorage store = (RecordStorage)Utils.createInstance(ServiceLocator.get("recordstore.common", ""));
    store.open("pim." + set);
    if (store.size() == 0)
    {
      try
      {
        store.writeObject(-1, toBuffer(new Config()));
        store.writeObject(-1, toBuffer(new Config()));
      }
      catch (java.io.IOException e)
      {
        e.printStackTrace();
      }
    }
    return store;
  }
}
