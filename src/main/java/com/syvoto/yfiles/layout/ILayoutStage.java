/*
 * A layouter that wraps another one, its core: it prepares the graph, hands it on to the core and
 * finishes the result.
 */
package com.syvoto.yfiles.layout;

public interface ILayoutStage extends ILayouter {

  public ILayouter getCoreLayouter();

  public void setCoreLayouter(ILayouter coreLayouter);
}
