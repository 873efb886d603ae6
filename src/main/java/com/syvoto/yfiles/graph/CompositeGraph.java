/*
 * Presents two graphs as one: the first is passed to the base wrapper, the second is kept here,
 * and composite collection models join the matching collections of both. Every mutating call asks
 * the inherited graph first whether it holds the item and sends the call there, otherwise to the
 * second graph. Edges can only be created or rewired within one graph, so a call that spans both
 * graphs throws. Event handlers are attached to the second graph in the constructor and detached
 * in dispose, after which the models are null.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.ExceptionHelper;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.model.ICollectionModel;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.CompositeCollectionModel2;

/**
 * An implementation of {@link IGraph} that is the composition of two graph instances.
 * <p>
 * This implementation forwards the methods to one of the two instances
 * it wraps:
 * <ul>
 *   <li>
 *     Modifications that take one of the items
 *     (i.e. {@link INode nodes}, {@link IEdge edges}, {@link ILabel labels}, {@link IPort ports}, {@link IBend bends})
 *     are forwarded to the wrapped graph instance that contains that item.
 *   </li>
 *   <li>
 *     The collection models and {@link #contains(IModelItem)} combine both instances.
 *   </li>
 * </ul>
 * </p>
 * <p>
 * The composite collection models are created in the constructor.
 * </p>
 */
public final class CompositeGraph extends AbstractGraphWrapper
{
  //initialized in constructor
  private IGraph secondGraph;
  /**
   * Composite views over the same kind of collection in both graphs; they are built in the
   * constructor and set to null in dispose.
   */
  private CompositeCollectionModel2<INode, INode, INode> nodes;
  private CompositeCollectionModel2<IEdge, IEdge, IEdge> edges;
  private CompositeCollectionModel2<ILabel, ILabel, ILabel> nodeLabels;
  private CompositeCollectionModel2<IBend, IBend, IBend> bendModel;
  private CompositeCollectionModel2<IPort, IPort, IPort> ports;
  private CompositeCollectionModel2<ILabel, ILabel, ILabel> edgeLabels;

  /**
   * Creates a new composite graph that wraps both wrapped graphs.
   */
  public CompositeGraph(IGraph graph1, IGraph graph2)
  {
    super(graph1);
    secondGraph = graph2;
    ((AbstractGraphWrapper)this).addEventHandlers(graph2);

    // Create models
    nodes = new CompositeCollectionModel2<INode, INode, INode>(INode.class, INode.class,
                                                               super.getNodes(), graph2.getNodes());
    edges = new CompositeCollectionModel2<IEdge, IEdge, IEdge>(IEdge.class, IEdge.class,
                                                               super.getEdges(), graph2.getEdges());
    ports = new CompositeCollectionModel2<IPort, IPort, IPort>(IPort.class, IPort.class,
                                                               super.getPorts(),
                                                               graph2.getPorts());
    bendModel = new CompositeCollectionModel2<IBend, IBend, IBend>(IBend.class, IBend.class,
                                                                   super.getBends(),
                                                                   graph2.getBends());
    nodeLabels = new CompositeCollectionModel2<ILabel, ILabel, ILabel>(ILabel.class, ILabel.class,
                                                                       super.getNodeLabels(),
                                                                       graph2.getNodeLabels());
    edgeLabels = new CompositeCollectionModel2<ILabel, ILabel, ILabel>(ILabel.class, ILabel.class,
                                                                       super.getEdgeLabels(),
                                                                       graph2.getEdgeLabels());

    // Combines all model items of both graphs and is returned by getCollectionModel.
    collectionModel = new CompositeCollectionModel2<IModelItem, IModelItem, IModelItem>(
        IModelItem.class, IModelItem.class, super.getCollectionModel(), graph2.getCollectionModel());
  }

  @Override
  public void dispose()
  {
    // The null check makes a second dispose call skip the cleanup; handlers are removed from the
    // second graph before the composite models are disposed, and super.dispose runs either way.
    if (this.secondGraph != null)
    {
      ((AbstractGraphWrapper)this).removeEventHandlers(this.secondGraph);

      this.nodes.dispose();
      this.nodes = null;
      this.edges.dispose();
      this.edges = null;
      this.bendModel.dispose();
      this.bendModel = null;
      this.nodeLabels.dispose();
      this.nodeLabels = null;
      this.edgeLabels.dispose();
      this.edgeLabels = null;
      this.ports.dispose();
      this.ports = null;
      this.collectionModel.dispose();

      // Once cleared, the model getters return null, so no other call should follow dispose.
      this.secondGraph = null;
    }
    super.dispose();
  }

  /**
   * Routes by the owner of the source port: if the first graph holds it, the target owner must be
   * there too; otherwise the second graph is checked the same way. For example, a source port on a
   * node of graph2 with a target port on graph1 throws from the second branch.
   */
  public IEdge createEdge(IPort sourcePort, IPort targetPort, IEdgeStyle style, Object tag)
  {
    if (graph.contains((IModelItem) sourcePort.getOwner()))
    {
      if (graph.contains((IModelItem) targetPort.getOwner()))
      {
        return graph.createEdge(sourcePort, targetPort, style, tag);
      }
      else
      {
        throw new IllegalArgumentException(
            "Source port and target port need to belong to same graph.");
      }
    }
    else
    {
      if (this.secondGraph.contains((IModelItem) sourcePort.getOwner()))
      {
        if (this.secondGraph.contains((IModelItem) targetPort.getOwner()))
        {
          return this.secondGraph.createEdge(sourcePort, targetPort, style, tag);
        }
        else
        {
          throw new IllegalArgumentException(
              "Source port and target port need to belong to same graph.");
        }
      }
    }
    // Reached only when neither graph contains the owner of the source port.
    throw ExceptionHelper.createIllegalArgumentException("Not in graph", "sourcePort");
  }

  /**
   * Same routing as the port overload, but keyed on the source node; nodes from different graphs
   * throw, and a source in neither graph throws "Not in graph".
   */
  public IEdge createEdge(INode source, INode target, IEdgeStyle style, Object tag)
  {
    if (graph.contains((IModelItem) source))
    {
      if (graph.contains((IModelItem) target))
      {
        return graph.createEdge(source, target, style, tag);
      }
      else
      {
        throw new IllegalArgumentException(
            "Source port and target port need to belong to same graph.");
      }
    }
    else
    {
      if (this.secondGraph.contains((IModelItem) source))
      {
        if (this.secondGraph.contains((IModelItem) target))
        {
          return this.secondGraph.createEdge(source, target, style, tag);
        }
        else
        {
          throw new IllegalArgumentException(
              "Source port and target port need to belong to same graph.");
        }
      }
    }
    throw ExceptionHelper.createIllegalArgumentException("Not in graph", "source");
  }

  public void setPorts(IEdge edge, IPort newSource, IPort newTarget)
  {
    // The edge and the owners of both new ports must lie in the same graph. If neither graph
    // contains the edge, the method returns without any change or exception.
    if (graph.contains((IModelItem) edge))
    {
      if (graph.contains((IModelItem) newSource.getOwner()) && graph.contains((IModelItem) newTarget.getOwner()))
      {
        graph.setPorts(edge, newSource, newTarget);
      }
      else
      {
        throw new IllegalArgumentException(
            "Ports do no belong to the same graph as the edge!");
      }
    }
    else
    {
      if (this.secondGraph.contains((IModelItem) edge))
      {
        if (this.secondGraph.contains((IModelItem) newSource.getOwner()) &&
            this.secondGraph.contains((IModelItem) newTarget.getOwner()))
        {
          this.secondGraph.setPorts(edge, newSource, newTarget);
        }
        else
        {
          throw new IllegalArgumentException(
              "Ports do no belong to the same graph as the edge!");
        }
      }
    }
  }

  public IListEnumerable<IEdge> edgesAtPort(IPort port, AdjacencyTypes adjacencyType)
  {
    // Any port whose owner the first graph does not contain goes to the second graph, which then
    // decides how to treat a port it does not hold either.
    return graph.contains((IModelItem) port.getOwner()) ? graph.edgesAt(port, adjacencyType) :
           this.secondGraph.edgesAt(port, adjacencyType);
  }

  public IListEnumerable<IEdge> edgesAtOwner(IPortOwner portOwner, AdjacencyTypes adjacencyType)
  {
    // Routes on the owner itself rather than on a port's owner, with the same fall-through to the
    // second graph.
    return graph.contains((IModelItem) portOwner) ? graph.edgesAt(portOwner, adjacencyType) :
           this.secondGraph.edgesAt(portOwner, adjacencyType);
  }

  public void setStyle(INode node, INodeStyle style)
  {
    // Like the other single-item setters and removals below, this asks only the first graph;
    // everything it does not contain, including items in neither graph, goes to the second graph.
    if (graph.contains((IModelItem) node))
    {
      graph.setStyle(node, style);
    }
    else
    {
      this.secondGraph.setStyle(node, style);
    }
  }

  public void setStyle(ILabel label, ILabelStyle style)
  {
    if (graph.contains((IModelItem) label))
    {
      graph.setStyle(label, style);
    }
    else
    {
      this.secondGraph.setStyle(label, style);
    }
  }

  public void setStyle(IEdge edge, IEdgeStyle style)
  {
    if (graph.contains((IModelItem) edge))
    {
      graph.setStyle(edge, style);
    }
    else
    {
      this.secondGraph.setStyle(edge, style);
    }
  }

  public void setStyle(IPort port, IPortStyle style)
  {
    if (graph.contains((IModelItem) port))
    {
      graph.setStyle(port, style);
    }
    else
    {
      this.secondGraph.setStyle(port, style);
    }
  }

  public IBend addBend(IEdge edge, int index, PointD location)
  {
    if (graph.contains((IModelItem) edge))
    {
      // Routing uses the edge; the bend index is passed through unchanged for the chosen graph to
      // interpret, and the location is passed as a clone, not as the caller's PointD.
      return graph.addBend(edge, index, location.clone());
    }
    else
    {
      return this.secondGraph.addBend(edge, index, location.clone());
    }
  }

  public ILabel addLabel(ILabeledItem owner, ILabelModelParameter parameter, ILabelStyle style,
                         String text, SizeD preferredSize, Object tag)
  {
    // Tests the owner, not a label, so the new label goes to whichever graph holds the labeled
    // item; preferredSize is passed as a clone.
    if (graph.contains(owner))
    {
      return graph.addLabel(owner, parameter, style, text, preferredSize.clone(), tag);
    }
    else
    {
      return this.secondGraph.addLabel(owner, parameter, style, text, preferredSize.clone(), tag);
    }
  }

  @Override
  public void setLabelText(ILabel label, String text)
  {
    // Routed by the label's own membership, so the text change reaches the graph that holds this
    // label.
    if (graph.contains((IModelItem) label))
    {
      graph.setLabelText(label, text);
    }
    else
    {
      this.secondGraph.setLabelText(label, text);
    }
  }

  public void setLocation(IBend bend, PointD location)
  {
    if (graph.contains((IModelItem) bend))
    {
      // A clone of location is passed on, as with the other geometry arguments.
      graph.setLocation(bend, location.clone());
    }
    else
    {
      this.secondGraph.setLocation(bend, location.clone());
    }
  }

  public void setPreferredSize(ILabel label, SizeD newSize)
  {
    if (graph.contains((IModelItem) label))
    {
      graph.setPreferredSize(label, newSize.clone());
    }
    else
    {
      this.secondGraph.setPreferredSize(label, newSize.clone());
    }
  }

  public void setLabelModelParameter(ILabel label, ILabelModelParameter layoutParameter)
  {
    if (graph.contains((IModelItem) label))
    {
      graph.setLabelModelParameter(label, layoutParameter);
    }
    else
    {
      this.secondGraph.setLabelModelParameter(label, layoutParameter);
    }
  }

  /**
   * Port location parameters are passed through as they are; only PointD, SizeD and RectD
   * arguments are cloned in this class.
   */
  public void setLocationModelParameter(IPort port, IPortLocationModelParameter locationParameter)
  {
    if (graph.contains((IModelItem) port))
    {
      graph.setLocationModelParameter(port, locationParameter);
    }
    else
    {
      this.secondGraph.setLocationModelParameter(port, locationParameter);
    }
  }

  public void setBounds(INode node, RectD newBounds)
  {
    if (graph.contains((IModelItem) node))
    {
      // The bounds are passed as a clone after the call has been routed by the node.
      graph.setBounds(node, newBounds.clone());
    }
    else
    {
      this.secondGraph.setBounds(node, newBounds.clone());
    }
  }

  public void remove(INode node)
  {
    // Removal goes to the graph that contains the node; anything removed along with it, such as
    // its edges, is up to that graph.
    if (graph.contains((IModelItem) node))
    {
      graph.remove(node);
    }
    else
    {
      this.secondGraph.remove(node);
    }
  }

  public void remove(IEdge edge)
  {
    if (graph.contains((IModelItem) edge))
    {
      graph.remove(edge);
    }
    else
    {
      this.secondGraph.remove(edge);
    }
  }

  public void remove(ILabel label)
  {
    if (graph.contains((IModelItem) label))
    {
      graph.remove(label);
    }
    else
    {
      this.secondGraph.remove(label);
    }
  }

  public void remove(IPort port)
  {
    if (graph.contains((IModelItem) port))
    {
      graph.remove(port);
    }
    else
    {
      this.secondGraph.remove(port);
    }
  }

  /**
   * Bends are routed by their own membership, not by that of their edge.
   */
  public void remove(IBend bend)
  {
    if (graph.contains((IModelItem) bend))
    {
      graph.remove(bend);
    }
    else
    {
      this.secondGraph.remove(bend);
    }
  }

  /**
   * Returns the composite node model built in the constructor, or null after dispose.
   */
  public ICollectionModel<INode> getNodesModel()
  {
    return this.nodes;
  }

  public ICollectionModel<IModelItem> getCollectionModel()
  {
    return this.collectionModel;
  }

  /**
   * Assigned once in the constructor and kept through dispose.
   */
  private final CompositeCollectionModel2<IModelItem, IModelItem, IModelItem> collectionModel;

  public ICollectionModel<IEdge> getEdgesModel()
  {
    return this.edges;
  }

  public ICollectionModel<ILabel> getEdgeLabelsModel()
  {
    return this.edgeLabels;
  }

  public ICollectionModel<ILabel> getNodeLabelsModel()
  {
    return this.nodeLabels;
  }

  public ICollectionModel<IPort> getPortsModel()
  {
    return this.ports;
  }

  public ICollectionModel<IBend> getBendsModel()
  {
    return this.bendModel;
  }

  public boolean contains(IModelItem item)
  {
    // True when either graph holds the item; the first graph is asked through the base class, and
    // the second is asked only when that returns false.
    return super.contains(item) || this.secondGraph.contains(item);
  }
}
