package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * The style of a port.
 * <p>
 * The style hands all of its work to its renderer.
 * </p>
 */
public interface IPortStyle extends ICloneable
{
  /**
   * Gets the renderer that draws ports with this style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IPortStyleRenderer getRenderer();
}
