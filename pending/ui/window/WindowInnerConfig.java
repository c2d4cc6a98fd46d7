/*
 * Channel configuration named windowInner that starts out disabled.
 */
package ui.window;

import ui.channel.ChannelBase;

public class WindowInnerConfig extends ChannelBase {
    public WindowInnerConfig() {
        name = "windowInner";
        enabled = false;
    }
}
