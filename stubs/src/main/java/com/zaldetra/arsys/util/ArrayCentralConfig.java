/* Stand-in for the server utility library's central configuration access (not available here). */
package com.zaldetra.arsys.util;

import static com.zaldetra.arsys.util.CentralConfigFactory.COMPONENT_FORM;
import static com.zaldetra.arsys.util.CentralConfigFactory.SETTING_FORM;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The settings of components, read and written through the session's own entry calls (so writes join its bulk
 * transaction).
 */
public class ArrayCentralConfig {

    private final ARServerUser user;

    ArrayCentralConfig(ARServerUser user) {
        this.user = user;
    }

    /** {setting name, setting value} of every setting of the component, in creation order. */
    public List<String[]> getConfigSettingsAsList(String componentName, String componentType, String unused)
            throws ARException {
        List<String[]> settings = new ArrayList<>();
        for (Entry e : settings(componentName, componentType)) {
            settings.add(new String[] { text(e.get(3204)), text(e.get(3205)) });
        }
        return settings;
    }

    /** Creates the component unless an active one exists, then adds or replaces the given settings. */
    public void createComponentAndSettings(String componentName, String componentType, String description,
            List<String[]> nameValuePairs, boolean unused) throws ARException {
        List<Entry> found = user.getListEntryObjects(COMPONENT_FORM, and(and(eq(3200, componentName),
                eq(3201, componentType)), new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                        new ArithmeticOrRelationalOperand(7), new ArithmeticOrRelationalOperand(new Value(0))))),
                0, 0, null, new int[] { 179 }, false, null);
        String guid;
        if (found.isEmpty()) {
            guid = UUID.randomUUID().toString();
            Entry component = new Entry();
            component.put(179, new Value(guid));
            component.put(3200, new Value(componentName));
            component.put(3201, new Value(componentType));
            component.put(7, new Value(0));
            component.put(8, new Value(description));
            user.createEntry(COMPONENT_FORM, component);
        } else {
            guid = found.get(0).get(179).toString();
        }
        List<String[]> added = new ArrayList<>();
        List<Entry> existing = settings(componentName, componentType);
        for (String[] pair : nameValuePairs) {
            Entry setting = existing.stream().filter(e -> pair[0].equals(text(e.get(3204)))).findFirst().orElse(null);
            if (setting == null) {
                added.add(pair);
            } else {
                setSettingEntries(setting.getEntryId(), guid, componentName, componentType, pair[0], pair[1]);
            }
        }
        createSettingEntries(guid, componentName, componentType, added, unused);
    }

    public void createSettingEntries(String componentGuid, String componentName, String componentType,
            List<String[]> pairs, boolean unused) throws ARException {
        for (String[] pair : pairs) {
            user.createEntry(SETTING_FORM, setting(componentGuid, componentName, componentType, pair[0], pair[1]));
        }
    }

    public void setSettingEntries(String settingEntryId, String componentGuid, String componentName,
            String componentType, String name, String value) throws ARException {
        user.setEntry(SETTING_FORM, settingEntryId, setting(componentGuid, componentName, componentType, name, value));
    }

    private List<Entry> settings(String componentName, String componentType) throws ARException {
        return user.getListEntryObjects(SETTING_FORM, and(eq(3200, componentName), eq(3201, componentType)), 0, 0,
                null, new int[] { 3204, 3205 }, false, null);
    }

    private static Entry setting(String guid, String componentName, String componentType, String name, String value) {
        Entry e = new Entry();
        e.put(179, new Value(guid));
        e.put(3200, new Value(componentName));
        e.put(3201, new Value(componentType));
        e.put(3204, new Value(name));
        e.put(3205, new Value(value));
        return e;
    }

    private static QualifierInfo eq(int fieldId, String value) {
        return new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, new ArithmeticOrRelationalOperand(fieldId),
                new ArithmeticOrRelationalOperand(new Value(value))));
    }

    private static QualifierInfo and(QualifierInfo left, QualifierInfo right) {
        return new QualifierInfo(QualifierInfo.AR_COND_OP_AND, left, right);
    }

    private static String text(Value v) {
        return v == null || v.getValue() == null ? null : v.toString();
    }
}
