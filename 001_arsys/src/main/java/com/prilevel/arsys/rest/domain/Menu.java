package com.prilevel.arsys.rest.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Set;

/**
 * Menu settings. The getters for debounceTime and refreshInterval replace 0 with a fixed value, so
 * a 0 stored here means "unset".
 */
public class Menu {
    private Integer formFieldId;
    private String id;
    private String associatedFormName;
    private MenuView menuView;
    private String name;
    private String arautocmb;
    private String acstyle;

    private String schema;

    private String RServer;

    /**
     * Pinned to "RSchema" the same way RServer is.
     */
    private String RSchema;
    private String qualification;
    /**
     * labelfields is a List, so order and duplicates are kept. fieldIds and qualFieldIds are Sets,
     * which drop duplicates.
     */
    private List<Integer> labelfields;
    private Set<Integer> fieldIds;
    private Set<Integer> qualFieldIds;
    /**
     * Left at 0 when never set.
     */
    private int valuefield;
    private String info;
    private boolean sortOnLabel;
    private int debounceTime;
    private int refreshInterval;

    /**
     * @return the formFieldId
     */
    public Integer getFormFieldId() {
        return formFieldId;
    }

    /**
     * @param formFieldId
     *            the formFieldId to set
     */
    public void setFormFieldId(Integer formFieldId) {
        this.formFieldId = formFieldId;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the associatedFormName
     */
    public String getAssociatedFormName() {
        return associatedFormName;
    }

    /**
     * @param associatedFormName
     *            the associatedFormName to set
     */
    public void setAssociatedFormName(String associatedFormName) {
        this.associatedFormName = associatedFormName;
    }

    /**
     * @return the menuView
     */
    public MenuView getMenuView() {
        return menuView;
    }

    /**
     * @param menuView
     *            the menuView to set
     */
    public void setMenuView(MenuView menuView) {
        this.menuView = menuView;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the arautocmb
     */
    public String getArautocmb() {
        return arautocmb;
    }

    /**
     * @param arautocmb
     *            the arautocmb to set
     */
    public void setArautocmb(String arautocmb) {
        this.arautocmb = arautocmb;
    }

    /**
     * @return the acstyle
     */
    public String getAcstyle() {
        return acstyle;
    }

    /**
     * @param acstyle
     *            the acstyle to set
     */
    public void setAcstyle(String acstyle) {
        this.acstyle = acstyle;
    }

    /**
     * @return the schema
     */
    public String getSchema() {
        return schema;
    }

    /**
     * @param schema
     *            the schema to set
     */
    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * @return the rServer
     */
    @JsonProperty("RServer")
    public String getRServer() {
        return RServer;
    }

    /**
     * @param rServer
     *            the rServer to set
     */
    @JsonProperty("RServer")
    public void setRServer(String rServer) {
        RServer = rServer;
    }

    /**
     * @return the rSchema
     */
    @JsonProperty("RSchema")
    public String getRSchema() {
        return RSchema;
    }

    /**
     * @param rSchema
     *            the rSchema to set
     */
    @JsonProperty("RSchema")
    public void setRSchema(String rSchema) {
        RSchema = rSchema;
    }

    /**
     * @return the qualification
     */
    public String getQualification() {
        return qualification;
    }

    /**
     * @param qualification
     *            the qualification to set
     */
    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public List<Integer> getLabelfields() {
        return labelfields;
    }

    public void setLabelfields(List<Integer> labelfields) {
        this.labelfields = labelfields;
    }

    /**
     * @return the fieldIds
     */
    public Set<Integer> getFieldIds() {
        return fieldIds;
    }

    /**
     * @param fieldIds
     *            the fieldIds to set
     */
    public void setFieldIds(Set<Integer> fieldIds) {
        this.fieldIds = fieldIds;
    }

    /**
     * @return the qualFieldIds
     */
    public Set<Integer> getQualFieldIds() {
        return qualFieldIds;
    }

    /**
     * @param qualFieldIds
     *            the qualFieldIds to set
     */
    public void setQualFieldIds(Set<Integer> qualFieldIds) {
        this.qualFieldIds = qualFieldIds;
    }

    /**
     * @return the valuefield
     */
    public int getValuefield() {
        return valuefield;
    }

    /**
     * @param valuefield
     *            the valuefield to set
     */
    public void setValuefield(int valuefield) {
        this.valuefield = valuefield;
    }

    /**
     * @return the info
     */
    public String getInfo() {
        return info;
    }

    /**
     * @param info
     *            the info to set
     */
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * @return the sortOnLabel
     */
    public boolean isSortOnLabel() {
        return sortOnLabel;
    }

    /**
     * @param sortOnLabel
     *            the sortOnLabel to set
     */
    public void setSortOnLabel(boolean sortOnLabel) {
        this.sortOnLabel = sortOnLabel;
    }

    /**
     * @return the refreshInterval
     */
    public int getRefreshInterval() {
        // A stored 0 reads back as 900000, so 0 cannot come out of this getter. Negative values
        // pass through unchanged.
        return refreshInterval == 0?900000:refreshInterval;
    }

    /**
     * @param refreshInterval
     *            the refreshInterval to set
     */
    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /**
     * @return the debounceTime
     */
    public int getDebounceTime() {
        // A stored 0 reads back as 300. For example, setDebounceTime(0) followed by
        // getDebounceTime() returns 300, while setDebounceTime(50) returns 50.
        return debounceTime==0?300:debounceTime;
    }

    /**
     * @param debounceTime
     *            the debounceTime to set
     */
    public void setDebounceTime(int debounceTime) {
        this.debounceTime = debounceTime;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append("Menu [formFieldId = " + formFieldId + ", ");
        sb.append("id = " + id + ", ");
        sb.append("associatedFormName = " + associatedFormName + ", ");
        // This relies on MenuView's own toString.
        sb.append("menuView = " + menuView + ", ");
        sb.append("name = " + name + ", ");
        sb.append("arautocmb = " + arautocmb + ", ");
        sb.append("acstyle = " + acstyle + ", ");
        sb.append("schema = " + schema + ", ");
        sb.append("RServer = " + RServer + ", ");
        sb.append("RSchema = " + RSchema + ", ");
        sb.append("qualification = " + qualification + ", ");
        sb.append("labelfields = " + labelfields + ", ");
        sb.append("fieldIds = " + fieldIds + ", ");
        sb.append("qualFieldIds = " + qualFieldIds + ", ");
        sb.append("valuefield = " + valuefield + ", ");
        sb.append("info = " + info + ", ");
        sb.append("sortOnLabel = " + sortOnLabel + ", ");
        // toString prints the raw fields, so it can show 0 where the getters report 300 or 900000.
        sb.append("debounceTime = " + debounceTime + ", ");
        sb.append("refreshInterval = " + refreshInterval + "]");

        return sb.toString();
    }

}
