/*
 * A statistic value that accumulates the total of results falling outside a top-N set, labelled by
 * the given aliases. The superclass receives null or zero for everything but the aliases. addVal
 * then adds each excluded value to the running total. NO_VALUE is one shared instance with no
 * aliases.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;

/**
 * This class represents the statistics for the aggregation of the statistics 
 * results that are not included in the top 'x' results
 * 
 */
public class TopGBOtherStatisticValueInfo extends StatisticValueInfo
{
    public static final TopGBOtherStatisticValueInfo NO_VALUE = 
            new TopGBOtherStatisticValueInfo(null, null,null);
    
	  /**
	   * Constructs an object with the specified alias labels.
	   * The secondary alias is passed for both secondary alias arguments.
	   */
	  TopGBOtherStatisticValueInfo(String primaryAlias,
	      String primaryAliasNoPrefix,String secondaryAlias)
	  {
	      super(
	          null, 
	          0, 
	          0, 
	          null,
	          primaryAlias, 
	          primaryAliasNoPrefix, 
	          secondaryAlias, 
	          secondaryAlias);
	  }
	  
	  void addVal(double val)
	  {
	      // Replaces doubleVal with its sum plus val, so 3.0 followed by addVal(2.5) gives 5.5.
	      doubleVal = new Double(doubleVal.doubleValue() + val);
	  }
}
