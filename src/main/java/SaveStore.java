import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * What the game keeps across runs, in one record of the record store "save": the language (-1
 * until one is chosen), the sound mode (0 unset, 1 on, 2 off) and the best score of each map in
 * each mode (row 0 Classic, row 1 Extended).
 */
public final class SaveStore
{
    private static final String STORE_NAME = "save";
    private static final int MAP_COUNT = 3;
    private static final int MODE_COUNT = 2;

    private static int language = -1;
    private static int soundMode = 0;
    private static int[] bestScores = new int[MAP_COUNT * MODE_COUNT];

    public static void save(int languageIndex)
    {
        // Reads first so that the fields not being changed keep their stored values when written
        // back.
        read();
        language = languageIndex;
        write();
    }

    public static boolean hasSave()
    {
        read();
        // True once any language has been written.
        return language >= 0;
    }

    public static int load()
    {
        read();
        return language;
    }

    public static void setSoundMode(int mode)
    {
        read();
        soundMode = mode;
        write();
    }

    public static int getSoundMode()
    {
        read();
        return soundMode;
    }

    /**
     * Name of the mode shown in a row of the scores screen; null past the last mode.
     */
    public static String getLevelName(String mapId, int row)
    {
        if (row < 0 || row >= MODE_COUNT)
            return null;
        // The names depend only on the row, here the string-table entries 29 and 30.
        return GameMidlet.stringTable[29 + row];
    }

    /**
     * The best score of a map in the mode of a row.
     */
    public static String getLevelSubtitle(String mapId, int row)
    {
        return "" + getBestScore(mapId, row);
    }

    public static int getBestScore(String mapId, int row)
    {
        read();
        int index = slot(mapId, row);
        // An unknown map or row scores 0.
        return index < 0 ? 0 : bestScores[index];
    }

    /**
     * Keeps the score when it beats the best of that map and mode; returns whether it did.
     */
    public static boolean submitScore(String mapId, int row, int score)
    {
        read();
        int index = slot(mapId, row);
        // Best scores start at 0, so a score has to be above 0 to be kept.
        if (index < 0 || score <= bestScores[index])
            return false;
        bestScores[index] = score;
        write();
        return true;
    }

    private static int slot(String mapId, int row)
    {
        for (int map = 0; map < MAP_COUNT; map++)
        {
            // Slot is map * 2 + row: map 1 in Extended is 3.
            if (Assets.mapId(map).equals(mapId) && row >= 0 && row < MODE_COUNT)
                return map * MODE_COUNT + row;
        }
        return -1;
    }

    private static void read()
    {
        RecordStore store = null;
        try
        {
            // Creates the store if it is missing; an empty store leaves the fields as they are.
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0)
            {
                // Record ID 1 is the first record added to a store; the record holds eight ints,
                // 32 bytes.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                language = in.readInt();
                soundMode = in.readInt();
                for (int i = 0; i < bestScores.length; i++)
                    bestScores[i] = in.readInt();
            }
        }
        catch (Exception e)
        {
            // On a failed or short read the fields keep what they held or had read so far.
            e.printStackTrace();
        }
        close(store);
    }

    private static void write()
    {
        RecordStore store = null;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(language);
            out.writeInt(soundMode);
            for (int i = 0; i < bestScores.length; i++)
                out.writeInt(bestScores[i]);
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // Replaces the one record when it exists, so the store never holds more than one.
            if (store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        close(store);
    }

    /**
     * Exceptions on closing are dropped.
     */
    private static void close(RecordStore store)
    {
        try
        {
            if (store != null)
                store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }
}
