/*
 * Renders a single statistic value as a JFreeChart dial meter or a thermometer. getComponent loads
 * the value through ValueDataSource and rebuilds the tooltip and URL generators from its statistic
 * info. It then draws the chart with drawChart, paints the background and applies the title or
 * legend through createMeterLegend. The generators are kept in fields and exposed by getters, so
 * they reflect the most recent getComponent call.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.render.extensions.CustomValueToolTipGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomValueURLGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.TitledLegend;
import com.prilevel.arsys.fbmidtier.servlet.ChartDataConstants;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardDataSource;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;
import com.prilevel.arsys.fbmidtier.servlet.ValueDataSource;
import com.prilevel.arsys.goat.GoatException;

import java.awt.Insets;
import java.awt.Rectangle;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.data.DefaultMeterDataset;
import org.jfree.data.DefaultValueDataset;

/**
 * Prepares JFreeChart for Meter.
 * 
 */
public class JFCMeterFlashlet 
    extends Flashlet
{
    private JFreeChartHelper helper = JFreeChartHelper.getInstance();

    /**
     * Replaced on every getComponent call; null when the data source reported no statistic info.
     */
    private CustomValueURLGenerator urlGenerator = null;
    
    private CustomValueToolTipGenerator toolTipGenerator = null;

    public JFCMeterFlashlet(FlashletParameters fp)
    {
        super(fp);
    }

    /**
     * @see com.prilevel.arsys.fbmidtier.render.Flashlet#getComponent(FBRequestContext)
     */
    protected Component getComponent(FBRequestContext frc) throws GoatException
    {
        // The data must be fetched before the statistic info and value can be read from the data
        // source.
        ValueDataSource datasource = new ValueDataSource(fp);
        datasource.getData(frc);
        StatisticValueInfo svi = datasource.getStatisticValueInfo();
        if (svi != null)
        {
            toolTipGenerator = new CustomValueToolTipGenerator(fp.getLocale(), svi);
            urlGenerator = new CustomValueURLGenerator(
            frc.getPluginContext().getPageService().getEventDispatcherName(), svi);
        } else {
            // Cleared explicitly so generators from an earlier request are not reused when no
            // statistic info is available.
            toolTipGenerator = null;
            urlGenerator = null;
        }

        JFreeChart chart = drawChart(fp, datasource);
        chart.setBackgroundPaint(fp.getBackgroundColor().createGradientPaint(
     new Rectangle(fp.getFlashboardWidth(), fp.getFlashboardHeight())));
        createMeterLegend(chart, fp, datasource);

        return new Component(chart);
    }
    
    /**
     * Asks the flashlet's data source whether its statistics have expired; a true result is
     * reported as changed data.
     */
    protected boolean hasDataChanged(FBRequestContext frc) throws GoatException
    {
        FlashboardDataSource fds = getDataSource(frc);        
        return fds.hasStatisticsDataExpired();
    }

    /**
     * With the legend hidden, the title shows the meter label followed by the value, for example
     * "Open 12", or the chart title when the label is empty; it is applied only if titles are
     * shown. With the legend shown, dial meters get the chart title and a TitledLegend headed by
     * the label, while thermometers get neither. configureTitle runs in every branch.
     */
    private void createMeterLegend(JFreeChart chart, FlashletParameters fp, ValueDataSource datasource)
    {
        String title = fp.getChartTitle();

        if (fp.getShowLegend() == false)
        {
            String label = fp.getMeterAndTextLabel();
            if (label == null || label.length() == 0) 
            {
                label = title;
            } 
            else 
            {
                Number val = datasource.getValue();

                if (val != null) 
                {
                    label = label + " " + datasource.getValue();
                }
            }
            if (fp.getShowChartTitle())
            	chart.setTitle(label);
        }
        else
        { 
            if (fp.getMeterType() != ChartDataConstants.METER_TYPE_THERMOMETER) 
            {
            	if (fp.getShowChartTitle())
            		chart.setTitle(title);
                TitledLegend legend = new TitledLegend(chart);
                legend.setTitle(fp.getMeterAndTextLabel());                
                legend.setAnchor(helper.convertLegendPlacement(fp.getLegendPlacement()));
                chart.setLegend(legend);
            }
        }
        
        JFreeChartHelper.getInstance().configureTitle(chart, fp);
    }

    private JFreeChart drawChart(FlashletParameters fp, ValueDataSource datasource) throws GoatException
    {
        // The configured range is widened to include the current value. For example, with a range
        // of 0 to 100 and a value of 120, max becomes 120.
        double min = fp.getMeterMinRange();
        double max = fp.getMeterMaxRange();

        Number value = datasource.getValue();

        if (value != null)
        {
            double val = value.doubleValue();
            if (min > val)
                min = val;
            if (max < val)
                max = val;
        }

        Double minRange = new Double(min);
        Double maxRange = new Double(max);
        // The warning and alert points split the range into normal, warning and critical bands, in
        // both the thermometer and the dial.
        Double warningPoint = new Double(fp.getMeterWarningPoint());
        Double alertPoint = new Double(fp.getMeterAlertPoint());

        // Meter type 3 is drawn as a thermometer
        if (fp.getMeterType() == ChartDataConstants.METER_TYPE_THERMOMETER)
        {
            DefaultValueDataset dataset = new DefaultValueDataset();
            dataset.setValue(value);
            
            ThermometerPlot plot = new ThermometerPlot(dataset);
         
            // Without a value the thermometer is drawn with no data
            if (value == null)
            {
                plot.setData(null);
            }
            
            plot.setUnits(ThermometerPlot.UNITS_NONE);

            plot.setRange(minRange, maxRange);

            plot.setSubrange(ThermometerPlot.NORMAL, minRange, warningPoint);
            plot.setSubrangePaint(ThermometerPlot.NORMAL, fp
             .getMeterNormalColor().createPaint());

            plot.setSubrange(ThermometerPlot.WARNING, warningPoint, alertPoint);
            plot.setSubrangePaint(ThermometerPlot.WARNING, fp
             .getMeterWarningColor().createPaint());

            // The critical band ends at the possibly widened maximum, so an out-of-range value
            // still falls inside it.
            plot.setSubrange(ThermometerPlot.CRITICAL, alertPoint, maxRange);
            plot.setSubrangePaint(ThermometerPlot.CRITICAL, fp
             .getMeterAlertColor().createPaint());

            plot.setUseSubrangePaint(true);
            plot.setOutlinePaint(fp.getChartOutlineColor().createPaint());
            plot.setOutlineStroke(fp.getChartOutlineStroke());
            if (fp.getShowValuesOnChart())
            {
                plot.setValueFont(fp.getValueLabelFont());
                plot.setValuePaint(fp.getValueLabelColor().createPaint());
            } 
            else
            {
                // With values hidden, the value label location is set to NONE so no value text is
                // drawn on the thermometer.
                plot.setValueLocation(ThermometerPlot.NONE);
            }
            int border = fp.getChartBorderWidth();
            plot.setInsets(new Insets(border, border, border, border));

            return new JFreeChart(plot);
        }

        // Dial meter path, taken for every meter type other than thermometer.
        DefaultMeterDataset dataset = new DefaultMeterDataset();
        dataset.setRange(minRange, maxRange);
        dataset.setValue(value);
        dataset.setNormalRange(minRange, warningPoint);
        dataset.setWarningRange(warningPoint, alertPoint);
        dataset.setCriticalRange(alertPoint, maxRange);

        MeterPlot plot = new MeterPlot(dataset);
        plot.setDialType(convertMeterType(fp.getMeterType()));
        plot.setDialBackgroundPaint(fp.getForegroundColor().createPaint());
        plot.setNeedlePaint(fp.getMeterNeedleColor().createPaint());
        plot.setWarningPaint(fp.getMeterWarningColor().createPaint());
        plot.setCriticalPaint(fp.getMeterAlertColor().createPaint());
        plot.setNormalPaint(fp.getMeterNormalColor().createPaint());
        plot.setOutlinePaint(fp.getChartOutlineColor().createPaint());
        plot.setOutlineStroke(fp.getChartOutlineStroke());

        if (fp.getShowValuesOnChart())
        {
            plot.setValueFont(fp.getValueLabelFont());
            // Dial value text uses the needle colour, whereas the thermometer uses the value label
            // colour.
            plot.setValuePaint(fp.getMeterNeedleColor().createPaint());
            plot.setTickLabelFont(fp.getXAxisTicksLabelFont());
        } 
        else
        {
            // Hiding values also hides the dial's tick labels.
            plot.setTickLabelType(MeterPlot.NO_LABELS);
        }

        int border = fp.getChartBorderWidth();
        plot.setInsets(new Insets(border, border, border, border));

        return new JFreeChart(plot);
    }

    /**
     * Converts meter type constants defined in FlashletParameters to
     * corresponding JFreeChart dial type constants.
     * 
     * @param fpMeterType meter type constant defined in FlashletParameters
     * @return the corresponding JFreeChart dial type constant
     */
    private int convertMeterType(int fpMeterType)
    {
        // Unrecognised types map to the chord dial. The thermometer type never reaches here
        // because drawChart returns before calling this.
        switch (fpMeterType)
        {
        case ChartDataConstants.METER_TYPE_PIE:
            return MeterPlot.DIALTYPE_PIE;
        case ChartDataConstants.METER_TYPE_CIRCLE:
            return MeterPlot.DIALTYPE_CIRCLE;
        case ChartDataConstants.METER_TYPE_CHORD:
            return MeterPlot.DIALTYPE_CHORD;
        default:
            return MeterPlot.DIALTYPE_CHORD;
        }
    }
    
    /**
     * Returns the URL generator from the last getComponent call, or null if that call had no
     * statistic info or none has run yet.
     */
    public CustomValueURLGenerator getURLGenerator()
    { 
        return urlGenerator;
    }

    public CustomValueToolTipGenerator getToolTipGenerator()
    {
        return toolTipGenerator;
    }

    /**
     * Returns class name of this object
     */
    public String toString() {
        // Returns the runtime class name, so subclasses report their own name.
        return getClass().getName();
    }

}
