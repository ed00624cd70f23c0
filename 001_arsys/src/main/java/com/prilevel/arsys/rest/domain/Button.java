/*
 * Button settings layered on top of Field: a numeric control type plus string style values, each
 * with a getter and setter.
 */
package com.prilevel.arsys.rest.domain;

public class Button extends Field {
	
	/**
	 * controlType is the only numeric setting; the rest are strings and may be null, since the
	 * constructor accepts null for them.
	 */
	private int controlType;
	private String buttonType;
	private String buttonSize;
	private String buttonIcon;
	private String iconPosition;
	private String iconSpacing;
	
	/**
	 * The only constructor, so Java adds no no-argument one; every Button needs all six values,
	 * and Field must offer an accessible no-argument constructor for the implicit super() call.
	 */
	public Button(int controlType, String buttonType, String buttonSize, String buttonIcon, String iconPosition, String iconSpacing) {
		this.controlType = controlType;
		this.buttonType = buttonType;
		this.buttonSize = buttonSize;
		this.buttonIcon = buttonIcon;
		this.iconPosition = iconPosition;
		this.iconSpacing = iconSpacing;
	}
	
	public int getControlType() {
		return controlType;
	}
	public void setControlType(int controlType) {
		this.controlType = controlType;
	}
	public String getButtonType() {
		return buttonType;
	}
	public void setButtonType(String buttonType) {
		this.buttonType = buttonType;
	}
	public String getButtonSize() {
		return buttonSize;
	}
	public void setButtonSize(String buttonSize) {
		this.buttonSize = buttonSize;
	}
	public String getButtonIcon() {
		return buttonIcon;
	}
	public void setButtonIcon(String buttonIcon) {
		this.buttonIcon = buttonIcon;
	}
	public String getIconPosition() {
		return iconPosition;
	}
	public void setIconPosition(String iconPosition) {
		this.iconPosition = iconPosition;
	}
	public String getIconSpacing() {
		return iconSpacing;
	}
	public void setIconSpacing(String iconSpacing) {
		this.iconSpacing = iconSpacing;
	}
	@Override
	public String toString() {
		// Output starts with Field's toString and appends the Button section with no separator,
		// e.g. <field text>Button [controlType=1, buttonType=..., ...].
		StringBuffer string = new StringBuffer(super.toString());
		return string.append("Button [controlType=").append(controlType).append(", buttonType=").append(buttonType).append(", buttonSize=")
				.append(buttonSize).append(", buttonIcon=").append(buttonIcon).append(", iconPosition=").append(iconPosition).append(", ")
				.append("iconSpacing=").append(iconSpacing).append("]").toString();
	}
}
