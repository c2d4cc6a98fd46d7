/*
 * ChannelBase subclass whose constructor sets the inherited type field to "notification".
 */
package channel;

import base.ChannelBase;

public class NotificationChannel2 extends ChannelBase {
    public NotificationChannel2() {
        type = "notification";
    }
}
