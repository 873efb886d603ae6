package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * A style implementation for {@link IEdge}s that renders nothing.
 * <p>
 *   This is especially useful to hide edges without having to remove them from the graph structure.
 *   This might be very useful for example in simplified graph views.
 * </p>
 * <p>
 *   Note that an {@link IEdge} using this style won't be hit by any mouse picking.
 * </p>
 */
@GraphML(name = "VoidEdgeStyle", singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidEdgeStyle implements IEdgeStyle {

  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  
  public static final VoidEdgeStyle INSTANCE = new VoidEdgeStyle();

  // The private constructor keeps INSTANCE as the only instance.
  private VoidEdgeStyle() {
  }

  /**
   * Returns {@link VoidEdgeStyleRenderer#INSTANCE}.
   */
  @Override
  public final VoidEdgeStyleRenderer getRenderer() {
    return VoidEdgeStyleRenderer.INSTANCE;
  }

  @Override
  public final VoidEdgeStyle clone() {
    // The style has no state, so clone returns the shared instance rather than a copy.
    return this;
  }
}
