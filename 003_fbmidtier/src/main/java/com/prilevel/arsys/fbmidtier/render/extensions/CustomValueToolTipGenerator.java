/*
 * Builds the tooltip text for one chart value held in a StatisticValueInfo, supplied through the
 * constructor or the setter before getToolTipText is called. The label is the primary group alias
 * or value, then the secondary alias or value if one exists, or the variable name when there is no
 * primary label. The result value follows after " = ", formatted with the inherited locale
 * NumberFormat.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;

import java.util.Locale;

public class CustomValueToolTipGenerator extends CustomToolTipGenerator
{
	/** Resource value to represent */
    private StatisticValueInfo svi;
	
    /**
     * Constructor
     * @param locale the locale
     */
    public CustomValueToolTipGenerator( Locale locale )
    {
        super( locale );
    }
    
	/**
	 * Constructor
	 */
    public CustomValueToolTipGenerator( Locale locale, StatisticValueInfo svi )
    {
        super( locale );
        this.svi = svi;
    }

    public void setStatisticValueInfo(StatisticValueInfo svi)
    {
        this.svi = svi;
    }
    
    public String getToolTipText()
    {           
        // A missing value or the NO_VALUE marker gives an empty string, so no tooltip text is
        // shown.
        if (svi == null || svi == StatisticValueInfo.NO_VALUE)
        {
            return "";
        }
        
        StringBuilder toolTip = new StringBuilder( "" );
        String primaryVal = svi.getPrimaryGroupAlias();
        
        // use the Value info stored in the statisticValueInfo object
        // when no alias is given for the primary group field.
        if (primaryVal == null)
        {
            Value primaryGroupValue = svi.getPrimaryGroupValue();
            if (primaryGroupValue != null)
            {
                Object obj = primaryGroupValue.getValue();
                if (obj != null)
                    primaryVal = obj.toString();
            }
        }

        // The secondary label is only looked at when a primary label exists; otherwise the
        // variable name stands alone before the value.
        if( primaryVal != null )			
        {   			
            toolTip.append( primaryVal );
            String secondaryVal = svi.getSecondaryGroupAlias();
            
            // use the Value info stored in the statisticValueInfo object
            // when no alias is given for the secondary group field.
            if (secondaryVal == null)
            {
                Value secondaryGroupValue = svi.getSecondaryGroupValue();   
                if (secondaryGroupValue != null)
                {
                    Object obj = secondaryGroupValue.getValue();
                    if (obj != null)
                        secondaryVal = obj.toString();
                }
            }
            
            if( secondaryVal != null )			
            {				
            	// The separator is skipped for an empty primary label, so primary "" and secondary
            	// "East" give "East" rather than ", East".
            	if (primaryVal.length() > 0)
            		toolTip.append(", ");
                toolTip.append( secondaryVal );
            }
        }
        else
        {
            toolTip.append( svi.getVariableName() );
        }
        
        toolTip.append( " = " );
        // For example, with an English locale, labels "Open" and "High" and a result of 1234.5
        // give "Open, High = 1,234.5".
        toolTip.append( numberFormat.format( svi.getDoubleResultValue() ) );
        return toolTip.toString();
    }
}
