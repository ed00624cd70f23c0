/* Stand-in for the server utility library's central configuration access (not available here). */
package com.zaldetra.arsys.util;

import com.zaldetra.arsys.api.ARServerUser;

/**
 * Central configuration kept in two forms of a server: components (179 GUID, 3200 name, 3201 type, 7 status,
 * 0 = active) and their settings (179 component GUID, 3200, 3201, 3204 setting name, 3205 setting value).
 */
public class CentralConfigFactory {

    static final String COMPONENT_FORM = "AR System Configuration Component";
    static final String SETTING_FORM = "AR System Configuration Component Setting";

    private final ARServerUser user;

    private CentralConfigFactory(ARServerUser user) {
        this.user = user;
    }

    public static CentralConfigFactory newInstance(ARServerUser user) {
        return new CentralConfigFactory(user);
    }

    public ArrayCentralConfig newArrayCentralConfig() {
        return new ArrayCentralConfig(user);
    }

    public String getComponentFormName() {
        return COMPONENT_FORM;
    }

    public String getJoinFormName() {
        return SETTING_FORM;
    }
}
