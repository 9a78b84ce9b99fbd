/*
 * Starts the game afresh before each test and drives the menu with key taps through GameHarness,
 * checking the selection wrapping around, the volume clamped to 0..100, the help text scrolling
 * through its box with the about panel behind it, and the records browsing only the open tracks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    private GameMenu menu;

    @Before
    public void start() throws Exception {
        menu = GameHarness.start();
    }

    @Test
    public void theGameStartsOnTheMainMenuWhereKeysMoveOpenAndGoBack() {
        assertSame(menu, ScreenRouter.current);
        assertEquals(0, menu.screen);
        GameHarness.key(GameHarness.DOWN);
        assertEquals(1, menu.selected);
        GameHarness.key(GameHarness.UP);
        // From entry 0, UP wraps around to the last entry, 4.
        GameHarness.key(GameHarness.UP);
        assertEquals(4, menu.selected);
        GameHarness.key(GameHarness.DOWN);
        // From 4, two DOWN presses wrap around to entry 1, whose screen 1 holds the volume slider.
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        assertEquals(1, menu.screen);
        GameHarness.key(GameHarness.BACK);
        assertEquals(0, menu.screen);
    }

    @Test
    public void theVolumeSliderMovesByTenWithinItsRange() {
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        // Set directly, so the test does not depend on the stored volume.
        GameMidlet.volume = 50;
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(60, GameMidlet.volume);
        // Six more steps from 60 would reach 120; the volume stops at 100.
        for (int i = 0; i < 6; i++) {
            GameHarness.key(GameHarness.RIGHT);
        }
        assertEquals(100, GameMidlet.volume);
        // Eleven steps down from 100 would reach -10; the volume stops at 0.
        for (int i = 0; i < 11; i++) {
            GameHarness.key(GameHarness.LEFT);
        }
        assertEquals(0, GameMidlet.volume);
    }

    // The first row of the controls text in its box, -1 when none shows
    private static int textTop(Image image) {
        // The box runs over columns 15..160 and rows 80..186; any pixel that is not the sky colour
        // is taken as text.
        for (int y = 80; y < 187; y++) {
            for (int x = 15; x < 161; x++) {
                if (GameHarness.pixel(image, x, y) != Scene3D.skyColor) {
                    return y;
                }
            }
        }
        return -1;
    }

    @Test
    public void helpScrollsTheControlsTextThroughItsBoxAndShowsTheAboutPanel() {
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        GameHarness.key(GameHarness.FIRE);
        assertEquals(13, menu.screen);
        int top = textTop(GameHarness.render());
        // The text climbs one row a frame: ten frames, ten rows.
        GameHarness.frames(10);
        assertEquals(top - 10, textTop(GameHarness.render()));
        GameHarness.tap(GameHarness.UP);
        // One UP tap, which also runs a frame, leaves the text 4 rows below its start.
        assertEquals(top + 4, textTop(GameHarness.render()));
        // The text scrolls out of the top of the box; once its last line has left, it starts again at the bottom
        int blankFrames = 0;
        int next = top;
        // Runs until the box has gone blank and text shows again, for at most 300 frames.
        for (int frame = 0; frame < 300 && (blankFrames == 0 || next == -1); frame++) {
            GameHarness.frames(1);
            next = textTop(GameHarness.render());
            if (next == -1) {
                blankFrames++;
            }
        }
        // The gap before the text returns is shorter than one line.
        assertTrue(blankFrames > 0 && blankFrames < Draw.fontHeights[2]);
        assertTrue(next > 150);

        GameHarness.key(GameHarness.BACK);
        assertEquals(2, menu.screen);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        assertEquals(14, menu.screen);
    }

    @Test
    public void recordsGoThroughTheOpenTracksOnly() {
        // Opening track 4 leaves tracks 1 and 3 locked, so RIGHT goes 0, 2, 4 and then wraps
        // around to 0, and LEFT from 0 wraps around to 4.
        Course.locked[4] = false;
        for (int i = 0; i < 3; i++) {
            GameHarness.key(GameHarness.DOWN);
        }
        GameHarness.key(GameHarness.FIRE);
        assertEquals(3, menu.screen);
        assertEquals(0, menu.selected);
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(2, menu.selected);
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(4, menu.selected);
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(0, menu.selected);
        GameHarness.key(GameHarness.LEFT);
        assertEquals(4, menu.selected);
    }
}
