package com.prilevel.arsys.fbmidtier.render;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * This Interface specifies the flashlet information in different modes
 * </p>
 * 
 */
public interface IChartInfo
{
    /**
     * The type of chart.
     */
    public String getType();

    /**
     * The value of a particular flashlet
     *  
     */
    public Object getValue();

    /**
     * Writes the data of the flashlet to the given stream.
     *  
     */
    public void transmitData(OutputStream pw) throws IOException;

}
