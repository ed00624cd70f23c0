/*
 * Loads the property definitions of one object type from a server schema reached through
 * ARServerUser into an IObjectProperties, keyed by property name and queried in property-id order.
 * createARObjectProperties builds a fresh set and records a load time per locale and type.
 * updateARObjectProperties uses that time to merge only the entries modified since, rebuilds
 * everything when the local count differs from the server's, and then clears the module's cached
 * object maps for that type and locale. Both take the plugin context from SessionInfo on the
 * current thread and swallow ARException and AuthenticationException.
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
import com.zaldetra.arsys.api.SortInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.plugin.SessionInfo;
import com.prilevel.arsys.visualizer.types.IObjectProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ARObjectPropFactory
{
  private static final int VIS_PROPNAME_FID = 42050;
  private static final int VIS_PROPVALUE_FID = 42051;
  private static final int VIS_PROPID_FID = 42052;
  /**
   * Fields read for each entry; an entry is used only when its size is this length plus one.
   */
  private static final int[] PROP_FIELDS_TO_GET = { VIS_PROPNAME_FID, VIS_PROPVALUE_FID, VIS_PROPID_FID };

  /**
   * Passed to SchemaUtilities.getSchemaKey to find the property schema; a null key stops loading.
   */
  private static final int[] VIS_PROPINFO_SCHEMA_IDS = { VIS_PROPNAME_FID, VIS_PROPVALUE_FID };

  private static final ArithmeticOrRelationalOperand TYPE_ID_OPERAND = new ArithmeticOrRelationalOperand(OperandType.FIELDID, VisualizerConstants.VIS_TYPE_GUID_FID);

  private static final ArithmeticOrRelationalOperand MOD_DATE_OP = new ArithmeticOrRelationalOperand(OperandType.FIELDID, CoreFieldId.ModifiedDate.getFieldId());

  /**
   * Query results are sorted on the property id field.
   */
  private static final List<SortInfo> PROPID_SORT_INFO = Arrays.asList(new SortInfo[] { new SortInfo(VIS_PROPID_FID, 1) });

  // last load time in seconds, per locale and type
  private static Map<String, Long> mLocaleTimeMap = Collections.synchronizedMap(new HashMap());

  public static IObjectProperties createARObjectProperties(String typeGuid)
  {
    IObjectProperties objProps = new DefaultObjectPropsImpl();

    ARServerUser sUser = null;
    try
    {
      // SessionInfo.set must already have run on this thread; otherwise get returns null and this
      // line throws a NullPointerException that is not caught.
      PluginContext pc = SessionInfo.get().getContext();
      sUser = (ARServerUser)((ARPluginContextEX)pc).getServerUserObject();
      buildNewARObjectProperties(objProps, sUser, typeGuid);

      // Recorded only after a build that did not throw, in seconds: 1700000123456 ms is stored as
      // 1700000123. The key is the locale together with the type guid, so each type loaded in a
      // locale keeps its own time.
      synchronized (mLocaleTimeMap) {
        mLocaleTimeMap.put(pc.getLocaleService().getLocale().toString() + "|" + typeGuid, new Long(System.currentTimeMillis() / 1000L));
      }
    }
    catch (AuthenticationException ae)
    {
    }
    catch (ARException e) {
    }
    // After a caught failure this holds whatever was loaded so far, possibly nothing, and no time
    // is recorded.
    return objProps;
  }

  public static void updateARObjectProperties(IObjectProperties objProps, String moduleName, String typeGuid)
  {
    ARServerUser sUser = null;
    try
    {
      PluginContext pc = SessionInfo.get().getContext();
      sUser = (ARServerUser)((ARPluginContextEX)pc).getServerUserObject();

      String schemaKey = SchemaUtilities.getSchemaKey(sUser, VIS_PROPINFO_SCHEMA_IDS);

      if (schemaKey == null)
      {
        return;
      }

      // With no stored time for this locale and type, lastModified stays 0 and every entry of the
      // type is fetched. The stored time is read here but only createARObjectProperties writes it,
      // so each call asks for all changes since the last create.
      long lastModified = 0L;
      synchronized (mLocaleTimeMap) {
        Long val = mLocaleTimeMap.get(pc.getLocaleService().getLocale().toString() + "|" + typeGuid);
        if (val != null) {
          lastModified = val.longValue();
        }

      }

      Entry[] entries = getAllEntries(schemaKey, typeGuid, sUser, lastModified);

      boolean isModified = false;

      if ((entries != null) && (entries.length > 0))
      {
        for (int i = 0; i < entries.length; ++i)
        {
          // Skips entries whose field count is not four or whose name is empty, the same filter
          // that buildNewARObjectProperties uses.
          if ((entries[i] == null) || (entries[i].size() != PROP_FIELDS_TO_GET.length + 1)) {
            continue;
          }

          String name = ((Value)entries[i].get(Integer.valueOf(VIS_PROPNAME_FID))).getValue().toString();

          if ((name == null) || (name.length() == 0)) {
            continue;
          }

          String value = SchemaUtilities.getStringValue(entries[i], VIS_PROPVALUE_FID);

          int id = Integer.parseInt(((Value)entries[i].get(Integer.valueOf(VIS_PROPID_FID))).getValue().toString());

          objProps.setProp(name, new DefaultPropertyImpl(id, name, value));

          // Any accepted entry counts as a change, even if its values match what is already held.
          isModified = true;
        }
      }

      // rebuild all properties when the cached count no longer matches the server
      int propCount = objProps.getCount();
      // Counts all entries of the type, with no date or status filter. Example: 6 properties are
      // held, one is deleted on the server and 5 entries remain, so the counts differ and the
      // whole set is rebuilt.
      int entryCount = SchemaUtilities.getNumEntries(sUser, schemaKey, createQual(typeGuid));
      if (propCount != entryCount)
      {
        buildNewARObjectProperties(objProps, sUser, typeGuid);
        isModified = true;
      }

      // Whenever anything was merged or rebuilt, the module cache's object maps for this type and
      // locale are cleared; a module with no cache is skipped.
      if (isModified) {
        ModuleCache mc = CacheManager.getInstance().getModuleCache(moduleName);

        if (mc != null)
          mc.clearObjectMaps(typeGuid, pc.getLocaleService().getLocale().toString());
      }
    }
    catch (AuthenticationException ae)
    {
    }
    catch (ARException e) {
    }
  }

  /**
   * Empties objProps before querying, so a null schema key or a null result leaves it empty. A
   * non-numeric id field throws a NumberFormatException, which neither caller catches.
   */
  private static void buildNewARObjectProperties(IObjectProperties objProps, ARServerUser sUser, String typeGuid)
    throws ARException
  {
    objProps.clean();
    String schemaKey = SchemaUtilities.getSchemaKey(sUser, VIS_PROPINFO_SCHEMA_IDS);

    if (schemaKey == null)
    {
      return;
    }

    Entry[] entries = getAllEntries(schemaKey, typeGuid, sUser, 0L);

    if (entries == null)
    {
      return;
    }
    for (int i = 0; i < entries.length; ++i)
    {
      if ((entries[i] == null) || (entries[i].size() != PROP_FIELDS_TO_GET.length + 1)) {
        continue;
      }

      String name = ((Value)entries[i].get(Integer.valueOf(VIS_PROPNAME_FID))).getValue().toString();

      if ((name == null) || (name.length() == 0)) {
        continue;
      }

      String value = SchemaUtilities.getStringValue(entries[i], VIS_PROPVALUE_FID);

      int id = Integer.parseInt(((Value)entries[i].get(Integer.valueOf(VIS_PROPID_FID))).getValue().toString());

      objProps.setProp(name, new DefaultPropertyImpl(id, name, value));
    }
  }

  /**
   * A lastModified of 0 or less fetches every entry of the type; a positive value also requires a
   * Modified Date after that time.
   */
  private static Entry[] getAllEntries(String schemaKey, String typeGuid, ARServerUser sUser, long lastModified)
    throws ARException
  {
    QualifierInfo qInfo = null;

    if (lastModified > 0L) {
      qInfo = createQual(typeGuid, lastModified);
    }
    else {
      qInfo = createQual(typeGuid);
    }

    Entry[] entries = sUser.getListEntryObjects(schemaKey, qInfo, 0, 0, PROPID_SORT_INFO, PROP_FIELDS_TO_GET, true, null).toArray(new Entry[0]);

    return entries;
  }

  private static QualifierInfo createQual(String typeGuid) {
    ArithmeticOrRelationalOperand opGUID = new ArithmeticOrRelationalOperand(new Value(typeGuid));

    return new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, TYPE_ID_OPERAND, opGUID));
  }

  /**
   * The stored time is currentTimeMillis divided by 1000, so this Timestamp is built from a value
   * in seconds.
   */
  private static QualifierInfo createQual(String typeGuid, long lastModified)
  {
    Timestamp ts = new Timestamp(lastModified);
    ArithmeticOrRelationalOperand timestamp = new ArithmeticOrRelationalOperand(new Value(ts));

    return new QualifierInfo(QualifierInfo.AR_COND_OP_AND, createQual(typeGuid), new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_GREATER, MOD_DATE_OP, timestamp)));
  }
}
