/*
 * Renderer whose every query returns a shared constant. Those constants are the VoidShapeGeometry
 * and VoidVisualCreator instances, the EMPTY bounds provider and lookup, and the NEVER visibility,
 * hit and marquee testables. No method reads its node or style argument, so every node gets
 * identical results and no argument is dereferenced here.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

/**
 * A renderer implementation for {@link INodeStyle} that renders nothing at all.
 * <p>
 *   This is especially useful to hide nodes without having to remove them from the graph structure.
 * </p>
 * <p>
 *   Note that an {@link INode} with this style won't be hit by any mouse picking.
 * </p>
 */
@GraphML(singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidNodeStyleRenderer implements INodeStyleRenderer {


  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  
  public static final VoidNodeStyleRenderer INSTANCE = new VoidNodeStyleRenderer();

  // Private so that INSTANCE is the only renderer. The class has no instance fields, so one shared
  // object serves all callers.
  private VoidNodeStyleRenderer() {
  }

  /**
   * Returns {@link VoidShapeGeometry#INSTANCE}.
   */
  @Override
  public final IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    // The node's size and style play no part; every node gets the same geometry object.
    return VoidShapeGeometry.INSTANCE;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IVisualCreator getVisualCreator(INode node,
                                               INodeStyle style) {
    // Same creator for every node; no visual is built from node or style here.
    return VoidVisualCreator.INSTANCE;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IBoundsProvider getBoundsProvider(INode node,
                                                 INodeStyle style) {
    // Bounds come from the shared EMPTY provider, however large the node's layout is.
    return IBoundsProvider.EMPTY;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IVisibilityTestable getVisibilityTestable(INode node,
                                                         INodeStyle style) {
    // The answer comes from the NEVER constant for every node, with no look at the node's layout.
    return IVisibilityTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IHitTestable getHitTestable(INode node,
                                           INodeStyle style) {
    // NEVER here is what keeps mouse picking from hitting nodes with this style.
    return IHitTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IMarqueeTestable getMarqueeTestable(INode node,
                                                   INodeStyle style) {
    // Marquee selection gets the same NEVER answer, so only the hit test and marquee test together
    // exclude these nodes from selection by pointer.
    return IMarqueeTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final ILookup getContext(INode node,
                                  INodeStyle style) {
    // EMPTY lookup: nothing can be queried from the node's style context through this renderer.
    return ILookup.EMPTY;
  }
}
