/*
 * Checks CollisionSystem with Box items that record every partner they are told about. It covers
 * which pairs go() reports, and how moving, hiding, showing, re-adding and cleanUp change the
 * passes that follow.
 */
package collisionsystem;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CollisionSystemTest {

    /**
     * Every Box is 16 wide and 15 high and keeps each Collidable passed to collides, in call
     * order, so a test can count and compare the reports.
     */
    static class Box extends Collidable {
        final List<Collidable> told = new ArrayList<Collidable>();

        Box(int x, int y) {
            setX(x);
            setY(y);
            setWidth(16);
            setHeight(15);
        }

        public void collides(Collidable other) {
            told.add(other);
        }
    }

    @Test
    public void anOverlappingPairIsToldOnceOnBothSidesAndTouchingBoxesAreNot() {
        CollisionSystem cs = new CollisionSystem();
        Box a = new Box(0, 0);
        Box b = new Box(10, 5);
        // b spans x 10 to 26, so touching starts exactly on b's right edge; edge contact is
        // expected to report nothing.
        Box touching = new Box(26, 5);
        Box besideOnY = new Box(5, 40);
        // Items go in out of x order, yet the pass still yields exactly one report on each side of
        // a and b.
        cs.add(touching);
        cs.add(a);
        cs.add(b);
        cs.add(besideOnY);
        cs.go();
        assertEquals(1, a.told.size());
        assertEquals(b, a.told.get(0));
        assertEquals(1, b.told.size());
        assertEquals(a, b.told.get(0));
        assertEquals(0, touching.told.size());
        assertEquals(0, besideOnY.told.size());
    }

    @Test
    public void movedItemsAreResortedHiddenOnesDropOutAndCleanUpEmpties() {
        CollisionSystem cs = new CollisionSystem();
        Box a = new Box(0, 0);
        Box b = new Box(100, 0);
        Box c = new Box(200, 0);
        cs.add(a);
        cs.add(b);
        cs.add(c);
        cs.go();
        assertEquals(0, a.told.size() + b.told.size() + c.told.size());
        // a passes b and lands on c: the lists are in a new order.
        a.setX(205);
        cs.go();
        assertEquals(c, a.told.get(0));
        assertEquals(a, c.told.get(0));
        // Once c is hidden, its overlap with a is no longer reported.
        c.hide();
        cs.go();
        assertEquals(1, a.told.size());
        // Showing c again does not bring it back into the pass, though it still overlaps a.
        c.show();
        cs.go();
        assertEquals(1, a.told.size());
        cs.add(c);
        // After cleanUp, go() reports no pair, although c was just added again.
        cs.cleanUp();
        cs.go();
        assertEquals(1, a.told.size());
        // Every item hidden: the resort empties the lists and go() has nothing to pair.
        cs.add(a);
        cs.add(c);
        a.hide();
        c.hide();
        cs.go();
        assertEquals(1, a.told.size());
    }
}
