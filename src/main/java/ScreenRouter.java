import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The full-screen canvas: runs the frame loop and hands frames and keys to the current screen.
final class ScreenRouter extends Canvas implements Runnable {

    // 1 = the menu, 2 = the race
    static Updatable[] screens = new Updatable[3];
    static Updatable current;
    static int ticks = 0;
    static ScreenRouter canvas;
    static GameMidlet midlet;

    boolean running = true;
    // Key events wait here for the frame loop, so that one thread runs the game
    private final Vector keys = new Vector();

    ScreenRouter(GameMidlet midlet, GameMenu menu, RaceScreen race) {
        setFullScreenMode(true);
        ScreenRouter.midlet = midlet;
        canvas = this;
        screens[1] = menu;
        screens[2] = race;
        current = menu;
    }

    // 1 shows the menu, 2 starts the race, 3 leaves the game
    static final void show(int screen) {
        if (screen == 3) {
            canvas.running = false;
            midlet.exit();
            return;
        }
        // The current screen shows its wait text while the next one loads
        canvas.repaint();
        canvas.serviceRepaints();
        if (screen == 1) {
            midlet.saveRecords();
            ((GameMenu) screens[1]).resetMenu();
        } else {
            ((RaceScreen) screens[2]).begin();
        }
        current = screens[screen];
    }

    static final void log(int level, String message) {
        System.out.println("[" + level + "] " + message);
    }

    // The loop first shows the menu, so that the wait text is painted while it loads
    public final void run() {
        show(1);
        while (running) {
            long start = System.currentTimeMillis();
            frame();
            repaint();
            serviceRepaints();
            long wait = 50 - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // One frame: the keys that came since the last one, then the screen's update
    final void frame() {
        while (!keys.isEmpty()) {
            int[] key = (int[]) keys.firstElement();
            keys.removeElementAt(0);
            if (key[1] == 1) {
                current.keyPressed(key[0]);
            } else {
                current.keyReleased(key[0]);
            }
        }
        ticks++;
        current.update();
    }

    protected final void paint(Graphics g) {
        current.render(g);
    }

    protected final void keyPressed(int keyCode) {
        keys.addElement(new int[]{gameKey(keyCode), 1});
    }

    protected final void keyReleased(int keyCode) {
        keys.addElement(new int[]{gameKey(keyCode), 0});
    }

    // The right soft key stays -7 (back, pause); the digit keys 2/4/6/8/5 move and fire like the arrows
    private final int gameKey(int keyCode) {
        switch (keyCode) {
            case -7:
                return -7;
            case KEY_NUM2:
                return UP;
            case KEY_NUM4:
                return LEFT;
            case KEY_NUM6:
                return RIGHT;
            case KEY_NUM8:
                return DOWN;
            case KEY_NUM5:
                return FIRE;
            default:
                return getGameAction(keyCode);
        }
    }
}
