// The race: its course and its cars.
final class Game {

    // The race camera's distance behind the player
    static final float cameraDistance = 30.0f;

    static Course course;
    static CarList[] cars = new CarList[0];
    static CarList player;

    static final void setLevel(int level) {
        course = new Course(level);
    }

    // 0 = a new race, 2 = the next race of the championship, which keeps the points
    static final void startRace(int mode) {
        setLevel(RaceScreen.trackIndex);
        if (mode == 0) {
            // The player, and four computer cars on other models but in the time trial
            cars = new CarList[RaceScreen.menuMode == 2 ? 1 : 5];
            for (int i = 0; i < cars.length; i++) {
                cars[i] = new CarList(i, (CarList.selected + i) % CarList.carNames.length);
            }
            player = cars[0];
        }
        for (int i = 0; i < cars.length; i++) {
            cars[i].prepareStart();
        }
    }

    // Ticks held of gas, brake, left, right
    static final void handleInput(int[] held) {
        player.keys = held;
    }

    static final void updateCars() {
        boolean racing = !player.finished;
        for (int i = 0; i < cars.length; i++) {
            cars[i].update();
        }
        if (!racing) {
            return;
        }
        for (int i = 0; i < cars.length; i++) {
            cars[i].rank = 0;
            for (int j = 0; j < cars.length; j++) {
                if (isAhead(cars[j], cars[i])) {
                    cars[i].rank++;
                }
            }
        }
        if (player.finished) {
            finish();
        }
    }

    // More segments passed, then nearer the next target
    private static final boolean isAhead(CarList a, CarList b) {
        if (a.segmentsPassed != b.segmentsPassed) {
            return a.segmentsPassed > b.segmentsPassed;
        }
        float da = distance(a);
        float db = distance(b);
        return da < db || (da == db && a.id < b.id);
    }

    private static final float distance(CarList car) {
        float dx = car.nextTarget[0] - car.position[0];
        float dy = car.nextTarget[1] - car.position[1];
        return dx * dx + dy * dy;
    }

    // The player's finish: the records, points by place, the standing by points, then the finish screen
    private static final void finish() {
        int level = course.level;
        Course.runTimes[level] = better(Course.runTimes[level], player.totalTime);
        Course.bestTimes[level] = better(Course.bestTimes[level], player.lapTimes[player.lapTimes.length - 1]);
        for (int i = 0; i < cars.length; i++) {
            cars[i].points += cars.length - cars[i].rank;
        }
        for (int i = 0; i < cars.length; i++) {
            cars[i].finalRank = 0;
            for (int j = 0; j < cars.length; j++) {
                if (cars[j].points > cars[i].points || (cars[j].points == cars[i].points && cars[j].rank < cars[i].rank)) {
                    cars[i].finalRank++;
                }
            }
        }
        ((RaceScreen) ScreenRouter.screens[2]).setState(6);
    }

    // A record (0 = none yet) and a new time: the better one
    private static final long better(long record, long time) {
        return record == 0L || time < record ? time : record;
    }

    // 0 = the race view: the cars' nodes on the cars, the race camera behind the player; 1 = the menu view
    static final void update(int view) {
        if (view == 1) {
            Scene3D.world.animate(ScreenRouter.ticks * 50);
            return;
        }
        for (int i = 0; i < cars.length; i++) {
            CarList car = cars[i];
            Scene3D.carNodes[car.carId].setTranslation(car.position[0], car.position[1], car.height);
            Scene3D.carNodes[car.carId].setOrientation(car.heading, 0.0f, 0.0f, 1.0f);
        }
        double angle = Math.toRadians(player.heading);
        Scene3D.carCamera.setTranslation(player.position[0] - (float) Math.cos(angle) * cameraDistance,
                player.position[1] - (float) Math.sin(angle) * cameraDistance, player.height + Scene3D.cameraHeight);
        Scene3D.carCamera.setOrientation(player.heading, 0.0f, 0.0f, 1.0f);
    }
}
