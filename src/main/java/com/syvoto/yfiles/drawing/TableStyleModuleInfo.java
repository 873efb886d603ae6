/*
 * Registers the factory that gives a table its node style, so code that only sees the factory
 * interfaces can obtain a style that draws a given table.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.graph.Dependencies;
import com.syvoto.yfiles.graph.Factories;
import com.syvoto.yfiles.graph.ITable;

/**
 * Wrapper class that provides an Init method for registering dependencies
 */
@Deprecated
@Internal
public final class TableStyleModuleInfo
{
  /**
   * Private so the class serves only through its static init method.
   */
  private TableStyleModuleInfo()
  {
  }

  /**
   * Registers the table node style factory with the given dependencies.
   * @param deps The {@link Dependencies} instance to use for registration
   */
  @Deprecated
  @Internal
  public static final void init(Dependencies deps)
  {
    // Every request builds a new style, so no two tables share a style instance.
    deps.setTableNodeStyleFactory(new Factories.TableNodeStyleFactory() {
      @Override
      public INodeStyle createTableNodeStyle(ITable table) {
        return new TableNodeStyle(table);
      }
    });
  }
}
