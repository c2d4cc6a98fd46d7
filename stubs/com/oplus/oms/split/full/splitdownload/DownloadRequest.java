// Stand-in for the split framework's download request: one module to download, its current
// version ("<version>@<versionCode>"), its size and extra values keyed by name.
package com.oplus.oms.split.full.splitdownload;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadRequest {

    private final String moduleName;
    private final String currentVersion;
    private final long totalBytes;
    private final Map<String, String> extras;

    public DownloadRequest(String moduleName, String currentVersion, long totalBytes, Map<String, String> extras) {
        this.moduleName = moduleName;
        this.currentVersion = currentVersion;
        this.totalBytes = totalBytes;
        this.extras = extras != null ? new HashMap<>(extras) : Collections.emptyMap();
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /** The extra value, or null. */
    public String getExtra(String key) {
        return extras.get(key);
    }
}
