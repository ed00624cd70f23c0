/*
 * Assembles form metadata for the client. getCachedForm gathers fields, active-link event mappings
 * and guides as the MetadataCriteria selects, and always adds the request-id field, user roles and
 * a cache id; getFormJSON serializes that result with JSONConverter. getCacheId derives a short
 * hex key from the form's permissions key, view, update time, server and cache reference, so a
 * change in any of them yields a new id. Callers reach the service through the eager singleton
 * returned by get().
 */
package com.prilevel.arsys.rest.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prilevel.arsys.goat.FormContext;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.rest.domain.Form;
import com.prilevel.arsys.rest.domain.ServerInfo;
import com.prilevel.arsys.rest.domain.ViewMode;
import com.prilevel.arsys.rest.util.ALEventMapBuilder;
import com.prilevel.arsys.stubs.SessionData;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Service class to facilitate information retrieval for form
 * metadata
 *
 */
public class FormService extends Service {
	
	/**
	 * A static log field for this class, obtained with category 10; it hides any MLog field
	 * inherited from Service.
	 */
	protected static Log MLog = Log.get(10);
	
	private static FormService formService = new FormService();
	
	private FormService() {
	}
	
	public synchronized static FormService get(){
		return formService;
	}
	
    /*
     * This enum specifies criteria provided in optimization API
     */
    public enum MetadataCriteria
    {
        ALL("all"),
        FORM("form"),
        ACTIVELINK("al"),
        ACTIVELINK_GUIDE("alg");

        private String criteria;

        private MetadataCriteria(String criteria){
           this.criteria = criteria;
        }

        public String getCriteria() {
            return criteria;
        }
        
        /**
         * Matches the criteria code exactly and case-sensitively; an unknown or null code returns
         * null, which getCachedForm treats as selecting none of the optional parts.
         */
        public static MetadataCriteria getType(String criteria)
        {
		        	for (MetadataCriteria type : MetadataCriteria.values()) {
					if (type.getCriteria().equals(criteria)) {
						return type;
					}
				}
			return null;
        }
    }

	/**
	 * Get the form wrapper object with form fields and related meta data details
	 * based on criteria, the method will respond with form fields, active links
	 * and active link guides.
	 * 
	 * @param serverName Remedy server name
	 * @param formName Remedy form name
	 * @param viewName view name with in form
	 * @param mode view mode
	 * @param criteria metadata criteria selecting what is included in the response
	 * @return Wrapper object with all or selective meta data of a Remedy form
	 * @throws Exception when fails to process the API request.
	 */
	public Form getCachedForm(String serverName, String formName, String viewName, ViewMode mode, MetadataCriteria criteria) throws Exception
	{
		// The view name is resolved first, so fields, active links, the request-id field and the
		// cache id all use the same view.
		viewName = getViewName(serverName, formName, viewName, mode);
		Form formWrapper = new Form(serverName, formName, viewName);
		if(criteria == MetadataCriteria.ALL || criteria == MetadataCriteria.FORM)
		{
		  // setting all fields meta data
		  formWrapper.setFormFields(FieldService.get().getFieldsFromCache(serverName, formName, viewName, true));
		}
		
		if(criteria == MetadataCriteria.ALL || criteria == MetadataCriteria.ACTIVELINK)
		{
		  // setting Activelinks mapping
		  formWrapper.setAlEventMapping(ALEventMapBuilder.buidEventMap(ActivelinkService.get().getActivelinksFromCache(serverName, formName, viewName)));
		}

		// setting request id field id
		formWrapper.setRequestIdField(FieldService.get().getRequestIdField(serverName, formName, viewName));
		
		if(criteria == MetadataCriteria.ALL || criteria == MetadataCriteria.ACTIVELINK_GUIDE)
		{
		  // setting active link guide meta data
		  formWrapper.setGuides(GuideService.get().getGuidesFromCache(serverName, formName));
		}
		  
        // Roles are looked up by the form's application name on the user's login for that server.
        String appName = getForm(serverName, formName).getAppName();     
		//setting all roles belonging to the specified server.
		formWrapper.setRoles(SessionData.get().getServerLogin(serverName).getUserRolesKeyword(appName));
		
		formWrapper.setCacheId(getCacheId(serverName, formName, viewName));
		
		return formWrapper;
    }
	
	/**
	 * Get the form wrapper object with form fields and related meta data details
	 * based on criteria, the method will respond with form fields, active links
	 * and active link guides.<br>
	 * <br>Note: The output of this API is JSON object.
	 * 
	 * @param serverName Remedy server name
	 * @param formName Remedy form name
	 * @param viewName view name with in form
	 * @param mode view mode
	 * @param criteria metadata criteria selecting what is included in the response
	 * @return Form metadata as JSON object
	 * @throws Exception when fails to process the API request.
	 */
	public String getFormJSON(String serverName, String formName, String viewName, ViewMode mode, MetadataCriteria criteria) throws Exception
	{
		Form formWrapper = getCachedForm(serverName, formName, viewName, mode, criteria);
		String json = null;
		try {
			// A serialization failure is rethrown as a GoatException that names the form.
			json = JSONConverter.writeValueAsString(formWrapper);
		} catch (JsonProcessingException e) {
			throw new GoatException(MessageFormat.format("Failed to convert form {0} object to JSON. {1}", formName, e.getMessage()), e);
		}
		return json;	
	}

	public ServerInfo getServerInfo(String server) throws GoatException {
		
		ServerInfo serverInfo = new ServerInfo();
		SharedServerCSSParamService.getInstance();
		serverInfo.setServerCaseSensitive(com.prilevel.arsys.share.ServerInfo.get(server).isCaseSensitive());
		
		return serverInfo;
	}


	/**
	 * Joins the permissions key, view id, a fixed string, last update time, server and cache
	 * action reference, then returns the CRC32 of the UTF-8 bytes as hex without leading zeros.
	 * Any failure is logged as a warning, and null is returned.
	 */
	public static final String getCacheId(String serverName, String formName, String viewName) throws GoatException 
	{
		String cacheId = null;
		try
		{
			com.prilevel.arsys.goat.Form form = com.prilevel.arsys.goat.Form.get(serverName, formName);
			int viewId = form.getViewInfoByInference(viewName, false, false).getID();
			cacheId = form.getServerLogin().getPermissionsKey() + viewId + "9.1.10.002 202206080421" + form.getLastUpdateTimeMs()
									+ form.getServer() + form.getCacheActionReference();
		
			byte [] data = null;
			try {
				data = cacheId.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required of every Java platform, so this branch is not expected
				// to run.
				assert(false);	
				return null;
			}

			cacheId = Integer.toHexString( FormContext.computeCRC32(data));

		}
		catch(Exception e)
		{
			MLog.log(Level.WARNING, MessageFormat.format("Unable to generate cache id for form - {0} and view {1}.", formName, viewName), e);
		}
		
		return cacheId;
	}
}
