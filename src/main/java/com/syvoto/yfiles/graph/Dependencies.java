/*
 * Keeps one process-wide registry of replaceable factories and helper objects for the graph
 * package, reached through getInstance. The constructor fills every factory slot and every support
 * slot with a default. The factories for handles, handlers, bend creators, folding managers,
 * GraphML handlers and snap-line visuals throw UnsupportedOperationException, the style factories
 * return the shared void styles, and the two grouped-graph factories build GroupedGraph. Once the
 * singleton exists, the static block hands it to each module info's init method. Getters return
 * the current field value, so a setter call is seen by every later getter call, while the snap and
 * orthogonal-edge slots start out null.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.EmptyEnumerable;
import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.common.drawing.VoidEdgeStyle;
import com.syvoto.yfiles.common.drawing.VoidLabelStyle;
import com.syvoto.yfiles.common.drawing.VoidNodeStyle;
import com.syvoto.yfiles.drawing.DefaultPositionHandler;
import com.syvoto.yfiles.drawing.DefaultStyleModuleInfo;
import com.syvoto.yfiles.drawing.IArrow;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.TableStyleModuleInfo;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.graphml.GraphMLIOHandler;
import com.syvoto.yfiles.graphml.GraphMLModuleInfo;
import com.syvoto.yfiles.input.HandlePositions;
import com.syvoto.yfiles.input.HandleType;
import com.syvoto.yfiles.input.IBendCreator;
import com.syvoto.yfiles.input.IBendSnapResultProvider;
import com.syvoto.yfiles.input.IHandle;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.INodeReshapeSnapResultProvider;
import com.syvoto.yfiles.input.INodeSnapResultProvider;
import com.syvoto.yfiles.input.IOrthogonalEdgeHelper;
import com.syvoto.yfiles.input.IPortSnapResultProvider;
import com.syvoto.yfiles.input.IPositionHandler;
import com.syvoto.yfiles.input.IReshapeHandler;
import com.syvoto.yfiles.input.ISnapLineProvider;
import com.syvoto.yfiles.input.ISnapLineSnapResultVisualCreator;
import com.syvoto.yfiles.input.InputModuleInfo;
import com.syvoto.yfiles.input.PointHandle;
import com.syvoto.yfiles.input.ReshapeHandleProvider;
import com.syvoto.yfiles.input.TableInputModuleInfo;
import com.syvoto.yfiles.system.Pen;

import java.util.Map;

import javafx.scene.paint.Paint;

/**
 * Mutable singleton: no public constructor, and each slot is a plain field with a getter and
 * setter pair, so any code holding the instance can swap a default for another implementation.
 */
@Deprecated
@Internal
public class Dependencies {

    /**
     * Declared above the static block on purpose: static initializers run in textual order, so
     * this field is already assigned, with the constructor's defaults in place, when the init
     * calls below receive it.
     */
    private final static Dependencies instance = new Dependencies();

    static {
        // Runs once, on the first use of the class, for example the first getInstance call. Each
        // init call gets the fully built instance, and any setter it calls replaces the
        // constructor default for that slot. Reordering these calls only matters where two modules
        // set the same slot, because then the later call wins.
        DefaultStyleModuleInfo.init(instance);
        GraphModuleInfo.init(instance);
        GraphMLModuleInfo.init(instance);
        InputModuleInfo.init(instance);
        TableInputModuleInfo.init(instance);
        TableStyleModuleInfo.init(instance);
    }

    /**
     * Gives every factory slot and every support slot a non-null value, so a getter on one of them
     * never returns null unless a setter later stores null. The snap-provider and
     * orthogonal-edge-helper slots are not touched here and stay null.
     */
    private Dependencies() {
        // Default that refuses to build anything: createBendHandle throws
        // UnsupportedOperationException for every argument. Most other handle, handler and manager
        // factories below follow the same pattern.
        setBendHandleFactory(new Factories.BendHandleFactory() {
            @Override
            public PointHandle createBendHandle(IMutablePoint location, ICanvasCursor cursor, HandleType type, IBend bend) {

                throw new UnsupportedOperationException();
            }


        });

        setDefaultBendCreatorFactory(new Factories.DefaultBendCreatorFactory() {
            @Override
            public IBendCreator createDefaultBendCreator(IEdge edge) {

                throw new UnsupportedOperationException();
            }


        });

        setFoldingManagerFactory(new Factories.FoldingManagerFactory() {
            @Override
            public FoldingManager createFoldingManager(IGraph masterGraph) {

                throw new UnsupportedOperationException();
            }


        });

        setGraphMLIOHandlerFactory(new Factories.GraphMLIOHandlerFactory() {
            @Override
            public GraphMLIOHandler createGraphMLIOHandler() {

                throw new UnsupportedOperationException();
            }


        });

        // One of only two factories whose default really builds an object: it wraps the given
        // graph in a new GroupedGraph. That matches groupedGraphType and the GroupedGraph check in
        // DefaultGroupGraphSupport.
        setGroupedGraphFactory(new Factories.GroupedGraphFactory() {
            @Override
            public IGroupedGraph createGroupedGraph(IGraph graph) {
                return new GroupedGraph(graph);
            }


        });

        // Same as the factory above, but it also passes the supplied node hierarchy on to the
        // GroupedGraph constructor.
        setGroupedGraphFactoryT2(new Factories.GroupedGraphFactoryT2() {
            @Override
            public IGroupedGraph createGroupedGraph(IGraph graph, IHierarchy<INode> hierarchy) {
                return new GroupedGraph(graph, hierarchy);
            }


        });

        setNodePositionHandlerFactory(new Factories.NodePositionHandlerFactory() {
            @Override
            public DefaultPositionHandler createNodePositionHandler(IRectangle reference, IReshapeable data, INode node) {

                throw new UnsupportedOperationException();
            }


        });

        setNodeReshapeHandlerFactory(new Factories.NodeReshapeHandlerFactory() {
            @Override
            public IReshapeHandler createNodeReshapeHandler(INode node) {

                throw new UnsupportedOperationException();
            }


        });

        setNodeReshapeHandlesFactory(new Factories.NodeReshapeHandleProviderFactory() {
            @Override
            public ReshapeHandleProvider createNodeReshapeHandleProvider(IReshapeHandler reshapeHandler,
                                                                         HandlePositions affectedHandles, INode node) {

                throw new UnsupportedOperationException();
            }


        });

        setPortLocationModelParameterHandleFactory(new Factories.PortLocationModelParameterHandleFactory() {
            @Override
            public IHandle createPortLocationModelParameterHandle(IPort port) {

                throw new UnsupportedOperationException();
            }


        });

        setPortRelocationHandleFactory(new Factories.PortRelocationHandleFactory() {
            @Override
            public IHandle createPortRelocationHandle(IGraph graph, IEdge edge, boolean source) {

                throw new UnsupportedOperationException();
            }


        });

        setReparentStripePositionHandlerFactory(new Factories.ReparentStripePositionHandlerFactory() {
            @Override
            public IPositionHandler createReparentStripePositionHandler(IStripe stripe) {

                throw new UnsupportedOperationException();
            }


        });

        setSnapLineSnapResultVisualCreatorFactory(new Factories.SnapLineSnapResultVisualCreatorFactory() {
            @Override
            public ISnapLineSnapResultVisualCreator createSnapLineSnapResultVisualCreator() {

                throw new UnsupportedOperationException();
            }


        });

        setTableReshapeHandlerFactory(new Factories.TableReshapeHandlerFactory() {
            @Override
            public IReshapeHandler createTableReshapeHandler(IReshapeHandler reshapeHandler, INode tableNode, ITable tableData) {

                throw new UnsupportedOperationException();
            }


        });

        // The style factories from here on never build a new object. Each returns the shared
        // VoidNodeStyle, VoidLabelStyle or VoidEdgeStyle INSTANCE, so every caller gets the same
        // object.
        setCollapsibleNodeStyleDecoratorFactory(new Factories.CollapsibleNodeStyleDecoratorFactory() {
            @Override
            public INodeStyle createCollapsibleNodeStyleDecorator() {
                return VoidNodeStyle.INSTANCE;
            }


        });

        setDefaultStripeLabelStyleFactory(new Factories.DefaultStripeLabelStyleFactory() {
            @Override
            public ILabelStyle createDefaultStripeLabelStyle() {
                return VoidLabelStyle.INSTANCE;
            }


        });

        setPolylineEdgeStyleFactory(new Factories.PolylineEdgeStyleFactory() {
            @Override
            public IEdgeStyle createPolylineEdgeStyle() {
                return VoidEdgeStyle.INSTANCE;
            }


        });

        // The arrow argument is ignored; the result is the same shared void edge style as with the
        // no-argument factory.
        setPolylineEdgeStyleFactoryT1(new Factories.PolylineEdgeStyleFactoryT1() {
            @Override
            public IEdgeStyle createPolylineEdgeStyle(IArrow arrow) {
                return VoidEdgeStyle.INSTANCE;
            }


        });

        setShapeNodeStyleFactory(new Factories.ShapeNodeStyleFactory() {
            @Override
            public INodeStyle createShapeNodeStyle() {
                return VoidNodeStyle.INSTANCE;
            }


        });

        // Outline pen and fill paint are both ignored, so the result is identical to
        // createShapeNodeStyle() with no arguments.
        setShapeNodeStyleFactoryT2(new Factories.ShapeNodeStyleFactoryT2() {
            @Override
            public INodeStyle createShapeNodeStyle(Pen outline, Paint fill) {
                return VoidNodeStyle.INSTANCE;
            }


        });

        setSimpleLableStyleFactory(new Factories.SimpleLabelStyleFactory() {
            @Override
            public ILabelStyle createSimpleLabelStyle() {
                return VoidLabelStyle.INSTANCE;
            }


        });

        // The table argument is ignored and the shared void node style comes back.
        setTableNodeStyleFactory(new Factories.TableNodeStyleFactory() {
            @Override
            public INodeStyle createTableNodeStyle(ITable table) {
                return VoidNodeStyle.INSTANCE;
            }


        });

        // Kept in step with the grouped-graph factories above, which both construct GroupedGraph.
        setGroupedGraphType(GroupedGraph.class);

        // Default support objects: edge-drag setup does nothing, view-state lookup yields nothing,
        // graph and input-mode queries answer false or null, and group-graph disposal handles only
        // GroupedGraph.
        setDefaultEdgeSupport(new NullDefaultEdgeSupport());
        setFoldingManagerSupport(new NullFoldingManagerSupport());
        setGraphExtensionGEIMHolder(new NullGraphHolder());
        setGraphEditorInputModeSupport(new NullGraphEditorInputModeSupport());
        setGroupGraphSupport(new DefaultGroupGraphSupport());
    }

    /**
     * Calling this first triggers class initialization, so the returned object has already been
     * through every module init call in the static block.
     */
    public final static Dependencies getInstance() {
        return instance;
    }


    /**
     * Every factory slot from here on follows the same pattern: a non-final field with a getter
     * and setter and no null check, so a setter replaces the current factory for all later getter
     * calls.
     */
    private Factories.BendHandleFactory bendHandleFactory;

    public final Factories.BendHandleFactory getBendHandleFactory() {
        return bendHandleFactory;
    }
    public final void setBendHandleFactory(Factories.BendHandleFactory value) {
        bendHandleFactory = value;
    }



    private Factories.DefaultBendCreatorFactory defaultBendCreatorFactory;

    public final Factories.DefaultBendCreatorFactory getDefaultBendCreatorFactory() {
        return defaultBendCreatorFactory;
    }
    public final void setDefaultBendCreatorFactory(Factories.DefaultBendCreatorFactory value) {
        defaultBendCreatorFactory = value;
    }



    private Factories.FoldingManagerFactory foldingManagerFactory;

    public final Factories.FoldingManagerFactory getFoldingManagerFactory() {
        return foldingManagerFactory;
    }
    public final void setFoldingManagerFactory(Factories.FoldingManagerFactory value) {
        foldingManagerFactory = value;
    }



    private Factories.GraphMLIOHandlerFactory graphMLIOHandlerFactory;

    public final Factories.GraphMLIOHandlerFactory getGraphMLIOHandlerFactory() {
        return graphMLIOHandlerFactory;
    }
    public final void setGraphMLIOHandlerFactory(Factories.GraphMLIOHandlerFactory value) {
        graphMLIOHandlerFactory = value;
    }



    private Factories.GroupedGraphFactory groupedGraphFactory;

    public final Factories.GroupedGraphFactory getGroupedGraphFactory() {
        return groupedGraphFactory;
    }
    public final void setGroupedGraphFactory(Factories.GroupedGraphFactory value) {
        groupedGraphFactory = value;
    }



    private Factories.GroupedGraphFactoryT2 groupedGraphFactoryT2;

    public final Factories.GroupedGraphFactoryT2 getGroupedGraphFactoryT2() {
        return groupedGraphFactoryT2;
    }
    public final void setGroupedGraphFactoryT2(Factories.GroupedGraphFactoryT2 value) {
        groupedGraphFactoryT2 = value;
    }



    private Factories.NodePositionHandlerFactory nodePositionHandlerFactory;

    public final Factories.NodePositionHandlerFactory getNodePositionHandlerFactory() {
        return nodePositionHandlerFactory;
    }
    public final void setNodePositionHandlerFactory(Factories.NodePositionHandlerFactory value) {
        nodePositionHandlerFactory = value;
    }



    private Factories.NodeReshapeHandlerFactory nodeReshapeHandlerFactory;

    public final Factories.NodeReshapeHandlerFactory getNodeReshapeHandlerFactory() {
        return nodeReshapeHandlerFactory;
    }
    public final void setNodeReshapeHandlerFactory(Factories.NodeReshapeHandlerFactory value) {
        nodeReshapeHandlerFactory = value;
    }



    private Factories.NodeReshapeHandleProviderFactory nodeReshapeHandlesFactory;

    public final Factories.NodeReshapeHandleProviderFactory getNodeReshapeHandlesFactory() {
        return nodeReshapeHandlesFactory;
    }
    public final void setNodeReshapeHandlesFactory(Factories.NodeReshapeHandleProviderFactory value) {
        nodeReshapeHandlesFactory = value;
    }



    private Factories.PortLocationModelParameterHandleFactory portLocationModelParameterHandleFactory;

    public final Factories.PortLocationModelParameterHandleFactory getPortLocationModelParameterHandleFactory() {
        return portLocationModelParameterHandleFactory;
    }
    public final void setPortLocationModelParameterHandleFactory(Factories.PortLocationModelParameterHandleFactory value) {
        portLocationModelParameterHandleFactory = value;
    }



    private Factories.PortRelocationHandleFactory portRelocationHandleFactory;

    public final Factories.PortRelocationHandleFactory getPortRelocationHandleFactory() {
        return portRelocationHandleFactory;
    }
    public final void setPortRelocationHandleFactory(Factories.PortRelocationHandleFactory value) {
        portRelocationHandleFactory = value;
    }



    private Factories.ReparentStripePositionHandlerFactory reparentStripePositionHandlerFactory;

    public final Factories.ReparentStripePositionHandlerFactory getReparentStripePositionHandlerFactory() {
        return reparentStripePositionHandlerFactory;
    }
    public final void setReparentStripePositionHandlerFactory(Factories.ReparentStripePositionHandlerFactory value) {
        reparentStripePositionHandlerFactory = value;
    }



    private Factories.SnapLineSnapResultVisualCreatorFactory snapLineSnapResultVisualCreatorFactory;

    public final Factories.SnapLineSnapResultVisualCreatorFactory getSnapLineSnapResultVisualCreatorFactory() {
        return snapLineSnapResultVisualCreatorFactory;
    }
    public final void setSnapLineSnapResultVisualCreatorFactory(Factories.SnapLineSnapResultVisualCreatorFactory value) {
        snapLineSnapResultVisualCreatorFactory = value;
    }



    private Factories.TableReshapeHandlerFactory tableReshapeHandlerFactory;

    public final Factories.TableReshapeHandlerFactory getTableReshapeHandlerFactory() {
        return tableReshapeHandlerFactory;
    }
    public final void setTableReshapeHandlerFactory(Factories.TableReshapeHandlerFactory value) {
        tableReshapeHandlerFactory = value;
    }



    private Factories.CollapsibleNodeStyleDecoratorFactory collapsibleNodeStyleDecoratorFactory;

    public final Factories.CollapsibleNodeStyleDecoratorFactory getCollapsibleNodeStyleDecoratorFactory() {
        return collapsibleNodeStyleDecoratorFactory;
    }
    public final void setCollapsibleNodeStyleDecoratorFactory(Factories.CollapsibleNodeStyleDecoratorFactory value) {
        collapsibleNodeStyleDecoratorFactory = value;
    }



    private Factories.DefaultStripeLabelStyleFactory defaultStripeLabelStyleFactory;

    public final Factories.DefaultStripeLabelStyleFactory getDefaultStripeLabelStyleFactory() {
        return defaultStripeLabelStyleFactory;
    }
    public final void setDefaultStripeLabelStyleFactory(Factories.DefaultStripeLabelStyleFactory value) {
        defaultStripeLabelStyleFactory = value;
    }



    private Factories.PolylineEdgeStyleFactory polylineEdgeStyleFactory;

    public final Factories.PolylineEdgeStyleFactory getPolylineEdgeStyleFactory() {
        return polylineEdgeStyleFactory;
    }
    public final void setPolylineEdgeStyleFactory(Factories.PolylineEdgeStyleFactory value) {
        polylineEdgeStyleFactory = value;
    }



    private Factories.PolylineEdgeStyleFactoryT1 polylineEdgeStyleFactoryT1;

    public final Factories.PolylineEdgeStyleFactoryT1 getPolylineEdgeStyleFactoryT1() {
        return polylineEdgeStyleFactoryT1;
    }
    public final void setPolylineEdgeStyleFactoryT1(Factories.PolylineEdgeStyleFactoryT1 value) {
        polylineEdgeStyleFactoryT1 = value;
    }



    private Factories.ShapeNodeStyleFactory shapeNodeStyleFactory;

    public final Factories.ShapeNodeStyleFactory getShapeNodeStyleFactory() {
        return shapeNodeStyleFactory;
    }
    public final void setShapeNodeStyleFactory(Factories.ShapeNodeStyleFactory value) {
        shapeNodeStyleFactory = value;
    }



    private Factories.ShapeNodeStyleFactoryT2 shapeNodeStyleFactoryT2;

    public final Factories.ShapeNodeStyleFactoryT2 getShapeNodeStyleFactoryT2() {
        return shapeNodeStyleFactoryT2;
    }
    public final void setShapeNodeStyleFactoryT2(Factories.ShapeNodeStyleFactoryT2 value) {
        shapeNodeStyleFactoryT2 = value;
    }



    private Factories.SimpleLabelStyleFactory simpleLabelStyleFactory;

    /**
     * The getter and setter keep the name spelled Lable, while the field they read and write is
     * simpleLabelStyleFactory.
     */
    public final Factories.SimpleLabelStyleFactory getSimpleLableStyleFactory() {
        return simpleLabelStyleFactory;
    }
    public final void setSimpleLableStyleFactory(Factories.SimpleLabelStyleFactory value) {
        simpleLabelStyleFactory = value;
    }



    private Factories.TableNodeStyleFactory tableNodeStyleFactory;

    public final Factories.TableNodeStyleFactory getTableNodeStyleFactory() {
        return tableNodeStyleFactory;
    }
    public final void setTableNodeStyleFactory(Factories.TableNodeStyleFactory value) {
        tableNodeStyleFactory = value;
    }



    /**
     * Unlike the factory slots, the constructor sets none of the provider slots from here through
     * portSnapResultProvider. Each getter returns null until its matching setter has stored a
     * value.
     */
    private IBendSnapResultProvider bendSnapResultProvider;

    public final IBendSnapResultProvider getBendSnapResultProviderInstance() {
        return bendSnapResultProvider;
    }
    public final void setBendSnapResultProviderInstance(IBendSnapResultProvider value) {
        bendSnapResultProvider = value;
    }



    private ISnapLineProvider edgeSnapLineProvider;

    public final ISnapLineProvider getEdgeSnapLineProviderInstance() {
        return edgeSnapLineProvider;
    }
    public final void setEdgeSnapLineProviderInstance(ISnapLineProvider value) {
        edgeSnapLineProvider = value;
    }



    private INodeReshapeSnapResultProvider nodeReshapeSnapResultProvider;

    public final INodeReshapeSnapResultProvider getNodeReshapeSnapResultProviderInstance() {
        return nodeReshapeSnapResultProvider;
    }
    public final void setNodeReshapeSnapResultProviderInstance(INodeReshapeSnapResultProvider value) {
        nodeReshapeSnapResultProvider = value;
    }



    private ISnapLineProvider nodeSnapLineProvider;

    public final ISnapLineProvider getNodeSnapLineProviderInstance() {
        return nodeSnapLineProvider;
    }
    public final void setNodeSnapLineProviderInstance(ISnapLineProvider value) {
        nodeSnapLineProvider = value;
    }



    private INodeSnapResultProvider nodeSnapResultProvider;

    public final INodeSnapResultProvider getNodeSnapResultProviderInstance() {
        return nodeSnapResultProvider;
    }
    public final void setNodeSnapResultProviderInstance(INodeSnapResultProvider value) {
        nodeSnapResultProvider = value;
    }



    private IOrthogonalEdgeHelper orthogonalEdgeHelper;

    public final IOrthogonalEdgeHelper getOrthogonalEdgeHelperInstance() {
        return orthogonalEdgeHelper;
    }
    public final void setOrthogonalEdgeHelperInstance(IOrthogonalEdgeHelper value) {
        orthogonalEdgeHelper = value;
    }



    private ISnapLineProvider portSnapLineProvider;

    public final ISnapLineProvider getPortSnapLineProviderInstance() {
        return portSnapLineProvider;
    }
    public final void setPortSnapLineProviderInstance(ISnapLineProvider value) {
        portSnapLineProvider = value;
    }



    private IPortSnapResultProvider portSnapResultProvider;

    public final IPortSnapResultProvider getPortSnapResultProviderInstance() {
        return portSnapResultProvider;
    }
    public final void setPortSnapResultProviderInstance(IPortSnapResultProvider value) {
        portSnapResultProvider = value;
    }



    /**
     * Raw Class with no type bound. The constructor sets it to GroupedGraph.class.
     */
    private Class groupedGraphType;

    public final Class getGroupedGraphType() {
        return groupedGraphType;
    }
    public final void setGroupedGraphType(Class value) {
        groupedGraphType = value;
    }



    /**
     * The support slots from here on are all filled by the constructor with the nested default
     * classes declared below.
     */
    private IDefaultEdgeSupport defaultEdgeSupport;

    public final IDefaultEdgeSupport getDefaultEdgeSupport() {
        return defaultEdgeSupport;
    }
    public final void setDefaultEdgeSupport(IDefaultEdgeSupport value) {
        defaultEdgeSupport = value;
    }


    private IFoldingManagerSupport foldingManagerSupport;

    public final IFoldingManagerSupport getFoldingManagerSupport() {
        return foldingManagerSupport;
    }
    public final void setFoldingManagerSupport(IFoldingManagerSupport value) {
        foldingManagerSupport = value;
    }


    private IMaybeGraphHolder graphExtensionGEIMHolder;

    public final IMaybeGraphHolder getGraphExtensionGEIMHolder() {
        return graphExtensionGEIMHolder;
    }
    public final void setGraphExtensionGEIMHolder(IMaybeGraphHolder value) {
        graphExtensionGEIMHolder = value;
    }



    private IGraphEditorInputModeSupport graphEditorInputModeSupport;

    public final IGraphEditorInputModeSupport getGraphEditorInputModeSupport() {
        return graphEditorInputModeSupport;
    }
    public final void setGraphEditorInputModeSupport(IGraphEditorInputModeSupport value) {
        graphEditorInputModeSupport = value;
    }



    private IGroupGraphSupport groupGraphSupport;

    public final IGroupGraphSupport getGroupGraphSupport() {
        return groupGraphSupport;
    }
    public final void setGroupGraphSupport(IGroupGraphSupport value) {
        groupGraphSupport = value;
    }

    /**
     * Default disposal helper. It recognizes only GroupedGraph instances, so any other object,
     * including null, is neither reported as disposable nor touched.
     */
    private static class DefaultGroupGraphSupport implements IGroupGraphSupport {

        /**
         * True only when item is a GroupedGraph, including subclasses; null gives false because
         * instanceof is false for null.
         */
        @Override
        public final boolean canDispose(Object item) {
            return item instanceof GroupedGraph;
        }


        @Override
        public final void dispose(Object item) {
            // The cast happens only after the instanceof check, so a wrong type or null turns into
            // null and the call does nothing instead of throwing ClassCastException.
            GroupedGraph groupedGraph = item instanceof GroupedGraph ? (GroupedGraph) item : null;
            if (groupedGraph != null) {
                groupedGraph.dispose();
            }
        }


    }

    /**
     * Contract pairing a type check with disposal. Callers are expected to ask canDispose first,
     * although the default dispose also tolerates items that fail the check.
     */
    @Deprecated
    @Internal
    public interface IGroupGraphSupport {
        boolean canDispose(Object item);

        void dispose(Object item);
    }

    /**
     * Default folding support. Asking it for a view id always throws
     * UnsupportedOperationException, while the view-state query always answers with an empty
     * sequence.
     */
    private static class NullFoldingManagerSupport implements IFoldingManagerSupport {

        @Override
        public final String getViewId(FoldingManager foldingManager) {
            throw new UnsupportedOperationException();
        }


        /**
         * Both arguments are ignored. The shared empty iterable from EmptyEnumerable comes back,
         * so a loop over the result runs zero times.
         */
        @Override
        public final Iterable<Map.Entry<DummyEdgeId, IEdge>> getAllViewStates(FoldingManager foldingManager,
                                                                              IEdge edge) {
            return EmptyEnumerable.getInstance();
        }


    }

    /**
     * Lookups that link a FoldingManager to its view id and, for an edge, to its per-view entries
     * keyed by DummyEdgeId.
     */
    @Deprecated
    @Internal
    public interface IFoldingManagerSupport {

        String getViewId(FoldingManager foldingManager);

        Iterable<Map.Entry<DummyEdgeId, IEdge>> getAllViewStates(FoldingManager foldingManager, IEdge edge);

    }

    /**
     * Default input-mode support: every query answers false, whatever its arguments.
     */
    private static class NullGraphEditorInputModeSupport implements IGraphEditorInputModeSupport {

        @Override
        public final boolean containsGEIM(IInputModeContext context) {
            return false;
        }

        @Override
        public final boolean tryAdjustContentRect(IInputModeContext context) {
            return false;
        }

        /**
         * Returns false without using the folded graph or the group node.
         */
        @Override
        public final boolean tryExitGroup(IInputModeContext context, IFoldedGraph foldedGraph, INode groupNode) {
            return false;
        }


    }

    /**
     * Three boolean queries against an input-mode context; each one reports true or false as its
     * result.
     */
    @Deprecated
    @Internal
    public interface IGraphEditorInputModeSupport {

        boolean containsGEIM(IInputModeContext context);

        boolean tryAdjustContentRect(IInputModeContext context);

        boolean tryExitGroup(IInputModeContext context, IFoldedGraph graph, INode node);
    }

    /**
     * Default holder: it never reports a graph, and getGraph returns null for any lookup, so the
     * two methods stay consistent with each other.
     */
    private static class NullGraphHolder implements IMaybeGraphHolder {

        @Override
        public final boolean containsGraph(com.syvoto.util.ILookup context) {
            return false;
        }

        @Override
        public final IGraph getGraph(com.syvoto.util.ILookup context) {
            return null;
        }

    }

    /**
     * containsGraph tells whether getGraph can deliver a graph for the same lookup.
     */
    @Deprecated
    @Internal
    public interface IMaybeGraphHolder {

        boolean containsGraph(com.syvoto.util.ILookup nodeQuery);

        IGraph getGraph(com.syvoto.util.ILookup nodeQuery);
    }

    /**
     * Default drag initialization is a no-op: edge and context are accepted and ignored.
     */
    private static class NullDefaultEdgeSupport implements IDefaultEdgeSupport {

        @Override
        public final void initializeDrag(IEdge edge, IInputModeContext context) {
        }
    }

    /**
     * Called with the edge being dragged and the current input-mode context.
     */
    @Deprecated
    @Internal
    public interface IDefaultEdgeSupport {

        void initializeDrag(IEdge draggedEdge, IInputModeContext context);
    }
}
