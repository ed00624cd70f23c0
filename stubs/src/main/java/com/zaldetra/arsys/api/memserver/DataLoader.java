/* Stand-in for the server client API (not available here): loads the in-memory servers from JSON. */
package com.zaldetra.arsys.api.memserver;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ActiveLink;
import com.zaldetra.arsys.api.ActiveLinkAction;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.AttachmentValue;
import com.zaldetra.arsys.api.CurrencyFieldLimit;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DecimalFieldLimit;
import com.zaldetra.arsys.api.DiaryItem;
import com.zaldetra.arsys.api.DiaryListValue;
import com.zaldetra.arsys.api.DisplayInstanceMap;
import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.EnumItem;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldLimit;
import com.zaldetra.arsys.api.Guide;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.QueryMenu;
import com.zaldetra.arsys.api.RealFieldLimit;
import com.zaldetra.arsys.api.SelectionFieldLimit;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads server data:
 * <pre>
 * { "reporting": [ { "url": "http://localhost:8080/reporting/", "admins": [ { "name": "admin", "password": "pw" } ],
 *                  "customers": [ "demo" ], "users": { "Demo@demo": [ "Demo Org" ] } } ],
 *   "servers": [ { "name": "localhost",
 *     "info": { "4": "9.1.10.002", "28": 2000, "643": "T" },
 *     "groups": [ { "id": 1, "name": "Administrator", "category": 0, "type": 2 } ],
 *     "users": [ { "name": "Demo", "password": "pw", "groups": [1], "admin": false } ],
 *     "forms": [ { "name": "Sample:Ticket",
 *         "views": [ { "id": 536870912, "name": "Default", "locale": "", "default": true } ],
 *         "fields": [ { "id": 8, "name": "Summary", "type": "CHAR", "option": 1, "groups": [1] },
 *                     { "id": 7, "name": "Status", "type": "ENUM", "values": [ "New", "Closed" ],
 *                       "display": { "536870912": { "20": "Status", "230": "2\\0\\New\\1\\Closed" } } },
 *                     { "id": 536870913, "name": "Cost", "type": "REAL", "precision": 2 } ],
 *         "activeLinks": [ "Sample:Ticket:OnLoad" ],
 *         "entries": [ { "8": "Printer down", "7": 0, "536870913": 12.5 } ] } ],
 *     "menus": [ { "name": "Tickets", "form": "Sample:Ticket", "qualification": "'Status' = 0",
 *                  "labelFields": [8], "valueField": 1, "sortOnLabel": true } ] } ] }
 * </pre>
 * Field types are DataType names; options 1 required, 2 optional (default), 4 display-only. A field's "groups"
 * are the groups that may read it (none given: every group; administrators read every field). Fields without
 * "display" get the label 20 = name in every view. Entries give values by field id: text or numbers as the
 * field type reads them (TIME epoch seconds or "yyyy-MM-dd HH:mm:ss" UTC, DATE "yyyy-MM-dd", TIME_OF_DAY
 * "HH:mm:ss", CURRENCY "12.50 USD", ENUM number or label), DIARY [ { "ts", "user", "text" } ], ATTACHMENT
 * { "name", "base64" } or { "name", "file" } (a path relative to the data file's folder, read whenever the
 * attachment is fetched); "1" sets the entry id, "2" (Submitter) the user who wrote it.
 * A qualification may be text or encoded (QualCodec).
 * A reporting server (MemReporting) has administrators, onboarded customers and users ("user@tenant") with their
 * client organisations.
 * <p>
 * Display properties may be named by the constants of DisplayPropertyMap ("PARENT", "BOX" ...); those under "*"
 * hold in every view, a view's own add to them (true and false are read as 1 and 0). An item of "activeLinks" may
 * be a definition instead of a name (actions and their settings: ActiveLinkAction):
 * <pre>
 * { "name": "Sample:Ticket:OnLoad", "order": 1, "executeMask": 1, "qualification": "'Status' = 0",
 *   "actions": [ { "type": "message", "messageType": 0, "number": 10000, "text": "Hello" },
 *                { "type": "pushFields", "form": "Other", "qualification": "'8' = $8$", "assign": { "8": "$8$" } } ],
 *   "elseActions": [ ] }
 * </pre>
 * Qualifications and the expressions of "assign" and "output" read the fields of the action's "form" ('Name') and
 * of the form on screen ($Name$). A server also has "resources" (name to text) and "guides" ([ { "name", "forms",
 * "activeLinks" } ]).
 */
final class DataLoader {

    private DataLoader() {
    }

    /** base: the folder that attachment file paths are relative to. */
    static void load(String json, Path base) {
        JSONObject data = new JSONObject(json);
        for (JSONObject r : objects(data, "reporting")) {
            MemReporting rs = MemServers.addReporting(r.getString("url"));
            objects(r, "admins").forEach(a -> rs.addAdmin(a.getString("name"), a.optString("password")));
            r.optJSONArray("customers", new JSONArray()).forEach(c -> rs.addCustomer((String) c));
            JSONObject users = r.optJSONObject("users", new JSONObject());
            for (String user : users.keySet()) {
                List<String> orgs = new ArrayList<>();
                users.getJSONArray(user).forEach(o -> orgs.add((String) o));
                rs.addUser(user, orgs);
            }
        }
        for (Object o : data.optJSONArray("servers", new JSONArray())) {
            try {
                server((JSONObject) o, base);
            } catch (ARException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }

    private static void server(JSONObject so, Path base) throws ARException {
        MemServer s = MemServers.addServer(so.getString("name"));
        JSONObject info = so.optJSONObject("info", new JSONObject());
        for (String key : info.keySet()) {
            Object v = info.get(key);
            s.info().put(Integer.valueOf(key), v instanceof String ? new Value((String) v)
                    : v instanceof Integer ? new Value((int) (Integer) v) : new Value(info.getDouble(key)));
        }
        for (JSONObject g : objects(so, "groups")) {
            s.addGroup(g.getInt("id"), g.getString("name"), g.optInt("category"), g.optInt("type"));
        }
        for (JSONObject u : objects(so, "users")) {
            s.addUser(u.getString("name"), u.optString("password"), u.optBoolean("admin"), ints(u, "groups"));
        }
        List<Object[]> definitions = new ArrayList<>();
        for (JSONObject fo : objects(so, "forms")) {
            MemForm form = s.addForm(fo.getString("name"));
            for (JSONObject v : objects(fo, "views")) {
                form.addView(v.getInt("id"), v.getString("name"), v.optString("locale"), v.optBoolean("default"));
            }
            for (JSONObject f : objects(fo, "fields")) {
                field(form, f);
            }
            for (Object a : fo.optJSONArray("activeLinks", new JSONArray())) {
                form.addActiveLink(a instanceof JSONObject ? ((JSONObject) a).getString("name") : (String) a);
                if (a instanceof JSONObject) {
                    definitions.add(new Object[] { form, a });
                }
            }
            for (JSONObject eo : objects(fo, "entries")) {
                Map<Integer, Value> values = new HashMap<>();
                for (String key : eo.keySet()) {
                    Field f = form.field(Integer.parseInt(key));
                    if (f == null) {
                        throw new IllegalArgumentException(form.getName() + " has no field " + key);
                    }
                    values.put(f.getFieldID(), value(eo.get(key), f, base));
                }
                Value submitter = values.get(2);
                s.createEntry(form.getName(), values, submitter == null ? "" : submitter.toString());
            }
        }
        for (Object[] d : definitions) {
            s.addActiveLink(activeLink(s, (MemForm) d[0], (JSONObject) d[1]));
        }
        JSONObject resources = so.optJSONObject("resources", new JSONObject());
        for (String name : resources.keySet()) {
            s.addResource(name, resources.getString(name).getBytes(StandardCharsets.UTF_8));
        }
        for (JSONObject g : objects(so, "guides")) {
            s.addGuide(new Guide(g.getString("name"), strings(g, "forms"), strings(g, "activeLinks")));
        }
        for (JSONObject m : objects(so, "menus")) {
            MemForm form = s.form(m.getString("form"));
            String text = m.optString("qualification");
            QualifierInfo q = text.matches("[0-5]\\\\.*") ? QualCodec.decode(text) : QualText.parse(text, form.fields(), null);
            List<Integer> labels = new ArrayList<>();
            m.getJSONArray("labelFields").forEach(id -> labels.add((Integer) id));
            s.addMenu(m.getString("name"), new QueryMenu(form.getName(), s.getName(), q, labels,
                    m.getInt("valueField"), m.optBoolean("sortOnLabel"), m.optInt("refresh")));
        }
    }

    private static void field(MemForm form, JSONObject f) {
        DataType type = DataType.valueOf(f.getString("type"));
        FieldLimit limit = null;
        if (type == DataType.ENUM) {
            List<EnumItem> items = new ArrayList<>();
            JSONArray values = f.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                items.add(new EnumItem(values.getString(i), i));
            }
            limit = new SelectionFieldLimit(items);
        } else if (type == DataType.REAL || type == DataType.DECIMAL || type == DataType.CURRENCY) {
            int precision = f.optInt("precision", 2);
            limit = type == DataType.REAL ? new RealFieldLimit(precision) : type == DataType.DECIMAL
                    ? new DecimalFieldLimit(precision) : new CurrencyFieldLimit(precision);
        }
        DisplayInstanceMap display = new DisplayInstanceMap();
        JSONObject d = f.optJSONObject("display");
        for (MemForm.View v : form.views()) {
            DisplayPropertyMap props = new DisplayPropertyMap();
            props.put(20, new Value(f.getString("name")));
            display.put(v.id(), props);
        }
        for (String vui : d == null ? List.<String>of() : new TreeSet<>(d.keySet())) {
            for (Map.Entry<Integer, DisplayPropertyMap> view : display.entrySet()) {
                if (vui.equals("*") || view.getKey().equals(Integer.valueOf(vui))) {
                    JSONObject po = d.getJSONObject(vui);
                    for (String prop : po.keySet()) {
                        Object v = po.get(prop);
                        v = v instanceof Boolean ? (Boolean) v ? 1 : 0 : v;
                        view.getValue().put(propertyId(prop), v instanceof Integer ? new Value((int) (Integer) v)
                                : new Value(v.toString()));
                    }
                }
            }
        }
        form.addField(f.getInt("id"), f.getString("name"), type, f.optInt("option", 2), limit, display);
        if (f.has("groups")) {
            form.permit(f.getInt("id"), ints(f, "groups"));
        }
    }

    private static int propertyId(String name) {
        try {
            return name.matches("\\d+") ? Integer.parseInt(name) : DisplayPropertyMap.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown display property " + name, e);
        }
    }

    private static ActiveLink activeLink(MemServer s, MemForm form, JSONObject a) throws ARException {
        List<String> forms = new ArrayList<>(List.of(form.getName()));
        forms.addAll(strings(a, "forms"));
        return new ActiveLink(a.getString("name"), forms, a.optInt("order"), a.optBoolean("enabled", true),
                a.optInt("executeMask"), a.optInt("interval"), a.optInt("controlField"), a.optInt("focusField"),
                QualText.parse(a.optString("qualification"), form.fields(), form.fields()),
                actions(s, form, objects(a, "actions")), actions(s, form, objects(a, "elseActions")));
    }

    private static List<ActiveLinkAction> actions(MemServer s, MemForm form, List<JSONObject> list)
            throws ARException {
        List<ActiveLinkAction> actions = new ArrayList<>();
        for (JSONObject ao : list) {
            List<Field> other = ao.has("form") ? s.form(ao.getString("form")).fields() : form.fields();
            Map<String, Object> settings = ao.toMap();
            if (ao.has("qualification")) {
                settings.put("qualification", QualText.parse(ao.getString("qualification"), other, form.fields()));
            }
            actions.add(new ActiveLinkAction(ao.getString("type"), settings,
                    assignments(ao.optJSONObject("assign"), other, form.fields()),
                    assignments(ao.optJSONObject("output"), other, form.fields())));
        }
        return actions;
    }

    private static Map<Integer, ArithmeticOrRelationalOperand> assignments(JSONObject o, List<Field> other,
            List<Field> screen) throws ARException {
        Map<Integer, ArithmeticOrRelationalOperand> assign = new LinkedHashMap<>();
        for (String id : o == null ? List.<String>of() : o.keySet()) {
            assign.put(Integer.valueOf(id), QualText.parseOperand(o.getString(id), other, screen));
        }
        return assign;
    }

    private static List<Integer> ints(JSONObject o, String key) {
        List<Integer> list = new ArrayList<>();
        o.optJSONArray(key, new JSONArray()).forEach(x -> list.add((Integer) x));
        return list;
    }

    private static List<String> strings(JSONObject o, String key) {
        List<String> list = new ArrayList<>();
        o.optJSONArray(key, new JSONArray()).forEach(x -> list.add((String) x));
        return list;
    }

    private static Value value(Object json, Field f, Path base) {
        DataType type = DataType.fromInt(f.getDataType());
        if (json == JSONObject.NULL) {
            return new Value();
        } else if (type == DataType.DIARY) {
            DiaryListValue diary = new DiaryListValue();
            for (Object o : (JSONArray) json) {
                JSONObject item = (JSONObject) o;
                diary.add(new DiaryItem(new Timestamp(item.getLong("ts")), item.getString("user"),
                        item.getString("text")));
            }
            return new Value(diary, DataType.DIARY);
        } else if (type == DataType.ATTACHMENT) {
            JSONObject a = (JSONObject) json;
            if (a.has("file")) {
                AttachmentValue file = new AttachmentValue(a.getString("name"), null);
                file.setValue(base.resolve(a.getString("file")).toString());
                return new Value(file, DataType.ATTACHMENT);
            }
            return new Value(new AttachmentValue(a.getString("name"), Base64.getDecoder().decode(a.getString("base64"))),
                    DataType.ATTACHMENT);
        }
        return Values.fromText(json.toString(), type, f);
    }

    private static List<JSONObject> objects(JSONObject o, String key) {
        List<JSONObject> list = new ArrayList<>();
        o.optJSONArray(key, new JSONArray()).forEach(x -> list.add((JSONObject) x));
        return list;
    }
}
