/*
 * Gives each Environment ordinal a case number: TEST maps to 1, and every other constant stays at
 * 0.
 */
package pelvonia;

import env.Environment;

public abstract class EnvironmentSwitchMap {
    public static final int[] $SwitchMap$env$Environment = new int[Environment.values().length];

    static {
        $SwitchMap$env$Environment[Environment.TEST.ordinal()] = 1;
    }
}
