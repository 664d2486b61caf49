/*
 * The digger's shot. create places it at the digger's leading edge and registers it in the
 * collision system. Each frame, doFire moves it 7 pixels vertically or 8 horizontally and samples
 * background pixels ahead of it, switching to the explosion state on any non-black pixel or, when
 * moving vertically, at the edge of the play area. The explosion frames then run through draw
 * until currentFrame reaches 2, and the shot is hidden. Overlapping a baddy shoots the baddy and
 * explodes the shot, and screen overlaps draw it.
 */
package peltalix;

import collisionsystem.Collidable;
import collisionsystem.CollisionSystem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fire extends Collidable {

    public static final int TYPE = 4;
    // direction: 0 right, 3 up, 6 left, 9 down
    private int direction;
    // 45 while flying, 48 while exploding
    private int state;
    /**
     * Animation counter added to state when drawing; explode sets it to 4 to start the explosion
     * countdown.
     */
    private int currentFrame;
    private CollisionSystem cs = null;
    private Graphics g = null;
    private GraphicsEngine ge = null;

    public Fire() {

        setHeight(7);
        setWidth(8);

        cs = KitchenSink.getCollisionSystem();
        g = KitchenSink.graphics;
        ge = KitchenSink.getGraphicsEngine();
        this.type = TYPE;
    }

    /**
     * The offsets put the shot at the side the digger faces; for example, firing right from (72,
     * 40) starts it at (80, 44). The shot is added to the collision system on every call.
     */
    public final void create(int dx, int dy, int dir) {

        direction = dir;
        visible = true;
        cs.add(this);
        state = GraphicsEngine.FIRE;
        currentFrame = 0;

        switch (direction) {
            case Util.DIR_RIGHT:
                setX(dx + 8);
                setY(dy + 4);
                break;
            case Util.DIR_LEFT:
                setX(dx);
                setY(dy + 4);
                break;
            case Util.DIR_UP:
                setX(dx + 4);
                setY(dy);
                break;
            case Util.DIR_DOWN:
                setX(dx + 4);
                setY(dy + 8);
                break;
        }

    }

    public final void draw() {
        // The counter cycles through 0 to 2; for example, after explode sets 4, the first draw
        // makes it 5 % 3 = 2.
        currentFrame++;
        currentFrame %= 3;

        ge.draw(g, state + currentFrame, getX() - KitchenSink.xOffset, getY() - KitchenSink.yOffset);
    }

    public final void doFire(Image background) {
        if (!visible) {
            return;
        }

        if (state == GraphicsEngine.EXPLOSION) {
            // With currentFrame at 2, one explosion frame has been drawn, so the next doFire hides
            // the shot.
            if (currentFrame == 2) {
                visible = false;
                System.out.println("Hide fire");
            }
            return;
        }

        // pixels ahead of the fire; any non-black pixel makes it explode
        int[] data = new int[10];

        switch (direction) {
            case Util.DIR_UP:
                setY(getY() - 7);
                // At the top limit of 4, the shot is clamped there and explodes.
                if (getY() <= 4) {
                    setY(4);
                    explode();
                } else {

                    // Samples a 10-pixel column at x + 4 starting 4 pixels above the new y.
                    // Scanning from i = 9 upward finds the hit nearest the shot, and y is moved by
                    // i - 2; for example, a hit at i = 9 moves it down by 7.
                    background.getRGB(data, 0, 1, getX() + 4, getY() - 4, 1, 10);
                    for (int i = 9; i >= 0; i--) {
                        if ((data[i] & 0x00FFFFFF) != 0) {
                            explode();
                            setY(getY() + i - 2);
                            break;
                        }
                    }
                }
                break;

            case Util.DIR_DOWN:
                setY(getY() + 7);
                // The lower limit is the background height minus 12.
                if (getY() >= (background.getHeight() - 12)) {
                    setY(background.getHeight() - 12);
                    explode();
                } else {
                    // Scans 10 pixels downward from the new y, and the first hit moves the shot
                    // back by 8 - i.
                    background.getRGB(data, 0, 1, getX() + 4, getY(), 1, 10);
                    for (int i = 0; i < 10; i++) {
                        if ((data[i] & 0x00FFFFFF) != 0) {
                            explode();
                            setY(getY() - 8 + i);
                            break;
                        }
                    }

                }

                break;
            case Util.DIR_RIGHT:
                setX(getX() + 8);

                // Scans 8 pixels to the right starting at the new x, and the first hit moves x
                // back by 10 - i.
                background.getRGB(data, 0, 8, getX(), getY() + 4, 8, 1);
                for (int i = 0; i < 8; i++) {
                    if ((data[i] & 0x00FFFFFF) != 0) {
                        explode();
                        setX(getX() - 10 + i);
                        break;
                    }
                }
                break;

            case Util.DIR_LEFT:
                setX(getX() - 8);

                // Scans 10 pixels starting 2 left of the new x, from the right end, so the hit
                // nearest the shot is found first.
                background.getRGB(data, 0, 10, getX() - 2, getY() + 4, 10, 1);
                for (int i = 9; i >= 0; i--) {
                    if ((data[i] & 0x00FFFFFF) != 0) {
                        explode();
                        setX(getX() + i + 2);
                        break;
                    }
                }

                break;

        }
    }

    public final void collides(Collidable other) {
        switch (other.getType()) {
            case Baddy.TYPE:
                collidesBaddy((Baddy) other);
                break;

            case Screen.TYPE:
                draw();
                break;

            default:
                break;
        }
    }

    public final void collidesBaddy(Baddy thebaddy) {
        // Only a live baddy is shot.
        if (thebaddy.isAlive()) {
            thebaddy.shoot();
        }

        // An explosion already under way is not restarted, so its countdown is not reset.
        if (state != GraphicsEngine.EXPLOSION) {
            explode();
        }
    }

    public final void explode() {
        state = GraphicsEngine.EXPLOSION;
        currentFrame = 4;
    }

    /**
     * True only while the shot is still flying and visible.
     */
    public final boolean isAlive() {

        if (state == GraphicsEngine.FIRE && visible) {
            return true;
        }
        return false;
    }

    public final int getDirection() {
        return direction;
    }
}
