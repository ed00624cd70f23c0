/*
 * Creates a chart area renderer from the command line, then writes a timestamped SEVERE-tagged
 * line to standard error.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import com.prilevel.arsys.log.Log;

import java.util.Date;

import org.jfree.chart.renderer.AreaXYRenderer;

public class MainTester{

    public static void main(String[] args){

        // The renderer is discarded at once; only its construction runs.
        new AreaXYRenderer();
        System.err.println(Log.sdf.format(new Date())+" SEVERE Created the renderer man!!!"+" com.prilevel.arsys.fbmidtier.servlet.MainTester");
    }
}
