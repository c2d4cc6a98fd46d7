/*
 * Holds only the editable factory. An EditText that uses it receives DisplayEditable instances, so
 * each replace on its text goes through DisplayEditable.replace, where the display decides whether
 * the input extends the text or starts it over.
 */
package util;

import android.text.Editable;
import android.text.SpannableStringBuilder;

import com.android.calculator2.ui.widget.ColorDisplay;

/**
 * Editing rules of the converter displays' text.
 */
public final class AnimationSettings {

    private AnimationSettings() {
    }

    /**
     * Gives a display's EditText editables that ask the display whether an insert continues the
     * current text (ColorDisplay.hasChanged); an insert that does not replaces the whole text.
     */
    public static class EditableFactory extends Editable.Factory {
        private final ColorDisplay display;

        public EditableFactory(ColorDisplay display) {
            this.display = display;
        }

        @Override
        public Editable newEditable(CharSequence source) {
            // Each call makes a new editable bound to the same display, so every text the EditText
            // holds is checked in the same way.
            return new DisplayEditable(source, display);
        }
    }

    private static class DisplayEditable extends SpannableStringBuilder {
        private final ColorDisplay display;
        /**
         * Marks that an outer replace is running, so calls made from inside super.replace skip the
         * check.
         */
        private boolean insideReplace;

        DisplayEditable(CharSequence source, ColorDisplay display) {
            super(source);
            this.display = display;
        }

        @Override
        public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
            // Nested calls (the whole-text replace below, span fix-ups) go straight through.
            if (insideReplace || display == null) {
                return super.replace(start, end, tb, tbstart, tbend);
            }
            insideReplace = true;
            try {
                // Only the inserted slice of tb is passed. Typing "5" after "12" asks about "5";
                // if the display answers false, start and end widen to 0..length and "12" becomes
                // "5".
                String delta = tb.subSequence(tbstart, tbend).toString();
                if (!display.hasChanged(delta)) {
                    start = 0;
                    end = length();
                }
                return super.replace(start, end, tb, tbstart, tbend);
            } finally {
                // finally resets the flag even if super.replace throws, so a failure does not
                // leave later edits unchecked.
                insideReplace = false;
            }
        }
    }
}
