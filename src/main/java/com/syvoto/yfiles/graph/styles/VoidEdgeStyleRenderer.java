package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

/**
 * A renderer implementation for {@link IEdgeStyle} that renders nothing at all.
 * <p>
 *   This is especially useful to hide edges without having to remove them from the graph structure.
 * </p>
 * <p>
 *   Note that an {@link IEdge} with this style won't be hit by any mouse picking.
 * </p>
 */
@GraphML(singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidEdgeStyleRenderer implements IEdgeStyleRenderer {


  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  
  public static final VoidEdgeStyleRenderer INSTANCE = new VoidEdgeStyleRenderer();

  // The private constructor makes INSTANCE the only renderer; it holds no per-edge state, so it
  // can be shared.
  private VoidEdgeStyleRenderer() {
  }

  /**
   * Returns {@link VoidPathGeometry#INSTANCE}.
   */
  @Override
  public final IPathGeometry getPathGeometry(IEdge edge, IEdgeStyle style) {
    return VoidPathGeometry.INSTANCE;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IVisualCreator getVisualCreator(IEdge edge,
                                               IEdgeStyle style) {
    return VoidVisualCreator.INSTANCE;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IBoundsProvider getBoundsProvider(IEdge edge,
                                                 IEdgeStyle style) {
    // Empty bounds keep these edges from adding to the visible area of the view.
    return IBoundsProvider.EMPTY;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IVisibilityTestable getVisibilityTestable(IEdge edge,
                                                         IEdgeStyle style) {
    // Never visible, so the view can skip creating visuals for these edges.
    return IVisibilityTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IHitTestable getHitTestable(IEdge edge,
                                           IEdgeStyle style) {
    // Never hit, so clicks pass through to whatever lies underneath.
    return IHitTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IMarqueeTestable getMarqueeTestable(IEdge edge,
                                                   IEdgeStyle style) {
    // Marquee selection never includes edges that use this renderer.
    return IMarqueeTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final ILookup getContext(IEdge edge,
                                  IEdgeStyle style) {
    // The empty lookup means queries against the edge's style context always find nothing.
    return ILookup.EMPTY;
  }
}
