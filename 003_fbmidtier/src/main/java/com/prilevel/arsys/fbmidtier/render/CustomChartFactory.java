/*
 * Builds a configured JFreeChart from a category dataset, using the flashlet parameters carried by
 * the request context. createChart checks the chart type, then builds either a pie plot (flat or
 * 3D) or a category plot made from a domain axis, a range axis and a renderer chosen by chart
 * type, 3D flag and axis orientation. createDomainAxis, createRangeAxis, createRenderer and the
 * plot choice all test isHorizontal, so the axes, renderer and plot class agree on orientation.
 * Shared styling for series, transparency, border and backgrounds is then applied, and the plot is
 * wrapped in a chart with a title and an optional legend.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.render.extensions.CustomCategoryToolTipGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomCategoryURLGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomChartColor;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomHorizontalBarRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomHorizontalBarRenderer3D;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomPiePlot;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomPieToolTipGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomPieURLGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomStackedAreaRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomStackedHorizontalBarRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomStackedVerticalBarRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomStackedVerticalBarRenderer3D;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomVerticalBarRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomVerticalBarRenderer3D;
import com.prilevel.arsys.fbmidtier.render.extensions.HorizontalAreaRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.ItemDrawingSupplier;
import com.prilevel.arsys.fbmidtier.render.extensions.Pie3DPlot;
import com.prilevel.arsys.fbmidtier.render.extensions.StackedHorizontalAreaRenderer;
import com.prilevel.arsys.fbmidtier.render.extensions.StackedHorizontalBarRenderer3D;
import com.prilevel.arsys.fbmidtier.render.extensions.UsesItemDrawingSupplier;
import com.prilevel.arsys.fbmidtier.render.extensions.VerticalAreaRenderer;
import com.prilevel.arsys.fbmidtier.servlet.ChartDataConstants;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Locale;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisConstants;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.HorizontalCategoryAxis;
import org.jfree.chart.axis.HorizontalNumberAxis;
import org.jfree.chart.axis.HorizontalNumberAxis3D;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.axis.VerticalCategoryAxis;
import org.jfree.chart.axis.VerticalNumberAxis;
import org.jfree.chart.axis.VerticalNumberAxis3D;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.HorizontalCategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.VerticalCategoryPlot;
import org.jfree.chart.renderer.AbstractCategoryItemRenderer;
import org.jfree.chart.renderer.DefaultDrawingSupplier;
import org.jfree.chart.renderer.DrawingSupplier;
import org.jfree.chart.renderer.HorizontalShapeRenderer;
import org.jfree.chart.renderer.LineAndShapeRenderer;
import org.jfree.data.CategoryDataset;

/**
 * Holds no instance state, so the single instance from getInstance can be shared by every caller.
 */
public class CustomChartFactory
{
    /**
     * Return the singleton ChartFactory.
     */
    public static CustomChartFactory getInstance()
    {
        // The instance is created when the class loads, and the constructor is private, so this is
        // the only way to obtain one.
        return chartFactory;
    }

    /**
     * Returns an initialized JFreeChart object.
     *
     * @param frc Context that contains the parameters for the graph
     * @return An initialized JFreeChart object
     */
    public JFreeChart createChart( FBRequestContext frc, CategoryDataset categoryDataset )
        throws GoatException
    {
        // Checked only when assertions are enabled; otherwise a null context fails on the next
        // line with a NullPointerException.
        assert( frc != null && categoryDataset != null );

        // Every later decision reads from this one parameter object, including the helper methods
        // that take it as their argument.
        FlashletParameters fp = frc.getFlashlet().getParameters();
        int chartType = fp.getChartType();

        /* check parameter validity */
        if( chartType < ChartDataConstants.CHART_TYPE_LINE || chartType > ChartDataConstants.CHART_TYPE_PIE )
        {
            // Any type outside the inclusive range from CHART_TYPE_LINE to CHART_TYPE_PIE is
            // logged and rejected with error code 3615 before any plot or axis is built.
            mLog.severe( "Error - Invalid chart type: " + chartType );
            throw new GoatException( 3615 );
        }

        /* get the plot and renderer */
        Plot plot = null;

        Locale locale = fp.getLocale();
        JFreeChartHelper helper = JFreeChartHelper.getInstance();

        DrawingSupplier supplier = null;

        // When the advanced palette is off, supplier stays null; pie plots then receive null, and
        // category renderers keep their own default supplier because of the null check further
        // down.
        if( fp.getUseAdvanceColorPalette() )
        {
            // Only the paint sequence is custom; outline paints, strokes, outline strokes and
            // shapes come from JFreeChart's default sequences.
            supplier = new DefaultDrawingSupplier(
                    CustomChartColor.createDefaultPaintArray(),
                    DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                    DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                    DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                    DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE );
        }

        // chart type 5 is the pie chart
        if( chartType == ChartDataConstants.CHART_TYPE_PIE )
        {
            PiePlot piePlot = null;

            // Rejected with code 3622 only when both counts are zero, so a dataset that has rows
            // but no columns still gets past this check.
            if( categoryDataset.getColumnCount() == 0 &&
                categoryDataset.getRowCount() == 0 )
            {
                throw new GoatException( 3622 );
            }

            // The raw 3D flag is used here; isDisplayIn3D would return it unchanged for a pie
            // anyway.
            if( fp.getDisplayIn3D() )
            {
                piePlot = new Pie3DPlot( categoryDataset, PiePlot.PER_COLUMN, supplier );
            }
            else
            {
                piePlot = new CustomPiePlot( categoryDataset, PiePlot.PER_COLUMN, supplier );
            }
            piePlot.setToolTipGenerator( new CustomPieToolTipGenerator( locale, categoryDataset ));
            // Clicks on a section are routed to the event dispatcher named by the page service in
            // the plugin context.
            piePlot.setURLGenerator( new CustomPieURLGenerator( frc.getPluginContext().getPageService().getEventDispatcherName(), categoryDataset ));

            // With values shown, each section is labelled with its value and its percentage;
            // otherwise it shows the percentage only.
            if( fp.getShowValuesOnChart() )
            {
                piePlot.setSectionLabelType( PiePlot.VALUE_AND_PERCENT_LABELS );
            }
            else
            {
                piePlot.setSectionLabelType( PiePlot.PERCENT_LABELS );
            }

            piePlot.setSectionLabelFont( fp.getValueLabelFont() );
            piePlot.setSectionLabelPaint( fp.getValueLabelColor().createPaint() );

            plot = piePlot;

            // Only a plot class that implements UsesItemDrawingSupplier gets the per-item
            // supplier, which colours each section from its StatisticValueInfo, using the "Other"
            // colour, per-variable colours or the group-by colour list.
            if( plot instanceof UsesItemDrawingSupplier )
            {
                UsesItemDrawingSupplier usesItemDrawingSupplier = (UsesItemDrawingSupplier)plot;
                ItemDrawingSupplier itemDrawingSupplier = new CategoryItemDrawingSupplier( fp );
                usesItemDrawingSupplier.setItemDrawingSupplier( itemDrawingSupplier );
            }
        }
        else
        {
            /* create the plot and configure the information */

            CategoryAxis domainAxis = createDomainAxis( fp );
            ValueAxis rangeAxis = createRangeAxis( fp );
            // May return null for a chart type that has no case in createRenderer's switch.
            AbstractCategoryItemRenderer renderer = createRenderer( fp );

            if( renderer == null )
            {
                // The fallback is built outside createRenderer, so it never gets a
                // CategoryItemDrawingSupplier attached.
                renderer = getVerticalLineRenderer();
            }

            // Replaces the renderer's supplier only when the advanced palette built one above.
            if( supplier != null )
            {
                renderer.setDrawingSupplier( supplier );
            }

            int axisOrientation = fp.getAxisOrientation();

            CategoryPlot catPlot;

            // The plot class must match the axis classes, which createDomainAxis and
            // createRangeAxis chose with the same isHorizontal test.
            if( isHorizontal( chartType, axisOrientation ))
            {
                catPlot = new HorizontalCategoryPlot( categoryDataset, domainAxis, rangeAxis, renderer );
            }
            else
            {
                catPlot = new VerticalCategoryPlot( categoryDataset, domainAxis, rangeAxis, renderer );
            }

            // Places both axes for each orientation. Vertical layouts with the domain axis on top,
            // and horizontal layouts with the domain axis on the right, also invert the range
            // axis. An unknown orientation leaves the plot's default axis locations.
            switch( axisOrientation )
            {
                case ChartDataConstants.AXIS_ORIENTATION_XBOTTOM_YLEFT:
                    catPlot.setDomainAxisLocation( AxisConstants.BOTTOM );
                    catPlot.setRangeAxisLocation( AxisConstants.LEFT );
                    break;
                case ChartDataConstants.AXIS_ORIENTATION_XTOP_YLEFT:
                    rangeAxis.setInverted( true );
                    catPlot.setDomainAxisLocation( AxisConstants.TOP );
                    catPlot.setRangeAxisLocation( AxisConstants.LEFT );
                    break;
                case ChartDataConstants.AXIS_ORIENTATION_XTOP_YRIGHT:
                    rangeAxis.setInverted( true );
                    catPlot.setDomainAxisLocation( AxisConstants.TOP );
                    catPlot.setRangeAxisLocation( AxisConstants.RIGHT );
                    break;
                case ChartDataConstants.AXIS_ORIENTATION_XBOTTOM_YRIGHT:
                    catPlot.setDomainAxisLocation( AxisConstants.BOTTOM );
                    catPlot.setRangeAxisLocation( AxisConstants.RIGHT );
                    break;
                // 4, 5, 6, 7 for the horizontal cases.
                case ChartDataConstants.AXIS_ORIENTATION_YBOTTOM_XLEFT:
                    catPlot.setDomainAxisLocation( AxisConstants.LEFT );
                    catPlot.setRangeAxisLocation( AxisConstants.BOTTOM );
                    break;
                case ChartDataConstants.AXIS_ORIENTATION_YTOP_XLEFT:
                    catPlot.setDomainAxisLocation( AxisConstants.LEFT );
                    catPlot.setRangeAxisLocation( AxisConstants.TOP );
                    break;
                case ChartDataConstants.AXIS_ORIENTATION_YTOP_XRIGHT:
                    rangeAxis.setInverted( true );
                    catPlot.setDomainAxisLocation( AxisConstants.RIGHT );
                    catPlot.setRangeAxisLocation( AxisConstants.TOP );
                    break;
                case ChartDataConstants.AXIS_ORIENTATION_YBOTTOM_XRIGHT:
                    rangeAxis.setInverted( true );
                    catPlot.setDomainAxisLocation( AxisConstants.RIGHT );
                    catPlot.setRangeAxisLocation( AxisConstants.BOTTOM );
                    break;
                default:
                    break;
            }

            // Category renderers get a tooltip generator and a URL generator, as the pie branch
            // does, with the URL generator built from the same event dispatcher name.
            renderer.setToolTipGenerator( new CustomCategoryToolTipGenerator( locale ));
            renderer.setURLGenerator( new CustomCategoryURLGenerator( frc.getPluginContext().getPageService().getEventDispatcherName() ));

            // axis configuration
            helper.configureRangeAxis((NumberAxis)rangeAxis, fp );
            helper.configureDomainAxis( domainAxis, fp );

            // Label font and paint are set only when labels are visible, so the value label colour
            // is not read otherwise.
            catPlot.setValueLabelsVisible( fp.getShowValuesOnChart() );

            if( fp.getShowValuesOnChart() )
            {
                catPlot.setValueLabelFont( fp.getValueLabelFont() );
                catPlot.setValueLabelPaint( fp.getValueLabelColor().createPaint() );
            }

            // Gridline paints are always set from the parameters, even when the gridlines are
            // hidden.
            catPlot.setDomainGridlinesVisible( fp.getXAxisShowGrid() );
            catPlot.setDomainGridlinePaint( fp.getXAxisGridLineColor().createPaint() );
            catPlot.setRangeGridlinesVisible( fp.getYAxisShowGrid() );
            catPlot.setRangeGridlinePaint( fp.getYAxisGridLineColor().createPaint() );

            plot = catPlot;

            // chart type 3 is the area chart
            if( chartType == ChartDataConstants.CHART_TYPE_AREA )
            {
                // Removing the category margin leaves no gap between adjacent categories of an
                // area chart.
                domainAxis.setCategoryMargin( 0 );
            }

        }

        /* set the common plot attributes */

        // series
        helper.setSeriesStyle( plot, fp );

        // chart properties
        plot.setForegroundAlpha( fp.getForegroundTransparency());

        // border
        int border = fp.getChartBorderWidth();

        // A single border width is used for all four insets; for example, width 5 gives Insets(5,
        // 5, 5, 5).
        plot.setInsets( new Insets(border, border, border, border ));
        plot.setOutlinePaint( fp.getChartOutlineColor().createPaint() );
        plot.setOutlineStroke( fp.getChartOutlineStroke() );

        // the fb object
        Rectangle fbRect = new Rectangle( fp.getFlashboardWidth(), fp.getFlashboardHeight() );

        // the plot background, legend background, chart background.
        plot.setBackgroundPaint( fp.getGraphBackgroundColor().createGradientPaint( fbRect ));
        // The background gradient set above is sized to the whole flashboard rectangle at origin
        // (0, 0), not to the plot area.
        plot.setBackgroundAlpha( fp.getGraphBackgroundTransaparency());

        /* create the chart */

        JFreeChart chart = new JFreeChart( fp.getShowChartTitle() ? fp.getChartTitle() : null, null, plot, false );

        // chart title
        helper.configureTitle( chart, fp );

        // Uses the same flashboard-sized rectangle, so the chart's gradient spans the full width
        // and height from the parameters.
        chart.setBackgroundPaint( fp.getBackgroundColor().createGradientPaint( fbRect ));
        // The chart is constructed with its legend flag false, so a legend appears only when the
        // helper creates one here.
        if( fp.getShowLegend() )
        {
            helper.createLegend( chart, fp );
            helper.configureLegend( chart, fp );
        }

        return chart;
    }

    /**
     * Category labels go on a vertical axis when the layout is horizontal, and on a horizontal
     * axis otherwise; either way the label text comes from the X axis label.
     */
    private CategoryAxis createDomainAxis( FlashletParameters fp )
    {
        String xAxisLabel = fp.getXAxisLabel();
        CategoryAxis categoryAxis = null;

        if( isHorizontal( fp.getChartType(), fp.getAxisOrientation() ))
        {
            categoryAxis = new VerticalCategoryAxis( xAxisLabel );
        }
        else
        {
            categoryAxis = new HorizontalCategoryAxis( xAxisLabel );
        }

        return categoryAxis;
    }

    /**
     * Picks one of four value-axis classes from orientation and the effective 3D flag; the label
     * text comes from the Y axis label.
     */
    private ValueAxis createRangeAxis( FlashletParameters fp )
    {
        String yAxisLabel = fp.getYAxisLabel();
        int chartType = fp.getChartType();
        // The 3D flag is filtered by chart type; for example, an area chart with 3D requested gets
        // a flat axis.
        boolean displayIn3D = isDisplayIn3D( chartType, fp.getDisplayIn3D());
        ValueAxis valueAxis = null;

        if( isHorizontal( fp.getChartType(), fp.getAxisOrientation() ))
        {
            if( displayIn3D )
            {
                valueAxis = new HorizontalNumberAxis3D( yAxisLabel );
            }
            else
            {
                valueAxis = new HorizontalNumberAxis( yAxisLabel );
            }
        }
        else
        {
            if( displayIn3D )
            {
                valueAxis = new VerticalNumberAxis3D( yAxisLabel );
            }
            else
            {
                valueAxis = new VerticalNumberAxis( yAxisLabel );
            }
        }

        return valueAxis;
    }

    /**
     * Draws both lines and shapes; used for vertical line charts and as the fallback when
     * createRenderer returns null.
     */
    private AbstractCategoryItemRenderer getVerticalLineRenderer()
    {
        LineAndShapeRenderer lineRenderer = new LineAndShapeRenderer( LineAndShapeRenderer.LINES, LineAndShapeRenderer.TOP );
        lineRenderer.setDrawLines( true );
        lineRenderer.setDrawShapes( true );
        return lineRenderer;
    }

    /**
     * Maps chart type, effective 3D flag and orientation to a renderer, and returns null for any
     * chart type without a case in the switch.
     */
    private AbstractCategoryItemRenderer createRenderer( FlashletParameters fp )
    {
        AbstractCategoryItemRenderer renderer = null;
        int chartType = fp.getChartType();
        boolean displayIn3D = isDisplayIn3D( fp.getChartType(), fp.getDisplayIn3D());
        boolean horizontal = isHorizontal( fp.getChartType(), fp.getAxisOrientation());

        // chart types: 0 line, 1 bar, 2 stacked bar, 3 area, 4 stacked area
        switch( chartType )
        {
            case ChartDataConstants.CHART_TYPE_LINE:
                if( horizontal )
                {
                    // The horizontal line renderer is used as constructed, without the
                    // setDrawLines and setDrawShapes calls that the vertical one gets.
                    HorizontalShapeRenderer shapeRenderer =
                        new HorizontalShapeRenderer( HorizontalShapeRenderer.LINES, HorizontalShapeRenderer.TOP );
                    renderer = shapeRenderer;
                }
                else
                {
                    renderer = getVerticalLineRenderer();
                }
                break;
            case ChartDataConstants.CHART_TYPE_VERTICAL_BAR:

                if( horizontal )
                {
                    if( displayIn3D )
                    {
                        // 3D bars take their X and Y depth offsets from the parameters and also
                        // get a wall paint.
                        CustomHorizontalBarRenderer3D hr =
                            new CustomHorizontalBarRenderer3D( fp.getXOffset3D(), fp.getYOffset3D() );
                        renderer = hr;
                        hr.setWallPaint( fp.getWallColor3D().createPaint());
                    }
                    else
                    {
                        CustomHorizontalBarRenderer chbr = new CustomHorizontalBarRenderer();
                        // The maximum bar width is applied only to flat bars; the 3D bar renderers
                        // here never receive it.
                        chbr.setMaxBarWidth( fp.getMaximumBarWidth() );
                        renderer = chbr;
                    }
                }
                else
                {
                    if( displayIn3D )
                    {
                        CustomVerticalBarRenderer3D vr = new CustomVerticalBarRenderer3D( fp.getXOffset3D(), fp.getYOffset3D() );
                        renderer = vr;
                        vr.setWallPaint( fp.getWallColor3D().createPaint());
                    }
                    else
                    {
                        CustomVerticalBarRenderer cvbr = new CustomVerticalBarRenderer();
                        renderer = cvbr;
                        cvbr.setMaxBarWidth( fp.getMaximumBarWidth() );
                    }
                }

                break;
            case ChartDataConstants.CHART_TYPE_STACKED_VERTICAL_BAR:

                if( horizontal )
                {
                    if( displayIn3D )
                    {
                        StackedHorizontalBarRenderer3D shr =
                            new StackedHorizontalBarRenderer3D( fp.getXOffset3D(), fp.getYOffset3D(), null, null );
                        renderer = shr;
                        shr.setWallPaint( fp.getWallColor3D().createPaint());
                    }
                    else
                    {
                        renderer = new CustomStackedHorizontalBarRenderer();
                    }
                }
                else
                {
                    if( displayIn3D )
                    {
                        // Copied into final locals so the anonymous subclass below can capture
                        // them.
                        final int xOffset = fp.getXOffset3D();
                        final int yOffset = fp.getYOffset3D();
                        // This constructor receives no offsets, so they are supplied by overriding
                        // getXOffset and getYOffset in an anonymous subclass.
                        CustomStackedVerticalBarRenderer3D svr =
                            new CustomStackedVerticalBarRenderer3D( null, null ) {
                                public double getXOffset() { return xOffset; }
                                public double getYOffset() { return yOffset; }
                            };
                        renderer = svr;
                        svr.setWallPaint( fp.getWallColor3D().createPaint());

                    }
                    else
                    {
                        renderer = new CustomStackedVerticalBarRenderer();
                    }
                }

                break;
            case ChartDataConstants.CHART_TYPE_AREA:

                if( horizontal )
                {
                    // Area and stacked area charts never use 3D renderers, matching isDisplayIn3D,
                    // which returns false for them.
                    renderer = new HorizontalAreaRenderer();
                }
                else
                {
                    renderer = new VerticalAreaRenderer();
                }
                break;
            case ChartDataConstants.CHART_TYPE_STACKED_AREA:

                if( horizontal )
                {
                    renderer = new StackedHorizontalAreaRenderer();
                }
                else
                {
                    renderer = new CustomStackedAreaRenderer();
                }
                break;
            default:
                break;
        }

        // Only renderer classes that implement UsesItemDrawingSupplier get per-item paints and
        // strokes from a CategoryItemDrawingSupplier built on the same parameters.
        if( renderer instanceof UsesItemDrawingSupplier )
        {
            UsesItemDrawingSupplier usesItemDrawingSupplier = (UsesItemDrawingSupplier)renderer;
            ItemDrawingSupplier itemDrawingSupplier = new CategoryItemDrawingSupplier( fp );
            usesItemDrawingSupplier.setItemDrawingSupplier( itemDrawingSupplier );
        }

        return renderer;
    }

    /**
     * The chart type is not consulted; only orientation values of 4 and above count as horizontal,
     * so 3 gives a vertical layout and 4 a horizontal one.
     */
    private boolean isHorizontal( int chartType, int axisOrientation )
    {
        if( axisOrientation >= 4 )
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the requested flag only for bar, stacked bar and pie charts; every other type always
     * gets false.
     */
    private boolean isDisplayIn3D( int chartType, boolean displayIn3D )
    {
        // only bar, stacked bar and pie charts can be shown in 3D
        if( chartType == ChartDataConstants.CHART_TYPE_VERTICAL_BAR ||
            chartType == ChartDataConstants.CHART_TYPE_STACKED_VERTICAL_BAR ||
            chartType == ChartDataConstants.CHART_TYPE_PIE )
        {
            return displayIn3D;
        }

        return false;
    }

    // private

    private CustomChartFactory()
    {
    }

    // Static
    static final CustomChartFactory chartFactory = new CustomChartFactory();
    /**
     * Used to log an invalid chart type before createChart throws.
     */
    private static Log mLog = Log.get(4);
}
