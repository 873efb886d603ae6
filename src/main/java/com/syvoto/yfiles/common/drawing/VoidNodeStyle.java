/*
 * Gives nodes a style that paints nothing. It is a single stateless instance whose renderer takes
 * the empty behaviour of the void renderer base. Its shape geometry has no outline, so no point
 * counts as inside the node.
 */
package com.syvoto.yfiles.common.drawing;

import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.INodeStyleRenderer;
import com.syvoto.yfiles.drawing.IShapeGeometry;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IInstallerContext;

/**
 * The style of nodes that are not shown.
 */
public final class VoidNodeStyle implements INodeStyle {
  /**
   * The shared instance; the style has no state.
   */
  public static final VoidNodeStyle INSTANCE = new VoidNodeStyle();

  private static final INodeStyleRenderer RENDERER = new Renderer();

  private VoidNodeStyle() {
  }

  @Override
  public INodeStyleRenderer getRenderer() {
    return RENDERER;
  }

  /**
   * Installs nothing.
   */
  @Override
  public void install(IInstallerContext context, INode node) {
  }

  @Override
  public VoidNodeStyle clone() {
    // There is no state to copy, so the clone is the instance itself.
    return this;
  }

  private static final class Renderer extends VoidStyleRenderer<INode, INodeStyle> implements INodeStyleRenderer {
    @Override
    public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
      // The same shared geometry for every node, since it ignores both arguments.
      return VoidShapeGeometry.INSTANCE;
    }
  }
}
