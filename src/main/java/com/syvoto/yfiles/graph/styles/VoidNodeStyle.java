package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * A style implementation for {@link INode}s that renders nothing.
 * <p>
 *   This is especially useful to hide nodes without having to remove them from the graph structure.
 * </p>
 * <p>
 *   Note that an {@link INode} using this style won't be hit by any mouse picking.
 * </p>
 */
@GraphML(name = "VoidNodeStyle", singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidNodeStyle implements INodeStyle {

  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  
  public static final VoidNodeStyle INSTANCE = new VoidNodeStyle();

  // The private constructor keeps INSTANCE as the only instance of this node style.
  private VoidNodeStyle() {
  }

  /**
   * Returns {@link VoidNodeStyleRenderer#INSTANCE}.
   */
  @Override
  public final VoidNodeStyleRenderer getRenderer() {
    return VoidNodeStyleRenderer.INSTANCE;
  }

  @Override
  public final VoidNodeStyle clone() {
    // The style has no state, so the singleton is returned as its own clone.
    return this;
  }
}
