/*
 * Turns a finished layout result into target geometry for each graph item and plays it as an
 * animation by handing that geometry to a LayoutMorpher. The private constructor creates the
 * morpher around five empty mappers. Each public constructor then calls applyLayout, which fills
 * those same mapper instances with node rectangles, edge control points, port location parameters
 * and label model parameters. Port parameters are rebuilt by asking each port's existing location
 * model for a parameter against a detached copy of its owner placed at the layout's coordinates.
 * The IAnimation methods forward to the morpher, and run plays the result on a GraphControl
 * through a new Animator.
 */
package com.syvoto.yfiles.animation;

import com.syvoto.yfiles.algorithms.IGraphInterface;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.canvas.GraphControl;
import com.syvoto.yfiles.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.geometry.GeomExtensions;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.Rectangle;
import com.syvoto.yfiles.graph.BendList;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModel;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.LayoutGraphAdapter;
import com.syvoto.yfiles.graph.SimpleBend;
import com.syvoto.yfiles.graph.SimpleEdge;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.IGraphLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.model.DictionaryMapper;
import com.syvoto.yfiles.model.IMapper;
import com.syvoto.yfiles.system.RectangleExtensions;

import java.util.ArrayList;
import java.util.Iterator;

import javafx.util.Duration;

public class LayoutMorpherWrapper implements IAnimation {
    private final LayoutMorpher morpher;
    /**
     * Target bounds per node, taken from the x, y, width and height of each INodeLayout.
     */
    private final IMapper<INode, IRectangle> nodeRectangles = new DictionaryMapper<>();
    /**
     * Target control points per edge, in layout order; edges whose layout was not obtained have no
     * entry.
     */
    private final IMapper<IEdge, IPoint[]> edgeBends = new DictionaryMapper<>();
    /**
     * Target location parameters keyed by the graph's real ports, one for each end of every edge
     * that got a layout.
     */
    private final IMapper<IPort, IPortLocationModelParameter> portParameters = new DictionaryMapper<>();
    /**
     * Edge label parameters, entered only for labels of edges collected in layoutEdges during
     * applyLayout.
     */
    private final IMapper<ILabel, ILabelModelParameter> edgeLabelParameters = new DictionaryMapper<>();
    /**
     * Node label parameters, entered for every label of every node in label order.
     */
    private final IMapper<ILabel, ILabelModelParameter> nodeLabelParameters = new DictionaryMapper<>();

    /**
     * Builds the morpher first, then fills its mappers from the layout with
     * handleEdgeToEdgeConnections set to true, so edges attached to other edges are also tried.
     */
    public LayoutMorpherWrapper(final IGraph graph, final IGraphLayout layout, final Duration duration) {
        this(graph, duration);
        this.applyLayout(graph, layout, true);
    }

    /**
     * Fills the mappers in four passes: node bounds, then edge ports and bends, then node labels,
     * then edge labels. Label layouts are paired with labels by position, so the layout's label
     * array for an item must hold at least as many entries as the item has labels, in the same
     * order, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private final void applyLayout(final IGraph graph, final IGraphLayout layout, final boolean handleEdgeToEdgeConnections) {
        int z = Animator.flowSwitch;

        Rectangle rectangle;
        INodeLayout nodeLayout;
        for (INode node : graph.getNodes()) {
            nodeLayout = layout.getNodeLayout(node);
            rectangle = Rectangle.create(nodeLayout.getX(), nodeLayout.getY(), nodeLayout.getWidth(), nodeLayout.getHeight());
            nodeRectangles.setItem(node, rectangle);
            if (z != 0) {
                break;
            }
        }

        // Receives every edge for which getEdgeLayout returned without throwing; the edge-label
        // pass walks this list instead of all edges.
        final ArrayList<IEdge> layoutEdges = new ArrayList<IEdge>();
        Iterator<?> iter = graph.getEdges().iterator();

        boolean subGraphIncluded = false;
        while (iter.hasNext()) {
            IEdge edge = (IEdge) iter.next();

            IEdgeLayout edgeLayout = null;
            // True when the source port sits on another edge; together with the target-owner check
            // below it separates plain edges from edge-to-edge connections.
            subGraphIncluded = edge.getSourcePort().getOwner() instanceof IEdge;
            if (z != 0) {
                break;
            }

            // Plain edges, where neither port belongs to an edge, are always looked up, and an
            // exception from the layout here leaves the constructor. Edges touching another edge
            // are looked up only when handleEdgeToEdgeConnections is set; otherwise they get no
            // target data at all.
            if (!subGraphIncluded && !(edge.getTargetPort().getOwner() instanceof IEdge)) {
                edgeLayout = layout.getEdgeLayout(edge);
                layoutEdges.add(edge);
            } else if (handleEdgeToEdgeConnections) {
                // edge-to-edge connections may have no layout; such edges are skipped
                try {
                    edgeLayout = layout.getEdgeLayout(edge);
                    layoutEdges.add(edge);
                } catch (RuntimeException e) {
                }
            }

            // A null layout records nothing, so that edge's ports and bends stay out of the
            // mappers.
            if (edgeLayout != null) {
                // Both ends are stored against the graph's real ports, so a port shared by several
                // edges keeps the parameter computed for the last of those edges.
                this.portParameters.setItem(edge.getSourcePort(), sourcePortParameter(edge, edgeLayout, layout));
                this.portParameters.setItem(edge.getTargetPort(), targetPortParameter(edge, edgeLayout, layout));
                this.edgeBends.setItem(edge, bendPoints(edgeLayout));
            }

            if (z != 0) {
                break;
            }
        }

        iter = graph.getNodes().iterator();

        while (iter.hasNext()) {
            INode node = (INode) iter.next();
            INodeLabelLayout[] nodeLabelLayouts = layout.getNodeLabelLayout(node);
            int index = 0;
            Iterator<?> labelIter = node.getLabels().iterator();

            while (labelIter.hasNext()) {
                ILabel label = (ILabel) labelIter.next();
                INodeLabelLayout nodeLabelLayout = nodeLabelLayouts[index];
                // The parameter is stored as the layout returns it; a label parameter of another
                // type fails this cast with ClassCastException.
                final ILabelModelParameter parameter = (ILabelModelParameter) nodeLabelLayout.getModelParameter();
                this.nodeLabelParameters.setItem(label, parameter);
                ++index;
                if (z != 0) {
                    break;
                }
            }
        }

        // Only collected edges are read here, so labels of skipped edge-to-edge connections get no
        // target parameter.
        iter = layoutEdges.iterator();

        while (iter.hasNext()) {
            IEdge edge = (IEdge) iter.next();
            IEdgeLabelLayout[] edgeLabelLayouts = layout.getEdgeLabelLayout(edge);
            int index = 0;
            Iterator<?> labelIter = edge.getLabels().iterator();

            while (labelIter.hasNext()) {
                ILabel label = (ILabel) labelIter.next();
                IEdgeLabelLayout edgeLabelLayout = edgeLabelLayouts[index];
                final ILabelModelParameter parameter = (ILabelModelParameter) edgeLabelLayout.getModelParameter();
                this.edgeLabelParameters.setItem(label, parameter);
                ++index;
                if (z != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Uses the layout mapped back onto the original graph. Edge-to-edge handling is on only when
     * the copied graph was built from a LayoutGraphAdapter that has it enabled; any other original
     * graph turns it off.
     */
    public LayoutMorpherWrapper(final IGraph graph, final CopiedLayoutGraph layoutMap, final Duration duration) {
        this(graph, duration);
        IGraphInterface originalGraph = layoutMap.getOriginalGraph();
        LayoutGraphAdapter layoutGraphAdapter = originalGraph instanceof LayoutGraphAdapter ? (LayoutGraphAdapter) originalGraph : null;
        this.applyLayout(graph, layoutMap.getLayoutForOriginalGraph(), layoutGraphAdapter != null && layoutGraphAdapter.isEdgeToEdgeConnectionHandlingEnabled());
    }

    /**
     * Hands the morpher the five mapper instances while they are still empty; every public
     * constructor runs this first and applyLayout second.
     */
    private LayoutMorpherWrapper(final IGraph graph, final Duration duration) {
        this.morpher = new LayoutMorpher(graph, this.nodeRectangles, this.edgeBends, this.portParameters, this.nodeLabelParameters, this.edgeLabelParameters, duration);
    }

    /**
     * Copies the edge layout's control points into a new array of the same length, in order; an
     * edge layout with no points yields an empty array.
     */
    private static final IPoint[] bendPoints(final IEdgeLayout edgeLayout) {
        int z = Animator.flowSwitch;
        IPoint[] res = new IPoint[edgeLayout.pointCount()];

        for (int i = 0; i < edgeLayout.pointCount(); ++i) {
            YPoint point = edgeLayout.getPoint(i);
            if (z != 0) {
                return res;
            }
            res[i] = Point.create(point.getX(), point.getY());
            if (z != 0) {
                break;
            }
        }

        return res;
    }

    /**
     * Computes where the target port should sit after the layout and expresses it in the port's
     * current location model. The layout's target point is treated as an offset from the centre of
     * the reference box and added to it. Example: an owner at x=100, y=50 with size 40x20 has
     * centre (120, 60); a target point of (10, -5) gives (130, 55).
     */
    private static final IPortLocationModelParameter targetPortParameter(final IEdge edge, final IEdgeLayout targetPortEdgeLayout, final IGraphLayout layout) {
        int z = Animator.flowSwitch;
        YPoint point = targetPortEdgeLayout.getTargetPoint();
        IPort targetPort = edge.getTargetPort();
        IPortOwner owner = targetPort.getOwner();
        IPortLocationModel model = targetPort.getLocationModelParameter().getModel();
        if (owner instanceof INode) {
            INodeLayout nodeLayout = layout.getNodeLayout(owner);
            // A detached SimpleNode with the owner's target bounds, style and tag lets the model
            // build a parameter against the future geometry instead of the owner's current one.
            SimpleNode source = new SimpleNode();
            ((IReshapeable)source.getLayout()).reshape(nodeLayout.getX(), nodeLayout.getY(), nodeLayout.getWidth(), nodeLayout.getHeight());
            source.setStyle(((INode)owner).getStyle());
            source.setTag(owner.getTag());
            return model.createParameter(source, PointD.add(GeomExtensions.toPointD(point), RectangleExtensions.getCenter(source.getLayout())));
        } else if (owner instanceof IEdge) {
            INodeLayout nodeLayout = layout.getNodeLayout(targetPort);
            SimpleNode source2 = new SimpleNode();
            SimpleNode target = new SimpleNode();
            IEdge ownerEdge = (IEdge)owner;
            IEdgeLayout ownerEdgeLayout = layout.getEdgeLayout(ownerEdge);
            // An end on a node uses that node's layout; an end on another edge uses the layout of
            // that end's port.
            final INodeLayout sourceLayout = layout.getNodeLayout((ownerEdge.getSourcePort().getOwner() instanceof INode) ? ownerEdge.getSourcePort().getOwner() : ownerEdge.getSourcePort());
            final INodeLayout targetLayout = layout.getNodeLayout((ownerEdge.getTargetPort().getOwner() instanceof INode) ? ownerEdge.getTargetPort().getOwner() : ownerEdge.getTargetPort());
            ((IReshapeable)source2.getLayout()).reshape(sourceLayout.getX(), sourceLayout.getY(), sourceLayout.getWidth(), sourceLayout.getHeight());
            ((IReshapeable)target.getLayout()).reshape(targetLayout.getX(), targetLayout.getY(), targetLayout.getWidth(), targetLayout.getHeight());
            SimplePort sourcePort = new SimplePort(NodeScaledPortLocationModel.NODE_CENTER_ANCHORED, source2);
            SimplePort targetPort2 = new SimplePort(NodeScaledPortLocationModel.NODE_CENTER_ANCHORED, target);
            SimpleEdge ownerEdgeSimple = new SimpleEdge(sourcePort, targetPort2);
            ownerEdgeSimple.setStyle(ownerEdge.getStyle());
            ownerEdgeSimple.setTag(ownerEdge.getTag());
            SimpleEdge finalOwnerEdgeSimple = ownerEdgeSimple;

            for (int i = 0; i < ownerEdgeLayout.pointCount(); ++i) {
                ((BendList) finalOwnerEdgeSimple.getBends()).add(i, new SimpleBend(finalOwnerEdgeSimple, GeomExtensions.toPointD(ownerEdgeLayout.getPoint(i)).toMutablePoint()));
                if (z != 0) {
                    break;
                }
            }

            return model.createParameter(finalOwnerEdgeSimple, PointD.add(GeomExtensions.toPointD(point), new PointD(nodeLayout.getX() + nodeLayout.getWidth() * 0.5D, nodeLayout.getY() + nodeLayout.getHeight() * 0.5D)));
        } else {
            // Owners that are neither nodes nor edges keep the target port's present parameter.
            return edge.getTargetPort().getLocationModelParameter();
        }
    }

    /**
     * Mirrors targetPortParameter for the source end, starting from the edge layout's source point
     * and the source port's model.
     */
    private static final IPortLocationModelParameter sourcePortParameter(final IEdge edge, final IEdgeLayout sourcePortEdgeLayout, final IGraphLayout edgeLayouts) {
        int z = Animator.flowSwitch;
        YPoint point = sourcePortEdgeLayout.getSourcePoint();
        IPort sourcePort = edge.getSourcePort();
        IPortOwner owner = sourcePort.getOwner();
        IPortLocationModel model = sourcePort.getLocationModelParameter().getModel();
        if (owner instanceof INode) {
            INodeLayout nodeLayout = edgeLayouts.getNodeLayout(owner);
            SimpleNode source = new SimpleNode();
            ((IReshapeable) source.getLayout()).reshape(nodeLayout.getX(), nodeLayout.getY(), nodeLayout.getWidth(), nodeLayout.getHeight());
            source.setStyle(((INode) owner).getStyle());
            source.setTag(owner.getTag());
            return model.createParameter(source, PointD.add(GeomExtensions.toPointD(point), RectangleExtensions.getCenter(source.getLayout())));
        } else if (owner instanceof IEdge) {
            INodeLayout nodeLayout = edgeLayouts.getNodeLayout(sourcePort);
            SimpleNode source2 = new SimpleNode();
            SimpleNode target = new SimpleNode();
            IEdge ownerEdge = (IEdge) owner;
            IEdgeLayout ownerEdgeLayout = edgeLayouts.getEdgeLayout(ownerEdge);
            final INodeLayout sourceLayout = edgeLayouts.getNodeLayout((ownerEdge.getSourcePort().getOwner() instanceof INode) ? ownerEdge.getSourcePort().getOwner() : ownerEdge.getSourcePort());
            final INodeLayout targetLayout = edgeLayouts.getNodeLayout((ownerEdge.getTargetPort().getOwner() instanceof INode) ? ownerEdge.getTargetPort().getOwner() : ownerEdge.getTargetPort());
            ((IReshapeable) source2.getLayout()).reshape(sourceLayout.getX(), sourceLayout.getY(), sourceLayout.getWidth(), sourceLayout.getHeight());
            ((IReshapeable) target.getLayout()).reshape(targetLayout.getX(), targetLayout.getY(), targetLayout.getWidth(), targetLayout.getHeight());
            SimplePort sourcePort2 = new SimplePort(NodeScaledPortLocationModel.NODE_CENTER_ANCHORED, source2);
            SimplePort targetPort = new SimplePort(NodeScaledPortLocationModel.NODE_CENTER_ANCHORED, target);
            SimpleEdge ownerEdgeSimple = new SimpleEdge(sourcePort2, targetPort);
            ownerEdgeSimple.setStyle(ownerEdge.getStyle());
            ownerEdgeSimple.setTag(ownerEdge.getTag());
            SimpleEdge finalOwnerEdgeSimple = ownerEdgeSimple;

            for (int i = 0; i < ownerEdgeLayout.pointCount(); ++i) {
                ((BendList) finalOwnerEdgeSimple.getBends()).add(i, new SimpleBend(finalOwnerEdgeSimple, GeomExtensions.toPointD(ownerEdgeLayout.getPoint(i)).toMutablePoint()));
                if (z != 0) {
                    break;
                }
            }

            return model.createParameter(finalOwnerEdgeSimple, PointD.add(GeomExtensions.toPointD(point), new PointD(nodeLayout.getX() + nodeLayout.getWidth() * 0.5D, nodeLayout.getY() + nodeLayout.getHeight() * 0.5D)));
        } else {
            // Owners that are neither nodes nor edges keep the source port's present parameter.
            return edge.getSourcePort().getLocationModelParameter();
        }
    }

    @Override
    public void initialize() {
        this.morpher.initialize();
    }

    @Override
    public void animate(final double time) {
        this.morpher.animate(time);
    }

    @Override
    public void cleanup() {
        this.morpher.cleanup();
    }

    @Override
    public final Duration getPreferredDuration() {
        // The duration given to a public constructor reaches callers only through the morpher.
        return this.morpher.getPreferredDuration();
    }

    /**
     * Creates a new Animator for the given control on every call and lets it drive this animation.
     */
    public void run(GraphControl graphControl) {
        (new Animator(graphControl)).animate(this);
    }
}
