/*
 * Builds the whole open-window action in one constructor pass. It reads the text and flag settings
 * with defaults and splits the input and output assignment maps into parallel arrays of targets
 * and expressions. It also builds an optional qualifier against the active link's server, an
 * optional no-match message, and the sort order. The active link name and the action's index are
 * kept as well, so the action can be traced back to its place in the definition.
 */
package com.prilevel.arsys.goat.action;

import com.zaldetra.arsys.api.ActiveLinkAction;
import com.zaldetra.arsys.api.FieldAssignInfo;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.SortInfo;
import com.prilevel.arsys.goat.Qualifier;

import java.util.List;
import java.util.Map;

/**
 * Opens a window on a form ("@" or "*" the active link's server) in a view: the values it gets
 * from the form on screen, those it returns, the entries it shows (qualification, sort) and what
 * happens when there are none.
 */
public class ActionOpenDialog extends Action {

	private static final long serialVersionUID = 1L;

	public String mServer;
	public String mSchemaName;
	public String mViewId;
	public boolean mCloseBox;
	public int mWindowMode;
	public FieldAssignInfo[] mInputValueFieldPairs;
	public FieldAssignInfo[] mOutputValueFieldPairs;
	public Expression[] mInputExpressions;
	public Expression[] mOutputExpressions;
	public String mReportString;
	public String mTargetLocation;
	public Qualifier mQualifier;
	public ActionMessage mMessage;
	public long mPollingInterval;
	public boolean mNoMatchContinue;
	public boolean mSuppressEmptyList;
	public SortInfo[] mSortOrder;
	public String mActiveLinkName;
	public int mActionIdx;

	ActionOpenDialog(ActiveLinkAction def, int index, String activeLinkName, String server) {
		Map<String, Object> s = def.getSettings();
		// The server defaults to "@", and the view defaults to the empty string rather than null.
		mServer = text(s, "server") == null ? "@" : text(s, "server");
		mSchemaName = text(s, "form");
		mViewId = text(s, "view") == null ? "" : text(s, "view");
		mCloseBox = flag(s, "closeBox");
		mWindowMode = number(s, "windowMode");
		// Each target array and expression array come from the same assignment map, so index i of
		// one matches index i of the other.
		mInputValueFieldPairs = targets(def.getAssignments()).toArray(new FieldAssignInfo[0]);
		mInputExpressions = expressions(def.getAssignments()).toArray(new Expression[0]);
		mOutputValueFieldPairs = targets(def.getOutputAssignments()).toArray(new FieldAssignInfo[0]);
		mOutputExpressions = expressions(def.getOutputAssignments()).toArray(new Expression[0]);
		mReportString = text(s, "report");
		mTargetLocation = text(s, "target");
		// With no qualification the qualifier stays null; when the setting is present it must be a
		// QualifierInfo, or the cast throws ClassCastException.
		if (s.get("qualification") != null) {
			mQualifier = new Qualifier((QualifierInfo) s.get("qualification"), server);
		}
		// A message is made only when the no-match text is set; its type and number read 0 when
		// absent.
		if (text(s, "noMatchMessage") != null) {
			mMessage = new ActionMessage(number(s, "messageType"), number(s, "messageNumber"), text(s, "noMatchMessage"), false);
		}
		mPollingInterval = number(s, "pollingInterval");
		mNoMatchContinue = flag(s, "noMatchContinue");
		mSuppressEmptyList = flag(s, "suppressEmptyList");
		// Sort is a list of two-number lists, handed to SortInfo in that order; for example [[7,
		// 2]] gives one SortInfo(7, 2). A missing or non-list setting gives an empty array, and an
		// inner item that is not a list of at least two Numbers throws.
		List<?> sort = s.get("sort") instanceof List ? (List<?>) s.get("sort") : List.of();
		mSortOrder = new SortInfo[sort.size()];
		for (int i = 0; i < sort.size(); i++) {
			List<?> by = (List<?>) sort.get(i);
			mSortOrder[i] = new SortInfo(((Number) by.get(0)).intValue(), ((Number) by.get(1)).intValue());
		}
		mActiveLinkName = activeLinkName;
		mActionIdx = index;
	}
}
