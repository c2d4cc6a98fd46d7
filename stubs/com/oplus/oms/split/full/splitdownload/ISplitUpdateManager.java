// Stand-in for the split framework's update manager interface: what it knows about a module.
package com.oplus.oms.split.full.splitdownload;

public interface ISplitUpdateManager {

    /** Update info of the module, or null when nothing is known about it. */
    SplitUpdateInfo getSplitUpdateInfo(String moduleName);
}
