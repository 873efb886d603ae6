/*
 * Specializes the planar embedding so that the faces it builds are Faces of this package. The base
 * class creates faces only through the overridden factory when it computes, splits or bridges
 * them, which lets the accessors and the face cursor cast their results to this type.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;

/**
 * The planar embedding used by the orthogonal layout: its faces are {@link Face}s of this
 * package.
 */
class SimplePlanarInformation extends com.syvoto.yfiles.layout.planar.PlanarInformation {

  public SimplePlanarInformation(Graph graph) {
    super(graph);
  }

  @Override
  protected Face createFace(EdgeList edges) {
    return new Face(edges);
  }

  @Override
  public Face faceOf(Edge e) {
    // Null for an edge the base map holds no face for, such as an edge hidden by a subdivision;
    // the cast passes null through.
    return (Face) super.faceOf(e);
  }

  @Override
  public Face getOuterFace() {
    return (Face) super.getOuterFace();
  }

  @Override
  public IFaceCursor faces() {
    return new FaceCursor(super.faces());
  }

  /**
   * Forwards each call to the base cursor unchanged, so position and size follow the base face
   * list; only getFace narrows the type.
   */
  private static final class FaceCursor implements IFaceCursor {
    private final com.syvoto.yfiles.layout.planar.IFaceCursor cursor;

    FaceCursor(com.syvoto.yfiles.layout.planar.IFaceCursor cursor) {
      this.cursor = cursor;
    }

    @Override
    public Face getFace() {
      return (Face) cursor.getFace();
    }

    @Override
    public boolean ok() {
      return cursor.ok();
    }

    @Override
    public void next() {
      cursor.next();
    }

    @Override
    public void prev() {
      cursor.prev();
    }

    @Override
    public void toFirst() {
      cursor.toFirst();
    }

    @Override
    public void toLast() {
      cursor.toLast();
    }

    @Override
    public Object current() {
      return cursor.current();
    }

    @Override
    public int size() {
      return cursor.size();
    }
  }
}
