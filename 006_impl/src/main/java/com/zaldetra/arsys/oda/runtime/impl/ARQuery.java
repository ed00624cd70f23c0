/*
 * Runs an ODA query against an AR server through the ARServerUser passed in. prepare reads a
 * properties-style query text into a form, field ids, sort pairs, a raw qualification and an
 * optional entry-id list, and registers every [param:name] placeholder with parameterMetaData for
 * the typed setters to fill. setAppContext may supply a nested map whose form, qualification,
 * result list, view id and entry limits take precedence, so it must be called before prepare for
 * its result list to count. getMetaData builds and caches column definitions, and executeQuery
 * builds the final qualification, fetches entries in pages or id chunks, rewrites a few field
 * values and wraps them in an ARResultSet. The user's impersonation is cleared after every
 * execute.
 */
package com.zaldetra.arsys.oda.runtime.impl;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DateInfo;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldCriteria;
import com.zaldetra.arsys.api.FormType;
import com.zaldetra.arsys.api.GroupInfo;
import com.zaldetra.arsys.api.OutputInteger;
import com.zaldetra.arsys.api.ProcessResult;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.ServerInfoMap;
import com.zaldetra.arsys.api.SortInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.SortSpec;
import org.eclipse.datatools.connectivity.oda.spec.QuerySpecification;

/**
 * Holds per-query state across prepare, the parameter setters and executeQuery. metaData is built
 * once and reused, so fields read by a later prepare do not change the columns already built.
 */
public class ARQuery implements IQuery {

	/**
	 * Upper bound for the id chunk size in result-list mode; executeQuery may lower it to the
	 * server page size or to the number of ids.
	 */
	private static final int MAX_ENTRIES = 100; // HARD-CODED

	/**
	 * Returned by getMaxRows in place of an unset limit of 0.
	 */
	private static final int AR_RETRIEVE_ALL_ENTRIES = 999999999;
	private static final String AR_SYSTEM_APP_CONTEXT = "AR_SYSTEM_APP_CONTEXT";

	/**
	 * Range of the leading digit that isEncodedQualification accepts; the value is the character
	 * minus '0'.
	 */
	private static final int MAX_AR_COND_OP_CODE = 5;
	private static final int MIN_AR_COND_OP_CODE = 0;

	/**
	 * Keys read from the query-text properties, from the app-context map, or from both;
	 * QUALIFICATION, FORM, RESULTLIST and VIEW are looked up in both places.
	 */
	private static final String QUALIFICATION = "qualification";
	private static final String FORM = "form";
	private static final String FIELDS = "fields";
	private static final String SORTINFO = "sortInfo";
	private static final String RESULTLIST = "resultList";
	private static final String MAXONSCREENENTRIES = "maxonscreenentries";
	private static final String MAX_ENTRIES_IN_FILE_REPORT = "maxEntriesInFileReport";
	private static final String OVERRIDE_QUALIFICATION = "overrideQualification";
	private static final String VIEW = "vuiId";

	/**
	 * 0 means unset, in which case getMetaData asks the server through getVuiId; the query text or
	 * the app context can set it, and whichever runs last wins.
	 */
	private int vuiId = 0;
	/**
	 * Comma-separated entry ids; when non-empty, executeQuery fetches exactly these entries
	 * instead of running the qualification, unless the app context names a different form.
	 */
	private String resultList = null;
	private int maxRows;
	private final ARServerUser context;
	private ARResultSetMetaData metaData;
	/**
	 * Rebuilt by populateQualification on each execute in qualification mode; set to null when it
	 * formats to a trivial 1=1 so the server is queried without one.
	 */
	private QualifierInfo qualification;
	private List<SortInfo> sortList;
	private final List<Integer> fields = new ArrayList<>();
	private String form;
	private final ARParameterMetaData parameterMetaData = new ARParameterMetaData();
	private HashMap<?, ?> appContextInfo = null;
	private String maxRecordString;
	/**
	 * Persists across calls: it keeps its last value when the app context carries no override
	 * flag.
	 */
	private boolean isOverrideQualification = true;
	/**
	 * Raw qualification text still holding its [param:] placeholders, so clearInParameters can
	 * register them again and each execute can substitute fresh values.
	 */
	private String propQual;
	/**
	 * Kept after prepare so getMetaData can read the Field-<id> fallback definitions.
	 */
	private final Properties inProps = new Properties();
	/**
	 * Group list loaded once on first use by getGroupName and reused for every later row and
	 * execute.
	 */
	private List<GroupInfo> groups = null;
	/**
	 * Set by cancel; only the result-list fetch loop checks it.
	 */
	private boolean cancel = false;

	/**
	 * Field ids used by getGroupForm and getRolesForm to find the group and role forms, and by the
	 * lookup qualifiers and name reads in executeQuery.
	 */
	public static final int GROUP_ID = 106;
	public static final int GROUP_NAME = 105;
	public static final int GROUP_TYPE = 107;
	public static final int ROLE_ID = 1702;
	public static final int ROLE_NAME = 1701;
	public static final int APPLICATION_NAME = 1700;
	public static final int LOGIN_NAME = 101;

	/**
	 * The same server user serves every call; executeQuery clears its impersonated user when it
	 * finishes.
	 */
	public ARQuery(final ARServerUser context) {
		this.context = context;
	}

	@Override
	public void prepare(final String queryText) throws OdaException {
		// Null or empty text leaves all state from earlier calls untouched.
		if (null != queryText && queryText.length() > 0) {
			parseQueryText(queryText);
		}
	}

	/**
	 * Reads text such as form=F, fields=1,8,15 and sortInfo=3,1;7,0 as java.util.Properties. The
	 * field list is cleared and rebuilt, but sortList is replaced only when sortInfo is non-empty,
	 * so an earlier sort order otherwise remains.
	 */
	private void parseQueryText(final String queryText) throws OdaException {

		try {
			inProps.load(new StringReader(queryText));
		} catch (final IOException e) {
			throw new OdaException("Unable to parse query information");
		}
		// Reads appContextInfo, so a result list from the app context applies only if
		// setAppContext ran before prepare.
		populateResultList(inProps);
		form = inProps.getProperty(FORM);
		propQual = inProps.getProperty(QUALIFICATION);
		if (null != inProps.getProperty(VIEW)) {
			// A non-numeric view id throws NumberFormatException out of prepare.
			vuiId = Integer.parseInt(inProps.getProperty(VIEW));
		}

		// Registers placeholders now so parameter metadata and the setters can find them before
		// execution.
		parseParameters(propQual);

		final String fieldString = inProps.getProperty(FIELDS);
		final String sortString = inProps.getProperty(SORTINFO);

		fields.clear();
		final String[] fieldSplit = fieldString.split(",");
		// Empty pieces are skipped, so "1,,8," yields the ids 1 and 8 in that order.
		for (final String fieldIdString : fieldSplit) {
			if (null != fieldIdString && fieldIdString.length() > 0) {
				fields.add(Integer.parseInt(fieldIdString));
			}
		}
		if (sortString != null && sortString.length() > 0) {
			final String[] sortSplit = sortString.split(";");
			sortList = new ArrayList<>();
			sortList.clear();
			for (final String sortInfoStr : sortSplit) {
				if (sortInfoStr != null && sortInfoStr.length() > 0) {
					final String[] sortInfoSplit = sortInfoStr.split(",");
					// A piece without a comma, such as "3", adds no sort entry.
					if (sortInfoSplit.length >= 2) {
						int sortDir = Integer.parseInt(sortInfoSplit[1]);
						// Direction 0 becomes 2, and any value other than 1 or 2 becomes 1;
						// "3,1;7,0;5,9" yields (3,1), (7,2) and (5,1).
						if (sortDir == 0)
							sortDir = 2;
						if (sortDir != 1 && sortDir != 2) {
							sortDir = 1;
						}
						final SortInfo sort = new SortInfo(Integer.parseInt(sortInfoSplit[0]), sortDir);
						sortList.add(sort);
					}
				}
			}
		}
	}

	/**
	 * Builds the always-true qualifier 1 = 1 from two constant values; used when there is no
	 * qualification text, and executeQuery later recognises its formatted forms and drops it.
	 */
	private QualifierInfo getAllQualifier() {
		final ArithmeticOrRelationalOperand left = new ArithmeticOrRelationalOperand(new Value(1));
		final ArithmeticOrRelationalOperand right = new ArithmeticOrRelationalOperand(new Value(1));
		final QualifierInfo qualInfo = new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, left, right));
		return qualInfo;
	}

	/**
	 * Picks the qualification from three sources. If the app context names a form that differs
	 * from the query's own form, or the query has no form, the query text is used with its
	 * parameters replaced. Otherwise an app-context qualification is used alone when the override
	 * flag is set, or is ANDed with the query text. Without either of these, the query text alone
	 * is used.
	 */
	private void populateQualification(final String form, String propQual) throws ARException {
		String form_prop = form;
		final String qualificationString = propQual;
		String newQualString = null;
		String formFromAC = null;
		if (appContextInfo != null) {
			formFromAC = (String) appContextInfo.get(FORM);
			newQualString = (String) appContextInfo.get(QUALIFICATION);
			final Object overrideQ = appContextInfo.get(OVERRIDE_QUALIFICATION);
			// The override flag may arrive as a Boolean, as the string "true" or "1", or as the
			// Integer 1; any other string or integer clears it, and other types leave it
			// unchanged.
			if (overrideQ instanceof Boolean) {
				isOverrideQualification = (Boolean) overrideQ;
			} else if (overrideQ instanceof String) {
				if ("true".equals(overrideQ) || "1".equals(overrideQ)) {
					isOverrideQualification = true;
				} else {
					isOverrideQualification = false;
				}
			} else if (overrideQ instanceof Integer) {
				if (1 == ((Integer) overrideQ).intValue()) {
					isOverrideQualification = true;
				} else {
					isOverrideQualification = false;
				}
			}
			// When the app context carries a qualification but no form, a query with a form is
			// forced into AND mode here, because equals(null) is false.
			if (null != form_prop && !(form_prop.equals(formFromAC))) {
				isOverrideQualification = false;
			}
		}
		if (null != formFromAC && (null == form || !form.equals(formFromAC))) {
			propQual = replaceParameters(propQual);
			qualification = getQualificationFromString(propQual);
		} else if (null != newQualString && newQualString.length() > 0) {

			// The app-context text is parsed as it stands; only the query's own text goes through
			// replaceParameters.
			if (isOverrideQualification) {
				qualification = getQualificationFromString(newQualString);
			} else { // if Qualification and new QualifierInfo both are non null
						// then AND both of them
						// get Qual from property panel
				QualifierInfo qualLeft = getQualificationFromString(newQualString);
				QualifierInfo qualRight = null;

				// check if not null and replace [Param: ]
				if (qualificationString != null && qualificationString.length() > 0) {
					propQual = replaceParameters(propQual);
					qualRight = getQualificationFromString(propQual);
				}
				// if both non null AND both
				if (qualLeft != null && qualRight != null) {
					qualification = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, qualLeft, qualRight);
				} else if (qualLeft != null && qualRight == null) {
					qualification = qualLeft;
				} else if (qualLeft == null && qualRight != null) {
					qualification = qualRight;

				} else {
					qualification = getAllQualifier();
				}

			}

		} else {
			propQual = replaceParameters(propQual);
			qualification = getQualificationFromString(propQual);
		}

	}

	/**
	 * Null text gives 1 = 1. Text that isEncodedQualification accepts is decoded directly, and any
	 * other text is parsed against the field list of the query's own form, even when the text came
	 * from the app context.
	 */
	private QualifierInfo getQualificationFromString(final String qualString) throws ARException {
		QualifierInfo qualLeft = null;
		if (null != qualString) {
			if (!isEncodedQualification(qualString)) {
				final List<Field> fieldObjects = context.getListFieldObjects(getForm());
				qualLeft = context.parseQualification(qualString, fieldObjects, null, 0);
			} else {
				qualLeft = context.decodeQualification(qualString);
			}
		} else {
			qualLeft = getAllQualifier();
		}
		return qualLeft;
	}

	/**
	 * A non-empty app-context result list wins over the one in the query text.
	 */
	private void populateResultList(final Properties inProps) {
		String acResultList = null;
		if (appContextInfo != null) {
			acResultList = (String) appContextInfo.get(RESULTLIST);
		}

		if (acResultList != null && acResultList.length() > 0) {
			resultList = acResultList;
		} else {
			resultList = inProps.getProperty(RESULTLIST);
		}

	}

	@Override
	public void setAppContext(final Object context) throws OdaException {
		if (null != context && context instanceof HashMap) {
			final HashMap<?, ?> map = (HashMap<?, ?>) ((HashMap<?, ?>) context).get(AR_SYSTEM_APP_CONTEXT);
			if (null != map) {
				appContextInfo = (HashMap<?, ?>) map;

				if (null != appContextInfo.get(VIEW)) {
					vuiId = (Integer) appContextInfo.get(VIEW);
				}

			}
		}
	}

	/**
	 * Asks the server for a form's view id by running an active-link process command with four
	 * arguments: the form name in double quotes and the locale, which defaults to en_US. The
	 * command output is parsed as an integer, and only an ARException maps to 0.
	 */
	public static int getVuiId(final ARServerUser user, final String formName, String localeName) {
		try {
			if (localeName != null && !localeName.isEmpty()) {
				// Nothing to do, all valid
			} else {
				localeName = "en_US";
			}

			final ArrayList<Value> paramList = new ArrayList<>();
			paramList.add(new Value(36));
			paramList.add(new Value("\"" + formName + "\""));
			paramList.add(new Value("3"));
			paramList.add(new Value(localeName));

			final ProcessResult pr = user.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, 0, 0,
					new Timestamp(0), null, paramList);
			return new Integer(pr.getOutput());
		} catch (final ARException e) {
			return 0;
		}
	}

	@Override
	public void close() throws OdaException {
		// does nothing

	}

	@Override
	public IResultSetMetaData getMetaData() throws OdaException {
		try {
			if (null == metaData) {
				final List<Integer> fieldArray = new ArrayList<>();
				fieldArray.addAll(this.fields);
				if (fields.contains(15) && !fieldArray.contains(7)) {
					fieldArray.add(7);
				}
				final int[] fieldList = new int[fieldArray.size()];
				for (int i = 0; i < fieldArray.size(); i++) {
					fieldList[i] = fieldArray.get(i).intValue();
				}
				// A view id from the query text or app context avoids this server call.
				if (vuiId == 0) {
					vuiId = getVuiId(context, getForm(), context.getLocale());
				}
				final FieldCriteria fieldCriteria = new FieldCriteria();
				fieldCriteria.setPropertiesToRetrieve(FieldCriteria.NAME | FieldCriteria.DATATYPE | FieldCriteria.LIMIT
						| FieldCriteria.OPTION | FieldCriteria.DISPLAY_INSTANCE_LIST);
				final List<Field> fields = context.getListFieldObjects(getForm(), fieldList, fieldCriteria);
				metaData = new ARResultSetMetaData(getForm(), fields, vuiId);

				// Each field the server did not return can be restored from a property Field-<id>
				// of the form type::name; Field-9=4::Notes adds field 9 with type 4 and name Notes
				// at the position of 9 in the request list.
				if (null != fields && fields.size() < fieldList.length) {
					// some field has been filtered out.
					final List<Integer> missingFields = new ArrayList<>();
					for (final int fieldId : fieldList) {
						missingFields.add(fieldId);
					}
					for (final Field field : fields) {
						if (missingFields.contains(field.getFieldID())) {
							missingFields.remove(Integer.valueOf(field.getFieldID()));
						}
					}
					if (null != inProps) {
						int delimeter = -1;
						for (final Integer fieldId : missingFields) {
							final String fieldProp = (String) inProps.get("Field-" + fieldId);
							if (null != fieldProp && (delimeter = fieldProp.indexOf("::")) != -1) {
								final String dataType = fieldProp.substring(0, delimeter);
								final String name = fieldProp.substring(delimeter + 2);
								final int index = fieldArray.indexOf(fieldId);
								metaData.addField(index, fieldId, name, Integer.parseInt(dataType), null, 0);
							}
						}
					}
				}
			}
		} catch (final ARException e) {
			throw new OdaException(e);
		}
		return metaData;
	}

	@Override
	public IResultSet executeQuery() throws OdaException {
		try {
			// Metadata is built first so the view id and the column set exist before any entries
			// are read.
			if (null == this.metaData) {
				this.getMetaData();
			}
			int maxEntries = 0;
			// The on-screen limit takes precedence over the file-report limit; the on-screen value
			// must be an Integer, while the file-report value is parsed from its string form.
			// Either one also becomes maxRows.
			if (null != appContextInfo && null != appContextInfo.get(MAXONSCREENENTRIES)) {
				maxEntries = ((Integer) appContextInfo.get(MAXONSCREENENTRIES)).intValue();
				this.setMaxRows(maxEntries);
			} else if (null != appContextInfo && null != appContextInfo.get(MAX_ENTRIES_IN_FILE_REPORT)) {
				maxEntries = Integer.parseInt(appContextInfo.get(MAX_ENTRIES_IN_FILE_REPORT).toString());
				this.setMaxRows(maxEntries);
			}
			boolean hasResultList = false;
			String formFromAC = null;
			if (appContextInfo != null) {
				formFromAC = (String) appContextInfo.get(FORM);
			}
			// A differing app-context form forces qualification mode even when a result list
			// exists; entry ids apply only when the forms match or no app-context form is given.
			if (null != formFromAC && !this.getForm().equals(formFromAC)) {
				populateQualification(this.form, propQual);
			} else if (null != resultList && resultList.length() > 0) {
				hasResultList = true;
			} else {
				try {
					populateQualification(this.form, propQual);
				} catch (final ARException e) {
					throw new OdaException(e);
				}
			}

			final List<Integer> fieldArray = new ArrayList<>();
			fieldArray.addAll(fields);
			boolean hasStatHistory = false;

			// Field 15 is not requested in the bulk fetch; field 7 takes its place and field 15 is
			// read per entry afterwards.
			if (fields.contains(15)) {
				hasStatHistory = true;
				fieldArray.remove(Integer.valueOf(15));
				if (!fieldArray.contains(7)) {
					fieldArray.add(Integer.valueOf(7));
				}
			}
			final int[] fieldList = new int[fieldArray.size()];
			for (int i = 0; i < fieldArray.size(); i++) {
				fieldList[i] = fieldArray.get(i);
			}
			final List<Entry> entries = new LinkedList<Entry>();
			List<String> subList = null;

			if (qualification != null) {
				String fmtQual = context.formatQualification(getForm(), qualification);
				// Spaces are removed before the comparison, so "( 1 = 1 ) AND ( 1 = 1 )" becomes
				// "(1=1)AND(1=1)" and the qualification is dropped.
				if (fmtQual != null && fmtQual.length() > 0) {
					fmtQual = fmtQual.replace(" ", "");
					if (fmtQual.equals("1=1") || fmtQual.equals("(1=1)") || fmtQual.equals("(1=1)AND(1=1)")
							|| fmtQual.equals("1=1AND1=1")) {
						qualification = null;
					}
				}
			}
			// Page size starts at 1000 and is replaced by server info 28 when present and
			// positive; a smaller non-zero maxEntries lowers it further. With 500 from the server,
			// a maxEntries of 200 gives pages of 200, and 0 keeps 500. When the server returns no
			// value, maxEntries does not lower the page size.
			int serverInfoMaxEntries = 1000;
			final ServerInfoMap serverInfoMap = context.getServerInfo(new int[] { 28 });
			if (null != serverInfoMap) {
				final Value value = (Value) serverInfoMap.get(Integer.valueOf(28));
				if (null != value && null != value.getValue()) {
					serverInfoMaxEntries = Integer.parseInt(value.getValue().toString());
					if (serverInfoMaxEntries <= 0) {
						serverInfoMaxEntries = 1000;
					}
					if (0 == maxEntries || maxEntries >= serverInfoMaxEntries) {
						// use the server value;
					} else {
						serverInfoMaxEntries = maxEntries;
					}
				}
			}
			if (!hasResultList) {
				// Asking for one entry here serves only to learn the total match count on the
				// server.
				final OutputInteger totalRecordsOnServer = new OutputInteger();
				context.getListEntryObjects(this.form, qualification, 0, 1, null, fieldList, false,
						totalRecordsOnServer);
				// A maxRows within the total wins; otherwise a set maxEntries is capped at the
				// total, and 0 means all matches. With 2500 matches and no limits, maxEntries
				// becomes 2500.
				if (this.maxRows > 0 && maxRows <= totalRecordsOnServer.intValue()) {
					maxEntries = maxRows;
				} else {
					if (0 != maxEntries) {
						if (maxEntries > totalRecordsOnServer.intValue()) {
							maxEntries = totalRecordsOnServer.intValue();
						}
					} else {
						// use the server value;
						maxEntries = totalRecordsOnServer.intValue();
					}
				}
				int maxRetrieve = serverInfoMaxEntries;
				int firstRetrieve = 0;
				// With 2500 entries and pages of 1000, the calls read offsets 0, 1000 and 2000
				// with sizes 1000, 1000 and 500; each page uses sortList, while the count call
				// above does not.
				while (firstRetrieve < maxEntries) {
					if ((firstRetrieve + serverInfoMaxEntries) < maxEntries) {
						maxRetrieve = serverInfoMaxEntries;
					} else {
						maxRetrieve = maxEntries - firstRetrieve;
					}
					final List<Entry> entryList = context.getListEntryObjects(this.form, qualification, firstRetrieve,
							maxRetrieve, sortList, fieldList, false, null);
					entries.addAll(entryList);
					firstRetrieve = firstRetrieve + serverInfoMaxEntries;
				}
			} else {
				// Ids are capped at maxEntries. Chunks hold MAX_ENTRIES ids, the server page size
				// when that is at most MAX_ENTRIES and smaller than the id count, or all ids when
				// there are at most MAX_ENTRIES. With 250 ids and a server page of 1000, the
				// windows are 0–100, 100–200 and 200–250.
				final List<String> entryIds = parseResultList();
				List<Entry> workingList = null;
				int totalSize = entryIds == null ? 0 : entryIds.size();
				int chunkSize = MAX_ENTRIES;
				if (maxEntries > 0 && maxEntries < totalSize) {
					totalSize = maxEntries;
				}
				if (totalSize > serverInfoMaxEntries && serverInfoMaxEntries <= MAX_ENTRIES) {
					chunkSize = serverInfoMaxEntries;
				} else if (totalSize <= MAX_ENTRIES) {
					chunkSize = totalSize;
				}

				int fromIndex = 0;
				int toIndex = chunkSize;
				// Stops early on cancel or when the server returns null for a chunk.
				while (entries.size() < totalSize && fromIndex < totalSize && !cancel) {
					subList = entryIds.subList(fromIndex, toIndex);
					workingList = context.getListEntryObjects(this.getForm(), subList, fieldList);
					if (workingList == null) {
						break;
					}
					entries.addAll(workingList);
					// The next window is at most one chunk long and is clamped to totalSize, so
					// subList stays in range even when a call returns fewer entries than ids
					// were asked for.
					if (chunkSize < (totalSize - entries.size())) {
						fromIndex = toIndex;
						toIndex += chunkSize;
					} else if (chunkSize >= (totalSize - entries.size())) {
						fromIndex = toIndex;
						toIndex += (totalSize - entries.size());
					}
					toIndex = Math.min(toIndex, totalSize);

				}
			}

			// Makes one extra server call per row to read field 15 by entry id.
			if (hasStatHistory) {
				for (final Entry entry : entries) {
					final Entry statEntry = context.getEntry(getForm(), entry.getEntryId(),
							new int[] { Integer.valueOf(15) });
					entry.put(Integer.valueOf(15), (Value) statEntry.get(Integer.valueOf(15)));
				}
			}

			boolean hasGroup = false;
			if (fields.contains(Integer.valueOf(104))) {
				hasGroup = true;
			}
			// Each field 104 value is replaced by the group names that getGroupName joins; a
			// missing value becomes an empty string.
			if (hasGroup) {
				for (final Entry entry : entries) {
					final Value val = (Value) entry.get(Integer.valueOf(104));
					String groupName = "";
					if (null != val) {
						groupName = getGroupName(val);
					}
					entry.put(Integer.valueOf(104), new Value(groupName));
				}
			}

			boolean hasAssignedGroup = false;
			if (fields.contains(Integer.valueOf(112))) {
				hasAssignedGroup = true;
			}
			// Only field 112 values containing ';' are rewritten. Numeric tokens become group
			// names, or role names for negative ids, but only for an administrator. Quoted tokens
			// lose their quotes, and a token whose lookup fails stays as it is. "1;'x';" for a
			// non-administrator becomes "1, x".
			if (hasAssignedGroup) {
				for (final Entry entry : entries) {
					final Value val = (Value) entry.get(Integer.valueOf(112));
					final StringBuffer assignedGroupId = new StringBuffer();
					int groupIdVal = -1;
					if (null != val) {
						final Object value = val.getValue();
						if (null != value) {
							final String groupId = value.toString();
							if (null != groupId && groupId.contains(";")) {
								final StringTokenizer token = new StringTokenizer(groupId, ";");
								while (token.hasMoreTokens()) {
									final String tokenValue = token.nextToken();
									String aGroupName = null;
									try {
										groupIdVal = Integer.parseInt(tokenValue);
										if (context.isAdministrator()) {
											if (groupIdVal >= 0) {
												final Entry aEntry = this.getEntry(this.getGroupForm(),
														this.getGroupQualifier(groupIdVal));
												final Value aValue = (Value) aEntry
														.get(Integer.valueOf(GROUP_NAME));
												aGroupName = (String) aValue.getValue();
											} else {
												final Entry aEntry = this.getEntry(this.getRolesForm(),
														this.getRolesQualifier(groupIdVal));
												final Value aValue = (Value) aEntry
														.get(Integer.valueOf(ROLE_NAME));
												aGroupName = (String) aValue.getValue();
											}
										}
									} catch (final NumberFormatException e) {
										aGroupName = tokenValue.replaceAll("'", "");
									} catch (final Throwable e) {
									}
									if (null != aGroupName) {
										assignedGroupId
												.append(aGroupName + (token.hasMoreTokens() == true ? ", " : ""));
									} else {
										assignedGroupId
												.append(tokenValue + (token.hasMoreTokens() == true ? ", " : ""));
									}
								}
							}
						}
					}
					if (assignedGroupId.length() > 0) {
						entry.put(Integer.valueOf(112), new Value(assignedGroupId.toString()));
					}
				}
			}
			IResultSet resultSet = null;

			// getMetaData returns the cached instance, and the row limit is set to the number of
			// entries fetched.
			resultSet = new ARResultSet((ARResultSetMetaData) this.getMetaData(), entries);

			resultSet.setMaxRows(entries.size());
			return resultSet;
		} catch (final ARException e) {
			throw new OdaException(e);
		} finally {
			// Runs whatever the outcome, so an impersonation set before this execute never
			// outlives it.
			if (context.getImpersonatedUser() != null) {
				try {
					context.impersonateUser(null);
				} catch (final ARException e) {
					throw new OdaException(e);
				}
			}
		}

	}

	/**
	 * Matches the group whose GROUP_ID equals the given id; getRolesQualifier does the same with
	 * ROLE_ID.
	 */
	private QualifierInfo getGroupQualifier(final int id) {
		final ArithmeticOrRelationalOperand idLeft = new ArithmeticOrRelationalOperand(GROUP_ID);
		final ArithmeticOrRelationalOperand idRight = new ArithmeticOrRelationalOperand(new Value(id));
		return new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, idLeft, idRight));
	}

	private QualifierInfo getRolesQualifier(final int id) {
		final ArithmeticOrRelationalOperand idLeft = new ArithmeticOrRelationalOperand(ROLE_ID);
		final ArithmeticOrRelationalOperand idRight = new ArithmeticOrRelationalOperand(new Value(id));
		return new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, idLeft, idRight));
	}

	/**
	 * Finds the first entry matching the qualifier, then reads that entry again by its id with all
	 * fields. Returns null when nothing matches or on an ARException.
	 */
	protected Entry getEntry(final String formName, final QualifierInfo qualInfo) {
		try {
			final List<Entry> entries = context.getListEntryObjects(formName, qualInfo, 0, 1, null, null, false, null);
			if (entries.isEmpty()) {
				return null;
			}

			return context.getEntry(formName, (String) entries.get(0).getEntryId(), null);
		} catch (final ARException e) {

		}
		return null;
	}

	/**
	 * Lists the forms that match the three group field ids and takes the first one, falling back
	 * to "Group" when none is found and returning null on an ARException. executeQuery calls this
	 * once for each numeric token of an administrator.
	 */
	protected String getGroupForm() {
		String groupFormName = null;

		try {
			final int[] groupFields = new int[] { GROUP_ID, GROUP_NAME, GROUP_TYPE };
			final List<String> groupForms = context.getListForm(0L,
					FormType.ALL.toInt() | 0x400, null, groupFields);

			if (groupForms == null || groupForms.size() < 1) {
				groupFormName = "Group";
			} else {
				groupFormName = groupForms.get(0);
			}
		} catch (final ARException e) {

		}
		return groupFormName;
	}

	/**
	 * Same lookup as getGroupForm using the role field ids, falling back to "Roles".
	 */
	protected String getRolesForm() {
		String rolesFormName = null;

		try {
			final int[] rolesFields = new int[] { ROLE_ID, ROLE_NAME, APPLICATION_NAME };
			final List<String> rolesForms = context.getListForm(0L,
					FormType.ALL.toInt() | 0x400, null, rolesFields);

			if (rolesForms == null || rolesForms.size() < 1) {
				rolesFormName = "Roles";
			} else {
				rolesFormName = rolesForms.get(0);
			}
		} catch (final ARException e) {

		}
		return rolesFormName;
	}

	/**
	 * Splits the value on ';' and appends the name of each cached group whose id equals a numeric
	 * token, joined with a comma, so "3;7" with groups 3=A and 7=B gives "A,B". Non-numeric tokens
	 * match nothing. A failure to load groups returns the raw value, and a null or NULL-typed
	 * value returns null.
	 */
	private String getGroupName(final Value value) {

		if (null != value && value.getValue() != null && !DataType.NULL.equals(value.getDataType())) {
			final Object val = value.getValue();
			if (null != val) {
				try {
					if (groups == null) {
						groups = context.getListGroup(null, null);
					}

					final String groupId = val.toString();
					final StringBuffer finalGroupName = new StringBuffer();
					final StringTokenizer token = new StringTokenizer(groupId, ";");
					while (token.hasMoreElements()) {
						final String group = (String) token.nextElement();
						for (final GroupInfo groupInfo : groups) {
							try {

								if (groupInfo.getId() == Integer.parseInt(group)) {
									if (finalGroupName.length() > 0) {
										finalGroupName.append("," + groupInfo.getName());

									} else {
										finalGroupName.append(groupInfo.getName());
									}
								}
							} catch (final NumberFormatException nfe) {
							}
						}

					}
					return finalGroupName.toString();
				} catch (final ARException e) {
					return val.toString();
				}
			} else {
				return value.toString();
			}
		}

		return null;
	}

	/**
	 * Splits on commas and drops empty pieces, so "a,,b" gives two ids; called only when
	 * resultList is non-empty.
	 */
	private List<String> parseResultList() {
		final List<String> result = new ArrayList<String>();
		final String[] split = this.resultList.split(",");
		if (split != null && split.length > 0) {
			for (final String string : split) {
				if (string != null && string.length() > 0) {
					result.add(string);
				}
			}
			return result;
		} else {
			return result;
		}
	}

	private int[] getFieldIdArray() {
		final int[] fieldList = new int[this.fields.size()];
		for (int i = 0; i < this.fields.size(); i++) {
			fieldList[i] = this.fields.get(i);
		}
		return fieldList;
	}

	private String getForm() {
		return this.form;
	}

	/**
	 * Replaces each registered [param:name] with a literal built from its stored type. Type 4,
	 * which setString records, is double-quoted with inner quotes doubled, so ab"c becomes
	 * "ab""c". Type 7 becomes epoch seconds, 1500000 ms giving 1500. Type 13 becomes a quoted
	 * DateInfo. Type 14 becomes a quoted Time string. Other types, or a value of another class,
	 * use toString. A null value becomes $NULL$, and null text becomes "1 = 1".
	 */
	private String replaceParameters(String qualificationString) {

		if (null != qualificationString) {
			for (final Map.Entry<String, ARParameterInfo> mapEntry : parameterMetaData.getParameterMap().entrySet()) {
				final String mapKey = mapEntry.getKey();
				String replaceWith = null;
				if (null != mapEntry.getValue().getValue()) {
					switch (mapEntry.getValue().getDataType()) {
					case 4:
						replaceWith = "\"" + mapEntry.getValue().getValue().toString().replace("\"", "\"\"") + "\"";
						break;
					case 7:
						// timestamps are passed as seconds since the epoch
						if (mapEntry.getValue().getValue() instanceof java.sql.Timestamp) {
							replaceWith = Long.toString(
									((java.sql.Timestamp) mapEntry.getValue().getValue()).getTime() / 1000L);
						}
						break;
					case 13:
						if (mapEntry.getValue().getValue() instanceof java.sql.Date) {
							final Calendar cal = Calendar.getInstance();
							cal.setTime((java.sql.Date) mapEntry.getValue().getValue());
							// Calendar months count from 0, so one is added for DateInfo.
							final DateInfo dateInfo = new DateInfo(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
									cal.get(Calendar.DAY_OF_MONTH));
							replaceWith = "\"" + dateInfo.toString() + "\"";
						}
						break;
					case 14:
						if (mapEntry.getValue().getValue() instanceof Time) {
							replaceWith = "\"" + mapEntry.getValue().getValue().toString() + "\"";
						}
						break;
					default:
						break;
					}
					if (null == replaceWith) {
						replaceWith = mapEntry.getValue().getValue().toString();
					}
				} else {
					replaceWith = "$NULL$";
				}
				// The lowercase "[param:" here matches the pattern that parseParameters registers.
				qualificationString = qualificationString.replace("[param:" + mapKey + "]", replaceWith);
			}
		} else {
			qualificationString = "1 = 1";
		}

		return qualificationString;
	}

	@Override
	public void setProperty(final String name, final String value) throws OdaException {

	}

	@Override
	public void setMaxRows(final int max) throws OdaException {
		this.maxRows = max;

	}

	@Override
	public int getMaxRows() throws OdaException {
		if (this.maxRows == 0)
			this.maxRows = AR_RETRIEVE_ALL_ENTRIES;
		return this.maxRows;
	}

	@Override
	public void clearInParameters() throws OdaException {
		parameterMetaData.clear();
		parseParameters(propQual);

	}

	@Override
	public void setInt(final String parameterName, final int value) throws OdaException {
		final int dataType = 2;
		ARParameterInfo info = parameterMetaData.getParameter(parameterName);
		if (null == info) {
			info = new ARParameterInfo(Integer.valueOf(value), dataType, 0);
		} else {
			info.setDataType(dataType);
		}
		info.setValue(value);
		parameterMetaData.setParameter(parameterName, info);

	}

	@Override
	public void setInt(final int parameterId, final int value) throws OdaException {

		final String parameterName = parameterMetaData.getParameterName(parameterId);
		setInt(parameterName, value);

	}

	@Override
	public void setDouble(final String parameterName, final double value) throws OdaException {
		final int dataType = 3;
		ARParameterInfo info = parameterMetaData.getParameter(parameterName);
		if (null == info) {
			info = new ARParameterInfo(Double.valueOf(value), dataType, 0);
		} else {
			info.setDataType(dataType);
		}
		info.setValue(value);
		parameterMetaData.setParameter(parameterName, info);

	}

	@Override
	public void setDouble(final int parameterId, final double value) throws OdaException {
		final String parameterName = parameterMetaData.getParameterName(parameterId);
		setDouble(parameterName, value);

	}

	@Override
	public void setBigDecimal(final String parameterName, final BigDecimal value) throws OdaException {
		final int dataType = 10;
		ARParameterInfo info = parameterMetaData.getParameter(parameterName);
		if (null == info) {
			info = new ARParameterInfo(value, dataType, 0);
		} else {
			info.setDataType(dataType);
		}
		info.setValue(value);
		parameterMetaData.setParameter(parameterName, info);

	}

	@Override
	public void setBigDecimal(final int parameterId, final BigDecimal value) throws OdaException {
		final String parameterName = parameterMetaData.getParameterName(parameterId);
		setBigDecimal(parameterName, value);
	}

	@Override
	public void setString(final String parameterName, final String value) throws OdaException {
		final int dataType = 4;
		ARParameterInfo info = parameterMetaData.getParameter(parameterName);
		if (null == info) {
			info = new ARParameterInfo(value, dataType, 0);
		} else {
			info.setDataType(dataType);
		}
		info.setValue(value);
		parameterMetaData.setParameter(parameterName, info);

	}

	@Override
	public void setString(final int parameterId, final String value) throws OdaException {
		final String parameterName = parameterMetaData.getParameterName(parameterId);
		setString(parameterName, value);
	}

	@Override
	public void setDate(final String parameterName, final Date value) throws OdaException {
		final int dataType = 13;
		ARParameterInfo info = parameterMetaData.getParameter(parameterName);
		if (null == info) {
			info = new ARParameterInfo(value, dataType, 0);
		} else {
			info.setDataType(dataType);
		}
		info.setValue(value);
		parameterMetaData.setParameter(parameterName, info);
	}

	@Override
	public void setDate(final int parameterId, final Date value) throws OdaException {
		final String parameterName = parameterMetaData.getParameterName(parameterId);
		setDate(parameterName, value);

	}

	@Override
	public void setTime(final String parameterName, final Time value) throws OdaException {

		final int dataType = 14;
		ARParameterInfo info = parameterMetaData.getParameter(parameterName);
		if (null == info) {
			info = new ARParameterInfo(value, dataType, 0);
		} else {
			info.setDataType(dataType);
		}
		info.setValue(value);
		parameterMetaData.setParameter(parameterName, info);
	}

	@Override
	public void setTime(final int parameterId, final Time value) throws OdaException {
		final String parameterName = parameterMetaData.getParameterName(parameterId);
		setTime(parameterName, value);
	}

	@Override
	public void setTimestamp(final String parameterName, final java.sql.Timestamp value) throws OdaException {
		final int dataType = 7;
		ARParameterInfo info = parameterMetaData.getParameter(parameterName);
		if (null == info) {
			info = new ARParameterInfo(value, dataType, 0);
		} else {
			info.setDataType(dataType);
		}
		info.setValue(value);
		parameterMetaData.setParameter(parameterName, info);

	}

	@Override
	public void setTimestamp(final int parameterId, final java.sql.Timestamp value) throws OdaException {
		final String parameterName = parameterMetaData.getParameterName(parameterId);
		setTimestamp(parameterName, value);

	}

	@Override
	public void setBoolean(final String parameterName, final boolean value) throws OdaException {
		final int dataType = 2;
		ARParameterInfo info = parameterMetaData.getParameter(parameterName);
		if (null == info) {
			info = new ARParameterInfo(Boolean.valueOf(value), dataType, 0);
		} else {
			info.setDataType(dataType);
		}
		info.setValue(value);
		parameterMetaData.setParameter(parameterName, info);

	}

	@Override
	public void setBoolean(final int parameterId, final boolean value) throws OdaException {
		final String parameterName = parameterMetaData.getParameterName(parameterId);
		setBoolean(parameterName, value);
	}

	@Override
	public void setNull(final String parameterName) throws OdaException {
		final int dataType = 0;
		ARParameterInfo info = parameterMetaData.getParameter(parameterName);
		if (null == info) {
			info = new ARParameterInfo(null, dataType, 2);
		} else {
			info.setDataType(dataType);
		}
		info.setValue(null);
		parameterMetaData.setParameter(parameterName, info);

	}

	@Override
	public void setNull(final int parameterId) throws OdaException {
		final String parameterName = parameterMetaData.getParameterName(parameterId);
		setNull(parameterName);
	}

	@Override
	public int findInParameter(final String parameterName) throws OdaException {
		return this.parameterMetaData.getParameterIndex(parameterName) + 1;
	}

	@Override
	public IParameterMetaData getParameterMetaData() throws OdaException {
		return this.parameterMetaData;
	}

	@Override
	public void setSortSpec(final SortSpec sortBy) throws OdaException {
		throw new UnsupportedOperationException();

	}

	@Override
	public SortSpec getSortSpec() throws OdaException {
		return null;
	}

	@Override
	public void cancel() throws OdaException, UnsupportedOperationException {
		cancel = true;
	}

	@Override
	public String getEffectiveQueryText() {
		// not supported
		return null;
	}

	@Override
	public void setObject(final String parameterName, final Object value) throws OdaException {

	}

	@Override
	public void setObject(final int parameterId, final Object value) throws OdaException {

	}

	@Override
	public QuerySpecification getSpecification() {

		return null;
	}

	@Override
	public void setSpecification(final QuerySpecification querySpec)
			throws OdaException, UnsupportedOperationException {

	}

	/**
	 * Treats the text as encoded when it is longer than two characters, its first character is a
	 * digit from 0 to 5 and its second is a backslash: "1\x" qualifies, while "7\x" and "'1'=2" do
	 * not.
	 */
	private boolean isEncodedQualification(final String qual) {
		if (qual != null && qual.length() > 2) {
			final int digit = qual.charAt(0) - '0';
			if (digit <= MAX_AR_COND_OP_CODE && digit >= MIN_AR_COND_OP_CODE) {
				if (qual.charAt(1) == '\\') {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Registers each distinct [param:name] once as a string-typed parameter with no value and
	 * leaves entries already registered unchanged. "[param:id] OR [param:id]" yields a single
	 * parameter named id; a name may contain anything but ']'.
	 */
	private void parseParameters(final String qualString) {
		if (null != qualString && qualString.length() > 0) {
			final String regex = "\\[" + "param" + "\\:[^\\]]+\\]";
			final Pattern pattern = Pattern.compile(regex);
			final Matcher matcher = pattern.matcher(qualString);
			ARParameterInfo parameter = null;
			while (matcher.find()) {
				final String group = matcher.group();
				final String parameterName = group.replace("[param:", "").replace("]", "");
				parameter = parameterMetaData.getParameter(parameterName);
				if (null == parameter) {
					parameter = new ARParameterInfo(null, 4, 0);
					parameterMetaData.setParameter(parameterName, parameter);
				}
			}
		}
	}

}
