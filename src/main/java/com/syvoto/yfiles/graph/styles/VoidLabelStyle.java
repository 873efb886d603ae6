package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * A style implementation for {@link ILabel}s that renders nothing.
 * <p>
 *   This is especially useful to hide labels that don't provide useful information in some views.
 * </p>
 */
@GraphML(name = "VoidLabelStyle", singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidLabelStyle implements ILabelStyle {

  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  
  public static final VoidLabelStyle INSTANCE = new VoidLabelStyle();

  // The private constructor keeps INSTANCE as the only instance of this label style.
  private VoidLabelStyle() {
  }

  /**
   * Returns {@link VoidLabelStyleRenderer#INSTANCE}.
   */
  @Override
  public final VoidLabelStyleRenderer getRenderer() {
    return VoidLabelStyleRenderer.INSTANCE;
  }

  @Override
  public final VoidLabelStyle clone() {
    // A stateless singleton is returned as its own clone, so identity checks against INSTANCE
    // still hold.
    return this;
  }
}
