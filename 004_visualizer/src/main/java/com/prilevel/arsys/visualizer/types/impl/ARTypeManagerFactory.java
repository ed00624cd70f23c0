package com.prilevel.arsys.visualizer.types.impl;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.CoreFieldId;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.visualizer.types.IObjectProperties;
import com.prilevel.arsys.visualizer.types.IStyleInfo;
import com.prilevel.arsys.visualizer.types.ITypeInfo;
import com.prilevel.arsys.visualizer.types.ITypeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class which fetches type information from the AR System and creates an
 * ITypeManager.
 */
public class ARTypeManagerFactory
{
    private final static int VIS_TYPENAME_FID      = 42030;
    private final static int VIS_TYPELABEL_FID     = 42031;

    private final static int VIS_STYLEINFO_FID     = 42032;
    private final static int VIS_OBJECTINFO_FID    = 42033;

    private final static int VIS_LEGENDLABEL_FID   = 42034;
    private final static int VIS_ASSOCTYPES_FID    = 42072;

    private final static int INSTANCE_FID        = 179;

    private final static int VIS_IMAGEID_FID       = 42035;
    private final static int VIS_LEGENDIMAGEID_FID = 42036;

    private final static int MODULE_NAME_FID = 42001;

    /**
     * getTypeInfo rejects entries whose size is not this array's length plus one. Adding or
     * removing a field here changes that expected size.
     */
    private final static int[] TYPE_FIELDS_TO_GET   = {VIS_TYPENAME_FID,
                                                       VIS_TYPELABEL_FID,
                                                       VIS_STYLEINFO_FID,
                                                       VIS_OBJECTINFO_FID,
                                                       VIS_LEGENDLABEL_FID,
                                                       VIS_ASSOCTYPES_FID,
                                                       INSTANCE_FID,
                                                       VIS_IMAGEID_FID,
                                                       VIS_LEGENDIMAGEID_FID};

    /**
     * These two field IDs identify the type schema through SchemaUtilities.getSchemaKey.
     */
    private final static int[] VIS_TYPEINFO_SCHEMA_IDS = new int[]{VIS_TYPENAME_FID
                                                                 , VIS_TYPELABEL_FID};

    /**
     * Status enum value 0. Through STATUS_EQ_ACTIVE, every query and count in this class covers
     * only entries with this status.
     */
    private final static Value STATUS_ACTIVE = new Value(Long.valueOf(0), DataType.ENUM);

    private final static ArithmeticOrRelationalOperand MODULE_NAME_OPERAND =
        new ArithmeticOrRelationalOperand(OperandType.FIELDID,MODULE_NAME_FID);

    private final static ArithmeticOrRelationalOperand MOD_DATE_OP = new ArithmeticOrRelationalOperand(
                                                                            OperandType.FIELDID,
                                                                            CoreFieldId.ModifiedDate.getFieldId());

    private final static QualifierInfo STATUS_EQ_ACTIVE = new QualifierInfo(new RelationalOperationInfo(
                                    RelationalOperationInfo.AR_REL_OP_EQUAL,
                                    new ArithmeticOrRelationalOperand(OperandType.FIELDID, CoreFieldId.Status.getFieldId()),
                                    new ArithmeticOrRelationalOperand(STATUS_ACTIVE)));

    /**
     * Never returns null. A missing admin user, an ARException or an AuthenticationException all
     * yield an empty or partly built manager.
     */
    static public ITypeManager createARTypeManger(ARPluginContextEX pc, String server, String moduleName)
    {
        ITypeManager pTypeMgr = new TypeManagerImpl(moduleName);

        try
        {
            ARServerUser context = (ARServerUser) pc.getAdminServerUserObject(server);

            if (context == null)
            {
                return pTypeMgr;
            }

            buildNewTypeManger(pTypeMgr, context, moduleName);

        }
        catch (ARException e)
        {
            // errors are ignored; the type manager is returned as far as it was built
        }catch(AuthenticationException e){}

        return pTypeMgr;
    }

	private static void buildNewTypeManger(ITypeManager pTypeMgr, ARServerUser context, String moduleName)
	                                throws ARException
	{
        // The manager is cleared before the schema lookup, so a missing schema or a failed query
        // leaves it empty or partial.
        pTypeMgr.clean();
        String schemaKey = SchemaUtilities.getSchemaKey(context, VIS_TYPEINFO_SCHEMA_IDS);

        if (schemaKey == null)
        {
            return;
        }

        // Zero disables the modified-date filter, so all active entries of the module are read.
        Entry[] entries = getAllEntries(schemaKey, moduleName, context,0);
        if(entries == null || entries.length == 0)
            return;
        for (int i = 0; i < entries.length; ++i)
        {
            // Entries with an unexpected field count come back as null and are skipped.
            ITypeInfo pTypeInfo = getTypeInfo(moduleName, context, entries[i]);
            if (pTypeInfo != null)
            {
                pTypeMgr.setType(pTypeInfo.getName(), pTypeInfo);
            }
        }

    }

    /**
     * Update the type manager
     *
     * Requirements:
     * - do not create a new ITypeManager, just give a new ITypeInfo to the
     *   existing ITypeManager to update type info
     *
     * - look up only for the entries after the last modify date
     *
     * - do a count to make sure we still don't have any new or deleted
     *   entries based on the new global qual.
     *   If we do, the ITypeManager is rebuilt from all entries.
     */
    static public void updateTypeManager(ITypeManager pTypeMgr, ARPluginContextEX pc,
                                         String serverName, String moduleName,long lastmodified)
    {
        try
        {
            ARServerUser context = (ARServerUser) pc.getAdminServerUserObject(serverName);

            if (context == null)
            {
                return;
            }

            String schemaKey = SchemaUtilities.getSchemaKey(context, VIS_TYPEINFO_SCHEMA_IDS);

            if (schemaKey == null)
            {
                return;
            }
            // The cache is looked up once. It may be null, and then no notifications are sent.
            ModuleCache mCache = CacheManager.getInstance().getModuleCache(moduleName);

            Entry[] entries = getAllEntries(schemaKey, moduleName, context,lastmodified);
            ITypeInfo pTypeInfo = null;
            List<String> typeList = new ArrayList<String>();
            if ((entries == null) || (entries.length <= 0))
            {
                // no entries based on lastmodified date, meaning no changes for schema values
                // for this type, just need to check the numEntries are still consistent
            }
            else
            {
                // Only entries modified after lastmodified are returned here. Each valid one
                // replaces the type registered under its name.
                for (int i = 0; i < entries.length; ++i)
                {
                    pTypeInfo = getTypeInfo(moduleName, context, entries[i]);

                    if (pTypeInfo != null)
                    {
                        // updates to type manager, if type has been modified, the update will
                        // modify this ITypeInfo. Otherwise the type manager ITypeInfo's will
                        // get overwritten with EXACTLY the same object, which is no harm
                        // done. So although its possible to do a check here (such as name
                        // equals and guid equal, and then not do the setType here. Its also no
                        // more work to just do the setType one more time
                        pTypeMgr.setType(pTypeInfo.getName(), pTypeInfo);
                        // The cache is notified once for every changed type, not once per update.
                        if ( mCache != null )
                              mCache.updateTypeMgr();
                        // Types recorded here are skipped by updateTypeInfos, so their style info
                        // and object properties are not checked a second time.
                        typeList.add(pTypeInfo.getName());
                    }

                } // end for
            } // end else

            // check the entries are still consistent
            int count = pTypeMgr.size();
            // The count uses the module qualifier without the date filter: active entries of the
            // module only. Deleted entries, or entries that became inactive, show up only as a
            // count mismatch.
            int entryCount = SchemaUtilities.getNumEntries(context, schemaKey,
                                                                createQual(moduleName));

            // On a mismatch the whole manager is rebuilt from all entries. Style infos are then
            // built fresh, so updateTypeInfos is not needed.
            if ( count != entryCount)
            {
                // rebuild the type manager from all entries
                buildNewTypeManger(pTypeMgr, context, moduleName);
                if ( mCache != null )
                    mCache.updateTypeMgr();
            }
            else
            {
                // need to update the style info and Object props for a type
                updateTypeInfos(mCache, pTypeMgr,typeList, context, lastmodified);
            }
        }
        catch (ARException e)
        {
            // errors are ignored
        }catch(AuthenticationException e){}
    }

    /**
     * Check the type infos of the type manger to make sure their style info and
     * object properties aren't modified.
     *
     * @param mCache
     * @param pTypeMgr
     * @param typeList - changed type list
     * @param context
     * @param lastmodified
     */
    static private void updateTypeInfos(ModuleCache mCache, ITypeManager pTypeMgr, List<String> typeList, ARServerUser context, long lastmodified)
    {
        // For each type not changed in this round, the style info and object properties are
        // refreshed. Only the StyleInfoImpl and DefaultObjectPropsImpl implementations are
        // updated; others are left untouched.
        String moduleName = pTypeMgr.getModuleName();
        List types = pTypeMgr.getAllTypes();
        for (int tt = 0; tt < types.size(); tt++)
        {
            ITypeInfo pTypeInfo = (ITypeInfo)types.get(tt);
            if (pTypeInfo != null)
            {
                String typeName = pTypeInfo.getName();
                // see whether this type was already updated in the list of types
                // updated above
                boolean bFound = false;
                // This is a linear search through the changed names, so the cost is the number of
                // types times the number of changed types.
                for (int ii = 0; ii < typeList.size(); ii++)
                {
                    String type = typeList.get(ii);
                    if (type.equals(typeName))
                    {
                        bFound = true;
                        break;
                    }
                }

                if (bFound == false)
                {
                    IStyleInfo pStyleInfo = pTypeInfo.getStyleInfo();

                    if (pStyleInfo != null)
                    {
                        if (pStyleInfo instanceof StyleInfoImpl)
                        {
                            // The type's ID is used as the style schema's type GUID. The same
                            // lastmodified is used, so only style entries changed since then are
                            // applied.
                            ARStyleInfoFactory.updateStyleInfo(pStyleInfo, moduleName,
                                                               pTypeInfo.getID(), context, lastmodified);
                        }
                    }

                    // check for updated object properties
                    IObjectProperties pObjProps = pTypeInfo.getObjectProperties();

                    if (pObjProps != null)
                    {
                        if (pObjProps instanceof DefaultObjectPropsImpl)
                        {
                            // Object properties are refreshed without a date or server user. All
                            // of that comes from ARObjectPropFactory.
                            ARObjectPropFactory.updateARObjectProperties(pObjProps, moduleName, pTypeInfo.getID());
                        }
                    }
                }  // if (bFound == false)
            }
        } // for (int tt = 0; tt < types.size(); tt++)

    }

    private static ITypeInfo getTypeInfo(String moduleName, ARServerUser context,
                                         Entry entry)
        throws ARException
    {
        // Returning null here makes both callers skip the entry instead of failing.
        if ((entry == null) || (entry.size() != TYPE_FIELDS_TO_GET.length + 1))
        {
            return null;
        }

        String name         = SchemaUtilities.getStringValue(entry, VIS_TYPENAME_FID);
        String label        = SchemaUtilities.getStringValue(entry, VIS_TYPELABEL_FID);
        String guid         = SchemaUtilities.getStringValue(entry, INSTANCE_FID);
        String styleInfo    = SchemaUtilities.getStringValue(entry, VIS_STYLEINFO_FID);
        String objProps     = SchemaUtilities.getStringValue(entry, VIS_OBJECTINFO_FID);
        String legendLabel  = SchemaUtilities.getStringValue(entry, VIS_LEGENDLABEL_FID);
        String assocTypes   = SchemaUtilities.getStringValue(entry, VIS_ASSOCTYPES_FID);

        String imageid  = SchemaUtilities.getStringValue(entry, VIS_IMAGEID_FID);
        String legendimageid = SchemaUtilities.getStringValue(entry, VIS_LEGENDIMAGEID_FID);

        // A null field becomes an empty string, so the tokenizer yields no associated types.
        if (assocTypes == null || assocTypes.length() == 0)
            assocTypes = "";

        //create basic ITypeInfo
        ITypeInfo typeInfo = new TypeInfoImpl(name, guid, label, legendLabel);

        typeInfo.setImageName(imageid);
        typeInfo.setLegendImageName(legendimageid);

        //set Associated GUIDS
        StringTokenizer stok = new StringTokenizer(assocTypes,";");

        while(stok.hasMoreTokens())
        {
            typeInfo.addAssocType(stok.nextToken());
        }

        //get styles
        if ((styleInfo == null) || styleInfo.equals("0"))
        {
            IStyleInfo info = ARStyleInfoFactory.createARStyleInfo(guid, context);
            typeInfo.setStyleInfo(info);
        }

        //source dialog and properties
        if ((objProps == null) || (objProps.equals("0")))
        {
            IObjectProperties props = ARObjectPropFactory.createARObjectProperties(guid);
            typeInfo.setObjectProperties(props);
        }

        return typeInfo;

    }

    /**
     * Get all database entries relating to the visualizer types of the module
     * specified.
     *
     * @return       array of all entries found
     *
     * @exception    ARException
     */
    private static Entry [] getAllEntries(String schemaKey, String moduleName, ARServerUser context, long lastModified)
    throws ARException
    {
        QualifierInfo qInfo = null;

        // Zero or a negative value fetches all active entries of the module. A positive value also
        // requires a modified date after it.
        if(lastModified > 0)
        {
            qInfo = createQual(moduleName, lastModified);
        }
        else
        {
            qInfo = createQual(moduleName);
        }

        Entry [] entries = (Entry [])context.getListEntryObjects(schemaKey,
                                                                qInfo,
                                                                0, 0,
                                                                new ArrayList(),
                                                                TYPE_FIELDS_TO_GET,
                                                                false,
                                                                null).toArray(new Entry [0]);
        return entries;
    }

    private static QualifierInfo createQual(String moduleName)
    {
        // The assertion runs only when assertions are enabled, so a null module name is not
        // rejected otherwise.
        assert(moduleName != null);

        ArithmeticOrRelationalOperand opValue = new ArithmeticOrRelationalOperand(new Value(moduleName));
        // The qualifier is Status equal to STATUS_ACTIVE AND the module name field equal to
        // moduleName.
        return new QualifierInfo(QualifierInfo.AR_COND_OP_AND,
                                STATUS_EQ_ACTIVE,
                                new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL,
                                                                            MODULE_NAME_OPERAND,
                                                                            opValue)));
    }

    private static QualifierInfo createQual(String moduleName, long lastModified)
    {
        assert(moduleName != null);

        Timestamp ts = new Timestamp(lastModified);

        ArithmeticOrRelationalOperand timestamp =  new ArithmeticOrRelationalOperand(new Value(ts));

        // The comparison is strictly greater, so an entry modified exactly at lastModified is
        // excluded.
        return new QualifierInfo(QualifierInfo.AR_COND_OP_AND,
                                createQual(moduleName),
                                new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_GREATER,
                                                                                MOD_DATE_OP,
                                                                                timestamp)));
    }
}
