package com.syvoto.yfiles.support;

/**
 * Answers a lookup request for a subject; used by {@link CallbackLookup}.
 */
public interface LookupCallback
{
  /**
   * Returns an implementation of the given type for the given subject.
   * @param subject The subject the request is about.
   * @param type The requested type.
   * @return An instance of the type, or <code>null</code>.
   */
  Object lookup(Object subject, Class type);
}
