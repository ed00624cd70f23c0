/*
 * Aggregates statistics results in memory by group-by value and reshapes them for charting.
 * applyGroupBy puts entries into buckets keyed by their first group-by value, and applyOperations
 * then folds each bucket with an operation code: 1 (count) and 2 (sum) both add, 3 averages, 4
 * takes the minimum and 5 the maximum. nromalizeResultsBasedOnTimeView maps each entry's time
 * group-by value to a time-view bucket, combines entries per bucket and secondary value, and
 * rebuilds four-slot group-by lists. convertToDoubleGroupBy pads single group-by entries with a
 * dummy second value. All methods are static and keep no state.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DateInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.fbmidtier.servlet.TimeView;
import com.prilevel.arsys.goat.GoatException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatisticalAnalysisHelper {

	/**
	 * Placeholder second group-by value appended by convertToDoubleGroupBy.
	 */
	public final static String DUMMY_GB_VAL = " _Dummy_ ";

	@SuppressWarnings("unchecked")
	public static HashMap<Value, ArrayList<StatisticsResultInfo>> applyGroupBy(
			StatisticsResultInfo[] stats) {
		HashMap<Value, ArrayList<StatisticsResultInfo>> ohmStats = new HashMap<Value, ArrayList<StatisticsResultInfo>>();
		StatisticsResultInfo sri = null;
		ArrayList<StatisticsResultInfo> list = null;
		for (int ii = 0; ii < stats.length; ii++) {
			sri = stats[ii];
			// An entry with no group-by values goes into the bucket keyed by an empty Value, and
			// an entry whose first value is null is dropped by the check below; bucketing follows
			// Value's equals and hashCode as HashMap keys.
			Value val = sri.getGroupByValues().isEmpty() ? new Value() : (Value) sri.getGroupByValues().get(0);
			if (val != null) {
				if (ohmStats.get(val) == null) {
					list = new ArrayList<StatisticsResultInfo>();
					ohmStats.put(val, list);
				} else {
					list = ohmStats.get(val);
				}
				list.add(sri);
			}
		}
		return ohmStats;
	}

	public static HashMap<Value, Value> applyOperations(int operation,
			HashMap<Value, ArrayList<StatisticsResultInfo>> ohmSRI) {
		HashMap<Value, Value> ohmResults = new HashMap<Value, Value>();
		ArrayList<StatisticsResultInfo> list = null;
		Iterator<Value> itr = null;
		Value val = null;
		// Codes 1 and 2 share the sum path; any code outside 1 to 5 returns an empty map.
		switch (operation) {
		case 2: // sum
		case 1: // count
			itr = ohmSRI.keySet().iterator();
			while (itr.hasNext()) {
				val = itr.next();
				list = ohmSRI.get(val);
				ohmResults.put(val, sum(list));
			}
			break;
		case 3: // avg
			itr = ohmSRI.keySet().iterator();
			while (itr.hasNext()) {
				val = itr.next();
				list = ohmSRI.get(val);
				ohmResults.put(val, avg(list));
			}
			break;
		case 4: // min
			itr = ohmSRI.keySet().iterator();
			while (itr.hasNext()) {
				val = itr.next();
				list = ohmSRI.get(val);
				ohmResults.put(val, min(list));
			}
			break;
		case 5: // max
			itr = ohmSRI.keySet().iterator();
			while (itr.hasNext()) {
				val = itr.next();
				list = ohmSRI.get(val);
				ohmResults.put(val, max(list));
			}
			break;
		}// end of switch
		return ohmResults;
	}

	/**
	 * Null results and results of NULL data type are skipped, so a bucket holding only nulls sums
	 * to 0.
	 */
	private static Value sum(ArrayList<StatisticsResultInfo> lstSRI) {
		double sum = 0;
		StatisticsResultInfo sri = null;
		for (int ii = 0; ii < lstSRI.size(); ii++) {
			sri = lstSRI.get(ii);
			Value ovalR = (Value) sri.getResult();
			if (ovalR != null && ovalR.getDataType() != DataType.NULL) {
				sum += sri.getResult().getDoubleValue();
			}
		}
		Value val = new Value(sum);
		return val;
	}

	/**
	 * Divides by the full bucket size, counting the entries that sum skipped: results 4, null, 8
	 * give 12/3 = 4; an empty list gives NaN.
	 */
	private static Value avg(ArrayList<StatisticsResultInfo> lstSRI) {
		Value valSum = sum(lstSRI);
		Value val = new Value(valSum.getDoubleValue() / lstSRI.size());
		return val;
	}

	/**
	 * The first non-null result seeds the minimum, so the starting 0 never wins against real
	 * values; if there are no non-null results, the method returns 0.
	 */
	private static Value min(ArrayList<StatisticsResultInfo> lstSRI) {
		double min = 0;
		boolean first = true;
		StatisticsResultInfo sri = null;
		for (int ii = 0; ii < lstSRI.size(); ii++) {
			sri = lstSRI.get(ii);
			Value ovalR = (Value) sri.getResult();
			if (ovalR != null && ovalR.getDataType() != DataType.NULL) {
				if (first) {
					first = false;
					min = ovalR.getDoubleValue();
					continue;
				}
				if (ovalR.getDoubleValue() < min)
					min = ovalR.getDoubleValue();
			}
		}
		Value val = new Value(min);
		return val;
	}

	/**
	 * Same as min with the comparison reversed: 3, null, 7 gives 7, and all-null gives 0.
	 */
	private static Value max(ArrayList<StatisticsResultInfo> lstSRI) {
		double max = 0;
		boolean first = true;
		StatisticsResultInfo sri = null;
		for (int ii = 0; ii < lstSRI.size(); ii++) {
			sri = lstSRI.get(ii);
			Value ovalR = (Value) sri.getResult();
			if (ovalR != null && ovalR.getDataType() != DataType.NULL) {
				if (first) {
					first = false;
					max = ovalR.getDoubleValue();
					continue;
				}
				if (ovalR.getDoubleValue() > max)
					max = ovalR.getDoubleValue();
			}
		}
		Value val = new Value(max);
		return val;
	}

	public static StatisticsResultInfo[] nromalizeResultsBasedOnTimeView(
			StatisticsResultInfo[] sriArray, int operation, int timeView,
			int varDataType) throws GoatException {
		// The outer map keeps the normalized bucket times in first-seen order; each inner map
		// holds the running result per secondary value, and countMap counts the entries behind
		// each running average.
		Map<Long, Map<Object, Double>> timestampMap = new LinkedHashMap<Long, Map<Object, Double>>();
		StatisticsResultInfo sri = null;
		List<Value> gbVals = null;
		Value result = null;
		Map<Object, Double> resSecMap;
		Map<Long, Map<Object, Integer>> countMap = new HashMap<Long, Map<Object, Integer>>();
		Map<Object, Integer> countSecMap;
		Iterator<Object> itr;
		Value pgb = null;
		Value sgb = null;
		double res = 0;
		long timeMillis = -1;
		String noValKey = "no_val_key";
		Object key = null;
		for (int i = 0; i < sriArray.length; i++) {
			sri = sriArray[i];
			gbVals = sri.getGroupByValues();
			if (gbVals != null && gbVals.size() > 0) {
				// pick the time based (primary) and secondary group by
				// values depending on the variable data type
				if (varDataType == 0) {
					pgb = gbVals.get(0); // primary group by
					sgb = gbVals.size() > 1 ? gbVals.get(1) : null; // secondary
																	// group by
				} else if (varDataType == 1 || varDataType == 3) {
					pgb = gbVals.get(0);
					sgb = gbVals.get(2);
				} else if (varDataType == 2) {
					pgb = gbVals.get(1);
					sgb = gbVals.get(3);
				}
			}

			result = sri.getResult();
			// Entries without a result are dropped before any time lookup.
			if (result == null || result.getValue() == null) {
				continue;
			}

			timeMillis = getTimestampInMillis(pgb);
			// A null or non-time primary value gives -1, and the entry is skipped.
			if (timeMillis == -1) {
				continue;
			}
			// Entries whose times map to the same value for this timeView share one bucket.
			timeMillis = TimeView.normalizeDateToTimeView(timeMillis, timeView);
			resSecMap = timestampMap.get(timeMillis);
			if (resSecMap == null) {
				resSecMap = new HashMap<Object, Double>();
				timestampMap.put(timeMillis, resSecMap);
				countMap.put(timeMillis, new HashMap<Object, Integer>());
			}
			countSecMap = countMap.get(timeMillis);
			// Entries without a secondary value share the noValKey slot, which later yields a
			// group-by list holding only the time.
			key = sgb != null && sgb.getValue() != null ? sgb.getValue()
					: noValKey;
			if (resSecMap.get(key) == null) {
				resSecMap.put(key, result.getDoubleValue());
				countSecMap.put(key, 1);
			} else {
				res = resSecMap.get(key).doubleValue();
				// Average keeps an incremental mean so each entry weighs equally: after 2 and 4
				// the mean is 3, then a third value 9 gives n = 3 and 3 + (9 - 3) / 3 = 5.
				if (operation == 3) {
					int n = countSecMap.get(key).intValue() + 1;
					countSecMap.put(key, n);
					res = res + (result.getDoubleValue() - res) / n;
				} else {
					// The other codes fold pairwise: sum and count add, while min and max keep the
					// smaller or the larger value.
					res = getOperationResult(operation, new Value(res), result);
				}
				resSecMap.put(key, res);
			}
		}
		Iterator<Long> mapKIterator = timestampMap.keySet().iterator();
		List<StatisticsResultInfo> sriList = new ArrayList<StatisticsResultInfo>();
		while (mapKIterator.hasNext()) {
			timeMillis = mapKIterator.next().longValue();
			// Bucket keys are in milliseconds but Timestamp takes seconds, so 5000 ms becomes 5.
			Timestamp t = new Timestamp(timeMillis / 1000);
			Value v = new Value(t);
			resSecMap = timestampMap.get(timeMillis);
			itr = resSecMap.keySet().iterator();
			while (itr.hasNext()) {
				gbVals = new ArrayList<Value>();
				gbVals.add(v);
				key = itr.next();
				res = resSecMap.get(key).doubleValue();
				// Only keys that hold a real secondary value get the four-slot layout. The slot
				// that takes the key as text follows the data type, mirroring the slots read
				// above, and type 2 also repeats the time in slot 1.
				if (!key.equals(noValKey)) {
					if (varDataType == 0) {
						gbVals.add(1, new Value(key.toString()));
						gbVals.add(2, new Value());
						gbVals.add(3, new Value());
					} else if (varDataType == 2) {
						gbVals.add(1, v);
						gbVals.add(2, new Value());
						gbVals.add(3, new Value(key.toString()));
					} else if (varDataType == 1 || varDataType == 3) {
						gbVals.add(1, new Value());
						gbVals.add(2, new Value(key.toString()));
						gbVals.add(3, new Value());
					}
				}
				sri = new StatisticsResultInfo(gbVals, new Value(res));
				sriList.add(sri);
			}
		}
		sriArray = sriList.toArray(new StatisticsResultInfo[0]);

		// The output size is capped by the flashboards.maxDataPoints property, which defaults to
		// 3000. Exceeding it throws a GoatException that carries the limit, instead of returning
		// the array.
		int maxNumberOfPoints = Configuration.getInstance().getIntProperty(
				"flashboards.maxDataPoints", 3000);
		if (sriArray.length > maxNumberOfPoints) {
			throw new GoatException(3625,
	                new Integer(maxNumberOfPoints));
		}

		return sriArray;
	}

	/**
	 * TIME and TIME_OF_DAY values are read as seconds and DATE as a calendar; all are scaled to
	 * milliseconds, and null or any other type gives -1.
	 */
	public static long getTimestampInMillis(Value val) {
		long timeMillis = -1;
		if (val != null) {
			DataType dtype = val.getDataType();
			if (DataType.TIME.equals(dtype)) {
				timeMillis = ((com.zaldetra.arsys.api.Timestamp) val.getValue())
						.getValue();
			} else if (DataType.DATE.equals(dtype)) {
				DateInfo dtInfo = (DateInfo) val.getValue();
				// Dividing first brings the date to seconds, so the shared multiply below restores
				// milliseconds and drops any sub-second part.
				timeMillis = dtInfo.GetDate().getTimeInMillis() / 1000;
			} else if (DataType.TIME_OF_DAY.equals(dtype)) {
				timeMillis = ((com.zaldetra.arsys.api.Time) val.getValue())
						.getValue();
			}
			// Convert seconds to millis
			if (timeMillis != -1) {
				timeMillis = timeMillis * 1000;
			}
		}
		return timeMillis;
	}

	/**
	 * Called by the time-view merge for every code except average. Its average branch returns the
	 * midpoint of the two values, and an unknown code returns 0.
	 */
	private static double getOperationResult(int operation, Value first,
			Value second) {
		double result = 0;
		switch (operation) {
		case 2: // sum
		case 1: // count
			result = first.getDoubleValue() + second.getDoubleValue();
			break;
		case 3: // avg
			result = (first.getDoubleValue() + second.getDoubleValue()) / 2;
			break;
		case 4: // min
			result = Math.min(first.getDoubleValue(), second.getDoubleValue());
			break;
		case 5: // max
			result = Math.max(first.getDoubleValue(), second.getDoubleValue());
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * Only entries with exactly one group-by value are kept, with the dummy value added to the
	 * list returned by getGroupByValues; all other entries are left out of the returned array.
	 */
	public static StatisticsResultInfo[] convertToDoubleGroupBy(
			StatisticsResultInfo[] sriArray) {
		StatisticsResultInfo sri = null;
		List<Value> gbVals = null;
		List<StatisticsResultInfo> sriList = new ArrayList<StatisticsResultInfo>();
		for (int i = 0; i < sriArray.length; i++) {
			sri = sriArray[i];
			gbVals = sri.getGroupByValues();
			Value result = sri.getResult();
			if (gbVals != null && gbVals.size() == 1) {
				Value dummyVal = new Value(
						StatisticalAnalysisHelper.DUMMY_GB_VAL);
				gbVals.add(dummyVal);
				sriList.add(new StatisticsResultInfo(gbVals, result));

			}
		}
		sriArray = sriList.toArray(new StatisticsResultInfo[0]);
		return sriArray;
	}
}
