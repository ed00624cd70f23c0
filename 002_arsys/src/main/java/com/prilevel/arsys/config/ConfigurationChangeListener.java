/*
 * Connects a CCSConfigurationService to change callbacks from a central configuration client and
 * pushes the fetched settings back into that service. registerListener builds at most one listener
 * per server-and-component key, starts its client and caches it in a static table.
 * unregisterListener stops a cached listener and removes it, while unregisterAllListeners stops
 * every cached one without removing it. When the client calls update, the listener takes the
 * shared lock of the CCSConfigurationService singleton, reads the settings list for the changed
 * component type, hands it to updateConfigChange, and then releases the lock.
 */
package com.prilevel.arsys.config;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.companion.client.configuration.ConfigurationChange;
import com.zaldetra.arsys.companion.client.configuration.ConfigurationClient;
import com.zaldetra.arsys.companion.client.configuration.ConfigurationClientFactory;
import com.zaldetra.arsys.companion.client.configuration.ConfigurationListener;
import com.zaldetra.arsys.util.CentralConfigFactory;
import com.prilevel.arsys.log.Log;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * This class implements a configuration change listener from central configuration service.
 * The listening impl of shared configuration from central service
 *
 */
public class ConfigurationChangeListener implements ConfigurationListener {
	private static final Log MLog = Log.get(3);

	/**
	 * Supplies the component name and user for the client and receives updates; registerListener
	 * reassigns it before each start, so a cached, stopped listener restarts with the newest
	 * service.
	 */
	private CCSConfigurationService configService;

	private ConfigurationClient configClient;

	/**
	 * Set only after start() returns, so if create or start throws, the flag stays false and
	 * registerListener never reaches its put.
	 */
	private boolean started = false;

	private ConfigurationChangeListener(CCSConfigurationService service) {
		configService = service;
	}

	private boolean isStarted() {
		return started;
	}

	private void startListener() {

		// This object is passed as the listener, which is how the client reaches update(); the
		// numeric arguments are passed through unchanged.
		this.configClient = new ConfigurationClientFactory().create(configService.getComponentName(),
                0, configService.getConfigUser(), this, 30);

        this.configClient.addConfiguration("arsystem.bmc.arsys.midtier", configService.getComponentName());
        this.configClient.start();

        started = true;
    }

	/**
	 * configClient is null until startListener has run, so callers check isStarted() before
	 * calling this.
	 */
	private void stopListener() {
		this.configClient.stop();
		started = false;
	}

	public void update(ConfigurationChange change) {
	    // As long as any property changes for this configuration, API sends this callback on change and that requires
	    // to be refreshed with latest property value changes for current jvm
		MLog.info("Received change notification: [" + change.getComponentName() + ", " +
				change.getComponentType() + "]");

		try {
	        // Lock the shared config lock so that the callback can refresh the configuration value for this jvm
	        CCSConfigurationService.getInstance().lock();

				// A new factory is built on every callback, bound to the service's current config
				// user.
				CentralConfigFactory centralConfigFactory = CentralConfigFactory.newInstance(configService.getConfigUser());

				// retrieves the key and value of all the properties for this category
				List<String[]> properties =
						centralConfigFactory.newArrayCentralConfig().getConfigSettingsAsList(
								this.configService.getComponentName(), change.getComponentType(),
								null);

				configService.updateConfigChange(properties);
		} catch (Exception e) {
			MLog.log(Level.SEVERE, "Exception in processing changed properties from server for: [" +
					change.getComponentName() + ", " + change.getComponentType() + "]", e);
		} finally {
            // Unlocking in finally keeps a failed fetch or update from leaving the shared lock
            // held.
            CCSConfigurationService.getInstance().unlock();
        }
	}

    /**
     * Keys are server name, "_", component name; e.g. server "srv1" and component "mt" give
     * "srv1_mt". Hashtable synchronizes each single get, put and remove.
     */
    private static final Hashtable<String, ConfigurationChangeListener> CONFIG_LISTENERS = new Hashtable<String, ConfigurationChangeListener>();

	public static void registerListener(CCSConfigurationService service) {
		ARServerUser serverUser = service.getConfigUser();

		if (serverUser != null) {
			String key = serverUser.getServer() + "_" + service.getComponentName();
			ConfigurationChangeListener listener = CONFIG_LISTENERS.get(key);
			if (listener == null) {
				listener = new ConfigurationChangeListener(service);
			} else {
				MLog.warning("Change config listener already registered: " + key);
			}

			// An existing entry is restarted here only if it was stopped, which happens after
			// unregisterAllListeners, since that leaves stopped entries in the table.
			if (!listener.isStarted()) {
				listener.configService = service;
				listener.startListener();
				CONFIG_LISTENERS.put(key, listener);
				MLog.info("Successfully registered new config change listener for: " + key);
			} else {
				MLog.warning("Change config listener already started: " + key);
			}
		} else {
			// Without a config user no key can be built, so nothing is created or cached.
			MLog.warning("No serverContext available, unable to register listener for: " + service.getComponentName());
		}
	}

	public static void unregisterListener(CCSConfigurationService service) {
        ARServerUser serverUser = service.getConfigUser();

		if (serverUser != null) {
			String key = serverUser.getServer() + "_" + service.getComponentName();
			ConfigurationChangeListener listener = CONFIG_LISTENERS.get(key);
			if (listener == null) {
            	MLog.warning("Can't unregister a config change listener that's not registered: " + key);
			} else if (listener.isStarted()) {
				listener.stopListener();
				// The entry is removed only after a successful stop, so a later register builds a
				// fresh listener.
				CONFIG_LISTENERS.remove(key);
				MLog.info("Successfully unregistered a config change listener: " + key);
			} else {
        		MLog.warning("Change config listener already stopped: " + key);
			}
        } else {
			MLog.severe("Unable to unregister listener for: " + service.getComponentName());
        }
    }

	public static void unregisterAllListeners() {
		// Stopped listeners stay in the table, so unregisterListener on the same key later logs
		// "already stopped" instead of removing the entry.
		for (Iterator<String> itr = CONFIG_LISTENERS.keySet().iterator(); itr.hasNext(); ) {
			String key = itr.next();
			ConfigurationChangeListener listener = CONFIG_LISTENERS.get(key);
			if (listener != null && listener.isStarted()) {
				listener.stopListener();
				MLog.info("Successfully unregistered a config change listener: " + key);
			} else {
				MLog.warning("Change config listener already stopped: " + key);
			}

		}
	}
}
