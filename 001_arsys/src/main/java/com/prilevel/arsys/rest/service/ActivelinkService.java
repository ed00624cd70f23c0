/*
 * Converts a form's cached active links into REST domain objects for the given server, form and
 * view. getActivelinksFromCache lists the active link names through the session's server login and
 * binds each one against the form's cached field map. It copies the name, forms, state and order,
 * and decodes the execution event mask through setExecutionOptions. It then turns the if and else
 * action lists into ActivelinkAction subclasses through convertActions, which picks a per-type
 * converter from each action's runtime class. Some converters read form, view or menu metadata;
 * when that lookup fails, the failure is logged and the action is still returned without those
 * details.
 */
package com.prilevel.arsys.rest.service;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.FieldAssignInfo;
import com.prilevel.arsys.goat.ActiveLink;
import com.prilevel.arsys.goat.CachedFieldMap;
import com.prilevel.arsys.goat.ExecutionEvent;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.Qualifier;
import com.prilevel.arsys.goat.action.Action;
import com.prilevel.arsys.goat.action.ActionCallGuide;
import com.prilevel.arsys.goat.action.ActionChangeFields;
import com.prilevel.arsys.goat.action.ActionCloseWindow;
import com.prilevel.arsys.goat.action.ActionCommit;
import com.prilevel.arsys.goat.action.ActionExitGuide;
import com.prilevel.arsys.goat.action.ActionGoto;
import com.prilevel.arsys.goat.action.ActionGotoGuide;
import com.prilevel.arsys.goat.action.ActionList;
import com.prilevel.arsys.goat.action.ActionMessage;
import com.prilevel.arsys.goat.action.ActionOpenDialog;
import com.prilevel.arsys.goat.action.ActionProcess;
import com.prilevel.arsys.goat.action.ActionPushFields;
import com.prilevel.arsys.goat.action.ActionService;
import com.prilevel.arsys.goat.action.ActionSetFields;
import com.prilevel.arsys.goat.action.Expression;
import com.prilevel.arsys.goat.field.FieldGraph;
import com.prilevel.arsys.goat.field.GoatField;
import com.prilevel.arsys.rest.MidtierRestException;
import com.prilevel.arsys.rest.domain.Activelink;
import com.prilevel.arsys.rest.domain.ActivelinkAction;
import com.prilevel.arsys.rest.domain.CallGuideAction;
import com.prilevel.arsys.rest.domain.ChangeFieldAction;
import com.prilevel.arsys.rest.domain.CloseWindowAction;
import com.prilevel.arsys.rest.domain.CommitAction;
import com.prilevel.arsys.rest.domain.ExecutionOptions;
import com.prilevel.arsys.rest.domain.ExitGuideAction;
import com.prilevel.arsys.rest.domain.GoToGuideLabel;
import com.prilevel.arsys.rest.domain.GotoAction;
import com.prilevel.arsys.rest.domain.Menu;
import com.prilevel.arsys.rest.domain.MessageAction;
import com.prilevel.arsys.rest.domain.OpenWindowAction;
import com.prilevel.arsys.rest.domain.PushFieldAction;
import com.prilevel.arsys.rest.domain.RunProcessAction;
import com.prilevel.arsys.rest.domain.ServiceAction;
import com.prilevel.arsys.rest.domain.SetFieldAction;
import com.prilevel.arsys.stubs.ServerLogin;
import com.prilevel.arsys.stubs.SessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.ws.rs.core.Response;

/**
 *
 * This class is useful to get the cached Activelink.
 *
 */
public class ActivelinkService extends Service{
	/**
	 * Eagerly created single instance; with the constructor private, get() is the only way to
	 * reach it.
	 */
	private static ActivelinkService activelinkService = new ActivelinkService();

	private ActivelinkService(){

	}

	/**
	 * Always returns the same instance, which is built at class initialisation.
	 */
	public static synchronized ActivelinkService get(){
		return activelinkService;
	}

	/**
	 * Supporting for All Action types.
	 *
	 * @param serverName
	 * @param formName
	 * @param viewName
	 * @return
	 * @throws Exception
	 */
	public List<Activelink> getActivelinksFromCache(String serverName, String formName, String viewName) throws Exception
	{
		// Entries are added in the order the server returns the active link names.
		List<Activelink> restActivelinks = new ArrayList<Activelink>();
		try {
			ServerLogin serverlogin = SessionData.get().getServerLogin(serverName);
			String[] activelinkNames = new String[0];
			// The field map is fetched once here and reused to bind every active link of the form.
			CachedFieldMap fieldMap = Form.get(serverName, formName).getCachedFieldMap();

			try {
				// A server-side ARException while listing names is reported as a
				// MidtierRestException carrying HTTP 404.
				activelinkNames = serverlogin.getListActiveLink(formName, 0L).toArray(new String[0]);
			} catch(ARException ae) {
				throw new MidtierRestException(ae, Response.Status.NOT_FOUND.getStatusCode());
			}

			for(String activeLinkName : activelinkNames) {
				// Binds the active link to the requested view, using the shared field map.
				ActiveLink activelink = ActiveLink.getBound(serverName, formName, viewName, activeLinkName, fieldMap);
				Activelink restActivelink = new Activelink();
				restActivelink.setName(activelink.getName());
				restActivelink.setAssociatedForms(activelink.getFormList());
				restActivelink.setPrimaryForm(activelink.getForm());
				ExecutionOptions executionOptions = new ExecutionOptions();
				executionOptions.setState(activelink.isEnabled());
				executionOptions.setExecutionOrder(activelink.getExecutionOrder());

				// With a null event or a zero mask, the options keep only the state and execution
				// order set just above.
				setExecutionOptions(executionOptions, activelink.getEvent());
				restActivelink.setExecutionOptions(executionOptions);

				// The qualifier is optional; without one, runIfQualification stays unset.
				if(activelink.getQualifier() != null) {
					restActivelink.setRunIfQualification(activelink.getQualifier().getExpression());
				}
				// Each branch is converted on its own, so sequence numbers restart at 0 in the
				// else list.
				restActivelink.setIfActions(convertActions(activelink.getTrueActions(), serverName, formName));
				restActivelink.setElseActions(convertActions(activelink.getFalseActions(), serverName, formName));
				restActivelinks.add(restActivelink);
			}
			return restActivelinks;

		} catch (GoatException e) {
			// GoatException from the cache or binding is rethrown as a plain Exception whose
			// message embeds the original exception's text.
			throw new Exception("Problem while fetching active link from cache. Error: " + e);
		}
	}

	/**
	 * Splits the event bit mask into form-level and field-level event names plus the interval and
	 * control field settings. For example, mask 0x2001 has bits 0 and 13 set, so MEventNames[0]
	 * goes to the form-level list and the interval is copied from the event. Bits above 26 are
	 * never examined. The focus field is set whenever the mask is non-zero.
	 */
	private void setExecutionOptions(ExecutionOptions executionOptions, ExecutionEvent event)
	{
		if (event != null) {
			int mask = event.getExecutionMask();
			if (mask != 0) {
				List<String> formLevelOptions = new ArrayList<String>();
				List<String> fieldLevelOptions = new ArrayList<String>();
				// Bits 0-12 are form-level events, 13 the interval, 14 the control field, 15-26 field-level events
				for (int j = 0; j <= 26; j++) {
					// Tests bit j; only set bits add a name or copy a setting.
					if ((mask & (1 << j)) != 0) {
						String string = ExecutionEvent.MEventNames[j];
						if (j >= 0 && j <= 12) {
							formLevelOptions.add(string);
						} else if (j == 13) {
							executionOptions.setInterval(event.getInteval());
						} else if (j == 14) {
							executionOptions.setControlFieldId(event.getControlFieldId());
						} else if (j >= 15 && j <= 26) {
							fieldLevelOptions.add(string);
						}
					}
				}
				executionOptions.setFieldId(event.getFocusField());
				executionOptions.setFormLevelOptions(formLevelOptions);
				executionOptions.setFieldLevelOptions(fieldLevelOptions);
			}
		}
	}

	/**
	 * Null input yields an empty list. Actions of any type not matched below leave
	 * restActivelinkAction null and are dropped, but i still counts them, so sequence numbers can
	 * have gaps. For example, [message, unmatched, commit] gives sequences 0 and 2.
	 */
	private List<ActivelinkAction> convertActions(ActionList trueActions, String serverName, String formName) throws GoatException
	{
		List<ActivelinkAction> resultActions = new ArrayList<ActivelinkAction>();

		if (trueActions != null ) {
			List<Action> cachedActions = trueActions.getActions();

			for (int i=0; i< cachedActions.size(); i++) {
				ActivelinkAction restActivelinkAction = null;

				Action cachedActionObj = cachedActions.get(i);

				if(cachedActionObj instanceof ActionMessage)
				{
					ActionMessage cachedAction = (ActionMessage)cachedActionObj;
					MessageAction messageAction = new MessageAction();
					messageAction.setMessageType(cachedAction.mType);
					messageAction.setMessageNumber(cachedAction.mNumber);
					messageAction.setMessageText(cachedAction.mText);
					messageAction.setUsePromptPane(cachedAction.ismUsePromptPane());
					restActivelinkAction = messageAction;
				}
				else if(cachedActionObj instanceof ActionChangeFields)
				{
					ActionChangeFields cachedAction = (ActionChangeFields)cachedActionObj;
					ChangeFieldAction changeFieldAction = new ChangeFieldAction();
					changeFieldAction.setFieldId(cachedAction.mFieldId);
					changeFieldAction.setAccess(cachedAction.mAccess);
					changeFieldAction.setVisibilityChanged(cachedAction.mSetVisibility);
					changeFieldAction.setVisible(cachedAction.mVisible);
					changeFieldAction.setLabel(cachedAction.mLabel);
					changeFieldAction.setSetEntryMode(cachedAction.mSetEntryMode);
					changeFieldAction.setEntryMode(cachedAction.mEntryMode);
					changeFieldAction.setExpandCollapseTreeLevels(cachedAction.mExpandCollapseTreeLevels);
					changeFieldAction.setFocus(cachedAction.mFocus);
					changeFieldAction.setTableRefresh(cachedAction.mTableRefresh);
					// A menu is looked up only for a non-empty menu name; any failure is logged at
					// INFO level and the action is returned without a menu.
					if (cachedAction.mCharMenu != null && !("").equals(cachedAction.mCharMenu)) {
						try {
							Menu menu = FieldService.get().getMenuDetails(cachedAction.mFieldId,serverName, formName, cachedAction.mCharMenu);
							changeFieldAction.setMenu(menu);
						} catch (Exception e) {
							MLog.log(Level.INFO, "No Menu Found.");
						}
					}
					restActivelinkAction = changeFieldAction;
				}
				else if(cachedActionObj instanceof ActionSetFields)
				{
					ActionSetFields cachedAction = (ActionSetFields)cachedActionObj;
					restActivelinkAction = convertSetFieldAction(cachedAction);
				}
				else if(cachedActionObj instanceof ActionPushFields)
				{
					ActionPushFields cachedAction = (ActionPushFields)cachedActionObj;
					restActivelinkAction = convertPushFieldAction(cachedAction);
				}
				else if(cachedActionObj instanceof ActionService)
				{
					ActionService cachedAction = (ActionService)cachedActionObj;
					restActivelinkAction = convertServiceAction(cachedAction);
				}
				else if(cachedActionObj instanceof ActionCommit)
				{
					// A commit action carries no data, so an empty domain object is enough.
					CommitAction commitAction = new CommitAction();
					restActivelinkAction = commitAction;
				}
				else if(cachedActionObj instanceof ActionProcess)
				{
					ActionProcess cachedAction = (ActionProcess)cachedActionObj;
					restActivelinkAction = convertRunProcessAction(cachedAction);
				}
				else if(cachedActionObj instanceof ActionOpenDialog)
				{
					ActionOpenDialog cachedAction = (ActionOpenDialog)cachedActionObj;
					restActivelinkAction = convertOpenWindowAction(cachedAction, serverName);
				}
				else if(cachedActionObj instanceof ActionCallGuide)
				{
					ActionCallGuide cachedAction = (ActionCallGuide)cachedActionObj;
					restActivelinkAction = convertCallGuideAction(cachedAction);
				}
				else if(cachedActionObj instanceof ActionGoto)
				{
					ActionGoto cachedAction = (ActionGoto)cachedActionObj;
					// The overload is chosen by the cast type, so an ActionGoto becomes a
					// GotoAction.
					restActivelinkAction = convertCallGuideAction(cachedAction);
				}
				else if(cachedActionObj instanceof ActionGotoGuide)
				{
					ActionGotoGuide cachedAction = (ActionGotoGuide)cachedActionObj;
					// The ActionGotoGuide overload produces a GoToGuideLabel holding only the
					// label.
					restActivelinkAction = convertCallGuideAction(cachedAction);

				}
				else if(cachedActionObj instanceof ActionCloseWindow)
				{
					ActionCloseWindow cachedAction = (ActionCloseWindow)cachedActionObj;
					CloseWindowAction closeWindowAction = new CloseWindowAction();
					closeWindowAction.setmCloseAll(cachedAction.ismCloseAll());
					restActivelinkAction = closeWindowAction;
				}
				else if(cachedActionObj instanceof ActionExitGuide)
				{
					ActionExitGuide actionExitGuide = (ActionExitGuide)cachedActionObj;
					ExitGuideAction exiteGuideAction = new ExitGuideAction();
					exiteGuideAction.setExitFromAllGuide(actionExitGuide.ismExitAll());
					restActivelinkAction = exiteGuideAction;
				}


				if(restActivelinkAction != null)
				{
					restActivelinkAction.setSequence(i);
					resultActions.add(restActivelinkAction);
				}
			}
		}
		return resultActions;
	}

	/**
	 * Copies the open-window settings and adds view details resolved from form metadata. A view
	 * lookup failure is only logged, leaving the alias, database id and panel width unset.
	 */
	private ActivelinkAction convertOpenWindowAction(ActionOpenDialog cachedAction, String serverName) throws GoatException
	{
		OpenWindowAction openWindowAction = new OpenWindowAction();
		openWindowAction.setmServer(cachedAction.mServer);
		openWindowAction.setmSchemaName(cachedAction.mSchemaName);
		openWindowAction.setmViewId(cachedAction.mViewId);
		try {
			// "@" or "*" as the target server means the view is resolved on the request's own
			// server; any other value is used as given.
			String serverForView = (!(cachedAction.mServer.equals("@") || cachedAction.mServer.equals("*")))?cachedAction.mServer:serverName;
			Form.ViewInfo view = getFormViewInfo(serverForView, cachedAction.mSchemaName, cachedAction.mViewId);
			if (view != null) {
				openWindowAction.setmViewAlias(view.mAliasSingular);
				openWindowAction.setmViewDBId(view.getID());
				// Replaces the stored view id with the resolved view's label. When mViewId was
				// empty, this becomes the form's default view label.
				openWindowAction.setmViewId(view.getLabel());
				if (view.getDetailBox() != null) {
					// The panel width is taken from the view's detail box width, when one exists.
					openWindowAction.setmPanelWidth(view.getDetailBox().mW);
				}
			}
		} catch(Exception e) {
			MLog.info("Error encountered while getting view information for form :"+e.toString());
		}
		openWindowAction.setmCloseBox(cachedAction.mCloseBox);
		openWindowAction.setmWindowMode(cachedAction.mWindowMode);
        // Exactly one input pair targeting field id 97 is reported only as the fields-to-default
        // flag. In that case neither input nor output mappings are sent.
        if(cachedAction.mInputValueFieldPairs!=null && cachedAction.mInputValueFieldPairs.length == 1 && cachedAction.mInputValueFieldPairs[0].getFieldId() == 97){
        	openWindowAction.setmSetFieldsToDefault(true);
        } else {
        	if(cachedAction.mInputValueFieldPairs!=null && cachedAction.mInputValueFieldPairs.length > 0) {
        		// Input and output mappings are built only for non-empty pair arrays.
        		// getFieldMapping still returns an empty map when the expression count differs.
        		openWindowAction.setInputFieldMapping(getFieldMapping(cachedAction.mInputValueFieldPairs, cachedAction.mInputExpressions));
        	}
        	if(cachedAction.mOutputValueFieldPairs!=null && cachedAction.mOutputValueFieldPairs.length > 0) {
        		openWindowAction.setOutputFieldMapping(getFieldMapping(cachedAction.mOutputValueFieldPairs, cachedAction.mOutputExpressions));
        	}
        }

        openWindowAction.setmReportString(cachedAction.mReportString);
		openWindowAction.setmTargetLocation(cachedAction.mTargetLocation);

		// Collects the field ids the qualifier references; the external ids are gathered but not
		// passed on. The qualifier is then encoded through the login of the request's server, not
		// the target server.
		if(cachedAction.mQualifier != null && cachedAction.mQualifier.getExpression() != null)
		{
		       Set<Integer> qualFieldIds = new HashSet<Integer>();
			   Set<Integer> externalFieldIds = new HashSet<Integer>();
			   cachedAction.mQualifier.getExpression().collectFieldReferences(qualFieldIds, externalFieldIds);
			   openWindowAction.setmQualFieldIds(qualFieldIds);
			   String qual = Qualifier.AREncodeARQualifierStruct(SessionData.get().getServerLogin(serverName), cachedAction.mQualifier.extractARQualifierInfo());
			   openWindowAction.setmQualification(qual);
		}

		if(cachedAction.mMessage != null)
		{
			// Only the type, number and text are copied; unlike convertActions, the prompt-pane
			// flag is not set here.
			openWindowAction.setmMessage(getMessageAction(cachedAction.mMessage));
		}

		openWindowAction.setmPollingInterval(cachedAction.mPollingInterval);
		openWindowAction.setmNoMatchContinue(cachedAction.mNoMatchContinue);
		openWindowAction.setmSuppressEmptyList(cachedAction.mSuppressEmptyList);
		openWindowAction.setmSortOrder(cachedAction.mSortOrder);
		openWindowAction.setmActiveLinkName(cachedAction.mActiveLinkName);
		openWindowAction.setmActionIdx(cachedAction.mActionIdx);

		return openWindowAction;
	}

	/**
	 * Copies the guide call settings unchanged; no lookups are made.
	 */
	private ActivelinkAction convertCallGuideAction(ActionCallGuide cachedAction)
	{
		CallGuideAction callGuideAction = new CallGuideAction();
		callGuideAction.setmServerName(cachedAction.mServerName);
        callGuideAction.setmGuideName(cachedAction.mGuideName);
        callGuideAction.setmTableId(cachedAction.mTableId);
        callGuideAction.setmHiddenForm(cachedAction.mHiddenForm);
        callGuideAction.setmSelectedRowsOnly(cachedAction.mSelectedRowsOnly);
        callGuideAction.setmVisibleRowsOnly(cachedAction.mVisibleRowsOnly);
		return callGuideAction;
	}

	private ActivelinkAction convertCallGuideAction(ActionGoto cachedAction)
	{
		GotoAction gotoAction = new GotoAction();
		gotoAction.setmTag(cachedAction.mTag);
		gotoAction.setmValue(cachedAction.mValue);
		return gotoAction;
	}

	private ActivelinkAction convertCallGuideAction(ActionGotoGuide cachedAction)
	{
		GoToGuideLabel gotoAction = new GoToGuideLabel();
		gotoAction.setmLabel(cachedAction.getmLabel());
		return gotoAction;
	}

	/**
	 * Copies the process command and its owning active link name and action index without change.
	 */
	private ActivelinkAction convertRunProcessAction(ActionProcess cachedAction)
	{
		RunProcessAction runProcessAction = new RunProcessAction();
		runProcessAction.setActionIndex(cachedAction.mActionIndex);
		runProcessAction.setActiveLinkName(cachedAction.mActiveLinkName);
		runProcessAction.setCmdInfo(cachedAction.mCmdInfo);
		runProcessAction.setProcess(cachedAction.mProcess);
		runProcessAction.setTimestamp(cachedAction.mTimestamp);

		return runProcessAction;
	}

	/**
	 * Builds a map from target field id to assigned expression. Null entries and entries without
	 * an expression are skipped. A repeated field id keeps the last expression. A null mSetFields
	 * leaves the mapping unset.
	 */
	private SetFieldAction convertSetFieldAction(ActionSetFields cachedAction)
	{
		SetFieldAction setFieldAction = new SetFieldAction();


		ActionSetFields.SetField[] mSetFields = cachedAction.mSetFields;

		if(mSetFields != null)
		{
			Map<Integer,Expression> fieldMapping = new HashMap<Integer,Expression>();

			for (int j = 0; j < mSetFields.length; j++)
			{
				ActionSetFields.SetField setField = mSetFields[j];
				if (setField != null && setField.mAssignment != null && setField.mAssignment.getExpression() != null)
				{
					fieldMapping.put(setField.mFieldId, setField.mAssignment.getExpression());
				}
			}
			setFieldAction.setFieldMapping(fieldMapping);
		}


		return setFieldAction;
	}

	/**
	 * Builds the push target, the field-to-expression mapping and a field-to-data-type mapping
	 * used when pushing values.
	 */
	private PushFieldAction convertPushFieldAction(ActionPushFields cachedAction) throws GoatException
	{
		PushFieldAction pushFieldAction = new PushFieldAction();

		ActionPushFields.PushField[] mPushFields = cachedAction.mPushFields;

		if(mPushFields != null)
		{
			Map<Integer,Expression> fieldMapping = new HashMap<Integer,Expression>();

			Map<Integer, Integer> fieldTypeMapping = new HashMap<Integer, Integer>();

			for (int j = 0; j < mPushFields.length; j++)
			{
				ActionPushFields.PushField pushField = mPushFields[j];

				// The target server, form, match handling and qualifier are read from element 0
				// alone. This read happens before that element's null check below.
				if (j == 0) {
					pushFieldAction.setmMultiMatch(pushField.mAssignField.getMultiMatch());
					pushFieldAction.setmNoMatch(pushField.mAssignField.getNoMatch());
					pushFieldAction.setmSchema(pushField.mAssignField.getSchema());
					pushFieldAction.setmServer(pushField.mAssignField.getServer());
					pushFieldAction.setmQualifier(pushField.mAssignField.getEncodedQualifier());
					pushFieldAction.setQualFieldIds(pushField.mAssignField.getQualFieldIds());
				}

				// Entries without an expression are left out of both mappings.
				if (pushField != null && pushField.mAssignment != null && pushField.mAssignment.getExpression() != null)
				{
					fieldMapping.put(pushField.mAssignField.getFieldId(), pushField.mAssignment.getExpression());
					try {
						// Data types are resolved only for non-dynamic push fields. The target
						// form's field list is loaded again for each such entry.
						if(!pushField.isDynamicPushFields()){
							Form form = Form.get(pushField.mAssignField.getServer(), pushField.mAssignField.getSchema());
							Map<Integer, GoatField> dataFieldMap = GoatField.getAsAdmin(form.getViewInfoByInference(null, false, false), true);
							GoatField gf = dataFieldMap.get(pushField.mAssignField.getFieldId());
							DataType dataType = DataType.NULL;
							if(gf != null)
							{
								// A field missing from the target form keeps DataType.NULL. A
								// failed lookup instead leaves the field with an expression but no
								// type entry.
								dataType = gf.getMDataType();
							}

							fieldTypeMapping.put(pushField.mAssignField.getFieldId(), dataType.toInt());
						}
					}  catch(Exception e) {
						MLog.info("Error encountered while getting view information for form :"+e.toString());
					}
				}
			}
			pushFieldAction.setFieldMapping(fieldMapping);
			pushFieldAction.setFieldMappingDataType(fieldTypeMapping);
		}

		return pushFieldAction;
	}

	/**
	 * Copies the service target, then pairs input and output expressions with assignment fields by
	 * index.
	 */
	private ServiceAction convertServiceAction(ActionService cachedAction)
	{
		ServiceAction serviceAction = new ServiceAction();
		serviceAction.setServer(cachedAction.mServer);
		serviceAction.setSchemaName(cachedAction.mSchemaName);
		serviceAction.setRequestIdField(cachedAction.mRequestIdField);

		if(cachedAction.mInputExpression != null && cachedAction.mAssignInput != null ) {
			Map<Integer, Expression> inputMapping = new HashMap<Integer, Expression>();
			// Iterates over the expression list, so mAssignInput must be at least as long. Extra
			// assignments beyond that are ignored.
			for(int i = 0; i < cachedAction.mInputExpression.size(); i++) {
				inputMapping.put(cachedAction.mAssignInput.get(i).getFieldId(), cachedAction.mInputExpression.get(i));
			}
			serviceAction.setInputMapping(inputMapping);
		}

		if(cachedAction.mOutputExpression != null && cachedAction.mAssignOutput != null) {
			Map<Integer, Expression> outputMapping = new HashMap<Integer, Expression>();
			for(int i = 0; i < cachedAction.mOutputExpression.size(); i++) {
				outputMapping.put(cachedAction.mAssignOutput.get(i).getFieldId(), cachedAction.mOutputExpression.get(i));
			}
			serviceAction.setOutputMapping(outputMapping);
		}

		return serviceAction;
	}

	/**
	 * Pairs field ids with expressions by array position, but only when both arrays have the same
	 * non-zero length. For example, two pairs and one expression give an empty map. Null pair
	 * entries are skipped, and a repeated field id keeps its last expression.
	 */
	private Map<Integer,Expression> getFieldMapping(FieldAssignInfo[] valueFieldPairs,Expression[] expressions)
	{
		Map<Integer,Expression> fieldMapping = new HashMap<Integer,Expression>();
		if(valueFieldPairs.length > 0 && valueFieldPairs.length == expressions.length )
		{
			for (int i=0; i<valueFieldPairs.length; i++)
			{
				 FieldAssignInfo fieldAssignInfo = valueFieldPairs[i];
				 if(fieldAssignInfo != null)
				 {
					 fieldMapping.put(fieldAssignInfo.getFieldId(), expressions[i]);
				 }
			}
		}
		return fieldMapping;
	}

	/**
	 * A null or empty view name is replaced by the form's default view. The name is then matched
	 * exactly against view labels in the field graph's form. Returns null when no label matches.
	 */
	private Form.ViewInfo getFormViewInfo(String server, String schema, String view) throws GoatException {

		if (null == view || "".equals(view)) {
			Form form = Form.get(server, schema);
			view = form.getDefaultVUI();
		}

		FieldGraph fg = FieldGraph.get(server, schema, view);
		ArrayList<Form.ViewInfo> views = fg.getForm().getViews();
		for (Form.ViewInfo viewInfo : views) {
			if (viewInfo.getLabel().equals(view)) {
				return viewInfo;
			}
		}
		return null;
	}

	/**
	 * Builds a reduced message with only the type, number and text, for embedding in an
	 * open-window action.
	 */
	private MessageAction getMessageAction(ActionMessage message) {
		MessageAction messageAction = new MessageAction();
		messageAction.setMessageType(message.mType);
		messageAction.setMessageNumber(message.mNumber);
		messageAction.setMessageText(message.mText);
		return messageAction;
	}

}
