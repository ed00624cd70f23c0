package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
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
import org.jfree.chart.renderer.AreaXYRenderer;
import org.jfree.chart.tooltips.XYToolTipGenerator;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.Dataset;
import org.jfree.data.XYDataset;

/**
 * <code>CustomAreaXYRenderer</code>
 * @extend org.jfree.chart.renderer.AreaXYRenderer
 *
 * It is used to draw the area under a line that connects all
 * coordinates.
 * We could have used the AreaXYRenderer class from the JFreeChart
 * framework.  But we need to extend their "getItemPaint()" method, that
 * is called by "drawItem()", in order to support "itemColorSupplier"
 * property.  Hence this custom class.
 */
public class CustomAreaXYRenderer extends AreaXYRenderer
                                  implements UsesItemDrawingSupplier,
                                             SupportsItemPaintForShape {

    /** A temporary line object. */
    private transient Line2D line;

    /** A temporary polygon object. */
    private transient Polygon pArea = null;

    /** our item drawing supplier */
    private ItemDrawingSupplier mItemDrawingSupplier;

    /**
     * The area polygon is kept between drawItem calls: item 0 starts it and the last item fills
     * it. Items of one series must therefore be drawn in order, without another series
     * interleaved.
     */
    public CustomAreaXYRenderer() {
        // 4 = area type
        this(4,
             null,
             null);
    }

    public CustomAreaXYRenderer(int type) {
        this(type, null, null);
    }

    /**
     * Creates a new <code>CustomAreaXYRenderer</code> instance.
     * @param type the type of area chart to draw.
     * @param toolTipGenerator the tool tip generator.
     * @param urlGenerator the URL generator.
     */
    public CustomAreaXYRenderer(int type,
                                XYToolTipGenerator toolTipGenerator,
                                XYURLGenerator urlGenerator) {
        super(type, toolTipGenerator, urlGenerator);
        // One line object is reused for every segment, so no new line is allocated for each item.
        this.line = new Line2D.Double(0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Sets the item drawing supplier.
     *
     * @param ids the new supplier.
     */
    public void setItemDrawingSupplier(ItemDrawingSupplier ids) {
        this.mItemDrawingSupplier = ids;
    }

    /**
     * Overrides the original implementation to support itemDrawingSupplier.
     *
     * @param data  the data.
     * @param dataset  the dataset index.
     * @param row  the row (series).
     * @param col  the column (item).
     * @param bar a bar shape.
     *
     * @return the paint.
     */
    public Paint getItemPaint(Dataset data, int dataset,
                              int row, int col, Shape bar) {
        // A paint from the supplier wins. The per-series paint is used when there is no supplier
        // or it returns null. bar must be non-null whenever a supplier is set, because its bounds
        // are taken.
        if (mItemDrawingSupplier != null) {
            Paint pr = mItemDrawingSupplier.getItemPaint(data, row, col, bar.getBounds());

            if (pr != null) {
                return pr;
            }
        }

        return getItemPaint(dataset, row, col);
    }


    /**
     * Support of itemDrawingSupplier
     */
    public Stroke getItemStroke(Dataset data, int dataset, int row, int col) {
        // Same precedence as getItemPaint: the supplier's stroke first, then the series stroke.
        if (mItemDrawingSupplier != null) {
            Stroke str = mItemDrawingSupplier.getItemStroke(data, row, col);

            if (str != null) {
                return str;
            }
        }

        return getItemStroke(dataset, row, col);
    }

    /**
     * Support of itemDrawingSupplier
     */
    public Stroke getItemOutlineStroke(Dataset data, int dataset, int row, int col) {
        if (mItemDrawingSupplier != null) {
            Stroke str = mItemDrawingSupplier.getItemOutlineStroke(data, row, col);

            if (str != null) {
                return str;
            }
        }

        return getItemOutlineStroke(dataset, row, col);
    }

    /**
     * Support of itemDrawingSupplier
     */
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
     * Returns a legend item for a series.
     *
     * @param datasetIndex the dataset index (zero-based).
     * @param series the series index (zero-based).
     *
     * @return The legend item.
     */
    public LegendItem getLegendItem(int datasetIndex, int series) {
        // Legend items come from the shared factory, so this renderer's legend matches the other
        // chart types.
        return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
    }

    /**
     * Draw a single data item.
     *
     * @param g2  the graphics device.
     * @param dataArea  the data area.
     * @param info  an optional info object that will be populated with entity information.
     * @param plot  the plot area.
     * @param domainAxis  the domain axis.
     * @param rangeAxis  the range axis.
     * @param dataset  the dataset.
     * @param datasetIndex  the dataset index.
     * @param series  the series index (zero-based).
     * @param item  the item index (zero-based).
     * @param crosshairInfo  an object for collecting crosshair information.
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
                         CrosshairInfo crosshairInfo) {

        // The item count is used only to recognise the last item, where the area is closed and
        // filled.
        int itemCount = dataset.getItemCount(series);

        Stroke seriesStroke = getItemStroke(dataset, datasetIndex, series, item);
        g2.setStroke(seriesStroke);

        // get the data point...
        Number x1 = dataset.getXValue(series, item);
        // Unlike the Y value, X is not null-checked, so a null X value throws here.
        double transX1 = domainAxis.translateValueToJava2D(x1.doubleValue(), dataArea);

        // The polygon opens on the baseline, which is the larger of zero and the axis minimum.
        // With an axis minimum of -5 the area rests on 0. With a minimum of 10 it rests on 10, so
        // it never extends below the visible axis.
        if (item == 0) {
            this.pArea = new Polygon();
            double yzero = Math.max(0.0, rangeAxis.getMinimumAxisValue());
            double transY2 = rangeAxis.translateValueToJava2D(yzero, dataArea);
            this.pArea.addPoint((int) transX1, (int) transY2);
        }

        Number y1 = dataset.getYValue(series, item);
        // A null Y adds no point and no line segment. If the last item is null, the area for the
        // series is never filled.
        if (y1 != null) {

            double transY1 = rangeAxis.translateValueToJava2D(y1.doubleValue(), dataArea);
            // The int casts truncate to whole pixels, so the polygon edge can sit up to one pixel
            // off the drawn line.
            this.pArea.addPoint((int) transX1, (int) transY1);

            Shape shape = null;
            if (getPlotShapes()) {
                shape = getItemShape(datasetIndex, series, item);
                shape = createTransformedShape(shape, transX1, transY1);
                g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
                g2.draw(shape);
            }
            else {
                // Shapes are not drawn; a small rectangle still serves as the
                // hotspot for the item entity
                shape = new Rectangle2D.Double(transX1 - 2, transY1 - 2, 4, 4);
            }

            // A segment is drawn only when the previous item has both values, so missing data
            // leaves a gap in the line.
            if (getPlotLines()) {
                if (item > 0) {
                    Number x0 = dataset.getXValue(series, item - 1);
                    Number y0 = dataset.getYValue(series, item - 1);

                    if ((x0 != null) && (y0 != null)) {
                        double transX0 = domainAxis.translateValueToJava2D(x0.doubleValue(), dataArea);
                        double transY0 = rangeAxis.translateValueToJava2D(y0.doubleValue(), dataArea);

                        this.line.setLine(transX0, transY0, transX1, transY1);
                        g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
                        g2.draw(line);
                    }
                }
            }

            // The area is filled once, at the last item, and only when the series has at least two
            // items. A single-item series gets no fill.
            if (getPlotArea() && item > 0 && item == itemCount - 1) {

                double yzero = Math.max(0.0, rangeAxis.getMinimumAxisValue());
                double transY2 = rangeAxis.translateValueToJava2D(yzero, dataArea);

                this.pArea.addPoint((int) transX1, (int) transY2);
                // The paint is looked up for item 0, so the whole area takes one paint, with the
                // polygon as the shape.
                g2.setPaint(getItemPaint(dataset, datasetIndex, series, 0, this.pArea));
                g2.fill(this.pArea);

                if (isOutline()) {
                    g2.setStroke(seriesStroke);
                    g2.setPaint(getItemOutlinePaint(dataset, datasetIndex, series, 0));
                    g2.draw(this.pArea);
                }
            }

            // update the crosshair
            if (plot.isDomainCrosshairLockedOnData()) {
                if (plot.isRangeCrosshairLockedOnData()) {
                    // both axes
                    crosshairInfo.updateCrosshairPoint(x1.doubleValue(), y1.doubleValue());
                }
                else {
                    // just the X value
                    crosshairInfo.updateCrosshairX(x1.doubleValue());
                }
            }
            else {
                if (plot.isRangeCrosshairLockedOnData()) {
                    // just the Y value
                    crosshairInfo.updateCrosshairY(y1.doubleValue());
                }
            }

            // add an item entity, if this information is being collected
            if (getInfo() != null) {
                // The hotspot is either the plotted shape or a 4x4 box centred on the point. An
                // entity is still added when the tooltip or URL is null.
                EntityCollection entities = getInfo().getEntityCollection();
                if (entities != null) {
                    if (shape != null) {
                        String tip = null;
                        if (getToolTipGenerator() != null) {
                            tip = getToolTipGenerator().generateToolTip(dataset, series, item);
                        }
                        String url = null;
                        if (getURLGenerator() != null) {
                            url = getURLGenerator().generateURL(dataset, series, item);
                        }
                        XYItemEntity entity = new XYItemEntity(shape, tip, url, series, item);
                        entities.addEntity(entity);
                    }
                }
            }
        }
    }
}
