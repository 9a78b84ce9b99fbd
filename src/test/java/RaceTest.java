import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// The race as Course, CarList and Game run it, without the screens.
public class RaceTest {

    @Before
    public void setUp() {
        // A RaceScreen with no MIDlet, so the race runs without the display
        ScreenRouter.screens[2] = new RaceScreen(null);
        CarList.selected = 0;
        // The race clock starts now; each tick moves it 50 ms back, so race time grows without
        // waiting
        RaceScreen.totalTime = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            // Records of all six tracks cleared, so one test's finish does not decide another's
            Course.runTimes[i] = Course.bestTimes[i] = 0L;
        }
    }

    private static void race(int track, int menuMode) {
        RaceScreen.trackIndex = track;
        RaceScreen.menuMode = menuMode;
        // 0 starts a new race with new cars
        Game.startRace(0);
    }

    // One tick, 50 ms of race time
    private static void tick() {
        // Race time is now minus totalTime, so this adds 50 ms
        RaceScreen.totalTime -= 50;
        Game.updateCars();
    }

    private static void place(CarList car, float x, float y, float heading, float speed) {
        car.position[0] = x;
        car.position[1] = y;
        car.heading = heading;
        car.speed = speed;
        // A car set down by hand keeps its old zone unless this recomputes it
        car.zoneIndex = Game.course.findZone(car.position);
    }

    @Test
    public void computerCarsCompleteAllLapsOnEveryTrack() {
        for (int track = 0; track < 6; track++) {
            race(track, 1);
            // Up to 3000 ticks, 150 s of race time, until the last computer car finishes
            for (int t = 0; t < 3000 && !Game.cars[4].finished; t++) {
                tick();
                // Course's flag: set only with the last lap, once every segment of every lap is passed
                for (int i = 1; i < 5; i++) {
                    // lapsDone only in the last lap, lap 3
                    assertTrue(track + " car " + i + " lap " + Game.cars[i].lap, !Game.cars[i].lapsDone || Game.cars[i].lap == 3);
                }
            }
            for (int i = 1; i < 5; i++) {
                CarList car = Game.cars[i];
                String name = Course.levelNames[track] + " car " + i;
                assertTrue(name, car.finished);
                assertEquals(name, 3, car.lap);
                long sum = 0;
                for (int lap = 0; lap < 3; lap++) {
                    // Over 10 s a lap: no lap is skipped
                    assertTrue(name + " lap " + lap, car.lapTimes[lap] > 10000);
                    sum += car.lapTimes[lap];
                }
                // The last lap is the remainder, so the laps add up to the total
                assertEquals(name, car.totalTime, sum);
                // the player stayed on the grid: the computer cars are ahead of it, in their own order
                assertEquals(name, i - 1, car.rank);
            }
            assertEquals(4, Game.player.rank);
        }
    }

    @Test
    public void aCarMeetingAWallSlidesAlongItAndDrivesOn() {
        race(0, 2);
        // Zone-8, on the left straight, heading into its upper wall (y = 25) with gas held
        place(Game.player, -300.0f, 0.0f, 100.0f, 8.0f);
        // Gas held for every tick that follows
        Game.handleInput(new int[]{1, 0, 0, 0, 0});
        for (int t = 0; t < 40; t++) {
            tick();
            // Never past the wall on any tick, not only at the end
            assertTrue("through the wall at tick " + t, Game.player.position[1] <= 25.0f);
        }
        // Heading 100 is up and a little towards -x, so the slide follows the wall that way
        assertTrue(Game.player.position[0] < -400.0f);
        // The hit leaves 8 * 0.17 * 0.9, about 1.2; gas held builds it back
        assertTrue(Game.player.speed > 5.0f);

        // Straight up from the grid into the top wall, then along it into the corner where two zones meet
        race(0, 2);
        Game.handleInput(new int[]{1, 0, 0, 0, 0});
        for (int t = 0; t < 150; t++) {
            tick();
            // Neither through the top wall at y 565 nor through x 25, not even in the corner
            assertTrue(Game.player.position[0] <= 25.0f && Game.player.position[1] <= 565.0f);
        }
    }

    @Test
    public void aRampCarriesAFastCarOverTheZone8CrossingButNotASlowOne() {
        race(0, 2);
        CarList car = Game.player;
        // Segment 4 as the target, as a car on the way to the crossing has it
        car.segmentIndex = 4;
        car.segmentsPassed = 4;
        car.nextTarget = Game.course.getSegmentPoint(4);
        // At top speed the ramp gives 2.5 up, 11 ticks and about 110 units in the air
        place(car, -300.0f, 0.0f, 0.0f, 10.0f);
        Game.handleInput(new int[]{1, 0, 0, 0, 0});
        boolean airborneOverCrossing = false;
        for (int t = 0; t < 40 && car.position[0] < 60.0f; t++) {
            tick();
            if (car.position[0] > -25.0f && car.position[0] < 25.0f) {
                airborneOverCrossing |= car.height > 0.0f;
            }
        }
        assertTrue(airborneOverCrossing);
        // The crossing passed in the air counts one segment on
        assertEquals(5, car.segmentIndex);
        assertEquals(5, car.segmentsPassed);
        assertEquals(2, car.zoneIndex);

        // Too slow: it lands on the crossing, meets its side and is sent back round the loop
        race(0, 2);
        car = Game.player;
        car.segmentIndex = 4;
        car.segmentsPassed = 4;
        car.nextTarget = Game.course.getSegmentPoint(4);
        // Speed 4 gives only 1.0 up: it lands on the 5th tick, about 20 units on
        place(car, -60.0f, 0.0f, 0.0f, 4.0f);
        for (int t = 0; t < 40; t++) {
            tick();
        }
        assertTrue(car.position[0] <= 25.0f);
        // Sent back to segment 1, the count with it
        assertEquals(1, car.segmentIndex);
        assertEquals(1, car.segmentsPassed);
    }

    @Test
    public void aCarDroppingOffIcefallComesBackOnTheTrack() {
        race(3, 2);
        CarList car = Game.player;
        // Heading 270 is -y, towards the open edge
        place(car, 300.0f, -420.0f, 270.0f, 5.0f);
        Game.handleInput(new int[]{1, 0, 0, 0, 0});
        boolean fell = false;
        // Until it has fallen and stands again
        for (int t = 0; t < 30 && !(fell && car.isOnGround()); t++) {
            tick();
            fell |= car.isFalling();
        }
        assertTrue(fell);
        assertTrue(car.isOnGround());
        // Back exactly on its last on-track point
        assertEquals(car.lastTrackPosition[0], car.position[0], 0.0f);
        assertEquals(car.lastTrackPosition[1], car.position[1], 0.0f);
        assertTrue(car.position[1] > -450.0f);
        assertEquals(4, Game.course.findZone(car.position));
        assertEquals(4, car.zoneIndex);
    }

    // The player on its grid slot in its last lap, gas held until it crosses the line
    private static void finishPlayer() {
        CarList player = Game.player;
        player.lap = 2;
        player.segmentsPassed = 3 * Game.course.segmentCount;
        player.lapTimes[0] = 21000L;
        player.lapTimes[1] = 22000L;
        // 65 s of race; laps of 21 and 22 s leave the last at total - 43000
        RaceScreen.totalTime = System.currentTimeMillis() - 65000L;
        Game.handleInput(new int[]{1, 0, 0, 0, 0});
        for (int t = 0; t < 40 && !player.finished; t++) {
            tick();
        }
        assertTrue(player.finished);
        assertEquals(6, RaceScreen.state);
    }

    @Test
    public void thePlayersFinishWritesABetterRecordAndNotAWorseOne() {
        race(0, 1);
        // A 1 ms best lap beats any lap driven, so it stays
        Course.bestTimes[0] = 1L;
        finishPlayer();
        long total = Game.player.totalTime;
        assertTrue(total >= 65000L);
        assertEquals(total - 43000L, Game.player.lapTimes[2]);
        // the run time was unset, the lap record was better
        assertEquals(total, Course.runTimes[0]);
        assertEquals(1L, Course.bestTimes[0]);

        race(0, 1);
        // A 1 ms run stays; the best lap of 999999 gives way
        Course.runTimes[0] = 1L;
        Course.bestTimes[0] = 999999L;
        finishPlayer();
        assertEquals(1L, Course.runTimes[0]);
        // The record takes the last lap, though lap 0 was set shorter by hand
        assertEquals(Game.player.lapTimes[2], Course.bestTimes[0]);
    }

    @Test
    public void theChampionshipStandingFollowsThePoints() {
        race(0, 0);
        CarList[] cars = Game.cars;
        // 9 points before the race keep car 3 ahead of the winner's 5
        cars[3].points = 9;
        finishPlayer();
        // the player won the race, the others are placed as they stand
        assertEquals(0, Game.player.rank);
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (cars[i].points > cars[j].points) {
                    assertTrue(cars[i].finalRank < cars[j].finalRank);
                }
            }
        }
        assertEquals(5, Game.player.points);
        assertEquals(0, cars[3].finalRank);
        // the next race of the championship keeps the cars and their points, a new one starts from none
        int points = cars[3].points;
        RaceScreen.trackIndex = 2;
        // 2 goes on with the same cars and their points
        Game.startRace(2);
        assertSame(cars, Game.cars);
        assertEquals(points, cars[3].points);
        assertFalse(Game.player.finished);
        // 0 starts again: new cars, no points
        Game.startRace(0);
        assertNotSame(cars, Game.cars);
        assertEquals(0, Game.cars[3].points);
    }

    @Test
    public void hintsTellWhereTheNextTargetLies() {
        race(0, 2);
        CarList car = Game.player;
        float toTarget = CarList.angleOf(car.nextTarget[0] - car.position[0], car.nextTarget[1] - car.position[1]);
        car.heading = toTarget;
        assertEquals(0, car.foulState());
        // The target 100 degrees counterclockwise of the heading, to its left: 1
        car.heading = toTarget - 100.0f;
        assertEquals(1, car.foulState());
        car.heading = toTarget + 100.0f;
        assertEquals(2, car.foulState());
        // 160 is past 150: 3, whichever side
        car.heading = toTarget + 160.0f;
        assertEquals(3, car.foulState());
    }
}
