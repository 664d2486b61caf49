/*
 * Player character that moves on the grid in 4-pixel horizontal and 3-pixel vertical steps,
 * digging tunnels, collecting emeralds and gold and firing shots. doDigger is the per-frame entry:
 * it advances the shot, counts down reloading and the pause after a bag push, and then calls
 * updateDigger. updateDigger turns only when the digger lines up with a row or column, stops at
 * the edges of the play area, eats the field and scores emeralds. Collisions arrive through
 * collides: bags are pushed or collected as gold, baddies kill, bonuses are passed to the game,
 * and screen overlaps draw the sprite. Score and lives are redrawn on the front graphics only when
 * flagged as changed.
 */
package peltalix;

import collisionsystem.Collidable;
import collisionsystem.CollisionSystem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Digger extends Collidable {

    public static final int TYPE = 0;
    private int lives;
    // direction: 0 right, 3 up, 6 left, 9 down
    private int direction, nextDirection;
    /**
     * The number of frames left in which the next emerald still counts toward the streak of eight;
     * each emerald sets it to 9.
     */
    private int octaveTime;
    /**
     * Frames left before the digger can fire again; it is counted down only while the state is
     * DIGGER_NOAMMO.
     */
    private int rechargeTime;
    private int emeraldNumber;
    /**
     * Position before the last updateDigger step; collidesBag moves the digger back here when a
     * bag will not move.
     */
    private int oldx, oldy;
    private Score score;
    private Fire fire;
    private boolean scoreChanged;
    private boolean moving;
    private int currentFrame;
    private int state;
    /**
     * Frames to pause after pushing bags; while it is nonzero, doDigger skips updateDigger.
     */
    private int bagTime;
    private boolean alive;
    private boolean livesChanged;
    /**
     * Set when a bag blocked the digger; the next update may then turn it around.
     */
    private boolean stuck;
    private int screenWidth;
    private Graphics gFront;
    /**
     * A 16x15 copy of the background under the digger, filled by doUnder.
     */
    private Image behind;
    private Graphics gBehind;
    private CollisionSystem cs;
    private Game gm;
    private GraphicsEngine ge;
    private Graphics g;
    private Graphics gBackBuffer;

    /**
     * Creates the digger's own Score and Fire and needs the game from KitchenSink. It neither
     * places nor registers the digger; reset does both.
     */
    public Digger() {
        initLives();
        score = new Score();
        scoreChanged = true;

        setWidth(16);
        setHeight(15);

        visible = true;

        fire = new Fire();

        behind = Image.createImage(getWidth(), getHeight());
        gBehind = behind.getGraphics();

        ge = KitchenSink.getGraphicsEngine();
        g = KitchenSink.graphics;
        gBackBuffer = KitchenSink.gBackBuffer;
        cs = KitchenSink.getCollisionSystem();
        type = TYPE;

        gm = KitchenSink.getGame();
        screenWidth = gm.getWidth();
        gFront = gm.getFrontGraphics();

    }

    /**
     * Called by Game.run at the start of each level. It adds the digger to cs every time.
     */
    public final void reset() {

        livesChanged = true;
        stuck = false;
        currentFrame = 4;
        octaveTime = 0;
        bagTime = 0;
        emeraldNumber = 0;
        rechargeTime = 0;
        alive = true;
        direction = Util.DIR_RIGHT;
        nextDirection = direction;
        // The digger starts each level stationary and facing right until setDirection is called.
        stop();

        // start position
        setX(Util.getX(7, 0));
        setY(Util.getY(9, 0));

        // Starting in the loaded state lets canFire return true at once.
        state = GraphicsEngine.DIGGER_LOADED;

        // add to collision system
        cs.add(this);
    }

    public final Fire getFire() {
        return fire;
    }

    public final boolean isAlive() {
        return true;
    }

    /**
     * Initialise number of lives to 3
     */
    private final void initLives() {
        lives = 3;
    }

    public final Score getScore() {
        return score;
    }

    public final void doUnder(Image background) {
        // save image behind digger
        if (!isAlive()) {
            return;
        }
        // Copies the 16x15 background region at the digger's position into the behind image.
        gBehind.drawRegion(background, getX(), getY(), 16, 15, 0, 0, 0, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * The frame cycles through 0, 1 and 2. The sprite index is the state base plus the direction
     * plus the frame, and directions step by 3 (0, 3, 6, 9) to leave room for three frames each.
     * For example, loaded, facing left, frame 1 gives the index state + 7.
     */
    public final void draw() {

        currentFrame++;
        currentFrame = currentFrame % 3;

        if (state != GraphicsEngine.DIGGER_DEAD) {
            ge.draw(g, state + direction + currentFrame, getX() - KitchenSink.xOffset, getY() - KitchenSink.yOffset);
        } else {
            ge.draw(g, GraphicsEngine.DIGGER_DEAD, getX() - KitchenSink.xOffset, getY() - KitchenSink.yOffset);
        }

    }

    public final void drawLives() {
        if (!livesChanged) {
            return;
        }

        ge.draw(gFront, GraphicsEngine.LIFE, screenWidth - 30, 0);
        // One digit shows the lives count; addLife caps lives at 9 so it always fits.
        ge.draw(gFront, GraphicsEngine.NUMBERS + lives, screenWidth - 13, 0);

        livesChanged = false;

    }

    public final void drawScore() {

        if (!scoreChanged) {
            return;
        }

        score.draw(ge, gFront);
        scoreChanged = false;

    }

    private final void stop() {
        moving = false;
    }

    private final void go() {
        moving = true;
    }

    /**
     * Score.add returns whether the lives count changed, and that result decides whether drawLives
     * redraws.
     */
    private final void getGold(Bag b) {
        b.remove();
        livesChanged = score.add(Score.GOLD, this);
        scoreChanged = true;
    }

    public final void getBonus() {
        livesChanged = score.add(Score.BONUS, this);
        scoreChanged = true;
    }

    public final void killBaddy() {
        livesChanged = score.add(Score.BADDY, this);
        scoreChanged = true;
    }

    // do digger is all the stuff to do with the digger objects ie temporary states
    // eg they pick up a bags digger bonuses/fire etc
    public final void doDigger(Image background) {

        // The shot is advanced before the alive check, so it keeps flying in any case.
        fire.doFire(background);

        // if temporary states are complete then reset states

        if (alive) {
            // After firing, the digger is unloaded until rechargeTime counts down to 0, and then
            // it is loaded again.
            if (state == GraphicsEngine.DIGGER_NOAMMO) {
                if (rechargeTime != 0) {
                    rechargeTime--;
                } else {
                    state = GraphicsEngine.DIGGER_LOADED;
                }
            }



            // Each successful bag push adds one frame here; the digger stands still for that
            // frame.
            if (bagTime != 0) {
                gm.increasePenalty();
                bagTime--;

            } else {
                updateDigger();
            }

            if (octaveTime > 0) {
                octaveTime--;
            }

        }

    }

    /**
     * Moves the digger one step and checks for an emerald at its new position; oldx and oldy are
     * saved first so a blocked bag push can undo the step.
     */
    public final void updateDigger() {
        oldx = getX();
        oldy = getY();

        // the direction is set to
        // the nextDirection if the digger is aligned on the square

        if (getX() % 20 == 12 && (nextDirection == Util.DIR_UP || nextDirection == Util.DIR_DOWN)) {
            // Vertical turns happen only when x % 20 == 12, so when the digger lines up with a
            // column; for example, x = 72 gives 12, and a queued turn up takes effect.
            direction = nextDirection;
        }
        // Horizontal turns happen only when y % 18 == 4; for example, y = 40 qualifies.
        if (getY() % 18 == 4 && (nextDirection == Util.DIR_LEFT || nextDirection == Util.DIR_RIGHT)) {
            direction = nextDirection;
        }

        // if digger is stuck and can't continue in current direction
        // turn it around

        if (stuck && direction != nextDirection) {
            // After a bag blocked the digger, a queued different direction makes it reverse its
            // current direction.
            direction = Util.reverseDirection(direction);
        }

        stuck = false;

        // Check not going off edges
        // has to stay within game area
        if (getX() >= 292 && direction == Util.DIR_RIGHT
                || getX() <= 12 && direction == Util.DIR_LEFT
                || getY() >= 166 && direction == Util.DIR_DOWN
                || getY() <= 4 && direction == Util.DIR_UP) {
            // The play area runs from x 12 to 292 and y 4 to 166; stop clears moving, so the
            // player must choose a direction again.
            stop();
        }

        if (moving) {

            // The field is eaten before the move, and a blob is drawn onto the back buffer ahead
            // of the digger to open the tunnel.
            gm.eatField(getX(), getY(), direction);

            switch (direction) {
                case Util.DIR_RIGHT:

                    ge.draw(gBackBuffer, GraphicsEngine.RBLOB, getX() + 16, getY() - 1);
                    setX(getX() + 4);
                    break;
                case Util.DIR_UP:

                    ge.draw(gBackBuffer, GraphicsEngine.UBLOB, getX() - 4, getY() - 6);
                    setY(getY() - 3);
                    break;
                case Util.DIR_LEFT:

                    ge.draw(gBackBuffer, GraphicsEngine.LBLOB, getX() - 8, getY() - 1);
                    setX(getX() - 4);
                    break;
                case Util.DIR_DOWN:

                    ge.draw(gBackBuffer, GraphicsEngine.DBLOB, getX() - 4, getY() + 15);
                    setY(getY() + 3);
                    break;

            }
        }

        if (gm.hitEmerald(Util.getH(getX()), Util.getV(getY()), Util.getXR(getX()), Util.getYR(getY()), direction)) {
            // eight emeralds in quick succession give an extra bonus
            if (octaveTime == 0) {
                // When octaveTime has run out, the streak restarts. Each emerald renews the
                // 9-frame window, so eight emeralds collected before it lapses add the OCTAVE
                // score.
                emeraldNumber = 0;
            }
            livesChanged = score.add(Score.EMERALD, this);
            scoreChanged = true;

            emeraldNumber++;
            if (emeraldNumber == 8) {
                emeraldNumber = 0;
                score.add(Score.OCTAVE, this);
            }
            octaveTime = 9;

        }

        gm.increasePenalty();

    }

    public final void addLife() {
        // Lives are capped at 9, the most that drawLives can show with one digit.
        if (lives < 9) {
            lives++;
        }
    }

    public final void fire() {

        // Reloading takes 61 frames plus 3 per unit of levelOf10; for example, a value of 2 gives
        // 67 frames.
        rechargeTime = (gm.levelOf10() * 3) + 61;

        fire.create(getX(), getY(), direction);
        state = GraphicsEngine.DIGGER_NOAMMO;

    }

    /**
     * Pressing the current direction while moving stops the digger. Any other direction is queued
     * and starts it moving; updateDigger applies the turn once the digger lines up with the grid.
     */
    public final void setDirection(int dir) {

        if (dir == direction && moving) {
            stop();
        } else {
            nextDirection = dir;
            go();
        }

    }

    public final int getDirection() {
        return direction;
    }

    public final void setState(int newstate) {
        state = newstate;
    }

    public final boolean canFire() {
        if (state == GraphicsEngine.DIGGER_LOADED) {
            return true;
        }
        return false;

    }

    public final void kill() {
        System.out.println("You died!");
    }

    public final boolean isMoving() {
        return moving;
    }

    /**
     * Bag.updateBag calls this with the square below the bag, so h and v there are that square; a
     * digger moving vertically in that column, on that square or the one above it, keeps the bag
     * from wobbling.
     */
    public final boolean holdingBag(int h, int v) {

        // digger is holding the bag if it is moving up or down
        // in the bag's column, on the bag's square or the one above it

        if (isAlive() && isMoving() && (direction == Util.DIR_UP || direction == Util.DIR_DOWN) && Util.getH(getX()) == h && (Util.getV(getY()) == v || Util.getV(getY()) == v - 1)) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches by the other object's type; other types are ignored.
     */
    public final void collides(Collidable other) {
        switch (other.getType()) {
            case Baddy.TYPE:
                collidesBaddy((Baddy) other);
                break;
            case Bag.TYPE:
                collidesBag((Bag) other);
                break;
            case Bonus.TYPE:
                gm.gotBonus();
                break;

            // default behaviour is nothing

            case Screen.TYPE:
                draw();
                break;

        }
    }

    public final void collidesBaddy(Baddy baddy) {
        kill();
    }

    /**
     * Collecting gold always counts as a successful push, and touching a bag while moving
     * vertically never pushes it.
     */
    public final void collidesBag(Bag bag) {
        /*
         * Push the bag and see if it moves. If it doesn't move, the digger
         * goes back to where it was and is marked as stuck.
         */

        boolean push = true;

        if (bag.isGold()) {
            push = true;
            getGold(bag);
        } else if (direction == Util.DIR_LEFT || direction == Util.DIR_RIGHT) {
            push = bag.pushBag(direction);
        } else {
            push = false;
        }

        if (push) {
            bagTime++;
        } else {
            // digger is stuck
            setX(oldx);
            setY(oldy);
            stuck = true;
            gm.increasePenalty();
        }
    }

    /**
     * For right (0) and down (9), direction & 2 is 0 and the height is dimension[1]. For up (3)
     * and left (6), it is 2 and the two dimensions swap, so the box turns with the sprite.
     */
    public final int getHeight() {
        if ((direction & 2) == 0) {
            return dimension[1];
        } else {
            return dimension[0];
        }

    }

    public final int getWidth() {
        if ((direction & 2) == 0) {
            return dimension[0];
        } else {
            return dimension[1];
        }
    }
}
