/*
 * Describes a change-field action for one fieldId: access, visibility, menu, label, entry mode,
 * focus, table refresh and tree expand or collapse levels. The constructor fixes actionType to
 * "changeField". ActivelinkAction has no setter for it, so that value stays unless subclass or
 * same-package code assigns the protected field. Everything else is set through plain accessors.
 */
package com.prilevel.arsys.rest.domain;

public class ChangeFieldAction extends ActivelinkAction {
	
	private int fieldId;
	
	private int access;

	/**
	 * visible defaults to false, the same as an explicit false; visibilityChanged is a separate
	 * flag that is also false until set.
	 */
	private boolean visibilityChanged;
	
	private boolean visible;

	private Menu menu;
	
	private String label;

	/**
	 * entryMode and expandCollapseTreeLevels default to 0; setEntryMode and
	 * setExpandCollapseTreeLevels are separate booleans, false until set, stored alongside them.
	 */
	private int entryMode;
	
	private boolean focus;
	
	private boolean tableRefresh;

	private int expandCollapseTreeLevels;
	
	private boolean setEntryMode;
	
	private boolean setExpandCollapseTreeLevels;
	
	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public ChangeFieldAction()
	{
		this.actionType = "changeField";
	}
	
	public int getFieldId()
	{
		return this.fieldId;
	}
	public void setFieldId(int fieldId)
	{
		this.fieldId = fieldId;
	}
	
	public int getAccess()
	{
		return this.access;
	}
	public void setAccess(int access)
	{
		this.access = access;
	}
	
	public boolean isVisibilityChanged()
	{
		return this.visibilityChanged;
	}
	public void setVisibilityChanged(boolean visibilityChanged)
	{
		this.visibilityChanged = visibilityChanged;
	}
	
	public boolean isVisible()
	{
		return this.visible;
	}
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	public void setLabel(String label)
	{
		this.label = label;
	}

	public int getEntryMode() 
	{
		return entryMode;
	}

	public void setEntryMode(int entryMode) 
	{
		this.entryMode = entryMode;
	}

	public boolean isFocus() 
	{
		return focus;
	}

	public void setFocus(boolean focus) 
	{
		this.focus = focus;
	}

	public boolean isTableRefresh() 
	{
		return tableRefresh;
	}

	public void setTableRefresh(boolean tableRefresh)
	{
		this.tableRefresh = tableRefresh;
	}

	public int getExpandCollapseTreeLevels() 
	{
		return expandCollapseTreeLevels;
	}

	public void setExpandCollapseTreeLevels(int expandCollapseTreeLevels) 
	{
		this.expandCollapseTreeLevels = expandCollapseTreeLevels;
	}

	public boolean isSetEntryMode() {
		return setEntryMode;
	}

	/**
	 * Setter for the setEntryMode flag, hence the doubled name; it does not change entryMode
	 * itself.
	 */
	public void setSetEntryMode(boolean setEntryMode) {
		this.setEntryMode = setEntryMode;
	}

	public boolean isSetExpandCollapseTreeLevels() {
		return setExpandCollapseTreeLevels;
	}

	public void setSetExpandCollapseTreeLevels(boolean setExpandCollapseTreeLevels) {
		this.setExpandCollapseTreeLevels = setExpandCollapseTreeLevels;
	}

	@Override
	public String toString() {
		// Starts from ActivelinkAction.toString, which already prints sequence and actionType, so
		// both appear twice, e.g. ActivelinkAction [sequence=2,
		// actionType=changeField]ChangeFieldAction [fieldId=..., sequence=2,
		// actionType=changeField, ...].
		StringBuffer string = new StringBuffer(super.toString());
		return string.append("ChangeFieldAction [fieldId=").append(fieldId).append(", access=").append(access).append(", visibilityChanged=").append(visibilityChanged)
				.append(", visible=").append(visible).append(", ").append("sequence=").append(sequence).append(", actionType=").append(actionType)
				.append(", menu=").append(menu).append(", label=").append(label).append(", entryMode=").append(entryMode)
				.append(", focus=").append(focus).append(", tableRefresh=").append(tableRefresh).append(", expandCollapseTreeLevels=").append(expandCollapseTreeLevels)
				.append(", setEntryMode=").append(setEntryMode).append(", setExpandCollapseTreeLevels=").append(setExpandCollapseTreeLevels)
				.append("]").toString();
	}
}
