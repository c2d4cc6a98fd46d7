/*
 * Immutable holder for a named module's label, include and exclude lists, and registry. The fields
 * are final, but the lists are stored as passed rather than copied.
 */
package module.config;

import java.util.List;

public final class ModuleConfig {

    public final String name;

    public final String label;
    public final List includes;
    public final List excludes;
    public final ModuleRegistry registry;

    public ModuleConfig(String name, String label, List includes, List excludes, ModuleRegistry registry) {
        this.name = name;
        this.label = label;
        this.includes = includes;
        this.excludes = excludes;
        this.registry = registry;
    }
}
