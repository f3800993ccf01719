package unnamed;

import java.util.Vector;

/**
 * Registers itself under "locator.pim" when built. Searches are posted to the "service.queue"
 * message queue and answered later: the caller element gets event 900001/1002 with the matching
 * entries.
 */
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

  public final String getString(int paramInt)
  {
    return this.store.getString(paramInt, "");
  }

  public final void setString(int paramInt, String paramString)
  {
    this.store.setString(paramInt, paramString);
    ConfigStore.save(1, this.store);
  }

  public final void setFlag(int paramInt, boolean paramBoolean)
  {
    // Flag n is kept under key n + 100, so flag 0 sits at key 100.
    this.store.set(paramInt + 100, paramBoolean ? 1 : 0);
  }

  public final boolean hasFlag(int paramInt)
  {
    // Returns false whenever enabled is false, whatever the stored value. enabled is set from
    // setting 5000, which defaults to true.
    if ((this.enabled) && (this.store.getInt(paramInt + 100, 0) == 1))
    {
      return true;
    }
    return false;
  }

  public final void searchContacts(Element paramElement, int paramInt, RecipientList paramRecipientList, String paramString)
  {
    MessageQueue localMessageQueue = (MessageQueue)ServiceLocator.get("service.queue");
    localMessageQueue.postMessage(this, 900001, 1001, paramInt, 0, paramRecipientList, paramString, paramElement);
  }

  public final void searchContacts(Element paramElement, int paramInt, ItemList paramItemList, String paramString)
  {
    MessageQueue localMessageQueue = (MessageQueue)ServiceLocator.get("service.queue");
    // The int argument is not forwarded here; 7 is posted in its place.
    localMessageQueue.postMessage(this, 900001, 1003, 7, 0, paramItemList, paramString, paramElement);
  }

  public final int handleEvent(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Object paramObject1, Object paramObject2, Object paramObject3)
  {
    ItemList localItemList1;
    switch (paramInt1)
    {
    case 900001:
      switch (paramInt2)
      {
      case 1001:
        RecipientList localRecipientList = (RecipientList)paramObject1;
        // Matching uses the lowercased keyword, but the reply carries the keyword as the caller
        // gave it. An empty result list is still sent back.
        String str1 = ((String)paramObject2).toLowerCase();
        localItemList1 = new ItemList();
        for (int l = 0; l < localRecipientList.items.size(); l++)
        {
          ContactEntry localObject2 = (ContactEntry)localRecipientList.items.elementAt(l);
          if (localObject2.matches(str1))
          {
            localItemList1.addElement(localObject2);
          }
        }
        ((Element)paramObject3).handleEvent(900001, 1002, 0, 0, localItemList1, paramObject2, null);
        break;
      case 1003:
        Vector localVector = (ItemList)paramObject1;
        String str2 = ((String)paramObject2).toLowerCase();
        localItemList1 = new ItemList();
        for (int m = 0; m < localVector.size(); m++)
        {
          ContactEntry localObject1 = (ContactEntry)localVector.elementAt(m);
          if (localObject1.matches(str2))
          {
            localItemList1.addElement(localObject1);
          }
        }
        ((Element)paramObject3).handleEvent(900001, 1002, 0, 0, localItemList1, paramObject2, null);
      }

      break;
    }

    return 0;
  }

  public final long getDelay()
  {
    return 0L;
  }

  public final void onRegistered(ServiceHandle paramServiceHandle)
  {
  }

  public final void readLimits(Config paramConfig)
  {
    this.enabled = paramConfig.getBoolean(5000, true);
  }
}
