/*
 * Keeps settings in a Config persisted in record slot 1 and runs keyword searches over contact
 * lists. A search call only posts a message to the queue service. When the queue delivers it back
 * to handleEvent, the entries accepted by matches for the lower-cased keyword are copied into a
 * new ItemList. That list goes to the caller as event 900001/1002, together with the keyword as
 * given. The constructor registers the instance as locator.pim, which is how screens find it.
 */
package unnamed;

import java.util.Vector;

public final class ContactSearch extends ServiceBase
  implements ServiceListener, Element
{
  public Config store;
  public boolean enabled;

  public ContactSearch()
  {
    this.store = new Config();
    ServiceLocator.put("locator.pim", this);

    // Reads record slot 1 into the store at construction. setString rewrites the same slot.
    ConfigStore.load(1, this.store);
  }

  public final String getString(int key)
  {
    return this.store.getString(key, "");
  }

  public final void setString(int key, String value)
  {
    this.store.setString(key, value);
    ConfigStore.save(1, this.store);
  }

  public final void setFlag(int flag, boolean on)
  {
    // Flag n is stored at key n + 100 as 1 or 0. Unlike setString, this does not save, so the
    // change reaches slot 1 only with the next setString.
    this.store.set(flag + 100, on ? 1 : 0);
  }

  public final boolean hasFlag(int flag)
  {
    // enabled starts false and is set only by readLimits, from key 5000 with default true. Until
    // that has run, every flag reads as off.
    if ((this.enabled) && (this.store.getInt(flag + 100, 0) == 1))
    {
      return true;
    }
    return false;
  }

  public final void searchContacts(Element caller, int set, RecipientList contacts, String keyword)
  {
    MessageQueue queue = (MessageQueue)ServiceLocator.get("service.queue");
    queue.postMessage(this, 900001, 1001, set, 0, contacts, keyword, caller);
  }

  public final void searchContacts(Element caller, int set, ItemList items, String keyword)
  {
    MessageQueue queue = (MessageQueue)ServiceLocator.get("service.queue");
    // This overload sends code 1003 and passes 7 in place of set. The 1003 case does not read
    // arg1.
    queue.postMessage(this, 900001, 1003, 7, 0, items, keyword, caller);
  }

  public final int handleEvent(int event, int code, int arg1, int arg2, Object obj1, Object obj2, Object obj3)
  {
    ItemList matches;
    switch (event)
    {
    case 900001:
      switch (code)
      {
      case 1001:
        RecipientList contacts = (RecipientList)obj1;
        // The caller receives obj2 as given, not this lower-cased copy.
        String keyword = ((String)obj2).toLowerCase();
        matches = new ItemList();
        for (int i = 0; i < contacts.items.size(); i++)
        {
          ContactEntry entry = (ContactEntry)contacts.items.elementAt(i);
          if (entry.matches(keyword))
          {
            matches.addElement(entry);
          }
        }
        ((Element)obj3).handleEvent(900001, 1002, 0, 0, matches, obj2, null);
        break;
      case 1003:
        Vector items = (ItemList)obj1;
        String term = ((String)obj2).toLowerCase();
        matches = new ItemList();
        for (int i = 0; i < items.size(); i++)
        {
          ContactEntry entry = (ContactEntry)items.elementAt(i);
          if (entry.matches(term))
          {
            matches.addElement(entry);
          }
        }
        ((Element)obj3).handleEvent(900001, 1002, 0, 0, matches, obj2, null);
      }

      break;
    }

    return 0;
  }

  public final long getDelay()
  {
    return 0L;
  }

  public final void onRegistered(ServiceHandle handle)
  {
  }

  public final void readLimits(Config config)
  {
    this.enabled = config.getBoolean(5000, true);
  }
}
