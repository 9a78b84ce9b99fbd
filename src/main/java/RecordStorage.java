/*
 * Persists game settings and progress in a MIDP record store, one UTF string per record. The
 * constructor opens or creates the store, and if it holds no records it seeds them through
 * resetDefaults, which also resets in-memory state in CarList, RaceScreen, Course and GameMidlet.
 * readAllRecords returns every value by position, and updateRecord rewrites one value by record
 * ID, so callers rely on the fixed record order that resetDefaults lays down.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {

    private RecordStore recordStore = null;
    /**
     * Used only by the constructor to test whether the store is empty; readAllRecords opens its
     * own enumeration.
     */
    RecordEnumeration enumeration = null;


    public RecordStorage() {
        try {
            // Passing true creates the store on first launch, so a fresh install reaches the empty
            // branch below.
            recordStore = RecordStore.openRecordStore("threedspeeder", true);
            enumeration = recordStore.enumerateRecords(null, null, true);
            if (!enumeration.hasNextElement()) {
                System.out.println("no previous record");
                // An empty store means a first run, so defaults are written and get record IDs
                // starting at 1.
                resetDefaults();
            }
        } catch (Exception ex) {
            // If opening fails, recordStore stays null and later calls throw inside their own
            // handlers, which only log.
            ScreenRouter.log(3, "open recordstore exp: " + ex);
        }
    }

    // Writes the default value of every setting as a new record and restores the in-memory state.
    final void resetDefaults() {

        // Record counts per group, in storage order. For example, with 3 cars, 2 levels and 4
        // courses the car locks are records 1-3, the level locks 4-5, the course locks 6-9, the
        // run times 10-13, the best times 14-17 and the volume 18, followed by record 19.
        final int[] recordSet = new int[]{CarList.lockedAtStart.length, RaceScreen.levelLockedAtStart.length, Course.lockedAtStart.length, Course.runTimes.length, Course.bestTimes.length, 1, 1};

        int recordIndex = 0;
        final int size = recordSet.length;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < recordSet[i]; j++) {
                switch (i) {
                    case 0:
                        if (CarList.lockedAtStart[j]) {
                            // Booleans are stored as the strings "1" and "0".
                            appendRecord("1");
                        } else {
                            appendRecord("0");
                        }
                        CarList.locked[j] = CarList.lockedAtStart[j];
                        break;
                    case 1:
                        if (RaceScreen.levelLockedAtStart[j]) {
                            appendRecord("1");
                        } else {
                            appendRecord("0");
                        }
                        RaceScreen.levelLocked[j] = RaceScreen.levelLockedAtStart[j];
                        break;
                    case 2:
                        if (Course.lockedAtStart[j]) {
                            appendRecord("1");
                        } else {
                            appendRecord("0");
                        }
                        Course.locked[j] = Course.lockedAtStart[j];
                        break;
                    case 3:
                        appendRecord("0");
                        Course.runTimes[j] = 0;
                        break;
                    case 4:
                        appendRecord("0");
                        Course.bestTimes[j] = 0;
                        break;
                    case 5:
                        appendRecord( "50");
                        GameMidlet.volume = 50;
                        break;
                    case 6:
                        // The last group stores a single "1", sets no in-memory field, and falls
                        // through to default.
                        appendRecord("1");
                    default:
                        break;
                }
            }
        }
    }

    public final String[] readAllRecords() {
        // Slots past the last record stay null. With more than 100 records the loop throws, and
        // the handler returns what was read so far.
        final String buffer[] = new String[100];
        int i = 0;

        try {
            final RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, true);
            while (enumeration.hasNextElement()) {
                enumeration.nextRecord();
                // The enumeration only counts records. Data is read by ID i + 1, which assumes IDs
                // run from 1 without gaps, so buffer[k] holds record k + 1.
                final ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(i + 1));
                final DataInputStream dis = new DataInputStream(bais);
                buffer[i] = dis.readUTF();
                i++;
            }
            enumeration.destroy();
        } catch (Exception e) {
            ScreenRouter.log(3, "getData exp: " + e);
        }

        return buffer;
    }

    /**
     * index is the record ID, which is one more than the position in the readAllRecords array.
     */
    public final void updateRecord(final String str, final int index) {
        try {
            DataOutputStream dos;
            // create byte array output stream and data output stream
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // write the data into the actual stream first
            dos.writeUTF(str);

            // convert the stream into a byte array
            final byte[] b = baos.toByteArray();
            // replace the record
            recordStore.setRecord(index, b, 0, b.length);

            baos.close();
            dos.flush();

        } catch (Exception ex) {
            ScreenRouter.log(3, "addData " + index + " exp: " + ex);
        }

    }

    public final void appendRecord(final String str) {
        try {
            DataOutputStream dos;
            // create byte array output stream and data output stream
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // write the data into the actual stream first
            dos.writeUTF(str);
            // convert the stream into a byte array
            final byte[] b = baos.toByteArray();
            // add the record
            recordStore.addRecord(b, 0, b.length);
            baos.close();
            dos.flush();
        } catch (final Exception ex) {
            ScreenRouter.log(3, "setData exp: " + ex);
        }
    }

    public final void close() {
        try {
            // Any error on close is swallowed without logging.
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}
