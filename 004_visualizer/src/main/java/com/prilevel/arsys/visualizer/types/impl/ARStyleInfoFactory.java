/*
 * Reads style name/value pairs for one visualizer type from an AR System form and loads them into
 * an IStyleInfo. createARStyleInfo does a full build through buildNewStyleInfo. updateStyleInfo
 * fetches only entries modified after a given time and applies them. It then compares the held
 * property count with the server's entry count for the type and does a full rebuild when they
 * differ. Both paths query through getAllEntries, which picks one of the two createQual
 * qualifiers, and both catch ARException, so callers keep whatever was loaded so far.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.CoreFieldId;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.visualizer.types.IStyleInfo;

import java.util.ArrayList;

/**
 * Class which fetches style information from the AR System and creates an
 * IStyleInfo.
 */
public class ARStyleInfoFactory
{
    /**
     * Field ids of the style name and value columns, used both to request fields and to read
     * values out of each Entry.
     */
    private final static int VIS_STYLENAME_FID      = 42060;
    private final static int VIS_STYLEVALUE_FID     = 42061;

    /**
     * Fields requested per entry; the loops below accept only entries whose size is this length
     * plus one.
     */
    private final static int[] STYLE_FIELDS_TO_GET  = {VIS_STYLENAME_FID,
                                                        VIS_STYLEVALUE_FID};

    /**
     * Field ids handed to SchemaUtilities.getSchemaKey to locate the style form; a null key means
     * the form was not found and nothing is queried.
     */
    private final static int[] VIS_STYLEINFO_SCHEMA_IDS = new int[]{VIS_STYLENAME_FID
                                                                  , VIS_STYLEVALUE_FID};

    /**
     * Left operand on the type GUID field, shared by both qualifiers so every query is limited to
     * one type.
     */
    private static final ArithmeticOrRelationalOperand TYPE_ID_OPERAND =
        new ArithmeticOrRelationalOperand(OperandType.FIELDID,VisualizerConstants.VIS_TYPE_GUID_FID);

    /**
     * Left operand on the core Modified Date field, compared against the caller's timestamp in the
     * incremental query.
     */
    private final static ArithmeticOrRelationalOperand MOD_DATE_OP = new ArithmeticOrRelationalOperand(
                                                                            OperandType.FIELDID,
                                                                            CoreFieldId.ModifiedDate.getFieldId());

    /**
     * Returns a fresh StyleInfoImpl even when the schema is missing or the query throws
     * ARException; in those cases it is empty or partly filled.
     */
    static public IStyleInfo createARStyleInfo(String typeGuid, ARServerUser context)
    {
        IStyleInfo pStyleInfo = new StyleInfoImpl();

        try
        {
            buildNewStyleInfo(pStyleInfo, context, typeGuid);
        }
        catch (ARException e)
        {
            // errors are ignored; the style info is returned as far as it was built
        }

        return pStyleInfo;
    }

    /**
     * With lastmodified > 0 only rows changed after that time are fetched, and their names
     * overwrite existing properties without clearing the rest; with 0 or less getAllEntries
     * fetches every row for the type.
     */
    static public void updateStyleInfo(IStyleInfo pStyleInfo, String moduleName,String typeGuid, ARServerUser context, long lastmodified)
    {
        try
        {
            String schemaKey = SchemaUtilities.getSchemaKey(context, VIS_STYLEINFO_SCHEMA_IDS);
            if (schemaKey == null)
            {
                return;
            }

            Entry[] entries = getAllEntries(schemaKey, typeGuid, context,lastmodified);
            boolean hasModified = false;

            // An empty result does not return early: deleted rows never show up as modified, so
            // the count check below must still run.
            if ((entries == null) || (entries.length <= 0))
            {
                // no entries based on lastmodified date, meaning no changes for schema values for this type
                // just need to check the numEntries are still consistent
            }
            else
            {
                for (int i = 0; i < entries.length; ++i)
                {
                    // skip if vistype field is null, otherwise would get an exception when the
                    // entry.get call is made
                    if ((entries[i] != null) && (entries[i].size() == STYLE_FIELDS_TO_GET.length + 1))
                    {
                        // Entries with a missing or empty name are skipped, and a missing value is
                        // stored as the empty string.
                        String name = SchemaUtilities.getStringValue(entries[i], VIS_STYLENAME_FID);
                        if (name == null || name.length() == 0)
                            continue;
                        String value = SchemaUtilities.getStringValue(entries[i], VIS_STYLEVALUE_FID);
                        if(value == null)
                            value = "";

                        pStyleInfo.setStyleProperty(name, value);
                        hasModified = true;
                    }

                } // end for
            } // end else

            // check the entries are still consistent
            int propCount = pStyleInfo.getCount();
            // Counts all rows for the type, ignoring the date. For example, if 5 properties are
            // held but one row was deleted and 4 remain, 5 != 4 and the style info is rebuilt from
            // scratch.
            int entryCount = SchemaUtilities.getNumEntries(context, schemaKey,
                                                                createQual(typeGuid));

            if ( propCount != entryCount)
            {
                // buildNewStyleInfo clears the properties first, so the rebuild also drops
                // properties whose rows are gone.
                buildNewStyleInfo(pStyleInfo, context, typeGuid);
                hasModified = true;
            }
            if ( hasModified)
            {
                  // If the module has no registered cache there is nothing to notify; otherwise
                  // its type manager is refreshed after any change.
                  ModuleCache mc = CacheManager.getInstance().getModuleCache(moduleName);
                  if ( mc != null )
                  {
                        mc.updateTypeMgr();
                  }
            }
        }
        catch (ARException e)
        {
            // errors are ignored
        }
    }

	  /**
	   * Clears pStyleInfo before the schema lookup, so a missing schema leaves it empty rather
	   * than holding old values.
	   */
	  private static void buildNewStyleInfo(IStyleInfo pStyleInfo,
	                                        ARServerUser context, String typeGuid) throws ARException
	  {
	        // clean out the old propName/value pairs
	        pStyleInfo.clean();
	        String schemaKey = SchemaUtilities.getSchemaKey(context, VIS_STYLEINFO_SCHEMA_IDS);
	        if (schemaKey == null)
	        {
	            return;
	        }

	        // Passing 0 selects the qualifier without the date condition, so every row for the
	        // type is read.
	        Entry[] entries = getAllEntries(schemaKey, typeGuid, context,0);

	        if (entries == null) {
	            return;
	        }

	        for (int i = 0; i < entries.length; ++i)
	        {
	            // skip if vistype field is null, otherwise would get an exception when the
	            // entry.get call is made
	            if ((entries[i] != null) && (entries[i].size() == STYLE_FIELDS_TO_GET.length + 1))
	            {

	                String name = ((Value)entries[i].get(VIS_STYLENAME_FID)).getValue().toString();
	                if (name == null || name.length() == 0)
	                    continue;
	                String value = SchemaUtilities.getStringValue(entries[i], VIS_STYLEVALUE_FID);
	                if(value == null)
	                    value = "";

	                pStyleInfo.setStyleProperty(name, value);
	            }
	        }

	 }

    /**
     * Get all database entries holding the style properties of the type
     * specified.
     *
     * @return       array of all entries found
     *
     * @exception    ARException
     */
    private static Entry [] getAllEntries(String schemaKey, String typeGuid, ARServerUser context, long lastModified)
    throws ARException
    {
        QualifierInfo qInfo = null;

        // Only a positive timestamp adds the Modified Date condition.
        if(lastModified > 0)
        {
            qInfo = createQual(typeGuid, lastModified);
        }
        else
        {
            qInfo = createQual(typeGuid);
        }

        // No sort fields are passed and only the fields in STYLE_FIELDS_TO_GET are retrieved; the
        // returned list is copied into an Entry array.
        Entry [] entries = (Entry [])context.getListEntryObjects(schemaKey,
                                                                qInfo,
                                                                0, 0,
                                                                new ArrayList(),
                                                                STYLE_FIELDS_TO_GET,
                                                                false,
                                                                null).toArray(new Entry [0]);
        return entries;
    }

    /**
     * Builds the qualifier "type GUID field equals typeGuid".
     */
    private static QualifierInfo createQual(String typeGuid)
    {
        ArithmeticOrRelationalOperand opGUID = new ArithmeticOrRelationalOperand(new Value(typeGuid));

        return new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                                                             TYPE_ID_OPERAND,
                                                             opGUID));
    }

    /**
     * ANDs the GUID match with "Modified Date greater than lastModified", so a row changed exactly
     * at lastModified is not returned.
     */
    private static QualifierInfo createQual(String typeGuid, long lastModified)
    {
        Timestamp ts = new Timestamp(lastModified);

        ArithmeticOrRelationalOperand timestamp =  new ArithmeticOrRelationalOperand(new Value(ts));

        return new QualifierInfo(QualifierInfo.AR_COND_OP_AND,
                                createQual(typeGuid),
                                new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_GREATER,
                                                                                MOD_DATE_OP,
                                                                                timestamp)));
    }
}
