/*
 * Loads visualizer plugin modules registered on an AR server and caches one loaded module per
 * name. getModule looks up a ModuleInfo in a static map keyed by module name, and creates a new
 * one when none exists or when a different server offers a newer compatible API version.
 * ModuleInfo reads the registration entry, copies the module JAR into a plugin folder and loads
 * its entry class through a URLClassLoader. It checks the registration again after CHECK_MODULE
 * seconds. Callers must hold the per-name interned key lock while they use a ModuleInfo, and
 * cleanup swaps out the whole map before destroying the old entries.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.api.CoreFieldId;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.types.IImageFactory;
import com.prilevel.arsys.visualizer.types.ITypeManager;
import com.prilevel.arsys.visualizer.types.IVisualizerModule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * <p>
 * The <code>getModule</code> methods accept a {@link PluginContext} object and use it to retrieve the
 * <code>IVisualizerModule</code> registered in the AR database. The JAR file of the module (stored in AR or at a local
 * path) is copied to a plugin folder and the module's entry class is instantiated using a <code>URLClassLoader</code>.
 * The <code>IVisualizerModule</code> instance is cached per module name and reused as long as the module is not
 * redeployed in AR. The registration is checked again once the check interval has passed.
 * </p>
 * <p>
 * To address the possible redeployment of plugin, we maintain a <code>ModuleInfo</code> object for each module which
 * contains a reference to the <code>IVisualizerModule</code> object. If the local copy of the JAR is not older than the
 * <code>modifiedDate</code> of the corresponding entry in AR, the cached <code>IVisualizerModule</code> object is
 * returned. Else we download and instantiate a new <code>IVisualizerModule</code> object for use.
 * </p>
 */
public class VisualizerFactory {

	// lock for synchronizing access to the module cache
	private static Object MMapLock = new Object();

	/**
	 * Maps "Visualizer:" plus the module name to its ModuleInfo. cleanup replaces the reference
	 * itself, so readers copy it while holding MMapLock.
	 */
	private static Map<String, ModuleInfo> MModuleCache = Collections.synchronizedMap(new HashMap<String, ModuleInfo>());

	/**
	 * A method that returns an implementation of the <code>IVisualizerModule</code> interface for the specified plugin
	 * name.
	 *
	 * @param pc the <code>PluginContext</code> object for communicating with the AR Server.
	 * @param moduleName the String representing the name of plugin.
	 * @param bCheck whether the module is loaded from the server when it is not in the cache.
	 *
	 * @return <code>IVisualizerModule</code> implementation.
	 * @throws AuthenticationException any authentication issues connecting to AR.
	 * @throws IOException error creating temp files
	 */
	public static IVisualizerModule getModule(PluginContext pc, String moduleName, boolean bCheck)
			throws AuthenticationException, IOException {

		// Stays null when the module is not cached and bCheck is false, so callers can get null
		// back.
		IVisualizerModule module = null;

		final String pKey = "Visualizer:" + moduleName;

		// Interned strings are shared across the JVM, so every thread asking for the same module
		// name synchronizes on one object, while different names do not block each other.
		synchronized (pKey.intern()) {
			ModuleInfo mi = null;
			Map<String, ModuleInfo> pCache;
			synchronized (MMapLock) {
				pCache = MModuleCache;
			}

			mi = pCache.get(pKey);

			// A cached ModuleInfo can still hold a null module, for example after a failed load,
			// and then the server fallback below applies.
			if (mi != null) {
				// Return the cached IVisualizerModule without contacting the server.
				module = mi.getModule();
			}
		}

		// The server lookup runs outside the key lock, and the two-argument overload takes the
		// same lock again itself.
		if (module == null && bCheck) {
			module = getModule(pc,moduleName);
		}

		return module;
	}

	/**
	 * A method that returns an implementation of the <code>IVisualizerModule</code> interface for the specified plugin
	 * name.
	 * 
	 * @param pc the <code>PluginContext</code> object for communicating with the AR Server.
	 * @param moduleName the String representing the name of plugin.
	 * 
	 * @return <code>IVisualizerModule</code> implementation.
	 * @throws AuthenticationException any authentication issues connecting to AR.
	 * @throws IOException error creating temp files
	 */
	public static IVisualizerModule getModule(PluginContext pc, String moduleName)
			throws AuthenticationException, IOException {
		// since there is a server context, check with AR to ensure that the module
		// class loader and IVisualizerModule instance in the cache are current.
		ARPluginContextEX arpc = (ARPluginContextEX) pc;
		// Without a server user the cache is neither read nor filled, and the method returns null.
		ARServerUser context = (ARServerUser) arpc.getServerUserObject();

		IVisualizerModule module;

		if (context == null)
			return null ;

		final String pKey = "Visualizer:" + moduleName;
		String server = context.getServer();
		synchronized (pKey.intern()) {
			ModuleInfo mi;
			Map<String, ModuleInfo> pCache;
			synchronized (MMapLock) {
				pCache = MModuleCache;
			}

			mi = pCache.get(pKey);

			boolean getNewModule = false;

			// Short-circuit evaluation means the server is queried for a compatible version only
			// when the cached entry came from a different server. A cached entry from another
			// server is kept unless that server registers a strictly higher API version.
			if (mi == null || (!server.equals(mi.getServer()) &&
					ModuleInfo.getCompatibleVersion(arpc, server, moduleName) > mi.getAPIVersion())) {
				getNewModule = true;
			}

			if (getNewModule) {
				// The constructor reads the registration at once, so a missing registration throws
				// here and leaves the cache as it was.
				ModuleInfo nmi = new ModuleInfo(arpc, moduleName);
				synchronized (MMapLock) {
					pCache = MModuleCache;
				}
				// put returns the entry it replaces, and that entry is destroyed so its plugin
				// instance, class loader and files are released.
				mi = pCache.put(pKey, nmi);
				if (mi != null) {
					mi.destroy();
				}
				mi = nmi;
			}

			// The new or cached entry decides here whether its check interval has expired, and
			// reloads if so.
			module = mi.getModule(arpc);
		}
		return module;
	}

	/**
	 * Replaces the cache with an empty map under the lock, so new lookups never see entries that
	 * are being destroyed. It then destroys each old entry and removes it from the detached map.
	 */
	public static void cleanup() {
		Map<String, ModuleInfo> pCache;
		synchronized (MMapLock) {
			pCache = MModuleCache;
			MModuleCache = Collections.synchronizedMap(new HashMap<String, ModuleInfo>());
		}
		for (Iterator<ModuleInfo> it = pCache.values().iterator(); it.hasNext();) {
			ModuleInfo mi = it.next();
			assert (mi != null);
			mi.destroy();
			it.remove();
		}
	}

	/**
	 * Holds the loaded plugin instance, its class loader and the registration data read from AR
	 * for one module name. The registration data is the schema key, entry id, entry class, source
	 * of the JAR and modified time.
	 */
	private static class ModuleInfo {



		/**
		 * Initialize the cache item with the module name, this will be used when contacting the server for this
		 * particular custom object. To decouple the cached object from a specific server context, this constructor
		 * is passed the ARPluginContextEX object instead of the ARServerUser object.
		 *
		 * @param pc the plugin context created for the given server.
		 * @param moduleName the unique plugin module name in AR.
		 * @throws IOException if the module registration cannot be found or read.
		 * @throws AuthenticationException if the server logon was found to be invalid.
		 */
		public ModuleInfo(ARPluginContextEX pc, String moduleName) throws AuthenticationException, IOException {
			// mServerName comes from the admin server user, while getModule in the factory
			// compares it against the calling user's server.
			mPC = pc;
			mServerName = ((ARServerUser) mPC.getAdminServerUserObject()).getServer();
			mModuleName = moduleName;
			updateModuleInfo();
		}

		/**
		 * Walks the directory from the last listed child to the first, deleting files and
		 * recursing into subdirectories. A missing directory or an unlistable one (listFiles
		 * returning null) is skipped without error.
		 */
		private void deleteDir(File dir) {
			assert dir.isDirectory();
			if (dir.exists()) {
				File[] sds = dir.listFiles();
				if (sds != null) {
					for (int ii = sds.length - 1; ii >= 0; ii--) {
						if (sds[ii].isDirectory()) {
							deleteDir(sds[ii]);
						} else {
							sds[ii].delete();
						}
					}
				}
			}
		}

		/**
		 * The order is: plugin cleanup, then its cache entry, then its class loader, then its files.
		 */
		void destroy() {
			if (mModule != null) {
				mModule.cleanup();
			}
			CacheManager.getInstance().cleanModuleCache(mModuleName);
			if (mClassLoader != null) {
				close(mClassLoader);
			}
			// Uses the same location rule as getModule, so this reaches the folder the JAR was
			// copied to.
			File pluginDir = getPluginDir();
			deleteDir(pluginDir);
		}

		/**
		 * Close failures are ignored so that destroy can carry on with the file cleanup.
		 */
		private static void close(URLClassLoader loader) {
			try {
				loader.close();
			} catch (IOException ignore) {
			}
		}

		IVisualizerModule getModule() {
			return mModule;
		}

		String getServer() {
			return mServerName;
		}

		/**
		 * Replaces the stored plugin context with the caller's, so later admin lookups and the
		 * base URL use the newest context.
		 */
		IVisualizerModule getModule(ARPluginContextEX pc) throws AuthenticationException, IOException {
			
			mPC = pc;


			String serverName = ((ARServerUser) mPC.getAdminServerUserObject()).getServer();
			long curtimeinsecs = System.currentTimeMillis() / 1000;
			// Reloads when nothing is loaded yet or when more than CHECK_MODULE seconds have
			// passed since mLastChecked. Both values are in seconds, so 3601 seconds since the
			// last check triggers a refresh.
			if (mModule == null || (curtimeinsecs - mLastChecked) > CHECK_MODULE) {

				// Get the last update time from the database
				updateModuleInfo();

				// Check if the module exists on this machine
				File pluginDir = getPluginDir();

				File pluginJarFile = new File(pluginDir, "classes.jar"); //$NON-NLS-1$

				// mLastModified is in milliseconds, like File.lastModified. A JAR older than the
				// entry's modified date in AR is copied again.
				boolean download = !pluginJarFile.exists() || pluginJarFile.lastModified() < mLastModified;

				if (download) {
					if (!pluginDir.exists()) {
						if (!pluginDir.mkdirs()) {
							throw new IOException("Error creating plugin directories"); //$NON-NLS-1$
						}
					}

					// Deletes the stale copy first so that a failed blob download leaves no old
					// JAR behind under the expected name.
					pluginJarFile.delete();
					downloadJarFile(pluginJarFile);
					// Resolve the plugin directory and JAR path again after the download.
					pluginDir = getPluginDir();
					pluginJarFile = new File(pluginDir, "classes.jar"); //$NON-NLS-1$
					// Stamping the copy with the AR modified time makes the next comparison treat
					// it as current until the entry changes again.
					pluginJarFile.setLastModified(mLastModified);
					// Clearing the module forces the class to be loaded from the new JAR below.
					mModule = null;
					mServerName = serverName;
				}

				if (mModule == null) {
					/* Load the module class from the JAR */
					URL[] urls = null;

					// After a fresh download, dependent JARs named in the manifest are extracted
					// again, so they match the new JAR.
					urls = getJarURLs(pluginJarFile, download);

					// The factory's own class loader is the parent, so IVisualizerModule resolves
					// to the same type in both loaders and the instanceof check can succeed.
					URLClassLoader ucl = new URLClassLoader(urls, VisualizerFactory.class.getClassLoader());
					try {
						Class pcl = ucl.loadClass(mClassName);
						Object pl = pcl.newInstance();
						pl.getClass().getClassLoader();
						if (pl instanceof IVisualizerModule) {
							mModule = (IVisualizerModule) pl;
							mClassLoader = ucl;
							if (mModule != null) {

								// Builds a relative URL, "../" plus the plugin context URL plus
								// "/params?server=" plus the server name, and registers it with
								// the module cache before init runs.
								String baseURL = "../" + mPC.getPageService().getPluginContextURL() +
										"/params?server=" + mServerName;
								CacheManager.getInstance().setModuleCache(mModuleName, mModule, baseURL);
								mModule.init();
							}
						}
					} catch (ClassNotFoundException cnfe) {
						// Every loading or init failure is rethrown as an AuthenticationException
						// that carries only the original message.
						throw new AuthenticationException(cnfe.getMessage());
					} catch (InstantiationException ie) {
						throw new AuthenticationException(ie.getMessage());
					} catch (IllegalAccessException ile) {
						throw new AuthenticationException(ile.getMessage());
					} catch (Exception ex) {
						throw new AuthenticationException(ex.getMessage());
					} finally {
						// The loader is closed unless it was stored in mClassLoader, which happens
						// only when the loaded class implements IVisualizerModule.
						if (mClassLoader != ucl) {
							close(ucl);
						}
					}
				}
			}
			//refreshing the typeInfo during the 1 hour window
			ModuleCache modCache = CacheManager.getInstance().getModuleCache(mModuleName);

			if (mModule != null) {

				if (mFromAR) {
					ITypeManager typeMgr = mModule.getTypeManager();
					if (typeMgr != null) {
						// Receives mLastChecked before it is updated below, that is, the time of
						// the previous successful check.
						ARTypeManagerFactory.updateTypeManager(typeMgr, pc, mServerName, mModuleName, mLastChecked);
					} else {
						// When the plugin has no type manager, one built from AR is installed on
						// the module and on its cache entry if one exists.
						typeMgr = ARTypeManagerFactory.createARTypeManger(pc, mServerName, mModuleName);
						mModule.setTypeManager(typeMgr);
						if (modCache != null) {
							modCache.setTypeManger(typeMgr);
						}
					}
				}
				if (mImageFromAR) {
					IImageFactory imgFactory = mModule.getImageFactory();
					if (imgFactory == null) {
						// A default image factory is set only when the plugin does not supply its
						// own.
						mModule.setImageFactory(new DefaultImageFactoryImpl(mModuleName));
					}
				}
				// Updated only when a module is loaded, so a missing module causes a full check on
				// every call.
				mLastChecked = System.currentTimeMillis() / 1000;
			}

			return mModule;
		}

		/**
		 * Reads the registration entry and stores its fields. It throws IOException when no schema
		 * or entry is found, or when a local-path JAR is missing.
		 */
		private void updateModuleInfo() throws AuthenticationException, IOException {

			ARServerUser context = (ARServerUser) mPC.getAdminServerUserObject();

			// The schema key is looked up once per ModuleInfo. The version-controlled form is
			// tried first and, when found, switches getEntryForModule to version-aware queries.
			if (mSchemaKey == null) {
				mSchemaKey = getVersionCtrlPluginSchemaKey(context);
				if (mSchemaKey != null)
					isVersionCtrld = true;
			}

			if (mSchemaKey == null) {
				mSchemaKey = getPluginSchemaKey(context);
			}

			if (mSchemaKey == null) {
				throw new IOException("Cannot find schema for module registration"); //$NON-NLS-1$
			}

			try {
				Entry entry = getEntryForModule(context);

				assert (entry != null);

				if (entry == null)
					throw new IOException("Cannot find entry"); //$NON-NLS-1$
				mEntryID = entry.getEntryId();
				// Compares the string form of the enum field with that of TYPEINFO_AR, and the
				// image field on the next line is compared the same way.
				mFromAR = ((Value) entry.get(MODULE_TYPEINFO_FIELD_ID)).getValue().toString().equals("" + TYPEINFO_AR); //$NON-NLS-1$
				mImageFromAR = ((Value) entry.get(MODULE_IMAGEINFO_FIELD_ID)).getValue().toString().equals("" + TYPEINFO_AR); //$NON-NLS-1$
				Object obj = ((Value) entry.get(MODULE_LOCALPATH_FIELD_ID)).getValue();
				mLocalPath = obj != null ? obj.toString() : null;

				Timestamp timeStamp = (Timestamp) ((Value) entry.get(CoreFieldId.ModifiedDate.getFieldId())).getValue();
				if (null != timeStamp){
					// AR timestamps are in seconds, so they are scaled to milliseconds to compare
					// with file times.
					mLastModified = timeStamp.getValue()  * 1000L;
				}

				// The attachment is replaced only when the entry has one, so a value read earlier
				// is kept otherwise.
				if (((Value) entry.get(MODULE_CODE_FIELD_ID)).getValue() != null) {
					mAttachmentInfo = (AttachmentValue) ((Value) entry.get(MODULE_CODE_FIELD_ID)).getValue();
				}

				mClassName = ((Value) entry.get(MODULE_ENTRYCLASS_FIELD_ID)).getValue().toString();

				// Without an attachment the JAR comes from the local path, as the file
				// moduleName.jar inside a folder named after the module.
				if (mAttachmentInfo == null && mLocalPath != null) {
					File localPluginDir = new File(mLocalPath, mModuleName);
					mInputFile = new File(localPluginDir, mModuleName + ".jar"); //$NON-NLS-1$

					if (!mInputFile.exists()) {
						throw new IOException("Cannot find file " + mInputFile.getName());
					}
				}
			} catch (ARException arex) {
				// AR errors are passed on as IOException with the localized message.
				IOException ioex = new IOException(arex.getLocalizedMessage());
				throw ioex;
			}
		}

		private Entry getEntryForModule(ARServerUser context) throws ARException {

			int[] fields = FIELDS_TO_RETRIEVE;

			// Matches active entries whose name field equals the module name.
			QualifierInfo qInfo = createQual(mModuleName);

			if (isVersionCtrld) {
				fields = FIELDS_TO_RETRIEVE_WITH_VERSION;
				// On the version-controlled form, only entries whose API version is not above the
				// current one are requested, together with the three version fields.
				qInfo = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, qInfo, FINAL_VERSION_QUAL);
			}

			List<Entry> entries = context.getListEntryObjects(mSchemaKey, qInfo, 0, 0,
					new ArrayList<>(), fields, false, null);

			// Returns null when the query returns nothing. It can also return null when no
			// returned entry is compatible, and then the caller throws.
			if (entries != null && entries.size() >= 1) {
				IntegerOutPut version = new IntegerOutPut(MINIMUM_API_VERSION);
				Entry entry = getAPICompatibleEntry(entries, version);
				mAPIVersion = version.intValue();
				return entry;
			}

			return null;
		}

		/**
		 * Picks the entry whose API version is closest to CURRENT_API_VERSION without exceeding
		 * it, and writes that version into the holder. Each version is computed as 10000 times
		 * major plus 100 times minor plus subminor.
		 */
		private static Entry getAPICompatibleEntry(List<Entry> entries, IntegerOutPut version) {
			Value val;
			Entry compEntry = null;
			int majorVersion = CURRENT_API_MAJOR_VERSION;
			// These defaults are used when an entry lacks a version field: major 7, minor 0 and
			// subminor 1 give 70001, which equals MINIMUM_API_VERSION.
			int minorVersion = CURRENT_API_MINOR_VERSION - 7;
			int subMinorVersion = CURRENT_API_SUBMINOR_VERSION + 1;
			int finalVersion = MINIMUM_API_VERSION;

			// Starts at 70700 minus 70001, which is 699, so any version from 70001 up to 70700 can
			// be chosen.
			int minVersionAllowed = CURRENT_API_VERSION - finalVersion;

			for (Entry entry : entries) {

				if (entry == null)
					continue;

				val = (Value) entry.get(MODULE_API_VERSION_MAJOR_ID);
				if (val != null && val.getDataType() == DataType.INTEGER)
					majorVersion = (Integer) val.getValue();

				val = (Value) entry.get(MODULE_API_VERSION_MINOR_ID);
				if (val != null && val.getDataType() == DataType.INTEGER)
					minorVersion = (Integer) val.getValue();

				val = (Value) entry.get(MODULE_API_VERSION_REVISION_ID);
				if (val != null && val.getDataType() == DataType.INTEGER)
					subMinorVersion = (Integer) val.getValue();

				finalVersion = (10000 * majorVersion) + (100 * minorVersion) + subMinorVersion;

				// avoid future versions
				if (CURRENT_API_VERSION < finalVersion)
					continue;

				// For example, 70500 gives a gap of 200, which is at most 699, so that entry is
				// taken and the limit becomes 200. A later 70300 has a gap of 400 and is skipped.
				if (((CURRENT_API_VERSION - finalVersion) <= minVersionAllowed)) {
					minVersionAllowed = CURRENT_API_VERSION - finalVersion;
					compEntry = entry;
					version.setValue(finalVersion);
				} else
					continue;

				// A gap of 0 means the entry matches the current version exactly, so no closer
				// entry can follow.
				if (minVersionAllowed == 0)
					break;
			}

			return compEntry;
		}

		/**
		 * Returns the best compatible API version registered for the module on the given server.
		 * It falls back to MINIMUM_API_VERSION when there is no version-controlled form or when
		 * the query fails.
		 */
		public static int getCompatibleVersion(ARPluginContextEX pc, String serverName, String moduleName)
				throws AuthenticationException {

			int version = MINIMUM_API_VERSION;
			ARServerUser context = (ARServerUser) pc.getAdminServerUserObject(serverName);

			String schema = getVersionCtrlPluginSchemaKey(context);
			if (schema == null)
				return version;

			QualifierInfo qInfo = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, createQual(moduleName), FINAL_VERSION_QUAL);
			try {
				List<Entry> entries = context.getListEntryObjects(schema, qInfo, 0, 0,
						new ArrayList<>(), FIELDS_WITH_VERSION, false, null);

				IntegerOutPut apiversion = new IntegerOutPut(version);
				getAPICompatibleEntry(entries, apiversion);
				version = apiversion.intValue();
			} catch (ARException arex) {
				// fall back to the minimum API version
			}

			return version;
		}

		/**
		 * Returns the entry's modified time in milliseconds, or 0 when the entry is not found or
		 * the query fails.
		 */
		public static long getLastModified(ARPluginContextEX pc, String serverName, String moduleName, int apiversion)
				throws AuthenticationException {

			long time = 0L;

			ARServerUser context = (ARServerUser) pc.getAdminServerUserObject(serverName);

			try {

				String schema = getVersionCtrlPluginSchemaKey(context);

				QualifierInfo qInfo = createQual(moduleName);

				if (schema == null) {
					schema = getPluginSchemaKey(context);
				} else {
					// Splits the combined version into its decimal digits. For example, 70500
					// gives subminor from "00", which is 0, minor from "05", which is 5, and major
					// 70500/10000, which is 7.
					String vstr = "" + apiversion;
					int len = vstr.length();
					int subminor = Integer.parseInt(vstr.substring(len - 2));
					int minor = Integer.parseInt(vstr.substring(len - 4, len - 2));
					int major = apiversion / 10000;

					qInfo = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, qInfo,
							createVersionQual(major, minor, subminor));
				}

				List<Entry> entries = context.getListEntryObjects(schema, qInfo, 0, 1,
						new ArrayList<>(), MODIFIED_DATE_RETRIEVE, false, null);

				if (entries != null && entries.size() >= 1 && entries.get(0) != null) {
					Value entries1 = (Value) entries.get(0).get(CoreFieldId.ModifiedDate.getFieldId());

					if (entries1 != null) {
						Timestamp timestamp = (Timestamp) entries1.getValue();
						if (timestamp != null)
							time = timestamp.getValue() * 1000L;
					}

				}

			} catch (ARException arex) {
				// unknown modification time
			}

			return time;
		}

		/**
		 * Builds the condition that major, minor and revision each equal the given numbers.
		 */
		private static QualifierInfo createVersionQual(int major, int minor, int subminor) {
			return new QualifierInfo(QualifierInfo.AR_COND_OP_AND,
					new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, new ArithmeticOrRelationalOperand(
							OperandType.FIELDID, MODULE_API_VERSION_MAJOR_ID), new ArithmeticOrRelationalOperand(
									new Value(major, DataType.INTEGER)))),
					new QualifierInfo(QualifierInfo.AR_COND_OP_AND, new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
							new ArithmeticOrRelationalOperand(OperandType.FIELDID, MODULE_API_VERSION_MINOR_ID),
							new ArithmeticOrRelationalOperand(new Value(minor, DataType.INTEGER)))),
							new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, new ArithmeticOrRelationalOperand(
									OperandType.FIELDID, MODULE_API_VERSION_REVISION_ID),
									new ArithmeticOrRelationalOperand(new Value(subminor, DataType.INTEGER))))));
		}

		/**
		 * Combines Status equal to STATUS_ACTIVE with the name field equal to the module name.
		 */
		private static QualifierInfo createQual(String moduleName) {
			assert (moduleName != null);

			ArithmeticOrRelationalOperand opValue = new ArithmeticOrRelationalOperand(new Value(moduleName));

			return new QualifierInfo(QualifierInfo.AR_COND_OP_AND, STATUS_EQ_ACTIVE,
					new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, MODULE_NAME_OPERAND, opValue)));
		}

		public long getLastModified() {
			return mLastModified;
		}

		public int getAPIVersion() {
			return mAPIVersion;
		}

		static String getPluginSchemaKey(ARServerUser context) {
			return SchemaUtilities.getSchemaKey(context, MODULE_SCHEMA_KEY_IDS);
		}

		static String getVersionCtrlPluginSchemaKey(ARServerUser context) {
			return SchemaUtilities.getSchemaKey(context, VERSION_MODULE_SCHEMA_KEY_IDS);
		}

		/**
		 * Searches the factory class loader's URLs for one whose path contains "classes.jar" and
		 * returns the canonical directory before that name. It returns null when the loader is not
		 * a URLClassLoader or no URL matches.
		 */
		private String getPath() {
			ClassLoader cl = VisualizerFactory.class.getClassLoader();

			if ((cl != null) && (cl instanceof URLClassLoader)) {

				URL[] urls = ((URLClassLoader) cl).getURLs();

				if ((urls != null) && (urls.length != 0)) {

					for (int i = 0; i < urls.length; i++) {

						try {
							// Spaces are escaped so that the URI constructor can parse paths
							// containing them, and URLs that still fail to parse are skipped.
							String urlstr = urls[i].toString().replaceAll(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
							String rawpath = (new URI(urlstr)).getPath();

							int index = rawpath.indexOf("classes.jar"); //$NON-NLS-1$

							if (index != -1) {
								String urlPath = rawpath.substring(0, index);
								File f = new File(urlPath);

								return f.getCanonicalPath();
							}
						} catch (URISyntaxException | IOException e) {
						}
					}

				}

			}

			return null;

		}

		/**
		 * The folder is named after the URL-encoded module name, placed under the factory's own
		 * JAR directory or under DOWNLOADED_PLUGINS_DIR. For example, "My Module" becomes
		 * "My+Module".
		 */
		private File getPluginDir() {

			String path = getPath();
			File downloadPath = DOWNLOADED_PLUGINS_DIR;

			try {

				if (path != null) {
					downloadPath = new File(path);
				}

				return new File(downloadPath, URLEncoder.encode(mModuleName, "UTF-8")); //$NON-NLS-1$

			} catch (UnsupportedEncodingException ignore) {

				return new File(downloadPath, mModuleName);

			}

		}

		/**
		 * Fills pluginJarFile either from the entry's attachment field on the server or by copying
		 * mInputFile. On the attachment path, an AR error or a missing file ends the method
		 * without an exception.
		 */
		private void downloadJarFile(File pluginJarFile) throws AuthenticationException, IOException {
			if (mAttachmentInfo != null) {
				// Sets the attachment value to the target path before the blob is fetched into
				// that same path.
				mAttachmentInfo.setValue(pluginJarFile.getPath());
				try{
					ARServerUser context = (ARServerUser) mPC.getAdminServerUserObject();
					context.getEntryBlob(mSchemaKey, mEntryID, MODULE_CODE_FIELD_ID, pluginJarFile.getPath());
					File verify = new File(pluginJarFile.getPath());
					if (verify.exists()){
						return;
					}
				}catch(ARException e){
				}
			} else {
				InputStream is = null;

				try {
					is = new BufferedInputStream(new FileInputStream(mInputFile));
					copyStreamDataToFile(is, pluginJarFile);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ignore) {
						}
					}
				}
			}

		}

		/**
		 * Returns the JAR itself first, followed by each Class-Path manifest entry that exists
		 * inside the JAR, extracted next to it. Names not found in the JAR are left out.
		 */
		private URL[] getJarURLs(File pluginJarFile, boolean create) throws IOException {
			JarFile jf = null;

			List<URL> cps = new ArrayList<URL>();

			try {
				jf = new JarFile(pluginJarFile);
				File parent = pluginJarFile.getParentFile();
				Manifest mf = jf.getManifest();
				Attributes ma = mf.getMainAttributes();

				cps.add(pluginJarFile.toURI().toURL());

				String cp = ma.getValue(Attributes.Name.CLASS_PATH);

				if (cp != null) {
					// Class-Path entries are separated by spaces, as the JAR manifest format
					// requires.
					StringTokenizer st = new StringTokenizer(cp, " "); //$NON-NLS-1$

					while (st.hasMoreTokens()) {
						String fname = st.nextToken();
						URL u = getDependentJarURL(jf, parent, fname, create);
						if (u != null) {
							cps.add(u);
						}
					}
				}
			} finally {
				if (jf != null) {
					jf.close();
				}
			}

			return cps.toArray(new URL[0]);
		}

		/**
		 * Returns a file URL for an embedded dependency, or null when the JAR has no such entry.
		 * It also returns null when the name would resolve outside the plugin directory, as
		 * "../x.jar" does.
		 */
		private URL getDependentJarURL(JarFile jf, File parent, String fname, boolean create) throws IOException {
			ZipEntry depEntry = jf.getEntry(fname);
			if (depEntry != null) {
				String parentCanonicalPath = parent.getCanonicalPath();
				File depJar = new File(parent, fname);
				String depJarCanonicalPath = depJar.getCanonicalPath();
				if (!depJarCanonicalPath.startsWith(parentCanonicalPath + File.separator)) {
					return null;
				}
				// Extracts when the main JAR was just downloaded or the dependency is absent.
				// Otherwise the existing copy is reused.
				if (create || !depJar.exists()) {
					depJar.getParentFile().mkdirs();
					InputStream is = jf.getInputStream(depEntry);
					try {
						copyStreamDataToFile(is, depJar);
					} finally {
						is.close();
					}
				}
				return depJar.toURI().toURL();
			}
			return null;
		}

		/**
		 * Copies the stream in 8192-byte chunks until read returns -1. It closes only the output,
		 * so the caller keeps ownership of the input stream.
		 */
		private void copyStreamDataToFile(InputStream is, File output) throws IOException {
			FileOutputStream fos = new FileOutputStream(output);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			try {
				byte[] buff = new byte[8192];
				int len;

				while ((len = is.read(buff)) != -1) {
					bos.write(buff, 0, len);
				}
			} finally {
				bos.close();
			}
		}

		/**
		 * Replaced on each getModule call, and used for admin server access, blob download and the
		 * base URL.
		 */
		private ARPluginContextEX mPC;

		private final String mModuleName;

		/**
		 * Modified time of the registration entry in milliseconds, and 0 until an entry with a
		 * timestamp has been read.
		 */
		private long mLastModified;

		/**
		 * Key of the registration form, version-controlled or plain, looked up once.
		 */
		private String mSchemaKey;

		/**
		 * Id of the registration entry, used to fetch the JAR blob.
		 */
		private String mEntryID;

		/**
		 * Fully qualified entry class loaded from the JAR.
		 */
		private String mClassName;

		/**
		 * Whether type information comes from AR, which decides if a type manager is updated or
		 * created.
		 */
		private boolean mFromAR;

		private boolean mImageFromAR;

		private String mLocalPath;

		private AttachmentValue mAttachmentInfo;

		/**
		 * Set only after a successful load, and cleared after a download to force reloading.
		 */
		private IVisualizerModule mModule = null;

		/**
		 * Loader of mModule, closed by destroy.
		 */
		private URLClassLoader mClassLoader = null;

		/**
		 * Local JAR used when the registration has no attachment.
		 */
		File mInputFile;

		/**
		 * Time of the last completed check, in seconds since the epoch.
		 */
		private long mLastChecked;

		/**
		 * Server the current JAR was obtained from, compared by the factory to decide on a reload.
		 */
		String mServerName = null;

		/**
		 * Combined API version of the chosen entry, for example 70500 for 7.5.0.
		 */
		private int mAPIVersion = MINIMUM_API_VERSION;

		/**
		 * Set once the version-controlled registration form has been found.
		 */
		private boolean isVersionCtrld = false;

	}

	/**
	 * Mutable int holder that lets getAPICompatibleEntry hand back the chosen version alongside
	 * the entry.
	 */
	private static class IntegerOutPut {

		private int mValue;

		public IntegerOutPut() {
			mValue = 0;
		}

		public IntegerOutPut(int value) {
			mValue = value;
		}

		public void setValue(int value) {
			mValue = value;
		}

		public int intValue() {
			return mValue;
		}
	}

	/**
	 * Fallback base directory for plugin folders when the factory's own JAR location cannot be
	 * found.
	 */
	private static final File DOWNLOADED_PLUGINS_DIR = new File("C:\\VisualizerModules"); //$NON-NLS-1$

	private static final int MODULE_NAME_FIELD_ID = 42001;

	private static final int MODULE_TYPEINFO_FIELD_ID = 42002;

	private static final int MODULE_CODE_FIELD_ID = 42004;

	private static final int MODULE_LOCALPATH_FIELD_ID = 42005;

	private static final int MODULE_ENTRYCLASS_FIELD_ID = 42006;

	private static final int MODULE_IMAGEINFO_FIELD_ID = 42008;

	private static final int MODULE_API_VERSION_MAJOR_ID = 42009;

	private static final int MODULE_API_VERSION_MINOR_ID = 42010;

	private static final int MODULE_API_VERSION_REVISION_ID = 42011;

	/**
	 * Field id sets passed to SchemaUtilities.getSchemaKey to find the registration form. The
	 * version-controlled set also includes the major version field.
	 */
	private static final int[] MODULE_SCHEMA_KEY_IDS = new int[] { MODULE_NAME_FIELD_ID, MODULE_CODE_FIELD_ID };

	private static final int[] VERSION_MODULE_SCHEMA_KEY_IDS = new int[] { MODULE_NAME_FIELD_ID, MODULE_CODE_FIELD_ID,
			MODULE_API_VERSION_MAJOR_ID };

	/**
	 * Both values are enum value 0, one compared with Status and the other with the type and image
	 * source fields.
	 */
	private static final Value STATUS_ACTIVE = new Value(0L, DataType.ENUM);

	private static final Value TYPEINFO_AR = new Value(0L, DataType.ENUM);

	private static final ArithmeticOrRelationalOperand MODULE_NAME_OPERAND = new ArithmeticOrRelationalOperand(
			OperandType.FIELDID, MODULE_NAME_FIELD_ID);

	private static final QualifierInfo STATUS_EQ_ACTIVE = new QualifierInfo(new RelationalOperationInfo(
			RelationalOperationInfo.AR_REL_OP_EQUAL,
			new ArithmeticOrRelationalOperand(OperandType.FIELDID, CoreFieldId.Status.getFieldId()),
			new ArithmeticOrRelationalOperand(STATUS_ACTIVE)));

	/**
	 * Only the modified date is fetched when just the change time is needed.
	 */
	private static final int[] MODIFIED_DATE_RETRIEVE = new int[] { CoreFieldId.ModifiedDate.getFieldId() };

	/**
	 * The version-aware list below holds these same fields plus the three version fields.
	 */
	private static final int[] FIELDS_TO_RETRIEVE = new int[] { MODULE_TYPEINFO_FIELD_ID, MODULE_LOCALPATH_FIELD_ID,
			CoreFieldId.ModifiedDate.getFieldId(), MODULE_CODE_FIELD_ID, MODULE_ENTRYCLASS_FIELD_ID,
			MODULE_IMAGEINFO_FIELD_ID };

	private static final int[] FIELDS_TO_RETRIEVE_WITH_VERSION = new int[] { MODULE_TYPEINFO_FIELD_ID,
			MODULE_LOCALPATH_FIELD_ID, CoreFieldId.ModifiedDate.getFieldId(), MODULE_CODE_FIELD_ID,
			MODULE_ENTRYCLASS_FIELD_ID, MODULE_IMAGEINFO_FIELD_ID, MODULE_API_VERSION_MAJOR_ID,
			MODULE_API_VERSION_MINOR_ID, MODULE_API_VERSION_REVISION_ID };

	private static final int[] FIELDS_WITH_VERSION = new int[] { MODULE_API_VERSION_MAJOR_ID,
			MODULE_API_VERSION_MINOR_ID, MODULE_API_VERSION_REVISION_ID };

	/**
	 * Encodes 7.7.0 as 10000 times 7 plus 100 times 7 plus 0, which is 70700.
	 */
	private static final int CURRENT_API_VERSION = 70700;

	private static final int CURRENT_API_MAJOR_VERSION = 7;

	private static final int CURRENT_API_MINOR_VERSION = 7;

	private static final int CURRENT_API_SUBMINOR_VERSION = 0;

	/**
	 * Encodes 7.0.1 as 70001, and serves as the default and lowest version reported.
	 */
	private static final int MINIMUM_API_VERSION = 70001;

	// Find entries with following APIversion
	// (major < CURRENT_API_MAJOR_VERSION) ||
	// ( major == CURRENT_API_MAJOR_VERSION && ( minor < CURRENT_API_MINOR_VERSION ||
	// ( minor == CURRENT_API_MINOR_VERSION && subminor <= CURRENT_API_SUBMINOR_VERSION )))

	private static final QualifierInfo LASTSTEP_QUAL = new QualifierInfo(
			QualifierInfo.AR_COND_OP_AND,
			// minor
			new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
					new ArithmeticOrRelationalOperand(OperandType.FIELDID, MODULE_API_VERSION_MINOR_ID),
					new ArithmeticOrRelationalOperand(new Value(CURRENT_API_MINOR_VERSION, DataType.INTEGER)))),
			// subminor
			new QualifierInfo(new RelationalOperationInfo(5,
					new ArithmeticOrRelationalOperand(OperandType.FIELDID, MODULE_API_VERSION_REVISION_ID),
					new ArithmeticOrRelationalOperand(new Value(CURRENT_API_SUBMINOR_VERSION, DataType.INTEGER)))));

	/**
	 * Joins a comparison of the minor field against the current minor with LASTSTEP_QUAL by OR.
	 */
	private static final QualifierInfo MINOR_LASTSTEP_QUAL = new QualifierInfo(
			QualifierInfo.AR_COND_OP_OR, new QualifierInfo(
					new RelationalOperationInfo(4,
							new ArithmeticOrRelationalOperand(OperandType.FIELDID, MODULE_API_VERSION_MINOR_ID),
							new ArithmeticOrRelationalOperand(new Value(CURRENT_API_MINOR_VERSION, DataType.INTEGER)))),
	LASTSTEP_QUAL);

	/**
	 * Requires the major field to equal the current major, combined by AND with
	 * MINOR_LASTSTEP_QUAL.
	 */
	private static final QualifierInfo MAJOR_LASTSTEP_QUAL = new QualifierInfo(
			QualifierInfo.AR_COND_OP_AND,
			new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
					new ArithmeticOrRelationalOperand(OperandType.FIELDID, MODULE_API_VERSION_MAJOR_ID),
					new ArithmeticOrRelationalOperand(new Value(CURRENT_API_MAJOR_VERSION, DataType.INTEGER)))),
					MINOR_LASTSTEP_QUAL);

	/**
	 * The full version filter used on the version-controlled form: a comparison of the major field
	 * against the current major, joined by OR with MAJOR_LASTSTEP_QUAL.
	 */
	private static final QualifierInfo FINAL_VERSION_QUAL = new QualifierInfo(
			QualifierInfo.AR_COND_OP_OR, new QualifierInfo(
					new RelationalOperationInfo(4,
							new ArithmeticOrRelationalOperand(OperandType.FIELDID, MODULE_API_VERSION_MAJOR_ID),
							new ArithmeticOrRelationalOperand(new Value(CURRENT_API_MAJOR_VERSION, DataType.INTEGER)))),
	MAJOR_LASTSTEP_QUAL);

	// Time difference in seconds after which the module registration is checked again
	private static final long CHECK_MODULE = 3600;

}
