/*
 * Node for doubly linked edge lists, holding a body and a transform.
 */
package physics;

import dynamics.Transform;

public class ListEdge {

    public Body body = null;
    public Transform shape = null;
    public ListEdge prev = null;
    public ListEdge next = null;

    public ListEdge() {
    }
}
