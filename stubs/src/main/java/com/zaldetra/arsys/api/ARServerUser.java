/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.memserver.MemForm;
import com.zaldetra.arsys.api.memserver.MemServer;
import com.zaldetra.arsys.api.memserver.MemServers;
import com.zaldetra.arsys.api.memserver.QualCodec;
import com.zaldetra.arsys.api.memserver.QualText;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A session of one user on one named server. Every server call checks the server, the user and the password
 * (or the token, when validating with it) and acts as the impersonated user when one is set. Thread-safe.
 */
public class ARServerUser {

    /** A write queued by a bulk transaction. */
    private interface Write {
        void apply(MemServer server, String actor) throws ARException;
    }

    private volatile String server;
    private volatile int port;
    private volatile String user;
    private volatile String password;
    private volatile String authentication;
    private volatile String locale;
    private volatile String timeZone;
    private volatile int clientType;
    private volatile long cacheId;
    private volatile String authToken;
    private volatile boolean validateWithAuthToken;
    private volatile String impersonatedUser;
    private List<Write> bulk;

    public ARServerUser() {
    }

    public ARServerUser(String user, String password, String locale, String server, int port) {
        this(user, password, null, locale, server, port);
    }

    public ARServerUser(String user, String password, String authentication, String locale, String server,
            int port) {
        this.user = user;
        this.password = password;
        this.authentication = authentication;
        this.locale = locale;
        this.server = server;
        this.port = port;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    /**
     * The port is stored but never read in this stub, which finds servers by name in MemServers;
     * the library's class connects to the server on this port.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setCacheId(long cacheId) {
        this.cacheId = cacheId;
    }

    public long getCacheId() {
        return cacheId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setValidateWithAuthToken(boolean validateWithAuthToken) {
        this.validateWithAuthToken = validateWithAuthToken;
    }

    public void setImpersonatedUser(String impersonatedUser) {
        this.impersonatedUser = impersonatedUser;
    }

    public String getImpersonatedUser() {
        return impersonatedUser;
    }

    /** The server after checking the credentials; ARException when the server or the login is not known. */
    private MemServer connect() throws ARException {
        MemServer s = MemServers.get(server);
        if (s == null) {
            throw new ARException(MemServer.ERR_NO_SERVER, "Server not found", server);
        }
        MemServer.User u = s.user(user);
        boolean valid = u != null && (validateWithAuthToken ? u.name().equals(s.verifyToken(authToken))
                : u.password().equals(password == null ? "" : password));
        if (!valid) {
            throw new ARException(MemServer.ERR_LOGIN, "Authentication failed", user);
        }
        if (impersonatedUser != null && s.user(impersonatedUser) == null) {
            throw new ARException(MemServer.ERR_LOGIN, "Authentication failed", impersonatedUser);
        }
        return s;
    }

    /** The user the session acts as. */
    private String actor() {
        String acting = impersonatedUser;
        return acting != null ? acting : user;
    }

    public void login() throws ARException {
        verifyUser();
    }

    /** Checks the login and issues a token for it (getAuthToken), unless the session already validates with one. */
    public void verifyUser() throws ARException {
        MemServer s = connect();
        if (!validateWithAuthToken) {
            authToken = s.signToken(user, cacheId, impersonatedUser);
        }
    }

    /** Ends the session; open bulk writes are dropped. The session can log in again. */
    public synchronized void logout() {
        bulk = null;
    }

    public void impersonateUser(String user) throws ARException {
        MemServer s = connect();
        if (user != null && s.user(user) == null) {
            throw new ARException(MemServer.ERR_LOGIN, "User does not exist", user);
        }
        impersonatedUser = user;
    }

    public boolean isAdministrator() throws ARException {
        return connect().isAdministrator(actor());
    }

    public ServerInfoMap getServerInfo(int[] keys) throws ARException {
        MemServer s = connect();
        ServerInfoMap map = new ServerInfoMap();
        for (int key : keys) {
            if (s.info().containsKey(key)) {
                map.put(key, s.info().get(key));
            }
        }
        return map;
    }

    /** Names (in order) of the forms that have every one of the field ids and changed after changedSince (0: all). */
    public List<String> getListForm(long changedSince, int formTypeMask, String unused, int[] requiredFieldIds)
            throws ARException {
        // formTypeMask is ignored in this stub, so forms of every type are listed, unlike the
        // library's call, which lists only forms of the types in the mask.
        List<String> names = new ArrayList<>();
        for (MemForm form : connect().forms()) {
            boolean all = changedSince == 0 || form.getModified() > changedSince;
            for (int id : requiredFieldIds == null ? new int[0] : requiredFieldIds) {
                all &= form.field(id) != null;
            }
            if (all) {
                names.add(form.getName());
            }
        }
        return names;
    }

    /** The fields the session's user may read (all of them for an administrator, else those his groups permit). */
    private List<Field> readable(String form) throws ARException {
        MemServer s = connect();
        return s.readable(s.form(form), actor());
    }

    public List<Field> getListFieldObjects(String form) throws ARException {
        return copies(readable(form));
    }

    /** One readable field per id that exists, in the order of the ids (null: all readable fields). */
    public List<Field> getListFieldObjects(String form, int[] fieldIds, FieldCriteria criteria) throws ARException {
        List<Field> readable = readable(form);
        if (fieldIds == null) {
            return copies(readable);
        }
        List<Field> fields = new ArrayList<>();
        for (int id : fieldIds) {
            readable.stream().filter(f -> f.getFieldID() == id).forEach(fields::add);
        }
        return copies(fields);
    }

    /** Readable fields by category: bit 1 data fields, any other bit the display-only kinds (trim, control, table ...). */
    public List<Field> getListFieldObjects(String form, int fieldTypeMask, long changedSince, FieldCriteria criteria)
            throws ARException {
        // changedSince and criteria are ignored in this stub, whereas the library's call returns
        // only fields changed after a nonzero changedSince.
        List<Field> fields = new ArrayList<>();
        for (Field f : readable(form)) {
            boolean data = f.getDataType() < DataType.TRIM.toInt();
            if (data ? (fieldTypeMask & 1) != 0 : (fieldTypeMask & ~1) != 0) {
                fields.add(f);
            }
        }
        return copies(fields);
    }

    public Field getField(String form, int fieldId, FieldCriteria criteria) throws ARException {
        Field f = connect().form(form).field(fieldId);
        if (f == null) {
            throw new ARException(MemServer.ERR_NO_FIELD, "Field does not exist on form", form + ":" + fieldId);
        }
        return f.copy();
    }

    private static List<Field> copies(List<Field> fields) {
        List<Field> copies = new ArrayList<>();
        fields.forEach(f -> copies.add(f.copy()));
        return copies;
    }

    /**
     * changedSince is ignored in this stub and every active link of the form is listed, whereas
     * the library's call lists only those changed after a nonzero changedSince.
     */
    public List<String> getListActiveLink(String form, long changedSince) throws ARException {
        return new ArrayList<>(connect().form(form).activeLinks());
    }

    public ActiveLink getActiveLink(String name) throws ARException {
        return connect().activeLink(name);
    }

    /** The views of a form in definition order. */
    public List<View> getListViewObjects(String form) throws ARException {
        List<View> views = new ArrayList<>();
        for (MemForm.View v : connect().form(form).views()) {
            views.add(new View(v.id(), v.name(), v.locale(), v.isDefault()));
        }
        return views;
    }

    /** The definition of a character menu (menus are query menus here). */
    public QueryMenu getMenu(String name) throws ARException {
        return connect().definedMenu(name);
    }

    /** The content of a shared resource: an image or a template. */
    public byte[] getSharedResource(String name) throws ARException {
        return connect().resource(name).clone();
    }

    /** The active link guides of a form. */
    public List<Guide> getListGuide(String form) throws ARException {
        return connect().guides(form);
    }

    /** (null, null): all groups; otherwise the groups of that user, whose password must match. */
    public List<GroupInfo> getListGroup(String user, String password) throws ARException {
        MemServer s = connect();
        if (user == null) {
            return s.groups(null);
        }
        MemServer.User u = s.user(user);
        if (u == null || !u.password().equals(password == null ? "" : password)) {
            throw new ARException(MemServer.ERR_LOGIN, "Authentication failed", user);
        }
        return s.groups(u);
    }

    /** Only the application command asking for a form's view (first parameter 36: form, "3", locale). */
    public ProcessResult executeProcessForActiveLink(String command, int arg2, int arg3, int arg4, Timestamp timestamp,
            Object arg6, List<Value> params) throws ARException {
        MemServer s = connect();
        if (command == null || !command.endsWith("ApplicationCommand") || params.size() < 4
                || params.get(0).getIntValue() != 36) {
            throw new ARException(MemServer.ERR_UNSUPPORTED, "Process not supported", command);
        }
        String form = params.get(1).toString().replace("\"", "");
        return new ProcessResult(Integer.toString(s.viewFor(form, params.get(3).toString())));
    }

    public QualifierInfo parseQualification(String text, List<Field> fields, List<Field> screenFields, int unused)
            throws ARException {
        return QualText.parse(text, fields, screenFields);
    }

    public QualifierInfo parseQualification(String form, String text) throws ARException {
        return QualText.parse(text, connect().form(form).fields(), null);
    }

    public QualifierInfo decodeARQualifierStruct(String encoded) throws ARException {
        return QualCodec.decode(encoded);
    }

    public String encodeARQualifierStruct(QualifierInfo qualifier) {
        return QualCodec.encode(qualifier);
    }

    public QualifierInfo decodeQualification(String encoded) throws ARException {
        return QualCodec.decode(encoded);
    }

    public String formatQualification(String form, QualifierInfo qualifier) throws ARException {
        return QualText.format(qualifier, connect().form(form).fields());
    }

    public List<Entry> getListEntryObjects(String form, QualifierInfo qualifier, int firstRetrieve, int maxRetrieve,
            List<SortInfo> sort, int[] fieldIds, boolean unused, OutputInteger nMatches) throws ARException {
        return connect().query(form, qualifier, actor(), sort, firstRetrieve, maxRetrieve, fieldIds, nMatches);
    }

    public List<Entry> getListEntryObjects(String form, List<String> entryIds, int[] fieldIds) throws ARException {
        MemServer s = connect();
        List<Entry> entries = new ArrayList<>();
        for (String id : entryIds) {
            entries.add(s.getEntry(form, id, fieldIds));
        }
        return entries;
    }

    /**
     * The fields list is ignored in this stub, so each EntryListInfo carries only the entry id,
     * whereas the library's call also fills a short description from those fields.
     */
    public List<EntryListInfo> getListEntry(String form, QualifierInfo qualifier, int firstRetrieve, int maxRetrieve,
            List<SortInfo> sort, List<EntryListFieldInfo> fields, boolean unused, OutputInteger nMatches)
            throws ARException {
        List<EntryListInfo> list = new ArrayList<>();
        for (Entry e : getListEntryObjects(form, qualifier, firstRetrieve, maxRetrieve, sort, new int[0], unused,
                nMatches)) {
            list.add(new EntryListInfo(e.getEntryId()));
        }
        return list;
    }

    public Entry getEntry(String form, String entryId, int[] fieldIds) throws ARException {
        return connect().getEntry(form, entryId, fieldIds);
    }

    /** The bytes of the attachment in that field. */
    public byte[] getEntryBlob(String form, String entryId, int fieldId) throws ARException {
        Value v = connect().getEntry(form, entryId, new int[] { fieldId }).get(fieldId);
        byte[] content = v != null && v.getValue() instanceof AttachmentValue
                ? ((AttachmentValue) v.getValue()).getContent() : null;
        if (content == null) {
            throw new ARException(MemServer.ERR_NO_FIELD, "No attachment in field", form + ":" + fieldId);
        }
        return content;
    }

    public void getEntryBlob(String form, String entryId, int fieldId, String filePath) throws ARException {
        byte[] content = getEntryBlob(form, entryId, fieldId);
        try {
            Files.write(Path.of(filePath), content);
        } catch (IOException e) {
            throw new ARException(MemServer.ERR_UNSUPPORTED, "Cannot write attachment", filePath);
        }
    }

    /** Creates an entry and returns its id; inside a bulk transaction the write is queued and null returned. */
    public String createEntry(String form, Entry values) throws ARException {
        String[] id = new String[1];
        write((s, actor) -> id[0] = s.createEntry(form, values, actor));
        return id[0];
    }

    public void setEntry(String form, String entryId, Entry values) throws ARException {
        write((s, actor) -> s.setEntry(form, entryId, values, actor));
    }

    /**
     * option is ignored in this stub; in the library's call it chooses how a delete on a join form
     * treats the member entries.
     */
    public void deleteEntry(String form, String entryId, int option) throws ARException {
        write((s, actor) -> s.deleteEntry(form, entryId));
    }

    private void write(Write w) throws ARException {
        MemServer s = connect();
        synchronized (this) {
            if (bulk != null) {
                bulk.add(w);
                return;
            }
        }
        w.apply(s, actor());
    }

    public synchronized void beginBulkEntryTransaction() throws ARException {
        connect();
        bulk = new ArrayList<>();
    }

    /** 1 applies the queued writes in order (ARBulkException if any failed), 2 drops them. */
    public List<BulkEntryReturn> endBulkEntryTransaction(int actionType) throws ARException {
        List<Write> writes;
        synchronized (this) {
            writes = bulk;
            bulk = null;
        }
        if (writes == null) {
            throw new ARException(MemServer.ERR_UNSUPPORTED, "No bulk transaction open", null);
        }
        List<BulkEntryReturn> returns = new ArrayList<>();
        List<StatusInfo> failed = new ArrayList<>();
        if (actionType == 1) {
            MemServer s = connect();
            for (Write w : writes) {
                List<StatusInfo> status = new ArrayList<>();
                try {
                    w.apply(s, actor());
                } catch (ARException e) {
                    status.addAll(e.getLastStatus());
                    failed.addAll(e.getLastStatus());
                }
                returns.add(new BulkEntryReturn(status));
            }
        }
        if (!failed.isEmpty()) {
            throw new ARBulkException(failed, returns);
        }
        return returns;
    }

    /** Statistic 1 count, 2 sum, 3 average, 4 minimum, 5 maximum over the matching entries, per group. */
    public List<StatisticsResultInfo> getEntryStatistics(String form, QualifierInfo qualifier,
            ArithmeticOrRelationalOperand target, int statistic, int[] groupByFieldIds) throws ARException {
        return connect().statistics(form, qualifier, actor(), target, statistic, groupByFieldIds);
    }

    /** The server's texts of the requests in this session's locale, in their order; a null value where it has none. */
    public List<LocalizedValueInfo> getMultipleLocalizedValues(List<LocalizedRequestInfo> requests) throws ARException {
        MemServer s = connect();
        List<LocalizedValueInfo> values = new ArrayList<>();
        for (LocalizedRequestInfo r : requests) {
            String text = s.localizedText(r.getName(), r.getId(), locale == null ? "" : locale);
            values.add(new LocalizedValueInfo(text == null ? null : new Value(text)));
        }
        return values;
    }

    /** Runs a query menu on its server (this session's when it names none); at most maxRetrieve entries are used. */
    public List<MenuItem> expandMenu(QueryMenu menu, Entry keywords, Entry fieldValues, int maxRetrieve,
            OutputInteger nMatches) throws ARException {
        MemServer s = connect();
        MemServer target = menu.getServer() == null ? s : MemServers.get(menu.getServer());
        if (target == null) {
            throw new ARException(MemServer.ERR_NO_SERVER, "Server not found", menu.getServer());
        }
        return target.expandMenu(menu, actor(), keywords, fieldValues, maxRetrieve, nMatches);
    }
}
