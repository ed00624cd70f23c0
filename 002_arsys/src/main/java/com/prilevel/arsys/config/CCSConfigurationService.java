/*
 * Connects the mid-tier to a central configuration server and keeps its settings in step with that
 * server. initialize reads the host, port and encrypted password from the loaded Configuration or
 * from a ccs.properties file beside config.properties, then builds and verifies the ARServerUser
 * kept in mConfigUser. It also builds componentName, which the fetch, publish, update and delete
 * methods use together with mConfigUser, so initialize (or validateServer) has to run before them.
 * Reads turn server settings into Properties, and writes either create a component with all its
 * settings or update and create entries one by one inside a bulk transaction. updateConfigChange
 * applies settings pushed from the server to the in-memory Configuration, deletes local keys the
 * server no longer sends, and then sends notifications for the changed keys that matter.
 */
package com.prilevel.arsys.config;

import com.zaldetra.arsys.api.ARBulkException;
import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.BulkEntryReturn;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.FormType;
import com.zaldetra.arsys.api.OutputInteger;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.StatusInfo;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.arencrypt.AREncryptionException;
import com.zaldetra.arsys.arencrypt.PasswordEncryption;
import com.zaldetra.arsys.util.ARUtilEgcp;
import com.zaldetra.arsys.util.ArrayCentralConfig;
import com.zaldetra.arsys.util.CentralConfigFactory;
import com.zaldetra.arsys.util.FileDeployerUtil;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.support.SessionWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.servlet.http.HttpSession;

/**
 * Service to access Central Configuration System
 * To use this service, call CCSConfigurationService.getInstance().initialize to
 * initialize the CCS config set on Mid-tier environment .
 * For fetching data from CCS
 * the getGlobalCfgProperties(String componentGUID) will get ALL global properties from CCS.
 * For publishing/updating properties to CCS
 * 1.the publishGlobalCfg(updateFlag, properties) will publish all global properties to CCS.
 * 2.the updateGlobalCfg(session, properties) will update the given global properties in CCS.
 *
 **/
public class CCSConfigurationService {
    /**
     * Component type string used in two ways: initialize prefixes it with "-" and the cluster id
     * to form componentName, and every qualification, read and write call passes it as the
     * component type filter.
     */
    public static final String CCS_MIDTIER_COMPONENT_TYPE = "arsystem.bmc.arsys.midtier";
    public static final String CCS_HOST = "arsystem.ccs.host";
    /**
     * Unlike its neighbours this is not a property key; the literal itself is passed as the user
     * name whenever an ARServerUser is built.
     */
    public static final String CCS_USERNAME = "MidTier Service";
    /**
     * Property key whose value is stored encrypted; initialize passes it through
     * ARUtilEgcp.GCPUtil before connecting, while validateServer takes a password as given.
     */
    public static final String CCS_PASSWORD = "arsystem.ccs.admin_password";
    public static final String CCS_PORT = "arsystem.ccs.port";

    public static final String DESCRIPTION = "Midtier";

    /**
     * Key for the cluster id; when a Configuration is loaded and this value is blank, initialize
     * leaves both componentName and mConfigUser null and returns.
     */
    public static final String CCS_COMPONENT_NAME = "arsystem.cluster.id";
    /**
     * Field ids queried on the component form: name and type are matched in qualifications, the
     * GUID is read back as the result, and status is compared with the active value 0.
     */
    public static final int CCS_CONFIGURATION_COMPONENT_FIELD_ID_NAME = 3200;

    public static final int CCS_CONFIGURATION_COMPONENT_FIELD_ID_TYPE = 3201;

    public static final int CCS_CONFIGURATION_COMPONENT_FIELD_ID_GUID = 179;
    public static final int CCS_CONFIGURATION_COMPONENT_FIELD_ID_STATUS = 7;
    public static final int CCS_CONFIGURATION_COMPONENT_FIELD_VALUE_STATUS_ACTIVE = 0;

    /**
     * Setting-name field matched by buildCfgSettingQualification on the join form; it holds the
     * same id as the default-setting-name constant below.
     */
    public static final int CCS_CONFIGURATION_SETTING_FIELD_ID_NAME = 3204;

    public static final int CCS_DEF_CONFIGURATION_COMPONENT_FIELD_ID_SETTING_NAME = 3204;
    public static final int CCS_DEF_CONFIGURATION_COMPONENT_FIELD_ID_DEFAULT_VALUE = 3205;
    public static final int CCS_DEF_CONFIGURATION_COMPONENT_FIELD_ID_GLOBAL_ONLY = 59597;

    public static final String CCS_GENERAL_CONFIG_PAGE = "config_general.jsp";

    /**
     * Passed as the key field list to getListForm in getCCSForm, so only forms that carry the
     * component-name field are listed.
     */
    private static final int[] CCS_SCHEMA_KEY = { CCS_CONFIGURATION_COMPONENT_FIELD_ID_NAME };
    /**
     * Shared connection for every server call in this class; initialize and validateServer set it,
     * and both set it to null on a failed connection, so null means not connected.
     */
    private ARServerUser mConfigUser;
    /**
     * Holds "<component type>-<cluster id>" once initialize finds a host; setComponentName can
     * override it, and update and delete return early while it is null.
     */
    private String componentName;
     /**
      * Static, so every instance shares one logger; the constructor, initialize and
      * updateGlobalCfg all reassign it from Log.get(3).
      */
     protected static Log arLog; // midtier log

    /**
     * Number of verifyUser attempts in container mode. A 6-second sleep follows each failed
     * attempt except the last, so the worst case is 9 sleeps, about 54 seconds, before the last
     * failure is rethrown.
     */
    private static final int CCS_SVR_TRYCNT = 10;
    private static final String LOG_CLASSNAME = "com.prilevel.arsys.config.CCSConfigurationService";
    /**
     * Constructor - protected, to use get the instance from getInstance
     */
    protected CCSConfigurationService() {
        arLog = Log.get(3);
    }

    private static CCSConfigurationService mInstance = null;

    /**
     * Get the instance of CCSConfigurationService.
     * @return instance of CCSConfigurationService
     */
    public static CCSConfigurationService getInstance() {
        // Builds the instance on first call and attaches a ConfigObserver created with a null
        // argument; later calls return that same object and its connection state.
        if (mInstance == null) {
            mInstance = new CCSConfigurationService();
            mInstance.setConfigObserver(new ConfigObserver(null));
        }
        return mInstance;
    }

    /**
     * Set to true only after verifyUser succeeds in initialize; no code in this class sets it back
     * to false, not even the failure branches.
     */
    public boolean isCCSConfigured = false;

    /**
     * Initialize CCS Service to connect with Central Configuration System
     * @param rootLocation
     */
    public void initialize(String rootLocation) {
        arLog = Log.get(3);
        Configuration globalCfg = Configuration.getInstance();
        if (globalCfg != null) {
        // The blank-cluster-id check runs only when a Configuration exists; with a null
        // Configuration, control falls through to the file branch.
        String clusterId = globalCfg.getCCSProperty(CCS_COMPONENT_NAME);
            if ( clusterId == null || clusterId.trim().length() == 0) {
            componentName = null;
                //Connection with CCS not established.
            mConfigUser = null;
                return;
            }
        }
        String encpwd = null;
        String host = null;
        String szport = null;
        // Settings come from the Configuration when it holds a CCS config; otherwise they are read
        // from ccs.properties, which is expected to sit in the same directory as
        // config.properties.
        if (globalCfg != null && globalCfg.getCCSConfig() != null) {
            componentName = CCS_MIDTIER_COMPONENT_TYPE + "-" + globalCfg.getCCSProperty(CCS_COMPONENT_NAME);
            encpwd = globalCfg.getCCSProperty(CCS_PASSWORD);
            host = globalCfg.getCCSProperty(CCS_HOST);
            szport = globalCfg.getCCSProperty(CCS_PORT);
        } else {
        String path = getFilePath("config.properties");
        // Swaps the file name inside the found path, so ".../classes/config.properties" becomes
        // ".../classes/ccs.properties"; replace acts on every occurrence of the text in the path.
        String ccsfilePath = path.replace("config.properties", "ccs.properties");
        Properties ccsProperties = new Properties();

            FileInputStream ccsInputStream = null;
            try {
                ccsInputStream = new FileInputStream(ccsfilePath);
            ccsProperties.load(ccsInputStream);
            encpwd = ccsProperties.getProperty(CCS_PASSWORD);
                host = ccsProperties.getProperty(CCS_HOST);
                szport = ccsProperties.getProperty(CCS_PORT);
                // componentName is built only when the file names a host; when the host is blank
                // it keeps whatever value it already had.
                if (host != null && host.trim().length() != 0) {
                    componentName = CCS_MIDTIER_COMPONENT_TYPE + "-" + ccsProperties.getProperty(CCS_COMPONENT_NAME);
                }
        } catch (IOException e) {
                // When the file cannot be opened or read, host stays null, so the code below makes
                // no connection and sets mConfigUser to null.
                arLog.log(java.util.logging.Level.SEVERE, "CONFIG: Failed to locate ccs configuration properties files",
                        e);
            } finally {
            	if (ccsInputStream != null) {
                    try {
                        ccsInputStream.close();
                    } catch (IOException e) {
                        arLog.log(Level.WARNING, "Could not close input stream: " + e.getMessage());
                    }
                }
            }
        }
        // Setting the containermode environment variable to "yes" (case ignored) switches to the
        // retry loop; any other value makes a single verifyUser attempt.
        String isContainerMode = System.getenv("containermode");
        try {
            if (host != null && host.trim().length() > 0) {
                String password = (new ARUtilEgcp()).GCPUtil(encpwd);
                // The port stays 0 when none is configured. A non-numeric port makes parseInt
                // throw NumberFormatException, which the ARException handler below does not catch,
                // so it leaves initialize.
                int port = 0;
                if (szport != null && szport.trim().length() > 0) {
                    port = Integer.parseInt(szport);
                }
                arLog.log(java.util.logging.Level.INFO, "Establishing connection with CCS Server" + host
                        + " on port : " + port);
                System.out.println(Log.sdf.format(new Date()) + " " + "INFO  "
                        + "Establishing connection with CCS Server" + " " + LOG_CLASSNAME);
                mConfigUser = new ARServerUser(CCS_USERNAME, password, null, host, port);
                if (null != isContainerMode && isContainerMode.equalsIgnoreCase("yes")) {
                    int tryCnt = 0;
                    // Trace: attempt tryCnt 0 fails, so it prints "try = 1", sleeps 6 s and moves
                    // to tryCnt 1. At tryCnt 9 a failure marks the server unreachable and rethrows
                    // to the outer catch without sleeping.
                    while (tryCnt < CCS_SVR_TRYCNT) {
                        try {
                            mConfigUser.verifyUser();
                            System.out.println(Log.sdf.format(new Date()) + " " + "INFO  "
                                    + "CONFIG: Connection with CCS server is successful." + " " + LOG_CLASSNAME);
                            break;
                        } catch (ARException exp) {
                            if (tryCnt == (CCS_SVR_TRYCNT - 1)) {
                                Configuration.getInstance().bIsCCSSvrReachable = false;
                                throw exp;
                            }
                            System.out.println(Log.sdf.format(new Date()) + " " + "SEVERE  "
                                    + "CONFIG: Failed to create connection to CCS server, try = " + (tryCnt + 1) + " "
                                    + LOG_CLASSNAME);
                            try {
                                // An interrupt during the sleep is logged and the loop goes on; it
                                // does not end the retries early.
                                TimeUnit.SECONDS.sleep(6);
                            } catch (InterruptedException ex) {
                                arLog.log(java.util.logging.Level.INFO,
                                        "CONFIG: CCS server tryout exception for sleep, will continue trying", ex);
                                System.out.println(Log.sdf.format(new Date())
                                     + " " + "WARN  "
                                     + "CONFIG: CCS server tryout interrupt exception on TimeUnit, will continue the loop." + " "
                                     + LOG_CLASSNAME);
                            }
                            tryCnt++;
                        }
                    }
                } else {
                mConfigUser.verifyUser();
                    System.out.println(Log.sdf.format(new Date()) + " " + "INFO  "
                            + "CONFIG: Connection with CCS server is successful." + " " + LOG_CLASSNAME);
                }
                // Reached only after a successful verifyUser, because a failure in either branch
                // throws to the catch below.
                isCCSConfigured = true;
            } else
            mConfigUser = null;
        } catch (ARException e) {
            // On failure the connection is dropped but componentName keeps its value, so later
            // calls detect the failure through the null mConfigUser.
            arLog.log(java.util.logging.Level.SEVERE, "CONFIG: Failed to create connection to CCS server", e);
            if (null != isContainerMode && isContainerMode.equalsIgnoreCase("yes")) {
                System.out.println(Log.sdf.format(new Date()) + " " + "SEVERE  "
                        + "CONFIG: Failed to create connection to CCS server, try = " + CCS_SVR_TRYCNT + " "
                        + LOG_CLASSNAME);
            } else {
                System.out.println(Log.sdf.format(new Date()) + " " + "SEVERE  "
                        + "CONFIG: Failed to create connection to CCS server." + " " + LOG_CLASSNAME);
            }
        	mConfigUser = null;
        }

    }
    /**
     * Returns the GUID of the active component matching componentName. It returns null when no row
     * matches, and also when the lookup throws, for example when more than one component matches;
     * exceptions are logged, not thrown.
     */
    public String getGlobalComponentId() {
        String componentGUID = null;
        try {
            componentGUID = getCfgCompEntryGUID(componentName, true, mConfigUser);
        } catch (Exception e) {
            arLog.log(java.util.logging.Level.SEVERE,
                    "CCS CONFIG: Failed to fetch global configuration properties from CCS server ", e);
        }
        return componentGUID;
    }
    /**
     * Fetch all global properties from CCS and store them in config.properties
     * @param componentGUID GUID of the component
     */
    public void fetchGlobalCfg(String componentGUID) throws Exception {
        // Overwrites config.properties with the server's settings. Any failure is logged and
        // rethrown as a new Exception that carries only the message text, not the original
        // exception.
        FileOutputStream outputStream = null;
        try {
            Properties prop = getGlobalCfgProperties(componentGUID);
            String filePath = getFilePath("config.properties");
            // The stream is opened only after the settings were read, so a failed read leaves the
            // existing file untouched; opening a FileOutputStream truncates the file.
            outputStream = new FileOutputStream(filePath);
            prop.store(outputStream, null);
        } catch (Exception e) {
            arLog.log(java.util.logging.Level.SEVERE,
                    "CCS CONFIG: Failed to fetch global configuration properties from CCS server ");
            throw new Exception(e.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                arLog.log(Level.WARNING, "Could not close output stream for config.properties: " + e);
            }
        }
    }

    public Properties getGlobalCfgProperties(String componentGUID) throws Exception {
        Properties prop = new SortedProperties();
        try {
            CentralConfigFactory centralConfigFactory = CentralConfigFactory.newInstance(mConfigUser);
            ArrayCentralConfig arrayCentralConfig = centralConfigFactory.newArrayCentralConfig();
            // Each list item is a two-element array of setting name and value for this component
            // name and type.
            List<String[]> sssMap = arrayCentralConfig.getConfigSettingsAsList(componentName,
                    CCS_MIDTIER_COMPONENT_TYPE, null);
            for (String[] settingEntry : sssMap) {
                // Properties is a Hashtable and rejects null keys and values, so rows without a
                // name are skipped and a null value is stored as an empty string.
                if (settingEntry[0] == null)
                    continue;
                if (settingEntry[1] == null)
                    settingEntry[1] = "";
                prop.put(settingEntry[0], settingEntry[1]);
            }
            return prop;
        } catch (Exception e) {
            arLog.log(java.util.logging.Level.SEVERE,
                    "CCS CONFIG: Failed to fetch global configuration properties from CCS server ");
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Publish global configuration into CCS
     *
     * @param updateFlag update flag
     * @param cfgProp Configuration properties
     * @return True if updated,
     *         False for any exception
     */
    public boolean publishGlobalCfg(boolean updateFlag, ConfigProperties cfgProp) {
        // Sends the whole property set through publishConfig; any exception is logged and turned
        // into a false result rather than thrown.
        boolean success = false;
        try {
            publishConfig(cfgProp.mProperties, componentName);
            success = true;
        } catch (Exception e) {
            arLog.log(java.util.logging.Level.SEVERE,
                    "CCS CONFIG: Failed to publish global configuration properties files to CCS server ", e);
        }
        return success;
    }

    /**
     * update global configuration into CCS
     *
     * @param session http session
     * @param cfgProp Configuration properties
     * @return True if updated,
     *         False for any exception
     */
    public boolean updateGlobalCfg(HttpSession session, Properties cfgProp) {
        boolean success = false;
        try {
        arLog = Log.get(3);
            // With no connection or component name it logs a warning and returns false without
            // touching the server.
            if (mConfigUser == null || componentName == null) {
                arLog.log(Level.WARNING, "CCS CONFIG: No valid CCS server configured");
                return success;
            }
            CentralConfigFactory centralConfigFactory = CentralConfigFactory.newInstance(mConfigUser);
            ArrayCentralConfig arrayCentralConfig = centralConfigFactory.newArrayCentralConfig();
            String compGUID = null;
            compGUID = getCfgCompEntryGUID(componentName, true, mConfigUser);
            // When no active component GUID is found, nothing is written and the method still
            // reports true.
            if (compGUID != null && !compGUID.trim().equals("")) {
                // All setting writes for this call go inside one bulk transaction, ended with 1
                // after the loop and with 2 in the failure path.
                mConfigUser.beginBulkEntryTransaction();
                for (Map.Entry<Object, Object> entry : cfgProp.entrySet()) {
                    // One lookup query per property: an existing setting entry is updated in place
                    // by its entry id, and a missing one is created from a single-pair list under
                    // the component GUID.
                    String entryID = getCfgSettingEntryID(componentName, entry.getKey().toString());
                    if (entryID != null) {
                        arrayCentralConfig.setSettingEntries(entryID, compGUID, componentName, CCS_MIDTIER_COMPONENT_TYPE,
                                entry.getKey().toString(), entry.getValue().toString());
                    } else {
                        List<String[]> keyValuePairList = new ArrayList<String[]>();
                        String[] keyValuePair = { entry.getKey().toString(), entry.getValue().toString() };
                        keyValuePairList.add(keyValuePair);
                        arrayCentralConfig.createSettingEntries(compGUID, componentName, CCS_MIDTIER_COMPONENT_TYPE,
                                keyValuePairList, true);
                    }
                }
                mConfigUser.endBulkEntryTransaction(1);
            }
            success = true;
        } catch (ARException e) {
        	// The session is given any locked-property message before the transaction ends with 2;
        	// a failure while ending is only logged, and the method returns false.
        	try {
                notifyIfCfgRestrictError(session, e);
                mConfigUser.endBulkEntryTransaction(2);
            } catch (ARException e1) {
                arLog.log(Level.WARNING, "Unable to rollback transaction", e1);
            }
            arLog.log(java.util.logging.Level.WARNING,
                    "CCS CONFIG: Failed to update global configuration properties files to CCS server ", e);
        }
        return success;
    }

    /**
     * Validate the server information
     *
     * @param host
     *            host name the arServer
     * @return if the server connection is invalid, return the reason,
     *         else return null
     */
    public String validateServer(String host) throws ARException {
        // Looks up the stored long name, password and port for this host and delegates to the
        // three-argument overload, so it has the same effect on the shared connection.
        Configuration cfg = Configuration.getInstance();
        Configuration.ServerInformation sinfo = cfg.getServerInformation(host);
        return validateServer(cfg.getLongName(host), cfg.getARServerPassword(host), sinfo.getPort());
    }

    /**
     * validate the server information
     *
     * @param host
     *            the host name of CCS server
     * @param password password
     * @param port
     *            port
     * @return an error message indicating that the server connection is
     *         invalid, else return null
     */
    public String validateServer(String host
    		, String password, int port) throws ARException {
        String status = "Could not connect to the specified configuration Server";
        try {
            Configuration cfg = Configuration.getInstance();
            if (cfg != null) {
                host = cfg.getLongName(host);
            }
            // Replaces the shared mConfigUser, so validating a server also changes the connection
            // every other method uses. On a missing form or any ARException it is left null.
            mConfigUser = new ARServerUser(CCS_USERNAME, password, null, host, port);
            mConfigUser.verifyUser();
            // A server that accepts the login but has no form with the component-name field is
            // reported through the returned message instead of an exception.
            String CS_FORM = getCCSForm();
            if (CS_FORM == null) {
                status = "Configuration forms do not exist on the specified configuration server";
                mConfigUser = null;
            } else {
                status = null;
            }
            return status;
        } catch (ARException ex) {
            mConfigUser = null;
            throw ex;
        }

    }

    /**
     * Get GUID value of component
     *
     * @param componentName
     *            component name
     * @param activeFlag
     *            status flag
     * @return GUID value
     */
    private String getCfgCompEntryGUID(String componentName, boolean activeFlag, ARServerUser arUser)
            throws ARException {
        CentralConfigFactory centralConfigFactory = CentralConfigFactory.newInstance(arUser);

        arLog.log(java.util.logging.Level.INFO,
                "Fetching entries in form - " + centralConfigFactory.getComponentFormName());

        List<Entry> entryList = null;
        String compGUID = null;
        int fieldIdsToRetrieve[] = { CCS_CONFIGURATION_COMPONENT_FIELD_ID_GUID,
                CCS_CONFIGURATION_COMPONENT_FIELD_ID_NAME, CCS_CONFIGURATION_COMPONENT_FIELD_ID_TYPE,
                CCS_CONFIGURATION_COMPONENT_FIELD_ID_STATUS };
        // Fetches the matching component rows with four fields; only the GUID is read below, and
        // the name, type and status are already fixed by the qualification.
        entryList = arUser.getListEntryObjects(centralConfigFactory.getComponentFormName(),
                buildCfgCompQualification(componentName, activeFlag, CCS_MIDTIER_COMPONENT_TYPE), 0, 0, null,
                fieldIdsToRetrieve, false, new OutputInteger());
        if (entryList != null && entryList.size() > 0) {
            // A component name must map to one row; two or more matches are logged and raised as
            // an ARException with no message of its own.
            if (entryList.size() > 1) {
                arLog.log(java.util.logging.Level.SEVERE, "Cannot find a unique component in "
                        + centralConfigFactory.getComponentFormName() + " form");
                throw new ARException();
            }
            Entry compEntry = entryList.get(0);
            // The GUID field value is read through Value.toString.
            compGUID = ((Value) compEntry.get(CCS_CONFIGURATION_COMPONENT_FIELD_ID_GUID)).toString();
        }
        arLog.log(java.util.logging.Level.INFO,
                "Finished with fetching entries in " + centralConfigFactory.getComponentFormName() + " form");
        return compGUID;
    }

    /**
     * Get Entry id of setting
     *
     * @param componentName
     *            component name
     * @param settingName
     *            setting name
     * @return Entry id
     */
    private String getCfgSettingEntryID(String componentName, String settingName) throws ARException {
        // Queries the join form for this component, type and setting name and returns the entry id
        // of the first match, or null when nothing matches; further matches are ignored.
        List<Entry> entryList = null;
        String entryID = null;
        int fieldIdsToRetrieve[] = { CCS_CONFIGURATION_COMPONENT_FIELD_ID_GUID };
        CentralConfigFactory centralConfigFactory = CentralConfigFactory.newInstance(mConfigUser);

        entryList = mConfigUser.getListEntryObjects(centralConfigFactory.getJoinFormName(),
                buildCfgSettingQualification(componentName, CCS_MIDTIER_COMPONENT_TYPE, settingName), 0, 0, null,
                fieldIdsToRetrieve, false, new OutputInteger());
        if (entryList != null && entryList.size() > 0) {
            Entry compEntry = entryList.get(0);
            entryID = compEntry.getEntryId();
        }

        return entryID;
    }

    /**
     * qualification for component
     *
     * @param componentName
     *            component name
     * @param activeFlag
     *            status flag
     * @return QualifierInfo that specifies the qualification condition.
     */
    private QualifierInfo buildCfgCompQualification(String componentName, boolean activeFlag, String componentType) {
        // Builds name = componentName, then ANDs status = 0 when activeFlag is set and type =
        // componentType when it is non-null. For example ("X", true, type) gives ((name = "X" AND
        // status = 0) AND type = type).
        QualifierInfo qualification = null;
        ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(
                CCS_CONFIGURATION_COMPONENT_FIELD_ID_NAME);
        ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(new Value(componentName));
        RelationalOperationInfo relationalOperationInfo = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, leftOperand, rightOperand);
        qualification = new QualifierInfo(relationalOperationInfo);

        if (activeFlag) {
            leftOperand = new ArithmeticOrRelationalOperand(CCS_CONFIGURATION_COMPONENT_FIELD_ID_STATUS);
            rightOperand = new ArithmeticOrRelationalOperand(new Value(
                    CCS_CONFIGURATION_COMPONENT_FIELD_VALUE_STATUS_ACTIVE));
            relationalOperationInfo = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, leftOperand, rightOperand);
            QualifierInfo activeQualifier = new QualifierInfo(relationalOperationInfo);
            qualification = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, qualification, activeQualifier);
        }

        // append component type
        if (componentType != null) {
            leftOperand = new ArithmeticOrRelationalOperand(CCS_CONFIGURATION_COMPONENT_FIELD_ID_TYPE);
            rightOperand = new ArithmeticOrRelationalOperand(new Value(componentType));
            relationalOperationInfo = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, leftOperand, rightOperand);
            QualifierInfo activeQualifier = new QualifierInfo(relationalOperationInfo);

            qualification = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, qualification, activeQualifier);
        }

        return qualification;
    }

    /**
     * qualification for setting
     *
     * @param componentName
     *            component name
     * @param componentType
     *            component type
     * @param settingName
     *            setting name
     * @return QualifierInfo that specifies the qualification condition.
     */
    private QualifierInfo buildCfgSettingQualification(String componentName, String componentType, String settingName) {
        // Always a three-term conjunction, ((component name AND component type) AND setting name),
        // nested left first as in the component qualification.
        QualifierInfo qualification = null;
        ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(
                CCS_CONFIGURATION_COMPONENT_FIELD_ID_NAME);
        ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(new Value(componentName));
        RelationalOperationInfo relationalOperationInfo = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, leftOperand, rightOperand);

        qualification = new QualifierInfo(relationalOperationInfo);

        leftOperand = new ArithmeticOrRelationalOperand(CCS_CONFIGURATION_COMPONENT_FIELD_ID_TYPE);
        rightOperand = new ArithmeticOrRelationalOperand(new Value(componentType));
        relationalOperationInfo = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, leftOperand, rightOperand);
        QualifierInfo activeQualifier = new QualifierInfo(relationalOperationInfo);

        qualification = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, qualification, activeQualifier);

        leftOperand = new ArithmeticOrRelationalOperand(CCS_CONFIGURATION_SETTING_FIELD_ID_NAME);
        rightOperand = new ArithmeticOrRelationalOperand(new Value(settingName));
        relationalOperationInfo = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, leftOperand, rightOperand);
        activeQualifier = new QualifierInfo(relationalOperationInfo);
            qualification = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, qualification, activeQualifier);
        return qualification;
    }

    /**
     * Get the name of the first form that has the component name field
     *
     * @return form name, or null if there is none
     */
    private String getCCSForm() throws ARException {
        // Lists forms whose key fields include the component-name field, using the type mask built
        // here, and returns the first name or null when the list is empty.
        List<String> schemaList = mConfigUser.getListForm(0L, FormType.ALL.toInt() | 1024, null, CCS_SCHEMA_KEY);
        if (schemaList != null && schemaList.size() != 0) {
            return schemaList.get(0);
        }
        return null;
    }

    /**
     * Publish the configuration to the CCS server
     *
     * @param prop
     *            Properties need to be stored in ccs
     * @param componentName
     * @throws ARException
     */
    protected void publishConfig(Properties prop, String componentName) throws ARException {
        // Every entry becomes a pair of key and value strings, and the whole list goes to
        // createComponentAndSettings in one call together with the component name, type and
        // description.
        CentralConfigFactory centralConfigFactory = CentralConfigFactory.newInstance(mConfigUser);
        ArrayCentralConfig arrayCentralConfig = centralConfigFactory.newArrayCentralConfig();

        List<String[]> keyValuePairList = new ArrayList<String[]>();
        String[] keyValuePair = null;
        for (Map.Entry<Object, Object> entry : prop.entrySet()) {
            keyValuePair = new String[] { entry.getKey().toString(), entry.getValue().toString() };
            keyValuePairList.add(keyValuePair);
        }
        arrayCentralConfig.createComponentAndSettings(componentName, CCS_MIDTIER_COMPONENT_TYPE, DESCRIPTION,
                keyValuePairList, true);
    }

    /**
     * Deletes one setting from the join form. It returns silently when not connected, and it logs
     * rather than throws when the component or the setting is not found.
     */
    protected void deleteConfigEntry(String propKey) throws ARException {
        if (mConfigUser == null || componentName == null) {
            return;
        }
        String compGUID = null;
        // The active component must exist before the setting lookup; the setting query itself
        // matches by name and type only.
        compGUID = getCfgCompEntryGUID(componentName, true, mConfigUser);
        if (compGUID != null && !compGUID.trim().equals("")) {
            String entryID = getCfgSettingEntryID(componentName, propKey);
            if (entryID != null) {
                CentralConfigFactory centralConfigFactory = CentralConfigFactory.newInstance(mConfigUser);
                mConfigUser.deleteEntry(centralConfigFactory.getJoinFormName(), entryID, 0);
                arLog.info("Entry for component[" + componentName + "],  property [" + propKey
                        + "] is deleted from config server: " + mConfigUser.getServer());
            } else {
                arLog.info("Entry for component[" + componentName + "],  property [" + propKey
                        + "] is not found on config server: " + mConfigUser.getServer());
            }
        } else {
            arLog.info("Entry for component[" + componentName + "] is not found on config server: "
                    + mConfigUser.getServer());
        }
    }

    /**
     * Returns configUser
     *
     * @return ARServerUser user for the tenant connection
     */
    public ARServerUser getConfigUser() {
        return mConfigUser;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    /**
     * Assigned once by getInstance; the observer is created there with a null argument.
     */
    private ConfigObserver configObserver;

    public ConfigObserver getConfigObserver() {
        return configObserver;
    }

    protected void setConfigObserver(ConfigObserver observer) {
        this.configObserver = observer;
    }
    /**
     * The class never takes this lock itself; callers wrap notification handling with lock() and
     * unlock(). As with any ReentrantLock, unlock from a thread that does not hold it throws
     * IllegalMonitorStateException.
     */
    private Lock ccsNotificationLock = new ReentrantLock();

    public void lock() {
        ccsNotificationLock.lock();
    }

    public void unlock() {
        ccsNotificationLock.unlock();
    }

    /**
     * Merges a pushed list of name/value pairs into the in-memory configuration for
     * getTenantName(), which returns null in this class, and then sends notifications for the
     * changes it recorded.
     */
    public void updateConfigChange(List<String[]> properties) throws IOException {
        if (properties == null || properties.size() == 0) {
            arLog.fine("No properties available to update after notification ... ");
            return;
        }
        Configuration cfg = Configuration.getInstance(getTenantName());
        if (cfg == null) {
            arLog.severe("Configuration not found " + getTenantName());
            return;
        }
        List<NotificationProperty> notifications = new ArrayList<NotificationProperty>();
        // Records every received key, changed or not, so the second pass below deletes only keys
        // that were absent from the message.
        Map<String, String> recdPropMap = new HashMap<String, String>(properties.size());
        for (String[] prop : properties) {
            if (prop[0] == null)
                continue;
            if (prop[1] == null)
                prop[1] = "";
            recdPropMap.put(prop[0], prop[1]);
            String valueInMemory = cfg.getProperty(prop[0]);
            // Skips unchanged values after trimming. For example, a local "1" against a received "
            // 1 " is skipped, and an empty value with no local value is skipped; "1" against "2"
            // is applied.
            if (((prop[1].trim().length() == 0) && (valueInMemory == null || valueInMemory.trim().length() == 0))
                    || (valueInMemory != null && valueInMemory.trim().equals(prop[1].trim())))
                continue;
            arLog.fine("Changed property received, setting it now [name=" + prop[0] + ", value=" + prop[1] + "]");
            // The old value is read before setProperty overwrites it, so each notification carries
            // both the previous and the new value.
            addToNotifications(notifications, getTenantName(), prop[0], cfg.getProperty(prop[0]), prop[1]);
            cfg.setProperty(prop[0], prop[1]);
        }
        // Any local key absent from the received list is deleted. A key received with an empty
        // value maps to "" and is kept.
        ConfigProperties cfgProps = Configuration.getInstance(getTenantName()).getProperties();
        Iterator<String> propsInMemory = cfgProps.keySet().iterator();
        while (propsInMemory.hasNext()) {
            String propKey = propsInMemory.next();
            String valueReceived = recdPropMap.get(propKey);
            if (valueReceived == null) {
                arLog.fine("A property has been deleted from CCS, deleting it from local file now [name=" + propKey
                        + ", local value=" + cfgProps.get(propKey) + "]");
                cfg.deleteProperty(propKey);
            }
        }
        // Notifications go out only after all values are set and deletions are done, so handlers
        // see the final configuration.
        sendNotifications(notifications, getTenantName());
    }

    /**
     * Runs the notifications of the matching tenant in two passes: per-key handling first, then
     * per-server reconnects for "arsystem.arservers." keys, and last the sync requests and the DVF
     * notifications.
     */
    private void sendNotifications(List<NotificationProperty> notifications, String tenantName) {
        Configuration cfg = Configuration.getInstance();
        Set<String> serversNotified = new HashSet<String>();
        Map<String, NotificationProperty> dvfProperties = new HashMap<String, NotificationProperty>();
        boolean logRefreshed = false;
        for (NotificationProperty prop : notifications) {
            boolean tenantMatch = false;
            // A notification applies when its tenant equals tenantName; two null tenants also
            // count as a match, which covers the global configuration.
            if (tenantName != null && tenantName.equals(prop.getTenant())) {
                tenantMatch = true;
            } else if (tenantName == null && prop.getTenant() == null) {
                tenantMatch = true;
            }
            if (!tenantMatch) { // Notification not for this tenant
                continue;
            }
            String key = prop.getKey();
            // Compares the old and new tenant lists. For orig [a, b] and new [b, c], tenant c is
            // loaded, tenant a is deleted, and then the mapping table is rebuilt.
            if (key.equals("arsystem.tenants_list")) { // changes in
                // tenant list
                List<String> origTenantsList = Configuration.convertStringToList(prop.getOrigValue());
                List<String> newTenantsList = Configuration.convertStringToList(prop.getNewValue());
                for (String tenant : newTenantsList) {
                    if (!origTenantsList.contains(tenant)) {
                        cfg.loadSingleTenant(tenant, true);
                    }
                }
                for (String tenant : origTenantsList) {
                    if (!newTenantsList.contains(tenant)) {
                        try {
                            cfg.deleteTenant(tenant);
                        } catch (IOException e) {
                            arLog.log(java.util.logging.Level.SEVERE, "Exception while deleting tenant[" + tenant
                                    + "] : " + e, e);
                        }
                    }
                }
                cfg.buildTenantMappingTable(true);
            } else if (key.equals("arsystem.arservers_list")) {
                // Servers only in the new list get code 2 and servers only in the old list get
                // code 3; both are recorded so the per-server pass below does not notify them
                // again.
                List<String> origServersList = Configuration.convertStringToList(prop.getOrigValue());
                List<String> newServersList = Configuration.convertStringToList(prop.getNewValue());
                for (String server : newServersList) {
                    if (!origServersList.contains(server)) {
                        cfg.sendNotify(2, server);
                        serversNotified.add(server);
                    }
                }
                for (String server : origServersList) {
                    if (!newServersList.contains(server)) {
                        cfg.sendNotify(3, server);
                        serversNotified.add(server);
                    }
                }
            } else if (key.equals("arsystem.plugin_servers_list") || key.equals(TenantConfiguration.TENANT_PRIMARY_SERVER)) {
                // Plugin-server and primary-server changes are collected by key and handled
                // together in sendDVFNotifications after the loop.
                dvfProperties.put(key, prop);
            } else if (key.startsWith("arsystem.log_") && tenantName == null && !logRefreshed) {
                cfg.sendNotify(0, "arsystem.logger.refresh");
                logRefreshed = true;
            } else if ((key.startsWith("arsystem.log_") || key.startsWith("tenant_logging"))
                    && tenantName != null && !logRefreshed) {
                cfg.sendNotify(8, tenantName);
                logRefreshed = true;
            } else if (key.equals("filedeployer.arserver.info")) {
                // File Deployer properties on AR changed.
                String deployerProperties = prop.getNewValue();
                // Expects exactly three comma-separated parts, used as server, port and encrypted
                // password. Any other count is logged and skipped.
                String[] properties = null;
                if (deployerProperties != null) {
                    properties = deployerProperties.split(",");
                    if (properties != null && properties.length == 3) {
                        String decryptedPassword = properties[2];
                        // When decryption fails, the warning is logged and the third part is
                        // passed on as it was received.
                        if (properties[2] != null && !properties[2].isEmpty()) {
                            try {
                                PasswordEncryption passwordEnc = new PasswordEncryption(1, false);
                                decryptedPassword = new String(passwordEnc
                                        .decryptPasswordEx(properties[2].getBytes()));
                            } catch (AREncryptionException e) {
                                arLog.log(Level.WARNING, "Unable to decrypt the password.");
                            }
                        }
                        try {
                            // A non-numeric port or a failure inside setARProperties is caught
                            // here and logged, so the other notifications still run.
                            FileDeployerUtil.setARProperties(cfg.getFileDeployerParentDir(), properties[0],
                                    Integer.parseInt(properties[1]), "MidTier Service", decryptedPassword);
                        } catch (Exception e) {
                            arLog.log(Level.WARNING, "Not able to update deployer properties.", e);
                        }
                    } else {
                        arLog.log(Level.WARNING, "Not able to update deployer properties.");
                    }
                }
            }
        }
        // Server keys look like "arsystem.arservers.<server>.<field>"; cutting at the last dot
        // keeps dots inside the server name, so "arsystem.arservers.a.b.port" yields "a.b".
        List<String> serversToSync = new ArrayList<String>();
        for (NotificationProperty prop : notifications) {
            String key = prop.getKey();
            if (key.startsWith("arsystem.arservers.")) {
                int startIndex = "arsystem.arservers.".length();
                String server = key.substring(startIndex);
                server = server.substring(0, server.lastIndexOf('.'));
                // Sync requests wait until all reconnects are sent. Other fields reconnect the
                // server once, with code 3 for its long name followed by code 2 for its short
                // name.
                if (key.endsWith("perform_sync")) {
                    // Defer sending the sync notification till the we process all entries
                    serversToSync.add(server);
                } else if (!serversNotified.contains(server)) {
                    cfg.sendNotify(3, cfg.getLongName(server));
                    cfg.sendNotify(2, server);
                    serversNotified.add(server);
                }
            }
        }
        // Code 7 is sent for each deferred sync key, after every reconnect notification above.
        for (String server : serversToSync) {
            cfg.sendNotify(7, server);
        }
        sendDVFNotifications(tenantName, dvfProperties);
    }

    /**
     * Send DVF notifications
     * @param tenantName
     * @param dvfProperties
     */
    private void sendDVFNotifications(String tenantName, Map<String, NotificationProperty> dvfProperties) {
        // Works out the old and new plugin-server lists and sends them to ConfigUtil, falling back
        // to the primary server for a tenant that has no plugin list.
        if (dvfProperties == null || dvfProperties.size() == 0) {
            return;
        }
        List<String> oldPluginServers = null;
        List<String> newPluginServers = null;
        NotificationProperty propDvfServer = dvfProperties.get("arsystem.plugin_servers_list");
        NotificationProperty propPrimaryServer = dvfProperties.get(TenantConfiguration.TENANT_PRIMARY_SERVER);
        String origDVFServer = propDvfServer != null ? propDvfServer.getOrigValue() : null;
        String newDVFServer = propDvfServer != null ? propDvfServer.getNewValue() : null;
        String origPrimaryServer = propPrimaryServer != null ? propPrimaryServer.getOrigValue() : null;
        String newPrimaryServer = propPrimaryServer != null ? propPrimaryServer.getNewValue() : null;
        // For a tenant whose plugin list did not change, both the old and new values come from the
        // tenant's current setting, so only the primary-server change can differ.
        if (tenantName != null && propDvfServer == null) {
            TenantConfiguration tenCfg = Configuration.getInstance().getTenantConfiguration(tenantName);
            if (tenCfg != null) {
                origDVFServer = tenCfg.getProperty("arsystem.plugin_servers_list");
                newDVFServer = tenCfg.getProperty("arsystem.plugin_servers_list");
            }
        }
        // Blank strings become null so the later null checks treat a blank setting like a missing
        // one.
        origDVFServer = origDVFServer != null && origDVFServer.trim().length() == 0 ? null : origDVFServer;
        newDVFServer = newDVFServer != null && newDVFServer.trim().length() == 0 ? null : newDVFServer;
        origPrimaryServer = origPrimaryServer != null && origPrimaryServer.trim().length() == 0 ? null
                : origPrimaryServer;
        newPrimaryServer = newPrimaryServer != null && newPrimaryServer.trim().length() == 0 ? null : newPrimaryServer;
        // For the global configuration both lists are sent as they are, even when one is empty;
        // the fallbacks below apply only to tenants.
        if (tenantName == null) {
            oldPluginServers = Configuration.convertStringToList(origDVFServer);
            newPluginServers = Configuration.convertStringToList(newDVFServer);
            ConfigUtil.sendDVFNotifications(tenantName, oldPluginServers, newPluginServers);
            return;
        }

        // When the primary server did not change, its old and new values both come from the
        // tenant's current primary server.
        if (propPrimaryServer == null) {
            TenantConfiguration tenCfg = Configuration.getInstance().getTenantConfiguration(tenantName);
            if (tenCfg != null) {
                origPrimaryServer = tenCfg.getPrimaryServer();
                newPrimaryServer = tenCfg.getPrimaryServer();
            }
        }
        if (newDVFServer != null) {
            newPluginServers = Configuration.convertStringToList(newDVFServer);
        }

        if (origDVFServer != null) {
            oldPluginServers = Configuration.convertStringToList(origDVFServer);
        }
        // Both lists must be non-empty for a send; each fallback below swaps in the primary server
        // only for the side whose plugin list is missing.
        if (newPluginServers != null && newPluginServers.size() != 0 && oldPluginServers != null
                && oldPluginServers.size() != 0) {
            ConfigUtil.sendDVFNotifications(tenantName, oldPluginServers, newPluginServers);
            return;
        }
        // No plugin server list set now, fall back to the primary server
        if (newDVFServer == null) {
            // Fallback for a missing new plugin list: the new primary server stands in for it.
            newPluginServers = Configuration.convertStringToList(newPrimaryServer);
            if (newPluginServers != null && newPluginServers.size() != 0 && oldPluginServers != null
                    && oldPluginServers.size() != 0) {
                ConfigUtil.sendDVFNotifications(tenantName, oldPluginServers, newPluginServers);
                return;
            }
        }
        // No plugin server list set before, fall back to the previous primary server
        if (origDVFServer == null) {
            // Fallback for a missing old plugin list: the previous primary server stands in. If
            // none of the three checks passes, nothing is sent.
            oldPluginServers = Configuration.convertStringToList((origPrimaryServer));
            if (newPluginServers != null && newPluginServers.size() != 0 && oldPluginServers != null
                    && oldPluginServers.size() != 0) {
                ConfigUtil.sendDVFNotifications(tenantName, oldPluginServers, newPluginServers);
                return;
            }
        }
    }

    private void addToNotifications(List<NotificationProperty> notifications, String tenant, String key,
            String origValue, String newValue) {
        // Keys are kept for notification when they are in the tenant's key set (only the null,
        // global, tenant has one), or when they are server, plugin, primary-server or log keys.
        // "arsystem.arservers_list" has an underscore, so only the key set admits it.
        HashSet<String> set = NOTIFICATION_KEYS.get(tenant);
        if (set != null && set.contains(key)) {
            notifications.add(new NotificationProperty(tenant, key, origValue, newValue));
        } else if (key.startsWith("arsystem.arservers.") || key.equals("arsystem.plugin_servers_list")
                || key.equals(TenantConfiguration.TENANT_PRIMARY_SERVER)) {
            notifications.add(new NotificationProperty(tenant, key, origValue, newValue));
        } else if (key.startsWith("arsystem.log_")) {
            notifications.add(new NotificationProperty(tenant, key, origValue, newValue));
    		}
   	}

    /**
     * Keyed by tenant name, with the null key used for the global configuration; HashMap allows a
     * null key.
     */
    private static final HashMap<String, HashSet<String>> NOTIFICATION_KEYS = new HashMap<String, HashSet<String>>();
    static {
        HashSet<String> globalSet = new HashSet<String>();
        globalSet.add("arsystem.tenants_list");
        globalSet.add("arsystem.arservers_list");
        globalSet.add("arsystem.plugin_servers_list");
        globalSet.add("filedeployer.arserver.info");
        NOTIFICATION_KEYS.put(null, globalSet);
    }

    /**
     * Always null here, so every lookup above uses the global configuration and the global
     * notification keys.
     */
    public String getTenantName() {
        return null;
    }

    /**
     * Get the file path
     *
     * @param fileName
     *            file name
     * @return absolute file path
     */
    protected String getFilePath(String fileName) {
        // Lookup order: external config file, then relative to this class, then the context class
        // loader root, then the package path. The package path "com.prilevel.arsys.config" becomes
        // "com/prilevel/arsys/config/<fileName>".
        File customConfigFile = Configuration.getExternalConfigIfDefined(fileName);
        // An external config file, when defined, takes precedence over every class-path lookup
        // below.
        if (customConfigFile != null)
            return customConfigFile.getPath();

        // Case: running inside the WAR file (from on demand loading) or on web application server
        URL url = getClass().getResource(fileName);

        // Case: on web application server with config files in class path
        if (url == null) {
            // Next tries the context class loader from its root when the class-relative lookup
            // finds nothing.
            url = Thread.currentThread().getContextClassLoader().getResource(fileName);
        }

        // Case: running inside the WAR file (from on demand loading)
        if (url == null) {
            // Get appropriate package resources, replace dots (.) with forward slash (/)
            String tmp = getClass().getPackage().getName();
            // Last try: the package path, so "com.prilevel.arsys.config" plus the name becomes
            // "com/prilevel/arsys/config/config.properties".
            tmp = tmp.replace('.', '/');
            tmp += "/" + fileName;
            url = Thread.currentThread().getContextClassLoader().getResource(tmp);
        }

        // If error, inform user
        if (url == null) {
            arLog.info("failed to find the file: " + fileName);
        }

        // Get URL and decode
        try {
            // Decodes URL escapes so a path such as "/my%20app/config.properties" becomes "/my
            // app/config.properties"; URLDecoder also turns any "+" into a space.
            return URLDecoder.decode(url.getPath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            arLog.fine("Configuration cannot open file: " + e.toString());
            // Just try the URL without decoding
            return url.getPath();
        }
    }

    /**
     * Immutable record of one changed setting: the tenant it belongs to, its key, and its values
     * before and after the update.
     */
    private class NotificationProperty {
        private String tenant;
        private String key;
        private String origValue;
        private String newValue;

        private NotificationProperty(String tenant, String key, String origValue, String newValue) {
            this.tenant = tenant;
            this.key = key;
            this.origValue = origValue;
            this.newValue = newValue;
        }

        public String getTenant() {
            return tenant;
        }

        public String getKey() {
            return key;
        }

        public String getOrigValue() {
            return origValue;
        }

        public String getNewValue() {
            return newValue;
        }
    }
    /**
     * Upon an ARBulkException from the AR System server, marks a locked
     * config property as found and stores the restriction message in the
     * session. Other exceptions are ignored.
     *
     * @param session
     * @param arExcp
     *            exception raised by the server
     */
    private void notifyIfCfgRestrictError(HttpSession session, ARException arExcp) {
    	List<BulkEntryReturn> bulkEntryReturnList = null;
        // The exact class is compared, so only ARBulkException itself is inspected and not any
        // subclass of it.
        if (arExcp.getClass() == ARBulkException.class) {
            bulkEntryReturnList = ((ARBulkException)arExcp).getBulkEntryReturn();
            for (BulkEntryReturn bulkReturn : bulkEntryReturnList) {
                List<StatusInfo> statusList = bulkReturn.getStatusList();
                for (StatusInfo statInfo : statusList) {
                    // Each status carrying message number 91120 sets the locked-property flag and
                    // writes the message under "status1"; when several match, the last one stays
                    // in the session.
                    if (statInfo.getMessageNum() == 91120L) {
                        Configuration.getInstance().bCfgLckPropFound = true;

                        SessionWrapper.getInstance().setAttribute(session, "status1",
                                "ARERR:" + statInfo.getMessageNum() + ": " + statInfo.getAppendedText()
                                + ".Pls reload the page to reflect the updated locked status of config parameters.");
                    }
                }
            }
        }
    }
}
