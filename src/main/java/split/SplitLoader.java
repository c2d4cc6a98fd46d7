/*
 * Declares split operations: installation checks, version code lookup, class loader retrieval,
 * split loading and setting the log level.
 */
package split;

import android.content.Context;

import java.util.List;

public interface SplitLoader {
    boolean checkInstalled(Context context, List list);

    int getSplitVersionCode(Context context, String str);

    ClassLoader loadClassLoader(String str);

    void loadSplit(Context context, String str);

    void setLogLevel(int level);
}
