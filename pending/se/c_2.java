/*
 * Adds no members; names ee.c_2 in full because it shares this interface's simple name.
 */
package se;

public interface c_2 extends ee.c_2 {
}
