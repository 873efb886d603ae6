package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

/**
 * Specifies abstractions of methods that provide
 * certain functions for instances of {@link IEdgeStyle}
 * on behalf of the implementation instance.
 */
public interface IEdgeStyleRenderer
{
  /**
   * Returns the geometry of the path of the given edge with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IPathGeometry getPathGeometry(IEdge edge, IEdgeStyle style);

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IVisualCreator getVisualCreator(IEdge edge, IEdgeStyle style);

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IBoundsProvider getBoundsProvider(IEdge edge, IEdgeStyle style);

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IVisibilityTestable getVisibilityTestable(IEdge edge, IEdgeStyle style);

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IHitTestable getHitTestable(IEdge edge, IEdgeStyle style);

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IMarqueeTestable getMarqueeTestable(IEdge edge, IEdgeStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.graph.ILookup} implementation that can be queried for several
   * auxiliary objects that might be able to handle various tasks for the given edge with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  ILookup getContext(IEdge edge, IEdgeStyle style);
}
