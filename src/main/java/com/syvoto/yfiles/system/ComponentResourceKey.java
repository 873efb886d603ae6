package com.syvoto.yfiles.system;

/**
 * Identifies a resource that belongs to a type by the type and the key of the resource within it.
 */
public class ComponentResourceKey extends ResourceKey {
  private final Class<?> type;

  public ComponentResourceKey(Class<?> type, String key) {
    super(key);
    this.type = type;
  }

  /**
   * Gets the type the resource belongs to.
   */
  public Class<?> getType() {
    return type;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && type == ((ComponentResourceKey) obj).type;
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + (type == null ? 0 : type.hashCode());
  }

  @Override
  public String toString() {
    return (type == null ? "" : type.getName() + ".") + getKey();
  }
}
