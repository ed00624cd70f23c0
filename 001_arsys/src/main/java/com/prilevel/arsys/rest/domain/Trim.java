/*
 * Extends Field with a single long orientation, keeps it in this class's own field by overriding
 * Field's accessors, and appends it to Field's toString text.
 */
package com.prilevel.arsys.rest.domain;

public class Trim extends Field {

  public Trim(int id, String type, String name, String label) {
    super.setId(id);
    super.setType(type);
    super.setName(name);
    super.setLabel(label);
  }
  private long orientation;

  /**
   * Since the accessors are overridden, code holding a plain Field reference reads and writes this
   * field. The value is 0 until set.
   */
  @Override
  public long getOrientation() {
    return orientation;
  }
  @Override
  public void setOrientation(long orientation) {
    this.orientation = orientation;
  }

  @Override
  public String toString() {
    StringBuffer string = new StringBuffer(super.toString());
    string.append("Trim [orientation=").append(orientation).append("]");
    return string.toString();
  }

}
