package com.syvoto.yfiles.utils;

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
   * @param signature the signature of the method
   * @return the id, the same instance for the same signature
   */
  public static MethodId create(String signature) {
    return ids.computeIfAbsent(signature, MethodId::new);
  }

  @Override
  public String toString() {
    return signature;
  }
}
