/* Stand-in for the companion configuration change client (not available here). */
package com.zaldetra.arsys.companion.client.configuration;

import com.zaldetra.arsys.api.ARServerUser;

public class ConfigurationClientFactory {

    /** A client polling user's server every intervalSeconds (system property zaldetra.companion.interval overrides). */
    public ConfigurationClient create(String name, int unused, ARServerUser user, ConfigurationListener listener,
            int intervalSeconds) {
        return new ConfigurationClient(name, user, listener, intervalSeconds);
    }
}
