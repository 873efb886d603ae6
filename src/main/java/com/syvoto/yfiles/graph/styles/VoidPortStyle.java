package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * A style implementation for {@link com.syvoto.yfiles.graph.IPort}s that renders nothing.
 * <p>
 *   This is especially useful to hide ports without having to remove them from the graph structure.
 * </p>
 * <p>
 *   Note that an {@link com.syvoto.yfiles.graph.IPort} using this style won't be hit by any mouse picking.
 * </p>
 */
@GraphML(name = "VoidPortStyle", singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidPortStyle implements IPortStyle {

  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  
  public static final VoidPortStyle INSTANCE = new VoidPortStyle();

  // The private constructor keeps INSTANCE as the only instance of this port style.
  private VoidPortStyle() {
  }

  /**
   * Returns {@link VoidPortStyleRenderer#INSTANCE}.
   */
  @Override
  public final VoidPortStyleRenderer getRenderer() {
    return VoidPortStyleRenderer.INSTANCE;
  }

  @Override
  public final VoidPortStyle clone() {
    // The style has no state, so the singleton is returned as its own clone.
    return this;
  }
}
