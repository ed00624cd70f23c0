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
 * XY area renderer drawn sideways. X values set the vertical position on the domain axis and Y
 * values set the horizontal extent on the range axis. One polygon is built up across a series'
 * items and filled at its last item.
 */
public class HorizontalAreaXYRenderer
        extends AreaXYRenderer
        implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
    /////////////////////////////////////////
    //////////////// FIELDS /////////////////
    /////////////////////////////////////////

	/** For drawing the lines in xy plots */
	private transient Line2D line;

	/** For drawing the area */
     private transient Polygon pArea = null;

	private ItemDrawingSupplier mItemDrawingSupplier;

    /////////////////////////////////////////
    /////////// INITIALIZATION //////////////
    /////////////////////////////////////////

	/**
	 * Creates a new renderer.
	 */
	public HorizontalAreaXYRenderer()
	{
	    this(4, null, null);
    }
    
	/**
	 * Creates a new renderer of the specified type.
	 *
	 * @param type  the type (area, stacked area or line).
	 */
	public HorizontalAreaXYRenderer(int type)
	{
	    this(type, null, null);
    }

	/**
	 * Constructs a new renderer.
	 *
	 * @param type  the type (area, stacked area or line).
	 * @param toolTipGenerator the tool tip generator to use (null allowed).
	 * @param urlGenerator  the URL generator to use (null allowed).
	 */
	public HorizontalAreaXYRenderer(int type,
	                                XYToolTipGenerator toolTipGenerator,
	                                XYURLGenerator urlGenerator)
	{
		super(type, toolTipGenerator, urlGenerator);
		// Created once and reused for every connecting line segment.
		line = new Line2D.Double(0.0f, 0.0f, 0.0f, 0.0f);
	}

	@Override
	public void initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot,
						   XYDataset data, ChartRenderingInfo info) {

		super.initialise(g2, dataArea, plot, data, info);
	    plot.getRangeAxis();
	}


	/**
	 * Sets the drawing supplier
	 */
	@Override
	public void setItemDrawingSupplier(ItemDrawingSupplier ids)
	{
	    mItemDrawingSupplier = ids;
    }

	/**
	* Returns the paint to apply for an item.
	*
	* @param dataset  the index of the series (0-based).
	* @param row   the row index (0-based) for the series.
	* @param col   column (required for compatibility with XYItemRenderer)
	*
	* @return the item paint.
	*/
	@Override
	public Paint getItemPaint(Dataset data, int dataset, int row, int col, Shape bar)
	{
		if(mItemDrawingSupplier != null)
		{
			Paint pr = mItemDrawingSupplier.getItemPaint(data, row, col, bar.getBounds2D());
			if(pr != null) { return pr; }
		}

		return getItemPaint(dataset, row, col);
	}

	/**
	 * Returns the stroke to apply for an item.
	 *
	 * @param dataset  the index of the series (0-based).
	 * @param row   the row index (0-based) for the series.
	 * @param col   the column index (0-based) for the series.
	 *
	 * @return the item stroke.
	 */
	public Stroke getItemStroke(Dataset data, int dataset, int row, int col)
	{
		if(mItemDrawingSupplier != null)
		{
			Stroke str = mItemDrawingSupplier.getItemStroke(data, row, col);

			if(str != null)
			{
				return str;
			}
		}

	    return getItemStroke(dataset, row, col);
	}

	/**
	 * Returns the stroke to apply for the outline of an item.
	 *
	 * @param dataset  the index of the series (0-based).
	 * @param row   the row index (0-based) for the series.
	 * @param col   the column index (0-based) for the series.
	 *
	 * @return the item outline stroke.
	 */
	public Stroke getItemOutlineStroke(Dataset data, int dataset, int row, int col)
	{
		if(mItemDrawingSupplier != null)
		{
			Stroke str = mItemDrawingSupplier.getItemOutlineStroke(data, row, col);
			if(str != null)
			{
				return str;
			}
		}

	    return getItemOutlineStroke(dataset, row, col);
	}

	/**
	 * Returns the paint to apply for the outline of an item.
	 *
	 * @param dataset  the index of the series (0-based).
	 * @param row   the row index (0-based) for the series.
	 * @param col   the column index (0-based) for the series.
	 *
	 * @return the item outline paint.
	 */
	public Paint getItemOutlinePaint(Dataset data, int dataset, int row, int col)
	{
		if(mItemDrawingSupplier != null)
		{
			Paint olp = mItemDrawingSupplier.getItemOutlinePaint(data, row, col);

			if(olp != null)
			{
				return olp;
			}
		}

	    return getItemOutlinePaint(dataset, row, col);
	}

    /**
     * Returns a legend item that is customized for the series.
     *
     * @param datasetIndex  the dataset index.
     * @param series   the series index (zero-based).
     *
     * @return the legend item, or <code>null</code>.
     */
	public LegendItem getLegendItem(int datasetIndex, int series)
	{
	    return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
	}

	/**
	 * Draw the item.  This overrides AreaXYRenderer's method so that
	 * the data is drawn horizontally instead of vertically.  Assumes
	 * the range axis is on the bottom and horizontal.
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

	    Stroke seriesStroke = getItemStroke(dataset, datasetIndex, series, item);
	    g2.setStroke(seriesStroke);

	    Number y1 = dataset.getXValue(series, item);
	    double transY1 = domainAxis.translateValueToJava2D(
	      y1.doubleValue(), dataArea);

	    // The first item opens the polygon on the base line (zero, or the axis minimum if that is
	    // higher), level with the item's vertical position.
	    if (item == 0) {
	    	// start a new area polygon at the range zero line
	    	pArea = new Polygon();

	    	double xzero = Math.max(0.0, rangeAxis.getMinimumAxisValue());
	    	double transX2 = rangeAxis.translateValueToJava2D(xzero, dataArea) ;
	    	pArea.addPoint((int) transX2,(int) transY1);

	    }

	    Number x1 = dataset.getYValue(series, item);
	    // A null Y value adds no point, no marker and no entity for this item.
	    if (x1 != null) {
	      double transX1 = rangeAxis.translateValueToJava2D(
	        x1.doubleValue(), dataArea);
	      // Polygon coordinates are ints, so positions are truncated to whole pixels.
	      pArea.addPoint((int) transX1,(int) transY1);

	      Shape shape = null;

	      if (getPlotShapes()) {
	        shape = getItemShape(datasetIndex, series, item);
	        shape = createTransformedShape(shape, transX1, transY1);

	        g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
	        g2.draw(shape);

	      } else {
	        // When no markers are drawn, an invisible 4 by 4 pixel square around the point still
	        // serves as the entity's hover region.
	        shape = new Rectangle2D.Double(
	          transX1 - 2, transY1 - 2, 4, 4);

	      }

	      // Joins this point to the previous one. The previous item's X value must not be null
	      // here; no line is drawn when its Y value is null.
	      if (getPlotLines() && item > 0) {
	        Number y0 = dataset.getXValue(series, item - 1);
	        Number x0 = dataset.getYValue(series, item - 1);
	        if (x0 != null) {

	        double transY0 = domainAxis.translateValueToJava2D(
	          y0.doubleValue(), dataArea);
	        double transX0 = rangeAxis.translateValueToJava2D(
	          x0.doubleValue(), dataArea);
	        line.setLine(transX0, transY0, transX1, transY1);

	        g2.setPaint(getItemPaint(dataset, datasetIndex, series, item, shape));
	        g2.draw(line);
	        }
	      }

	      // Closing happens only at the last item and only when there are at least two items, so a
	      // series with one item is never filled.
	      if (getPlotArea() && item > 0 && item == itemCount - 1) {
 	          double xzero = Math.max(0.0, rangeAxis.getMinimumAxisValue());
		      double transX2 = rangeAxis.translateValueToJava2D(xzero, dataArea) ;
		      pArea.addPoint((int) transX2,(int) transY1);

		      // The whole polygon takes item 0's paint, so per-item paint only affects markers and lines.
		      g2.setPaint(getItemPaint(dataset, datasetIndex, series, 0, pArea));
		      g2.fill(pArea);
		      if (isOutline()) {
		          g2.setStroke(
		            getItemOutlineStroke(dataset, datasetIndex, series, item)
		          );
		          g2.setPaint(
		            getItemOutlinePaint(dataset, datasetIndex, series, item)
		          );
		          g2.draw(pArea);
			  }
	      }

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

	      // ENTITY DATA
	      if (getInfo() != null) {
		      // No entity is added unless a hover region exists. This is guaranteed here because
		      // shape is always assigned above.
		      EntityCollection entities = getInfo().getEntityCollection();
		      if (entities != null && shape != null) {
		        String tip = null;
		        if (getToolTipGenerator() != null) {
		          tip = getToolTipGenerator().generateToolTip(dataset, series, item);
		        }
		        String url = null;
		        if (getURLGenerator() != null) {
		          url = getURLGenerator().generateURL(dataset, series, item);
		        }
		        XYItemEntity entity = new XYItemEntity(shape, tip, url,
		          series, item);
		        entities.addEntity(entity);

	      	}
	      }
	    }

	}




}
