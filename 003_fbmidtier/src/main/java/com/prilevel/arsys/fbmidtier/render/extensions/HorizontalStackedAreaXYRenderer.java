package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Stack;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.CrosshairInfo;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AreaXYRenderer;
import org.jfree.chart.tooltips.XYToolTipGenerator;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.Dataset;
import org.jfree.data.XYDataset;

/**
 * Draws the series of an {@link XYPlot} as horizontally stacked areas, where
 * the y values of the dataset run along the range axis and each series is
 * stacked on top of the previous ones.
 */
public class HorizontalStackedAreaXYRenderer extends AreaXYRenderer implements
    UsesItemDrawingSupplier, SupportsItemPaintForShape {

  /**
   * Reused for every connecting line segment, so drawing an item creates no new Line2D.
   */
  private transient Line2D line;
  /**
   * Polygon for the series being drawn. It is replaced at item 0 and filled at the series' last
   * item.
   */
  private transient java.awt.Polygon pArea = null;

  /**
   * Holds the previous series' stacked points in push order. Popping them closes the current area
   * along that series' top edge, which leaves this stack empty.
   */
  private Stack lastSeriesPoints; //Stack of Java2d points
  /**
   * Collects this series' stacked points as they are drawn. It becomes lastSeriesPoints when the
   * next series starts at item 0.
   */
  private Stack currentSeriesPoints; //Stack of JFC points in current Series

  private ItemDrawingSupplier mItemDrawingSupplier;

  /**
   * Creates a new instance of <code>HorizontalStackedAreaXYRenderer</code>.
   */
  public HorizontalStackedAreaXYRenderer() {
    this(4, null, null);
  }

  /**
   * Creates a new instance of <code>HorizontalStackedAreaXYRenderer</code>.
   *
   * @param type  the type.
   */
  public HorizontalStackedAreaXYRenderer(int type) {
    this(type, null, null);
  }

  /**
   * Creates a new instance of <code>HorizontalStackedAreaXYRenderer</code> that
   * shows tool tips for each item in a series.
   *
   * @param type  the type.
   * @param toolTipGenerator  the tool tip generator.
   * @param urlGenerator  the URL generator.
   */
  public HorizontalStackedAreaXYRenderer(int type,
                                             XYToolTipGenerator toolTipGenerator,
                                             XYURLGenerator urlGenerator) {
      super(type, toolTipGenerator, urlGenerator);
      line = new Line2D.Double(0.0, 0.0, 0.0, 0.0);
      this.pArea = (java.awt.Polygon) null;
      this.lastSeriesPoints = new Stack();
      this.currentSeriesPoints = new Stack();
  }

  public Polygon getSeriesArea() {
    return pArea;
  }

  public void setSeriesArea(Polygon area) {
    this.pArea = area;
  }

  public Stack getCurrentSeriesPoints() {
    return currentSeriesPoints;
  }

  public void setCurrentSeriesPoints(Stack points) {
    this.currentSeriesPoints = points;
  }

  public Stack getLastSeriesPoints() {
    return lastSeriesPoints;
  }

  public void setLastSeriesPoints(Stack points) {
    this.lastSeriesPoints = points;
  }

  /**
   * Initialises the renderer.
   *
   * @param g2  the graphics device.
   * @param dataArea  the area inside the axes.
   * @param plot  the plot.
   * @param data  the data.
   * @param info  an optional info collection object to return data back to
   *              the caller.
   */
  public void initialise(Graphics2D g2,
                         Rectangle2D dataArea,
                         XYPlot plot,
                         XYDataset data,
                         ChartRenderingInfo info) {

    super.initialise(g2, dataArea, plot, data, info);

    plot.getRangeAxis();

  }

  public void setItemDrawingSupplier(ItemDrawingSupplier ids) {
      this.mItemDrawingSupplier = ids;
  }

  /**
   * Supplier paint wins when a supplier is set and returns non-null; otherwise the renderer's
   * paint for row in the given dataset is used. bar must be non-null while a supplier is set,
   * since its bounds are passed on.
   */
  public Paint getItemPaint(Dataset data, int dataset, int row, int col, Shape bar) {
      if (mItemDrawingSupplier != null) {
          Paint pr = mItemDrawingSupplier.getItemPaint(data, row, col, bar.getBounds2D());
          if (pr != null) {
              return pr;
          }
      }
      return getItemPaint(dataset, row, col);
  }

  /**
   * Same fallback order as getItemPaint: supplier first, then the renderer's own stroke.
   */
  public Stroke getItemStroke(Dataset data, int dataset, int row, int col) {
      if (mItemDrawingSupplier != null) {
          Stroke str = mItemDrawingSupplier.getItemStroke(data, row, col);
          if (str != null) {
              return str;
          }
      }
      return getItemStroke(dataset, row, col);
  }

  public Stroke getItemOutlineStroke(Dataset data, int dataset, int row, int col) {
      if (mItemDrawingSupplier != null) {
          Stroke str = mItemDrawingSupplier.getItemOutlineStroke(data, row, col);
          if (str != null) {
              return str;
          }
      }
      return getItemOutlineStroke(dataset, row, col);
  }

  public Paint getItemOutlinePaint(Dataset data, int dataset, int row, int col) {
      if (mItemDrawingSupplier != null) {
          Paint olp = mItemDrawingSupplier.getItemOutlinePaint(data, row, col);
          if (olp != null) {
              return olp;
          }
      }
      return getItemOutlinePaint(dataset, row, col);
  }

  /**
   * Creates a flavor of LegendItem to be displayed in charts that use
   * this renderer.
   */
  public LegendItem getLegendItem(int datasetIndex, int series) {
      return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
  }


  /**
   * Draws the visual representation of a single data item.
   *
   * @param g2  the graphics device.
   * @param dataArea  the area within which the data is being drawn.
   * @param info  collects chart rendering information for return to caller.
   * @param plot  the plot (can be used to obtain standard color information
   *              etc).
   * @param domainAxis  the domain axis.
   * @param rangeAxis  the range axis.
   * @param dataset  the dataset.
   * @param series  the series index (zero-based).
   * @param item  the item index (zero-based).
   * @param ci  crosshair information for the plot.
   */
  public void drawItem(Graphics2D g2,
                       Rectangle2D dataArea,
                       ChartRenderingInfo info,
                       XYPlot plot,
                       ValueAxis domainAxis,
                       ValueAxis rangeAxis,
                       XYDataset dataset,
                       int datasetIndex,
                       int series, int item,
                       CrosshairInfo ci) {

      final int itemCount = dataset.getItemCount(series);

      Stroke seriesStroke = getItemStroke(dataset, datasetIndex, series, item);
      g2.setStroke(seriesStroke);

      // Horizontal orientation: the dataset's y value becomes the horizontal position on the range
      // axis, and its x value the vertical position on the domain axis.
      final Number x1 = dataset.getYValue(series, item);
      final Number y1 = dataset.getXValue(series, item);
      final double transY1 = domainAxis.translateValueToJava2D(y1.doubleValue(), dataArea);
      // Stack base for this item is the sum of earlier series' values at the same index. For
      // example, earlier values 5 and 3 give 8, so a value of 2 is drawn at 10. Every earlier
      // series is assumed to have at least item + 1 items.
      final double ph1 = getPreviousHeight(dataset, series, item);

      double transX2;

      // Relies on items arriving in order from 0 within each series, and on series arriving in
      // ascending order. The previous series' points are carried over here before a fresh stack is
      // started.
      if (item == 0) {
          // create a new series (a polygon)
          setSeriesArea(new Polygon());
          setLastSeriesPoints(getCurrentSeriesPoints());
          setCurrentSeriesPoints(new Stack());
          transX2 = rangeAxis.translateValueToJava2D(ph1, dataArea);
          // The first vertex sits on the stack base, so the area starts at the top edge of the
          // series below, or at value 0 for series 0.
          this.getSeriesArea().addPoint((int) transX2, (int) transY1);
      }

      // A null value adds no vertex and no stored point. If the last item is null, the series area
      // is not filled.
      if (x1 != null) {
          final double transX1 = rangeAxis.translateValueToJava2D(x1.doubleValue() + ph1, dataArea);
          final java.awt.Point point = new java.awt.Point((int) transX1, (int) transY1);
          this.getSeriesArea().addPoint((int) point.getX(), (int) point.getY());
          this.getCurrentSeriesPoints().push(point);

          Shape shape = null;
          if (getPlotShapes()) {
              shape = getItemShape(datasetIndex, series, item);
              shape = createTransformedShape(shape, transX1, transY1);
              g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
              g2.draw(shape);
          }
          else {
              // Without plotted shapes, a 4 by 4 square centred on the point serves only as the
              // hit area for the item entity.
              shape = new Rectangle2D.Double(transX1 - 2, transY1 - 2, 4, 4);
          }

          // Joins the previous item to this one, both at their stacked positions.
          if (getPlotLines() && item > 0 && dataset.getYValue(series, item - 1) != null) {
              final Number y0 = dataset.getXValue(series, item - 1);
              final Number x0 = dataset.getYValue(series, item - 1);
              final double ph0 = getPreviousHeight(dataset, series, item - 1);
              final double transY0 = domainAxis.translateValueToJava2D(y0.doubleValue(), dataArea);
              final double transX0 = rangeAxis.translateValueToJava2D(x0.doubleValue() + ph0, dataArea);
              this.line.setLine(transX0, transY0, transX1, transY1);
              g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
              g2.draw(line);
          }

          // check if the area base is to be filled, are we at the last data
          // point for the series
          if (getPlotArea() && item > 0 && item == itemCount - 1) {
              transX2 = rangeAxis.translateValueToJava2D(ph1, dataArea);
              // Closing vertex back on the stack base, at the last item's vertical position.
              this.getSeriesArea().addPoint((int) transX2, (int) transY1);

              // if series is not the first one, close the area along the
              // points of the previous series
              if (series != 0) {
                  // Popping runs from the previous series' last point to its first, tracing its
                  // edge back toward the starting vertex.
                  Stack points = this.getLastSeriesPoints();
                  while (!points.empty()) {
                      Point Point1 = (Point) points.pop();
                      this.getSeriesArea().addPoint((int) Point1.getX(), (int) Point1.getY());
                  }
              }

              // fills the area, and paint the border
              g2.setPaint(getItemPaint(dataset, datasetIndex, series, 0, this.pArea));
              g2.fill(this.pArea);
              if (isOutline()) {
                  // The outline uses the last item's stroke and paint.
                  g2.setStroke(getItemOutlineStroke(dataset, datasetIndex, series, item));
                  g2.setPaint(getItemOutlinePaint(dataset, datasetIndex, series, item));
                  g2.draw(this.pArea);
              }
          }

          // Update crosshair point
          if (plot.isDomainCrosshairLockedOnData()) {
              if (plot.isRangeCrosshairLockedOnData()) {
                  // both axes
                  ci.updateCrosshairPoint(x1.doubleValue(), y1.doubleValue());
              }
              else {
                  // just the domain axis...
                  ci.updateCrosshairX(x1.doubleValue());
              }
          }
          else {
              if (plot.isRangeCrosshairLockedOnData()) {
                  // just the range axis...
                  ci.updateCrosshairY(y1.doubleValue());
              }
          }

          // add an entity for the item...
          if (getInfo() != null) {
              final EntityCollection entities = getInfo().getEntityCollection();
              // shape is always set at this point, since both branches above assign it.
              if (entities != null && shape != null) {
                  String tip = null;
                  if (getToolTipGenerator() != null) {
                      tip = getToolTipGenerator().generateToolTip(dataset, series, item);
                  }
                  String url = null;
                  if (getURLGenerator() != null) {
                      url = getURLGenerator().generateURL(dataset, series, item);
                  }
                  final XYItemEntity entity = new XYItemEntity(shape, tip, url, series, item);
                  entities.addEntity(entity);
              }
          }
      }
  }

  /**
   * Sums the y values of series 0 to series - 1 at index, skipping null and NaN values. Series 0
   * therefore gets 0.0, and values 2, NaN, 5 give 7.
   */
  protected double getPreviousHeight(XYDataset dataset, int series, int index) {
      double result = 0.0;
      for (int i = 0; i < series; i++) {
          Number num = dataset.getYValue(i, index);
          if (num != null) {
              double value = num.doubleValue();
              if (!Double.isNaN(value)) {
                  result += num.doubleValue();
              }
          }
      }
      return result;
  }

}
