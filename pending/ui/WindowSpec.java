/*
 * Channel settings named "window" that start out disabled.
 */
package ui;

import channel.ChannelBase;

public class WindowSpec extends ChannelBase {

    public WindowSpec() {
        name = "window";
        enabled = false;
    }
}
