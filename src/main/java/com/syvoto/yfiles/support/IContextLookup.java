package com.syvoto.yfiles.support;

/**
 * Answers requests for implementations of a type in the context of a subject. It is the newer
 * generation's context lookup as well.
 */
public interface IContextLookup extends com.syvoto.yfiles.graph.IContextLookup
{
  /**
   * Returns an implementation of the given type for the given subject.
   * @param subject The subject the request is about.
   * @param type The requested type.
   * @return An instance of the type, or <code>null</code>.
   */
  Object lookup(Object subject, Class type);
}
