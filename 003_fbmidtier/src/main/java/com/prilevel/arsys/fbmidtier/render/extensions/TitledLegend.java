/*
 * Lays out and paints a JFreeChart legend with an optional title row, and records a ChartEntity
 * for the title and for each item it draws. The protected draw fetches the plot's legend items and
 * wraps each one in an inner DLI, which measures its marker, label and truncated width at a
 * legend-local position. Items go into wrapped rows when the legend is horizontal, or into one
 * column when it is vertical. The title is a DLIT, a DLI without a marker that uses the title font
 * and paint; it is pinned at the legend origin and aligned by horizontalAlignTitle once the legend
 * width is known. Painting happens under a translation to the legend's location, and draw returns
 * the space left for the chart.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import com.prilevel.arsys.fbmidtier.render.FBColor;
import com.prilevel.arsys.fbmidtier.render.StatisticResultSetAdapter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.DrawableLegendItem;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.Legend;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.Spacer;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.event.LegendChangeEvent;
import org.jfree.chart.renderer.AbstractRenderer;

/**
 *  A legend that can draw an optional title above its items and records
 *  a chart entity for the title and each item.
 */
public class TitledLegend extends Legend
{

	/**
	 * Default top level title string for the legend.
	 */
	public static final String DEFAULT_TITLE = "Legend:";

	/**
	 * Default outer gap for uniform space around the legend.
	 */
	public static final Spacer DEFAULT_OUTER_GAP = new Spacer(Spacer.ABSOLUTE, 3, 3, 3, 3);

	/**
	 * Default inner gap for uniform space between legend items.
	 */
	public static final Spacer DEFAULT_INNER_GAP = new Spacer(Spacer.ABSOLUTE, 2, 2, 2, 2);

	/**
	 * Default outline stroke for the border around the legend. A solid, plain basic stroke.
	 */
	public static final Stroke DEFAULT_OUTLINE_STROKE = new BasicStroke();

	/**
	 * Default outline paint for the border around the legend. Gray.
	 */
	public static final Paint DEFAULT_OUTLINE_PAINT = Color.gray;

	/**
	 * Default background paint for the legend. White.
	 */
	public static final FBColor DEFAULT_BACKGROUND_PAINT = new FBColor(Color.white);

	/**
	 * Default font for an item within the legend. Old school SansSerif, 10 point.
	 */
	public static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 10);

	/**
	 * Text of the title row; when it is null or empty, no title row is laid out and no title
	 * entity is recorded.
	 */
	private String title;

	private Font titleFont;

	private Paint titlePaint;

	/**
	 * Holds 2, 3 or 4 once set through setTitleHorizontalAlignment; horizontalAlignTitle treats
	 * the initial 0 as left, the same as 3.
	 */
	private int titleHorizontalAlignment;

	/**
	 * Spacing around the legend, used both to place the legend inside the bounds and to shrink the
	 * area returned to the caller.
	 */
	private Spacer outerGap;

	private Stroke outlineStroke;

	private Paint outlinePaint;

	private FBColor backgroundPaint;

	private Spacer innerGap;

	private Font itemFont;

	private Paint itemPaint;

	/**
	 * When true, each item's marker is also stroked with shapeOutlinePaint and shapeOutlineStroke
	 * after it is filled.
	 */
	private boolean outlineShapes;

	/**
	 * Controls only whether the legend rectangle gets a border in outlinePaint and outlineStroke;
	 * the background is filled either way.
	 */
	private boolean outlineLegend = true;

	private Stroke shapeOutlineStroke = new BasicStroke(0.5f);

	private Paint shapeOutlinePaint = Color.lightGray;

	/**
	 * When true, a DLI uses the legend item's own shape as its marker, drawn about the centre of
	 * the marker box; otherwise a square box is used.
	 */
	private boolean displaySeriesShapes;

	/**
	 * Creates a legend for the specified chart.<p/>
	 * The default initial settings are:<br/><ul>
	 * <li>outer gap = 3.0 absolute units
	 * <li>inner gap = 2.0 absolute units
	 * <li>background paint = Color.white
	 * <li>outline stroke = BasicStroke()
	 * <li>outline paint = Color.gray
	 * <li>item font = "SansSerif", PLAIN, 10
	 * <li>item paint = Color.black
	 *
	 * @param chart the chart.
	 */
	public TitledLegend(JFreeChart chart) {

		// Delegates to the full constructor with the shared defaults; the title stays null until
		// setTitle is called, so no title row is drawn.
		this(chart, DEFAULT_OUTER_GAP, DEFAULT_INNER_GAP, DEFAULT_BACKGROUND_PAINT, DEFAULT_OUTLINE_STROKE,
			 DEFAULT_OUTLINE_PAINT, DEFAULT_FONT, Color.black);
	}

	/**
	 * Creates a new legend.<p/>
	 * Legend items are not added to the legend, they are refreshed
	 * automatically from the chart.
	 * @param chart
	 * @param outerGap
	 * @param innerGap
	 * @param backgroundPaint
	 * @param outlineStroke
	 * @param outlinePaint
	 * @param itemFont
	 * @param itemPaint
	 */
	public TitledLegend(JFreeChart chart, Spacer outerGap, Spacer innerGap, FBColor backgroundPaint,
						Stroke outlineStroke, Paint outlinePaint, Font itemFont, Paint itemPaint)
	{
		super(chart);


		// Values are stored as given with no null checks; draw dereferences outerGap and
		// backgroundPaint, so both must be non-null before drawing.
		this.outerGap = outerGap;
		this.innerGap = innerGap;
		this.backgroundPaint = backgroundPaint;
		this.outlineStroke = outlineStroke;
		this.outlinePaint = outlinePaint;
		this.itemFont = itemFont;
		this.itemPaint = itemPaint;
		// Markers are plain boxes until setDisplaySeriesShapes(true) is called.
		this.displaySeriesShapes = false;

	}

	/**
	 * Sets the legend title.
	 * @param title The title to display above the legend items
	 */
	public void setTitle(String title) {

		// Unlike most setters here, this sends no LegendChangeEvent; setTitleFont, setTitlePaint
		// and setInfo don't send one either, so listeners are not told of these changes.
		this.title = title;
	}

	/**
	 * Returns the legend title.
	 * @return The title.  May be null.
	 */
	public String getTitle() {

		return title;
	}

	/**
	 * Set the font to use for drawing the title
	 */
	public void setTitleFont(Font font) {

		this.titleFont = font;
	}

	/**
	 * Get the font to use for drawing the title
	 */
	private Font getTitleFont() {

		// The derived font is stored in titleFont, so it is computed once from the item font
		// current at first use, and a later setItemFont leaves it as it is; for example, a
		// 10-point item font gives an 11-point bold title.
		if (titleFont == null) {
			// render title a size bigger and in Bold
			titleFont = new Font(itemFont.getName(), Font.BOLD, itemFont.getSize() + 1);
		}
		return titleFont;
	}

	/**
	 * Set the paint to use for the title.
	 */
	public void setTitlePaint(Paint paint) {

		this.titlePaint = paint;
	}

	/**
	 * Get the paint to use for the title.
	 */
	public Paint getTitlePaint() {

		// Copies itemPaint into titlePaint on first call, so a later setItemPaint does not change
		// the title colour.
		if (titlePaint == null) {
			titlePaint = itemPaint;
		}
		return titlePaint;
	}

	/**
	 * Sets the horizontal alignment of the title relative to
	 * the width of the legend.  Can be one of:
	 * 2 (right), 3 (left), 4 (centre).
	 *
	 * Any other value selects left alignment.
	 *
	 * @param type The horizontal alignment
	 */
	public void setTitleHorizontalAlignment(final int type) {
		// Cases 2 to 4 fall through to one assignment; any other value, for example 7 or 0, stores
		// 3, so after a call the field holds only 2, 3 or 4.
		switch (type) {
		case 2: // right
		case 3: // left
		case 4: // centre
			titleHorizontalAlignment = type;
			break;
		default:
			titleHorizontalAlignment = 3;
		}
	}

	/**
	 * Gets the horizontal alignment of the title relative
	 * to the width of the legend.
	 * @return The horizontal alignment.
	 */
	public int getTitleHorizontalAlignment() {

		return titleHorizontalAlignment;
	}

	/**
	 * Returns the legend background paint.
	 *
	 * @return the legend background paint.
	 *
	 * @see #setBackgroundPaint(FBColor)
	 */
	public FBColor getBackgroundPaint() {
		return this.backgroundPaint;
	}

	/**
	 * Sets the legend background color.
	 *
	 * @param paint the color.
	 *
	 * @see #getBackgroundPaint()
	 */
	public void setBackgroundPaint(FBColor paint) {
		this.backgroundPaint = paint;
		notifyListeners(new LegendChangeEvent(this));
	}

	/**
	 * Returns the outer gap (space outside the border).
	 *
	 * @return the outer gap (space outside the border) (possibly <code>null</code>).
	 */
	public Spacer getOuterGap() {
		return this.outerGap;
	}

	/**
	 * Returns a flag that controls whether or not an outline is drawn around legend items
	 * within the legend.
	 *
	 * @return A boolean.
	 *
	 * @see #setOutlineShapes(boolean)
	 */
	public boolean getOutlineShapes() {
		return this.outlineShapes;
	}

	/**
	 * Sets a flag that controls whether or not an outline is drawn around legend items
	 * within the legend, and sends a {@link LegendChangeEvent}
	 * to all registered listeners.
	 *
	 * @param flag the flag.
	 *
	 * @see #getOutlineShapes()
	 */
	public void setOutlineShapes(boolean flag) {
		this.outlineShapes = flag;
		notifyListeners(new LegendChangeEvent(this));
	}

	/**
	 * Returns the stroke used to draw the border around the legend.
	 *
	 * @return the stroke (possibly <code>null</code>).
	 *
	 * @see #setOutlineStroke(Stroke)
	 * @see #getOutlinePaint()
	 */
	public Stroke getOutlineStroke() {
		return this.outlineStroke;
	}

	/**
	 * Sets the stroke used to draw the outline of the entire legend.
	 *
	 * @param stroke the stroke.
	 *
	 * @see #getOutlineStroke()
	 */
	public void setOutlineStroke(Stroke stroke) {
		this.outlineStroke = stroke;
		notifyListeners(new LegendChangeEvent(this));
	}

	/**
	 * Returns the paint used to draw the outline of the entire legend.
	 *
	 * @return the paint (possibly <code>null</code>).
	 *
	 * @see #setOutlinePaint(Paint)
	 * @see #getOutlineStroke()
	 */
	public Paint getOutlinePaint() {
		return this.outlinePaint;
	}

	/**
	 * Sets the paint used to draw the outline of the entire legend.
	 *
	 * @param paint the paint.
	 *
	 * @see #getOutlinePaint()
	 */
	public void setOutlinePaint(Paint paint) {
		this.outlinePaint = paint;
		notifyListeners(new LegendChangeEvent(this));
	}

	/**
	 * Returns the font used to draw an item on the legend.
	 *
	 * @return the font (possibly <code>null</code>).
	 *
	 * @see #setItemFont(Font)
	 * @see #getItemPaint()
	 */
	public Font getItemFont() {
		return this.itemFont;
	}

	/**
	 * Sets the font used to draw an item on the legend and sends a
	 * {@link LegendChangeEvent} to all registered listeners.
	 *
	 * @param font the font.
	 *
	 * @see #getItemFont()
	 */
	public void setItemFont(Font font) {
		this.itemFont = font;
		notifyListeners(new LegendChangeEvent(this));
	}

	/**
	 * Returns the paint used to draw the item labels in the legend.
	 *
	 * @return the paint (possibly <code>null</code>).
	 *
	 * @see #setItemPaint(Paint)
	 * @see #getItemFont()
	 */
	public Paint getItemPaint() {
		return this.itemPaint;
	}

	/**
	 * Sets the paint used to draw an item on the legend and sends a
	 * {@link LegendChangeEvent} to all registered listeners.
	 *
	 * @param paint the paint.
	 *
	 * @see #getItemPaint()
	 */
	public void setItemPaint(Paint paint) {
		this.itemPaint = paint;
		notifyListeners(new LegendChangeEvent(this));
	}

	/**
	 * Returns the outline stroke used to draw a shape on the legend.
	 *
	 * @return The stroke.
	 *
	 * @see #setShapeOutlineStroke(Stroke)
	 * @see #getShapeOutlinePaint()
	 */
	public Stroke getShapeOutlineStroke() {
		return this.shapeOutlineStroke;
	}

	/**
	 * Sets the outline stroke used to draw a shape on the legend and notifies all registered listeners.
	 *
	 * @param stroke The stroke.
	 *
	 * @see #getShapeOutlineStroke()
	 * @see #setShapeOutlinePaint(Paint)
	 */
	public void setShapeOutlineStroke(Stroke stroke) {
		this.shapeOutlineStroke = stroke;
		notifyListeners(new LegendChangeEvent(this));
	}

	/**
	 * Returns the paint used to draw an outline for a shape on the legend.
	 *
	 * @return The paint.
	 *
	 * @see #setShapeOutlinePaint(Paint)
	 * @see #getShapeOutlineStroke()
	 */
	public Paint getShapeOutlinePaint() {
		return this.shapeOutlinePaint;
	}

	/**
	 * Sets the paint used to draw the outline for a shape on the legend and notifies all registered listeners.
	 *
	 * @param paint The paint.
	 *
	 * @see #getShapeOutlinePaint()
	 * @see #setShapeOutlineStroke(Stroke)
	 */
	public void setShapeOutlinePaint(Paint paint) {
		this.shapeOutlinePaint = paint;
		notifyListeners(new LegendChangeEvent(this));
	}

	/**
	 * Sets whether the series shapes are used as markers instead of plain boxes
	 *
	 * @param display true to draw the series shapes against the labels
	 */
	public void setDisplaySeriesShapes(boolean display) {
		this.displaySeriesShapes = display;
		notifyListeners(new LegendChangeEvent(this));
	}

	/**
	 * Set the property that controls whether the legend is drawn within a border
	 *
	 * @param flag true to draw the border
	 */
	public void setDisplayOutline(boolean flag) {
		this.outlineLegend = flag;
		notifyListeners(new LegendChangeEvent(this));
	}

	/**
	 * Draws the legend.
	 *
	 * @param g2 the graphics device.
	 * @param bounds the available space.
	 *
	 * @return the space left over.
	 */
	public Rectangle2D draw(Graphics2D g2, Rectangle2D bounds) {
		// anchor bit 0: horizontal layout, bit 1: inverted
		return draw(g2, bounds, (getAnchor() & 1) != 0,
					(getAnchor() & 2) != 0);
	}

	/**
	 * Rendering info supplied by the caller before drawing; when it is null, the entities built
	 * during draw go into a throwaway collection.
	 */
	private ChartRenderingInfo mInfo;

	/**
	 * Sets the rendering info whose entity collection receives the
	 * entities for the title and the legend items.
	 * @param info
	 */
	public void setInfo(ChartRenderingInfo info) {
		mInfo = info;
	}


	/**
	 * Returns the rendering info whose entity collection receives the
	 * entities for the title and the legend items.
	 * @return info
	 */
	public ChartRenderingInfo getInfo() {
		return mInfo;
	}

	/**
	 * Draws the legend.
	 *
	 * @param g2 the graphics device.
	 * @param bounds the available space.
	 * @param horizontal the orientation.
	 * @param inverted a flag to specify that the legend is drawn inverted (right to left or bottom to top).
	 *
	 * @return the space left over.
	 */
	protected Rectangle2D draw(Graphics2D g2, Rectangle2D bounds, boolean horizontal, boolean inverted) {
		JFreeChart chart = getChart();
		org.jfree.chart.plot.Plot plot = chart.getPlot();
		// The adapter's static flag is raised only for the getLegendItems call and lowered right
		// after it, so it brackets exactly the legend item fetch.
		StatisticResultSetAdapter.setGettingLegendPaint(true);
		LegendItemCollection items = plot.getLegendItems();
		StatisticResultSetAdapter.setGettingLegendPaint(false);
		// With no items, nothing is painted, not even the title, and no entities are recorded; the
		// full bounds come back unchanged, so the chart keeps all its space.
		if ((items == null) || ((items != null) && (items.getItemCount() <= 0))) {
			return bounds;
		}

		// Stays null when there is no title; horizontalAlignTitle and the painting step both
		// accept null.
		DLIT ldit = null;

		Rectangle2D legendArea = new Rectangle2D.Double();
		double availableWidth = bounds.getWidth();
		double availableHeight = bounds.getHeight();
		int numItems = items.getItemCount();

		Point2D location = new Point2D.Double();

		// Generate the item meta-data with respect to the available bounds
		ArrayList dlis = new ArrayList(items.getItemCount());

		if (horizontal) {
			// Bounds on left and right edges of available space
			double leftBounds = bounds.getX() + getOuterGap().getLeftSpace(availableWidth);
			double rightOffset = getOuterGap().getRightSpace(availableWidth);
			// The extra 1 keeps items one unit clear of the right gap; for example, bounds at x=0
			// and 300 wide with a 3-unit gap give leftBounds 3 and rightBounds 296.
			double rightBounds = bounds.getMaxX() - rightOffset - 1;
			double boundsWidth = availableWidth - rightOffset;

			// Restrict the rows to part of the available height
			double availableHeightToUse = availableHeight * 0.4;

			double maxRowWidth = 0.0;
			double rowWidth = 0.0;
			double rowHeight = 0.0;
			double totalHeight = 0.0;
			// needNewRow marks that the next item opens a row and must be accepted whatever its
			// width, so an item wider than a row is placed once rather than retried forever.
			boolean needNewRow = true;

			if ((title != null) && (!title.equals(""))) {

				LegendItem titem = new LegendItem(title, title, null, AbstractRenderer.DEFAULT_PAINT,
												  AbstractRenderer.DEFAULT_OUTLINE_PAINT,
												  AbstractRenderer.DEFAULT_STROKE);
				ldit = new DLIT(g2, titem, rowWidth, totalHeight, boundsWidth);

				// The title occupies the first row alone, so item rows start at its height, and
				// the legend is at least as wide as the title.
				totalHeight = ldit.getHeight();
				maxRowWidth = Math.max(maxRowWidth, ldit.getWidth());
				// force a new row to be created for the items
				needNewRow = true;
			}

			g2.setFont(itemFont);

			for (int i = 0; i < numItems; i++) {
				// Once the rows reach 40% of the available height the loop stops, and the
				// remaining items get neither drawing nor entities; for example, with 400 units
				// available, no row starts below 160.
				if (totalHeight <= availableHeightToUse) {
					// Each candidate is measured at the current row end, and it is truncated to
					// boundsWidth; DLI coordinates are legend-local, which is why the fit test
					// adds leftBounds.
					DLI dli = new DLI(g2, items.get(i), rowWidth, totalHeight, boundsWidth);
					dlis.add(dli);

					// For example, an item at x=200 that is 100 wide, with leftBounds 3, reaches
					// 303, which is past a rightBounds of 296, so it moves to the next row.
					if (needNewRow
							|| ((dli.getX() + dli.getWidth() + leftBounds) <= rightBounds)) {
						rowHeight = Math.max(rowHeight, dli.getHeight());
						rowWidth += dli.getWidth();
						needNewRow = false;
					} else {
						// New row
						// Remember the max width
						maxRowWidth = Math.max(maxRowWidth, rowWidth);
						// "Reset" coords to new line
						rowWidth = 0;
						// The finished row's tallest item advances the height before the rejected
						// item is rebuilt at the start of the new row.
						totalHeight += rowHeight;
						// Place this item again on the new row
						i--;
						// The DLI measured for the old row is discarded; the decremented index
						// rebuilds it at x=0 on the next pass.
						dlis.remove(dli);
						needNewRow = true;
					}
				} else {
					break;
				}

			}

			// Closes the last open row, whose width and height the loop has not yet folded in.
			maxRowWidth = Math.max(maxRowWidth, rowWidth);
			totalHeight += rowHeight;

			// Determine the legend area
			legendArea = new Rectangle2D.Double(0, 0, maxRowWidth, totalHeight);
			// The title can be aligned only now, because centring and right alignment need the
			// final legend width.
			horizontalAlignTitle(g2, ldit, (float) maxRowWidth);

			// Determine the legend location
			double yy;
			if (!inverted) {
				// The top gap is evaluated against the reduced 40% height; with the default
				// absolute spacer this gives the same 3 units.
				yy = bounds.getY() + getOuterGap().getTopSpace(availableHeightToUse);
			} else {
				yy = bounds.getMaxY() - totalHeight
					 - getOuterGap().getBottomSpace(availableHeightToUse);
			}

			double ww = bounds.getWidth();
			// The legend is centred across the whole bounds width, with the side gaps ignored; for
			// example, a width of 300 and a 120-wide legend put it at x+90.
			double xx = bounds.getX() + (ww - maxRowWidth) / 2d;

			location = new Point2D.Double(xx, yy);

		} else {
			// Vertical layout
			double maxWidth = 0.0;
			double totalHeight = 0.0;

			// Restrict the legend width to part of the available space.
			double boundsWidth = availableWidth * 0.4;

			if ((title != null) && (!title.equals(""))) {

				LegendItem titem = new LegendItem(title, title, null, getTitlePaint(),
												  AbstractRenderer.DEFAULT_OUTLINE_PAINT,
												  AbstractRenderer.DEFAULT_STROKE);
				// Built at the origin; DLIT forces its position to 0,0 in any case.
				ldit = new DLIT(g2, titem, 0.0, 0.0, boundsWidth);

				totalHeight += ldit.getHeight();
				maxWidth = Math.max(maxWidth, ldit.getWidth());
			}

			g2.setFont(itemFont);
			for (int i = 0; i < numItems; i++) {
				// There is no height cap here, unlike the horizontal layout: every item gets its
				// own row below the previous one, and labels are truncated to 40% of the available
				// width.
				DLI dli = new DLI(g2, items.get(i), 0.0, totalHeight, boundsWidth);
				dlis.add(dli);
				totalHeight += dli.getHeight();
				maxWidth = Math.max(maxWidth, dli.getWidth());
			}

			// Determine the legend area
			legendArea = new Rectangle2D.Float(0, 0, (float) maxWidth, (float) totalHeight);
			horizontalAlignTitle(g2, ldit, (float) maxWidth);

			double xx;
			if (!inverted) {
				xx = bounds.getX() + getOuterGap().getLeftSpace(availableWidth);
			} else {
				xx = bounds.getMaxX() - maxWidth
					 - getOuterGap().getRightSpace(availableWidth);
			}

			// Centres the column vertically; for example, bounds at y=0 with height 400 and a
			// 100-high legend give yy=150.
			double yy = bounds.getY() + (bounds.getHeight() / 2.0)
						- (totalHeight / 2.0);

			// Move the drawing position along to the position that the legend should
			// be drawn at, vertically centred in the available space.
			location = new Point2D.Double(xx, yy);
		}

		// Translate and draw
		double xx = location.getX();
		double yy = location.getY();

		// All later drawing uses legend-local coordinates; the matching translate after the items
		// restores the caller's origin.
		g2.translate(xx, yy);

		// FBColor builds the fill paint for this exact legend rectangle, so the paint follows the
		// legend's size on every draw.
		g2.setPaint(backgroundPaint.createGradientPaint(legendArea));
		g2.fill(legendArea);
		if (outlineLegend) {
			g2.setPaint(outlinePaint);
			g2.setStroke(outlineStroke);
			g2.draw(legendArea);
		}

		EntityCollection ec = (mInfo != null) ? mInfo.getEntityCollection() : new StandardEntityCollection();

		// draw title first
		if (ldit != null) {
			ldit.draw(g2);
			// Positions of the title and items are legend-local, so xx and yy are added back to
			// give entity rectangles in chart coordinates.
			ec.addEntity(new ChartEntity(new Rectangle2D.Double(xx + ldit.getX(), yy + ldit.getY(), ldit.getWidth(),
						 ldit.getHeight()), ldit.getItem().getLabel()));
		}

		// draw legend items
		Iterator i = dlis.iterator();
		while (i.hasNext()) {
			DLI dli = (DLI) i.next();
			dli.draw(g2);
			ec.addEntity(new ChartEntity(new Rectangle2D.Double(xx + dli.getX(), yy + dli.getY(), dli.getWidth(),
										 dli.getHeight()), dli.getItem().getLabel()));
		}

		g2.translate(-location.getX(), -location.getY());

		// Return the remaining space, taking the outer gaps into account
		if (horizontal) {
			double top = bounds.getY();
			double yy2;
			if (!inverted) {
				// When not inverted, the chart area starts below the legend plus the bottom gap;
				// when inverted, it keeps the original top and only loses height.
				yy2 = top + legendArea.getHeight() + getOuterGap().getBottomSpace(availableHeight);
			} else {
				yy2 = top;
			}

			// Height shrinks by the legend and both vertical gaps; for example, a height of 400, a
			// 60-high legend and 3-unit gaps leave 334.
			return new Rectangle2D.Double(bounds.getX(), yy2, availableWidth,
										  availableHeight - legendArea.getHeight()
										  - getOuterGap().getTopSpace(availableHeight)
										  - getOuterGap().getBottomSpace(availableHeight));

		} else {
			double xx2;
			if (!inverted) {
				// When not inverted, the chart moves right past the legend and both gaps; for
				// example, x=0, a 100-wide legend and 3-unit gaps start it at 106, and its width
				// drops by 106.
				xx2 = bounds.getX() + legendArea.getWidth()
					  + getOuterGap().getLeftSpace(availableWidth)
					  + getOuterGap().getRightSpace(availableWidth);
			} else {
				xx2 = bounds.getX();
			}

			return new Rectangle2D.Double(xx2, bounds.getY(),
										  availableWidth - legendArea.getWidth()
										  - getOuterGap().getLeftSpace(availableWidth)
										  - getOuterGap().getRightSpace(availableWidth),
										  availableHeight);
		}
	}


	/*
	* Align the title appropriately horizontally
	*/
	private void horizontalAlignTitle(Graphics2D g2,
									  DrawableLegendItem dlio,
									  float fullWidth)
	{

		// The title's label position is moved in place; with no title, a throwaway point takes the
		// change, so nothing else is affected.
		Point2D location = dlio != null ? dlio.getLabelPosition() : new Point2D.Float(0, 0);

		Font saveFont = g2.getFont();
		// The title is measured in the title font, and the caller's font is restored at the end.
		g2.setFont(getTitleFont());

		FontMetrics fm = g2.getFontMetrics();
		String text = getTitle();
		double titleWidth = 0.0;
		// A null title leaves titleWidth at 0; a null title also means no DLIT was built, so only
		// the throwaway point moves.
		if (text != null) {
			Rectangle2D bounds = fm.getStringBounds(text, g2);
			titleWidth = bounds.getWidth();
		}

		switch (getTitleHorizontalAlignment()) {
		// Centre: for example, a 120-wide legend and a 40-wide title put the label at x=40.
		case 4:
			// Horizontal centre based on the full legend's width
			location.setLocation((fullWidth - titleWidth) / 2d,
								 location.getY());
			break;

		// Right: the label's current left inset is reused as the right margin; for example, a
		// width of 120, a title of 40 and an inset of 15.8 give x=64.2.
		case 2:
			// Right edge, based on full-legend's width
			location.setLocation(fullWidth - titleWidth - location.getX(),
								 location.getY());
			break;

		// Left (3), the initial 0 and any other value keep the label position that DLI computed.
		default:
			break;
		}

		g2.setFont(saveFont);
	}




	/**  A draw-able LegendItem */
	private class DLI extends DrawableLegendItem
	{
		/**
		 * The label that is actually drawn: either the item label, or a shortened prefix ending in
		 * an ellipsis set by adjustAndGetWidth.
		 */
		private String truncatedLabel;
		/**
		 * Offset applied before the marker is filled: the box corner for plain boxes, or the box
		 * centre when series shapes are drawn.
		 */
		private double shapeTransformX;
		private double shapeTransformY;
		private boolean isTitle;

		/** Prepare for drawing.
		 * Calc internal sizes and offsets.
		 */
		private DLI(Graphics2D g2, LegendItem item, double x, double y, double maxWidth)
		{
			super(item);

			Font saveFont = g2.getFont();
			// DLIT overrides getItemFont, so the title is measured in the title font even though
			// this runs in the DLI constructor; the caller's font is restored at the end.
			g2.setFont(getItemFont());

			// A fixed padding of 2 is used here, not the legend's innerGap field.
			int innerGap = 2;

			// Label
			FontMetrics fm = g2.getFontMetrics();
			LineMetrics lm = fm.getLineMetrics(item.getLabel(), g2);
			float textAscent = lm.getAscent();
			float lineHeight = textAscent + lm.getDescent() + lm.getLeading();

			float xx, yy;
			// Worked example with ascent 9 and descent plus leading 3, so lineHeight is 12: the
			// label baseline sits at x=15.8, y=12.8.
			xx = innerGap + (1.15f * lineHeight);
			yy = innerGap + (0.15f * lineHeight) + textAscent;

			setLabelPosition(new Point2D.Float(xx, yy));
			// Marker
			float labWidth, labHeight;
			// The marker is a square 0.7 of the line height, 8.4 in the example, placed at 3.8,3.8
			// to the left of the label.
			labHeight = lineHeight * 0.7f;
			labWidth = labHeight;

			xx = innerGap + (0.15f * lineHeight);
			yy = innerGap + (0.15f * lineHeight);

			if (getDisplayMarker()) {

				if (displaySeriesShapes) {
					Shape shape = (item.getShape());

					// Shape coordinates are used as given, with their origin at the centre of the
					// marker box, which is 8,8 in the example.
					shapeTransformX = xx + (labWidth / 2);
					shapeTransformY = yy + (labHeight / 2);

					setMarker(shape);
				} else {
					shapeTransformX = xx;
					shapeTransformY = yy;
					setMarker(new Rectangle2D.Float(0, 0, labWidth, labHeight));
				}
			} else {
				// A zero-size rectangle keeps the marker non-null, so draw can fill it without a
				// special case while painting nothing visible.
				setMarker(new Rectangle2D.Float(xx, yy, 0, 0));
			}

			float width = adjustAndGetWidth(g2, fm, item, maxWidth, textAscent);
			// Height is the line height plus padding above and below, 16 in the example; the width
			// already reflects any truncation.
			float height = (2 * innerGap) + lineHeight;
			setBounds(x, y, width, height);

			g2.setFont(saveFont);
		}

		/**
		 * Truncates the label with an ellipsis if it does not fit into the
		 * maximum width and returns the resulting item width.
		 */
		private float adjustAndGetWidth(Graphics2D g2, FontMetrics fm,
										LegendItem item, double maxWidth, float textAscent)
		{

			// The fixed part of the width: everything left of the label text, plus half an ascent
			// of trailing space.
			double minWidth = getLabelPosition().getX() + (0.5 * textAscent);

			truncatedLabel = item.getLabel();
			double w = minWidth + fm.getStringBounds(truncatedLabel, g2).getWidth();
			// For example, a maxWidth of 100, a minWidth of 20 and a 10-wide ellipsis leave 70 for
			// text; prefixes are measured from one character shorter downward until one fits, so
			// the result never exceeds 100.
			if (w > maxWidth) {

				w -= minWidth;

				double eW = fm.getStringBounds("...", g2).getWidth();
				double nmW = maxWidth - eW - minWidth;
				// When the ellipsis and the fixed part alone exceed maxWidth, the item gets zero
				// width and its label is left untruncated.
				if (nmW <= 0) {
					return 0;
				}

				int tLen = truncatedLabel.length() - 1;

				while (w > nmW) {
					w = fm.getStringBounds(truncatedLabel, 0, tLen--, g2).getWidth();
				}
				w += eW + minWidth;

				truncatedLabel = truncatedLabel.substring(0, tLen) + "...";
			}
			return (float) w;
		}

		protected boolean getDisplayMarker()
		{
			// DLIT returns false here; the constructor consults this to choose the marker.
			return true;
		}

		/**
		 * Get the paint to use for the labels on legend items
		 */
		protected Paint getItemPaint() {
			return itemPaint;
		}

		/**
		 * Get the font to use for drawing the labels on legend items
		 */
		protected Font getItemFont() {
			return itemFont;
		}


		public void draw(Graphics2D g2) {


			AffineTransform orgTransform = g2.getTransform();
			// Item coordinates are legend-local, so this relies on the outer draw having already
			// translated to the legend's location.
			g2.translate(getX(), getY());
			g2.setPaint(getItem().getPaint());

			Shape keyBox = getMarker();

			AffineTransform legT = g2.getTransform();
			// Only the marker is shifted; the saved transform brings the label back to the item
			// origin.
			g2.translate(shapeTransformX, shapeTransformY);
			g2.fill(keyBox);
			// Calls the outer legend's getOutlineShapes, so one flag applies to every item.
			if (getOutlineShapes()) {
				g2.setPaint(shapeOutlinePaint);
				g2.setStroke(shapeOutlineStroke);
				g2.draw(keyBox);
			}
			g2.setTransform(legT);

			// DLIT overrides both getters, so the title label uses the title paint and font.
			g2.setPaint(getItemPaint());
			g2.setFont(getItemFont());
			g2.drawString(truncatedLabel, (float) getLabelPosition().getX(),
						  (float) getLabelPosition().getY());

			// Restores the transform from entry; paint, stroke and font stay as they were last set
			// here.
			g2.setTransform(orgTransform);
		}

	}

	/** A draw-able title LegendItem */
	private class DLIT extends DLI
	{
		private DLIT(Graphics2D g2, LegendItem item, double x, double y, double maxWidth)
		{
			super(g2, item, x, y, maxWidth);
			// Whatever position was passed in, the title sits at the legend origin; the layout
			// keeps item rows below it by starting them at the title height.
			setX(0.0);
			setY(0.0);
		}

		/**
		 * Get the font to use for drawing the title
		 */
		protected Font getItemFont() {
			return getTitleFont();
		}

		protected boolean getDisplayMarker()
		{
			return false;
		}

		/**
		 * Get the paint to use for drawing the title
		 */
		protected Paint getItemPaint() {
			return getTitlePaint();
		}
	}

}
