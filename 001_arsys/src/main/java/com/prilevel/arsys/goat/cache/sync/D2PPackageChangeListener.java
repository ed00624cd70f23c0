/*
 * Keeps a static registry of listeners keyed by lower-cased server name and wires each one to its
 * server's package and notification clients, so that package notifications flush that server's
 * cache. registerListener admits only servers whose version number is at least 90000, then creates
 * or reuses the entry and starts it. unregisterListener stops a started listener and removes it.
 * Once a listener is started, notifications reach process, which hands the remembered server name
 * to syncCacheOnD2PPackage.
 */
package com.prilevel.arsys.goat.cache.sync;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.companion.client.d2ppackage.D2PPackage;
import com.zaldetra.arsys.companion.client.d2ppackage.D2PPackageClient;
import com.zaldetra.arsys.companion.client.d2ppackage.D2PPackageClientFactory;
import com.zaldetra.arsys.companion.client.d2ppackage.D2PPackageListener;
import com.zaldetra.arsys.companion.client.notification.NotificationClient;
import com.zaldetra.arsys.companion.client.notification.NotificationClientFactory;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.cache.Utility;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.share.Cache;
import com.prilevel.arsys.share.ServerInfo;
import com.prilevel.arsys.support.Validator;

import java.util.Hashtable;

public class D2PPackageChangeListener implements D2PPackageListener {

	    // The log to use.
	    static Log cacheLog = Log.get(1);

	    // The D2P package and notification clients
	    private D2PPackageClient d2pPackageClient;
	    NotificationClient notificationClient;
	    
	    /**
	     * Set only after both clients were created and started; register and unregister use it to
	     * decide whether to start or stop.
	     */
	    private boolean started = false;
	    /**
	     * Holds the lower-cased server name from a successful start, and stays null until a start
	     * succeeds; process uses it to choose which server's cache to flush.
	     */
	    private String listenerName;

	    /**
	     * Keyed by lower-cased name, so calls that differ only in letter case address the same
	     * entry.
	     */
	    private static final Hashtable<String, D2PPackageChangeListener> D2PPACKAGE_LISTENERS = new Hashtable<String, D2PPackageChangeListener>();

	    // Listeners are created only through registerListener.
	    private D2PPackageChangeListener() {
	    }

	    // Method that provides the running status of this listener.
	    private boolean isStarted() {
	        return started;
	    }

	    // Method that starts this listener.
	    private void startListener(String serverName) {
		   	 // The package client gets this object as its listener and is added to the
		   	 // notification client before either client starts, so notifications pass through it
		   	 // to process. If either factory returns null, nothing starts and started stays false,
		   	 // so a later registerListener retries.
		   	 ARServerUser serverUser = Utility.getAdminUser(serverName, null);
		      d2pPackageClient = new D2PPackageClientFactory().create(serverName, serverUser,
		            this, 30, "D2PPackage");
		       notificationClient = new NotificationClientFactory().create(serverName, serverUser, 30);
		    if (d2pPackageClient != null && notificationClient != null) {
			    notificationClient.addListener(d2pPackageClient);

		        d2pPackageClient.start();
		        notificationClient.start();
	            started = true;
	            listenerName = serverName;
		    }
	    }

	    // Method that stops this listener.
	    private void stopListener() {
		    // Stopping is skipped when either client is missing, but the flag is cleared in every
		    // case.
		    if (d2pPackageClient != null && notificationClient != null) {
		        d2pPackageClient.stop();
		        notificationClient.stop();
		    }
	        started = false;
	    }

	    // Invoked on a D2P package notification; syncs the cache of the listened server.
	    public void process(D2PPackage change) {
	    	cacheLog.info("D2P process message receaved  in midtier {" + change.getType()
	                + ", " + change.getStatus() + "," + change.getEntryId() + "," + change.getPackageName() + "," + change.getPackageVersion() + "," + this.listenerName + "}");
	   	      // The server comes from listenerName, not from the notification, so every package
	   	      // change flushes this listener's server.
	   	      syncCacheOnD2PPackage(this.listenerName);
	    }

	    // Method that registers a new listener for a given server.
	    public static void registerListener(String serverName) {
	        // A null name is rejected before any lookup. A ServerInfo failure is printed and
	        // leaves the version at 0, which the 90000 check rejects.
	        if (serverName != null) {
	            serverName = serverName.toLowerCase();
	        } else {
	            cacheLog.warning("Unable to register D2PPackage Listener, server name is NULL");
	            return;
	        }
	        ARServerUser serverUser = Utility.getAdminUser(serverName, null);
            int serverVersion = 0;
            ServerInfo si = null;
            try {
            	si = ServerInfo.get(serverName, true);
            } catch (GoatException e) {
            	e.printStackTrace();
            }
            if (si != null) {
                serverVersion = si.getVersionAsNumber();
            }
            cacheLog.info("Attemping to register D2PPackage Listener for server: " + serverName + ", version: " + serverVersion);
            if(serverVersion >= 90000) 
            {
	            if (serverUser != null) {
	                String key = serverName;
	                D2PPackageChangeListener listener = D2PPACKAGE_LISTENERS.get(key);
	                if (listener == null) {
	                	listener = new D2PPackageChangeListener();
	                } else {
	                    cacheLog.warning("D2PPackage listener already registered: " + key);
	                }
	                // An entry that is found but not started is started again and re-stored. If
	                // startListener throws, nothing is stored. An entry whose clients could not be
	                // created is still stored, unstarted.
	                if (!listener.isStarted()) {
	                    try {
	                    	listener.startListener(serverName);
	                    } catch (Exception e) {
	                        cacheLog.warning("Unable to register D2PPackage Listener for server: " + serverName +
	                                ". Due to Exception: "+ e);
	                        e.printStackTrace();
	                        return;
	                    }
	                    D2PPACKAGE_LISTENERS.put(key, listener);
	                    cacheLog.info("Successfully registered new D2PPackage listener for: " + key);
	                } else {
	                    cacheLog.warning("D2PPackage listener already started: " + key);
	                }
	            } else {
	                cacheLog.warning("No serverContext available, unable to register listener for: " + serverName);
	            }
    		} else {
	                  cacheLog.warning("Unable to register D2PPackage Listener for server: " + serverName +
                                       ". Server version does not support D2P: " + serverVersion);
    		}
	    }

	    /**
	     * Method that stops and unregisters an existing listener for a given
	     * server.
	     */
	    public static void unregisterListener(String serverName) {
	        if (serverName != null) {
	            serverName = serverName.toLowerCase();
	        }
	        // A null admin user, meaning the server has no configuration entry, ends the call
	        // before the registry is read. A registered but unstarted entry is left in place with
	        // a warning.
	        ARServerUser serverUser = Utility.getAdminUser(serverName, null);
	        if (serverUser != null) {
	            String key = serverName;
	            D2PPackageChangeListener listener = D2PPACKAGE_LISTENERS.get(key);
	            if (listener == null) {
	                cacheLog.warning("Can't unregister a D2P Package  listener that's not registered: " + key);
	            } else {
	                if (listener.isStarted()) {
	                	listener.stopListener();
	                    D2PPACKAGE_LISTENERS.remove(key);
	                    cacheLog.info("Successfully unregistered a D2P Package listener: " + key);
	                } else {
	                    cacheLog.warning("Change D2P Package listener already stopped: " + key);
	                }
	            }
	        } else {
	          cacheLog.severe("Unable to unregister listener for: " + serverName);
	        }
	    }
	    
	    /**
	     * Flushes only when the server's sync interval is positive; zero or less is logged as
	     * development mode. CR and LF are stripped before Cache.flush, and any exception is
	     * printed and swallowed, so process never throws from here.
	     */
	    private void syncCacheOnD2PPackage(String serverName) {
			try {
				cacheLog.info("sync cache on D2P package from server " + serverName);
		    	String server = serverName;	
		
				int cacheInterval = Configuration.getInstance().getServerSyncCacheInterval(server);
				if (cacheInterval > 0) {
					server = Validator.sanitizeCRandLF(server); 
					Cache.flush(true, server); 
					cacheLog.info("Sync cache successfully submitted for server: " +  server + ".");
				}
				else {
					cacheLog.info("Cache Manager is operating in development-mode. " +
						     "Switch to production-mode to use the Sync Cache button.");
				}
			} catch (Exception alle) {
				alle.printStackTrace();
			}
		}
	    
}
