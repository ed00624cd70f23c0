/*
 * Holds the shared defaults and numeric or string codes for flashboard charts, meters and text, as
 * constants on an interface. Related codes form small sequences starting at 0, and several
 * sequences reuse the same numbers, so a value means something only together with the field it is
 * stored in. The Font and BasicStroke defaults are single instances created when the interface is
 * initialized and shared by every user.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import com.prilevel.arsys.fbmidtier.render.FBColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;

public interface ChartDataConstants
{
	/**
	 * Chart size defaults used when no size is given; the border width is the default frame around
	 * the chart.
	 */
	final static public int DEFAULT_CHART_WIDTH = 500;
	final static public int DEFAULT_CHART_HEIGHT = 500;
	final static public int DEFAULT_CHART_BORDER_WIDTH = 5;
	final static public FBColor DEFAULT_COLOR = new FBColor(Color.black);
	final static public FBColor DEFAULT_BACKGROUND_COLOR = new FBColor(Color.white);
	final static public Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 10);
	final static public Stroke DEFAULT_STROKE = new BasicStroke((float)1.0);

	/**
	 * Chart type codes run 0 to 5 with no gaps; meter codes below reuse 0 to 3, so a chart type is
	 * only meaningful when the flashboard type is FB_TYPE_CHART.
	 */
	final static public int CHART_TYPE_LINE = 0;
	final static public int CHART_TYPE_VERTICAL_BAR = 1;
	final static public int CHART_TYPE_STACKED_VERTICAL_BAR = 2;
	final static public int CHART_TYPE_AREA = 3;
	final static public int CHART_TYPE_STACKED_AREA = 4;
	final static public int CHART_TYPE_PIE = 5;

	/**
	 * Codes 0 to 3 place the X axis top or bottom and the Y axis left or right; codes 4 to 7
	 * repeat those placements with the two axes swapped.
	 */
	final static public int AXIS_ORIENTATION_XBOTTOM_YLEFT = 0;
	final static public int AXIS_ORIENTATION_XTOP_YLEFT = 1;
	final static public int AXIS_ORIENTATION_XTOP_YRIGHT = 2;
	final static public int AXIS_ORIENTATION_XBOTTOM_YRIGHT = 3;
	final static public int AXIS_ORIENTATION_YBOTTOM_XLEFT = 4;
	final static public int AXIS_ORIENTATION_YTOP_XLEFT = 5;
	final static public int AXIS_ORIENTATION_YTOP_XRIGHT = 6;
	final static public int AXIS_ORIENTATION_YBOTTOM_XRIGHT = 7;

	final static public FBColor DEFAULT_GRID_COLOR = new FBColor(Color.lightGray);

	final static public int TITLE_TOP = 0;			//Position of title - top, botton, left or right
	final static public int TITLE_BOTTOM = 1;
	final static public int TITLE_LEFT = 2;
	final static public int TITLE_RIGHT = 3;

	final static public Font DEFAULT_TITLE_FONT = new Font("SansSerif", Font.BOLD, 12);

	//Constants for the legend.
	final static public int LEGEND_RIGHT = 0;
	final static public int LEGEND_LEFT  = 1;
	final static public int LEGEND_TOP = 2;
	final static public int LEGEND_BOTTOM = 3;

	final static public int DEFAULT_LEGEND_BORDER_WIDTH = 10;
	final static public Font DEFAULT_LEGEND_TITLE_FONT = new Font("SansSerif", Font.BOLD, 11);
	final static public Stroke DEFAULT_LEGEND_OUTLINE_STROKE = new BasicStroke();


	final static public int FB_TYPE_CHART = 0;
	final static public int FB_TYPE_METER = 1;
	final static public int FB_TYPE_TEXT = 2;

	/**
	 * The show-variable, FLAG and drill-down flags all use the strings "0" and "1", so code
	 * comparing against one set also matches the others.
	 */
	final static public String SHOW_VARIABLE_FALSE = "0";
	final static public String SHOW_VARIABLE_TRUE = "1";

	final static public int METER_TYPE_PIE = 0;
	final static public int METER_TYPE_CIRCLE = 1;
	final static public int METER_TYPE_CHORD = 2;
	final static public int METER_TYPE_THERMOMETER = 3;

	//Line style constants.
	final static public int LINE_STYLE_DEFAULT = -1;
	final static public int LINE_STYLE_SOLID = 0;
	final static public int LINE_STYLE_DASH_SHORT = 1;
	final static public int LINE_STYLE_DASH_LONG = 2;

	final static public String FLAG_OFF = "0";
	final static public String FLAG_ON = "1";

	//Time interval enums for chart data.
	final static public int HOURLY = 0;
	final static public int MINUTELY = 1;

	//Day and month enums for chart data.
	final static public int DAILY = 2;
	final static public int WEEKLY = 3;

	final static public int MONTHLY_DAY_OF_MONTH = 4;
	final static public int MONTHLY_WEEK_OF_MONTH = 5;

	final static public int YEARLY_MONTH_DAY = 6;
	final static public int YEARLY_WEEK_OF_MONTH = 7;

	//Enable drill down Flags
	final static public String ENABLE_DRILL_DOWN_FALSE = "0";
	final static public String ENABLE_DRILL_DOWN_TRUE = "1";

	//Data Type flags
	final static public int VARIABLE_DATA_TYPE_REAL = 0;		//Real-time data
	final static public int VARIABLE_DATA_TYPE_HISTORY = 1;		//AR System server history
	final static public int VARIABLE_DATA_TYPE_SUMMARY = 2;		//AR System server summary
	final static public int VARIABLE_DATA_TYPE_HISTORY_TILL_DATE = 3;		//AR System server history till *now*

	final static public int TEXT_JUSTIFY_LEFT = 0;
	final static public int TEXT_JUSTIFY_CENTER = 1;
	final static public int TEXT_JUSTIFY_RIGHT = 2;
	/**
	 * Vertical justification reuses 0 to 2 from horizontal justification, so the axis is known
	 * only from where the value is stored.
	 */
	final static public int TEXT_JUSTIFY_TOP = 0;
	final static public int TEXT_JUSTIFY_MIDDLE = 1;
	final static public int TEXT_JUSTIFY_BOTTOM = 2;

	/**
	 * Area charts default to 0.6 rather than the general 1.0.
	 */
	final static public Float DEFAULT_TRANSPARENCY_AREA_CHART = new Float(0.6F);
	final static public Float DEFAULT_TRANSPARENCY = new Float(1.0F);

	/**
	 * Each scheme code spells its start (L light, C color, D dark), then "2", then its end, then V
	 * or H for direction; for example "C2DH" runs from color to dark horizontally.
	 */
	final static public String GRADIENT_SCHEME_NONE = "N";
	final static public String GRADIENT_SCHEME_LIGHT_TO_COLOR_VERTICAL ="L2CV";		//Light to color, Vertical
	final static public String GRADIENT_SCHEME_LIGHT_TO_COLOR_HORIZONTAL="L2CH";
	final static public String GRADIENT_SCHEME_COLOR_TO_LIGHT_VERTICAL ="C2LV";
	final static public String GRADIENT_SCHEME_COLOR_TO_LIGHT_HORIZONTAL="C2LH";
	final static public String GRADIENT_SCHEME_DARK_TO_COLOR_VERTICAL ="D2CV";
	final static public String GRADIENT_SCHEME_DARK_TO_COLOR_HORIZONTAL="D2CH";
	final static public String GRADIENT_SCHEME_COLOR_TO_DARK_VERTICAL ="C2DV";
	final static public String GRADIENT_SCHEME_COLOR_TO_DARK_HORIZONTAL="C2DH";

	final static public double DEFUALT_YAXIS_UPPERMARGIN = 0.15;

}
