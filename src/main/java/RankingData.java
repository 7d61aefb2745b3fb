import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 排行榜: the best time of each level and who set it, kept in one record.
 */
public class RankingData {

    private static final String STORE_NAME = "ranking";

    private static final String NO_NAME = "----";

    public String[] names = new String[Resources.MAX_PLAY_LEVEL];

    public int[] scores = new int[Resources.MAX_PLAY_LEVEL];

    // the level index whose new record waits for a name, or -1
    private int waiting = -1;

    public RankingData() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            DataInputStream in = null;
            if (store.getNumRecords() > 0) {
                in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            }
            for (int i = 0; i < names.length; i++) {
                names[i] = in == null ? NO_NAME : in.readUTF();
                scores[i] = in == null ? 0 : in.readInt();
            }
        } catch (Exception e) {
            System.out.println("error reading the ranking");
        } finally {
            Scoreboard.close(store);
        }
    }

    /**
     * A level's first clear, or a clear faster than its record, becomes the record and waits
     * for a name. A score of 0 means the level was never cleared.
     */
    public void addScore(int level, int seconds) {
        int i = level - 1;
        if (scores[i] == 0 || seconds < scores[i]) {
            scores[i] = seconds;
            waiting = i;
        }
    }

    public boolean isReady() {
        return waiting >= 0;
    }

    public void setName(String name) {
        if (waiting < 0) {
            return;
        }
        names[waiting] = name;
        waiting = -1;
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < names.length; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            System.out.println("error saving the ranking");
        } finally {
            Scoreboard.close(store);
        }
    }
}
