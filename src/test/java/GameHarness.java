import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Starts the game as MicroEmulator's launcher does, on its headless phone with the records in memory,
// then stops the frame loop and runs the frames itself.
final class GameHarness {

    static final int UP = Canvas.KEY_NUM2;
    static final int LEFT = Canvas.KEY_NUM4;
    static final int RIGHT = Canvas.KEY_NUM6;
    static final int DOWN = Canvas.KEY_NUM8;
    static final int FIRE = Canvas.KEY_NUM5;
    static final int BACK = -7;

    static GameMenu start() throws Exception {
        ScreenRouter before = ScreenRouter.canvas;
        if (MIDletBridge.getMicroEmulator() == null) {
            // The first start launches MicroEmulator headless; later ones start the MIDlet again
            // in it
            Headless.main(new String[]{"--usesystemclassloader", "GameMidlet"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        // Waits for the new ScreenRouter, and for the menu to leave screen 15
        while (ScreenRouter.canvas == before || ((GameMenu) ScreenRouter.screens[1]).screen == 15) {
            Thread.sleep(10);
        }
        // Ends the frame loop and waits out its last frame, so from here only frame() calls draw
        ScreenRouter.canvas.running = false;
        Thread.sleep(200);
        // 50 frames settle the menu
        frames(50);
        return (GameMenu) ScreenRouter.screens[1];
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            ScreenRouter.canvas.frame();
        }
    }

    // Pressed and released within one frame
    static void tap(int keyCode) {
        ScreenRouter.canvas.keyPressed(keyCode);
        ScreenRouter.canvas.keyReleased(keyCode);
        frames(1);
    }

    // A tap, then the frames the screen's animation takes
    static void key(int keyCode) {
        tap(keyCode);
        frames(50);
    }

    static Image render() {
        Image image = Image.createImage(176, 208);
        ScreenRouter.canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha masked off, so pixels compare with 0xRRGGBB colours
        return rgb[0] & 0xFFFFFF;
    }
}
