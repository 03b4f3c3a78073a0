// Stand-in for the Urban Airship push SDK (9.1.0), which no package registry serves: enabling
// notifications "registers" by assigning a local channel id; nothing goes over the network.
package com.urbanairship.push;

import java.util.UUID;

public class PushManager {

    private String channelId;

    public void setUserNotificationsEnabled(boolean enabled) {
        if (enabled && channelId == null) {
            channelId = UUID.randomUUID().toString();
        }
    }

    /**
     * Null until notifications have been enabled once.
     */
    public String getChannelId() {
        return channelId;
    }
}
