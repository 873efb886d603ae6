/*
 * A layout graph built as a copy of another graph and its layout, so that a layouter can work on
 * the copy and leave the original alone until commitLayoutToOriginalGraph writes the result back.
 * Every node, edge and label of the original gets its counterpart here, with the geometry it had
 * when the copy was made. Data providers of the original stay visible: asked for a key that was
 * neither registered nor removed on the copy, the copy hands out the original's provider,
 * translating its own nodes, edges and labels to the original ones.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IGraphInterface;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CopiedLayoutGraph extends DefaultLayoutGraph {
  private final IGraphInterface originalGraph;
  private final IGraphLayout originalLayout;
  private final Map<Object, Node> copiedNodes = new HashMap<Object, Node>();
  private final Map<Object, Edge> copiedEdges = new HashMap<Object, Edge>();
  private final Map<Object, Object> originals = new HashMap<Object, Object>();
  /**
   * The label layouts of the original for each copied label layout.
   */
  private final Map<Object, ILabelLayout> originalLabels = new HashMap<Object, ILabelLayout>();
  /**
   * Keys registered or removed on the copy itself; for them the original's providers are not
   * looked at.
   */
  private final Set<Object> ownKeys = new HashSet<Object>();

  public CopiedLayoutGraph(LayoutGraph graph) {
    this(graph, graph);
  }

  public CopiedLayoutGraph(IGraphInterface graph, IGraphLayout layout) {
    this.originalGraph = graph;
    this.originalLayout = layout;
    for (Iterator it = graph.nodeObjects(); it.hasNext(); ) {
      Object original = it.next();
      Node copy = createNode();
      copiedNodes.put(original, copy);
      originals.put(copy, original);
      INodeLayout nl = layout.getNodeLayout(original);
      INodeLayout copyLayout = getLayout(copy);
      copyLayout.setSize(nl.getWidth(), nl.getHeight());
      copyLayout.setLocation(nl.getX(), nl.getY());
      INodeLabelLayout[] labels = layout.getNodeLabelLayout(original);
      if (labels != null) {
        INodeLabelLayout[] copies = new INodeLabelLayout[labels.length];
        for (int i = 0; i < labels.length; i++) {
          NodeLabelLayoutImpl label = new NodeLabelLayoutImpl();
          label.setLabelModel(labels[i].getLabelModel());
          label.setOrientedBox(labels[i].getOrientedBox());
          label.setModelParameter(labels[i].getModelParameter());
          copies[i] = label;
          originalLabels.put(label, labels[i]);
        }
        setLabelLayout(copy, copies);
      }
    }
    for (Iterator it = graph.edgeObjects(); it.hasNext(); ) {
      Object original = it.next();
      Edge copy = createEdge(copiedNodes.get(graph.getSource(original)),
          copiedNodes.get(graph.getTarget(original)));
      copiedEdges.put(original, copy);
      originals.put(copy, original);
      IEdgeLayout el = layout.getEdgeLayout(original);
      IEdgeLayout copyLayout = getLayout(copy);
      copyLayout.setSourcePoint(el.getSourcePoint());
      copyLayout.setTargetPoint(el.getTargetPoint());
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint p = el.getPoint(i);
        copyLayout.addPoint(p.getX(), p.getY());
      }
      IEdgeLabelLayout[] labels = layout.getEdgeLabelLayout(original);
      if (labels != null) {
        IEdgeLabelLayout[] copies = new IEdgeLabelLayout[labels.length];
        for (int i = 0; i < labels.length; i++) {
          EdgeLabelLayoutImpl label = new EdgeLabelLayoutImpl();
          label.setEdgeLabelModel(labels[i].getLabelModel());
          label.setOrientedBox(labels[i].getOrientedBox());
          label.setModelParameter(labels[i].getModelParameter());
          label.setPreferredPlacementDescriptor(labels[i].getPreferredPlacementDescriptor());
          copies[i] = label;
          originalLabels.put(label, labels[i]);
        }
        setLabelLayout(copy, copies);
      }
    }
  }

  public IGraphInterface getOriginalGraph() {
    return originalGraph;
  }

  public IGraphLayout getOriginalLayout() {
    return originalLayout;
  }

  /**
   * Returns the copy of the given node of the original graph, or null.
   */
  public Node getCopiedNode(Object originalNode) {
    return copiedNodes.get(originalNode);
  }

  public Object getOriginalEdge(Edge copy) {
    return originals.get(copy);
  }

  /**
   * Returns the node of the original graph that the given node copies, or null.
   */
  public Object getOriginalNode(Node copy) {
    return originals.get(copy);
  }

  @Override
  public void addDataProvider(Object providerKey, IDataProvider data) {
    super.addDataProvider(providerKey, data);
    ownKeys.add(providerKey);
  }

  @Override
  public void removeDataProvider(Object providerKey) {
    super.removeDataProvider(providerKey);
    ownKeys.add(providerKey);
  }

  @Override
  public IDataProvider getDataProvider(Object providerKey) {
    if (ownKeys.contains(providerKey)) {
      return super.getDataProvider(providerKey);
    }
    final IDataProvider original = originalGraph.getDataProvider(providerKey);
    if (original == null) {
      return null;
    }
    return new IDataProvider() {
      public Object get(Object dataHolder) {
        return original.get(toOriginal(dataHolder));
      }

      public int getInt(Object dataHolder) {
        return original.getInt(toOriginal(dataHolder));
      }

      public double getDouble(Object dataHolder) {
        return original.getDouble(toOriginal(dataHolder));
      }

      public boolean getBool(Object dataHolder) {
        return original.getBool(toOriginal(dataHolder));
      }
    };
  }

  /**
   * Maps a node, edge or label layout of this graph to its original; anything else is passed on
   * as it is.
   */
  private Object toOriginal(Object item) {
    Object original = originals.get(item);
    if (original == null) {
      original = originalLabels.get(item);
    }
    return original == null ? item : original;
  }

  /**
   * Returns a view of this graph's layout addressed by the nodes and edges of the original graph.
   */
  public IGraphLayout getLayoutForOriginalGraph() {
    return new IGraphLayout() {
      public INodeLayout getNodeLayout(Object node) {
        return getLayout(copiedNodes.get(node));
      }

      public IEdgeLayout getEdgeLayout(Object edge) {
        return getLayout(copiedEdges.get(edge));
      }

      public INodeLabelLayout[] getNodeLabelLayout(Object node) {
        return getLabelLayout(copiedNodes.get(node));
      }

      public IEdgeLabelLayout[] getEdgeLabelLayout(Object edge) {
        return getLabelLayout(copiedEdges.get(edge));
      }

      public Rectangle2D getBoundingBox() {
        return CopiedLayoutGraph.this.getBoundingBox();
      }
    };
  }

  /**
   * Writes the geometry of this graph back into the layout of the original graph: node boxes,
   * ports, bends and label model parameters. Originals whose copies were removed from this graph
   * keep their layout.
   */
  public void commitLayoutToOriginalGraph() {
    for (INodeCursor nc = getNodeCursor(); nc.ok(); nc.next()) {
      Node copy = nc.node();
      Object original = originals.get(copy);
      if (original == null) {
        continue;
      }
      INodeLayout layout = getLayout(copy);
      INodeLayout target = originalLayout.getNodeLayout(original);
      target.setSize(layout.getWidth(), layout.getHeight());
      target.setLocation(layout.getX(), layout.getY());
      commitLabels(getLabelLayout(copy));
    }
    for (IEdgeCursor ec = getEdgeCursor(); ec.ok(); ec.next()) {
      Edge copy = ec.edge();
      Object original = originals.get(copy);
      if (original == null) {
        continue;
      }
      IEdgeLayout layout = getLayout(copy);
      IEdgeLayout target = originalLayout.getEdgeLayout(original);
      target.setSourcePoint(layout.getSourcePoint());
      target.setTargetPoint(layout.getTargetPoint());
      target.clearPoints();
      for (int i = 0; i < layout.pointCount(); i++) {
        YPoint p = layout.getPoint(i);
        target.addPoint(p.getX(), p.getY());
      }
      commitLabels(getLabelLayout(copy));
    }
  }

  private void commitLabels(ILabelLayout[] labels) {
    for (int i = 0; i < labels.length; i++) {
      ILabelLayout original = originalLabels.get(labels[i]);
      if (original != null) {
        original.setModelParameter(labels[i].getModelParameter());
      }
    }
  }
}
