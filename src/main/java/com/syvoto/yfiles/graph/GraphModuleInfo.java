package com.syvoto.yfiles.graph;

import com.syvoto.util.annotation.Internal;

/**
 * Registers the factories of this package with the {@link Dependencies}.
 */
@Deprecated
@Internal
public final class GraphModuleInfo
{
  private GraphModuleInfo() {
  }

  /**
   * Registers the folding manager factory.
   * @param dependencies The {@link Dependencies} instance to use for registration
   */
  @Deprecated
  @Internal
  public static final void init(Dependencies dependencies) {
    dependencies.setFoldingManagerFactory(new FoldingManagerFactoryImpl());
  }
}
