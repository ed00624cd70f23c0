/*
 * Declares the form names and field IDs used for the FB forms, grouped by form, with each group
 * pairing a form name with that form's field IDs. FBUtil implements this interface so it can use
 * them unqualified. Several values repeat, both within a group and across groups. Each constant is
 * declared separately, though, so renumbering a shared value means changing every constant that
 * holds it.
 */
package com.prilevel.arsys.fbmidtier.util;

public interface FormConstants
{
// Public Field IDs
   final public static int ENTRY_FIELD_ID            = 1;
   final public static int GUI_FIELD_ID              = 179;
   final public static int MODIFIEDDATE_FIELD_ID     = 6;
   final public static int STATUS_FIELD_ID           = 7;
   final public static int NAME_FIELD_ID             = 8;

// History Form Constants
   final public static String HISTORY_FORM_NAME                        = "FB:History";
   /**
    * Same value as HISTORY_FORM_FIELD_ID_FIRST (40100).
    */
   final public static int HISTORY_FORM_UNIQUE_FIELD_ID                = 40100;
   final public static int HISTORY_FORM_SAMPLE_DATE_FIELD_ID           = 40102;
   final public static int HISTORY_FORM_VALUE_FIELD_ID                 = 40101;
   /**
    * The label and field-ID pairs are not adjacent: the first field ID is 40100 with label 40103,
    * and the second field ID is 40104 with label 40105.
    */
   final public static int HISTORY_FORM_LABEL_FIRST_FIELD_ID           = 40103;
   final public static int HISTORY_FORM_LABEL_SECOND_FIELD_ID          = 40105;
   /**
    * 40000 is also the value of HS_VARIABLE_ID_FIELD_ID, DS_VAR_FORM_VAR_ID and
    * VA_VAR_FORM_ID_FIELD_ID, so the variable ID uses the same field number on each of those
    * forms.
    */
   final public static int HISTORY_FORM_VARIABLE_ID_FIELD_ID           = 40000;
   final public static int HISTORY_FORM_FIELD_ID_FIRST                 = 40100;
   final public static int HISTORY_FORM_FIELD_ID_SECOND                = 40104;
// JAVA CONSTANTS FOR STATUS VALUES
   final public static Integer HISTORY_FORM_ACTIVE                     =
      new Integer(0);
   /**
    * Like HISTORY_FORM_ACTIVE (0), this status 1 is a boxed Integer made with new. Compare status
    * values with equals, because == against another Integer holding 1 is false.
    */
   final public static Integer HISTORY_FORM_EXPIRED                    =
      new Integer(1);

// History Summary Form Constants
   final public static String HISTORY_SUMMARY_FORM_NAME                = "FB:History Summary";
   /**
    * Same value as HS_SUMMARY_PERIOD_START_DATE_FIELD_ID (40306).
    */
   final public static int HS_FORM_UNIQUE_ID                           = 40306;
   final public static int HS_VARIABLE_ID_FIELD_ID                     = 40000;
   final public static int HS_VALUE_FIELD_ID                           = 40301;
   /**
    * Here the field-ID and label pairs are one number apart, 40302/40303 and 40304/40305, unlike
    * the History group's layout.
    */
   final public static int HS_FIELD_ID_FIRST_FIELD_ID                  = 40302;
   final public static int HS_FIELD_ID_SECOND_FIELD_ID                 = 40304;
   final public static int HS_LABEL_GROUP_FIRST_FIELD_ID               = 40303;
   final public static int HS_LABEL_GROUP_SECOND_FIELD_ID              = 40305;
   final public static int HS_SUMMARY_PERIOD_START_DATE_FIELD_ID       = 40306;
   final public static int HS_SUMMARY_PERIOD_END_DATE_FIELD_ID         = 40307;

// Flashboard Form Constants
   final public static String FB_FORM_NAME                             = "FB:Flashboards";
   /**
    * Same value as FB_FLASHBOARD_TYPE_FIELD_ID (40164).
    */
   final public static int FB_FORM_UNIQUE_ID                           = 40164;
   /**
    * 40001 matches DS_VAR_FORM_DS_ID in the DataSource Variables group.
    */
   final public static int FB_DATASOURCE_ID_FIELD_ID                   = 40001;
   final public static int FB_YAXIS_LABEL_FIELD_ID                     = 40151;
   final public static int FB_YAXIS_RANGE_MINIMUM_FIELD_ID             = 40152;
   final public static int FB_YAXIS_RANGE_MAXIMUM_FIELD_ID             = 40153;

   /**
    * This block runs from 40155 to 40173. No constant in the group uses 40154.
    */
   final public static int FB_XAXIS_SHOW_GRIDLINES_FIELD_ID            = 40155;
   final public static int FB_XAXIS_TIME_FIELD_ID                      = 40156;
   final public static int FB_CHART_TYPE_FIELD_ID                      = 40157;
   final public static int FB_SHOW_LEGEND_FIELD_ID                     = 40158;
   final public static int FB_LEGEND_PLACEMENT_FIELD_ID                = 40159;
   final public static int FB_YAXIS_SHOW_GRIDLINES_FIELD_ID            = 40160;
   final public static int FB_YAXIS_RANGE_AUTO_FIELD_ID                = 40161;
   final public static int FB_XAXIS_LABEL_FIELD_ID                     = 40162;
   final public static int FB_AXIS_ORIENTATION_FIELD_ID                = 40163;
   final public static int FB_FLASHBOARD_TYPE_FIELD_ID                 = 40164;
   final public static int FB_TIMEFRAME_FIELD_ID                       = 40165;
   final public static int FB_START_DATE_FIELD_ID                      = 40166;
   final public static int FB_END_DATE_FIELD_ID                        = 40167;
   final public static int FB_METER_RANGE_MINIMUM_FIELD_ID             = 40168;
   final public static int FB_METER_RANGE_MAXIMUM_FIELD_ID             = 40169;
   final public static int FB_ALERT_FIELD_ID                           = 40170;
   final public static int FB_WARNING_FIELD_ID                         = 40171;
   final public static int FB_LABEL_FIELD_ID                           = 40172;
   final public static int FB_BACKGROUND_COLOR_FIELD_ID                = 40173;

   /**
    * Continues straight on from FB_BACKGROUND_COLOR_FIELD_ID, running 40174 to 40178.
    */
   final public static int FB_ENABLE_DRILL_DOWN_FIELD_ID               = 40174;
   final public static int FB_USER_CUSTOMIZABLE_FLAG_FIELD_ID          = 40175;
   final public static int FB_ALTERNATE_CHART_TITLE_FIELD_ID           = 40176;
   final public static int FB_LEGEND_LABEL_FIELD_ID                    = 40177;
   final public static int FB_VARIABLE_DATA_TYPE_FIELD_ID              = 40178;

// Data Source Form Constants
   final public static String DS_FORM_NAME                             = "FB:DataSource";
   /**
    * Same value as DS_FORM_PERMISSIONS_FIELD_ID (40056).
    */
   final public static int DS_FORM_UNIQUE_ID                           = 40056;
   final public static int DS_FORM_PERMISSIONS_FIELD_ID                = 40056;

// DataSource Variables Form Constants
   final public static String DS_VAR_FORM_NAME                         = "FB:DataSourceVariables";
   /**
    * 40250 is unique to this group, while its other two IDs, 40000 and 40001, also appear in other
    * groups.
    */
   final public static int DS_VAR_FORM_UNIQUE_ID                       = 40250;
   final public static int DS_VAR_FORM_VAR_ID                          = 40000;
   final public static int DS_VAR_FORM_DS_ID                           = 40001;

// Variable Form Constants
   final public static String VAR_FORM_NAME                            = "FB:Variable";
   /**
    * Same value as VAR_FORM_FORM_FIELD_ID (40075).
    */
   final public static int VAR_FORM_UNIQUE_FIELD_ID                    = 40075;
   /**
    * Declaration order differs from numeric order: 40076 query, 40077 operation, 40078 expression,
    * 40079 fields, 40080 sort fields, 40081 collect history, 40082 frequency.
    */
   final public static int VAR_FORM_QUERY_FIELD_ID                     = 40076;
   final public static int VAR_FORM_FORM_FIELD_ID                      = 40075;
   final public static int VAR_FORM_FIELDS_FIELD_ID                    = 40079;
   final public static int VAR_FORM_SORT_FIELDS_FIELD_ID               = 40080;
   final public static int VAR_FORM_COLLECT_HISTORY_FIELD_ID           = 40081;
   final public static int VAR_FORM_OPERATION_FIELD_ID                 = 40077;
   final public static int VAR_FORM_EXPRESSION_FIELD_ID                = 40078;
   final public static int VAR_FORM_FORM_VIEW_FIELD_ID                 = 40095;
   /**
    * The schedule IDs cover 40088 to 40095 but are listed out of numeric order. No constant here
    * uses 40083 to 40087.
    */
   final public static int VAR_FORM_SCHEDULE_TYPE_FIELD_ID             = 40088;
   final public static int VAR_FORM_START_DATE_FIELD_ID                = 40089;
   final public static int VAR_FORM_FREQUENCY_FIELD_ID                 = 40082;
   final public static int VAR_FORM_HOURS_OF_DAY_FIELD_ID              = 40090;
   final public static int VAR_FORM_DAYS_OF_WEEK_FIELD_ID              = 40091;
   final public static int VAR_FORM_DAY_OF_MONTH_FIELD_ID              = 40094;
   final public static int VAR_FORM_WEEK_OF_MONTH_FIELD_ID             = 40092;
   final public static int VAR_FORM_MONTH_OF_YEAR_FIELD_ID             = 40093;

   /**
    * The summary IDs run 40096 to 40099, then jump to 40110 to 40113. The jump passes over 40100
    * to 40109, a range that includes the History group's 40100 to 40105.
    */
   final public static int VAR_FORM_COLLECT_SUMMARY_FIELD_ID           = 40096;
   final public static int VAR_FORM_SUMMARY_TYPE_FIELD_ID              = 40097;
   final public static int VAR_FORM_SUMMARY_HOUR_OF_DAY_FIELD_ID       = 40098;
   final public static int VAR_FORM_SUMMARY_FREQUENCY_FIELD_ID         = 40099;
   final public static int VAR_FORM_SUMMARY_MONTH_OF_YEAR_FIELD_ID     = 40110;
   final public static int VAR_FORM_SUMMARY_WEEK_OF_MONTH_FIELD_ID     = 40111;
   final public static int VAR_FORM_SUMMARY_DAY_OF_WEEK_FIELD_ID       = 40112;
   final public static int VAR_FORM_SUMMARY_DAY_OF_MONTH_FIELD_ID      = 40113;

// Variable Attribute Form Constants
   final public static String VA_FORM_NAME                             = "FB:Variable Attributes";
   /**
    * Same value as VA_SHOW_FIELD_ID (40201).
    */
   final public static int VA_FORM_UNIQUE_ID                           = 40201;
   final public static int VA_VAR_FORM_ID_FIELD_ID                     = 40000;
   final public static int VA_FB_FORM_ID_FIELD_ID                      = 40200;
   final public static int VA_SHOW_FIELD_ID                            = 40201;
   /**
    * Show, line style, color and legend label follow one another as 40201 to 40204.
    */
   final public static int VA_LINE_STYLE_FIELD_ID                      = 40202;
   final public static int VA_COLOR_FIELD_ID                           = 40203;
   final public static int VA_LEGEND_LABEL_FIELD_ID                    = 40204;
}
