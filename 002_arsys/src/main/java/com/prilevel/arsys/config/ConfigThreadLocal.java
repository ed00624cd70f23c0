package com.prilevel.arsys.config;

import java.io.Serializable;
import java.util.Properties;

public class ConfigThreadLocal implements Serializable {
    /**
     * The initial value is null, so a thread sees an instance only after it constructs one or
     * calls set on that thread.
     */
    private static ThreadLocal<ConfigThreadLocal> MSessionLocal = new ThreadLocal<ConfigThreadLocal>() {
        @Override
        protected synchronized ConfigThreadLocal initialValue() {
            return null;
        }
    };

    /**
     * get ConfigThreadLocal
     * @return configThreadLocal instance, null if none
     */
    public static ConfigThreadLocal get() {
        return MSessionLocal.get();
    }

    /**
     * set ConfigThreadLocal
     * @param configThreadLocal
     */
    public static void set(ConfigThreadLocal configThreadLocal) {
        MSessionLocal.set(configThreadLocal);
    }

    /**
     * construction and then set this
     */
    public ConfigThreadLocal() {
        set(this);
    }

    /**
     * properties
     */
    private Properties mProperties;

    /**
     * get properties
     * @return properties instance
     */
    public Properties getProperties() {
        return mProperties;
    }

    /**
     * set properties
     * @param properties - Properties instance
     */
    public void setProperties(Properties properties) {
        mProperties = properties;
    }
}
