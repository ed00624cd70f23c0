package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IVisualizerContext;
import com.prilevel.arsys.visualizer.types.IVisualizerModule;

import java.util.Properties;

/**
 * A request handler: execute reads the parameters, works through the module, and returns the
 * complete XML response as a string.
 */
public interface IRequestOperation {

    /**
     * Executes the xml content request
     * 
     * @param reqProps
     *            The parameters passed
     * @param vContext
     *            The main visualizer context
     * @param module
     *            The loaded module object that handles the implementation
     *            specifics
     * @return The xml response string
     */
    String execute(Properties reqProps,
                          IVisualizerContext vContext,
                          IVisualizerModule module);
}
