/*
 * Carries one chunk of table results back to a client. It holds the match count, the chunk's start
 * and size, the column metadata and the rows, where each row pairs an id with its list of
 * EntryResponceData values. As an @XmlRootElement extending ResponceEmitter, it can be marshalled
 * by JAXB as a root element through its public getter and setter pairs.
 */
package com.prilevel.arsys.rest.domain;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement 
public class TableResponseEmitter extends ResponceEmitter	{
	/**
	 * Number, rather than int, lets each count stay null when unset instead of reading as 0.
	 */
	private Number  numMatches;
	private Number start;
	private Number chunkSize;
	private Map<String,List<EntryResponceData>> rowEmitterMap = null;
	private List<RowData> rows = null;
	private List<EntryResponceData> columnInfoAndGetTypes = null;

	public Number getNumMatches() 		{		return numMatches;	}
	public void setNumMatches(Number numMatches) 		{		this.numMatches = numMatches;	}
	public Number getStart() 		{		return start;	}
	public void setStart(Number start) 		{		this.start = start;	}
	public Number getChunkSize() 		{		return chunkSize;	}
	public void setChunkSize(Number chunkSize) 		{		this.chunkSize = chunkSize;	}
		
	public List<RowData> getRows() 		{		return rows;	}
	public void setRows(List<RowData> rows) 		{		this.rows = rows;	}
	
	/**
	 * Being static, a row can be built without an enclosing emitter. The constructor stores the id
	 * and the data list as given.
	 */
	public static class RowData	{
		private String id;
		private List<EntryResponceData> data =null;
		
		public RowData(String id, List<EntryResponceData> data)	{	this.id = id; this.data = data;	}

		public String getId() 		{		return id;	}
		public void setId(String id) 		{		this.id = id;	}

		public List<EntryResponceData> getData() 		{		return data;	}
		public void setData(List<EntryResponceData> data) 		{		this.data = data;	}
	}

	public List<EntryResponceData> getColumnInfoAndGetTypes()	{	return columnInfoAndGetTypes;	}
	public void setColumnInfoAndGetTypes(List<EntryResponceData> columnInfoAndGetTypes)	{	this.columnInfoAndGetTypes = columnInfoAndGetTypes;	}
	
}
