// Race times as text, and the 2D vector helpers of the track.
final class TimeFormat {

    // m:ss.cc
    static final String format(long ms) {
        // 75432 ms gives 75 seconds and 43 hundredths, shown as "1:15.43"; the thousandths are
        // dropped.
        long seconds = ms / 1000;
        long hundredths = (ms % 1000) / 10;
        return (seconds / 60) + ":" + pad(seconds % 60) + "." + pad(hundredths);
    }

    private static final String pad(long value) {
        // Keeps seconds and hundredths at two digits.
        return value < 10 ? "0" + value : "" + value;
    }

    static final void normalize(float[] v) {
        float length = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1]);
        // A zero vector is left as it is.
        if (length > 0.0f) {
            v[0] /= length;
            v[1] /= length;
        }
    }

    static final float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1];
    }
}
