package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;

import org.jfree.data.CategoryDataset;
import org.jfree.data.Dataset;

/**
 *
 * Implementation of <i>ItemDrawingSupplier</i> for category
 * graphs.
 *
 *
 **/

class CategoryItemDrawingSupplier extends AbstractItemDrawingSupplier
{

	/**
	 * Initializes the item drawing supplier.
	 *
	 * @param fp A flashlet parameters object
	 */
	public CategoryItemDrawingSupplier( FlashletParameters fp )
	{
		super( fp );
	}

	/**
	 * Returns a measure to the value type (i.e. TopOtherValue) of the dataset value
	 *
	 * @param dataset a category dataset
	 * @param series - the series index
	 * @param category - the column index
	 * @return Measure to the value's type
	 */
	protected StatisticValueInfo getValueInfo( Dataset dataset, int series, int category )
	{
		// Only category datasets are accepted; with assertions off, any other type fails at the
		// cast. Each cell must hold a StatisticValueInfo or null, and the base class turns null
		// into no paint.
		assert( dataset instanceof CategoryDataset );
		CategoryDataset cds = (CategoryDataset)dataset;
		return((StatisticValueInfo)cds.getValue( series, category ));
	}
}
