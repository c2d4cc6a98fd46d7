/*
 * Free bytes on the data directory's file system, computed as available blocks times block size.
 */
package util;

import android.os.Environment;
import android.os.StatFs;

public abstract class StorageUtils {

    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSizeLong = statFs.getBlockSizeLong();
        return statFs.getAvailableBlocksLong() * blockSizeLong;
    }
}
