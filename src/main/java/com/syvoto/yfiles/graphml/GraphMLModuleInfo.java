package com.syvoto.yfiles.graphml;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.graph.Dependencies;
import com.syvoto.yfiles.graph.Factories;

/**
 * Registers the GraphML support of this package with the {@link Dependencies}: the factory of
 * {@link GraphMLIOHandler}s.
 */
@Deprecated
@Internal
public final class GraphMLModuleInfo
{
  private GraphMLModuleInfo() {
  }

  @Deprecated
  @Internal
  public static final void init(Dependencies dependencies) {
    dependencies.setGraphMLIOHandlerFactory(new Factories.GraphMLIOHandlerFactory() {
      @Override
      public GraphMLIOHandler createGraphMLIOHandler() {
        return new GraphMLIOHandler();
      }
    });
  }
}
