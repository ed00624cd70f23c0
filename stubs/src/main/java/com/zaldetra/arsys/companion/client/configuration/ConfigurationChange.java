/* Stand-in for the companion configuration change client (not available here). */
package com.zaldetra.arsys.companion.client.configuration;

/** A change to the settings of one component. */
public class ConfigurationChange {

    private final String componentType;
    private final String componentName;

    ConfigurationChange(String componentType, String componentName) {
        this.componentType = componentType;
        this.componentName = componentName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getComponentType() {
        return componentType;
    }
}
