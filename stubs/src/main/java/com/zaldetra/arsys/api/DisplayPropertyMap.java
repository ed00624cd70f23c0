/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.HashMap;

/**
 * Display property id to value, for one view of a field. Flags are 0 or 1; a box is "x,y,w,h" in pixels; the
 * table labels are one text of eight parts separated by backslashes.
 */
public class DisplayPropertyMap extends HashMap<Integer, Value> {

    private static final long serialVersionUID = 1L;

    /** 20 label, 67 display type (also the kind of enum, table and control field), 230 per-view enum labels. */
    public static final int LABEL = 20, DISPLAY_TYPE = 67, ENUM_LABELS = 230;
    /** Layout and look, for every kind of field. */
    public static final int PARENT = 1001, BOX = 1002, DATA_BOX = 1003, VISIBLE = 1004, ACCESS = 1005,
            LABEL_FONT = 1006, DATA_FONT = 1007, ALT_TEXT = 1008, CUSTOM_CSS = 1009, SKIN_SELECTOR = 1010,
            HELP_TEXT = 1011, TEXT_ONLY = 1012, DEFAULT_VALUE = 1013, ROWS = 1014, TEXT = 1015, ALIGNMENT = 1016;
    /** Character, integer and enum fields. */
    public static final int CHAR_MENU = 1020, AUTO_COMPLETE_AFTER_KEYSTROKES = 1021, AUTO_COMPLETE_MATCH_BY = 1022,
            AUTO_COMPLETE_STYLE = 1023, MENU_STYLE = 1024, PLACEHOLDER_ICON = 1025, MAX_LENGTH = 1026,
            SHOW_URL = 1027, LENGTH_UNITS = 1028, SPINNER = 1029, MIN = 1030, MAX = 1031;
    /** Panels, panel holders and trim. */
    public static final int FILL_STYLE = 1040, SLACK_ORDER = 1041, ORIENTATION = 1042, TRIM_TYPE = 1043;
    /** Buttons and navigation bars. */
    public static final int IMAGE = 1050, CONTROL_TYPE = 1051, BUTTON_TYPE = 1052, BUTTON_SIZE = 1053,
            BUTTON_ICON = 1054, ICON_POSITION = 1055, ICON_SPACING = 1056, SELECT_ON_CLICK = 1057,
            WORKFLOW_ON_SELECTED = 1058, INITIAL_VALUE = 1059, NAV_MODE = 1060, POSITION = 1061, ITEM_TYPE = 1062;
    /** Tables ("@" the form's own server) and their columns, and view fields. */
    public static final int SERVER = 1070, SCHEMA = 1071, MAX_ROWS = 1072, QUALIFIER = 1073, SEL_INIT = 1074,
            SEL_REFRESH = 1075, FIXED_HEADERS = 1076, SELROWS_DISABLE = 1077, COL_CHECK = 1078, DRILL_DOWN = 1079,
            CHUNK_SIZE = 1080, ROW_HEADER_COLUMN = 1081, TABLE_LABELS = 1082, VISIBLE_COLUMNS = 1083,
            DATA_FIELD = 1084, ORDER = 1085, SORT_SEQ = 1086, SORT_DIR = 1087, GROUP_SEQ = 1088,
            ALLOW_SORT = 1089, HEADER_ALIGN = 1090, DATA_ALIGN = 1091, WIDTH = 1092, SCROLLBARS = 1093,
            BORDER = 1094, TEMPLATE = 1095;
}
