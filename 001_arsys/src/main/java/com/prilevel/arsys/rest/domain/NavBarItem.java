/*
 * Holds one entry of a navigation bar: its parent, label localization flag, skin selector and
 * position, on top of the id, type, name and label set through the inherited Field setters. Items
 * are ordered by position through compareTo.
 */
package com.prilevel.arsys.rest.domain;

public class NavBarItem extends Field {
	private int parent;
	private boolean localizeLabel;
	private String skinSelector;
	private int position;

	public NavBarItem(int id, String type, String name, String label) {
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
	 * Overrides Field's skin selector accessors, so calls made through a Field reference use this
	 * class's field.
	 */
	@Override
	public String getSkinSelector() {
		return skinSelector;
	}

	@Override
	public void setSkinSelector(String skinSelector) {
		this.skinSelector = skinSelector;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Orders by ascending position. An item at position 2 compared with one at 5 returns -3, so it
	 * comes first, and equal positions return 0.
	 */
	public int compareTo(NavBarItem o) {
		return this.position - o.position;
	}

	@Override
	public String toString() {
		return "VerticalNavBarItem [parent=" + parent + ", localizeLabel="
				+ localizeLabel + ", skinSelector=" + skinSelector
				+ ", rowSelection=" + "]";
	}
}
