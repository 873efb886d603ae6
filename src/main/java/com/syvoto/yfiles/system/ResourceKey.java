package com.syvoto.yfiles.system;

/**
 * Identifies a resource by its key. Keys with equal strings are equal, so a key created anew finds the
 * resource stored under an earlier one.
 */
public class ResourceKey {
  private final String key;

  public ResourceKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    String otherKey = ((ResourceKey) obj).key;
    return key == null ? otherKey == null : key.equals(otherKey);
  }

  @Override
  public int hashCode() {
    return key == null ? 0 : key.hashCode();
  }

  @Override
  public String toString() {
    return key;
  }
}
