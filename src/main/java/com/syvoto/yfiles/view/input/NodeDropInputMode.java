/*
 * Turns a dragged node into a new graph node, showing a preview copy during the drag and picking
 * an optional parent under the cursor. initializePreview refuses the drag when nothing is dragged;
 * otherwise populatePreviewGraph builds a copy at the origin, which updatePreview and snapping
 * recenter on each new location. getDropTarget hit-tests for a parent allowed by the group, folder
 * and non-group flags and the valid-parent predicate. On drop, the item creator set in
 * initializeCallbacks passes that target to createNode. The preview and the created node both take
 * their bounds from getNodeLayout, so overriding it moves both.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.ICompoundEdit;
import com.syvoto.yfiles.graph.IFoldingView;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.styles.AbstractNodeStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.ListEnumerableExtensions;
import com.syvoto.yfiles.view.GraphResources;
import com.syvoto.yfiles.view.IRenderContext;

import java.util.Iterator;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.input.DataFormat;
import javafx.scene.input.TransferMode;

/**
 * An input mode that lets the user drop {@linkplain com.syvoto.yfiles.graph.INode nodes} into a graph.
 * <p>
 * During dragging a preview of the dragged node is shown at the current location. The drop target is the node under
 * the cursor if it may become the parent of the dropped node, i.e. if it is a group node, a folder node (if
 * {@linkplain #isFolderNodeAsParentAllowed() allowed}) or a non-group node (if
 * {@linkplain #isNonGroupNodeAsParentAllowed() allowed}) and if it is accepted by the
 * {@linkplain #getIsValidParentPredicate() valid parent predicate}. By default, all nodes are accepted by that predicate.
 * </p>
 * <p>
 * A node that is dropped into a parent node is created within a {@linkplain com.syvoto.yfiles.graph.ICompoundEdit}.
 * </p>
 */
public class NodeDropInputMode extends ItemDropInputMode<INode> {
  /**
   * The default answer is false, so every dropped node is created as a plain node until a caller
   * installs another predicate.
   */
  private Predicate<INode> groupNodePredicate = new Predicate<INode>(){
    @Override
    public boolean test(INode item) {
      return false;
    }
  };
  /**
   * Set in initializeCallbacks during construction. getDropTarget, findParentNode and createNode
   * call it without a null check, so it must stay non-null.
   */
  private Predicate<INode> validParentPredicate;

  /**
   * Both flags start as false, so by default only nodes that are group nodes in the local graph
   * can receive a drop.
   */
  private boolean folderNodeAsParentAllowed;
  private boolean nonGroupNodeAsParentAllowed;

  /**
   * Must run after the base constructor, since it replaces the item creator and predicate that the
   * drop logic reads.
   */
  private void initializeCallbacks() {
    setItemCreator(new IDropCreationCallback<INode>() {
      @Override
      public INode createItem(IInputModeContext context, IGraph graph, INode draggedNode, IModelItem item, PointD location) {
        // Centers the dragged node's size on the drop location (see getNodeLayout) before
        // createNode decides on a parent.
        return createNode(context, graph, draggedNode, item, computeNodeLayout(draggedNode, location));
      }
    });
    setIsValidParentPredicate(new Predicate<INode>() {
      public boolean test(INode candidate) {
        // Accepts every candidate, including the null that createNode passes for a drop on empty
        // canvas.
        return true;
      }
    });
  }

  /**
   * Lets subclasses use their own DataFormat; the callbacks are installed after the base class is
   * set up.
   */
  protected NodeDropInputMode(DataFormat dataFormat) {
    super(INode.class, dataFormat);
    initializeCallbacks();
  }

  /**
   * Creates a new instance of a <code>NodeDropInputMode</code> with default settings.
   */
  public NodeDropInputMode() {
    this(DATA_FORMAT_DROP_ID);
  }

  /**
   * A predicate that checks whether a given node is to be created as group node in the graph.
   *
   * @return the predicate.
   */
  public final Predicate<INode> getIsGroupNodePredicate() {
    return groupNodePredicate;
  }

  /**
   * Sets the predicate that checks whether a given node is to be created as group node in the graph.
   *
   * @param groupNodePredicate the predicate to set.
   */
  public final void setIsGroupNodePredicate(Predicate<INode> groupNodePredicate) {
    this.groupNodePredicate = groupNodePredicate;
  }

  /**
   * A callback that checks whether a drop can be performed on the node mentioned/passed in the callback.
   *
   * @return the predicate.
   */
  public final Predicate<INode> getIsValidParentPredicate() {
    return validParentPredicate;
  }

  /**
   * A callback that determines whether a drop can be performed on the node mentioned/passed in the callback.
   *
   * @param isValidParentPredicate the predicate to apply.
   */
  public final void setIsValidParentPredicate(Predicate<INode> isValidParentPredicate) {
    validParentPredicate = isValidParentPredicate;
  }

  /**
   * {@inheritDoc}
   * <p>
   * Refuses the drag if there is no dragged node.
   * </p>
   *
   * @see com.syvoto.yfiles.view.input.ItemDropInputMode#initializePreview()
   */
  @Override
  protected void initializePreview() {
    // Marks the drag as not accepted; getDropTarget later sees no accepted mode and reports no
    // target for this drag.
    if (getDraggedItem() == null) {
      getLastDragEvent().acceptTransferModes(TransferMode.NONE);
      return;
    }

    super.initializePreview();
  }

  /**
   * @see com.syvoto.yfiles.view.input.ItemDropInputMode#populatePreviewGraph(IGraph)
   */
  @Override
  protected void populatePreviewGraph(IGraph previewGraph) {
    final INode node = getDraggedItem();
    if (node == null) {
      return;
    }
    // add node
    RectD layout = new RectD(PointD.ORIGIN, RectangleExtensions.toSizeD(node.getLayout()));
    // Wraps the dragged style so the preview is drawn like the original while its visual ignores
    // mouse events.
    INode previewNode = previewGraph.createNode(layout, new NodePreviewStyle(node.getStyle()), node.getTag());
    for (ILabel l : node.getLabels()) {
      previewGraph.addLabel(previewNode, l.getText(), l.getLayoutParameter(), l.getStyle(), l.getPreferredSize(), l.getTag());
    }
    for (IPort port : node.getPorts()) {
      previewGraph.addPort(previewNode, port.getLocationParameter(), port.getStyle(), port.getTag());
    }
  }

  /**
   * Creates the node to be dropped in the graph. The default implementation creates it at the dragged location, using
   * the style, tag and the labels of the dragged node and places it into the given parent (if not null).
   *  @param context The context of this InputMode.
   * @param graph The graph the node is dropped into.
   * @param node The node that is dropped.
   * @param item The item the drop occurs upon.
   * @param layout The new layout of the node to create.
   * @return The node this event created or <code>null</code> if it otherwise got not created.
   */
  protected INode createNode(IInputModeContext context, IGraph graph, INode node, IModelItem item, RectD layout) {
    // determine the insertion target and styles
    INode parent = item instanceof INode ? (INode) item : null;

    // Decided up front because both the parented and the unparented branches need it.
    boolean isGroupNode = getIsGroupNodePredicate().test(node);
    // insert only into valid parent nodes
    if (parent != null) {
      // figure out whether the parent node is a group or folder
      boolean isParentGroup = graph.isGroupNode(parent);
      // a non-group parent needs folder or non-group parents to be allowed
      if (!isParentGroup && !isFolderNodeAsParentAllowed() && !isNonGroupNodeAsParentAllowed()) {
        return null;
      }

      // if the graph is a folding view (i.e. if it is associated with a folding view manager) we have to check the master
      // graph node to determine whether it is a group/folder node
      IFoldingView foldingView = null;
      boolean isMasterParentFolderNode = false;
      // A folder node is a non-group node in the folding view whose master counterpart is a group.
      // The master graph is only consulted when the view node is not already a group.
      if (!isParentGroup) {
        foldingView = LookupExtensions.lookup(IFoldingView.class, graph);
        if (foldingView != null) {
          IGraph masterGraph = foldingView.getManager().getMasterGraph();
          INode masterNode = foldingView.getMasterItem(parent);
          isMasterParentFolderNode = masterGraph.isGroupNode(masterNode);
        }
      }
      // insert only into valid folder nodes
      if (isMasterParentFolderNode && !isFolderNodeAsParentAllowed()) {
        return null;
      }
      // insert only into valid non folder nodes
      if (!isMasterParentFolderNode && !isParentGroup && !isNonGroupNodeAsParentAllowed()) {
        return null;
      }

      // create the node in an undoable edit
      INode result = null;
      // Node creation, label and port copies and the group enlargement form one undo unit; the
      // finally block closes it even if creation throws.
      ICompoundEdit edit = GraphExtensions.beginEdit(graph,
          GraphResources.getString("NodeDropInputMode.NodeDropped.UndoName"),
          GraphResources.getString("NodeDropInputMode.NodeDropped.RedoName"));
      try {
        // With a folder parent the node is built in the master graph under the folder's master
        // node. The master node is returned, and no group enlargement is done.
        if (isMasterParentFolderNode) {
          INode masterNode;
          IGraph masterGraph = foldingView.getManager().getMasterGraph();
          INode masterParent = foldingView.getMasterItem(parent);

          if (isGroupNode) {
            masterNode = masterGraph.createGroupNode(masterParent, layout, node.getStyle(), node.getTag());
          } else {
            masterNode = masterGraph.createNode(masterParent, layout, node.getStyle(), node.getTag());
          }
          // add labels and ports
          copyLabelsAndPorts(masterGraph, node, masterNode);
          result = masterNode;
        } else {
          // create the node
          if (isGroupNode) {
            result = graph.createGroupNode(parent, layout, node.getStyle(), node.getTag());
          } else {
            result = graph.createNode(parent, layout, node.getStyle(), node.getTag());
          }
          // Labels, ports and enlargement are applied only when the graph reports that it contains
          // the new node.
          if (graph.contains(result)) {
            // add labels and ports
            copyLabelsAndPorts(graph, node, result);

            // resize group node
            GroupedGraphExtensions.getGroupingSupport(graph).enlargeGroupNode(context, parent, true);
          }
        }
      } finally {
        if (edit != null) {
          edit.close();
        }
      }

      return result;
    } else {
      // A drop on empty canvas asks the valid-parent predicate with null. Any answer other than
      // true cancels the drop.
      if (!getIsValidParentPredicate().test(null)) {
        return null;
      }

      // only into local graph - create with dragged style and tag
      INode newNode = isGroupNode ?
          graph.createGroupNode(null, layout, node.getStyle(), node.getTag()) :
          graph.createNode(layout, node.getStyle(), node.getTag());
      // Same containment rule as the parented branch before copying labels and ports.
      if (graph.contains(newNode)) {
        copyLabelsAndPorts(graph, node, newNode);
      }
      // return the newly created node.
      return newNode;
    }
  }

  /**
   * Re-adds each label with the same text, layout parameter, style, preferred size and tag, and
   * each port with the same location parameter, style and tag, so the new node mirrors the dragged
   * one.
   */
  private static void copyLabelsAndPorts(IGraph graph, INode node, INode targetNode) {
    for (ILabel l : node.getLabels()) {
      graph.addLabel(targetNode, l.getText(), l.getLayoutParameter(), l.getStyle(), l.getPreferredSize(), l.getTag());
    }
    for (IPort port : node.getPorts()) {
      graph.addPort(targetNode, port.getLocationParameter(), port.getStyle(), port.getTag());
    }
  }

  /**
   * Returns the node the dragged element may be dropped upon.
   * The default implementation uses {@linkplain #findParentNode(IGraph)} to
   * determine the drop target.
   *
   * @param location the location inside the local graph the node should be dropped to.
   * @return the node the dragged element may be dropped upon or <code>null</code> if there is none.
   * @see com.syvoto.yfiles.view.input.NodeDropInputMode#findParentNode(IGraph)
   */
  @Override
  protected IModelItem getDropTarget(PointD location) {
    IGraph graph = GraphExtensions.getGraph(getInputModeContext());
    // No target when there is no graph or when the last drag event was refused, for example by
    // initializePreview on an empty drag.
    if (graph == null || (getLastDragEvent() != null && getLastDragEvent().getAcceptedTransferMode() == null)) {
      return null;
    }

    INode node = findParentNode(graph);
    // findParentNode already applied the predicate, but the node is tested again, and only while
    // something is actually dragged.
    if (getDraggedItem() != null && node != null && !getIsValidParentPredicate().test(node)) {
      node = null;
    }
    return node;
  }

  /**
   * Finds the node the dragged element may be dropped upon.
   *
   * @param graph the local graph the node should be dropped to.
   * @return the node the dragged element may be dropped upon or <code>null</code> if there is none.
   */
  private INode findParentNode(IGraph graph) {
    // Without an input mode context or a registered INodeHitTester there is no drop target, and
    // null is returned.
    if (getInputModeContext() != null) {
      // find drop target node
      INodeHitTester nodeHitTester = LookupExtensions.lookup(INodeHitTester.class, getInputModeContext());
      if (nodeHitTester != null) {
        IFoldingView folderFoldingView = null;
        // we need the folder node logic only if we allow to drag it on the target
        if (isFolderNodeAsParentAllowed() || isNonGroupNodeAsParentAllowed()) {
          folderFoldingView = LookupExtensions.lookup(IFoldingView.class, graph);
        }
        // Candidates come in the hit tester's order at the current mouse position. The first node
        // that passes every check wins, so nodes later in that order are never considered.
        IEnumerator enumerator = CollectionExtensions.getEnumerator(
            nodeHitTester.enumerateHits(createInputModeContext(), PointExtensions.toPointD(getMousePosition())));
        while (enumerator.moveNext()) {
          INode node = (INode) enumerator.current();
          // Hits that belong to a different graph are skipped.
          if (graph.contains(node)) {
            boolean isGroupNode = graph.isGroupNode(node);
            // check whether node is a candidate for dropping on
            if (isGroupNode || (isFolderNodeAsParentAllowed() || isNonGroupNodeAsParentAllowed())) {
              boolean isFolderNode = false;
              if (!isGroupNode && folderFoldingView != null) {
                // check whether the master node is a folder node
                IGraph masterGraph = folderFoldingView.getManager().getMasterGraph();
                INode masterNode = folderFoldingView.getMasterItem(node);
                isFolderNode = masterGraph.isGroupNode(masterNode);
              }
              // A folder passes only when folders are allowed. After that, a node qualifies if it
              // is a folder or group, or if non-group parents are allowed, and finally if the
              // valid-parent predicate accepts it.
              if (!isFolderNode || (isFolderNodeAsParentAllowed())) {
                if (isFolderNode || isGroupNode || (isNonGroupNodeAsParentAllowed())) {
                  if (getIsValidParentPredicate().test(node)) {
                    return node;
                  }
                }
              }
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Gets whether a folder node can be a parent of a dropped node.
   *
   * @return <code>true</code> if a folder node an be a parent of a dropped node; <code>false</code> otherwise.
   */
  public final boolean isFolderNodeAsParentAllowed() {
    return folderNodeAsParentAllowed;
  }

  /**
   * Sets whether a folder node can be a parent of a dropped node.
   *
   * @param folderNodeAsParentAllowed the value to set.
   */
  public final void setFolderNodeAsParentAllowed(boolean folderNodeAsParentAllowed) {
    this.folderNodeAsParentAllowed = folderNodeAsParentAllowed;
  }

  /**
   * Gets whether a non group node can be a parent of a dropped node.
   *
   * @return <code>true</code> if a non group node an be a parent of a dropped node; <code>false</code> otherwise.
   */
  public final boolean isNonGroupNodeAsParentAllowed() {
    return nonGroupNodeAsParentAllowed;
  }

  /**
   * Sets whether a non group node can be a parent of a dropped node.
   *
   * @param nonGroupNodeAsParentAllowed the value to set.
   */
  public final void setNonGroupNodeAsParentAllowed(boolean nonGroupNodeAsParentAllowed) {
    this.nonGroupNodeAsParentAllowed = nonGroupNodeAsParentAllowed;
  }

  /**
   * The default implementation moves the preview node to the new cursor position.
   *  @param previewGraph The preview graph to be updated.
   * @param newLocation The new position of the canvas object being dragged
   */
  @Override
  protected void updatePreview(IGraph previewGraph, PointD newLocation) {
    // get the only node in the preview graph
    INode previewItem = ListEnumerableExtensions.first(previewGraph.getNodes());
    // The preview graph holds only the single node added by populatePreviewGraph.
    if (previewItem != null) {
      // compute layout and update the node
      RectD newLayout = computeNodeLayout(getDraggedItem(), newLocation);
      previewGraph.setNodeLayout(previewItem, newLayout);

      // invalidate the canvas so the changes will become active
      if (getCanvas() != null) {
        // Forces a repaint so the moved preview shows up immediately.
        getCanvas().invalidate();
      }
    }
  }

  /**
   * Shared by the item creator, updatePreview and snapping, so the drop lands exactly where the
   * preview was shown.
   */
  private RectD computeNodeLayout(INode draggedItem, PointD newLocation) {
    // move the node to the given location
    // and compute the new bounds
    return getNodeLayout(newLocation, RectangleExtensions.toSizeD(draggedItem.getLayout()));
  }

  /**
   * Gets the new layout in world coordinates for the dragged node at the given position. By default, the layout will be
   * created with the node's size, centered at the given location. This can be overridden in descendants.
   *
   * @param newLocation The new location to place the node's center at
   * @param nodeSize The size for the node to place
   * @return The new layout
   */
  protected RectD getNodeLayout(PointD newLocation, SizeD nodeSize) {
    // The rectangle is centered on the location, so half the width and half the height are
    // subtracted to get its corner.
    return RectD.fromCenter(newLocation, nodeSize);
  }

  /**
   * {@inheritDoc}
   *
   * @see com.syvoto.yfiles.view.input.ItemDropInputMode#collectSnapResults(Object, CollectSnapResultsEventArgs)
   */
  @Override
  protected void collectSnapResults(Object snapContext, CollectSnapResultsEventArgs args) {
    collectPreviewSnapResults(snapContext, args);
  }

  /**
   * Collect snap results for the preview.
   *
   * @param snapContext The snap context, a {@link GraphSnapContext}.
   * @param args The event data of the snap result collection.
   */
  private void collectPreviewSnapResults(Object snapContext, CollectSnapResultsEventArgs args) {
    // There is nothing to snap until a preview exists.
    IGraph previewGraph = getPreviewGraph();
    if (previewGraph == null) {
      return;
    }

    INode originalNode = getDraggedItem();
    // Snapping needs both the original node, which supplies size and lookup, and the preview node
    // that the snap results refer to.
    INode previewNode = IterableExtensions.<INode>firstOrDefault(previewGraph.getNodes());
    if (originalNode != null && previewNode != null) {
      // determine the layout of the node being dragged
      RectD layout = computeNodeLayout(originalNode, args.getNewLocation());
      // use the snap result provider of the dragged node, if any
      INodeSnapResultProvider srp = LookupExtensions.lookup(INodeSnapResultProvider.class, originalNode);
      if (srp == null) {
        srp = NodeSnapResultProvider.INSTANCE;
      }
      // collect the snap lines
      srp.collectSnapResults((GraphSnapContext) snapContext, args, layout, previewNode);
    }
  }

  /**
   * Decorates the dragged node's style for the preview: rendering and lookups go to the wrapped
   * style's renderer, and created visuals are made mouse-transparent.
   */
  private static final class NodePreviewStyle extends AbstractNodeStyle {
    private final INodeStyle wrappedStyle;

    NodePreviewStyle(INodeStyle wrappedStyle) {
      this.wrappedStyle = wrappedStyle;
    }

    @Override
    protected Node createVisual(IRenderContext context, INode node) {
      Node visual = wrappedStyle.getRenderer().getVisualCreator(node, wrappedStyle).createVisual(context);
      // In JavaFX a mouse-transparent node is never picked as a mouse event target, so hit tests
      // pass through the preview to whatever lies beneath it.
      visual.setMouseTransparent(true);
      return visual;
    }

    @Override
    protected Node updateVisual(IRenderContext context, Node oldVisual, INode node) {
      // Updated visuals come straight from the wrapped renderer and keep whatever mouse
      // transparency the visual had when it was created.
      return wrappedStyle.getRenderer().getVisualCreator(node, wrappedStyle).updateVisual(context, oldVisual);
    }

    @Override
    protected Object lookup(INode node, Class type) {
      return wrappedStyle.getRenderer().getContext(node, wrappedStyle).lookup(type);
    }
  }
}
