/*
 * Loads one tenant's properties file over the global configuration and answers server-list, expiry
 * and generic property lookups from it. The constructor replaces the inherited property set with
 * the tenant file. getProperty falls back to the parent class for keys that file lacks, while
 * several server getters read the tenant set directly. Homepage, authentication, preference and
 * plugin server lookups each fall back to the primary server when their own key is blank. A static
 * table describes every editable tenant key, and a static helper collects each tenant's base URL
 * into a shared map.
 */
package com.prilevel.arsys.config;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Reads tenant specific config properties
 * 
 */
public class TenantConfiguration extends Configuration
{
	/**
	 * Current tenant name
	 */
	private String mTenant = null;

	/**
	 * Loads the tenant specific properties file
	 *
	 * @param String containing tenant
	 */
	public TenantConfiguration(String tenant) {
		super(tenant);

		mTenant = tenant;
		
		arLog.log(Level.INFO, "CONFIG: Reading configuration properties files for tenant - " + mTenant);

		//Apply tenant specific config properties over Global properties
		String tenantPropFileLoc = "tenants"+File.separator+"config_"+tenant+".properties";

		// On a null result the constructor logs and returns early, so the tenant file is never
		// read and mProperties keeps whatever the parent constructor left in it.
		String filename = getFilename(tenantPropFileLoc);

		if(filename == null)
		{
			arLog.log(Level.SEVERE, "CONFIG: Failed to locate tenant configuration properties files - " + mTenant);
			return;
		}

		// create new base properties
		mProperties = new ConfigProperties(filename, null);
		try
		{
			// A load failure is logged and not rethrown, so construction still succeeds and the
			// newly created property set stays in place with whatever it holds.
			mProperties.load(false);
		}
		catch (Exception ge)
		{
			arLog.log(Level.SEVERE, "CONFIG: Failed to load configuration properties files - " + tenant);
		}
	}

	/**
	 * Returns current tenant name
	 *
	 * @return String containing tenant name
	 */
	public String getTenantName(){
		return mTenant;
	}
	
	@Override
	public List<String> getServers()	
	{
		// Reads the tenant set directly, with no global fallback, and hands the raw string to
		// addDomainToServerList, which builds the returned list.
		return getServerList("arsystem.arservers_list");		
	}

	private final List<String> getServerList(String propname)
	{
		String serverslist = mProperties.get(propname);
		return(addDomainToServerList(serverslist));
	}

	/**
	 * Homepage server property for tenant configuration
	 */
	@Override
	public String getHomePageServer()
	{
		String homepageServer = getProperty("arsystem.homepage_server");
		
		// A value of only whitespace counts as unset, so a key set to spaces still falls back to
		// the primary server; a non-blank value is returned untrimmed.
		if (homepageServer != null && homepageServer.trim().length() > 0)
		{
			return homepageServer;
		}
		else
		{
			
			return getPrimaryServer();
		}
	}

	/**
	 * Authentication server property for tenant configuration
	 */
	@Override
	public String getAuthServer()
	{
		String authServer = getProperty("arsystem.authentication_server");
		if (authServer != null && authServer.trim().length() > 0)
		{
			return authServer;
		}
		else
		{
			return getPrimaryServer();
		}
	}

	/**
	 * Primary server property for tenant configuration
	 */
	public String getPrimaryServer() 
	{
		// Unlike getProperty, this has no fallback to the global configuration when the tenant
		// file lacks the key.
		return mProperties.get(TENANT_PRIMARY_SERVER);
	}

	/**
	 * VirtualAdd property for tenant configuration
	 */
	public String getVirtualAdd() 
	{
		return mProperties.getString(TENANT_VIRTUAL_ADD);
	}

	/**
	 * Preference servers property for tenant configuration
	 */
	@Override
	public List<String> getPreferenceServers() 
	{
		String prefServers = getProperty("arsystem.preference_servers_list");

		// The configured list comes through getProperty and so may come from the global file, but
		// the fallback reads the primary server from the tenant set only; for a blank list and
		// primary server X the result is the list convertStringToList builds from X.
		if(prefServers != null && prefServers.trim().length() > 0)
		{
			return convertStringToList(prefServers);
		}
		else
		{
			String serverslist = mProperties.get(TENANT_PRIMARY_SERVER);
			return( convertStringToList(serverslist));
		}
	}

	/**
	 * Plugin servers property for tenant configuration
	 */
	@Override
	public List<String> getPluginServers() 
	{
		String pluginServers = getProperty("arsystem.plugin_servers_list");

		// Same rule as the preference servers: a non-blank list first, otherwise the tenant's
		// primary server.
		if(pluginServers != null && pluginServers.trim().length() > 0)
		{
			return convertStringToList(pluginServers);
		}
		else
		{
			String serverslist = mProperties.get(TENANT_PRIMARY_SERVER);
			return( convertStringToList(serverslist));
		}
	}

	public String getARServers()
	{
		return mProperties.getString("arsystem.arservers_list");
	}

	@Override
	public int getResourceExpiryInterval()
	{
		// Passes 0 as the fallback for an absent key, while the static table lists 86400 as this
		// key's default entry.
		return mProperties.getInteger("arsystem.resource_expiry_interval", 0); //use static value if property isn't set
	}
	
	/* (non-Javadoc)
	 * @see com.prilevel.arsys.config.Configuration#getFormHTMLJSExpiryInterval()
	 */
	@Override
	public int getFormHTMLJSExpiryInterval()
	{
		// Cache updates switched on with an interval of 0 override the property entirely; in every
		// other case the property is read with 3600 as fallback.
		if(getCacheUpdateNeeded() && (getCacheUpdateInterval() == 0))
			return 0;//means disable caching
		
		return mProperties.getInteger("arsystem.formhtmljs_expiry_interval", 3600); // use default if property isn't set for some reason
	}
	
	@Override
	public void setProperty(String propname, String value) throws IOException
	{
		// The value goes only into the tenant set; notifyTenantConfigServer has an empty body
		// here, so the call has an effect only in an overriding subclass.
		mProperties.set(propname, value);
		notifyTenantConfigServer(0, propname);		
	}
	
	public void notifyTenantConfigServer(int flag, String propname)
	{
	}
	
	@Override
	public String getProperty(String propname)
	{
		// A missing tenant set returns null before any fallback; a key absent from the tenant set
		// is looked up through the parent class, so tenant values override global ones key by key.
		if (mProperties == null) return null;
      	if (mProperties.get(propname) == null) return super.getProperty(propname);
		return mProperties.get(propname);
	}
	
	public static String TENANT_BASE_URL = "arsystem.baseUrl";
	public static String TENANT_VIRTUAL_ADD = "arsystem.virtualhost";
	public static String TENANT_PRIMARY_SERVER = "arsystem.primary.server";
	/**
	 * static variable for tenant property keys name and label mapping 
	 */
	public static SortedProperties TENANT_PROPERTIES = new SortedProperties();
	public static final String PROP_BASE_URL = "base_url";
	public static Map<String, String> baseURLMap;
	/**
	 * Fills the metadata table once at class load: each entry pairs a key with its label, default
	 * value, type code, display flag, required flag and sort order. Sort orders are grouped in
	 * tens by topic, and every label ending in an asterisk has the required flag set.
	 */
	static
	{    	
		// The five server keys have the display flag false; every later entry has it true except
		// the two logging keys.
		TENANT_PROPERTIES.put(TENANT_PRIMARY_SERVER, new TenantProperty(TENANT_PRIMARY_SERVER, "Primary Server*", null, null,false, true, 0)); 
		TENANT_PROPERTIES.put("arsystem.preference_servers_list", new TenantProperty("arsystem.preference_servers_list", "Preference Server(s)", null, null,false, false, 1)); 
		TENANT_PROPERTIES.put("arsystem.plugin_servers_list", new TenantProperty("arsystem.plugin_servers_list", "Data Visualization Module Server(s)", null, null,false, false, 2)); 
		TENANT_PROPERTIES.put("arsystem.homepage_server", new TenantProperty("arsystem.homepage_server", "Homepage Server", null, null,false, false, 3)); 
		TENANT_PROPERTIES.put("arsystem.authentication_server", new TenantProperty("arsystem.authentication_server", "Authentication Server", null, null,false, false, 4));
		TENANT_PROPERTIES.put(TENANT_VIRTUAL_ADD, new TenantProperty(TENANT_VIRTUAL_ADD, "Virtual Host Name*", null, null,true, true, 10));   
		TENANT_PROPERTIES.put(TENANT_BASE_URL, new TenantProperty(TENANT_BASE_URL, "Web Reports Base URL*", null, null,true, true, 11));   
		TENANT_PROPERTIES.put("arsystem.session_timeout", new TenantProperty("arsystem.session_timeout", "Session Timeout (Minutes)*", "90", "N",true, true, 20));  
		TENANT_PROPERTIES.put("arsystem.licenserelease_timeout", new TenantProperty("arsystem.licenserelease_timeout", "License Release Timeout*", "60", "N",true, true, 21)); 
		TENANT_PROPERTIES.put("arsystem.resource_expiry_interval", new TenantProperty("arsystem.resource_expiry_interval", "Expiration Interval for Resources*", "86400", "N",true, true, 30)); 
		TENANT_PROPERTIES.put("arsystem.formhtmljs_expiry_interval", new TenantProperty("arsystem.formhtmljs_expiry_interval", "Expiration Interval for HTML, JS*", "86400", "N",true, true, 31)); 
		TENANT_PROPERTIES.put("arsystem.ws_anonymous_user", new TenantProperty("arsystem.ws_anonymous_user", "Web Service Anonymous User Name", null,null,true, false, 40)); 
		TENANT_PROPERTIES.put("arsystem.ws_anonymous_pwd", new TenantProperty("arsystem.ws_anonymous_pwd", "Web Service Anonymous Password ", null,"P",true, false, 41));

		TENANT_PROPERTIES.put("arsystem.nativereport.onscreen_max_entries", new TenantProperty("arsystem.nativereport.onscreen_max_entries", "Max entries on screen for Native Reports*", "2000", "N",true, true, 50));  
		TENANT_PROPERTIES.put("arsystem.FileExport_max_entries", new TenantProperty("arsystem.FileExport_max_entries", "Max entries exported for Native Reports*", "2000", "N",true, true, 51));			  
		TENANT_PROPERTIES.put("arsystem.webreport.onscreen_max_entries", new TenantProperty("arsystem.webreport.onscreen_max_entries", "Max entries on screen for Web Reports*", "2000", "N",true, true, 52)); 
		TENANT_PROPERTIES.put("arsystem.maxRetrieveForAutoCompleteMenu", new TenantProperty("arsystem.maxRetrieveForAutoCompleteMenu", "Max return from menu expand query*", "300", "N",true, true, 53)); 
		
		TENANT_PROPERTIES.put("arsystem.objectlist", new TenantProperty("arsystem.objectlist", "Enable Object List", "false", "CB",true, false, 60)); 
		TENANT_PROPERTIES.put("arsystem.enableResTimeIndicator", new TenantProperty("arsystem.enableResTimeIndicator", "Enable End User Response Time Indicator", "false", "CB",true, false, 61)); 
		TENANT_PROPERTIES.put("arsystem.log_category",new TenantProperty("arsystem.log_category", "Logging categories","REPORTING CACHE SESSION PERFORMANCE SERVLET CONFIG WEBSERVICES FIELD WORKFLOW EXPRESSION INTERNAL ARSERVER DVMODULE", "N",false, false, 62)); 
		TENANT_PROPERTIES.put("arsystem.log_level",new TenantProperty("arsystem.log_level", "Logging level","SEVERE", "N",false, false, 63)); 
		
		TENANT_PROPERTIES.put("tenant_logging_on",new TenantProperty("tenant_logging_on", "Enable Tenant Logging","Off", "CB",true, false, 64)); 
		TENANT_PROPERTIES.put("arsystem.log_user",new TenantProperty("arsystem.log_user", "User List for Tenant Logging",null, null,true, false, 65)); 
		
		TENANT_PROPERTIES.put("arsystem.reportingURL",new TenantProperty("arsystem.reportingURL", "Remedy Smart Reporting URL", null, null, true, false, 66)); 
		TENANT_PROPERTIES.put("arsystem.radminuser",new TenantProperty("arsystem.radminuser", "Remedy Smart Reporting Admin User", null, null, true, false, 68)); 
		TENANT_PROPERTIES.put("arsystem.radminpass",new TenantProperty("arsystem.radminpass", "Remedy Smart Reporting Admin Password", null, "P", true, false, 69)); 
		
		TENANT_PROPERTIES.put("arsystem.rtenantid",new TenantProperty("arsystem.rtenantid", "Remedy Smart Reporting Customer Name", null, null, true, false, 70)); 
		
		// Starts empty; updateBaseURLWithTenantProperty fills it.
		baseURLMap = new HashMap<String, String>();
    }
	
    /**
	 * this is a collection of base url map with format base_url.uat = url
	 * base_url.uat contains the name of the tenant
	 */
    public static void updateBaseURLWithTenantProperty() {
    	// Walks the tenants known to the global instance and asks each tenant's own configuration
    	// for its base URL.
    	List<String> tenants = Configuration.getInstance().getTenants();
    	if(tenants != null){
			for (String tenant:tenants) {
				String tenantBaseUrl = Configuration.getInstance(tenant).getProperty(TENANT_BASE_URL);
				// Blank URLs are skipped and no entry is removed, so a tenant whose URL turns
				// blank keeps its earlier entry; for tenant uat with URL " u " the entry is
				// base_url.uat mapped to "u".
				if(tenantBaseUrl != null && tenantBaseUrl.trim().length() != 0){
					String propKey = TenantConfiguration.PROP_BASE_URL + "." + tenant;
					TenantConfiguration.baseURLMap.put(propKey, tenantBaseUrl.trim());
				}
			}
    	}
		
	}

}
