// Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: only what the game calls.
// It keeps what it is told and renders nothing but the background colour.
package javax.microedition.m3g;

public abstract class Object3D {

    // No animation tracks are kept, so there is nothing to apply
    public final int animate(int time) {
        return 0;
    }
}
