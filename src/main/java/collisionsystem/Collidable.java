/*
 * Holds an axis-aligned box (integer x, y, width, height) and a visibility flag for the collision
 * package. Index 0 of coord and dimension is the horizontal axis and index 1 the vertical, which
 * matches the direction values SortedList passes to getCoord. Each instance takes a sequence
 * number from a shared static counter, and equals compares only that number. Subclasses override
 * collides to react when CollisionSystem reports an overlap.
 */
package collisionsystem;

public class Collidable {

  /**
   * Each constructor call takes the current value and then increments it, so instances get numbers
   * in creation order.
   */
  protected static int nextCollisionSequenceNumber = 0;
  
  /**
   * @return the type
   */
  public final int getType() {
    return type;
  }

  protected int [] coord;
  protected int [] dimension;
  protected boolean visible;
  protected int type;

  protected int sequenceNumber = -1; // unique instance identifier used in OverlapNode comparisons

  public Collidable() {
    sequenceNumber = nextCollisionSequenceNumber++;
    coord = new int[2];
    dimension = new int[2];
    visible = true;
  }

  public final int getX() {
    return coord[0];
  }

  public final int getY() {
    return coord[1];
  }

  public final void setX(int x) {
    coord[0] = x;
  }

  public final void setY(int y) {
    coord[1] = y;
  }

  public final int getCoord(int direction) {
    return coord[direction];
  }

  public int getWidth() {
    return dimension[0];
  }

  public int getHeight() {
    return dimension[1];
  }

  public final void setWidth(int w) {
    dimension[0] = w;
  }

  public final void setHeight(int h) {
    dimension[1] = h;
  }

  public final boolean isVisible() {
    return visible;
  }

  /**
   * Defaults to the visibility flag; Baddy overrides it with a state-based test.
   */
  public boolean isAlive() {
    return visible;
  }

  public final void hide() {
    visible = false;
  }
  
  public void show() {
    visible = true;
  }
  

  /**
   * Compares two collidables by their sequence number.
   */
  public final boolean equals(Collidable other) {
    // This overloads rather than overrides Object.equals, so it is picked only when the argument's
    // static type is Collidable.
    if (sequenceNumber == other.sequenceNumber) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * Collision handler; does nothing unless overridden by child classes.
   */
  public void collides(Collidable other) {
    
  }
  
  public final boolean checkCollides(Collidable other) {
    
    // Edges are inclusive: with this box at x 0, width 10, another box at x 10 fails the
    // greater-than test and still counts as overlapping.
    if (!(other.getY() + other.getHeight() < getY())) {
      if (!(other.getY() > getY() + getHeight())) {
        if (!(other.getX() + other.getWidth() < getX())) {
          if (!(other.getX() > getX() + getWidth())) {
            return true;
          }
        }
      }
    }
    
    return false;
  }
  


}
