package com.syvoto.util.annotation;

/**
 * Tells how a property is serialized.
 */
public enum SerializationVisibilityType {
  /**
   * The property is not serialized.
   */
  HIDDEN,
  /**
   * The content of the property's value is serialized, not the value itself.
   */
  CONTENT
}
