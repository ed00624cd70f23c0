/*
 * Holds one variable definition: its name and id, target form and view, qualification, operation
 * and expression, group-by fields, sort settings, and optional history and summary collection
 * schedules. Instances come from two paths. The nested Factory parses an XML definition through
 * SAX handlers for the plugin definition service, while getVariable reads a single entry of the
 * variable form over the server API and keeps it in two soft caches. The group-by text must be
 * turned into field ids and Field objects by parseGroupByFieldList before getFieldList is useful;
 * getInstance and getInstances do this after each definition-service lookup. customize makes
 * per-request copies with their own qualifications through a shallow clone.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldCriteria;
import com.zaldetra.arsys.api.ObjectBaseCriteria;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.fbmidtier.dataserver.OutOfRangeException;
import com.prilevel.arsys.fbmidtier.util.FieldIDAdapter;
import com.prilevel.arsys.fbmidtier.util.FormConstants;
import com.prilevel.arsys.fbmidtier.util.Schedule;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.CacheableDefinition;
import com.prilevel.arsys.plugincontainer.Definition;
import com.prilevel.arsys.plugincontainer.DefinitionFactory;
import com.prilevel.arsys.plugincontainer.DefinitionKey;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.support.SchemaKeyFactory;
import com.prilevel.arsys.support.SoftCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Variable information representation class.
 * 
 */
public class FlashboardVariable implements CacheableDefinition, Cloneable
{
    /**
     * Shared zero-length defaults, so getFieldList and getFieldObjectList return empty arrays
     * rather than null before any group-by parse or when no group-by fields exist.
     */
    private static final int[] EMPTY_FIELD_IDS = new int[0];
    private static final Field[] EMPTY_FIELD_OBJS = new Field[0];
    private static Log mLog  = Log.get(4);

    /**
     * Base object properties requested for each group-by field; OR-ed with the field-specific
     * flags below into one mask for FIELD_CRITERIA_DEFAULT.
     */
    private static final int OBJECT_SPECIFIC_CRITERIA_FLAGS_DEFAULT =
            ObjectBaseCriteria.HELP_TEXT |
            ObjectBaseCriteria.NAME |
            ObjectBaseCriteria.OWNER |
            ObjectBaseCriteria.PERMISSIONS |
            ObjectBaseCriteria.PROPERTY_LIST |
            ObjectBaseCriteria.TIMESTAMP;
    private static final int FIELD_SPECIFIC_CRITERIA_FLAGS_DEFAULT =
            FieldCriteria.CREATE_MODE |
            FieldCriteria.DATATYPE |
            FieldCriteria.DEFAULT_VALUE |
            FieldCriteria.DISPLAY_INSTANCE_LIST |
            FieldCriteria.FIELD_MAP |
            FieldCriteria.LIMIT |
            FieldCriteria.OPTION |
            FieldCriteria.SETFIELD_OPTION;
    private static final FieldCriteria FIELD_CRITERIA_DEFAULT = new FieldCriteria();
    static
    {
        // Filled once at class load; this single criteria object is then passed to every
        // getListFieldObjects call in parseGroupByFieldList.
        FIELD_CRITERIA_DEFAULT.setPropertiesToRetrieve(
                OBJECT_SPECIFIC_CRITERIA_FLAGS_DEFAULT | FIELD_SPECIFIC_CRITERIA_FLAGS_DEFAULT);
    }

    private String server;
    private String name;
    private String id;
    /**
     * Qualification text. queryObj is its parsed form, held separately and cleared whenever this
     * string changes through setQuery.
     */
    private String query;
    private String form;
    private String formView;
    private String eventType;
    private boolean collectHistory;
    /**
     * historyQual and summaryQual are assigned only on copies made by customize, and only when the
     * matching collect flag is on.
     */
    private String historyQual;
    private QualifierInfo historyQualObj;
    private boolean collectSummary;
    private String summaryQual;
    private QualifierInfo summaryQualObj;
    private int summaryType;
    /**
     * Stored one above the number read from the XML type attribute or from the form's operation
     * field; see setOperation(String) and extractOperation.
     */
    private int operation;
    private String expression;
    private Schedule schedule;
    private Schedule summarySchedule;
    /**
     * Raw group-by text as semicolon-separated quoted names or ids, e.g. 'Status';'536870913'.
     * fields holds the parsed ids in the same order, and fieldObjs holds the Field objects fetched
     * for them.
     */
    private String groupByFields;
    private int[] fields;
    private Field[] fieldObjs;
    /** Sort type */
    private int mSortType  = 0;
    /** Sort order whether to sort data ascending or descending */
    private int mSortOrder = 0;
    /** What attribute to sort the data on */
    private String mSortAttribute = null;
    /** True if the atribute to sort on is an enum and not an integer */
    private boolean mIsAttributeEnum = false;
    /**
     * Set at construction; reload measures a cached instance's age from this time.
     */
    private long mLastCheckedTime;
    private long lastModifiedTime;
    private boolean userKeyword;

    /**
     * Starts as EMPTY_QUAL_INFO. setQuery sets it to null, and otherwise it changes only through
     * setQueryAsQualObj from outside.
     */
    private QualifierInfo queryObj;
    /**
     * Qualification 1 = 1, which holds for every entry, so an instance that never received a query
     * object matches everything.
     */
    private static final QualifierInfo EMPTY_QUAL_INFO = new QualifierInfo(
            new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                new ArithmeticOrRelationalOperand(new Value(1)),
                new ArithmeticOrRelationalOperand(new Value(1))));

    /**
     * Only the factory and getVariable create instances, and they fill the remaining fields
     * afterwards. Both timestamps start at the current time.
     */
    private FlashboardVariable(String server)
    {
        this.server = server;
        name = null;
        id = null;
        collectHistory = false;
        collectSummary = false;
        schedule = null;
        fields = EMPTY_FIELD_IDS;
        fieldObjs = EMPTY_FIELD_OBJS;
        queryObj = EMPTY_QUAL_INFO;
        mLastCheckedTime = lastModifiedTime = System.currentTimeMillis();
        userKeyword = false;
    }

    private void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getServer()
    {
        return server;
    }

    public String getQuery()
    {
        return query;
    }

    public String getHistoryQual()
    {
        return historyQual;
    }

    public String getSummaryQual()
    {
        return summaryQual;
    }

    private void setQuery(String query)
    {
        this.query = query;

        // Clearing keeps queryObj from describing an older query string. Whoever sets a new query
        // must supply the matching qualifier object.
        queryObj = null;
    }

    public void setHasUserKeyword(boolean userKeyword)
    {
        this.userKeyword = userKeyword;
    }

    public boolean hasUserKeyword()
    {
        return userKeyword;
    }

    /**
     * Stored as given; nothing checks it against the query string.
     */
    public void setQueryAsQualObj(QualifierInfo qual)
    {
        queryObj = qual;
    }

    public QualifierInfo getQueryAsQualObj()
    {
        return queryObj;
    }

    public void setHistoryQualObj(QualifierInfo qual)
    {
        historyQualObj = qual;
    }

    public QualifierInfo getHistoryQualObj()
    {
        return historyQualObj;
    }

    public void setSummaryQualObj(QualifierInfo qual)
    {
        summaryQualObj = qual;
    }

    public QualifierInfo getSummaryQualObj()
    {
        return summaryQualObj;
    }

    public String getForm()
    {
        return form;
    }

    private void setForm(String form)
    {
        this.form = form;
    }

    public String getFormView()
    {
        return formView;
    }

    private void setFormView(String formView)
    {
        this.formView = formView;
    }

    public String getID()
    {
        return id;
    }

    private void setID(String val)
    {
        id = val;
    }

    private void setOperation(int operation)
    {
        this.operation = operation;
    }

    private void setOperation(String val)
    {
        // Example: a type attribute of "2" stores 3. A missing or non-numeric value parses to 0
        // and stores 1.
        int vi = parseInt(val);
        // the stored operation is one more than the parsed value
        operation = vi + 1;
    }

    /**
     * Lenient conversion used for XML attributes. Null or non-numeric text yields 0 and the
     * failure is only logged at fine level, so missing attributes act as zero.
     */
    private int parseInt(String val)
    {
        int vi = 0;
        try {
            if(val != null)
                vi = Integer.parseInt(val);
        } catch(NumberFormatException ignore) {
            // ignored because vi is already set to 0
            mLog.fine(ignore.getLocalizedMessage());
        }
        return vi;
    }

    /**
     * Any non-zero integer counts as true. "1" and "-1" give true, while "0", "yes", null or empty
     * text give false.
     */
    private boolean parseBool(String val) {
        int vi = parseInt(val);
        return (vi == 0 ? false : true);
    }

    public String getExpression()
    {
        return expression;
    }

    private void setCollectHistory(boolean collectHistory)
    {
        this.collectHistory = collectHistory;
    }

    private void setCollectHistory(String val) {
        collectHistory = parseBool(val);
    }

    public boolean getCollectHistory()
    {
        return collectHistory;
    }

    private void setCollectSummary(boolean collectSummary)
    {
        this.collectSummary = collectSummary;
    }

    private void setCollectSummary(String val) {
        collectSummary = parseBool(val);
    }

    private void setSummaryType(int summaryType) {
        this.summaryType = summaryType;
    }

    private void setEventType(String eventType)
    {
        // Null or empty values are ignored, so eventType keeps its earlier value, which starts
        // null.
        if( (eventType != null) && (eventType.length() > 0) ) {
            this.eventType = eventType;
        }
    }

    /**
     * Get a string representing the type of events this variable
     * listens for. This parameter is optional, so might be null
     * if it was not found in the variable definition.
     */
    public String getEventType()
    {
        return eventType;
    }

    public int getSummaryType() {
        return summaryType;
    }

    public boolean getCollectSummary()
    {
        return collectSummary;
    }

    public int[] getFieldList()
    {
        return fields;
    }
    public Field[] getFieldObjectList() {
        return fieldObjs;
    }

    public int getOperation()
    {
        return operation;
    }

    private void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    private void setSummarySchedule(Schedule schedule) {
        summarySchedule = schedule;
    }

    public Schedule getSummarySchedule() {
        return summarySchedule;
    }

    private void setExpression(String expression)
    {
        this.expression = expression;
    }

    private void setGroupByFields(String groupByFields, ARServerUser admin)
        throws GoatException
    {
        // Used by the form-entry path. A null string resets to the empty arrays; anything else,
        // empty included, is parsed at once with the admin connection, so group-by errors surface
        // while the variable is loaded.
        if (groupByFields == null) {
            this.groupByFields = "";
            fields = EMPTY_FIELD_IDS;
            fieldObjs = EMPTY_FIELD_OBJS;
        } else {
            this.groupByFields = groupByFields;
            parseGroupByFieldList(admin);
        }
    }

    /**
     * Stores the text only, without resolving ids. The XML path uses this, and ids are resolved
     * later when getInstance or getInstances call parseGroupByFieldList.
     */
    private void setGroupByFields(String gbfs) { groupByFields = gbfs; }

    public String getGroupByFields()
    {
        return groupByFields;
    }

    /**
     * Setter for the sort type.
     * 
     * @param sorttype the sort type as a number
     */
    public void setSortType(String sorttype)
    {
        // Strict parse: unlike the lenient parseInt helper, a null or non-numeric value throws
        // NumberFormatException, which propagates out of the SAX handler for the sort element.
        mSortType = Integer.parseInt(sorttype);
    }

    /**
     * Getter for the sort type.
     * 
     * @return the sort type
     */
    public int getSortType()
    {
        return mSortType;
    }

    /**
     * Set for the sort order.
     * Determines whether or not to sort ascending or descending
     * @param ascending
     */
    public void setSortOrder(String ascending)
    {
        // Strict parse as in setSortType; a missing order attribute throws NumberFormatException.
        mSortOrder = Integer.parseInt(ascending);
    }

    /**
     * Get for the sort order.
     * Determines whether or not to sort ascending or descending
     * @return ascending
     */
    public int getSortOrder()
    {
        return mSortOrder;
    }

    /**
     * Set for the Sort Attribute variable.
     * What variable to sort the data on
     */
    public void setSortAttribute(String sortAttribute)
    {
        // A null value leaves the previous attribute in place, which starts null.
        if (sortAttribute != null)
        {
            mSortAttribute = sortAttribute;
        }
    }

    /**
     * Get for the Sort Attribute variable.
     * What variable to sort the data on
     */
    public String getSortAttribute()
    {
        return mSortAttribute;
    }

    /**
     * true if the attribute to sort on is an enum
     */
    public void setIsAttribEnum(String isAttribEnum)
    {
        // Only the value 1 sets the flag. Null or any other number clears it, and non-numeric text
        // throws NumberFormatException.
        if(isAttribEnum != null && (Integer.parseInt(isAttribEnum) == 1)) {
            mIsAttributeEnum = true;
        } else {        
            mIsAttributeEnum = false;
        }
    }

    /**
     * get for the IsAttributeEnum boolean
     */
    public boolean getIsAttribEnum()
    {
        return mIsAttributeEnum;
    }

    /**
     * The lock serialises concurrent reparses of one instance. The new arrays are assigned only
     * after both the ids and the Field objects have been obtained, so a failure leaves the earlier
     * fields and fieldObjs in place.
     */
    private synchronized void parseGroupByFieldList(ARServerUser admin)
        throws GoatException
    {
        try{
        // StringTokenizer skips empty tokens, so ";;" adds nothing and an empty string gives a
        // zero-length ids array. countTokens sizes the array before the loop consumes the tokens.
        StringTokenizer st = new StringTokenizer(groupByFields, ";");
        int[] ids = new int[st.countTokens()];

        int i = 0;

        //Possible formats:
        // 'field-name' ; 'field-name'
        // 'field-id' ; 'field-id'
        while (st.hasMoreTokens()) {
            String field = st.nextToken();
            // field must be surrounded by single quotes
            if ( field.charAt(0) != '\'' || field.charAt(field.length()-1) != '\'' ) {
                throw new GoatException(3600);
            }
            // Strip the leading and trailing quote, then trim the inside: "' Status '" becomes
            // "Status".
            field = field.substring(1);
            field = field.substring(0,field.length()-1).trim();
            // if field contains only digits, it is a field id
            int j = 0;
            StringBuilder buf = new StringBuilder(field);
            int bufLength = buf.length();
            // j stops at the first non-digit and reaches bufLength only when every character is a
            // digit.
            for (j=0; j<bufLength; j++) {
                if (!Character.isDigit(buf.charAt(j))) {
                    break;
                }
            }
            // If j is less then buffer length a name was found, which means
            // the field must be converted to a field id for getListFieldObjects to work.
            if (j < bufLength) {
                // Names are resolved against the variable's own form, e.g. 'Status' becomes that
                // field's id through FieldIDAdapter.
                ids[i] = FieldIDAdapter.adapt(admin, field, form);
            } else {
                // All-digit text is the id itself, parsed as a long and then narrowed to int.
                ids[i] = (int)Long.parseLong(field);
            }
            ++i;
        }
        Field[] objs;
        // The server call is skipped for an empty list, which leaves the shared empty array.
        if (ids.length > 0) {
            objs = admin.getListFieldObjects(this.getForm(),
                                                  ids,
                                                  FIELD_CRITERIA_DEFAULT).
                                toArray(new Field[0]);
        } else {
            objs = EMPTY_FIELD_OBJS;
        }
        fields = ids;
        fieldObjs = objs;
        } catch(ARException are) {
            // Server errors are logged with the variable name and rethrown wrapped in a
            // GoatException.
            mLog.log(Level.SEVERE,
                     "Got exception while trying to get field details for "+
                     "variable "+getName(), are);
            throw new GoatException(are);
        }
    }

    @Override
    public String toString() {
        // Multi-line summary of the core settings for logging; group-by, sort and schedule
        // settings are not included.
        return new StringBuilder("FlashboardVariable:")
            .append(getName())
            .append("\n").append("server     = ")
                .append(getServer())
            .append("\n").append("history    = ")
                .append(getCollectHistory())
            .append("\n").append("summary    = ")
                .append(getCollectSummary())
            .append("\n").append("form       = ")
                .append(getForm())
            .append("\n").append("query      = ")
                .append(getQuery())
            .append("\n").append("operation  = ")
                .append(getOperation())
            .append("\n").append("expression = ")
                .append(getExpression())
                .toString();
    }

    public FlashboardVariable customize(String customQual, String historyQual,
                                        String summaryQual) {
        // Works on a clone, so the original instance is left unchanged.
        FlashboardVariable retval = (FlashboardVariable)clone();
        if(retval != null) {
            // Without a custom qualification the variable keeps its own query. setQuery also clears
            // the copied queryObj. The caller must set a qualifier object that matches customQual.
            if(customQual != null)
                retval.setQuery(customQual);
            // History and summary qualifications survive only when the variable collects that
            // data. For example, with collectHistory false, a passed historyQual is dropped and
            // the copy's historyQual is null.
            retval.historyQual = (retval.collectHistory? historyQual : null);
            retval.summaryQual = (retval.collectSummary? summaryQual : null);
        }
        return retval;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so the copy shares the fields and fieldObjs
            // arrays, the Schedule objects and the qualifier objects with the original. The class
            // implements Cloneable, so Object.clone does not throw here.
            FlashboardVariable var = (FlashboardVariable)super.clone();
            return var;
        } catch(CloneNotSupportedException ignore) {
            return null;
        }
    }

    /**
     * Returns an instance of variable.<br>
     * If context is pre 70, it looks for the variable in the cache or in the
     * variable form by using the variable name. If its not found, an
     * exception is raised.<br>
     * For context other than pre70, it uses the plugincontainer api
     * to get the variable from the definition service.<br>
     * @param context request context representing a client
     * @param variableName name of the variable
     * @return a reference to the Flashboard variable.
     * @throws GoatException If an error occurs trying to read the variable.
     */
    public static FlashboardVariable getInstance(FBRequestContext context,
                                                 String variableName)
        throws GoatException
    {
        try {
            // Pre-70 contexts read the variable form directly, and there setGroupByFields has
            // already parsed the group-by fields during the load.
            if( context.isPre70() ) {
                return getVariable(context.getAdminContext(), variableName, false);
            } else {
                // Definitions are looked up by name under the VARIABLE type that Factory
                // registers.
                DefinitionKey key =
                    new DefinitionKey(variableName, Factory.DEF_TYPE);
                FlashboardVariable fv = (FlashboardVariable) context
                    .getPluginContext().getDefinitionService().getDefinition(key);
                // The parsing of variable groupby field has be done separately
                // for the variables obtained from the cache.
                fv.parseGroupByFieldList(context.getAdminContext());

                return fv;
            }
        } catch(IOException ioe) {
            // IOException and NoPermissionException from the definition service both map to
            // GoatException 3614 with no message inserts.
            throw new GoatException(3614, ioe, /*insert=*/new String[0]);
        } catch(NoPermissionException npe) {
            throw new GoatException(3614, npe, /*insert=*/new String[0]);
        }
    }

    // get instances of FlashboardVariables
    public static FlashboardVariable[] getInstances(FBRequestContext context,
                                                    String[] variables)
        throws GoatException
    {
        try {
            // The assert is checked only when the JVM runs with assertions enabled.
            assert(context != null && variables != null);
            // One key per requested name, in the same order, fetched in a single batch call.
            DefinitionKey[] keys = new DefinitionKey[variables.length];
            for(int ii=0; ii<keys.length; ii++) {
                keys[ii] = new DefinitionKey(variables[ii], Factory.DEF_TYPE);
            }
            Definition[] defs =
                context.getPluginContext().getDefinitionService().getDefinitions(keys);
            FlashboardVariable[] retval = new FlashboardVariable[defs.length];
            // arraycopy checks each element at run time; any definition that is not a
            // FlashboardVariable makes the copy fail with ArrayStoreException.
            System.arraycopy(defs, 0, retval, 0, defs.length);
            // The parsing of variable groupby field has be done separately
            // for the variables obtained from the cache.
            ARServerUser admin = context.getAdminContext();
            // Each returned variable reparses its group-by text with the same admin connection,
            // replacing its fields and fieldObjs.
            for(int ii=0; ii<retval.length; ii++) {
                retval[ii].parseGroupByFieldList(admin);
            }
            return retval;
        } catch(IOException ioe) {
            throw new GoatException(3614, ioe, /*insert=*/new String[0]);
        } catch(NoPermissionException npe) {
            throw new GoatException(3614, npe, /*insert=*/new String[0]);
        }
    }

    /**
     * Implementation of the factory to create flashboard variables
     * is registered with the plugin framework.
     *
     */
    public static class Factory implements DefinitionFactory
    {
        /**
         * Type name that pairs DefinitionKeys with this factory; getInstance and getInstances
         * build their keys with it.
         */
        public static final String DEF_TYPE = "VARIABLE";

        public Definition createFromStream(PluginContext pc,
                                           DefinitionKey key,
                                           InputStream is)
            throws IOException
        {
            // Both entry points wrap their input in an InputSource and share create.
            InputSource iso = new InputSource(is);
            return create(iso, (ARPluginContextEX)pc, key.getName());

        }
        public Definition createFromString(PluginContext pc,
                                           DefinitionKey key,
                                           String str)
            throws IOException
        {
            InputSource is = new InputSource(new StringReader(str));
            return create(is, (ARPluginContextEX)pc, key.getName());
        }

        private FlashboardVariable create(InputSource is, ARPluginContextEX apc, String name)
            throws IOException
        {
            try {
                // External general and parameter entities are switched off on the factory before
                // the parser is built, so entity references to outside resources are not fetched.
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // do not resolve external entities
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser sp = spf.newSAXParser();
                // The server name comes from the plugin context's server user object. That call
                // can raise AuthenticationException, which is mapped below like the parse errors.
                FlashboardVariable fv = new FlashboardVariable(((ARServerUser)apc.getServerUserObject()).getServer());
                // fv.new DH binds the handler to this new instance, so its setters fill fv while
                // the document is read. The parser is passed along so nested handlers can swap
                // themselves in.
                sp.parse(is, fv.new DH(sp));
                return fv;
            } catch(SAXException se) {
                // Each failure is rethrown as an IOException that carries the original as its
                // cause, as the DefinitionFactory signatures require.
                throw (IOException)
                    new IOException(se.getLocalizedMessage()).initCause(se);
            } catch(ParserConfigurationException pce) {
                throw (IOException)
                    new IOException(pce.getLocalizedMessage()).initCause(pce);
            } catch(AuthenticationException ae) {
                throw (IOException)
                    new IOException(ae.getLocalizedMessage()).initCause(ae);
            }

        }
    }

    /**
     * Top-level SAX handler. It reacts only to element starts and reads everything from
     * attributes, ignoring text content and unknown elements.
     */
    private class DH extends DefaultHandler
    {
        private SAXParser mParser;
        private DH(SAXParser parser) {
            mParser = parser;
        }

        @Override
        public void startElement(String uri,
                                 String localName,
                                 String qName,
                                 Attributes attributes)
            throws SAXException
        {
            // The variable element carries identity and query. A missing guid falls back to the
            // name, so the id equals the name in that case.
            if("variable".equals(qName)) {
                setName(attributes.getValue("name"));
                String guid = attributes.getValue("guid");
                if(guid == null)
                    guid = getName();
                setID(guid);
                setForm(attributes.getValue("form"));
                setFormView(attributes.getValue("vui"));
                // setQuery also sets queryObj to null, so parsed variables start without a
                // qualifier object.
                setQuery(attributes.getValue("qual"));
                setEventType(attributes.getValue("eventtype"));
            } else if("operation".equals(qName)) {
                setOperation(attributes.getValue("type"));
                setExpression(attributes.getValue("expression"));
                // maintain backwards compatibility wrt groupbyfields while accepting new style groupby names
                String val = attributes.getValue("primarygroupby");
                // A primary value that is missing, empty or "0" means no grouping and stores an
                // empty group-by string. The secondary is added only after a primary, under the
                // same rule. Example: primarygroupby="Status" with secondarygroupby="7" gives
                // "'Status';'7'".
                if (val != null && val.length() > 0 && !"0".equals(val)) {
                    StringBuilder sb = new StringBuilder();
                    String sg;
                    sb.append('\'').append(val).append('\'');
                    // Add secondary group by field also, if available
                    if((sg = attributes.getValue("secondarygroupby")) != null && sg.length() > 0 && !"0".equals(sg)){
                        sb.append(";'").append(sg).append('\'');
                    }
                    setGroupByFields(sb.toString());
                } else {
                    setGroupByFields("");
                }
            } else if("history".equals(qName)) {
                setCollectHistory(attributes.getValue("enable"));
                // A ScheduleParser is installed only when collection is enabled. With enable="0"
                // the nested params element reaches DH, which ignores it.
                if(getCollectHistory()) {
                    new ScheduleParser(mParser);
                }
            } else if("summary".equals(qName)) {
                setCollectSummary(attributes.getValue("enable"));
                if(getCollectSummary()) {
                    new ScheduleParser(mParser);
                }
            } else if ("sort".equals(qName)) {
                // These setters parse strictly; see setSortType.
                setSortType(attributes.getValue("type"));
                setSortOrder(attributes.getValue("order"));
                setSortAttribute(attributes.getValue("sortattribute"));
                setIsAttribEnum(attributes.getValue("attributeenum"));
            }
        }
    }

    /**
     * Provide parsing of "historyparams" and "summaryparams" elements.
     *
     */
    private class ScheduleParser extends DefaultHandler
    {
        private SAXParser mParser;
        /**
         * Constructing one is enough to activate it: it saves the reader's current handler and
         * installs itself, which is why DH discards the new object.
         */
        private ScheduleParser(SAXParser parser)
            throws SAXException
        {
            mParser = parser;
            mPrevHandler = parser.getXMLReader().getContentHandler();
            parser.getXMLReader().setContentHandler(this);
        }

        @Override
        public void startElement(String uri,
                                 String localName,
                                 String qName,
                                 Attributes attributes)
            throws SAXException
        {
            boolean isHist;
            // Either params element is accepted whichever parent installed this handler; the
            // element name alone decides between the history and summary schedule.
            if((isHist = "historyparams".equals(qName)) ||
               "summaryparams".equals(qName)) {
                try {
                    // Missing numeric attributes become 0 through parseInt, while hours and
                    // weekdays are passed as raw strings to Schedule's own parsers.
                    int sctype = parseInt(attributes.getValue("type"));
                    int freq = parseInt(attributes.getValue("frequency"));
                    int[] hours = Schedule.parseHours(attributes.getValue("hours"));
                    int[] days = Schedule.parseDays(attributes.getValue("weekdays"));
                    int monthday = parseInt(attributes.getValue("monthday"));
                    int week = parseInt(attributes.getValue("week"));
                    int month = parseInt(attributes.getValue("month"));
                    // Argument order is week, month, then monthday, which differs from the order
                    // the attributes are read above.
                    Schedule schedule = Schedule.parse(sctype, freq, hours, days, week, month, monthday);
                    if(isHist) {
                        setSchedule(schedule);
                    } else {
                        setSummarySchedule(schedule);
                    }
                } catch(OutOfRangeException oore) {
                    // Range and parse failures become SAXExceptions with the cause kept, and
                    // create then turns them into IOException.
                    throw (SAXException)
                        new SAXException(oore.getLocalizedMessage()).initCause(oore);
                } catch(ParseException pe) {
                    throw (SAXException)
                        new SAXException(pe.getLocalizedMessage()).initCause(pe);
                }
            }
        }
        /**
         * Control returns to the saved handler at the first end tag seen, normally the params
         * element's own, so the closing history or summary tag goes back to DH.
         */
        @Override
        public void endElement(String uri,
                               String localName,
                               String qName)
            throws SAXException
        {
            // restore the previous content handler
            mParser.getXMLReader().setContentHandler(mPrevHandler);

        }
        /**
         * Handler that was active before this one; restored in endElement.
         */
        private ContentHandler mPrevHandler;
        private Schedule mSchedule;

    }


    /**
     * Left operands for the lookup qualifier in findVariableFormEntry: one compares the guid
     * field, the other the name field.
     */
    private static final ArithmeticOrRelationalOperand GUI_FIELD_OPERAND =
        new ArithmeticOrRelationalOperand(OperandType.FIELDID, FormConstants.GUI_FIELD_ID);

    private static final ArithmeticOrRelationalOperand NAME_FIELD_OPERAND =
        new ArithmeticOrRelationalOperand(OperandType.FIELDID, FormConstants.NAME_FIELD_ID);

    /**
     * Positions into VAR_FIELDS_TO_GET. Each index must match the array's order, so adding or
     * moving a field means updating both.
     */
    private static final int NAME_IDX      = 0;
    private static final int GUID_IDX      = 1;
    private static final int FORM_IDX      = 2;
    private static final int FORM_VIEW_IDX = 3;
    private static final int QUERY_IDX     = 4;
    private static final int OPERATION_IDX = 5;
    private static final int GB_FIELDS_IDX = 6;
    private static final int EXPRESSION_IDX = 7;
    private static final int COLLECT_HISTORY_IDX = 8;

    private static final int SCHEDULE_TYPE_IDX = 9;
    private static final int FREQUENCY_IDX = 10;
    private static final int HOD_IDX = 11;
    private static final int DOW_IDX = 12;
    private static final int DOM_IDX = 13;
    private static final int WOM_IDX = 14;
    private static final int MOY_IDX = 15;

    private static final int COLLECT_SUMMARY_IDX = 16;

    private static final int SUMM_SCHEDULE_TYPE_IDX = 17;
    private static final int SUMM_FREQ_IDX = 18;
    private static final int SUMM_HOD_IDX = 19;
    private static final int SUMM_DOW_IDX = 20;
    private static final int SUMM_DOM_IDX = 21;
    private static final int SUMM_WOM_IDX = 22;
    private static final int SUMM_MOY_IDX = 23;


    /**
     * Field ids fetched for a variable-form entry, 24 in all. The trailing comments name each one,
     * and the *_IDX constants select them.
     */
    private static final int[] VAR_FIELDS_TO_GET = {
        FormConstants.NAME_FIELD_ID,                  // name
        FormConstants.GUI_FIELD_ID,        // GUID
        FormConstants.VAR_FORM_FORM_FIELD_ID,              // form
        FormConstants.VAR_FORM_FORM_VIEW_FIELD_ID,              // formview
        FormConstants.VAR_FORM_QUERY_FIELD_ID,      // qual
        FormConstants.VAR_FORM_OPERATION_FIELD_ID,      // operation
        FormConstants.VAR_FORM_FIELDS_FIELD_ID,              // gb fields
        FormConstants.VAR_FORM_EXPRESSION_FIELD_ID,              // expression
        FormConstants.VAR_FORM_COLLECT_HISTORY_FIELD_ID,        // collect history
        FormConstants.VAR_FORM_SCHEDULE_TYPE_FIELD_ID,    // schedule type
        FormConstants.VAR_FORM_FREQUENCY_FIELD_ID,       // frequency
        FormConstants.VAR_FORM_HOURS_OF_DAY_FIELD_ID,         // hour of day
        FormConstants.VAR_FORM_DAYS_OF_WEEK_FIELD_ID,        // day of week
        FormConstants.VAR_FORM_DAY_OF_MONTH_FIELD_ID,        // day of month
        FormConstants.VAR_FORM_WEEK_OF_MONTH_FIELD_ID,         // week of month
        FormConstants.VAR_FORM_MONTH_OF_YEAR_FIELD_ID,        // month of year

        FormConstants.VAR_FORM_COLLECT_SUMMARY_FIELD_ID,        // collect summary
        FormConstants.VAR_FORM_SUMMARY_TYPE_FIELD_ID,    // summary schedule type
        FormConstants.VAR_FORM_SUMMARY_FREQUENCY_FIELD_ID,       // summary frequency
        FormConstants.VAR_FORM_SUMMARY_HOUR_OF_DAY_FIELD_ID,         // summary hour of day
        FormConstants.VAR_FORM_SUMMARY_DAY_OF_WEEK_FIELD_ID,        // summary day of week
        FormConstants.VAR_FORM_SUMMARY_DAY_OF_MONTH_FIELD_ID,        // summary day of month
        FormConstants.VAR_FORM_SUMMARY_WEEK_OF_MONTH_FIELD_ID,         // summary week of month
        FormConstants.VAR_FORM_SUMMARY_MONTH_OF_YEAR_FIELD_ID        // summary month of year
    };

    /**
     * Two synchronized soft caches, one for name lookups and one for id lookups, keyed by the
     * strings built in getVariable.
     */
    private static final SoftCache MARVarNameToVarCache =
        SoftCache.synchronizedCache(new SoftCache());
    private static final SoftCache MARVarIDToVarCache =
        SoftCache.synchronizedCache(new SoftCache());

    /**
     * Package-level lookup by guid, with the same caching and error mapping as the name path.
     */
    static FlashboardVariable getInstanceByID(ARServerUser admin, String id) throws GoatException
    {
        return getVariable(admin, id, true);
    }
    private static FlashboardVariable getVariable(final ARServerUser admin,
                                                  final String variable,
                                                  final boolean variableIsID)
        throws GoatException
    {
        FlashboardVariable fbVariable = null;
        try {
            // The key joins a prefix for the lookup kind, the name or id, and the server name,
            // e.g. "VName:" + "Backlog" + "srv1" gives "VName:Backlogsrv1". intern returns one
            // shared String per distinct key, so the block below serialises loads of the same
            // variable on the same server while other keys proceed.
            String key = variableIsID ?
                ("VID:"+variable+admin.getServer()).intern() :
                ("VName:"+variable+admin.getServer()).intern();
            synchronized (key) {
                fbVariable = (FlashboardVariable) (variableIsID ?
                                                   MARVarIDToVarCache.get(key) :
                                                   MARVarNameToVarCache.get(key));

                // The entry is rebuilt when it is absent or older than the configured cache update
                // interval; see reload.
                if (fbVariable == null || reload(fbVariable))
                {
                    Entry entry = findVariableFormEntry(admin, variable, variableIsID);
                    if (entry == null) {
                        throw new GoatException(3614);
                    }
                    fbVariable = new FlashboardVariable(admin.getServer());

                    // the entry values are looked up by the field ids in VAR_FIELDS_TO_GET
                    fbVariable.setName(extractString(entry, VAR_FIELDS_TO_GET[NAME_IDX]));
                    fbVariable.setID(extractString(entry, VAR_FIELDS_TO_GET[GUID_IDX]));
                    fbVariable.setForm(extractString(entry, VAR_FIELDS_TO_GET[FORM_IDX]));
                    fbVariable.setFormView(extractString(entry, VAR_FIELDS_TO_GET[FORM_VIEW_IDX]));
                    fbVariable.setQuery(extractString(entry, VAR_FIELDS_TO_GET[QUERY_IDX]));

                    // The operation is stored one above the form's value, as in the XML path.
                    int operation = extractOperation(entry);
                    fbVariable.setOperation(operation);

                    String gbString=extractString(entry, VAR_FIELDS_TO_GET[GB_FIELDS_IDX]);
                    // The group-by text is resolved to ids and Field objects right away with the
                    // same admin connection.
                    fbVariable.setGroupByFields(gbString, admin);

                    fbVariable.setExpression(extractString(entry, VAR_FIELDS_TO_GET[EXPRESSION_IDX]));
                    fbVariable.setCollectHistory(extractBoolean(entry, VAR_FIELDS_TO_GET[COLLECT_HISTORY_IDX]));
                    // Summary settings are read only when history is collected. Otherwise
                    // collectSummary keeps its constructor value false and summaryType stays 0.
                    if (fbVariable.getCollectHistory()) {
                        fbVariable.setSchedule(extractSchedule(entry));
                        fbVariable.setCollectSummary(extractBoolean(entry, VAR_FIELDS_TO_GET[COLLECT_SUMMARY_IDX]));
                        fbVariable.setSummaryType(extractInt(entry, VAR_FIELDS_TO_GET[SUMM_SCHEDULE_TYPE_IDX]));
                        if (fbVariable.getCollectSummary()) {
                            fbVariable.setSummarySchedule(extractSummarySchedule(entry));
                        }
                    }
                    // The new instance is stored in both caches under the key built above.
                    MARVarNameToVarCache.put(key, fbVariable);
                    MARVarIDToVarCache.put(key, fbVariable);
                }
            }
        } catch(GoatException e) {
            // Every GoatException raised in the try, including the 3614 from a failed lookup, is
            // logged and replaced by GoatException 3600.
            mLog.log(Level.SEVERE,
                     "Exception occured while creating variable", e);
            throw new GoatException(3600);
        }
        return fbVariable;
    }

    private static boolean reload(FlashboardVariable fv)
    {
        // Age is measured from mLastCheckedTime in milliseconds. Example: with an interval of
        // 60000 and an instance created 90000 ms ago, 90000 > 60000, so the cache entry is
        // rebuilt.
        return (System.currentTimeMillis() - fv.mLastCheckedTime) >
            Configuration.getInstance().getCacheUpdateInterval();
    }

    private static String getVarSchema(ARServerUser admin)
        throws ARException
    {
        // Resolves the variable form's schema name through SchemaKeyFactory, keyed on the form's
        // unique field id.
        return SchemaKeyFactory.getInstance().getSchemaKey(
             admin, new int[]{FormConstants.VAR_FORM_UNIQUE_FIELD_ID});
    }
    private static Entry findVariableFormEntry(ARServerUser admin,
                                              String val,
                                              boolean valueIsID)
        throws GoatException
    {
        try {
            String schema = getVarSchema(admin);
            // Builds the qualification field = value, comparing the guid field for id lookups and
            // the name field otherwise.
            ArithmeticOrRelationalOperand opValue = new ArithmeticOrRelationalOperand(new Value(val));
            QualifierInfo qualifier = new QualifierInfo(
                    new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                                                (valueIsID ? GUI_FIELD_OPERAND : NAME_FIELD_OPERAND),
                                                opValue));

            List<Entry> entries = admin.getListEntryObjects(schema,
                                                            qualifier,
                                                            0, 0, new ArrayList<>(),
                                                            VAR_FIELDS_TO_GET,
                                                            false, null);

            // Exactly one match is required. Zero matches, or several such as a name used twice,
            // raise GoatException 3614.
            if (entries == null || entries.size()!=1) {
                mLog.fine(((entries == null ) ? 0 : entries.size()) + "Number of entries found for " + val);
                throw new GoatException(3614);
            } else {
                return entries.get(0);
            }
        } catch(ARException are) {
            // Server API failures are wrapped in a GoatException.
            throw new GoatException(are);
        }
    }

    private static int extractOperation(Entry entryItems)
    {
        // Example: a stored operation value of 2 yields 3, matching setOperation(String).
        return 1+extractInt(entryItems, VAR_FIELDS_TO_GET[OPERATION_IDX]);
    }
    private static boolean extractBoolean(Entry entryItems, int fieldId)
    {
         // Integer and Long values count as true when non-zero, while a missing field or any other
         // value type gives false. Example: Integer 1 becomes 1L and returns true.
         Value value = (Value) entryItems.get(fieldId);

         if(value == null){
             return false;
         }

         Long flag = new Long("0");

         if(value.getValue() instanceof Integer)
         {
             flag = (long) ((Integer)value.getValue()).intValue();
         }
         else
         {
             if(value.getValue() instanceof Long)
             {    //it should be long
                 flag = (Long) value.getValue();
             }
         }

         if (flag == null)
         {
             return false;
         }
         else
         {
             return (flag.longValue() == 0) ? false : true;
         }

     }
    /**
     * Returns the string extracted from the entry.
     *
     * @param entry the entry from which to extract the string
     * @param fieldId the id of the field from which to pull the data
     * @return the string, or an empty string if the field or its value is missing
     */
    private static String extractString(Entry entry, int fieldId)
    {
        Value value = (Value) entry.get(fieldId);
        if (value == null)
        {
            return "";
        }

        // A missing field and a null value both yield "", so callers such as setQuery and
        // setGroupByFields never receive null from here.
        String tmp = (String) value.getValue();

        if( tmp == null )
        {
            tmp = "";
        }
        return tmp;
    }
    private static int extractInt(Entry entry, int fieldId)
    {

        Value value = (Value) entry.get(fieldId);
        if (value == null)
        {
            return 0;
        }

        // Any Number is narrowed with intValue, and a missing field or null value gives 0, so
        // absent schedule parts read as zero.
        Number number = (Number) value.getValue();
        if( number == null )
        {
            return 0;
        }

        return number.intValue();
    }
    private static Schedule extractSchedule(Entry entryItems)
            throws GoatException
    {
        try {
            // Builds the history schedule from indexes 9 to 15. Hours and days are read as raw
            // strings for Schedule's parsers, and failures are logged and reported as
            // GoatException 3600.
            int sctype = extractInt(entryItems, VAR_FIELDS_TO_GET[SCHEDULE_TYPE_IDX]);
            int freq = extractInt(entryItems, VAR_FIELDS_TO_GET[FREQUENCY_IDX]);
            int[] hours = Schedule.parseHours(
                (String)((Value)entryItems.get(VAR_FIELDS_TO_GET[HOD_IDX])).getValue());
            int[] days = Schedule.parseDays(
                (String)((Value)entryItems.get(VAR_FIELDS_TO_GET[DOW_IDX])).getValue());
            int monthday = extractInt(entryItems, VAR_FIELDS_TO_GET[DOM_IDX]);
            int week = extractInt(entryItems, VAR_FIELDS_TO_GET[WOM_IDX]);
            int month = extractInt(entryItems, VAR_FIELDS_TO_GET[MOY_IDX]);
            return Schedule.parse( sctype, freq, hours, days, week, month, monthday );
        } catch(OutOfRangeException oore) {
            mLog.log(Level.SEVERE,
                     "Exception occured while creating variable", oore);
            throw new GoatException(3600);
        } catch(ParseException pe) {
            mLog.log(Level.SEVERE,
                     "Exception occured while creating variable", pe);
            throw new GoatException(3600);
        }
    }
    private static Schedule extractSummarySchedule(Entry entryItems)
            throws GoatException
    {
        try {
            // Same steps as extractSchedule, using the summary indexes 17 to 23; the summary type
            // at index 17 also feeds setSummaryType in getVariable.
            int sctype = extractInt(entryItems, VAR_FIELDS_TO_GET[SUMM_SCHEDULE_TYPE_IDX]);
            int freq = extractInt(entryItems, VAR_FIELDS_TO_GET[SUMM_FREQ_IDX]);
            int[] hours = Schedule.parseHours(
                (String)((Value)entryItems.get(VAR_FIELDS_TO_GET[SUMM_HOD_IDX])).getValue());
            int[] days = Schedule.parseDays(
                (String)((Value)entryItems.get(VAR_FIELDS_TO_GET[SUMM_DOW_IDX])).getValue());
            int monthday = extractInt(entryItems, VAR_FIELDS_TO_GET[SUMM_DOM_IDX]);
            int week = extractInt(entryItems, VAR_FIELDS_TO_GET[SUMM_WOM_IDX]);
            int month = extractInt(entryItems, VAR_FIELDS_TO_GET[SUMM_MOY_IDX]);
            return Schedule.parse( sctype, freq, hours, days, week, month, monthday );
        } catch(OutOfRangeException oore) {
            mLog.log(Level.SEVERE,
                     "Exception occured while creating variable", oore);
            throw new GoatException(3600);
        } catch(ParseException pe) {
            mLog.log(Level.SEVERE,
                     "Exception occured while creating variable", pe);
            throw new GoatException(3600);
        }
    }
}
