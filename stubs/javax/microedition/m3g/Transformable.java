// Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: only what the game calls.
// It keeps what it is told and renders nothing but the background colour.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    float[] translation = new float[3];
    // angle in degrees, then the axis
    float[] orientation = {0.0f, 0.0f, 0.0f, 1.0f};

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void translate(float tx, float ty, float tz) {
        setTranslation(translation[0] + tx, translation[1] + ty, translation[2] + tz);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation = new float[]{angle, ax, ay, az};
    }
}
