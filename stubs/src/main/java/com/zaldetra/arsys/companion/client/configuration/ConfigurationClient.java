/* Stand-in for the companion configuration change client (not available here). */
package com.zaldetra.arsys.companion.client.configuration;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.companion.client.Poller;
import com.zaldetra.arsys.util.CentralConfigFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches the settings of components in the central configuration of a server: after start(), every interval it
 * reads them again and tells the listener, on its own daemon thread, of each component whose settings differ.
 */
public class ConfigurationClient {

    private final ARServerUser user;
    private final ConfigurationListener listener;
    private final Map<ConfigurationChange, List<List<String>>> watched = new ConcurrentHashMap<>();
    private final Poller poller;

    ConfigurationClient(String name, ARServerUser user, ConfigurationListener listener, int intervalSeconds) {
        this.user = user;
        this.listener = listener;
        this.poller = new Poller("configuration client " + name, intervalSeconds);
    }

    public void addConfiguration(String componentType, String componentName) {
        ConfigurationChange c = new ConfigurationChange(componentType, componentName);
        watched.put(c, read(c, List.of()));
    }

    public void start() {
        poller.start(() -> this::check);
    }

    public void stop() {
        poller.stop();
    }

    private void check() {
        for (Map.Entry<ConfigurationChange, List<List<String>>> w : watched.entrySet()) {
            List<List<String>> now = read(w.getKey(), w.getValue());
            if (!now.equals(w.getValue()) && poller.isPolling()) {
                w.setValue(now);
                listener.update(w.getKey());
            }
        }
    }

    /** The component's settings, or the last ones known when the server cannot be read. */
    private List<List<String>> read(ConfigurationChange c, List<List<String>> last) {
        try {
            List<List<String>> settings = new ArrayList<>();
            for (String[] s : CentralConfigFactory.newInstance(user).newArrayCentralConfig()
                    .getConfigSettingsAsList(c.getComponentName(), c.getComponentType(), null)) {
                settings.add(Arrays.asList(s));
            }
            return settings;
        } catch (ARException | RuntimeException e) {
            return last;
        }
    }
}
