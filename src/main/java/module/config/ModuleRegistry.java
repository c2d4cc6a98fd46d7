/*
 * Wraps an insertion-ordered map of modules, stored as passed, not copied.
 */
package module.config;

import java.util.LinkedHashMap;

public final class ModuleRegistry {

    public final LinkedHashMap modules;

    public ModuleRegistry(LinkedHashMap modules) {
        this.modules = modules;
    }
}
