/*
 * Makes a visible collidable rectangle anchored at the origin, sized by the constructor and tagged
 * type 5.
 */
package peltalix;

import collisionsystem.Collidable;

public class Screen extends Collidable {

	public static final int TYPE = 5;

	public Screen(int thewidth, int theheight) {
		visible = true;
		this.setWidth(thewidth);
		this.setHeight(theheight);
		this.setX(0);
		this.setY(0);
		this.type = TYPE;
	}
}
