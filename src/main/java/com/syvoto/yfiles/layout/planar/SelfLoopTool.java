/*
 * Hides every self-loop of the graph behind a PlanarInformation, then puts each one back into the
 * embedding. hideSelfLoops must run before reinsertSelfLoops, which walks the recorded loops and
 * updates the PlanarInformation faces after each loop.
 */
package com.syvoto.yfiles.layout.planar;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;

@Internal
@Deprecated
public class SelfLoopTool {
  private EdgeList hiddenLoops;
  private PlanarInformation planarInfo;

  public SelfLoopTool(PlanarInformation planarInfo) {
    hiddenLoops = new EdgeList();
    this.planarInfo = planarInfo;
  }

  public void hideSelfLoops() {
    Graph graph = planarInfo.getGraph();

    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      if (ec.edge().isSelfLoop()) {
        hiddenLoops.push(ec.edge());
        graph.hide(ec.edge());
      }
      ec.next();
    }
  }

  public void reinsertSelfLoops() {
    Graph graph = planarInfo.getGraph();
    Edge insert, faceTest;
    IEdgeCursor ec = hiddenLoops.edges();
    while (ec.ok()) {
      IEdgeCursor outEdges = null;
      insert = ec.edge();
      // A node without visible edges has no face to split, so the loop gets a reverse edge, faces
      // are recomputed and the first face becomes the outer face.
      if (insert.source().degree() == 0) {
        graph.unhide(insert);
        planarInfo.createReverse(insert);
        planarInfo.calcFaces();
        planarInfo.setOuterFace(planarInfo.faces().getFace());
      } else {
        faceTest = null;
        outEdges = insert.source().getOutEdgeCursor();
        // faceTest starts as the first out edge; any out edge whose face has a single edge
        // replaces it, and the last such edge wins.
        while (outEdges.ok()) {
          if (faceTest == null) {
            faceTest = outEdges.edge();
          }

          // prefer an edge whose face consists of that edge only
          if (planarInfo.faceOf(outEdges.edge()).edges().size() == 1) {
          
              faceTest = outEdges.edge();
          }
          outEdges.next();
        }
        graph.unhide(insert);
        // Puts the loop into the face of faceTest, then recomputes the ordering.
        planarInfo.splitFaceWithSelfLoop(faceTest, insert);
        planarInfo.calcOrdering();
      }
      ec.next();
    }
  }
}
