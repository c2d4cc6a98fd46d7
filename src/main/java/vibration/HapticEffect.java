/*
 * Immutable value holding a vibration type, built through Builder; VibrationHelper reads the type
 * to pick the platform effect.
 */
package vibration;

/**
 * A short key-press vibration. The type picks the waveform: TYPE_DEFAULT is the light click of a
 * keypad key, TYPE_HEAVY a stronger one for long presses.
 */
public final class HapticEffect {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_HEAVY = 1;

    private final int type;

    private HapticEffect(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static final class Builder {
        /**
         * Starts at TYPE_DEFAULT; setType stores any int without a check, and VibrationHelper
         * treats every value except TYPE_HEAVY as the light click.
         */
        private int type = TYPE_DEFAULT;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public HapticEffect build() {
            return new HapticEffect(type);
        }
    }
}
