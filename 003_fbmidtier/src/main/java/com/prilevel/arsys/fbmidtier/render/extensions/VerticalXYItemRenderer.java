/*
 * Draws an XY series with the axes swapped, so each point's range-axis translation becomes the
 * horizontal screen coordinate and its domain-axis translation the vertical one. Paints and
 * strokes come first from an optional ItemDrawingSupplier set through setItemDrawingSupplier. When
 * the supplier is absent or returns null, the superclass's per-series values are used instead.
 * drawItem is called once per item: it may join the point to the previous item, draws the item's
 * shape or image, records a hit-area entity with tooltip and URL, and updates the crosshair with
 * the same swapped coordinates. Legend items are built by LegendItemFactory.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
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
import org.jfree.chart.tooltips.XYToolTipGenerator;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.XYDataset;

public class VerticalXYItemRenderer extends StandardXYItemRenderer implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
    /**
     * A single segment object reused for every connecting line that drawItem draws, instead of
     * allocating one per segment.
     */
    protected transient Line2D line = new Line2D.Double(0, 0, 0, 0);
    /**
     * Optional; while it is null, every paint and stroke lookup goes straight to the superclass
     * values.
     */
    private ItemDrawingSupplier mItemDrawingSupplier;

    /**
     * Starts in the superclass's LINES mode with a standard tooltip generator and, through the
     * two-argument constructor, no URL generator.
     */
    public VerticalXYItemRenderer()
    {
        this(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
    }

    public VerticalXYItemRenderer(int type)
    {
        this(type, new StandardXYToolTipGenerator(), null);
    }

    public VerticalXYItemRenderer(int type, XYToolTipGenerator toolTipGenerator)
    {
        this(type, toolTipGenerator, null);
    }

    public VerticalXYItemRenderer(int type, XYToolTipGenerator toolTipGenerator, XYURLGenerator urlGenerator)
    {
        super(type, toolTipGenerator, urlGenerator);
    }

    /**
     * Every lookup reads this field at draw time, so a new supplier takes effect from the next
     * drawItem call.
     */
    public void setItemDrawingSupplier(ItemDrawingSupplier ids)
    {
        mItemDrawingSupplier = ids;
    }

    /**
     * The supplier is given the bounds of the shape being painted, so its colour can depend on the
     * drawn region. The dataset index is used only in the fallback. For example, if the supplier
     * returns null for row 2 and col 5, the series paint from getItemPaint(dataset, 2, 5) is used.
     * bar is only dereferenced when a supplier is set.
     */
    public Paint getItemPaint(org.jfree.data.Dataset data, int dataset, int row, int col, Shape bar)
    {
        if (mItemDrawingSupplier != null)
        {
            Paint pr = mItemDrawingSupplier.getItemPaint(data, row, col, bar.getBounds2D());
            if (pr != null)
            {
                return pr;
            }
        }
        return getItemPaint(dataset, row, col);
    }

    /**
     * Same supplier-then-superclass order as getItemPaint, but with no shape bounds.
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

    public Stroke getItemOutlineStroke(org.jfree.data.Dataset data, int dataset, int row, int col)
    {
        if (mItemDrawingSupplier != null)
        {
            Stroke str = mItemDrawingSupplier.getItemOutlineStroke(data, row, col);
            if (str != null)
            {
                return str;
            }
        }
        return getItemOutlineStroke(dataset, row, col);
    }

    public Paint getItemOutlinePaint(org.jfree.data.Dataset data, int dataset, int row, int col)
    {
        if (mItemDrawingSupplier != null)
        {
            Paint olp = mItemDrawingSupplier.getItemOutlinePaint(data, row, col);
            if (olp != null)
            {
                return olp;
            }
        }
        return getItemOutlinePaint(dataset, row, col);
    }

    /**
     * Legend creation is handed to the LegendItemFactory singleton, with this renderer passed in
     * so the factory can query it.
     */
    public LegendItem getLegendItem(int datasetIndex, int series)
    {
        return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
    }

    /**
     * Stands in for a missing Y value, so the point is drawn at zero instead of being skipped; X
     * values are used as given.
     */
    private static final Integer ZERO = Integer.valueOf("0");

    /**
     * Entity areas and crosshair updates use the same swapped screen coordinates as the drawing,
     * so hit-testing matches what is shown.
     */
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
        // Stays null unless a shape or image is drawn; a 4x4 square around the point is then used
        // as the entity area.
        Shape entityArea = null;
        EntityCollection entities = null;
        if (info != null)
        {
            entities = info.getEntityCollection();
        }

        // Set once per item, so both the connecting line and any outlined shape use this stroke.
        Stroke seriesStroke = getItemStroke(dataset, datasetIndex, series, item);
        g2.setStroke(seriesStroke);

        Number x1n = dataset.getXValue(series, item);
        Number y1n = dataset.getYValue(series, item);
        if (y1n == null)
        {
            y1n = ZERO;
        }
        double x1 = x1n.doubleValue();
        double y1 = y1n.doubleValue();

        // transX1 and transY1 are later used as the vertical and horizontal pixel positions
        // respectively.
        double transX1 = domainAxis.translateValueToJava2D(x1, dataArea);
        double transY1 = rangeAxis.translateValueToJava2D(y1, dataArea);

        // the axes are swapped: the Y translation is drawn horizontally, the X translation vertically
        if (getPlotLines())
        {
            // The first item has no predecessor, so only its shape or image can be drawn.
            if (item > 0)
            {
                Number x0n = dataset.getXValue(series, (item - 1));
                Number y0n = dataset.getYValue(series, (item - 1));
                if (y0n == null)
                {
                    y0n = ZERO;
                }
                double x0 = x0n.doubleValue();
                double y0 = y0n.doubleValue();

                boolean drawLine = true;
                if (this.getPlotDiscontinuous())
                {
                    // only draw a line if the gap between the current point and
                    // the previous point is less than the threshold
                    int numX = dataset.getItemCount(series);

                    double minX = dataset.getXValue(series, 0).doubleValue();
                    double maxX = dataset.getXValue(series, numX - 1).doubleValue();
                    // Example: 10 items with X from 0 to 90 give (90-0)/10 = 9 per step; with a
                    // gap threshold of 2 the limit is 18, so a step of 10 is joined and a step of
                    // 20 is not. The divisor is the item count, not the number of steps.
                    drawLine = ((x1 - x0) <= (((maxX - minX) / numX) * this.getGapThreshold()));
                }

                if (drawLine)
                {
                    double transX0 = domainAxis.translateValueToJava2D(x0, dataArea);
                    double transY0 = rangeAxis.translateValueToJava2D(y0, dataArea);

                    // The range value goes first as the x coordinate, which is what turns the
                    // series on its side.
                    line.setLine(transY0, transX0, transY1, transX1);

                    // Segments that miss the data area entirely are skipped, with no clipping done
                    // here.
                    if (line.intersects(dataArea))
                    {
                        // The segment's bounding rectangle is passed so a supplier can paint by
                        // region.
                        g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, line.getBounds()));
                        g2.draw(line);
                    }
                }
            }
        }

        if (getPlotShapes())
        {

            Shape shape = getItemShape(datasetIndex, series, item);
            // The item shape is moved onto the swapped point.
            shape = createTransformedShape(shape, transY1, transX1);

            if (shape.intersects(dataArea))
            {
                // Both branches take the same paint; the fill flag only chooses between fill and
                // draw.
                if (isShapeFilled(plot, series, item, transY1, transX1))
                {

                    g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
                    g2.fill(shape);
                }
                else
                {
                    g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
                    g2.draw(shape);
                }
            }
            // Assigned even when the shape lies outside the data area, so an entity is still
            // recorded for the item.
            entityArea = shape;
        }
        if (this.getPlotImages())
        {
            Image image = getImage(plot, series, item, transY1, transX1);
            if (image != null)
            {
                Point hotspot = getImageHotspot(plot, series, item, transY1, transX1, image);
                // The hotspot offset is subtracted so the image's hotspot, not its corner, lands
                // on the point; the image bounds then replace the shape as the entity area.
                g2.drawImage(image, (int) (transY1 - hotspot.getX()), (int) (transX1 - hotspot.getY()), null);
                entityArea = new Rectangle2D.Double(transY1 - hotspot.getX(), transX1 - hotspot.getY(), image.getWidth(null), image.getHeight(null));
            }
        }

        // Entities are only collected when the caller passed a ChartRenderingInfo.
        if (entities != null)
        {
            if (entityArea == null)
            {
                entityArea = new Rectangle2D.Double(
                                                    transY1 - 2,
                                                    transX1 - 2,
                                                    4, 4);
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
            XYItemEntity entity = new XYItemEntity(entityArea, tip, url, series, item);
            entities.addEntity(entity);
        }

        // Crosshair values are swapped to match the drawing: y1 is given as the X crosshair and x1
        // as the Y. crosshairInfo is dereferenced whenever either lock is on.
        if (plot.isDomainCrosshairLockedOnData())
        {
            if (plot.isRangeCrosshairLockedOnData())
            {
                // both axes
                crosshairInfo.updateCrosshairPoint(y1, x1);
            }
            else
            {
                // just the domain axis...
                crosshairInfo.updateCrosshairX(y1);
            }
        }
        else
        {
            if (plot.isRangeCrosshairLockedOnData())
            {
                // just the range axis...
                crosshairInfo.updateCrosshairY(x1);
            }
        }

    }

}
