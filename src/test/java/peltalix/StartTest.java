package peltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static peltalix.Phone.*;

import org.junit.Test;

/** The MIDlet as the phone starts it, on the level it loads itself. */
public class StartTest {

    @Test
    public void startShowsLevelOneThenItsGoldScores500() throws Exception {
        start();
        pause();
        assertEquals(0, get(game, "currentLevel"));
        assertEquals(Util.getX(7, 0), digger().getX());
        assertEquals(Util.getY(9, 0), digger().getY());
        assertEquals(0, score());
        assertEquals(3, get(digger(), "lives"));
        // Level 1 of classic.dat holds 11 emeralds and bags at (1,2) (3,5) (8,1) (9,8) (11,5).
        assertEquals(11, get(game, "emeraldsLeft"));
        int[][] bags = {{1, 2}, {3, 5}, {8, 1}, {9, 8}, {11, 5}};
        assertEquals(bags.length, game.getBags().length);
        for (int i = 0; i < bags.length; i++) {
            assertEquals(Util.getX(bags[i][0], 0), game.getBags()[i].getX());
        }
        // The bags resting on earth have not moved.
        assertEquals(Util.getY(2, 0), game.getBags()[0].getY());
        assertEquals(Util.getY(5, 0), game.getBags()[1].getY());

        // The bag at (8,1) falls three rows through its tunnel and lands as gold at (8,4).
        Bag bag = game.getBags()[2];
        for (int i = 0; i < 100 && !bag.isGold(); i++) {
            bag.doBag();
        }
        assertTrue(bag.isGold());
        assertEquals(Util.getY(4, 0), bag.getY());
        digger().setX(Util.getX(7, 0));
        digger().setY(Util.getY(4, 0));
        digger().setDirection(Util.DIR_RIGHT);
        int before = score();
        for (int i = 0; i < 5 && bag.isVisible(); i++) {
            step(1);
        }
        assertFalse(bag.isVisible());
        assertEquals(before + 500, score());
    }
}
