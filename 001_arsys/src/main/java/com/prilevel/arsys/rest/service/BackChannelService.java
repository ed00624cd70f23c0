/*
 * Answers back-channel calls that expand a menu, fetch a shared resource, or turn a request object
 * into JSON. A menu request goes from getMenuDataResponse to getMenuData, which passes a clone to
 * getMenutItem. There applyFilter rewrites the qualification from the typed filter, a
 * QualifierInfo is built, and the menu is expanded on the session's server login. createResponse
 * then walks the returned MenuItem tree through computeSubMenuData and recurCreateRestResponse,
 * which share one OutputInteger counter, so the maxRetrieve cap covers every level. The singleton
 * keeps no per-request state; all state travels in the request and counter objects.
 */
package com.prilevel.arsys.rest.service;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.MenuItem;
import com.zaldetra.arsys.api.OutputInteger;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.QueryMenu;
import com.zaldetra.arsys.api.StatusInfo;
import com.prilevel.arsys.backchannel.CompileExternalQualificationAgent;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.config.XSSCleaner;
import com.prilevel.arsys.goat.ARQualifier;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.Qualifier;
import com.prilevel.arsys.goat.field.type.GoatType;
import com.prilevel.arsys.goat.field.type.GoatTypeFactory;
import com.prilevel.arsys.goat.sharedresource.ARSharedResource;
import com.prilevel.arsys.log.MeasureTime;
import com.prilevel.arsys.rest.domain.BackChannelRequest;
import com.prilevel.arsys.rest.domain.MenuRequest;
import com.prilevel.arsys.rest.domain.MenuResponse;
import com.prilevel.arsys.rest.domain.ResourceRequest;
import com.prilevel.arsys.rest.domain.ResourceResponse;
import com.prilevel.arsys.share.HTMLWriter;
import com.prilevel.arsys.share.MessageTranslation;
import com.prilevel.arsys.share.TenantUtil;
import com.prilevel.arsys.stubs.ServerLogin;
import com.prilevel.arsys.stubs.SessionData;

import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

public class BackChannelService extends Service{
	/**
	 * The single eagerly created instance, returned by get(); the private constructor stops other
	 * instances from being made.
	 */
	private static BackChannelService backChannelServices = new BackChannelService();
	
	private BackChannelService()
	{
		
	}
	
	public synchronized static BackChannelService get() {
		return backChannelServices;
	}
	
	/**
	 * Runs once at class load, before any JAXBContext.newInstance call here, so JAXB uses the
	 * EclipseLink factory; the eclipselink.* marshaller properties set in getRequestString belong
	 * to that factory.
	 */
	static
	{
		String key = "javax.xml.bind.context.factory";
		String impl = "org.eclipse.persistence.jaxb.JAXBContextFactory";
		System.setProperty(key, impl);
	}

	public String getRequestString(BackChannelRequest requestEntry, String className) throws Exception,
			ClassNotFoundException {
		// Slashes are stripped before lookup, so "/com.x.Req" becomes "com.x.Req".
		className = className.replace("/", "");
		// The class is loaded without being initialized, and the isInstance check below rejects a
		// name that does not match the request object before any JAXB context is built for it.
		Class cls = Class.forName(className, false, BackChannelService.class.getClassLoader());
		if (!cls.isInstance(requestEntry)) {
			throw new IllegalArgumentException("Class " + className + " does not match the request type.");
		}
		JAXBContext jaxbContext = JAXBContext.newInstance(cls);
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty("eclipselink.media-type", "application/json");
		// Include-root wraps the JSON object in the root element name, and formatted output adds
		// indentation.
		jaxbMarshaller.setProperty("eclipselink.json.include-root", true);
		jaxbMarshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter sw = new StringWriter();
		jaxbMarshaller.marshal(requestEntry, sw);
		return (sw.toString());
	}
	
	/**
	 * Reads the tenant's autocomplete cap, expands the menu, then builds the response tree;
	 * matchFound is filled by the server call inside getMenuData and is copied onto the response
	 * only after createResponse has run.
	 */
	public MenuResponse getMenuDataResponse(MenuRequest menuRequest) throws GoatException {		
		Integer maxRetrieve = Configuration.getInstance(TenantUtil.getTenantFromContext()).getMaxRetrieveForAutoCompleteMenu();

		OutputInteger matchFound = new OutputInteger(0);
		List<MenuItem> cItems= getMenuData(menuRequest, matchFound, maxRetrieve);
		MenuResponse menuResponse = createResponse(cItems, menuRequest, maxRetrieve);		
		menuResponse.setMatchFound(matchFound.intValue());
		menuResponse.setMaxRetrieve(maxRetrieve);
		MLog.log(Level.INFO,"response of Expand Menu BackChannel call"+menuResponse.toString());
		return menuResponse;
	}
	
	public ResourceResponse getResourceResponse(ResourceRequest requestRequest) throws GoatException {	
		
		ResourceResponse resourceResponse = new ResourceResponse();
		// Both the resource name and the server are required; if either is null, an empty
		// ResourceResponse is returned without a lookup.
		if(null != requestRequest.getmResourceName() && null != requestRequest.getmServer())
		{
						
			ARSharedResource sharedResource = ARSharedResource.get(requestRequest.getmServer(), requestRequest.getmResourceName(), 0 , null, requestRequest.getmContextPath());			
			if (sharedResource != null){
				try {
					// The resource bytes are decoded as UTF-8; any exception here, including one
					// from a null data array, is logged and leaves the resource data unset.
					resourceResponse.setResourceData(new String(sharedResource.getData(), "UTF-8"));
				} catch (Exception e) {
					MLog.log(Level.INFO,"No resource present with the given name." );
				}
			}
		}		
		MLog.log(Level.INFO,"response of Get AR Resource BackChannel call"+resourceResponse.toString());	 	
		return resourceResponse;
	}
	
	/**
	 * Builds the root node from the top-level items: value items become leaf children, and
	 * submenus are added through computeSubMenuData, all counted against maxRetrieve by one shared
	 * counter unless the request is a full query.
	 */
	private MenuResponse createResponse(List<MenuItem> cInfo, MenuRequest menuRequest, Integer maxRetrieve) {
		MenuResponse mainData = new MenuResponse();
					
		List<MenuResponse> children = new LinkedList<MenuResponse>();
		mainData.setChildren(children);
		
		MenuItem mItems[]  = cInfo.toArray(new MenuItem[0]);
		OutputInteger currentCount = new OutputInteger(0);
		
		/*
		 * No record found
		 */
		if (mItems == null || mItems.length <= 0) {
			// An empty list yields a root that carries the localized no-entries label and the
			// value "clearValue", with no children.
			noRecordsFoundDataCreation(mainData);
			
		} else {
		
			for (int index = 0; index < mItems.length; index++) {
				
				// Null entries are skipped without touching the counter.
				if(mItems[index] == null) {
					continue;
				}
				MenuResponse data = new MenuResponse();			
		
				/*
				 * If Menu type is value
				 */
				if (mItems[index].getType() == 1) {
		
					if (!menuRequest.isFullQuery()) {
						// The counter advances before the check, so with maxRetrieve 3 the fourth
						// value makes it 4 and is dropped; later values keep raising it, and
						// setTotalCount reports that figure.
						currentCount.setValue(currentCount.intValue() + 1);
						/*
						 * Max limit reached
						 */
						if (currentCount.intValue() > maxRetrieve.intValue())
							continue;
					}
					computeValue(menuRequest, maxRetrieve, currentCount, mItems, index, data);
					mainData.getChildren().add(data);
				}
		
				/*
				 * If Menu type is menu
				 */
				else {
					if (mItems[index].getSubMenu() != null) {
						/*
						 * For partial query
						 */
						if (!menuRequest.isFullQuery() && (currentCount.intValue() + 1) > maxRetrieve.intValue()) {
							// Once the cap would be exceeded, a submenu is counted as one item but
							// is neither added nor expanded.
							currentCount.setValue(currentCount.intValue() + 1);
						} else {
		
							String label = mItems[index].getLabel();
							assert (label != null);
							
							// The shared counter is passed into the recursion, so values inside
							// submenus use up the same maxRetrieve budget as top-level ones.
							computeSubMenuData(menuRequest, maxRetrieve, currentCount, mainData, mItems, index, data, label);
						}
					}
				}
		
			}
		
		}
		/*
		 * set the total count
		 */
		setTotalCount(menuRequest, currentCount, mainData, mItems);
		
		return mainData;
	}
		
	
	/**
	 * Fills mainData's children from a submenu's items by the same rules as createResponse,
	 * recursing for nested submenus; unlike createResponse, it adds no placeholder node when the
	 * submenu is empty.
	 */
	private void recurCreateRestResponse(MenuRequest menuRequest, MenuResponse mainData, List<MenuItem> cInfo, OutputInteger curCnt, Integer maxRetrieve) {	
			      
		MenuItem []  mItems  = cInfo.toArray(new MenuItem[0]);
		
		List<MenuResponse> children = new LinkedList<MenuResponse>();
		mainData.setChildren(children);

		/*
		 * Tree Menu Data Creation
		 */
		if (mItems != null && mItems.length > 0) {
			for (int index = 0; index < mItems.length; index++) {
				if(mItems[index] == null) {
					continue;
				}
				MenuResponse data = new MenuResponse();			
		
				/*
				 * If Menu type is value
				 */
				if (mItems[index].getType() == 1) {
		
					if (!menuRequest.isFullQuery()) {
						// This continues the count begun at the top level, so the cap limits the
						// whole tree rather than each submenu.
						curCnt.setValue(curCnt.intValue() + 1);
						/*
						 * Max limit reached
						 */
						if (curCnt.intValue() > maxRetrieve)
							continue;
					}
					computeValue(menuRequest, maxRetrieve, curCnt, mItems, index, data);
					mainData.getChildren().add(data);
				}
		
				/*
				 * If Menu type is menu
				 */
				else {
					if (mItems[index].getSubMenu() != null) {
						/*
						 * For partial query
						 */
						if ( (!menuRequest.isFullQuery() && (curCnt.intValue() + 1) > maxRetrieve.intValue()) ) {
							curCnt.setValue(curCnt.intValue() + 1);
						} else {
		
							String label = mItems[index].getLabel();
							assert (label != null);
							
							// computeSubMenuData adds the sub menu and walks its entries.
							computeSubMenuData(menuRequest, maxRetrieve, curCnt, mainData, mItems, index, data, label);
						}
					}
				}
		
			}
		
		}
									
	}

	/**
	 * Full queries report the number of top-level array slots, counting nulls and submenus;
	 * partial queries report the shared counter, which can exceed maxRetrieve because dropped
	 * items are still counted.
	 */
	private void setTotalCount(MenuRequest menuData, OutputInteger curCnt, MenuResponse mainData, MenuItem[] mItems) {
		if (menuData.isFullQuery()) {
			if (mItems == null) {
				mainData.setTotalCount(0);
			}

			// the number of entries returned for this menu each one being a top
			// level node.
			else {
				mainData.setTotalCount(mItems.length);
			}
		} else {
			mainData.setTotalCount(curCnt.intValue());
		}
	}
	
	/**
	 * The label is HTML-escaped, while noRecordFound keeps the raw localized text.
	 */
	private void noRecordsFoundDataCreation(MenuResponse mainData) {
		
		String emptyMenuStr = MessageTranslation.getLocalizedText(SessionData.get().getLocale(), "(no entries in menu)");
		mainData.setLabel(propertyDestinedForHTML(emptyMenuStr));
		mainData.setValue("clearValue");
		mainData.setNoRecordFound(emptyMenuStr);
	}
	
	/**
	 * Fills a leaf node: an empty label falls back to the content value and a blank one becomes
	 * empty, so label "" with value "A" shows "A". The value is sent only when it differs from the
	 * final label, and getContent is cast to String.
	 */
	private void computeValue(MenuRequest menuData, Integer maxRetrieve, OutputInteger curCnt, MenuItem mItems[],
			int index, MenuResponse data) {
		String label = mItems[index].getLabel();
		String value = (String) mItems[index].getContent();
		assert (label != null && value != null);

		if (label.length() == 0) {
			label = value;
		}
		// if entry has been return with a label which is only white space, then
		// the label is set to
		// and empty string
		if (label.trim().length() == 0) {
			label = "";
		}

		// With anti-XSS enabled the label goes through XSSCleaner instead of HTML escaping; the
		// value is always HTML-escaped.
		if (Configuration.getInstance().getantiXSS()) {
			XSSCleaner clean = new XSSCleaner();
			data.setLabel(clean.cleanXSS(label));
			clean = null;
		} else {
			data.setLabel(propertyDestinedForHTML(label));
		}

		if (!value.equals(label)) {
			data.setValue(propertyDestinedForHTML(value));
		}
	}
	
	/**
	 * Adds the submenu node to its parent before recursing, so children keep menu order;
	 * recurCreateRestResponse then gives data a fresh child list holding the submenu's entries.
	 */
	private void computeSubMenuData(MenuRequest menuRequest, Integer maxRetrieve, OutputInteger currentCount,
			MenuResponse parentData, MenuItem mItems[], int index, MenuResponse data, String label) {
		
		if (Configuration.getInstance().getantiXSS()) {
			XSSCleaner clean = new XSSCleaner( );
			data.setLabel(clean.cleanXSS(label));
			clean = null;
		} else {
			data.setLabel(propertyDestinedForHTML(label));
		}
		

		parentData.getChildren().add(data);

		recurCreateRestResponse(menuRequest, data, mItems[index].getSubMenu(), currentCount, maxRetrieve );
	}
	
	private String propertyDestinedForHTML(String property)
	{
	   assert(null != property);
	   return HTMLWriter.escape(property);
	}
	
	/**
	 * Works on a clone so that applyFilter's rewrite of the qualification and fullQuery stays out
	 * of the caller's request; only the fullQuery flag is copied back on success. The timing
	 * measurement is ended in finally on every path.
	 */
	public List<MenuItem> getMenuData(MenuRequest menuRequest, OutputInteger matchFound, Integer maxRetrieve) throws GoatException {
		
		MeasureTime.Measurement measurement =
				new MeasureTime.Measurement(6);
		
		try {
			MenuRequest localMenuRequest = menuRequest.clone();
			List<MenuItem> localItems = getMenutItem(localMenuRequest, matchFound, maxRetrieve);
			menuRequest.setFullQuery(localMenuRequest.isFullQuery());
			return localItems;
		} catch (ARException e) {
			List<StatusInfo> statusInfo = e.getLastStatus();
			// on error 313 retry once without the filter
			if (null != statusInfo && statusInfo.size() > 0 && null != statusInfo.get(0)
					&& statusInfo.get(0).getMessageNum() == 313L) {
				try {
					// The retry uses the caller's own request with its filter cleared, so
					// applyFilter takes the empty-filter path and marks that request as a full
					// query; an ARException from the retry is wrapped like any other.
					menuRequest.setFilter("");
					List<MenuItem> items = getMenutItem(menuRequest, matchFound, maxRetrieve);
					return items;
				} catch (ARException ex) {
					throw new GoatException(ex, false);
				}
			} else {
				throw new GoatException(e, false);
			}
		} finally {
			measurement.end();
		}
		
	}
	
	/**
	 * Null is returned unchanged; otherwise each pair of backslashes is reduced to one and every
	 * double quote is removed, so "\"ab\"" becomes ab.
	 */
	public String escapeCharacters(String data)
	{
		if(null != data )
		{
			data = replaceAllDoubleSlash(data);
			data = replaceAllDoubleQuotes(data);
		}
		return data;
	}
	
	/**
	 * applyFilter must run before the qualifier is built, because both branches below read the
	 * qualification it rewrites.
	 */
	private List<MenuItem> getMenutItem(MenuRequest menuRequest, OutputInteger matchFound, Integer maxRetrieve) throws ARException, GoatException {
		ServerLogin context = SessionData.get().getServerLogin(menuRequest.getServer());
		Entry qualItems = buildEntryItems(menuRequest.getServer(), menuRequest.getQualFieldIds(),
				menuRequest.getQualFieldValues(), menuRequest.getQualFieldTypes());
		Entry keywords = buildEntryItems(menuRequest.getServer(), menuRequest.getKeywordIds(),
				menuRequest.getKeywordVals(), menuRequest.getKeywordTypes());
		QualifierInfo qualInfo = null;
		applyFilter(menuRequest, context);
		if (menuRequest.getFieldIds() != null && menuRequest.getFieldIds().length > 0) {
			Qualifier qualifier = CompileExternalQualificationAgent.compileExternalQualification(menuRequest.getServer(),
					menuRequest.getSchema(), menuRequest.getVui(), menuRequest.getrServer(),
					menuRequest.getrSchema(), menuRequest.getQualification(), menuRequest.getFieldIds(),
					menuRequest.getFieldValues(), menuRequest.getFieldTypes());
			qualInfo = qualifier.extractARQualifierInfo();
		} else
			qualInfo = createQualifier(context, qualItems, menuRequest.getQualification());
		QueryMenu qMenu = createQueryMenu(menuRequest, qualInfo);
		// Asks for one item beyond the cap; createResponse counts that extra item but does not add
		// it.
		return context.expandMenu(qMenu, keywords, qualItems, maxRetrieve.intValue() + 1, matchFound);
	}
	
	private String replaceAllDoubleSlash(String data) {
		String dataWithBackSlash = data;
		// Both the contains test and the regex match two backslash characters, and the replacement
		// writes one.
		if ((dataWithBackSlash.contains("\\\\")))
			dataWithBackSlash = dataWithBackSlash
					.replaceAll("\\\\\\\\", "\\\\");
		return dataWithBackSlash;
	}


	private String replaceAllDoubleQuotes(String data) {
		String referedByString = data.replaceAll("\"", "");
		return referedByString;
	}

	/**
	 * Builds the query on the request's schema and server, then points it at the rSchema form and
	 * rServer; rServer must appear in the tenant's server list, or a GoatException is thrown.
	 */
	private QueryMenu createQueryMenu(MenuRequest menuData, QualifierInfo qualInfo) throws GoatException {
		QueryMenu qMenu = new QueryMenu(menuData.getSchema(), menuData.getServer(), qualInfo, menuData.getLabelFields(),
				menuData.getValueField(), menuData.isSortOnLabel(), menuData.getSchema(), menuData.getServer());
		qMenu.setForm(menuData.getrSchema());
		checkifServerAccessible(menuData.getrServer());
		qMenu.setServer(menuData.getrServer());
		return qMenu;
	}
	
	/**
	 * A null or empty qualification, or a decode that yields null, gives an empty QualifierInfo;
	 * otherwise the decoded qualifier is combined with qualItems through ARQualifier.
	 */
	private QualifierInfo createQualifier(ServerLogin context, Entry qualItems, String qual) throws GoatException {
		QualifierInfo qualInfo = null;
		if (qual != null && qual.length() > 0)
		{
			qualInfo = Qualifier.ARDecodeARQualifierStruct(context, qual);
			ARQualifier arqual = new ARQualifier(qualInfo, qualItems);
			qualInfo = arqual.getQualInfo();
		}

		if (null == qualInfo)
		{
			qualInfo = new QualifierInfo();
		}
		return qualInfo;
	}
	
	@Override
	protected void checkifServerAccessible(String remoteServer) throws GoatException {
		List<String> servers = Configuration.getInstance(TenantUtil.getTenantFromContext()).getServers();
		remoteServer = remoteServer.trim().toLowerCase();
		remoteServer = Configuration.getInstance().getLongName(remoteServer);
		if (servers == null || !servers.contains(remoteServer))
			throw new GoatException(9280, remoteServer);
	}
	
	/**
	 * ids, values and types are parallel arrays read by position; the loop length comes from ids,
	 * so values and types need at least as many elements. Each value is converted through
	 * GoatTypeFactory before being stored under its id.
	 */
	protected static Entry buildEntryItems(String server, int[] ids, String[] values, int[] types) throws GoatException {
		int size = ids.length;
		Entry entry = new Entry();
		for (int i = 0; i < size; i++) {
			GoatType type = GoatTypeFactory.create(values[i], types[i], ids[i]);
			entry.put(ids[i], type.toValue());
		}

		return entry;
	}
	
	/**
	 * Rewrites the request's qualification so the typed filter is ANDed onto the existing one. An
	 * empty filter only marks the request as a full query, and a filter that ARQualifier cannot
	 * parse falls back the same way, keeping the escaped original qualification.
	 */
	private void applyFilter(MenuRequest requestMenuObj, ServerLogin context) throws GoatException {


		String qualification = escapeCharacters(requestMenuObj.getQualification());
		ARQualifier arqual = null;
		String filter = requestMenuObj.getFilter();
		if("".equals(filter))
		{
			requestMenuObj.setFullQuery(true);
			requestMenuObj.setQualification(qualification);
			return;
		}
		String id = "";
		// Autocomplete combos match on the leaf label field; other requests match on the value
		// field.
		if(null != requestMenuObj.getArautocmb() && requestMenuObj.getArautocmb().equals("1")){
			id = "" + getLeafLabelField(requestMenuObj.getLabelFields());
		}else{
			id = "" + requestMenuObj.getValueField();
		}
		String qual ="";
		Map<?, ?> fieldmap1 = Form.get(requestMenuObj.getrServer(),requestMenuObj.getrSchema()).getCachedFieldMap(true);
		Map<?, ?> fieldmap2 = Form.get(requestMenuObj.getServer(),requestMenuObj.getSchema()).getCachedFieldMap();
		QualifierInfo decodeQual = null;
		if (qualification.length() > 0) {
			decodeQual = Qualifier.ARDecodeARQualifierStruct(context, qualification);
		}
		// Start with
		if (requestMenuObj.getAcstyle().equals("1")) {
			if(null != requestMenuObj.getArautocmb() && requestMenuObj.getArautocmb().equals("1")){
				qual = createMultilevelQualification(requestMenuObj, filter, qual, "");
			}
			else
			{
				qual =  "'" + id + "' like \"" + filter + "%\"";
			}
			try{
			arqual = new ARQualifier(context, qual, fieldmap1, fieldmap2, 1);
			}
			catch (GoatException e) {
				MLog.log(Level.INFO,"Error Occure During ARQualifier creation" + e.getMessage());
				requestMenuObj.setFullQuery(true);
				requestMenuObj.setQualification(qualification);
				return;
			}
			// An existing qualification is kept and ANDed with the filter condition.
			if (decodeQual != null)
				qualification = Qualifier.AREncodeARQualifierStruct(context,
						new QualifierInfo(QualifierInfo.AR_COND_OP_AND, decodeQual, arqual.getQualInfo()));
			else
				qualification = Qualifier.AREncodeARQualifierStruct(context, arqual.getQualInfo());
		} else {
			if(null != requestMenuObj.getArautocmb() && requestMenuObj.getArautocmb().equals("1")){
				qual = createMultilevelQualification(requestMenuObj, filter, qual, "%");
			}
			else
			{
				qual =  "'" + id + "' like \"%" + filter + "%\"";
			}
			try{
			arqual = new ARQualifier(context, qual, fieldmap1, fieldmap2, 1);
			}
			catch (GoatException e) {
				MLog.log(Level.INFO,"Error Occure During ARQualifier creation" + e.getMessage());
				requestMenuObj.setFullQuery(true);
				requestMenuObj.setQualification(qualification);
				return;
			}
			if (decodeQual != null)
				qualification = Qualifier.AREncodeARQualifierStruct(context,
						new QualifierInfo(QualifierInfo.AR_COND_OP_AND, decodeQual, arqual.getQualInfo()));
			else
				qualification = Qualifier.AREncodeARQualifierStruct(context, arqual.getQualInfo());
		}
		requestMenuObj.setQualification(qualification);
	}

	/**
	 * Joins one like clause per label field that is non-zero and not excluded, then cuts the
	 * trailing OR. Fields [1,2], filter x and prefix "" give ('1' like "x%") OR ('2' like "x%");
	 * if no field qualifies, qual is returned unchanged.
	 */
	private String createMultilevelQualification(MenuRequest requestMenuObj, String filter, String qual,
			String acStyle) {
		List<Integer> labelFields = requestMenuObj.getLabelFields();
		for (int i = 0; i < labelFields.size(); i++) {
			if (labelFields.get(i) != 0 && !(requestMenuObj.getExcludefields().contains(labelFields.get(i)))) {
				qual = qual + "('" + labelFields.get(i) +
				"' like \"" + acStyle + filter + "%\") OR ";
			  }
		}
		if (qual.lastIndexOf("OR") != -1)
			qual = qual.substring(0, qual.lastIndexOf("OR"));
		return qual;
	}

	/**
	 * Returns the last non-zero field id, or -1 when the list is null, empty or starts with 0; for
	 * example, [5,7,0] gives 7.
	 */
	public int getLeafLabelField(List<Integer> mLFields)
	{
		if ( mLFields == null || mLFields.size() == 0 || (0 == mLFields.get(0)) ) {
			return -1;
		}

		// assuming valid labelfields, last valid field is the value field
		for (int i = mLFields.size() - 1; i >= 0; --i) {
			Integer f = mLFields.get(i);
			if (0 != f.intValue() ) {
				return f;
			}
		}

		return -1;
	}
}
