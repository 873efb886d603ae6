package com.syvoto.yfiles.view;

import java.util.Objects;

/**
 * The key of a resource such as a template, made of a name and optionally the type that owns it.
 * Two keys are equal when both their owner types and their names are equal.
 */
public class ResourceKey {
  private final Class<?> ownerType;
  private final String key;

  /**
   * Creates a key for a resource with the given name and no owner type.
   */
  public ResourceKey( String key ) {
    this( null, key );
  }

  /**
   * Creates a key for a resource with the given name that belongs to the given type.
   */
  public ResourceKey( Class<?> ownerType, String key ) {
    this.ownerType = ownerType;
    this.key = key;
  }

  /**
   * Gets the name of the resource.
   */
  public String getKey() {
    return key;
  }

  @Override
  public boolean equals( Object obj ) {
    if ( this == obj ) {
      return true;
    }
    if ( obj == null || obj.getClass() != getClass() ) {
      return false;
    }
    ResourceKey other = (ResourceKey) obj;
    return ownerType == other.ownerType && Objects.equals( key, other.key );
  }

  @Override
  public int hashCode() {
    return Objects.hash( ownerType, key );
  }

  @Override
  public String toString() {
    return ownerType == null ? key : ownerType.getSimpleName() + "." + key;
  }
}
