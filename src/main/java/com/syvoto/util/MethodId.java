package com.syvoto.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Identifies a method by its signature, so that delegates created for the same method of the same
 * target are equal. There is one instance per signature, so ids can be compared with <code>==</code>.
 */
public final class MethodId {
  private static final ConcurrentHashMap<String, MethodId> ids = new ConcurrentHashMap<String, MethodId>();

  private final String signature;

  private MethodId(String signature) {
    this.signature = signature;
  }

  /**
   * Returns the id of the method with the given signature.
   */
  public static MethodId create(String signature) {
    MethodId id = ids.get(signature);
    if (id == null) {
      MethodId created = new MethodId(signature);
      id = ids.putIfAbsent(signature, created);
      if (id == null) {
        id = created;
      }
    }
    return id;
  }

  @Override
  public String toString() {
    return signature;
  }
}
