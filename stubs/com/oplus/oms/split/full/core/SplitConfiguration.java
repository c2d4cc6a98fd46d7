// Stand-in for the split framework's configuration: how modules are confirmed, downloaded,
// updated and loaded. The stand-in uses the confirmation screen and the downloader; the other
// settings are taken and not used.
package com.oplus.oms.split.full.core;

import com.oplus.ocs.oms.downloader.OmsDownloader;
import com.oplus.ocs.oms.downloader.SplitUpdateManager;

import java.util.List;

public class SplitConfiguration {

    private final Class<?> obtainUserConfirmationClass;
    private final OmsDownloader downloader;

    private SplitConfiguration(Builder builder) {
        obtainUserConfirmationClass = builder.obtainUserConfirmationClass;
        downloader = builder.downloader;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The activity (an ObtainUserConfirmationDialog) that asks the user before a download. */
    public Class<?> getObtainUserConfirmationClass() {
        return obtainUserConfirmationClass;
    }

    public OmsDownloader getDownloader() {
        return downloader;
    }

    public static class Builder {
        private Class<?> obtainUserConfirmationClass;
        private OmsDownloader downloader;

        Builder() {
        }

        public Builder obtainUserConfirmationClass(Class<? extends ObtainUserConfirmationDialog> value) {
            obtainUserConfirmationClass = value;
            return this;
        }

        public Builder downloader(OmsDownloader value) {
            downloader = value;
            return this;
        }

        public Builder updateManager(SplitUpdateManager value) {
            return this;
        }

        public Builder netWorkingType(int value) {
            return this;
        }

        public Builder queryStartUp(boolean value) {
            return this;
        }

        public Builder splitLoadMode(int value) {
            return this;
        }

        /** Processes the modules load in; null for all. */
        public Builder workProcesses(List<String> value) {
            return this;
        }

        public Builder localFirst(boolean value) {
            return this;
        }

        public Builder updateTimeByHours(int value) {
            return this;
        }

        public Builder customProvider(Object value) {
            return this;
        }

        public SplitConfiguration build() {
            return new SplitConfiguration(this);
        }
    }
}
