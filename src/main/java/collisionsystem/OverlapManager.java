/*
 * Keeps a singly linked list of Collidable pairs that overlapped on x during a CollisionSystem
 * pass, then confirms pairs seen again on y and calls collides on both members. zero has to run
 * before each pass so pairs from an earlier pass are not matched.
 */
package collisionsystem;

    public class OverlapManager {

        private class OverlapNode {
            
            public Collidable first;
            public Collidable second;
            public OverlapNode next;

            public OverlapNode(Collidable thefirst, Collidable thesecond) {
                first = thefirst;
                second = thesecond;

            }
        } // OverlapNode
        private OverlapNode first;


        public OverlapManager() {
            zero();
        }

        public final void zero() {
            first = null;
        }

        // appends the pair to the end of the list
        public final void add(Collidable thefirst, Collidable thesecond) {
            OverlapNode ptr;

            if (first == null) {
                first = new OverlapNode(thefirst, thesecond);
                return;
            }
            ptr = first;
            // Walks to the tail on every add, so recording n pairs takes on the order of n squared
            // steps.
            while (ptr.next != null) {
                ptr = ptr.next;
            }
            ptr.next = new OverlapNode(thefirst, thesecond);
        }

        // notifies both objects if the pair was recorded, in either order
        public final void check(Collidable thefirst, Collidable thesecond) {
            OverlapNode ptr;

            if (first == null) {
                return;
            }

            ptr = first;
            while (true) {
                // Matches in either order using sequence-number equality; returning after the
                // first match means a pair stored twice still notifies once per call.
                if (((ptr.first.equals(thefirst) == true) && ptr.second.equals(thesecond) == true) ||
                    ((ptr.first.equals(thesecond) == true) && ptr.second.equals(thefirst) == true)) {

                    // Both sides are notified, so each collides override receives the other
                    // object.
                    thefirst.collides(thesecond);
                    thesecond.collides(thefirst);
                    
                    return;
                }
                if (ptr.next == null) {
                    break;
                }
                ptr = ptr.next;
            }
        }
    } // OverlapManager
