/*
 * Holds global region and app ids in static fields and derives the feedback static and REST host
 * URLs from them through FeedbackHostProvider. Set both ids before reading a host; until then each
 * is 0. env defaults to prod.
 */
package feedback.config;

public final class FeedbackConfig {

    public static final FeedbackConfig INSTANCE = new FeedbackConfig();

    public static int regionId;
    public static int appId;
    public static String env = "prod";

    public static final String getStaticHost() {
        return FeedbackHostProvider.INSTANCE.staticHostUrl(regionId, appId);
    }

    public static final String getRestHost() {
        return FeedbackHostProvider.INSTANCE.restHostUrl(regionId, appId);
    }

    public static final void setRegionId(int regionId) {
        FeedbackConfig.regionId = regionId;
    }

    public static final void setAppId(int appId) {
        FeedbackConfig.appId = appId;
    }
}
