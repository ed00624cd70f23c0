/*
 * Tracks the mid tier's cache folder and its startup state through one lock file, and a single
 * eagerly built instance shares that state. cacheSanity must run first. In it, init finds the
 * cache directory from config.properties, checkLockFileExists makes the lock file, and an
 * exclusive file lock is taken and kept in fields so that a second process fails to start. The
 * lock file holds one length-prefixed serialized map with a STATE entry and an optional
 * CACHE_TIMESTAMP entry naming a subfolder of the cache directory. If that subfolder holds
 * consistent .index/.data pairs, the static CACHE_COPY_FLAG becomes TIMESTAMP; otherwise the cache
 * folders are deleted and the flag becomes BACKUP.
 */
package com.prilevel.arsys.share;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MidtierCacheStatus
{
	/**
	 * The lock file sits directly inside the cache directory; it both carries the state map and is
	 * the target of the exclusive file lock.
	 */
	public final static String CACHE_STATE_LOCK_FILE = "cache.lck";
    /**
     * Shared across the JVM and set only by cacheSanity: it stays DEFAULT until then, then becomes
     * TIMESTAMP when the folder named in the lock file passes validateCache, or BACKUP after old
     * folders are wiped. Values come from toString() on CACHE_COPY_OPTIONS, which yields the
     * constant name.
     */
    public static String CACHE_COPY_FLAG=CACHE_COPY_OPTIONS.DEFAULT.toString(); 
	
	/**
	 * Channel, lock and file are kept in fields after cacheSanity so the lock stays held;
	 * getTimestamp, updateStatus and isValidRunningCache all read through mRandomAccfile.
	 */
	private FileChannel mChannel = null;
	private FileLock mLock = null;
	private File mLckFile = null;
	private RandomAccessFile mRandomAccfile= null;
	/**
	 * Built when the class is initialized; getInstance hands out this one object, so every caller
	 * shares the fields below.
	 */
	private static MidtierCacheStatus mMCS = new MidtierCacheStatus();
	private final static String LOG_CLASSNAME = "com.prilevel.arsys.share.MidtierCacheStatus";

	/**
	 * Null until init runs; set either from the config property or from a path derived from where
	 * config.properties was found.
	 */
	private String mCacheDir = null;
	private File configFile = null;
	
	/**
	 * toString() is not overridden, so MIDTIER_STATE.X.toString() gives the constant name, not the
	 * label passed to the constructor; that name is what gets stored as STATE.
	 */
	public enum MIDTIER_STATE{ 
		                              STARTING("STARTING"), 
		                              START_SANITY_COMPLETED("START_SANITY_COMPLETED"), 
		                              RESTORE_COMPLETED("RESTORE_COMPLETED"), 
		                              PRELOAD_STARTED("PRELOAD_STARTED"), 
		                              PRELOAD_COMPLETED("PRELOAD_COMPLETED"), 
		                              RUNNING("RUNNING"), 
		                              SHUTDOWN_STARTED("SHUTDOWN_STARTED"), 
		                              SHUTDOWN_COMPLETED("SHUTDOWN_COMPLETED"),
		                              PREFETCH_STARTED("VIEWSTAT_STARTED"), 
		                              PREFETCH_COMPLETED("VIEWSTAT_COMPLETED"),
                                VIEWSTAT_STARTED("VIEWSTAT_STARTED"),
                                VIEWSTAT_COMPLETED("VIEWSTAT_COMPLETED");
		
		private String state;
		
		MIDTIER_STATE(String state)
		{
			this.state = state;
		}
	}
	
	/**
	 * Keys of the map stored in the lock file, used through toString(), that is "STATE" and
	 * "CACHE_TIMESTAMP".
	 */
	enum LOCK_FILE_INDEX
	{
		STATE("STATE"), CACHE_TIMESTAMP("CACHE_TIMESTAMP");
		
		private String property;
		
		LOCK_FILE_INDEX(String property)
		{
			this.property = property;
		}
	}

	public enum CACHE_COPY_OPTIONS
	{
		DEFAULT("DEFAULT"), BACKUP("BACKUP"), TIMESTAMP("TIMESTAMP");

		private String property;

		CACHE_COPY_OPTIONS(String property)
		{
			this.property = property;
		}
	}
		
	/**
	 * Loads config.properties and fills mCacheDir. If arsystem.ehcache.midTierCacheDir is missing
	 * or blank, the path falls back to one derived from the file's own location.
	 */
	private void init() throws GoatException
	{
		FileInputStream fis = null;
		try
		{
			configFile = new File(loadConfigFile());
			fis = new FileInputStream(configFile);
			Properties mProperties = new Properties();
			mProperties.load(fis);
			mCacheDir = mProperties
					.getProperty("arsystem.ehcache.midTierCacheDir");
			if (mCacheDir == null || mCacheDir.trim().length() == 0)
			{
				// no cache directory configured: derive it from the config file location
				if (configFile.getPath().contains("WEB-INF" + File.separator+ "classes"))
				{

					// Inside a web application the cache goes two levels above WEB-INF/classes.
					// For example, /app/WEB-INF/classes/config.properties has parent
					// /app/WEB-INF/classes, ../.. resolves to /app, and the cache becomes
					// /app/cache.
					mCacheDir = new File(configFile.getParentFile(), "../.." ).getCanonicalPath() + File.separator
							 + "cache";
				}
				else
				{
				
					 // Elsewhere the file name is swapped inside its canonical path, so
					 // /opt/conf/config.properties becomes /opt/conf/cache.
					 mCacheDir = configFile.getCanonicalPath().replace("config.properties", "cache");
				}
			}
			System.out.println(Log.sdf.format(new Date()) + " "
					+ "INFO MidtierCacheStatus: Cache configuration disk path is " + mCacheDir 
					+ " " + LOG_CLASSNAME);
		}
		catch (IOException e)
		{
			// Any read failure, including a missing file, stops startup with a GoatException.
			throw new GoatException("Error loading config file ... ", e);
		}
		finally
		{
			// The stream is closed whether or not loading failed; an error on close is only
			// printed.
			if (null != fis)
			{
				try{
					fis.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static MidtierCacheStatus getInstance()
	{
		return mMCS;
	}

	/**
	 * The cache folder found by cacheSanity, or null before it ran.
	 */
	public String getCacheDir()
	{
		return mCacheDir;
	}

	/**
	 * Startup check; run it once before the other instance methods, since they rely on mCacheDir,
	 * mLckFile and mRandomAccfile set here. init must come before checkLockFileExists because the
	 * lock path is built from mCacheDir.
	 */
	public void cacheSanity() throws GoatException
	{
		init();
		checkLockFileExists();
			
		Map<String,String> map = null;
		// Start making cache sanity
		try 
		{
			mRandomAccfile = new RandomAccessFile(mLckFile, "rw");
			mChannel = mRandomAccfile.getChannel();
			// tryLock returns null when another process holds the lock and throws
			// OverlappingFileLockException when this JVM already holds one on the file; both cases
			// end startup with an error.
			mLock = mChannel.tryLock();
	    } 
	    catch (OverlappingFileLockException e)
	    {
	    	throw new GoatException("Some other Midtier is already started..." + e);
	    } 	
	    catch (IOException e)
	    {
			throw new GoatException("Error while acquiring lock..." + e);
	    }
	    if(mLock == null)
	    {
	    	throw new GoatException("Some other Midtier is already started...");
	    }
			
		// we've got the lock 
		try
		{
		    // A freshly created lock file is empty, so readObject returns null and the branch
		    // below treats this as a first start.
		    map = (Map<String,String>)readObject(mRandomAccfile);
		}
		catch (IOException e)
		{
			throw new GoatException("Could not read file even after acquiring the lock ... ", e);
		}
		catch (ClassNotFoundException e)
		{
			throw new GoatException("Could not read file even after acquiring the lock ... ", e);
		}
		
		String lastTimestamp = null;
		if(map == null)
		{
			// This map is only logged; the file gets its first content from the updateStatus call
			// at the end.
			map = initializeMap();
			System.out.println(Log.sdf.format(new Date()) + " "
					+ "INFO Created new lock file:" + map + " "
					+ LOG_CLASSNAME);
		}
		else
		{
			System.out.println(Log.sdf.format(new Date()) + " "
					+ "INFO -------------------------- Last shutdown state was :" + map + " "
					+ LOG_CLASSNAME);
			lastTimestamp = map.get(LOCK_FILE_INDEX.CACHE_TIMESTAMP.toString());
		}
		
		if(lastTimestamp != null)
		{
			System.out.println(Log.sdf.format(new Date()) + " "
					+ "INFO Validating cache....." + " "
					+ LOG_CLASSNAME);
			
			
			// The timestamp is a folder name under the cache directory, such as cache/<timestamp>,
			// whose files are checked pair by pair.
			boolean isCacheValid = validateCache(mCacheDir + File.separator + lastTimestamp);
			if(isCacheValid)
			{
				CACHE_COPY_FLAG = CACHE_COPY_OPTIONS.TIMESTAMP.toString();
			}
	
		}

		// When no timestamped cache was accepted, every cache subfolder is removed and the flag
		// tells callers that a backup copy is to be used.
		if (CACHE_COPY_FLAG != CACHE_COPY_OPTIONS.TIMESTAMP.toString())
		{
			deleteAllCacheFolders();
			CACHE_COPY_FLAG = CACHE_COPY_OPTIONS.BACKUP.toString();
		}
		
		// Records STARTING while keeping any stored timestamp, because updateStatus replaces
		// CACHE_TIMESTAMP only when given one.
		map = updateStatus(MIDTIER_STATE.STARTING.toString(), null);
		
	}
	
	
	/**
	 * Returns true only if filePath is an existing directory and checkIfCorrupt passes for every
	 * name in GoatCacheConstants.CACHE_NAMES; a missing folder returns false without logging. A
	 * name with neither file present counts as valid.
	 */
	public boolean validateCache(String filePath)
	{
		File cacheFolder = new File(filePath);
		if(cacheFolder.exists() && cacheFolder.isDirectory())
		{
			String[] cacheNameArr = GoatCacheConstants.CACHE_NAMES;
			for (String name : cacheNameArr)
			{
				
				File indexfile = new File(filePath + File.separator + name + ".index");
				File datafile = new File(filePath + File.separator + name +  ".data");

				boolean isMisMatch = checkIfCorrupt(indexfile, datafile);
				if (isMisMatch == true)
				{
					System.out.println(Log.sdf.format(new Date()) + " "
							+ "INFO Cache at location [" + filePath + "] is not valid. Timestamp mismatch for cache ["
							+ name + "]" + " " + LOG_CLASSNAME);
					
					return false;
				}
			}
			
			System.out.println(Log.sdf.format(new Date()) + " "
					+ "INFO Valid cache is found in path: " + filePath +
					  " " + LOG_CLASSNAME);
			return true;
		
		}
		
		
		return false;
		
	}
	
	/**
	 * Returns true when exactly one file of the pair exists, or when the data file is more than
	 * one second newer than its index. For example, data modified at 5000 ms and index at 3500 ms
	 * gives 5000 > 4500, so the pair is rejected; with the index at 4200 ms it passes. This method
	 * only prints and returns; files are removed later by deleteAllCacheFolders when cacheSanity
	 * rejects the cache.
	 */
	private boolean checkIfCorrupt(File indexFile, File dataFile)
	{
        boolean dataFileExists = dataFile.exists();
        boolean indexFileExists = indexFile.exists();
        if (!dataFileExists && indexFileExists)
        {
               System.out.println("Midtier Cache - Matching data file missing for index file. Deleting index : "
                     + indexFile.getName());
               return true;
        }
        else if (dataFileExists && !indexFileExists)
        {
               System.out.println("Midtier Cache - Matching index file missing for data file. Deleting data files "
                     + dataFile.getName());
               return true;
        }
        else if (dataFileExists && indexFileExists && (dataFile.lastModified() > (indexFile.lastModified() + 1000)))
        {
               System.out.println("Midtier Cache - The index for data file {} is out of date, probably due to an unclean shutdown. Deleting index and data file {}"
                     + dataFile.getName() + " - " + indexFile.getName());
               return true;
        }
        return false;
		
	}

	/**
	 * Removes each subdirectory of mCacheDir except viewServerStats and stops with a GoatException
	 * at the first one that cannot be deleted; plain files, including the lock file, are left.
	 * listFiles gives null when the directory is missing or unreadable, and then nothing happens.
	 */
	private void deleteAllCacheFolders() throws GoatException
	{
		// iterate through all the cache folders..delete them
		File cacheFolder = new File(mCacheDir);
		File[] files = cacheFolder.listFiles();
		
		if(null != files)
		{
			for (File file : files)
			{
				if(file.exists() && file.isDirectory() )
				{
					try{
						// The name test runs first, so viewServerStats is never passed to
						// deleteSingleCacheFolder.
						if(!(file.getName().equals("viewServerStats")) && !deleteSingleCacheFolder(file.getAbsolutePath()))
						{
							throw new GoatException("Could not delete a cache folder");
						}
					}
					catch(SecurityException se){
						throw new GoatException("Security exception while deleting cache folders", se);
					}
				}
			}
		}
	}
	
	/**
	 * Deletes the .index and .data file of each known cache name, then the folder itself.
	 * File.delete removes only empty directories, so any other file left inside makes this return
	 * false.
	 */
	public boolean deleteSingleCacheFolder(String filePath)
	{
		System.out.println(Log.sdf.format(new Date()) + " "
				+ "INFO eleting single cache folder: " + filePath +
				" " + LOG_CLASSNAME);
		String cacheNameArr[] = GoatCacheConstants.CACHE_NAMES;
		for (String name : cacheNameArr)
		{
			File indexfile = new File(filePath + File.separator + name + ".index");
			File datafile = new File(filePath + File.separator + name + ".data");
			

			if(datafile.exists() || indexfile.exists())
			{
				// Stops at the first pair that cannot be removed; later names are left untouched.
				if ((indexfile.exists() && !indexfile.delete()) ||
						(datafile.exists() && !datafile.delete()))
				{
					System.out.println(Log.sdf.format(new Date()) + " "
							+ "INFO Could not delete files for cache category: " + name +
							" " + LOG_CLASSNAME);
					return false;
				}	
			}	
		}
		
		File cacheFolder = new File(filePath);
		if(!cacheFolder.delete())
		{
			System.out.println(Log.sdf.format(new Date()) + " "
					+ "INFO Could not delete cache folder: " + cacheFolder +
					" " + LOG_CLASSNAME);
			
			return false;
		}
		return true;
	}
	
	/**
	 * Looks for the file in four places, in order: an external copy from Configuration, a resource
	 * relative to this class's package, the root of the context class loader, and the context
	 * class loader under this package's path. Throws when all of them give null.
	 */
	private URL getFileAsURL(final String fileName) throws GoatException
	{
		URL url = null;
		
		File customConfigFile = Configuration.getExternalConfigIfDefined(fileName);

		if(customConfigFile != null)
		{
			try{
			    System.out.println(Log.sdf.format(new Date()) + " "
							+ "INFO Found externalized version of file: " + fileName +
							" " + LOG_CLASSNAME);
				// A failed conversion leaves url null, which leads to the exception below.
				url = customConfigFile.toURI().toURL();
	        } catch (final IOException ignored) {
	          // url stays null and is reported below
	        }
		}
		else
		{
			// try to find it as a resource inside the midtier web application
			 System.out.println(Log.sdf.format(new Date()) + " "
						+ "INFO Trying to get path of core version of " + fileName + " located inside midtier web application." + " "
						+ LOG_CLASSNAME);
			 url = this.getClass().getResource(fileName);
			 if (url == null) {
		          url = Thread.currentThread().getContextClassLoader().getResource(fileName);
		        }
		        // try one more time as absolute classloader path
		        if (url == null) {
		          String tmp = this.getClass().getPackage().getName();
		          tmp = tmp.replace('.', '/');
		          // For config.properties this yields com/prilevel/arsys/share/config.properties.
		          tmp = tmp + "/" + fileName;
		          url = Thread.currentThread().getContextClassLoader().getResource(tmp);
		         
		        }	
		}
		
		// if it ultimately fails - throw exception
		if(url == null)
		{
			    System.out.println(Log.sdf.format(new Date()) + " " +
			              "SEVERE Failed to find the file: " + fileName + " " +
			              LOG_CLASSNAME 
			              );
			throw new GoatException("Failed to find the file: " + fileName);
		}	
		return url;
	}

	
	/**
	 * URL.getFile keeps percent escapes, such as a space written as %20, so the path is decoded
	 * before it is used as a file name.
	 */
	private String loadConfigFile() throws GoatException,
			UnsupportedEncodingException
	{
		URL url = getFileAsURL("config.properties");
		String lckFileName = url.getFile();
		lckFileName = URLDecoder.decode(lckFileName, "UTF-8");
		return lckFileName;
	}
	
	/**
	 * Makes sure the lock file exists, creating the cache directory first if needed; a new file is
	 * empty, which readObject reads as no map. mLckFile is set on both paths.
	 */
	private void checkLockFileExists() throws GoatException
	{
	    String lckFileName = mCacheDir + File.separator + CACHE_STATE_LOCK_FILE;
		mLckFile =  new File(lckFileName);
		if(mLckFile.exists())
		{
			return;
		}
		else
		{
			try
			{
				File cacheFolder = new File(mCacheDir);
				if(!cacheFolder.exists())
					cacheFolder.mkdirs();
				mLckFile.createNewFile();
				return;
			}
			catch (IOException e)
			{
				throw new GoatException("Could not create lock file - " + lckFileName, e);
			}
		}
	}
	
	/**
	 * Requires cacheSanity to have opened mRandomAccfile. Read errors are printed and give null,
	 * as does an empty lock file.
	 */
	public String getTimestamp()
	{
		try
		{
			Map<String,String> map = (Map<String,String>)readObject(mRandomAccfile);
			if(map == null)
			{
				return null;
			}
			
			return map.get(LOCK_FILE_INDEX.CACHE_TIMESTAMP.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}

	}

	
	/**
	 * Read-modify-write of the lock file map. STATE is always replaced, but CACHE_TIMESTAMP is
	 * replaced only when timestamp is non-null, so passing null keeps the old one. Returns the map
	 * just written.
	 */
	public Map<String,String> updateStatus(String state, String timestamp) throws GoatException
	{
		Map<String,String> map = null;
		try	{
			map = (Map<String,String>)readObject(mRandomAccfile);
			if(map == null)
				map = new HashMap<String,String>();
			map.put(LOCK_FILE_INDEX.STATE.toString(), state);
			if(timestamp != null)
				map.put(LOCK_FILE_INDEX.CACHE_TIMESTAMP.toString(), timestamp);
			addObject(mRandomAccfile, map);
			return map;
		}
		catch (ClassNotFoundException e)
		{
			 throw new GoatException("Could not update status in lock file - " + state, e);
		}
		catch (IOException e)
		{
			throw new GoatException("Could not update status in lock file - " + state, e);
		}
	}
	
	private Map<String,String> initializeMap()
	{
		Map<String,String> map = new HashMap<String, String>(2);
		map.put(LOCK_FILE_INDEX.STATE.toString(), MIDTIER_STATE.STARTING.toString());
		return map;
	}
	
	 // writes the length-prefixed serialized object at the start of the file
	 private void addObject(RandomAccessFile raf, Object o) throws IOException
	 {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			byte[] buffer = bos.toByteArray();
			// Writing starts at offset 0 without truncating the file; a shorter map leaves old
			// bytes after it, which readers skip because they follow the length prefix.
			raf.seek(0);
			// writeInt stores the length as four big-endian bytes, so a 300-byte object occupies
			// bytes 0 to 303.
			raf.writeInt(buffer.length);
			raf.write(buffer);
	 }
	 
	 /**
	  * Reverse of addObject: returns null for an empty file or a zero length, and otherwise reads
	  * exactly that many bytes and deserializes them.
	  */
	 private Object readObject(RandomAccessFile raf) throws IOException, ClassNotFoundException
	 {
			if(raf.length() == 0)
				return null;
		   raf.seek(0);
		   int bytes = raf.readInt();
		   if(bytes == 0)
			   return null;
		   byte[] buff = new byte[bytes];
		   raf.readFully(buff);
		   ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buff));
		   return ois.readObject();
	 }
	 
	 public static boolean CLEAN_STARTUP = false;


	    /**
	     * Checks if an existing valid cache exists
	     * @return - true if we have valid running cache
	     */
	    public  boolean isValidRunningCache(boolean needToLog) 
	    {

	    	// Checks run in order and the first failure returns false, logging only when needToLog
	    	// is set: the configured directory, its existence and permissions, the open lock file,
	    	// the stored map, its timestamp, then the timestamped folder.
	    	if(mCacheDir == null)
	    	{
	    		if (needToLog) {
	    			System.out.println(Log.sdf.format(new Date()) + " "
							+ "INFO Invalid Midtier Configuration: Cache directory path not found."
							+ " " + LOG_CLASSNAME);
	    		}
				return false;
	    	}

	    	File cacheDir = new File(mCacheDir);
	    	if(!cacheDir.exists() || !cacheDir.isDirectory())
	    	{
	    		if (needToLog) {
		    		System.out.println(Log.sdf.format(new Date()) + " "
							+ "INFO Invalid Midtier Configuration: Cache directory doesn't exist."
							+ " " + LOG_CLASSNAME);
	    		}
				return false;
	    	}

	    	if(!(cacheDir.canRead() && cacheDir.canWrite()))
	    	{
	    		if (needToLog) {
	    			System.out.println(Log.sdf.format(new Date()) + " "
							+ "INFO Invalid Midtier Configuration: Cache directory do not have required permissions."
							+ " " + LOG_CLASSNAME);
	    		}
				return false;
	    	}

	    	// Both fields are filled during cacheSanity, so this returns false before it has run.
	    	if(mRandomAccfile == null || mLckFile == null)
	    	{
	    		if (needToLog) {
	    			System.out.println(Log.sdf.format(new Date()) + " "
							+ "INFO Invalid Midtier Configuration: Cache lock file path not found." 
							+ " " + LOG_CLASSNAME);
	    		}
				return false;
	    	}

	    	if(!mLckFile.exists())
	    	{
	    		if (needToLog) {
	    			System.out.println(Log.sdf.format(new Date()) + " "
							+ "INFO Invalid Midtier Configuration: Cache lock file doesn't exist." 
							+ " " + LOG_CLASSNAME);
	    		}
				return false;
	    	}

	    	// check for cache lock file
	    	Map<String,String> cacheMap = null;
    		try
    		{
    			cacheMap = (Map<String,String>)readObject(mRandomAccfile);
    			if(cacheMap == null)
    			{
    				if (needToLog) {
    					System.out.println(Log.sdf.format(new Date()) + " "
    							+ "INFO Invalid Midtier Configuration: Cache lock file properties map couldn't loaded." 
    							+ " " + LOG_CLASSNAME);
    				}
    				return false;
    			}
    		}
    		catch (Exception e)
    		{
    			// Any read or deserialization error counts as an invalid cache.
    			if (needToLog) {
    				System.out.println(Log.sdf.format(new Date()) + " "
    						+ "SEVERE Invalid Midtier Configuration: Exception while loading cache lock file properties map." + e.getMessage() 
    						+ " " + LOG_CLASSNAME);
    			}
    			return false;
    		}
    		
    		// get time stamp from lock file
    		String lastTimestamp = cacheMap.get(LOCK_FILE_INDEX.CACHE_TIMESTAMP.toString());
    		if(lastTimestamp == null)
    		{
    			if (needToLog) {
    				System.out.println(Log.sdf.format(new Date()) + " "
    						+ "INFO Invalid Midtier Configuration: Cache time stamp couldn't loaded." 
    						+ " " + LOG_CLASSNAME);
    			}
    			return false;
    		}

    		// Check if cache folder with time stamp exists
			File cacheFolder = new File(mCacheDir + File.separator + lastTimestamp);
    		if(!cacheFolder.exists() || !cacheFolder.isDirectory()) {
    			if (needToLog) {
    				System.out.println(Log.sdf.format(new Date()) + " "
    						+ "INFO Invalid Midtier Configuration: Cache directory (named with time stamp) doesn't exist."  
    						+ " " + LOG_CLASSNAME);
    			}
				return false;
			}

			String cacheNameArr[] = GoatCacheConstants.CACHE_NAMES;
			for (String name : cacheNameArr)
			{
				
				File indexFile = new File(mCacheDir + File.separator + lastTimestamp + File.separator + name + ".index");
				File dataFile = new File(mCacheDir + File.separator + lastTimestamp + File.separator + name +  ".data");
		        boolean dataFileExists = dataFile.exists();
		        boolean indexFileExists = indexFile.exists();
		        // Unlike validateCache, only a missing half of a pair fails here; modification
		        // times are not compared, and a name with neither file passes.
		        if ((!dataFileExists && indexFileExists) ||
		        		      (dataFileExists && !indexFileExists))
		        {
		        	if (needToLog) {
		        		System.out.println(Log.sdf.format(new Date()) + " "
								+ "INFO Invalid Midtier Configuration: Either data or index file is missing for cache: " + name
								+ " " + LOG_CLASSNAME);
		        	}
					return false;
		        }
			}
			return true;
	    }

}
