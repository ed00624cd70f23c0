/* Stand-in for the companion notification client (not available here). */
package com.zaldetra.arsys.companion.client.notification;

import com.zaldetra.arsys.api.ARServerUser;

public class NotificationClientFactory {

    /**
     * A client polling user's server every intervalSeconds (system property zaldetra.companion.interval overrides);
     * null without a login.
     */
    public NotificationClient create(String server, ARServerUser user, int intervalSeconds) {
        return user == null ? null : new NotificationClient(server, user, intervalSeconds);
    }
}
