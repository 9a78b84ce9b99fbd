/*
 * Loads PNG images into static fields and draws text, zero-padded numbers, wrapped text and single
 * frames cut from image strips. A font index picks both the font and its colour. loadImages fills
 * the images shared by both sets plus either the menu or the race set, and releaseImages drops
 * them all, so the draw methods need the right set loaded first. A failed load is logged and
 * leaves the field null. Strip drawing clips to one frame, shifts the strip so that frame lands at
 * x, then restores the full 176×208 clip.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Text, numbers and the images of the menus and the race.
final class Draw {

    // Font index: 0 = selected item, 1 = other items, 2 = small text, 3 = table labels, 4 = HUD
    static final Font[] fonts = {
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)
    };
    /**
     * One colour per font index; drawText sets both from the same index.
     */
    static final int[] colors = {0xFFD800, 0xFFFFFF, 0xE0E0E0, 0x90D0FF, 0xFFFF60};
    static final int[] charWidths = new int[fonts.length];
    static final int[] fontHeights = new int[fonts.length];

    static {
        // Font metrics are measured once here, so that layout code can read them without calling
        // the font.
        for (int i = 0; i < fonts.length; i++) {
            charWidths[i] = fonts[i].charWidth('0');
            fontHeights[i] = fonts[i].getHeight();
        }
    }

    // Glyph and car strips: width and height of one picture
    static final int glyphSize = 9;
    /**
     * Index 0 is the big car picture and 1 the small icon, as drawCar's size parameter picks.
     */
    static final int[] carWidths = {30, 20};
    static final int[] carHeights = {20, 14};

    static Image[] headerImages = new Image[8];
    static Image tileImage, selectorImage, itemImage, backImage, pointerImage, pointerActiveImage, trackImage, panelImage,
            handImage, sliderStartImage, sliderImage, timePanel, speedPanel, menuPanel, medals, foulImage, positionsPanel,
            glyphs, cars, carIcons;

    // 1 = the menu's images, 2 = the race's
    static final void loadImages(int set) {
        // These seven images load for both sets.
        tileImage = load("tile");
        selectorImage = load("selector");
        sliderStartImage = load("slider_start");
        sliderImage = load("slider");
        glyphs = load("glyphs");
        cars = load("cars");
        carIcons = load("car_icons");
        // Any set other than 1 loads the race images.
        if (set == 1) {
            for (int i = 0; i < headerImages.length; i++) {
                headerImages[i] = load("header" + i);
            }
            itemImage = load("item");
            backImage = load("back");
            pointerImage = load("pointer");
            pointerActiveImage = load("pointer_active");
            trackImage = load("track");
            panelImage = load("panel");
            handImage = load("hand");
        } else {
            timePanel = load("time_panel");
            speedPanel = load("speed_panel");
            menuPanel = load("menu_panel");
            medals = load("medals");
            foulImage = load("foul");
            positionsPanel = load("positions_panel");
        }
    }

    static final void releaseImages() {
        // A fresh array drops the references to header0..header7.
        headerImages = new Image[8];
        tileImage = selectorImage = itemImage = backImage = pointerImage = pointerActiveImage = trackImage = panelImage =
                handImage = sliderStartImage = sliderImage = timePanel = speedPanel = menuPanel = medals = foulImage =
                        positionsPanel = glyphs = cars = carIcons = null;
    }

    /**
     * Reads "/name.png" from the root of the application's resources; on IOException it logs at
     * level 3 and returns null.
     */
    private static final Image load(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            ScreenRouter.log(3, "image " + name + ": " + e);
            return null;
        }
    }

    static final void drawText(Graphics g, String s, int x, int y, int font) {
        g.setFont(fonts[font]);
        g.setColor(colors[font]);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The value with leading zeros up to the digit count
    static final void drawNumber(Graphics g, int value, int digits, int x, int y, int font) {
        // Pads on the left only, and longer values are not cut: value 7 with 3 digits gives "007".
        String s = "" + value;
        while (s.length() < digits) {
            s = "0" + s;
        }
        drawText(g, s, x, y, font);
    }

    // Wraps the text at spaces into width w and draws it from y, clipped to the box from clipY of height h;
    // returns the height of the whole text
    static final int drawWrappedText(Graphics g, String text, int x, int y, int clipY, int w, int h, int font) {
        // Lines above clipY or past clipY+h are drawn but clipped, which lets a caller scroll the
        // text by moving y.
        g.setClip(x, clipY, w, h);
        int lineY = y;
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int next = text.indexOf(' ', start);
            // take words while the line still fits; a word wider than the box stands alone
            while (true) {
                int wordEnd = next < 0 ? text.length() : next;
                // The first word of a line is always taken, even when it alone is wider than w.
                if (end > start && fonts[font].substringWidth(text, start, wordEnd - start) > w) {
                    break;
                }
                end = wordEnd;
                if (next < 0) {
                    break;
                }
                next = text.indexOf(' ', next + 1);
            }
            drawText(g, text.substring(start, end), x, lineY, font);
            lineY += fontHeights[font];
            // Skips the space that ended the line; at the text's end this passes the length and
            // stops the loop.
            start = end + 1;
        }
        // Restores the full-screen clip.
        g.setClip(0, 0, 176, 208);
        // Three lines in font 2 return three times fontHeights[2].
        return lineY - y;
    }

    // 0 = left arrow, 1 = right arrow
    static final void drawGlyph(Graphics g, int x, int y, int dir) {
        g.setClip(x, y, glyphSize, glyphSize);
        // For dir 1 the strip starts 9 px left of x, so its second 9-px frame falls inside the
        // clip.
        g.drawImage(glyphs, x - dir * glyphSize, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    // size 0 = the big picture, 1 = the small icon
    static final void drawCar(Graphics g, int x, int y, int carId, int size) {
        g.setClip(x, y, carWidths[size], carHeights[size]);
        // Car 2 at size 0 puts the strip 60 px left of x, showing its third 30-px frame.
        g.drawImage(size == 0 ? cars : carIcons, x - carId * carWidths[size], y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }
}
