/*
 * Holds a prebuilt XML string, reports its type as text/plain, and returns the same string from
 * getValue. transmitData writes the string's bytes from String.getBytes(), flushes, and closes the
 * stream.
 */
package com.prilevel.arsys.fbmidtier.render;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Chart info that holds XML chart data and sends it as plain text.
 */
public class XMLChartInfo implements IChartInfo
{
		String mXMLData;

		/**
		 * Constructor.
		 */
		public XMLChartInfo(String data)
		{
			mXMLData = data;
		}

		/**
		 * Get the chart's content type.
		 * 
		 * @return  The chart's content type
		 */
		public String getType()
		{
			return "text/plain";
		}

		/**
		 * Writes the chart data to the specified output stream and closes it.
		 * 
		 * @param   out The output stream.
		 */
		public void transmitData(OutputStream out) throws IOException
		{
			// With no data, nothing is written and the stream is left open.
			if (mXMLData == null)
				return;
			
			// transmit the data
			out.write(mXMLData.getBytes());
			out.flush();
			out.close();
		}
		
		public Object getValue()
		{
			return mXMLData;
		}
}
