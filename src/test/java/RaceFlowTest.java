/*
 * Plays whole races through GameHarness key presses and frames, as a player would, and checks the
 * race screen, the game objects and the router against them. Each test starts from the menu that
 * the @Before step keeps, then uses enterRace to reach the race screen and finishRace to force a
 * finish. It then walks the result, pause or unlock screens back to the menu. The tests read
 * static fields that the game shares: RaceScreen.state, ScreenRouter.current, Game.player and the
 * lock arrays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// Races played from the main menu, as the player goes through the screens.
public class RaceFlowTest {

    /**
     * Kept so each test can check with assertSame that leaving a race returns to this same menu
     * instance.
     */
    private GameMenu menu;

    @Before
    public void start() throws Exception {
        menu = GameHarness.start();
    }

    // Yangi o'yin, the mode (0 championship, 1 quick race, 2 time trial), the first level or track,
    // the car that many steps to the right; returns once the race screen shows
    private static RaceScreen enterRace(int mode, int carSteps) {
        GameHarness.key(GameHarness.FIRE);
        for (int i = 0; i < mode; i++) {
            GameHarness.key(GameHarness.DOWN);
        }
        GameHarness.key(GameHarness.FIRE);
        GameHarness.key(GameHarness.FIRE);
        for (int i = 0; i < carSteps; i++) {
            GameHarness.key(GameHarness.RIGHT);
        }
        GameHarness.tap(GameHarness.FIRE);
        // Waits at most 40 single frames for the router to switch; if the current screen is then
        // some other non-null screen, the cast below throws ClassCastException.
        for (int i = 0; i < 40 && !(ScreenRouter.current instanceof RaceScreen); i++) {
            GameHarness.frames(1);
        }
        return (RaceScreen) ScreenRouter.current;
    }

    private static void framesUntilState(int state) {
        // Gives up after 200 frames, and the assertion then reports the expected state against the
        // one reached.
        for (int i = 0; i < 200 && RaceScreen.state != state; i++) {
            GameHarness.frames(1);
        }
        assertEquals(state, RaceScreen.state);
    }

    // The player back on its grid slot in its last lap with gas held, until it crosses the line
    private static void finishRace() {
        // State 1 is the one in which the car answers the gas key, as the pause test shows.
        framesUntilState(1);
        CarList player = Game.player;
        float[] slot = Course.pickups[Game.course.level][0];
        player.position[0] = slot[0];
        player.position[1] = slot[1];
        player.heading = Course.startAngles[Game.course.level];
        // The zone is found again from the moved position, as RaceTest's place does, so it matches
        // the new spot.
        player.zoneIndex = Game.course.findZone(player.position);
        player.lap = 2;
        // Marks three full laps' worth of segments as passed, for example 30 with 10 segments, so
        // crossing the line ends the last lap.
        player.segmentsPassed = 3 * Game.course.segmentCount;
        player.lapTimes[0] = 20000L;
        player.lapTimes[1] = 20000L;
        // RaceTest moves totalTime back to make race time pass, so this adds 60 s to the clock.
        // With two 20000 ms laps already booked, the third lap comes out at about 20000 ms plus
        // the frames run.
        RaceScreen.totalTime -= 60000L;
        // Pressed through the canvas and released only after the finish, so gas is held across
        // every frame in between.
        ScreenRouter.canvas.keyPressed(GameHarness.UP);
        // State 6 follows the player's finish, and state 8 follows that before the result tabs are
        // used.
        framesUntilState(6);
        ScreenRouter.canvas.keyReleased(GameHarness.UP);
        assertTrue(player.finished);
        framesUntilState(8);
        GameHarness.frames(10);
    }

    @Test
    public void aQuickRaceGoesFromTheMenuThroughTheRaceAndResultsBackToTheMenu() {
        RaceScreen race = enterRace(1, 1);
        // A quick race fields five cars, and the player's car id equals the one RIGHT step taken
        // on the car screen.
        assertEquals(5, Game.cars.length);
        assertEquals(1, Game.player.carId);
        // The race view holds the first track and the five racing cars only, and fades in from black
        for (int i = 0; i < Scene3D.trackNodes.length; i++) {
            assertEquals(i == 0, Scene3D.trackNodes[i].isRenderingEnabled());
        }
        for (int i = 0; i < Scene3D.carNodes.length; i++) {
            assertEquals(i >= 1 && i <= 5, Scene3D.carNodes[i].isRenderingEnabled());
        }
        assertEquals(0, GameHarness.pixel(GameHarness.render(), 100, 150));
        GameHarness.frames(10);
        assertEquals(Scene3D.skyColor, GameHarness.pixel(GameHarness.render(), 100, 150));

        finishRace();
        assertEquals(Game.player.totalTime, Course.runTimes[0]);
        // two tabs: records and places
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(1, race.selectedIndex);
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(0, race.selectedIndex);
        GameHarness.render();
        // FIRE fades the race out and goes back to the menu
        GameHarness.tap(GameHarness.FIRE);
        GameHarness.frames(5);
        int faded = GameHarness.pixel(GameHarness.render(), 100, 150);
        // After 5 frames the fade is part done: the pixel is no longer black, but its low byte is
        // below the sky colour's.
        assertTrue(faded != 0 && (faded & 0xFF) < (Scene3D.skyColor & 0xFF));
        GameHarness.frames(60);
        assertSame(menu, ScreenRouter.current);
        assertEquals(0, menu.screen);
    }

    @Test
    public void aTimeTrialIsRunAloneWithTheRecordsTabOnly() {
        RaceScreen race = enterRace(2, 0);
        assertEquals(1, Game.cars.length);
        finishRace();
        GameHarness.key(GameHarness.RIGHT);
        // With one tab, RIGHT leaves the index at 0.
        assertEquals(0, race.selectedIndex);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.frames(30);
        assertSame(menu, ScreenRouter.current);
    }

    @Test
    public void aChampionshipWonOnBothTracksOpensTheNextLevelItsTracksAndCars() {
        RaceScreen race = enterRace(0, 0);
        assertEquals(0, Game.course.level);
        finishRace();
        // Winning a championship race gives 5 points, and the second win brings the total to 10.
        assertEquals(5, Game.player.points);
        // The level number steps from 0 to 2 here, not to 1.
        GameHarness.key(GameHarness.FIRE);
        // the level's second track, the points kept
        assertEquals(2, Game.course.level);
        assertEquals(5, Game.player.points);
        finishRace();
        assertEquals(10, Game.player.points);
        assertEquals(0, Game.player.finalRank);
        // three tabs, the standing last
        for (int i = 1; i <= 3; i++) {
            GameHarness.key(GameHarness.RIGHT);
            // i % 3 gives 1, 2, 0, so the third press wraps back to the first tab.
            assertEquals(i % 3, race.selectedIndex);
        }
        GameHarness.key(GameHarness.FIRE);
        // State 12 follows the standing, and by then level 1, tracks 1 and 3 and cars 2 to 4 are
        // unlocked.
        assertEquals(12, RaceScreen.state);
        assertFalse(RaceScreen.levelLocked[1]);
        assertFalse(Course.locked[1]);
        assertFalse(Course.locked[3]);
        for (int car = 2; car <= 4; car++) {
            assertFalse(CarList.locked[car]);
        }
        GameHarness.render();
        GameHarness.key(GameHarness.FIRE);
        GameHarness.render();
        GameHarness.key(GameHarness.FIRE);
        GameHarness.frames(30);
        assertSame(menu, ScreenRouter.current);
    }

    @Test
    public void pauseHoldsTheClockSetsTheVolumeAndLeavesTheRace() throws Exception {
        RaceScreen race = enterRace(1, 0);
        framesUntilState(1);
        ScreenRouter.canvas.keyPressed(GameHarness.UP);
        GameHarness.frames(20);
        ScreenRouter.canvas.keyReleased(GameHarness.UP);
        // 20 frames of gas leave the car moving, so a frozen clock during the pause is not just a
        // car at rest.
        assertTrue(Game.player.speed > 0.0f);
        GameHarness.tap(GameHarness.BACK);
        assertEquals(3, RaceScreen.state);
        long before = Game.player.raceTime;
        // 300 ms of wall time pass during the pause, yet the race time must not move.
        Thread.sleep(300);
        GameHarness.frames(5);
        assertEquals(before, Game.player.raceTime);
        // Sozlamalar: the volume
        GameMidlet.volume = 50;
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        assertEquals(4, RaceScreen.state);
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(60, GameMidlet.volume);
        GameHarness.key(GameHarness.FIRE);
        // Davomi: the clock goes on from where it stood
        GameHarness.key(GameHarness.FIRE);
        assertEquals(1, RaceScreen.state);
        // Less than 300 ms added shows the paused wall time was not counted.
        assertTrue(Game.player.raceTime >= before && Game.player.raceTime < before + 300);
        // Chiqish, Ha: back to the menu
        GameHarness.tap(GameHarness.BACK);
        GameHarness.key(GameHarness.UP);
        GameHarness.key(GameHarness.FIRE);
        // State 5 is the confirmation step, and the FIRE after it answers Ha.
        assertEquals(5, RaceScreen.state);
        GameHarness.key(GameHarness.FIRE);
        assertSame(menu, ScreenRouter.current);
        assertEquals(0, menu.screen);
        assertEquals(9, RaceScreen.state);
        // After leaving, the race screen stays in router slot 2 with state 9.
        assertSame(race, ScreenRouter.screens[2]);
    }
}
