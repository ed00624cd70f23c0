/*
 * Logs configuration-change notifications received as an IConfigObserver. Only notifyId 4 produces
 * output: the new value is logged at INFO. Every other id is ignored.
 */
package com.prilevel.arsys.config;

import com.prilevel.arsys.log.Log;

import java.util.logging.Level;

/**
 * The ConfigObserver is registered against configuration to react to changes
 */
public class ConfigObserver implements IConfigObserver {
    private static final Log arLog = Log.get(3);

    private String mTenant;

    public ConfigObserver(String tenant) {
        mTenant = tenant;
    }

    /**
     * Notify configuration change
     */
    @Override
	public void notify(Object sender, int notifyId, Object propertyValue) {
        switch (notifyId) {
            case 4:
                // propertyValue is joined into the message by string concatenation, so a null
                // value appears as the text "null".
                arLog.log(Level.INFO, "Tenant configuration for cluster is changed to: " + propertyValue);
                break;
            default:
                break;
        }
    }
}
