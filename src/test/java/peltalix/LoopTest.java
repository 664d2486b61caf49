/*
 * Runs the game on its own thread against the started MIDlet. Each test reloads a level through
 * Phone, resumes, presses a key and then polls with await until the loop reaches the expected
 * state, because the thread's timing is not under the test's control.
 */
package peltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static peltalix.Phone.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs that run through the game's own loop, driven by keys and the MIDlet's pause and start. */
public class LoopTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void arrowKeyDigsThroughEarthToTheFieldsEdge() throws Exception {
        // reload leaves the loop paused, so nothing moves until resume.
        reload(0);
        // Columns 0 to 2 of row 9 are earth on level 1.
        assertEquals(-1, game.getField(1, 9));
        resume();
        press(Canvas.LEFT);
        // The digger starts at column 7, and row 9's tunnel ends at column 3, so reaching column 0
        // means it dug columns 2 to 0 itself.
        await(() -> digger().getX() == Util.getX(0, 0) && !digger().isMoving());
        for (int h = 0; h <= 2; h++) {
            assertEquals(0, game.getField(h, 9) & 0x201f);
        }
    }

    @Test
    public void theLastEmeraldLoadsTheNextLevelAndTheEighthLeadsToTheFifth() throws Exception {
        // Level 1 has an emerald at (3,7), level 8 one at (8,1).
        takeTheLastEmeraldLeftOf(0, 4, 7);
        // Level indexes start at 0, so taking level 1's last emerald moves currentLevel to 1.
        await(() -> get(game, "currentLevel").equals(1));
        // The next level loads with 13 emeralds and the digger back at column 7.
        await(() -> get(game, "emeraldsLeft").equals(13) && digger().getX() == Util.getX(7, 0));
        takeTheLastEmeraldLeftOf(7, 9, 1);
        // From index 7 the next level is index 4, not 8.
        await(() -> get(game, "currentLevel").equals(4));
    }

    /**
     * Makes the emerald left of the digger the level's last: emeraldsLeft is forced to 1 and the
     * digger stands one cell to its right.
     */
    private static void takeTheLastEmeraldLeftOf(int lev, int h, int v) throws Exception {
        reload(lev);
        set(game, "emeraldsLeft", 1);
        place(digger(), h, v);
        resume();
        press(Canvas.LEFT);
    }

    @Test
    public void pauseAppFreezesTheGameAndStartAppLetsItGoOn() throws Exception {
        reload(0);
        resume();
        press(Canvas.LEFT);
        await(() -> digger().getX() < Util.getX(7, 0));
        pause();
        // penalty changes while the loop runs, so it shows whether cycles are passing.
        int penalty = (Integer) get(game, "penalty");
        int x = digger().getX();
        // A second spent paused must change neither penalty nor the digger's x.
        Thread.sleep(1000);
        assertEquals(penalty, get(game, "penalty"));
        assertEquals(x, digger().getX());
        resume();
        await(() -> !get(game, "penalty").equals(penalty));
    }

    @Test
    public void theViewFollowsTheDiggerRightWithinTheField() throws Exception {
        reload(0);
        place(digger(), 0, 3);
        resume();
        // Placed at column 0, the view starts unscrolled.
        await(() -> KitchenSink.xOffset == 0);
        press(Canvas.RIGHT);
        List<Integer> offsets = new ArrayList<Integer>();
        // add always returns true, so each poll records the current offset until the view reaches
        // its limit of 320 minus the canvas width.
        await(() -> offsets.add(KitchenSink.xOffset) && KitchenSink.xOffset == 320 - game.getWidth());
        // While the digger moves right the offset never goes back, and more than two samples show
        // it changed over several polls.
        for (int i = 1; i < offsets.size(); i++) {
            assertTrue(offsets.get(i) >= offsets.get(i - 1));
        }
        assertTrue(offsets.size() > 2);
    }
}
