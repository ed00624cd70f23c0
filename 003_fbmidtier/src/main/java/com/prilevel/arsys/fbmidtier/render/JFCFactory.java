/*
 * Builds the JFreeChart for XY time-series flashlets (line, bar, stacked bar, area and stacked
 * area) from a request's FlashletParameters and an XYDataset. createChart first builds the plot
 * and its axes through createPlot and setAxisLocations, then picks a renderer by chart type and
 * axis orientation. It then attaches tooltip, optional URL and drawing suppliers and finally wraps
 * the plot in a chart with title, legend and background. Axis orientation drives both which axis
 * classes are used and which renderer variant is chosen, so the two must agree. A shared
 * JFreeChartHelper handles title, legend and axis styling.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.render.extensions.CustomAreaXYRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomChartColor;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomClusteredXYBarRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomHorizontalDateAxis;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomStackedAreaXYRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomXYItemRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomXYPlot;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomXYToolTipGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomXYURLGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.HorizontalAreaXYRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.HorizontalClusteredXYBarRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.HorizontalStackedAreaXYRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.StackedHorizontalXYBarRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.StackedXYBarRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.UsesItemDrawingSupplier;
import com.prilevel.arsys.fbmidtier.render.extensions.VerticalXYItemRenderer;
import com.prilevel.arsys.fbmidtier.servlet.ChartDataConstants;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.HashMap;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisConstants;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.HorizontalNumberAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.axis.VerticalDateAxis;
import org.jfree.chart.axis.VerticalNumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AreaXYRenderer;
import org.jfree.chart.renderer.DefaultDrawingSupplier;
import org.jfree.chart.renderer.StandardXYItemRenderer;
import org.jfree.chart.renderer.XYItemRenderer;
import org.jfree.chart.tooltips.XYToolTipGenerator;
import org.jfree.data.XYDataset;

/**
 * Creates the JFreeChart
 */
public class JFCFactory
{
	/**
	 * Single shared instance returned by getInstance; the class holds no per-request fields, so
	 * all chart state lives in the objects built per call.
	 */
	private static final JFCFactory MInstance = new JFCFactory();
    /**
     * Shared styling helper used for the title, legend, range axis and time axis; obtained once
     * when the class loads.
     */
    private static final JFreeChartHelper helper = JFreeChartHelper.getInstance();

	public static JFCFactory getInstance()
	{
		return MInstance;
	}
	
	/**
	 * Returns a fully configured chart or throws GoatException for pie charts, which this factory
	 * does not draw. The renderer built here must implement UsesItemDrawingSupplier, because it is
	 * cast to that type unconditionally before the palette is applied. When generateURL is false
	 * no URL generator is set, so items carry only tooltips.
	 */
	public JFreeChart createChart(FBRequestContext frc, XYDataset xyDataset, boolean generateURL) 
        throws GoatException
	{
        FlashletParameters fp = frc.getFlashlet().getParameters();
        // Chart-sized rectangle, used to size the gradient fills of both the plot background and
        // the outer chart background.
        Rectangle chartArea = new Rectangle(fp.getFlashboardWidth(), fp.getFlashboardHeight());
		XYItemRenderer renderer;
		// Orientation code shared by createPlot and the renderer factories; values of 4 or more
		// select the horizontal variants.
		int ao = fp.getAxisOrientation();
		// The plot is built before the renderer because the bar and stacked cases below adjust its
		// range axis.
		XYPlot xyPlot = createPlot (fp, xyDataset, chartArea);

		switch (fp.getChartType())
		{
            case ChartDataConstants.CHART_TYPE_VERTICAL_BAR :
			 // Bar chart keeps the zero line sticky on the range axis
				
				((NumberAxis) xyPlot.getRangeAxis()).setAutoRangeStickyZero(true);
				// The cast holds because createPlot always creates a NumberAxis subtype for the
				// range axis.
				renderer = createXYBarChart(ao);
				break;

            case ChartDataConstants.CHART_TYPE_STACKED_VERTICAL_BAR :
				// Stacked charts need the range axis maximum to cover the summed heights per x
				// value, not the largest single value.
				setMaxStackedValue (xyPlot.getRangeAxis(), xyDataset);
				renderer = createStackedXYBar(ao);
				break;

            case ChartDataConstants.CHART_TYPE_AREA :
				renderer = createAreaXYTimeChart(ao);
                break;

            case ChartDataConstants.CHART_TYPE_STACKED_AREA :
				setMaxStackedValue (xyPlot.getRangeAxis(), xyDataset);
				renderer = createStackedAreaXYTimeChart(ao);
				break;

			// Pie is not an XY chart; the error code thrown depends on whether the flashlet shows
			// history data.
			case ChartDataConstants.CHART_TYPE_PIE:
				if (fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_HISTORY)
					throw new GoatException(3619);
				else
					throw new GoatException(3623);

            // Any chart type not listed above, including line charts, falls through to a line
            // renderer. The cast below relies on both line renderer classes being
            // StandardXYItemRenderer subtypes, otherwise it fails with ClassCastException.
            default:
                renderer = createTimeSeriesChart(ao);
                StandardXYItemRenderer rend = (StandardXYItemRenderer)renderer;
                rend.setPlotShapes(true);
                rend.setDefaultShapeFilled(true);

        }
        // Tooltips are formatted with the request's locale service and the flashlet's custom time
        // format.
        XYToolTipGenerator tooltipGenerator =
            new CustomXYToolTipGenerator(frc.getPluginContext().getLocaleService(),
            fp.getCustomTimeFormat());
        renderer.setToolTipGenerator(tooltipGenerator);

        if (generateURL) {
            renderer.setURLGenerator(new
                CustomXYURLGenerator(frc.getPluginContext().getPageService().getEventDispatcherName()));
        }
        ((UsesItemDrawingSupplier)renderer).setItemDrawingSupplier(
            new XYItemDrawingSupplier(fp));

        // The advanced palette replaces only the series paint sequence; outline paints, strokes
        // and shapes keep the library defaults.
        if (fp.getUseAdvanceColorPalette()) {
            renderer.setDrawingSupplier(new DefaultDrawingSupplier(
                CustomChartColor.createDefaultPaintArray(),
                DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE ,
                DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE ,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE ,
                DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
            }

        // The renderer is attached last, after every generator and supplier has been set on it.
        xyPlot.setRenderer (renderer);
        
        String title = fp.getShowChartTitle() ? fp.getChartTitle() : null;
        // Passing false suppresses JFreeChart's default legend; a legend is only added below when
        // the parameters ask for one.
        JFreeChart chart = new JFreeChart (title, JFreeChart.DEFAULT_TITLE_FONT, xyPlot, false);
        if (fp.getShowChartTitle())
        	helper.configureTitle(chart, fp);
        
        if (fp.getShowLegend())
        {
            helper.createLegend(chart, fp);
        	helper.configureLegend(chart, fp);        	
        }

        // Outer chart background uses the flashlet background colour, while the plot area was
        // given the graph background colour in createPlot.
        chart.setBackgroundPaint(fp.getBackgroundColor().createGradientPaint(chartArea));

		return chart;
    }
    
    /**
     * Area renderer in AREA mode; the horizontal class is used when the orientation puts the time
     * axis vertically.
     */
    private XYItemRenderer createAreaXYTimeChart(int orient)
    {        
        return isHorizontal (orient) ? (XYItemRenderer) new HorizontalAreaXYRenderer(AreaXYRenderer.AREA) :  
            (XYItemRenderer)  new CustomAreaXYRenderer(AreaXYRenderer.AREA);

    }
    
    /**
     * Stacked counterpart of createAreaXYTimeChart, chosen by the same orientation test.
     */
    private XYItemRenderer createStackedAreaXYTimeChart (int orient)
    {        
        return isHorizontal (orient) ? (XYItemRenderer) new HorizontalStackedAreaXYRenderer(AreaXYRenderer.AREA) :
            (XYItemRenderer) new CustomStackedAreaXYRenderer(AreaXYRenderer.AREA);        
    }

    /**
     * Line renderer in LINES mode; createChart then turns on filled shapes at each point.
     */
    private XYItemRenderer createTimeSeriesChart(int orient)
    {
        XYItemRenderer renderer ;
        renderer = isHorizontal (orient) ?  new VerticalXYItemRenderer(StandardXYItemRenderer.LINES) :
            new CustomXYItemRenderer(StandardXYItemRenderer.LINES);   

        return renderer;
    }
    
    /**
     * Clustered bar renderer; both orientations receive the same constructor arguments, so only
     * bar direction differs.
     */
    private XYItemRenderer createXYBarChart (int orient)
    {
        return isHorizontal (orient) ? 
                (XYItemRenderer) new HorizontalClusteredXYBarRenderer(0.50, true) : 
                 (XYItemRenderer) new CustomClusteredXYBarRenderer(0.50 , true);
    }

    /**
     * Stacked bars are created with a zero argument for both orientations.
     */
    private XYItemRenderer createStackedXYBar(int orient) 
    {
        return isHorizontal (orient) ?  
            (XYItemRenderer) new StackedHorizontalXYBarRenderer(0.00) :
                (XYItemRenderer) new StackedXYBarRenderer(0.00);
    }
    

    /**
     * Creates the plot with a date domain axis and a number range axis, then styles the plot,
     * range axis and domain axis in that order. The returned plot has no renderer yet.
     */
    private XYPlot createPlot (FlashletParameters fp, XYDataset data, Rectangle chartArea)
    {
        ValueAxis newXAxis;
        NumberAxis newYAxis;
        String xAxisLabel = fp.getXAxisLabel();
        String yAxisLabel = fp.getYAxisLabel();
        
		int axisOrientation = fp.getAxisOrientation();
        
		// In horizontal layouts the axes swap roles on screen: time runs vertically and values run
		// horizontally.
		if (isHorizontal (axisOrientation)) 
		{
            newXAxis = new VerticalDateAxis(xAxisLabel);
            newYAxis = new HorizontalNumberAxis(yAxisLabel);
        } 
		else 
		{
            newXAxis = new CustomHorizontalDateAxis(xAxisLabel);
            newYAxis = new VerticalNumberAxis(yAxisLabel);
        }
		
		XYPlot xyPlot = new CustomXYPlot(data, newXAxis, newYAxis);
		// Axis placement and inversion need the plot's axes, so this runs only after the plot is
		// constructed.
		setAxisLocations(xyPlot, axisOrientation);
		
		// The plot itself
		xyPlot.setOutlinePaint(fp.getChartOutlineColor().createPaint());
        xyPlot.setOutlineStroke(fp.getChartOutlineStroke());
        xyPlot.setForegroundAlpha(fp.getForegroundTransparency());
        xyPlot.setBackgroundPaint(fp.getGraphBackgroundColor().createGradientPaint(chartArea));

        // The same border width is applied as inset on all four sides.
        int border = fp.getChartBorderWidth();
        xyPlot.setInsets (new Insets(border, border, border, border));

        // The y-axis (range axis)
        newYAxis.setAutoRangeIncludesZero(false);
        // Auto range is not forced to include zero here; createChart re-enables a sticky zero for
        // plain vertical bar charts only.
        xyPlot.setRangeGridlinesVisible(fp.getYAxisShowGrid());
        xyPlot.setRangeGridlinePaint(fp.getYAxisGridLineColor().createPaint());
        helper.configureRangeAxis(newYAxis, fp);

        // The x-axis (domain axis)
        ((DateAxis)newXAxis).setLowerMargin(0.02);
        ((DateAxis)newXAxis).setUpperMargin(0.02);
        ((DateAxis)newXAxis).setTickLabelsVisible(fp.getXaxisDisplaysTime()); 
        // Tick units are set before the general domain axis configuration is applied.
        helper.setTimeAxisTickUnits((DateAxis) newXAxis, fp);
        helper.configureDomainAxis(newXAxis, fp);
        xyPlot.setDomainGridlinesVisible(fp.getXAxisShowGrid());
        xyPlot.setDomainGridlinePaint(fp.getXAxisGridLineColor().createPaint());

        return xyPlot;
    }

    /**
     * Places and inverts the plot axes for the given axis orientation.
     */
    private void setAxisLocations(XYPlot plot, int axisOrientation) 
    {
    	// Moves the axes to the requested sides. In vertical layouts, putting X on top inverts the
    	// range axis and putting Y on the right inverts the domain axis. Horizontal layouts use
    	// the mirror rule: Y on top inverts the domain axis and X on the right inverts the range
    	// axis.
    	switch(axisOrientation)
        {
            case ChartDataConstants.AXIS_ORIENTATION_XBOTTOM_YLEFT:
                plot.setDomainAxisLocation(AxisConstants.BOTTOM);
                plot.setRangeAxisLocation(AxisConstants.LEFT);
                break;
    
            // X on top, Y on left: values grow downward, time still runs left to right.
            case ChartDataConstants.AXIS_ORIENTATION_XTOP_YLEFT:
    			plot.getRangeAxis().setInverted(true);
                plot.setDomainAxisLocation(AxisConstants.TOP);
                plot.setRangeAxisLocation(AxisConstants.LEFT);
                break;
    
            case ChartDataConstants.AXIS_ORIENTATION_XTOP_YRIGHT:
                plot.getRangeAxis().setInverted(true);
                plot.getDomainAxis().setInverted(true);            
                plot.setDomainAxisLocation(AxisConstants.TOP);
                plot.setRangeAxisLocation(AxisConstants.RIGHT);
                break;
    
            // Y on right, X at bottom: time runs right to left toward the value axis.
            case ChartDataConstants.AXIS_ORIENTATION_XBOTTOM_YRIGHT:
                plot.getDomainAxis().setInverted(true);
                plot.setDomainAxisLocation(AxisConstants.BOTTOM);
                plot.setRangeAxisLocation(AxisConstants.RIGHT);
                break;
    
            // First horizontal layout: time axis on the left and value axis at the bottom, with no
            // inversion.
            case ChartDataConstants.AXIS_ORIENTATION_YBOTTOM_XLEFT:
                plot.setDomainAxisLocation(AxisConstants.LEFT);
                plot.setRangeAxisLocation(AxisConstants.BOTTOM);
                break;
    
            case ChartDataConstants.AXIS_ORIENTATION_YTOP_XLEFT:
                plot.getDomainAxis().setInverted(true);
                plot.setDomainAxisLocation(AxisConstants.LEFT);
                plot.setRangeAxisLocation(AxisConstants.TOP);
                break;
    
            case ChartDataConstants.AXIS_ORIENTATION_YTOP_XRIGHT:
    			plot.getRangeAxis().setInverted(true);
                plot.getDomainAxis().setInverted(true);
                plot.setDomainAxisLocation(AxisConstants.RIGHT);
                plot.setRangeAxisLocation(AxisConstants.TOP);
                break;
    
            case ChartDataConstants.AXIS_ORIENTATION_YBOTTOM_XRIGHT:
                plot.getRangeAxis().setInverted(true);
                plot.setDomainAxisLocation(AxisConstants.RIGHT);
                plot.setRangeAxisLocation(AxisConstants.BOTTOM);
                break;
                
            // Unknown orientation codes keep the plot's default axis locations and directions.
            default :
                break;
        }
    }

    /**
     * Sets the axis maximum to the tallest running stack total plus the axis upper margin. Totals
     * are accumulated per x value across series in order; null y values are skipped. The maximum
     * starts at 0.0, so an all-negative dataset yields a maximum of 0.
     */
    private void setMaxStackedValue(ValueAxis valueAxis, XYDataset data) 
    {
        int numSeries = data.getSeriesCount();
                
        if (numSeries == 0) {
            valueAxis.setMaximumAxisValue(0.0);
        }
        
        double max = 0.0;
        // Maps each x value to its running total so far; keys match by the x Number's equals and
        // hashCode.
        HashMap counts = new HashMap();
        
        for (int series = 0; series < numSeries; series++) 
        { 
            int numItems = data.getItemCount(series);
            
            for (int item = 0; item < numItems; item++) 
            {
                Number xValue = data.getXValue(series,item);
                Number yValue = data.getYValue(series,item);
            
                if (yValue != null) 
                {
                    double yVal = yValue.doubleValue();
                    // Example: series 0 has y=3 at x=1 and series 1 has y=5 at x=1. The second
                    // item finds a total of 3, adds it and stores 8, and max becomes 8.
                    Number totalY = (Number)counts.get(xValue);
                
                    if (totalY != null) 
                    {
                        double tVal = totalY.doubleValue();
                        yVal += tVal;
                        yValue = new Double( yVal );
                    }
    
                    counts.put(xValue, yValue);
                    if (max < yVal) 
                    {
                        max = yVal;
                    }
                }                
            }
        }
        
        // Adds headroom proportional to the stack height. With max 8 and an upper margin of 0.05,
        // the axis maximum becomes 8.4.
        max += valueAxis.getUpperMargin() * (max - 0.0) ;
        valueAxis.setMaximumAxisValue(max);
    }
    
    /**
     * Orientation codes of 4 and above count as horizontal; every other method here that varies by
     * orientation goes through this test.
     */
    private static boolean isHorizontal (int axisOrientation)
    {
		return (axisOrientation >= 4); 
    }
}
