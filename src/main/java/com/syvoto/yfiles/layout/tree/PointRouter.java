package com.syvoto.yfiles.layout.tree;

/**
 * The newer name of the {@link AbstractPointRouter}: <code>PointRouter.ParentEdgeRouter</code> is
 * its parent edge router.
 */
abstract class PointRouter extends AbstractPointRouter {
  private PointRouter() {
    super(null);
  }
}
