package com.prilevel.arsys.fbmidtier.dataserver;

import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * getResults builds one Request per non-null variable through createRequest, then passes them all
 * at once to the subclass's getResults.
 */
public abstract class RequestManager
{
    protected static Log mLog = Log.get(4);

    /**
     * Shared empty result, returned when no request was built, so subclasses only ever receive a
     * non-empty list.
     */
    private static final ResultSet[] EMPTY_RS = new ResultSet[0];

  
    /**
     * Fetches an array of results.
     *
     * @param   frc a FlashboardRequestContext object
     * @param   vars an array of FlashboardVariable objects
     * @return  an array of ResultSet objects
     */
    public ResultSet[] getResults(FBRequestContext frc,
                                  FlashboardVariable[] vars)
        throws GoatException
    {
        ArrayList reqs = createRequests(frc, vars);
        if (reqs.size() > 0) {
            return getResults(frc, reqs);
        }
        return EMPTY_RS;
    }

    /**
     * Creates the request for a single variable.  Only needed by the
     * getResults() method.
     */
    protected abstract Request createRequest(FBRequestContext frc,
                                             FlashboardVariable var)
        throws GoatException;

    /**
     * Called only with a non-empty list of requests made by createRequest.
     */
    protected abstract ResultSet[] getResults(FBRequestContext frc,
                                              List requests)
        throws GoatException;

    /**
     * Creates a list of Requests from the input array of FlashboardVariables.
     *
     * @param   frc a FlashboardRequestContext object
     * @param   vars an array of FlashboardVariable objects
     * @return  a list of Request or an empty list
     */
    private ArrayList createRequests(FBRequestContext frc,
                                     FlashboardVariable[] vars)
        throws GoatException
    {
        // vars must be non-null.
        ArrayList retval = new ArrayList(vars.length);
        if (vars.length == 0) {
            return retval;
        }

        for (int i = 0; i < vars.length; i++) {
            FlashboardVariable variable = vars[i];
            // Null variables are skipped, so the results can be fewer than vars and their indexes
            // need not match.
            if (variable != null) {
                retval.add(createRequest(frc, variable));
            }
        }
        return retval;
    }
}
