// Stand-in for the split framework's combined module query answer (read from JSON): one entry per
// module found.
package com.oplus.ocs.oms.downloader.columbus;

import java.util.List;

public class CombinePostResult {

    private List<DownLoadInfo> data;

    public List<DownLoadInfo> getData() {
        return data;
    }
}
