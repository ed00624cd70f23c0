/*
 * Keeps one central-configuration service per tenant and moves a tenant's settings between the
 * central store and a local properties file. getInstance lazily creates and caches an instance
 * keyed by tenant name. loadAndStoreTenantCfg fetches the tenant's settings, normalises them and,
 * only on success, hands them to storeTenantCfg, which writes the
 * tenants/config_<tenant>.properties file that TenantConfiguration reads; publishTenantCfg sends
 * properties the other way.
 */
package com.prilevel.arsys.config;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.util.CentralConfigFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

public class TenantConfigurationService extends CCSConfigurationService {
	/**
	 * An entry stays until removeInstance drops it; the next getInstance for that name builds a
	 * fresh service.
	 */
	private static final Hashtable<String, TenantConfigurationService> mInstances = new Hashtable<String, TenantConfigurationService>();
	private String mTenantName;

	 public static TenantConfigurationService getInstance(String tenantName)
	 {
		TenantConfigurationService service = mInstances.get(tenantName);

		if (service == null)
		{
			service = new TenantConfigurationService(tenantName);
			mInstances.put(tenantName, service);
		}

		return service;
	 }

	 public static void removeInstance(String tenantName)
	 {
		if (mInstances.containsKey(tenantName))
		{
			mInstances.remove(tenantName);
		}
	 }

	 private TenantConfigurationService(String tenantName)
	 {
		mTenantName = tenantName;
		setComponentName("arsystem.bmc.arsys.midtier." + tenantName);
		setConfigObserver(new ConfigObserver(getTenantName()));
	 }

	 @Override
	 public String getTenantName() {
		 return mTenantName;
	 }

	 public boolean publishTenantCfg(String host, String pwd, Properties prop, String tenantName)
	 {
		 boolean success = false;
		 try
		 {
			 String tenantId = "arsystem.bmc.arsys.midtier."+tenantName;
			 // publish config properties remotely to ccs
			 publishConfig(prop, tenantId);
			 // True only when publishConfig returns without an ARException.
			 success = true;
		 }
		 catch (ARException ce)
		 {
			 arLog.log(Level.SEVERE, "CONFIG: Failed to publish tenant configuration properties files to Tenant server");
		 }
		 return success;
	 }

	 /**
	  * Load tenant config properties remotely from CCS
	  * @param tenant
	  */
	 public boolean loadAndStoreTenantCfg(String tenant)
	 {
		 boolean success = true;
		 Properties tenantProp = new SortedProperties();
		 try
		 {
			 CentralConfigFactory centralConfigFactory =  CentralConfigFactory.newInstance(getConfigUser());
			 List<String []> settingList = centralConfigFactory.newArrayCentralConfig().getConfigSettingsAsList("arsystem.bmc.arsys.midtier."+tenant, "arsystem.bmc.arsys.midtier", null);

			 for(String [] settingEntry : settingList)
			 {
				 // Entries without a key are dropped and a null value becomes the empty string,
				 // because Properties rejects null keys and values.
				 if(settingEntry[0]==null)
					 continue;

				 if(settingEntry[1]==null)
						 settingEntry[1]="";

				 tenantProp.put(settingEntry[0], settingEntry[1]);
			 }
		 }
		 catch (Exception e)
		 {
			 // Any failure, even partway through the list, skips the store, so the local file
			 // stays as it was.
			 success = false;
			 arLog.log(Level.WARNING, "Exception in loading tenant [" + tenant + "] config properties " + e, e);
		 }

		 if(success)
		 {
			 //store tenant config properties in local file
			 storeTenantCfg(tenant, tenantProp, true);
		 }

		 return success;
	 }

	 /**
	  * Store current tenant Configuration properties on local file
	  * @param tenant
	  * @param tenantProp
	  * @param overwrite
	  */
	 public void storeTenantCfg(String tenant, Properties tenantProp, boolean overwrite)
	 {
		 FileOutputStream outputStream = null;
		 try
		 {
			 String path = getFilePath("config.properties");
			 String fileName = "config_"+tenant+".properties";
			 // Swaps the file name for the tenants folder, e.g. /opt/conf/config.properties gives
			 // /opt/conf/tenants/config_acme.properties; replace swaps every occurrence of that
			 // text in the path.
			 String folderPath = path.replace("config.properties", "tenants");
			 String filePath = folderPath + File.separator+ fileName;

			 // With overwrite false an existing tenant file is kept; loadAndStoreTenantCfg always
			 // passes true.
			 if (!overwrite) 
			 {
				 File file = new File(filePath);
				 if(file.exists()) 
					 return; // if file already exist and overwrite flag is false then no action is needed
			 }

			 // ensure tenant directory exists under Configuration location
			 File folder = new File(folderPath);
			 if (!folder.exists()) 
				 folder.mkdirs();

			 // Store tenant config properties in file
			 outputStream = new FileOutputStream(filePath);
			 // Write failures are logged and not thrown, and the stream is closed in finally
			 // either way.
			 tenantProp.store(outputStream, null);
		 }
		 catch (Exception e)
		 {
			 arLog.log(Level.SEVERE, "Exception in creating [" + tenant + "] config properties " + e, e);
		 }
		 finally
		 {
			 try 
			 {
				 if(outputStream != null)
					 outputStream.close();
			 }
			 catch(IOException ioe)
			 {
				 arLog.log(Level.WARNING, "Could not close output stream for current tenant[ "+tenant+" ]: " +ioe);
			 }
		 }
	 }
}
