/*
 * Caches per-server settings read from a configuration form and answers boolean and string lookups
 * on them. A lazily created singleton owns a shared map keyed by server name. Each public getter
 * first calls verifyServerInMap, which fetches and stores that server's settings the first time it
 * is asked for, and then reads one setting with a fixed default. A timer started when the
 * singleton is created refetches every cached server every five minutes and drops servers that are
 * no longer configured. A failed or empty fetch never overwrites values already cached.
 */
package com.prilevel.arsys.rest.service;

import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class SharedServerCSSParamService {

    public static SharedServerCSSParamService sharedServerCSSParamService = null;
    /**
     * Maps server name to a map of setting name to raw value text. It stays null until the first
     * getInstance call creates it as a ConcurrentHashMap, so every reader checks for null.
     */
    private static Map<String, Map<String, String>> mapSharedCCSParam = null;

    protected static Log MLog = Log.get(2);
    Timer timer = null;
    /**
     * These field IDs are used both inside the qualification built by getQualString and to read
     * the key and value back from each returned entry.
     */
    private static final int SETTING_NAME_FIELDID = 3204;
    private static final int SETTING_VALUE_FIELDID = 3205;
    private static final int COMPONENT_TYPE_FIELDID = 3201;
    private static final String COMPONENT_TYPE = "com.zaldetra.arsys.server.shared";
    private static final String AR_CCS_FORM_NAME = "AR System Configuration Component Setting";

    /**
     * The query in getQualString asks only for these seven setting names, so no other setting ever
     * reaches the cache.
     */
    private static final String ENABLE_PROGRESSIVE_VIEWS = "Enable-Progressive-Views";
    public static final String PWA_ANALYTICS_TRACKING_ID = "arsystem.pwa_analytics_tracking_id";
    public static final String EXECUTE_WINCLOSEUNDISPLAY_ACTLINK = "Execute-Window-Close-Undisplay-Activelinks";
    public static final String USE_OLD_GET_LIST_GROUP = "Use-Old-Get-List-Group";
    public static final String PWA_ENABLE_SELF_HELP = "arsystem.pwa_enable_self_help";
    public static final String PWA_SELF_HELP_URL = "arsystem.pwa_self_help_url";
    public static final String ENABLE_ANALYTICS = "arsystem.enableAnalytics";

    private SharedServerCSSParamService() {
    }

    /**
     * The map and the timer are created inside the lock, together with the instance, so only the
     * first caller builds them and the refresh timer is started once.
     */
    public static SharedServerCSSParamService getInstance() {
        if (sharedServerCSSParamService == null) {
            synchronized (SharedServerCSSParamService.class) {
                if (sharedServerCSSParamService == null) {
                    sharedServerCSSParamService = new SharedServerCSSParamService();
                    mapSharedCCSParam = new ConcurrentHashMap<>();
                    sharedServerCSSParamService.setTimer();
                }
            }
        }
        return sharedServerCSSParamService;
    }

    /**
     * Each getter follows the same two steps: make sure the server is cached, then read one
     * setting, falling back to false or an empty string.
     */
    public boolean isPWAEnable(String serverName) {
        verifyServerInMap(serverName);
        return getBooleanValue(ENABLE_PROGRESSIVE_VIEWS, serverName, false);
    }

    public boolean isEnableAnalytics(String serverName) {
        verifyServerInMap(serverName);
        return getBooleanValue(ENABLE_ANALYTICS, serverName, false);
    }

    public boolean isPwaEnableSelfHelp(String serverName) {
        verifyServerInMap(serverName);
        return getBooleanValue(PWA_ENABLE_SELF_HELP, serverName, false);
    }

    public String getPwaAnalyticsTrackingId(String serverName) {
        verifyServerInMap(serverName);
        return getStringValue(PWA_ANALYTICS_TRACKING_ID, serverName, "");
    }

    public boolean isExecuteWincloseUndisplayActlinkEnabled(String serverName) {
        verifyServerInMap(serverName);
        return getBooleanValue(EXECUTE_WINCLOSEUNDISPLAY_ACTLINK, serverName, false);
    }

    public boolean isOldGetListGroup(String serverName) {
        verifyServerInMap(serverName);
        return getBooleanValue(USE_OLD_GET_LIST_GROUP, serverName, false);
    }

    public String getPwaSelfHelpUrl(String serverName) {
        verifyServerInMap(serverName);
        return getStringValue(PWA_SELF_HELP_URL, serverName, "");
    }

    /*
    Gets CCS Properties for a server. It may fail, returning an empty map, when connecting to a server that is down
     */
    private synchronized Map<String, String> getCCSParamForServer(String serverName) {
        // A new map is built on each call. It comes back empty when there is no admin context,
        // when no entries match, or when any exception is caught, and callers treat an empty map
        // as a failed fetch. The method is synchronized, so fetches from the timer thread and from
        // request threads run one at a time.
        Map<String, String> mapCCSParams = new HashMap<>();
        try {
            ServerLogin context;
            context = ServerLogin.getAdmin(serverName);
            if (context != null) {

                String qual = getQualString();
                QualifierInfo qualifierForCCSForm = context.parseQualification(AR_CCS_FORM_NAME, qual);
                // Only the value and name fields are requested, which are the two fields read from
                // each entry below.
                List<Entry> existingEntryList = context.getListEntryObjects(AR_CCS_FORM_NAME, qualifierForCCSForm, 0, 0, null, new int[]{SETTING_VALUE_FIELDID, SETTING_NAME_FIELDID}, false, null);
                if (existingEntryList != null && !existingEntryList.isEmpty()) {
                    for (int i = 0; i < existingEntryList.size(); i++) {

                        Entry entry = existingEntryList.get(i);
                        if (entry != null) {
                            Value value = (Value) entry.get(SETTING_VALUE_FIELDID);
                            Value key = (Value) entry.get(SETTING_NAME_FIELDID);
                            if (value != null && key != null) {
                                // If two entries share a setting name, the later entry in the list
                                // overwrites the earlier one.
                                mapCCSParams.put(key.toString(), value.toString());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.log(Level.INFO, "Problem while fetching key value for PWA from CCS, please check CCS entry.", e);
        }
        return mapCCSParams;
    }

    /*
    Tries to get CCS properties for each of the servers. If it fails getting CCS properties, it leaves last time's properties.
     */
    public void syncSharedCCSParam() {
        // Servers are only refreshed once they are already cached; servers are added to the map by
        // verifyServerInMap, not here.
        if (mapSharedCCSParam != null && mapSharedCCSParam.keySet() != null) {
            List<String> lstAllMTServer = Configuration.getInstance().getServers();
            for (Iterator<String> it = mapSharedCCSParam.keySet().iterator(); it.hasNext();) {
                String serverName = it.next();
                // A cached server that is missing from the configured server list is removed, so
                // its settings are no longer served. The iterator of a ConcurrentHashMap key set
                // allows this removal during iteration.
                if (lstAllMTServer.contains(serverName)) {
                    Map<String, String> ccsProperties = getCCSParamForServer(serverName);

                    if (ccsProperties == null || ccsProperties.isEmpty()) {
                        // Could not retrieve CCS parameters. Leave last times values.
                        MLog.warning("Could not get CCS parameters, leaving last time's values");
                    } else {
                        // The whole inner map is replaced, so a setting deleted from the form
                        // disappears on the next successful fetch, provided at least one other
                        // setting is still returned.
                        mapSharedCCSParam.put(serverName, ccsProperties);
                    }
                } else {
                    // remove through the iterator to keep the iteration valid
                    it.remove();
                }
            }
        }
    }

    private String getQualString() {
        // The result has the shape '3201'="<component type>" And (
        // '3204'="Enable-Progressive-Views" Or '3204'="arsystem.enableAnalytics" Or ... ). It
        // matches rows of the component type whose setting name is any one of the seven names.
        String qual = "'" + COMPONENT_TYPE_FIELDID + "'" + "=" + "\"" + new Value(COMPONENT_TYPE) + "\"";
        qual += " And ";
        qual += " (";
        qual += "'" + SETTING_NAME_FIELDID + "'" + "=" + "\"" + ENABLE_PROGRESSIVE_VIEWS + "\"";
        qual += " Or ";
        qual += "'" + SETTING_NAME_FIELDID + "'" + "=" + "\"" + ENABLE_ANALYTICS + "\"";
        qual += " Or ";
        qual += "'" + SETTING_NAME_FIELDID + "'" + "=" + "\"" + PWA_ANALYTICS_TRACKING_ID + "\"";
        qual += " Or ";
        qual += "'" + SETTING_NAME_FIELDID + "'" + "=" + "\"" + PWA_ENABLE_SELF_HELP + "\"";
        qual += " Or ";
        qual += "'" + SETTING_NAME_FIELDID + "'" + "=" + "\"" + PWA_SELF_HELP_URL + "\"";
        qual += " Or ";
        qual += "'" + SETTING_NAME_FIELDID + "'" + "=" + "\"" + EXECUTE_WINCLOSEUNDISPLAY_ACTLINK + "\"";
        qual += " Or ";
        qual += "'" + SETTING_NAME_FIELDID + "'" + "=" + "\"" + USE_OLD_GET_LIST_GROUP + "\"";
        qual += ") ";
        return qual;
    }

    /**
     * For example, "TRUE", "t" or "1" give true, and "False", "F" or "0" give false. Any other
     * text, such as "yes", and any missing server or setting, give defaultValue.
     */
    private boolean getBooleanValue(String propertyName, String serverName, boolean defaultValue) {
        if (mapSharedCCSParam != null && mapSharedCCSParam.get(serverName) != null) {
            String value = mapSharedCCSParam.get(serverName).get(propertyName);
            if (value != null) {
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t") || value.equalsIgnoreCase("1")) {
                    return true;
                } else if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("f") || value.equalsIgnoreCase("0")) {
                    return false;
                }
            }
        }
        return defaultValue;
    }

    /**
     * The stored text is returned as-is, including an empty string; the default is used only when
     * the server or the setting is absent.
     */
    private String getStringValue(String propertyName, String serverName, String defaultValue) {
        if (mapSharedCCSParam != null && mapSharedCCSParam.get(serverName) != null) {
            String value = mapSharedCCSParam.get(serverName).get(propertyName);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    private void verifyServerInMap(String serverName) {
        // A fetch happens only when the server has no entry at all. When a fetch fails nothing is
        // stored, so the next lookup for that server tries the fetch again.
        if (mapSharedCCSParam != null && (!mapSharedCCSParam.containsKey(serverName))) {
            Map<String, String> ccsProperties = getCCSParamForServer(serverName);

            if (ccsProperties == null || ccsProperties.isEmpty()) {
                // Could not retrieve CCS parameters. Leave last time's values.
                MLog.warning("Could not get CCS parameters, leaving last time's values");
            } else {
                mapSharedCCSParam.put(serverName, ccsProperties);
            }
        }
    }

    /**
     * The task first runs with no delay and then every 5 * 60 * 1000 = 300000 ms. The catch keeps
     * an exception from escaping run, because an uncaught exception would end the Timer's thread
     * and stop all later refreshes.
     */
    private void setTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    syncSharedCCSParam();
                } catch (Exception ex) {
                    MLog.log(Level.INFO, "Problem while fetching key value for PWA from CCS, please check CCS entry.", ex);
                }

            }
        }, 0, (5 * 60 * 1000L));

    }
}
