/*
 * Maps a region id and app id to feedback host URLs. As written, both methods return fixed hosts
 * regardless of their arguments.
 */
package feedback.config;

public final class FeedbackHostProvider {

    public static final FeedbackHostProvider INSTANCE = new FeedbackHostProvider();

    public String staticHostUrl(int regionId, int appId) {
        return "https://static-cn-feedback.example";
    }

    public String restHostUrl(int regionId, int appId) {
        return "https://rest-cn-feedback.example";
    }
}
