package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.render.extensions.ItemDrawingSupplier;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;
import com.prilevel.arsys.fbmidtier.servlet.VariableColors;
import com.prilevel.arsys.fbmidtier.servlet.VariableParameters;

import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.data.Dataset;

/**
 *
 * Base implementation of <i>ItemDrawingSupplier</i> for
 * graphs.
 *
 *
 **/

public abstract class AbstractItemDrawingSupplier implements ItemDrawingSupplier
{

	/**
	 * Initializes the item drawing supplier.
	 *
	 * @param fp A flashlet parameters object
	 */
	protected AbstractItemDrawingSupplier(FlashletParameters fp)
	{
		// Both colour settings are read once here, and every item lookup then uses these fields
		// instead of asking the parameters again.
		mFP = fp;
		mGBColors = fp.getGroupByColors();
		mOtherColor = fp.getTopGBOtherColor();
	}

	/**
	 * Returns a measure to the value type (i.e. TopOtherValue) of the dataset value
	 *
	 * @param dataset a category dataset
	 * @param series - the series index
	 * @param category - the column index
	 * @return Measure to the value's type
	 */
	protected abstract StatisticValueInfo getValueInfo( Dataset dataset, int series, int category );

	/**
	 *
	 *
	 * @param dataset - the data set
	 * @param series - the series index (zero-based)
	 * @param category - the column index (zero-based)
	 * @param area - the area in which the item is to be drawn
	 * @see	ItemDrawingSupplier
	 */
	public Paint getItemPaint( Dataset dataset, int series, int category, Rectangle2D area )
	{
		// Lookup order: an "Other" value may only use the other colour. Any other value tries its
		// variable's own colour for that value first, then the group-by colour at the series
		// index. Null means this supplier gives no paint.
		StatisticValueInfo	svi;
		svi = getValueInfo( dataset, series, category );

		if( svi != null)
		{
			Paint p = null;
			if( svi instanceof TopGBOtherStatisticValueInfo )
			{
				// Handle the case of a "Other" value within a TopGBSVResultSet
				//
				if( mOtherColor != null )
				{
					// When no other colour is set, this falls through and returns null. An "Other"
					// value never takes the series colour.
					return( mOtherColor.createGradientPaint( area ) );
				}
			}
			else
			{
				// Check if there are color definitions for this particular variable
				//
				String vName = svi.getVariableName();	// Fetch the variable connected to this series
				VariableColors vc = mFP.getVarGBColors( vName );
				if( vc != null )
				{
					FBColor col = vc.getColorForValue( svi );
					if( col != null )
					{
						return( col.createGradientPaint( area ) );
					}
				}

				// Assign the current color based on the series index
				//
				if( mGBColors.size() > series )
				{
					// Reached only when the series index is inside the colour list. With two
					// colours, series 0 and 1 get a paint and series 2 returns null.
					p = ((FBColor)mGBColors.get( series)).createGradientPaint( area );
				}
			}
			return( p );
		}
		else
		{
			return( null );
		}
	}

	/**
	 *
	 *
	 * @param dataset - the dataset
	 * @param series - the series index (zero-based)
	 * @param category - the column index (zero-based)
	 * @see ItemDrawingSupplier
	 */
	public Stroke getItemStroke( Dataset dataset, int series, int category )
	{
		Stroke s				= null;
		StatisticValueInfo svi	= getValueInfo( dataset, series, category );

		// A null value info or an empty variable name gives a null stroke. getVariableName() must
		// not return null, because length() is called on it.
		if( svi != null && svi.getVariableName().length() > 0)
		{
			VariableParameters vps;

			vps = mFP.getVariableParameters( svi.getVariableName() );
			assert( vps != null );
			if( vps != null )
			{
				s = convertToStroke( vps );
			}
		}
		return s;
	}

	public Stroke	getItemOutlineStroke( Dataset dataset, int series, int category )
	{
		// Not implemented
		return( null );
	}

	/**
	 * Currently not implemented !
	 */
	public Paint	getItemOutlinePaint( Dataset dataset, int series, int category )
	{
		// Not implemented
		return( null );
	}

	/**
	 * Helper used for converting from VariableParameters to Stroke
	 */
	static private final JFreeChartHelper MHelper = JFreeChartHelper.getInstance();

	private Stroke convertToStroke( VariableParameters vp )
	{
		// Forward to helper class
		//
		return( MHelper.getStroke( vp ) );
	}

	private FlashletParameters		mFP;
	private List					mGBColors;
	private int						mGBColorsSize;
	private FBColor					mOtherColor;
}
