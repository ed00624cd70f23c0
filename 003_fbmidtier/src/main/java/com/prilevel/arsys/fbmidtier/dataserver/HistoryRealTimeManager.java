/*
 * Answers flashboard history requests with one stored-history statistics call per HistoryRequest,
 * and adds rows computed live from the variable's own source form, stamped with the current time.
 * getResults picks the server context and passes each request to executeQuery. executeQuery gets
 * the live rows from executeHistRTQuery, fetches the stored history rows, and appends the live
 * rows after them. Failures are logged and leave null in place of rows or results.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.util.FormConstants;
import com.prilevel.arsys.goat.GoatException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class HistoryRealTimeManager extends RequestManager {
	private static HistoryRealTimeManager instance = null;
	private static final ArithmeticOrRelationalOperand HISTORY_VALUE_OPERAND = new ArithmeticOrRelationalOperand(FormConstants.HISTORY_FORM_VALUE_FIELD_ID);

	private HistoryRealTimeManager() {
	} // prevent instantiation

	public static synchronized HistoryRealTimeManager getInstance() {
		if (instance == null) {
			instance = new HistoryRealTimeManager();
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

	protected ResultSet[] getResults(FBRequestContext frc,
			List requests) throws GoatException {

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
		Iterator<HistoryRequest> iter = requests.iterator();
		while (iter.hasNext()) {
			HistoryRequest request = iter.next();
			// Result sets line up index for index with the request list, and a failed request
			// leaves null in its slot.
			resultSets[ii] = executeQuery(frc, request, user);
			ii++;
		}

		return resultSets;
	}

	private StatisticsResultInfo[] executeHistRTQuery(FBRequestContext frc,
			HistoryRequest request, ARServerUser user) {
		StatisticsResultInfo[] stats = null;
		try {
			QualifierInfo qualification = null;
			// A variable with no query string is summarized over the whole form, because a null
			// qualification is passed.
			if (request.getFlashboardVariable().getQuery() != null) {
				qualification = user.decodeARQualifierStruct(request
						.getFlashboardVariable().getQuery());
			} else {
				qualification = null;
			}

			ArithmeticOrRelationalOperand expression;

			if (request.getFlashboardVariable().getExpression() != null
					&& request.getFlashboardVariable().getExpression().length() > 0) {
				// The expression string is decoded as a full qualifier, and only the right-hand
				// operand of its relational operation is kept as the value to summarize.
				QualifierInfo tmpQual = user
						.decodeARQualifierStruct(request.getFlashboardVariable()
								.getExpression());
				expression = tmpQual.getRelationalOperationInfo()
						.getRightOperand();
			} else {
				expression = null;
			}

			// current time in seconds, used as the sample time of the real time values
			Timestamp oTimeStamp = new Timestamp(new Date().getTime() / 1000);

			// The live statistics use the variable's own form, operation and group-by fields
			// rather than the history request's.
			stats = user
					.getEntryStatistics(request.getFlashboardVariable().getForm(),
							qualification, expression,
							request.getFlashboardVariable().getOperation(),
							request.getFlashboardVariable().getFieldList())
					.toArray(new StatisticsResultInfo[0]);

			// StatisticalAnalysisHelper groups the raw rows and then reduces each group with the
			// request's operation, giving one result Value per group key.
			HashMap<Value, ArrayList<StatisticsResultInfo>> ohmStats = 
			StatisticalAnalysisHelper.applyGroupBy(stats);
			HashMap<Value, Value> ohmResults = 
			StatisticalAnalysisHelper.applyOperations(
					request.getOperation(), ohmStats);

			int numVars = stats.length;

			StatisticsResultInfo transri = null;
			ArrayList<StatisticsResultInfo> list = new ArrayList<StatisticsResultInfo>(
					numVars);
			int[] iGrpByList = request
					.getFlashboardVariable().getFieldList();

			Iterator<Value> itr = ohmResults.keySet().iterator();
			Value oValKey = null;

			// Each group key becomes one row whose group-by values are, in order: the timestamp
			// taken once above (shared by all rows), the variable's first group-by field ID or an
			// empty Value, and the key itself. This matches the three group-by fields of the
			// history query, so both kinds of row fit one result set.
			while (itr.hasNext()) {
				oValKey = itr.next();
				List<Value> lstGrpByValues = new ArrayList<Value>(); 

				lstGrpByValues.add(new Value(oTimeStamp));
				if(iGrpByList != null && iGrpByList.length > 0) {
					lstGrpByValues
							.add(new Value(iGrpByList[0]));
				} else {
					lstGrpByValues.add(new Value());
				}
				
				// Integer and enum keys stay integers. Any other key is stored as its string form,
				// and a key with a null value becomes an empty string.
				if(oValKey.getDataType() == DataType.INTEGER) {
					lstGrpByValues.add(new Value(oValKey
							.getIntValue()));
				}
				
				else if(oValKey.getDataType() == DataType.ENUM) {
					lstGrpByValues.add(new Value(oValKey
							.getIntValue()));
				}
				
				else {
					if(null == oValKey.getValue())
					{
						lstGrpByValues.add(new Value(""));		
					}
					else {
						lstGrpByValues.add(new Value(oValKey
							.getValue().toString()));
					}
				}
				
				transri = new StatisticsResultInfo(lstGrpByValues,
						ohmResults.get(oValKey));
				list.add(transri);

			}
			// Only the transformed rows are returned, and the raw rows fetched above are dropped.
			stats = list.toArray(new StatisticsResultInfo[0]);

		} catch (ARException e) {
			// If the failure comes before the statistics call, stats is still null, and the caller
			// then uses the history rows alone.
			mLog.log(Level.SEVERE, "getHistory statistic call returned ARException", e);
		}
		return stats;
	}

	protected ResultSet executeQuery(FBRequestContext frc, 
			HistoryRequest request,
			ARServerUser user) {
		HistoryResultSet historyResults = null;
		try {
			// grouping by the summary value is equivalent to 'VALUE' when the
			// qualification
			// guarantees a single value

			// Get Real Time Data Statistics
			StatisticsResultInfo[] statsRealTime =
			executeHistRTQuery(frc, request, user);
			int operation = request.getOperation();

			// As for stored history generally, an operation code of 1 is sent as 2.
			if (operation == 1)
				operation = 2;

			StatisticsResultInfo[] stats = user
					.getEntryStatistics(request.getForm(),
							request.getQualifier(), HISTORY_VALUE_OPERAND,
							operation, request.getFields()).toArray(
							new StatisticsResultInfo[0]);
			/*
			 * Combine the statistics for Real time results and historical results
			 */
			if (statsRealTime != null) {
				// Live rows follow the history rows: 5 history rows and 2 live ones give an array
				// of 7, with the live rows at indexes 5 and 6.
				StatisticsResultInfo[] stats1 = new StatisticsResultInfo[stats.length
						+ statsRealTime.length];
				System.arraycopy(stats, 0, stats1, 0, stats.length);
				System.arraycopy(statsRealTime, 0, stats1, stats.length,
						statsRealTime.length);
				historyResults = new HistoryResultSet(stats1,
						request.getFlashboardVariable());
			} else {
				historyResults = new HistoryResultSet(stats,
						request.getFlashboardVariable());
			}
		} catch (ARException e) {
			// A failure in the history call also discards the live rows and returns null.
			mLog.log(Level.SEVERE, "getHistory statistic call returned ARException", e);
		}
		return historyResults;
	}
}
