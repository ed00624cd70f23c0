/* Stand-in for the server client API (not available here): one named in-memory server. */
package com.zaldetra.arsys.api.memserver;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ActiveLink;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.GroupInfo;
import com.zaldetra.arsys.api.Guide;
import com.zaldetra.arsys.api.MenuItem;
import com.zaldetra.arsys.api.OutputInteger;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.QueryMenu;
import com.zaldetra.arsys.api.ServerInfoMap;
import com.zaldetra.arsys.api.SortInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.StatusHistoryItem;
import com.zaldetra.arsys.api.StatusHistoryValue;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One named server: server info, users, groups, forms with their entries, and menus. Reads and writes of entries
 * are synchronised on the server. Times are seconds since the epoch.
 */
public final class MemServer {

    public static final int ERR_NO_SERVER = 9101;
    public static final int ERR_LOGIN = 9102;
    public static final int ERR_NO_FORM = 9103;
    public static final int ERR_NO_ENTRY = 9104;
    public static final int ERR_NO_FIELD = 9105;
    public static final int ERR_BAD_VALUE = 9106;
    public static final int ERR_UNSUPPORTED = 9107;
    public static final int ERR_NO_OBJECT = 9108;
    /** A qualification that cannot be read or evaluated (the menu code retries without its filter on it). */
    public static final int ERR_QUALIFICATION = 313;

    /** The form of the packages deployed on the server, and its fields. */
    public static final String D2P_FORM = "AR System D2P Package";
    public static final int D2P_STATUS = 7;
    public static final int D2P_NAME = 8;
    public static final int D2P_VERSION = 536870913;
    public static final int D2P_TYPE = 536870914;

    /** A user: the group ids it belongs to, and whether it is an administrator (so are members of group 1). */
    public record User(String name, String password, List<Integer> groups, boolean admin) {
    }

    private final String name;
    private final ServerInfoMap info = new ServerInfoMap();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, GroupInfo> groups = new TreeMap<>();
    private final Map<String, MemForm> forms = new TreeMap<>();
    private final Map<String, QueryMenu> menus = new TreeMap<>();
    private final Map<String, ActiveLink> activeLinks = new TreeMap<>();
    private final Map<String, byte[]> resources = new TreeMap<>();
    private final List<Guide> guides = new ArrayList<>();
    private final byte[] secret = new byte[32];

    MemServer(String name) {
        this.name = name;
        info.put(4, new Value("9.1.10.002"));
        info.put(28, new Value(2000));
        info.put(643, new Value("T"));
        new SecureRandom().nextBytes(secret);
    }

    public String getName() {
        return name;
    }

    /** Server information by key (4 version, 28 max entries per list call, 643 REST flag); may be changed. */
    public ServerInfoMap info() {
        return info;
    }

    public synchronized User addUser(String userName, String password, boolean admin, List<Integer> groupIds) {
        User u = new User(userName, password == null ? "" : password, List.copyOf(groupIds), admin);
        users.put(userName, u);
        return u;
    }

    public synchronized User user(String userName) {
        return userName == null ? null : users.get(userName);
    }

    public synchronized boolean isAdministrator(String userName) {
        User u = user(userName);
        return u != null && (u.admin() || u.groups().contains(1));
    }

    /** The fields of a form that a user may read: all for an administrator, else those his groups permit. */
    public synchronized List<Field> readable(MemForm form, String userName) {
        List<Field> fields = new ArrayList<>();
        boolean admin = isAdministrator(userName);
        List<Integer> groups = admin ? null : user(userName).groups();
        for (Field f : form.fields()) {
            if (admin || form.permits(f.getFieldID(), groups)) {
                fields.add(f);
            }
        }
        return fields;
    }

    public synchronized GroupInfo addGroup(int id, String groupName, int category, int groupType) {
        GroupInfo g = new GroupInfo(id, groupName, category, groupType);
        groups.put(id, g);
        return g;
    }

    /** All groups in id order, or those of one user. */
    public synchronized List<GroupInfo> groups(User member) {
        List<GroupInfo> result = new ArrayList<>();
        for (GroupInfo g : groups.values()) {
            if (member == null || member.groups().contains(g.getId())) {
                result.add(g);
            }
        }
        return result;
    }

    public synchronized MemForm addForm(String formName) {
        MemForm f = new MemForm(formName);
        forms.put(formName, f);
        return f;
    }

    public synchronized MemForm form(String formName) throws ARException {
        MemForm f = formName == null ? null : forms.get(formName);
        if (f == null) {
            throw new ARException(ERR_NO_FORM, "Form does not exist on server", formName);
        }
        return f;
    }

    /** All forms by name. */
    public synchronized List<MemForm> forms() {
        return new ArrayList<>(forms.values());
    }

    public synchronized void addMenu(String menuName, QueryMenu menu) {
        menus.put(menuName, menu);
    }

    public synchronized QueryMenu menu(String menuName) {
        return menus.get(menuName);
    }

    public synchronized void addActiveLink(ActiveLink activeLink) {
        activeLinks.put(activeLink.getName(), activeLink);
    }

    public synchronized ActiveLink activeLink(String activeLinkName) throws ARException {
        return defined(activeLinks.get(activeLinkName), "Active link", activeLinkName);
    }

    public synchronized QueryMenu definedMenu(String menuName) throws ARException {
        return defined(menus.get(menuName), "Menu", menuName);
    }

    /** Adds or replaces a shared resource (an image or a template) by name. */
    public synchronized void addResource(String resourceName, byte[] content) {
        resources.put(resourceName, content);
    }

    public synchronized byte[] resource(String resourceName) throws ARException {
        return defined(resources.get(resourceName), "Shared resource", resourceName);
    }

    public synchronized void addGuide(Guide guide) {
        guides.add(guide);
    }

    /** The guides that belong to a form, in definition order. */
    public synchronized List<Guide> guides(String formName) throws ARException {
        form(formName);
        List<Guide> result = new ArrayList<>();
        for (Guide g : guides) {
            if (g.getFormList().contains(formName)) {
                result.add(g);
            }
        }
        return result;
    }

    private static <T> T defined(T object, String kind, String objectName) throws ARException {
        if (object == null) {
            throw new ARException(ERR_NO_OBJECT, kind + " does not exist on server", objectName);
        }
        return object;
    }

    /** Records a package as deployed (defining the package form on first use); returns its entry id. */
    public synchronized String deployPackage(String packageName, String version, String type) throws ARException {
        if (!forms.containsKey(D2P_FORM)) {
            MemForm f = addForm(D2P_FORM);
            f.addField(D2P_STATUS, "Status", DataType.CHAR, 1, null, null);
            f.addField(D2P_NAME, "Package Name", DataType.CHAR, 1, null, null);
            f.addField(D2P_VERSION, "Package Version", DataType.CHAR, 2, null, null);
            f.addField(D2P_TYPE, "Package Type", DataType.CHAR, 2, null, null);
        }
        Map<Integer, Value> values = new TreeMap<>();
        values.put(D2P_STATUS, new Value("Deployed"));
        values.put(D2P_NAME, new Value(packageName));
        values.put(D2P_VERSION, new Value(version));
        values.put(D2P_TYPE, new Value(type));
        return createEntry(D2P_FORM, values, "");
    }

    /** Creates an entry and returns its id (field 1 if given, else the next free number, 15 digits). */
    public synchronized String createEntry(String formName, Map<Integer, Value> values, String actor)
            throws ARException {
        MemForm form = form(formName);
        Value given = values.get(1);
        String id;
        if (given != null && given.getValue() != null) {
            id = given.toString();
            if (form.entries.containsKey(id)) {
                throw new ARException(ERR_BAD_VALUE, "Entry id already in use", id);
            }
        } else {
            do {
                id = String.format("%015d", form.nextId++);
            } while (form.entries.containsKey(id));
        }
        Entry e = new Entry();
        e.put(1, new Value(id));
        long now = Instant.now().getEpochSecond();
        if (form.field(3) != null) {
            e.put(3, new Value(new Timestamp(now)));
        }
        if (form.field(2) != null) {
            e.put(2, new Value(actor));
        }
        write(form, e, values, actor, now);
        form.entries.put(id, e);
        return id;
    }

    /** Changes the given fields of an entry. */
    public synchronized void setEntry(String formName, String entryId, Map<Integer, Value> values, String actor)
            throws ARException {
        MemForm form = form(formName);
        Entry e = new Entry();
        e.putAll(stored(form, entryId));
        write(form, e, values, actor, Instant.now().getEpochSecond());
        form.entries.put(entryId, e);
    }

    public synchronized void deleteEntry(String formName, String entryId) throws ARException {
        MemForm form = form(formName);
        stored(form, entryId);
        form.entries.remove(entryId);
    }

    /** Stores values after checking their fields, keeps 5 and 6 current, and records status changes in 15. */
    private void write(MemForm form, Entry e, Map<Integer, Value> values, String actor, long now)
            throws ARException {
        Value oldStatus = e.get(7);
        for (Map.Entry<Integer, Value> v : values.entrySet()) {
            Field f = form.field(v.getKey());
            if (f == null) {
                throw new ARException(ERR_NO_FIELD, "Field does not exist on form", form.getName() + ":" + v.getKey());
            }
            if (v.getKey() != 1) {
                e.put(v.getKey(), typed(v.getValue(), f));
            }
        }
        if (!values.containsKey(6)) {
            e.put(6, new Value(new Timestamp(now)));
        }
        if (form.field(5) != null && !values.containsKey(5)) {
            e.put(5, new Value(actor));
        }
        Value status = e.get(7);
        if (form.field(15) != null && status != null && status.getValue() != null && !status.equals(oldStatus)) {
            Value old = e.get(15);
            StatusHistoryValue history = StatusHistoryValue.decode(old == null ? null : (String) old.getValue());
            while (history.size() <= status.getIntValue()) {
                history.add(null);
            }
            history.set(status.getIntValue(), new StatusHistoryItem(actor, new Timestamp(now)));
            e.put(15, new Value(history.encode()));
        }
    }

    /** A text value for a field of another type is read as that type. */
    private static Value typed(Value v, Field f) throws ARException {
        if (v == null) {
            return new Value();
        }
        try {
            return Values.forField(v, f);
        } catch (RuntimeException ex) {
            throw new ARException(ERR_BAD_VALUE, "Value does not fit the field", f.getName() + ": " + v);
        }
    }

    private static Entry stored(MemForm form, String entryId) throws ARException {
        Entry e = entryId == null ? null : form.entries.get(entryId);
        if (e == null) {
            throw new ARException(ERR_NO_ENTRY, "Entry does not exist on form", form.getName() + ":" + entryId);
        }
        return e;
    }

    /** One entry with field 1 and the given fields (null: all fields); unset fields come as NULL values. */
    public synchronized Entry getEntry(String formName, String entryId, int[] fieldIds) throws ARException {
        MemForm form = form(formName);
        return project(form, stored(form, entryId), fieldIds);
    }

    private static Entry project(MemForm form, Entry e, int[] fieldIds) {
        Entry out = new Entry();
        out.put(1, e.get(1));
        List<Integer> ids = new ArrayList<>();
        if (fieldIds == null) {
            form.fields().forEach(f -> ids.add(f.getFieldID()));
        } else {
            for (int id : fieldIds) {
                ids.add(id);
            }
        }
        for (int id : ids) {
            if (form.field(id) != null && id != 1) {
                Value v = e.get(id);
                if (v != null && v.getValue() instanceof AttachmentValue) {
                    AttachmentValue a = (AttachmentValue) v.getValue();
                    v = new Value(new AttachmentValue(a.getName(), a.getContent()), DataType.ATTACHMENT);
                }
                out.put(id, v == null ? new Value() : v);
            }
        }
        return out;
    }

    /**
     * Entries matching q (null: all) for the acting user, sorted (null or empty: creation order), then the page
     * from first (0-based) of max entries (0: all). nMatches, when given, receives the count before paging.
     */
    public synchronized List<Entry> query(String formName, QualifierInfo q, String user, List<SortInfo> sort,
            int first, int max, int[] fieldIds, OutputInteger nMatches) throws ARException {
        MemForm form = form(formName);
        List<Entry> found = select(form, q, new Evaluator(form, user, name, null, null));
        if (sort != null && !sort.isEmpty()) {
            Comparator<Entry> order = (a, b) -> 0;
            for (SortInfo s : sort) {
                Comparator<Entry> by = Comparator.comparing(e -> e.get(s.getFieldID()), Values.ORDER);
                order = order.thenComparing(s.getSortOrder() == 2 ? by.reversed() : by);
            }
            found.sort(order);
        }
        if (nMatches != null) {
            nMatches.setValue(found.size());
        }
        List<Entry> page = new ArrayList<>();
        for (int i = Math.max(first, 0); i < found.size() && (max <= 0 || page.size() < max); i++) {
            page.add(project(form, found.get(i), fieldIds));
        }
        return page;
    }

    private static List<Entry> select(MemForm form, QualifierInfo q, Evaluator ev) throws ARException {
        List<Entry> found = new ArrayList<>();
        try {
            for (Entry e : form.entries.values()) {
                if (ev.matches(q, e)) {
                    found.add(e);
                }
            }
        } catch (RuntimeException ex) {
            throw new ARException(ERR_QUALIFICATION, "Qualification cannot be evaluated", String.valueOf(ex));
        }
        return found;
    }

    /**
     * Statistic 1 count, 2 sum, 3 average, 4 minimum, 5 maximum of target (null for count) over the matching entries,
     * one result per combination of group-by values in ascending order; one result even without matches when there
     * is no group-by. Results are REAL; an empty average, minimum or maximum is NULL.
     */
    public synchronized List<StatisticsResultInfo> statistics(String formName, QualifierInfo q, String user,
            ArithmeticOrRelationalOperand target, int statistic, int[] groupBy) throws ARException {
        MemForm form = form(formName);
        Evaluator ev = new Evaluator(form, user, name, null, null);
        int[] ids = groupBy == null ? new int[0] : groupBy;
        for (int id : ids) {
            if (form.field(id) == null) {
                throw new ARException(ERR_NO_FIELD, "Field does not exist on form", formName + ":" + id);
            }
        }
        Map<List<Value>, List<Value>> groupsFound = new TreeMap<>((a, b) -> {
            for (int i = 0; i < a.size(); i++) {
                int c = Values.compare(a.get(i), b.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        });
        if (ids.length == 0) {
            groupsFound.put(new ArrayList<>(), new ArrayList<>());
        }
        for (Entry e : select(form, q, ev)) {
            List<Value> key = new ArrayList<>();
            for (int id : ids) {
                key.add(e.get(id) == null ? new Value() : e.get(id));
            }
            groupsFound.computeIfAbsent(key, k -> new ArrayList<>()).add(target == null ? new Value(1) : ev.value(target, e));
        }
        List<StatisticsResultInfo> results = new ArrayList<>();
        for (Map.Entry<List<Value>, List<Value>> g : groupsFound.entrySet()) {
            results.add(new StatisticsResultInfo(g.getKey(), compute(statistic, g.getValue())));
        }
        return results;
    }

    private static Value compute(int statistic, List<Value> values) throws ARException {
        if (statistic == 1) {
            return new Value((double) values.size());
        }
        double sum = 0;
        Double min = null;
        Double max = null;
        int n = 0;
        for (Value v : values) {
            if (v.getValue() != null) {
                double d = v.getDoubleValue();
                sum += d;
                min = min == null ? d : Math.min(min, d);
                max = max == null ? d : Math.max(max, d);
                n++;
            }
        }
        switch (statistic) {
        case 2:
            return new Value(sum);
        case 3:
            return n == 0 ? new Value() : new Value(sum / n);
        case 4:
            return min == null ? new Value() : new Value(min.doubleValue());
        case 5:
            return max == null ? new Value() : new Value(max.doubleValue());
        default:
            throw new ARException(ERR_UNSUPPORTED, "Unknown statistic", String.valueOf(statistic));
        }
    }

    /**
     * Runs a query menu: each matching entry (at most max, 0: all) gives a path of its label field values (0 marks
     * an unused level), nested as submenus, and a leaf holding the value field's value. Keyword values and the
     * entry on screen may be given for the qualification.
     */
    public synchronized List<MenuItem> expandMenu(QueryMenu menu, String user, Entry keywords, Entry screen,
            int max, OutputInteger nMatches) throws ARException {
        MemForm form = form(menu.getForm());
        List<Entry> found = select(form, menu.getQualification(), new Evaluator(form, user, name, keywords, screen));
        if (nMatches != null) {
            nMatches.setValue(found.size());
        }
        Map<String, Object> tree = new LinkedHashMap<>();
        for (Entry e : found.subList(0, max <= 0 ? found.size() : Math.min(max, found.size()))) {
            Map<String, Object> level = tree;
            List<String> path = new ArrayList<>();
            for (int id : menu.getLabelFields()) {
                if (id != 0) {
                    path.add(e.get(id) == null ? "" : e.get(id).toString());
                }
            }
            for (int i = 0; i < path.size() - 1; i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> sub = (Map<String, Object>) level.computeIfAbsent(path.get(i),
                        k -> new LinkedHashMap<String, Object>());
                level = sub;
            }
            Value content = e.get(menu.getValueField());
            level.put(path.isEmpty() ? "" : path.get(path.size() - 1), content == null ? "" : content.toString());
        }
        return items(tree, menu.isSortOnLabel());
    }

    private static List<MenuItem> items(Map<String, Object> level, boolean sortOnLabel) {
        List<MenuItem> items = new ArrayList<>();
        for (Map.Entry<String, Object> i : level.entrySet()) {
            @SuppressWarnings("unchecked")
            MenuItem item = i.getValue() instanceof Map
                    ? new MenuItem(i.getKey(), items((Map<String, Object>) i.getValue(), sortOnLabel))
                    : new MenuItem(i.getKey(), i.getValue());
            items.add(item);
        }
        if (sortOnLabel) {
            items.sort(Comparator.comparing(MenuItem::getLabel));
        }
        return items;
    }

    /**
     * A field's text in the form's view of a locale (that locale or its language): "form_fieldId_label" the label
     * (display property 20), "form_fieldId_enumId_alias" the enum value's label in property 230
     * ("n\\id\\label\\..."); null if the form has no view of that locale or the view no such text.
     */
    public synchronized String localizedText(String name, int fieldId, String locale) throws ARException {
        String mark = "_" + fieldId + "_";
        int at = name.lastIndexOf(mark);
        MemForm form = at < 0 ? null : forms.get(name.substring(0, at));
        Field field = form == null ? null : form.field(fieldId);
        DisplayPropertyMap props = field == null ? null : field.getDisplayInstance().get(viewFor(form.getName(), locale, 2));
        String kind = name.substring(at + mark.length());
        if (props != null && kind.equals("label") && props.get(20) != null) {
            return props.get(20).toString();
        }
        if (props != null && kind.endsWith("_alias") && props.get(230) != null) {
            String[] parts = props.get(230).toString().split("\\\\");
            for (int i = 1; i + 1 < parts.length; i += 2) {
                if (parts[i].equals(kind.substring(0, kind.length() - "_alias".length()))) {
                    return parts[i + 1];
                }
            }
        }
        return null;
    }

    /** The id of the form's view for a locale: exact match, then same language, then the default view; 0 if none. */
    public synchronized int viewFor(String formName, String locale) throws ARException {
        return viewFor(formName, locale, 0);
    }

    /** The same, among the views scoring at least least (3 that locale, 2 its language, 1 the default view). */
    private int viewFor(String formName, String locale, int least) throws ARException {
        MemForm.View best = null;
        int bestScore = least - 1;
        for (MemForm.View v : form(formName).views()) {
            String l = v.locale() == null ? "" : v.locale();
            int score = !l.isEmpty() && l.equalsIgnoreCase(locale) ? 3 : !l.isEmpty() && locale.startsWith(l.substring(0, 2)) ? 2
                    : v.isDefault() ? 1 : 0;
            if (score > bestScore) {
                best = v;
                bestScore = score;
            }
        }
        return best == null ? 0 : best.id();
    }

    /** A signed token (HMAC, this server's secret): subject the encrypted user, claims _cacheId, _impersonatedUser. */
    public String signToken(String user, long cacheId, String impersonatedUser) {
        try {
            JWTClaimsSet claims = new JWTClaimsSet.Builder().subject(PasswordCipher.encrypt(0, user))
                    .claim("_cacheId", (int) cacheId).claim("_impersonatedUser", impersonatedUser)
                    .issueTime(new Date()).build();
            SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), claims);
            jwt.sign(new MACSigner(secret));
            return jwt.serialize();
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user a token of this server was signed for; ARException if it is not one. */
    public String verifyToken(String token) throws ARException {
        try {
            SignedJWT jwt = SignedJWT.parse(token);
            if (jwt.verify(new MACVerifier(secret))) {
                return new String(PasswordCipher.decrypt(0, jwt.getJWTClaimsSet().getSubject().getBytes(UTF_8)), UTF_8);
            }
        } catch (ParseException | JOSEException | GeneralSecurityException | RuntimeException e) {
            // refused below
        }
        throw new ARException(ERR_LOGIN, "Authentication failed: invalid token", name);
    }
}
