/*
 * Singly linked node holding one Collidable; SortedList chains these into its ordered lists,
 * ending with a null next.
 */
package collisionsystem;

    public class ListNode {
        
        public ListNode next;
        public Collidable item;

        public ListNode(Collidable theitem) {
            item = theitem;
            next = null;
        }

        public ListNode(Collidable theitem, ListNode thenext) {
            item = theitem;
            next = thenext;

        }
    } // ListNode
