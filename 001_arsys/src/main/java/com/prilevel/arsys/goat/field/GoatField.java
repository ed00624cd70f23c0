/*
 * Wraps a server field definition together with one view's display properties. The wrapper is
 * created through create, which chooses a subclass by data type. The protected helpers text,
 * number, flag and box read a property, returning null or a given default when the view sets
 * nothing, and every subclass getter is built on them. The FieldGraph the field belongs to
 * supplies the form, used to resolve "@" server names.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.goat.ARBox;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatException;

import java.util.HashMap;
import java.util.Map;

/**
 * A field of a form as one view shows it: the server's field definition with the display
 * properties of that view (none when the field is not in the view).
 */
public abstract class GoatField {

	/**
	 * Holds the server definition that gives id, name, data type and option.
	 */
	protected final Field mField;
	/**
	 * Null when the field is not in the view; every helper then returns its default.
	 */
	protected final DisplayPropertyMap mProps;
	protected final FieldGraph mGraph;

	protected GoatField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		mField = field;
		mProps = props;
		mGraph = graph;
	}

	/**
	 * The field as the kind of GoatField its data type (and, for controls, display type) makes it.
	 */
	static GoatField create(Field field, DisplayPropertyMap props, FieldGraph graph) {
		// Data types without a case below, such as REAL, become plain DataFields.
		switch (DataType.fromInt(field.getDataType())) {
		case CHAR:
			return new CharField(field, props, graph);
		case INTEGER:
			return new IntegerField(field, props, graph);
		case ENUM:
			return new EnumField(field, props, graph);
		case DATE:
			return new DateField(field, props, graph);
		case TIME:
			return new TimeField(field, props, graph);
		case TIME_OF_DAY:
			return new TODField(field, props, graph);
		case TRIM:
			return new TrimField(field, props, graph);
		case TABLE:
			return new TableField(field, props, graph);
		case COLUMN:
			return new ColumnField(field, props, graph);
		case PAGE:
			return new PageField(field, props, graph);
		case PAGE_HOLDER:
			return new PageHolderField(field, props, graph);
		case VIEW:
			return new ViewField(field, props, graph);
		case CONTROL:
			// Controls split on their display type: 1 gives a vertical navigation bar and 2 a
			// navigation bar item. Anything else, including no properties (read as 0), gives a
			// plain control.
			int kind = props == null || props.get(DISPLAY_TYPE) == null ? 0 : props.get(DISPLAY_TYPE).getIntValue();
			return kind == 1 ? new VertNavBarField(field, props, graph)
					: kind == 2 ? new NavBarItemField(field, props, graph) : new ControlField(field, props, graph);
		default:
			return new DataField(field, props, graph);
		}
	}

	/**
	 * The data fields of a view, by field id.
	 */
	public static Map<Integer, GoatField> getAsAdmin(Form.ViewInfo view, boolean dataFieldsOnly) throws GoatException {
		// The view is looked up again by its label, so this graph is the cached one for that view.
		FieldGraph fg = FieldGraph.get(view.getForm().getServer(), view.getForm().getName(), view.getLabel());
		Map<Integer, GoatField> fields = new HashMap<Integer, GoatField>();
		// An id the graph lacks maps to null when dataFieldsOnly is false, and is left out when it
		// is true, since null is no DataField.
		for (int id : view.getForm().getFieldIDsAsAdmin(true)) {
			GoatField field = fg.getField(id);
			if (!dataFieldsOnly || field instanceof DataField) {
				fields.put(id, field);
			}
		}
		return fields;
	}

	protected String text(int prop) {
		Value v = mProps == null ? null : mProps.get(prop);
		// Returns null in three cases: the field has no properties, the property is absent, or the
		// property holds a null value.
		return v == null || v.getValue() == null ? null : v.toString();
	}

	protected int number(int prop, int def) {
		Value v = mProps == null ? null : mProps.get(prop);
		// The value is read as an int whatever type the property holds; def is used only when the
		// value is absent.
		return v == null || v.getValue() == null ? def : v.getIntValue();
	}

	protected boolean flag(int prop, boolean def) {
		// Only the value 1 counts as true. A stored 2 reads as false, and an absent property gives
		// 1 or 0 from def.
		return number(prop, def ? 1 : 0) == 1;
	}

	protected ARBox box(int prop) {
		String box = text(prop);
		// Returns null when the property is absent; otherwise ARBox parses the text.
		return box == null ? null : new ARBox(box);
	}

	/**
	 * A server name of the definition, "@" (or none) standing for the form's own server.
	 */
	protected String server(String name) {
		return name == null || name.equals("@") ? mGraph.getForm().getServer() : name;
	}

	public FieldGraph getGraph() {
		return mGraph;
	}

	public DataType getMDataType() {
		return DataType.fromInt(mField.getDataType());
	}

	public int getMFieldID() {
		return mField.getFieldID();
	}

	public int getMParentFieldID() {
		// 0 when the view names no parent, which FieldGraph also treats as the root.
		return number(PARENT, 0);
	}

	public String getLabel() {
		return text(LABEL);
	}

	public boolean isMInView() {
		// Reports whether the view has display properties for the field.
		return mProps != null;
	}

	public String getMDBName() {
		return mField.getName();
	}

	/**
	 * 1 required, 2 optional, 4 display only.
	 */
	public int getMFieldOption() {
		return mField.getFieldOption();
	}

	public boolean isMVisible() {
		return flag(VISIBLE, true);
	}

	public ARBox getMARBox() {
		return box(BOX);
	}

	public String getMCustomCSSStyle() {
		return text(CUSTOM_CSS);
	}

	public String getMSkinSelector() {
		return text(SKIN_SELECTOR);
	}

	public String getMAltText() {
		return text(ALT_TEXT);
	}

	public String getMHelpText() {
		return text(HELP_TEXT);
	}
}
