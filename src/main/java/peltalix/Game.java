/*
 * Runs the game on its own thread. The constructor builds a 320 by 186 back buffer, loads the
 * level data and starts run. For each level, run resets the field and then loops over frames of
 * input, character updates, view drawing and collision checks until no emeralds remain. Characters
 * call back into the public methods here to dig the field, collect or remove emeralds, report
 * baddy deaths and start bonus mode, so the dug array, the emerald field and the counters are
 * state shared with them. loadLevel must run before any of those callbacks, since it creates the
 * per-level arrays they index.
 */
package peltalix;

import collisionsystem.CollisionSystem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class Game extends GameCanvas implements Runnable {
    public static final int BADDIES = 6;
    private GraphicsEngine ge;
    private Image backBuffer;
    private Graphics gBackBuffer;
    private LevelData levels;
    private CollisionSystem cs = null;
    private Bag bags[];
    private int noBags;
    private Baddy baddies[];
    private int noBaddies;
    private int baddiesOnScreen;
    private int maxBaddiesOnScreen;
    private int nextBaddyTime;
    private int nextBaddy;
    private int baddyGapTime;
    private Bonus bonus;
    private Screen screen;
    private int currentLevel;
    /**
     * Field cells in row-major order, indexed h + v * level width; eatField clears bits in them as
     * a mover digs.
     */
    private int[] dug;
    /**
     * Two offsets per direction, found at index 2 * dir / 3 by hitEmerald: a match on the first
     * only redraws and adds penalty, a match on the second collects the emerald.
     */
    private int[] emeraldBox = {8, 12, 12, 9, 16, 12, 3, 6};
    /**
     * Masks ANDed into a dug cell by eatField; horizontal moves use the low indexes and vertical
     * moves use indexes from 6 upward.
     */
    private int[] bitmasks = {65534, 65533, 65531, 65527, 65519, 65503, 65471, 65407, 65279, 65023, 64511, 63487};
    /**
     * One flag per cell, indexed like dug; true while an emerald remains in that cell.
     */
    private boolean[] emeraldField;
    private int emeraldsLeft;
    /**
     * Bumped on each dig and each emerald contact, and reset to zero at the start of each level.
     */
    private int penalty;
    private int goldTime;
    /**
     * Volatile so that a write made by pause or unpause on another thread is seen by the busy-wait
     * in run.
     */
    private volatile boolean running = true;
    private int cps = 0;
    private int cyclesThisSecond = 0;
    private long lastCPSTime = 0;
    private static final int MAX_CPS = 18;
    /**
     * 1000 / 18 is 55 in integer arithmetic, so each frame is padded to at least 55 ms.
     */
    private static final int MS_PER_FRAME = (1000 / Game.MAX_CPS);
    /**
     * Key bits from the previous frame; processInput compares against them so a held key acts only
     * on the frame it goes down.
     */
    private int previousKeyState;
    private int currentKeyState = 0;
    private boolean bonusMode;
    private boolean bonusModeYet;
    private boolean startBonusMode;
    private Digger digger;

    public Game() {
        // Passing true suppresses key events, so input is read only by polling getKeyStates in
        // processInput.
        super(true);

        currentLevel = 0;
        setFullScreenMode(true);

        backBuffer = Image.createImage(320, 186);

        gBackBuffer = backBuffer.getGraphics();

        KitchenSink.gBackBuffer = gBackBuffer;
        KitchenSink.graphics = getGraphics();
        screen = new Screen(getWidth(), getHeight());
        ge = KitchenSink.getGraphicsEngine();

        // Clears the visible canvas to black before the first frame is flushed.
        Graphics g = getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());

        // If the level file fails to load, the exception is only printed and levels stays null.
        try {
            levels = new LevelData("/classic.dat");
        } catch (Exception e) {
            System.out.println(e);
        }

        Util.setSeed(System.currentTimeMillis());

        // The thread is started last, so every field set above is in place when run begins; run
        // then fetches the digger and the collision system through KitchenSink.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Sends each living baddy that is moving up and stands in column h (from Util.getH of its x)
     * into runAway.
     */
    public final void checkBaddiesScared(int h) {
        for (int i = 0; i < BADDIES; i++) {
            if (baddies[i].isAlive()) {
                if (baddies[i].getDirection() == Util.DIR_UP) {
                    if (Util.getH(baddies[i].getX()) == h) {
                        baddies[i].runAway();
                    }
                }
            }
        }
    }

    /**
     * Removes the emerald at cell (h, v); a cell without one is left untouched, so emeraldsLeft
     * drops only once per emerald.
     */
    public final void killEmerald(int h, int v) {
        if (emeraldField[h + (levels.getWidth(currentLevel) * v)]) {
            emeraldsLeft--;
            emeraldField[h + (levels.getWidth(currentLevel) * v)] = false;
        }
    }

    /**
     * Moves the check one cell right or down when the offset along that axis is non-zero. It then
     * compares the offset r along the movement axis with the direction's two emeraldBox entries,
     * and returns true only when the second entry matches and the emerald is removed.
     */
    public final boolean hitEmerald(int h, int v, int rx, int ry, int dir) {

        boolean result = false;

        if ((dir == Util.DIR_RIGHT) && (rx != 0)) {
            h++;
        }

        if ((dir == Util.DIR_DOWN) && (ry != 0)) {
            v++;
        }

        // Horizontal moves measure progress with rx, vertical moves with ry.
        int r = (dir == Util.DIR_RIGHT || dir == Util.DIR_LEFT) ? rx : ry;

        if (emeraldField[h + (levels.getWidth(currentLevel) * v)]) {
            if (emeraldBox[2 * dir / 3] == r) {
                ge.draw(gBackBuffer, GraphicsEngine.EMERALD, Util.getX(h, 0), Util.getY(v, 0));
                increasePenalty();
            }

            if (emeraldBox[(2 * dir / 3) + 1] == r) {
                // EMERALD + 1 is the copy of the emerald sprite that GraphicsEngine built with
                // colourMaskImage and BLACK.
                ge.draw(gBackBuffer, GraphicsEngine.EMERALD + 1, Util.getX(h, 0), Util.getY(v, 0));
                result = true;
                increasePenalty();
                emeraldsLeft--;
                emeraldField[h + (levels.getWidth(currentLevel) * v)] = false;
            }
        }

        return result;
    }

    /**
     * Returns the raw cell bits for (h, v) from the row-major dug array.
     */
    public final int getField(int h, int v) {
        return dug[h + (v * levels.getWidth(currentLevel))];
    }

    public final int getLevelWidth() {
        return levels.getWidth(currentLevel);
    }

    public final int getLevelHeight() {
        return levels.getHeight(currentLevel);
    }

    public final boolean isBonusMode() {
        return bonusMode;
    }

    /**
     * Clears bits in the dug cell that a mover at pixel (x, y) is entering; the sub-cell offsets
     * are divided by 4 horizontally and by 3 vertically to pick a bitmasks entry.
     */
    public final void eatField(int x, int y, int dir) {
        int h = Util.getH(x);
        int xr = Util.getXR(x) / 4;
        int v = Util.getV(y);
        int yr = Util.getYR(y) / 3;

        int width = levels.getWidth(currentLevel);

        increasePenalty();

        // Right and down target the next cell; left and up step the offset back by one and, on
        // underflow, wrap to the previous cell.
        switch (dir) {
            case Util.DIR_RIGHT:
                h++;
                dug[(v * width) + h] &= bitmasks[xr];
                // When no bit of the horizontal group 31 remains set, the cell is also ANDed with
                // 57343; the vertical branches make the same test on group 4032.
                if ((dug[(v * width) + h] & 31) == 0) {
                    dug[(v * width) + h] &= 57343;
                }
                break;
            case Util.DIR_UP:
                // Example: yr 0 becomes -1, wraps to 5 in row v - 1, and selects bitmasks[11], the
                // last entry.
                if (--yr < 0) {
                    yr += 6;
                    v--;
                }
                dug[(v * width) + h] &= bitmasks[6 + yr];
                if ((dug[(v * width) + h] & 4032) == 0) {
                    dug[(v * width) + h] &= 57343;
                }
                break;
            case Util.DIR_LEFT:
                // Example: xr 0 becomes -1, wraps to 4 in column h - 1, and selects bitmasks[4].
                if (--xr < 0) {
                    xr += 5;
                    h--;
                }
                dug[(v * width) + h] &= bitmasks[xr];
                if ((dug[(v * width) + h] & 31) == 0) {
                    dug[(v * width) + h] &= 57343;
                }
                break;
            case Util.DIR_DOWN:
                v++;
                dug[(v * width) + h] &= bitmasks[6 + yr];
                if ((dug[(v * width) + h] & 4032) == 0) {
                    dug[(v * width) + h] &= 57343;
                }
                break;
            default:
                break;
        }
    }

    public final void increasePenalty() {
        penalty++;
    }

    public final int getGoldTime() {
        return goldTime;
    }

    /**
     * Order matters: the back buffer is cleared and the background, emeralds and field are drawn
     * first, then the emerald flags and count are read so that emeraldsLeft matches the fresh
     * field.
     */
    private final void loadLevel() {
        gBackBuffer.setColor(0x000000);
        gBackBuffer.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());

        dug = levels.getField(currentLevel);
        levels.drawBackground(currentLevel, ge, gBackBuffer);
        levels.drawEmeralds(currentLevel, ge, gBackBuffer);
        levels.drawField(ge, gBackBuffer, dug, levels.getWidth(currentLevel), levels.getHeight(currentLevel));
        emeraldField = levels.getEmeraldField(currentLevel);
        emeraldsLeft = levels.getNumberOfEmeralds(emeraldField, levels.getWidth(currentLevel), levels.getHeight(currentLevel));

        noBags = levels.getNumberOfBags(currentLevel);
        bags = levels.getBags(currentLevel, noBags);

        // Example: currentLevel 0 gives levelOf10 1, so goldTime 140, noBaddies 6 and a
        // baddyGapTime of 43 frames between arrivals.
        goldTime = 150 - (levelOf10() * 10);

        noBaddies = levelOf10() + 5;

        // The array comes from KitchenSink, so every holder of it sees the new Baddy objects
        // created here.
        baddies = KitchenSink.getBaddies();

        for (int i = 0; i < BADDIES; i++) {
            baddies[i] = new Baddy();
        }

        nextBaddy = 0;

        baddyGapTime = 45 - (levelOf10() << 1);
        // The first baddy may arrive after 10 frames.
        nextBaddyTime = 10;

        // levelOf10 lies between 1 and 10, and each value has a case here.
        switch (levelOf10()) {
            case 1:
                maxBaddiesOnScreen = 3;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                maxBaddiesOnScreen = 4;
                break;
            case 8:
            case 9:
            case 10:
                maxBaddiesOnScreen = 5;
                break;
        }

        baddiesOnScreen = 0;

        bonus = KitchenSink.getBonus();

        bonusMode = false;
        bonusModeYet = false;
        startBonusMode = false;

        System.gc();
    }

    /**
     * Level number counted from 1 and capped at 10, used to scale difficulty.
     */
    public final int levelOf10() {
        return currentLevel < 10 ? currentLevel + 1 : 10;
    }

    private final boolean levelDone() {
        if (emeraldsLeft == 0) {
            return true;
        }

        return false;
    }

    /**
     * Centres the view on the digger's middle (x + 8, y + 7) and clamps it to a 320-pixel width
     * and a 200-pixel height.
     */
    private final void draw(Graphics g) {
        digger.drawLives();
        digger.drawScore();

        int x = digger.getX() + 8 - (getWidth() / 2);
        int y = digger.getY() + 7 - (getHeight() / 2);

        if (x < 0) {
            x = 0;
        } else if (x > 320 - getWidth()) {
            x = 320 - getWidth();
        }

        if (y < 0) {
            y = 0;
        }

        // With y at most 200 - height, the copied region of height - 14 rows ends at row 186, the
        // bottom edge of the back buffer.
        if (y > 200 - getHeight()) {
            y = 200 - getHeight();
        }

        // yOffset subtracts the 14-row margin, so back-buffer coordinates minus these offsets give
        // canvas coordinates.
        KitchenSink.xOffset = x;
        KitchenSink.yOffset = y - 14;

        // The top 14 screen rows are left uncovered.
        g.drawRegion(backBuffer, x, y, getWidth(), getHeight() - 14, 0, 0, 14, Graphics.TOP | Graphics.LEFT);

        // Screen receives the same view origin; run registers it with the collision system.
        screen.setX(x);
        screen.setY(y);
    }

    /**
     * Acts only on keys that went down since the last frame; if several directions go down
     * together, the last check (down) wins. Fire also needs digger.canFire.
     */
    public final void processInput() {
        previousKeyState = currentKeyState;
        currentKeyState = getKeyStates();

        if (((currentKeyState & Game.LEFT_PRESSED) != 0) && ((previousKeyState & Game.LEFT_PRESSED) == 0)) {
            digger.setDirection(Util.DIR_LEFT);
        }

        if (((currentKeyState & Game.RIGHT_PRESSED) != 0) && ((previousKeyState & Game.RIGHT_PRESSED) == 0)) {
            digger.setDirection(Util.DIR_RIGHT);
        }

        if (((currentKeyState & Game.UP_PRESSED) != 0) && ((previousKeyState & Game.UP_PRESSED) == 0)) {
            digger.setDirection(Util.DIR_UP);
        }

        if (((currentKeyState & Game.DOWN_PRESSED) != 0) && ((previousKeyState & Game.DOWN_PRESSED) == 0)) {
            digger.setDirection(Util.DIR_DOWN);
        }

        if ((((currentKeyState & Game.FIRE_PRESSED) != 0) && ((previousKeyState & Game.FIRE_PRESSED) == 0)) && digger.canFire()) {
            digger.fire();
        }
    }

    /**
     * Each frame updates the digger first, then the baddies, then each bag.
     */
    public final void doCharacters() {
        digger.doDigger(backBuffer);
        doBaddies();

        for (int i = 0; i < noBags; i++) {
            bags[i].doBag();
        }
    }

    /**
     * Level indexes run from 0 to 7, after which play cycles back through 4 to 7.
     */
    public final int getNextLevel() {
        int nextLevel = currentLevel + 1;
        if (nextLevel == 8) {
            nextLevel = 4;
        }
        return nextLevel;
    }

    /**
     * One pass of the inner loop per level while the digger lives: load the level, reset the
     * digger, add the screen to the collision system, clear the penalty, then run frames. cleanUp
     * runs after each level, before the next loadLevel and cs.add.
     */
    public final void run() {
        System.out.println("start run");
        Graphics g = getGraphics();

        digger = KitchenSink.getDigger();

        cs = KitchenSink.getCollisionSystem();

        try {
            while (running) {
                while (digger.isAlive()) {
                    loadLevel();

                    digger.reset();

                    cs.add(screen);

                    penalty = 0;

                    // The frame loop ends only when levelDone sees no emeralds left.
                    while (!levelDone()) {
                        long cycleStartTime = System.currentTimeMillis();

                        if (startBonusMode) {
                            startBonusMode = false;
                        }

                        processInput();
                        doCharacters();
                        draw(g);
                        cs.go();
                        // Spins here while paused, after the frame's logic has run and before its
                        // flush.
                        while (!running) {
                        }

                        g.setColor(0xffffff);
                        // The frame rate is drawn at row 14, the first row of the copied view.
                        g.drawString("cps: " + cps, 0, 14, Graphics.TOP | Graphics.LEFT);

                        flushGraphics();

                        // Counts frames and, once more than 1000 ms have passed, publishes the
                        // count as cps; lastCPSTime starts at 0, so the first frame publishes 0.
                        if (System.currentTimeMillis() - lastCPSTime > 1000) {
                            lastCPSTime = System.currentTimeMillis();
                            cps = cyclesThisSecond;
                            cyclesThisSecond = 0;
                        } else {
                            cyclesThisSecond++;
                        }

                        long timeSinceStart = System.currentTimeMillis() - cycleStartTime;

                        // Sleeps off the rest of the 55 ms frame; a frame that overruns goes
                        // straight on to the next.
                        if (timeSinceStart < MS_PER_FRAME) {
                            try {
                                Thread.sleep(MS_PER_FRAME - timeSinceStart);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    currentLevel = getNextLevel();
                    bonus.hide();
                    cs.cleanUp();
                    System.gc();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }

    public final void pause() {
        running = false;
    }

    public final void unpause() {
        running = true;
    }

    /**
     * Raises the level's total, so doBaddies releases one more baddy before the bonus can appear.
     */
    public final void increaseTotalBaddies() {
        noBaddies++;
    }

    /**
     * Returns the lowest index whose baddy is not visible.
     */
    private final int getNextFreeBaddy() {
        int result = 0;

        while ((result < BADDIES) && baddies[result].isVisible()) {
            result++;
        }

        return result;
    }

    /**
     * Frees a slot under maxBaddiesOnScreen so that doBaddies can release another baddy.
     */
    public final void oneBaddyDied() {
        baddiesOnScreen--;
    }

    /**
     * Counts nextBaddyTime down by one per frame. At zero it releases the next baddy if more
     * remain, fewer than the cap are on screen and the digger lives; otherwise, once all have been
     * released, it shows the bonus a single time per level. The timer stays at zero while neither
     * applies, so the check repeats each frame.
     */
    public final void doBaddies() {
        if (nextBaddyTime > 0) {
            nextBaddyTime--;
        } else {
            if ((nextBaddy < noBaddies) && (baddiesOnScreen < maxBaddiesOnScreen) && digger.isAlive()) {
                baddiesOnScreen++;
                nextBaddyTime = baddyGapTime;

                baddies[getNextFreeBaddy()].arrive();
                nextBaddy++;
            } else if ((nextBaddy >= noBaddies) && (!bonus.isVisible()) && !bonusModeYet) {
                bonus.show();
                bonusModeYet = true;
            }
        }

        // Living baddies run their AI; dead ones that are still visible take a dying step.
        for (int i = 0; i < BADDIES; i++) {
            if (baddies[i].isAlive()) {
                baddies[i].doAI();
            } else if (baddies[i].isVisible()) {
                baddies[i].dying();
            }
        }
    }

    public final Baddy[] getBaddies() {
        return baddies;
    }

    public final Bag[] getBags() {
        return bags;
    }

    /**
     * Enters bonus mode, hides the bonus, flashes the backlight for 4000 ms and tells the digger.
     */
    public final void gotBonus() {
        bonusMode = true;
        startBonusMode = true;
        bonus.hide();
        KitchenSink.display.flashBacklight(4000);
        digger.getBonus();
    }

    public final Graphics getFrontGraphics() {
        return getGraphics();
    }
}
