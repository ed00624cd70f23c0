package com.prilevel.arsys.plugincontainer;

/**
 * A definition that the container may keep and hand out again while its text on the server is
 * unchanged.
 */
public interface CacheableDefinition extends Definition {
}
