/*
 * Stores an ad pool received as a Config in two record stores and later reads it back, with all
 * storage work done on a background worker through handleEvent. Message 50100 decodes each enabled
 * ad's Base64 image into "ads_image" and saves the config, with the image text replaced by record
 * ids, into "ads_locator". Message 50102 fills an AdSchedule from that saved config. Message 50103
 * reads one image record and returns its bytes to the element that asked through loadAdImage.
 */
package unnamed;

public final class AdImageLoader implements AdService {

    /**
     * Registering under "ads.locator" makes this instance reachable through ServiceLocator.
     */
    public AdImageLoader() {
        // register in service registry
        ServiceLocator.put("ads.locator", this);
    }

    /**
     * The read is posted to the worker queue instead of done here, so the owner receives the bytes
     * later as message 900001 with code tag. The cast keeps only the low 32 bits of imageId as the
     * record number.
     */
    public final void loadAdImage(long imageId, Element owner, int tag) {
        MessageWorker worker = (MessageWorker) Utils.getAttribute("context.worker");
        worker.queue.postMessage(this, 900001, 50103, (int) imageId, tag, owner, null, null);
    }

    public final int handleEvent(int uiMsgType, int msgCode, int arg1, int tag, Object obj1, Object obj2, Object obj3) {
        switch (uiMsgType) {
            case 900001:
                switch (msgCode) {
                    case 50100:
                        Config ctx = (Config) obj1;

                        // The image store is flushed and closed before the write loop reopens it.
                        // A StorageException here is ignored and the loop still runs.
                        RecordStorage rs = openRecordStore();

                        try {
                            rs.open("ads_image");
                            rs.flush();
                        } catch(StorageException e) {
                        } finally {
                            rs.close();
                        }

                        try {
                            rs.open("ads_image");

                            int count = ctx.getInt(1000, 0);
                            int k;
                            String val;
                            byte[] buf;

                            // Ad i uses keys from 100 + i*100. The base key holds 1 for an ad with
                            // an image, and base+5 holds its Base64 text, which is overwritten
                            // with the record id from writeBytes, or -1 when decoding or writing
                            // fails. For i = 2 these are keys 300 and 305.
                            for (int i = 0; i < count; i++) {
                                if (ctx.getInt(k = (100 + i * 100), 0) == 1) {
                                    val = ctx.getString(k + 5, null);

                                    try {
                                        buf = Base64Codec.decode(val);
                                        ctx.setLong(k + 5, rs.writeBytes(-1L, buf, 0, buf.length));
                                    } catch (Exception e) {
                                        // save invalid
                                        ctx.setLong(k + 5, -1L);
                                    }
                                }
                            }
                        } catch (StorageException e) {
                            e.printStackTrace();
                        } finally {
                            rs.close();
                        }

                        // locator
                        rs = openRecordStore();

                        // Passes -1 while the locator store is empty and 1 once it has content,
                        // the same 1 that case 50102 loads from. After this the handler registered
                        // as "app.serv" gets 900002/50101.
                        try {
                            rs.open("ads_locator");
                            rs.saveInto(rs.size() == 0 ? -1 : 1, ctx);
                        } catch(Exception e) {
                            e.printStackTrace();
                        } finally {
                            rs.close();
                        }

                        // broadcast that the ads pool was reloaded
                        ((ServiceHandle)ServiceLocator.get("app.serv")).handler.handleEvent(900002, 50101, 0, 0, null, null, null);
                        break;
                    case 50102:
                        AdSchedule adList = (AdSchedule) obj1;

                        rs = openRecordStore();
                        ctx = null;

                        try {
                            rs.open("ads_locator");

                            // An empty locator store leaves ctx null, and the schedule then gets a
                            // zero-length entry array.
                            if (rs.size() != 0) {
                                ctx = new Config();
                                rs.loadInto(1L, ctx);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        } finally {
                            rs.close();
                        }

                        // The interval defaults to 30. Entry i reads its url from 100 + i*100 + 3
                        // and its image record id from two keys further on, so 103 and 105 for i =
                        // 0. That is the same key where 50100 wrote the record id.
                        if (ctx != null) {
                            // store ad context in ad list
                            adList.intervalSeconds = ctx.getInt(2, 30);
                            adList.count = ctx.getInt(1000, 0);
                            adList.entries = new AdEntry[adList.count];
                            int k;

                            for (int i = 0; i < adList.count; i++) {
                                adList.entries[i] = new AdEntry();
                                adList.entries[i].url = ctx.getString(k = (100 + i * 100 + 3), "");
                                adList.entries[i].imageId = ctx.getLong(k + 2/*image*/, -1L);
                            }
                        } else {
                            adList.entries = new AdEntry[0];
                        }
                        break;
                    case 50103:
                        Element element = (Element) obj1;
                        ByteBuffer data = new ByteBuffer();

                        rs = openRecordStore();

                        try {
                            rs.open("ads_image");
                            byte[] b = rs.readRecord(arg1);

                            data.data = b;
                            data.count = b.length;
                        } catch(StorageException e) {
                            e.printStackTrace();
                            // On a storage failure the element still gets a reply, with count 0.
                            data.count = 0;
                        } finally {
                            rs.close();
                        }

                        // The reply reuses the tag from loadAdImage as msgCode and the record
                        // number as arg1, so an owner can match it to its request.
                        element.handleEvent(900001, tag, arg1, 0, data, null, null);
                        break;
                }
                break;
        }

        return 0;
    }

    /**
     * Builds a new store instance from the class registered under "recordstore.common" on each
     * call, so each block opens and closes its own instance.
     */
    private static RecordStorage openRecordStore() {
        return (RecordStorage) Utils.createInstance(ServiceLocator.get("recordstore.common", ""));
    }
}
