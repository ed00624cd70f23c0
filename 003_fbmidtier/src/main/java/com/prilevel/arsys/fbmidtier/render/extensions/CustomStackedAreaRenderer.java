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

/**
 * Stacked category area renderer. An item drawing supplier can override the paint and stroke;
 * otherwise the inherited per-series settings apply.
 */
public class CustomStackedAreaRenderer extends StackedAreaRenderer implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
	/** The ZERO value */
    private static final Number ZERO = new Double(0.0);
	/**
	 * May be null. When it is null, or when it returns null, every getter falls back to the
	 * inherited renderer setting.
	 */
	private ItemDrawingSupplier mItemDrawingSupplier;

    /**
     * Creates a new stacked area renderer with no tooltip generator or url
     * generator.
     */
    public CustomStackedAreaRenderer() {
        this(null, null);
    }

    /**
     * Creates a new stacked area renderer with the specified tooltip and url
     * generators.
     *
     * @param toolTipGenerator  the tooltip generator to use (<code>null</code>
     *                          permitted).
     * @param urlGenerator  the url generator to use (<code>null</code>
     *                          permitted).
     */
    public CustomStackedAreaRenderer(CategoryToolTipGenerator toolTipGenerator,
                                     CategoryURLGenerator urlGenerator) {
        super(toolTipGenerator, urlGenerator);
    }

	/**
	 * Set Series Drawing supplier for item
	 */
	public void setItemDrawingSupplier(ItemDrawingSupplier ids) { mItemDrawingSupplier = ids;	}

	/**
	 * Gets item paint.
	 * @return paint
	 */
	public Paint getItemPaint(Dataset data, int dataset, int row, int col, Shape bar)
	{
		if(mItemDrawingSupplier != null){
			// The supplier receives the shape's integer bounding box. A null result falls through
			// to the series paint.
			Paint pr = mItemDrawingSupplier.getItemPaint(data, row, col, bar.getBounds());
			if(pr != null)
				return pr;
		}
		return getItemPaint(dataset, row, col);
	}
	
	/**
	 * Gets stroke to draw item
	 * @return stroke
	 */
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
	 * @return legend item
	 */
	public LegendItem getLegendItem(int datasetIndex, int series) 
	{
		return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
	}
	
    /**
     * Draws the visual representation of a single data item.
     *
     * @param g2  the graphics device.
     * @param dataArea  the area within which the data is being drawn.
     * @param plot  the plot (can be used to obtain standard color information
     *              etc).
     * @param domainAxis  the domain axis.
     * @param rangeAxis  the range axis.
     * @param data  the dataset.
     * @param dataset  the dataset index.
     * @param series  the series index (row).
     * @param category  the category index (column).
     */
    public void drawItem(Graphics2D g2,
                         Rectangle2D dataArea,
                         CategoryPlot plot,
                         CategoryAxis domainAxis,
                         ValueAxis rangeAxis,
                         CategoryDataset data,
                         int dataset,
                         int series,
                         int category) {

		Number value = data.getValue(series, category);
		// The raw value is kept. A null value is drawn at zero height but adds no entity, so it
		// gets no tooltip or link.
		Number origValue = value;
		if (value == null)
			value = ZERO;
        double x1 = domainAxis.getCategoryMiddle(category, getColumnCount(),
                dataArea);
        double y1 = 0;
		double y1Untranslated = value.doubleValue();

		// plot the previous series
		Number previousValue = null;

		double x0 = 0.0;

		double previousHeightx0Untranslated = 0.0;
        // This is the sum of the series below at this category, and it forms the lower edge of
        // this band at x1.
        double previousHeightx1Untranslated = getPreviousHeight(data, series, category);

		// Each call draws the band from the previous category's middle to this one's. The first
		// category has no previous category, so it starts at the category start with zero value
		// and zero base, on the zero line.
		if (category != 0) {
			previousValue = data.getValue(series, category - 1);
			x0 = domainAxis.getCategoryMiddle(category - 1, getColumnCount(), dataArea);
			previousHeightx0Untranslated = getPreviousHeight(data, series, category - 1);
		}
		else {
			x0 = domainAxis.getCategoryStart(category, getColumnCount(), dataArea);
		}

		if (previousValue == null)
			previousValue = ZERO;

		double y0Untranslated = previousValue.doubleValue();

		// Modify the values to include the total of the series below.

		y0Untranslated += previousHeightx0Untranslated;
		// Each value is stacked onto the series below. For example, a base of 5 and a value of 3
		// give a top edge at 8 and a bottom edge at 5.
		y1Untranslated += previousHeightx1Untranslated;

		double previousHeightx0 = rangeAxis.translateValueToJava2D(previousHeightx0Untranslated, dataArea);
		double previousHeightx1 = rangeAxis.translateValueToJava2D(previousHeightx1Untranslated, dataArea);
		double y0 = rangeAxis.translateValueToJava2D(y0Untranslated, dataArea);
		y1 = rangeAxis.translateValueToJava2D(y1Untranslated, dataArea);

		// Create a polygon for the series...

		Polygon p = new Polygon();
		// Points run left to right along the top edge and then right to left along the bottom
		// edge, so the outline never crosses itself. The int casts truncate pixel coordinates.
		p.addPoint((int) x0, (int) y0);
		p.addPoint((int) x1, (int) y1);

		// The last category also gets a point at the category end on the
		// zero line.
		if (category == getColumnCount() - 1)
		{
			double xEnd = domainAxis.getCategoryEnd(category, getColumnCount(), dataArea);
			p.addPoint((int) xEnd, (int) rangeAxis.translateValueToJava2D(0.0, dataArea));
		}

		p.addPoint((int) x1, (int) previousHeightx1);
		p.addPoint((int) x0, (int) previousHeightx0);

		// Draw the polygon, but always as non-outlined.
		g2.setPaint(getItemPaint(data, dataset, series, category, p));
		g2.setStroke(getItemStroke(data, dataset, series, category));
		g2.fill(p);

		// add an item entity, if this information is being collected
		if (origValue != null && getInfo() != null) {
			EntityCollection entities = getInfo().getEntityCollection();
			Shape shape = p;
			if (entities != null && shape != null) {
				String tip = null;
				if (getToolTipGenerator() != null) {
					tip = getToolTipGenerator().generateToolTip(data, 
	                        series, category);
				}
				String url = null;
				if (getURLGenerator() != null) {
					url = getURLGenerator().generateURL(data, series, category);
				}
				CategoryItemEntity entity = new CategoryItemEntity(shape,
						tip, url, series, data.getColumnKey(category),
						category);
				entities.addEntity(entity);
			}
		}

	}

}
