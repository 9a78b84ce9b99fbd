final class Zone {

    int id;
    int[] segments;
    float[][] points;

    Zone(Course course) {
    }
}
