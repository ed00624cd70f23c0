/*
 * Collects the parameters of one servlet request into a Properties map keyed by lower-cased,
 * trimmed parameter names, and defines the string keys that other code uses to read them.
 * getInstance reads the request through getParameterMap or through per-name lookups, depending on
 * the servlet API level. It skips empty values, strips the three authentication keys and adds
 * every name outside the required and ignored lists to the shared ADDITIONAL_PARAMS list. parse
 * can then lay values from an XML definition over the same object through an inner SAX handler.
 * Static helpers report missing required keys and build a cached map of display labels for each
 * locale.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.share.MessageTranslation;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
* This class holds the URL parameters of a Flashboard request.
*/

public class URLParameters extends Properties implements Cloneable
{
    /**
     * Logger shared by all instances; in this class it is used only when switching the request to
     * UTF-8 fails.
     */
    private static Log mLog = Log.get(4);
    // For authentication
    public static final String USERNAME = "username";
    /**
     * USERNAME, PASSWORD and AUTHENTICATION are removed at the end of parseRequestParameters, so
     * an object straight from getInstance never holds them.
     */
    public static final String PASSWORD = "pwd";
    public static final String AUTHENTICATION = "auth";
    /**
     * ENCODING is on the ignore list but is not removed, so its value stays readable while never
     * entering ADDITIONAL_PARAMS.
     */
    public static final String ENCODING = "enc";
    // Core parameters required by Flashboards
    public static final String CHART_PACKAGE = "chartpackage";
    /**
     * parse overwrites this key with the name attribute of a flashboard element, replacing any
     * value taken from the request.
     */
    public static final String FLASHBOARD_NAME = "flashboard";
    /**
     * ARSERVER, FLASHBOARD_NAME, HEIGHT and WIDTH make up REQUIRED_PARAMS, the set that
     * hasCustomization, getMissingParameterKeys and checkForAdditionalParam compare against.
     */
    public static final String ARSERVER = "server";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String IS_NATIVE = "native";
    public static final String FLASHBOARD_TYPE = "flashboardtype";
    public static final String FLASHBOARD_ID = "flashboardid";
    public static final String FLASHBOARD_GUI_ID = "flashboardguiid";
    // URL parameters to customize the Flashboard entities
    public static final String DATA_FILTER = "datafilter";
    public static final String BACKGROUND_COLOR = "backgroundcolor";
    public static final String FOREGROUND_COLOR = "foregroundcolor";
    //URL parameters for general settings
    public static final String LOCALE = "locale";
    public static final String TIME_ZONE = "timezone";
    public static final String TIME_FORMAT = "timeformat";
    public static final String CUSTOM_TIME_FORMAT = "customtimeformat";
    public static final String SHOW_POINT_VALUES = "showvalues";
    public static final String DISPLAY_IN_3D = "display3d";
    public static final String FOREGROUND_TRANSPARENCY = "fgtransparency";
    public static final String CHART_BORDER_WIDTH = "chartborderwidth";
    public static final String LEGEND_BORDER_WIDTH = "legendborderwidth";
    public static final String OUTLINE_LEGEND_KEYS = "outlinelegendkeys";
    public static final String DISPLAY_TABLE = "displaytable";
    public static final String USER_CUSTOMIZABLE = "customizable";
    public static final String CUSTOMIZABLE_PARAMETERS = "customizableparams";
    public static final String VARIABLE_DATA_TYPE = "vardatatype";
    public static final String ENABLE_DRILL_DOWN = "enabledrilldown";
    public static final String CHART_OUTLINE_COLOR = "chartoutlinecolor";
    public static final String CHART_OUTLINE_WIDTH = "chartoutlinewidth";
    // URL parameters for chart specific settings
    public static final String CHART_TYPE = "charttype";
    public static final String SHOW_CHART_TITLE = "showcharttitle";
    public static final String CHART_TITLE = "charttitle";
    public static final String CHART_TITLE_FONT = "charttitlefont";
    public static final String CHART_TITLE_COLOR = "charttitlecolor";
    public static final String CHART_TITLE_ALIGNMENT = "charttitlealignment";
    public static final String CHART_TITLE_PLACEMENT = "charttitleplacement";
    
    public static final String CHART_COLOR_PALETTE = "advcolorpalette";
    public static final String LEGEND_SHOW = "legendshow";
    public static final String LEGEND_TITLE = "legendtitle";
    public static final String LEGEND_TITLE_FONT = "legendtitlefont";
    public static final String LEGEND_TITLE_COLOR = "legendtitlecolor";
    public static final String LEGEND_TITLE_ALIGNMENT = "legendtitlealignment";
    public static final String LEGEND_ITEM_FONT = "legenditemfont";
    public static final String LEGEND_ITEM_COLOR = "legenditemcolor";
    public static final String LEGEND_PLACEMENT = "legendplacement";
    public static final String LEGEND_BACKGROUND_COLOR = "legendbackgroundcolor";
    public static final String LEGEND_OUTLINE_COLOR = "legendoutlinecolor";
    public static final String LEGEND_OUTLINE_WIDTH = "legendoutlinewidth";
    
    public static final String SHOW_YAXIS = "showyaxis";
    public static final String YAXIS_LABEL = "yaxislabel";
    public static final String YAXIS_LABEL_FONT = "yaxislabelfont";
    public static final String YAXIS_LABEL_COLOR = "yaxislabelcolor";
    public static final String YAXIS_SHOW_TICKS = "yaxisshowticks";
    public static final String YAXIS_TICKS_COLOR = "yaxistickscolor";
    public static final String YAXIS_SHOW_TICKS_LABEL = "yaxisshowtickslabel";
    public static final String YAXIS_TICKS_LABEL_FONT = "yaxistickslabelfont";
    public static final String YAXIS_TICKS_LABEL_COLOR = "yaxistickslabelcolor";
    public static final String YAXIS_SHOWGRIDLINES = "yaxisshowgridlines";
    public static final String YAXIS_GRIDLINE_COLOR = "yaxisgridlinecolor";
    public static final String YAXIS_RANGEAUTO = "yaxisrangeauto";
    
    public static final String SHOW_XAXIS = "showxaxis";
    public static final String XAXIS_TIME = "xaxistime";
    public static final String XAXIS_LABEL = "xaxislabel";
    public static final String XAXIS_LABEL_FONT = "xaxislabelfont";
    public static final String XAXIS_LABEL_COLOR = "xaxislabelcolor";
    public static final String XAXIS_SHOW_TICKS = "xaxisshowticks";
    public static final String XAXIS_TICKS_COLOR = "xaxistickscolor";
    public static final String XAXIS_SHOW_TICKS_LABEL = "xaxisshowtickslabel";
    public static final String XAXIS_TICKS_LABEL_FONT = "xaxistickslabelfont";
    public static final String XAXIS_TICKS_LABEL_COLOR = "xaxistickslabelcolor";
    public static final String XAXIS_SHOWGRIDLINES = "xaxisshowgridlines";
    public static final String XAXIS_GRIDLINE_COLOR = "xaxisgridlinecolor";
    
    public static final String AXIS_ORIENTATION = "axisorientation";
    public static final String TIME_FRAME_TYPE = "timeframe";
    public static final String TIME_VIEW_TYPE = "timeview";
    public static final String START_DATE = "startdate";
    public static final String END_DATE = "enddate";
    
    public static final String VALUE_LABEL_FONT = "valuelabelfont";
    public static final String VALUE_LABEL_COLOR = "valuelabelcolor";
    //Time Series chart properties
    public static final String GRAPH_BACKGROUND_COLOR = "graphbackgroundcolor";
    public static final String GRAPH_BACKGROUND_TRANSPARENCY = "graphbackgroundtransparency";
    public static final String YAXIS_UPPER_MARGIN = "yaxisuppermargin";
    // Pie and bar chart properties
    public static final String GROUP_BY_COLORS = "gbcolors";
    public static final String VARVAL_GB_COLORS = "vargbvalcolors";
    // Parsed FB Defn related parameters
    public static final String CUSTOMIZED_QUALIFICATION = "customqual";
    public static final String VAR_CUSTOM_QUAL = "varcustomqual";
    public static final String VAR_HISTORY_QUAL = "varhistoryqual";
    public static final String VAR_SUMMARY_QUAL = "varsummaryqual";
    public static final String XOFFSET_3D = "3daxisxoffset";
    public static final String YOFFSET_3D = "3daxisyoffset";
    public static final String WALL_COLOR_3D = "3dwallcolor";
    public static final String MAX_BAR_WIDTH = "maxbarwidth";
    public static final String TOP_GB_NUMBER = "topgbnum";
    public static final String TOP_GB_SORT_DESCENDING = "topgbsort";
    public static final String TOP_GB_OTHER_ALIAS = "topgbotheralias";
    public static final String TOP_GB_OTHER_COLOR = "topgbothercolor";
    public static final String TOP_GB_SHOW_OTHER = "topgbshowother";
    //Dial Gauge properties
    public static final String NORMAL_COLOR = "normalcolor";
    public static final String NEEDLE_COLOR = "needlecolor";
    public static final String THRESHOLD_WARNING = "warningthreshold";
    public static final String WARNING_COLOR = "warningcolor";
    public static final String THRESHOLD_ALERT = "alertthreshold";
    public static final String ALERT_COLOR = "alertcolor";
    public static final String METER_TITLE = "title";
    public static final String METER_TYPE = "metertype";
    public static final String RANGE_MINIMUM = "rangeminimum";
    public static final String RANGE_MAXIMUM = "rangemaximum";
    public static final String LABEL = "label";
    public static final String TIME_PERIOD_TYPE = "timeperiodtype";
    public static final String HTML_CSS_STYLE = "cssstyle";
    public static final String APPLICATION_ALIAS = "appalias";
    public static final String DEBUG_FLASH_DISPLAY_PARAM = "debugflashdisplay";
    public static final String FORCE_FLASH_DISPLAY = "forceflashdisplay";
    public static final String TOP_ACTIVE_ENTRIES = "topactiveentries";

    public static final java.lang.String SORT_TYPE = "sorttype";
    public static final java.lang.String SORT_ORDER = "sortorder";
    public static final java.lang.String SORT_ATTRIBUTE = "sortattribute";
    public static final java.lang.String SORT_ISATTRIBUTEENUM = "sortisattributeenum";

    public static final java.lang.String CSS_FILE_LINK_DATA = "cssfiledata";
    /**
     * PREFIX_SERIES_NAMES is also on the ignore list, so it stays in the properties but is never
     * recorded in ADDITIONAL_PARAMS.
     */
    public static final java.lang.String PREFIX_SERIES_NAMES = "prefixseriesnames";
    public static final java.lang.String FORCE_DOUBLE_GROUP_BY = "usedummysecondarygroup";

    // Required URL parameters
    private static final String[] REQUIRED_PARAMS = { ARSERVER, FLASHBOARD_NAME,
                                                      HEIGHT, WIDTH };
                                                      
     // URL parameters which are never recorded as additional parameters
    private static final String[] IGNORE_ADDITIONAL_PARAMS = { "view", "rtl",
                                                               "windowid", "fieldid", 
                                                               "schema", "name", "eventdata", 
                                                                CUSTOMIZED_QUALIFICATION, 
                                                                VAR_CUSTOM_QUAL, VAR_HISTORY_QUAL,
                                                                VAR_SUMMARY_QUAL, USERNAME,
                                                                PASSWORD, AUTHENTICATION,
                                                                ENCODING, PREFIX_SERIES_NAMES,};
    /**
     * Shared by every request in the JVM: each lower-cased name that is neither required nor
     * ignored is appended once and kept, so the list grows to cover all such names seen so far.
     * Compound checks must lock the list itself, as checkForAdditionalParam does.
     */
    public static List<String> ADDITIONAL_PARAMS = Collections.synchronizedList(new ArrayList<String>());
                                                      
    //Cache of the parameters translated for each locale
    private static Map urlParametersByLocale = Collections.synchronizedMap(new HashMap());
    // Supported Servlet API Levels
    private final static int SUPPORTED_MAJOR = 2;
    /**
     * Together with SUPPORTED_MAJOR this sets 2.3 as the lowest servlet API level that takes the
     * getParameterMap branch; 2.2 and below use the per-name branch.
     */
    private final static int SUPPORTED_MINOR = 3;

    /**
     * Get Map of internationalized names of url parameters
     * @param locale - session locale
     * @return Map containing localized names of url parameters
     */
    public static Map getLocalizedURLParameterNames(String locale)
    {
        // Locale strings are the cache keys, so each distinct string gets its own map even when
        // two strings name the same locale.
        Map urlParameters = (Map)urlParametersByLocale.get(locale);
        // Labels are built once per locale on first request and then served from the cache; only
        // the keys put below have a label, so a lookup of, say, CHART_OUTLINE_COLOR returns null.
        if (urlParameters == null)
        {
            // Make sure the configuration is initialised before translating
            Configuration.getInstance();
            // A synchronized map, because the returned instance is shared by every caller asking
            // for the same locale and changes made by one caller are seen by all.
            urlParameters = Collections.synchronizedMap(new HashMap());
            // Core URL parameters
            urlParameters.put(FLASHBOARD_NAME,
                    MessageTranslation.getLocalizedText(locale, "Flashboard"));
            urlParameters.put(ARSERVER,
                    MessageTranslation.getLocalizedText(locale, "AR Server"));
            urlParameters.put(HEIGHT,
                    MessageTranslation.getLocalizedText(locale, "Height"));
            urlParameters.put(WIDTH,
                    MessageTranslation.getLocalizedText(locale, "Width"));
            urlParameters.put(FLASHBOARD_TYPE,
                    MessageTranslation.getLocalizedText(locale, "Flashboard Type"));
            urlParameters.put(FLASHBOARD_ID,
                    MessageTranslation.getLocalizedText(locale, "Flashboard ID"));
            urlParameters.put(FLASHBOARD_GUI_ID,
                    MessageTranslation.getLocalizedText(locale, "Flashboard GUI ID"));
            // Customization parameters
            urlParameters.put(DATA_FILTER,
                    MessageTranslation.getLocalizedText(locale, "Data Filter"));
            urlParameters.put(BACKGROUND_COLOR,
                    MessageTranslation.getLocalizedText(locale, "Background Color"));
            urlParameters.put(FOREGROUND_COLOR,
                    MessageTranslation.getLocalizedText(locale, "Foreground Color"));
            // General Settings
            urlParameters.put(LOCALE,
                    MessageTranslation.getLocalizedText(locale, "Locale"));
            urlParameters.put(TIME_ZONE, 
                    MessageTranslation.getLocalizedText(locale, "Time Zone" ));
            urlParameters.put(TIME_FORMAT, 
                    MessageTranslation.getLocalizedText(locale, "Time Format" ));
            urlParameters.put(CUSTOM_TIME_FORMAT, 
                    MessageTranslation.getLocalizedText(locale, "Custom Time Format" ));
            urlParameters.put(SHOW_POINT_VALUES, 
                    MessageTranslation.getLocalizedText(locale, "Show Point Values" ));
            urlParameters.put(DISPLAY_IN_3D, 
                    MessageTranslation.getLocalizedText(locale, "Display In 3D" ));
            urlParameters.put(FOREGROUND_TRANSPARENCY, 
                    MessageTranslation.getLocalizedText(locale, "Foreground Transparency" ));
            urlParameters.put(CHART_BORDER_WIDTH, 
                    MessageTranslation.getLocalizedText(locale, "Chart Border Width" ));
            urlParameters.put(LEGEND_BORDER_WIDTH, 
                    MessageTranslation.getLocalizedText(locale, "Legend Border Width" ));
            urlParameters.put(OUTLINE_LEGEND_KEYS, 
                    MessageTranslation.getLocalizedText(locale, "Outline Legend Keys" ));
            urlParameters.put(DISPLAY_TABLE, 
                    MessageTranslation.getLocalizedText(locale, "Display Table" ));
            urlParameters.put(USER_CUSTOMIZABLE, 
                    MessageTranslation.getLocalizedText(locale, "User Customizable" ));
            urlParameters.put(CUSTOMIZABLE_PARAMETERS, 
                    MessageTranslation.getLocalizedText(locale, "Customizable Parameters" ));
            urlParameters.put(VARIABLE_DATA_TYPE, 
                    MessageTranslation.getLocalizedText(locale, "Variable Data Type" ));
            urlParameters.put(ENABLE_DRILL_DOWN, 
                    MessageTranslation.getLocalizedText(locale, "Enable Drill Down" ));
            // Common Chart Settings
            urlParameters.put(CHART_TYPE,
                    MessageTranslation.getLocalizedText(locale, "Chart Type"));
            urlParameters.put(CHART_TITLE,
                    MessageTranslation.getLocalizedText(locale, "Chart Title"));
            urlParameters.put(LEGEND_SHOW,
                    MessageTranslation.getLocalizedText(locale, "Show Legend"));
            urlParameters.put(LEGEND_TITLE,
                    MessageTranslation.getLocalizedText(locale, "Legend Title"));
            urlParameters.put(LEGEND_PLACEMENT,
                    MessageTranslation.getLocalizedText(locale, "Legend Placement"));
            urlParameters.put(YAXIS_LABEL,
                    MessageTranslation.getLocalizedText(locale, "Y Axis Label"));
            urlParameters.put(YAXIS_SHOWGRIDLINES,
                    MessageTranslation.getLocalizedText(locale, "Show Grid Lines In Y Axis"));
            urlParameters.put(YAXIS_RANGEAUTO,
                    MessageTranslation.getLocalizedText(locale, "Y Axis Range Automatic"));
            urlParameters.put(XAXIS_TIME,
                    MessageTranslation.getLocalizedText(locale, "X Axis Time"));
            urlParameters.put(XAXIS_LABEL,
                    MessageTranslation.getLocalizedText(locale, "X Axis Label"));
            urlParameters.put(XAXIS_SHOWGRIDLINES,
                    MessageTranslation.getLocalizedText(locale, "Show Grid Lines In X Axis"));
            urlParameters.put(AXIS_ORIENTATION,
                    MessageTranslation.getLocalizedText(locale, "Axis Orientation"));
            urlParameters.put(TIME_FRAME_TYPE,
                    MessageTranslation.getLocalizedText(locale, "Time Frame"));
            urlParameters.put(START_DATE,
                    MessageTranslation.getLocalizedText(locale, "Start Date/Time"));
            urlParameters.put(END_DATE,
                    MessageTranslation.getLocalizedText(locale, "End Date/Time"));
            // Gauge Settings
            urlParameters.put(THRESHOLD_WARNING,
                    MessageTranslation.getLocalizedText(locale, "Warning Threshold"));
            urlParameters.put(THRESHOLD_ALERT,
                    MessageTranslation.getLocalizedText(locale, "Alert Threshold"));                        
            urlParameters.put(METER_TITLE,
                    MessageTranslation.getLocalizedText(locale, "Meter Title"));
            urlParameters.put(METER_TYPE,
                    MessageTranslation.getLocalizedText(locale, "Meter Type"));
            urlParameters.put(RANGE_MINIMUM,
                    MessageTranslation.getLocalizedText(locale, "Minimum Range"));
            urlParameters.put(RANGE_MAXIMUM,
                    MessageTranslation.getLocalizedText(locale, "Maximum Range"));
            urlParameters.put(LABEL,
                    MessageTranslation.getLocalizedText(locale, "Label"));
            urlParameters.put(CUSTOMIZED_QUALIFICATION,
                    MessageTranslation.getLocalizedText(locale, "Customized Qualification"));
            
            // Cached only after every label is filled, so other threads never see a half-built map
            // for this locale.
            urlParametersByLocale.put(locale, urlParameters);
        }
        // Returns the cached map itself, not a copy.
        return urlParameters;
    }
    /**
    * Denotes whether the URL contains more parameters than the number of
    * REQUIRED_PARAMS.
    *
    * @return boolean
    */
    public boolean hasCustomization() {
        // Counts every key present, not only required ones, so any fifth entry makes this true.
        // For example server, flashboard, height, width and locale give size 5 > 4, so the result
        // is true. Four arbitrary keys give false even if some required ones are absent. The
        // override key that parse always sets also counts.
        int custLen = REQUIRED_PARAMS.length;
        return ( size() > custLen );
    }

    /**
    * Returns any required parameters which may be missing
    *
    * @return String with the missing parameter names, each followed by a space
    */
    public String getMissingParameterKeys() {
        // Walks REQUIRED_PARAMS backwards, so the names come out in reverse declaration order.
        // With all four absent the result is "width height flashboard server ", and with none
        // absent it is the empty string.
        StringBuilder sb = new StringBuilder(128);
        String val;

        for(int ii=REQUIRED_PARAMS.length -1; ii>=0; --ii) {
            // A key that is present with an empty value counts as missing, the same as one that is
            // absent.
            if( (val = getProperty(REQUIRED_PARAMS[ii])) == null ||
                    val.length() == 0 ) {
                sb.append(REQUIRED_PARAMS[ii]);
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Private, so instances come only from getInstance and always start empty before the request
     * is copied in.
     */
    private URLParameters() {
    }

    /**
     * Builds a new, independent object on each call; only ADDITIONAL_PARAMS and the label cache
     * are shared between calls.
     */
    public static URLParameters getInstance(HttpServletRequest req, ServletContext ctxt) {
        URLParameters retval = parseRequestParameters(req, ctxt);
        return retval;
    }


    /**
    * Helper method to get the request parameters
    *
    * @param request the servlet request
    * @param ctxt the servlet context
    * @return URLParameters with the non-empty request parameters
    */
    private static URLParameters parseRequestParameters(HttpServletRequest request, 
                                                        ServletContext ctxt)

    {
        // parse can later add keys to this same object, so values from an XML definition can
        // replace values from the request.
        URLParameters props = new URLParameters();

        // Servlet 2.3 and later take this branch; older containers take the getParameterNames loop
        // below.
        if( !isOlderVersion(ctxt) ) {
            // Copy each parameter as is except for the parameter names -
            // everything will be lower-cased.
            String requestEncoding=request.getCharacterEncoding ();

            // Use UTF-8 when no encoding is given, for UTF8 and for GET requests
            if (requestEncoding == null || "UTF8".equals (requestEncoding) ||
                "GET".equals (request.getMethod ())) {
                try {
                    // The encoding must be set before the parameters are first read, which is why
                    // this comes before getParameterMap; once the parameters have been parsed the
                    // container ignores the setting.
                    request.setCharacterEncoding("UTF-8");
                } catch ( UnsupportedEncodingException willNeverHappen){
                    mLog.log(Level.SEVERE, "Error setting the char encoding ", willNeverHappen);
                }
            }

            // Map iteration order is not fixed, so if two names differ only in case or in
            // surrounding spaces, which of them wins after lower-casing depends on the container.
            Set paramEntries = request.getParameterMap().entrySet();
            Iterator paramIter = paramEntries.iterator();
            while (paramIter.hasNext()) {
                Map.Entry entry = (Map.Entry)paramIter.next(); 
                // Names are normalised before the empty-value check, unlike the older branch, but
                // both branches store the same lower-cased, trimmed key.
                String paramName = ((String)entry.getKey()).toLowerCase().trim();
                Object obj = entry.getValue();
                String paramValue = null;
                if (obj instanceof String[])
                {
                    // Only the first value of a repeated parameter is kept: for a=1&a=2 the stored
                    // value is "1".
                    paramValue = ((String[])entry.getValue())[0];
                }
                else if (obj != null)
                {
                    // value might be a string
                    paramValue = obj.toString();
                }

                // Parameters given with no value, such as a bare a= in the query, are dropped
                // entirely, so getProperty returns null for them rather than an empty string.
                if (paramValue == null || paramValue.length() == 0) {
                    continue;
                }
                props.put(paramName, paramValue);
                // Recorded only after the empty-value check, so a name that only ever arrives
                // empty is never added to ADDITIONAL_PARAMS.
                checkForAdditionalParam(paramName);
            }
        } else {
            // Copy each parameter as is except for the parameter names -
            // everything will be lower-cased.
            for ( Enumeration paramEnum = request.getParameterNames();
                    paramEnum.hasMoreElements(); )
            {
                String paramName = (String) paramEnum.nextElement();
                // getParameter gives the first value of a repeated parameter, which matches the
                // first-element rule of the other branch.
                String paramValue = request.getParameter(paramName);
                if (paramValue == null || paramValue.length() == 0) {
                    continue;
                }
                // Lower-cased only after the empty check, since the original name is needed for
                // the getParameter lookup above.
                paramName = paramName.toLowerCase().trim();
                props.put(paramName, paramValue);
                checkForAdditionalParam(paramName);
            }
        }
        
        // Authentication parameters should never enter the URLParameters
        props.remove(USERNAME);
        // Removed after the loop, so a request's credentials are dropped whichever branch copied
        // them.
        props.remove(PASSWORD);
        props.remove(AUTHENTICATION);

        return props;
    }
    
    /**
     * Expects an already lower-cased name. Matching against both lists is exact and
     * case-sensitive, and it relies on every entry in those lists being lower case.
     */
    private static void checkForAdditionalParam(String paramName)
    {
        boolean found = false;
        // Check if the parameter is a required parameter
        for (int i = 0; i < REQUIRED_PARAMS.length; i++)
        {
           // A linear search is enough here, since REQUIRED_PARAMS has only four entries.
           if(REQUIRED_PARAMS[i].equals(paramName))
           {
               found = true;
               break;
           }
        }
        // Check if the parameter is ignored
        if (!found)
        {
          // The ignore list is searched only when the name is not required, so a name on neither
          // list falls through to be recorded.
          for (int i = 0; i < IGNORE_ADDITIONAL_PARAMS.length; i++)
          {
              if(IGNORE_ADDITIONAL_PARAMS[i].equals(paramName))
              {
                  found = true;
                  break;
              }
          }
        }
        if (!found)
        {
            // The lock makes the contains test and the add one step, so two requests carrying the
            // same new name at the same moment still add it only once.
            synchronized (ADDITIONAL_PARAMS)
            {
                if (!ADDITIONAL_PARAMS.contains(paramName))
                    ADDITIONAL_PARAMS.add(paramName);
            }
        }
    }

    /**
    * Determine if this is an older version of the Servlet API
    *
    * @param ctxt
    * @return boolean indicating old version
    */
    private static boolean isOlderVersion(ServletContext ctxt)
    {
        // Reports the servlet API level the container supports, not the container's own version.
        int major = ctxt.getMajorVersion();
        int minor = ctxt.getMinorVersion();

        // For example 2.2 gives true, while 2.3 and 3.0 give false, so 2.3 is the first level that
        // takes the getParameterMap branch.
        return (major < SUPPORTED_MAJOR) || (major == SUPPORTED_MAJOR && minor < SUPPORTED_MINOR);
    }


    /**
    * Convenience method to get ARSERVER
    * @return String String value of the ARSERVER parameter
    */
    public String getServer()
    {   return getProperty(ARSERVER);  }

    /**
    * Convenience method to get CUSTOMIZED_QUALIFICATION
    * @return String String value of the CUSTOMIZED_QUALIFICATION parameter
    */
    public String getCustomQual()
    {   return getProperty(CUSTOMIZED_QUALIFICATION);  }

    /**
    * Convenience method to get Flashboard name
    * @return String String value of Flashboard name parameter
    */
    public String getFlashboardName()
    {   return this.getProperty(FLASHBOARD_NAME);  }

    /**
    * This method is used by servlets to parse the XML definition (Flashboard
    * name and other parameters)
    * @param xmlData - string containing the XML data
    * @throws IOException if the XML data can't be parsed
    */
    public void parse( String xmlData )
            throws IOException
    {
        // A null or empty definition leaves the current properties untouched rather than raising
        // an error.
        if( xmlData == null || xmlData.length() == 0 ) {
            return;
        } 

        try {
            // A new factory is made for every call, so the features set below apply only to this
            // parse.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // These three features stop the parser from reading external entities or an external
            // DTD named in the XML. A factory that does not know one of them throws a
            // SAXException, which is reported as an IOException below.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false );
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false );
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            SAXParser sp = spf.newSAXParser();
            InputSource is = new InputSource(new StringReader(xmlData));
            // The handler is an inner class, so its setProperty calls write straight into this
            // object. Values from the XML replace values of the same key taken from the request.
            sp.parse(is, new ParameterHandler());
        }
        catch( SAXException se ) {
            // Both parser failures are wrapped as IOException with the original kept as the cause,
            // so callers handle a single checked type.
            throw (IOException) (new IOException( se.getLocalizedMessage() )).initCause( se );
        }
        catch( ParserConfigurationException pce ) {
            throw (IOException) (new IOException( pce.getLocalizedMessage() )).initCause( pce );
        }
    }

    /** Class for parsing the XML data */
    private class ParameterHandler
            extends DefaultHandler
    {
        /** Parameter Name */
        String mPropName = null;
        /** Buffer for Parameter value */
        StringBuffer mPropValue = null;
        /** Denotes whether in <prop> */
        boolean isProp = false;
        /** Denotes whether in <value> */
        boolean isValue = false;

        /**
         * Tags are matched by their qualified name, ignoring case. The expected shape is a
         * flashboard element containing prop elements with a name attribute, each wrapping a value
         * element; all other elements are ignored.
         */
        public void startElement(String uri, String localName,
                                     String name, Attributes attributes)
                throws SAXException
        {
            if( name.equalsIgnoreCase( "flashboard" ) ) {
                // The name attribute is needed here, because Properties does not accept a null
                // value.
                setProperty(FLASHBOARD_NAME, attributes.getValue("name"));
                // All FBs with no "override" attribute will be assumed
                // to have been saved with the overridable flag enabled
                String override = attributes.getValue("override");
                // A missing or empty override attribute becomes "1". A value that is present, such
                // as "0", is stored as given and not checked.
                if ( override == null || override.length() == 0 )
                  override = "1";
                setProperty("override", override);
            }
            else if( name.equalsIgnoreCase( "prop" ) ) {
                // The prop name is stored exactly as written in the XML, without the lower-casing
                // applied to request names, so a prop named Locale does not replace the request's
                // locale key.
                mPropName = attributes.getValue("name");
                // A new buffer here means that a prop with no value child is stored as an empty
                // string: for a prop named a with no value child, a becomes "".
                mPropValue = new StringBuffer();
                isProp = true;
            }
            else if( name.equalsIgnoreCase( "value" ) ) {
                isValue = true;
                // Each value element starts a new buffer, so when a prop holds several value
                // children only the last survives. For value x followed by value y the prop is
                // stored as y.
                mPropValue = new StringBuffer();
            }
        }

        public void characters(char[] ch, int start, int length)
                throws SAXException
        {
            // Text is collected only inside a value that sits inside a prop. Text directly in a
            // prop, or in a value outside any prop, is dropped.
            if( isProp && isValue ) {
                String curVal = new String(ch);
                // The parser may deliver one text node in several pieces, so each piece is
                // appended rather than assigned. The slice start to start + length is the part
                // meant for this call.
                mPropValue.append(curVal.substring(start, start + length));
            }
        }

        public void endElement(String uri, String localName, String name)
                throws SAXException
        {
            // A prop is stored only when its end tag is reached, so a document that is cut off
            // before this point leaves that prop unset.
            if( name.equalsIgnoreCase( "prop" ) ) {
                // A prop with a missing or empty name attribute is dropped without an error.
                if( mPropName != null && mPropName.length() > 0 ) {
                    setProperty(mPropName, mPropValue.toString());
                }
                // Resetting the state here stops a later prop from picking up this prop's name or
                // text.
                mPropName  = null;
                mPropValue = null;
                isProp = false;
            }
            else if( name.equalsIgnoreCase( "value" ) ) {
                // A closing value tag only ends text collection. The buffer is kept until the
                // enclosing prop closes.
                isValue = false;
            }
        }
    }
}
