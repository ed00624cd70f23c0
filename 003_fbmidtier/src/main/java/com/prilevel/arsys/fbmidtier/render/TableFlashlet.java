/*
 * Renders a flashlet's data as an HTML table string. getComponent picks a history, summary or
 * statistic result-set adapter from the variable data type and wraps it in a
 * TableResultSetAdapter. It then writes a title and caption, a header row built from the adapter's
 * row headers, and one table row per column header with one cell per row header. Only statistic
 * data gets tooltip and drill-down link generators, and appendValue uses them for each cell.
 * hasDataChanged asks the data source whether the same data type has expired.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomValueToolTipGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomValueURLGenerator;
import com.prilevel.arsys.fbmidtier.servlet.ChartDataConstants;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardDataSource;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;
import com.prilevel.arsys.goat.GoatException;

import java.util.List;

public class TableFlashlet extends Flashlet
{
	public TableFlashlet(FlashletParameters fp)
	{
		super(fp);
	}

	/**
	 * Returns the HTML component that displays the table data.
	 * 
	 * @param   frc
	 *          The request context.
	 * @return  The Flashlet component.
	 */
	protected Component getComponent(FBRequestContext frc) throws GoatException
	{
		TableResultSetAdapter adapter;
		boolean isStat = false;
		FlashboardDataSource fds = getDataSource(frc);
		// Any data type other than history or summary is treated as statistic data, and isStat
		// then decides how every cell is rendered.
		switch (fp.getVariableDataType())
		{
			case ChartDataConstants.VARIABLE_DATA_TYPE_HISTORY : // history data
				ResultSet[] histResults = fds.getHistoryResultSets(frc);
				adapter =
					new TableResultSetAdapter(frc, new HistoryResultSetAdapter(
							frc, fp, histResults));
				break;
			case ChartDataConstants.VARIABLE_DATA_TYPE_SUMMARY : // summary data
				ResultSet[] summResults = fds.getSummaryResultSets(frc);
				adapter =
					new TableResultSetAdapter(frc, new SummaryResultSetAdapter(
							frc, fp, summResults));
				break;
			default : // statistic data
				isStat = true;
				ResultSet[] statResults = fds.getStatisticResultSets(frc);
				adapter = new TableResultSetAdapter(frc,
						new StatisticResultSetAdapter(frc, fp, statResults));
				break;
		}

		StringBuilder table = new StringBuilder();
		CustomValueURLGenerator urlGenerator = null;
		CustomValueToolTipGenerator toolTipGenerator = null;
		// The generators are built only for statistic data, because only a StatisticValueInfo
		// carries what they read; appendValue still checks each one for null.
		if (isStat)
		{
			urlGenerator =
					new CustomValueURLGenerator(frc.getPluginContext()
							.getPageService().getEventDispatcherName());
			toolTipGenerator = new CustomValueToolTipGenerator(fp.getLocale());
		}

		// The title is escaped once and reused for both the title attribute and the caption.
		String temp = escapeHtml(fp.getChartTitle());
		table.append("<table border=\"1\" title=\"");
		table.append(temp);

		table.append("\">\n");

		table.append("<caption align=\"top\"><b>");
		table.append(temp);
		table.append("</b></caption>");

		// Col Header
		List colNames = adapter.getColumnHeaders();
		// Row Header
		List rowNames = adapter.getRowHeaders();

		// The leading corner cell is written only when there is a column header with text, so a
		// single empty header adds no extra cell. The data rows skip their leading header cell
		// under the same test, which keeps the columns aligned.
		if (colNames.size() > 1
				|| (colNames.size() == 1 && colNames.get(0).toString().length() > 0))
		{
			table.append("<tr>");
			table.append("<th>"); // empty corner cell
			table.append("");
			table.append("</th>");
		}

		// The adapter's row headers run across the top, and its column headers become the HTML
		// rows. For example, history data with 2 series over 3 sample times gives 3 header cells,
		// then 2 rows of 3 cells each.
		int rowCount = rowNames.size();
		for (int i = 0; i < rowCount; i++)
		{
			table.append("<th scope=\"col\">");
			table.append(escapeHtml(rowNames.get(i).toString()));
			table.append("</th>");
		}
		table.append("</tr>");

		int colCount = colNames.size();
		for (int ii = 0; ii < colCount; ii++)
		{
			table.append("<tr>");

			String colName = colNames.get(ii).toString();
			// An empty column name omits this row's header cell, matching the omitted corner cell
			// above.
			if (colName.length() > 0)
			{
				table.append("<th scope=\"row\">");
				table.append(escapeHtml(colName));
				table.append("</th>");
			}

			for (int jj = 0; jj < rowCount; jj++)
			{
				table.append("<td>");
				// The jj-th row header and the current column name are passed in the adapter's own
				// orientation, so the lookup matches how the adapter keyed its data.
				appendValue(table, adapter, rowNames.get(jj).toString(),
						colName, isStat, urlGenerator, toolTipGenerator);
				table.append("</br></td>");
			}
			table.append("</tr>\n");
		}
		table.append("</table>\n");
		return new Component(table.toString());
	}

	/**
	 * Returns true if the Flashlet's data has changed on the server.
	 * 
	 * @return  true if data has changed.
	 */
	protected boolean hasDataChanged(FBRequestContext frc) throws GoatException
	{
		FlashboardDataSource fds = getDataSource(frc);
		switch (fp.getVariableDataType())
		{
			case ChartDataConstants.VARIABLE_DATA_TYPE_HISTORY :
				return fds.hasHistoryDataExpired();
			case ChartDataConstants.VARIABLE_DATA_TYPE_SUMMARY :
				return fds.hasSummaryDataExpired();
			default :
				return fds.hasStatisticsDataExpired();
		}
	}

	/**
	 * Replaces the five characters &, <, >, " and ' with entities and copies every other
	 * character. A null input returns null. For example, "A&B" becomes "A&amp;B".
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&' : sb.append("&amp;"); break;
				case '<' : sb.append("&lt;"); break;
				case '>' : sb.append("&gt;"); break;
				case '"' : sb.append("&quot;"); break;
				case '\'' : sb.append("&#39;"); break;
				default : sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes one anchor per cell, with the value's text as the body and a TITLE attribute holding
	 * either the plain number or the statistic tooltip. The body is empty when there is no value.
	 * In the statistic branch the value is cast to StatisticValueInfo, which relies on
	 * StatisticResultSetAdapter returning that type.
	 */
	private void appendValue(StringBuilder table, TableResultSetAdapter data,
			String rowHeader, String colHeader, boolean isStat,
			CustomValueURLGenerator urlGenerator,
			CustomValueToolTipGenerator toolTipGenerator)
	{
		String doubleValStr = "";
		table.append("<A TITLE=\"");
		if (!isStat)
		{
			Number num = data.getValue(rowHeader, colHeader);
			if (num != null)
			{
				// Text comes from doubleValue(), so an integer 5 is shown as "5.0".
				doubleValStr = num.doubleValue() + "";
			}
			table.append(doubleValStr);
			table.append("\"");
		}
		else
		{
			StatisticValueInfo svi =
					(StatisticValueInfo) data.getValue(rowHeader, colHeader);
			if (svi != null)
			{
				double db = svi.doubleValue();
				doubleValStr = db + "";
				String toolTipText = doubleValStr;
				// With no tooltip generator, the tooltip falls back to the bare number text.
				if (toolTipGenerator != null)
				{
					toolTipGenerator.setStatisticValueInfo(svi);
					toolTipText = toolTipGenerator.getToolTipText();
				}
				table.append(escapeHtml(toolTipText));
				table.append("\"");
				boolean bDrillDown = false;
				// A link is added only when drill-down is enabled in the parameters and a URL
				// generator exists.
				if (fp.getEnableDrillDown() && urlGenerator != null)
					bDrillDown = true;
				if (bDrillDown)
				{
					urlGenerator.setStatisticValueInfo(svi);
					String drillDownURL = urlGenerator.generateURL();
					// An empty URL means no HREF is written, and the anchor carries only its
					// title.
					if (drillDownURL.length() > 0)
					{
						table.append(" HREF=");
						table.append(drillDownURL);
					}
				}
			}
			else
			{
				// With no statistic value, a space and a closing quote still close the TITLE
				// attribute, giving TITLE=" ".
				table.append(" \"");
			}
		}
		table.append(">");
		table.append(doubleValStr);
		table.append("</A>\n");
	}
}
