package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.layout.planar.ISubdivisionHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The planar embedding on which the orthogonal layout works.
 * <p>
 * The static switches are read by the loops and branches of this package, which are cut short
 * where they test a switch that is set. All are off unless set.
 */
class PlanarInformation extends SimplePlanarInformation {

  public static boolean earlyExit;
  public static boolean singlePass;
  public static boolean guard;
  public static boolean breakLoops;
  public static boolean loggingEnabled;

  private final Map<EdgeRouteListener, ISubdivisionHandler> listenerHandlers =
      new HashMap<EdgeRouteListener, ISubdivisionHandler>();

  public PlanarInformation(Graph graph) {
    super(graph);
  }

  /**
   * Registers <code>listener</code> for the changes of the embedding: a subdivided edge is
   * reported by {@link EdgeRouteListener#onEdgeSplit}, a joined one by
   * {@link EdgeRouteListener#onEdgesMerged}, a face split by an inserted edge by
   * {@link EdgeRouteListener#onRouteSet} and the undoing of such a split by
   * {@link EdgeRouteListener#onRouteUpdated}.
   */
  public void addSubdivisionHandler(final EdgeRouteListener listener) {
    ISubdivisionHandler handler = new ISubdivisionHandler() {
      @Override
      public void subdivide(Edge initialEdge, Edge[] newEdges) {
        listener.onEdgeSplit(initialEdge, newEdges);
      }

      @Override
      public void unsubdivide(Edge[] edgesToDrop, Edge newEdge) {
        listener.onEdgesMerged(edgesToDrop, newEdge);
      }

      @Override
      public void splitFace(Edge edge, com.syvoto.yfiles.layout.planar.Face[] oldFaces,
          com.syvoto.yfiles.layout.planar.Face[] newFaces) {
        listener.onRouteSet(edge, toFaces(oldFaces), toFaces(newFaces));
      }

      @Override
      public void unsplitFace(Edge edge, com.syvoto.yfiles.layout.planar.Face[] oldFaces,
          com.syvoto.yfiles.layout.planar.Face[] newFaces) {
        listener.onRouteUpdated(edge, toFaces(oldFaces), toFaces(newFaces));
      }
    };
    listenerHandlers.put(listener, handler);
    addSubdivisionHandler(handler);
  }

  /**
   * Stops reporting the changes of the embedding to <code>listener</code>.
   */
  public void removeSubdivisionHandler(EdgeRouteListener listener) {
    ISubdivisionHandler handler = listenerHandlers.remove(listener);
    if (handler != null) {
      removeSubdivisionHandler(handler);
    }
  }

  /**
   * Creates a map that holds data for the faces of this information; release it with
   * {@link #disposeFaceMap(FaceDataMap)}.
   */
  public FaceDataMap createFaceMap() {
    return new FaceDataMap();
  }

  public void disposeFaceMap(FaceDataMap map) {
    if (map != null) {
      map.clear();
    }
  }

  private static Face[] toFaces(com.syvoto.yfiles.layout.planar.Face[] faces) {
    Face[] result = new Face[faces.length];
    for (int i = 0; i < faces.length; i++) {
      result[i] = (Face) faces[i];
    }
    return result;
  }
}
