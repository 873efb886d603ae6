package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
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
 * A renderer implementation for {@link ILabelStyle} that renders nothing at all.
 * <p>
 *   This is especially useful to hide labels without having to remove them from the graph structure.
 * </p>
 * <p>
 *   Note that an {@link ILabel} with this style won't be hit by any mouse picking.
 * </p>
 */
@GraphML(singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidLabelStyleRenderer implements ILabelStyleRenderer {


  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  
  public static final VoidLabelStyleRenderer INSTANCE = new VoidLabelStyleRenderer();

  // The private constructor makes INSTANCE the only renderer; it holds no per-label state, so it
  // can be shared.
  private VoidLabelStyleRenderer() {
  }

  /**
   * Returns {@link SizeD#ZERO}: a label that shows nothing needs no space.
   */
  @Override
  public final SizeD getPreferredSize(ILabel label, ILabelStyle style) {
    return SizeD.ZERO;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IVisualCreator getVisualCreator(ILabel label,
                                               ILabelStyle style) {
    return VoidVisualCreator.INSTANCE;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IBoundsProvider getBoundsProvider(ILabel label,
                                                 ILabelStyle style) {
    // Empty bounds keep these labels from adding to the visible area of the view.
    return IBoundsProvider.EMPTY;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IVisibilityTestable getVisibilityTestable(ILabel label,
                                                         ILabelStyle style) {
    // Never visible, so the view can skip creating visuals for these labels.
    return IVisibilityTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IHitTestable getHitTestable(ILabel label,
                                           ILabelStyle style) {
    // Never hit, so clicks pass through to whatever lies underneath.
    return IHitTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final IMarqueeTestable getMarqueeTestable(ILabel label,
                                                   ILabelStyle style) {
    // Marquee selection never includes labels that use this renderer.
    return IMarqueeTestable.NEVER;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @Override
  public final ILookup getContext(ILabel label,
                                  ILabelStyle style) {
    // The empty lookup means queries against the label's style context always find nothing.
    return ILookup.EMPTY;
  }
}
