package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.BendList;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.SimpleBend;
import com.syvoto.yfiles.graph.SimpleEdge;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.VoidNodeStyle;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.SingletonCollection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An animation that animates the changes between two states of a graph layout operation.
 * <p>
 * The start and end state of the layout operation is given as a number of state objects. This
 * animation will interpolate between those states.
 * </p>
 * <p>
 * Supported state objects are:
 * </p>
 * <ul>
 * <li>Node bounds</li>
 * <li>Edge bends</li>
 * <li>Port location parameters</li>
 * <li>Label model parameters</li>
 * </ul>
 */
class LayoutAnimation2 implements IAnimation
{
  private final Duration duration;
  private CompositeAnimation2 nodeAnimations;
  private CompositeAnimation2 edgePortAnimations;
  private CompositeAnimation2 labelAnimations;
  private final IGraph graph;
  private IMapper<INode, IRectangle> nodeLayouts;
  private IMapper<IEdge, IPoint[]> edgeBends;
  private IMapper<IPort, IPortLocationModelParameter> portParameters;
  private IMapper<ILabel, ILabelModelParameter> labelParameters;

  private LayoutAnimation2(final IGraph graph, final Duration duration) {
    this.duration = duration;
    this.graph = graph;
    nodeAnimations = new CompositeAnimation2();
    edgePortAnimations = new CompositeAnimation2();
    labelAnimations = new CompositeAnimation2();
  }

  /**
   * Creates an animation that will interpolate between the start and end state that is given by
   * the state objects.
   * @param graph The canvas' graph.
   * @param nodeLayouts The node rectangles or <code>null</code>.
   * @param edgeBends The bends of the edges or <code>null</code>.
   * @param portParameters The port location model parameter of the ports or <code>null</code>.
   * @param labelParameters The label model parameter of the labels or <code>null</code>.
   * @param duration The duration of the animation.
   */
  public LayoutAnimation2(
      final IGraph graph,
          final IMapper<INode, IRectangle> nodeLayouts,
          final IMapper<IEdge, IPoint[]> edgeBends,
          final IMapper<IPort, IPortLocationModelParameter> portParameters,
          final IMapper<ILabel, ILabelModelParameter> labelParameters,
          final Duration duration) {
    this(graph, duration);
    this.nodeLayouts = nodeLayouts;
    this.edgeBends = edgeBends;
    this.portParameters = portParameters;
    this.labelParameters = labelParameters;
  }

  /**
   * Initializes the animation.
   */
  @Override
  public void initialize() {
      addNodeAnimations();
      addEdgeAnimations();
      addLabelAnimations();
  }

  /**
   * Performs the animation for the given absolute time.
   * @param time The absolute time for which the position should be calculated.
   */
  @Override
  public void animate(final double time) {
    nodeAnimations.animate(time);
    edgePortAnimations.animate(time);
    labelAnimations.animate(time);
  }

  /**
   * Cleans up the animations created during initialization and replaces them with empty ones.
   */
  @Override
  public void cleanup() {
    nodeAnimations.cleanup();
    edgePortAnimations.cleanup();
    labelAnimations.cleanup();

    // Fresh composites are created so a later initialize starts from empty lists instead of
    // reusing finished animations.
    nodeAnimations = new CompositeAnimation2();
    edgePortAnimations = new CompositeAnimation2();
    labelAnimations = new CompositeAnimation2();
  }

  @Override
  public final Duration getPreferredDuration() {
    return this.duration;
  }

  /**
   * Creates animations for the edge bends and for the port location parameters, if provided.
   */
  private void addEdgeAnimations() {
    final boolean interrupted = CanvasControl.interrupted;
    
    if (this.edgeBends != null) {
      for (final IEdge edge : this.graph.getEdges()) {
        final IPoint[] bends = this.edgeBends.getValue(edge);
        final IPort sourcePort = edge.getSourcePort();
        final IPort targetPort = edge.getTargetPort();
      if (interrupted) {
          return;
      }

        if (bends != null) {
          //we need to lookup the port locations including the final target positions of the nodes
          final PointD sourcePortLocation = computePortLocation(
            sourcePort, new HashSet<IPort>());
          final PointD targetPortLocation = computePortLocation(
            targetPort, new HashSet<IPort>());
          edgePortAnimations.add(new EdgePathAnimation(this.graph, edge, bends,
                  sourcePortLocation, targetPortLocation, this.duration));
        }
      }
    }
    if (this.portParameters != null) {
        //create an animation between the old and the new port parameter
      for (final IPort port : this.graph.getPorts()) {
        final IPortLocationModelParameter lmp =
                this.portParameters.getValue(port);
        if (interrupted) {
            return;
        }
        
        // A port is animated only when its new parameter is a different instance from its current
        // one, so an equal but separate instance still starts an animation.
        if (lmp != null && lmp != port.getLocationParameter()) {
          this.edgePortAnimations.add(
              new PortParameterAnimation(this.graph, port, lmp, this.duration));
        }
      }
    }
    // Edge and port animations share one composite, so a single initialize call covers both kinds.
    this.edgePortAnimations.initialize();
  }
  
  
  /**
   * Maps a port location from the <em>end state</em> of this animation.
   * @param port the port for which the location should be computed
   * @param circularPorts this collection is used to remember the already computed ports to avoid infinite recursion in the case the port locations are interdependent
   * @return the {@link PointD} of the port at the end state of this animation
   */
  private PointD computePortLocation(final IPort port, final Collection<IPort> circularPorts) {
    final boolean interrupted = CanvasControl.interrupted;
    
    // A port reached a second time in the same chain resolves to the origin instead of recursing
    // without end, so a cyclic chain of edge-owned ports yields an approximate location rather
    // than a stack overflow.
    if(circularPorts.contains(port)) {
      //break the recursion for interdependent port locations
      return PointD.ORIGIN;
    }
    circularPorts.add(port);


    final IPortOwner owner = port.getOwner();
    final INode ownerNode = owner instanceof INode ? (INode)owner : null;
    IPortLocationModelParameter parameter;
    // A port with no mapped parameter keeps its current parameter, and the end location is then
    // computed from that parameter against the end layout of its owner.
    if(portParameters != null) {
        final IPortLocationModelParameter _para = this.portParameters.getValue(port);
          parameter = _para != null ? _para : port.getLocationParameter();
    } else {
      parameter = port.getLocationParameter();
    }

    if (ownerNode != null) {
          IRectangle ownerLayout;
          // Nodes without a mapped end rectangle keep their current layout, so their ports are
          // placed against the bounds they already have.
          if(this.nodeLayouts != null) {
            final IRectangle _ownerLayout = this.nodeLayouts.getValue(ownerNode);
            ownerLayout = _ownerLayout != null ? _ownerLayout : ownerNode.getLayout();
          } else {
            ownerLayout = ownerNode.getLayout();
          }
          return computeNodePortLocation(ownerNode, ownerLayout, port, parameter);
    } else if (port.getOwner() instanceof IEdge) {
      //use the end state of the edge bends, if available
      final IEdge ownerEdge = (IEdge) port.getOwner();
      List<IPoint> bends;
      if(this.edgeBends != null && this.edgeBends.getValue(ownerEdge) != null) {
        // The endpoints of the owning edge are resolved recursively with the same set, so that an
        // edge port on an edge attached to another edge port still sees the end state of the whole
        // chain.
        bends = (List<IPoint>) Bridge.wrapIterable(this.edgeBends.getValue(ownerEdge));
        if(!interrupted) {
          return computeEdgePortLocation(ownerEdge,
                computePortLocation(ownerEdge.getSourcePort(), circularPorts),
                computePortLocation(ownerEdge.getTargetPort(), circularPorts),
                bends, parameter);
        }
      }

      //if no end state for the bends are available, we need to fall back to the value at the start state of the animation
      bends = new ArrayList<IPoint>();
      for (final IBend bend : ownerEdge.getBends()) {
        bends.add(bend.getLocation());
        if(interrupted) {
          break;
        }
      }
      return computeEdgePortLocation(ownerEdge,
            computePortLocation(ownerEdge.getSourcePort(), circularPorts),
            computePortLocation(ownerEdge.getTargetPort(), circularPorts),
            bends, parameter);
    }
    //other case - for ports that are not attached to nodes or edges,
    //we can just return their current location
    return GraphExtensions.getLocation(port);
  }

  /**
   * Creates a temporary port that is owned by a temporary node at the end state of the node
   * and asks its location model parameter to determine the location at the end state.
   */
  private static PointD computeNodePortLocation(
            final INode ownerNode, final IRectangle ownerLayout, final IPort port,
            final IPortLocationModelParameter parameter) {
    
    final SimpleNode tempOwnerNode = new SimpleNode();
    tempOwnerNode.setLayout(ownerLayout);
    tempOwnerNode.setStyle(ownerNode.getStyle());
    tempOwnerNode.setTag(ownerNode.getTag());
    // The temporary port is registered as the only port of its node, so the model sees a
    // consistent owner without the real graph being modified.
    final SimplePort tempPort = new SimplePort(tempOwnerNode, parameter);
    tempPort.setStyle(port.getStyle());
    tempPort.setTag(port.getTag());
    tempOwnerNode.setPorts(new SingletonCollection<IPort>(tempPort));
    return parameter.getModel().getLocation(tempPort, parameter);
  }

  /**
   * Creates a temporary port that is owned by a temporary edge that is placed between two
   * temporary nodes that are at the end location of this animation.
   */
  private static PointD computeEdgePortLocation(
      final IEdge ownerEdge, final IPoint sourceLocation, final IPoint targetLocation,
          final List<IPoint> bends, final IPortLocationModelParameter parameter) {
      final boolean interrupted = CanvasControl.interrupted;
    
    
    final SimpleNode sourceNode = new SimpleNode();
    sourceNode.setLayout(new RectD(sourceLocation.getX(), sourceLocation.getY(), 0, 0));
    sourceNode.setStyle(VoidNodeStyle.INSTANCE);
    final SimpleNode targetNode = new SimpleNode();
    targetNode.setLayout(new RectD(targetLocation.getX(), targetLocation.getY(), 0, 0));
    targetNode.setStyle(VoidNodeStyle.INSTANCE);
    final SimplePort tempSourcePort = new SimplePort(sourceNode,
        FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
    tempSourcePort.setStyle(ownerEdge.getSourcePort().getStyle());
    tempSourcePort.setTag(ownerEdge.getSourcePort().getTag());
    final SimplePort tempTargetPort = new SimplePort(targetNode,
        FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
    tempTargetPort.setStyle(ownerEdge.getTargetPort().getStyle());
    tempTargetPort.setTag(ownerEdge.getTargetPort().getTag());
    sourceNode.setPorts(new SingletonCollection<IPort>(tempSourcePort));
    targetNode.setPorts(new SingletonCollection<IPort>(tempTargetPort));
    final SimpleEdge tempEdge = new SimpleEdge(tempSourcePort, tempTargetPort);
    for (int i = 0; i < bends.size(); i++) {
        ((BendList)tempEdge.getBends()).add(i, new SimpleBend(tempEdge, bends.get(i)));
      if(interrupted) {
          break;
      }
    }
    final SimplePort tempPort = new SimplePort(tempEdge, parameter);
    return parameter.getModel().getLocation(tempPort, parameter);
  }

  /**
   * Creates animations for the node bounds.
   */
  private void addNodeAnimations() {
    final boolean interrupted = CanvasControl.interrupted;
    
    if (this.nodeLayouts != null) {
        // add an animation for each node from the current bounds to the end bounds
        Iterable<INode> children;
        if(this.graph.getNodes().size() != this.graph.getChildren(null).size()) {
          children = GroupedGraphExtensions.getGroupingSupport(this.graph).getDescendantsBottomUp(null);
          if(interrupted) {
            children = this.graph.getNodes();
          }
        } else {
          children = this.graph.getNodes();
        }
        final Iterator<INode> iterator = children.iterator();

        while (iterator.hasNext()) {
           final INode node = iterator.next();
          final IRectangle layout = this.nodeLayouts.getValue(node);
          if(interrupted) {
            return;
          }
          
          if (layout != null) {
            this.nodeAnimations.add(
                new NodeBoundsAnimation(this.graph, node, layout, this.duration));
          }
          if(interrupted) {
            break;
          }
        }
    }
    // Initialization runs even when no mapper was given, so the composite is ready for animate in
    // every case.
    this.nodeAnimations.initialize();
  }

  /**
   * Creates animations for the label model parameter if provided.
   */
  private void addLabelAnimations() {
    final boolean interrupted = CanvasControl.interrupted;
    
    if (this.labelParameters != null) {
        for (final ILabel label : this.graph.getLabels()) {
          if(interrupted) {
            break;
          }
          // The repeated null check is always true inside this branch.
          final ILabelModelParameter lmp = this.labelParameters != null
              ? this.labelParameters.getValue(label) : null;
          if (lmp != null && lmp != label.getLayoutParameter()) {
            this.labelAnimations.add(
                new LabelParameterAnimation(this.graph, label, lmp, this.duration));
          }
          if(interrupted) {
            break;
          }
        }
    }
    this.labelAnimations.initialize();
  }
}
