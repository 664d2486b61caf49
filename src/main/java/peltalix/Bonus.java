/*
 * Bonus sprite fixed at grid column 14, row 0. It starts hidden and out of the collision system
 * until show adds it; after that, each screen overlap reported by the collision system draws it,
 * and the digger tells the game when it touches it.
 */
package peltalix;

import collisionsystem.Collidable;
import collisionsystem.CollisionSystem;

import javax.microedition.lcdui.Graphics;

public class Bonus extends Collidable {

    public static final int TYPE = 3;
    private GraphicsEngine ge;
    private Graphics g;
    private CollisionSystem cs;


    public Bonus() {


        setX(Util.getX(14, 0));
        setY(Util.getY(0, 0));
        setWidth(16);
        setHeight(15);

        visible = false;
        type = TYPE;
        g = KitchenSink.graphics;
        ge = KitchenSink.getGraphicsEngine();
        cs = KitchenSink.getCollisionSystem();

    }

    /**
     * Makes the bonus visible and adds it to the collision system; only from this point can it be
     * drawn or touched.
     */
    public final void show() {
        visible = true;
        cs.add(this);
    }

    public final void collides(Collidable other) {
        switch(other.getType()) {
            // default behaviour is nothing

            case Screen.TYPE:
                draw();
                break;
        }

    }

    public final void draw() {
        ge.draw(g, GraphicsEngine.BONUS, getX() - KitchenSink.xOffset, getY() - KitchenSink.yOffset);
    }
}
