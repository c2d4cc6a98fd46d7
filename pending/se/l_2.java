/*
 * Declares a one-argument invoke returning Object, on top of ee.c_2.
 */
package se;

import ee.c_2;

public interface l_2 extends c_2 {
    Object invoke(Object obj);
}
