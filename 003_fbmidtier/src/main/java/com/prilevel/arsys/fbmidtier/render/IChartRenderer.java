package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface for abstracting rendering of flashlets
 * 
 */
public interface IChartRenderer
{
    /**
     * This method has to write a binary stream to the output stream.
     */
    public void writeFlashletToOutputStream(FBRequestContext frc, HttpServletRequest request,
            HttpServletResponse response, Flashlet flashlet, FlashletParameters fp)
            throws IOException, GoatException;

    /**
     * This method has to prepare html string for the flashlet.
     */
    public String getFlashletData(FBRequestContext frc, HttpServletRequest request,
            HttpServletResponse response, Flashlet flashlet, FlashletParameters fp, boolean isFirst)
            throws IOException, GoatException;
}
