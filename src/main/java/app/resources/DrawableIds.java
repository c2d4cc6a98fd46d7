/*
 * Holds one drawable resource id constant, assigned in a static initializer.
 */
package app.resources;

public abstract class DrawableIds {
  public static final int abc_vector_test;

  static {
    abc_vector_test = 2131231525;
  }
}
