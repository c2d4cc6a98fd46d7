/*
 * Contract for registering classes, then looking up their maps and names singly, by numeric type,
 * or all at once, plus all keys.
 */
package classinfo;

import java.util.Map;

public interface ClassInfoProvider {
    void registerClasses(Class[] classArr);

    Map getMapOf(Class cls);

    String getNameOf(Class cls);

    String[] getNamesByType(int type);

    String[] getAllNames();

    String[] getAllKeys();
}
