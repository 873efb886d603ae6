package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.util.MethodId;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.model.DefaultSelectionModel;
import com.syvoto.yfiles.model.ICollectionModel;
import com.syvoto.yfiles.model.ISelectionModel;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;
import com.syvoto.yfiles.support.CompositeCollectionModel2;

import java.util.Iterator;

/**
 * A combination of selection models that group the selected items of a certain graph.
 */
public class GraphSelection implements IGraphSelection, Enumerable<com.syvoto.yfiles.model.IModelItem>
{
    public GraphSelection()
    {
        this(null);
    }

    private final DefaultSelectionModel<ILabel> labelSelection;
    private final DefaultSelectionModel<INode> nodeSelection;
    private final DefaultSelectionModel<IEdge> edgeSelection;
    private final DefaultSelectionModel<IPort> portSelection;
    private final DefaultSelectionModel<IBend> bendSelection;
    private final ICollectionModel<com.syvoto.yfiles.model.IModelItem> allItems;
    private IGraph graph;

    /**
     * Returns the given graph, or null.
     * @return the associated graph, or a {@code null} reference.
     */
    public final IGraph getGraph()
    {
        return graph;
    }

    /**
     * Sets the graph whose items are covered by this selection.
     * @param value the graph, or {@code null}.
     */
    public final void setGraph(final IGraph value)
    {
        // Each domain is detached from the previous graph before the new one is attached, so no
        // model keeps a view on a graph this selection no longer covers.
        if (graph != null) {
            bendSelection.setDomain(null);
            edgeSelection.setDomain(null);
            nodeSelection.setDomain(null);
            // The label domain is the only one this class builds itself, a composite over node and
            // edge labels, so it is disposed here before being dropped; the other domains belong
            // to the graph.
            if (labelSelection.getDomain() instanceof CompositeCollectionModel2) {
                ((CompositeCollectionModel2)labelSelection.getDomain()).dispose();
            }
            labelSelection.setDomain(null);
            portSelection.setDomain(null);
        }
        // A null value leaves every domain detached, which is also the state right after
        // construction with no graph.
        graph = value;
        if (graph != null) {
            nodeSelection.setDomain(graph.getNodes());
            edgeSelection.setDomain(graph.getEdges());
            bendSelection.setDomain(graph.getBends());
            // Node labels and edge labels live in two separate graph collections, so one composite
            // joins them into the single domain of the label selection.
            labelSelection.setDomain(new CompositeCollectionModel2<ILabel, ILabel, ILabel>(ILabel.class, ILabel.class, graph.getNodeLabels(), graph.getEdgeLabels()));
            portSelection.setDomain(graph.getPorts());
        }
    }

    /**
     * Creates a new instance that deals with the selection of the items in the given graph.
     * @param graph - The graph that is associated with this model.
     */
    public GraphSelection(final IGraph graph)
    {
        // The factory methods run in the constructor, before any subclass fields are set, so
        // overrides must not rely on subclass state.
        edgeSelection = createEdgeSelectionModel();
        nodeSelection = createNodeSelectionModel();

        labelSelection = createLabelSelectionModel();
        portSelection = createPortSelectionModel();
        bendSelection = createBendSelectionModel();
        // The five selections are nested pairwise into composites because each composite joins
        // just two collections: (port, label) with bend, and node with edge, then both halves form
        // allItems.
        final CompositeCollectionModel2 portAndLabel = new CompositeCollectionModel2<>(IPort.class, ILabel.class, portSelection.getSelection(), labelSelection.getSelection());
        final CompositeCollectionModel2 portLabelAndBend = new CompositeCollectionModel2<>(
                com.syvoto.yfiles.model.IModelItem.class,
                IBend.class,
                portAndLabel,
                bendSelection.getSelection());
        final CompositeCollectionModel2 nodeAndEdge = new CompositeCollectionModel2<>(
                INode.class,
                IEdge.class,
                nodeSelection.getSelection(),
                edgeSelection.getSelection());

        // allItems is the single source for the count, enumeration and the selected and deselected
        // events, so a new selection model must be added into this tree to be counted and
        // reported.
        allItems = new CompositeCollectionModel2<com.syvoto.yfiles.model.IModelItem, com.syvoto.yfiles.model.IModelItem, com.syvoto.yfiles.model.IModelItem>(
                com.syvoto.yfiles.model.IModelItem.class,
                com.syvoto.yfiles.model.IModelItem.class,
                nodeAndEdge,
                portLabelAndBend);
        // Listeners are attached to the composite, so a change in any of the five selections
        // reaches onItemSelected or onItemDeselected exactly through these two handlers.
        allItems.addItemAddedListener(createItemHandler(this, selectionAddedMethodId));
        allItems.addItemRemovedListener(createItemHandler(this, selectionRemovedMethodId));
        // The graph is set last, after all models and the composite exist, because setGraph uses
        // every selection field.
        setGraph(graph);
    }

    /**
     * The same handler body serves both events and tells them apart by the MethodId passed in; any
     * other id throws, so only the two constants below may be used.
     */
    static ItemEventHandler.Delegate<com.syvoto.yfiles.model.IModelItem> createItemHandler(final GraphSelection selection, final MethodId methodId) {
        return new ItemEventHandler.Delegate<com.syvoto.yfiles.model.IModelItem>(selection, methodId, new ItemEventHandler<com.syvoto.yfiles.model.IModelItem>() {
            @Override
            public void handle(final Object sender, final ItemEventArgs<com.syvoto.yfiles.model.IModelItem> args) {
                // MethodId values are compared by reference, so the handler must be created with
                // the very constants declared below.
                if (methodId == selectionRemovedMethodId) selection.forwardDeselected(sender, args);
                else if (methodId == selectionAddedMethodId) selection.forwardSelected(sender, args);
                else throw new IllegalArgumentException();
            }
        });
    }
    /**
     * These ids give the handler delegates an identity; the string content is kept as it stands,
     * since two handlers built with the same id and target are meant to be the same.
     */
    static final MethodId selectionAddedMethodId = MethodId.create("com.syvoto.yfiles.graph.GraphSelection#selectionComposite_ItemAdded(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)yWorks.Canvas.Model.IModelItem");

    static final MethodId selectionRemovedMethodId = MethodId.create("com.syvoto.yfiles.graph.GraphSelection#selectionComposite_ItemRemoved(java.lang.Object,com.syvoto.yfiles.model.ItemEventArgs)yWorks.Canvas.Model.IModelItem");

    private final void forwardDeselected(final Object sender, final ItemEventArgs<com.syvoto.yfiles.model.IModelItem> args) {
        onItemDeselected(args);
    }

    private final void forwardSelected(final Object sender, final ItemEventArgs<com.syvoto.yfiles.model.IModelItem> args) {
        onItemSelected(args);
    }

    /**
     * Notifies all interested listeners that the given item is now selected.
     * @param item The event arguments of the item that has been selected.
     */
    protected void onItemSelected(final ItemEventArgs<com.syvoto.yfiles.model.IModelItem> item) {
        // With no listener registered the delegate is null and the event is dropped.
        if (itemSelectedDelegate != null)
            itemSelectedDelegate.handle(this, item);
    }

    /**
     * Notifies all interested listeners that the given item is now deselected.
     * @param item The event arguments of the item that has been deselected.
     */
    protected void onItemDeselected(final ItemEventArgs<com.syvoto.yfiles.model.IModelItem> item) {
        // With no listener registered the delegate is null and the event is dropped.
        if (itemDeselectedDelegate != null)
            itemDeselectedDelegate.handle(this, item);
    }

    /**
     * Creates the selection model for all ports.
     */
    protected DefaultSelectionModel<IPort> createPortSelectionModel() {
        return new DefaultSelectionModel<IPort>();
    }

    /**
     * Creates the selection model for all bends.
     */
    protected DefaultSelectionModel<IBend> createBendSelectionModel() {
        return new DefaultSelectionModel<IBend>();
    }

    /**
     * Creates the selection model for all labels.
     */
    protected DefaultSelectionModel<ILabel> createLabelSelectionModel() {
        return new DefaultSelectionModel<ILabel>();
    }

    /**
     * Creates the selection model for all nodes.
     */
    protected DefaultSelectionModel<INode> createNodeSelectionModel() {
        return new DefaultSelectionModel<INode>();
    }

    /**
     * Creates the selection model for all edges.
     */
    protected DefaultSelectionModel<IEdge> createEdgeSelectionModel() {
        return new DefaultSelectionModel<IEdge>();
    }

    /**
     * Changes the selection state of the given item.
     */
    public void setSelected(final INode node, final boolean selected) {
        nodeSelection.setSelected(node, selected);
    }

    /**
     * Query whether or not the given node is contained in this selection or not.
     * @param node - The node the test for containment.
     * @return true if the node is contained in this selection model.
     */
    public boolean isSelected(final INode node) {
        return nodeSelection.isSelected(node);
    }

    /**
     * Changes the selection state of the given item.
     */
    public void setSelected(final IEdge edge, final boolean selected) {
        edgeSelection.setSelected(edge, selected);
    }

    /**
     * Query whether or not the given edge is contained in this selection or not.
     * @param edge - The edge the test for containment.
     * @return true if the edge is contained in this selection model.
     */
    public boolean isSelected(final IEdge edge) {
        return edgeSelection.isSelected(edge);
    }

    /**
     * Changes the selection state of the given item.
     */
    public void setSelected(final IBend bend, final boolean selected) {
        bendSelection.setSelected(bend, selected);
    }

    /**
     * Query whether or not the given bend is contained in this selection or not.
     * @param bend - The bend the test for containment.
     * @return true if the bend is contained in this selection model.
     */
    public boolean isSelected(final IBend bend)
    {
        return bendSelection.isSelected(bend);
    }

    /**
     * Changes the selection state of the given item.
     */
    public void setSelected(final ILabel label, final boolean selected) {
        labelSelection.setSelected(label, selected);
    }

    /**
     * Query whether or not the given label is contained in this selection or not.
     * @param label - The label the test for containment.
     * @return true if the label is contained in this selection model.
     */
    public boolean isSelected(final ILabel label) {
        return labelSelection.isSelected(label);
    }

    /**
     * Changes the selection state of the given item.
     */
    public void setSelected(final IPort port, final boolean selected) {
        portSelection.setSelected(port, selected);
    }

    /**
     * Query whether or not the given port is contained in this selection or not.
     * @param port - The port the test for containment.
     * @return true if the port is contained in this selection model.
     */
    public boolean isSelected(final IPort port)
    {
        return portSelection.isSelected(port);
    }

    /**
     * Gets the selected ports.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#getSelectedPorts}.
     */
    @Override
    public final ISelectionModel<IPort> getSelectedPorts() {
        return portSelection;
    }

    /**
     * Gets the selected nodes.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#getSelectedNodes}.
     */
    @Override
    public final ISelectionModel<INode> getSelectedNodes() {
        return nodeSelection;
    }

    /**
     * Gets the selected edges.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#getSelectedEdges}.
     */
    @Override
    public final ISelectionModel<IEdge> getSelectedEdges() {
        return edgeSelection;
    }

    /**
     * Gets the selected labels.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#getSelectedLabels}.
     */
    @Override
    public final ISelectionModel<ILabel> getSelectedLabels() {
        return labelSelection;
    }

    /**
     * Gets the selected bends.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#getSelectedBends}.
     */
    @Override
    public final ISelectionModel<IBend> getSelectedBends() {
        return bendSelection;
    }

    /**
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#isSelected(com.syvoto.yfiles.model.IModelItem)}.
     */
    @Override
    public boolean isSelected(final com.syvoto.yfiles.model.IModelItem item) {
        // The type tests run in a fixed order and the first match wins; an item of none of the
        // five types counts as not selected.
        if (item instanceof INode) {
            return isSelected((INode)item);
        } else if (item instanceof IEdge) {
            return isSelected((IEdge)item);
        } else if (item instanceof IBend) {
            return isSelected((IBend)item);
        } else if (item instanceof ILabel) {
            return isSelected((ILabel)item);
        } else if (item instanceof IPort) {
            return isSelected((IPort)item);
        } else {
            return false;
        }
    }

    /**
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#setSelected(com.syvoto.yfiles.model.IModelItem, boolean)}.
     */
    @Override
    public void setSelected(final com.syvoto.yfiles.model.IModelItem item, final boolean selected)
    {
        // Unlike isSelected, an item of none of the five types is rejected with an exception
        // instead of being ignored.
        if (item instanceof INode) {
            setSelected((INode)item, selected);
        } else if (item instanceof IEdge) {
            setSelected((IEdge)item, selected);
        } else if (item instanceof IBend) {
            setSelected((IBend)item, selected);
        } else if (item instanceof ILabel) {
            setSelected((ILabel)item, selected);
        } else if (item instanceof IPort) {
            setSelected((IPort)item, selected);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Gets the number of selected items.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#getCount}.
     */
    @Override
    public final int getCount()
    {
        // The count is the sum over all five selections, taken from the composite.
        return allItems.size();
    }

    /**
     * @return an enumerator over all selected items.
     */
    @Override
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final Enumerator<com.syvoto.yfiles.model.IModelItem> enumerator_2() {
        return CollectionExtensions.<com.syvoto.yfiles.model.IModelItem>getEnumerator(allItems);
    }

    @Override
    public Iterator<com.syvoto.yfiles.model.IModelItem> iterator() {
        // The Java iterator wraps the same enumerator, so both walk allItems in the order of its
        // nesting.
        return Bridge.wrapEnumerator(enumerator_2());
    }

    public final Enumerator objectEnumerator() {
        return CollectionExtensions.getEnumerator(allItems);
    }

    /**
     * Adds an event handler that will be called after a selection state for one of the items of this model has changed 
     * from unselected to selected.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#addItemSelectedListener}.
     */
    @Override
    public final void addItemSelectedListener(final ItemEventHandler<com.syvoto.yfiles.model.IModelItem> handler) {
        // Each call wraps the handler in a new delegate; removal also builds a new one, so it
        // relies on delegates comparing equal for the same handler.
        itemSelectedDelegate = AbstractDelegate.combine(itemSelectedDelegate, ItemEventHandler.Delegate.create(handler));
    }

    /**
     * Removes an event handler that has been registered to be called after a selection state for one of the items of 
     * this model has changed from unselected to selected.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#removeItemSelectedListener}.
     */
    @Override
    public final void removeItemSelectedListener(final ItemEventHandler<com.syvoto.yfiles.model.IModelItem> handler) {
        itemSelectedDelegate = AbstractDelegate.remove(itemSelectedDelegate, ItemEventHandler.Delegate.create(handler));
    }

    /**
     * Adds an event handler that will be called after a selection state for one of the items of this model has changed 
     * from selected to unselected.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#addItemDeselectedListener}.
     */
    @Override
    public final void addItemDeselectedListener(final ItemEventHandler<com.syvoto.yfiles.model.IModelItem> handler) {
        itemDeselectedDelegate = AbstractDelegate.combine(itemDeselectedDelegate, ItemEventHandler.Delegate.create(handler));
    }

    /**
     * Removes an event handler that has been registered to be called after a selection state for one of the items of 
     * this model has changed from selected to unselected.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#removeItemDeselectedListener}.
     */
    @Override
    public final void removeItemDeselectedListener(final ItemEventHandler<com.syvoto.yfiles.model.IModelItem> handler) {
        itemDeselectedDelegate = AbstractDelegate.remove(itemDeselectedDelegate, ItemEventHandler.Delegate.create(handler));
    }

    /**
     * Deselects all items.
     * @see Specified by {@link com.syvoto.yfiles.graph.IGraphSelection#clear}.
     */
    @Override
    public final void clear() {
        // Each model is cleared separately, so deselection events arrive grouped by item type in
        // this order.
        nodeSelection.clear();
        edgeSelection.clear();
        portSelection.clear();
        labelSelection.clear();
        bendSelection.clear();
    }

    private ItemEventHandler.Delegate<com.syvoto.yfiles.model.IModelItem> itemSelectedDelegate;
    private ItemEventHandler.Delegate<com.syvoto.yfiles.model.IModelItem> itemDeselectedDelegate;
}
