package com.syvoto.yfiles.graph;

/**
 * Answers requests for implementations of a type in the context of a subject.
 */
public interface IContextLookup
{
  /**
   * A context lookup that finds nothing.
   */
  IContextLookup EMPTY_CONTEXT_LOOKUP = new IContextLookup() {
    public Object lookup(Object subject, Class type) {
      return null;
    }
  };

  /**
   * Returns an implementation of the given type for the given subject.
   * @param subject The subject the request is about.
   * @param type The requested type.
   * @return An instance of the type, or <code>null</code>.
   */
  Object lookup(Object subject, Class type);
}
