// Stand-in for the split framework's update info of one module: its installed version.
package com.oplus.oms.split.full.splitdownload;

public class SplitUpdateInfo {

    private final String moduleName;
    private final int versionCode;

    public SplitUpdateInfo(String moduleName, int versionCode) {
        this.moduleName = moduleName;
        this.versionCode = versionCode;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
