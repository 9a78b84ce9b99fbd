/*
 * Checks the race clock's text and the wrapping and clipping of Draw.drawWrappedText, after
 * GameHarness has started the game so that its fonts are loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrawTest {

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start();
    }

    @Test
    public void timesReadMinutesSecondsAndHundredths() {
        assertEquals("0:00.00", TimeFormat.format(0L));
        // Hundredths are cut, not rounded: 5079 ms gives .07, and 720900 ms shows minutes past one
        // digit.
        assertEquals("0:05.07", TimeFormat.format(5079L));
        assertEquals("1:23.45", TimeFormat.format(83456L));
        assertEquals("12:00.90", TimeFormat.format(720900L));
    }

    // The rows that hold text
    private static boolean[] inkRows(Image image) {
        // Any pixel that is not black counts, since the image is first filled with black.
        boolean[] rows = new boolean[208];
        for (int y = 0; y < 208; y++) {
            for (int x = 0; x < 176; x++) {
                rows[y] |= GameHarness.pixel(image, x, y) != 0;
            }
        }
        return rows;
    }

    @Test
    public void theMedalTextWrapsAtSpacesIntoItsBoxAndIsClippedToIt() {
        // as the medal screen draws it: from (15, 77) in a box 140 wide and 127 high
        String text = "Senga olqishlar bo'lsin!KUMUSH medal. Yangi mashina va yangi yo'llar!";
        Font font = Draw.fonts[2];
        int lines = 1;
        String line = "";
        String[] words = text.split(" ");
        // The same wrap rule: a word that would push the line past 140 pixels starts the next one,
        // and the first word of a line always stays on it.
        for (int i = 0; i < words.length; i++) {
            String longer = line.length() == 0 ? words[i] : line + " " + words[i];
            if (line.length() > 0 && font.stringWidth(longer) > 140) {
                lines++;
                longer = words[i];
            }
            line = longer;
        }
        // At least three lines, so wrapping really happens.
        assertTrue(lines > 2);
        int lineHeight = Draw.fontHeights[2];

        Image image = Image.createImage(176, 208);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // Returns the height of the drawn text, one font height per line.
        assertEquals(lines * lineHeight, Draw.drawWrappedText(g, text, 15, 77, 77, 140, 127, 2));
        boolean[] rows = inkRows(image);
        for (int n = 0; n < lines; n++) {
            boolean ink = false;
            for (int y = 77 + n * lineHeight; y < 77 + (n + 1) * lineHeight; y++) {
                ink |= rows[y];
            }
            assertTrue("line " + n, ink);
        }
        for (int y = 77 + lines * lineHeight; y < 208; y++) {
            assertTrue(!rows[y]);
        }

        // Started a line above its box, the first line is cut off; nothing is drawn out of the box
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // Starting one line above a box two lines high puts the first line outside the clip, and
        // the next two fill the box.
        Draw.drawWrappedText(g, text, 15, 77 - lineHeight, 77, 140, 2 * lineHeight, 2);
        rows = inkRows(image);
        boolean[] bandInk = new boolean[2];
        for (int y = 0; y < 208; y++) {
            if (y < 77 || y >= 77 + 2 * lineHeight) {
                assertTrue("row " + y, !rows[y]);
            } else {
                bandInk[(y - 77) / lineHeight] |= rows[y];
            }
        }
        assertTrue(bandInk[0] && bandInk[1]);
        // Columns 14 and 155 lie just outside the box, which spans columns 15 to 154.
        for (int y = 0; y < 208; y++) {
            assertEquals(0, GameHarness.pixel(image, 14, y));
            assertEquals(0, GameHarness.pixel(image, 155, y));
        }
    }
}
