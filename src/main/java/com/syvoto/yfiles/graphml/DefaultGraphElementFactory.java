/*
 * Builds nodes, edges, labels and ports while GraphML is parsed. Each element is filled from the
 * CreationProperties found through the parse context's lookup, and the graph's defaults are used
 * for any value that is absent or of the wrong type. createNode and createEdge read style, tag and
 * labels (plus layout or bends) from those properties, create the element, and then pass the
 * collected labels to addLabels. addLabels resolves placeholder parameters, styles, tags and sizes
 * before adding each label. addPort follows the same lookup-then-default pattern for the location
 * parameter and style, and the factory keeps no state between calls.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.markup.common.UnspecifiedLabelStyle;

/**
 * An implementation for {@link com.syvoto.yfiles.graphml.IGraphElementFactory}.
 */
class DefaultGraphElementFactory implements IGraphElementFactory {
  /**
   * {@inheritDoc}
   */
  @Override
  public INode createNode(IParseContext pc) {
    Object tag = null;
    IGraph graph = pc.getGraph();
    RectD layout = null;
    INodeStyle style = null;
    Iterable<ILabel> labels = null;

    // Without CreationProperties in the context every value below stays null and all graph
    // defaults apply.
    CreationProperties props = LookupExtensions.lookup(CreationProperties.class, pc);
    if (props != null) {
      Object obj = props.getValue("CreationProperties.Layout");
      // A layout value of any other type is ignored rather than cast, so the default layout is
      // used instead.
      if (obj instanceof RectD) {
        layout = (RectD) obj;
      }
      obj = props.getValue("CreationProperties.Style");
      style = obj instanceof INodeStyle ? (INodeStyle) obj : null;
      tag = props.getValue("CreationProperties.Tag");
      obj = props.getValue("CreationProperties.Labels");
      // The Iterable is taken unchecked, so addLabels requires its non-null elements to be ILabel
      // instances.
      labels = obj instanceof Iterable ? (Iterable) obj : null;
    }

    // The object-stack item at index 2 becomes the enclosing node only when it is an INode. For
    // example, a stack of size 2, or a non-node at index 2, yields a top-level node with a null
    // parent.
    INode parent = pc.getObjectStack().size() > 2 &&
        pc.getObjectStack().getItem(2) instanceof INode ?
        (INode) pc.getObjectStack().getItem(2) :
        null;

    INode result;
    // Boolean.TRUE.equals treats a missing or non-Boolean IsGroupNode value as false, so only an
    // explicit true takes the group path with group defaults.
    if (props != null && Boolean.TRUE.equals(props.getValue("CreationProperties.IsGroupNode"))) {
      if (style == null) {
        style = GroupedGraphExtensions.createDefaultGroupNodeStyle(graph);
      }
      if (layout == null) {
        layout = GroupedGraphExtensions.getDefaultGroupNodeLayout(graph);
      }
      result = graph.createGroupNode(parent, layout, style, tag);
      addLabels(graph, result, labels);
      return result;
    }

    if (style == null) {
      style = GraphExtensions.createDefaultNodeStyle(graph);
    }
    if (layout == null) {
      // Non-group fallback: a box anchored at the origin with the graph's default node size.
      layout = new RectD(PointD.ORIGIN, graph.getNodeDefaults().getSize());
    }
    result = graph.createNode(parent, layout, style, tag);
    addLabels(graph, result, labels);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IEdge createEdge(IParseContext pc, INode sourceNode, IPort sourcePort, INode targetNode, IPort targetPort) {
    IEdgeStyle style = null;
    IGraph graph = pc.getGraph();
    Object tag = null;
    Iterable<IBend> bends = null;
    Iterable<ILabel> labels = null;

    CreationProperties props = LookupExtensions.lookup(CreationProperties.class, pc);
    if (props != null) {
      Object obj = props.getValue("CreationProperties.Style");
      style = obj instanceof IEdgeStyle ? (IEdgeStyle) obj : null;
      tag = props.getValue("CreationProperties.Tag");
      obj = props.getValue("CreationProperties.Bends");
      bends = obj instanceof Iterable ? (Iterable) obj : null;
      obj = props.getValue("CreationProperties.Labels");
      labels = obj instanceof Iterable ? (Iterable) obj : null;
    }

    if (style == null) {
      style = graph.getEdgeDefaults().getStyleInstance();
    }

    IEdge edge;
    // Ports are used only when both are given; if either is null the edge is connected to the two
    // nodes instead.
    if (sourcePort != null && targetPort != null) {
      edge = graph.createEdge(sourcePort, targetPort, style, tag);
    } else {
      edge = graph.createEdge(sourceNode, targetNode, style, tag);
    }


    if (bends != null) {
      // Each parsed bend is recreated on the new edge in iteration order, at its location and with
      // its tag carried over.
      for (IBend bend : bends) {
        IBend newBend = graph.addBend(edge, PointExtensions.toPointD(bend.getLocation()), -1);
        newBend.setTag(bend.getTag());
      }
    }
    addLabels(graph, edge, labels);

    return edge;
  }

  /**
   * Adds labels from the label creation properties to the label owner.
   */
  private void addLabels(IGraph graph, ILabelOwner labelOwner, Iterable<ILabel> labels) {
    // A null label collection adds nothing, and null entries inside it are skipped.
    if (labels != null) {
      for (ILabel label : labels) {
        if (label == null) {
          continue;
        }

        SizeD preferredSize = label.getPreferredSize();
        ILabelModelParameter freeLabelModel;

        // Reference comparison against the shared placeholder parameter detects labels whose
        // layout parameter was not given. Those labels get the graph's default parameter for this
        // owner.
        if (label.getLayoutParameter() == (ILabelModelParameter) UnspecifiedLabelStyle.UNSPECIFIED_PARAMETER) {
          freeLabelModel = GraphExtensions.createDefaultLabelLayoutParameter(graph, labelOwner);
        } else {
          freeLabelModel = label.getLayoutParameter();
        }

        Object tag = null;
        // NotSetObject.INSTANCE marks an absent tag and becomes null here, so the marker itself
        // never ends up as the label's tag.
        if (label.getTag() != NotSetObject.INSTANCE) {
          tag = label.getTag();
        }

        ILabelStyle style = label.getStyle() == UnspecifiedLabelStyle.INSTANCE ?
                            GraphExtensions.createDefaultLabelStyle(graph, labelOwner) :
                            label.getStyle();

        // The size is measured only after parameter, style and tag are resolved, because all three
        // feed the calculation. A non-empty parsed size is kept as it is.
        if (preferredSize.isEmpty()) {
          preferredSize = GraphExtensions.calculateLabelPreferredSize(graph, labelOwner, label.getText(), freeLabelModel, style, tag);
        }

       graph.addLabel(labelOwner, label.getText(), freeLabelModel, style, preferredSize, tag);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IPort addPort(IParseContext pc, IPortOwner owner) {
    IGraph graph = pc.getGraph();

    IPortLocationModelParameter model = null;
    IPortStyle style = null;
    Object tag = null;

    CreationProperties props = LookupExtensions.lookup(CreationProperties.class, pc);
    if (props != null) {
      Object obj = props.getValue("CreationProperties.Style");
      style = obj instanceof IPortStyle ? (IPortStyle) obj : null;
      obj = props.getValue("CreationProperties.PortLocationModelParameter");
      model = obj instanceof IPortLocationModelParameter ? (IPortLocationModelParameter) obj : null;
      tag = props.getValue("CreationProperties.Tag");
    }
    if (model == null) {
      // The cast selects the overload that takes a PointD, requesting the default parameter
      // without a given location.
      model = GraphExtensions.createDefaultPortLocationParameter(graph, owner, (PointD) null);
    }
    if (style == null) {
      style = GraphExtensions.createDefaultPortStyle(graph, owner);
    }
    IPort result = graph.addPort(owner, model, style, tag);
    return result;
  }
}
