package com.prilevel.arsys.fbmidtier.render.extensions;

import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.render.TopGBOtherStatisticValueInfo;
import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.Qualifier;
import com.prilevel.arsys.share.HTMLWriter;

/**
 * Builds a quoted, HTML-escaped javascript: attribute value. The value calls a drilldown or event
 * method on the object named by the event dispatcher.
 */
public class CustomURLGenerator
{
    /** The url's target */
    protected String mEventDispatcher;
	
	/**
	 * Constructor
	 */
	public CustomURLGenerator( String eventDispatcher )
	{
	    mEventDispatcher = eventDispatcher;
	}
	
	/**
	 * Generates url for presentation object
	 * @return url
	 */
	public String generateURL( StatisticValueInfo svi )
	{
		// Missing values, zero results and TopGBOtherStatisticValueInfo values get no link. The
		// result is an empty string, never null.
		if (svi == null || svi.getDoubleResultValue() == 0
		    || svi instanceof TopGBOtherStatisticValueInfo)
			return "";	
		
		StringBuilder drillDownUrl = new StringBuilder();
        // The leading double quote is part of the result and the final append closes it. The
        // caller must emit the result directly as an attribute value.
        drillDownUrl.append( "\"javascript:void " ).append( mEventDispatcher );

		String eventType = svi.getEventType();
		
        if (eventType != null)
        {
            // With an event type, the call passes the event type and then the qualification.
            // Without one, it passes the server, form and view names, each possibly empty, and
            // then the qualification.
            drillDownUrl.append(".sendEventToParentForm(&quot;");
            // Inner quotes are written as the &quot; entity because the attribute itself is
            // delimited by double quotes.
            drillDownUrl.append(HTMLWriter.escape(eventType)).append("&quot;,");
        }
        else
        {
            drillDownUrl.append( ".drillDownToForm(&quot;" );

            String serverName = svi.getServerName();

            if( serverName != null && serverName.length() > 0 )
            {
                drillDownUrl.append( HTMLWriter.escape( serverName ) );
            }

            drillDownUrl.append( "&quot;,&quot;" );

            String formName = svi.getFormName();
            if( formName != null && formName.length() > 0 )
            {
                drillDownUrl.append( HTMLWriter.escape( formName ) );
            }

            drillDownUrl.append( "&quot;,&quot;" );

            String formViewName = svi.getFormViewName();
            if( formViewName != null && formViewName.length() > 0 )
            {
                drillDownUrl.append( HTMLWriter.escape( formViewName ) );
            }

            drillDownUrl.append( "&quot;," );
        }
		
		addJSQueryString( drillDownUrl, svi );         
		
        drillDownUrl.append( ");\"" );
        return drillDownUrl.toString();
	}
	
    /**
     * Translate the main qualification into a string representation of the ARQualification, and return that
     * @param svi StatisticValueInfo object to create the drilldown url for
     * @return string representation of the main qualification, or an empty string if there is none
     */
    public static String getMainQueryAsString(StatisticValueInfo svi) throws GoatException
    {
        QualifierInfo qi = svi.getQualObj();
        if (qi == null)
        {
            return "";
        }
        Qualifier qual = new Qualifier( qi, svi.getServerName() );
        return qual.emitAR();
    }

    /**
     * Translate the primary group information of a chart value into a string representation of the ARQualification, and return that
     * @param svi StatisticValueInfo object to create the drilldown url for
     * @return string representation of the primary group qualification - or null if there is no primary group information
     */
    public static String getPrimaryGroupQueryAsString(StatisticValueInfo svi) throws GoatException
    {
        int primaryGroupId;
        Value primaryGroupValue;

        primaryGroupValue = svi.getPrimaryGroupValue();
        // An id of 0 or a null value means there is no primary grouping.
        if ((primaryGroupId = svi.getPrimaryGroupId()) == 0 || primaryGroupValue == null)
        {
            return null;
        }
        
        RelationalOperationInfo roi = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL
                                                          ,new ArithmeticOrRelationalOperand(primaryGroupId)
                                                          ,new ArithmeticOrRelationalOperand(primaryGroupValue));
        QualifierInfo qip = new QualifierInfo(roi);        
        Qualifier primaryGroup = new Qualifier(qip, svi.getServerName());
        return primaryGroup.emitAR();
    }

    /**
     * Translate the secondary group information of a chart value into a string representation of the ARQualification, and return that
     * @param svi StatisticValueInfo object to create the drilldown url for
     * @return string representation of the secondary group qualification - or null if there is no secondary group information
     */
    public static String getSecondaryGroupQueryAsString(StatisticValueInfo svi) throws GoatException
    {
        int secondaryGroupId = svi.getSecondaryGroupId();
        Value secondaryGroupValue = svi.getSecondaryGroupValue();

        if (secondaryGroupId == 0 || secondaryGroupValue == null)
        {
            return null;
        }

        RelationalOperationInfo roi = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL
                                                  ,new ArithmeticOrRelationalOperand(secondaryGroupId)
                                                  ,new ArithmeticOrRelationalOperand(svi.getSecondaryGroupValue()));
        QualifierInfo qip = new QualifierInfo(roi);        
        Qualifier primaryGroup = new Qualifier(qip, svi.getServerName());        
        return primaryGroup.emitAR();        
    }
        
    /**
     * Assemble the drilldown qualification for the chart value, translate it into a string representation of the ARQualification, and return that
     * @param svi StatisticValueInfo object to create the drilldown url for
     * @return string representation of the drilldown qualification
     */
    public static String getQualificationAsString(StatisticValueInfo svi) throws GoatException
    {
        QualifierInfo qi = svi.getQualObj();        

        QualifierInfo groupQuals = createGroupQuals(svi);
        
        // createGroupQuals never returns null. With no primary group, it returns a 1 = 1
        // comparison.
        assert groupQuals != null;
        
        if (qi != null)
        {
            // The main qualification is ANDed with the group conditions. The 1 = 1 comparison
            // keeps the result valid when there is no grouping.
            qi = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, qi, groupQuals);
        }
        else
        {
            qi = groupQuals;
        }

        Qualifier qual = new Qualifier(qi, svi.getServerName());
        String queryString = qual.emitAR();
        // A null emitted string becomes empty.
        if (queryString == null)
        {
            queryString = "";
        }
        return queryString;
    }

	/**
	 * Append the quoted drilldown qualification to the JS call
	 */
	private static void addJSQueryString( StringBuilder ddurl, StatisticValueInfo svi )
	{		   
		try
		{

            ddurl.append("&quot;");
            // Each $...$ token gets two backslashes after its opening $. For example, $X$ becomes
            // $\\X$, which the JavaScript string literal then reads as $\X$.
            ddurl.append(HTMLWriter.escape(
				getQualificationAsString(svi)
		   			.replaceAll("\\$([^\\$]+)\\$", "\\$\\\\\\\\$1\\$")));
            ddurl.append("&quot;");
		}		
		catch (GoatException ge)
		{
			// On failure the qualification is an empty quoted string, so the JavaScript call keeps
			// its full argument list.
			ge.printStackTrace();
			ddurl.append( "&quot;&quot;" );
		}
	}

	/**
	 * A 1 = 1 comparison that matches every record. It is used when there is no grouping.
	 */
	private static final QualifierInfo EMPTY_QUAL_INFO = new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, new ArithmeticOrRelationalOperand(new Value(1)), new ArithmeticOrRelationalOperand(new Value(1))));

	/**
	 * Create query to identify group of records corresponding to the drilled-down value
     * @param svi StatisticValueInfo object to create the drilldown url for
     * @return the aggregated qualification for the group values
	 */	
	private static QualifierInfo createGroupQuals(StatisticValueInfo svi)
	{
        int primaryGroupId;
        Value primaryGroupValue = svi.getPrimaryGroupValue();
        QualifierInfo qip = null;
        if ((primaryGroupId = svi.getPrimaryGroupId()) != 0 && primaryGroupValue != null)
        {
            RelationalOperationInfo roi = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL
                                                          ,new ArithmeticOrRelationalOperand(primaryGroupId)
                                                          ,new ArithmeticOrRelationalOperand(primaryGroupValue));
            qip = new QualifierInfo(roi);        
        
            // handle second group, if applicable
            int secondaryGroupId = svi.getSecondaryGroupId();
            Value secondaryGroupValue = svi.getSecondaryGroupValue();
              
            // A secondary grouping is only considered when a primary grouping exists.
            if (secondaryGroupId != 0 && secondaryGroupValue != null)
            {
                RelationalOperationInfo roi2 = new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL
                                          ,new ArithmeticOrRelationalOperand(secondaryGroupId)
                                          ,new ArithmeticOrRelationalOperand(svi.getSecondaryGroupValue()));
                
                QualifierInfo qip2 = new QualifierInfo(roi2);        
                qip = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, qip, qip2);
            }   
        }
        else
        {
            qip = EMPTY_QUAL_INFO;
        }
        
        return qip;
	}
}
