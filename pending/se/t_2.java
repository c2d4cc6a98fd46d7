/*
 * Adds no members; only marks a subtype of the imported ee.c_2.
 */
package se;

import ee.c_2;

public interface t_2 extends c_2 {
}
