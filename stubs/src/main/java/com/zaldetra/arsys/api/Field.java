/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** A field definition of a form. */
public class Field {

    private final String form;
    private final int fieldId;
    private final String name;
    private final int dataType;
    private final int fieldOption;
    private final FieldLimit fieldLimit;
    private DisplayInstanceMap displayInstance;

    /** fieldOption: 1 required, 2 optional, 4 display-only. */
    public Field(String form, int fieldId, String name, DataType dataType, int fieldOption, FieldLimit fieldLimit,
            DisplayInstanceMap displayInstance) {
        this.form = form;
        this.fieldId = fieldId;
        this.name = name;
        this.dataType = dataType.toInt();
        this.fieldOption = fieldOption;
        this.fieldLimit = fieldLimit;
        this.displayInstance = displayInstance == null ? new DisplayInstanceMap() : displayInstance;
    }

    /** A copy whose display map can be changed without touching this one. */
    public Field copy() {
        DisplayInstanceMap display = new DisplayInstanceMap();
        displayInstance.forEach((vui, props) -> display.put(vui, (DisplayPropertyMap) props.clone()));
        return new Field(form, fieldId, name, DataType.fromInt(dataType), fieldOption, fieldLimit, display);
    }

    public int getFieldID() {
        return fieldId;
    }

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }

    public int getFieldOption() {
        return fieldOption;
    }

    public FieldLimit getFieldLimit() {
        return fieldLimit;
    }

    public DisplayInstanceMap getDisplayInstance() {
        return displayInstance;
    }

    public void setDisplayInstance(DisplayInstanceMap displayInstance) {
        this.displayInstance = displayInstance;
    }

    public FieldKey getKey() {
        return new FieldKey(form, fieldId);
    }

    @Override
    public String toString() {
        return "Field[id=" + fieldId + ",name=" + name + ",type=" + dataType + "]";
    }
}
