/*
 * Draws one XY data item at a time, as a line segment from the previous item, a marker shape, or
 * both, as getPlotLines() and getPlotShapes() allow. It also records a clickable entity for the
 * item. Each item's paint and stroke come from the overloads that take the dataset; these ask the
 * item drawing supplier first and fall back to the per-series values. drawItem maps the item's X
 * through the domain axis and Y through the range axis, and reuses the single line field for the
 * segment. Entities are collected only when the ChartRenderingInfo passed in carries an entity
 * collection.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.CrosshairInfo;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.StandardXYItemRenderer;
import org.jfree.chart.tooltips.StandardXYToolTipGenerator;
import org.jfree.data.XYDataset;

/**
 * Line and shape renderer for a horizontal domain axis; VerticalXYItemRenderer is its sideways
 * twin. Lines and shapes take the item paint and stroke of the ItemDrawingSupplier when one is
 * set, otherwise the series settings. A null Y value is drawn at zero.
 */
public class CustomXYItemRenderer extends StandardXYItemRenderer implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
    /**
     * Reused for every segment through setLine, so no Line2D is created per item.
     */
    protected transient Line2D line = new Line2D.Double(0, 0, 0, 0);
    private ItemDrawingSupplier mItemDrawingSupplier;

    /**
     * The type is handed to the superclass unchanged.
     */
    public CustomXYItemRenderer(int type)
    {
        // Every instance gets a standard XY tool tip generator and no URL generator.
        super(type, new StandardXYToolTipGenerator(), null);
    }

    public void setItemDrawingSupplier(ItemDrawingSupplier ids)
    {
        mItemDrawingSupplier = ids;
    }

    public Paint getItemPaint(org.jfree.data.Dataset data, int dataset, int row, int col, Shape bar)
    {
        if (mItemDrawingSupplier != null)
        {
            // The supplier sees the shape's bounding box; a null answer leaves the choice to the
            // series paint.
            Paint pr = mItemDrawingSupplier.getItemPaint(data, row, col, bar.getBounds2D());
            if (pr != null)
            {
                return pr;
            }
        }
        return getItemPaint(dataset, row, col);
    }

    /**
     * Same precedence as getItemPaint: a non-null stroke from the supplier wins, otherwise the
     * series stroke by dataset index and series.
     */
    public Stroke getItemStroke(org.jfree.data.Dataset data, int dataset, int row, int col)
    {
        if (mItemDrawingSupplier != null)
        {
            Stroke str = mItemDrawingSupplier.getItemStroke(data, row, col);
            if (str != null)
            {
                return str;
            }
        }
        return getItemStroke(dataset, row, col);
    }

    public LegendItem getLegendItem(int datasetIndex, int series)
    {
        return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
    }

    /**
     * Used wherever a Y value is null, so the point and the segments touching it are placed at
     * value zero.
     */
    private static final Integer ZERO = Integer.valueOf("0");

    public void drawItem(Graphics2D g2,
                         Rectangle2D dataArea,
                         ChartRenderingInfo info,
                         XYPlot plot,
                         ValueAxis domainAxis,
                         ValueAxis rangeAxis,
                         XYDataset dataset,
                         int datasetIndex,
                         int series,
                         int item,
                         CrosshairInfo crosshairInfo)
    {
        Shape entityArea = null;
        // The stroke is set once per item and applies to both the segment and an outlined shape.
        g2.setStroke(getItemStroke(dataset, datasetIndex, series, item));

        Number y1n = dataset.getYValue(series, item);
        // The pixel position of this item: X on the domain axis, Y on the range axis, both within
        // dataArea.
        double transX1 = domainAxis.translateValueToJava2D(dataset.getXValue(series, item).doubleValue(), dataArea);
        double transY1 = rangeAxis.translateValueToJava2D((y1n == null ? ZERO : y1n).doubleValue(), dataArea);

        // each item draws the line from the previous item to itself
        if (getPlotLines() && item > 0)
        {
            // The previous item's Y follows the same null-to-zero rule, so a null between real
            // values pulls the line down to zero on both sides.
            Number y0n = dataset.getYValue(series, item - 1);
            double transX0 = domainAxis.translateValueToJava2D(dataset.getXValue(series, item - 1).doubleValue(), dataArea);
            double transY0 = rangeAxis.translateValueToJava2D((y0n == null ? ZERO : y0n).doubleValue(), dataArea);

            line.setLine(transX0, transY0, transX1, transY1);
            // A segment that misses the data area entirely is not drawn.
            if (line.intersects(dataArea))
            {
                // The segment's paint is asked for with its integer bounds, the box spanning both
                // end points.
                g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, line.getBounds()));
                g2.draw(line);
            }
        }

        if (getPlotShapes())
        {
            // The series shape is moved so that it is centred on the item's pixel position.
            Shape shape = createTransformedShape(getItemShape(datasetIndex, series, item), transX1, transY1);
            if (shape.intersects(dataArea))
            {
                g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
                // isShapeFilled decides, per item, whether the shape is filled or only outlined.
                if (isShapeFilled(plot, series, item, transX1, transY1))
                {
                    g2.fill(shape);
                }
                else
                {
                    g2.draw(shape);
                }
            }
            // The shape becomes the entity area even when it lies outside the data area and was
            // not drawn.
            entityArea = shape;
        }

        // Without rendering info, or without a collection in it, no entity is built.
        EntityCollection entities = info == null ? null : info.getEntityCollection();
        if (entities != null)
        {
            if (entityArea == null)
            {
                // Without shapes, the entity is a 4x4 pixel square centred on the point: for (100,
                // 50) it covers 98 to 102 by 48 to 52.
                entityArea = new Rectangle2D.Double(transX1 - 2, transY1 - 2, 4, 4);
            }
            String tip = null;
            if (getToolTipGenerator() != null)
            {
                tip = getToolTipGenerator().generateToolTip(dataset, series, item);
            }
            String url = null;
            if (getURLGenerator() != null)
            {
                url = getURLGenerator().generateURL(dataset, series, item);
            }
            // The entity records series and item index, so a click can be traced back to the data
            // point.
            entities.addEntity(new XYItemEntity(entityArea, tip, url, series, item));
        }
    }
}
