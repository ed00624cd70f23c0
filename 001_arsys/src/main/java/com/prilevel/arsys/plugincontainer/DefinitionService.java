/*
 * Looks up one definition or several by key; either call may fail with an IOException or a
 * NoPermissionException.
 */
package com.prilevel.arsys.plugincontainer;

import java.io.IOException;

/**
 * The plugin's definitions on the server of the request, built by its DefinitionFactory.
 */
public interface DefinitionService {

	Definition getDefinition(DefinitionKey key) throws IOException, NoPermissionException;

	Definition[] getDefinitions(DefinitionKey[] keys) throws IOException, NoPermissionException;
}
