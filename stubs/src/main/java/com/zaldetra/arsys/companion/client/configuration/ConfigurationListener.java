/* Stand-in for the companion configuration change client (not available here). */
package com.zaldetra.arsys.companion.client.configuration;

/** Told when the settings of a watched component change. */
public interface ConfigurationListener {

    void update(ConfigurationChange change);
}
