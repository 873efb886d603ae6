package com.syvoto.yfiles.animation;

import com.syvoto.util.Bridge;
import com.syvoto.util.SingletonCollection;
import com.syvoto.yfiles.common.drawing.VoidNodeStyle;
import com.syvoto.yfiles.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.BendList;
import com.syvoto.yfiles.graph.HierarchyExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IGroupedGraph;
import com.syvoto.yfiles.graph.IHierarchy;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.SimpleBend;
import com.syvoto.yfiles.graph.SimpleEdge;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.model.IMapper;
import com.syvoto.yfiles.support.HashSet;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javafx.util.Duration;

/**
 * Animates the transition between the current state of the graph and a target layout.
 * <p>
 * After calling {@link #initialize()}, the transition is applied to the graph by successively calling
 * {@link #animate(double)}. Node, edge and port, node label and edge label animations are kept in separate
 * composite animations.
 * </p>
 */
public class LayoutMorpher implements IAnimation {

  private CompositeAnimation nodeAnimation;
  private CompositeAnimation edgePortAnimation;
  private CompositeAnimation nodeLabelAnimation;
  private CompositeAnimation edgeLabelAnimation;
  private final IGraph graph;
  private IMapper<INode, IRectangle> nodeBounds;
  private IMapper<IEdge, IPoint[]> edgeBends;
  private IMapper<IPort, IPortLocationModelParameter> portLocations;
  private IMapper<ILabel, ILabelModelParameter> edgeLabelParameters;
  private IMapper<ILabel, ILabelModelParameter> nodeLabelParameters;
  private boolean autoAdjustGroupBounds;
  private final Duration duration;

  /**
   * Initializes a new instance of {@link LayoutMorpher}.
   * @param g The graph to morph the layout of.
   * @param duration The preferred duration of this animation, also passed to all child animations.
   */
  private LayoutMorpher(IGraph g, Duration duration) {
    this.duration = duration;
    this.graph = g;
    this.nodeAnimation = new CompositeAnimation();
    this.edgePortAnimation = new CompositeAnimation();
    this.nodeLabelAnimation = new CompositeAnimation();
    this.edgeLabelAnimation = new CompositeAnimation();
  }

  /**
   * Creates an instance of {@link LayoutMorpher} with the given parameters.
   * @param g The graph to morph the layout of.
   * @param nodeLayouts Maps {@link INode nodes} to their respective target layout {@link IRectangle bounds}.
   * @param edgePaths Maps {@link IEdge edges} to their respective target paths.
   * @param portLocations Maps {@link IPort ports} to their respective target location parameters.
   * @param nodeLabelParameters Maps node labels to their respective target {@link ILabelModelParameter}s.
   * @param edgeLabelParameters Maps edge labels to their respective target {@link ILabelModelParameter}s.
   * @param duration The preferred duration of this animation, also passed to all child animations.
   */
  public LayoutMorpher(IGraph g,
                       IMapper<INode, IRectangle> nodeLayouts,
                       IMapper<IEdge, IPoint[]> edgePaths,
                       IMapper<IPort, IPortLocationModelParameter> portLocations,
                       IMapper<ILabel, ILabelModelParameter> nodeLabelParameters,
                       IMapper<ILabel, ILabelModelParameter> edgeLabelParameters,
                       Duration duration) {
    this(g, duration);
    this.nodeBounds = nodeLayouts;
    this.edgeBends = edgePaths;
    this.portLocations = portLocations;
    this.edgeLabelParameters = edgeLabelParameters;
    this.nodeLabelParameters = nodeLabelParameters;
  }

  /**
   * Initializes the animation based on the current state of the graph and the target layouts.
   */
  @Override
  public void initialize() {
    // Automatic group bound adjustment is switched off during the morph so that group nodes don't
    // resize themselves while their children move. The previous setting is stored and restored in
    // cleanup().
    IGroupedGraph groupedGraph = graph.lookup(IGroupedGraph.class);
    if (groupedGraph != null) {
      autoAdjustGroupBounds = groupedGraph.isAutoAdjustingGroupNodeBoundsEnabled();
      groupedGraph.setAutoAdjustingGroupNodeBoundsEnabled(false);
    }
    // Nodes are animated first, then edges and ports, then labels; all are built from the state
    // before any animation step runs.
    createNodeAnimations();
    createEdgeAndPortAnimations();
    createLabelAnimations();
  }

  @Override
  public void animate(double animationTime) {
    // All four composites receive the same animation time, so nodes, edges, ports and labels move
    // in step.
    nodeAnimation.animate(animationTime);
    edgePortAnimation.animate(animationTime);
    nodeLabelAnimation.animate(animationTime);
    edgeLabelAnimation.animate(animationTime);
  }

  @Override
  public void cleanup() {
    nodeAnimation.cleanup();
    edgePortAnimation.cleanup();
    nodeLabelAnimation.cleanup();
    edgeLabelAnimation.cleanup();
    // Fresh composites are created so a later initialize() starts with no stale children.
    this.nodeAnimation = new CompositeAnimation();
    this.edgePortAnimation = new CompositeAnimation();
    this.nodeLabelAnimation = new CompositeAnimation();
    this.edgeLabelAnimation = new CompositeAnimation();
    IGroupedGraph groupedGraph = graph.lookup(IGroupedGraph.class);
    if (groupedGraph != null) {
      groupedGraph.setAutoAdjustingGroupNodeBoundsEnabled(autoAdjustGroupBounds);
    }
  }

  /**
   * Returns the duration that this animation should have if not otherwise specified.
   */
  @Override
  public final Duration getPreferredDuration() {
    return duration;
  }

  /**
   * Creates an {@link EdgeAnimation} for each edge and a {@link PortAnimation} for each port that has a target
   * in the corresponding mapper.
   */
  private final void createEdgeAndPortAnimations() {
    if (edgeBends != null) {
      for (IEdge edge : graph.getEdges()) {
        IPoint[] path = edgeBends.getItem(edge);
        IPort sourcePort = edge.getSourcePort();
        IPort targetPort = edge.getTargetPort();
        if (path != null) {
          PointD sourceLoc = resolvePortLocation(sourcePort, new HashSet());
          PointD targetLoc = resolvePortLocation(targetPort, new HashSet());
          // The end points are taken from the ports' target locations, so edge paths line up with
          // the nodes and ports once they are morphed.
          this.edgePortAnimation.addChild(new EdgeAnimation(this.graph, edge, path, sourceLoc, targetLoc, this.duration));
        }
      }
    }
    if (portLocations != null) {
      for (IPort port : graph.getPorts()) {
        IPortLocationModelParameter param = portLocations.getItem(port);
        // Ports are animated only if the mapped parameter is a different instance from the current
        // one; equality is checked by reference, not by value.
        if (param != null && param != port.getLocationModelParameter()) {
          this.edgePortAnimation.addChild(new PortAnimation(this.graph, port, param, this.duration));
        }
      }
    }
    this.edgePortAnimation.initialize();
  }

  /**
   * Returns the target location of the port. Uses the target bounds of an owning node or the target path of an
   * owning edge, and recursively resolves the ports of an owning edge. Ports already walked resolve to the origin.
   */
  private final PointD resolvePortLocation(IPort port, Collection<IPort> walked) {
    // Guards against cycles of edge-owned ports (an edge port whose edge ends at another edge port
    // that leads back). A port met a second time resolves to the origin instead of recursing
    // forever; the same set is shared by both recursive calls below.
    if (walked.contains(port)) {
      return PointD.getOrigin();
    }
    walked.add(port);
    INode node = port.getOwner() instanceof INode ? (INode) port.getOwner() : null;
    IPortLocationModelParameter mappedParam;
    // A mapped location parameter takes precedence over the port's current one. If there is no
    // mapper, or the mapper has no entry, the current parameter is used, so unmapped ports still
    // follow their owner's target geometry.
    IPortLocationModelParameter param = portLocations != null
            ? (mappedParam = portLocations.getItem(port)) != null ? mappedParam : port.getLocationModelParameter()
            : port.getLocationModelParameter();
    if (node != null) {
      IRectangle mappedBounds;
      // The port location is computed against the node's target bounds when mapped, else its
      // current layout. This lets an edge animate toward where its port will end up, not where it
      // is now.
      return getNodePortLocation(node, nodeBounds != null ? (mappedBounds = nodeBounds.getItem(node)) != null ? mappedBounds : node.getLayout() : node.getLayout(), port, param);
    } else if (port.getOwner() instanceof IEdge) {
      IEdge edge = (IEdge) port.getOwner();
      Iterable<IPoint> path;
      if (edgeBends != null) {
        // When a mapper is given, the target path of the owning edge is used even if that edge has
        // no entry. The result of getItem is then passed to wrapIterable as it stands.
        path = Bridge.wrapIterable(edgeBends.getItem(edge));
      } else {
        path = new ArrayList<>();
        for (IBend bend : edge.getBends()) {
          ((ArrayList<IPoint>) path).add(bend.getLocation());
        }
      }
      // Both end points of the owning edge are resolved recursively first, because an edge-owned
      // port's location depends on the target geometry of the whole edge.
      return getEdgePortLocation(edge, resolvePortLocation(edge.getSourcePort(), walked), resolvePortLocation(edge.getTargetPort(), walked), (List<IPoint>) path, param);
    } else {
      return PointExtensions.toPointD(port.getLocation());
    }
  }

  /**
   * Helper method that returns the port location based on the given bounds.
   */
  private static final PointD getNodePortLocation(INode node, IRectangle bounds, IPort port, IPortLocationModelParameter param) {
    // Set bounds for tmp node
    SimpleNode candidateNode = new SimpleNode();
    // A throwaway node carries the target bounds, so the port model can be queried without
    // touching the real graph. Style and tag are copied because some location models may consult
    // them.
    candidateNode.setLayout(bounds);
    candidateNode.setStyle(node.getStyle());
    candidateNode.setTag(node.getTag());

    // Inject candidate port and retrieve location
    SimplePort candidatePort = new SimplePort(param, candidateNode);
    candidatePort.setStyle(port.getStyle());
    candidatePort.setTag(port.getTag());
    candidateNode.setPorts(new SingletonCollection<IPort>(candidatePort));
    // The temporary port must be registered with its node before the query, since models may look
    // up the owner's ports.
    return param.getModel().getLocation(candidatePort, param);
  }

  /**
   * Helper method that returns the location of an edge-owned port, using a temporary edge between the given
   * end points with the given bends.
   */
  private static final PointD getEdgePortLocation(IEdge edge, IPoint sourcePoint, IPoint targetPoint, List<IPoint> path, IPortLocationModelParameter param) {
    SimpleNode sourceNode = new SimpleNode();
    ((IMutableRectangle) sourceNode.getLayout()).reshape(sourcePoint.getX(), sourcePoint.getY(), 0, 0);
    sourceNode.setStyle(VoidNodeStyle.INSTANCE);
    SimpleNode targetNode = new SimpleNode();
    ((IMutableRectangle) targetNode.getLayout()).reshape(targetPoint.getX(), targetPoint.getY(), 0, 0);
    targetNode.setStyle(VoidNodeStyle.INSTANCE);

    // Center-anchored ports on zero-size nodes sit exactly at the end point coordinates.
    SimplePort sourcePort = new SimplePort(NodeScaledPortLocationModel.NODE_CENTER_ANCHORED, sourceNode);
    sourcePort.setStyle(edge.getSourcePort().getStyle());
    sourcePort.setTag(edge.getSourcePort().getTag());
    Object sourcePortRef = sourcePort;
    SimplePort targetPort = new SimplePort(NodeScaledPortLocationModel.NODE_CENTER_ANCHORED, targetNode);
    targetPort.setStyle(edge.getTargetPort().getStyle());
    targetPort.setTag(edge.getTargetPort().getTag());
    Object targetPortRef = targetPort;
    sourceNode.setPorts(new SingletonCollection<IPort>((IPort) sourcePortRef));
    targetNode.setPorts(new SingletonCollection<IPort>((IPort) targetPortRef));
    SimpleEdge candidateEdge = new SimpleEdge((IPort) sourcePortRef, ((IPort) targetPortRef));
    for (int i = 0; i < path.size(); i++) {
      ((BendList) candidateEdge.getBends()).add(i, new SimpleBend(candidateEdge, path.get(i)));
    }
    SimplePort candidatePort = new SimplePort(param, candidateEdge);
    return param.getModel().getLocation(candidatePort, param);
  }

  /**
   * Creates a {@link NodeAnimation} for each node that has target bounds, bottom-up if a hierarchy is available.
   */
  private final void createNodeAnimations() {
    if (nodeBounds != null) {
      IHierarchy hierarchy = graph.lookup(IHierarchy.class);
      Iterable<INode> nodes;
      if (hierarchy != null) {
        // Descendants are visited bottom-up, so children are added before their groups.
        nodes = HierarchyExtensions.getDescendantsBottomUp(hierarchy, hierarchy.getRoot());
      } else {
        nodes = graph.getNodes();
      }
      for (INode node : nodes) {
        IRectangle targetBounds = nodeBounds.getItem(node);
        if (targetBounds != null) {
          // Nodes without target bounds get no animation and keep their current layout.
          this.nodeAnimation.addChild(new NodeAnimation(this.graph, node, targetBounds, this.duration));
        }
      }
    }
    // The composite is initialized even when it has no children, so animate() and cleanup() can
    // always be called.
    this.nodeAnimation.initialize();
  }

  /**
   * Creates a {@link LabelAnimation} for each node label and edge label whose target parameter differs from its
   * current one.
   */
  private final void createLabelAnimations() {
    ILabel label;
    ILabelModelParameter param;
    if (nodeLabelParameters != null) {
      for (Iterator it = graph.getNodeLabels().iterator(); it.hasNext(); ) {
        label = (ILabel) it.next();
        param = nodeLabelParameters.getItem(label);
        // As with ports, a label is animated only if its target parameter is a different instance
        // from its current one.
        if (param != null && param != label.getLabelModelParameter()) {
          this.nodeLabelAnimation
                  .addChild(new LabelAnimation(this.graph, label, param, this.duration));
        }
      }
    }
    this.nodeLabelAnimation.initialize();

    if (edgeLabelParameters != null) {
      for (Iterator it = graph.getEdgeLabels().iterator(); it.hasNext(); ) {
        label = (ILabel) it.next();
        param = edgeLabelParameters.getItem(label);
        if (param != null && param != label.getLabelModelParameter()) {
          this.edgeLabelAnimation
                  .addChild(new LabelAnimation(this.graph, label, param, this.duration));
        }
      }
    }
    this.edgeLabelAnimation.initialize();
  }
}
