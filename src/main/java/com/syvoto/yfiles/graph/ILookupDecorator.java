package com.syvoto.yfiles.graph;

/**
 * Lets code add links to the lookup of the items of a type.
 */
public interface ILookupDecorator
{
  /**
   * Whether lookup links can be added for instances of the given type.
   */
  boolean canDecorate(Class type);

  /**
   * Adds a link to the lookup of the instances of the given type.
   */
  void addLookup(Class type, IContextLookupChainLink lookup);

  /**
   * Removes a link added by {@link #addLookup}.
   */
  void removeLookup(Class type, IContextLookupChainLink lookup);
}
