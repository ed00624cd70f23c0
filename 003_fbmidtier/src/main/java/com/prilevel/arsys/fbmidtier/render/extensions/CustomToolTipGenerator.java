/*
 * Holds a locale-specific NumberFormat, built once at construction, that subclasses use to format
 * numbers in tooltip text.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class CustomToolTipGenerator
{
    /** Number formatter */
    protected NumberFormat numberFormat;
    
    /**
     * Constructor
     * @param locale the locale
     */
    public CustomToolTipGenerator( Locale locale )
    {
        this.numberFormat = NumberFormat.getInstance( locale );
    }
}
