/*
 * Builds the per-request state for a flashboard: user and admin server connections, locale, server
 * version flags, display mode and the loaded flashlet. All of this is set in the constructor. The
 * data source and variables are built on first request and kept for later calls, reading the
 * flashlet's parameters. The inner FRC handle is passed to the flashlet loaders so they can reach
 * back to this context.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import com.zaldetra.arsys.api.ARServerUser;
import com.prilevel.arsys.fbmidtier.render.Flashlet;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.share.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FBRequestContext
{

        // Private Fields
        private ARServerUser mUser;
        private ARServerUser mAdmin;
        private URLParameters mParams;
        private FlashboardDataSource mFds;
        private Map mVariables;
        private Flashlet mFlashlet;
        private String mName;
        private boolean mPre70;
	private boolean mPre75;
	private ARPluginContextEX mPC;
	/**
	 * Starts at 1 but is always replaced in the constructor.
	 */
	private int flashDisplay = 1;

	/**
	 * Its constructor is private, so other classes cannot create an FRC; only this context hands
	 * them out, through FlashletParameters and Flashlet loading.
	 */
	public class FRC 
	{
		private FRC() {}
		public FBRequestContext getFRC()
		{
			return FBRequestContext.this;
		}
	}

	FBRequestContext(ARPluginContextEX ctxt,URLParameters params, int flashboardDisplayConfig ) 
		throws AuthenticationException, NoPermissionException, GoatException
	{
		mPC = ctxt;
		mUser = (ARServerUser)ctxt.getServerUserObject();
		mAdmin = (ARServerUser)ctxt.getAdminServerUserObject();
		// Set the locale from preference
		Locale locale = mPC.getLocaleService().getLocale();
		// Both connections get the preferred locale before any server query is made with them.
		if (locale != null) {
			mAdmin.setLocale(locale.toString());	
			mUser.setLocale(locale.toString());	
		}
		mParams = params;
		mName = params.getFlashboardName();
		mVariables = new HashMap();

		ServerInfo si = ServerInfo.get(mAdmin.getServer(), true);
		// Version numbers are compared as integers; for example 70400 gives mPre70 false and
		// mPre75 true.
		mPre70 = si.getVersionAsNumber() < 70000;
		mPre75 = si.getVersionAsNumber() < 70500;
		FlashletParameters defFp = FlashletParameters.getInstance(new FRC(),mName);
		// A mode other than 1 becomes 0 when the flashlet is shown as a table; for example config
		// 2 with a table display gives 0, while config 1 is never changed.
		if( flashboardDisplayConfig != 1 )
		{
			if(Flashlet.isDisplayTable(mParams,defFp))
				flashboardDisplayConfig = 0;
		}
		flashDisplay = flashboardDisplayConfig;
		// Created last, after flashDisplay is final, so the loader sees the finished display mode
		// through the FRC handle.
		mFlashlet = Flashlet.getInstance(new FRC(), defFp);
	}

	public ARServerUser getAdminContext() 
	{ 
		return mAdmin; 
	}

	public ARServerUser getUserContext() 
	{ 
		return mUser; 
	}

	public String getUser() 
	{ 
		return mUser.getUser().toString(); 
	}

	public String getServer() 
	{ 
		return mUser.getServer(); 
	}

	public URLParameters getURLParameters() 
	{ 
		return mParams; 
	}

	public boolean isPre70() 
	{ 
		return mPre70; 
	}
	public int getDisplayMode() 
        {
                return flashDisplay;
        }
	
	public boolean isPre75() 
	{ 
		return mPre75; 
	}

	/**
	 * Built once from the names of the visible variables; later calls return the same object.
	 */
	public FlashboardDataSource getDataSource() throws GoatException 
	{
		if(mFds == null) {
			FlashletParameters fp = mFlashlet.getParameters();
			List varParams = fp.getVisibleVariablesParameters();
			List varIds = new ArrayList(varParams.size());
			for(Iterator it=varParams.iterator(); it.hasNext();) 
				varIds.add(((VariableParameters)it.next()).getVariableName());
			mFds = new FlashboardDataSource(getServer(),mName,varIds);
		}

		return mFds;
	}

	/**
	 * Each variable is loaded once per request and cached by name. It is customized only if at
	 * least one of the custom, history or summary qualifiers is set, and the cache stores the
	 * customized instance.
	 */
	public FlashboardVariable getVariable(String variableName) 
		throws GoatException 
	{
		FlashboardVariable retval = (FlashboardVariable)mVariables.get(variableName);
		if(retval == null) {
			retval = FlashboardVariable.getInstance(this,variableName);
			FlashletParameters fp = mFlashlet.getParameters();

			String customQual = fp.getVarCustomQual(variableName);
			String historyQual = fp.getVarHistoryQual(variableName);
			String summaryQual = fp.getVarSummaryQual(variableName);

			if(customQual != null || historyQual != null || summaryQual != null)
				retval = retval.customize(customQual,historyQual, summaryQual);

			mVariables.put(variableName,retval);
		}
		return retval;
	}

	public Flashlet getFlashlet() throws GoatException 
	{
		return mFlashlet;
	}

	public ARPluginContextEX getPluginContext() { return mPC; }
}
