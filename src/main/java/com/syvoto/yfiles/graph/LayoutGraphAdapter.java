package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IGraphInterface;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.IGraphLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ISelectionModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Presents an {@link IGraph} to the layout algorithms: its nodes and the edges between them form
 * the structure, and the node bounds, ports and bends form the layout. Layouts written through
 * the adapter change the adapted graph. End points of edges are given relative to the center of
 * their node. Labels take no part.
 */
public class LayoutGraphAdapter implements IGraphInterface, IGraphLayout
{
  private IGraph adaptedGraph;
  private ISelectionModel<IModelItem> selectionModel;
  private boolean copyingStyles;
  private boolean edgeToEdgeConnectionHandlingEnabled;

  /**
   * Creates an adapter without a graph; one must be set before use.
   */
  public LayoutGraphAdapter() {
  }

  /**
   * Creates an adapter for the given graph.
   */
  public LayoutGraphAdapter(IGraph graph) {
    this.adaptedGraph = graph;
  }

  public final IGraph getAdaptedGraph() {return this.adaptedGraph;}

  public final void setAdaptedGraph(IGraph value) {this.adaptedGraph = value;}

  /**
   * Gets the selection that layouts restricted to selected items read.
   */
  public final ISelectionModel<IModelItem> getSelectionModel() {return this.selectionModel;}

  public final void setSelectionModel(ISelectionModel<IModelItem> value) {this.selectionModel = value;}

  /**
   * Sets whether the styles are to be copied, for a layout that runs outside the thread of the
   * view.
   */
  public final void setCopyingStyles(boolean value) {this.copyingStyles = value;}

  /**
   * Gets whether edges that end at other edges take part; while it is off they are left out.
   */
  public final boolean isEdgeToEdgeConnectionHandlingEnabled() {return this.edgeToEdgeConnectionHandlingEnabled;}

  public Iterator nodeObjects() {
    return new ArrayList<INode>(this.adaptedGraph.getNodes()).iterator();
  }

  /**
   * Lists the edges between nodes; edges at ports of other edges are left out.
   */
  public Iterator edgeObjects() {
    List<IEdge> edges = new ArrayList<IEdge>();
    for (IEdge edge : this.adaptedGraph.getEdges()) {
      if (edge.getSourcePort().getOwner() instanceof INode && edge.getTargetPort().getOwner() instanceof INode) {
        edges.add(edge);
      }
    }
    return edges.iterator();
  }

  public Object getSource(Object edge) {
    return ((IEdge) edge).getSourcePort().getOwner();
  }

  public Object getTarget(Object edge) {
    return ((IEdge) edge).getTargetPort().getOwner();
  }

  /**
   * Answers the data that the mapper registry of the graph holds under the key; for a key without
   * a mapper the layout algorithms use their defaults.
   */
  public IDataProvider getDataProvider(Object dataKey) {
    IMapper<Object, Object> mapper = MapperRegistryExtensions.getObjectObjectMapper(this.adaptedGraph.getMapperRegistry(), dataKey);
    return mapper != null ? new MapperDataProvider(mapper) : null;
  }

  public INodeLayout getNodeLayout(Object node) {
    return new NodeLayout(this.adaptedGraph, (INode) node);
  }

  public IEdgeLayout getEdgeLayout(Object edge) {
    return new EdgeLayout(this.adaptedGraph, (IEdge) edge);
  }

  public INodeLabelLayout[] getNodeLabelLayout(Object node) {
    return new INodeLabelLayout[0];
  }

  public IEdgeLabelLayout[] getEdgeLabelLayout(Object edge) {
    return new IEdgeLabelLayout[0];
  }

  /**
   * Returns the box around the node bounds and the bends of the adapted graph, or the rectangle
   * (0, 0, -1, -1) for an empty graph.
   */
  public com.syvoto.yfiles.algorithms.Rectangle2D getBoundingBox() {
    com.syvoto.yfiles.algorithms.Rectangle2D box = null;
    for (INode node : this.adaptedGraph.getNodes()) {
      IRectangle layout = node.getLayout();
      box = addToBox(box, layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
    }
    for (IEdge edge : this.adaptedGraph.getEdges()) {
      for (int i = 0; i < edge.getBends().size(); i++) {
        IPoint location = edge.getBends().getItem(i).getLocation();
        box = addToBox(box, location.getX(), location.getY(), 0, 0);
      }
    }
    return box != null ? box : new com.syvoto.yfiles.algorithms.Rectangle2D(0, 0, -1, -1);
  }

  private static com.syvoto.yfiles.algorithms.Rectangle2D addToBox(com.syvoto.yfiles.algorithms.Rectangle2D box, double x, double y, double width, double height) {
    com.syvoto.yfiles.algorithms.Rectangle2D r = new com.syvoto.yfiles.algorithms.Rectangle2D(x, y, width, height);
    if (box != null) {
      r.add(box);
    }
    return r;
  }

  /**
   * Reads the bounds of a node and writes them through the graph.
   */
  private static final class NodeLayout implements INodeLayout
  {
    private final IGraph graph;
    private final INode node;

    NodeLayout(IGraph graph, INode node) {
      this.graph = graph;
      this.node = node;
    }

    public double getX() {return this.node.getLayout().getX();}

    public double getY() {return this.node.getLayout().getY();}

    public double getWidth() {return this.node.getLayout().getWidth();}

    public double getHeight() {return this.node.getLayout().getHeight();}

    public void setLocation(double x, double y) {
      this.graph.setBounds(this.node, new RectD(x, y, getWidth(), getHeight()));
    }

    public void setSize(double width, double height) {
      this.graph.setBounds(this.node, new RectD(getX(), getY(), width, height));
    }
  }

  /**
   * Reads the bends and the port locations of an edge, the latter relative to the center of the
   * port's node, and writes them through the graph.
   */
  private static final class EdgeLayout implements IEdgeLayout
  {
    private final IGraph graph;
    private final IEdge edge;

    EdgeLayout(IGraph graph, IEdge edge) {
      this.graph = graph;
      this.edge = edge;
    }

    public int pointCount() {
      return this.edge.getBends().size();
    }

    public YPoint getPoint(int index) {
      IPoint location = this.edge.getBends().getItem(index).getLocation();
      return new YPoint(location.getX(), location.getY());
    }

    public void setPoint(int index, double x, double y) {
      this.graph.setLocation(this.edge.getBends().getItem(index), new PointD(x, y));
    }

    public void addPoint(double x, double y) {
      this.graph.addBend(this.edge, -1, new PointD(x, y));
    }

    public void clearPoints() {
      for (int i = this.edge.getBends().size() - 1; i >= 0; i--) {
        this.graph.remove(this.edge.getBends().getItem(i));
      }
    }

    public YPoint getSourcePoint() {
      return getRelativeLocation(this.edge.getSourcePort());
    }

    public void setSourcePoint(YPoint point) {
      setRelativeLocation(this.edge.getSourcePort(), point);
    }

    public YPoint getTargetPoint() {
      return getRelativeLocation(this.edge.getTargetPort());
    }

    public void setTargetPoint(YPoint point) {
      setRelativeLocation(this.edge.getTargetPort(), point);
    }

    private static YPoint getRelativeLocation(IPort port) {
      IRectangle layout = ((INode) port.getOwner()).getLayout();
      IPoint location = port.getLocation();
      return new YPoint(location.getX() - (layout.getX() + layout.getWidth() * 0.5), location.getY() - (layout.getY() + layout.getHeight() * 0.5));
    }

    /**
     * Places the port at the point relative to its node's current center, through the model of the
     * port's current parameter.
     */
    private void setRelativeLocation(IPort port, YPoint point) {
      IRectangle layout = ((INode) port.getOwner()).getLayout();
      PointD location = new PointD(layout.getX() + layout.getWidth() * 0.5 + point.getX(), layout.getY() + layout.getHeight() * 0.5 + point.getY());
      this.graph.setLocationModelParameter(port, port.getLocationModelParameter().getModel().createParameter(port.getOwner(), location));
    }
  }
  /**
   * Reads the values of a mapper; a value of another kind than asked for reads as 0 or
   * <code>false</code>.
   */
  private static final class MapperDataProvider implements IDataProvider
  {
    private final IMapper<Object, Object> mapper;

    MapperDataProvider(IMapper<Object, Object> mapper) {
      this.mapper = mapper;
    }

    public Object get(Object dataHolder) {
      return this.mapper.getValue(dataHolder);
    }

    public int getInt(Object dataHolder) {
      Object value = this.mapper.getValue(dataHolder);
      return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(Object dataHolder) {
      Object value = this.mapper.getValue(dataHolder);
      return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    public boolean getBool(Object dataHolder) {
      Object value = this.mapper.getValue(dataHolder);
      return value instanceof Boolean && ((Boolean) value).booleanValue();
    }
  }
}
