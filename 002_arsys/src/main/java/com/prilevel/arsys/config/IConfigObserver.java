/*
 * Callback for configuration events. Configuration.sendNotify calls it on the notifying thread,
 * passing the sending Configuration, the event id and a value that depends on the event.
 */
package com.prilevel.arsys.config;

/**
 * Told of configuration changes by Configuration.sendNotify. Ids: 0 log refresh, 2 server added,
 * 3 server removed, 4 tenant configuration changed, 5 CCS settings changed, 6 data visualization
 * server dropped, 7 server sync requested, 8 tenant logging changed.
 */
public interface IConfigObserver
{
	void notify(Object sender, int notifyId, Object propertyValue);
}
