/* Stand-in for the server client API (not available here): a form of the in-memory server. */
package com.zaldetra.arsys.api.memserver;

import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DisplayInstanceMap;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldLimit;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A form: fields by id (1 Request ID and 6 Modified Date are always there), views, active-link names and entries
 * by id in creation order. Define forms before sessions use them; entries change through MemServer.
 */
public final class MemForm {

    /** A view (VUI) of the form; the locale may be empty. */
    public record View(int id, String name, String locale, boolean isDefault) {
    }

    private final String name;
    private final Map<Integer, Field> fields = new TreeMap<>();
    private final List<View> views = new ArrayList<>();
    private final List<String> activeLinks = new ArrayList<>();
    private final Map<Integer, List<Integer>> permitted = new HashMap<>();
    final Map<String, Entry> entries = new LinkedHashMap<>();
    long nextId = 1;
    private final long modified = Instant.now().getEpochSecond();

    MemForm(String name) {
        this.name = name;
        addField(1, "Request ID", DataType.CHAR, 4, null, null);
        addField(6, "Modified Date", DataType.TIME, 4, null, null);
    }

    public String getName() {
        return name;
    }

    /** Adds or replaces a field; option 1 required, 2 optional, 4 display-only. */
    public Field addField(int id, String fieldName, DataType type, int option, FieldLimit limit,
            DisplayInstanceMap display) {
        Field f = new Field(name, id, fieldName, type, option, limit, display);
        fields.put(id, f);
        return f;
    }

    /** Lets only members of the groups read the field (a field none are given for is read by every group). */
    public void permit(int fieldId, List<Integer> groupIds) {
        permitted.put(fieldId, List.copyOf(groupIds));
    }

    /** Whether members of the groups may read the field. */
    public boolean permits(int fieldId, List<Integer> groupIds) {
        List<Integer> groups = permitted.get(fieldId);
        return groups == null || groups.stream().anyMatch(groupIds::contains);
    }

    public MemForm addView(int id, String viewName, String locale, boolean isDefault) {
        views.add(new View(id, viewName, locale, isDefault));
        return this;
    }

    public MemForm addActiveLink(String activeLink) {
        activeLinks.add(activeLink);
        return this;
    }

    /** The stored definition (callers get copies through ARServerUser), or null. */
    public Field field(int id) {
        return fields.get(id);
    }

    /** All fields in id order. */
    public List<Field> fields() {
        return new ArrayList<>(fields.values());
    }

    public List<View> views() {
        return views;
    }

    public List<String> activeLinks() {
        return activeLinks;
    }

    /** Seconds since the epoch when the form was defined. */
    public long getModified() {
        return modified;
    }
}
