/*
 * Pulls the end points of edge paths back onto their node's box when they lie outside it. For
 * every node, each incident edge is checked at the path end belonging to that node: the first
 * point if the node is the source, the last if it is the target. Points already inside or on the
 * border are left as they are. Otherwise the point is clamped into the node's rectangle and the
 * path is written back with setPath. There is no core algorithm, so the stage acts on the graph
 * directly.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Snaps port locations on paths to the border of their owner node.
 * It only changes port locations that are actually outside of node bounds.
 *
 */
public class SnapOuterPortsToNodeBorderStage extends AbstractLayoutStage
{
  public SnapOuterPortsToNodeBorderStage() {
        super((ILayoutAlgorithm) null);
    }
  

  /**
   * Each edge is visited once from its source node and once from its target node, and each visit
   * touches only that node's end of the path.
   */
  @Override
  public void applyLayout(LayoutGraph graph) {
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node n = nc.node();
        for (IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          final YList path = graph.getPathList(e);
            if (e.source() == n) {
              ListCell portCell = path.getCell(0);
              YPoint portlocation = (YPoint) portCell.getInfo();
              final INodeLayout firstNodeLayout = graph.getNodeLayout(n);
              double pl = portlocation.getX();
              double pr = portlocation.getY();
              double nl = firstNodeLayout.getX();
              double nr = firstNodeLayout.getY();
              // The inside test includes the border, so a point exactly on the node's edge is not
              // moved.
              if (!(pr >= nr && pr <= nr + firstNodeLayout.getHeight() && pl >= nl && pl <= nl + firstNodeLayout.getWidth())) {
                snapToBorder(firstNodeLayout, portCell);
              }
            }
            // Not an else branch: for a self-loop both the first and the last point are checked in
            // the same visit.
            if (e.target() == n) {
              ListCell portCell = path.getCell(path.size() - 1);
              YPoint portlocation = (YPoint) portCell.getInfo();
              final INodeLayout lastNodeLayout = graph.getNodeLayout(n);
              double pl = portlocation.getX();
              double pr = portlocation.getY();
              double nl = lastNodeLayout.getX();
              double nr = lastNodeLayout.getY();
              if (!(pr >= nr && pr <= nr + lastNodeLayout.getHeight() && pl >= nl && pl <= nl + lastNodeLayout.getWidth())) {
                snapToBorder(lastNodeLayout, portCell);
              }
            }
            // The cells of path were changed in place by snapToBorder, and setPath stores the
            // changed list as the edge's path.
            graph.setPath( e,path );
          }
    }
  }

  /**
   * Clamps each coordinate separately into the node rectangle, building each new point from the
   * latest one so the fixes add up. For a node at (0,0) of size 30x20, the point (40,-5) becomes
   * (40,0) and then (30,0), a corner.
   */
  private void snapToBorder(INodeLayout firstNodeLayout, ListCell portCell) {

    YPoint portlocation = (YPoint) portCell.getInfo();
    double nl = firstNodeLayout.getX();
    double nr = firstNodeLayout.getY();
    double pl = portlocation.getX();
    double pr = portlocation.getY();

    if (pr < nr) {
      portlocation = new YPoint(portlocation.x, nr);
      portCell.setInfo(portlocation);
    }
    if (pl < nl) {
      portlocation = new YPoint(nl, portlocation.y);
      portCell.setInfo(portlocation);
    }
    if (pr > nr + firstNodeLayout.getHeight()) {
      portlocation = new YPoint(portlocation.x, nr + firstNodeLayout.getHeight());
      portCell.setInfo(portlocation);
    }
    if (pl > nl + firstNodeLayout.getWidth()) {
      portlocation = new YPoint(nl + firstNodeLayout.getWidth(), portlocation.y);
      portCell.setInfo(portlocation);
    }
  }
}
