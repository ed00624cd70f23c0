/*
 * Turns a definition's text, given as a stream or a string, into a Definition for the key and
 * context.
 */
package com.prilevel.arsys.plugincontainer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds a plugin's definitions from their text.
 */
public interface DefinitionFactory {

	Definition createFromStream(PluginContext pc, DefinitionKey key, InputStream is) throws IOException;

	Definition createFromString(PluginContext pc, DefinitionKey key, String str) throws IOException;
}
