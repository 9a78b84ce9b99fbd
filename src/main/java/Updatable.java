import javax.microedition.lcdui.Graphics;

// A screen the canvas runs: one update a frame, its drawing and the game keys.
interface Updatable {

    void update();

    void render(Graphics g);

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);
}
