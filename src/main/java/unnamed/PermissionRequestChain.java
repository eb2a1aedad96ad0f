/*
 * Links permission handlers into a singly linked chain, appending each new one at the tail, and
 * starts it by calling request on the head.
 */
package unnamed;

public final class PermissionRequestChain {

    public PermissionHandler head;
    private PermissionHandler tail;

    public PermissionRequestChain() {
    }

    public void addHandler(PermissionHandler handler) {
        if (head == null) {
            head = handler;
        }
        if (tail != null) {
            tail.next = handler;
        }
        tail = handler;
    }

    private void proceed() {
        head.request();
    }

}
