/*
 * Finds the single form on a server that contains a given field ID and caches the form name per
 * server, so later calls for the same server and ID skip the server query. The cache is a
 * synchronized map from a server key to a plain HashMap of field ID to form name. Each lookup
 * reads, queries and stores while holding a lock on the interned server key.
 */
package com.prilevel.arsys.fbmidtier.util;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.FormType;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Utility Class to handle Goat API calls.
*
*/
public final class FBUtil implements FormConstants
{
	private static FBUtil instance = new FBUtil();
	private static  Configuration configInstance = Configuration.getInstance();
	
	/**
	 * Keys are "FBUtil:" plus the server name. Each per-server map is read and written only inside
	 * the lock for that server.
	 */
	private static Map uniqueFieldIDSchemaKeys = Collections.synchronizedMap(new HashMap());
	
	protected FBUtil()
	{
	}
	
	public static synchronized FBUtil getInstance()
	{
		return instance;
	}
		
	public static String findSchemaByFieldID(ServerLogin context, int fieldId)
          throws GoatException, GoatException
     {
		 String retval = null;
		 Map perServerMap = null;
		 // Interning makes every caller for the same server lock the same String object. Two
		 // threads therefore never run this lookup for one server at the same time, while
		 // different servers proceed in parallel.
		 String server = ("FBUtil:"+context.getServer()).intern();
        synchronized (server)
        {
           perServerMap = (Map)uniqueFieldIDSchemaKeys.get(server);
           
           if ( perServerMap == null)
           {
			  perServerMap = new HashMap();
              uniqueFieldIDSchemaKeys.put(server, perServerMap);
           }
           else
           {
              // fieldId is boxed to Integer both here and on put, so reads and writes use the same
              // key type.
              retval = (String)perServerMap.get(fieldId);
           }
           
           if (retval == null)
           {
			  List keys = null;
			 try {
			    keys = context.getListForm(0L, FormType.ALL.toInt(), null, new int[] { fieldId });
			 } catch (ARException e) {
			    throw new GoatException(e);
			 }
			 // No form, or a blank name, raises 3602; more than one form raises 3603. Each carries
			 // the field ID as text, and nothing is cached when a lookup fails.
			 if (keys == null || keys.isEmpty())
			 {
			    throw (new GoatException(3602, "" + fieldId));
			 }
			 if (keys.size() > 1)
			 {
			    throw (new GoatException(3603,
			          "" + fieldId));
			 }
			 if (keys.get(0).equals(" "))
			 {
			    throw (new GoatException(3602, "" + fieldId));
			 }
			 retval = (String) keys.get(0);
			 perServerMap.put(fieldId, retval);
           }
		 }
		
		return retval;
		 
	 }
}
