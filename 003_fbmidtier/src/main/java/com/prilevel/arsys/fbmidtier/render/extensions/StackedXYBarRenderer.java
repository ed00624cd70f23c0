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
import org.jfree.chart.renderer.AbstractXYItemRenderer;
import org.jfree.chart.tooltips.StandardXYToolTipGenerator;
import org.jfree.chart.tooltips.XYToolTipGenerator;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.Dataset;
import org.jfree.data.IntervalXYDataset;
import org.jfree.data.XYDataset;

/**
 * Renderer that stacks interval bars vertically. Items whose start-x values are equal pile on top
 * of each other. Negative y values are drawn as zero, so each stack only grows upward from zero.
 */
public class StackedXYBarRenderer extends AbstractXYItemRenderer 
                                  implements UsesItemDrawingSupplier, SupportsItemPaintForShape {


	/** The margin between bars (in percentage of the total width). */
	private double margin;

	/** The translated drawing position of zero. */
	private double translatedRangeZero;

	/** Hashtable to store the stacked bar cumulative totals (non-negative). */
	private HashMap stackedPoints;

	private ItemDrawingSupplier mItemDrawingSupplier;
	
	/**
	 * Creates a new renderer with no gap between bars.
	 */
	public StackedXYBarRenderer() {
		this(0.0f);
	}

	/**
	 * Creates a new renderer.
	 *
	 * @param margin  the percentage amount to trim from the width of each bar.
	 */
	public StackedXYBarRenderer(double margin) {
		this(margin, new StandardXYToolTipGenerator(), new StandardXYURLGenerator());
	}

	/**
	 * Creates a new renderer with the specified margin.
	 *
	 * @param margin  the percentage amount to trim from the width of each bar.
	 * @param toolTipGenerator  the tool tip generator.
	 * @param urlGenerator  the URL generator.
	 */
	public StackedXYBarRenderer(double margin,
								XYToolTipGenerator toolTipGenerator,
								XYURLGenerator urlGenerator) {
	
		super(toolTipGenerator, urlGenerator);
		this.margin = margin;
	}

	/**
	 * Sets the percentage amount to trim from the width of each bar.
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
		
		// The supplier gets the first say and receives the bar's bounds. A null answer falls back
		// to the renderer's per-series paint.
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
		
		// A null stroke from the supplier falls back to the renderer's own outline stroke.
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
		// The stack totals restart on every initialise, so each drawing pass stacks from zero.
		// Without the reset, bars would keep climbing on every redraw.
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

		// The dataset must be an IntervalXYDataset, otherwise this cast throws. A null y value
		// draws nothing, leaves the stack unchanged and adds no entity.
		IntervalXYDataset intervalData = (IntervalXYDataset) data;
		Number valueNum = intervalData.getYValue(series, item);

		if (valueNum !=  null) {

			double valueNumber = valueNum.doubleValue();
			
			// negative values are not supported
			if (valueNumber < 0) {				
				valueNumber = 0;			}

			Number startXNumber = intervalData.getStartXValue(series, item);
			Number endXNumber = intervalData.getEndXValue(series, item);
	
			// look up the cumulative total from the hash-table used with stacking
			
			Number stackTop = (Number)stackedPoints.get(startXNumber);
			if (stackTop == null) {
				stackTop = new Double(0);	
			}
			double translatedStackTop;
			
			// Java2D y grows downward, so on a normal axis the bar's top edge is the end of the
			// stack. For a running total of 10 and a value of 5, the top is at translate(15); on
			// an inverted axis it is at translate(10).
			if (rangeAxis.isInverted()) {
				translatedStackTop = rangeAxis.translateValueToJava2D(stackTop.doubleValue(), dataArea);
			} else {
				translatedStackTop = rangeAxis.translateValueToJava2D(stackTop.doubleValue() + valueNumber, dataArea);
			}
			
			double translatedStartX = domainAxis.translateValueToJava2D(startXNumber.doubleValue(), dataArea);

			double translatedEndX = domainAxis.translateValueToJava2D(endXNumber.doubleValue(), dataArea);
	
			double translatedValue = rangeAxis.translateValueToJava2D(valueNumber, dataArea);
	
			// The width is at least one pixel, so narrow or reversed intervals still show.
			double translatedWidth = Math.max(1.0, translatedEndX - translatedStartX);
			// The bar's length comes from the value alone, measured from the pixel of zero. A zero
			// value gives a zero-height bar, since this is not clamped to 1.
			double translatedHeight = Math.abs(translatedValue - translatedRangeZero);
			if (margin > 0.0) {
				// The cut is split evenly between both sides to keep the bar centred in its slot.
				// A 20 pixel slot with margin 0.2 cuts 4, giving 16 pixels starting 2 pixels in.
				double cut = translatedWidth * margin;
				translatedWidth = translatedWidth - cut;
				translatedStartX = translatedStartX + cut / 2;
			}
	
			Rectangle2D bar = new Rectangle2D.Double(translatedStartX, 
								translatedStackTop, translatedWidth, translatedHeight);
			// The total is advanced only after the bar was placed from the old total. The next
			// item with the same start-x then sits on top of this one.
			if (stackTop != null) {
				stackTop = new Double(stackTop.doubleValue() + valueNumber);
			} 
			stackedPoints.put(startXNumber, stackTop);
	
			g2.setPaint(getItemPaint(data, dataset, series, item, bar));
			g2.fill(bar);	
			
			// draw the outline...
			if ((translatedEndX - translatedStartX) > 3.0) {
				g2.setStroke(getItemOutlineStroke(data, dataset, series, item));
				g2.setPaint(getItemOutlinePaint(data, dataset, series, item));
				g2.draw(bar);
			}

			// collect entity and tool tip information...
			if (info != null) {
				EntityCollection entities = info.getEntityCollection();
				if (entities != null) {
					// The tooltip defaults to an empty string when there is no generator, while
					// the URL stays null.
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
