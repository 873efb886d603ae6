package com.syvoto.yfiles.graphml;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.drawing.BoundsProvider;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.IMarqueeTestable;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.drawing.IPortStyleRenderer;
import com.syvoto.yfiles.drawing.IVisibilityTest;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.drawing.MarqueeTestable;
import com.syvoto.yfiles.drawing.VisibilityTest;
import com.syvoto.yfiles.drawing.VoidVisualCreator;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.support.Lookups;

/**
 * The marker style of a port whose style a GraphML document does not set; it is compared by
 * identity with {@link #INSTANCE}. A port that keeps it shows nothing and cannot be hit.
 */
public final class PortViewStateNotSetPortStyle implements IPortStyle {
  /**
   * The single instance.
   */
  public static final PortViewStateNotSetPortStyle INSTANCE = new PortViewStateNotSetPortStyle();

  private static final IPortStyleRenderer RENDERER = new IPortStyleRenderer() {
    @Override
    public IVisualCreator getVisualCreator(IPort item, IPortStyle style) {
      return VoidVisualCreator.INSTANCE;
    }

    @Override
    public IBoundsProvider getBoundsProvider(IPort item, IPortStyle style) {
      return BoundsProvider.EMPTY;
    }

    @Override
    public IHitTestable getHitTestable(IPort item, IPortStyle style) {
      return HitTestable.NEVER;
    }

    @Override
    public IMarqueeTestable getMarqueeTestable(IPort item, IPortStyle style) {
      return MarqueeTestable.NEVER;
    }

    @Override
    public IVisibilityTest getVisibilityTest(IPort item, IPortStyle style) {
      return VisibilityTest.NEVER;
    }

    @Override
    public ILookup getContext(IPort item, IPortStyle style) {
      return Lookups.EMPTY;
    }
  };

  private PortViewStateNotSetPortStyle() {
  }

  @Override
  public IPortStyleRenderer getRenderer() {
    return RENDERER;
  }

  /**
   * Installs nothing: the port has no visual.
   */
  @Override
  public void install(IInstallerContext context, IPort item) {
  }

  /**
   * Returns this marker itself, so that copies are still recognized by identity.
   */
  @Override
  public Object clone() {
    return this;
  }
}
