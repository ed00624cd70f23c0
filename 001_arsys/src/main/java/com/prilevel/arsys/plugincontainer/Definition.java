package com.prilevel.arsys.plugincontainer;

/**
 * A plugin definition built from its text on the server.
 */
public interface Definition {
}
