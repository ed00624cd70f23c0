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
 * XY area renderer that stacks each series on the sum of the series before it. It keeps state
 * between drawItem calls: the area polygon being built and the points of the current and previous
 * series. Items must therefore be drawn series by series, in order, starting from item 0.
 */
public class CustomStackedAreaXYRenderer extends AreaXYRenderer
	implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
	/**
	 * Reused for every connecting line instead of allocating a new one per item.
	 */
	private transient Line2D line;
	private transient Polygon pArea = null;
	/**
	 * Holds the top-edge points of the series drawn before this one. Popping them traces them in
	 * reverse to form the bottom edge of the current area.
	 */
	private Stack lastSeriesPoints;
	private Stack currentSeriesPoints;
	private ItemDrawingSupplier mItemDrawingSupplier;

    /**
     * Creates a new stacked XY area renderer 
     */
    public CustomStackedAreaXYRenderer() {
        this(4, null, null);
    }

    /**
     * Creates a new stacked XY area renderer.
     *
     * @param type  the plot type.
     */
    public CustomStackedAreaXYRenderer(int type) {
        this(type, null, null);
    }
    /**
     * Creates a new stacked XY area renderer, specifying
     * the type of renderer and the item label and URL generators to use.
     * 
     */
    public CustomStackedAreaXYRenderer(int type, 
                                       XYToolTipGenerator toolTipGenerator,
                                       XYURLGenerator urlGenerator) {
        super(type, toolTipGenerator, urlGenerator);
        this.line = new Line2D.Double(0.0, 0.0, 0.0, 0.0);
		this.pArea = null;
		this.lastSeriesPoints = new Stack();
		this.currentSeriesPoints = new Stack();
    }

	//Services
	public Polygon getSeriesArea() { return pArea; }
	public void setSeriesArea(Polygon area){ pArea = area; }

	public Stack getCurrentSeriesPoints() { return currentSeriesPoints; }
	public void setCurrentSeriesPoints(Stack points){ currentSeriesPoints = points; }
	public Stack getLastSeriesPoints() { return lastSeriesPoints; }
	public void setLastSeriesPoints(Stack points){ lastSeriesPoints = points; }

	// UsesItemDrawingSupplier implementation
	public void setItemDrawingSupplier(ItemDrawingSupplier ids) { mItemDrawingSupplier = ids;	}

	public Paint getItemPaint(Dataset data, int dataset, int row, int col, Shape bar)
	{
		if(mItemDrawingSupplier != null){
			Paint pr = mItemDrawingSupplier.getItemPaint(data, row, col, bar.getBounds());
			if(pr != null)
				return pr;
		}
		return getItemPaint(dataset, row, col);
	}
	
	public Stroke getItemStroke(Dataset data, int dataset, int row, int col)
	{
		if(mItemDrawingSupplier != null){
			Stroke str = mItemDrawingSupplier.getItemStroke(data, row, col);
			if(str != null)
				return str;
		}
		return getItemStroke(dataset, row, col);
	}
	
	public Stroke getItemOutlineStroke(Dataset data, int dataset, int row, int col)
	{
		if(mItemDrawingSupplier != null){
			Stroke str = mItemDrawingSupplier.getItemOutlineStroke(data, row, col);
			if(str != null)
				return str;
		}
		return getItemOutlineStroke(dataset, row, col);
	}

	public Paint getItemOutlinePaint(Dataset data, int dataset, int row, int col)
	{
		if(mItemDrawingSupplier != null){
			Paint olp = mItemDrawingSupplier.getItemOutlinePaint(data, row, col);
			if(olp != null)
				return olp;
		}
		return getItemOutlinePaint(dataset, row, col);
	}
	
	/**
	 * Gets legend item
	 * @return LegendItem
	 */
	public LegendItem getLegendItem(int datasetIndex, int series) 
	{
		return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
	}

    /**
     * Draws a single data item.
     *
     * @param g2  the graphics device.
     * @param dataArea  the area.
     * @param info  the plot rendering info.
     * @param plot  the plot.
     * @param domainAxis  the domain axis.
     * @param rangeAxis  the range axis.
     * @param dataset  the data.
     * @param datasetIndex  the dataset index.
     * @param series  the series index.
     * @param item  the item index.
     * @param crosshairInfo  the crosshair info.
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

        int itemCount = dataset.getItemCount(series);
		// This one stroke is used for the item shape, the connecting line and the area outline.
		Stroke seriesStroke = getItemStroke(dataset, datasetIndex, series, item);
		g2.setStroke(seriesStroke);

        Number x1 = dataset.getXValue(series, item);
        Number y1 = dataset.getYValue(series, item);
		double transX1 = domainAxis.translateValueToJava2D(x1.doubleValue(), dataArea);
        // Sum of the non-null, non-NaN y-values of lower-indexed series at the same item index.
        // The stacking assumes all series share item indexing.
        double ph1 = getPreviousHeight(dataset, series, item);
        
        // on the first item, start a new area polygon at the top of the
        // series below and keep that series' points for closing the area
        if(item == 0)
		{
			setSeriesArea(new Polygon());
			// The previous series' points become the closing path. A fresh stack keeps this
			// series' points separate from them.
			setLastSeriesPoints(getCurrentSeriesPoints());
            setCurrentSeriesPoints(new Stack());
			
			// The polygon's first point sits on the base, the top of the stacked series below, not
			// on this series' value.
			double transY2 = rangeAxis.translateValueToJava2D(ph1, dataArea);
			Point point = new Point((int)transX1, (int)transY2);
			getSeriesArea().addPoint((int)point.getX(), (int)point.getY());
        }

		double transY1 = 0;
		Shape shape = null;
        // A null y adds no point, no shape and no entity. The polygon simply skips that item.
        if(y1 != null)
		{
			// The point is plotted stacked: a y of 3 over a base of 5 is drawn at 8.
			transY1 = rangeAxis.translateValueToJava2D(y1.doubleValue() + ph1, dataArea);
			Point point = new Point((int)transX1, (int)transY1);
			getSeriesArea().addPoint((int)point.getX(), (int)point.getY());
			// Recorded so the next series can close its area along this series' top edge.
			getCurrentSeriesPoints().push(point);
			
			shape = null;
			if(getPlotShapes()){
				shape = getItemShape(datasetIndex, series, item);
				shape = createTransformedShape(shape, transX1, transY1);
				g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
				g2.draw(shape);
			}else
				shape = new Rectangle2D.Double(transX1-2, transY1-2, 4, 4);
				
            if (getPlotLines() && item > 0) { 
                Number x0 = dataset.getXValue(series, item - 1);
                Number y0 = dataset.getYValue(series, item - 1);
                if (y0 != null) {
                    double transX0 = domainAxis.translateValueToJava2D(
                            x0.doubleValue(), dataArea);
                    double transY0 = rangeAxis.translateValueToJava2D(
                            y0.doubleValue() + getPreviousHeight(dataset, series, item - 1), dataArea);
                    this.line.setLine(transX0, transY0, transX1, transY1);
                    g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
                    g2.draw(this.line);
                }
            }
            
			// The area is filled once, on the last item. This happens only if there are at least
			// two items and the last y is non-null.
			if(getPlotArea() && item > 0 && item == itemCount - 1) {
                
				double transY2 = rangeAxis.translateValueToJava2D(ph1, dataArea);
				// Drops down to the base at the last x before tracing back.
				getSeriesArea().addPoint((int)transX1, (int)transY2);

				// close the area along the points of the series below
				if(series != 0){
					// Popping empties the stack, so the previous series' points close one area
					// only. Stack order yields right-to-left traversal.
					Stack points = getLastSeriesPoints();
					while(!points.empty()){
						Point Point1 = (Point)points.pop();
						getSeriesArea().addPoint((int)Point1.getX(), (int)Point1.getY());
					}					
				}
				
                // Item index 0 is passed so the whole area gets one paint, whichever item closes
                // it.
                g2.setPaint(getItemPaint(dataset, datasetIndex, series, 0, pArea));
				g2.fill(pArea);

                if (isOutline()) {
					g2.setStroke(seriesStroke);
					g2.setPaint(getItemOutlinePaint(dataset, datasetIndex, series, 0));
					g2.draw(pArea);
                }
            }        
            
            // The crosshair uses the raw x and y values, not the stacked height.
            if (plot.isDomainCrosshairLockedOnData()) {
                if (plot.isRangeCrosshairLockedOnData()) {
                    // both axes
                    crosshairInfo.updateCrosshairPoint(x1.doubleValue(), 
                            y1.doubleValue());
                } 
                else {
                    // just the domain axis...
                    crosshairInfo.updateCrosshairX(x1.doubleValue());
                }
            }
            else {
                if (plot.isRangeCrosshairLockedOnData()) {
                    // just the range axis...
                    crosshairInfo.updateCrosshairY(y1.doubleValue());
                }
            }
                
            // add an entity for the item...
            if (getInfo() != null) {
                EntityCollection entities = getInfo().getEntityCollection();
                if (entities != null && shape != null) {
                    String tip = null;
                    if (getToolTipGenerator() != null) {
                        tip = getToolTipGenerator().generateToolTip(dataset, 
                                series, item);
                    }
                    String url = null;
                    if (getURLGenerator() != null) {
                        url = getURLGenerator().generateURL(dataset, series, 
                                item);
                    }
                    XYItemEntity entity = new XYItemEntity(shape, tip, url, 
                            series, item);
                    entities.addEntity(entity);
                }
            }
        
        }           

    }

    /**
     * Returns the "previous height" (sum of the y-values in the specified
     * dataset for the given item, excluding the series being plotted) for the
     * item.
     * 
     * @param dataset  the dataset.
     * @param series  the series.
     * @param index  the index (zero-based).
     * 
     * @return The previous height.
     */
    protected double getPreviousHeight(XYDataset dataset, int series, 
                                       int index) {
        // Null and NaN values count as zero, so a single gap does not turn the base of every
        // series above into NaN.
        double result = 0.0;
        for (int i = 0; i < series; i++) {
            Number n = dataset.getYValue(i, index);
            if (n != null) {
            	double d = n.doubleValue();
            	if (!Double.isNaN(d)) {
            		result = result + d;
            	}
            }
        }
        return result;
    }

		
}
