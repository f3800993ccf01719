package unnamed;

/**
 * "handler.sync.pim": syncs a data set of the data service with the server. The request carries
 * what changed here: <pim sid id type><i sid lid><f k v/>...</i>...<d sid/>...</pim>, one i for each
 * new (sid 0) or changed item with its fields (k field id, v value), one d for each deleted one.
 * The server applies them and answers with the whole set: <pim id type rc><i sid><f k v/>...</i>
 * ...</pim>, which replaces the set. Syncing contacts (set 0) syncs their groups (set 8) too.
 */
public final class SyncHandler extends SessionRequestHandler
{
  public SyncHandler()
  {
    ServiceLocator.put("handler.sync.pim", this);
  }

  protected final String[] getTagNames()
  {
    return new String[] { "pim" };
  }

  /**
   * Sends the changes of set and asks for its content; without a session the set stays as stored.
   */
  public final void startSync(int set)
  {
    if (set == 0)
      startSync(8);
    DataService data = (DataService)ServiceLocator.get("service.data");
    if (this.session == null || "0".equals(this.session.sessionInfo.sessionId))
    {
      data.replaceRecords(set, null);
      return;
    }
    Request request = new Request(this, set);
    request.type = set;
    request.timeout = 120000;
    request.listener = this;
    request.args = new Object[] { data.changedRecords(set), data.deletedIds(set) };
    request.addListener(this);
    addPending(request);
    dispatch(request);
    request.startTimer();
  }

  public final void writeRequest(Request request)
  {
    ItemList changed = (ItemList)request.args[0];
    Config deleted = (Config)request.args[1];
    ByteBuffer message = MessageFactory.createBuffer();
    message.append("<pim");
    ResourceHandle.appendAttribute(message, "sid", this.session.sessionInfo.sessionId);
    ResourceHandle.appendAttribute(message, "id", request.requestId);
    ResourceHandle.appendIntAttribute(message, "type", request.type);
    message.append(">");
    for (int i = 0; i < changed.size(); i++)
    {
      ListEntryRecord record = (ListEntryRecord)changed.elementAt(i);
      LongPair pair = (LongPair)record.get(990099002);
      message.append("<i");
      ResourceHandle.appendAttribute(message, "sid", String.valueOf(pair.first));
      ResourceHandle.appendAttribute(message, "lid", String.valueOf(pair.second));
      message.append(">");
      for (MapIterator it = record.iterator(); it.hasNext();)
      {
        MapEntry field = it.next();
        if (field.key < 990099000 && field.value instanceof String)
        {
          message.append("<f");
          ResourceHandle.appendIntAttribute(message, "k", field.key);
          ResourceHandle.appendAttribute(message, "v", (String)field.value);
          message.append("/>");
        }
      }
      message.append("</i>");
    }
    for (int i = 0; i < deleted.size(); i++)
    {
      message.append("<d");
      ResourceHandle.appendAttribute(message, "sid", deleted.getString(i, "0"));
      message.append("/>");
    }
    message.append("</pim>");
    this.session.queueMessage(message);
  }

  public final boolean handleElement(XmlReader parser)
  {
    Request request = findPending(parser.getAttribute("id", ""));
    if (request == null)
      return true;
    remove(request.requestId);
    request.handle.stop();
    ItemList records = null;
    if (parser.getIntAttribute("rc", -1) == 0)
    {
      records = new ItemList();
      ListEntryRecord record = null;
      while (parser.nextTag() != 1 && !"pim".equals(parser.getName()))
      {
        if (parser.getEventType() != 2)
          continue;
        if ("i".equals(parser.getName()))
        {
          record = new ListEntryRecord();
          record.setLong(990099003, Utils.parseLongOr(parser.getAttribute("sid", "0"), 0L));
          record.set(990099001, 2);
          records.addElement(record);
        }
        else if ("f".equals(parser.getName()) && record != null)
        {
          record.setString(parser.getIntAttribute("k", 0), parser.getAttribute("v", ""));
        }
      }
    }
    DataService data = (DataService)ServiceLocator.get("service.data");
    data.replaceRecords(request.type, records);
    if (records != null)
      ((ContactSearch)ServiceLocator.get("locator.pim")).setFlag(request.type, false);
    return true;
  }

  /**
   * A request the server did not answer in time leaves its set as stored.
   */
  public final int handleEvent(int event, int code, int value1, int value2, Object obj1, Object obj2, Object obj3)
  {
    if (event == 900001 && code == 9000 && value1 == 2)
    {
      Request request = (Request)obj1;
      remove(request.requestId);
      ((DataService)ServiceLocator.get("service.data")).replaceRecords(request.type, null);
    }
    return 0;
  }
}
