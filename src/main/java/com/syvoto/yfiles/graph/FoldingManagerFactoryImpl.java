/*
 * Creates a new FoldingManager over the given master graph on every call.
 */
package com.syvoto.yfiles.graph;

final class FoldingManagerFactoryImpl implements Factories.FoldingManagerFactory
{
  final public FoldingManager createFoldingManager(final IGraph masterGraph) {
    return new FoldingManager(masterGraph);
  }
}
