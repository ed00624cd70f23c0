package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.fbmidtier.servlet.ChartDataConstants;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardDataSource;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;

import org.jfree.chart.JFreeChart;
import org.jfree.data.IntervalXYDataset;

/**
 * A cartesian space-based flashlet.
 */
public class XYFlashlet extends Flashlet {
	/**
	 * Constructor
	 */
	public XYFlashlet(FlashletParameters fp) {
		super(fp);
	}


	//===================================================================================
	// Inherited Methods
	//===================================================================================

	/**
	 * Returns a Flashlet.Component that wraps the chart
	 *
	 * @param frc The current Flash Servlet Request Context
	 * @return A configured Component instance
	 * @throws GoatException
	 */
	protected Component getComponent(FBRequestContext frc) throws GoatException {
		FlashboardDataSource fds = getDataSource(frc);

		// Create the dataset providing data for the chart (2 = summary data)
		IntervalXYDataset xyDataset;
		// Any data type other than 2 is read from the history result sets, so 2 is the only value
		// that selects summary data.
		if (fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_SUMMARY) {
			ResultSet[] results = fds.getSummaryResultSets(frc);
			xyDataset = new SummaryResultSetAdapter(frc, fp, results);
		} else {
			ResultSet[] results = fds.getHistoryResultSets(frc);
			xyDataset = new HistoryResultSetAdapter(frc, fp, results);
		}

		// Create the chart from the dataset
		JFreeChart chart = drawChart(frc, xyDataset);

		// Wrap the chart in the Flashlet component
		Component c = new Component(chart);

		return c;
	}

	/**
	 * Indicates whether the data for the flashlet has expired
	 * @param frc The current Flash Servlet Request Context
	 * @return <tt>true</tt> if the data has expired and needs to be refreshed
	 * @throws GoatException
	 */
	protected boolean hasDataChanged(FBRequestContext frc) throws GoatException {
		FlashboardDataSource fds = getDataSource(frc);
		// 1 = history data
		if (fp.getVariableDataType() == ChartDataConstants.VARIABLE_DATA_TYPE_HISTORY) {
			return fds.hasHistoryDataExpired();
		} else {
			return fds.hasSummaryDataExpired();
		}
	}

	//===================================================================================
	// Private Methods
	//===================================================================================

	/** Draws the chart. */
	private JFreeChart drawChart(FBRequestContext frc, IntervalXYDataset xyDataset) throws GoatException {
		// The dataset is passed straight to the shared factory, and the chart it returns is used
		// unchanged.
		JFreeChart chart = JFCFactory.getInstance().createChart(frc, xyDataset, false);

		return chart;
	}


	//===================================================================================
	// Object's Method
	//===================================================================================
	public String toString() {
		// getClass() gives the runtime class, so a subclass reports its own fully qualified name
		// rather than this one.
		return this.getClass().getName();
	}

}
