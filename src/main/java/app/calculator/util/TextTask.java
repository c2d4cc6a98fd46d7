/*
 * A Runnable that takes a text through withText, which returns a TextTask so the call can chain
 * straight into run().
 */
package app.calculator.util;

public interface TextTask extends Runnable {
  TextTask withText(String text);
}
