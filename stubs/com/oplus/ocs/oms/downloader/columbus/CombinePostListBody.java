// Stand-in for one module entry of the split framework's combined module query.
package com.oplus.ocs.oms.downloader.columbus;

public class CombinePostListBody {

    private String code;
    private String version;

    public void setCode(String code) {
        this.code = code;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
