package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.IEdgeLabelModel;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.planar.Face;
import com.syvoto.yfiles.layout.planar.ISubdivisionHandler;
import com.syvoto.yfiles.layout.planar.PlanarInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * A port on a {@link Segment} of a channel, linked to other ports by the constraints of a
 * {@link ChannelMap}. As base of the label managers of clustered graphs it also holds their
 * state, the edge label lists, and hands the labels of a subdivided edge on to its pieces as
 * {@link LabelManager} does.
 */
class Port implements ISubdivisionHandler
{
  protected PlanarInformation planarInfo;
  protected LayoutGraph layoutGraph;
  protected IEdgeMap edgeLabels;
  protected INodeMap nodeMap;
  protected Object dataKey = LabelManager.edgeLabelRefKey;
  protected IEdgeLabelModel labelModel;
  protected EdgeLabelOrientationSupport orientationSupport;
  protected List allLabels = new ArrayList();
  protected int index;

  private Segment segment;

  Port()
  {
  }

  Port(Segment segment)
  {
    this.segment = segment;
  }

  public Segment getSegment()
  {
    return segment;
  }

  /**
   * Requires the segment of <code>to</code> to lie at least <code>distance</code> after the
   * segment of <code>from</code> in <code>map</code>. Ports without segment are not linked.
   */
  public static void link(ChannelMap map, Port from, Port to, int distance)
  {
    if (from.segment != null && to.segment != null && from.segment != to.segment)
    {
      map.addConstraint(from.segment, to.segment, distance);
    }
  }

  private LabelManager labelLists()
  {
    LabelManager manager = new LabelManager();
    manager.edgeLabels = edgeLabels;
    return manager;
  }

  @Override
  public void subdivide(Edge e, Edge[] subedges)
  {
    labelLists().distributeLabels(e, subedges);
  }

  @Override
  public void unsubdivide(Edge[] subedges, Edge e)
  {
    labelLists().unsubdivide(subedges, e);
  }

  @Override
  public void splitFace(Edge e, Face[] oldFaces, Face[] newFaces)
  {
  }

  @Override
  public void unsplitFace(Edge e, Face[] oldFaces, Face[] newFaces)
  {
  }
}
