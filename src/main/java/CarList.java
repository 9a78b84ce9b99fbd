// The car catalogue, and one car of the race.
final class CarList {

    static final String[] carNames = {
            "Shamol", "Bo'ron", "Chaqmoq", "Lochin", "Burgut", "Qoplon", "Yo'lbars", "Arslon", "Tulpor", "Kometa"
    };
    // The lock flags of a new game, true = locked: cars 0 and 1 are open
    static final boolean[] lockedAtStart = {false, false, true, true, true, true, true, true, true, true};
    /**
     * The lock flags in play, read over from the records at start-up in this order, one per car
     */
    static boolean[] locked = {false, false, true, true, true, true, true, true, true, true};
    // The player's car model
    static int selected = 0;

    // Per tick: top speed, speed gained, lost braking, lost rolling, degrees of turn per tick held and at most
    static final float topSpeed = 10.0f;
    static final float acceleration = 0.3f;
    static final float braking = 0.6f;
    static final float rolling = 0.05f;
    static final float turnStep = 2.0f;
    static final float maxTurn = 10.0f;
    // A wall keeps this part of the speed along it; the car stays this far off it
    static final float wallGrip = 0.9f;
    static final float wallGap = 1.0f;
    // A ramp launches a car at this part of its speed; a car off the track falls this deep before it comes back
    static final float launch = 0.25f;
    static final float gravity = 0.5f;
    static final float fallDepth = 20.0f;
    // The computer driver brakes down to cornerSpeed while its target lies past cornerAngle
    static final float cornerAngle = 30.0f;
    static final float cornerSpeed = 5.0f;

    int id;
    int carId;
    float[] position = new float[2];
    // Degrees, 0 = +x, counterclockwise
    float heading;
    float speed;
    float height;
    float verticalSpeed;
    int zoneIndex;
    int segmentIndex;
    int segmentsPassed;
    int shortcutId;
    int shortcutSegment;
    int lap;
    long[] lapTimes;
    long raceTime;
    long totalTime;
    boolean offTrack;
    float[] lastTrackPosition = new float[2];
    float[] slideDirection;
    float[] previousTarget;
    float[] nextTarget;
    int rank;
    int finalRank;
    int points;
    // Course's flag: enough segments passed to finish
    boolean lapsDone;
    boolean finished;
    // The player's keys: ticks held of gas, brake, left, right
    int[] keys = new int[4];

    CarList(int id, int carId) {
        this.id = id;
        this.carId = carId;
    }

    // On its grid slot, before the start line
    final void prepareStart() {
        Course course = Game.course;
        float[] slot = Course.pickups[course.level][id];
        position[0] = lastTrackPosition[0] = slot[0];
        position[1] = lastTrackPosition[1] = slot[1];
        heading = Course.startAngles[course.level];
        speed = height = verticalSpeed = 0.0f;
        zoneIndex = course.findZone(position);
        segmentIndex = segmentsPassed = 0;
        lap = -1;
        lapTimes = new long[Course.maxLaps[course.level]];
        raceTime = totalTime = 0L;
        offTrack = lapsDone = finished = false;
        rank = id;
        nextTarget = course.getSegmentPoint(0);
        previousTarget = course.getSegmentPoint(course.segmentCount - 1);
    }

    // One tick of the race
    final void update() {
        Course course = Game.course;
        if (!finished) {
            // Taken from the clock, not summed per tick, and frozen once finished so the final
            // time holds; moving RaceScreen.totalTime back adds race time
            raceTime = System.currentTimeMillis() - RaceScreen.totalTime;
        }
        // A falling car neither steers nor moves; with no vertical speed at the edge it drops 0.5,
        // 1.5, 3... and passes fallDepth on the 9th tick (-22.5)
        if (isFalling()) {
            verticalSpeed -= gravity;
            height += verticalSpeed;
            if (height < -fallDepth) {
                comeBack(course);
            }
        } else {
            // Once the player has finished, its car is driven by the computer driver
            if (this == Game.player && !finished) {
                drive();
            } else {
                autoDrive(course);
            }
            move(course);
            // Only a car coming down from above lands at 0. A ramp at top speed gives 2.5 up: the
            // car rises to 7.5 and lands on the 11th tick, about 110 units on at speed 10
            if (height > 0.0f || verticalSpeed != 0.0f) {
                float h = height + verticalSpeed;
                if (height > 0.0f && h <= 0.0f) {
                    height = verticalSpeed = 0.0f;
                } else {
                    height = h;
                    verticalSpeed -= gravity;
                }
            }
        }
        // The last lap is what the earlier laps leave of the race time: 65000 after laps of 21000
        // and 22000 gives 22000
        if (!finished && lapsDone && lap == Course.maxLaps[course.level]) {
            finished = true;
            totalTime = raceTime;
            int last = lapTimes.length - 1;
            lapTimes[last] = raceTime;
            for (int j = 0; j < last; j++) {
                lapTimes[last] -= lapTimes[j];
            }
        }
    }

    // The player's keys; steering turns harder the longer it is held
    private final void drive() {
        if (keys[0] > 0) {
            speed += acceleration;
        } else if (keys[1] > 0) {
            speed -= braking;
        } else {
            speed -= rolling;
        }
        // Each key counts at most 5 ticks held, so a turn is at most 10 degrees a tick; both held
        // cancel. Speed is clamped only in move
        heading += (Math.min(keys[2], 5) - Math.min(keys[3], 5)) * turnStep;
    }

    // The computer driver: towards the next segment, and on to the one after once near it
    private final void autoDrive(Course course) {
        float[] target = nextTarget;
        if (course.isNearZone(position, segmentIndex)) {
            // Wraps from the last segment to 0
            target = course.getSegmentPoint((segmentIndex + 1) % course.segmentCount);
        }
        float turn = angleTo(target);
        // At most maxTurn a tick either way, so a target behind takes several ticks to face
        heading += Math.max(-maxTurn, Math.min(maxTurn, turn));
        // Below cornerSpeed it keeps accelerating even in a sharp corner
        if (Math.abs(turn) > cornerAngle && speed > cornerSpeed) {
            speed -= braking;
        } else {
            speed += acceleration;
        }
    }

    private final void move(Course course) {
        // Clamps what drive and autoDrive added; braking stops at 0 and never reverses
        speed = Math.max(0.0f, Math.min(speed, topSpeed));
        double angle = Math.toRadians(heading);
        float dx = (float) Math.cos(angle);
        float dy = (float) Math.sin(angle);
        float[] next = {position[0] + dx * speed, position[1] + dy * speed};
        // Only -4 counts as a clear move; any other result means Course has placed the car and set
        // slideDirection, which is read below
        if (course.resolveMove(this, next) == -4) {
            position[0] = next[0];
            position[1] = next[1];
            return;
        }
        // A wall: Course put the car on it; it loses speed and goes on along the wall, a little off it
        float along = dx * slideDirection[0] + dy * slideDirection[1];
        // The wall direction, turned to the side the car was going
        float sx = along < 0.0f ? -slideDirection[0] : slideDirection[0];
        float sy = along < 0.0f ? -slideDirection[1] : slideDirection[1];
        heading = angleOf(sx, sy);
        speed *= Math.abs(along) * wallGrip;
        // The gap is the wall direction turned clockwise, so its side is set by slideDirection,
        // not by the way the car slides
        float[] slide = {position[0] + sx * speed + slideDirection[1] * wallGap,
                         position[1] + sy * speed - slideDirection[0] * wallGap};
        // A slide that meets a wall too leaves the car where Course put it
        if (course.resolveMove(this, slide) == -4) {
            position[0] = slide[0];
            position[1] = slide[1];
        }
    }

    private final void comeBack(Course course) {
        position[0] = lastTrackPosition[0];
        position[1] = lastTrackPosition[1];
        // Off every zone (negative), the car keeps its old zone index
        int zone = course.findZone(position);
        if (zone >= 0) {
            zoneIndex = zone;
        }
        speed = height = verticalSpeed = 0.0f;
    }

    // A ramp edge launches a car on the ground
    final void applyEdgeEffect() {
        if (isOnGround()) {
            verticalSpeed = speed * launch;
        }
    }

    final boolean isOnGround() {
        return height == 0.0f && verticalSpeed == 0.0f;
    }

    // Below the track, after an open edge
    final boolean isFalling() {
        return height < 0.0f;
    }

    final void setFinished(boolean lapsDone) {
        this.lapsDone = lapsDone;
    }

    // 1/2: the next target lies over 90 degrees to the left/right of the heading, 3: past 150, the wrong way
    final int foulState() {
        float angle = angleTo(nextTarget);
        // Checked before the sides, so past 150 is 3 on either side
        if (Math.abs(angle) > 150.0f) {
            return 3;
        }
        if (angle > 90.0f) {
            return 1;
        }
        if (angle < -90.0f) {
            return 2;
        }
        return 0;
    }

    // From the heading to the target, -180..180 degrees, counterclockwise positive
    private final float angleTo(float[] target) {
        // Java's % keeps the sign, so this lies in -360..360 before the shift: target at 10,
        // heading 350 gives -340, then 20
        float angle = (angleOf(target[0] - position[0], target[1] - position[1]) - heading) % 360.0f;
        if (angle > 180.0f) {
            angle -= 360.0f;
        } else if (angle <= -180.0f) {
            angle += 360.0f;
        }
        return angle;
    }

    // The direction of (x, y) in degrees, 0..360; CLDC has no atan2
    static final float angleOf(float x, float y) {
        float ax = Math.abs(x);
        float ay = Math.abs(y);
        // A zero vector, a target on the car, counts as 0 degrees
        if (ax == 0.0f && ay == 0.0f) {
            return 0.0f;
        }
        // t is the tangent within the first octant, 0..1, and the polynomial stands for its
        // arctangent: t = 0.5 gives 26.48 against 26.57, t = 1 gives 45
        float t = Math.min(ax, ay) / Math.max(ax, ay);
        float angle = t * (45.0f + (1.0f - t) * (14.02f + 3.8f * t));
        if (ay > ax) {
            angle = 90.0f - angle;
        }
        if (x < 0.0f) {
            angle = 180.0f - angle;
        }
        if (y < 0.0f) {
            angle = 360.0f - angle;
        }
        return angle;
    }
}
