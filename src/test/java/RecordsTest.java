/*
 * Checks that leaving through Chiqish writes the volume, unlocks and times to storage, and that
 * the next GameHarness.start reads them back. The volume changes through the menu, and the other
 * values are set straight on the static arrays. After the exit, each value is overwritten in
 * memory, so only the stored copy can bring it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RecordsTest {

    @Test
    public void chiqishSavesTheRecordsAndClosesTheGameAndTheNextStartReadsThemBack() throws Exception {
        GameMenu menu = GameHarness.start();
        // The defaults of a new record store
        assertEquals(50, GameMidlet.volume);
        assertEquals(true, CarList.locked[4]);
        // Sozlama: the volume up
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        // One RIGHT step raises the volume from 50 to 60.
        GameHarness.key(GameHarness.RIGHT);
        GameHarness.key(GameHarness.BACK);
        // what a championship and a race would have changed
        CarList.locked[4] = false;
        RaceScreen.levelLocked[1] = false;
        Course.locked[3] = false;
        Course.runTimes[2] = 70123L;
        Course.bestTimes[5] = 23456L;
        // Chiqish
        GameHarness.key(GameHarness.UP);
        assertEquals(4, menu.selected);
        GameHarness.key(GameHarness.FIRE);
        assertFalse(ScreenRouter.canvas.running);

        // These overwrites mean any value seen after the restart must come from storage.
        GameMidlet.volume = 0;
        CarList.locked[4] = true;
        RaceScreen.levelLocked[1] = true;
        Course.locked[3] = true;
        Course.runTimes[2] = 0L;
        Course.bestTimes[5] = 0L;
        GameHarness.start();
        assertEquals(60, GameMidlet.volume);
        assertFalse(CarList.locked[4]);
        assertFalse(RaceScreen.levelLocked[1]);
        assertFalse(Course.locked[3]);
        assertEquals(70123L, Course.runTimes[2]);
        assertEquals(23456L, Course.bestTimes[5]);
        // Car 5 was never unlocked, so it still reads as locked.
        assertEquals(true, CarList.locked[5]);
    }
}
