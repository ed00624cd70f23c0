/*
 * Integer constants with values between 42001 and 42084, grouped by prefix into module entries and
 * type entries. The type group has sub-groups for properties, style pairs and images.
 */
package com.prilevel.arsys.visualizer.types.impl;

public class VisualizerConstants
{
    /**
     * Values are not in numeric order in the listing. For example, 42035 and 42036 appear after
     * 42073, and module image entries 42081 to 42084 close the class.
     */
    public static final int VIS_MODULE_NAME_FID = 42001;
    public static final int VIS_MODULE_TYPEINFO_FID = 42002;
    public static final int VIS_MODULE_CODE_FID = 42004;
    public static final int VIS_MODULE_PATH_FID = 42005;
    public static final int VIS_MODULE_ENTRY_CLASS_FID = 42006;
    public static final int VIS_MODULE_IMAGEINFO_FID = 42008;
    public static final int VIS_MODULE_API_MAJOR_VERSION_FID = 42009;
    public static final int VIS_MODULE_API_MINOR_VERSION_FID = 42010;
    public static final int VIS_MODULE_API_SUBMINOR_VERSION_FID = 42011;
    
    public static final int VIS_TYPE_NAME_FID = 42030;
    public static final int VIS_TYPE_LABEL_FID = 42031;
    public static final int VIS_TYPE_STYLEINFO_FID = 42032;
    public static final int VIS_TYPE_OBJINFO_FID = 42033;
    public static final int VIS_TYPE_LEGEND_LABEL_FID = 42034;
    public static final int VIS_TYPE_PROP_FORM_FID = 42043;
    public static final int VIS_TYPE_ASSOC_TYPES_FID = 42072;
    public static final int VIS_TYPE_GUID_FID = 42073;
    
    public static final int VIS_TYPE_IMAGEID_FID = 42035;
    public static final int VIS_TYPE_LEGEND_IMAGEID_FID = 42036;
    
    public static final int VIS_TYPE_PROP_NAME_FID = 42050;
    public static final int VIS_TYPE_PROP_VALUE_FID = 42051;
    public static final int VIS_TYPE_PROP_PROPID_FID = 42052;
    
    
    /**
     * The STLYE spelling is part of the constant names. Code referring to these constants must use
     * it exactly as written.
     */
    public static final int VIS_TYPE_STLYE_NAME_FID = 42060;
    public static final int VIS_TYPE_STLYE_VALUE_FID = 42061;
    
    public static final int VIS_MODULE_IMAGEID_FID = 42081;
    public static final int VIS_MODULE_IMAGE_FID = 42083;
    public static final int VIS_MODULE_IMAGE_MTYPE_FID = 42084;
}
