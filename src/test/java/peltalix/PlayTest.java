/*
 * Checks play rules on level 1 while the loop thread stays paused. Each test reloads the level,
 * often holds baddies back, sets positions or fields directly and presses keys. It then advances
 * the game with step, or by calling one character's own update, and compares positions, states,
 * score and lives cycle by cycle.
 */
package peltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static peltalix.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of play on level 1, stepped by hand while the MIDlet is paused. Level 1 of classic.dat:
 * row 9 is tunnel from column 3 to 12, emeralds stand at (2,7) and (3,7), bags at (1,2) (3,5)
 * (8,1) (9,8) (11,5), of which (8,1) and (11,5) sit over two open cells and (9,8) over one.
 */
public class PlayTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    private static void noBaddies() throws Exception {
        set(game, "nextBaddyTime", 1 << 30);
    }

    private static int lives() throws Exception {
        return (Integer) get(digger(), "lives");
    }

    @Test
    public void steeringTurnsOnlyWhereAlignedAndTheSameKeyStops() throws Exception {
        reload(0);
        press(Canvas.LEFT);
        // Two cycles left of the start, the UP press arrives between columns, so the next cycle
        // still goes left, to x 140 on row 9.
        step(2);
        press(Canvas.UP);
        step(1);
        assertEquals(140, digger().getX());
        assertEquals(Util.getY(9, 0), digger().getY());
        // Two more cycles reach column 6 exactly; only then does the waiting UP act, moving 3
        // pixels in one cycle.
        step(2);
        assertEquals(Util.getX(6, 0), digger().getX());
        step(1);
        assertEquals(Util.getY(9, 0) - 3, digger().getY());
        // Pressing the direction already held stops the digger where it is.
        press(Canvas.UP);
        step(3);
        assertEquals(Util.getY(9, 0) - 3, digger().getY());
        assertFalse(digger().isMoving());
    }

    @Test
    public void emeraldsScoreWithAnOctaveBonusAndALifeEvery20000() throws Exception {
        reload(0);
        noBaddies();
        // Row 0 of emeraldField, indexed h + 15v, gets emeralds in columns 3 to 10, in the
        // digger's path from column 11.
        boolean[] emeralds = (boolean[]) get(game, "emeraldField");
        for (int h = 3; h <= 10; h++) {
            emeralds[h] = true;
        }
        place(digger(), 11, 0);
        int start = score();
        press(Canvas.LEFT);
        step(2);
        // Moving left from column 11, the first emerald is taken on the second cycle.
        assertEquals(start + 25, score());
        step(35);
        // Eight emeralds in a row: 8 × 25 = 200 plus a 250 bonus.
        assertEquals(start + 8 * 25 + 250, score());

        // Sets the score to 19975, so the next 25 crosses 20000.
        digger().getScore().add(20000 - 25 - score(), digger());
        assertEquals(3, lives());
        step(10);
        // The ten cycles earn that 25, reaching exactly 20000 and a fourth life.
        assertEquals(20000, score());
        assertEquals(4, lives());
        // Ten more thresholds are crossed, yet lives end at 9.
        for (int i = 0; i < 10; i++) {
            digger().getScore().add(20000, digger());
        }
        assertEquals(9, lives());
    }

    @Test
    public void pushedBagsSlideAndStopAtTheWallAndAtABlockedBag() throws Exception {
        reload(0);
        noBaddies();
        Bag wallward = game.getBags()[0];
        Bag pushed = game.getBags()[1];
        // Bag 0 stays at (1,2); bag 1 is moved to (2,2), right beside it, with the digger at (3,2)
        // pushing left.
        place(pushed, 2, 2);
        place(digger(), 3, 2);
        press(Canvas.LEFT);
        step(3);
        assertTrue(pushed.getX() < Util.getX(2, 0));
        step(60);
        // The pushed bag drives bag 0 to the wall at column 0 and stops against it at column 1.
        // The digger is held at offset 16 of column 1 or further right, and the bag stays on row
        // 2.
        assertEquals(Util.getX(0, 0), wallward.getX());
        assertEquals(Util.getX(1, 0), pushed.getX());
        assertTrue(digger().getX() >= Util.getX(1, 16));
        assertEquals(Util.getY(2, 0), pushed.getY());
    }

    @Test
    public void bagsWobbleFallLandAsGoldThatGoesAndSquashBaddies() throws Exception {
        reload(0);
        noBaddies();
        // Bag 3 at (9,8) has one open cell below it; bag 2 at (8,1) has two.
        Bag oneRow = game.getBags()[3];
        Bag gold = game.getBags()[2];
        step(1);
        // On the first cycle the unsupported bag starts wobbling, and after 15 more it still
        // stands at row 8.
        assertEquals(Bag.BAG_WOBBLING, get(oneRow, "state"));
        step(15);
        assertEquals(Util.getY(8, 0), oneRow.getY());
        step(1);
        // It then falls and reaches row 9 five cycles later; a one-row fall leaves it a bag.
        assertTrue(oneRow.isFalling());
        step(5);
        assertEquals(Util.getY(9, 0), oneRow.getY());
        assertFalse(oneRow.isGold());
        step(5);
        // By now bag 2 has fallen three rows and turned to gold at row 4.
        assertTrue(gold.isGold());
        assertEquals(Util.getY(4, 0), gold.getY());
        // Counting from here, the gold is still there after getGoldTime() - 2 cycles and gone
        // after one more.
        step(game.getGoldTime() - 2);
        assertTrue(gold.isVisible());
        step(1);
        assertFalse(gold.isVisible());

        reload(0);
        noBaddies();
        // Bag 4 at (11,5) stands over two open cells, the baddy waits below at (11,7), and doBag
        // is called directly so only the bag moves.
        Bag squasher = game.getBags()[4];
        Baddy baddy = game.getBaddies()[0];
        baddy.arrive();
        place(baddy, 11, 7);
        int before = score();
        for (int i = 0; i < 100 && baddy.isAlive(); i++) {
            squasher.doBag();
        }
        assertFalse(baddy.isAlive());
        // The squashed baddy leaves the screen within 100 cycles, and the score gains 250.
        for (int i = 0; i < 100 && baddy.isVisible(); i++) {
            step(1);
        }
        assertFalse(baddy.isVisible());
        assertEquals(before + 250, score());
    }

    @Test
    public void fireShootsAheadExplodesInEarthKillsABaddyAndWaitsToRecharge() throws Exception {
        reload(0);
        noBaddies();
        Fire fire = digger().getFire();
        press(Canvas.FIRE);
        // At start the digger faces right, so the shot goes right and firing stays blocked while
        // it flies.
        step(1);
        assertTrue(fire.isAlive());
        assertEquals(Util.DIR_RIGHT, fire.getDirection());
        assertFalse(digger().canFire());
        // A second FIRE during the flight does not restart it: after two cycles the shot is 24
        // pixels right of column 7.
        press(Canvas.FIRE);
        step(1);
        assertEquals(Util.getX(7, 0) + 24, fire.getX());
        // cycles counts the steps since the shot, so when the loop ends it holds the step on which
        // the shot died.
        int cycles = 2;
        for (; cycles < 42 && fire.isAlive(); cycles++) {
            step(1);
        }
        // Row 9 is tunnel up to column 12; the earth of column 13 begins at x 272.
        assertFalse(fire.isAlive());
        assertTrue(fire.getX() >= Util.getX(12, 0) && fire.getX() <= Util.getX(13, 0));
        // Recharging counts down 3 * 1 + 61 updates on level 1; the 65th from the shot ends it.
        step(64 - cycles);
        assertFalse(digger().canFire());
        step(1);
        assertTrue(digger().canFire());

        Baddy baddy = game.getBaddies()[0];
        baddy.arrive();
        // Inside row 9's tunnel the baddy is in the recharged shot's way.
        place(baddy, 11, 9);
        int before = score();
        press(Canvas.FIRE);
        for (int i = 0; i < 40 && baddy.isVisible(); i++) {
            step(1);
        }
        assertFalse(baddy.isVisible());
        assertEquals(before + 250, score());
    }

    @Test
    public void baddiesArriveInTurnHeadForTheDiggerAndTurnHobbin() throws Exception {
        reload(0);
        Baddy[] baddies = game.getBaddies();
        step(10);
        // No baddy shows in the first 10 cycles; the first appears on the 11th, at (14,0).
        assertFalse(baddies[0].isVisible());
        step(1);
        assertTrue(baddies[0].isVisible());
        assertEquals(Util.getX(14, 0), baddies[0].getX());
        assertEquals(Util.getY(0, 0), baddies[0].getY());
        boolean reached = false;
        boolean hobbin = false;
        // Runs up to 3000 cycles, until some live baddy has touched the digger and one has been
        // seen in state 25.
        for (int i = 0; i < 3000 && !(reached && hobbin); i++) {
            step(1);
            int onScreen = 0;
            for (Baddy b : baddies) {
                if (b.isVisible()) {
                    onScreen++;
                }
                // Checked every cycle: a live baddy in state 28 only ever stands in a cell whose
                // 0x2000 bit is clear.
                if (b.isAlive() && get(b, "state").equals(28)) {
                    int field = game.getField(Util.getH(b.getX()), Util.getV(b.getY()));
                    assertEquals(0, field & 0x2000);
                }
                reached |= b.isAlive() && b.checkCollides(digger());
                hobbin |= get(b, "state").equals(25);
            }
            assertTrue(onScreen <= 3);
        }
        assertTrue(reached);
        assertTrue(hobbin);
    }

    @Test
    public void allBaddiesArrivedBringsTheBonusThatScares() throws Exception {
        reload(0);
        Baddy baddy = game.getBaddies()[0];
        // With no bonus running, a new baddy at (14,4) turns left, toward the digger at its start
        // (7,9).
        assertEquals(Util.DIR_LEFT, turnAtTheJunctionRightOfRow4(baddy));
        baddy.hide();

        Bonus bonus = (Bonus) get(game, "bonus");
        // Killing every live baddy each cycle lets the rest arrive in turn; the bonus shows once
        // nextBaddy has reached 6.
        for (int i = 0; i < 1000 && !bonus.isVisible(); i++) {
            step(1);
            for (Baddy b : game.getBaddies()) {
                if (b.isAlive()) {
                    b.kill();
                }
            }
        }
        assertTrue(bonus.isVisible());
        assertEquals(6, get(game, "nextBaddy"));

        // Touching the bonus at (14,0) scores 1000 and starts bonus mode.
        place(digger(), 14, 0);
        int before = score();
        step(1);
        assertEquals(before + 1000, score());
        assertTrue(game.isBonusMode());

        place(digger(), 7, 9);
        // In bonus mode the same junction sends the baddy up, away from the digger.
        assertEquals(Util.DIR_UP, turnAtTheJunctionRightOfRow4(baddy));
    }

    /**
     * The way a new baddy takes from (14,4), with the digger at (7,9): left is toward it, up away.
     * Seed 1 keeps the random swap of preferences out.
     */
    private static int turnAtTheJunctionRightOfRow4(Baddy baddy) {
        baddy.arrive();
        place(baddy, 14, 4);
        Util.setSeed(1);
        for (int i = 0; i < 6; i++) {
            baddy.doAI();
        }
        return baddy.getDirection();
    }

    @Test
    public void eatFieldClearsTheSliceAheadAndTheUndugBitWithTheLast() throws Exception {
        reload(0);
        int x = Util.getX(3, 0);
        int y = Util.getY(7, 0);
        // The masks are 16 bits wide, so the first bite also clears the bits above 15.
        game.eatField(x, y, Util.DIR_RIGHT);
        assertEquals(0xFFFF & ~1, game.getField(4, 7));
        // After five bites right, at offsets 0 to 16, all of 0x201f is clear in cell (4,7).
        for (int xr = 4; xr < 20; xr += 4) {
            game.eatField(x + xr, y, Util.DIR_RIGHT);
        }
        assertEquals(0, game.getField(4, 7) & 0x201f);
        // A bite in another direction clears one bit in the cell ahead: bit 4 going left, bit 11
        // going up, bit 8 going down from 6 pixels lower.
        game.eatField(x, y, Util.DIR_LEFT);
        assertEquals(0xFFFF & ~(1 << 4), game.getField(2, 7));
        game.eatField(x, y, Util.DIR_UP);
        assertEquals(0xFFFF & ~(1 << 11), game.getField(3, 6));
        game.eatField(x, y + 6, Util.DIR_DOWN);
        assertEquals(0xFFFF & ~(1 << 8), game.getField(3, 8));
    }

    @Test
    public void hitEmeraldTouchesThenTakesAtTheOffsetsOfEachDirection() throws Exception {
        reload(0);
        // hitEmerald(h, v, xr, yr, dir) returns true only when it takes an emerald, not when the
        // offset only touches one or the emerald is gone.
        int left = (Integer) get(game, "emeraldsLeft");
        // Moving right, the emerald at (2,7) is in the next cell from column 1.
        assertFalse(game.hitEmerald(1, 7, 8, 0, Util.DIR_RIGHT));
        assertEquals(left, get(game, "emeraldsLeft"));
        assertTrue(game.hitEmerald(1, 7, 12, 0, Util.DIR_RIGHT));
        // The emerald at (2,7) is already taken, so a second try fails.
        assertFalse(game.hitEmerald(1, 7, 12, 0, Util.DIR_RIGHT));
        // Moving left, (3,7) is touched at offset 16 and taken at 12.
        assertFalse(game.hitEmerald(3, 7, 16, 0, Util.DIR_LEFT));
        assertTrue(game.hitEmerald(3, 7, 12, 0, Util.DIR_LEFT));
        // Moving down into (0,6) from row 5, and up into (13,1) from below.
        assertFalse(game.hitEmerald(0, 5, 0, 3, Util.DIR_DOWN));
        assertTrue(game.hitEmerald(0, 5, 0, 6, Util.DIR_DOWN));
        assertFalse(game.hitEmerald(13, 1, 0, 12, Util.DIR_UP));
        assertTrue(game.hitEmerald(13, 1, 0, 9, Util.DIR_UP));
        // Four takes, four fewer emeralds.
        assertEquals(left - 4, get(game, "emeraldsLeft"));
    }
}
