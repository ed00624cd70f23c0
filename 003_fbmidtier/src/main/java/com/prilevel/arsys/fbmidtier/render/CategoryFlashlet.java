package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardDataSource;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;

import org.jfree.chart.JFreeChart;

/**
 * A Flashlet implementation which deals with
 * JFreeChart graphics.
 *
 */
public class CategoryFlashlet extends Flashlet
{

	/**
	 * Creates the flashlet with the parameters found in the FlashletParameters.
	 */
	public CategoryFlashlet( FlashletParameters fp )
	{
		super( fp );
	}

	// See Flashlet
	/**
	 * @see Flashlet
	 */
	protected Component getComponent( FBRequestContext frc ) throws GoatException
	{
		// Fetch the category dataset that serves as a data buffer for JFreeChart's rendering
		// methods
		//
		FlashboardDataSource fds = getDataSource( frc );
		// Both branches wrap the same results.
		ResultSet[] results = fds.getStatisticResultSets( frc );
		Flashlet.Component component;

		// When the x-axis shows time, the chart is built as an XY chart by JFCFactory with the
		// drill-down flag. Otherwise CustomChartFactory builds a category chart and takes no
		// drill-down flag.
		if( fp.getXaxisDisplaysTime() )
		{
			// Create a component that can render XY-graphs ( YView )
			//
			TimeGBStatisticResultSetAdapter xyDataset = new TimeGBStatisticResultSetAdapter( frc, fp, results );
			JFreeChart chart = JFCFactory.getInstance().createChart( frc, xyDataset, fp.getEnableDrillDown() );
			component = new Flashlet.Component( chart );
		}
		else
		{
			// Create a component that can render category graphs ( KView )
			//
			StatisticResultSetAdapter rsca = new StatisticResultSetAdapter( frc, fp, results );
			JFreeChart chart = CustomChartFactory.getInstance().createChart( frc, rsca );
			component = new Flashlet.Component( chart );
		}
		return( component );
	}

	protected boolean hasDataChanged( FBRequestContext frc ) throws GoatException
	{
		FlashboardDataSource fds = getDataSource( frc );
		// Data counts as changed exactly when the data source reports its statistics as expired.
		return( fds.hasStatisticsDataExpired() );
	}

    /**
     * Returns the class name of this object.
     *
     * @return The class name of this object
     */
	public String toString()
	{
		return getClass().getName();
	}

	// Private
	// //////////////////////////////////////////////////////////////////////////////////////////

    // JFreeChart Section
    //
    private JFreeChartHelper helper = JFreeChartHelper.getInstance();


}
