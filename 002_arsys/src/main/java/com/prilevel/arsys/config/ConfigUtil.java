package com.prilevel.arsys.config;

import java.util.List;

/**
 * Configuration Utility
 *
 */
public class ConfigUtil {

    /**
     * @param tenantName - tenant name
     * @param oldPluginServers
     * @param newPluginServers
     */
    public static void sendDVFNotifications(String tenantName, List<String> oldPluginServers, List<String> newPluginServers) {
        // notify servers that were dropped, then notify the tenant once if any server was added
        Configuration cfg = Configuration.getInstance();

        // Every dropped server gets its own notification 6. A null list counts as empty.
        if (oldPluginServers != null && oldPluginServers.size() != 0) {
            for (String server : oldPluginServers) {
                if (newPluginServers == null || !newPluginServers.contains(server)) {
                    cfg.sendNotify(6, server);
                }
            }
        }
        // Notification 4 names the tenant and goes out at most once, however many servers were
        // added. Removals alone never send it.
        if (newPluginServers != null && newPluginServers.size() != 0) {
            for (String server : newPluginServers) {
                if (oldPluginServers == null || !oldPluginServers.contains(server)) {
                    cfg.sendNotify(4, tenantName);
                    break;
                }
            }
        }
    }
}
