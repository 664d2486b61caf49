/*
 * Holds the shared game objects as static fields, each built on its first request and returned on
 * every later one, alongside public drawing handles and view offsets that Game writes.
 */
package peltalix;

import collisionsystem.CollisionSystem;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class KitchenSink {
    private static CollisionSystem cs = null;
    private static Digger digger = null;
    private static Game gm = null;
    private static GraphicsEngine ge = null;
    private static Bonus bonus = null;
    private static int collidableSequence = 0;
    public static Graphics gBackBuffer = null;
    public static Graphics graphics = null;
    /**
     * Created empty; Game.loadLevel fills its slots with new baddies for each level.
     */
    private static Baddy[] baddies = null;
    public static Display display = null;
    /**
     * View origin written by Game.draw; yOffset already includes the 14-row top margin.
     */
    public static int xOffset = 0;
    public static int yOffset = 0;

    public static final CollisionSystem getCollisionSystem() {
        if (cs == null) {
            cs = new CollisionSystem();
        }

        return cs;
    }

    public static final Digger getDigger() {
        if (digger == null) {
            digger = new Digger();
        }

        return digger;
    }

    /**
     * The first call builds the Game, which starts its game thread. That thread asks for the Game
     * too (through new Digger), so it waits here until the first call has stored it.
     */
    public static final synchronized Game getGame() {
        if (gm == null) {
            gm = new Game();
        }

        return gm;
    }

    public static final GraphicsEngine getGraphicsEngine() {
        if (ge == null) {
            ge = new GraphicsEngine();
        }

        return ge;
    }

    public static final Bonus getBonus() {
        if (bonus == null) {
            bonus = new Bonus();
        }

        return bonus;
    }

    public static final Baddy[] getBaddies() {
        if (baddies == null) {
            baddies = new Baddy[Game.BADDIES];
        }

        return baddies;
    }

    /**
     * Returns the current count and then increments it, so the first call yields 0.
     */
    public static final int getNextCollidableSequenceNumber() {
        return collidableSequence++;
    }
}
