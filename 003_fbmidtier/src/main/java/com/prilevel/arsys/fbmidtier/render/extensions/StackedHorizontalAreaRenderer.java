/*
 * Draws a category dataset as horizontal stacked areas: values extend along the range axis and
 * categories run along the domain axis. Each drawItem call fills one band between the previous
 * column's category middle and this column's, its inner edge at the total of the rows below and
 * its outer edge at that total plus this row's value. Paint and stroke come first from an optional
 * ItemDrawingSupplier, then from the renderer's own settings, and legend items go through
 * LegendItemFactory. When rendering info is collected, each filled band is also registered as an
 * entity with its tool tip and URL.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.StackedAreaRenderer;
import org.jfree.chart.tooltips.CategoryToolTipGenerator;
import org.jfree.chart.urls.CategoryURLGenerator;
import org.jfree.data.CategoryDataset;
import org.jfree.data.Dataset;

public class StackedHorizontalAreaRenderer
        extends StackedAreaRenderer
        implements UsesItemDrawingSupplier, SupportsItemPaintForShape {

    private static final Number ZERO = new Double(0.0);
    /**
     * Optional; while null, every paint and stroke lookup below uses the renderer's own per-series
     * settings.
     */
    private ItemDrawingSupplier mItemDrawingSupplier;

    public StackedHorizontalAreaRenderer() {
        this(null, null);
    }

    public StackedHorizontalAreaRenderer(CategoryToolTipGenerator toolTipGenerator, CategoryURLGenerator urlGenerator) {
        super(toolTipGenerator, urlGenerator);
    }

    public void setItemDrawingSupplier(ItemDrawingSupplier ids) {
        this.mItemDrawingSupplier = ids;
    }

    /**
     * The supplier sees the shape's bounds, so paint can vary with the drawn area; a null answer
     * from it falls back to the renderer's paint. The stroke and outline lookups below follow the
     * same order.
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
        // Delegates so the legend fill uses the same supplier-aware paint as the areas.
        return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
    }

    public void drawItem(Graphics2D g2,
            Rectangle2D dataArea,
            CategoryPlot plot,
            CategoryAxis domainAxis,
            ValueAxis rangeAxis,
            CategoryDataset data,
            int dataset,
            int row,
            int column) {

        // A null value draws nothing and registers no entity for this cell.
        Number value = data.getValue(row, column);
        
        if (value != null) {
            double x1, x0Untranslated, x1Untranslated;
            double previousWidthy0Untranslated;
            x1 = 0.0;
            double y1 = domainAxis.getCategoryMiddle(column, getColumnCount(), dataArea);
            x1Untranslated = value.doubleValue();
            Number previousValue = null;
            double y0 = 0.0;
            previousWidthy0Untranslated = 0.0;
            // The band runs from the previous column's category middle to this one. Example: row 0
            // = {2, 3}, row 1 = {4, 5}; for row 1, column 1 the outer edge goes from 4+2=6 to
            // 5+3=8 and the inner edge from 2 to 3, all in data units before translation.
            if (column != 0) { // if item is not the first one
                previousValue = data.getValue(row, column - 1);
                y0 = domainAxis.getCategoryMiddle(column - 1, getColumnCount(), dataArea);
                previousWidthy0Untranslated = getPreviousWidth(data, row, column - 1);
            }
            // For column 0, y0 stays at Java2D 0 and both start values are zero, so the first and
            // last vertices coincide and the polygon reduces to a triangle. A null value in the
            // previous column is also taken as zero, so the outer edge starts on the stack below.
            if (previousValue == null) {
                previousValue = StackedHorizontalAreaRenderer.ZERO;
            }
            x0Untranslated = previousValue.doubleValue();
            double previousWidthy1Untranslated = getPreviousWidth(data, row, column);
            x0Untranslated += previousWidthy0Untranslated;
            x1Untranslated += previousWidthy1Untranslated;

            double previousWidthy0 = rangeAxis.translateValueToJava2D(previousWidthy0Untranslated, dataArea);
            double previousWidthy1 = rangeAxis.translateValueToJava2D(previousWidthy1Untranslated, dataArea);
            double x0Translated = rangeAxis.translateValueToJava2D(x0Untranslated, dataArea);
            x1 = rangeAxis.translateValueToJava2D(x1Untranslated, dataArea);

            // Vertices trace the outer edge from the previous to the current column, then come
            // back along the inner edge (the top of the rows below), closing the band; coordinates
            // are truncated to int.
            Polygon p = new Polygon();
            p.addPoint((int) x0Translated, (int) y0);
            p.addPoint((int) x1, (int) y1);
            p.addPoint((int) previousWidthy1, (int) y1);
            p.addPoint((int) previousWidthy0, (int) y0);

            // Only a fill is done; the same polygon serves as the hit shape for the entity below.
            g2.setPaint(getItemPaint(data, dataset, row, column, p));
            g2.setStroke(getItemStroke(data, dataset, row, column));
            g2.fill(p);

            // add an entity for the item...
            if (getInfo() != null) {
                EntityCollection entities = getInfo().getEntityCollection();
                Shape shape = p;

                if (entities != null && shape != null) {
                    String tip = null;
                    if (getToolTipGenerator() != null) {
                        tip = getToolTipGenerator().generateToolTip(data, row, column);
                    }

                    String url = null;
                    if (getURLGenerator() != null) {
                        url = getURLGenerator().generateURL(data, row, column);
                    }

                    CategoryItemEntity entity;

                    // The entity records the row, column key and column index so tool tips and
                    // clicks map back to the cell.
                    entity = new CategoryItemEntity(shape, tip, url,
                            row, data.getColumnKey(column), column);

                    entities.addEntity(entity);
                }
            }
        }
    }

    /**
     * Return the cumulative width of the series before the given one
     * for a given category
     */
    protected double getPreviousWidth(CategoryDataset data, int series, int category) {
        // Sums the values of rows 0 to series-1 in the category, skipping nulls; row 0 gets 0.0.
        double result = 0.0;
        for (int i = 0; i < series; i++) {
            Number tmp = data.getValue(i, category);
            if (tmp != null) {
                result += tmp.doubleValue();
            }
        }
        return result;
    }
    
    
}
