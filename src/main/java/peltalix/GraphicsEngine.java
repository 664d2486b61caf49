/*
 * Cuts every sprite out of one image resource into a table indexed by the constants below, adding
 * mirrored, rotated and colour-masked copies. It then draws by index, writes text in three colours
 * and prints numbers as fixed-width digits. Each constant is the first slot of a group, and the
 * colour and facing variants sit at fixed offsets from it. If the resource fails to load, the
 * error is printed and the slots stay null.
 */
package peltalix;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsEngine {
    private Image[] sprite;
    /**
     * HOBBIN_DEAD_LEFT + 1.
     */
    private int numberOfSprites = 190;
    public static final int DIGGER_LOADED = 0;
    public static final int DIGGER_NOAMMO = 12;
    public static final int DIGGER_DEAD = 24;
    public static final int HOBBIN_ALIVE = 25;
    public static final int NOBBIN_ALIVE = 28;
    public static final int NOBBIN_DEAD = 34;
    public static final int HOBBIN_DEAD = 35;
    public static final int BAG = 36;
    public static final int EMERALD = 40;
    public static final int GOLD = 42;
    public static final int FIRE = 45;
    public static final int EXPLOSION = 48;
    public static final int BONUS = 51;
    public static final int GRAVE = 52;
    public static final int LIFE = 57;
    public static final int LEVEL_BACK = 58;
    public static final int LETTERS = 66;
    public static final int NUMBERS = 144;
    public static final int COLON = 174;
    public static final int DOT = 177;
    public static final int LINE = 180;
    public static final int SBLOB = 183;
    public static final int FBLOB = 184;
    public static final int UBLOB = 185;
    public static final int DBLOB = 186;
    public static final int RBLOB = 187;
    public static final int LBLOB = 188;
    public static final int HOBBIN_DEAD_LEFT = 189;
    /**
     * ARGB colours passed to colourMaskImage; writeString compares its colour argument against RED
     * and YELLOW to choose a variant.
     */
    public static final int GREEN = 0xFF00FF00;
    public static final int RED = 0xFFFF0000;
    public static final int YELLOW = 0xFFFFFF00;
    public static final int BLACK = 0xFF000000;

    public GraphicsEngine() {
        sprite = new Image[numberOfSprites];

        try {
            Image temp = Image.createImage("/digger.png");
            // Each pass fills one frame of each animated group; the region argument interleaves
            // digger frames, with loaded frames at 0, 2 and 4 and no-ammo frames at 1, 3 and 5.
            for (int i = 0; i < 3; i++) {
                sprite[DIGGER_LOADED + i] = Util.getImageRegion(temp, i * 2, 16, 15);
                // Transformed copies at offsets 3, 6 and 9 give each digger state four facings of
                // three frames: slots 0 to 11 hold the loaded digger and 12 to 23 the digger
                // without ammo.
                sprite[DIGGER_LOADED + i + 9] = Util.transformImage(sprite[DIGGER_LOADED + i], Util.TRANS_MIRROR_ROT270);
                sprite[DIGGER_LOADED + i + 6] = Util.transformImage(sprite[DIGGER_LOADED + i], Util.TRANS_MIRROR);
                sprite[DIGGER_LOADED + i + 3] = Util.transformImage(sprite[DIGGER_LOADED + i], Util.TRANS_MIRROR_ROT90);
                sprite[DIGGER_NOAMMO + i] = Util.getImageRegion(temp, i * 2 + 1, 16, 15);
                sprite[DIGGER_NOAMMO + i + 9] = Util.transformImage(sprite[DIGGER_NOAMMO + i], Util.TRANS_MIRROR_ROT270);
                sprite[DIGGER_NOAMMO + i + 6] = Util.transformImage(sprite[DIGGER_NOAMMO + i], Util.TRANS_MIRROR);
                sprite[DIGGER_NOAMMO + i + 3] = Util.transformImage(sprite[DIGGER_NOAMMO + i], Util.TRANS_MIRROR_ROT90);

                sprite[NOBBIN_ALIVE + i] = Util.getImageRegion(temp, 6 + i, 16, 15);
                // Hobbin frames fill slots 25 to 27 and their mirrors fill 31 to 33, around the
                // nobbin frames at 28 to 30, ending just before NOBBIN_DEAD at 34.
                sprite[HOBBIN_ALIVE + i] = Util.getImageRegion(temp, 10 + i, 16, 15);
                sprite[HOBBIN_ALIVE + i + 6] = Util.transformImage(sprite[HOBBIN_ALIVE + i], Util.TRANS_MIRROR);

                sprite[FIRE + i] = Util.getImageRegion(temp, 32 + i, 16, 15);
                sprite[EXPLOSION + i] = Util.getImageRegion(temp, 28 + i, 16, 15);

                sprite[GOLD + i] = Util.getImageRegion(temp, 16 + i, 16, 15);
            }
            sprite[LIFE] = Util.getImageRegion(temp, 14, 16, 15);
            sprite[BONUS] = Util.getImageRegion(temp, 31, 16, 15);
            sprite[DIGGER_DEAD] = Util.getImageRegion(temp, 35, 16, 15);

            sprite[NOBBIN_DEAD] = Util.getImageRegion(temp, 9, 16, 15);
            sprite[HOBBIN_DEAD] = Util.getImageRegion(temp, 13, 16, 15);
            sprite[HOBBIN_DEAD_LEFT] = Util.transformImage(sprite[HOBBIN_DEAD], Util.TRANS_MIRROR);


            sprite[EMERALD] = Util.getImageRegion(temp, 15, 16, 15);
            // Slot 41 holds a copy masked with BLACK; hitEmerald draws it when the second
            // emeraldBox offset is reached.
            sprite[EMERALD + 1] = Util.colourMaskImage(sprite[EMERALD], BLACK);

            for (int i = 0; i < 4; i++) {
                sprite[BAG + i] = Util.getImageRegion(temp, 24 + i, 16, 15);
            }

            for (int i = 0; i < 5; i++) {
                sprite[GRAVE + i] = Util.getImageRegion(temp, 19 + i, 16, 15);
            }

            for (int i = 0; i < 8; i++) {
                sprite[LEVEL_BACK + i] = Util.getImageRegion(temp, 144 + i, 20, 4);
            }

            // Each letter yields three colour versions 26 slots apart: 66 to 91 green, 92 to 117
            // red and 118 to 143 yellow, ending just where NUMBERS begins at 144.
            for (int i = 0; i < 26; i++) {
                sprite[LETTERS + i] = Util.getImageRegion(temp, 105 + i, 12, 12);
                // The red and yellow copies are made from the unmasked cut before the green mask
                // overwrites the base slot; in the reverse order they would be derived from the
                // green image.
                sprite[LETTERS + i + 26] = Util.colourMaskImage(sprite[LETTERS + i], RED);
                sprite[LETTERS + i + 52] = Util.colourMaskImage(sprite[LETTERS + i], YELLOW);
                sprite[LETTERS + i] = Util.colourMaskImage(sprite[LETTERS + i], GREEN);
            }

            // Digits follow the same scheme 10 slots apart, filling 144 to 173, so COLON starts at
            // 174.
            for (int i = 0; i < 10; i++) {
                sprite[NUMBERS + i] = Util.getImageRegion(temp, 131 + i, 12, 12);
                sprite[NUMBERS + i + 10] = Util.colourMaskImage(sprite[NUMBERS + i], RED);
                sprite[NUMBERS + i + 20] = Util.colourMaskImage(sprite[NUMBERS + i], YELLOW);
                sprite[NUMBERS + i] = Util.colourMaskImage(sprite[NUMBERS + i], GREEN);
            }

            // Colon, dot and line each take three consecutive slots, for green, red and yellow.
            sprite[COLON] = Util.getImageRegion(temp, 141, 12, 12);
            sprite[COLON + 1] = Util.colourMaskImage(sprite[COLON], RED);
            sprite[COLON + 2] = Util.colourMaskImage(sprite[COLON], YELLOW);
            sprite[COLON] = Util.colourMaskImage(sprite[COLON], GREEN);


            sprite[DOT] = Util.getImageRegion(temp, 142, 12, 12);
            sprite[DOT + 1] = Util.colourMaskImage(sprite[DOT], RED);
            sprite[DOT + 2] = Util.colourMaskImage(sprite[DOT], YELLOW);
            sprite[DOT] = Util.colourMaskImage(sprite[DOT], GREEN);

            sprite[LINE] = Util.getImageRegion(temp, 143, 12, 12);
            sprite[LINE + 1] = Util.colourMaskImage(sprite[LINE], RED);
            sprite[LINE + 2] = Util.colourMaskImage(sprite[LINE], YELLOW);
            sprite[LINE] = Util.colourMaskImage(sprite[LINE], GREEN);

            sprite[SBLOB] = Util.getImageRegion(temp, 65, 24, 6);
            sprite[FBLOB] = Util.getImageRegion(temp, 46, 24, 8);
            sprite[UBLOB] = Util.getImageRegion(temp, 63, 24, 6);
            sprite[DBLOB] = Util.getImageRegion(temp, 64, 24, 6);
            sprite[RBLOB] = Util.getImageRegion(temp, 85, 8, 18);
            sprite[LBLOB] = Util.getImageRegion(temp, 86, 8, 18);
        } catch (IOException e) {
            System.out.println("unable to load sprite file\n" + e);
        }
    }

    public final void draw(Graphics g, int no, int x, int y) {
        g.drawImage(sprite[no], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Maps the colour to an offset (0 for GREEN and for any value other than RED or YELLOW), then
     * draws each character at 12-pixel steps. Example: "b" in YELLOW becomes 'B' and slot 66 + 1 +
     * 52 = 119. Characters without a sprite, such as a space, draw nothing but still take 12
     * pixels, because x comes from the index i.
     */
    public final void writeString(Graphics g, String string, int x, int y, int colour) {
        int clr = 0;

        if (colour == GraphicsEngine.RED) {
            clr = 1;
        } else if (colour == GraphicsEngine.YELLOW) {
            clr = 2;
        }

        for (int i = 0; i < string.length(); i++) {
            char chr = Character.toUpperCase(string.charAt(i));

            if (chr >= 'A' && chr <= 'Z') {
                draw(g, GraphicsEngine.LETTERS + (chr - 65) + (26 * clr), x + (12 * i), y);
            } else if (Character.isDigit(chr)) {
                draw(g, GraphicsEngine.NUMBERS + (chr - 48) + (10 * clr), x + (12 * i), y);
            } else if (chr == '.') {
                draw(g, GraphicsEngine.DOT + clr, x + (12 * i), y);
            } else if (chr == ':') {
                draw(g, GraphicsEngine.COLON + clr, x + (12 * i), y);
            } else if (chr == '_') {
                draw(g, GraphicsEngine.LINE + clr, x + (12 * i), y);
            }
        }
    }

    /**
     * Draws seven green digits 12 pixels apart, zero-padded, so 1234 prints as 0001234; each step
     * divides by the place value and keeps the remainder for the next step.
     */
    public final void writeNumber(Graphics g, int num, int x, int y) {
        draw(g, GraphicsEngine.NUMBERS + num / 1000000, x, y);
        num %= 1000000;
        draw(g, GraphicsEngine.NUMBERS + num / 100000, x + 12, y);
        num %= 100000;
        draw(g, GraphicsEngine.NUMBERS + num / 10000, x + 24, y);
        num %= 10000;
        draw(g, GraphicsEngine.NUMBERS + num / 1000, x + 36, y);
        num %= 1000;
        draw(g, GraphicsEngine.NUMBERS + num / 100, x + 48, y);
        num %= 100;
        draw(g, GraphicsEngine.NUMBERS + num / 10, x + 60, y);
        num %= 10;
        draw(g, GraphicsEngine.NUMBERS + num, x + 72, y);
    }
}
