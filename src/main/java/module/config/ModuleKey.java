/*
 * Immutable pair of group and artifact strings, set once by the constructor.
 */
package module.config;

public class ModuleKey {

    public final String group;

    public final String artifact;

    public ModuleKey(String group, String artifact) {
        this.group = group;
        this.artifact = artifact;
    }
}
