package com.prilevel.arsys.fbmidtier.cache;

import com.zaldetra.arsys.api.ARServerUser;
import com.prilevel.arsys.fbmidtier.render.IChartInfo;
import com.prilevel.arsys.log.Log;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds IChartInfo objects under a unique key until they are removed.
 */

public class ChartImageCache {
	// own log
	private static Log mLog = Log.get( 4 );
	
	private KeyFactory keyFactory;
	private Map cachedCharts;
	private Map creationTimes;
	
	// Singleton management
	private ChartImageCache() {
		// Each map is synchronized on its own, so addChart and remove update the two maps in
		// separate steps.
		cachedCharts = Collections.synchronizedMap(new HashMap());
		creationTimes = Collections.synchronizedMap(new HashMap());
		keyFactory = new KeyFactory();
	}
	private static ChartImageCache instance = new ChartImageCache();	
	public static ChartImageCache getInstance(){
		return instance;
	}

	/**
	 * Adds a chart to the cache.
	 * @param user -- The ARServerUser for the current user/server combo
	 * @param chInfo -- The chart to add.
	 * @return The key to access the chart with
	 */
	public String addChart(ARServerUser user, IChartInfo chInfo){
		// The key is server, user, current milliseconds and then the counter, with no separator
		// before the counter. For example, server "srv", user "joe", time 1700000000000 and count
		// 5 give "srv:joe:17000000000005".
		String key = keyFactory.getKey(user);
		cachedCharts.put(key, chInfo);
		creationTimes.put(key, new Date());
		return key;
	}
	
	/**
	 * Removes a chart instance from the cache (if it exists) and returns it.
	 * @param key -- addChart returns a unique key to identify a chart
	 * @return An IChartInfo object that was previously added with addChart.
	 */
	public IChartInfo remove(String key){
		// An unknown or already removed key yields null, so a chart can be taken out only once.
		IChartInfo chart = (IChartInfo)cachedCharts.remove(key);
		creationTimes.remove(key);
		return chart; //null is OK
	}

	// Inner class for keying
	class KeyFactory {
		private long counter; 

		public KeyFactory() {
			counter = 0;
		}
		/**
		 * @return a unique key for each call
		 */
		String getKey(ARServerUser user){
			String key = user.getServer() 
				+ ":" 
				+ user.getUser() 
				+ ":" 
				+ System.currentTimeMillis()
				+ getUniqueCount();
			return key;
		}
		/**
		 * Synchronized because the one KeyFactory behind the singleton serves every thread.
		 */
		private synchronized long getUniqueCount(){
			// After Long.MAX_VALUE the increment wraps negative, and the next call starts again at
			// 0.
			if (counter < 0) counter = 0;
			return counter++;
		}
	};
	
}
