package com.syvoto.yfiles.graphml;

/**
 * Where an object that is written as a reference is kept.
 */
public enum GraphMLReferenceType {
  /**
   * The object is kept outside the document; only its id is written.
   */
  EXTERNAL,

  /**
   * The object is written once inside the document and referenced by its id.
   */
  INTERNAL
}
