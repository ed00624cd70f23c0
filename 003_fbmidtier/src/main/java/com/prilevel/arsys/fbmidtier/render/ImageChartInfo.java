/*
 * Wraps PNG bytes as an IChartInfo, reporting the image/png type and writing the bytes to a
 * stream.
 */
package com.prilevel.arsys.fbmidtier.render;

import java.io.IOException;
import java.io.OutputStream;

public class ImageChartInfo implements IChartInfo
{
    byte[] chart;

    public ImageChartInfo(byte[] chartdata)
    {
        chart = chartdata;
    }

    public String getType()
    {
        return "image/png";
    }

    public void transmitData(OutputStream out) throws IOException
    {
        // With null bytes nothing is written and the stream is left open; otherwise it is closed.
        if (chart == null)
            return;
        out.write(chart);
        out.flush();
        out.close();
    }

    public Object getValue()
    {
        return chart;
    }
}
