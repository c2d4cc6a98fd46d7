// Stand-in for the split framework's combined module query body (posted as JSON): the device
// and, per module, its code and wanted version.
package com.oplus.ocs.oms.downloader.columbus;

import java.util.List;

public class CombinePostBody {

    private String brand;
    private String colorOsVersionCode;
    private String lang;
    private String mobile;
    private int os;
    private String region;
    private List<CombinePostListBody> appInfoROList;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setColorOsVersionCode(String colorOsVersionCode) {
        this.colorOsVersionCode = colorOsVersionCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAppInfoROList(List<CombinePostListBody> appInfoROList) {
        this.appInfoROList = appInfoROList;
    }
}
