/*
 * Base for tree node placers: a layout passes node shapes, subtree shapes and the graph to the
 * public placeSubtree, which stores them in fields and then calls the abstract per-root
 * placeSubtree. Subclasses read that stored state through getSubtreeShape and getNodeShape.
 * determineChildConnectors asks the subclass for each child's connector direction and writes it
 * into the given map. Clones are shallow copies made by Object.clone.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.utils.ICloneable;

public abstract class AbstractNodePlacer
  implements INodePlacer, ICloneable, Cloneable
{
  /**
   * Only the public placement overloads assign these, so getSubtreeShape and getNodeShape need one
   * of those calls first.
   */
  private IDataProvider subtreeShapes;
  private IDataProvider nodeShapes;
  /**
   * Shared with subclasses, which read it inside determineChildConnector and placeSubtree.
   */
  protected LayoutGraph graph;

  public IProcessor createProcessor(TreeLayout treeLayout, LayoutGraph graph, Node root)
  {
    // No processor is supplied by default; subclasses can override this to return one.
    return null;
  }

  protected TreeLayout.SubtreeShape getSubtreeShape(Node node)
  {
    return (TreeLayout.SubtreeShape)this.subtreeShapes.get(node);
  }

  protected TreeLayout.SubtreeShape getNodeShape(Node node)
  {
    return (TreeLayout.SubtreeShape)this.nodeShapes.get(node);
  }

  public void determineChildConnectors(Node node, IDataMap childConnectorDirectionMap)
  {
    // Read once before the loop, so a change during the loop has no effect on this pass.
    int flowFlag = AbstractRotatableNodePlacer.flowFlag;
    // Set so that determineChildConnector can reach the graph.
    this.graph = ((LayoutGraph)node.getGraph());
    try {
      for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        Node child = e.target();
        // The direction value is cast to byte, so only values from -128 to 127 are stored
        // unchanged.
        childConnectorDirectionMap.setInt(child, (byte)determineChildConnector(child).value());
        // a set flag leaves without clearing the graph reference
        if (flowFlag != 0)
          return;
      }
    }
    catch (Throwable ex) {
      // The graph is cleared on failure as well, then the same exception is rethrown.
      this.graph = null;
      throw ex;
    }
    this.graph = null;
  }

  protected abstract ParentConnectorDirection determineChildConnector(Node paramNode);

  protected abstract TreeLayout.SubtreeShape placeSubtree(Node paramNode, ParentConnectorDirection paramParentConnectorDirection);

  public TreeLayout.SubtreeShape placeSubtree(IDataProvider _nodeShapes, IDataProvider _subtreeShapes, LayoutGraph _graph, Node rootOfSubtree, ParentConnectorDirection parentConnectorDirection)
  {
    // The state is stored before delegating because the subclass reads it through the getters.
    this.subtreeShapes = _subtreeShapes;
    this.nodeShapes = _nodeShapes;
    this.graph = _graph;
    return placeSubtree(rootOfSubtree, parentConnectorDirection);
  }

  /**
   * The placement as the {@link GenericTreeLayouter} calls it: sets the same state and runs
   * {@link #placeSubtreeShape(Node, ParentConnectorDirection)}.
   */
  public GenericTreeLayouter.SubtreeShape placeGenericSubtree(IDataProvider _nodeShapes, IDataProvider _subtreeShapes, LayoutGraph _graph, Node rootOfSubtree, ParentConnectorDirection parentConnectorDirection)
  {
    this.subtreeShapes = _subtreeShapes;
    this.nodeShapes = _nodeShapes;
    this.graph = _graph;
    return placeSubtreeShape(rootOfSubtree, parentConnectorDirection);
  }

  /**
   * The placement hook of the older layouter; by default {@link #placeSubtree(Node, ParentConnectorDirection)}.
   */
  protected GenericTreeLayouter.SubtreeShape placeSubtreeShape(Node rootOfSubtree, ParentConnectorDirection parentConnectorDirection)
  {
    return placeSubtree(rootOfSubtree, parentConnectorDirection);
  }

  public AbstractNodePlacer clone() {
    try {
      return (AbstractNodePlacer)super.clone();
    } catch (CloneNotSupportedException e) {
    }
    // Unreachable in practice, since the class implements Cloneable.
    throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
  }
}
