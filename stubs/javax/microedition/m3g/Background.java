// Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: only what the game calls.
// It keeps what it is told and renders nothing but the background colour.
package javax.microedition.m3g;

public class Background extends Object3D {

    int color = 0x00000000;

    public void setColor(int argb) {
        color = argb;
    }
}
