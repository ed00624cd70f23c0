/*
 * Keeps a small properties file in WEB-INF/classes under the web root path. A singleton created at
 * class load resolves the path from Configuration, creates the file if it is absent, and loads it
 * into a static Properties map. get and set read or change that static map, loading it from disk
 * first if it is null. set rewrites the whole file after each change.
 */
package com.prilevel.arsys.config;

import com.prilevel.arsys.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MTIDProperties {

    public static final String MT_ID        = "arsystem.mtid";
    public static final String MT_ID_PREV   = "arsystem.mtid_prev";
    public static final String MT_ID_COOKIE = "MTID";
    public static final String MT_ID_FILE   = "mtid.properties";
    /**
     * Evaluated during class initialization, so Configuration.getInstance() and its root path must
     * be usable before this class is first touched.
     */
    public static final String MT_ID_FILE_PATH = Configuration.getInstance().getRootPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + MT_ID_FILE;

    private static final Log MLog = Log.get(3);

    public File mtidfile;
    public InputStream input;
    public OutputStream output;

    /**
     * Static and shared by every instance; each loadProperties call replaces it.
     */
    private static Properties mProperties;


    public MTIDProperties() {
    	loadProperties(MT_ID_FILE_PATH);
    }

    public boolean loadProperties(String filepath){
    	// The map is replaced before the file is checked, so a failed create or load leaves an
    	// empty map rather than null, and get and set then work against that empty map.
    	mProperties = new Properties();
    	mtidfile = new File(filepath);
    	if (!mtidfile.exists()) {
    		try {
    			mtidfile.createNewFile();
    			MLog.info("Created properties file: " + mtidfile.getAbsolutePath());
    		} catch (IOException e) {
    			MLog.severe("Failed to create file: " + mtidfile.getAbsolutePath() + ", Due to: " + e);
    			e.printStackTrace();
    			return false;
    		}
    	}else {
    		MLog.fine("Located properties file: " + mtidfile.getAbsolutePath());
    	}

    	try {
			input = new FileInputStream(mtidfile);
			mProperties.load(input);
		} catch (IOException io) {
			MLog.severe("Failed to load file: " + mtidfile.getAbsolutePath() + ", Due to: " + io);
			io.printStackTrace();
			return false;
		} // load a properties file
    	MLog.fine("Loaded properties file: " + mtidfile.getAbsolutePath());
    	return true;
    }

    public Properties getProperties(){
    	return mProperties;
    }

    /**
     * Writes the whole map, not just this key, over mtidfile with no header comment; store
     * failures are only logged, so callers get no signal that the write failed.
     */
    public void set(String prop, String value){
    	if (getProperties() != null) {
			mProperties.setProperty(prop, value);
		}else{
			loadProperties(MT_ID_FILE_PATH);
			if (getProperties() != null) {
				mProperties.setProperty(prop, value);
			}else{
				MLog.severe("Unable to set property [" + prop + "] with value [" + value + "] to properties file: " + MT_ID_FILE_PATH);
			}
		}
    	try {
			// Opening a FileOutputStream truncates the file, so the store below must succeed for
			// previously saved keys to survive.
			output = new FileOutputStream(mtidfile);
			mProperties.store(output, null);
		} catch (FileNotFoundException e) {
			MLog.severe("Unable to store property [" + prop + "] with value [" + value + "] to properties file: " + MT_ID_FILE_PATH + ", Due to Exception: " + e);
			e.printStackTrace();
		} catch (IOException e) {
			MLog.severe("Unable to store property [" + prop + "] with value [" + value + "] to properties file: " + MT_ID_FILE_PATH + ", Due to Exception: " + e);
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					MLog.severe("Unable to close properties file: " + MT_ID_FILE_PATH + ", Due to Exception: " + e);
				}
			}
		}
    }

    public String get(String prop){
    	if (getProperties() != null) {
			return mProperties.getProperty(prop);
		}else{
			loadProperties(MT_ID_FILE_PATH);
			if (getProperties() != null) {
				return mProperties.getProperty(prop);
			}else{
				MLog.severe("Unable to get property [" + prop + "] from properties file: " + MT_ID_FILE_PATH);
			}
		}
    	return null;
    }


    // get instance
    public static MTIDProperties getInstance() {
        return mInstance;
    }

    /**
     * Declared last among the static fields, so MT_ID_FILE_PATH is already set when the
     * constructor runs. mProperties has no initializer, so the map loaded here is not overwritten
     * afterwards.
     */
    private static MTIDProperties mInstance = new MTIDProperties();

}
