/*
 * Carries everything the client needs to draw and check one form field: identity, input type,
 * position and size, fonts and styles, access flags, validators, selection choices, a menu and
 * nested child fields. The class is a plain bean whose setters and getters keep each value as
 * given, with lists stored by reference rather than copied. Its only behaviour is compareTo, which
 * puts fields in reading order by position, and a toString that prints a short summary that
 * includes the children recursively.
 */
package com.prilevel.arsys.rest.domain;

import java.util.List;

/**
 * A field of a form as the client lays it out: its kind and input type, place and size, look,
 * access, choices, menu and nested fields. Fields sort by place: top, then left, then id.
 */
public class Field implements Comparable<Field> {

	/**
	 * How a panel fills the space it is given (by index).
	 */
	public enum LAYOUT_STYLE {
		/**
		 * Being an enum, each value has an ordinal: fixed is 0, fill 1 and fit 2, so reordering
		 * these constants changes every index.
		 */
		fixed, fill, fit
	}
	private int id;
	private String type;
	private String name;
	private String label;
	private String inputType;
	/**
	 * The checks the client applies to the input; null until set.
	 */
	private List<Validator> validations;
	/**
	 * Nested fields; each child is a Field itself, so the tree may go to any depth, and toString
	 * prints all of it.
	 */
	private List<Field> children;
	private boolean orphan;
	private String alternativeText;
	/**
	 * The choices of a selection field; null until set.
	 */
	private List<SelectionOptions> options;
	/**
	 * Typed as Object so the default can be a value of whatever kind the field holds; null when
	 * unset.
	 */
	private Object defaultValue;
	private String layoutWidth;
	private String layoutStyle;
	private int slackOrder;
	private String labelFont;
	private String dataFont;
	private String badgeCount;
	private String alignment;
	private String skinSelector;
	private String icon;
	/**
	 * Held as long, unlike the other numeric layout values, which are int.
	 */
	private long orientation;
	private int autoCompleteAfterKeyStrokes;
	private int autoCompleteMatchBy;
	private int autoCompleteStyle;
	private int menuStyle;
	private boolean displayAsText;
	private int rowNum;
	private int maxCharLimit;
	private boolean showURL;
	private boolean showCharLengthUnit;
	private String thumbnailDefaultValue;
	private String textStyle;
	private String helpText;
	private String customCSSStyle;
	private boolean disabled;
	private boolean readOnly;
	private boolean required;
	/**
	 * A new Field starts hidden, not read-only, not required and not disabled, since boolean
	 * fields begin false; callers must set visible explicitly.
	 */
	private boolean visible;
	private String dbName;
	private int typeIndex;
	private int displayType;
	/**
	 * Position and size; only top and left, with id, take part in compareTo, so width and height
	 * never affect the order.
	 */
	private int left;
	private int top;
	private int width;
	private int height;
	/**
	 * The menu attached to the field, or null when none was set.
	 */
	private Menu menu;

	/**
	 * Leaves every value at Java's default: 0 for numbers, false for flags and null for texts,
	 * lists and the menu.
	 */
	public Field() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public List<Validator> getValidations() {
		return validations;
	}

	public void setValidations(List<Validator> validations) {
		this.validations = validations;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller alter this field's
	 * children.
	 */
	public List<Field> getChildren() {
		return children;
	}

	public void setChildren(List<Field> children) {
		// Stores the list as given; null leaves the field with no children, and toString then
		// prints null.
		this.children = children;
	}

	public boolean isOrphan() {
		return orphan;
	}

	public void setOrphan(boolean orphan) {
		this.orphan = orphan;
	}

	public String getAlternativeText() {
		return alternativeText;
	}

	public void setAlternativeText(String alternativeText) {
		this.alternativeText = alternativeText;
	}

	public List<SelectionOptions> getOptions() {
		return options;
	}

	public void setOptions(List<SelectionOptions> options) {
		this.options = options;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getLayoutWidth() {
		return layoutWidth;
	}

	public void setLayoutWidth(String layoutWidth) {
		this.layoutWidth = layoutWidth;
	}

	public String getLayoutStyle() {
		return layoutStyle;
	}

	public void setLayoutStyle(String layoutStyle) {
		this.layoutStyle = layoutStyle;
	}

	public int getSlackOrder() {
		return slackOrder;
	}

	public void setSlackOrder(int slackOrder) {
		this.slackOrder = slackOrder;
	}

	public String getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(String labelFont) {
		this.labelFont = labelFont;
	}

	public String getDataFont() {
		return dataFont;
	}

	public void setDataFont(String dataFont) {
		this.dataFont = dataFont;
	}

	public String getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(String badgeCount) {
		this.badgeCount = badgeCount;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public String getSkinSelector() {
		return skinSelector;
	}

	public void setSkinSelector(String skinSelector) {
		this.skinSelector = skinSelector;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getOrientation() {
		return orientation;
	}

	public void setOrientation(long orientation) {
		this.orientation = orientation;
	}

	public int getAutoCompleteAfterKeyStrokes() {
		return autoCompleteAfterKeyStrokes;
	}

	public void setAutoCompleteAfterKeyStrokes(int autoCompleteAfterKeyStrokes) {
		this.autoCompleteAfterKeyStrokes = autoCompleteAfterKeyStrokes;
	}

	public int getAutoCompleteMatchBy() {
		return autoCompleteMatchBy;
	}

	public void setAutoCompleteMatchBy(int autoCompleteMatchBy) {
		this.autoCompleteMatchBy = autoCompleteMatchBy;
	}

	public int getAutoCompleteStyle() {
		return autoCompleteStyle;
	}

	public void setAutoCompleteStyle(int autoCompleteStyle) {
		this.autoCompleteStyle = autoCompleteStyle;
	}

	public int getMenuStyle() {
		return menuStyle;
	}

	public void setMenuStyle(int menuStyle) {
		this.menuStyle = menuStyle;
	}

	public boolean isDisplayAsText() {
		return displayAsText;
	}

	public void setDisplayAsText(boolean displayAsText) {
		this.displayAsText = displayAsText;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getMaxCharLimit() {
		return maxCharLimit;
	}

	public void setMaxCharLimit(int maxCharLimit) {
		this.maxCharLimit = maxCharLimit;
	}

	public boolean isShowURL() {
		return showURL;
	}

	public void setShowURL(boolean showURL) {
		this.showURL = showURL;
	}

	public boolean isShowCharLengthUnit() {
		return showCharLengthUnit;
	}

	public void setShowCharLengthUnit(boolean showCharLengthUnit) {
		this.showCharLengthUnit = showCharLengthUnit;
	}

	public String getThumbnailDefaultValue() {
		return thumbnailDefaultValue;
	}

	public void setThumbnailDefaultValue(String thumbnailDefaultValue) {
		this.thumbnailDefaultValue = thumbnailDefaultValue;
	}

	public String getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(String textStyle) {
		this.textStyle = textStyle;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public String getCustomCSSStyle() {
		return customCSSStyle;
	}

	public void setCustomCSSStyle(String customCSSStyle) {
		this.customCSSStyle = customCSSStyle;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public void setTypeIndex(int typeIndex) {
		this.typeIndex = typeIndex;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	@Override
	public int compareTo(Field other) {
		// Orders by top first: a field higher on the page sorts before one lower down, whatever
		// their left values.
		int c = Integer.compare(top, other.top);
		// Left decides only when top is equal. Example: (top 10, left 50) sorts before (top 10,
		// left 80), and both sort after (top 5, left 200).
		c = c != 0 ? c : Integer.compare(left, other.left);
		// The id breaks ties for fields at the same spot, so only fields that share top, left and
		// id compare as 0. Integer.compare is used instead of subtraction, which could overflow
		// for values far apart.
		return c != 0 ? c : Integer.compare(id, other.id);
	}

	@Override
	public String toString() {
		// Prints only identity, position, size, visibility and children; the other values are left
		// out of this summary.
		return "Field [id=" + id + ", type=" + type + ", name=" + name + ", label=" + label + ", inputType=" + inputType
				+ ", left=" + left + ", top=" + top + ", width=" + width + ", height=" + height + ", visible=" + visible
				+ ", children=" + children + "]";
	}
}
