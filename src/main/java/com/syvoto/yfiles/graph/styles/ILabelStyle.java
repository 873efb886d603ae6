package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * The style of a label.
 * <p>
 * The style hands all of its work to its renderer.
 * </p>
 */
public interface ILabelStyle extends ICloneable
{
  /**
   * Gets the renderer that draws labels with this style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  ILabelStyleRenderer getRenderer();
}
