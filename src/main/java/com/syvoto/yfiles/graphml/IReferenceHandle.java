package com.syvoto.yfiles.graphml;

/**
 * Stands for an object that is written as a reference instead of in full.
 */
public interface IReferenceHandle {
  /**
   * Gets the object the reference stands for.
   * @return the object
   */
  Object getSubject();

  /**
   * Gets where the referenced object is kept.
   * @return the reference type
   */
  GraphMLReferenceType getReferenceType();
}
