/*
 * Holds every display setting of one flashboard (chart, meter or text) and the ways of filling
 * those settings in. An instance comes either from an XML definition, parsed by Factory through
 * the inner DH handler, or, when the request context reports isPre70, from a form entry read
 * through ARServerUser and kept in a soft cache. customize then lays URL parameters over it for
 * one request. Most setters take raw text; on empty or bad input they fall back to a default or
 * keep the previous value, and log a warning rather than throw. Variables are appended in document
 * order to a name map and a visible list. The per-variable URL strings refer to entries of that
 * list by index, so the variables must be loaded before those strings are parsed. Label setters
 * also rewrite the matching attribute in the stored definition text mXMLDef, which keeps that text
 * in step with the localized labels.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.CoreFieldId;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.EntryListInfo;
import com.zaldetra.arsys.api.GroupInfo;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.fbmidtier.render.FBColor;
import com.prilevel.arsys.fbmidtier.util.FormConstants;
import com.prilevel.arsys.fbmidtier.util.XMLWriter;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.plugincontainer.CacheableDefinition;
import com.prilevel.arsys.plugincontainer.Definition;
import com.prilevel.arsys.plugincontainer.DefinitionFactory;
import com.prilevel.arsys.plugincontainer.DefinitionKey;
import com.prilevel.arsys.plugincontainer.LocaleService;
import com.prilevel.arsys.plugincontainer.LocalizedStringID;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.stubs.ServerLogin;
import com.prilevel.arsys.support.SchemaKeyFactory;
import com.prilevel.arsys.support.SoftCache;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Instances are made only through the private constructors, by Factory.create or
 * getParametersFromAR, and getInstance is the package entry point that picks between them. clone
 * copies fields shallowly, except the per-variable group-by colour map.
 */
public class FlashletParameters implements Cloneable, CacheableDefinition
{
	/**
	 * Shared by all instances. Setters report unparseable input here instead of throwing, so a bad
	 * URL parameter leaves a logged warning and a default or unchanged value.
	 */
	private static Log mLog = Log.get(4);
    /**
     * Left operand for the name-equality search built in getFindQualifier, which locates a
     * flashboard entry by name.
     */
    private static final ArithmeticOrRelationalOperand NAME_FIELD_OP = new ArithmeticOrRelationalOperand(FormConstants.NAME_FIELD_ID);
    /**
     * Left operand for the DS constructor's search, which matches a data source entry on its GUI
     * field against the data source ID.
     */
    private static final ArithmeticOrRelationalOperand SYSID_FIELD_OP = new ArithmeticOrRelationalOperand(FormConstants.GUI_FIELD_ID);
	/**
	 * A null sentinel. The transparency fields hold it until a value in 0..1 parses, and the
	 * getters compare against it with == to decide whether to use a chart-type default.
	 */
	private static final Float UNSET = null;

	private boolean isUserTool = false;
	private String flashboardName;
	private String flashboardEntryID;
	private String flashboardSystemID;
	private boolean showChartTitle = true;
	private String chartTitle;
	private Font chartTitleFont = ChartDataConstants.DEFAULT_TITLE_FONT;
	private FBColor chartTitleColor = ChartDataConstants.DEFAULT_COLOR;
	private int chartTitleAlignment = ChartDataConstants.TEXT_JUSTIFY_CENTER;
	private int chartTitlePlacement = ChartDataConstants.TITLE_TOP;
	private int flashboardType;
	private boolean useAdvanceColorPalette = false;
	private FBColor foregroundColor = ChartDataConstants.DEFAULT_COLOR;
	private FBColor backgroundColor = ChartDataConstants.DEFAULT_BACKGROUND_COLOR;
	private FBColor graphBackgroundColor = ChartDataConstants.DEFAULT_BACKGROUND_COLOR;
	private String datasourceID;
	private int chartType;
	private int timeFrame;
	// time view
	private int timeView = -1;
	/**
	 * Held in milliseconds. setStartDate and setEndDate multiply the given seconds by 1000, and
	 * getTimeframe reads the pair only when timeFrame is CUSTOM.
	 */
	private long startDate;
	private long endDate;
	private boolean showLegend = false;
	private String legendTitle;
	private Font legendTitleFont = ChartDataConstants.DEFAULT_LEGEND_TITLE_FONT;
	private FBColor legendTitleColor = ChartDataConstants.DEFAULT_COLOR;
	private int legendTitleAlignment;
	private Font legendItemFont = ChartDataConstants.DEFAULT_FONT;
	private FBColor legendItemColor = ChartDataConstants.DEFAULT_COLOR;
	private FBColor legendBackgroundColor = ChartDataConstants.DEFAULT_BACKGROUND_COLOR;
	private FBColor legendOutlineColor = ChartDataConstants.DEFAULT_COLOR;
	private Stroke legendOutlineStroke = ChartDataConstants.DEFAULT_LEGEND_OUTLINE_STROKE;
	/**
	 * setLegendPlacement replaces this only with 0, 1, 2 or 3; any other number is ignored.
	 */
	private int legendPlacement = 3;
	private boolean outlineLegendKeyBoxes = true;
	private int legendBorderWidth = 10;
	private int axisOrientation;
	private boolean showYAxis = true;
	private String yAxisLabel;
	private Font yAxisLabelFont = ChartDataConstants.DEFAULT_FONT;
	private FBColor yAxisLabelColor = ChartDataConstants.DEFAULT_COLOR;
	private boolean yAxisShowGrid;
	private FBColor yAxisGridLineColor = ChartDataConstants.DEFAULT_GRID_COLOR;
	private boolean yAxisAutoRange = true;
	private double yAxisMinRange;
	private double yAxisMaxRange;
    private boolean yAxisShowTicks = true;
    private FBColor yAxisTicksColor = ChartDataConstants.DEFAULT_COLOR;
    private boolean yAxisShowTicksLabel = true;
    private Font yAxisTicksLabelFont = ChartDataConstants.DEFAULT_FONT;
    private FBColor yAxisTicksLabelColor = ChartDataConstants.DEFAULT_COLOR;
	/**
	 * Used unless setYAxisUpperMargin parses a double. It is applied only when the y axis is shown
	 * in customize or through XML.
	 */
	private double yAxisUpperMargin = 0.15;
	private boolean showXAxis = true;
	private boolean xAxisDisplaysTime = false;
	private String xAxisLabel;
	private Font xAxisLabelFont = ChartDataConstants.DEFAULT_FONT;
	private FBColor xAxisLabelColor = ChartDataConstants.DEFAULT_COLOR;
	private boolean xAxisShowGrid;
	private FBColor xAxisGridLineColor = ChartDataConstants.DEFAULT_GRID_COLOR;
    private boolean xAxisShowTicks = true;
    private FBColor xAxisTicksColor = ChartDataConstants.DEFAULT_COLOR;
    private boolean xAxisShowTicksLabel = true;
    private Font xAxisTicksLabelFont = ChartDataConstants.DEFAULT_FONT;
    private FBColor xAxisTicksLabelColor = ChartDataConstants.DEFAULT_COLOR;
    private FBColor chartOutlineColor = ChartDataConstants.DEFAULT_COLOR;
	private Stroke chartOutlineStroke = ChartDataConstants.DEFAULT_STROKE;
	private static final FBColor DEFAULT_METER_NORMAL_COLOR = new FBColor(Color.green) ;
	private static final FBColor DEFAULT_METER_NEEDLE_COLOR = new FBColor(Color.yellow);
	private static final FBColor DEFAULT_METER_ALERT_COLOR = new FBColor(Color.red) ;
	private static final FBColor DEFAULT_METER_WARNING_COLOR = DEFAULT_METER_NEEDLE_COLOR ;
	private static final FBColor DEFAULT_METER_VALUE_COLOR = DEFAULT_METER_NEEDLE_COLOR ;
	private double meterRangeMin;
	private double meterRangeMax;
	private FBColor meterNormalColor = DEFAULT_METER_NORMAL_COLOR;
	private FBColor meterNeedleColor = DEFAULT_METER_NEEDLE_COLOR;
	/**
	 * setMeterAlertPoint clamps the stored value to 0..100, and getMeterAlertPoint turns the
	 * percentage into a value on the meter scale.
	 */
	private double meterAlertThreshold;   //Meter alert threshold as a %age of range
	private FBColor meterAlertColor = DEFAULT_METER_ALERT_COLOR;
	private double meterWarningThreshold; //Meter warning threshold as a %age of range
	private FBColor meterWarningColor = DEFAULT_METER_WARNING_COLOR;
	private int meterType = 2; // default value is mhalf meter
	private String meterAndTextLabel;
	/**
	 * UNSET until setForegroundTransparency parses a value inside 0..1. Until then
	 * getForegroundTransparency returns the chart-type default.
	 */
	private Float foregroundTransparency = UNSET;
	private Float graphBackgroundTransparency = UNSET;
	private int chartBorderWidth = 5;
	private boolean displayTable = false;
	private boolean userCustomizable = false;
	/**
	 * Maps a localized display name to the lowercase URL parameter name, sorted by display name.
	 * It may be the per-locale default map that other instances share too.
	 */
	private SortedMap customizableParams;
	private int variableDataType;
	private boolean enableDrillDown = false;
	/**
	 * Starts as the immutable empty list. setGroupByColors replaces it with a new list, and
	 * getGroupByColors hands out an unmodifiable view.
	 */
	private List groupByColors = java.util.Collections.EMPTY_LIST;
	/**
	 * Variable name to VariableColors. addVariable seeds it with each variable's own colours,
	 * setVarGBColors overrides entries, and clone copies the map so an override on a copy stays on
	 * that copy.
	 */
	private HashMap mVarGBValColors = new HashMap();
	private String serverName;
	/**
	 * Raw requested size. getFlashboardWidth and getFlashboardHeight subtract the user-tool and
	 * customizable-parameter reductions from it.
	 */
	private int flashboardWidth = 500;
	private int flashboardHeight = 500;
	private String dataFilter;
	private Locale locale;
	private TimeZone timeZone;
	private String timeFormat;
	private String customTimeFormat;
	private boolean showValues = false;
	private Font valueLabelFont = ChartDataConstants.DEFAULT_FONT;
	private FBColor valueLabelColor;
	private static final FBColor DEFAULT_WALL_COLOR = new FBColor(Color.gray);
	private boolean display3D = false;
	private int xOffset3D = 10;
	private int yOffset3D = 10;
	private FBColor wallColor3D = DEFAULT_WALL_COLOR;
    private String customizedQualification;
	/**
	 * Each per-variable qualification map stays null until its URL parameter is given. The getters
	 * distinguish "never given", which is null, from "given but no entry for this variable".
	 */
	private HashMap mPerVarCustomQuals;
	private HashMap mPerVarHistoryQuals;
	private HashMap mPerVarSummaryQuals;
	/**
	 * setTimePeriodType replaces this only with values in 0..5.
	 */
	private int mTimePeriodType = 2;
	/**
	 * Set to the construction time, raised to the newest lastModifiedTime of any variable added,
	 * or overwritten with the server entry's modified date on the isPre70 path.
	 */
	private long lastModifiedTime;
	/**
	 * Written when getParametersFromAR caches an instance. reload compares it with the configured
	 * cache update interval.
	 */
	private long mLastCheckedTime;
	// Top Group By settings
	private static final int TOP_GB_NUM_UNLIMITED = -1;
	/**
	 * -1 means no top-N limit. setTopGBNum replaces it only with a positive count.
	 */
	private int mTopGBNum = TOP_GB_NUM_UNLIMITED;
	private boolean mTopGBShowOther = false;
	private boolean mTopGBSortAscending;
	/**
	 * Label used for the aggregated remainder unless topgbotheralias is given.
	 */
	private String mTopGBOther = "Other";
	private FBColor mTopGBOtherColor;
	private boolean prefixseriesnames = false;
	private boolean forceDoubleGroupBy=false;

    // Variables are stored both in a HashMap (by name) and in a List (visible order).
	private final HashMap variableMap = new HashMap();
	/**
	 * Insertion order is the order of the variable elements in the definition. PerVarValParser and
	 * retrieveLocalizedValues both address variables by their position here.
	 */
	private final List visibleVariables = new ArrayList();

	/**
	 * Raw definition text as parsed. The chart title, legend title, axis labels and meter/text
	 * label setters patch it in place through modifyToLocalizedValue.
	 */
	private String mXMLDef;


    /**
     * Stamps the creation time so lastModifiedTime is never zero, even when no variable or server
     * date raises it.
     */
    private FlashletParameters()
	{
		lastModifiedTime = System.currentTimeMillis();
	}

    /**
     * Keeps the definition text before parsing starts, so label setters called by DH already
     * rewrite mXMLDef.
     */
    private FlashletParameters(String def) {
        this();
        mXMLDef = def;
    }

    public String getDef() {
      return mXMLDef;
    }

    public void setDef(String def) {
      mXMLDef = def;
    }

    public boolean isUserTool() {
    	return isUserTool;
    }

    /**
     * Only "1" turns the user-tool mode on. That mode makes getFlashboardWidth and
     * getFlashboardHeight subtract configured amounts, 10 pixels each by default.
     */
    private void setIsNative(String nat) {
    	isUserTool = nat == null ? false : "1".equals(nat);
    }

	private void setARServer(String serverName)
	{
		this.serverName = serverName;
	}

	public String getARServer()
	{
		return serverName;
	}

	private void setFlashboardName(String flashboardName)
	{
		this.flashboardName = flashboardName;
	}

	public String getFlashboardName()
	{
		return flashboardName;
	}

	/**
	 * Any value other than "1", including null, hides the title. This matters in customize, which
	 * reads the remaining title parameters only while the title is shown.
	 */
	private void setShowChartTitle(String flag)
	{
		showChartTitle = "1".equals(flag);
	}

	public boolean getShowChartTitle()
	{
		return showChartTitle;
	}

	/**
	 * The field takes the value as given. The rewrite replaces the title attribute of the first
	 * "<flashboard" element in mXMLDef with the escaped value.
	 */
	private void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
		// Keep the stored definition in sync with the title
		if (mXMLDef != null && mXMLDef.length() > 0)
			mXMLDef = modifyToLocalizedValue(mXMLDef, "<flashboard", "title", chartTitle);
	}

	/**
	 * Falls back to the flashboard name, so a definition without a title attribute still gets a
	 * chart caption.
	 */
	public String getChartTitle()
	{
		if (chartTitle == null)
			return getFlashboardName();

		return chartTitle;
	}

	private void setChartTitleFont(String font) {
		chartTitleFont = convertToFont(font);
	}

	public Font getChartTitleFont() {
		return chartTitleFont;
	}

	private void setChartTitleColor(String color) {
		chartTitleColor = convertToColor(color);
	}

	public FBColor getChartTitleColor() {
		return chartTitleColor;
	}

	/**
	 * Only TITLE_TOP and TITLE_BOTTOM are stored as parsed. Any other number falls through
	 * silently to TITLE_TOP, and null or non-numeric text logs a warning first, since
	 * Integer.parseInt rejects null with NumberFormatException.
	 */
	private void setChartTitlePlacement(String posStr) {
		try {
			int pos = Integer.parseInt(posStr);
			switch (pos) {
				case ChartDataConstants.TITLE_TOP:
				case ChartDataConstants.TITLE_BOTTOM:
					chartTitlePlacement = pos;
					return;
			}
		} catch (NumberFormatException nfe) {
			mLog.warning("Incorrect chart title placement parameter " + posStr);
		}
		chartTitlePlacement = ChartDataConstants.TITLE_TOP;
	}

	public int getChartTitlePlacement() {
		return chartTitlePlacement;
	}

	/**
	 * TEXT_JUSTIFY_LEFT and TEXT_JUSTIFY_RIGHT are kept, and every other number becomes
	 * TEXT_JUSTIFY_CENTER. Non-numeric or null text also gives CENTER, after a warning.
	 */
	private void setChartTitleAlignment(String alignStr) {
		try {
			int align = Integer.parseInt(alignStr);
			switch (align) {
				case ChartDataConstants.TEXT_JUSTIFY_LEFT:
					chartTitleAlignment = align;
					break;
				case ChartDataConstants.TEXT_JUSTIFY_RIGHT:
					chartTitleAlignment = align;
					break;
				default:
					chartTitleAlignment = ChartDataConstants.TEXT_JUSTIFY_CENTER;
					break;
			}
		} catch (NumberFormatException nfe) {
			mLog.warning("Incorrect chart title alignment parameter " + alignStr);
			chartTitleAlignment = ChartDataConstants.TEXT_JUSTIFY_CENTER;
		}
	}

	public int getChartTitleAlignment() {
		return chartTitleAlignment;
	}

	private void setFlashboardEntryID(String flashboardEntryID)
	{
		this.flashboardEntryID = flashboardEntryID;
	}

	public String getFlashboardEntryID()
	{
		return flashboardEntryID;
	}

	private void setFlashboardSystemID(String flashboardSystemID)
	{
		this.flashboardSystemID = flashboardSystemID;
	}

	public String getFlashboardSystemID()
	{
		return flashboardSystemID;
	}

	/**
	 * On unparseable or null text the previous type stays, which for a new instance is 0.
	 * setFPMembers branches on this value, so it must be set before the type-specific setters run.
	 */
	private void setFlashboardType(String flashboardType)
	{
		try {
			this.flashboardType = Integer.parseInt(flashboardType);

		} catch (NumberFormatException e) {
			mLog.warning("flashboardType should be an int: " + flashboardType);
		}
	}

	public int getFlashboardType() {
		return flashboardType;
	}

	public boolean getUseAdvanceColorPalette() {
		return useAdvanceColorPalette;
	}

	private void setUseAdvanceColorPalette(String flag) {
		useAdvanceColorPalette = "1".equals(flag);
	}

	/**
	 * Uses the background variant of convertToColor, so empty or bad text gives
	 * DEFAULT_BACKGROUND_COLOR rather than the foreground default.
	 */
	private void setBackgroundColor(String color) {
		backgroundColor = convertToColor(color, true);
	}

	private String bgGradientScheme = "N";

	public String getBackgroundColorGradientScheme() {
		return bgGradientScheme;
	}

	public FBColor getBackgroundColor() {
		return backgroundColor;
	}

	private void setVariableDataType(String variableDataType)
	{
		try
		{
			this.variableDataType = Integer.parseInt(variableDataType);
		}
		catch(NumberFormatException e)
		{
			mLog.warning("variable data type should be an int: " + variableDataType);
		}
	}

	public int getVariableDataType()
	{
		return variableDataType;
	}

	private void setForegroundColor(String color) {
		foregroundColor = convertToColor(color);
	}

	public FBColor getForegroundColor()  {
		return foregroundColor;
	}

    private void setGraphBackgroundColor(String color) {
        graphBackgroundColor = convertToColor(color);
    }

    private void setGraphBackgroundTransparency(String alpha) {
        graphBackgroundTransparency = convertTransparencyValue(alpha);
    }

    /**
     * An explicit transparency wins; otherwise the fixed default background transparency applies.
     */
    public float getGraphBackgroundTransaparency() {
        if (graphBackgroundTransparency == UNSET)
            return getDefaultBackgroundTransparency();
        return graphBackgroundTransparency.floatValue();
    }

    public FBColor getGraphBackgroundColor() {
        return graphBackgroundColor;
    }

	private void setDatasourceID(String datasourceID)
	{
		this.datasourceID = datasourceID;
	}

	public String getDatasourceID()
	{
		return datasourceID;
	}

	private void setChartType(String chartType)
	{
		try
		{
			this.chartType = Integer.parseInt(chartType);
		}
		catch(NumberFormatException e)
		{
			mLog.warning("chartType should be an int: " + chartType);
		}
	}

	public int getChartType()
	{
		return chartType;
	}

    private void setXAxisDisplaysTime(String displayTime) {
        xAxisDisplaysTime = "1".equals(displayTime);
    }

	public boolean getXaxisDisplaysTime() {
		return xAxisDisplaysTime;
	}

    /**
     * A numeric string is stored as is, with no range check. Otherwise one of the listed phrases
     * is mapped to its Timeframe constant; for example "last month" gives Timeframe.LAST_MONTH and
     * "7" gives 7. Unknown text, null included, logs and resets to ALL_DATES.
     */
    private void setTimeframe(String timeFrameType)
	{
		try
		{
			timeFrame = Integer.parseInt(timeFrameType);
		}
		catch (NumberFormatException e)
		{
			if ("all dates".equals(timeFrameType))
				timeFrame = Timeframe.ALL_DATES;
			else if ("custom".equals(timeFrameType))
				timeFrame = Timeframe.CUSTOM;
			else if ("today".equals(timeFrameType))
				timeFrame = Timeframe.TODAY;
			else if ("yesterday".equals(timeFrameType))
				timeFrame = Timeframe.YESTERDAY;
			else if ("this month".equals(timeFrameType))
				timeFrame = Timeframe.THIS_MONTH;
			else if ("last month".equals(timeFrameType))
				timeFrame = Timeframe.LAST_MONTH;
			else if ("year to date".equals(timeFrameType))
				timeFrame = Timeframe.YEAR_TO_DATE;
			else if ("last year".equals(timeFrameType))
				timeFrame = Timeframe.LAST_YEAR;
			else if ("tomorrow".equals(timeFrameType))
				timeFrame = Timeframe.TOMORROW;
			else if ("last week".equals(timeFrameType))
				timeFrame = Timeframe.LAST_WEEK;
			else if ("this week".equals(timeFrameType))
				timeFrame = Timeframe.THIS_WEEK;
			else if ("next week".equals(timeFrameType))
				timeFrame = Timeframe.NEXT_WEEK;
			else if ("next month".equals(timeFrameType))
				timeFrame = Timeframe.NEXT_MONTH;
			else if ("this year".equals(timeFrameType))
				timeFrame = Timeframe.THIS_YEAR;
			else if ("next year".equals(timeFrameType))
				timeFrame = Timeframe.NEXT_YEAR;
			else
			{
				mLog.warning("time frame given is not appropriate: " + timeFrameType);
				timeFrame = Timeframe.ALL_DATES;
			}
		}
	}

	/**
	 * Builds a fresh Timeframe on each call. Only the custom case uses the stored start and end
	 * milliseconds.
	 */
	public Timeframe getTimeframe()
	{
		// 1 is the custom time frame
		if (timeFrame == Timeframe.CUSTOM)
			return new Timeframe(startDate, endDate);
		return new Timeframe(timeFrame);
	}

	/**
	 * Seconds become milliseconds, so "1000" is stored as 1000000. Null is ignored silently, and
	 * unparseable text logs and keeps the previous value.
	 */
	private void setStartDate(String startDate)
	{
		// the date is expected to be in seconds
		if (null != startDate)
		{
			try
			{
				this.startDate = Long.parseLong(startDate)*1000;
			}
			catch(NumberFormatException e)
			{
				mLog.warning("start date should be a long: " + startDate);
			}
		}
	}

	public Date getStartDate()
	{
		return (new Date(startDate));
	}

    private void setEndDate(String seconds)
	{
		// the date is expected to be in seconds
		if (null != seconds)
		{
			try
			{
				endDate = Long.parseLong(seconds)*1000;
			}
			catch(NumberFormatException e)
			{
				mLog.warning("end date should be a long: " + seconds);
			}
		}
	}

	public Date getEndDate()
	{
		return (new Date(endDate));
	}


    private void setShowValuesOnChart(String showValuesStr) {
        showValues = "1".equals(showValuesStr);
    }

	public boolean getShowValuesOnChart() {
		return showValues;
	}

    private void setValueLabelFont(String font) {
        valueLabelFont = convertToFont(font);
    }

    public Font getValueLabelFont() {
        return valueLabelFont;
    }

    private void setValueLabelColor(String color) {
        valueLabelColor = convertToColor(color);
    }

    /**
     * An explicit colour wins. Otherwise meter flashboards get the needle yellow default and every
     * other type gets DEFAULT_COLOR, so the fallback depends on flashboardType at call time.
     */
    public FBColor getValueLabelColor() {
        if (valueLabelColor == null) {
            // flashboard type 1 is a meter
            if (flashboardType == ChartDataConstants.FB_TYPE_METER)
                return DEFAULT_METER_VALUE_COLOR;
            else
                return ChartDataConstants.DEFAULT_COLOR;
        } else {
            return valueLabelColor;
        }
    }

    /**
     * Only positive counts are stored. "0" or "-3" are ignored without a log and the limit stays
     * at its previous value, -1 unless set before.
     */
    private void setTopGBNum(String num) {
        try {
            int ii = Integer.parseInt(num);
            if (ii > 0) {
                mTopGBNum = ii;
            }
        } catch (NumberFormatException e) {
            mLog.warning("topgbnum should be a positive int: " + num);
        }
    }

    /**
     * Any integer of 1 or more turns the "Other" bucket on; "0", negative numbers and non-numeric
     * text turn it off.
     */
    private void setTopGBShowOther(String val) {
        try {
            mTopGBShowOther = Integer.parseInt(val) >= 1;
        } catch (NumberFormatException e) {
            mTopGBShowOther = false;
        }
    }

    public boolean isTopGBShowOther() {
        return mTopGBShowOther;
    }

    public int getTopGBNum() {
        return mTopGBNum;
    }

    /**
     * Only "0" selects ascending order. Any other value, null included, selects descending.
     */
    private void setTopGBSort(String so) {
        mTopGBSortAscending = "0".equals(so);
    }

    public boolean isTopGBSortAscending() {
        return mTopGBSortAscending;
    }

	private void setTopGBOtherAlias(String alias) {
		mTopGBOther = alias;
	}

	public String getTopGBOtherAlias() {
		return mTopGBOther;
	}

	private void setTopGBOtherColor(String colorStr) {
		mTopGBOtherColor = convertToColor(colorStr);
	}

	public FBColor getTopGBOtherColor() {
		return mTopGBOtherColor ;
	}

    /**
     * Always replaces the map, with an empty one when the text is empty or null. Tokens are split
     * on spaces, lowercased and mapped through the localized parameter names of getLocale(). For
     * example "ChartTitle foo" stores the localized name of charttitle mapped to "charttitle", and
     * "foo" mapped to itself. When two tokens share a display name, the later one wins.
     */
    private void setCustomizableParams(String params) {
        customizableParams = new TreeMap();
        if (params == null || params.length() == 0)
            return;
        StringTokenizer tokenizer = new StringTokenizer(params, " ");
        Map urlParameters = URLParameters.getLocalizedURLParameterNames(getLocale().toString());
        String paramName = null;
        String displayName = null;
        while (tokenizer.hasMoreTokens()) {
            paramName = tokenizer.nextToken().toLowerCase();
            displayName = (String) urlParameters.get(paramName);
            if (displayName != null)
                customizableParams.put(displayName, paramName);
            else
                customizableParams.put(paramName, paramName); // in case the user specified the name directly.

        }
    }

    /**
     * Stores the map reference it is given. For the per-locale defaults that is the synchronized
     * map cached in defaultCustParamsByLocale, so every instance with that locale holds the same
     * object.
     */
    private void setCustomizableParams(SortedMap params) {
        customizableParams = params;
    }

    /**
     * Creates an empty map on first use, so callers never receive null.
     */
    public SortedMap getCustomizableParams() {
		if( customizableParams == null)
			customizableParams = new TreeMap();
        return customizableParams;
    }

	private void setDisplayIn3D(String display3DStr) {
		display3D = "1".equals(display3DStr);
	    }

	public boolean getDisplayIn3D() {
		return display3D;
	    }

	/**
	 * Only positive offsets replace the current one. Zero or negative values are ignored silently,
	 * and non-numeric text logs.
	 */
	private void setXOffset3D(String xOffStr) {
		try {
			int ii = Integer.parseInt(xOffStr);
			if (ii > 0)
				xOffset3D = ii;
		} catch (NumberFormatException e) {
			mLog.warning("XOffset should be an int: " + xOffStr);
		}
	}

	public int getXOffset3D() {
		return xOffset3D;
	}

	private void setYOffset3D(String yOffStr) {
		try {
			int ii = Integer.parseInt(yOffStr);
			if (ii > 0)
				yOffset3D = ii;
		} catch (NumberFormatException e) {
			mLog.warning("YOffset should be an int: " + yOffStr);
		}
	}

	public int getYOffset3D() {
		return yOffset3D;
	}

	private void setWallColor3D(String color) {
		wallColor3D = convertToColor(color);
	    }

	public FBColor getWallColor3D() {
		return wallColor3D;
	}

	private void setShowLegend(String showLegendStr) {
		showLegend = "1".equals(showLegendStr);
	}

	public boolean getShowLegend()
	{
		return showLegend;
	}

	/**
	 * Empty text is stored as null, so getLegendTitle never returns "". The XML rewrite still uses
	 * the raw argument, so "" clears the title attribute of the first "<legend" element in
	 * mXMLDef.
	 */
	private void setLegendTitle(String legendTitle)
	{
		this.legendTitle = (legendTitle == null || legendTitle.length() == 0)?null:legendTitle;
		if (mXMLDef != null && mXMLDef.length() > 0 && legendTitle != null)
			mXMLDef = modifyToLocalizedValue(mXMLDef, "<legend", "title", legendTitle);
	}

	public String getLegendTitle() {
		return legendTitle;
	}

	private void setLegendTitleFont(String font) {
		legendTitleFont = convertToFont(font);
	}

	public Font getLegendTitleFont() {
		return legendTitleFont;
	}

	private void setLegendTitleColor(String color) {
		legendTitleColor = convertToColor(color);
	}

	public FBColor getLegendTitleColor() {
		return legendTitleColor;
	}

	/**
	 * The field is assigned before validation. A number other than LEFT, CENTER or RIGHT, or
	 * unparseable text, then overwrites it with TEXT_JUSTIFY_LEFT.
	 */
	private void setLegendTitleAlignment(String align) {
		try {
			legendTitleAlignment = Integer.parseInt(align);
			switch (legendTitleAlignment) {
				case ChartDataConstants.TEXT_JUSTIFY_LEFT:
				case ChartDataConstants.TEXT_JUSTIFY_CENTER:
				case ChartDataConstants.TEXT_JUSTIFY_RIGHT:
					return;
			}
		} catch (NumberFormatException nfe) {
			mLog.log(Level.WARNING, "Exception parsing the legend title alignment " + align, nfe);
		}
		legendTitleAlignment = ChartDataConstants.TEXT_JUSTIFY_LEFT;
	}

	public int getLegendTitleAlignment() {
		return legendTitleAlignment;
	}

    private void setLegendItemFont(String font) {
        legendItemFont = convertToFont(font);
    }

    public Font getLegendItemFont() {
        return legendItemFont;
    }

    private void setLegendItemColor(String color) {
        legendItemColor = convertToColor(color);
    }

    public FBColor getLegendItemColor() {
        return legendItemColor;
    }

    private void setLegendBackgroundColor(String color) {
        legendBackgroundColor = convertToColor(color, true);
    }

    public FBColor getLegendBackgroundColor() {
        return legendBackgroundColor;
    }

    private void setLegendOutlineColor(String color) {
        legendOutlineColor = convertToColor(color);
    }

    public FBColor getLegendOutlineColor() {
        return legendOutlineColor;
    }

    /**
     * A positive width creates a new BasicStroke of that width. Zero or negative widths are
     * ignored without a log, and non-numeric text logs with the exception.
     */
    private void setLegendOutlineStroke(String widthStr) {
        try {
            int width = Integer.parseInt(widthStr);
            if (width > 0)
                legendOutlineStroke = new BasicStroke(width);
        } catch (NumberFormatException nfe) {
            mLog.log(Level.WARNING, "The legend outline width should be an integer > 0" + widthStr, nfe);
        }
    }

    public Stroke getLegendOutlineStroke() {
        return legendOutlineStroke;
    }

	/**
	 * Values outside 0..3 leave the placement unchanged without any log.
	 */
	private void setLegendPlacement(String legendPlacementStr) {
		try
		{
			int ii = Integer.parseInt(legendPlacementStr);

			switch ( ii )
			{
				case 0 :
				case 1 :
				case 2 :
				case 3 :
					legendPlacement = ii;
					break;
			}
		}
		catch(NumberFormatException e)
		{
			mLog.log(Level.WARNING, "legend placement should be an int: " + legendPlacementStr);
		}
	}

	public int getLegendPlacement()
	{
		return legendPlacement;
	}

    /**
     * A null argument is skipped silently, so an absent attribute keeps the current orientation.
     */
    private void setAxisOrientation(String axisOrientation) {
	    if (axisOrientation != null) {
	        try {
                this.axisOrientation = Integer.parseInt(axisOrientation);
            } catch (NumberFormatException e) {
                mLog.log(Level.WARNING, "axis orientation should be an int: " + axisOrientation);
            }
	    }
	}

	public int getAxisOrientation() {
		return axisOrientation;
	}

    private void setShowYAxis(String flag) {
	    showYAxis = "1".equals(flag);
	}

    public boolean getShowYAxis() {
        return showYAxis;
    }

	/**
	 * Patches the label attribute that follows the first "<y" in mXMLDef.
	 */
	private void setYAxisLabel(String yAxisLabel) {
		this.yAxisLabel = yAxisLabel;
		if (mXMLDef != null && mXMLDef.length() > 0)
			mXMLDef = modifyToLocalizedValue(mXMLDef, "<y", "label", yAxisLabel);
	}

	public String getYAxisLabel() {
		return yAxisLabel;
	}

    private void setYAxisLabelFont(String font) {
        yAxisLabelFont = convertToFont(font);
    }

    public Font getYAxisLabelFont() {
        return yAxisLabelFont;
    }

    private void setYAxisLabelColor(String color) {
        yAxisLabelColor = convertToColor(color);
    }

    public FBColor getYAxisLabelColor() {
        return yAxisLabelColor;
    }

    private void setYAxisShowGrid(String yAxisShowGridStr) {
	    yAxisShowGrid = "1".equals(yAxisShowGridStr);
	}

    public boolean getYAxisShowGrid() {
        return yAxisShowGrid;
    }

    private void setYAxisGridLineColor(String color) {
        yAxisGridLineColor = convertToColor(color);
    }

    public FBColor getYAxisGridLineColor() {
        return yAxisGridLineColor;
    }

    private void setYAxisShowTicks(String flag) {
        yAxisShowTicks = "1".equals(flag);
    }

    public boolean getYAxisShowTicks() {
        return yAxisShowTicks;
    }

    private void setYAxisTicksColor(String color) {
        yAxisTicksColor = convertToColor(color);
    }

    public FBColor getYAxisTicksColor() {
        return yAxisTicksColor;
    }

    private void setYAxisShowTicksLabel(String flag) {
        yAxisShowTicksLabel = "1".equals(flag);
    }

    public boolean getYAxisShowTicksLabel() {
        return yAxisShowTicksLabel;
    }

    private void setYAxisTicksLabelFont(String font) {
        yAxisTicksLabelFont = convertToFont(font);
    }

    public Font getYAxisTicksLabelFont() {
        return yAxisTicksLabelFont;
    }

    private void setYAxisTicksLabelColor(String color) {
        yAxisTicksLabelColor = convertToColor(color);
    }

    public FBColor getYAxisTicksLabelColor() {
        return yAxisTicksLabelColor;
    }

    /**
     * Only "1" keeps automatic ranging. DH reads the min and max attributes only when this ends up
     * false.
     */
    private void setYAxisAutoRange(String yAxisAutoRangeStr) {
	    yAxisAutoRange = "1".equals(yAxisAutoRangeStr);
	}

    public boolean getYAxisAutoRange() {
        return yAxisAutoRange;
    }

	/**
	 * Unparseable text logs and keeps the previous minimum, which starts at 0.0.
	 */
	private void setYAxisMinRange(String yAxisMinRange) {
		try {
		    this.yAxisMinRange = Double.parseDouble(yAxisMinRange);
        } catch (NumberFormatException e) {
			mLog.warning("y-axis min range should be a double: " + yAxisMinRange);
		}
	}

    public double getYAxisMinRange() {
        return yAxisMinRange;
    }

	private void setYAxisMaxRange(String yAxisMaxRange) {
		try {
		    this.yAxisMaxRange = Double.parseDouble(yAxisMaxRange);
		} catch (NumberFormatException e) {
			mLog.log(Level.WARNING, "y-axis max range should be a double: " + yAxisMaxRange);
		}
	}

	public double getYAxisMaxRange() {
		return yAxisMaxRange;
	}

    public double getYAxisUpperMargin() {
        return yAxisUpperMargin;
    }

    private void setYAxisUpperMargin(String upperMargin) {
        try {
            yAxisUpperMargin = Double.parseDouble(upperMargin);
        } catch (NumberFormatException nfe) {
            mLog.log(Level.WARNING, "y-axis upper margin should be a double: " + upperMargin);
        }
    }

    private void setShowXAxis(String flag) {
        showXAxis = "1".equals(flag);
    }

    public boolean getShowXAxis() {
        return showXAxis;
    }

	private void setXAxisLabel(String xAxisLabel) {
		this.xAxisLabel = xAxisLabel;
        if (mXMLDef != null && mXMLDef.length() > 0)
            mXMLDef = modifyToLocalizedValue(mXMLDef, "<x", "label", xAxisLabel);
	}

	public String getXAxisLabel() {
		return xAxisLabel;
	}

    private void setXAxisLabelFont(String font) {
        xAxisLabelFont = convertToFont(font);
    }

    public Font getXAxisLabelFont() {
        return xAxisLabelFont;
    }

    private void setXAxisLabelColor(String color) {
        xAxisLabelColor = convertToColor(color);
    }

    public FBColor getXAxisLabelColor() {
        return xAxisLabelColor;
    }

    private void setXAxisShowGrid(String xAxisShowGridStr) {
	    xAxisShowGrid = "1".equals(xAxisShowGridStr);
	}

    public boolean getXAxisShowGrid() {
        return xAxisShowGrid;
    }

    private void setXAxisGridLineColor(String color) {
        xAxisGridLineColor = convertToColor(color);
    }

    public FBColor getXAxisGridLineColor() {
        return xAxisGridLineColor;
    }

    private void setXAxisShowTicks(String flag) {
        xAxisShowTicks = "1".equals(flag);
    }

    public boolean getXAxisShowTicks() {
        return xAxisShowTicks;
    }

    private void setXAxisTicksColor(String color) {
        xAxisTicksColor = convertToColor(color);
    }

    public FBColor getXAxisTicksColor() {
        return xAxisTicksColor;
    }

    private void setXAxisShowTicksLabel(String flag) {
        xAxisShowTicksLabel = "1".equals(flag);
    }

    public boolean getXAxisShowTicksLabel() {
        return xAxisShowTicksLabel;
    }

    private void setXAxisTicksLabelFont(String font) {
        xAxisTicksLabelFont = convertToFont(font);
    }

    public Font getXAxisTicksLabelFont() {
        return xAxisTicksLabelFont;
    }

    private void setXAxisTicksLabelColor(String color) {
        xAxisTicksLabelColor = convertToColor(color);
    }

    public FBColor getXAxisTicksLabelColor() {
        return xAxisTicksLabelColor;
    }


    /**
     * Null or empty text is skipped silently. Only text that is present but not numeric logs.
     */
    private void setMeterMinRange(String meterRangeMin) {
        try {
            if (meterRangeMin != null && meterRangeMin.length() > 0)
                this.meterRangeMin = Double.parseDouble(meterRangeMin);
        } catch (NumberFormatException e) {
            mLog.log(Level.WARNING, "meter range min should be a double: " + meterRangeMin);
        }
    }

    public double getMeterMinRange() {
        return meterRangeMin;
    }

    private void setMeterMaxRange(String meterRangeMax) {
        try {
            if (meterRangeMax != null && meterRangeMax.length() > 0)
                this.meterRangeMax = Double.parseDouble(meterRangeMax);
        } catch (NumberFormatException e) {
            mLog.log(Level.WARNING, "meter range max range should be a double: " + meterRangeMax);
        }
    }

    public double getMeterMaxRange() {
        return meterRangeMax;
    }

    private void setMeterNeedleColor(String color) {
        meterNeedleColor = convertToColor(color);
    }

    public FBColor getMeterNeedleColor() {
        return meterNeedleColor;
    }

    private void setMeterNormalColor(String color) {
        meterNormalColor = convertToColor(color);
    }

    public FBColor getMeterNormalColor() {
        return meterNormalColor;
    }

    /**
     * The clamp runs even when the argument is empty, so it also bounds a value set earlier. For
     * example "150" is stored as 100.0 and "-5" as 0.0.
     */
    private void setMeterAlertPoint(String meterAlertThreshold) {
        try {
            if (meterAlertThreshold != null && meterAlertThreshold.length() > 0)
                this.meterAlertThreshold = Double.parseDouble(meterAlertThreshold);
            if (this.meterAlertThreshold > 100)
                this.meterAlertThreshold = 100.0;
            else if (this.meterAlertThreshold < 0)
                this.meterAlertThreshold = 0.0;
        } catch (NumberFormatException e) {
            mLog.log(Level.WARNING, "meter alert threshold should be a double: " + meterAlertThreshold);
        }
    }

    /**
     * Scales the percentage by meterRangeMax alone, not by the span from the minimum. A threshold
     * of 80 with a maximum of 200 gives 160, whatever meterRangeMin is.
     */
    public double getMeterAlertPoint() {
        return (meterAlertThreshold/100) * meterRangeMax;
    }

    private void setMeterAlertColor(String color) {
        meterAlertColor = convertToColor(color);
    }

    public FBColor getMeterAlertColor() {
        return meterAlertColor;
    }

    private void setMeterWarningPoint(String meterWarningThreshold) {
        try {
            if (meterWarningThreshold != null && meterWarningThreshold.length() > 0)
                this.meterWarningThreshold = Double.parseDouble(meterWarningThreshold);
            if (this.meterWarningThreshold > 100)
                this.meterWarningThreshold = 100.0;
            else if (this.meterWarningThreshold < 0)
                this.meterWarningThreshold = 0.0;
        } catch (NumberFormatException e) {
            mLog.log(Level.WARNING, "meter warning threshold should be a double: " + meterWarningThreshold);
        }
    }

    /**
     * Same scaling as the alert point. A warning threshold of 50 with a maximum of 200 gives 100.
     */
    public double getMeterWarningPoint() {
        return (meterWarningThreshold / 100) * meterRangeMax;
    }

    private void setMeterWarningColor(String color) {
        meterWarningColor = convertToColor(color);
    }

    public FBColor getMeterWarningColor() {
        return meterWarningColor;
    }

	/**
	 * One label serves both meter and text flashboards, so both the "<meter" and "<text" label
	 * attributes in mXMLDef are rewritten to the same value.
	 */
	private void setMeterAndTextLabel(String meterAndTextLabel) {
		this.meterAndTextLabel = meterAndTextLabel;
		if (mXMLDef != null && mXMLDef.length() > 0)
		{
			mXMLDef = modifyToLocalizedValue(mXMLDef, "<meter", "label", meterAndTextLabel);
			mXMLDef = modifyToLocalizedValue(mXMLDef, "<text", "label", meterAndTextLabel);
		}
	}


    public String getMeterAndTextLabel() {
        if (meterAndTextLabel == null)
            return "";
        else
            return meterAndTextLabel;
    }

    /**
     * Only 0, 1, 2 and 3 are kept. Any other number, and any unparseable or null text, resets the
     * type to 2.
     */
    private void setMeterType(String dialType) {
        try {
            meterType = Integer.parseInt(dialType);
            if (2 != meterType &&
                    1 != meterType &&
                    0 != meterType &&
                    3 != meterType) {
			        //Default value
                    meterType = 2;
		    }
        } catch (NumberFormatException nfe) {
            meterType = 2;
        }
    }

    public int getMeterType() {
        return meterType;
    }

    private void setDisplayTable(String flag) {
        if ("1".equals(flag))
            displayTable = true;
        else
            displayTable = false;
    }

    public boolean getDisplayTable() {
        return displayTable;
    }

	/**
	 * Null or empty text resets the width to 500. Non-numeric text is not caught here, so
	 * NumberFormatException leaves customize.
	 */
	private void setFlashboardWidth(String width) {
		if (width != null && !width.equals(""))
 			flashboardWidth = Integer.parseInt(width);
		else
			flashboardWidth = 500;
	}

	/**
	 * For example, a stored width of 500 in user-tool mode with the configuration default of 10
	 * returns 490.
	 */
	public int getFlashboardWidth() {

		return flashboardWidth - getUserToolReduceByWidth();
	}

	/**
	 * Follows the same rules as the width: empty gives 500, and non-numeric text throws out of
	 * customize.
	 */
	private void setFlashboardHeight(String height) {
		if (height != null && !height.equals(""))
 			flashboardHeight = Integer.parseInt(height);
		else
			flashboardHeight = 500;
	}

	/**
	 * For example, height 500 with customizable parameters on and a raw width of 500 (above the
	 * 400 three-column default) loses 30, and user-tool mode loses another 10, which returns 460.
	 */
	public int getFlashboardHeight() {

		return flashboardHeight - getCustomParamsReduceByHeight() -getUserToolReduceByHeight() ;
	}

	private void setDataFilter(String dataFilter) {
		this.dataFilter = dataFilter;
	}

	public String getDataFilter() {
		if (dataFilter == null)
			return "";
		return dataFilter;
	}

	/**
	 * Each call starts a new map. Indices in the string refer to visibleVariables, so variables
	 * must already be loaded, and an index without a visible variable is logged and skipped.
	 */
	private void setVarCustomQual(String quals) {
		if(quals != null) {
			mPerVarCustomQuals = new HashMap();
			PerVarValParser.parse(this, quals,
					new PerVarParserCallback("varcustomqual", mPerVarCustomQuals));
		}
	}

	/**
	 * The shared customizedQualification is returned only while no per-variable map exists. Once
	 * varcustomqual has been given, a variable without its own entry gets null.
	 */
	public String getVarCustomQual(String variableName) {
		String retval = customizedQualification;
		if(mPerVarCustomQuals != null) {
			retval = (String) mPerVarCustomQuals.get(variableName);
		}
		return retval;
	}

	private void setVarHistoryQual(String quals) {
		if(quals != null) {
			mPerVarHistoryQuals = new HashMap();
			PerVarValParser.parse(this, quals,
					new PerVarParserCallback("varhistoryqual", mPerVarHistoryQuals));
		}
	}

	public String getVarHistoryQual(String variableName) {
		String retval = null;
		if(mPerVarHistoryQuals != null) {
			retval = (String) mPerVarHistoryQuals.get(variableName);
		}
		return retval;
	}

	private void setVarSummaryQual(String quals) {
		if(quals != null) {
			mPerVarSummaryQuals = new HashMap();
			PerVarValParser.parse(this, quals,
					new PerVarParserCallback("varsummaryqual", mPerVarSummaryQuals));
		}
	}

	public String getVarSummaryQual(String variableName) {
		String retval = null;
		if(mPerVarSummaryQuals != null) {
			retval = (String) mPerVarSummaryQuals.get(variableName);
		}
		return retval;
	}

	private void setCustomizedQualification( String qual ){
		customizedQualification = qual;
	}

	public String getCustomizedQualification(){
		return customizedQualification;
	}

	public boolean hasCustomizedQualification()	{
		return customizedQualification != null;
	}

	/**
	 * The order matters. The locale is set first so the lookups use it. retrieveLocalizedValues
	 * may overwrite labels and mXMLDef. Last, the customizable parameters are reset to that
	 * locale's defaults, which discards any earlier custom list.
	 */
	public void setLocale(LocaleService ls) {
		locale = ls.getLocale();
		try {
			retrieveLocalizedValues(ls);
		} catch (IOException ioe) {
			mLog.log(Level.SEVERE, "Could not retrieve localized values for flashboard " + getFlashboardName() + " for locale " + locale);
		}
		setCustomizableParams(getDefaultCustomizableParams(locale));
	}

	public Locale getLocale() {
		if (locale == null)
			return Locale.getDefault();
		return locale;
	}

	private void setTimeZone(LocaleService ls) {
		timeZone = ls.getTimeZone();
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Checks that the text is an integer but stores the string, so "5" is kept as "5". Non-numeric
	 * or null text logs and selects DISPLAY_TIME_FORMAT_SHORT.
	 */
	private void setTimeFormat(String timeFormat) {
		try {
			Integer.parseInt(timeFormat);
			this.timeFormat = timeFormat;
		} catch (NumberFormatException e) {
			mLog.log(Level.WARNING, "Time Format should be an int: " + timeFormat);
			this.timeFormat = DISPLAY_TIME_FORMAT_SHORT;
		}
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	private void setCustomTimeFormat( String customTimeFormat )
	{
		this.customTimeFormat = customTimeFormat;
	}

	public String getCustomTimeFormat()
	{
		return customTimeFormat;
	}

	/**
	 * Variables whose getShowVariable is false are dropped entirely. A repeated name overwrites
	 * the map entry while the list gains a second element, so list positions and map lookups can
	 * then disagree.
	 */
	private void addVariable(VariableParameters params) {
		if (params.getShowVariable()) {
			long modTime = params.getLastModifiedTime();
			if (modTime > lastModifiedTime)
				lastModifiedTime = modTime;
			String varName = params.getVariableName();
			variableMap.put(varName, params);
			visibleVariables.add(params);
			mVarGBValColors.put(varName, params.getVariableColors());
		}
	}


	public VariableParameters getVariableParameters(String variableID) {
		return (VariableParameters)variableMap.get(variableID);
	}

	/**
	 * Read-only view over the live list, so it reflects variables added later.
	 */
	public List getVisibleVariablesParameters() {
		return Collections.unmodifiableList(visibleVariables);
	}

	public boolean isVariableVisible(String variableID)
	{
		VariableParameters params = getVariableParameters(variableID);
		if (params == null)
			return false;
		return params.getShowVariable();
	}

	private void setForegroundTransparency(String transparency)
	{
		foregroundTransparency = convertTransparencyValue(transparency);
	}

	/**
	 * "0.5" gives 0.5. "1.5" or "-0.1" log a range warning and give UNSET. Null or empty text
	 * gives UNSET without a log.
	 */
	private Float convertTransparencyValue(String transparency) {
		if (transparency != null && !transparency.equals(""))
		{
			try
			{
				float tmp =  Float.parseFloat(transparency);
				if (tmp < 0 || tmp > 1)
					mLog.warning("transparency must be between 0.0 and 1.0: " + tmp);
				else
					return new Float(tmp);
			}
			catch (NumberFormatException e)
			{
				mLog.log(Level.WARNING, "transparency value should be a float: " + transparency);
			}
		}
		return UNSET;
	}

	public float getForegroundTransparency()
	{
		if (foregroundTransparency == UNSET)
			return getDefaultForegroundTransparency();
		return foregroundTransparency.floatValue();
	}

	/**
	 * Only chart type 3 has its own default. Every other chart type gets the general default.
	 */
	private Float getDefaultForegroundTransparency()
	{
		// chart type 3 is the area chart
		if(chartType == 3)
			return ChartDataConstants.DEFAULT_TRANSPARENCY_AREA_CHART;
		return ChartDataConstants.DEFAULT_TRANSPARENCY;
	}

	private Float getDefaultBackgroundTransparency() {
		return ChartDataConstants.DEFAULT_TRANSPARENCY;
	}

	private void setChartBorderWidth(String width)
	{
		try
		{
			chartBorderWidth = Integer.parseInt(width);
		}
		catch (NumberFormatException e)
		{
			mLog.log(Level.WARNING, "chart border width should be an int: " + width);
		}
	}

	public int getChartBorderWidth()
	{
		return chartBorderWidth;
	}

	private void setChartOutlineColor(String color) {
		chartOutlineColor = convertToColor(color);
	}

	public FBColor getChartOutlineColor() {
		return chartOutlineColor;
	}

    private void setChartOutlineStroke(String widthStr) {
        try {
            int width = Integer.parseInt(widthStr);
            if (width > 0)
                chartOutlineStroke = new BasicStroke(width);
        } catch (NumberFormatException nfe) {
            mLog.log(Level.SEVERE, "Exception in getting chart outline width " + widthStr, nfe);
        }
    }

    public Stroke getChartOutlineStroke() {
        return chartOutlineStroke;
    }

	private void setOutlineLegendKeyBoxes(String outlineKey) {

		if ( "1".equals(outlineKey))
			outlineLegendKeyBoxes = true;
		else
			outlineLegendKeyBoxes = false;

	}

	public boolean getOutlineLegendKeyBoxes() {
		return outlineLegendKeyBoxes;
	}

	private void setLegendBorderWidth(String width) {
		try
		{
			legendBorderWidth = Integer.parseInt(width);
		}
		catch (NumberFormatException e)
		{
			mLog.log(Level.WARNING, "legend border width should be an int: " + width);
		}
	}

	public int getLegendBorderWidth() {
		return legendBorderWidth;
	}

    private void setUserCustomizable(String flag) {
        if (flag == null)
            userCustomizable = false;
        else if (flag.equals("1"))
            userCustomizable = true;
        else
            userCustomizable = false;
    }

	public boolean getUserCustomizable() {
		return userCustomizable;
	}

   private void setEnableDrillDown(String enableDrillDownStr) {
        if ("1".equals(enableDrillDownStr))
            enableDrillDown = true;
        else
            enableDrillDown = false;
    }

    public boolean getEnableDrillDown() {
        return enableDrillDown;
    }

	/**
	 * Tokens are separated by spaces. A bad token becomes DEFAULT_COLOR instead of being dropped,
	 * so positions still line up with the group-by values. Null keeps the previous list.
	 */
	private void setGroupByColors(String gbcols)
	{
		if (gbcols != null)
		{
			StringTokenizer st = new StringTokenizer(gbcols, " ");
			groupByColors = new ArrayList(st.countTokens());
			while (st.hasMoreTokens())
			{
				String color = st.nextToken();
				groupByColors.add(convertToColor(color));
			}
		}
	}

	/**
	 * Each index:value pair selects a visible variable by position and replaces its map entry with
	 * that variable's colours customized by the value. Variables not named keep the colours added
	 * by addVariable.
	 */
	private void setVarGBColors(String varGBColorsStr)
	{
		if (varGBColorsStr != null)
			PerVarValParser.parse(this, varGBColorsStr, new PerVarValParser.ValParserCallBack() {

					public String getParameterName(){
						return "vargbvalcolors";
					}

					public void varValue(VariableParameters vp, String value){
						VariableColors vcs = vp.getVariableColors();
						mVarGBValColors.put(vp.getVariableName(), vcs.customize(value));
					}
            	});
	}

	public VariableColors getVarGBColors(String varName)
	{
		return (VariableColors)mVarGBValColors.get(varName);
	}

	/**
	 * Stays Integer.MAX_VALUE unless a maxbarwidth value parses as an integer.
	 */
	private int maxBarWidth = Integer.MAX_VALUE;

	/**
	 * These IDs also serve as positions in the array returned by the locale service, so they must
	 * stay 0..4 in the same order as L_STR_ID.
	 */
	private static final int X_AXIS_LABEL_ID = 0;
	private static final int Y_AXIS_LABEL_ID = 1;
	private static final int CHART_TITLE_ID = 2;
	private static final int LEGEND_TITLE_ID = 3;
	private static final int TEXT_LABEL_ID = 4;

	private void setMaximumBarWidth(String width)
	{
		try
		{
			maxBarWidth = Integer.parseInt(width);
		}
		catch (NumberFormatException nfe)
		{
			mLog.log(Level.SEVERE, "Exception parsing maximum bar width parameter " + width, nfe);
		}
	}

	public int getMaximumBarWidth()
	{
		return maxBarWidth;
	}

	private static FBColor convertToColor(String color) {
		return convertToColor(color, false);
	}

	/**
	 * Null, empty or unparseable text falls back to a default. bg chooses the background default
	 * rather than the foreground one, and a NumberFormatException from parsing is caught too,
	 * since it extends IllegalArgumentException.
	 */
	private static FBColor convertToColor(String color, boolean bg)
	{
		try
		{
			if(color != null && color.length() > 0)
				return FBColor.parseColorStr(color);
		}
		catch (IllegalArgumentException nfe)
		{
			mLog.log(Level.WARNING, "Exception parsing color string " + color, nfe);
		}
		// Return the default color
		return bg? ChartDataConstants.DEFAULT_BACKGROUND_COLOR : ChartDataConstants.DEFAULT_COLOR ;
	}

	/**
	 * An absent attribute yields null, which resets the colours and fonts here to their defaults.
	 */
	private void setAdvancedLegendProps(Attributes attributes) {
	    setLegendItemColor(attributes.getValue("legenditemcolor"));
		setLegendBackgroundColor(attributes.getValue("legendbackgroundcolor"));
		setLegendTitleColor(attributes.getValue("legendtitlecolor"));
		setLegendTitleAlignment(attributes.getValue("legendtitlealignment"));
		setLegendTitleFont(attributes.getValue("legendtitlefont"));
		setLegendItemFont(attributes.getValue("legenditemfont"));
		setLegendOutlineColor(attributes.getValue("legendoutlinecolor"));
		setLegendOutlineStroke(attributes.getValue("legendoutlinewidth"));
    }

    /**
     * Absent attributes give null. That resets colours and fonts, turns the "1" flags off, and
     * leaves the 3D offsets unchanged.
     */
    private void setAdvancedAxisProps(Attributes attributes) {
	    setXOffset3D(attributes.getValue("xoffset3d"));
		setYAxisLabelColor(attributes.getValue("yaxislabelcolor"));
		setYAxisTicksLabelColor(attributes.getValue("yaxistickslabelcolor"));
		setWallColor3D(attributes.getValue("wallcolor3d"));
		setShowXAxis(attributes.getValue("showxaxis"));
		setXAxisTicksColor(attributes.getValue("xaxistickscolor"));
		setShowYAxis(attributes.getValue("showyaxis"));
		setXAxisLabelFont(attributes.getValue("xaxislabelfont"));
		setYAxisShowTicksLabel(attributes.getValue("yaxisshowtickslabel"));
		setXAxisGridLineColor(attributes.getValue("xaxisgridlinecolor"));
		setXAxisTicksLabelColor(attributes.getValue("xaxistickslabelcolor"));
		setXAxisShowTicksLabel(attributes.getValue("xaxisshowtickslabel"));
		setXAxisLabelColor(attributes.getValue("xaxislabelcolor"));
		setYAxisLabelFont(attributes.getValue("yaxislabelfont"));
		setXAxisTicksLabelFont(attributes.getValue("xaxistickslabelfont"));
		setXAxisDisplaysTime(attributes.getValue("xaxistime"));
		setYAxisTicksLabelFont(attributes.getValue("yaxistickslabelfont"));
		setXAxisShowTicks(attributes.getValue("xaxisshowticks"));
		setYAxisGridLineColor(attributes.getValue("yaxisgridlinecolor"));
		setYOffset3D(attributes.getValue("yoffset3d"));
		setYAxisShowTicks(attributes.getValue("yaxisshowticks"));
		setYAxisTicksColor(attributes.getValue("yaxistickscolor"));
    }

    /**
     * Unlike the URL path in customize, nothing here is gated by the show flags, so every advanced
     * chart attribute is applied whether or not the element it affects is shown.
     */
    private void setAdvancedChartProps(Attributes attributes) {
	    setValueLabelFont(attributes.getValue("valuelabelfont"));
		setOutlineLegendKeyBoxes(attributes.getValue("outlinelegendkeys"));
		setChartTitlePlacement(attributes.getValue("charttitleplacement"));
		setDisplayTable(attributes.getValue("displaytable"));
		setLegendBorderWidth(attributes.getValue("legendborderwidth"));
		setTimeFormat(attributes.getValue("timeformat"));
		setShowChartTitle(attributes.getValue("showcharttitle"));
		setChartBorderWidth(attributes.getValue("chartborderwidth"));
		setShowValuesOnChart(attributes.getValue("showvalues"));
		setValueLabelColor(attributes.getValue("valuelabelcolor"));
		setForegroundTransparency(attributes.getValue("fgtransparency"));
		setForegroundColor(attributes.getValue("foregroundcolor"));
		setCustomizableParams(attributes.getValue("customizableparams"));
		setCustomTimeFormat(attributes.getValue("customtimeformat"));
		setChartTitleAlignment(attributes.getValue("charttitlealignment"));
		setChartOutlineColor(attributes.getValue("chartoutlinecolor"));
		setGraphBackgroundTransparency(attributes.getValue("graphbackgroundtransparency"));
		setGraphBackgroundColor(attributes.getValue("graphbackgroundcolor"));
		setChartTitleColor(attributes.getValue("charttitlecolor"));
		setChartTitleFont(attributes.getValue("charttitlefont"));
		setMaximumBarWidth(attributes.getValue("maxbarwidth"));
		setChartOutlineStroke(attributes.getValue("chartoutlinewidth"));
		setDisplayIn3D(attributes.getValue("display3d"));
		setUseAdvanceColorPalette(attributes.getValue("advcolorpalette"));
        setTopGBNum(attributes.getValue("topgbnum"));
    }

    /**
     * Only colours and the meter type come from this element. The ranges and thresholds come from
     * the meter element.
     */
    private void setAdvancedMeterProps(Attributes attributes) {
	    setMeterNormalColor(attributes.getValue("normalcolor"));
		setMeterNeedleColor(attributes.getValue("needlecolor"));
		setMeterWarningColor(attributes.getValue("warningcolor"));
		setMeterAlertColor(attributes.getValue("alertcolor"));
		setMeterType(attributes.getValue("metertype"));
    }

	// Parses "FontStyle-FontSize-FontName"
	private static Font convertToFont(String fontDef)
	{
		try
		{
			// Accepts one style digit, a dash, a size and a dash before the name, and needs more
			// than five characters. For example "1-12-Serif" gives style 1, size 12 and name
			// "Serif". Anything else, such as "1-9-A", logs and returns DEFAULT_FONT.
			if (fontDef != null && fontDef.length() > 5)
			{
				String styleStr = fontDef.substring(0,1);
				int style = Integer.parseInt(styleStr);
				if ('-' == fontDef.charAt(1))
				{
					int nameIdx = fontDef.indexOf('-', 2);
					if (nameIdx > 2)
					{
						String sizeStr = fontDef.substring(2, nameIdx);
						int size = Integer.parseInt(sizeStr);
						if (fontDef.length() > (nameIdx + 1))
						{
							String nameStr = fontDef.substring(nameIdx + 1);
							if (nameStr.length() > 0)
								return new Font(nameStr, style, size);
						}
					}
				}
			}
            mLog.warning("Font style string " + fontDef + " is incorrect. " +
            		"Use FontStyle-FontSize-FontName. See docs for more info.");
		}
		catch (NumberFormatException nfe)
		{
			mLog.log(Level.SEVERE, "Exception parsing font style string" + fontDef, nfe);
		}
		return ChartDataConstants.DEFAULT_FONT;
	}

	public List getGroupByColors()
	{
		return Collections.unmodifiableList(groupByColors);
	}
	/**
	 * Values outside 0..5 are ignored silently. Only non-numeric text logs.
	 */
	private void setTimePeriodType(String type)
	{
		try
		{
			int val = Integer.parseInt(type);

			if (val >= 0 && val <= 5)
				mTimePeriodType = val;
		}
		catch(NumberFormatException nfe)
		{
			mLog.severe("The time period type should be an integer between 0 (minutely) and 5(yearly)");
		}
	}
	public int getTimePeriodType()
	{
		return mTimePeriodType;
	}

    /**
     * The codes setTimeFormat stores; it falls back to the short format for non-numeric input.
     */
    public static final String DISPLAY_TIME_FORMAT_CUSTOM = "0";
    public static final String DISPLAY_TIME_FORMAT_SHORT = "1";
    public static final String DISPLAY_TIME_FORMAT_LONG = "2";

	/**
	 * The five fixed localized-string IDs, requested in this order before the per-variable
	 * legends.
	 */
	private static final int[] L_STR_ID = { X_AXIS_LABEL_ID, Y_AXIS_LABEL_ID, CHART_TITLE_ID, LEGEND_TITLE_ID, TEXT_LABEL_ID };
	/**
	 * Per-variable legend IDs are numbered from here, one for each visible variable in list order.
	 */
	private static final int VARIABLE_LEGEND_START_ID = 1000;
	private static final int PER_VAR_LOCALIZED_INFO_SIZE = 1;

	/**
	 * Runs only when a server name is set. With three visible variables it requests eight IDs:
	 * 0..4 for the fixed labels, then 1000, 1001 and 1002 for variables 0, 1 and 2. Each non-null
	 * answer goes through the normal setter, which also patches mXMLDef.
	 */
	private void retrieveLocalizedValues(LocaleService ls) throws IOException {
		if( serverName != null && serverName.length()>0 )
		{
			int visibleVarLen = visibleVariables.size();

			LocalizedStringID[]  msgIDs = new LocalizedStringID[L_STR_ID.length + PER_VAR_LOCALIZED_INFO_SIZE*visibleVarLen];

			DefinitionKey dk = new DefinitionKey(flashboardName, "FLASHBOARD");
			int ii;
			for( ii = 0 ; ii < L_STR_ID.length ; ++ii )
				msgIDs[ii] = new LocalizedStringID(dk, L_STR_ID[ii]);

			// Generate label IDs for variables, ie they start from 1000 to an arbitrary"high number"
			int vaLegendID = VARIABLE_LEGEND_START_ID;
			for( ii = L_STR_ID.length ; ii < msgIDs.length ; ++ii )
				msgIDs[ii] = new LocalizedStringID(dk, vaLegendID++);

			// Get localized values
			String[] localizedText = ls.getLocalizedStrings(msgIDs);
			// null when no localized strings are available
			if( localizedText == null )
				return;

			// Checked only when assertions are enabled. Without them, a shorter array would fail
			// with an index exception in the loops below.
			assert localizedText.length == msgIDs.length;

			if( localizedText[X_AXIS_LABEL_ID] != null)
				setXAxisLabel(localizedText[X_AXIS_LABEL_ID]);

			if( localizedText[Y_AXIS_LABEL_ID] != null )
				setYAxisLabel(localizedText[Y_AXIS_LABEL_ID]);

			if( localizedText[CHART_TITLE_ID] != null)
				setChartTitle(localizedText[CHART_TITLE_ID]);

			if( localizedText[LEGEND_TITLE_ID] != null )
				setLegendTitle(localizedText[LEGEND_TITLE_ID]);

			if( localizedText[TEXT_LABEL_ID] != null )
				setMeterAndTextLabel(localizedText[TEXT_LABEL_ID]);

			// Restarts at the first per-variable slot, position 5, so slot 5 + j belongs to
			// visible variable j.
			ii = L_STR_ID.length;
			for( int jj = 0 ; jj < visibleVarLen ; ++jj,++ii )
            {
				VariableParameters params = (VariableParameters)visibleVariables.get(jj);
				if (localizedText[ii] != null)
					params.setVariableLegend(localizedText[ii]);
            }
		}

	}

	// Replaces the value of the given attribute of the first matching element with the escaped localized text.
	private String modifyToLocalizedValue(String def, String element, String attribute, String localized) {
		// For example, with def `<flashboard name="a" title="Old">`, element "<flashboard",
		// attribute "title" and text "New", it copies up to and including `title="`, appends the
		// escaped "New", then copies from the closing quote on. If the element, the attribute or
		// the closing quote is missing, def is returned unchanged. The attribute search runs to
		// the end of the text, not only to the end of that element.
		StringBuilder sb = new StringBuilder();
		int index = def.indexOf(element);
		if (index == -1)
			return def;
		index += element.length();
		sb.append(def.substring(0, index));
		int attrindex = def.indexOf(attribute + "=\"", index);
		if (attrindex == -1)
			return def;
		attrindex += (attribute + "=\"").length();
		sb.append(def.substring(index, attrindex));
		sb.append(XMLWriter.escape(localized));
		int quoteindex = def.indexOf("\"", attrindex);
		if (quoteindex == -1)
			return def;
		sb.append(def.substring(quoteindex));
		return sb.toString();
	}

	/**
	 * Used for both the height and the width reductions. The configuration is read on every call,
	 * so a changed property applies to the next request.
	 */
	private int getUserToolReduceByHeight()
	{
		if (isUserTool)
		{
			Configuration configuration = Configuration.getInstance();
			return configuration.getIntProperty("flashboards.userToolReduceImgHeightBy", 10);
		}
		return 0;
	}

	private int getUserToolReduceByWidth()
	{
		if (isUserTool)
		{
			Configuration configuration = Configuration.getInstance();
			return configuration.getIntProperty("flashboards.userToolReduceImgWidthBy", 10);
		}
		return 0;
	}


	// When customizable parameters are on, the parameters area takes height away from the chart.
	// The reduction depends on how many columns of the parameters area fit in the flashboard width.
	private int getCustomParamsReduceByHeight()
	{
		// The choice uses the raw flashboardWidth, before any user-tool reduction. With the
		// configuration defaults, a width of 300 is at most 400 but above 253, so the height
		// shrinks by 50.
		if (userCustomizable)
		{
			// Get the configuration for adjustments
			Configuration configuration = Configuration.getInstance();

			// The customizable parameters area width breakdown is as follows:
			// 1st col = Parameter name
			// 2nd col = Parameter input area or parameter visibility switch
			// 3rd col = Parameter current value

			// Minimum width at which all three columns are shown
			final int col3Width = configuration.getIntProperty("flashboards.customchart3colwidth", 400);

			// Minimum width at which the first two columns are shown
			final int col2Width = configuration.getIntProperty("flashboards.customchart2colwidth", 253);

			if (flashboardWidth > col3Width)
			{
				return configuration.getIntProperty("flashboards.customchart3colreducebyheight", 30);
			}
			else if (flashboardWidth > col2Width)
			{
				final int col2Height =	configuration.getIntProperty("flashboards.customchart2colreducebyheight", 50);
				return col2Height;
			}
			else
			{
				return configuration.getIntProperty("flashboards.customchart1colreducebyheight", 75);
			}
		}
		return 0;

	}

	/**
	 * Applies URL parameters on top of the definition. Parameters that are absent leave the
	 * current values, and the order of steps below carries dependencies.
	 */
	public void customize(FBRequestContext context) {

		String tmp = null;
		URLParameters urlParams = context.getURLParameters();

		tmp = urlParams.getProperty("flashboard");
		if (tmp != null)
			setFlashboardName(tmp);

		tmp = urlParams.getProperty ("server");
		if (tmp != null)
				setARServer(tmp);

		// Must follow the flashboard and server parameters, because retrieveLocalizedValues needs
		// the server name and builds its keys from the flashboard name.
		setLocale(context.getPluginContext().getLocaleService());
		setTimeZone(context.getPluginContext().getLocaleService());

		tmp = urlParams.getProperty("height");
		if (tmp != null)
		   setFlashboardHeight(tmp);

		tmp = urlParams.getProperty("width");
		if (tmp != null)
		   setFlashboardWidth(tmp);

		tmp = urlParams.getProperty("flashboardtype");
 		if (tmp != null)
           setFlashboardType(tmp);

		tmp = urlParams.getProperty("datafilter");
 		if (tmp != null)
           setDataFilter(tmp);

	    tmp = urlParams.getProperty("backgroundcolor");
    	if (tmp != null)
	       setBackgroundColor(tmp);

		tmp = urlParams.getProperty("foregroundcolor");
		if (tmp != null)
			setForegroundColor(tmp);

		tmp = urlParams.getProperty("graphbackgroundcolor");
		if (tmp != null)
			setGraphBackgroundColor(tmp);

		tmp = urlParams.getProperty("graphbackgroundtransparency");
		if(tmp != null)
			setGraphBackgroundTransparency(tmp);

		//time format - an int: 0 custom, 1 short, 2 long
	   tmp = urlParams.getProperty("timeformat");
	   if (tmp != null)
		   setTimeFormat(tmp);

	   //custom time format - string specifying any number of formatting
	   tmp = urlParams.getProperty("customtimeformat");
	   if (tmp != null)
		   setCustomTimeFormat(tmp);

	    tmp = urlParams.getProperty("charttype");
	    if (tmp != null)
		    setChartType(tmp);

		// showcharttitle should be 1 or 0 and no others
		tmp = urlParams.getProperty("showcharttitle");
		if (tmp != null)
			setShowChartTitle(tmp);

		// Checked after showcharttitle is applied. When the title ends up hidden, the remaining
		// title parameters and advcolorpalette are ignored, although the separate "title"
		// parameter further down still sets the title.
		if (getShowChartTitle()) {
			tmp = urlParams.getProperty("charttitle");
			if (tmp != null)
				setChartTitle( tmp);

			tmp = urlParams.getProperty("charttitlefont");
			if (tmp != null)
				setChartTitleFont(tmp);

			tmp = urlParams.getProperty("charttitlecolor");
			if (tmp != null)
				setChartTitleColor(tmp);

            tmp = urlParams.getProperty ("advcolorpalette");
	        if (tmp != null)
		        setUseAdvanceColorPalette(tmp);

		    // how the chart parameters are to be aligned on the chart
            tmp = urlParams.getProperty("charttitlealignment");
		    if (tmp != null)
			    setChartTitleAlignment (tmp);

			tmp = urlParams.getProperty("charttitleplacement");
			if (tmp != null)
				setChartTitlePlacement(tmp);
		}

        tmp = urlParams.getProperty ("chartoutlinecolor");
        if (tmp != null)
                setChartOutlineColor(tmp);

        tmp = urlParams.getProperty ("chartoutlinewidth");
        if (tmp != null)
                setChartOutlineStroke(tmp);

	// if true the chart will show a legend
	    tmp = urlParams.getProperty("legendshow");
		if (tmp != null)
		    setShowLegend(tmp);

		// The legend parameters are read only while the legend is shown, after legendshow has been
		// applied.
		if (getShowLegend()) {
			tmp = urlParams.getProperty("legendtitle");
			if (tmp != null)
				setLegendTitle(tmp);

			tmp = urlParams.getProperty("legendtitlefont");
			if (tmp != null)
				setLegendTitleFont(tmp);

			tmp = urlParams.getProperty("legendtitlecolor");
			if (tmp != null)
				setLegendTitleColor(tmp);

			// how the legend parameters are to be aligned on the chart
	        tmp = urlParams.getProperty("legendtitlealignment");
		    if (tmp != null)
			    setLegendTitleAlignment (tmp);

			tmp = urlParams.getProperty("legenditemcolor");
			if (tmp != null)
				setLegendItemColor(tmp);

			tmp = urlParams.getProperty("legenditemfont");
			if (tmp != null)
				setLegendItemFont(tmp);

			// the position of the legend
	   		tmp = urlParams.getProperty("legendplacement");
	   		if (tmp != null)
		   		 setLegendPlacement (tmp);

            tmp = urlParams.getProperty ("legendbackgroundcolor");
		    if (tmp != null)
			    setLegendBackgroundColor(tmp);

		    tmp = urlParams.getProperty ("legendoutlinecolor");
		    if (tmp != null)
			    setLegendOutlineColor(tmp);

		    tmp = urlParams.getProperty ("legendoutlinewidth");
		    if (tmp != null)
			    setLegendOutlineStroke(tmp);
		}

		tmp = urlParams.getProperty("showyaxis");
		if (tmp != null)
			setShowYAxis(tmp);

		// The label colour and font are applied only when some label exists, from the URL or
		// already from the definition. Grid colour, tick colour and tick label styling are each
		// gated by their own show flag.
		if (getShowYAxis()) {
			// the label on the y axis
			tmp = urlParams.getProperty("yaxislabel");
			if (tmp != null)
			setYAxisLabel(tmp);
			// Set the following on if the yaxis label is not null ...
			if (getYAxisLabel() != null) {
				// advanced props
				tmp = urlParams.getProperty("yaxislabelcolor");
				if (tmp != null)
					setYAxisLabelColor(tmp);

				tmp = urlParams.getProperty("yaxislabelfont");
				if (tmp != null)
					setYAxisLabelFont(tmp);
			}

			tmp = urlParams.getProperty("yaxisshowgridlines");
			if (tmp != null)
				setYAxisShowGrid(tmp);

			if (getYAxisShowGrid()) {
				tmp = urlParams.getProperty("yaxisgridlinecolor");
				if (tmp != null)
					setYAxisGridLineColor(tmp);
			}

			tmp = urlParams.getProperty("yaxisrangeauto");
			if (tmp != null)
				setYAxisAutoRange(tmp);

            tmp = urlParams.getProperty ("yaxisshowticks");
            if (tmp != null)
                    setYAxisShowTicks (tmp);
            if (getYAxisShowTicks()) {
                tmp = urlParams.getProperty ("yaxistickscolor");
                if (tmp != null)
                    setYAxisTicksColor (tmp);
            }

            tmp = urlParams.getProperty ("yaxisshowtickslabel");
            if (tmp != null)
                    setYAxisShowTicksLabel (tmp);
            if (getYAxisShowTicksLabel()) {
                tmp = urlParams.getProperty ("yaxistickslabelfont");
                if (tmp != null)
                    setYAxisTicksLabelFont (tmp);

                tmp = urlParams.getProperty ("yaxistickslabelcolor");
                if (tmp != null)
                        setYAxisTicksLabelColor (tmp);
            }

			tmp = urlParams.getProperty("yaxisuppermargin");
			if (tmp != null)
			   setYAxisUpperMargin(tmp);
		}

		tmp = urlParams.getProperty("showxaxis");
		if (tmp != null)
		   setShowXAxis(tmp);

		tmp = urlParams.getProperty("xaxistime");
		if (tmp != null)
			setXAxisDisplaysTime(tmp);

		// determine whether the x axis should be displayed
		// when time is on the x axis, we always want to show it
		if (getShowXAxis() || getXaxisDisplaysTime())
		{
			// the label on the x axis
			tmp = urlParams.getProperty("xaxislabel");
			if (tmp != null)
				setXAxisLabel(tmp);
			// Set the following on if the xaxis label is not null ...
			if (getXAxisLabel() != null) {

				// Advanced props
				tmp = urlParams.getProperty("xaxislabelcolor");
				if (tmp != null)
                        setXAxisLabelColor (tmp);

                tmp = urlParams.getProperty("xaxislabelfont");
				if (tmp != null)
                setXAxisLabelFont(tmp);
			}

			tmp = urlParams.getProperty("xaxisshowgridlines");
			if (tmp != null)
				setXAxisShowGrid(tmp);

			if (getXAxisShowGrid()) {
				tmp = urlParams.getProperty("xaxisgridlinecolor");
				if (tmp != null)
					setXAxisGridLineColor(tmp);

			}
            tmp = urlParams.getProperty ("xaxisshowticks");
            if (tmp != null)
                    setXAxisShowTicks (tmp);
            if (getXAxisShowTicks()) {
                tmp = urlParams.getProperty ("xaxistickscolor");
                if (tmp != null)
                    setXAxisTicksColor (tmp);
            }

            tmp = urlParams.getProperty ("xaxisshowtickslabel");
            if (tmp != null)
                    setXAxisShowTicksLabel (tmp);
            if (getXAxisShowTicksLabel()) {
                tmp = urlParams.getProperty ("xaxistickslabelfont");
                if (tmp != null)
                    setXAxisTicksLabelFont (tmp);

                tmp = urlParams.getProperty ("xaxistickslabelcolor");
                if (tmp != null)
                        setXAxisTicksLabelColor (tmp);
            }
		}

		tmp = urlParams.getProperty("axisorientation");
		if (tmp != null)
			setAxisOrientation(tmp);

		tmp = urlParams.getProperty("timeview");
		if (tmp != null)
			setTimeView(tmp);

		// the timeframe is set before the start and end dates
		tmp = urlParams.getProperty("timeframe");
		if (tmp != null)
			setTimeframe(tmp);

		// the dates that should be used as the specific timeframe
		tmp = urlParams.getProperty("startdate");
		if (tmp != null)
			setStartDate(tmp);
		tmp = urlParams.getProperty("enddate");
		if (tmp != null)
            setEndDate(tmp);

		tmp = urlParams.getProperty("normalcolor");
        if (tmp != null) {
                setMeterNormalColor (tmp);
        }

        tmp = urlParams.getProperty ("needlecolor");
	    if (tmp != null)
            setMeterNeedleColor(tmp);

        tmp = urlParams.getProperty ("warningthreshold");
	    if (tmp != null)
		    setMeterWarningPoint(tmp);

	    tmp = urlParams.getProperty ("warningcolor");
	    if (tmp != null)
            setMeterWarningColor(tmp);

	    tmp = urlParams.getProperty ("alertthreshold");
	    if (tmp != null)
		    setMeterAlertPoint(tmp);

	    tmp = urlParams.getProperty ("alertcolor");
	    if (tmp != null)
            setMeterAlertColor(tmp);

	    // Applied after the gated title block and outside it, so "title" can set the title even
	    // while the title is hidden, and it overrides "charttitle".
	    tmp = urlParams.getProperty("title");
		if (tmp != null)
			setChartTitle(tmp);

        // One parameter feeds both the meter range and the y-axis range, which keeps them equal
        // whichever kind of flashboard is drawn.
        tmp = urlParams.getProperty ("rangeminimum");
	    if (tmp != null){
		    setMeterMinRange(tmp);
		    setYAxisMinRange(tmp);
	    }

	    tmp = urlParams.getProperty ("rangemaximum");
	    if (tmp != null) {
            setMeterMaxRange(tmp);
            setYAxisMaxRange(tmp);
	    }

        tmp = urlParams.getProperty ("label");
		if (tmp != null)
			setMeterAndTextLabel(tmp);

		// chart values
		tmp = urlParams.getProperty("showvalues");
		if (tmp != null)
		    setShowValuesOnChart(tmp);

		// The value label font and colour are read only when values are shown.
		if (getShowValuesOnChart()) {
		    tmp = urlParams.getProperty ("valuelabelfont");
	        if (tmp != null)
		        setValueLabelFont (tmp);

		    tmp = urlParams.getProperty ("valuelabelcolor");
	        if (tmp != null)
		        setValueLabelColor (tmp);
		}


		// should it be displayed in 3D
		tmp = urlParams.getProperty("display3d");
		if (tmp != null)
			setDisplayIn3D(tmp);

		// The offsets and wall colour matter only in 3D, so they are read only when display3d is
		// "1".
		if (getDisplayIn3D()) {
		    // if it is being displayed in 3D, set the other properties
		    tmp = urlParams.getProperty ("3daxisxoffset");
		    if (tmp != null)
			    setXOffset3D(tmp);

	        tmp = urlParams.getProperty ("3daxisyoffset");
	        if (tmp != null)
                setYOffset3D(tmp);

            tmp = urlParams.getProperty ("3dwallcolor");
	        if (tmp != null)
		        setWallColor3D(tmp);
		}

		tmp = urlParams.getProperty("fgtransparency");
		if (tmp != null)
			setForegroundTransparency(tmp);

        tmp = urlParams.getProperty ("chartborderwidth");
		if (tmp != null)
			setChartBorderWidth(tmp);

		tmp = urlParams.getProperty("legendborderwidth");
		if(tmp != null)
			setLegendBorderWidth(tmp);

		tmp = urlParams.getProperty ("outlinelegendkeys");
		if (tmp != null)
 	    	setOutlineLegendKeyBoxes(tmp);

        tmp = urlParams.getProperty ("metertype");
	    if (tmp != null)
			setMeterType(tmp);

        tmp = urlParams.getProperty ("displaytable");
	    if (tmp != null)
			setDisplayTable(tmp);

        tmp = urlParams.getProperty ("customizable");
	    if (tmp != null)
		    setUserCustomizable(tmp);

       	// Runs after setLocale, which has already replaced the list with the locale defaults, so a
       	// URL list overrides those defaults and its names are looked up in the request locale.
       	tmp = urlParams.getProperty ("customizableparams");
	    if (tmp != null) {
    	    setCustomizableParams(tmp);
        }

        tmp = urlParams.getProperty ("vardatatype");
	    if (tmp != null)
 	    	setVariableDataType(tmp);

	    tmp = urlParams.getProperty ("enabledrilldown");
	    if (tmp != null)
		    setEnableDrillDown(tmp);

        tmp = urlParams.getProperty("customqual");
        if (tmp != null)
                setCustomizedQualification(tmp);

       	tmp = urlParams.getProperty ("gbcolors");
	    if (tmp != null)
 	    	setGroupByColors(tmp);

		// How thick is the maximum bar of a chart ...
		tmp = urlParams.getProperty("maxbarwidth");
		if (tmp != null)
			setMaximumBarWidth(tmp);

		// Parsed against the variables already loaded from the definition, so indices refer to
		// visible variables in definition order.
		tmp = urlParams.getProperty("vargbvalcolors");
		if (tmp != null)
			setVarGBColors(tmp);



		// is this flashlet part of an app or not ...
       	tmp = urlParams.getProperty ("native");
		if (tmp != null)
			setIsNative(tmp);

		tmp = urlParams.getProperty("varcustomqual");
		if (tmp != null)
			setVarCustomQual(tmp);

        tmp = urlParams.getProperty("varhistoryqual");
        if (tmp != null)
            setVarHistoryQual(tmp);

        tmp = urlParams.getProperty ("varsummaryqual");
        if (tmp != null)
            setVarSummaryQual (tmp);

        tmp = urlParams.getProperty ("timeperiodtype");
		if (tmp != null)
			setTimePeriodType(tmp);

		// The sort, alias, colour and show-other parameters are read only when topgbnum is
		// present, even if that value itself is rejected.
		tmp = urlParams.getProperty ("topgbnum");
		if( tmp != null )
		{
			setTopGBNum(tmp);
			// Set other parameters only if topgbnum is set, otherwise no point
			tmp = urlParams.getProperty("topgbsort");
			if( tmp != null )
				setTopGBSort(tmp);

			tmp = urlParams.getProperty("topgbotheralias");
			if( tmp != null )
				setTopGBOtherAlias(tmp);

			tmp = urlParams.getProperty("topgbothercolor");
			if( tmp != null )
				setTopGBOtherColor(tmp);

			tmp = urlParams.getProperty("topgbshowother");
			if (tmp != null)
				setTopGBShowOther(tmp);
		}

		// Any value except "0" turns series-name prefixes on, while usedummysecondarygroup needs
		// exactly "1".
		tmp = urlParams.getProperty("prefixseriesnames");
		if (tmp != null)
		    setPrefixseriesnames(!tmp.equals("0"));

		tmp = urlParams.getProperty("usedummysecondarygroup");
		if (tmp != null)
		    setForceDoubleGroupBy(tmp.equals("1"));
	}
	/**
	 * A short summary for logs covering the server, name, type, size and chart type.
	 */
	public String toString()
	{
		StringBuilder tmp = new StringBuilder();
		tmp.append("arserver = ");
		tmp.append(serverName);
		tmp.append("flashboardName = ");
		tmp.append(flashboardName);
		tmp.append("\nflashboardType = ");
		tmp.append(flashboardType);
		tmp.append("\nflashboardHeight = ");
		tmp.append(flashboardHeight);
		tmp.append("\nflashboardWidth = ");
		tmp.append(flashboardWidth);
		tmp.append("\nchartType = ");
		tmp.append(chartType);
		return tmp.toString();
	}

	/**
	 * The map of group-by colours is copied. variableMap, visibleVariables, the VariableParameters
	 * in them, customizableParams and the per-variable qualification maps stay shared with the
	 * original.
	 */
	public Object clone() {
		FlashletParameters retval;
		try {
			retval = (FlashletParameters)super.clone();
			retval.mVarGBValColors = (HashMap)mVarGBValColors.clone(); // Avoid sharing mVarGBValColors
		} catch(CloneNotSupportedException e) {
			mLog.log( Level.SEVERE, "Exception ignored", e );
			// Reached only if super.clone throws; the same instance is then returned.
			retval = this;
		}
		return retval;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

    /**
     * On the isPre70 path the flashboard is read from server entries, cached and checked against
     * the user's groups. Otherwise it is fetched from the definition service under the FLASHBOARD
     * type. An IOException becomes a GoatException carrying the flashboard name.
     */
    static FlashletParameters getInstance(FBRequestContext.FRC ctx, String flashboardName) throws GoatException, NoPermissionException {
    	try {
    		FBRequestContext context = ctx.getFRC();
    		if (context.isPre70()) {
    			return getParametersFromAR(context.getAdminContext(), (ServerLogin) (Object) context.getUserContext(), flashboardName);
    		}
			DefinitionKey dk = new DefinitionKey(flashboardName, Factory.DEF_TYPE);

		    FlashletParameters fp = (FlashletParameters)context.getPluginContext().getDefinitionService().getDefinition(dk);
	        return fp;
        } catch(IOException ioe) {
        	throw new GoatException(9200, ioe, new String[] { flashboardName });
        }
    }

    /**
     * Factory to create Flashboard parameters.
     */
    public static class Factory implements DefinitionFactory {

        /**
         * Reads the whole stream into memory with the platform default charset. The text is needed
         * twice: as parser input and as the stored definition mXMLDef.
         */
        public Definition createFromStream(PluginContext pc , DefinitionKey key, InputStream is) throws IOException {
        	StringBuilder sb = new StringBuilder();
        	 Reader reader = new InputStreamReader(is);  
        	   
        	    if (reader != null) {  
        	        int length = 1024;  
        	        int count = 0;  
        	        char[] buffer = new char[length];  
        	        while ((count = reader.read(buffer)) > -1) {  
        	            sb.append(buffer, 0, count);  
        	        }  
        	        reader.close();  
        	    } 
            // The stream has been consumed, so parse the text that was read
            return create(new InputSource(new StringReader(sb.toString())), sb.toString());
        }
        
        /**
         * Creates FlashletParameters from String.
         */
        public Definition createFromString(PluginContext pc, DefinitionKey key, String str) throws IOException {
            // The same string is both parsed and kept as the definition text.
            InputSource is = new InputSource(new StringReader(str));            
            return create(is, str);
        }


        /**
         * External general and parameter entities are switched off before the parser is built.
         * After parsing, the customizable parameters are reset to the default-locale map, and
         * setLocale later replaces them for the request locale.
         */
        private FlashletParameters create(InputSource is, String def) throws IOException {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser sp = factory.newSAXParser();
                FlashletParameters fp = new FlashletParameters(def);
                // DH is an inner class bound to fp, so each element callback calls fp's private
                // setters directly.
                sp.parse(is, fp.new DH(sp));
                fp.setCustomizableParams(getDefaultCustomizableParams(Locale.getDefault()));
                return fp;
            } catch(SAXException se) {
                // Parser failures are rethrown as IOException, with the original exception kept as
                // the cause.
                throw (IOException)new IOException(se.getLocalizedMessage()).initCause(se);
            } catch(ParserConfigurationException pce) {
                throw (IOException)new IOException(pce.getLocalizedMessage()).initCause(pce);
            }

        }

        public static final String DEF_TYPE = "FLASHBOARD";
    }

    /**
     * Keeps the parser, because VariableParameters.createFromXML receives it. mVp holds the
     * variable built at its start tag until the end tag hands it to addVariable.
     */
    private class DH extends DefaultHandler {
    	private final SAXParser mParser;
    	private VariableParameters mVp;
    	
    	private DH(SAXParser parser) {
    		mParser = parser;
    	}
        /**
         * Sets the parameters from each element of a Flashboard definition.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            //top level info
            if ("flashboard".equals(qName)) {
                // The title is set before the name. A missing title attribute stores null, and
                // getChartTitle then falls back to the name set on the next line.
                setChartTitle(attributes.getValue("title"));
                setFlashboardName(attributes.getValue("name"));
                setFlashboardType(attributes.getValue("fbtype"));
                setChartType(attributes.getValue("charttype"));
                setBackgroundColor(attributes.getValue("color"));
            }

            //options (variable data type)
            else if ("options".equals(qName)) {
                setEnableDrillDown(attributes.getValue("drilldown"));
                setUserCustomizable(attributes.getValue("customize"));
                setVariableDataType(attributes.getValue("displaytype"));
            }

            //legend info
            else if ("legend".equals(qName))
            {
                setShowLegend(attributes.getValue("show"));
				setLegendTitle(attributes.getValue("title"));
				setLegendPlacement(attributes.getValue("placement"));
            }

            //chart type meter
            else if ("meter".equals(qName))
            {
                setMeterMinRange(attributes.getValue("rangemin"));
		        setMeterMaxRange(attributes.getValue("rangemax"));
		        setMeterWarningPoint(attributes.getValue("warning"));
		        setMeterAlertPoint(attributes.getValue("alert"));
		        setMeterAndTextLabel(attributes.getValue("label"));
            }

            //chart type text
            else if ("text".equals(qName))
            {
				setMeterAndTextLabel(attributes.getValue("label"));
            }

             //Axis info
            else if ("axis".equals(qName))
            {
                setAxisOrientation(attributes.getValue("orientation"));
            }

            //x-axis information
            else if ("x".equals(qName))
            {
                setXAxisLabel(attributes.getValue("label"));
				setXAxisShowGrid(attributes.getValue("showgrid"));
            }

            //y-axis information
            else if ("y".equals(qName))
            {
                setYAxisLabel(attributes.getValue("label"));
				setYAxisShowGrid(attributes.getValue("showgrid"));
				setYAxisAutoRange(attributes.getValue("auto"));

                // The min and max attributes count only when auto ranging is off, which is why the
                // auto attribute is applied first.
                if (!getYAxisAutoRange())
                {
        		    setYAxisMinRange(attributes.getValue("min"));
		            setYAxisMaxRange(attributes.getValue("max"));
                }
            }

			//time frame info
			else if ("timeframe".equals(qName))
			{
				setStartDate(attributes.getValue("startdate"));
				setEndDate(attributes.getValue("enddate"));
				// The dates are stored even when the type is not custom, but getTimeframe uses
				// them only for the custom type.
				setTimeframe(attributes.getValue("type"));
				setTimeView(attributes.getValue("timeview"));	    	
            }
			//parse through all the defined variables
            else if ("variable".equals(qName)) {
            	mVp = VariableParameters.createFromXML(mParser, attributes);
            }
            

            // advanced legend properties
            else if ("advancedlegendprops".equals(qName))
                setAdvancedLegendProps(attributes);
            // advanced axis properties
            else if ("advancedaxisprops".equals(qName))
                setAdvancedAxisProps(attributes);
            // advanced chart properties
            else if ("advancedchartprops".equals(qName))
                setAdvancedChartProps(attributes);
            // advanced meter properties
            else if ("advancedmeterprops".equals(qName))
                setAdvancedMeterProps(attributes);

        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
        	if ("variable".equals(qName)) {
        		// Adds the variable built at the matching start tag. Hidden variables are dropped
        		// by addVariable.
        		addVariable(mVp);
        	}
        }
    }

    private static void addVariableParams(ARServerUser admin, FlashletParameters fp) throws GoatException {
        // Variables are looked up by the flashboard's system ID, so it must be set first, and they
        // are added in the order of the returned list.
        List vars = VariableParameters.getInstancesFromAR(admin, fp.getFlashboardSystemID());
		for (Iterator it = vars.iterator(); it.hasNext(); ) {
			fp.addVariable((VariableParameters)it.next());
		}
    }

    // Pre 7.0 FlashletParameter retrieval
    private static final int[] FLASHBOARD_FIELDS = { CoreFieldId.ModifiedDate.getFieldId(),
        FormConstants.NAME_FIELD_ID, FormConstants.ENTRY_FIELD_ID, FormConstants.GUI_FIELD_ID,
        FormConstants.FB_FLASHBOARD_TYPE_FIELD_ID, FormConstants.FB_BACKGROUND_COLOR_FIELD_ID, FormConstants.FB_DATASOURCE_ID_FIELD_ID,
        FormConstants.FB_ALTERNATE_CHART_TITLE_FIELD_ID, FormConstants.FB_USER_CUSTOMIZABLE_FLAG_FIELD_ID, FormConstants.FB_ENABLE_DRILL_DOWN_FIELD_ID,
        FormConstants.FB_CHART_TYPE_FIELD_ID, FormConstants.FB_XAXIS_TIME_FIELD_ID, FormConstants.FB_TIMEFRAME_FIELD_ID, FormConstants.FB_START_DATE_FIELD_ID,
        FormConstants.FB_END_DATE_FIELD_ID, FormConstants.FB_SHOW_LEGEND_FIELD_ID, FormConstants.FB_LEGEND_PLACEMENT_FIELD_ID,
        FormConstants.FB_LEGEND_LABEL_FIELD_ID, FormConstants.FB_VARIABLE_DATA_TYPE_FIELD_ID, FormConstants.FB_AXIS_ORIENTATION_FIELD_ID,
        FormConstants.FB_YAXIS_LABEL_FIELD_ID, FormConstants.FB_YAXIS_SHOW_GRIDLINES_FIELD_ID, FormConstants.FB_YAXIS_RANGE_AUTO_FIELD_ID,
        FormConstants.FB_YAXIS_RANGE_MINIMUM_FIELD_ID, FormConstants.FB_YAXIS_RANGE_MAXIMUM_FIELD_ID, FormConstants.FB_XAXIS_LABEL_FIELD_ID,
        FormConstants.FB_XAXIS_SHOW_GRIDLINES_FIELD_ID, FormConstants.FB_METER_RANGE_MINIMUM_FIELD_ID, FormConstants.FB_METER_RANGE_MAXIMUM_FIELD_ID,
        FormConstants.FB_ALERT_FIELD_ID, FormConstants.FB_WARNING_FIELD_ID, FormConstants.FB_LABEL_FIELD_ID };

    /**
     * Each *_IDX is the position of its field ID in FLASHBOARD_FIELDS, and the two lists must stay
     * aligned. For example TITLE_IDX 7 selects the eighth ID, FB_ALTERNATE_CHART_TITLE_FIELD_ID.
     * There are 32 IDs, indices 0..31.
     */
    private static final int MOD_DATE_IDX = 0;
	private static final int NAME_IDX = 1;
	private static final int ENTRY_ID_IDX = 2;
	private static final int FLASH_SYSTEM_ID_IDX = 3;
	private static final int FLASH_TYPE_IDX = 4;
	private static final int BACKGROUND_COLOR_IDX = 5;
	private static final int DATASOURCE_ID_IDX = 6;
	private static final int TITLE_IDX = 7;
	private static final int USER_CUSTOMIZABLE_IDX = 8;
	private static final int ENABLE_DRILL_DOWN_IDX = 9;
	private static final int CHART_TYPE_IDX = 10;
	private static final int X_AXIS_DISPLAY_TIME_IDX = 11;
	private static final int TIME_FRAME_IDX = 12;
	private static final int START_DATE_IDX = 13;
	private static final int END_DATE_IDX = 14;
	private static final int SHOW_LEGEND_IDX = 15;
	private static final int LEGEND_PLACEMENT_IDX = 16;
	private static final int LEGEND_TITLE_IDX = 17;
	private static final int VAR_DATA_TYPE_IDX = 18;
	private static final int AXIS_ORIENTATION_IDX = 19;
	private static final int Y_LABEL_IDX = 20;
	private static final int Y_SHOW_GRID_IDX = 21;
	private static final int Y_AUTO_RANGE_IDX = 22;
	private static final int Y_MIN_RANGE_IDX = 23;
	private static final int Y_MAX_RANGE_IDX = 24;
	private static final int X_LABEL_IDX = 25;
	private static final int X_SHOW_GRID_IDX = 26;
	private static final int METER_MIN_RANGE_IDX = 27;
	private static final int METER_MAX_RANGE_IDX = 28;
	private static final int METER_ALERT_IDX = 29;
	private static final int METER_WARNING_IDX = 30;
	private static final int METER_TEXT_LABEL_IDX = 31;



	// Maps "FP:" + server + flashboard name to the FlashletParameters
	private static final SoftCache MPre70FPCache = SoftCache.synchronizedCache(new SoftCache());

	/**
	 * Returns the cached instance unless it is missing or older than the cache update interval.
	 * Otherwise it searches the flashboard form by name, builds a new instance from the single
	 * matching entry plus its variables, and caches it. Authorization runs on every call, cache
	 * hits included.
	 */
	private static FlashletParameters getParametersFromAR(ARServerUser admin,
            ServerLogin user, String flashboardName) throws GoatException
    {
		FlashletParameters retval;
        try {
			// The key joins server and name with no separator; server "srv1" and name "Sales" give
			// "FP:srv1Sales". Interning makes equal keys the same object, so the synchronized
			// block serializes loads of one flashboard while different flashboards load in
			// parallel.
			String key = ("FP:" + admin.getServer() + flashboardName).intern();
			synchronized(key) {
				retval = (FlashletParameters)MPre70FPCache.get(key);
				if(retval == null || reload(retval)) {
					// search schema
					String schemaKey = getFlashboardSchemaKey(admin);
					QualifierInfo qualifier = getFindQualifier(flashboardName);
                    List<Entry> entries = admin.getListEntryObjects(schemaKey, qualifier, 0, 0,
						new ArrayList<>(), FLASHBOARD_FIELDS, false, null);
					// No match or more than one match is treated the same way, as a missing
					// flashboard.
					if ((entries == null) || (entries.size() != 1)) {
						throw new GoatException(3601, flashboardName, admin.getServer());
					}
					Entry fieldValues = entries.get(0);
					// The entry must carry exactly one value per requested field, so a field
					// missing from the returned entry also fails the lookup.
					if (fieldValues == null || fieldValues.size() != FLASHBOARD_FIELDS.length) {
						throw new GoatException(3601, flashboardName, admin.getServer());
					}
					Value val = (Value)fieldValues.get(Integer.valueOf(FLASHBOARD_FIELDS[FLASH_SYSTEM_ID_IDX]));
					String sysID = "";
					if (val != null)
						sysID = val.toString();
					retval = new FlashletParameters();
					retval.setFlashboardSystemID(sysID);
					// Uses the JVM default locale here; setLocale in customize swaps in the
					// request locale later.
					retval.setCustomizableParams(getDefaultCustomizableParams(Locale.getDefault()));
					setFPMembers(retval, fieldValues);

					addVariableParams(admin, retval);
					// Stamped after the variables are loaded, so reload measures age from the end
					// of a successful load.
					retval.mLastCheckedTime = System.currentTimeMillis();
					MPre70FPCache.put(key, retval);
				}
			}
        }
        catch(ARException are) {
        	mLog.log(Level.SEVERE, "Exception occured while creating flashboard", are);
        	throw new GoatException(3600);
        }
		// Runs outside the lock with the data source ID of the instance, so a cached flashboard is
		// still checked for the current user.
		checkAuthorization(admin, user, retval.getDatasourceID());

		return retval;
    }

	private static boolean reload(FlashletParameters fp) {
		// For example, with an interval of 300000 ms, an instance checked 400000 ms ago is
		// reloaded and one checked 200000 ms ago is reused.
		return (System.currentTimeMillis() - fp.mLastCheckedTime) >
			Configuration.getInstance().getCacheUpdateInterval();
	}

    private static final int[] FB_SCHEMA_ID = { FormConstants.FB_FORM_UNIQUE_ID };

    private static String getFlashboardSchemaKey(ARServerUser admin) throws ARException {
		return SchemaKeyFactory.getInstance().getSchemaKey(admin, FB_SCHEMA_ID);
    }

	/**
	 * setStandardParameters runs first because it sets the flashboard type used to branch. Types
	 * other than chart and meter take only the text label.
	 */
	private static void setFPMembers(FlashletParameters params,
            Entry entry) throws GoatException
    {
		// set all the standard parameters
		setStandardParameters(params, entry);
		// set all the chart specific parameters (type 0)
		if (params.getFlashboardType() == ChartDataConstants.FB_TYPE_CHART)
			setChartParameters(params, entry);
		// set all the meter specific parameters (type 1)
		else if (params.getFlashboardType() == ChartDataConstants.FB_TYPE_METER)
			setMeterParameters(params, entry);
		else
		{
			Value val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[METER_TEXT_LABEL_IDX]));
			if (val != null)
				params.setMeterAndTextLabel(val.toString());
		}
    }

	private static void setStandardParameters(FlashletParameters params, Entry entry)
	{
		// set all the standard parameters
		Value val = null;
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[MOD_DATE_IDX]));
		if (val != null)
            params.lastModifiedTime = ((Timestamp)val.getValue()).getValue() * 1000;
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[NAME_IDX]));
		if (val != null)
            params.setFlashboardName(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[ENTRY_ID_IDX]));
		if (val != null)
            params.setFlashboardEntryID(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[FLASH_SYSTEM_ID_IDX]));
		if (val != null)
            params.setFlashboardSystemID(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[FLASH_TYPE_IDX]));
		if (val != null)
            params.setFlashboardType(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[BACKGROUND_COLOR_IDX]));
		if (val != null)
            params.setBackgroundColor(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[DATASOURCE_ID_IDX]));
		if (val != null)
            params.setDatasourceID(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[TITLE_IDX]));
		if (val != null)
            params.setChartTitle(val.toString());
        val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[USER_CUSTOMIZABLE_IDX]));
		// getString gives null when the value holds nothing, and setUserCustomizable turns null
		// into false. The other fields pass toString output straight through.
		if (val != null)
			params.setUserCustomizable(getString(val));
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[ENABLE_DRILL_DOWN_IDX]));
		if (val != null)
            params.setEnableDrillDown(val.toString());
	}

	private static void setChartParameters(FlashletParameters params, Entry entry)
	{
		Value val = null;
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[CHART_TYPE_IDX]));

        if (val != null)
            params.setChartType(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[X_AXIS_DISPLAY_TIME_IDX]));
        if (val != null)
            params.setXAxisDisplaysTime(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[TIME_FRAME_IDX]));
		if (val != null)
            params.setTimeframe(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[START_DATE_IDX]));
		if (val != null)
            params.setStartDate(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[END_DATE_IDX]));
		if (val != null)
            params.setEndDate(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[SHOW_LEGEND_IDX]));
		if (val != null)
            params.setShowLegend(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[LEGEND_PLACEMENT_IDX]));
		if (val != null)
            params.setLegendPlacement(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[LEGEND_TITLE_IDX]));
		if (val != null)
            params.setLegendTitle(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[VAR_DATA_TYPE_IDX]));
		if (val != null)
            params.setVariableDataType(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[AXIS_ORIENTATION_IDX]));
		if (val != null)
            params.setAxisOrientation(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[Y_LABEL_IDX]));
		if (val != null)
            params.setYAxisLabel(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[Y_SHOW_GRID_IDX]));
		if (val != null)
            params.setYAxisShowGrid(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[Y_AUTO_RANGE_IDX]));
		if (val != null)
            params.setYAxisAutoRange(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[Y_MIN_RANGE_IDX]));
		if (val != null)
            params.setYAxisMinRange(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[Y_MAX_RANGE_IDX]));
		if (val != null)
            params.setYAxisMaxRange(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[X_LABEL_IDX]));
		if (val != null)
            params.setXAxisLabel(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[X_SHOW_GRID_IDX]));
		if (val != null)
            params.setXAxisShowGrid(val.toString());
	}

	private static void setMeterParameters(FlashletParameters params, Entry entry)
	{
		Value val = null;
		// Meters always show their value, whatever the entry says.
		params.setShowValuesOnChart("1");
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[METER_MIN_RANGE_IDX]));
		if (val != null)
            params.setMeterMinRange(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[METER_MAX_RANGE_IDX]));
		if (val != null)
            params.setMeterMaxRange(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[METER_ALERT_IDX]));
		if (val != null)
            params.setMeterAlertPoint(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[METER_WARNING_IDX]));
		if (val != null)
            params.setMeterWarningPoint(val.toString());
		val = (Value)entry.get(Integer.valueOf(FLASHBOARD_FIELDS[METER_TEXT_LABEL_IDX]));
		if (val != null)
            params.setMeterAndTextLabel(val.toString());
	}

    private static QualifierInfo getFindQualifier(String flashboardName)
	{
		// Builds a qualifier that matches entries whose name field equals the flashboard name
		// exactly.
		ArithmeticOrRelationalOperand opFBName = new ArithmeticOrRelationalOperand(new Value(flashboardName));
		RelationalOperationInfo relOp = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, NAME_FIELD_OP, opFBName);
		return new QualifierInfo(relOp);
    }

	private static String getString(Value value) {
		if (value.getValue() == null)
			return null;
		else
			return value.toString();
	}

	/**
	 * Per-locale defaults keyed by locale.toString(). Two threads missing at once may each build a
	 * map; the later put wins, and the content is the same.
	 */
	private static Map defaultCustParamsByLocale = Collections.synchronizedMap(new HashMap());

	/**
	 * Six entries, each keyed by the localized display name of one URL parameter. This relies on
	 * URLParameters returning a name for each of the six, since the underlying TreeMap rejects a
	 * null key. Two parameters with the same localized name collapse into one entry.
	 */
	private static SortedMap getDefaultCustomizableParams(Locale locale) {
		String ls = locale.toString();
		SortedMap defaultCustParams = (SortedMap) defaultCustParamsByLocale.get(ls);
		if (defaultCustParams == null) {
	    	defaultCustParams = Collections.synchronizedSortedMap(new TreeMap());
	    	Map urlParameters = URLParameters.getLocalizedURLParameterNames(ls);
	    	defaultCustParams.put(urlParameters.get("charttitle"), "charttitle");
	    	defaultCustParams.put(urlParameters.get("charttype"), "charttype");
	    	defaultCustParams.put(urlParameters.get("legendtitle"), "legendtitle");
	    	defaultCustParams.put(urlParameters.get("timeframe"), "timeframe");
	    	defaultCustParams.put(urlParameters.get("xaxislabel"), "xaxislabel");
	    	defaultCustParams.put(urlParameters.get("yaxislabel"), "yaxislabel");
			defaultCustParamsByLocale.put(ls, defaultCustParams);
		}

		return defaultCustParams;
	}

	private static final SoftCache MPre70DSCache = SoftCache.synchronizedCache(new SoftCache());

	// Checks whether this user is allowed to access the flashboard ...
	private static void  checkAuthorization(ARServerUser admin, ServerLogin user, String dsid) throws GoatException
	{
		String key = ("DSID:" + admin.getServer() + dsid).intern();
		DS ds;
		synchronized(key) {
			ds = (DS)MPre70DSCache.get(key);
			if( ds == null || (System.currentTimeMillis() - ds.mLastCheckedTime) >
			 Configuration.getInstance().getCacheUpdateInterval() ) {
				ds = new DS(admin, dsid);
				MPre70DSCache.put(key, ds);
			}

		}		
		ds.checkAuthorization(user);
	}

	/**
	 * A cached snapshot of a data source's permission list and name, used to allow or refuse a
	 * user.
	 */
	private static class DS {
		private static final int MAX_DATASOURCE_FIELDS = 2;
		private static final int[] DATASOURCE_FIELDS_TO_GET =
			{ FormConstants.DS_FORM_PERMISSIONS_FIELD_ID, FormConstants.NAME_FIELD_ID  };
		private static final int[] DS_SCHEMA_ID = { FormConstants.DS_FORM_UNIQUE_ID };		

        private final Set mGroups = new HashSet();
        private String mName;
        private boolean mHasPublicAccess;
        private final long mLastCheckedTime;
        
        /**
         * Finds the data source entry whose GUI field equals dsID. Exactly one match is required,
         * and its entry must carry both the permissions and the name field; otherwise
         * GoatException 3613 is thrown. Server errors become GoatException 3600 after logging.
         */
        private DS (ARServerUser admin, String dsID) throws GoatException {
			try {

				ArithmeticOrRelationalOperand opValue = new ArithmeticOrRelationalOperand(new Value(dsID));
				QualifierInfo qualifier = new QualifierInfo(
					new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, SYSID_FIELD_OP, opValue));
				String formName =  SchemaKeyFactory.getInstance().getSchemaKey(admin, DS_SCHEMA_ID);
				List<EntryListInfo> keys = admin.getListEntry(formName, qualifier, 0, 0,
                        new ArrayList<>(), new ArrayList<>(), false, null);
				if ((keys == null) || (keys.size() != 1)) {
					throw new GoatException(3613);
				}
				String ek = keys.get(0).getEntryID();
				Entry entry = admin.getEntry(formName, ek, DATASOURCE_FIELDS_TO_GET);
				if (entry == null)
					throw new GoatException(3613);

				if (entry.size() < MAX_DATASOURCE_FIELDS ||
					entry.get(Integer.valueOf(DATASOURCE_FIELDS_TO_GET[0])) == null ||
					entry.get(Integer.valueOf(DATASOURCE_FIELDS_TO_GET[1])) == null)
					throw new GoatException(3613);

				Value value = (Value)entry.get(Integer.valueOf(DATASOURCE_FIELDS_TO_GET[0]));
				String groups = "";
				if (value != null)
				   groups =	value.toString();

				// The permission list is split on ';' and each token is kept as text, whether it
				// is a group ID or a name. For example "0;12;Staff" stores all three tokens and
				// turns public access on because of "0".
				if (groups != null)	{
				   	StringTokenizer st = new StringTokenizer(groups, ";");
					String gid;
				    while (st.hasMoreTokens()) {
				    	gid = st.nextToken();
				    	if("0".equals(gid))
				    		mHasPublicAccess = true;				    	
					    mGroups.add(gid);
					}
				}

				value = (Value)entry.get(Integer.valueOf(DATASOURCE_FIELDS_TO_GET[1]));
				if (value != null)
					mName =	value.toString();				
			}
			catch(ARException are) {
				mLog.log(Level.SEVERE, "Exception occured while creating datasource", are );
				throw new GoatException(3600);
			}
			mLastCheckedTime = System.currentTimeMillis();       	
        }

		/**
		 * Access is granted when public access or the admin flag is set, or when any of the user's
		 * groups matches a stored token by decimal ID or by name. Otherwise the first listed group
		 * with ID 0 decides: it grants access only if its name is stored. Every other outcome
		 * throws GoatException 3612 with the data source name.
		 */
		void checkAuthorization(ServerLogin user) throws GoatException
		{
			// We use a simple algorithm to determine if this user is allowed access to the flashboard
			// It works like this:
			//	1	check if datasource does not have restricted access and if so allow access
			//	2	check if user is an administrator and if so allow access
			//	3	check if any of the groups that the user has correspond to any of the
			// 		groups that do have access to this datasource

			// Special treatment for 0 since it means everyone has access
			if(mHasPublicAccess || user.getAdminFlag()) // Admin or every group OK
					return;

					// Check if any of the user's groups have access
            GroupInfo[] groupNames;			
			try {
				groupNames = user.getGroupInfo();
				if (groupNames != null)	{
					int groupID;
					for(int i = 0; i < groupNames.length; i++)	{
						groupID = groupNames[i].getId();
						// IDs are compared as decimal strings, so group 12 matches the token "12"
						// but not "012".
						if (mGroups.contains(Long.toString(groupID)))
							return;
						else if (mGroups.contains(groupNames[i].getName()))
							return;
					}
				}			
			
				// If it is not present maybe the group isn't set. Now check if the group is 0
				groupNames = user.getListGroup(null, null).toArray(new GroupInfo[0]);
				for(int k = 0; k < groupNames.length; k++)
				{
				   	if(groupNames[k].getId() == 0) // id of group is 0 then everyone has access
					{
						if (mGroups.contains(groupNames[k].getName()))
							return;
						throw new GoatException(3612, mName);
					}			
				}
			}
			catch (ARException ignore) {

			}
			// Also reached when the server call throws ARException, since that exception is
			// swallowed above, so server errors end in denial.
			throw new GoatException(3612, mName);
		}
	}

	/**
	 * Parses "index:value" pairs joined by ':', where index is a position in visibleVariables and
	 * a value may contain escaped "\:" sequences.
	 */
	private static class PerVarValParser
	{
		private static final Pattern PER_VAR_VAL_PAT =
			Pattern.compile("([0-9]+):(((\\\\:)|[^:])+)(:|$)");

		private interface ValParserCallBack
		{
			public String getParameterName();
			// value is not null
			public void varValue(VariableParameters vp, String value);
		}

		static void parse(FlashletParameters fp, String perVarValStr,
				ValParserCallBack callback)
		{
			// Pre-escapes runs of three colon-separated numbers so a time value survives the
			// split. For example "0:red:1:08:15" becomes "0:red:1\:08\:15", which yields variable
			// 0 with "red" and variable 1 with "08:15" once the escapes are undone. Because the
			// index is one of the three numbers, only two further numeric parts stay in the value.
			perVarValStr = perVarValStr.replaceAll("([0-9]+):([0-9]+):([0-9]+)", "$1\\\\:$2\\\\:$3");
			Matcher mat = PER_VAR_VAL_PAT.matcher(perVarValStr);
			while (mat.find())
			{
				int varIdx = 0;
				try
				{
					// The index comes from the pattern's first group, which holds only digits, so
					// a NumberFormatException here can come only from a number too large for int.
					varIdx = Integer.parseInt(mat.group(1));
					String varVal = mat.group(2);
					if( mat.group(4) != null && varVal != null ) {
						// Unescape the ':' char
						varVal = varVal.replaceAll("\\\\:", ":");
					}
					// A position with no visible variable throws IndexOutOfBoundsException, which
					// is logged; parsing then continues with the next pair.
					VariableParameters vp = (VariableParameters)fp.visibleVariables.get(varIdx);
					callback.varValue(vp, varVal);
				}
				catch(NumberFormatException nfe)
				{
					mLog.log(Level.SEVERE, "Exception parsing " + callback.getParameterName() +
							" parameter. A variable index is incorrect in the string  \"" +
							perVarValStr + "\"", nfe);
				}
				catch(IndexOutOfBoundsException ioobe) {
					mLog.log(Level.SEVERE, "The variable id specified " + varIdx +
							" in the " + callback.getParameterName() + " parameter's value \"" + perVarValStr +
						"\" has an index that does refer to any variable. ", ioobe);
				}
			}
		}
	}

	/**
	 * Collects each parsed value under its variable's name in the map it was given, which is the
	 * per-variable qualification map a setter has just created.
	 */
	private class PerVarParserCallback implements PerVarValParser.ValParserCallBack
	{
		private final String mParamName;
		private final HashMap mQualMap;

		private PerVarParserCallback(String paramName, HashMap qualMap)
		{
			mParamName = paramName;
			mQualMap = qualMap;
		}

        /**
         * Names the URL parameter being parsed, for PerVarValParser's error messages.
         */
        public String getParameterName() {
			return mParamName;
		}
		public void varValue(VariableParameters vp, String value)
		{
			assert vp != null && value != null;
			// A later pair for the same variable overwrites an earlier one.
			mQualMap.put(vp.getVariableName(), value);
		}
	}
	
    public boolean isPrefixseriesnames()
    {
        return prefixseriesnames;
    }
    
    public void setPrefixseriesnames(boolean prefixseriesnames)
    {
        this.prefixseriesnames = prefixseriesnames;
    }
    
    public void setForceDoubleGroupBy(boolean forceDoubleGroupBy)
    {
        this.forceDoubleGroupBy = forceDoubleGroupBy;
    }
    
    public boolean isForceDoubleGroupBy()
    {
        return forceDoubleGroupBy;
    }
    
  //  timeView
    public void setTimeView(String timeView)
    {
    	// Stores whatever TimeView.getCorrectTimeView returns for the text, which replaces the
    	// initial -1.
    	this.timeView = TimeView.getCorrectTimeView(timeView);
    }
    
    public int getTimeView()
    {
        return timeView;
    }
    

}
