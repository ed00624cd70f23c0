/*
 * Gives the table renderer one grid view over three kinds of result-set adapter. Statistic data is
 * passed straight through on each call. History and summary series are pivoted once, at
 * construction, into a map from series name (column header) to a map from formatted date label to
 * y value. Their row headers are the sorted union of all date labels. Each public constructor
 * first chains to the private one, because the pivot calls formatAsDate and so needs the locale
 * service already set.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.plugincontainer.LocaleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class TableResultSetAdapter
{
	private Adapter             mData;
	private LocaleService       mLocaleService;

	private TableResultSetAdapter(FBRequestContext frc)
	{
		// This must be set before mData is built, since HistAdapter and SummAdapter format dates
		// in their constructors.
		mLocaleService = frc.getPluginContext().getLocaleService();
	}

	public TableResultSetAdapter(FBRequestContext frc, StatisticResultSetAdapter sra)
	{
		this(frc);
		mData = new StatAdapter(sra);
	}

	public TableResultSetAdapter(FBRequestContext frc, HistoryResultSetAdapter hra)
	{
		this(frc);
		mData = new HistAdapter(hra);
	}

	public TableResultSetAdapter(FBRequestContext frc, SummaryResultSetAdapter sra)
	{
		this(frc);
		mData = new SummAdapter(sra);
	}

	public List getRowHeaders()
	{
		return mData.getRowHeaders();
	}

	public List getColumnHeaders()
	{
		return mData.getColumnHeaders();
	}

	public Number getValue(Comparable rowHeader, Comparable colHeader)
	{
		return mData.getValue(rowHeader, colHeader);
	}
	
	/**
	 * The x value is truncated to a long by longValue before the locale service formats it as a
	 * date and time.
	 */
	private String formatAsDate(Number number)
	{
		return mLocaleService.formatDateAndTime(number.longValue()); 
	}

	private interface Adapter
	{
		public List getRowHeaders();

		public List getColumnHeaders();

		public Number getValue(Comparable rowKey, Comparable colKey);
	}

	/**
	 * Holds no copy of its own: headers and values are read from the statistic adapter on every
	 * call.
	 */
	private class StatAdapter implements Adapter
	{
		private StatisticResultSetAdapter sra;
		private StatAdapter(StatisticResultSetAdapter sra)
		{
			this.sra = sra;
		}
		
		public List getRowHeaders()
		{
			return sra.getRowKeys();
		}
		
		public List getColumnHeaders()
		{
			return sra.getColumnKeys();
		}

		public Number getValue(Comparable rowKey, Comparable colKey)
		{
			return sra.getValue(rowKey, colKey);
		}
	}
	
	/**
	 * Pivots the history series eagerly, so later lookups never go back to the history adapter.
	 */
	private class HistAdapter implements Adapter
	{
		private List rowHeaders;
		private List colHeaders;
		private Map data;
		
		@SuppressWarnings("unchecked")
		private HistAdapter(HistoryResultSetAdapter hra)
		{
			int count = hra.getSeriesCount();
			data = new HashMap();
			colHeaders = new ArrayList(count);
			// The TreeSet merges labels shared across series and orders them by string comparison
			// of the formatted text.
			TreeSet rowKeys = new TreeSet();
			
			for (int ii = 0; ii < count; ii++)
			{
				String colName = hra.getSeriesName(ii);
				colHeaders.add(colName);
				HashMap rowData = new HashMap();
				data.put(colName, rowData);
				int items = hra.getItemCount(ii);
				for(int jj = 0; jj < items; jj++)
				{
					Number rowHeader = hra.getXValue(ii, jj);
					// If two samples in one series format to the same label, the later put
					// replaces the earlier value.
					String rowHeaderStr = formatAsDate(rowHeader);
					rowKeys.add(rowHeaderStr);
					rowData.put(rowHeaderStr, hra.getYValue(ii, jj));
				}
			}
			// The row headers are a fixed-size list over a snapshot of the sorted labels.
			rowHeaders = Arrays.asList(rowKeys.toArray());
		}

		public List getRowHeaders()
		{
			return rowHeaders;
		}

		public List getColumnHeaders()
		{
			return colHeaders;
		}

		public Number getValue(Comparable rowKey, Comparable colKey)
		{
			// The series name is looked up first. An unknown series, or a date label missing from
			// that series, yields null.
			Map rowData = (Map)data.get(colKey);
			if (rowData == null)
				return null;
			else
				return (Number)rowData.get(rowKey);
		}
	}
	
	/**
	 * Performs the same pivot as HistAdapter, but over summary series.
	 */
	private class SummAdapter implements Adapter
	{
		private List rowHeaders;
		private List colHeaders;
		private Map data;
		
		@SuppressWarnings("unchecked")
		private SummAdapter(SummaryResultSetAdapter sra)
		{
			int count = sra.getSeriesCount();
			data = new HashMap();
			colHeaders = new ArrayList(count);
			TreeSet rowKeys = new TreeSet();
			
			for (int ii = 0; ii < count; ii++)
			{
				String colName = sra.getSeriesName(ii);
				colHeaders.add(colName);
				HashMap rowData = new HashMap();
				data.put(colName, rowData);
				int items = sra.getItemCount(ii);
				for(int jj = 0; jj < items; jj++)
				{
					Number rowHeader = sra.getXValue(ii, jj);
					String rowHeaderStr = formatAsDate(rowHeader);
					rowKeys.add(rowHeaderStr);
					rowData.put(rowHeaderStr, sra.getYValue(ii, jj));
				}
			}
			rowHeaders = Arrays.asList(rowKeys.toArray());
		}

		public List getRowHeaders()
		{
			return rowHeaders;
		}

		public List getColumnHeaders()
		{
			return colHeaders;
		}

		public Number getValue(Comparable rowKey, Comparable colKey)
		{
			Map rowData = (Map)data.get(colKey);
			if (rowData == null)
				return null;
			else
				return (Number)rowData.get(rowKey);
		}
	}
	
}
