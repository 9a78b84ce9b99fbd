// Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: only what the game calls.
// It keeps what it is told and renders nothing but the background colour.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    private static final Graphics3D instance = new Graphics3D();
    private Graphics target;

    public static final Graphics3D getInstance() {
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = (Graphics) target;
    }

    // Clears the bound target's clip area to the world's background colour (black without one)
    public void render(World world) {
        target.setColor(world.background == null ? 0 : world.background.color & 0xFFFFFF);
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
    }

    public void releaseTarget() {
        target = null;
    }
}
