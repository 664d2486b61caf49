/*
 * Models a bag on the grid playfield that can be pushed, can wobble and fall, and turns to gold
 * after a long enough fall. Each frame, doBag either ages a gold bag until it reaches the game's
 * gold time and is hidden, or calls updateBag. updateBag reads the field square below the bag to
 * choose between still, wobbling, falling and pushed, then calls pushBag in the current direction.
 * pushBag moves the bag 4 pixels sideways, or squashes whatever lies beneath a falling bag, and
 * recursively pushes any bags it touches. This bag keeps its move only if every bag it pushes also
 * moves. Drawing happens only when the collision system reports an overlap with the screen, and
 * each bag registers itself in the shared collision system when it is built.
 */
package peltalix;

import collisionsystem.Collidable;
import collisionsystem.CollisionSystem;

import javax.microedition.lcdui.Graphics;

public class Bag extends Collidable {

    /**
     * Other objects compare getType() with this value, as Digger.collides does, to recognise a
     * bag.
     */
    public static final int TYPE = 2;
    /**
     * These are the values of state, and draw picks the sprite frame from them; BAG_PUSHED lasts
     * only until the next draw, which sets the state back to BAG_STILL.
     */
    public static final int BAG_STILL = 0;
    public static final int BAG_WOBBLING = 1;
    public static final int BAG_FALLING = 2;
    public static final int BAG_GOLD = 3;
    public static final int BAG_PUSHED = 4;
    // direction: -1 none, 0 right, 3 up, 6 left, 9 down
    private int direction;
    /**
     * Counts down to 0 while the bag wobbles, then the bag falls; it is restored to 15 whenever
     * the bag stops, lands or is pushed sideways.
     */
    private int wobbleTime;
    /**
     * Zero means the bag is not gold; hitGround sets it to 1, and doBag then increments it once
     * per frame.
     */
    private int goldTime = 0;
    /**
     * Counts the row boundaries crossed while falling (yr == 0); hitGround turns the bag to gold
     * only when this is above 1.
     */
    private int fallHeight = 0;
    private int state;
    /**
     * A delay between sideways steps: pushBag sets it to 1, and updateBag decrements it instead of
     * pushing, so a pushed bag moves on every second update.
     */
    private int pushCount;
    /**
     * True until the first falling step, which draws a different pair of tunnel blobs than the
     * later steps do.
     */
    private boolean unfallen;
    private CollisionSystem cs;
    private Game gm;
    private GraphicsEngine ge;
    private Graphics gBackBuffer;
    private Graphics g;
    private Digger digger;
    private Baddy [] baddies;

    /**
     * h and v are a grid column and row, converted to pixels through Util. The bag adds itself to
     * the collision system at once and caches the game, digger and baddies from KitchenSink, so
     * those must exist before any bag is built.
     */
    public Bag(int h, int v) {

        direction = Util.DIR_NONE;
        state = BAG_STILL;
        wobbleTime = 15;
        setX(Util.getX(h, 0));
        setY(Util.getY(v, 0));
        setWidth(16);
        setHeight(15);

        pushCount = 0;

        visible = true;
        unfallen = true;

        cs = KitchenSink.getCollisionSystem();
        cs.add(this);
        this.type = TYPE;

        gm = KitchenSink.getGame();
        gBackBuffer = KitchenSink.gBackBuffer;
        g = KitchenSink.graphics;

        ge = KitchenSink.getGraphicsEngine();

        digger = KitchenSink.getDigger();
        baddies = KitchenSink.getBaddies();
    }

    /**
     * Returns whether the push succeeded; Digger.collidesBag and other bags use false to undo
     * their own move. A sideways push moves the bag 4 pixels and chains into touching bags. A down
     * push moves nothing here, since updateBag advances the y, and only checks what lies beneath.
     */
    public final boolean pushBag(int dir) {

        int i;
        int oldx, oldy;
        boolean push = true;
        Bag[] bags;
        boolean baddyCollision = false;
        boolean diggerCollision;

        // remember where the bag was originally
        oldx = getX();
        oldy = getY();

        // a falling bag pushed sideways keeps falling and kills the digger below it

        // If the bag falls on any baddies then those baddies
        // will be squashed.
        if (direction == Util.DIR_DOWN && (dir == Util.DIR_LEFT || dir == Util.DIR_RIGHT)) {

            // This branch runs when the bag is already falling: a sideways push does not move it.
            // It only checks the digger and the baddies beneath, then returns true so whatever
            // pushed it is not blocked.
            gm.increasePenalty();

            if (digger.checkCollides(this)) {

                // The digger dies only when it is lower than the bag; touching the bag from the
                // side does not kill it.
                if (digger.getY() > this.getY()) {
                    digger.kill();
                }
                // Note: we do not collide with other bags
                System.out.println("Collided with digger 1");
            }

            for (i = 0; i < baddies.length; i++) {
                // Only live baddies whose y is greater than the bag's, so below it, are squashed.
                if (baddies[i].getY() > this.getY() && baddies[i].isAlive() && baddies[i].checkCollides(this) ) {
                    baddies[i].squash(this);
                }
            }

            return true;
        }

        // stop the bag if it has hit the side wall
        if ((getX() >= 292 && dir == Util.DIR_RIGHT)
                || (getX() <= 12 && dir == Util.DIR_LEFT)) {
            // 12 and 292 are the left and right pixel limits, the same ones the digger uses; at a
            // wall the bag stops and pushBag returns false.
            push = false;

            direction = Util.DIR_NONE;
            state = BAG_STILL;
        }

        if (push) {

            direction = dir;
            // A bag that is already falling keeps the falling state, so updateBag goes on treating
            // it as falling.
            if (state != BAG_FALLING) {
                state = BAG_PUSHED;
            }

            // Only left and right change x here; for a down push this switch does nothing.
            switch(dir) {
                case Util.DIR_RIGHT:
                    setX(getX() + 4);
                    break;
                case Util.DIR_LEFT:
                    setX(getX() - 4);
                    break;
            }

            switch(dir) {
                case Util.DIR_LEFT:
                case Util.DIR_RIGHT:
                    // restart wobble timer
                    wobbleTime = 15;

                        // a bag squeezed between a baddy and the digger must not move
                        diggerCollision = checkCollides(digger);
                        // Overlaps are tested after the 4-pixel move, so they show where the bag
                        // would end up.
                        for (i = 0; i < baddies.length; i++) {
                            if (baddies[i].isAlive() && checkCollides(baddies[i])) {
                                baddyCollision = true;
                                break;
                            }
                        }

                        gm.increasePenalty();
                        // With pushCount at 1, the next updateBag only decrements the count, which
                        // spaces out sideways steps.
                        pushCount = 1;
                        push = true;

                        bags = gm.getBags();
                        // Each visible bag overlapping the moved bag, other than this one, is
                        // pushed the same way, and that bag pushes its own neighbours in turn.
                        // Because push uses &=, it stays false once any pushed bag fails to move.
                        for (i = 0; i < bags.length; i++) {
                            // only need to test on visible bags
                            if (bags[i].isVisible()) {
                                if (bags[i].checkCollides(this)) {

                                    // push the touching bag in the same direction, unless
                                    // this bag is pinned and goes back below; this bag only
                                    // stays moved if that one moves too
                                    if (!equals(bags[i]) && !(baddyCollision && diggerCollision)) {
                                        push &= bags[i].pushBag(direction);
                                    }
                                }
                            }
                        }

                        // A touching bag did not move, so this bag returns to where it was and
                        // reverses direction, and the false result reaches the caller.
                        if (!push) {
                            setX(oldx);
                            setY(oldy);
                            direction = Util.reverseDirection(dir);
                            gm.increasePenalty();
                        }

                        // The bag is pinned between a live baddy and the digger, so it goes back
                        // to its old spot and reports failure even if the other bags moved.
                        if (baddyCollision && diggerCollision) {

                            System.out.println("Major pro");

                            setX(oldx);
                            setY(oldy);
                            direction = Util.reverseDirection(dir);
                            gm.increasePenalty();

                            // and set push false so whatever pushed it is blocked too
                            push = false;
                        }

                        break;
                case Util.DIR_DOWN:

                    // If the bag falls on any baddies then those baddies
                    // will be squashed.


                    gm.increasePenalty();
                    // Same checks as the falling branch at the top: only a digger below the bag
                    // dies, and only live baddies below it are squashed.
                    if (digger.checkCollides(this)) {

                        if (digger.getY() > this.getY()) {
                            digger.kill();
                        }
                        // Note: we do not collide with other bags
                        System.out.println("Collided with digger 2");
                    }

                    for (i = 0; i < baddies.length; i++) {
                        if (baddies[i].getY() > this.getY() && baddies[i].isAlive() && baddies[i].checkCollides(this) ) {
                            baddies[i].squash(this);
                        }
                    }

                    break;
                default:
            }
        }

        return push;
    }

    public final boolean isFalling() {
        if (state == BAG_FALLING) {
            return true;
        }
        return false;
    }

    /**
     * Sets the sprite from state; the wobbling and pushed cases return early or change state as
     * they draw.
     */
    public final void draw() {
        int frame = 0;

        switch (state) {
            case BAG_STILL:
                frame = 0;
                break;
            case BAG_WOBBLING:
                // (wobbleTime % 8) >> 1 runs through 0 to 3, changing every two updates. For
                // example, wobbleTime 9 gives 1 >> 1 = 0, frame 1, and wobbleTime 13 gives 5 >> 1
                // = 2, frame 2. Values 1 and 3 show frame 0, so the bag rocks through frames 1, 0,
                // 2, 0.
                switch ((wobbleTime % 8) >> 1) {
                    case 0:
                        frame = 1;
                        ge.draw(g, GraphicsEngine.BAG + frame, getX() - KitchenSink.xOffset, getY() - KitchenSink.yOffset);
                        return;

                    case 2:
                        frame = 2;
                        ge.draw(g, GraphicsEngine.BAG + frame, getX() - KitchenSink.xOffset, getY() - KitchenSink.yOffset);
                        return;

                    default:
                        frame = 0;
                        ge.draw(g, GraphicsEngine.BAG + frame, getX() - KitchenSink.xOffset, getY() - KitchenSink.yOffset);
                        return;
                }

            case BAG_FALLING:
                frame = 3;
                break;
            case BAG_GOLD:
                // goldTime 1 and 2 show frame 6, 3 and 4 show frame 7, and 5 or more show frame 8.
                if (goldTime >= 5) {
                    frame = 8;
                } else if (goldTime >= 3) {
                    frame = 7;
                } else if (goldTime >= 1) {
                    frame = 6;
                }
                break;
            case BAG_PUSHED:
                // Drawing a pushed bag also ends the pushed state, so the tilted frame shows only
                // once per push; a left push tilts one way and any other push tilts the other.
                state = BAG_STILL;
                switch (direction) {
                    case Util.DIR_LEFT:
                        frame = 1;
                        break;
                    default:
                        frame = 2;
                        break;
                }
                break;
        }

        ge.draw(g, GraphicsEngine.BAG + frame, getX() - KitchenSink.xOffset, getY() - KitchenSink.yOffset);
    }

    /**
     * Only an overlap with the screen does anything: the bag draws itself.
     */
    public final void collides(Collidable other) {
        switch(other.getType()) {
            // default behaviour is nothing

            case Screen.TYPE:
                draw();
                break;
        }

    }

    public final void getGold() {

    }

    /**
     * Any nonzero goldTime means gold, so a gold bag stays gold until remove hides it.
     */
    public final boolean isGold() {
        if (goldTime != 0) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the bag's next state from its direction and the field square below it, then moves it
     * through pushBag.
     */
    public final void updateBag() {
        int h, v;
        int yr;

        // Update state based on below square
        h = Util.getH(getX());
        v = Util.getV(getY());

        switch (direction) {

            case Util.DIR_NONE:
                // 166 is the lowest y the bag can reach, and getXR == 0 means the bag lines up
                // exactly with a column; only then can a still bag start to wobble.
                if (getY() < 166
                        && Util.getXR(getX()) == 0) {
                    if (state == BAG_WOBBLING) {

                        if (wobbleTime == 0) {
                            direction = Util.DIR_DOWN;
                            state = BAG_FALLING;
                        } else {
                            wobbleTime--;
                        }
                    } else if ((gm.getField(h, v + 1) & 0xfdf) != 0xfdf && !digger.holdingBag(h, v + 1)) {
                        state = BAG_WOBBLING;
                    }

                } else {
                    // A bag that is at the bottom or not lined up with a column cannot wobble, so
                    // its timer goes back to full.
                    wobbleTime = 15;
                    state = BAG_STILL;
                }
                break;
            case Util.DIR_LEFT:
            case Util.DIR_RIGHT:
                // once aligned on a column, fall if the square below is open, otherwise stop
                if (Util.getXR(getX()) == 0) {
                    if (getY() < 166
                            && (gm.getField(h, v + 1) & 0xfdf) != 0xfdf) {
                        state = BAG_FALLING;
                        wobbleTime = 0;
                        direction = Util.DIR_DOWN;

                    } else {
                        // Here direction is not down, so hitGround just stops the bag and clears
                        // fallHeight.
                        hitGround(cs);
                    }
                }
                break;
            case Util.DIR_DOWN:
                yr = Util.getYR(getY());

                if (getY() >= 166) {
                    hitGround(cs);
                } else if ((gm.getField(h, v + 1) & 0xfdf) == 0xfdf) {

                    // up against something
                    if (yr == 0) {
                        hitGround(cs);
                    }
                } else {

                    // While falling, the bag clears the field along its path, destroys any emerald
                    // in its current square, draws tunnel blobs onto the back buffer and then
                    // moves 6 pixels down.
                    gm.eatField(getX(), getY(), direction);
                    gm.killEmerald(Util.getH(getX()), Util.getV(getY()));

                    if (unfallen) {
                        unfallen = false;
                        ge.draw(gBackBuffer, GraphicsEngine.SBLOB, getX() - 4, getY() + 17);
                        ge.draw(gBackBuffer, GraphicsEngine.UBLOB, getX() - 4, getY() + 15);
                    } else {
                        ge.draw(gBackBuffer, GraphicsEngine.FBLOB, getX() - 4, getY() + 15);
                    }
                    // fallHeight counts the rows crossed. For example, a bag that crosses two row
                    // boundaries has fallHeight 2 and turns gold when it lands.
                    if (yr == 0) {
                        fallHeight++;
                    }
                    setY(getY() + 6);

                }
                // Baddies can be scared by falling bags
                gm.checkBaddiesScared(Util.getH(getX()));
                break;
        }

        if (direction != Util.DIR_NONE) {
            // a falling bag moves every update, a pushed bag waits for pushCount to run out
            if (direction == Util.DIR_DOWN || pushCount == 0) {
                pushBag(direction);
            } else {
                pushCount--;
            }
        }
    }

    public final void remove() {
        // Hides the bag; doBag then skips it from then on.
        visible = false;
    }

    /**
     * Per-frame entry for the bag. Hidden bags do nothing, gold bags only age, and all other bags
     * go through updateBag.
     */
    public final void doBag() {
        if (!visible) {
            return;
        }

        if (isGold()) {
            goldTime++;
            // Steps 1, 3 and 5 are the same goldTime values at which draw moves to a new gold
            // frame.
            switch (goldTime) {
                case 1:
                case 3:
                case 5:
                    gm.increasePenalty();
            }

            // The bag is hidden once goldTime equals the game's gold time.
            if (goldTime == gm.getGoldTime()) {
                remove();
            }
        } else {
            updateBag();
        }
    }

    /**
     * Lands the bag. It becomes gold only if it arrives falling after crossing more than one row;
     * otherwise it becomes still and fallHeight is cleared. In both cases it stops moving and gets
     * a full wobble timer.
     */
    public final void hitGround(CollisionSystem cs) {

        if (direction == Util.DIR_DOWN && fallHeight > 1) {
            goldTime = 1;
            state = BAG_GOLD;

        } else {
            fallHeight = 0;
            state = BAG_STILL;
        }

        direction = Util.DIR_NONE;
        wobbleTime = 15;

    }
}
