/*
 * Loads build.properties through the class loader once, when the class is first initialized, and
 * derives the static directory paths from it. Each key falls back to a built-in default, so a
 * missing or unreadable file leaves the paths at their defaults rather than failing. Load errors
 * are printed to System.err. RESOURCE_DIR is relative, while the other derived paths are absolute.
 * For example, the defaults give RESOURCE_DIR "resources/" and JS_DIR "/resources/javascript/".
 */
package com.prilevel.arsys.visualizer.util;

import com.prilevel.arsys.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

public class Configuration {
    public static String RESOURCE_DIR;
    public static String JS_DIR;
    public static String CSS_DIR;
    public static String HTML_APP_DIR;
    public static String IMAGES_DIR;
    public static String HTML_DIR;
    public static String SWF_DIR;
    public static String XML_DIR;

    private static final String BUNDLE_NAME = "build.properties";
    private static final String RESOURCE_DIR_KEY = "resource.dir";
    private static final String JS_DIR_KEY = "javascript.dir";
    private static final String CSS_DIR_KEY = "css.dir";
    private static final String IMAGES_DIR_KEY = "images.dir";
    private static final String HTML_DIR_KEY = "html.dir";
    private static final String SWF_DIR_KEY = "swf.dir";
    private static final String XML_DIR_KEY = "xml.dir";

    /**
     * Shared store filled by loadFile inside the static block; getProperty reads from it
     * afterwards.
     */
    private static Properties properties = new Properties();
    private static final String LOG_CLASSNAME = "com.prilevel.arsys.visualizer.util.Configuration";

    static {
        loadFile();
        // RESOURCE_DIR must be assigned first, because every later path except HTML_APP_DIR is
        // built by prefixing "/" to it.
        Configuration.RESOURCE_DIR = getProperty(RESOURCE_DIR_KEY, "resources") + "/";
        Configuration.JS_DIR = "/" + Configuration.RESOURCE_DIR + getProperty(JS_DIR_KEY, "javascript") + "/";
        // Fixed value with no property key, so build.properties cannot change it.
        Configuration.HTML_APP_DIR = "htmlapp/";
        Configuration.CSS_DIR = "/" + Configuration.RESOURCE_DIR + getProperty(CSS_DIR_KEY, "css") + "/";
        Configuration.IMAGES_DIR = "/" + Configuration.RESOURCE_DIR + getProperty(IMAGES_DIR_KEY, "images") + "/";
        Configuration.HTML_DIR = "/" + Configuration.RESOURCE_DIR + getProperty(HTML_DIR_KEY, "html") + "/";
        Configuration.SWF_DIR = "/" + Configuration.RESOURCE_DIR + getProperty(SWF_DIR_KEY, "swf") + "/";
        Configuration.XML_DIR = "/" + Configuration.RESOURCE_DIR + getProperty(XML_DIR_KEY, "xml") + "/";
    }

    /**
     * When the resource is absent, getResourceAsStream returns null and properties stays empty, so
     * every getProperty call returns its default.
     */
    private static void loadFile() {
        ClassLoader loader = null;
        try {
            loader = Configuration.class.getClassLoader();
        } catch (Exception e) {
            System.err.println(Log.sdf.format(new Date()) + " "
                    + "SEVERE " + "Can't load config properties: " + e + " "
                    + LOG_CLASSNAME);
            e.printStackTrace(System.err);
        }
        if (loader != null) {
            InputStream is = loader.getResourceAsStream(BUNDLE_NAME);
            try {
                if (is != null) {
                    properties.load(is);
                }
            } catch (IOException e) {
                System.err.println(Log.sdf.format(new Date()) + " "
                        + "SEVERE " + "Can't load config properties: " + e + " "
                        + LOG_CLASSNAME);
            } finally {
                // The stream is closed on both the success and the IOException path.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    System.err.println(Log.sdf.format(new Date()) + " "
                            + "SEVERE " + "Cannot close config properties: " + e + " "
                            + LOG_CLASSNAME);
                }
            }
        }
    }

    /**
     * Static-only holder; no instances are created.
     */
    private Configuration() {
    }

    /**
     * Returns the loaded value for key, or defaultVal when the key was not in the file.
     */
    public static String getProperty(String key, String defaultVal) {
        return properties.getProperty(key, defaultVal);
    }

}
