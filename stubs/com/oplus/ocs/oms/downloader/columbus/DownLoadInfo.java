// Stand-in for one module entry of the split framework's combined module query answer: the
// module's code, and the module name the app matches it to.
package com.oplus.ocs.oms.downloader.columbus;

public class DownLoadInfo {

    private String code;
    private String splitName;

    public String getCode() {
        return code;
    }

    public void setSplitName(String splitName) {
        this.splitName = splitName;
    }
}
