/*
 * Builds a QualifierInfo from query text and turns one back into query text, through a lazily
 * created shared factory. createQualifierInfo first decodes the text as an encoded qualifier
 * struct. Only if that throws does it parse the text as a qualification against the form's cached
 * fields. getNonSerialQuery wraps a QualifierInfo in a goat Qualifier for the user's server and
 * emits its string form.
 */
package com.prilevel.arsys.fbmidtier.util;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.QualifierInfo;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.Qualifier;
import com.prilevel.arsys.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * QualifierInfoFactory  is a singelton  factory for QualifierInfo class
 * It provide method to create qualifier and their corresponding legacy string 
 *
 */
final public class QualifierInfoFactory
{
	private static Log mLog = Log.get(4);
    private static QualifierInfoFactory qif = null;
    
	protected QualifierInfoFactory()
	{
	}

	public static synchronized QualifierInfoFactory getFactory()
	{
		if(qif == null)
		{
			qif = new QualifierInfoFactory();			
		}
		return qif;
	}
	
	public QualifierInfo createQualifierInfo(
                                ARServerUser user, 
                                String form, 
                                String query)
          throws GoatException
    {
        // A null or empty query returns null before the user and form checks, so it is accepted
        // even with a null user.
        if(query==null||query.equals(""))
            return null;
        if (user == null)
            throw new NullPointerException("user can not be null");
        if (form == null)
            throw new NullPointerException("form can not be null");
        
        QualifierInfo qualifier=null;
    	try 
    	{
    		qualifier = user.decodeARQualifierStruct (query);
    	} 
    	catch (ARException e)
    	{
          // The fallback parse needs a field list, which it takes from the cached field map of the
          // form on the user's server. A second ARException is logged and rethrown wrapped in a
          // GoatException.
          try
          {
            Map fieldMap = Form.get( user.getServer(), form).getCachedFieldMap();
            List <Field>fields = new ArrayList( fieldMap.values());
            qualifier=
               user.parseQualification(query, fields, null, 0);
            
          }
          catch (ARException are) 
          {
              mLog.log(Level.SEVERE, "Exception in createQualifierInfo during " +
                 " ARGetQualifier query = " + query,
                 are);
            throw new GoatException(are);
          }
        }
        return qualifier;
    }
    
    public String  getNonSerialQuery(ARServerUser user,
                                     String form, 
                                     QualifierInfo qualifier)
        throws GoatException, GoatException

    {
        // A null qualifier gives null here, mirroring the null returned for an empty query in
        // createQualifierInfo.
        if(qualifier==null)
            return null;

        if (user == null)
            throw new NullPointerException("user can not be null");
        if (form == null)
            throw new NullPointerException("form can not be null");

        try
        {
            Qualifier q = new Qualifier (qualifier, user.getServer());
            return q.emitARAsString();
        }
        catch(GoatException e)
        {
            // A GoatException whose cause is itself a GoatException is unwrapped to that cause.
            // Any other is replaced by a new GoatException 3600 that carries no cause.
            Throwable t =  e.getCause();         
            if (t instanceof GoatException)
                throw (GoatException) t;
            else
                throw new GoatException(3600);
        }
    }
}
