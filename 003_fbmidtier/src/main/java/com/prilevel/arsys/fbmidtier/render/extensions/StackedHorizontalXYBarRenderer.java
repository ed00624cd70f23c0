package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.CrosshairInfo;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.tooltips.StandardXYToolTipGenerator;
import org.jfree.chart.tooltips.XYToolTipGenerator;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.Dataset;
import org.jfree.data.IntervalXYDataset;
import org.jfree.data.XYDataset;

/**
 * Renderer that stacks interval bars horizontally. The domain runs up the page and the values
 * extend to the right. Items whose start values are equal form one stack, and negative values are
 * drawn as zero.
 */
public class StackedHorizontalXYBarRenderer extends StackedXYBarRenderer implements UsesItemDrawingSupplier, SupportsItemPaintForShape {


	/** The margin between bars (in percentage of the total height). */
	private double margin;

	/** The translated drawing position of zero. */
	private double translatedRangeZero;

	/** Hashtable to store the stacked bar cumulative totals (non-negative). */
	private HashMap stackedPoints;

	private ItemDrawingSupplier mItemDrawingSupplier;	
	
	/**
	 * Creates a new renderer with no gap between bars.
	 */
	public StackedHorizontalXYBarRenderer() {
		this(0.0f);
	}

	/**
	 * Creates a new renderer.
	 *
	 * @param margin  the percentage amount to trim from the height of each bar.
	 */
	public StackedHorizontalXYBarRenderer(double margin) {
		this(margin, new StandardXYToolTipGenerator(), new StandardXYURLGenerator());
	}

	/**
	 * Creates a new renderer with the specified margin.
	 *
	 * @param margin  the percentage amount to trim from the height of each bar.
	 * @param toolTipGenerator  the tool tip generator.
	 * @param urlGenerator  the URL generator.
	 */
	public StackedHorizontalXYBarRenderer(double margin,
								XYToolTipGenerator toolTipGenerator,
								XYURLGenerator urlGenerator) {
	
		super(margin, toolTipGenerator, urlGenerator);
		this.margin = margin;
	}

	/**
	 * Sets the percentage amount to trim from the height of each bar.
	 * <P>
	 * This value should be expressed as a percentage, between 0.0 and 1.0.
	 *
	 * @param percent  the margin.
	 */
	public void setMargin(double percent) {

		Double old = new Double(this.margin);
		this.margin = percent;
		firePropertyChanged("StackedXYBarRenderer.margin", 
							old, new Double(percent));
	}
	
	/**
	 * Updates the Item Drawing Supplier, so we can alter the color scheme as needed
	 * @param ids
	 */
	public void setItemDrawingSupplier(ItemDrawingSupplier ids) {	
		mItemDrawingSupplier = ids;
	}
	
	/**
	 * Handles the user arbitrated paint for rendering
	 * @param data
	 * @param row
	 * @param col
	 * @param bar
	 * @return
	 */
	public Paint getItemPaint(Dataset data, int dataset, int row, int col, Shape bar) {
		
		// A supplier that returns null defers to the renderer's own per-series paint.
		if(mItemDrawingSupplier != null) {
			Paint pr = mItemDrawingSupplier.getItemPaint(data, row, col, bar.getBounds2D());
			if(pr != null)
				return pr;
		}
		return getItemPaint(dataset, row, col);
	}
	
	/**
	 * Manage the item Stroke provided by the users own custom Drawing supplier
	 * @param dataset
	 * @param series
	 * @param item
	 * @return
	 */
	public Stroke getItemStroke(Dataset data, int dataset, int series, int item) {
		
		if(mItemDrawingSupplier != null) {
			Stroke str = mItemDrawingSupplier.getItemStroke(data, series,item);
			if(str != null)
				return str;
		}
		return getItemStroke(dataset, series, item);
	}


	/**
	 * Manage the item Stroke provided by the users own custom Drawing supplier
	 * @param dataset
	 * @param series
	 * @param item
	 * @return
	 */
	public Stroke getItemOutlineStroke(Dataset data, int dataset, int series, int item) {
		
		if(mItemDrawingSupplier != null) {
			Stroke str = mItemDrawingSupplier.getItemOutlineStroke(data, series,item);
			if(str != null)
				return str;
		}
		return getItemOutlineStroke(dataset, series, item);
	}
		
	/**
	 * Manage the item outline paint provided by the users own custom Drawing supplier
	 * @param dataset
	 * @param series
	 * @param item
	 * @return
	 */
	public Paint getItemOutlinePaint(Dataset data, int dataset, int series, int item) {
		
		if(mItemDrawingSupplier != null) {
			Paint olp = mItemDrawingSupplier.getItemOutlinePaint(data, series,item);
			if(olp != null)
				return olp;
		}
		return getItemOutlinePaint(dataset, series, item);
	}
		
	/**
	 * Returns a legend item for the dataset and series.
	 *
	 * @param datasetIndex  the dataset index (zero-based).
	 * @param series  the series index (zero-based).
	 *
	 * @return A legend item for the series.
	 */
	public LegendItem getLegendItem(int datasetIndex, int series) {
		return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
	}
	
	/**
	 * Initialises the renderer.
	 * Gives the renderer hint as to where the zero value is expected
	 *
	 * @param g2  the graphics device.
	 * @param dataArea  the area inside the axes.
	 * @param plot  the plot.
	 * @param data  the data.
	 * @param info  an optional info collection object to return data back to
	 *              the caller.
	 */
	public void initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot, 
							 XYDataset data, ChartRenderingInfo info) {
	
		super.initialise(g2, dataArea, plot, data, info);
		
		ValueAxis rangeAxis = plot.getRangeAxis();
		translatedRangeZero = rangeAxis.translateValueToJava2D(0.0, dataArea);
		// The totals restart on each pass, so bars do not keep growing across redraws.
		stackedPoints = new HashMap();
		
	}
	
	/**
	 * Draws the visual representation for a single data item.
	 *
	 * @param g2  the graphics device.
	 * @param dataArea  the area within which the plot is being drawn.
	 * @param info  collects entity and tool tip information for one data item
	 *         (null permitted).
	 * @param plot  the plot.
	 * @param domainAxis  the domain (x-) axis.
	 * @param rangeAxis  the range (y-) axis.
	 * @param data  the data set.
	 * @param series  the data series.
	 * @param item  the data item.
	 * @param crosshairInfo  ignore.
	 *
	 * @todo support the crosshairInfo to update the crosshairs X/Y values.
	 */
	public void drawItem(Graphics2D g2, Rectangle2D dataArea, ChartRenderingInfo info,
						 XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, 
						 XYDataset data, int dataset, 
						 int series, int item, CrosshairInfo crosshairInfo) {

		// Anything other than an IntervalXYDataset fails at this cast. A null value skips drawing
		// and leaves the stack total as it was.
		IntervalXYDataset intervalData = (IntervalXYDataset) data;
		Number valueNum = intervalData.getYValue(series, item);

		if (valueNum !=  null) {

			double valueNumber = valueNum.doubleValue();
			if (valueNumber < 0) {
				// FIXME: for the time being don't support negative values
				valueNumber = 0;
			}

			Number startYNumber = intervalData.getStartXValue(series, item);
			Number endYNumber = intervalData.getEndXValue(series, item);
	
			// look up the cumulative total from the hash-table used with stacking
			
			Number stackTop = (Number)stackedPoints.get(startYNumber);
			if (stackTop == null) {
				stackTop = new Double(0);	
			}
			double translatedStackTop;
			// Here the range axis is horizontal, so on a normal axis the bar's left edge is the
			// stack's current total. For a total of 10 and a value of 5, a normal axis starts at
			// translate(10), while an inverted one starts at translate(15).
			if (rangeAxis.isInverted()) {
				translatedStackTop = rangeAxis.translateValueToJava2D(
								stackTop.doubleValue() + valueNumber, dataArea);
			} else {
				translatedStackTop = rangeAxis.translateValueToJava2D(
							 			stackTop.doubleValue(), dataArea);
			}
			double translatedStartY = domainAxis.translateValueToJava2D(
									    startYNumber.doubleValue(), dataArea);

			double translatedEndY = domainAxis.translateValueToJava2D(
										endYNumber.doubleValue(), dataArea);
	
			double translatedValue = rangeAxis.translateValueToJava2D(
													valueNumber, dataArea);
	
			// The domain axis runs vertically, so end and start can come out in either order. The
			// absolute value keeps the thickness positive, and it is at least one pixel.
			double translatedHeight = Math.max(1.0, Math.abs(translatedEndY - translatedStartY));
			// The length is measured from the pixel of zero and is never less than one pixel, so a
			// zero value still shows a sliver.
			double translatedWidth = Math.max(1.0, Math.abs(translatedValue - translatedRangeZero));
			double translatedTop = Math.min(translatedStartY, translatedEndY);
			if (margin > 0.0) {
				// A margin of 0.25 on a 12 pixel band leaves 9 pixels, shifted down by 1.5 to stay
				// centred.
				double cut = translatedHeight * margin;
				translatedHeight = translatedHeight - cut;
				translatedTop = translatedTop + cut / 2;
			}
	
			Rectangle2D bar = new Rectangle2D.Double(translatedStackTop, 
								translatedTop, translatedWidth, translatedHeight);
			if (stackTop != null) {
				// The total is advanced after placing the bar, so the next item at the same start
				// continues to the right.
				stackTop = new Double(stackTop.doubleValue() + valueNumber);
			} 
			stackedPoints.put(startYNumber, stackTop);
	
			g2.setPaint(getItemPaint(data, dataset, series, item, bar));
			g2.fill(bar);	
			
			// draw the outline...
			if (Math.abs(translatedEndY - translatedStartY) > 3.0) {
				g2.setStroke(getItemOutlineStroke(data, dataset, series, item));
				g2.setPaint(getItemOutlinePaint(data, dataset, series, item));
				g2.draw(bar);
			}

			// collect entity and tool tip information...
			if (info != null) {
				EntityCollection entities = info.getEntityCollection();
				if (entities != null) {
					String tip = "";
					if (getToolTipGenerator() != null) {
						tip = getToolTipGenerator().generateToolTip(data, series, item);
					}
					String url = null;
					if (getURLGenerator() != null) {
						url = getURLGenerator().generateURL(data, series, item);
					}
					XYItemEntity entity = new XYItemEntity(bar, tip, url,
														   series, item);
			 		entities.addEntity(entity);
				}
			}

		}	

	}
}
