/*
 * Describes which bus an edge belongs to, with a fixed flag and separate source and target group
 * ids, so descriptors can be compared and hashed by value. All constructors funnel into the
 * four-argument one. That one passes the group ids through the setters, which replace a null group
 * id with the shared default marker. As a result, the group ids are never null after construction
 * or after any setter call.
 */
package com.syvoto.yfiles.layout.router;

public class BusDescriptor {
  private Object busId;
  private Object sourceGroupId;
  private Object targetGroupId;
  private boolean fixed;
  /**
   * Shared marker used whenever no group id is given or null is passed, so two descriptors built
   * without group ids match on both group fields.
   */
  private static final Object defaultGroupId = "DEFAULT_EDGE_GROUP_ID";

  public BusDescriptor(Object busId) {
    this(busId, false, defaultGroupId, defaultGroupId);
  }

  public BusDescriptor(Object busId, Object sourceGroupId, Object targetGroupId) {
    this(busId, false, sourceGroupId, targetGroupId);
  }

  public BusDescriptor(Object busId, boolean fixed) {
    this(busId, fixed, defaultGroupId, defaultGroupId);
  }

  public BusDescriptor(Object busId, boolean fixed, Object sourceGroupId, Object targetGroupId) {
    this.busId = busId;
    this.fixed = fixed;
    setSourceGroupId(sourceGroupId);
    setTargetGroupId(targetGroupId);
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    BusDescriptor that = (BusDescriptor)obj;
    // Group ids are compared with equals without a null check because the setters never store
    // null.
    return (this.fixed == that.fixed) && (this.busId.equals(that.busId)) && (this.sourceGroupId.equals(that.sourceGroupId)) && (this.targetGroupId.equals(that.targetGroupId));
  }

  public int hashCode() {
    int result = this.busId.hashCode();
    // Combines the same four fields that equals compares, so equal descriptors always get equal
    // hashes; fixed contributes 1 or 0 at this step.
    result = 31 * result + (this.fixed ? 1 : 0);
    result = 31 * result + this.sourceGroupId.hashCode();
    result = 31 * result + this.targetGroupId.hashCode();
    return result;
  }

  public Object getBusId() {
    return this.busId;
  }

  public void setBusId(Object busId) {
    this.busId = busId;
  }

  public Object getSourceGroupId() {
    return this.sourceGroupId;
  }

  public void setSourceGroupId(Object sourceGroupId) {
    if (sourceGroupId == null) {
      this.sourceGroupId = defaultGroupId;
    }
    else
      this.sourceGroupId = sourceGroupId;
  }

  public Object getTargetGroupId() {
    return this.targetGroupId;
  }

  public void setTargetGroupId(Object targetGroupId) {
    if (targetGroupId == null) {
      this.targetGroupId = defaultGroupId;
    }
    else
      this.targetGroupId = targetGroupId;
  }

  public boolean isFixed() {
    return this.fixed;
  }

  public void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

  public String toString() {
    return "[ID=" + this.busId + " groupIDs=" + this.sourceGroupId + "," + this.targetGroupId + " fixed=" + this.fixed + "]";
  }
}
