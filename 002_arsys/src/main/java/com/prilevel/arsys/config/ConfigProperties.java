package com.prilevel.arsys.config;

import com.prilevel.arsys.log.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * Manages load/save and get/set operations of a properties file, currently based java.util.Properties
 */
public class ConfigProperties implements Serializable {

    private static final long serialVersionUID = -4885363433785631889L;

    /**
     * Log as transient which implies the value of log is not serialized
     */
    protected static final transient Log arLog = Log.get(3);

    protected Properties mProperties;

    private String mFilename;
    private String mHeader;

    /**
     *  ConfigProperties for an empty file
     * @param filename - Properties file path
     * @param header - Header description
     */
    public ConfigProperties(String filename, String header) {
        this.mFilename = filename;
        this.mHeader = header;
        mProperties = new SortedProperties();
    }

    /**
     * ConfigProperties for a given set of properties
     * @param filename - Properties file path
     * @param header - Header description
     * @param properties - Default set of properties
     */
    public ConfigProperties(String filename, String header, Properties properties) {
        this.mFilename = filename;
        this.mHeader = header;
        // The given properties become defaults: getProperty falls back to them, but store does not
        // write them and keySet does not include them.
        mProperties = new SortedProperties(properties);
    }

    /**
     * Loads the properties file and, if present, its ".local" counterpart on top of it
     * @param logerrors
     * @throws IOException
     */
    public void load(boolean logerrors) throws IOException {

        FileInputStream fis = null;

        // With no filename, load does nothing and the properties stay as constructed.
        if (mFilename == null)
            return;

        try {
            fis = new FileInputStream(mFilename);
            mProperties.load(fis);
            arLog.log(Level.CONFIG, "Loaded properties file " + mFilename);

            // well, so we have properties, now try to load local ones too.
            FileInputStream fisLocal = null;
            // The .local file is read into the same Properties after the main file, so any key it
            // repeats overrides the main value. A missing .local file is ignored, but any other
            // IOException while reading it reaches the outer catch and fails the whole load.
            try {
                fisLocal = new FileInputStream(mFilename + ".local");
                mProperties.load(fisLocal);
                arLog.log(Level.CONFIG, "Loaded local properties file " + mFilename + ".local");

            } catch (FileNotFoundException e) {
                // it's ok not to find a local file. just ignore..
            } finally {
                if (fisLocal != null) {
                    fisLocal.close();
                }
            }
        } catch (IOException e) {
            arLog.log(Level.SEVERE, "Failed to load properties file " + mFilename);
            e.printStackTrace();
            throw e;
        } finally {
            if(fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Save to file
     * @throws IOException
     */
    private void save() throws IOException {

        FileOutputStream os = null;
        try {
            // The whole file is rewritten from memory, so keys that came from the .local file are
            // written into the main file as well. This needs a non-null filename.
            os = new FileOutputStream(mFilename);
            // With header "X" the comment line reads "AR System Mid-Tier configuration - X"; store
            // also writes a timestamp line.
            mProperties.store(os, "AR System Mid-Tier configuration" + (mHeader == null ? "" : " - " + mHeader));
            arLog.log(Level.INFO, "Saved properties file " + mFilename);
        } catch (IOException e) {
            arLog.log(Level.SEVERE, "Failed to save properties file " + mFilename);
            e.printStackTrace();
            throw e;
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Get a property
     * @param propname means property name
     * @return property string
     */
    public String get(String propname) {
        // The assert only runs when assertions are enabled.
        assert (propname != null);
        return mProperties.getProperty(propname);
    }

    /**
     * Similar to get(), but fixes the value stored, removing space from front and tail, also return null rather than
     * empty string
     * @param propname
     * @return
     */
    public String getString(String propname) {
        String value = mProperties.getProperty(propname);
        if (value != null) {
            value = value.trim();
            if (value.length() == 0)
                value = null;
        }

        return value;
    }

    /**
     * Returns a property as an integer value
     * @param propname
     * @param defvalue - Default value
     * @return default value if propname doesn't exist, otherwise the actually int
     */
    public int getInteger(String propname, int defvalue) {
        assert (propname != null);
        String value = mProperties.getProperty(propname);
        if (value != null) {
            try {
                // Text that parseInt rejects, such as " 12" or "1.5", yields defvalue instead of
                // throwing.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }

        return defvalue;
    }

    /**
     * Returns a property as an Double value
     * @param propname
     * @param defvalue - Default value
     * @return default value if propname doesn't exist, otherwise the actually double
     */
    public double getDouble(String propname, double defvalue) {
        assert (propname != null);
        String value = mProperties.getProperty(propname);
        if (value != null) {
            try {
                // Unlike parseInt, parseDouble ignores surrounding whitespace, so " 1.5" parses;
                // "abc" yields defvalue.
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
            }
        }

        return defvalue;
    }

    /**
     * Returns a property as an Boolean value
     * @param propname
     * @param defvalue - Default value
     * @return default value if propname doesn't exist, otherwise the actually boolean
     */
    public boolean getBoolean(String propname, boolean defvalue) {
        assert (propname != null);
        String value = mProperties.getProperty(propname);
        if (value != null) {
            // Keywords compare without regard to case. Any other value is tried as an integer, so
            // "2" and "-1" are true and "0" is false, while " yes" or "maybe" give defvalue.
            if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("On"))
            {
                return true;
            }
            else if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equalsIgnoreCase("Off"))
            {
                return false;
            }
            else {
                try {
                    int res = Integer.parseInt(value);
                    return res != 0;
                } catch (NumberFormatException e) {
                    return defvalue;
                }
            }
        }
        return defvalue;
    }

    /**
     * Set a key/value pair
     * @param propname
     * @param value
     * @throws IOException
     */
    public void set(String propname, String value) throws IOException {
        assert (propname != null);
        assert (value != null);
        // The value stays in memory even if the following save throws.
        mProperties.put(propname, value);
        // Every set or remove rewrites the whole file at once.
        save();
    }

    /**
     * Remove key/value pair of propname
     * @param propname
     * @throws IOException
     */
    public void remove(String propname) throws IOException {
        assert (propname != null);
        mProperties.remove(propname);
        save();
    }

    /**
     * Returns all keys in the set of properties in this property list,
     * Note that this Hashtable's keys is now sorted
     * @return key set of the properties
     */
    public Set keySet() {
        // With the SortedProperties set by the constructors, this is a new sorted copy: removing
        // from it leaves the properties unchanged, and defaults are not in it.
        return mProperties.keySet();
    }

    /**
     * Transform a string propName with comma into a List
     * @param propname - property name
     * @return List of string
     */
    public List<String> getListFromPropery(String propname) {
        List<String> items = new ArrayList<String>();
        String value = mProperties.getProperty(propname);
        if (value != null) {
            // Splits on commas and trims spaces around them, so "a, b ,c" gives [a, b, c].
            // Whitespace at the ends of the whole value stays, an empty value gives one empty
            // string, and a missing key gives an empty list.
            items = new ArrayList<String>(Arrays.asList(value.split("\\s*,\\s*")));
        }
        return items;
    }
}
