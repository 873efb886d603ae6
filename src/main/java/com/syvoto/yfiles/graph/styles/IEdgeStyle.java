package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * The style of an edge.
 * <p>
 * The style hands all of its work to its renderer.
 * </p>
 */
public interface IEdgeStyle extends ICloneable
{
  /**
   * Gets the renderer that draws edges with this style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IEdgeStyleRenderer getRenderer();
}
