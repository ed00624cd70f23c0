/*
 * A Field with five optional string settings: scrollbars, border, default value, template name and
 * a context path. Each is stored as given by its setter and is null until set. The constructor
 * sets the inherited identity, and toString appends these values after Field's own text.
 */
package com.prilevel.arsys.rest.domain;

public class ViewField extends Field {

  private String mScrollbars;
  private String mBorder;
  private String mDefaultValue;
  private String mTemplateName;
  private String contextPath;

  /**
   * Field's no-argument constructor runs first, then the identity is set through its setters.
   */
  public ViewField(int id, String type, String name, String label) {
    super.setId(id);
    super.setType(type);
    super.setName(name);
    super.setLabel(label);
  }

  public String getContextPath() {
    return contextPath;
  }
  public void setContextPath(String contextPath) {
    this.contextPath = contextPath;
  }
  public String getmScrollbars() {
    return mScrollbars;
  }
  public void setmScrollbars(String mScrollbars) {
    this.mScrollbars = mScrollbars;
  }
  public String getmBorder() {
    return mBorder;
  }
  public void setmBorder(String mBorder) {
    this.mBorder = mBorder;
  }
  public String getmDefaultValue() {
    return mDefaultValue;
  }
  public void setmDefaultValue(String mDefaultValue) {
    this.mDefaultValue = mDefaultValue;
  }
  public String getmTemplateName() {
    return mTemplateName;
  }
  public void setmTemplateName(String mTemplateName) {
    this.mTemplateName = mTemplateName;
  }

  @Override
  public String toString() {
    StringBuffer string = new StringBuffer(super.toString());
    // An unset string prints as null. For example, with only mBorder set to 1, the text ends with
    // mBorder=1, mDefaultValue=null, mTemplateName=null, contextPath=null].
    string.append("Table [mScrollbars=").append(mScrollbars);
    string.append(", mBorder=").append(mBorder);
    string.append(", mDefaultValue=").append(mDefaultValue);
    string.append(", mTemplateName=").append(mTemplateName);
    string.append(", contextPath=").append(contextPath).append("]");
    return string.toString();
  }

}
