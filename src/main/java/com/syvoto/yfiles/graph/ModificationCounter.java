package com.syvoto.yfiles.graph;

/**
 * Counts the changes of a table or a stripe, so that a view can tell whether what it shows is
 * still current.
 */
public class ModificationCounter
{
  private long modificationCount;

  /**
   * Gets the number of changes counted so far.
   */
  public final long getModificationCount() {
    return this.modificationCount;
  }

  public final void setModificationCount(long value) {
    this.modificationCount = value;
  }
}
