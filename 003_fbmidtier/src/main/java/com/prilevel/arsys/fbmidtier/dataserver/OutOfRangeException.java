/*
 * Checked exception with an optional message and no extra state.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

public class OutOfRangeException extends Exception
{
    public OutOfRangeException()
    {
    }

    public OutOfRangeException(String msg)
    {
        super(msg);
    }
}
