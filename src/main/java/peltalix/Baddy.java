/*
 * An enemy that moves through the level grid toward the Digger, one step per doAI call. It starts
 * hidden; arrive places it, makes it visible and registers it with the shared CollisionSystem,
 * whose overlap reports come back through collides and go to bag, baddy or screen handlers. Its
 * state alternates between NOBBIN_ALIVE, which needs clear fields, and HOBBIN_ALIVE, which eats
 * through the field, with crossCount driving the switch. Death runs shoot or squash, then repeated
 * dying calls, then kill, which hides it so the collision lists drop it on their next resort.
 */
package peltalix;

import collisionsystem.Collidable;
import collisionsystem.CollisionSystem;

import javax.microedition.lcdui.Graphics;

public class Baddy extends Collidable {

        /**
         * Returned through getType so collides handlers can cast a Collidable with this type to
         * Baddy.
         */
        public static final int TYPE = 1;

        /**
         * Holds NOBBIN_ALIVE, HOBBIN_ALIVE, NOBBIN_DEAD or HOBBIN_DEAD from GraphicsEngine, and
         * also serves as the base sprite index in draw.
         */
        private int state; // current state of baddy
        private int currentFrame; // current animation frame
        private int direction; // current direction of movement

        /**
         * Set to 5 by arrive; doAI spends its first five unpenalised calls with a live digger
         * counting it down, and isStarting reports it as nonzero.
         */
        private int startTime; // wait before starting
        private int deathTime; // time between hit and dying

        /**
         * Incremented when another baddy bumps a NOBBIN_ALIVE one, when a bag blocks a
         * NOBBIN_ALIVE move, and on every HOBBIN_ALIVE step up to 100; doAI compares it with
         * level-based limits to switch state.
         */
        private int crossCount; // bags crossed by baddy
        /**
         * While nonzero each doAI call only decrements it, so every added unit skips one move.
         */
        private int timePenalty; // time penalty for moving

        /**
         * Last horizontal heading; draw adds it to the HOBBIN_ALIVE sprite index and uses it to
         * pick the left-facing dead sprite.
         */
        private int hobbinDirection;
                // previously going right or left
        private boolean gotGold; // got gold from bags
        /**
         * Set by the first baddy collision in a step and cleared by doAI after each move, so baddy
         * contacts raise crossCount at most once per step.
         */
        private boolean cross; // already crossed a bag

        /**
         * Cleared after each move, so the bag-contact penalty in collidesBag is charged once per
         * step.
         */
        private boolean pushing; // pushing bag

        private Bag deathBag; // bag that killed us
        private boolean falling; // killed by a falling bag?

        /**
         * Position before the latest doAI step; collidesBag restores it when a bag blocks the
         * move.
         */
        private int oldx;
        private int oldy;

        // convenience references
        private Graphics g = null;
        private Graphics gBackBuffer = null;
        private GraphicsEngine ge = null;
        private CollisionSystem cs = null;
        private Game gm = null;
        private Digger digger = null;

        /**
         * Create a new Baddy
         */
        public Baddy() {
            
            // Stays hidden until arrive makes it visible and adds it to the collision system.
            visible = false;
            setWidth(16);
            setHeight(15);
            
            // These shared objects are read once here, so KitchenSink must already hold them when
            // a Baddy is built.
            cs = KitchenSink.getCollisionSystem();
            gm = KitchenSink.getGame();
            ge = KitchenSink.getGraphicsEngine();
            g = KitchenSink.graphics;
            gBackBuffer = KitchenSink.gBackBuffer;
            digger = KitchenSink.getDigger();
            
            type = Baddy.TYPE;
        }

        /**
         * Calculate the baddy's direction
         * (directions: 0 right, 3 up, 6 left, 9 down)
         */
        private final int getNewDirection() {

            int h = 0, v = 0;
            int prefDir1 = 0, prefDir2 = 0, prefDir3 = 0, prefDir4 = 0;
            int temp;

            // h and v are the grid cell. The axis with the larger distance to the digger comes
            // first, heading toward it; the other axis toward the digger is second, the other way
            // on that axis third, and away on the main axis last. Example: digger 40 pixels left
            // and 10 above gives LEFT, UP, DOWN, RIGHT.
            h = Util.getH(getX());
            v = Util.getV(getY());

            // Check if digger is vertical or horizontal
            if (Math.abs(digger.getY() - (getY())) > Math.abs(digger.getX() - (getX()))) {
                // Vertical
                // Check digger is above or below
                if (digger.getY() < getY()) {
                    // Above
                    prefDir1 = Util.DIR_UP;
                    prefDir4 = Util.DIR_DOWN;
                } else {
                    // Below
                    prefDir1 = Util.DIR_DOWN;
                    prefDir4 = Util.DIR_UP;
                }
                // check left or right
                if (digger.getX() < getX()) {
                    // Left
                    prefDir2 = Util.DIR_LEFT;
                    prefDir3 = Util.DIR_RIGHT;
                } else {
                    // Right
                    prefDir2 = Util.DIR_RIGHT;
                    prefDir3 = Util.DIR_LEFT;
                }
            } else {
                // Horizontal
                // Check wheter digger is left or right
                if (digger.getX() < getX()) {
                    // Left
                    prefDir1 = Util.DIR_LEFT;
                    prefDir4 = Util.DIR_RIGHT;
                } else {
                    // Right
                    prefDir1 = Util.DIR_RIGHT;
                    prefDir4 = Util.DIR_LEFT;
                }
                // check up or down
                if (digger.getY() < getY()) {
                    // Up
                    prefDir2 = Util.DIR_UP;
                    prefDir3 = Util.DIR_DOWN;
                } else {
                    // Down
                    prefDir2 = Util.DIR_DOWN;
                    prefDir3 = Util.DIR_UP;
                }
            }

            // Bonus mode inverts the whole order, so the baddy prefers moving away from the
            // digger.
            if (gm.isBonusMode()) {
                temp = prefDir1;
                prefDir1 = prefDir4;
                prefDir4 = temp;
                temp = prefDir2;
                prefDir2 = prefDir3;
                prefDir3 = temp;
            }

            // Check for reverse direction
            temp = Util.reverseDirection(direction);

            // The reverse of the current heading is rotated to the back while the others keep
            // their order, making a turn-around the last choice; example: if it equals prefDir1,
            // order A, B, C, D becomes B, C, D, A.
            if (temp == prefDir1) {
                prefDir1 = prefDir2;
                prefDir2 = prefDir3;
                prefDir3 = prefDir4;
                prefDir4 = temp;
            }
            if (temp == prefDir2) {
                prefDir2 = prefDir3;
                prefDir3 = prefDir4;
                prefDir4 = temp;
            }
            if (temp == prefDir3) {
                prefDir3 = prefDir4;
                prefDir4 = temp;
            }

            // Randomize preferred direction
            if ((Util.getRand(gm.levelOf10() + 5) == 1) && (gm.levelOf10() < 6)) {
                // Only when levelOf10 is below 6 and Util.getRand(levelOf10() + 5) returns 1 do
                // the first and third choices swap.
                temp = prefDir1;
                prefDir1 = prefDir3;
                prefDir3 = temp;
            }

            // HOBBIN_ALIVE skips the field test on its first choice because doAI has it eat
            // through the field; otherwise the first clear choice wins, and DIR_NONE results when
            // all four are blocked.
            if (fieldClear(prefDir1, h, v) || (state == GraphicsEngine.HOBBIN_ALIVE)) {
                return prefDir1;
            } else if (fieldClear(prefDir2, h, v)) {
                return prefDir2;
            } else if (fieldClear(prefDir3, h, v)) {
                return prefDir3;
            } else if (fieldClear(prefDir4, h, v)) {
                return prefDir4;
            }

            return Util.DIR_NONE;
        }

        /**
         * Check if a field is clear
         */
        private final boolean fieldClear(int dir, int h, int v) {
            // Each case bounds-checks the neighbour cell, rejects it when its 0x2000 bit is set,
            // and otherwise allows the move when either the neighbour or the current cell lacks
            // the bit for their shared edge (for RIGHT, bit 1 of the neighbour or 0x10 of the
            // current cell). Any other dir, including DIR_NONE, returns false.
            switch (dir) {
                case Util.DIR_RIGHT:
                    if (h < gm.getLevelWidth() - 1) {
                        if (((gm.getField(h + 1, v) & 0x2000) == 0) &&
                        (((gm.getField(h + 1, v) & 1) == 0) || ((gm.getField(h, v) & 0x10) == 0))) {
                            return true;
                        }
                    }
                    break;
                case Util.DIR_LEFT:
                    if (h > 0) {
                        if (((gm.getField(h - 1, v) & 0x2000) == 0) &&
                        (((gm.getField(h - 1, v) & 0x10) == 0) || ((gm.getField(h, v) & 1) == 0))) {
                            return true;
                        }
                    }
                    break;
                case Util.DIR_UP:
                    if (v > 0) {
                        if (((gm.getField(h, v - 1) & 0x2000) == 0) &&
                        (((gm.getField(h, v - 1) & 0x800) == 0) || ((gm.getField(h, v) & 0x40) == 0))) {
                            return true;
                        }
                    }
                    break;
                case Util.DIR_DOWN:
                    if (v < (gm.getLevelHeight() - 1)) {
                        if (((gm.getField(h, v + 1) & 0x2000) == 0) &&
                        (((gm.getField(h, v + 1) & 0x40) == 0) || ((gm.getField(h, v) & 0x800) == 0))) {
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }

        /**
         * Is the baddy alive?
         */
        public final boolean isAlive() {

            // Overrides the visibility test: a dying baddy stays visible until kill but already
            // reports false here.
            if ((state == GraphicsEngine.HOBBIN_ALIVE) || (state == GraphicsEngine.NOBBIN_ALIVE)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         *  Place the baddy at its start position and activate it
         */
        public final void arrive() {

            currentFrame = 0;
            timePenalty = 0;
            state = GraphicsEngine.NOBBIN_ALIVE;

            // Move to startup position
            setX( Util.getX( 14, 0 ));
            setY( Util.getY( 0, 0 ));

            crossCount = 0;
            gotGold = false;
            direction = Util.DIR_LEFT;
            hobbinDirection = direction;
            deathTime = 0;
            falling = false;
                    // Become alive
            startTime = 5;
            deathBag = null;
            
            // Visibility must be restored before cs.add, since resort unlinks hidden items on the
            // next pass.
            visible = true;
            
            // Each call adds new nodes to both lists, so calling arrive while the baddy is still
            // listed puts it in them twice.
            cs.add(this);
        }

        /**
         *  Turn and run away (head down)
         */
        public final void runAway() {

            direction = Util.DIR_DOWN;
        }


        public final void getGold(Bag bag) {

            bag.remove();
            // Only the first gold pickup clears the pending time penalty; the bag is removed on
            // every call.
            if (!gotGold) {
                timePenalty = 0;
            }
            gotGold = true;
        }


        public final void doAI() {

            int xr, yr;
            int newdir;
            
            // A NOBBIN_ALIVE baddy becomes HOBBIN_ALIVE once crossCount exceeds 10 minus
            // levelOf10; with levelOf10 3 that happens at a count of 8.
            if ((state == GraphicsEngine.NOBBIN_ALIVE) &&
                    (crossCount > (10 - gm.levelOf10()))) {
                // Used up switch, become invincible
                crossCount = 0;
                state = GraphicsEngine.HOBBIN_ALIVE;
            }
            // Waiting out a time penalty?
            if (timePenalty != 0) {
                // While a penalty is pending nothing else runs in this call.
                timePenalty--;
            } else {
                // Is digger alive?
                if (digger.isAlive()) {
                    // The start delay counts down only while the digger is alive; once it is over,
                    // the position is saved into oldx and oldy first so collidesBag can undo this
                    // step.
                    if (startTime != 0) {
                        startTime--;
                    } else {
                        // Save old position
                        oldx = getX();
                        oldy = getY();

                        // Get relative position
                        xr = Util.getXR(getX());
                        yr = Util.getYR(getY());

                        // A new direction is chosen only when the baddy sits exactly on a cell
                        // origin; between cells it keeps its heading.
                        if ((xr == 0) && (yr == 0)) {
                            // HOBBIN_ALIVE reverts once crossCount exceeds 30 plus twice
                            // levelOf10, so at 37 with levelOf10 3; since each HOBBIN step adds
                            // one up to 100, this bounds how long digging lasts.
                            if ((crossCount > (30 + (gm.levelOf10() << 1))) &&
                                    (state == GraphicsEngine.HOBBIN_ALIVE)) {
                                crossCount = 0;
                                state = GraphicsEngine.NOBBIN_ALIVE;
                            }

                            // Get new direction
                            newdir = getNewDirection();
                            // A change of heading costs one skipped call through timePenalty.
                            if (newdir != direction) {
                                timePenalty++;
                            }
                            direction = newdir;
                        }

                        // Vertical moves keep the last horizontal heading for the sprite choice in
                        // draw.
                        if ((direction == Util.DIR_LEFT) || (direction == Util.DIR_RIGHT)) {
                            hobbinDirection = direction;
                        }
                        // Movement stops when the baddy is at or past these position limits and
                        // heading further out.
                        if (((getX() >= 292) && (direction == Util.DIR_RIGHT)) ||
                                ((getX() <= 12) && (direction == Util.DIR_LEFT)) ||
                                ((getY() >= 166) && (direction == Util.DIR_DOWN)) ||
                                ((getY() <= 4) && (direction == Util.DIR_UP))) {
                            direction = Util.DIR_NONE;
                        }
                        // Digging baddy eats through the field
                        if (state == GraphicsEngine.HOBBIN_ALIVE) {
                            // The field is eaten before the move, in the direction about to be
                            // entered.
                            gm.eatField(getX(), getY(), direction);
                        }

                        // Horizontal steps are 4 pixels and vertical steps 3; a HOBBIN_ALIVE baddy
                        // also draws a blob sprite into the back buffer at the edge it moves into,
                        // and DIR_NONE moves nothing.
                        switch (direction) {
                            case Util.DIR_RIGHT:
                                if (state == GraphicsEngine.HOBBIN_ALIVE) {
                                    ge.draw(gBackBuffer, GraphicsEngine.RBLOB, getX() + 16,
                                            getY() - 1);
                                }
                                setX(getX() + 4);
                                break;
                            case Util.DIR_LEFT:
                                if (state == GraphicsEngine.HOBBIN_ALIVE) {
                                    ge.draw(gBackBuffer, GraphicsEngine.LBLOB, getX() - 8,
                                            getY() - 1);
                                }
                                setX(getX() - 4);
                                break;
                            case Util.DIR_DOWN:
                                if (state == GraphicsEngine.HOBBIN_ALIVE) {
                                    ge.draw(gBackBuffer, GraphicsEngine.DBLOB, getX() - 4,
                                            getY() + 15);
                                }
                                setY(getY() + 3);
                                break;
                            case Util.DIR_UP:
                                if (state == GraphicsEngine.HOBBIN_ALIVE) {
                                    ge.draw(gBackBuffer, GraphicsEngine.UBLOB, getX() - 4,
                                            getY() - 6);
                                }
                                setY(getY() - 3);
                                break;
                        }

                        // Uses the position after the move and runs even when direction is
                        // DIR_NONE.
                        gm.hitEmerald(Util.getH(getX()), Util.getV(getY()),
                        Util.getXR(getX()), Util.getYR(getY()), direction);

                        if ((state == GraphicsEngine.HOBBIN_ALIVE) && (crossCount < 100)) {
                            crossCount++;
                        }

                        // Increase time penalty for baddy
                        gm.increasePenalty();
                        // The penalty increase runs on every move; clearing cross and pushing lets
                        // the next step's collisions charge penalties and count crossings again.
                        cross = false;
                        pushing = false;
                    }
                }
            }
        }

        /**
         *  Handle collisions with other collidables
         *
         * @param other - the other Collidable
         */
        public final void collides(Collidable other) {                       

            // Dispatch on getType; other types are ignored. For Screen.TYPE, overlapping the
            // screen collidable is what calls draw here.
            switch (other.getType()) {
                case Baddy.TYPE:
                    collidesBaddy((Baddy) other);
                    break;
                case Bag.TYPE:
                    collidesBag((Bag) other);
                    break;
                case Screen.TYPE:
                    draw();
                    break;
            }
        }
        
        /**
         *  Collision with a bag occurred
         *
         * @param bag - the Bag with which the Baddy has collided
         */
        public final void collidesBag(Bag bag) {

            boolean push = true;

            // The first bag contact in a step costs one skipped call, or two when moving
            // horizontally.
            if (!pushing) {
                timePenalty++;
                pushing = true;
                if ((direction == Util.DIR_LEFT) || (direction == Util.DIR_RIGHT)) {
                    timePenalty++;
                }
            }

            // Check bag status, baddy pushing or collecting
            if (bag.isGold()) {
                // Gold is collected, a horizontal move tries to push the bag, and a vertical move
                // counts as blocked.
                push = true;
                getGold(bag);
            } else if ((direction == Util.DIR_LEFT) || (direction == Util.DIR_RIGHT)) {
                push &= bag.pushBag(direction);
            } else {
                push = false;
            }

            // A HOBBIN_ALIVE baddy with crossCount above 1 removes a bag that is not falling,
            // clears its penalty and is not blocked by it.
            if (state == GraphicsEngine.HOBBIN_ALIVE) {
                // Digging baddy removes a bag that is not falling
                if ((crossCount > 1) && (bag.isFalling() == false)) {
                        bag.remove();
                        push = true;
                        timePenalty = 0;
                }
            }

            // Cannot move bag or move in same tile, move back
            if (!push) {
                // When blocked, the step is undone from the position saved in doAI; a NOBBIN_ALIVE
                // baddy also counts it toward becoming HOBBIN_ALIVE and flips a vertical heading.
                setX(oldx);
                setY(oldy);
                gm.increasePenalty();
                if (state == GraphicsEngine.NOBBIN_ALIVE) {
                    crossCount++;
                    if ((direction == Util.DIR_UP) || (direction == Util.DIR_DOWN)) {
                        direction = Util.reverseDirection(direction);
                    }
                }
            }
        }

        /**
         *  Collision with another baddy occurred
         */
        public final void collidesBaddy(Baddy other) {

            // Hit other hobbin, turn around
            timePenalty = Util.getRand(2);
            // OverlapManager.check calls this on both baddies, so each applies its own random
            // penalty and turn; Util.getRand(2) replaces any pending penalty, and only baddies
            // moving the same way and both past their start delay reverse.
            if ((other.getDirection() == direction) && (!other.isStarting()) && (!isStarting())) {
                direction = Util.reverseDirection(direction);
            }
            gm.increasePenalty();
            // The cross flag limits baddy contacts to one crossCount increment per step.
            if ((!cross) && (state == GraphicsEngine.NOBBIN_ALIVE) && (digger.isAlive())) {
                crossCount++;
                cross = true;
            }
        }

        /**
         * Get direction of Baddy
         */
        public final int getDirection() {

            return direction;
        }

        /**
         * Is Baddy starting?
         */
        public final boolean isStarting() {

            if (startTime > 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Draw baddy
         */
        public final void draw() {
            
            // Dying sprites have no animation frame; state 35 with the last horizontal heading 6,
            // left, draws HOBBIN_DEAD_LEFT instead of sprite 35.
            if ((state  == GraphicsEngine.NOBBIN_DEAD) || (state == GraphicsEngine.HOBBIN_DEAD)) {

                ge.draw(g, (state == GraphicsEngine.HOBBIN_DEAD && hobbinDirection == Util.DIR_LEFT) ? GraphicsEngine.HOBBIN_DEAD_LEFT : state,
                        getX() - KitchenSink.xOffset,
                        getY() - KitchenSink.yOffset);
            } else {
                    
                // Sprite index is state plus frame 0 to 2, plus hobbinDirection when HOBBIN_ALIVE
                // so the two headings use different sprites; the position is shifted by the
                // KitchenSink offsets.
                ge.draw(g, state + currentFrame + ( (state == GraphicsEngine.HOBBIN_ALIVE) ? hobbinDirection : 0),
                            getX() - KitchenSink.xOffset,
                            getY() - KitchenSink.yOffset);
            }
            // The frame advances on every draw call, cycling 0, 1, 2.
            currentFrame++;
            currentFrame = currentFrame % 3;
        }

        /**
         * Kill baddy
         */
        public void kill() {
            
            digger.killBaddy();
            gm.oneBaddyDied();

            if (gm.isBonusMode()) {
                gm.increaseTotalBaddies();
            }

            // Once hidden, the baddy is unlinked from both SortedLists on their next resort.
            visible = false;            
        }

        /**
         * Kill baddy when shot
         */
        public final void shoot() {
            falling = false;
            state = ((state == GraphicsEngine.HOBBIN_ALIVE) ? GraphicsEngine.HOBBIN_DEAD : GraphicsEngine.NOBBIN_DEAD);
            // deathTime 1 gives one call of delay: the first dying call decrements it to 0 and the
            // second calls kill.
            deathTime = 1;
        }

        /**
         * Kill baddy via bag collision 
         */
        public final void squash(Bag bag) {
            // deathTime is not touched here; when the bag is not falling and deathTime is 0, the
            // next dying call kills.
            falling = bag.isFalling();
            state = ((state == GraphicsEngine.HOBBIN_ALIVE) ? GraphicsEngine.HOBBIN_DEAD : GraphicsEngine.NOBBIN_DEAD);
            deathBag = bag;
        }

        /**
         * If dying, but still need to wait for bag to reach y position
         */
        public final void dying() {

            // While the killing bag falls, the baddy is snapped to the bag's y whenever the bag's
            // y plus 6 exceeds its own, so it rides down with the bag; once the bag stops, the
            // same one-call delay as shoot begins.
            if (falling) {
                
                // Still waiting for bag to fall ?
                if ( (deathBag.getY() + 6 ) > getY() ) {
                    setY( deathBag.getY() );
                }

                gm.increasePenalty();
                if (!deathBag.isFalling()) {
                    deathTime = 1;
                    falling = false;
                }
            } else if (deathTime != 0) {
                deathTime--;
            } else {
                kill();
            }
        }
} // Baddy
