package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardDataSource;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;

/*
 * A simple placeholder flashlet which provides no component.
 */
public class DummyFlashlet extends Flashlet
{
    /*
     * Creates the flashlet with the parameters found in the FlashletParameters.
     */
    public DummyFlashlet( FlashletParameters fp )
    {
        super( fp );
    }

    // See Flashlet
    /**
     * @see Flashlet
     */
    protected Component getComponent( FBRequestContext frc ) throws GoatException
    {
        // No component is ever produced, whatever the data source holds.
        return( null );
    }

    protected boolean hasDataChanged( FBRequestContext frc ) throws GoatException
    {
        // Change detection still follows the data source's statistics expiry, the same way as
        // CategoryFlashlet.
        FlashboardDataSource fds = getDataSource( frc );
        return( fds.hasStatisticsDataExpired() );
    }
}
