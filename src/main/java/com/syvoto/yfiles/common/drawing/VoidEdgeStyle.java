/*
 * Gives edges a style that paints nothing and has no path. It is a single stateless instance whose
 * renderer takes the empty behaviour of the void renderer base. The renderer also serves as its
 * own path geometry, reporting zero segments, no tangents and an empty path.
 */
package com.syvoto.yfiles.common.drawing;

import com.syvoto.util.ObjectReference;
import com.syvoto.yfiles.drawing.GeneralPath;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.IEdgeStyleRenderer;
import com.syvoto.yfiles.drawing.IPathGeometry;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.model.IInstallerContext;

/**
 * The style of edges that are not shown; their path has no segments.
 */
public final class VoidEdgeStyle implements IEdgeStyle {
  /**
   * The shared instance; the style has no state.
   */
  public static final VoidEdgeStyle INSTANCE = new VoidEdgeStyle();

  /**
   * One renderer with no fields, shared by every edge that uses this style.
   */
  private static final IEdgeStyleRenderer RENDERER = new Renderer();

  private VoidEdgeStyle() {
  }

  @Override
  public IEdgeStyleRenderer getRenderer() {
    return RENDERER;
  }

  /**
   * Installs nothing.
   */
  @Override
  public void install(IInstallerContext context, IEdge edge) {
  }

  @Override
  public VoidEdgeStyle clone() {
    // The style holds no state, so the clone is the instance itself.
    return this;
  }

  private static final class Renderer extends VoidStyleRenderer<IEdge, IEdgeStyle> implements IEdgeStyleRenderer, IPathGeometry {
    @Override
    public IPathGeometry getPathGeometry(IEdge edge, IEdgeStyle style) {
      // The renderer answers path queries itself, since a void edge has no geometry of its own.
      return this;
    }

    @Override
    public boolean getTangent(double ratio, ObjectReference<PointD> position, ObjectReference<PointD> tangent) {
      // Returning false reports that no point or tangent exists; the given references are never
      // written.
      return false;
    }

    @Override
    public boolean getTangent(int segmentIndex, double ratio, ObjectReference<PointD> position, ObjectReference<PointD> tangent) {
      return false;
    }

    @Override
    public int getSegmentCount() {
      return 0;
    }

    @Override
    public GeneralPath getPath() {
      // A new empty path on each call, so a caller that changes it does not affect any other
      // caller.
      return new GeneralPath();
    }
  }
}
