package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The data the previous user left on the device.
 */
public final class Session {

    /**
     * Deletes the record stores of the previous user's data (mail, contacts, history...); the
     * settings (login data, options) and the server settings stay.
     */
    public static void clear() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (!"settings".equals(names[i]) && !"configuration".equals(names[i])) {
                try {
                    RecordStore.deleteRecordStore(names[i]);
                    // a later open creates the store again
                    RecordStoreRegistry.delete(names[i]);
                } catch (RecordStoreException e) {
                }
            }
        }
        // the mail alerts start again empty for the next user
        ((PushService) ServiceLocator.get("service.push")).commitChanges();
    }
}
