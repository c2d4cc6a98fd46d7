/*
 * Subclass of t_2 that only passes false to the superclass constructor.
 */
package app.dispatch2;

import gf.t_2;

public final class NonBlockingDispatcher extends t_2 {
    public NonBlockingDispatcher() {
        super(false);
    }
}
