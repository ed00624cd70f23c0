/*
 * Describes an open-window step of an active link as a plain bean. It records which server, schema
 * and view to open, how the window behaves, the qualification and sort order for loading entries,
 * and two Integer-keyed maps of Expression values for data passed in and out. The constructor
 * fixes the inherited actionType to "openWindow", and every other property is filled through its
 * setter. toString flattens all of it, including both maps, into one line.
 */
package com.prilevel.arsys.rest.domain;

import com.zaldetra.arsys.api.SortInfo;
import com.prilevel.arsys.goat.action.Expression;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class OpenWindowAction extends ActivelinkAction {

	private String mServer;
	private String mSchemaName;

	/**
	 * The view is recorded three ways, as a string id, an integer database id and an alias, each
	 * set independently of the others.
	 */
	private String mViewId;
	private int mViewDBId;
	private String mViewAlias;
	private boolean mCloseBox;
	private int mWindowMode;

	/**
	 * Both maps are stored by reference through their setters, so later changes made by the caller
	 * show up here and in toString.
	 */
	private Map<Integer, Expression> inputFieldMapping;
	private Map<Integer, Expression> outputFieldMapping;

	private String mReportString;
	private String mTargetLocation;

	private Set<Integer> mQualFieldIds;
	private String mQualification;

	/**
	 * The nested message is printed through its own toString.
	 */
	private MessageAction mMessage;
	private long mPollingInterval;
	private boolean mNoMatchContinue;
	private boolean mSuppressEmptyList;

	/**
	 * The sort array is held by reference, and toString renders it with Arrays.toString, which
	 * gives "null" when it is unset.
	 */
	private SortInfo[] mSortOrder;

	private String mActiveLinkName;
	private int mActionIdx;

	private boolean mSetFieldsToDefault;
	private int mPanelWidth;

	private String epGuideServer;
	private String epGuideName;

	/**
	 * Accessor names keep the fields' m prefix (getmPanelWidth, ismCloseBox), so JavaBeans
	 * introspection names these properties mPanelWidth, mCloseBox and so on.
	 */
	public int getmPanelWidth() {
		return mPanelWidth;
	}

	public void setmPanelWidth(int mPanelWidth) {
		this.mPanelWidth = mPanelWidth;
	}

	public Set<Integer> getmQualFieldIds() {
		return mQualFieldIds;
	}

	public void setmQualFieldIds(Set<Integer> mQualFieldIds) {
		this.mQualFieldIds = mQualFieldIds;
	}

	public String getmQualification() {
		return mQualification;
	}

	public void setmQualification(String mQualification) {
		this.mQualification = mQualification;
	}

	public int getmViewDBId() {
		return mViewDBId;
	}

	public void setmViewDBId(int mViewDBId) {
		this.mViewDBId = mViewDBId;
	}

	public String getmViewAlias() {
		return mViewAlias;
	}

	public void setmViewAlias(String mViewAlias) {
		this.mViewAlias = mViewAlias;
	}

	public boolean ismSetFieldsToDefault() {
		return mSetFieldsToDefault;
	}

	public void setmSetFieldsToDefault(boolean mSetFieldsToDefault) {
		this.mSetFieldsToDefault = mSetFieldsToDefault;
	}

	public Map<Integer, Expression> getInputFieldMapping() {
		return inputFieldMapping;
	}

	public void setInputFieldMapping(Map<Integer, Expression> inputFieldMapping) {
		this.inputFieldMapping = inputFieldMapping;
	}

	public Map<Integer, Expression> getOutputFieldMapping() {
		return outputFieldMapping;
	}

	public void setOutputFieldMapping(
			Map<Integer, Expression> outputFieldMapping) {
		this.outputFieldMapping = outputFieldMapping;
	}

	/**
	 * Sets the inherited actionType to "openWindow". The other fields stay null, 0 or false until
	 * their setters run.
	 */
	public OpenWindowAction() {
		this.actionType = "openWindow";
	}

	public String getmServer() {
		return mServer;
	}

	public void setmServer(String mServer) {
		this.mServer = mServer;
	}

	public String getmSchemaName() {
		return mSchemaName;
	}

	public void setmSchemaName(String mSchemaName) {
		this.mSchemaName = mSchemaName;
	}

	public String getmViewId() {
		return mViewId;
	}

	public void setmViewId(String mViewId) {
		this.mViewId = mViewId;
	}

	public boolean ismCloseBox() {
		return mCloseBox;
	}

	public void setmCloseBox(boolean mCloseBox) {
		this.mCloseBox = mCloseBox;
	}

	public int getmWindowMode() {
		return mWindowMode;
	}

	public void setmWindowMode(int mWindowMode) {
		this.mWindowMode = mWindowMode;
	}

	public String getmReportString() {
		return mReportString;
	}

	public void setmReportString(String mReportString) {
		this.mReportString = mReportString;
	}

	public String getmTargetLocation() {
		return mTargetLocation;
	}

	public void setmTargetLocation(String mTargetLocation) {
		this.mTargetLocation = mTargetLocation;
	}

	public MessageAction getmMessage() {
		return mMessage;
	}

	public void setmMessage(MessageAction mMessage) {
		this.mMessage = mMessage;
	}

	public long getmPollingInterval() {
		return mPollingInterval;
	}

	public void setmPollingInterval(long mPollingInterval) {
		this.mPollingInterval = mPollingInterval;
	}

	public boolean ismNoMatchContinue() {
		return mNoMatchContinue;
	}

	public void setmNoMatchContinue(boolean mNoMatchContinue) {
		this.mNoMatchContinue = mNoMatchContinue;
	}

	public boolean ismSuppressEmptyList() {
		return mSuppressEmptyList;
	}

	public void setmSuppressEmptyList(boolean mSuppressEmptyList) {
		this.mSuppressEmptyList = mSuppressEmptyList;
	}

	public SortInfo[] getmSortOrder() {
		return mSortOrder;
	}

	public void setmSortOrder(SortInfo[] mSortOrder) {
		this.mSortOrder = mSortOrder;
	}

	public String getmActiveLinkName() {
		return mActiveLinkName;
	}

	public void setmActiveLinkName(String mActiveLinkName) {
		this.mActiveLinkName = mActiveLinkName;
	}

	public int getmActionIdx() {
		return mActionIdx;
	}

	public void setmActionIdx(int mActionIdx) {
		this.mActionIdx = mActionIdx;
	}

	public String getEpGuideServer() {
		return epGuideServer;
	}

	public void setEpGuideServer(String epGuideServer) {
		this.epGuideServer = epGuideServer;
	}

	public String getEpGuideName() {
		return epGuideName;
	}

	public void setEpGuideName(String epGuideName) {
		this.epGuideName = epGuideName;
	}

	@Override
	public String toString() {

		// The fixed part ends with the input map's label, so the two helper calls below must run
		// in this order for each label to precede its map.
		StringBuilder buffer = new StringBuilder("OpenWindowAction [mServer="
				+ mServer + ", mSchemaName=" + mSchemaName
				+ ", mSetFieldsToDefault=" + mSetFieldsToDefault + ", mViewId="
				+ mViewId + ",  mViewAlias=" + mViewAlias + ",  mViewDBId="
				+ mViewDBId + ",mCloseBox=" + mCloseBox + ", mWindowMode= "
				+ mWindowMode + ", mReportString=" + mReportString
				+ ", mTargetLocation=" + mTargetLocation + ", mQualFieldIds="
				+ mQualFieldIds + ", mQualification=" + mQualification
				+ ", mMessage=" + mMessage + ", mPollingInterval="
				+ mPollingInterval + ", mNoMatchContinue=" + mNoMatchContinue
				+ ", mSuppressEmptyList=" + mSuppressEmptyList
				+ ", mSortOrder=" + Arrays.toString(mSortOrder)
				+ ", mActiveLinkName=" + mActiveLinkName + ", mActionIdx="
				+ mActionIdx + ", mPanelWidth=" + mPanelWidth
				+ ", epGuideServer=" + epGuideServer + ", epGuideName="
				+ epGuideName + ", actionType=" + actionType
				+ ", inputFieldMapping= ");

		// A null or empty map adds nothing here, so the output then reads "inputFieldMapping= ,
		// outputFieldMapping= ]".
		this.appendFieldMappingString(inputFieldMapping, buffer);
		buffer.append(", outputFieldMapping= ");
		this.appendFieldMappingString(outputFieldMapping, buffer);

		buffer.append("]");

		return buffer.toString();
	}

	/**
	 * Appends each entry as "{ key:value }" with no separator between entries, using the
	 * Expression's own toString for the value, in the map's iteration order. For a map holding 7
	 * -> e it adds "{ 7:" + e + " }". A null map adds nothing.
	 */
	private void appendFieldMappingString(
			Map<Integer, Expression> fieldMapping, StringBuilder buffer) {
		if (fieldMapping != null && fieldMapping.keySet() != null) {
			for (Map.Entry<Integer, Expression> entry : fieldMapping.entrySet()) {
				Integer key = entry.getKey();
				Object value = entry.getValue();
				buffer.append("{ " + key + ":" + value + " }");
			}
		}
	}

}
