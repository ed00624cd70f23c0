/*
 * Builds legend items for XY and category renderers through one shared instance. Each public
 * method picks the plot's primary or secondary dataset, derives the label (series name for XY, row
 * key text for category), then the private overload gathers shape, paint, outline paint and stroke
 * from the renderer. Renderers implementing SupportsItemPaintForShape choose the fill paint for
 * the legend shape themselves.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

import org.jfree.chart.LegendItem;
import org.jfree.chart.renderer.AbstractCategoryItemRenderer;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.AbstractXYItemRenderer;
import org.jfree.data.CategoryDataset;
import org.jfree.data.Dataset;
import org.jfree.data.XYDataset;

public class LegendItemFactory {

  private static final LegendItemFactory MInstance = new LegendItemFactory();

  private LegendItemFactory() {}

  public static LegendItemFactory getInstance() {
      return MInstance;
  }

  public LegendItem createLegendItem(AbstractXYItemRenderer rend, int datasetIndex, int series) {
      // The assert only runs with assertions enabled; otherwise any datasetIndex other than 0
      // takes the secondary dataset.
      assert(rend != null && (datasetIndex == 0 || datasetIndex == 1) && series >= 0);
      XYDataset data;
      if (datasetIndex == 0) {
          data = (XYDataset) rend.getPlot().getDataset();
      }
      else {
          data = (XYDataset) rend.getPlot().getSecondaryDataset();
      }
      String label = data.getSeriesName(series);
      return createLegendItem(label, data, rend, datasetIndex, series);
  }

  public LegendItem createLegendItem(AbstractCategoryItemRenderer rend, int datasetIndex, int series) {
      assert(rend != null && (datasetIndex == 0 || datasetIndex == 1) && series >= 0);
      CategoryDataset data;
      if (datasetIndex == 0) {
          data = (CategoryDataset) rend.getPlot().getDataset();
      }
      else {
          data = (CategoryDataset) rend.getPlot().getSecondaryDataset();
      }
      String label = data.getRowKey(series).toString();
      return createLegendItem(label, (Dataset) data, rend, datasetIndex, series);
  }

  private LegendItem createLegendItem(String label, Dataset data, AbstractRenderer rend, int datasetIndex, int series) {
      Shape shape = rend.getSeriesShape(datasetIndex, series);
      Paint paint;
      if (rend instanceof SupportsItemPaintForShape) {
          // Item index 0 and the legend shape are passed so a renderer's item supplier can pick a
          // paint for the shape's bounds.
          paint = ((SupportsItemPaintForShape) rend).getItemPaint(data, datasetIndex, series, 0, shape);
      }
      else {
          paint = rend.getSeriesPaint(datasetIndex, series);
      }
      String description = label;
      Paint outlinePaint = rend.getSeriesOutlinePaint(datasetIndex, series);
      Stroke stroke = rend.getSeriesStroke(datasetIndex, series);
      return new LegendItem(label, description, shape, paint, outlinePaint, stroke);
  }

}
