/*
 * Adds no members; only marks a subtype of the imported ee.c_2.
 */
package se;

import ee.c_2;

public interface b_2 extends c_2 {
}
