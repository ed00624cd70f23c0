/*
 * Serves stored flashboard history: each FlashboardVariable becomes a HistoryRequest against the
 * history form. getResults runs one statistics call per request and wraps each answer in a
 * HistoryResultSet, keeping the order of the request list. The singleton is created lazily under
 * the class lock.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.util.FormConstants;
import com.prilevel.arsys.goat.GoatException;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class HistoryManager extends RequestManager {
	private static HistoryManager instance = null;
	/**
	 * Fixed operand naming the history form's value field, which is the expression every
	 * statistics call summarizes.
	 */
	private static final ArithmeticOrRelationalOperand HISTORY_VALUE_OPERAND = new ArithmeticOrRelationalOperand(FormConstants.HISTORY_FORM_VALUE_FIELD_ID);
	private HistoryManager(){} // prevent instantiation
	
	public static synchronized HistoryManager getInstance(){
		if(instance == null){
			instance = new HistoryManager();
		}
		return instance;
	}

	protected Request createRequest(FBRequestContext frc, FlashboardVariable var)
		throws GoatException {
		try {
			return new HistoryRequest(frc, var);
		} catch (ARException are) {
			throw new GoatException(are);
		}
	}
	
	protected 
	ResultSet[] getResults(FBRequestContext frc, List requests) 
		throws GoatException {
		ARServerUser user = null;
		// what user do we use to get the statistics? after 7.5 we'll use the
		// logged in user, otherwise we use admin regardless
		user = frc.isPre75() ? frc.getAdminContext() : frc.getUserContext();
		if (requests == null || requests.size() == 0) {
			return new ResultSet[0]; // make sure we don't submit null to the
			// api
		}

		ResultSet[] resultSets = new ResultSet[requests.size()];
		int ii = 0;
		Iterator iter = requests.iterator();

		while (iter.hasNext()) {
			HistoryRequest request = (HistoryRequest) iter.next();
			// A request whose call fails leaves a null in its slot, so callers must accept null
			// entries.
			resultSets[ii] = executeQuery(request, user);
			ii++;
		}

		return resultSets;
	}

	protected ResultSet executeQuery(HistoryRequest request, ARServerUser user) 
	{
		HistoryResultSet historyResults = null;
		try {
			// grouping by the summary value is equivalent to 'VALUE' when the qualification
			// guarantees a single value
			int operation = request.getOperation();
			// An operation code of 1 is sent to the server as 2, and every other code passes
			// through unchanged.
			if(operation == 1)
				operation = 2;
			// Summarizes the value field over the history entries that match the request's
			// qualifier, grouped by the request's fields.
			StatisticsResultInfo[] stats = 
				user.getEntryStatistics(request.getForm(), request.getQualifier(),
				HISTORY_VALUE_OPERAND, operation, request.getFields()).toArray(new StatisticsResultInfo[0]);
			historyResults = new HistoryResultSet(stats, request.getFlashboardVariable());
		} catch (ARException e) {
			// The error is logged rather than thrown, so historyResults stays null and null is
			// returned.
			mLog.log(Level.SEVERE, "getHistory statistic call returned ARException", e);
		}
		return historyResults;
	}

}
