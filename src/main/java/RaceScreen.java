/*
 * Runs the race screen as a state machine driven by an integer `state`: loading (7), a timed start
 * sequence (10, then 0), live racing (1), pause, settings and exit menus (3, 4, 5), a lap-finish
 * hold (6), result tabs (8) and the stage result with unlocks (12), plus the transient states 11
 * and 9. `keyPressed` and `update` move between states through `setState`, which resets
 * `selectedIndex` and starts a per-state countdown in `transitionTimer`. `scheduleTransition`
 * starts a negative countdown that ends in `nextState`. `render` draws the 3D scene and then the
 * HUD, or a panel chosen by the same state. The static stage, track, race and unlock fields are
 * shared with the rest of the game, and `setState(12)` writes the unlock results into `Course` and
 * `CarList`.
 */
import javax.microedition.lcdui.Graphics;

final class RaceScreen implements Updatable {

    /**
     * These three arrays run in parallel: index i is a stage (the value `stage` takes), its
     * display name and whether it starts locked.
     */
    static final String[] levelNames = {"Boshlovchilar", "Kuchli", "Tekshiruv"};
    static final boolean[] levelLockedAtStart = {false, true, true};
    /**
     * Changed only by `setState(12)`, which clears an entry when the previous stage is won in
     * first place.
     */
    static boolean[] levelLocked     = {false, true, true};
    /**
     * Set by `setState(12)` when that result unlocks something that was locked before;
     * `drawResult` reads it to choose its message.
     */
    static boolean unlockedNew=false;
    /**
     * Row = stage, entries = `Course` indices raced in order; `raceIndex` walks a row, so each
     * stage here has two races.
     */
    static final int[][] trackIndices = { {0, 2}, {1, 3}, {4, 5} };

    /**
     * Static, so the current state code is shared by every instance and survives a new
     * `RaceScreen`.
     */
    static int state;
    /**
     * The state entered once a countdown started by `scheduleTransition` reaches -1.
     */
    static int nextState;


    /**
     * Its meaning depends on the state: the menu row in 3/4/5, the result tab in 8, the page in
     * 12; `setState` resets it to 0.
     */
    int    selectedIndex;

    // indices: 0 = up (key 1), 1 = down (key 6), 2 = left (key 2), 3 = right (key 5)
    boolean[] keyPressed   = {false, false, false, false, false};
    /**
     * Counts consecutive updates each direction key has been held, reset to 0 on release; it is
     * passed to `Game.handleInput` so input can depend on hold length.
     */
    int[]     keyHeldTicks = {0, 0, 0, 0, 0};


    /**
     * Copied from `ScreenRouter.ticks` each update; every blink and scroll effect is taken modulo
     * this value.
     */
    int frameCounter = 0;
    /**
     * Length in ticks of the current state's intro countdown, also the divisor for the panel
     * slide-in and slide-out positions.
     */
    int stateDuration = 30;
    /**
     * Positive: intro ticks left, counting down to 0. Zero: idle. Negative: outgoing transition
     * counting up; at -1 the next update enters `nextState`.
     */
    int transitionTimer = 30;
    static int raceIndex = 0;
    /**
     * 0 runs every track of `stage` in turn; in state 8 the value also sets the tab count (0 → 3,
     * 1 → 2, 2 → 1).
     */
    static int menuMode = 1;
    /**
     * Copied into `CarList.selected` at the start of `begin`.
     */
    static int pendingCar = 0;

    static int trackIndex = 0;
    static int stage = 0;
    /**
     * Set to the wall-clock time when racing starts, then moved forward by the length of each
     * pause, so paused time is not counted from it.
     */
    static long totalTime = 0L;
    String[] menuItems = {"Davomi", "Sozlamalar", "Chiqish"};
    GameMidlet owner;
    /**
     * Wall-clock time when the pause menu was opened; `keyPressed` uses it to measure the pause on
     * resume.
     */
    static long startTime = 0L;

    RaceScreen(GameMidlet owner) {
        this.owner     = owner;
    }

    /**
     * Shows the loading state while images and the first race are prepared, then enters the start
     * sequence (10). Only in mode 0 is the track taken from the stage table; in other modes
     * `trackIndex` keeps the value it already had.
     */
    public final void begin() {
        setState(7);
        Draw.releaseImages();
        Draw.loadImages(2);
        CarList.selected = pendingCar;

        if (menuMode == 0) {
            trackIndex = trackIndices[stage][0];
        }

        // `nextRace` indexes `trackIndices[stage]` with this counter, so it must restart at 0 for
        // each stage run.
        raceIndex = 0;
        Game.startRace(0);
        Scene3D.prepare(2);
        owner.onRaceEvent(1);
        setState(10);
    }

    /**
     * Reached through state 11. When the stage's tracks are used up it goes to the stage result
     * (12); otherwise it loads the next track and runs the start sequence again.
     */
    public final void nextRace() {
        raceIndex++;
        // Example: a two-track stage with `raceIndex` going from 1 to 2 fails this test, so state
        // 12 follows.
        if (raceIndex >= trackIndices[stage].length) {
            setState(12);
        } else {
            setState(7);
            trackIndex = trackIndices[stage][raceIndex];
            Game.startRace(2);
            Scene3D.prepare(2);

            setState(10);
        }
    }

    /**
     * Clears the held flag in any state, so a key released outside racing cannot stay set; the
     * codes map to slots 1→0, 6→1, 2→2, 5→3.
     */
    public final void keyReleased(int key) {
        switch (key) {
            case 1: {
                keyPressed[0] = false;
                break;
            }

            case 6: {
                keyPressed[1] = false;
                break;
            }

            case 5: {
                keyPressed[3] = false;
                break;
            }

            case 2: {
                keyPressed[2] = false;
                break;
            }
        }
    }

    public final void keyPressed(int key) {
        // In timed states a key press only speeds up the countdown; input is handled only once
        // `transitionTimer` is 0. Menus 3–5 have duration 0, so they react at once. States 0, 1
        // and 6 are exempt, so racing keys are never delayed.
        if (state != 0 && state != 1 && state != 6) {
            if (transitionTimer > 0) {
                // Leaves one tick, so the next update ends the intro; in state 10 a skipped fade
                // is made up because entering state 0 sets full brightness.
                transitionTimer = 1;
                return;
            }

            if (transitionTimer < 0) {
                // Makes the next update finish the outgoing transition and enter `nextState`.
                transitionTimer = -1;
                return;
            }
        }

        switch (state) {
            case 9:
                return;
            case 0:
                return;
            case 1: {
                switch (key) {
                    case 1: {
                        keyPressed[0] = true;
                        break;
                    }


                    case 5: {
                        keyPressed[3] = true;
                        break;
                    }

                    case 6: {
                        keyPressed[1] = true;
                        break;
                    }

                    case 2: {
                        keyPressed[2] = true;
                        break;
                    }

                    // Opens the pause menu and records when the pause began.
                    case -7: {
                        startTime = System.currentTimeMillis();
                        setState(3);
                        break;
                    }
                }

                break;
            }

            // Reached only with the timer at 0, because the check above returns while it is
            // positive.
            case 10: {
                setState(0);
                return;
            }

            case 2: {
                break;
            }

            case 3: {
                switch (key) {
                    case 1: {
                        // Adding 2 modulo 3 moves up with wrap-around: 0 → 2, 2 → 1.
                        selectedIndex = (selectedIndex + 2) % 3;
                        break;
                    }

                    case 6: {
                        selectedIndex = (selectedIndex + 1) % 3;
                        break;
                    }

                    case 8: {
                        if (selectedIndex == 0) {
                            // Resume: adds the pause length to the racing start reference before
                            // play continues.
                            totalTime += System.currentTimeMillis() - startTime;
                            setState(1);
                        } else if (selectedIndex == 1) {
                            setState(4);
                        } else if (selectedIndex == 2) {
                            setState(5);
                        }

                        break;
                    }
                }

                break;
            }

            case 8: {
                // the number of result tabs depends on the menu mode
                int tabCount = 3;
                if (menuMode == 1) {
                    tabCount = 2;
                } else if (menuMode == 2) {
                    tabCount = 1;
                }
                switch (key) {
                    case 2:
                        // Adding `tabCount - 1` keeps the value non-negative: with 3 tabs, 0 → 2.
                        selectedIndex = (selectedIndex + tabCount - 1) % tabCount;
                        break;
                    case 5:
                        selectedIndex = (selectedIndex + 1) % tabCount;
                        break;
                    case 8:
                        // Mode 0 goes through state 11, which calls `nextRace`; the other modes
                        // leave through state 9.
                        if(menuMode==0){
                            scheduleTransition(11);
                        }
                        else{
                            scheduleTransition(9);
                        }

                        break;
                }

                break;
            }

            case 12: {
                // With a medal (rank 0–2) there are two pages: the first press shows page 1 and
                // the second schedules the exit. Without a medal one press exits.
                if(Game.player.finalRank < 3){
                    selectedIndex++;
                     if (selectedIndex > 1) {
                        scheduleTransition(9);
                     }
                }
                else{
                    scheduleTransition(9);
                }
                break;
            }

            case 5: {
                switch (key) {
                    case 1:
                    case 6:
                        // Only two rows, so XOR with 1 toggles between 0 and 1.
                        selectedIndex ^= 1;
                        break;

                    case 8:
                        // Row 0 is "Ha" in `drawMenu`, so it leaves through state 9; row 1 returns
                        // to the pause menu.
                        if (selectedIndex == 0) {
                            setState(9);
                        } else {
                            setState(3);
                        }
                        break;
                }

                break;
            }

            case 4: {
                switch (key) {
                    case 5:

                        // Only row 0 (volume) exists in this menu, so left and right change volume
                        // only there.
                        if (selectedIndex == 0) {
                            owner.changeVolume(true);
                        }
                        break;

                    case 2:

                        if (selectedIndex == 0) {
                            owner.changeVolume(false);
                        }
                        break;

                    case 8:
                    case -7: {
                        setState(3);
                        break;
                    }
                }

                break;
            }

            case 7: {
                break;
            }
        }
    }

    public final void update() {
        // The countdown is handled before the per-state logic, so a state changed here is already
        // current in the switch below.
        frameCounter = ScreenRouter.ticks;

        // A negative timer climbs by one per update and switches state on the update that finds it
        // at -1. Example: from -10 this takes nine increments plus the switching update, ten
        // updates in all.
        if (transitionTimer > 0) {
            transitionTimer--;
        } else if (transitionTimer < 0) {
            if (transitionTimer >= -1) {
                setState(nextState);
            } else {
                transitionTimer++;
            }
        }

        // The loop runs over every slot of the array, so slot 4 has a count too.
        for (int i = 0; i < keyHeldTicks.length; i++) {
            if (keyPressed[i]) {
                keyHeldTicks[i]++;
            } else {
                keyHeldTicks[i] = 0;
            }
        }

        switch (state) {
            case 1: {
                Game.update(0);
                // Input goes in after the world update and before the cars move.
                Game.handleInput(keyHeldTicks);
                Game.updateCars();
                break;
            }

            case 10: {
                Game.update(0);

                // Fades the scene in during the first 10 ticks of the 60-tick intro. Example:
                // after 5 updates the timer is 55, so brightness is max × 5 / 10.
                if (stateDuration - transitionTimer <= 10) {
                    Scene3D.setBrightness(Scene3D.maxBrightness
                                       * (stateDuration - transitionTimer) / 10.0F);
                }

                if (transitionTimer <= 0) {
                    setState(0);
                }

                return;
            }

            case 0: {
                Scene3D.setBrightness(Scene3D.maxBrightness);
                Game.update(0);

                if (transitionTimer <= 0) {
                    // Racing begins here: the reference time is taken on the same update that
                    // enters state 1.
                    totalTime = System.currentTimeMillis();
                    setState(1);
                }

                return;
            }

            case 8: {
                Game.update(0);
                Game.updateCars();

                // In mode 0 after a stage's final race, the scene is not faded, because state 12
                // follows and still draws the scene.
                if ((menuMode == 0) && (raceIndex >= (trackIndices[stage].length - 1))) {
                    return;
                }

                if (transitionTimer < 0) {
                    // Fades out during the outgoing transition. Example with duration 10: at -5
                    // the brightness is half of max.
                    Scene3D.setBrightness(Scene3D.maxBrightness
                                       * (-transitionTimer) / stateDuration);
                }

                return;
            }

            case 3:
            case 4:
            case 5: {
                return;
            }

            case 6: {
                Game.update(0);
                Game.updateCars();

                // The hold lasts `stateDuration` (30) ticks and then shows the result tabs.
                if (transitionTimer <= 0) {
                    setState(8);
                }

                return;
            }

            case 12: {
                Game.update(0);
                Game.updateCars();

                if (transitionTimer < 0) {
                    Scene3D.setBrightness(Scene3D.maxBrightness
                                       * (-transitionTimer) / stateDuration);
                }

                break;
            }

            default: {
                Game.update(0);

                break;
            }
        }
    }

    /**
     * Starts the outgoing countdown: it runs `stateDuration` ticks of the current state, and the
     * panels slide out over it before `nextState` is entered.
     */
    public final void scheduleTransition(int i) {
        transitionTimer = - stateDuration;
        nextState       = i;
    }

    /**
     * Every state entry passes through here; each case may change `stateDuration`, and the last
     * line starts the countdown from it.
     */
    public final void setState(int newState) {
        state         = newState;
        stateDuration = 30;
        selectedIndex = 0;

        switch (state) {
            case 12: {
                // Ranks are 0-based. In stage 0 or 1, first place opens the next stage, its tracks
                // and three cars; second place gives two cars; third gives one. In stage 2, first
                // and second place unlock cars and third place unlocks one.
                stateDuration = 10;
                unlockedNew=false;
                if(stage==0){
                    if(Game.player.finalRank == 0){
                        // The "new" flag is decided from the first item's state before it is
                        // unlocked, so replaying an already won stage reports nothing new.
                        if(levelLocked[1]) unlockedNew=true;
                        levelLocked[1]=false;
                        for (int d=0; d<trackIndices[1].length; d++){
                            Course.locked[trackIndices[1][d]]=false;
                        }
                        CarList.locked[2]=false;
                        CarList.locked[3]=false;
                        CarList.locked[4]=false;
                    }
                    else if(Game.player.finalRank == 1){
                        if(CarList.locked[3])unlockedNew=true;
                        CarList.locked[2]=false;
                        CarList.locked[3]=false;
                    }
                    else if(Game.player.finalRank == 2){
                        if(CarList.locked[2]) unlockedNew=true;
                        CarList.locked[2]=false;
                    }
                }
                else if(stage==1){
                     if(Game.player.finalRank == 0){
                        if(levelLocked[2]) unlockedNew=true;
                        levelLocked[2]=false;
                        for (int d=0; d<trackIndices[2].length; d++){
                            Course.locked[trackIndices[2][d]]=false;
                        }
                        CarList.locked[5]=false;
                        CarList.locked[6]=false;
                        CarList.locked[7]=false;
                    }
                    else if(Game.player.finalRank == 1){
                        if(CarList.locked[6]) unlockedNew=true;
                        CarList.locked[5]=false;
                        CarList.locked[6]=false;
                    }
                    else if(Game.player.finalRank == 2){
                        if(CarList.locked[5]) unlockedNew=true;
                        CarList.locked[5]=false;
                    }
                }
                else if(stage==2){
                    if(Game.player.finalRank == 0){
                        if(CarList.locked[9]) unlockedNew=true;
                        CarList.locked[8]=false;
                        CarList.locked[9]=false;
                    }
                    else if(Game.player.finalRank == 1){
                        if(CarList.locked[9]) unlockedNew=true;
                        CarList.locked[9]=false;
                    }
                    else if(Game.player.finalRank == 2){
                        if(CarList.locked[8]) unlockedNew=true;
                        CarList.locked[8]=false;
                    }
                }

                // Event 2 for a medal finish (rank below 3), event 3 otherwise.
                if(Game.player.finalRank<3)
                    owner.onRaceEvent(2);
                else owner.onRaceEvent(3);
                break;
            }

            case 11: {
                // `nextRace` calls `setState` again; the inner call sets `state` and
                // `stateDuration`, and the assignment at the end of this method then uses that
                // inner duration.
                nextRace();
                break;
            }

            case 10: {
                // The 60-tick start sequence; the first 10 ticks are the fade-in in `update`.
                stateDuration = 60;
                Game.player.prepareStart();
                break;
            }

            case 9: {
                ScreenRouter.show(1);

                break;
            }

            case 8: {
                stateDuration = 10;
                break;
            }

            case 6: {
                stateDuration = 30;
                break;
            }

            case 3:
            case 4:
            case 5: {
                // Menus have no intro, so keys are handled straight away.
                stateDuration = 0;
                break;
            }

            case 1: {
                // A one-tick timer; a key in state 1 does not wait on it.
                stateDuration = 1;
                break;
            }

            case 0: {
                // Full brightness on entry, so skipping the state 10 fade still leaves the scene
                // lit.
                Scene3D.setBrightness(Scene3D.maxBrightness);
                stateDuration = 30;
                break;
            }
        }

        // Also applies to every state without a case here, with the default of 30.
        transitionTimer = stateDuration;
    }

    public final void render(Graphics g) {
        // The loading screen draws only a black fill; every other state draws the 3D scene first
        // and the overlays on top of it.
        if (state != 7) {
            Scene3D.render(g);
            g.setColor(0x808080);
        }

        switch (state) {
            case 0: {
                drawCars(g);
                drawTimeBar(g);
                drawDashboard(g);

                // Centers the text on the 176-pixel screen from a fixed character count times the
                // width of font 1.
                int i = (176 - 5
                             * Draw.charWidths[1]) / 2;

                Draw.drawText(g, "Boshla", i, 104, 1);

                return;
            }

            case 1: {
                drawCars(g);
                drawTimeBar(g);
                drawDashboard(g);
                drawRecordBanner(g);
                drawFoulWarning(g);
                g.setColor(0xff, 0, 0);

                return;
            }

            case 2: {
                return;
            }

            case 6: {
                drawCars(g);
                drawTimeBar(g);
                drawDashboard(g);
                drawCenterBanner(g);
                drawRecordBanner(g);

                return;
            }

            case 3:
            case 4:
            case 5: {
                drawMenu(g);

                break;
            }

            case 8: {
                drawRecordsPanel(g);

                return;
            }

            case 12: {
                drawResult(g);

                return;
            }

            case 7: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 208);

                // Right-aligned with a 10-pixel margin, near the bottom of the 208-pixel screen.
                int sx = 176 - 7* Draw.charWidths[1] - 10;
                int sy = 188;
                Draw.drawText(g, "Kuting", sx, sy, 1);

                return;
            }

            default: {
                return;
            }
        }

    }

    private final void drawCenterBanner(Graphics g) {
        int x = (176 - 8 * Draw.charWidths[1]) / 2;
        int y = 104;
        Draw.drawText(g, "Marra", x, y, 1);
    }

    private final void drawCars(Graphics graphics) {
        int[] panelPos = {
            0, 25
        };
        int[] rowY = {
            -2, 20, 42, 64, 82
        };
        int[] rowX = {
            13, 13, 13, 13, 13
        };

        // Counts the first 10 ticks of state 0: with duration 30 it is 10 at timer 30 and 1 at
        // timer 21.
        int slideStep = transitionTimer - stateDuration + 10;
        // the panel slides in while the race is shown and out when it starts
        if (state == 6) {
            if (transitionTimer >= 0 && transitionTimer <= 10) {
                // In state 6 the panel leaves over the last 10 ticks: timer 10 gives x 0, timer 5
                // gives -22, timer 0 gives -44, fully hidden.
                panelPos[0] = -44+transitionTimer *44/ 10;
            }
        }
        else if (state == 0) {
            if (slideStep > 0 && slideStep <= 10) {
                // In state 0 the panel enters over the first 10 ticks: slideStep 10 gives -44 and
                // slideStep 1 gives -4; after that x stays 0.
                panelPos[0] = -44*slideStep / 10;
            }
        }
        // Anchor 20 is TOP|LEFT.
        graphics.drawImage(Draw.positionsPanel, panelPos[0], panelPos[1], 20);


        // Each car is drawn on the row of its current rank; `rowY` has five entries, one for each
        // rank 0 to 4.
        for (int i = 0; i < Game.cars.length; i++) {
            // The top three use car style 0 and the rest style 1, with the player marker placed 6
            // or 4 pixels below the row.
            if (Game.cars[i].rank < 3) {
                Draw.drawCar(graphics, panelPos[0] + rowX[Game.cars[i].rank],panelPos[1] + rowY[Game.cars[i].rank], Game.cars[i].carId, 0);
                if (Game.cars[i].carId == Game.player.carId) {
                    Draw.drawGlyph(graphics, panelPos[0]+2, panelPos[1] + rowY[Game.cars[i].rank]+6,  1);
                }
            }
            else {
                Draw.drawCar(graphics, panelPos[0] + rowX[Game.cars[i].rank],panelPos[1] + rowY[Game.cars[i].rank], Game.cars[i].carId, 1);
                if (Game.cars[i].carId == Game.player.carId) {
                    Draw.drawGlyph(graphics, panelPos[0]+2, panelPos[1] + rowY[Game.cars[i].rank]+4,  1);
                }
            }


        }

    }


    private final void drawTimeBar(Graphics graphics) {
        int height = 14;
        int[] barPos = {
            176/ 2, 0
        };

        int slideStep = transitionTimer - stateDuration + 10;
        if (state == 6) {
            if (transitionTimer >= 0 && transitionTimer <= 10) {
                // Same timing as the position panel, moving vertically: timer 10 gives y 0 and
                // timer 0 gives -14, above the screen.
                barPos[1] = -height+transitionTimer * height/ 10;
            }
        }
        else if (state == 0) {
                if (slideStep > 0 && slideStep <= 10) {
                    // Enters from above: slideStep 10 gives y -14 and slideStep 1 gives -1.
                    barPos[1] = -slideStep * height / 10;
                }
            }

        // Anchor 17 is HCENTER|TOP, so the bar is centered on x 88.
        graphics.drawImage(Draw.timePanel,   barPos[0],barPos[1], 17);
        Draw.drawText(graphics, "VAQT " + TimeFormat.format(Game.player.raceTime), 36, barPos[1] + 3, 4);
    }

    private final void drawDashboard(Graphics graphics) {
        int[] panelPos = {
            176, 206
        };

        int slideStep = transitionTimer - stateDuration + 10;
        if (state == 6) {
            if (transitionTimer >= 0 && transitionTimer <= 10) {
                // Anchored at the bottom-right corner; in state 6 it drops up to 24 pixels below
                // the screen as the timer goes from 10 to 0.
                panelPos[1] += (10 - transitionTimer) * 24/ 10;
            }
        }
        else if (state == 0) {
                if (slideStep > 0 && slideStep <= 10) {
                    // In state 0 it rises from 24 pixels down to its place over the first 10
                    // ticks.
                    panelPos[1] += slideStep * 24 / 10;
                }
            }
        // Anchor 40 is BOTTOM|RIGHT; the second copy, 13 pixels higher, gives a second row for the
        // lap text.
        graphics.drawImage(Draw.speedPanel, panelPos[0], panelPos[1], 40);
        graphics.drawImage(Draw.speedPanel, panelPos[0], panelPos[1] - 13, 40);

        // Speed is shown times ten as a 3-digit number; for example 12.34 is shown as 123.
        Draw.drawNumber(graphics, (int)(Game.player.speed*10.0F), 3, panelPos[0] - 61, panelPos[1] - 9, 4);
        Draw.drawText(graphics, "km/h", panelPos[0] - 34, panelPos[1] - 9, 4);
        // The lap count is 0-based, so 1 is added and the result is clamped to 1..maxLaps. Before
        // the first crossing it reads 1, and after the final lap it does not go past the maximum.
        int lap = Game.player.lap + 1;
        if (lap <= 0) {
            lap = 1;
        }
        if (lap > Course.maxLaps[Game.course.level]){
            lap = Course.maxLaps[Game.course.level];
        }
        Draw.drawText(graphics, "Aylana " + lap + "/" + (Course.maxLaps[Game.course.level]), panelPos[0] - 61, panelPos[1] - 22, 4);
    }
 
    /**
     * Draws the result tab chosen by `selectedIndex`: 0 lap and total times with record marks, 1
     * current ranks, 2 final ranks with points. A scrolling strip, the tab title with arrows and a
     * blinking prompt are drawn over it.
     */
    private final void drawRecordsPanel(Graphics graphics) {

        int i3;
        int[] panelPos;
        int scroll;
        panelPos = new int[]{
            0, 40
        };

        // Slides in from the left while the intro runs: with duration 10, timer 10 gives x -176
        // and timer 5 gives -88. It slides out to the right afterwards: timer -10 gives 18 and
        // timer -1 gives 176.
        if (transitionTimer > 0) {
            panelPos[0] = (-transitionTimer * 176/ stateDuration);
        } else if (transitionTimer < 0) {
            panelPos[0] = (176 + (transitionTimer + 1) * 176/ stateDuration);
        }

        graphics.drawImage(Draw.menuPanel, panelPos[0], panelPos[1], 20);


        // Ten 19-pixel tiles (190 pixels, wider than the screen) shifted by 0–18 pixels, so the
        // strip appears to move and repeats every 19 ticks.
        scroll = frameCounter % 19;

        int char1 = (panelPos[0]);
        int char2 = (panelPos[1] - 8);
        int[] tabPos = {
            char1, char2
        };
        i3 = 10;
        int z = 0;

        for (z = 0; z < i3; ++z) {
            graphics.drawImage(Draw.tileImage, tabPos[0] + scroll + z
                    * 19, tabPos[1], 6);
        }


        // From here `i3` is the left text margin and `char1` the current row's y; both are reused
        // later as loop index and title x.
        i3 = panelPos[0] + 15;
        char1 = (panelPos[1] + 10);
        char2 = 0;
        String title = null;

        if (selectedIndex == 0) {
            title = "Rekordlar";
            boolean isNewRecord = false;
            int[] recordColumns = {i3, i3 + 55, i3 + 125};
            Draw.drawText(graphics, "JAMI:", recordColumns[0], char1, 3);

            // A total at or under the course's stored run time blinks: on half of each 6-tick
            // cycle it is drawn in style 4 with "YANGI!", otherwise in plain style 2.
            if (Game.player.totalTime <= Course.runTimes[Game.course.level]) {
                if (frameCounter % 6 < 3) {
                    Draw.drawText(graphics, TimeFormat.format(Game.player.totalTime), recordColumns[1], char1, 4);

                    Draw.drawText(graphics, "YANGI!", recordColumns[2], char1, 4);
                } else {
                    Draw.drawText(graphics, TimeFormat.format(Game.player.totalTime), recordColumns[1], char1, 2);
                }
            } else {
                Draw.drawText(graphics, TimeFormat.format(Game.player.totalTime), recordColumns[1], char1, 2);
            }

            char1 += 18;
            int k = 0;

            // One row per recorded lap, 18 pixels apart, under the total.
            for (; k < Game.player.lapTimes.length; ++k) {
                Draw.drawText(graphics, "AYLANA " + ' ' + (k + 1) + ":", recordColumns[0], char1, 3);

                // only the first lap that beats the best time is marked
                if (!isNewRecord && Game.player.lapTimes[k] <= Course.bestTimes[Game.course.level]) {
                    isNewRecord = true;

                    if (frameCounter % 6 < 3) {
                        Draw.drawText(graphics, TimeFormat.format(Game.player.lapTimes[k]), recordColumns[1], char1, 4);

                        Draw.drawText(graphics, "YANGI!", recordColumns[2], char1, 4);
                    } else {
                        Draw.drawText(graphics, TimeFormat.format(Game.player.lapTimes[k]), recordColumns[1], char1, 2);
                    }
                } else {
                    Draw.drawText(graphics, TimeFormat.format(Game.player.lapTimes[k]), recordColumns[1], char1, 2);
                }

                char1 += 18;
            }

        } else if (selectedIndex == 1) {
            title = "Unvonlar";
            int[] positionColumns = {i3, i3 + 45, i3 + 100};
            char1 += 18;

            // Rows are placed by `rank`, not by array order, so the list is sorted on screen
            // without sorting the cars.
            for (i3 = 0; i3 < Game.cars.length; ++i3) {

                int py = char1 + Game.cars[i3].rank * 18; // y of its place
                if (Game.cars[i3].carId == Game.player.carId && frameCounter % 6 < 3) {
                    continue; // only the player's row blinks
                }
                char2 = 0;
                Draw.drawText(graphics, "" + (Game.cars[i3].rank + 1), positionColumns[char2++], py, 3);

                Draw.drawCar(graphics,  positionColumns[char2++], py - 2, Game.cars[i3].carId, 1);
            }

        } else {
            title = "Barchasi";
            int[] positionColumns = {i3, i3 + 45, i3 + 115};

            char2 = 0;
            Draw.drawText(graphics, "ACHKO", positionColumns[2], char1, 3);
            char1 += 18;

            // Same layout as the rank tab, but placed by `finalRank` and with the car's points in
            // a third column.
            for (i3 = 0; i3 < Game.cars.length; ++i3) {
                int py = char1 + Game.cars[i3].finalRank * 18;
                if (Game.cars[i3].carId == Game.player.carId && frameCounter % 6 < 3) {
                    continue;
                }
                char2 = 0;
                Draw.drawText(graphics, "" + (Game.cars[i3].finalRank + 1), positionColumns[char2++], py, 3);

                Draw.drawCar(graphics,  positionColumns[char2++], py - 2, Game.cars[i3].carId, 1);
                Draw.drawText(graphics, "" + Game.cars[i3].points, positionColumns[char2++], py, 3);
            }
        }


        // Centers the title across the screen relative to the strip's x, so it slides with the
        // panel.
        char1 = (tabPos[0] + (176- Draw.charWidths[0] * title.length()) / 2);
        char2 = (tabPos[1] - Draw.fontHeights[0] / 4);
        graphics.drawImage(Draw.selectorImage, tabPos[0], tabPos[1], 6);
        Draw.drawText(graphics, title, char1, char2, 0);
        // The arrows sit either side of the title and shift by 0–2 pixels with the tick count,
        // which makes them bob.
        Draw.drawGlyph(graphics, char1 - 3 - 9 - frameCounter
                % 3, tabPos[1] - 4, 0);
        Draw.drawGlyph(graphics, char1 + 3 + Draw.charWidths[0]
                * title.length() + frameCounter
                        % 3, tabPos[1] - 4, 1);

        // The prompt is hidden while the panel slides out and blinks on a 4-tick cycle.
        if (transitionTimer >= 0 && frameCounter % 4 < 2) {
            String label = "\"OLOV\"ni bosing";
            i3 = (176- label.length() * Draw.charWidths[2]) / 2;
            char2 = panelPos[1] + 130;

            Draw.drawText(graphics, label, i3, char2, 2);

            label = "Davomidan";
            i3 = (176- label.length() * Draw.charWidths[2]) / 2;
            char2 += 10;

            Draw.drawText(graphics, label, i3, char2, 2);
        }


    }

    /**
     * Stage result after state 12. With a medal, page 0 shows the medal and its name and page 1
     * the unlock or championship message; without a medal only the loss message is shown.
     */
    private final void drawResult(Graphics graphics) {
        int[] panelPos = {
            0, 40
        };

        // Uses the same slide-in and slide-out formula as the result tabs, with the 10-tick
        // duration of state 12.
        if (transitionTimer > 0) {
            panelPos[0] = (-transitionTimer * 176/ stateDuration);
        } else if (transitionTimer < 0) {
            panelPos[0] = (176 + (transitionTimer + 1) * 176/ stateDuration);
        }

        graphics.drawImage(Draw.menuPanel, panelPos[0], panelPos[1], 20);

        if(Game.player.finalRank < 3){
            if (selectedIndex == 0) {
                String title =  "OLTIN";
                if(Game.player.finalRank == 1)
                    title =  "KUMUSH";
                else if(Game.player.finalRank == 2)
                    title =  "BRONZA";

                // the medals image holds the three medals side by side
                graphics.setClip(panelPos[0]+70,0, 36,208);
                // Shifting the image left by rank × 36 puts that medal in the 36-pixel clip
                // window; for example rank 2 starts the image 72 pixels left.
                graphics.drawImage(Draw.medals, (panelPos[0]+70-Game.player.finalRank*36), panelPos[1]+64, 20);
                // Restores the full 176×208 clip so later drawing is not cut off.
                graphics.setClip(0,0,176,208);
                Draw.drawWrappedText(graphics, "Senga olqishlar bo'lsin!"+title+" medal",panelPos[0]+15,panelPos[1]+37,panelPos[1]+37,140,127,2);
            }
            else{
                String title = null;
                // A stage 2 win replaces both texts with the championship message.
                if(unlockedNew) title="Yangi mashina va yangi yo'llar!";
                else title="O'yinchiga olqishlar!";
                if(stage==2){
                    if(Game.player.finalRank == 0)
                        title = "Siz chempionatni yutdingiz!TABRIKLAYMIZ!";
                }
                Draw.drawWrappedText(graphics,title,panelPos[0]+15,panelPos[1]+37,panelPos[1]+37, 140, 127, 2);

            }
        }
        else{
            Draw.drawWrappedText(graphics, "Chempionatni yutqayding!",panelPos[0]+15, panelPos[1]+37,panelPos[1]+37, 140,127, 2);
        }

    }
    /**
     * Starts a 50-tick positive countdown in the current state; in state 1 this is the time
     * `drawRecordBanner` shows its text.
     */
    public final void resetTransition() {
        transitionTimer = 50;
    }

    /**
     * Draws a blinking warning for the value of `Game.player.foulState`: 1 and 2 show one part of
     * a shared image, 3 shows text.
     */
    private final void drawFoulWarning(Graphics g) {
        if (frameCounter % 6 < 3) {
            int foul = Game.player.foulState();
            if(   foul == 1) {
                // Frame 1 is the image's first 41 pixels, shown at x 38–78.
                g.setClip(38,0, 41,208);
                g.drawImage(Draw.foulImage, 38,70, 20);
                g.setClip(0,0,176,208);
            } else if( foul == 2) {
                g.setClip(97,0, 41,208);
                // The image is placed at x 56, so the 41-pixel window at x 97 shows the image's
                // pixels 41–81, its second frame.
                g.drawImage(Draw.foulImage, 56,70, 20);
                g.setClip(0,0,176,208);
            } else if(foul == 3) {
                String label = "Xato usul";
                int x = (176 - label.length() * Draw.charWidths[1]) / 2;
                int y = 104;

                Draw.drawText(g, label, x, y, 1);
            }

        }

    }

    /**
     * Shows the last finished lap's time while `transitionTimer` is positive. A lap that meets the
     * course best time adds a blinking "Yangi rekord!".
     */
    private final void drawRecordBanner(Graphics g) {
        int[] textPos = new int[2];
        textPos[0] = 96;
        textPos[1] = 20;

        if (transitionTimer > 0) {
            // The index of the last finished lap; 0 laps gives -1, so nothing is drawn before the
            // first lap is finished.
            int record =  (Game.player.lap - 1);

            if (record >= 0) {
                Draw.drawText(g, TimeFormat.format(Game.player.lapTimes[record]), textPos[0], textPos[1], 2);

                if (Game.player.lapTimes[record] <= Course.bestTimes[Game.course.level] && frameCounter % 6 < 3) {
                    Draw.drawText(g, "Yangi rekord!", textPos[0], textPos[1] + 10, 2);
                }

                // After the second-to-last lap the last-lap notice blinks. Example: with 3 laps it
                // appears when `record` is 1, while the dashboard shows lap 3/3.
                if (record == (Course.maxLaps[Game.course.level] - 2) && frameCounter % 6 < 3) {
                    int x = (176- 9 * Draw.charWidths[1]) / 2;
                    int y = 104;
                    Draw.drawText(g, "Oxirgi aylana", x, y, 1);
                }


            }
        }
    }

    /**
     * Draws the menu for states 3, 4 and 5 on one panel. Rows are 15 pixels apart from y 65; the
     * selected row gets the scrolling strip, the selector, a bobbing glyph and font 0, and the
     * others use font 1.
     */
    private final void drawMenu(Graphics graphics) {
        int[] panelPos = {
            0, 40
        };
        int i = 0;
        int[] itemPos = {
            panelPos[0] + 20, panelPos[1] + 25
        };
        String[] labels = {"Ovoz", "Qaltirash"};
        graphics.drawImage(Draw.menuPanel, panelPos[0], panelPos[1], 20);
        switch (state) {
            case 3: {
                for (i = 0; i < menuItems.length; ++i) {

                    if (i == selectedIndex) {
                        int j = frameCounter % 19;

                        for (int t = 0; t < 10; ++t) {
                            graphics.drawImage(Draw.tileImage, j + t * 19, itemPos[1], 6);
                        }

                        graphics.drawImage(Draw.selectorImage, panelPos[0], itemPos[1], 6);
                        Draw.drawGlyph(graphics, 2 + frameCounter % 3, itemPos[1] - 4, 1);
                        Draw.drawText(graphics, menuItems[i], itemPos[0], itemPos[1] - Draw.fontHeights[0] / 4, 0);
                    } else {
                        Draw.drawText(graphics, menuItems[i], itemPos[0], itemPos[1] - Draw.fontHeights[1] / 4, 1);
                    }

                    itemPos[1] += 15;
                }
            }
            break;
            case 4: {
                int tileCount = 10;
                // The loop covers only row 0 (volume), drawn 33 pixels lower than the other menus'
                // first row.
                for (i = 0; i < 1; ++i) {
                    if (i == selectedIndex) {
                        int j = frameCounter % 19;

                        for (int t = 0; t < tileCount; ++t) {
                            graphics.drawImage(Draw.tileImage, j + t * 19, itemPos[1] + 33, 6);
                        }

                        graphics.drawImage(Draw.selectorImage, panelPos[0], itemPos[1] + 33, 6);
                        Draw.drawGlyph(graphics, 2 + frameCounter % 3, itemPos[1] - 4 + 33, 1);
                        Draw.drawText(graphics, labels[i], itemPos[0], itemPos[1] - Draw.fontHeights[0] / 4 + 33, 0);
                    } else {
                        Draw.drawText(graphics, labels[i], itemPos[0], itemPos[1] - Draw.fontHeights[1] / 4 + 33, 1);
                    }
                    if (i == 0) {
                        // volume bar: one step per 10 units
                        graphics.drawImage(Draw.sliderStartImage, panelPos[0] + 107, itemPos[1] + 33, 6);
                        int j = panelPos[0] + 108;

                        // One 6-pixel segment per full 10 volume units, from x 108. Example:
                        // volume 70 draws 7 segments ending at x 144.
                        for (int t = 0; t < GameMidlet.volume / 10; ++t) {
                            graphics.drawImage(Draw.sliderImage, j, itemPos[1] + 33, 6);
                            j +=  6;
                        }
                    }

                    itemPos[1] += 15;
                }

            }
            break;
            case 5:

            {
                // The local label array is reused for the exit prompt; row 0, "Ha", matches the
                // branch in `keyPressed` that leaves through state 9.
                labels[0] = "Ha";
                labels[1] = "Yo'q";

                for (int j = 0; j < 2; ++j) {
                    if (j == selectedIndex) {
                        i = frameCounter % 19;

                        for (int t = 0; t < 10; ++t) {
                            graphics.drawImage(Draw.tileImage, i + t
                                                              *19, itemPos[1], 6);
                        }

                        graphics.drawImage(Draw.selectorImage, panelPos[0], itemPos[1], 6);
                        Draw.drawGlyph(graphics, 2 + frameCounter
                                                     % 3, itemPos[1] - 4, 1);
                        Draw.drawText(graphics, labels[j], itemPos[0], itemPos[1] - Draw.fontHeights[0] / 4, 0);
                    } else {
                        Draw.drawText(graphics, labels[j], itemPos[0], itemPos[1] - Draw.fontHeights[1] / 4, 1);
                    }

                    itemPos[1] += 15;
                }

            }
            break;
        }
    }
}
