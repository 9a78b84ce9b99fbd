import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Menu state machine run once per tick. A page change goes through a slide-out (negative
 * slideOffset), then setScreen, then a slide-in (positive slideOffset). A picker change goes
 * through a turn-out and then a turn-in on turnOffset.
 */
final class GameMenu implements Updatable {
    /**
     * Starts on 15, the waiting page, until resetMenu switches to the main menu.
     */
    int screen = 15;
    int nextScreen = 0;
    int prevScreen = 15;
    final String[] mainMenuItems = {"Yangi o'yin", "Sozlama", "Yordam", "Rekordlar", "Chiqish"};
    final String[] raceItems = {"Chempionat", "Tezkor poyga", "Vaqtli o'yin"};
    final String[] soundItems = {"Ovoz"};
    final String[] helpItems = {"Qo'llanma", "Haqida"};
    int selected = 0;
    /**
     * Positive while sliding in, negative while sliding out and 0 at rest. It moves one step per
     * update.
     */
    int slideOffset = 0;
    /**
     * Uses the same sign scheme as slideOffset, for the picker turn animation.
     */
    int turnOffset = 0;
    int slideLength = 40;
    int slideOutLength = 40;
    int turnSpan = 40;
    int pendingIndex = 0;
    int scrollOffset = 0;
    int scrollStep = 2;
    int time = 0;
    int lastTime = 0;
    GameMidlet host;
    int listTop = 43;
    int itemHeight = 10;
    int itemSpacing = 2;
    int listBottom = 57;

    GameMenu(GameMidlet host) {
        this.host = host;
    }

    public final void keyReleased(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
        // A key press during an animation only shortens it
        if (this.slideOffset > 0) {
            // Setting 1 or -1 makes the next update end the animation. 1 counts down to rest, and
            // -1 fires the pending setScreen or setSelected. The key itself is dropped.
            this.slideOffset = 1;
        } else if (this.slideOffset < 0) {
            this.slideOffset = -1;
        } else if (this.turnOffset > 0) {
            this.turnOffset = 1;
        } else if (this.turnOffset < 0) {
            this.turnOffset = -1;
        } else if (this.screen == 0) {
            // 1 and 6 move through vertical lists, 2 and 5 move through the horizontal pickers, 8
            // confirms and -7 goes back. The values 1, 2, 5, 6 and 8 equal the Canvas game actions
            // UP, LEFT, RIGHT, DOWN and FIRE.
            switch (keyCode) {
                case 1:
                    // The length is added before subtracting because Java's % keeps the sign of
                    // the left operand. With five items, 0 wraps to 4.
                    this.selected = (this.selected + this.mainMenuItems.length) - 1;
                    this.selected %= this.mainMenuItems.length;
                    this.scrollOffset = this.scrollStep;
                    return;
                case 6:
                    this.selected = (this.selected + 1) % this.mainMenuItems.length;
                    this.scrollOffset = this.scrollStep;
                    return;
                case 8:
                    if (this.selected == 0) {
                        changeScreen(5);
                    } else if (this.selected == 1) {
                        changeScreen(1);
                    } else if (this.selected == 2) {
                        changeScreen(2);
                    } else if (this.selected == 3) {
                        changeScreen(3);
                    } else if (this.selected == 4) {
                        changeScreen(4);
                    }
                    return;
                default:
                    return;
            }
        } else if (this.screen == 5) {
            switch (keyCode) {
                case -7:
                    changeScreen(0);
                    return;
                case 1:
                    this.selected = (this.selected + this.raceItems.length) - 1;
                    this.selected %= this.raceItems.length;
                    this.scrollOffset = this.scrollStep;
                    return;
                case 6:
                    this.selected = (this.selected + 1) % this.raceItems.length;
                    this.scrollOffset = this.scrollStep;
                    return;
                case 8:
                    if (this.selected == 0) {
                        RaceScreen.menuMode = 0;
                        changeScreen(6);
                    } else if (this.selected == 1) {
                        RaceScreen.menuMode = 1;
                        changeScreen(7);
                    } else if (this.selected == 2) {
                        RaceScreen.menuMode = 2;
                        changeScreen(7);
                    }
                    return;
                default:
                    return;
            }
        } else if (this.screen == 6) {
            // Screen 6 changes selected at once. Screens 7, 11 and 3 go through selectItem, so
            // their change waits for the turn animation.
            int index = this.selected;
            switch (keyCode) {
                case -7:
                    changeScreen(5);
                    return;
                case 1:
                    // This loop skips locked entries. At least one entry must be unlocked or the
                    // loop never ends. If only the current entry is unlocked, the loop returns to
                    // it.
                    do {
                        index = (index + RaceScreen.levelNames.length - 1) % RaceScreen.levelNames.length;
                    } while (RaceScreen.levelLocked[index]);
                    this.selected = index;
                    this.scrollOffset = this.scrollStep;
                    return;
                case 6:
                    do {
                        index = (index + 1) % RaceScreen.levelNames.length;
                    } while (RaceScreen.levelLocked[index]);
                    this.selected = index;
                    this.scrollOffset = this.scrollStep;
                    return;
                case 8:
                    RaceScreen.stage = this.selected;
                    changeScreen(11);
                    return;
                default:
                    return;
            }
        } else if (this.screen == 7) {
            int index2 = this.selected;
            switch (keyCode) {
                case -7:
                    changeScreen(5);
                    return;
                case 2:
                    do {
                        index2 = (index2 + Course.levelNames.length - 1) % Course.levelNames.length;
                    } while (Course.locked[index2]);
                    selectItem(index2);
                    return;
                case 5:
                    do {
                        index2 = (index2 + 1) % Course.levelNames.length;
                    } while (Course.locked[index2]);
                    selectItem(index2);
                    return;
                case 8:
                    RaceScreen.trackIndex = this.selected;
                    changeScreen(11);
                    return;
                default:
                    return;
            }
        } else if (this.screen == 11) {
            int index3 = this.selected;
            switch (keyCode) {
                case -7:
                    // prevScreen is the list that led here, 6 or 7. Only those screens enter
                    // screen 11, and turn animations leave prevScreen alone.
                    changeScreen(this.prevScreen);
                    return;
                case 2:
                    do {
                        index3 = (index3 + CarList.carNames.length) - 1;
                        index3 %= CarList.carNames.length;
                    } while (CarList.locked[index3]);
                    selectItem(index3);
                    return;
                case 5:
                    do {
                        index3 = (index3 + 1) % CarList.carNames.length;
                    } while (CarList.locked[index3]);
                    selectItem(index3);
                    return;
                case 8:
                    RaceScreen.pendingCar = this.selected;
                    changeScreen(12);
                    return;
                default:
                    return;
            }
        } else if (this.screen == 3) {
            int index4 = this.selected;
            switch (keyCode) {
                case -7:
                    changeScreen(0);
                    return;
                case 2:
                    do {
                        index4 = (index4 + Course.levelNames.length - 1) % Course.levelNames.length;
                    } while (Course.locked[index4]);
                    selectItem(index4);
                    // The sign of scrollOffset picks the side the record text enters from.
                    // drawRecords starts the text at -176 * scrollOffset / scrollStep, which is
                    // +176 here and -176 for key 5.
                    this.scrollOffset = -this.scrollStep;
                    return;
                case 5:
                    do {
                        index4 = (index4 + 1) % Course.levelNames.length;
                    } while (Course.locked[index4]);
                    selectItem(index4);
                    this.scrollOffset = this.scrollStep;
                    return;
                case 8:
                    changeScreen(0);
                    return;
                default:
                    return;
            }
        } else if (this.screen == 2) {
            switch (keyCode) {
                case -7:
                    changeScreen(0);
                    return;
                case 1:
                    this.selected = (this.selected + this.helpItems.length) - 1;
                    this.selected %= this.helpItems.length;
                    this.scrollOffset = this.scrollStep;
                    return;
                case 6:
                    this.selected = (this.selected + 1) % this.helpItems.length;
                    this.scrollOffset = this.scrollStep;
                    return;
                case 8:
                    if (this.selected == 0) {
                        // setScreen switches at once, with no slide-out and with prevScreen left
                        // unchanged. drawHelpMenu and updateCamera rely on prevScreen to tell help
                        // pages from the main menu.
                        setScreen(13);
                    } else {
                        setScreen(14);
                    }
                    return;
                default:
                    return;
            }
        } else if (this.screen == 1) {
            if (keyCode == -7) {
                changeScreen(0);
            } else if (keyCode == 2) {
                if (this.selected == 0) {
                    this.host.changeVolume(false);
                }
            } else if (keyCode == 5 && this.selected == 0) {
                this.host.changeVolume(true);
            }
        } else if (this.screen == 13) {
            switch (keyCode) {
                case -7:
                    changeScreen(2);
                    return;
                case 1:
                    if (this.slideOffset == 0) {
                        // This moves the scroll baseline. drawControls places the text at 100 -
                        // (time - lastTime), so this line scrolls it back 15 pixels and the key
                        // below scrolls it forward 10.
                        this.lastTime += 15;
                        return;
                    }
                    return;
                case 6:
                    if (this.slideOffset == 0) {
                        this.lastTime -= 10;
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (this.screen == 14 && keyCode == -7) {
            changeScreen(2);
        }
    }

    /**
     * Starts the turn-out. update counts turnOffset up to -1 and then calls
     * setSelected(pendingIndex).
     */
    private final void selectItem(int index) {
        this.turnOffset = -this.turnSpan;
        this.pendingIndex = index;
    }

    /**
     * Starts the slide-out of the current screen, which lasts slideOutLength ticks. update calls
     * setScreen(nextScreen) once slideOffset reaches -1.
     */
    private final void changeScreen(int screenIndex) {
        this.slideOffset = -this.slideOutLength;
        this.nextScreen = screenIndex;
        this.prevScreen = this.screen;
    }

    /**
     * Applies a selection and starts its turn-in, counting turnOffset from turnSpan down to 0.
     * turnSpan is 10 by default, 6 on screens 3 and 7 and 5 on screen 11. lastTime is reset so
     * that the rotation angle (time - lastTime) restarts at 0.
     */
    private final void setSelected(int index) {
        this.selected = index;
        this.turnSpan = 10;
        this.lastTime = this.time;
        switch (this.screen) {
            case 3:
            case 7:
                this.turnSpan = 6;
                Scene3D.setView(this.selected);
                break;
            case 11:
                this.turnSpan = 5;
                Scene3D.setCarFocus(this.selected);
                Scene3D.setCrowdFocus(this.selected);
                break;
        }
        this.turnOffset = this.turnSpan;
    }

    public final void update() {
        // time and lastTime count ticks. Model rotation and help-text scrolling advance one unit
        // per tick.
        this.time = ScreenRouter.ticks;
        // Slide animation: positive slides in, negative slides out and then switches screen
        if (this.slideOffset > 0) {
            this.slideOffset--;
            // scrollOffset is held at scrollStep until the slide ends, and it only counts down
            // while slideOffset is 0. lastTime follows time so rotations start at angle 0 once the
            // screen settles.
            this.scrollOffset = this.scrollStep;
            this.lastTime = this.time;
        } else if (this.slideOffset < 0) {
            this.scrollOffset = this.scrollStep;
            if (this.slideOffset >= -1) {
                setScreen(this.nextScreen);
            } else {
                this.slideOffset++;
            }
        } else if (this.scrollOffset > 0) {
            this.scrollOffset--;
        } else if (this.scrollOffset < 0) {
            this.scrollOffset++;
        }
        // Turn animation: negative counts up and then applies the pending selection
        if (this.turnOffset > 0) {
            this.turnOffset--;
        } else if (this.turnOffset < 0) {
            // -1 is the last turn-out tick. setSelected swaps the item and makes turnOffset
            // positive, so the turn-in follows directly.
            if (this.turnOffset >= -1) {
                setSelected(this.pendingIndex);
            } else {
                this.turnOffset++;
            }
        }
        updateCamera();
    }

    private final void updateCamera() {
        // Help pages keep the camera still at maxOffset. This includes screen 2 when it is reached
        // from a help page and not heading back to the main menu.
        if (this.screen == 14 || this.screen == 13 || (this.screen == 2 && this.prevScreen != 0 && this.nextScreen != 0)) {
            Scene3D.setView(Scene3D.maxOffset);
        } else if (this.slideOffset > 0) {
            // The view follows slide progress, so with slideLength 20 and slideOffset 5 it sits at
            // 3/4 of maxOffset. The slide-out branch also divides by slideLength, which works
            // because setScreen always sets both lengths equal.
            Scene3D.setView((Scene3D.maxOffset * (this.slideLength - this.slideOffset)) / this.slideLength);
        } else if (this.slideOffset < 0) {
            Scene3D.setView((Scene3D.maxOffset * (-this.slideOffset)) / this.slideLength);
        } else {
            Scene3D.setView(Scene3D.maxOffset);
        }
        switch (this.screen) {
            case 3:
            case 7:
                if (this.turnOffset > 0) {
                    // Animation times are frame numbers times 159. With turnSpan 6 the turn-in
                    // plays frames 6 to 11 and rests on frame 12 (1908 = 12 * 159), and the
                    // turn-out below plays frames 13 to 18. The constants 6 and 13 depend on the
                    // turnSpan that setSelected sets for these screens.
                    Scene3D.world.animate(((6 + this.turnSpan) - this.turnOffset) * 159);
                } else if (this.turnOffset < 0) {
                    Scene3D.world.animate(((this.turnSpan + 13) + this.turnOffset) * 159);
                } else {
                    Scene3D.world.animate(1908);
                }
                // The car turns one degree per tick since the last selection.
                Scene3D.carTransforms[this.selected].setOrientation((this.time - this.lastTime) % 360, 0.0f, 0.0f, 1.0f);
                return;
            case 11:
                if (this.turnOffset > 0) {
                    // With turnSpan 5 the turn-in plays world frames 21 to 25 and rests on frame
                    // 25 (3975 = 25 * 159). The turn-out plays frames 30 to 34.
                    Scene3D.world.animate(((21 + this.turnSpan) - this.turnOffset) * 159);
                    if (this.slideOffset <= 0) {
                        Scene3D.trackNodes[10].animate(6360);
                    }
                    // Each car owns a 10-frame block of the crowd animation. For car 2 the turn-in
                    // runs frames 50 to 54, the rest frame is 55 and the turn-out runs 56 to 60.
                    Scene3D.crowdNode.animate(((this.turnSpan + 30 + (this.selected * 10)) - this.turnOffset) * 159);
                    return;
                } else if (this.turnOffset < 0) {
                    Scene3D.world.animate(((30 + this.turnSpan) + this.turnOffset) * 159);
                    Scene3D.trackNodes[10].animate(6360);
                    Scene3D.crowdNode.animate(((this.turnSpan + 36 + (this.selected * 10)) + this.turnOffset) * 159);
                    return;
                } else {
                    Scene3D.world.animate(3975);
                    Scene3D.trackNodes[10].animate(6360);
                    Scene3D.crowdNode.animate(((this.selected * 10) + 35) * 159);
                    Scene3D.carNodes[this.selected].translate(-2.0f, 2.0f, 0.0f);
                    Scene3D.carNodes[this.selected].setOrientation(((this.time - this.lastTime) + 120) % 360, 0.0f, 0.0f, 1.0f);
                    return;
                }
            case 15:
                return;
            default:
                Game.update(1);
                return;
        }
    }

    public final void resetMenu() {
        // Screen 15 is set first so that render draws only the black waiting page, without
        // Scene3D, while images reload.
        this.screen = 15;
        Draw.releaseImages();
        Draw.loadImages(1);
        this.scrollOffset = 0;
        Game.setLevel(1);
        // With screen 15 set, setupScene takes its default branch.
        setupScene();
        this.host.setMode(1);
        // prevScreen 15 has no header image and is not a scene screen. The main menu therefore
        // slides in with a single header, and setScreen(0) does not run setupScene again.
        this.prevScreen = 15;
        setScreen(0);
    }

    public final void render(Graphics g) {
        if (this.screen != 15) {
            Scene3D.render(g);
        }
        switch (this.screen) {
            case 0:
                drawMainMenu(g);
                break;
            case 1:
                drawSoundMenu(g);
                break;
            case 2:
                drawHelpMenu(g);
                break;
            case 3:
                drawRecords(g);
                break;
            case 5:
                drawRaceList(g);
                break;
            case 6:
                drawModeList(g);
                break;
            case 7:
                drawTrackSelect(g);
                break;
            case 11:
                drawCarSelect(g);
                break;
            case 13:
                drawControls(g);
                break;
            case 14:
                drawAbout(g);
                break;
            case 15:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 208);
                Draw.drawText(g, "Kuting", (176 - (Draw.charWidths[1] * 7)) - 10, 188, 1);
                break;
            default:
                break;
        }
        g.setColor(255, 0, 0);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The display is 176 by 208 throughout this class. Anchor 20 is TOP|LEFT, 6 is
        // VCENTER|LEFT and 3 is HCENTER|VCENTER.
        g.drawString(GameMidlet.title, 0, 0, 20);
        g.setFont(Font.getDefaultFont());
    }

    private final void drawControls(Graphics g) {
        g.setClip(0, 0, 176, 26);
        g.drawImage(Draw.headerImages[2], 0, 0, 20);
        g.setClip(0, 0, 176, 208);
        int[] listPos = {0, this.listTop};
        int progress = 5;
        int animT = 0;
        if (this.slideOffset > 0) {
            progress = this.slideLength - this.slideOffset;
            animT = this.slideOffset;
        } else if (this.slideOffset < 0) {
            progress = -this.slideOffset;
            animT = this.slideOutLength + this.slideOffset;
        }
        // While progress is below 5, the list moves between listBottom and listTop. For example,
        // progress 2 gives 57 - 2 * 14 / 5 = 52.
        if (progress < 5) {
            listPos[1] = this.listBottom - ((progress * (this.listBottom - this.listTop)) / 5);
        }
        int[] textPos = {17, listPos[1] - (Draw.fontHeights[0] / 4)};
        // The tile background scrolls one pixel per tick with a 19-pixel period.
        int scroll = this.time % 19;
        for (int t = 0; t < 10; t++) {
            g.drawImage(Draw.tileImage, (t * 19) + scroll, listPos[1], 6);
        }
        g.drawImage(Draw.selectorImage, listPos[0], listPos[1], 6);
        // This page shows the help menu with its first item highlighted, and drawAbout highlights
        // the second.
        Draw.drawText(g, "Qo'llanma", textPos[0], textPos[1], 0);
        Draw.drawGlyph(g, 2 + (this.time % 3), listPos[1] - 4, 1);
        textPos[1] = (listPos[1] + 15) - (Draw.fontHeights[1] / 4);
        g.drawImage(Draw.itemImage, listPos[0], listPos[1] + 15, 6);
        Draw.drawText(g, "Haqida", textPos[0], textPos[1], 1);
        int[] listPos2 = {0, 208};
        // The text panel rises from 208 to 70 as animT goes from 10 to 0, so animT 5 gives 70 + 69
        // = 139. On slide-in animT equals slideOffset. On slide-out animT grows from 0, so the
        // panel drops.
        if (animT < 10) {
            listPos2[1] = 70 + ((138 * animT) / 10);
        }
        g.drawImage(Draw.panelImage, listPos2[0], listPos2[1], 20);
        int ty = -((this.time - this.lastTime) - 100);
        int[] textPos2 = {listPos2[0] + 15, listPos2[1] + 10};
        int[] textBox = {146, 107};
        int textHeight = Draw.drawWrappedText(g,
                "Bu o'yinni o'ynash uchun quyidagi tugmalarni ishlatishingiz kerak bo'ladi.<4> tugmasi chapga,<6> tugmasi o'ngga,<2> tugmasi gaz,<8> tugmasi tormoz.",
                textPos2[0], textPos2[1] + ty, textPos2[1], textBox[0], textBox[1], 2);
        // Restart the scrolling text once it has left the box
        if (ty > 100 || ty < (-textHeight)) {
            this.lastTime = this.time;
        }
        drawFooter(g);
    }

    private final void drawAbout(Graphics g) {
        g.setClip(0, 0, 176, 26);
        g.drawImage(Draw.headerImages[2], 0, 0, 20);
        g.setClip(0, 0, 176, 208);
        int[] listPos = {0, this.listTop};
        int progress = 5;
        int animT = 0;
        if (this.slideOffset > 0) {
            progress = this.slideLength - this.slideOffset;
            animT = this.slideOffset;
        } else if (this.slideOffset < 0) {
            progress = -this.slideOffset;
            animT = this.slideOutLength + this.slideOffset;
        }
        if (progress < 5) {
            listPos[1] = this.listBottom - ((progress * (this.listBottom - this.listTop)) / 5);
        }
        int[] textPos = {17, listPos[1] - (Draw.fontHeights[1] / 4)};
        int scroll = this.time % 19;
        g.drawImage(Draw.itemImage, listPos[0], listPos[1], 6);
        Draw.drawText(g, "Qo'llanma", textPos[0], textPos[1], 1);
        textPos[1] = (listPos[1] + 15) - (Draw.fontHeights[0] / 4);
        for (int t = 0; t < 10; t++) {
            g.drawImage(Draw.tileImage, (t * 19) + scroll, listPos[1] + 15, 6);
        }
        g.drawImage(Draw.selectorImage, listPos[0], listPos[1] + 15, 6);
        Draw.drawText(g, "Haqida", textPos[0], textPos[1], 0);
        Draw.drawGlyph(g, 2 + (this.time % 3), (listPos[1] + 15) - 4, 1);
        int[] listPos2 = {0, 208};
        if (animT < 10) {
            listPos2[1] = 70 + ((138 * animT) / 10);
        }
        g.drawImage(Draw.panelImage, listPos2[0], listPos2[1], 20);
        g.drawImage(Draw.handImage, listPos2[0] + 14, listPos2[1] + 18, 20);
        drawFooter(g);
    }

    private final void drawSoundMenu(Graphics g) {
        drawHeader(g);
        drawMenuItems(g, this.soundItems, this.selected);
        drawFooter(g);
    }

    private final void drawHelpMenu(Graphics g) {
        // Between help pages the menu stays in place instead of sliding
        if (this.prevScreen != 0 && this.nextScreen != 0) {
            // This draw call changes animation state. When the help menu is reached from a help
            // page, its slide-in is cancelled here so the menu appears at once.
            if (this.slideOffset < 0) {
                this.slideOffset = -1;
                return;
            }
            if (this.slideOffset > 0) {
                this.slideOffset = 0;
            }
        }
        drawHeader(g);
        drawMenuItems(g, this.helpItems, this.selected);
        drawFooter(g);
    }

    private final void drawRecords(Graphics g) {
        int[] recPos = {0, 42};
        int scroll = this.time % 19;
        drawHeader(g);
        if (this.slideOffset > 0) {
            // The row enters from the left: slideOffset 10 of 10 puts it at -176 and 5 puts it at
            // -88. On slide-out it leaves to the left and reaches -158 on the last tick.
            recPos[0] = recPos[0] - ((176 * this.slideOffset) / this.slideLength);
        } else if (this.slideOffset < 0) {
            recPos[0] = recPos[0] - ((176 * (this.slideOutLength + this.slideOffset)) / this.slideOutLength);
        }
        for (int t = 0; t < 10; t++) {
            g.drawImage(Draw.tileImage, recPos[0] + scroll + (t * 19), recPos[1], 6);
        }
        String label = Course.levelNames[this.selected];
        // Centring assumes every character is as wide as Draw.charWidths gives.
        int[] textPos = {recPos[0] + ((176 - (Draw.charWidths[0] * label.length())) / 2), recPos[1] - (Draw.fontHeights[0] / 4)};
        g.drawImage(Draw.selectorImage, recPos[0], recPos[1], 6);
        Draw.drawText(g, label, textPos[0], textPos[1], 0);
        Draw.drawGlyph(g, (textPos[0] - 3) - 9 - (this.time % 3), recPos[1] - 4, 0);
        Draw.drawGlyph(g, 3 + textPos[0] + (Draw.charWidths[0] * label.length()) + (this.time % 3), recPos[1] - 4, 1);
        int[] recPos2 = {recPos[0], recPos[1]};
        // scrollOffset shifts the record text by up to a full screen width, computed as 176 *
        // scrollOffset / scrollStep. The shift goes from ±176 to 0 over scrollStep ticks.
        recPos2[0] = recPos2[0] - ((176 * this.scrollOffset) / this.scrollStep);
        textPos[1] = 104;
        String lapLabel = "Aylana rekordi:";
        Draw.drawText(g, lapLabel, recPos2[0] + ((176 - (Draw.charWidths[2] * lapLabel.length())) / 2), textPos[1], 2);
        textPos[1] = textPos[1] + 12;
        String lapRecord = TimeFormat.format(Course.bestTimes[this.selected]);
        Draw.drawText(g, lapRecord, recPos2[0] + ((176 - (Draw.charWidths[2] * lapRecord.length())) / 2), textPos[1], 2);
        textPos[1] = textPos[1] + 20;
        String runLabel = "Yo'l rekordi:";
        Draw.drawText(g, runLabel, recPos2[0] + ((176 - (Draw.charWidths[2] * runLabel.length())) / 2), textPos[1], 2);
        textPos[1] = textPos[1] + 12;
        String runRecord = TimeFormat.format(Course.runTimes[this.selected]);
        Draw.drawText(g, runRecord, recPos2[0] + ((176 - (Draw.charWidths[2] * runRecord.length())) / 2), textPos[1], 2);
        drawFooter(g);
    }

    private final void drawTrackSelect(Graphics g) {
        int[] recPos = {0, 57};
        int scroll = this.time % 19;
        drawHeader(g);
        if (this.slideOffset > 0) {
            recPos[0] = recPos[0] - ((176 * this.slideOffset) / this.slideLength);
        } else if (this.slideOffset < 0) {
            recPos[0] = recPos[0] - ((176 * (this.slideOutLength + this.slideOffset)) / this.slideOutLength);
        }
        for (int t = 0; t < 10; t++) {
            g.drawImage(Draw.tileImage, recPos[0] + scroll + (t * 19), recPos[1], 6);
        }
        String label = Course.levelNames[this.selected];
        int[] textPos = {recPos[0] + ((176 - (Draw.charWidths[0] * label.length())) / 2), recPos[1] - (Draw.fontHeights[0] / 4)};
        g.drawImage(Draw.selectorImage, recPos[0], recPos[1], 6);
        Draw.drawText(g, label, textPos[0], textPos[1], 0);
        Draw.drawGlyph(g, (textPos[0] - 3) - 9 - (this.time % 3), recPos[1] - 4, 0);
        Draw.drawGlyph(g, 3 + textPos[0] + (Draw.charWidths[0] * label.length()) + (this.time % 3), recPos[1] - 4, 1);
        drawFooter(g);
    }

    private final void drawModeList(Graphics g) {
        drawHeader(g);
        drawMenuItems(g, RaceScreen.levelNames, this.selected);
        drawFooter(g);
    }

    private final void drawRaceList(Graphics g) {
        drawHeader(g);
        drawMenuItems(g, this.raceItems, this.selected);
        drawFooter(g);
    }

    private final void drawCarSelect(Graphics g) {
        int[] carPos = {0, 0};
        int scroll = this.time % 19;
        drawHeader(g);
        if (this.slideOffset > 0) {
            carPos[0] = carPos[0] - ((176 * this.slideOffset) / this.slideLength);
            // This draw call changes animation state. While more than 4 slide-in ticks remain, the
            // turn-in is held at its first frame.
            if (this.slideOffset > 4) {
                this.turnOffset = this.turnSpan;
            }
        } else if (this.slideOffset < 0) {
            carPos[0] = carPos[0] - ((176 * (this.slideOutLength + this.slideOffset)) / this.slideOutLength);
        }
        carPos[1] = 37;
        // Each car gets an equal share of the width, and the first marker sits at 3/4 of a share.
        int spacing = 176 / CarList.carNames.length;
        int markerStartX2 = carPos[0] + ((spacing * 3) / 4);
        for (int i = 0; i < CarList.carNames.length; i++) {
            // The clip shows one 10-pixel frame of a horizontal strip, and shifting the image by i
            // * 10 selects frame i. The active marker uses 14-pixel frames the same way.
            g.setClip(markerStartX2 - 5, 0, 10, 208);
            g.drawImage(Draw.pointerImage, (markerStartX2 - (i * 10)) - 5, carPos[1], 6);
            if (i == this.selected) {
                g.setClip(markerStartX2 - 7, 0, 14, 208);
                g.drawImage(Draw.pointerActiveImage, (markerStartX2 - (i * 14)) - 7, carPos[1], 6);
            }
            markerStartX2 += spacing;
        }
        g.setClip(0, 0, 176, 208);
        carPos[1] = 57;
        for (int t = 0; t < 10; t++) {
            g.drawImage(Draw.tileImage, carPos[0] + scroll + (t * 19), carPos[1], 6);
        }
        String label = CarList.carNames[this.selected];
        int[] textPos = {carPos[0] + 17, carPos[1] - (Draw.fontHeights[0] / 4)};
        g.drawImage(Draw.selectorImage, carPos[0], carPos[1], 6);
        Draw.drawText(g, label, textPos[0], textPos[1], 0);
        g.drawImage(Draw.trackImage, carPos[0] + 75, carPos[1] + 56, 3);
        drawFooter(g);
    }

    private final void drawMainMenu(Graphics g) {
        drawHeader(g);
        drawMenuItems(g, this.mainMenuItems, this.selected);
    }

    private final void drawHeader(Graphics g) {
        int[] headerPos = {0, 0};
        // -1 means no header, and only titles[1] may stay -1 (for prevScreen 4, 12 or 15). Every
        // screen that calls drawHeader must appear in this switch, or headerImages[-1] is read.
        int[] titles = {-1, -1};
        // Header image for the current screen and for the previous one
        for (int i = 0; i < 2; i++) {
            int title = this.screen;
            if (i == 1) {
                title = this.prevScreen;
            }
            switch (title) {
                case 0:
                    titles[i] = 0;
                    break;
                case 1:
                    titles[i] = 1;
                    break;
                case 2:
                    titles[i] = 2;
                    break;
                case 3:
                    titles[i] = 3;
                    break;
                case 5:
                    titles[i] = 0;
                    break;
                case 6:
                    titles[i] = 4;
                    break;
                case 7:
                    if (RaceScreen.menuMode != 1) {
                        titles[i] = 5;
                        break;
                    } else {
                        titles[i] = 7;
                        break;
                    }
                case 11:
                    titles[i] = 6;
                    break;
                case 13:
                    titles[i] = 2;
                    break;
                case 14:
                    titles[i] = 2;
                    break;
            }
        }
        if (this.slideOffset > 0) {
            // During the first 10 slide-in ticks, the new header slides from -176 towards 0. It
            // pushes out the previous header, which is drawn 176 to its right. For example, ti 5
            // places them at -88 and 88.
            int ti = (this.slideOffset - this.slideLength) + 10;
            if (ti <= 10 && ti > 0) {
                headerPos[0] = ((-176) * ti) / 10;
            }
        } else if (this.slideOffset < 0) {
            headerPos[0] = 0;
        }
        headerPos[1] = 0;
        g.setClip(0, 0, 176, 26);
        g.drawImage(Draw.headerImages[titles[0]], headerPos[0], headerPos[1], 20);
        if (titles[1] != -1) {
            headerPos[0] = headerPos[0] + 176;
            headerPos[1] = 0;
            g.drawImage(Draw.headerImages[titles[1]], headerPos[0], headerPos[1], 20);
        }
        g.setClip(0, 0, 176, 208);
    }

    private final void drawMenuItems(Graphics g, String[] items, int selectedItem) {
        int[] itemPos = {0, 0};
        int[] textPos = {0, 0};
        for (int i = 0; i < items.length; i++) {
            int ty = 0;
            // On screen 6, locked levels are not drawn but keep their slot, because the row
            // position uses i.
            if (this.screen != 6 || !RaceScreen.levelLocked[i]) {
                if (this.slideOffset > 0) {
                    // Later rows arrive later. In the main menu (slideLength 20), row i reaches
                    // its place after 10 + 2i ticks.
                    ty = (this.itemHeight + (this.itemSpacing * i)) + this.slideOffset;
                    ty -= this.slideLength;
                } else if (this.slideOffset < 0) {
                    // On slide-out the last row leaves first, and each row follows the one below
                    // it after itemSpacing ticks.
                    ty = this.slideOutLength + this.slideOffset;
                    ty -= (items.length - i) * this.itemSpacing;
                }
                if (ty < 0) {
                    ty = 0;
                }
                // Each step is 160 / itemHeight = 16 pixels, so a row 10 steps out is 160 pixels
                // below its place.
                ty *= 160 / this.itemHeight;
                itemPos[0] = 0;
                itemPos[1] = this.listBottom + (i * 15) + ty;
                if (i == selectedItem) {
                    // The highlighted form is drawn only while the screen is at rest.
                    if (this.slideOffset == 0) {
                        int scroll = this.time % 19;
                        textPos[0] = 17;
                        textPos[1] = itemPos[1] - (Draw.fontHeights[0] / 4);
                        for (int t = 0; t < 10; t++) {
                            g.drawImage(Draw.tileImage, scroll + (t * 19), itemPos[1], 6);
                        }
                        g.drawImage(Draw.selectorImage, itemPos[0], itemPos[1], 6);
                        Draw.drawText(g, items[i], textPos[0], textPos[1], 0);
                        Draw.drawGlyph(g, 2 + (this.time % 3), itemPos[1] - 4, 1);
                    } else {
                        textPos[0] = 17;
                        textPos[1] = itemPos[1] - (Draw.fontHeights[1] / 4);
                        g.drawImage(Draw.itemImage, itemPos[0], itemPos[1], 6);
                        Draw.drawText(g, items[i], textPos[0], textPos[1], 1);
                    }
                } else {
                    if (i + 1 == selectedItem) {
                        // Neighbours of the selection move apart by scrollStep - scrollOffset.
                        // This is 0 just after a move and grows to scrollStep (2 pixels) as
                        // scrollOffset counts down.
                        itemPos[1] -= this.scrollStep - this.scrollOffset;
                    } else if (i - 1 == selectedItem) {
                        itemPos[1] += this.scrollStep - this.scrollOffset;
                    }
                    textPos[0] = 17;
                    textPos[1] = itemPos[1] - (Draw.fontHeights[1] / 4);
                    g.drawImage(Draw.itemImage, itemPos[0], itemPos[1], 6);
                    Draw.drawText(g, items[i], textPos[0], textPos[1], 1);
                }
                if (this.screen == 1) {
                    textPos[1] = itemPos[1];
                    if (i == 0) {
                        g.drawImage(Draw.sliderStartImage, itemPos[0] + 107, itemPos[1], 6);
                        int sx = itemPos[0] + 108;
                        // One bar is drawn per 10 volume units, 6 pixels apart, so volume 70 draws
                        // 7 bars.
                        for (int p = 0; p < GameMidlet.volume / 10; p++) {
                            g.drawImage(Draw.sliderImage, sx, itemPos[1], 6);
                            sx += 6;
                        }
                    }
                }
            }
        }
    }

    private final void drawFooter(Graphics g) {
        int[] btnPos = {0, 208};
        int h = Draw.backImage.getHeight();
        int w = Draw.backImage.getWidth();
        btnPos[1] = btnPos[1] - h;
        btnPos[0] = 176 - w;
        if (this.slideOffset > 0) {
            // The button drops 2 pixels per remaining slide tick, so slideOffset 10 puts it 20
            // pixels lower. On slide-out it sinks by 2 * (slideOffset + slideOutLength).
            btnPos[1] = btnPos[1] + (this.slideOffset * 2);
        } else if (this.slideOffset < 0) {
            btnPos[1] = btnPos[1] + ((this.slideOffset + this.slideOutLength) * 2);
        }
        int[] textPos = {btnPos[0] + 20, btnPos[1] + 2};
        g.drawImage(Draw.backImage, btnPos[0], btnPos[1], 20);
        Draw.drawText(g, "ORQA", textPos[0], textPos[1], 4);
    }

    private final void setupScene() {
        switch (this.screen) {
            case 3:
            case 7:
                Scene3D.world.setActiveCamera(Scene3D.carCamera);
                Scene3D.setView(this.selected);
                Scene3D.setMode(-1);
                for (int i = 0; i < Scene3D.carNodes.length; i++) {
                    Scene3D.carNodes[i].setRenderingEnable(false);
                }
                for (int i2 = 0; i2 < Scene3D.trackNodes.length; i2++) {
                    Scene3D.trackNodes[i2].setRenderingEnable(false);
                }
                return;
            case 11:
                Scene3D.world.setActiveCamera(Scene3D.carCamera);
                Scene3D.setView(6);
                Scene3D.setMode(-1);
                Scene3D.setCarFocus(this.selected);
                Scene3D.setCrowdFocus(this.selected);
                return;
            default:
                Scene3D.world.animate(0);
                Scene3D.world.setActiveCamera(Scene3D.menuCamera);
                Scene3D.setView(0);
                Scene3D.setMode(0);
                for (int i3 = 0; i3 < Scene3D.carNodes.length; i3++) {
                    Scene3D.carNodes[i3].setRenderingEnable(false);
                }
                // The first five car nodes are shown on the menu, so carNodes needs at least 5
                // entries.
                for (int i4 = 0; i4 < 5; i4++) {
                    Scene3D.carNodes[i4].setRenderingEnable(true);
                }
                for (int i5 = 0; i5 < Scene3D.trackNodes.length; i5++) {
                    Scene3D.trackNodes[i5].setRenderingEnable(false);
                }
                Scene3D.skyNode.setRenderingEnable(false);
                for (int i6 = 5; i6 < Scene3D.sceneNodes.length; i6++) {
                    Scene3D.sceneNodes[i6].setRenderingEnable(true);
                }
                return;
        }
    }

    /**
     * Enters a screen immediately and starts its slide-in. It resets selected to 0 along with the
     * slide and scroll timings.
     */
    private final void setScreen(int screenIndex) {
        this.screen = screenIndex;
        this.slideOutLength = 20;
        this.slideLength = 20;
        this.scrollStep = 2;
        this.selected = 0;
        // The 3D setup is rebuilt only when entering or leaving screen 3, 7 or 11.
        if (this.prevScreen == 11 || this.prevScreen == 7 || this.screen == 11 || this.screen == 7 || this.prevScreen == 3 || this.screen == 3) {
            setupScene();
        }
        switch (this.screen) {
            case 0:
                // List slide-ins last long enough for the last row to arrive: 10 + 5 * 2 = 20
                // ticks here, 16 for the race list and 12 for sound.
                this.slideLength = this.itemHeight + (this.mainMenuItems.length * this.itemSpacing);
                this.slideOutLength = this.slideLength;
                break;
            case 1:
                this.slideLength = this.itemHeight + (this.soundItems.length * this.itemSpacing);
                this.slideOutLength = this.slideLength;
                break;
            case 3:
                this.slideOutLength = 10;
                this.slideLength = this.slideOutLength;
                this.scrollStep = 10;
                // setSelected reads this.screen, so screen must be assigned before this call.
                setSelected(0);
                break;
            case 4:
                ScreenRouter.show(3);
                break;
            case 5:
                this.slideLength = this.itemHeight + (this.raceItems.length * this.itemSpacing);
                this.slideOutLength = this.slideLength;
                break;
            case 7:
                this.slideOutLength = 10;
                this.slideLength = this.slideOutLength;
                this.scrollStep = 10;
                setSelected(0);
                break;
            case 11:
                this.slideOutLength = 10;
                this.slideLength = this.slideOutLength;
                this.scrollStep = 10;
                setSelected(0);
                break;
            case 12:
                // The nested call leaves screen at 15 and sets the slide lengths used after this
                // switch. prevScreen is still 11 here, so the nested call restores the menu scene.
                setScreen(15);
                ScreenRouter.show(2);
                break;
            case 13:
            case 14:
                this.slideOutLength = 10;
                this.slideLength = this.slideOutLength;
                break;
        }
        this.slideOffset = this.slideLength;
    }
}
