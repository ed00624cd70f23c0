package com.prilevel.arsys.plugincontainer;

/**
 * The configuration a plugin gets at init.
 */
public interface PluginConfig {
}
