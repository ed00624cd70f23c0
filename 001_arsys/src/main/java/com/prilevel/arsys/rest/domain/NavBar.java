/*
 * Holds the settings of a navigation bar field, adding its own properties to the id, type, name
 * and label that the constructor passes to the inherited Field setters. Every added property keeps
 * its Java default (0, false or null) until its setter runs, and toString prints only these added
 * properties.
 */
package com.prilevel.arsys.rest.domain;

public class NavBar extends Field {

	private int parent;
	private boolean localizeLabel;
	private boolean selectOnClick;
	private boolean fireWorkflowOnSelected;
	private long initialState;
	private int navigationMode;
	private String icon;

	/**
	 * Runs the no-argument Field constructor first, then fills the four shared properties through
	 * Field's setters rather than fields of this class.
	 */
	public NavBar(int id, String type, String name, String label) {
		super();
		
		this.setId(id);
		this.setType(type);
		this.setName(name);
		this.setLabel(label);
	}

	public int getParent() {
		return parent;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public boolean isLocalizeLabel() {
		return localizeLabel;
	}

	public void setLocalizeLabel(boolean localizeLabel) {
		this.localizeLabel = localizeLabel;
	}

	/**
	 * Overrides Field's icon accessors, so reads and writes made through a Field reference use
	 * this class's icon field.
	 */
	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isSelectOnClick() {
		return selectOnClick;
	}

	public void setSelectOnClick(boolean selectOnClick) {
		this.selectOnClick = selectOnClick;
	}

	public boolean isFireWorkflowOnSelected() {
		return fireWorkflowOnSelected;
	}

	public void setFireWorkflowOnSelected(boolean fireWorkflowOnSelected) {
		this.fireWorkflowOnSelected = fireWorkflowOnSelected;
	}

	public long getInitialState() {
		return initialState;
	}

	public void setInitialState(long initialState) {
		this.initialState = initialState;
	}

	public int getNavigationMode() {
		return navigationMode;
	}

	public void setNavigationMode(int navigationMode) {
		this.navigationMode = navigationMode;
	}

	@Override
	public String toString() {
		return "VerticalNavBar [parent=" + parent + ", localizeLabel="
				+ localizeLabel + ", icon=" + icon + ", selectOnClick="
						+ selectOnClick + ", fireWorkflowOnSelected="
						+ fireWorkflowOnSelected + ", initialState="
						+ initialState + ", navigationMode=" + navigationMode + "]";
	}

}
