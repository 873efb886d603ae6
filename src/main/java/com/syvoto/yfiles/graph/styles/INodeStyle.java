package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * The style of a node.
 * <p>
 * The style hands all of its work to its renderer.
 * </p>
 */
public interface INodeStyle extends ICloneable
{
  /**
   * Gets the renderer that draws nodes with this style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  INodeStyleRenderer getRenderer();
}
