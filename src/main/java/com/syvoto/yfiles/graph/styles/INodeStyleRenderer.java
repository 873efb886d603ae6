package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

/**
 * Specifies abstractions of methods that provide
 * certain functions for instances of {@link INodeStyle}
 * on behalf of the implementation instance.
 */
public interface INodeStyleRenderer
{
  /**
   * Returns the geometry shape for the style instance.
   * @param node The node to which this style instance is bound.
   * @param style The style instance to use.
   * @return The shape geometry if <code>style</code> is handled by this renderer,
   * {@link VoidShapeGeometry#INSTANCE} otherwise.
   * @see IShapeGeometry
   */
  IShapeGeometry getShapeGeometry(INode node, INodeStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.view.IVisualCreator} that is capable of rendering the given
   * node with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IVisualCreator getVisualCreator(INode node, INodeStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.view.IBoundsProvider} that is capable of determining the
   * bounds of a given node with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IBoundsProvider getBoundsProvider(INode node, INodeStyle style);

  /**
   * Returns a {@link com.syvoto.yfiles.view.IVisibilityTestable} that is capable of determining a
   * given node's visibility.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.view.input.IHitTestable} that is capable of determining
   * whether a given node is hit.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IHitTestable getHitTestable(INode node, INodeStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.view.input.IMarqueeTestable} that is capable of determining
   * whether a given node lies in a marquee box.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style);

  /**
   * Returns an {@link com.syvoto.yfiles.graph.ILookup} implementation that can be queried for several
   * auxiliary objects that might be able to handle various tasks for the given node with the given style.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  ILookup getContext(INode node, INodeStyle style);
}
