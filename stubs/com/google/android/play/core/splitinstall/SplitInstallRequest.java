// Stand-in for Play Core's split install request: the modules to install.
package com.google.android.play.core.splitinstall;

import com.oplus.oms.split.full.core.splitinstall.OplusSplitInstallRequest;

import java.util.ArrayList;
import java.util.List;

public class SplitInstallRequest extends OplusSplitInstallRequest {

    SplitInstallRequest(List<String> moduleNames) {
        super(moduleNames);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * This builder has no addLanguage, unlike Play Core's request builder.
     */
    public static class Builder {
        private final List<String> moduleNames = new ArrayList<>();

        Builder() {
        }

        public Builder addModule(String moduleName) {
            if (!moduleNames.contains(moduleName)) {
                moduleNames.add(moduleName);
            }
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(new ArrayList<>(moduleNames));
        }
    }
}
