/*
 * A QuasiOrthogonalShape whose edge tuples are EQOSEdgeTupel objects carrying a Kandinsky-bend
 * flag, and whose nodes can be marked with a node state of their own. The casts in
 * isKandinskyBend2 and setKandinskyBend2 hold only for tuples produced by createEdgeTupel.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.Node;

/**
 * Augmented quasi orthogonal shape which allows to specify Kandinsky bends. 
 */
class ExtendedQOS extends QuasiOrthogonalShape
{
  /**
   * State value that marks an extended node.
   */
  private static final int EXTENDED_NODE_STATE = 3;
  
  public ExtendedQOS(Graph graph)
  {
    super(graph);
  }
  
  public boolean isKandinskyBend2(Edge myEdge) {
    EQOSEdgeTupel myTuple = (EQOSEdgeTupel)getEdgeTupel(myEdge);
    return myTuple.isKandinskyBend();
  }

  /**
   * Only sets the flag to true; clearing it requires the tuple's own setter.
   */
  public void setKandinskyBend2(Edge myEdge) {
    EQOSEdgeTupel myTuple = (EQOSEdgeTupel)getEdgeTupel(myEdge);
    myTuple.setKandinskyBend(true);
  }

  @Override
  protected EdgeTupel createEdgeTupel()
  {
    return new EQOSEdgeTupel(this);
  }
  
  public boolean isExtendedNode(Node myNode)
  {
    // Compares the exact state, so a node later given any other state no longer counts as
    // extended.
    return getNodeState(myNode) == EXTENDED_NODE_STATE;
  }
  
  public void setExtendedNode(Node myNode)
  {
    setNodeState(myNode, EXTENDED_NODE_STATE);
  }

  /**
   * Edge tuple that adds the Kandinsky-bend flag and keeps a reference to its owning shape.
   */
  public static class EQOSEdgeTupel extends EdgeTupel
  {

    private boolean kandinskyBend;
    private final ExtendedQOS owner;

    public boolean isKandinskyBend()
    {
      return kandinskyBend;
    }

    public void setKandinskyBend(boolean kandinskyBend)
    {
      this.kandinskyBend = kandinskyBend;
    }

    EQOSEdgeTupel(ExtendedQOS hierarchicalQuasiOrthogonalShape)
    {
      super(hierarchicalQuasiOrthogonalShape);
      owner = hierarchicalQuasiOrthogonalShape;
    }
  }

}
