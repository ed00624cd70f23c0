/*
 * Holds the mid-tier settings as a lazily built global singleton and keeps per-tenant
 * configurations in static maps. getInstance loads config.properties and ccs.properties, then one
 * TenantConfiguration per entry of arsystem.tenants_list, and finally maps each tenant's servers
 * to that tenant. String reads go to the global instance's properties. Writes are also recorded in
 * the request's ConfigThreadLocal, and global deletions are forwarded to CCS. Observers get
 * numbered events through sendNotify. The CCS methods pull or push global and tenant settings,
 * then read the local files again.
 */
package com.prilevel.arsys.config;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.arencrypt.PasswordEncryption;
import com.zaldetra.arsys.util.ARUtilEgcp;
import com.zaldetra.arsys.util.FileDeployerUtil;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.support.SessionWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The mid-tier configuration: the global properties of config.properties, the CCS settings of
 * ccs.properties beside it, and one TenantConfiguration per tenant (tenants/config_<tenant>.properties).
 * The files are looked up in the external configuration directory named by the system property
 * arsys.config.dir, else on the class path (WEB-INF/classes).
 */
public class Configuration
{
	/**
	 * The value is trimmed, and a blank value counts as unset.
	 */
	public static final String EXTERNAL_CONFIG_DIR_PROPERTY = "arsys.config.dir";

	/**
	 * Tenant name (lower case) to its configuration.
	 */
	public static Map<String, TenantConfiguration> mTenantInstances = new ConcurrentHashMap<String, TenantConfiguration>();

	/**
	 * Short server name to the tenant it is mapped to; rebuilt by buildTenantMappingTable.
	 */
	public static Map<String, String> SERVER_TENANT_MAPPING_TABLE = new ConcurrentHashMap<String, String>();

	/**
	 * Category 3 of Log, the config log.
	 */
	protected static Log arLog = Log.get(3);

	/**
	 * Assigned once inside the synchronized getInstance. While it is null, getProperty falls back
	 * to the calling instance.
	 */
	private static Configuration mInstance = null;

	/**
	 * Static, so every Configuration, global or tenant, returns the same root path. It stays null
	 * until setRootPath is called.
	 */
	private static String mRootPath = null;

	/**
	 * Each instance has its own set. getProperty reads the global instance's set, while
	 * getIntProperty, getBooleanProperty, getServers, getServerInformation and deleteServer read
	 * this instance's own set.
	 */
	protected ConfigProperties mProperties;

	/**
	 * Stays null when ccs.properties is absent or fails to load.
	 */
	protected Properties mCCSProperties;

	/**
	 * Returned by isCCSSvrReachable and starts as true. Nothing shown here changes it.
	 */
	public boolean bIsCCSSvrReachable = true;

	/**
	 * Cleared by resetCfgLockingTime.
	 */
	public boolean bCfgLckPropFound = false;

	public boolean bAllowCfgLckdAPICall = false;

	private boolean mNewAuthenticationServer = false;

	/**
	 * The time zone id cached by loadTimezoneInfoToCCS and cleared by resetDSTArrays.
	 */
	private String mTimeZone = null;

	/**
	 * sendNotify iterates over a snapshot, so an observer added during a notification does not
	 * disturb the loop in progress.
	 */
	private final List<IConfigObserver> mObservers = new CopyOnWriteArrayList<IConfigObserver>();

	/**
	 * Per-server settings, e.g. the port of ars1 under arsystem.arservers.ars1.port.
	 */
	public static class ServerInformation
	{
		/**
		 * Zero when the server has no port property (see getServerInformation).
		 */
		private final int mPort;

		public ServerInformation(int port)
		{
			mPort = port;
		}

		public int getPort()
		{
			return mPort;
		}
	}

	/**
	 * Loads the global properties; the global instance also loads the CCS settings.
	 *
	 * @param tenant null for the global configuration
	 */
	protected Configuration(String tenant)
	{
		// Global and tenant construction both read config.properties. The argument only decides
		// whether ccs.properties is read as well.
		loadProperties();
		if (tenant == null)
			loadCCSProperties();
	}

	public static synchronized Configuration getInstance()
	{
		// The method is synchronized, so only one global instance is built. mInstance is assigned
		// before the tenants load, so a getInstance call made while they load gets this instance
		// back instead of recursing, because the lock is reentrant.
		if (mInstance == null)
		{
			mInstance = new Configuration(null);
			for (String tenant : mInstance.getTenants())
				mInstance.loadSingleTenant(tenant, false);
			// Runs after every tenant is loaded, so the table covers all of them.
			mInstance.buildTenantMappingTable(true);
		}
		return mInstance;
	}

	/**
	 * The configuration of a tenant; null gives the global one, an unknown tenant null.
	 */
	public static Configuration getInstance(String tenant)
	{
		Configuration global = getInstance();
		// The map is keyed by the name exactly as passed to loadSingleTenant, so the lookup is
		// case-sensitive.
		return tenant == null ? global : mTenantInstances.get(tenant);
	}

	/**
	 * Sets the web application's root directory; the context listener calls it at start-up.
	 */
	public static void setRootPath(String rootPath)
	{
		// Static, so it applies to every instance.
		mRootPath = rootPath;
	}

	public String getRootPath()
	{
		return mRootPath;
	}

	/**
	 * Splits a comma list into its trimmed, non-empty items; null gives an empty list.
	 */
	public static List<String> convertStringToList(String csv)
	{
		List<String> list = new ArrayList<String>();
		if (csv != null)
		{
			// Splits on commas, then trims each piece and drops the empty ones. For example, " a,
			// ,b ,," gives [a, b].
			for (String item : csv.split(","))
			{
				if (item.trim().length() > 0)
					list.add(item.trim());
			}
		}
		return list;
	}

	/**
	 * The file in the external configuration directory, or null if none is set or the file is
	 * not there.
	 */
	public static File getExternalConfigIfDefined(String fileName)
	{
		String dir = System.getProperty(EXTERNAL_CONFIG_DIR_PROPERTY);
		if (dir == null || dir.trim().length() == 0)
			return null;
		File file = new File(dir.trim(), fileName);
		// The file is built from the trimmed directory. Only its existence is checked.
		return file.exists() ? file : null;
	}

	/**
	 * Returns -1, after redirecting to the authentication failure page, when there is no
	 * session; 0 otherwise.
	 */
	public static int isValidSession(HttpSession session, HttpServletRequest request, HttpServletResponse response,
			String action) throws IOException
	{
		// Only the presence of a session is checked. The relative redirect resolves against the
		// path of the current request.
		if (session == null)
		{
			response.sendRedirect("../shared/config/config_auth_failed.jsp");
			return -1;
		}
		return 0;
	}

	private void loadProperties()
	{
		// A load failure is logged rather than thrown, so construction still completes with
		// whatever the properties object holds.
		mProperties = new ConfigProperties(getFilePath("config.properties"), null);
		try
		{
			mProperties.load(false);
		}
		catch (IOException e)
		{
			arLog.log(Level.SEVERE, "CONFIG: Failed to load config.properties", e);
		}
	}

	private void loadCCSProperties()
	{
		// ccs.properties is looked for beside config.properties. If it is not there, no CCS
		// settings are kept.
		String ccsPath = getFilename("ccs.properties");
		// Cleared before loading, so a reload that fails leaves null instead of stale settings.
		mCCSProperties = null;
		if (ccsPath == null)
			return;
		Properties props = new SortedProperties();
		try (FileInputStream in = new FileInputStream(ccsPath))
		{
			props.load(in);
			// Assigned only after a full load, so a partly read file is never kept.
			mCCSProperties = props;
		}
		catch (IOException e)
		{
			arLog.log(Level.SEVERE, "CONFIG: Failed to load ccs.properties", e);
		}
	}

	// ---- properties

	/**
	 * A global property; TenantConfiguration looks in the tenant file first.
	 */
	public String getProperty(String propname)
	{
		// During the global instance's construction mInstance is still null, so the instance's own
		// set is used. After that, every instance reads the global set, tenant instances included
		// unless they override this method.
		Configuration global = mInstance != null ? mInstance : this;
		return global.mProperties.get(propname);
	}

	public String getProperty(String propname, String defvalue)
	{
		String value = getProperty(propname);
		// An empty string is returned as is. Only a missing property gives the default.
		return value == null ? defvalue : value;
	}

	/**
	 * Stores the property; a global change is also recorded in the request's ConfigThreadLocal,
	 * which ConfigServlet pushes to CCS.
	 */
	public void setProperty(String propname, String value) throws IOException
	{
		mProperties.set(propname, value);
		ConfigThreadLocal changes = ConfigThreadLocal.get();
		// Outside a request that set up ConfigThreadLocal, only the local properties change.
		if (changes != null && changes.getProperties() != null)
			changes.getProperties().setProperty(propname, value);
	}

	public void setProperty(Map<String, String> props) throws IOException
	{
		// Each pair goes through setProperty, so each one is also recorded for CCS.
		for (Map.Entry<String, String> entry : props.entrySet())
			setProperty(entry.getKey(), entry.getValue());
	}

	/**
	 * Removes the property; a global one is removed from CCS as well.
	 */
	public void deleteProperty(String propname) throws IOException
	{
		mProperties.remove(propname);
		// Only the global instance forwards deletions to CCS. A CCS failure is logged, and the
		// local deletion stands.
		if (this == mInstance)
		{
			try
			{
				CCSConfigurationService.getInstance().deleteConfigEntry(propname);
			}
			catch (ARException e)
			{
				arLog.log(Level.WARNING, "CCS CONFIG: Failed to delete " + propname + " from CCS", e);
			}
		}
	}

	public ConfigProperties getProperties()
	{
		return mProperties;
	}

	public int getIntProperty(String propname, int defvalue)
	{
		// Reads this instance's own set, not the global one that getProperty uses.
		return mProperties.getInteger(propname, defvalue);
	}

	public boolean getBooleanProperty(String propname, boolean defvalue)
	{
		return mProperties.getBoolean(propname, defvalue);
	}

	private int getIntSetting(String propname, int defvalue)
	{
		String value = getProperty(propname);
		try
		{
			// The value is trimmed before parsing. For example, " 45 " gives 45, while "abc" gives
			// the default.
			return value == null ? defvalue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defvalue;
		}
	}

	public String getCCSProperty(String propname)
	{
		// Null when ccs.properties was not loaded.
		return mCCSProperties == null ? null : mCCSProperties.getProperty(propname);
	}

	public Properties getCCSConfig()
	{
		return mCCSProperties;
	}

	// ---- files

	/**
	 * Path of a configuration file: the external copy, else a class path resource beside this
	 * class, at the class path root or under this package's path; null if there is none.
	 */
	public String getFilePath(String fileName)
	{
		// Lookup order is the external directory first, then a resource beside the runtime class
		// (getClass, so a subclass's package counts), then the context loader's root, then the
		// context loader under this package's path.
		File external = getExternalConfigIfDefined(fileName);
		if (external != null)
			return external.getPath();
		URL url = getClass().getResource(fileName);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (url == null)
			url = loader.getResource(fileName);
		if (url == null)
			url = loader.getResource(Configuration.class.getPackage().getName().replace('.', '/') + "/" + fileName);
		if (url == null)
			return null;
		try
		{
			// URL paths are percent-encoded, so %20 becomes a space here. A literal plus sign also
			// becomes a space.
			return URLDecoder.decode(url.getPath(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return url.getPath();
		}
	}

	/**
	 * Path of a file relative to the directory of config.properties, or null if it does not exist.
	 */
	protected String getFilename(String relPath)
	{
		String configPath = getFilePath("config.properties");
		if (configPath == null)
			return null;
		// relPath is resolved against the directory of config.properties, e.g.
		// tenants/config_t1.properties.
		File file = new File(new File(configPath).getParentFile(), relPath);
		return file.exists() ? file.getPath() : null;
	}

	// ---- servers

	public List<String> getServers()
	{
		// The same list as getShortServers, in the same order, with each configured name given its
		// domain.
		return addDomainToServerList(mProperties.get("arsystem.arservers_list"));
	}

	/**
	 * The servers as configured (short names).
	 */
	public List<String> getShortServers()
	{
		return convertStringToList(mProperties.get("arsystem.arservers_list"));
	}

	protected List<String> addDomainToServerList(String serverslist)
	{
		List<String> servers = new ArrayList<String>();
		for (String server : convertStringToList(serverslist))
			servers.add(getLongName(server));
		return servers;
	}

	private String getDomain()
	{
		String domain = getProperty("arsystem.server_domain");
		// Trimmed. When it is empty, getLongName and getShortName return names unchanged.
		return domain == null ? "" : domain.trim();
	}

	/**
	 * A configured short name with the domain of arsystem.server_domain added; any other name
	 * comes back unchanged.
	 */
	public String getLongName(String server)
	{
		String domain = getDomain();
		// Names that already contain a dot are returned unchanged. With domain dom, configured
		// ars1 gives ars1.dom, keeping the caller's case, while an unlisted ars9 stays ars9.
		if (server == null || domain.length() == 0 || server.indexOf('.') >= 0)
			return server;
		for (String shortName : getShortServers())
		{
			if (shortName.equalsIgnoreCase(server))
				return server + "." + domain;
		}
		return server;
	}

	/**
	 * A name ending with the domain of arsystem.server_domain without it; any other name comes
	 * back unchanged.
	 */
	public String getShortName(String server)
	{
		String domain = getDomain();
		// Matching ignores case. For example, ARS1.DOM with domain dom loses the domain length
		// plus one for the dot, leaving ARS1.
		if (server != null && domain.length() > 0 && server.toLowerCase().endsWith("." + domain.toLowerCase()))
			return server.substring(0, server.length() - domain.length() - 1);
		return server;
	}

	/**
	 * The configured name of a server given by its short or long name, or null.
	 */
	private String getConfiguredName(String server)
	{
		// Returns the spelling from arsystem.arservers_list, so property keys use the list's case.
		// For example, ARS1.dom gives ars1 when the list holds ars1.
		String shortName = getShortName(server);
		for (String name : getShortServers())
		{
			if (name.equalsIgnoreCase(shortName))
				return name;
		}
		return null;
	}

	public List<String> getPreferenceServers()
	{
		return convertStringToList(getProperty("arsystem.preference_servers_list"));
	}

	public List<String> getPluginServers()
	{
		return convertStringToList(getProperty("arsystem.plugin_servers_list"));
	}

	public String getHomePageServer()
	{
		return getProperty("arsystem.homepage_server");
	}

	public String getAuthServer()
	{
		return getProperty("arsystem.authentication_server");
	}

	/**
	 * The settings of a configured server, or null for a server that is not configured.
	 */
	public ServerInformation getServerInformation(String server)
	{
		String name = getConfiguredName(server);
		if (name == null)
			return null;
		// The port key uses the configured name. A missing port gives 0.
		return new ServerInformation(mProperties.getInteger("arsystem.arservers." + name + ".port", 0));
	}

	/**
	 * The "MidTier Service" password of a server, decrypted.
	 */
	public String getARServerPassword(String server)
	{
		String encrypted = getServerAdminPassword(server);
		// Gives null when the server is not configured or has no password.
		return encrypted == null ? null : new ARUtilEgcp().GCPUtil(encrypted);
	}

	/**
	 * The "MidTier Service" password of a server as stored (encrypted).
	 */
	public String getServerAdminPassword(String server)
	{
		String name = getConfiguredName(server);
		return name == null ? null : mProperties.get("arsystem.arservers." + name + ".password");
	}

	/**
	 * Removes the server's own settings (arsystem.arservers.<server>.*); with notify, observers
	 * are told the server is removed (id 3).
	 */
	public void deleteServer(String server, boolean notify)
	{
		// The prefix uses getShortName, not the configured name, so the keys matched follow the
		// caller's case. Each match goes through deleteProperty, so on the global instance the
		// deletion is forwarded to CCS too.
		String prefix = "arsystem.arservers." + getShortName(server) + ".";
		for (Object key : mProperties.keySet())
		{
			if (key.toString().startsWith(prefix))
			{
				try
				{
					deleteProperty(key.toString());
				}
				catch (IOException e)
				{
					arLog.log(Level.SEVERE, "CONFIG: Failed to delete " + key, e);
				}
			}
		}
		if (notify)
			sendNotify(3, getLongName(server));
	}

	public void deleteServer(String server)
	{
		deleteServer(server, false);
	}

	public int getServerSyncCacheInterval(String server)
	{
		// The key is built from the short name as the caller spelled it. A missing setting gives
		// 0.
		return mProperties.getInteger("arsystem.arservers." + getShortName(server) + ".sync_cache_interval", 0);
	}

	public boolean isSkinEnabled(String server)
	{
		return mProperties.getBoolean("arsystem.enableSkins", false);
	}

	// ---- tenants

	public List<String> getTenants()
	{
		// Read through getProperty, so every instance sees the global tenants list.
		return convertStringToList(getProperty("arsystem.tenants_list"));
	}

	public TenantConfiguration getTenantConfiguration(String tenant)
	{
		return mTenantInstances.get(tenant);
	}

	/**
	 * The tenant properties, in their sort order, each holding the tenant's current value.
	 */
	public List<TenantProperty> getTenantCfgList(String tenant)
	{
		TenantConfiguration tenCfg = getTenantConfiguration(tenant);
		List<TenantProperty> list = new ArrayList<TenantProperty>();
		// Each template from TENANT_PROPERTIES is wrapped in a new TenantProperty before a value
		// is set on it. For an unknown tenant, setValue is never called.
		for (Object value : TenantConfiguration.TENANT_PROPERTIES.values())
		{
			TenantProperty tp = new TenantProperty((TenantProperty) value);
			if (tenCfg != null)
				tp.setValue(tenCfg.mProperties.get(tp.getName()));
			list.add(tp);
		}
		Collections.sort(list, new TenantProperty.TenantPropertyComparator());
		return list;
	}

	/**
	 * Loads a tenant's configuration; with notify, observers are told (id 4).
	 */
	public void loadSingleTenant(String tenant, boolean notify)
	{
		// Replaces any configuration already held under the same name.
		mTenantInstances.put(tenant, new TenantConfiguration(tenant));
		if (notify)
			sendNotify(4, tenant);
	}

	/**
	 * Removes a tenant from the tenants list with its config server setting, its file, its
	 * configuration and its CCS listener.
	 */
	public void deleteTenant(String tenant) throws IOException
	{
		List<String> tenants = getTenants();
		// Removal matches the name exactly, case included.
		tenants.remove(tenant);
		StringBuilder list = new StringBuilder();
		for (String t : tenants)
			list.append(",").append(t);
		// The new list starts with a comma. For example, [a, b, c] without b is stored as ",a,c",
		// and convertStringToList drops the empty first item.
		setProperty("arsystem.tenants_list", list.toString());
		String configServer = getProperty("arsystem.tenants." + tenant + ".config_server");
		if (configServer != null)
			deleteProperty("arsystem.tenants." + tenant + ".config_server");
		// The listener is unregistered only when the config server is non-blank, matching the
		// condition under which loadGlobalAndTeantConfig registers it.
		if (configServer != null && configServer.trim().length() > 0)
			ConfigurationChangeListener.unregisterListener(TenantConfigurationService.getInstance(tenant));
		TenantConfigurationService.removeInstance(tenant);
		mTenantInstances.remove(tenant);
		String file = getFilename("tenants" + File.separator + "config_" + tenant + ".properties");
		// A missing file is skipped. A file that cannot be deleted throws, but only after the
		// tenant has already been removed from memory and from the list.
		if (file != null && !new File(file).delete())
			throw new IOException("Cannot delete " + file);
	}

	/**
	 * Maps every server of every tenant to that tenant.
	 */
	public void buildTenantMappingTable(boolean force)
	{
		// The table is cleared and then refilled, so a concurrent reader can see it partly built.
		// When two tenants list the same server, the tenant seen later wins.
		SERVER_TENANT_MAPPING_TABLE.clear();
		for (TenantConfiguration tenCfg : mTenantInstances.values())
		{
			for (String server : tenCfg.getShortServers())
				SERVER_TENANT_MAPPING_TABLE.put(server, tenCfg.getTenantName());
		}
	}

	/**
	 * After a locked property was found, lets the lock state be fetched again.
	 */
	public void resetCfgLockingTime(String tenant)
	{
		// Only this instance's flag is cleared.
		bCfgLckPropFound = false;
	}

	// ---- observers

	public void addConfigObserver(IConfigObserver observer)
	{
		mObservers.add(observer);
	}

	public void sendNotify(int notifyId, Object value)
	{
		// Observers run on the caller's thread, in registration order. An exception from one
		// observer stops the rest and reaches the caller.
		for (IConfigObserver observer : mObservers)
			observer.notify(this, notifyId, value);
	}

	public void sendNotify(int notifyId)
	{
		sendNotify(notifyId, null);
	}

	// ---- CCS

	/**
	 * Publishes every global property to CCS and listens for its changes.
	 */
	public String publishGlobalConfig(HttpSession session)
	{
		CCSConfigurationService ccs = CCSConfigurationService.getInstance();
		// Both the CCS user and the component name must be known before anything is published.
		if (ccs.getConfigUser() == null || ccs.getComponentName() == null)
			return "ARERR: No valid CCS server configured.";
		if (!ccs.publishGlobalCfg(true, mProperties))
			return "ARERR: Failed to publish configuration to CCS.";
		// The listener is registered only after a successful publish.
		ConfigurationChangeListener.registerListener(ccs);
		return "Successfully published configuration to CCS.";
	}

	/**
	 * Connects to CCS and takes the global configuration from it (or publishes the local one when
	 * CCS has none yet), then does the same for each tenant with a config server, and listens for
	 * changes. Without CCS settings only the local files are read again.
	 */
	public void loadGlobalAndTeantConfig(HttpSession session)
	{
		CCSConfigurationService ccs = CCSConfigurationService.getInstance();
		// ccs.properties is read again before CCS is initialized.
		loadCCSProperties();
		ccs.initialize(getRootPath());
		if (ccs.getConfigUser() != null)
		{
			String guid = ccs.getGlobalComponentId();
			try
			{
				// When CCS already has a global component id, its configuration is fetched.
				// Otherwise the local properties are published as the first copy.
				if (guid != null)
					ccs.fetchGlobalCfg(guid);
				else
					ccs.publishGlobalCfg(true, mProperties);
			}
			catch (Exception e)
			{
				arLog.log(Level.SEVERE, "CCS CONFIG: Failed to load the global configuration", e);
			}
			// Registered even when the fetch or publish above failed.
			ConfigurationChangeListener.registerListener(ccs);
		}
		// config.properties is read again after the CCS step, so the tenants list and config
		// servers used below come from the freshly read file.
		loadProperties();
		for (String tenant : getTenants())
		{
			String configServer = getProperty("arsystem.tenants." + tenant + ".config_server");
			if (configServer != null && configServer.trim().length() > 0)
			{
				TenantConfigurationService service = TenantConfigurationService.getInstance(tenant);
				try
				{
					// A null result from validateServer means the server is usable. Tenant
					// settings are loaded only when that service already has a component id.
					if (service.validateServer(configServer) == null)
					{
						if (service.getGlobalComponentId() != null)
							service.loadAndStoreTenantCfg(tenant);
						ConfigurationChangeListener.registerListener(service);
					}
				}
				catch (Exception e)
				{
					arLog.log(Level.WARNING, "CCS CONFIG: Tenant config server of " + tenant + " not reachable", e);
				}
			}
			// The tenant is reloaded whatever happened with its config server.
			loadSingleTenant(tenant, false);
		}
		// Rebuilt last, so the table reflects the tenants just reloaded.
		buildTenantMappingTable(true);
	}

	/**
	 * Forgets this mid-tier's time zone, so loadTimezoneInfoToCCS reads it again.
	 */
	public void resetDSTArrays()
	{
		mTimeZone = null;
	}

	/**
	 * Publishes this mid-tier's time zone to CCS as arsystem.timezone.
	 */
	public void loadTimezoneInfoToCCS(HttpSession session)
	{
		if (mTimeZone == null)
			mTimeZone = TimeZone.getDefault().getID();
		Properties props = new Properties();
		props.setProperty("arsystem.timezone", mTimeZone);
		CCSConfigurationService.getInstance().updateGlobalCfg(session, props);
	}

	public boolean isCCSSvrReachable()
	{
		return bIsCCSSvrReachable;
	}

	// ---- file deployer

	/**
	 * The directory of the file deployer's settings, beside config.properties.
	 */
	public String getFileDeployerParentDir()
	{
		String configPath = getFilePath("config.properties");
		// The filedeployer directory beside config.properties.
		return new File(new File(configPath).getParentFile(), "filedeployer").getPath();
	}

	/**
	 * The file deployer's settings as FileDeployerUtil wrote them (empty if none).
	 */
	public Properties loadFileDeployerProperties() throws IOException
	{
		Properties props = new Properties();
		File file = new File(getFileDeployerParentDir(), FileDeployerUtil.FILE_NAME);
		// A missing file gives an empty Properties. Read errors reach the caller.
		if (file.exists())
		{
			try (FileInputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
		}
		return props;
	}

	/**
	 * Stores the file deployer's server as filedeployer.arserver.info = host,port,encrypted password.
	 */
	public void setCCSFiledeployerProperties(String host, String port, String password) throws IOException
	{
		// The password's UTF-8 bytes are encrypted and the result is read back as UTF-8 text.
		String encrypted = new String(new PasswordEncryption(1, false)
				.encryptPasswordEx(password.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		// Stored through setProperty, so the change is also recorded for CCS.
		setProperty("filedeployer.arserver.info", host + "," + port + "," + encrypted);
	}

	// ---- config tool, security and sessions

	/**
	 * True if the password is the configuration tool's (arsystem.password, stored encrypted).
	 */
	public boolean login(String password)
	{
		String stored = getProperty("arsystem.password");
		// The plain password is compared with the decrypted stored value. A null on either side
		// gives false.
		return password != null && stored != null && password.equals(new ARUtilEgcp().GCPUtil(stored));
	}

	public int getSessionTimeoutInMinutes()
	{
		// In minutes, default 90. A non-numeric value also gives 90.
		return getIntSetting("arsystem.session_timeout", 90);
	}

	public boolean excludeTableAutoRefreshForSessionTimeout()
	{
		return getBooleanProperty("arsystem.exclude_table_autorefresh", false);
	}

	/**
	 * True if configuration tool requests must carry the session's CSRF token.
	 */
	public boolean getSecurityToken()
	{
		return getBooleanProperty("arsystem.security_token", true);
	}

	/**
	 * True if the token is the one issued to the request's session (session attribute cfgStok).
	 */
	public boolean isTokenSecured(String token, HttpServletRequest request)
	{
		Object issued = SessionWrapper.getInstance().getAttribute(request.getSession(false), "cfgStok");
		// A null token never matches.
		return token != null && token.equals(issued);
	}

	public String getIframeAllowUrls()
	{
		return getProperty("arsystem.iframe_allow_urls");
	}

	public boolean getantiXSS()
	{
		return getBooleanProperty("arsystem.anti_xss", false);
	}

	/**
	 * The URL endings the XSS filter lets pass (arsystem.xss_exclude_list).
	 */
	public List<String> getXSSExcluePropertyList()
	{
		return convertStringToList(getProperty("arsystem.xss_exclude_list"));
	}

	public void setNewAuthenticationServer(boolean changed)
	{
		mNewAuthenticationServer = changed;
	}

	// ---- other settings

	public int getResourceExpiryInterval()
	{
		return mProperties.getInteger("arsystem.resource_expiry_interval", 0);
	}

	public int getFormHTMLJSExpiryInterval()
	{
		// Enabling cache updates with a zero interval turns the form HTML/JS expiry to 0.
		// Otherwise the property applies, with a default of 3600.
		if (getCacheUpdateNeeded() && getCacheUpdateInterval() == 0)
			return 0;
		return mProperties.getInteger("arsystem.formhtmljs_expiry_interval", 3600);
	}

	public boolean getCacheUpdateNeeded()
	{
		return getBooleanProperty("arsystem.cache_update_needed", false);
	}

	/**
	 * The cache update interval in milliseconds (arsystem.cache_update_interval is in seconds).
	 */
	public long getCacheUpdateInterval()
	{
		// The multiplication is done in long, so 30 gives 30000 and large values cannot overflow
		// int.
		return getIntSetting("arsystem.cache_update_interval", 0) * 1000L;
	}

	public Integer getMaxRetrieveForAutoCompleteMenu()
	{
		// Default 300, also used when the value is not a number.
		return getIntSetting("arsystem.maxRetrieveForAutoCompleteMenu", 300);
	}

	public String getClientVersion()
	{
		return Version.clientVersion;
	}
}
