import javax.microedition.rms.RecordStore;

/**
 * The game's settings, kept in a record store so they survive a restart. Each value is one
 * byte in a record of its own, and a value never saved reads as 0.
 */
public class Scoreboard {

    private static final String STORE_NAME = "settings";

    private static final int SOUND_RECORD = 1;
    private static final int PAID_RECORD = 2;

    public boolean loadSoundOn() {
        return read(SOUND_RECORD) == 1;
    }

    public void saveSoundOn(boolean soundOn) {
        write(SOUND_RECORD, soundOn ? 1 : 0);
    }

    /**
     * The level paid up to by SMS.
     */
    public int getPaidLevel() {
        return read(PAID_RECORD);
    }

    public void savePaidLevel(int level) {
        write(PAID_RECORD, level);
    }

    private int read(int recordId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() >= recordId) {
                return store.getRecord(recordId)[0];
            }
        } catch (Exception e) {
            System.out.println("error reading the settings");
        } finally {
            close(store);
        }
        return 0;
    }

    private void write(int recordId, int value) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // Records are never deleted, so their ids run 1, 2, ... in the order they were added.
            while (store.getNumRecords() < recordId) {
                store.addRecord(new byte[1], 0, 1);
            }
            store.setRecord(recordId, new byte[] { (byte) value }, 0, 1);
        } catch (Exception e) {
            System.out.println("error saving the settings");
        } finally {
            close(store);
        }
    }

    static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("error closing " + store);
        }
    }
}
