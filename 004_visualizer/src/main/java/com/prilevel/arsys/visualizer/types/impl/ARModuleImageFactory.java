/*
 * Loads one module's images from a server schema reached through ARServerUser into an image map.
 * createImageMap fills a fresh map. updateImageMap merges entries modified after a given time,
 * then compares the map size with the server's count and rebuilds from scratch on any difference.
 * Both find the schema through SchemaUtilities, query entries whose Status is enum 0 and whose
 * module-name field equals the module, fetch each image's bytes with a separate blob call, and
 * swallow ARException and AuthenticationException, leaving the map as far as it got.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.AttachmentValue;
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
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.types.IImage;
import com.prilevel.arsys.visualizer.types.IImageMap;

import java.util.ArrayList;

public class ARModuleImageFactory
{
  private static final int VIS_IMAGEID_FID = 42081;
  private static final int VIS_IMAGE_FID = 42083;
  private static final int VIS_MIMTYPE_FID = 42084;
  /**
   * Fields fetched for each entry; getImage accepts only entries whose size is this length plus
   * one, so adding a field here changes that check.
   */
  private static final int[] IMAGE_FIELDS_TO_GET = { VIS_IMAGEID_FID, VIS_IMAGE_FID, VIS_MIMTYPE_FID };

  private static final int[] VIS_IMAGE_SCHEMA_IDS = { VIS_IMAGEID_FID, VIS_IMAGE_FID };

  private static final Value STATUS_ACTIVE = new Value(Long.valueOf(0L), DataType.ENUM);

  /**
   * Status equal to enum value 0, part of every query and of the count in updateImageMap.
   */
  private static final QualifierInfo STATUS_EQ_ACTIVE = new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, new ArithmeticOrRelationalOperand(OperandType.FIELDID, CoreFieldId.Status.getFieldId()), new ArithmeticOrRelationalOperand(STATUS_ACTIVE)));

  private static final ArithmeticOrRelationalOperand MOD_DATE_OP = new ArithmeticOrRelationalOperand(OperandType.FIELDID, CoreFieldId.ModifiedDate.getFieldId());

  private static final ArithmeticOrRelationalOperand MODULE_NAME_OPERAND = new ArithmeticOrRelationalOperand(OperandType.FIELDID, VisualizerConstants.VIS_MODULE_NAME_FID);

  private static final byte[] EMPTY_BUF = new byte[0];

  public static IImageMap createImageMap(String moduleName, String locale, PluginContext pc)
  {
    IImageMap imageMap = new DefaultImageMapImpl();

    ARServerUser sUser = null;
    try {
      // The context must be an ARPluginContextEX; any other type throws a ClassCastException,
      // which is not caught here.
      sUser = (ARServerUser)((ARPluginContextEX)pc).getServerUserObject();
      buildNewImageMap(imageMap, moduleName, sUser);
    }
    catch (ARException e)
    {
    }
    catch (AuthenticationException ae) {
    }
    // After a caught failure this is an empty or partly filled map, never null.
    return imageMap;
  }

  public static void updateImageMap(IImageMap imageMap, String moduleName, String locale, PluginContext pc, long lastModified)
  {
    ARServerUser sUser = null;
    try {
      sUser = (ARServerUser)((ARPluginContextEX)pc).getServerUserObject();

      String schemaKey = SchemaUtilities.getSchemaKey(sUser, VIS_IMAGE_SCHEMA_IDS);

      if (schemaKey == null) {
        return;
      }
      // With lastModified above 0 only entries changed after that time come back, and each
      // accepted one is passed to setImage under its image id.
      Entry[] entries = getAllEntries(moduleName, schemaKey, sUser, lastModified);

      if ((entries != null) && (entries.length > 0))
      {
        for (int i = 0; i < entries.length; ++i) {
          IImage image = getImage(sUser, entries[i], schemaKey);
          if (image != null) {
            imageMap.setImage(image.getID(), image);
          }
        }
      }

      // rebuild the whole map when the cached count no longer matches the server
      int propCount = imageMap.size();
      // Counts active entries for the module with no date filter. Example: the map holds 5 images,
      // but one entry has left the active set on the server, so the count is 4 and the map is
      // cleared and reloaded with 4.
      int entryCount = SchemaUtilities.getNumEntries(sUser, schemaKey, createQual(moduleName));
      if (propCount != entryCount)
      {
        // Clearing first is needed because buildNewImageMap only adds images and never removes
        // them.
        imageMap.clear();
        buildNewImageMap(imageMap, moduleName, sUser);
      }
    } catch (ARException e) {
    }
    catch (AuthenticationException ae)
    {
    }
  }

  /**
   * Returns null when the entry is null, does not have exactly four fields, or has an empty image
   * id. The time stamp is the current time cut to whole seconds: for example, 1700000123456 ms
   * becomes 1700000123000.
   */
  private static IImage getImage(ARServerUser sUser, Entry entry, String schemaKey) throws ARException
  {
    if ((entry == null) || (entry.size() != IMAGE_FIELDS_TO_GET.length + 1)) {
      return null;
    }

    String imageid = ((Value)entry.get(Integer.valueOf(VIS_IMAGEID_FID))).getValue().toString();

    if ((imageid == null) || (imageid.length() == 0)) {
      return null;
    }

    String mimeType = ((Value)entry.get(Integer.valueOf(VIS_MIMTYPE_FID))).getValue().toString();

    byte[] data = null;

    AttachmentValue imageai = (AttachmentValue)((Value)entry.get(Integer.valueOf(VIS_IMAGE_FID))).getValue();

    // A null attachment leaves data null; otherwise the attachment's content is set to an empty
    // buffer, and the bytes come from a separate getEntryBlob call on the same entry id and field.
    if (imageai != null) {
      imageai.setValue(EMPTY_BUF);
      data = sUser.getEntryBlob(schemaKey, entry.getEntryId(), VIS_IMAGE_FID);
    }

    return new DefaultImageImpl(imageid, mimeType, data, System.currentTimeMillis() / 1000L * 1000L);
  }

  /**
   * Adds each entry that getImage accepts without clearing the map first, so callers pass an empty
   * or just-cleared map.
   */
  private static void buildNewImageMap(IImageMap imageMap, String moduleName, ARServerUser sUser)
    throws ARException
  {
    String schemaKey = SchemaUtilities.getSchemaKey(sUser, VIS_IMAGE_SCHEMA_IDS);

    if (schemaKey == null) {
      return;
    }

    Entry[] entries = getAllEntries(moduleName, schemaKey, sUser, 0L);

    if (entries == null) {
      return;
    }
    for (int i = 0; i < entries.length; ++i) {
      IImage image = getImage(sUser, entries[i], schemaKey);
      if (image != null)
        imageMap.setImage(image.getID(), image);
    }
  }

  /**
   * A lastModified of 0 or less selects all active entries of the module; a positive value also
   * requires a modified date after it. The sort list is empty.
   */
  private static Entry[] getAllEntries(String moduleName, String schemaKey, ARServerUser sUser, long lastModified)
    throws ARException
  {
    QualifierInfo qInfo = null;

    if (lastModified > 0L) {
      qInfo = createQual(moduleName, lastModified);
    }
    else {
      qInfo = createQual(moduleName);
    }

    Entry[] entries = (Entry[])sUser.getListEntryObjects(schemaKey, qInfo, 0, 0, new ArrayList(), IMAGE_FIELDS_TO_GET, true, null).toArray(new Entry[0]);

    return entries;
  }

  private static QualifierInfo createQual(String moduleName) {
    ArithmeticOrRelationalOperand opValue = new ArithmeticOrRelationalOperand(new Value(moduleName));

    return new QualifierInfo(QualifierInfo.AR_COND_OP_AND, STATUS_EQ_ACTIVE, new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, MODULE_NAME_OPERAND, opValue)));
  }

  /**
   * Wraps the module qualifier so that results must also have a Modified Date greater than the
   * given time.
   */
  private static QualifierInfo createQual(String moduleName, long lastModified)
  {
    Timestamp ts = new Timestamp(lastModified);
    ArithmeticOrRelationalOperand timestamp = new ArithmeticOrRelationalOperand(new Value(ts));

    return new QualifierInfo(QualifierInfo.AR_COND_OP_AND, createQual(moduleName), new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_GREATER, MOD_DATE_OP, timestamp)));
  }
}
