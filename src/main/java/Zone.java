/**
 * Holds an int index, int array and float matrix; the Course constructor leaves them at zero or
 * null.
 */
final class Zone {

    int index;
    int[] vertices;
    float[][] edges;

    Zone(Course course) {
    }
}
