package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

/**
 * A renderer implementation for {@link IPortStyle} that renders nothing at all.
 * <p>
 *   This is especially useful to hide ports without having to remove them from the graph structure.
 * </p>
 * <p>
 *   Note that an {@link IPort} with this style won't be hit by any mouse picking.
 * </p>
 */
@GraphML(singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidPortStyleRenderer implements IPortStyleRenderer {


  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  
  public static final VoidPortStyleRenderer INSTANCE = new VoidPortStyleRenderer();

  // The private constructor makes INSTANCE the only renderer; it holds no per-port state, so it
  // can be shared.
  private VoidPortStyleRenderer() {
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IVisualCreator getVisualCreator(IPort port,
                                               IPortStyle style) {
    return VoidVisualCreator.INSTANCE;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IBoundsProvider getBoundsProvider(IPort port,
                                                 IPortStyle style) {
    // Empty bounds keep these ports from adding to the visible area of the view.
    return IBoundsProvider.EMPTY;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IVisibilityTestable getVisibilityTestable(IPort port,
                                                         IPortStyle style) {
    // Never visible, so the view can skip creating visuals for these ports.
    return IVisibilityTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IHitTestable getHitTestable(IPort port,
                                           IPortStyle style) {
    // Never hit, so clicks pass through to whatever lies underneath.
    return IHitTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IMarqueeTestable getMarqueeTestable(IPort port,
                                                   IPortStyle style) {
    // Marquee selection never includes ports that use this renderer.
    return IMarqueeTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final ILookup getContext(IPort port,
                                  IPortStyle style) {
    // The empty lookup means queries against the port's style context always find nothing.
    return ILookup.EMPTY;
  }
}
