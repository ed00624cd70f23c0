/*
 * Applies the styling held in FlashletParameters to JFreeChart objects: legend, title, axes,
 * series and pie-section colors, line strokes, time-axis tick units and gradient fills. It also
 * wraps a chart in a ChartPanel sized to the flashboard. Callers reach the single shared instance
 * through getInstance. createLegend installs the TitledLegend that configureLegend later casts and
 * styles, so createLegend must run first. The stroke constants are static and shared by every
 * chart the helper configures.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.render.extensions.TitledLegend;
import com.prilevel.arsys.fbmidtier.servlet.ChartDataConstants;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.VariableColors;
import com.prilevel.arsys.fbmidtier.servlet.VariableParameters;
import com.prilevel.arsys.legacyshared.ARDataFormat;
import com.prilevel.arsys.log.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.AbstractTitle;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.Legend;
import org.jfree.chart.TextTitle;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.Renderer;
import org.jfree.data.CategoryDataset;
import org.jfree.data.Dataset;
import org.jfree.data.PieDataset;
import org.jfree.data.XYDataset;

/**
 * The constructor is private, so the one instance held in the static field serves every chart.
 */
class JFreeChartHelper
{
  private static Log mLog = Log.get(4);
  private static JFreeChartHelper instance = new JFreeChartHelper();
  /**
   * Short dash pattern: 6 units drawn, then a 6-unit gap, at width 2 with round caps and joins.
   */
  private static final float[] SHORT_LENGTHS = { 6.0F, 6.0F };
  private static final Stroke SHORT_DASH_STROKE = new BasicStroke(2.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0F, SHORT_LENGTHS, 0.0F);

  /**
   * Long dash pattern: 10 units drawn, then a 6-unit gap.
   */
  private static final float[] LONG_LENGTHS = { 10.0F, 6.0F };
  private static final Stroke LONG_DASH_STROKE = new BasicStroke(2.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0F, LONG_LENGTHS, 0.0F);
  private static final Stroke SOLID_STROKE = new BasicStroke(2.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

  /**
   * Width-1 plain stroke, used when a line style is not recognized and as the starting stroke in
   * setSeriesColorAndStyle.
   */
  private static final Stroke DEFAULT_STROKE = new BasicStroke(1.0F);
  private ARDataFormat dataFormatter = new ARDataFormat();

  private JFreeChartHelper()
  {
  }

  public static JFreeChartHelper getInstance()
  {
    return instance;
  }

  /**
   * Does nothing when the legend is hidden. Any non-null legend that is not a TitledLegend fails
   * at the cast, which is why createLegend must come first. The outline flag controls both the
   * key-box outlines and the legend border.
   */
  public void configureLegend(JFreeChart chart, FlashletParameters fp)
  {
    if (!fp.getShowLegend()) {
      return;
    }
    TitledLegend legend = (TitledLegend)chart.getLegend();
    if (legend == null) {
      mLog.warning("legend is null");
      return;
    }
    // Pie legends skip series shapes; all other plot types show them next to each entry.
    if (!(chart.getPlot() instanceof PiePlot)) {
      legend.setDisplaySeriesShapes(true);
    }
    legend.setOutlineShapes(fp.getOutlineLegendKeyBoxes());
    legend.setAnchor(convertLegendPlacement(fp.getLegendPlacement()));
    legend.setDisplayOutline(fp.getOutlineLegendKeyBoxes());
    legend.setBackgroundPaint(fp.getLegendBackgroundColor());

    legend.setItemFont(fp.getLegendItemFont());
    legend.setItemPaint(fp.getLegendItemColor().createPaint());

    legend.setTitleFont(fp.getLegendTitleFont());
    legend.setTitlePaint(fp.getLegendTitleColor().createPaint());

    legend.setOutlineStroke(fp.getLegendOutlineStroke());
    legend.setOutlinePaint(fp.getLegendOutlineColor().createPaint());

    legend.setTitleHorizontalAlignment(getJFreeHorizontalAlignment(fp.getLegendTitleAlignment()));
  }

  /**
   * Only the right, left and top constants are mapped; every other value, unknown ones included,
   * places the legend at the bottom (SOUTH).
   */
  public int convertLegendPlacement(int legendPlacement)
  {
    switch (legendPlacement) {
    case ChartDataConstants.LEGEND_RIGHT:
      return Legend.EAST;
    case ChartDataConstants.LEGEND_LEFT:
      return Legend.WEST;
    case ChartDataConstants.LEGEND_TOP:
      return Legend.NORTH;
    }

    return Legend.SOUTH;
  }

  public ChartPanel convertToPanel(JFreeChart chart, FlashletParameters fp)
  {
    // The flashboard size becomes the panel's preferred size only, so a layout manager may still
    // resize it.
    ChartPanel panel = new ChartPanel(chart);
    panel.setPreferredSize(new Dimension(fp.getFlashboardWidth(), fp.getFlashboardHeight()));
    return panel;
  }

  /**
   * Picks the series count that fits each plot type: dataset rows for category plots, series for
   * XY plots, and rows or items for pie plots, depending on the pie's dataset type. Any other plot
   * or pie dataset type is logged and its colors are left as they were.
   */
  public void setSeriesStyle(Plot plot, FlashletParameters fp)
  {
    if (plot instanceof CategoryPlot) {
      CategoryPlot catPlot = (CategoryPlot)plot;
      CategoryDataset data = (CategoryDataset)catPlot.getDataset();

      setSeriesColorAndStyle(data.getRowCount(), catPlot.getRenderer(), fp);
    }
    else if ((plot instanceof XYPlot)) {
      XYPlot xyPlot = (XYPlot)plot;
      XYDataset data = (XYDataset)xyPlot.getDataset();

      setSeriesColorAndStyle(data.getSeriesCount(), xyPlot.getRenderer(), fp);
    } else if ((plot instanceof PiePlot)) {
      PiePlot piePlot = (PiePlot)plot;
      Dataset ds = piePlot.getDataset();
      if ((ds instanceof CategoryDataset)) {
        CategoryDataset data = (CategoryDataset)ds;
        setSectionsColorAndStyle(data.getRowCount(), piePlot, fp);
      } else {
        if (!(ds instanceof PieDataset)) {
          mLog.warning("Unrecognized plot sub class " + plot.toString());
          return;
        }
        PieDataset data = (PieDataset)ds;
        setSectionsColorAndStyle(data.getItemCount(), piePlot, fp);
      }
    } else {
      mLog.warning("Unrecognized plot sub class " + plot.toString());
      return;
    }
  }

  /**
   * Two modes. When group-by colors exist, they paint series by position, and in line charts the
   * visible variable at the same index supplies that series' stroke. Otherwise each visible
   * variable supplies both the color and the stroke of the series at its position. Each loop stops
   * at the smaller of the list size and numSeries. Every renderer call passes 0 as its first
   * argument.
   */
  private void setSeriesColorAndStyle(int numSeries, Renderer renderer, FlashletParameters fp)
  {
    List gbCols = fp.getGroupByColors();
    List variableParams = fp.getVisibleVariablesParameters();
    int index = gbCols.size();
    Stroke stroke = DEFAULT_STROKE;

    // Strokes apply only to line charts; other chart types keep their renderer strokes.
    boolean setStroke = fp.getChartType() == ChartDataConstants.CHART_TYPE_LINE;

    if (index > 0) {
      int varParamSize = variableParams.size();
      // Clamping keeps extra colors from being applied to series that do not exist; for example, 5
      // colors with 3 series sets only series 0 to 2.
      if (index > numSeries)
        index = numSeries;
      for (int ii = 0; ii < index; ii++) {
        if ((setStroke) && (ii < varParamSize)) {
          VariableParameters param = (VariableParameters)variableParams.get(ii);
          stroke = getStroke(param);
          renderer.setSeriesStroke(0, ii, stroke);
        }
        renderer.setSeriesPaint(0, ii, ((FBColor)gbCols.get(ii)).createPaint());
      }
    } else {
      index = variableParams.size();
      if (index > numSeries)
        index = numSeries;
      for (int ii = 0; ii < index; ii++) {
        VariableParameters params = (VariableParameters)variableParams.get(ii);
        Paint color = getColor(params);

        if (setStroke) {
          stroke = getStroke(params);

          renderer.setSeriesStroke(0, ii, stroke);
        }

        // A null color means the variable has no default color, so the renderer keeps its own
        // paint for that series.
        if (color != null)
          renderer.setSeriesPaint(0, ii, color);
      }
    }
    // Series beyond the configured ones reuse the last stroke computed. For example, 2 visible
    // variables (short dash, then solid) with 4 series give series 2 and 3 the solid stroke. When
    // no stroke was computed, DEFAULT_STROKE applies.
    if (setStroke)
      for (int ii = index; ii < numSeries; ii++)
        renderer.setSeriesStroke(0, ii, stroke);
  }

  /**
   * Any unlisted line style yields the width-1 default stroke, not a dashed one.
   */
  public Stroke getStroke(VariableParameters params)
  {
    switch (params.getLineStyle()) {
    case ChartDataConstants.LINE_STYLE_SOLID:
      return SOLID_STROKE;
    case ChartDataConstants.LINE_STYLE_DASH_SHORT:
      return SHORT_DASH_STROKE;
    case ChartDataConstants.LINE_STYLE_DASH_LONG:
      return LONG_DASH_STROKE;
    }
    return DEFAULT_STROKE;
  }

  /**
   * Returns null when the variable has no color set or no default color. Callers treat null as
   * "leave the existing paint".
   */
  public Paint getColor(VariableParameters params)
  {
    VariableColors vcs = params.getVariableColors();

    if (vcs != null) {
      FBColor fbcol = vcs.getDefaultColor();

      if (fbcol != null)
        return fbcol.createPaint();
    }
    return null;
  }

  /**
   * Same two modes as setSeriesColorAndStyle, but for pie sections and without strokes. Sections
   * past the configured colors keep the plot's own paints.
   */
  private void setSectionsColorAndStyle(int numSections, PiePlot plot, FlashletParameters fp)
  {
    List gbCols = fp.getGroupByColors();
    List variableParams = fp.getVisibleVariablesParameters();
    int index = gbCols.size();
    // Called unconditionally, so it applies to every pie plot passed in, whichever branch runs
    // next.
    plot.setOutlineStrokeTableActive(true);
    if (index > 0) {
      int varParamSize = variableParams.size();
      if (index > numSections)
        index = numSections;
      for (int ii = 0; ii < index; ii++)
        plot.setPaint(ii, ((FBColor)gbCols.get(ii)).createPaint());
    }
    else
    {
      index = variableParams.size();
      if (index > numSections)
        index = numSections;
      for (int ii = 0; ii < index; ii++) {
        VariableParameters params = (VariableParameters)variableParams.get(ii);
        Paint color = getColor(params);

        if (color != null) {
          plot.setPaint(ii, color);
        }
      }
    }
  }

  /**
   * A hidden axis gets no other settings. Label fonts and colors are applied only when label text
   * exists; tick paints and fonts only when those ticks are shown.
   */
  protected void configureRangeAxis(NumberAxis rangeAxis, FlashletParameters fp)
  {
    rangeAxis.setVisible(fp.getShowYAxis());

    if (fp.getShowYAxis()) {
      rangeAxis.setUpperMargin(fp.getYAxisUpperMargin());

      // Integer tick units put ticks on whole numbers only, so a 0 to 2.5 range shows ticks at 0,
      // 1 and 2, never 0.5.
      rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

      // Fixed bounds apply only when auto-ranging is off; otherwise JFreeChart fits the range to
      // the data.
      if (!fp.getYAxisAutoRange()) {
        rangeAxis.setMaximumAxisValue(fp.getYAxisMaxRange());

        rangeAxis.setMinimumAxisValue(fp.getYAxisMinRange());
      }

      if (fp.getYAxisLabel() != null) {
        rangeAxis.setLabelFont(fp.getYAxisLabelFont());
        rangeAxis.setLabelPaint(fp.getYAxisLabelColor().createPaint());
      }

      rangeAxis.setTickMarksVisible(fp.getYAxisShowTicks());

      if (fp.getYAxisShowTicks()) {
        rangeAxis.setTickMarkPaint(fp.getYAxisTicksColor().createPaint());
      }

      rangeAxis.setTickLabelsVisible(fp.getYAxisShowTicksLabel());

      if (fp.getYAxisShowTicksLabel()) {
        rangeAxis.setTickLabelFont(fp.getYAxisTicksLabelFont());
        rangeAxis.setTickLabelPaint(fp.getYAxisTicksLabelColor().createPaint());
      }
    }
  }

  /**
   * Takes the general Axis type, so one method serves category and date domain axes alike. Unlike
   * the range axis, no margin, tick units or bounds are set here.
   */
  protected void configureDomainAxis(Axis domainAxis, FlashletParameters fp)
  {
    domainAxis.setVisible(fp.getShowXAxis());

    if (fp.getShowXAxis()) {
      if (fp.getXAxisLabel() != null) {
        domainAxis.setLabelFont(fp.getXAxisLabelFont());
        domainAxis.setLabelPaint(fp.getXAxisLabelColor().createPaint());
      }

      domainAxis.setTickMarksVisible(fp.getXAxisShowTicks());

      if (fp.getXAxisShowTicks()) {
        domainAxis.setTickMarkPaint(fp.getXAxisTicksColor().createPaint());
      }

      domainAxis.setTickLabelsVisible(fp.getXAxisShowTicksLabel());

      if (fp.getXAxisShowTicksLabel()) {
        domainAxis.setTickLabelFont(fp.getXAxisTicksLabelFont());
        domainAxis.setTickLabelPaint(fp.getXAxisTicksLabelColor().createPaint());
      }
    }
  }

  protected void configureTitle(JFreeChart chart, FlashletParameters fp)
  {
    // A chart built without a title is left unchanged; no title is created here.
    TextTitle cTitle = chart.getTitle();

    if (cTitle != null) {
      cTitle.setFont(fp.getChartTitleFont());
      cTitle.setPaint(fp.getChartTitleColor().createPaint());
      cTitle.setHorizontalAlignment(getJFreeHorizontalAlignment(fp.getChartTitleAlignment()));

      cTitle.setPosition(getJFreeTitlePosition(fp.getChartTitlePlacement()));
    }
  }

  /**
   * Only the bottom constant maps to BOTTOM; every other value puts the title on top.
   */
  private int getJFreeTitlePosition(int fbPos)
  {
    switch (fbPos) {
    case ChartDataConstants.TITLE_BOTTOM:
      return AbstractTitle.BOTTOM;
    }

    return AbstractTitle.TOP;
  }

  /**
   * Shared by the chart title and the legend title. Anything other than left or right is centered.
   */
  private int getJFreeHorizontalAlignment(int fbAlign)
  {
    switch (fbAlign) {
    case ChartDataConstants.TEXT_JUSTIFY_LEFT:
      return AbstractTitle.LEFT;
    case ChartDataConstants.TEXT_JUSTIFY_RIGHT:
      return AbstractTitle.RIGHT;
    }

    return AbstractTitle.CENTER;
  }

  /**
   * Falls back to the flashboard name only when the legend title is null; an empty string is kept
   * and shown as an empty title.
   */
  protected void createLegend(JFreeChart chart, FlashletParameters fp)
  {
    TitledLegend title = new TitledLegend(chart);

    String legendTitle = fp.getLegendTitle();

    if (legendTitle == null) {
      legendTitle = fp.getFlashboardName();
    }

    title.setTitle(legendTitle);

    chart.setLegend(title);
  }

  public void setTimeAxisTickUnits(DateAxis dateAxis, FlashletParameters fp)
  {
    dateAxis.setStandardTickUnits(getTickUnits(fp.getLocale(), fp.getCustomTimeFormat()));
  }

  /**
   * Builds a ladder of candidate tick sizes, from 1 minute up to 100 years, that the DateAxis
   * picks from to fit its range. With a custom format, every size uses that one formatter.
   * Otherwise labels widen with the unit: short time up to 6 hours, short date-time at 12 hours,
   * short date for days, medium date for months and a four-digit year for years.
   */
  private TickUnits getTickUnits(Locale locale, String timeFormat)
  {
    TickUnits units = new TickUnits();
    // A null or empty custom format selects the locale-based formats; anything else is parsed as a
    // SimpleDateFormat pattern.
    boolean doNew = (timeFormat == null) || (timeFormat.length() == 0);
    DateFormat df;
    if (doNew)
      df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
    else
      df = new SimpleDateFormat(timeFormat, locale);
    units.add(new DateTickUnit(DateTickUnit.MINUTE, 1, df));
    units.add(new DateTickUnit(DateTickUnit.MINUTE, 2, df));
    units.add(new DateTickUnit(DateTickUnit.MINUTE, 5, df));
    units.add(new DateTickUnit(DateTickUnit.MINUTE, 10, df));
    units.add(new DateTickUnit(DateTickUnit.MINUTE, 15, df));
    units.add(new DateTickUnit(DateTickUnit.MINUTE, 20, df));
    units.add(new DateTickUnit(DateTickUnit.MINUTE, 30, df));
    units.add(new DateTickUnit(DateTickUnit.HOUR, 1, df));
    units.add(new DateTickUnit(DateTickUnit.HOUR, 2, df));
    units.add(new DateTickUnit(DateTickUnit.HOUR, 4, df));
    units.add(new DateTickUnit(DateTickUnit.HOUR, 6, df));
    if (doNew)
      df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
    units.add(new DateTickUnit(DateTickUnit.HOUR, 12, df));
    if (doNew)
      df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    units.add(new DateTickUnit(DateTickUnit.DAY, 1, df));
    units.add(new DateTickUnit(DateTickUnit.DAY, 2, df));
    units.add(new DateTickUnit(DateTickUnit.DAY, 7, df));
    units.add(new DateTickUnit(DateTickUnit.DAY, 15, df));
    if (doNew)
      df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
    units.add(new DateTickUnit(DateTickUnit.MONTH, 1, df));
    units.add(new DateTickUnit(DateTickUnit.MONTH, 2, df));
    units.add(new DateTickUnit(DateTickUnit.MONTH, 6, df));
    if (doNew)
      df = new SimpleDateFormat("yyyy", locale);
    units.add(new DateTickUnit(DateTickUnit.YEAR, 1, df));
    units.add(new DateTickUnit(DateTickUnit.YEAR, 2, df));
    units.add(new DateTickUnit(DateTickUnit.YEAR, 5, df));
    units.add(new DateTickUnit(DateTickUnit.YEAR, 10, df));
    units.add(new DateTickUnit(DateTickUnit.YEAR, 25, df));
    units.add(new DateTickUnit(DateTickUnit.YEAR, 50, df));
    units.add(new DateTickUnit(DateTickUnit.YEAR, 100, df));
    return units;
  }

  /**
   * Builds a fill over the bounding box from a style code. "N", null and any unknown code return
   * the color unchanged. The C2D codes run from the color to gray over half the width or height
   * and are cyclic, so for x from 0 to 100 gray peaks at 50 and the color returns at 100. D2CH
   * fades gray to the color over half the width; D2CV does so over the full height. The C2L and
   * L2C codes fade between the color and white across the whole box.
   */
  public Paint getGradientPaint(Color orgPaint, String gs, Rectangle2D bb)
  {
    // The double corners are narrowed to float because the GradientPaint constructors used here
    // take float coordinates.
    float minx = (float)bb.getMinX();
    float miny = (float)bb.getMinY();
    float maxx = (float)bb.getMaxX();
    float maxy = (float)bb.getMaxY();

    if ("N".equals(gs)) {
      return orgPaint;
    }
    if ("C2DH".equals(gs)) {
      return new GradientPaint(minx, miny, orgPaint, minx + (maxx - minx) / 2.0F, miny, Color.GRAY, true);
    }
    if ("C2DV".equals(gs)) {
      return new GradientPaint(minx, miny, orgPaint, minx, miny + (maxy - miny) / 2.0F, Color.GRAY, true);
    }
    if ("D2CH".equals(gs)) {
      return new GradientPaint(minx, miny, Color.GRAY, minx + (maxx - minx) / 2.0F, miny, orgPaint);
    }
    if ("D2CV".equals(gs)) {
      return new GradientPaint(minx, miny, Color.GRAY, minx, maxy, orgPaint);
    }
    if ("C2LH".equals(gs)) {
      return new GradientPaint(minx, miny, orgPaint, maxx, miny, Color.WHITE);
    }
    if ("C2LV".equals(gs)) {
      return new GradientPaint(minx, miny, orgPaint, minx, maxy, Color.WHITE);
    }

    if ("L2CH".equals(gs)) {
      return new GradientPaint(minx, miny, Color.WHITE, maxx, miny, orgPaint);
    }
    if ("L2CV".equals(gs)) {
      return new GradientPaint(minx, miny, Color.WHITE, minx, maxy, orgPaint);
    }

    return orgPaint;
  }
}
