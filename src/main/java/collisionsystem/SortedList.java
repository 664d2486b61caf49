/*
 * Keeps Collidables in a singly linked list ordered ascending by one coordinate, chosen at
 * construction as HORIZ_DIR or VERT_DIR and read through getCoord. add inserts in order; resort
 * restores the order after items have moved and unlinks items whose visible flag is false, which
 * is how hidden objects leave collision checks. getFirst exposes the head so CollisionSystem can
 * walk the nodes directly.
 */
package collisionsystem;

    public class SortedList {
        
        public static int HORIZ_DIR = 0;
        public static int VERT_DIR = 1;

        private ListNode first;
        private int direction;

        public SortedList(int theDirection) {
            first = null;
            direction = theDirection;
        }

        public final void add(Collidable collidable) {
            ListNode ptr;

            if (first == null) {
                first = new ListNode(collidable);
                return;
            } else if (collidable.getCoord(direction) < first.item.getCoord(direction)) {
                // Strict less-than keeps a new item whose coordinate equals the head's behind the
                // head.
                first = new ListNode(collidable, first);
                return;
            } else {
                ptr = first;
                while (ptr.next != null) {
                    // Inserts before the first strictly greater coordinate, so equal coordinates
                    // keep insertion order; example: adding 5 to 3, 5, 7 gives 3, 5, 5, 7 with the
                    // new node third.
                    if (ptr.next.item.getCoord(direction) > collidable.getCoord(direction)) {
                        ptr.next = new ListNode(collidable, ptr.next);
                        return;
                    }
                    ptr = ptr.next;
                }
                ptr.next = new ListNode(collidable);
            }
        } // add

      public final void resort() {
            boolean sorted;
            ListNode ptr;
            ListNode previous;

            // With zero or one node there is nothing to order, so the method returns before any
            // visibility check runs.
            if (first == null) {
                return;
            }
            if (first.next == null) {
                return;
            }
            sorted = false;
            // Bubble sort over the links: each pass swaps adjacent out-of-order nodes, and passes
            // repeat until one makes no swap, which stays cheap when items moved only slightly
            // since the last call.
            while (sorted == false) {
                sorted = true;
                previous = null;
                ptr = first;
                while (ptr.next != null) {
                    // check if we need to delete that ptr, if not visible
                    // then the previous does not change
                    if (ptr.item.isVisible() == false) {
                        if(previous == null) {
                            first = ptr.next;
                        } else {
                            previous.next = ptr.next;
                        }
                        // previous stays where it is so the successor gets linked after the last
                        // kept node.
                        ptr = ptr.next;
                        continue;
                    }
                    // After a swap ptr is not advanced, so the larger item keeps moving toward the
                    // tail in the same pass; example: 5, 3, 4 becomes 3, 5, 4 and then 3, 4, 5.
                    if (ptr.item.getCoord(direction) > ptr.next.item.getCoord(direction)) {// swap
                        sorted = false;
                        ListNode temp;
                        temp = ptr.next;
                        if (previous == null) {
                            first = ptr.next;
                        } else {
                            previous.next = ptr.next;
                        }
                        ptr.next = ptr.next.next;
                        temp.next = ptr;
                        previous = temp;
                    } else {
                        previous = ptr;
                        ptr = ptr.next;
                    }
                }
                // made it to the end of the list
                if (ptr.item.isVisible() == false) {
                    // The inner loop leaves ptr on the last node without testing its visibility,
                    // so a hidden tail node is cut off here.
                    if (previous != null) {
                        previous.next = null;
                    } else {
                        first = null;
                    }
                }
            }
        } // resort

        public final void zero() {
            first = null;
        }

        public final boolean isEmpty() {
            if (first == null) {
                return true;
            } else {
                return false;
            }
        }

        public final ListNode getFirst() {
            return first;
        }
    } // SortedList
