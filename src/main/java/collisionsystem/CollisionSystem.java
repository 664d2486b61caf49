/*
 * Finds overlapping pairs by sweep and prune over two lists of the same items, one ordered by x
 * and one by y. go re-sorts both lists, records every pair whose x spans overlap in an
 * OverlapManager, then walks the y list and has the manager notify pairs that also overlap
 * vertically. cleanUp empties both lists.
 */
package collisionsystem;

public class CollisionSystem {

        private SortedList xIntervals;
        private SortedList yIntervals;
        private OverlapManager om;

        public CollisionSystem() {
            xIntervals = new SortedList( SortedList.HORIZ_DIR );
            yIntervals = new SortedList( SortedList.VERT_DIR );
            om = new OverlapManager();
        }


        public final void add(Collidable newItem) {
            xIntervals.add(newItem);
            yIntervals.add(newItem);
        }

        public  final void go() {
            ListNode i;
            ListNode j;
            xIntervals.resort();
            yIntervals.resort();
            // Checked after resort because resort unlinks hidden items and can empty the list.
            if (xIntervals.isEmpty()) {
                return;
            }
            om.zero();

            for (i=xIntervals.getFirst(); i.next !=null; i=i.next) {
                // The list ascends in x, so the first j starting at or past i's right edge ends
                // the scan. Example: i at x 0, width 16, records j at x 10 but stops at x 16, so
                // touching edges do not pair here.
                for (j=i.next; i.item.getX()+i.item.getWidth() > j.item.getX() ; j=j.next) {
                    om.add(i.item,j.item);
                    if (j.next==null) {
                        break;
                    }
                }
            }

            for (i=yIntervals.getFirst(); i.next !=null; i=i.next) {
                for (j=i.next; i.item.getY()+i.item.getHeight() > j.item.getY() ; j=j.next) {
                    // check reports only pairs recorded by the x pass, so a report means overlap
                    // on both axes.
                    om.check(i.item,j.item);
                    if (j.next==null) {
                        break;
                    }
                }
            }
        }
        public final void cleanUp() {
            xIntervals.zero();
            yIntervals.zero();
        }
    } // CollisionSystem
