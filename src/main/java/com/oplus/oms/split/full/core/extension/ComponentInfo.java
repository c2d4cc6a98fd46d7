/*
 * Holds a constant naming an Application class by its fully qualified name.
 */
package com.oplus.oms.split.full.core.extension;

public class ComponentInfo {

    /**
     * `Application' of breeno.
     */
    public static final String breeno_APPLICATION = "com.calculator.breeno.BreenoApplication";

}
