package com.prilevel.arsys.rest.domain;

import java.util.List;

/**
 * One menu entry. children nests further entries, so a response forms a tree.
 */
public class MenuResponse {
    private String value;
    private String label;
    /**
     * totalCount and matchFound are ints and read 0 when never set. maxRetrieve is boxed and reads
     * null instead.
     */
    private int totalCount;
    private String noRecordFound;
    private int matchFound;
    private List<MenuResponse> children;
    private Integer maxRetrieve;

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the totalCount
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * @param totalCount
     *            the totalCount to set
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * @return the noRecordFound
     */
    public String getNoRecordFound() {
        return noRecordFound;
    }

    /**
     * @param noRecordFound
     *            the noRecordFound to set
     */
    public void setNoRecordFound(String noRecordFound) {
        this.noRecordFound = noRecordFound;
    }

    /**
     * @return the matchFound
     */
    public int getMatchFound() {
        return matchFound;
    }

    /**
     * @param matchFound
     *            the matchFound to set
     */
    public void setMatchFound(int matchFound) {
        this.matchFound = matchFound;
    }

    /**
     * @return the children
     */
    public List<MenuResponse> getChildren() {
        return children;
    }

    /**
     * @param children
     *            the children to set
     */
    public void setChildren(List<MenuResponse> children) {
        this.children = children;
    }

    public Integer getMaxRetrieve() {
        return maxRetrieve;
    }

    public void setMaxRetrieve(Integer maxRetrieve) {
        this.maxRetrieve = maxRetrieve;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("MenuResponse [value =" + value + " ,");
        sb.append("label =" + label + " ,");
        sb.append("totalCount =" + totalCount + " ,");
        sb.append("noRecordFound =" + noRecordFound + " ,");
        sb.append("matchFound =" + matchFound + " ,");
        sb.append("maxRetrieve =" + maxRetrieve + " ,");
        // The children list prints each child's toString, so output recurses through the whole
        // tree. A child list that reaches back to an ancestor recurses until StackOverflowError.
        sb.append("children =" + children + " ]");

        return sb.toString();
    }
}
