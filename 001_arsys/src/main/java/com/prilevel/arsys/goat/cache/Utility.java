/*
 * Static helpers for the cache package that read form field definitions through a shared admin
 * server user and derive values from fields. getAdminUser keeps one ARServerUser per server name
 * in AdminUsers. getFieldsAsAdmin uses that user to fetch field objects, and the populate and
 * getAllFieldsAsAdmin methods key those objects by field ID. checkPermission decides whether a
 * field-graph node is visible given a map of permitted field IDs, fillDisplayInstanceMap trims a
 * field's per-view display properties, and computeHash turns a string into a fixed-width MD5 hex
 * string.
 */
package com.prilevel.arsys.goat.cache;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.DisplayInstanceMap;
import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.field.ColumnField;
import com.prilevel.arsys.goat.field.FieldGraph;
import com.prilevel.arsys.goat.service.FormFieldService;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.log.MeasureTime;
import com.prilevel.arsys.log.TraceLogger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Class containing Utility methods for the cache Package.
 *
 */
public class Utility {

	// Logger instance
	private static Log mLog = Log.get(11);
	
	private static Log MPerformanceLog = Log.get(8);

	/**
	 * Checks run in order. Node IDs -1, 1020 and 99 pass without looking at the map. A null node,
	 * a null map or a node without a field fails with a warning. A ColumnField whose parent field
	 * is 1020 is judged by its data field ID. Any other field passes only if its own field ID is a
	 * key of the map. Only the map's keys are read, never its values.
	 */
	public static boolean checkPermission(FieldGraph.Node node,
			Map<?, ?> fieldswithpermission) {

		if (node != null
				&& (node.fldID == -1 || node.fldID == 1020 || node.fldID == 99l))
			return true;
		else if (node == null) {
			mLog.log(Level.WARNING, "Node is null -Form :");
			return false;

		} else if (fieldswithpermission == null) {
			mLog.log(Level.WARNING,
					"Fields with permission is null -Form :"
							+ node.getParentFieldGraph().getForm().getName()
							+ " -Field :" + node.fldID);
			return false;
		} else if (node.mField == null) {
			mLog.log(Level.WARNING,
					"Field is null - Form :"
							+ node.getParentFieldGraph().getForm().getName()
							+ " -Field :" + node.fldID);
			return false;
		} else if (node.mField instanceof ColumnField
				&& node.mField.getMParentFieldID() == 1020) {
			// Take a column whose data field is 8. If 8 is not a key, the column fails whatever
			// its own ID. If 8 is a key, it passes when the graph has a results list or when its
			// own ID is also a key.
			if (fieldswithpermission
					.containsKey(((ColumnField) node.mField).getMDataFieldID())) {
				try {
					if (node.getParentFieldGraph().getResultsList() != null || fieldswithpermission
							.containsKey(node.mField.getMFieldID()))
						return true;
					else
						return false;

				} catch (GoatException e) {
					mLog.log(Level.WARNING,
							"Exception while getting default ResultList"
									+ node.getParentFieldGraph().getForm()
											.getName() + " -Field :"
									+ node.fldID, e);

					// If the results list cannot be read, the column is allowed, because its data
					// field already passed the check.
					return true;
				}
			}
			return false;
		} else if (fieldswithpermission.containsKey(node.mField.getMFieldID()))
			return true;
		else
			return false;
	}
	
	/**
	 * Fetches the given IDs from the form's server as the admin user in one call and keys the
	 * returned fields by field ID. A null fieldIds fetches every field, and a repeated ID keeps
	 * the later field.
	 */
	public static Map<Integer, Field> populateDisplayInstanceMap(Form form, int[] fieldIds, String viewName) throws GoatException{
		Map<Integer, Field> newfieldMap = new HashMap<Integer, Field>();
    	// get and populate actual field map
		Field[] fields = Utility.getFieldsAsAdmin(form.getServer(), form.getName(), fieldIds);

    	for (Field field : fields){
    		newfieldMap.put(field.getFieldID(), field);
    	}
    	
    	return newfieldMap;
    }
    
    public static Map<Integer, Field> populateDisplayInstanceMap(Form form, int[] fieldIds, int viewid) throws GoatException{
    	
    	Map<Integer, Field> newfieldMap = new HashMap<Integer, Field>();
    	// get and populate actual field map
    	Field[] fields = Utility.getFieldsAsAdmin(form.getServer(), form.getName(), fieldIds);
    	for (Field field : fields){
    		
    		newfieldMap.put(field.getFieldID(), field);
    		
    	}
    	return newfieldMap;
    }

	/**
	 * Asks the form for its field IDs as admin, with the flag false, and resolves all of them into
	 * field objects.
	 */
	public static Map<Integer, Field> getAllFieldsAsAdmin(Form form,
			int viewid) throws GoatException {
		
		int[] fieldIds=form.getFieldIDsAsAdmin(false);
		return populateDisplayInstanceMap(form,fieldIds,viewid);
	}

    /**
     * Cache of admin users per server name, filled lazily by getAdminUser; this class never
     * removes entries.
     */
    public static HashMap<String, ARServerUser> AdminUsers = new HashMap<String, ARServerUser>();
    /**
     * With IDs, fetches only those fields under the default criteria; with null, fetches all
     * fields of the form. Timing is recorded in the finally block, and ARException is rethrown as
     * GoatException.
     */
    private static Field[] getFieldsAsAdmin(String serverName, String schemaKey, int[] fieldids) 
        throws GoatException {

        Field[] fields = null;
        MeasureTime.Measurement measurement = new MeasureTime.Measurement(2);
        try {

            ARServerUser admin = getAdminUser(serverName, null);
            if (fieldids != null) {
                fields = admin.getListFieldObjects(schemaKey, fieldids, FormFieldService.FIELD_CRITERIA_DEFAULT).toArray(new Field[0]);
                if(Configuration.getInstance().getBooleanProperty("arsystem.tracelogger", false)) {
                    TraceLogger.log("Utility getFieldListObjects API user ["+admin.getUser()+"] for schema ["+schemaKey+"]. Expected fields ["+fieldids.length+"], returned ["+fields.length+"] fields");
                }
                MPerformanceLog.info("Fields fetched from server :"+serverName +" for form  "+schemaKey+" .Expected fields are "+ Arrays.toString(fieldids)+" .Actual Fields are - "+ Arrays.toString(fields));
                // A mismatch, for example 12 IDs asked and 10 returned, is only logged; the 10
                // fields are still returned.
                if (fieldids.length != fields.length ) {
                   MPerformanceLog.severe("Fields mismatch for server "+serverName +" form "+schemaKey+". Expected -"+fieldids.length + " Actual -"+fields.length);
                }
            } else {
                fields = admin.getListFieldObjects(schemaKey).toArray(new Field[0]);
                MPerformanceLog.info("Fields fetched from server :"+serverName +" for form  "+schemaKey+ " are " + Arrays.toString(fields));
            }

        }catch (ARException e) {
            throw new GoatException(e);
        }
        finally {
            measurement.end();
        }
        return fields;
    }
    
    /**
     * The first call for a server builds the user from the configured password and port. If the
     * configuration has no entry for the server, null is returned and nothing is cached, so the
     * next call tries again. The locale only matters on that first creation, because later calls
     * return the cached user.
     */
    public static synchronized ARServerUser getAdminUser(String serverName, String locale) {
		ARServerUser admin = AdminUsers.get(serverName);
		if (admin == null) {
			Configuration.ServerInformation sinfo = Configuration.getInstance().getServerInformation(serverName);
	        if( null != sinfo ) {
	            admin = new ARServerUser("MidTier Service", Configuration.getInstance().getARServerPassword(serverName), locale, serverName, sinfo.getPort());
	            AdminUsers.put(serverName, admin);
	        }
	    }  else {
	        // Update the password to ensure it's the most recent password.
	        admin.setPassword(Configuration.getInstance().getARServerPassword(serverName));
	    }
		return admin;
	}
    
    
    /**
     * Each view keeps only those three properties that are non-null. A view with none of them maps
     * to an empty property map, so every original view key survives.
     */
    public static final void fillDisplayInstanceMap(Field field) {
		
		// Only 3 display properties are kept for each view.
		DisplayInstanceMap newMap = new DisplayInstanceMap();
		DisplayInstanceMap dim = field.getDisplayInstance();
		DisplayPropertyMap props = null;
		for (Map.Entry<Integer, DisplayPropertyMap> entry : dim.entrySet()) {
			props = entry.getValue();
			DisplayPropertyMap m = new DisplayPropertyMap();
			//Field Label
			if (props.get(20) != null)
				m.put(20, props.get(20));
			
			//Vendor Specific property
			if(props.get(230) != null)
				m.put(230, props.get(230));

			//Display Type
			if(props.get(67) != null)
				m.put(67, props.get(67));
	
			
			newMap.put(entry.getKey(), m);
		}

		field.setDisplayInstance(newMap);
	}
    
    /**
     * Returns the MD5 of pInput's UTF-8 bytes as 32 lowercase hex characters, or null if anything
     * throws, including for a null input.
     */
    public static String computeHash (String pInput) {
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(pInput.getBytes("UTF-8"));
			byte[] hash = digester.digest();
			// Signum 1 reads the 16 bytes as a positive number, and toString(16) drops leading
			// zeros. A digest whose first byte is 0x0f gives 31 characters, so one '0' is
			// prepended below.
			BigInteger number = new BigInteger(1,hash);
			String output = number.toString(16);
			String prefixedHash = new String("");
			int sum = 0;
			if (output.length() >= 32) {
				return output;
			}else {
				sum = 32 - output.length();
				for (int i = 0; i < sum; i++) {
					prefixedHash = prefixedHash.concat("0");
				}
				prefixedHash = prefixedHash.concat(output); 
				return prefixedHash;
			}
		} catch (Exception e) {
			return null;		
		}
	}
}
