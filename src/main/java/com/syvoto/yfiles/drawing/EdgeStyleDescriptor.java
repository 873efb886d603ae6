/*
 * Resolves each canvas object facet of an edge by casting the item to IEdge, reading its style and
 * asking that style's renderer with both the edge and the style. When the edge has no style, each
 * getter returns null instead of a fallback.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectDescriptor;
import com.syvoto.yfiles.graph.IEdge;

/**
 * A canvas object descriptor that delegates to an edge item's {@link IEdgeStyle}'s renderer.
 * @see IVisualCreator
 * @see IBoundsProvider
 * @see com.syvoto.yfiles.canvas.ICanvasObjectDescriptor
 * @see IEdgeStyle
 */
public class EdgeStyleDescriptor implements ICanvasObjectDescriptor {

  /**
   * The shareable instance of this class.
   */
  public static final ICanvasObjectDescriptor INSTANCE = new EdgeStyleDescriptor();

  /**
   * The item must be an IEdge: any other type fails the cast with a ClassCastException, and a null
   * item fails at getStyle.
   */
  public final IVisualCreator getVisualCreator(Object edge) {
    IEdge e = (IEdge)edge;
    IEdgeStyle edgeStyle = e.getStyle();
    if (edgeStyle != null) {
      return edgeStyle.getRenderer().getVisualCreator(e, edgeStyle);
    }
    return null;
  }

  /**
   * Always true for any object and context; unlike the other methods it is not final, so a
   * subclass can override it.
   */
  public boolean isDirty(ICanvasObject obj, ICanvasContext context) {
    return true;
  }

  public final IBoundsProvider getBoundsProvider(Object edge) {
    IEdge e = (IEdge)edge;
    IEdgeStyle edgeStyle = e.getStyle();
    if (edgeStyle != null) {
      return edgeStyle.getRenderer().getBoundsProvider(e, edgeStyle);
    }
    return null;
  }

  public final IVisibilityTest getVisibilityTest(Object edge) {
    IEdge e = (IEdge)edge;
    IEdgeStyle edgeStyle = e.getStyle();
    if (edgeStyle != null) {
      return edgeStyle.getRenderer().getVisibilityTest(e, edgeStyle);
    }
    return null;
  }

  public final IHitTestable getHitTestable(Object edge) {
    IEdge e = (IEdge)edge;
    IEdgeStyle edgeStyle = e.getStyle();
    if (edgeStyle != null) {
      return edgeStyle.getRenderer().getHitTestable(e, edgeStyle);
    }
    return null;
  }
}
