/*
 * Starts the game once, loads the saved flags, times and volume from RecordStorage, and builds the
 * canvas with the menu and race screens, whose frame loop then runs on its own thread. The same
 * record order is written back by saveRecords when the menu is shown and when the MIDlet is
 * destroyed. Tunes are played one at a time through a single MMAPI Player, and every change of
 * volume is applied to that player.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

    // 0..100, kept in record 32
    static int volume = 50;
    // The suite's version, drawn on the menus
    static String title = "";
    // The menu tune, then those of a race start, a championship medal and a championship lost
    static final String[] tunes = {"/menu.mid", "/race.mid", "/medal.mid", "/lost.mid"};

    RecordStorage storage;
    ScreenRouter canvas;
    Player tune;

    protected final void startApp() {
        // The platform may call startApp again after pauseApp; this guard keeps a second canvas
        // and loop thread from being built.
        if (canvas != null) {
            return;
        }
        String version = getAppProperty("MIDlet-Version");
        if (version != null) {
            title = version;
        }
        // The records are loaded before the screens are built and the loop starts, so both see the
        // stored locks and volume.
        storage = new RecordStorage();
        readRecords();
        canvas = new ScreenRouter(this, new GameMenu(this), new RaceScreen(this));
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // The storage is closed last, after saveRecords has written through it.
        stopTune();
        saveRecords();
        storage.close();
    }

    final void exit() {
        // MIDP does not call destroyApp on notifyDestroyed, so the tune, the records and the
        // storage are handled here first.
        destroyApp(true);
        notifyDestroyed();
    }

    // The records in the order RecordStorage.resetDefaults appends them
    private final void readRecords() {
        // Only "1" reads as true; times and volume are parsed, so a record that is not a number
        // throws out of startApp.
        String[] records = storage.readAllRecords();
        int r = 0;
        for (int i = 0; i < CarList.locked.length; i++) {
            CarList.locked[i] = "1".equals(records[r++]);
        }
        for (int i = 0; i < RaceScreen.levelLocked.length; i++) {
            RaceScreen.levelLocked[i] = "1".equals(records[r++]);
        }
        for (int i = 0; i < Course.locked.length; i++) {
            Course.locked[i] = "1".equals(records[r++]);
        }
        for (int i = 0; i < Course.runTimes.length; i++) {
            Course.runTimes[i] = Long.parseLong(records[r++]);
        }
        for (int i = 0; i < Course.bestTimes.length; i++) {
            Course.bestTimes[i] = Long.parseLong(records[r++]);
        }
        volume = Integer.parseInt(records[r]);
    }

    final void saveRecords() {
        // Record ids count from 1 in the same order readRecords reads them; flags are written as
        // "1" or "0", numbers as decimal text.
        int r = 1;
        for (int i = 0; i < CarList.locked.length; i++) {
            storage.updateRecord(CarList.locked[i] ? "1" : "0", r++);
        }
        for (int i = 0; i < RaceScreen.levelLocked.length; i++) {
            storage.updateRecord(RaceScreen.levelLocked[i] ? "1" : "0", r++);
        }
        for (int i = 0; i < Course.locked.length; i++) {
            storage.updateRecord(Course.locked[i] ? "1" : "0", r++);
        }
        for (int i = 0; i < Course.runTimes.length; i++) {
            storage.updateRecord("" + Course.runTimes[i], r++);
        }
        for (int i = 0; i < Course.bestTimes.length; i++) {
            storage.updateRecord("" + Course.bestTimes[i], r++);
        }
        storage.updateRecord("" + volume, r);
    }

    final void changeVolume(boolean up) {
        // Clamped in steps of ten: at 100, up gives 110 and is set back to 100.
        volume += up ? 10 : -10;
        if (volume > 100) {
            volume = 100;
        } else if (volume < 0) {
            volume = 0;
        }
        applyVolume();
    }

    // 1 = the menu
    final void setMode(int mode) {
        // Any other mode leaves the current tune as it is.
        if (mode == 1) {
            play(0, true);
        }
    }

    // 1 = the race starts, 2 = a championship medal, 3 = the championship lost
    final void onRaceEvent(int event) {
        // Only the race start loops; the medal and lost tunes play once.
        play(event, event == 1);
    }

    private final void play(int index, boolean loop) {
        // The old player is closed first, so at most one is open.
        stopTune();
        try {
            tune = Manager.createPlayer(getClass().getResourceAsStream(tunes[index]), "audio/midi");
            // Realized before its controls are asked for and before it starts; a loop count of -1
            // repeats without end.
            tune.realize();
            if (loop) {
                tune.setLoopCount(-1);
            }
            applyVolume();
            tune.start();
        } catch (Exception e) {
            // A missing tune or a failing player is only logged, and the game goes on without
            // sound.
            ScreenRouter.log(2, "tune " + tunes[index] + ": " + e);
        }
    }

    private final void applyVolume() {
        if (tune != null) {
            VolumeControl control = (VolumeControl) tune.getControl("VolumeControl");
            // A player without a volume control keeps its own level.
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }

    private final void stopTune() {
        if (tune != null) {
            tune.close();
            tune = null;
        }
    }
}
