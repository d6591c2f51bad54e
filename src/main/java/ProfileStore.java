import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The profiles, kept as text records in the phone's record store. Each call opens the store and
 * closes it again; a failed call changes nothing. Record ids start at 1.
 */
public class ProfileStore {

    private static final String STORE_NAME = "profiles";

    /**
     * Number of records read by the most recent readAll call.
     */
    public int recordCount;

    /**
     * Returns every record, newest first.
     */
    public String[] readAll() {
        String[] records = new String[0];
        recordCount = 0;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            records = new String[store.getNumRecords()];
            for (int id = store.getNextRecordID() - 1; id > 0 && recordCount < records.length; --id) {
                try {
                    records[recordCount] = new String(store.getRecord(id));
                    ++recordCount;
                } catch (InvalidRecordIDException deleted) {
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        return records;
    }

    public void add(String record) {
        try {
            byte[] data = record.getBytes();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Deletes the record with id i + 1.
     */
    public void delete(int i) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            store.deleteRecord(i + 1);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Empties the store, so that the next record gets id 1 again.
     */
    public void clear() {
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (RecordStoreException e) {
        }
    }
}
