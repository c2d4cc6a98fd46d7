/*
 * ChannelBase subclass whose constructor sets the inherited type field to "activity".
 */
package channel;

import base.ChannelBase;

public class ActivityChannel extends ChannelBase {
    public ActivityChannel() {
        type = "activity";
    }
}
