/*
 * Provides the group, ungroup and adjust-group-size commands for a grouped graph, built on the
 * graph, selection and context lookups of GraphAwareInputMode. canExecuteCommand and
 * executeCommand route each registered command to groupSelection, ungroupSelection or
 * adjustGroupNodeSizes. The three enable flags gate the matching command, and the adjustBounds
 * flag decides whether the control's current item is the last fallback when resolving nodes to
 * resize. groupSelection snaps the new group node to the grid while an auto-adjust guard is held.
 * It then informs listeners registered through addGroupNodeAdjustedListener.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.ArrayListHelper;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Disposable;
import com.syvoto.util.Enumerable;
import com.syvoto.util.EventHandler;
import com.syvoto.util.IterableExtensions;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IGraphSelection;
import com.syvoto.yfiles.graph.IGroupedGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.i18n.GraphResources;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.support.ICompoundEdit;
import com.syvoto.yfiles.support.IUndoSupport;
import com.syvoto.yfiles.system.CanExecuteRoutedEventArgs;
import com.syvoto.yfiles.system.ExecutedRoutedEventArgs;

import java.util.ArrayList;

/** 
 Input logic which handles commands to group and ungroup nodes from a graph that implements the
 {@link IGroupedGraph} interface.
 <p>
 Each command follows certain rules when the parameter of the command is not set.
 </p>
 <p>
 The command GROUP_SELECTION_COMMAND groups the nodes that are currently selected.<br/>
 The command UNGROUP_SELECTION_COMMAND moves the selected nodes to the root of the hierarchy.<br/>
 The command ADJUST_GROUP_NODE_SIZE_COMMAND adjusts the size of the group nodes given as parameter
 or, if the parameter is not set, of the selected group nodes.
 </p>
 */
class GroupNodeCommandHandler extends GraphAwareInputMode {
  /**
   * Passed as the useCurrentItem argument of resolveNodes for ADJUST_GROUP_NODE_SIZE_COMMAND. When
   * true and the command has neither a parameter nor selected nodes, the control's current item is
   * used if it is a node.
   */
  private boolean adjustBounds;
  
  /** 
   Creates a new instance of GroupNodeCommandHandler.
   */
  public GroupNodeCommandHandler() {
    // Commands must be registered in every constructor so that isCommandRegistered and getCommands
    // report them for this handler.
    registerCommands();
  }
  
  /** 
   Creates a new instance of GroupNodeCommandHandler which is working on the specified graph.
   <p>
   By default, the current item is not used as default parameter.
   </p>
   
   @param graph The graph that serves as source to get the items to group.
   */
  public GroupNodeCommandHandler(IGraph graph) {
    super(graph);
    registerCommands();
  }
  
  /** 
   Creates a new instance of GroupNodeCommandHandler which is working on the specified graph.
   <p>
   By default, the current item is not used as default parameter.
   </p>
   
   @param selection The selection to group or ungroup the selected items from.
   @param graph The graph that serves as source to get the items to group.
   */
  public GroupNodeCommandHandler(IGraphSelection selection, IGraph graph) {
    super(selection, graph);
    registerCommands();
  }
  
  /**
   * registerCommand does not check for duplicates, so calling this more than once would list each
   * command again.
   */
  private void registerCommands() {
    registerCommand(GraphCommands.UNGROUP_SELECTION_COMMAND);
    registerCommand(GraphCommands.GROUP_SELECTION_COMMAND);
    registerCommand(GraphCommands.ADJUST_GROUP_NODE_SIZE_COMMAND);
  }
  
  /** 
   Gets whether the current item of the graph control is used as fallback parameter of the
   ADJUST_GROUP_NODE_SIZE_COMMAND when neither a parameter is set nor nodes are selected.
   Default is <code>false</code>.
  */
  @DefaultValue(booleanValue=false, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean getAdjustBounds() {
    return this.adjustBounds;
  }
  
  /** 
   Sets whether the current item of the graph control is used as fallback parameter of the
   ADJUST_GROUP_NODE_SIZE_COMMAND when neither a parameter is set nor nodes are selected.
   Default is <code>false</code>.
  */
  @DefaultValue(booleanValue=false, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setAdjustBounds(boolean value) {
    if (this.adjustBounds != value) {
      this.adjustBounds = value;
    }
  }
  
  /** 
   Determines whether the command in the specified value with the specified parameter can be executed.
   
   This will query whether a command can be executed. As command parameters,
   the following types are supported.
   <table>
     <tr>
       <th> Command </th><th> Type </th><th> description </th>
     </tr>
     <tr>
       <td> ADJUST_GROUP_NODE_SIZE_COMMAND </td><td> INode or
         Iterable of INode </td><td> One or multiple group nodes </td>
     </tr>
     <tr>
       <td> GROUP_SELECTION_COMMAND </td><td> </td><td> </td>
     </tr>
     <tr>
       <td> UNGROUP_SELECTION_COMMAND </td><td> </td><td> </td>
     </tr>
   </table>
   
   @param sender The source of this command
   @param args The arguments of the command
   */
  @Override
  public void canExecuteCommand(Object sender, CanExecuteRoutedEventArgs args) {
    // A disabled mode, a missing graph or a folded graph that reports itself invalid makes every
    // command non-executable. This early return leaves args unhandled.
    if (!isEnabled() || getGraph() == null || (GraphExtensions.getFoldedGraph(getGraph()) != null && GraphExtensions.getFoldedGraph(getGraph()).isInvalid())) {
      args.setExecutable(false);
      return;
    }
    if (args.getCommand() == GraphCommands.UNGROUP_SELECTION_COMMAND) {
      IGroupedGraph graph = getGroupedGraph();
      // Ungrouping needs a grouped graph, the ungroup flag and at least one selected node before
      // the parent scan below is worth doing.
      boolean canUngroup = graph != null && isUngroupEnabled() && getSelection().getSelectedNodes().getCount() > 0;
      if (canUngroup) {
        canUngroup = false;
        // Executable as soon as one selected node has a parent other than the root. A selection
        // made only of top-level nodes keeps canUngroup false, because ungrouping would change
        // nothing.
        for (INode node : getSelection().getSelectedNodes()) {
          if (graph.getHierarchy().getParent(node) != graph.getHierarchy().getRoot()) {
            canUngroup = true;
            break;
          }
        }
        
      }
      args.setExecutable(canUngroup);
      args.setHandled(true);
    }
    // These are separate ifs, but the commands are compared by identity, so at most one branch
    // matches. A command outside these three leaves args untouched here.
    if (args.getCommand() == GraphCommands.GROUP_SELECTION_COMMAND) {
      args.setExecutable(isGroupEnabled() && getSelection().getSelectedNodes().getCount() > 0 && getGroupedGraph() != null);
      args.setHandled(true);
    }
    if (args.getCommand() == GraphCommands.ADJUST_GROUP_NODE_SIZE_COMMAND) {
      // copy is false because only emptiness is tested. moveNext on a fresh enumerator checks for
      // at least one node without counting them all.
      Enumerable<INode> nodes = Bridge.wrapIterable(resolveNodes(args.getParameter(), getSelection(), getGraphControl(), getAdjustBounds(), false));
      args.setExecutable(isAdjustSizeEnabled() && getGroupedGraph() != null && CollectionExtensions.getEnumerator((Iterable)nodes).moveNext());
      args.setHandled(true);
    }
  }
  
  /** 
   Executes the command.
   
   Each command follows certain rules when the parameter of the command is not set.
   The command GROUP_SELECTION_COMMAND groups the nodes that are currently selected.
   The command UNGROUP_SELECTION_COMMAND moves the selected nodes to the root of the hierarchy.
   The command ADJUST_GROUP_NODE_SIZE_COMMAND adjusts the size of the group nodes given as parameter
   or, if the parameter is not set, of the selected group nodes.
   
   @param sender The source of this command
   @param args The arguments of the command
   */
  @Override
  public void executeCommand(Object sender, ExecutedRoutedEventArgs args) {
    if (!isEnabled()) {
      return;
    }
    if (args.getCommand() == GraphCommands.GROUP_SELECTION_COMMAND) {
      if (!isGroupEnabled()) {
        return;
      }
      groupSelection();
    }
    // Resolves nodes exactly as canExecuteCommand did, so the parameter, selection and
    // current-item fallbacks behave the same in both.
    if (args.getCommand() == GraphCommands.ADJUST_GROUP_NODE_SIZE_COMMAND) {
      if (!isAdjustSizeEnabled()) {
        return;
      }
      adjustGroupNodeSizes(resolveNodes(args.getParameter(), getSelection(), getGraphControl(), getAdjustBounds(), false));
    }
    if (args.getCommand() == GraphCommands.UNGROUP_SELECTION_COMMAND) {
      if (!isUngroupEnabled()) {
        return;
      }
      ungroupSelection();
    }
  }
  
  /** 
   Ungroups the selected nodes by moving them to the root of the hierarchy.
   */
  public void ungroupSelection() {
    IGroupedGraph graph = getGroupedGraph();
    if (graph != null) {
      // Iterates a list built from the selected nodes rather than the selection itself. The
      // contains check skips nodes no longer in the graph, and nodes already under the root are
      // left alone.
      for (INode node : ArrayListHelper.createArrayList(getSelection().getSelectedNodes())) {
        if (getGraph().contains((IModelItem)node) && graph.getHierarchy().getParent(node) != graph.getHierarchy().getRoot()) {
          graph.setParent(node, graph.getHierarchy().getRoot());
        }
      }
    }
  }
  
  /** 
   Groups the selected items.
   
   @return The newly created group node or null
   */
  public INode groupSelection() {
    IGroupedGraph graph = getGroupedGraph();
    if (graph != null) {
      // Takes the selection model filtered to INode, so selected edges, bends or labels never
      // become members of the new group.
      ArrayList selectedNodes = (ArrayList)IterableExtensions.toList(IterableExtensions.ofType(INode.class, getSelectionModel()));
      // The guard stays held across grouping, snapping and enlargement. It is disposed in the
      // finally block even if one of these throws.
      Disposable disposable = GroupedGraphExtensions.autoAdjustBoundsGuard(graph);
      INode groupNode = null;
      try {
        groupNode = GroupedGraphExtensions.groupNodes(graph, selectedNodes);
        IInputModeContext context = getContext();
        // getContext never returns null here, since the constructors and resetContext create a
        // context and setContext rejects null. Without a grid provider, snapping is skipped.
        IGridConstraintProvider gcp = context.lookup(IGridConstraintProvider.class);
        // snap the created group node to grid
        if (gcp != null) {
          Point topLeft = Point.create(groupNode.getLayout());
          Point bottomRight = Point.create(groupNode.getLayout().getWidth() + topLeft.getX(), groupNode.getLayout().getHeight() + topLeft.getY());
          // The non-short-circuit | makes both corners snap even when the first call already
          // reports a change. For example, with a grid spacing of 10, a layout (13,27,100,50)
          // gives corners (10,20) and (120,80) and new bounds (10,20,110,60). Bounds are rewritten
          // only if at least one corner moved.
          if (gcp.snapToGrid(context, groupNode, topLeft, SnapPolicy.TO_SMALLER, SnapPolicy.TO_SMALLER) | gcp.snapToGrid(context, groupNode, bottomRight, SnapPolicy.TO_GREATER, SnapPolicy.TO_GREATER)) {
            getGraph().setBounds(groupNode, new RectD(topLeft.getX(), topLeft.getY(), bottomRight.getX() - topLeft.getX(), bottomRight.getY() - topLeft.getY()));
          }
        }
        // Enlargement runs after snapping and still inside the guard, so the group's final size
        // accounts for the snapped bounds.
        GroupedGraphExtensions.enlargeGroupNode(graph, context, groupNode, true);
        
      } finally {
        disposable.dispose();
      }
      
      // Listeners hear about the group only after the guard is released. If no grouped graph is
      // available, the method returns null without notifying anyone.
      onGroupNodeAdjusted(groupNode);
      return groupNode;
    }
    return null;
  }
  
  /**
   * Combined delegate of all listeners; it stays null while none is registered.
   */
  private EventHandler.Delegate<ItemEventArgs<INode>> groupNodeAdjustedHandler;
  
  public final void addGroupNodeAdjustedListener(EventHandler<ItemEventArgs<INode>> value) {
    groupNodeAdjustedHandler = AbstractDelegate.combine(groupNodeAdjustedHandler, EventHandler.Delegate.create(value));
  }
  
  public final void removeGroupNodeAdjustedListener(EventHandler<ItemEventArgs<INode>> value) {
    groupNodeAdjustedHandler = AbstractDelegate.remove(groupNodeAdjustedHandler, EventHandler.Delegate.create(value));
  }
  
  /** 
   Notifies the registered listeners about the given group node.
   */
  protected void onGroupNodeAdjusted(INode groupNode) {
    // The null check covers the case where no listener was ever added or all were removed.
    if (groupNodeAdjustedHandler != null) {
      groupNodeAdjustedHandler.onEvent(this, new ItemEventArgs<INode>(groupNode));
    }
  }
  
  /** 
   Adjust the size of the currently selected group nodes.
   */
  public void adjustSelection() {
    // Passes the selection's node collection directly. adjustGroupNodeSizes skips any selected
    // node that has no children.
    adjustGroupNodeSizes(getSelection().getSelectedNodes());
  }
  
  /** 
   Adjust the size of the specified group nodes.
   
   @param nodes The nodes to adjust the size of
   */
  public void adjustGroupNodeSizes(Iterable<INode> nodes) {
    IGroupedGraph graph = getGroupedGraph();
    if (graph != null) {
      // Undo support is optional. Without it the bounds change without being collected into one
      // compound edit.
      IUndoSupport undoSupport = getGraph().lookup(IUndoSupport.class);
      ICompoundEdit compoundEdit = null;
      if (undoSupport != null) {
        // All adjustments in the loop below are recorded as one undoable step over the given
        // nodes.
        compoundEdit = undoSupport.beginEdit(GraphResources.getString("AdjustGroupNodeSize.UndoName"), GraphResources.getString("AdjustGroupNodeSize.RedoName"), nodes);
      }
      try {
        for (INode group : nodes) {
          // Leaves are skipped, so plain nodes and groups without children keep their bounds.
          if (!graph.getHierarchy().isLeaf(group)) {
            GroupedGraphExtensions.adjustGroupNodeBounds(graph, group);
          }
        }
        
      } finally {
        // Ending in finally closes the compound edit even when an adjustment throws, so no edit is
        // left open.
        if (compoundEdit != null) {
          compoundEdit.end();
        }
      }
    }
  }
  
  /**
   * Checked by canExecuteCommand and executeCommand for GROUP_SELECTION_COMMAND. The public
   * groupSelection method itself does not read it.
   */
  private boolean groupEnabled;
  
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final boolean isGroupEnabled() {
    return groupEnabled;
  }
  
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setGroupEnabled(boolean value) {
    groupEnabled = value;
  }
  
  /**
   * Read by canExecuteCommand for ADJUST_GROUP_NODE_SIZE_COMMAND.
   */
  private boolean adjustSizeEnabled;
  
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final boolean isAdjustSizeEnabled() {
    return adjustSizeEnabled;
  }
  
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setAdjustSizeEnabled(boolean value) {
    adjustSizeEnabled = value;
  }
  
  /**
   * Checked by canExecuteCommand and executeCommand for UNGROUP_SELECTION_COMMAND.
   */
  private boolean ungroupEnabled;
  
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final boolean isUngroupEnabled() {
    return ungroupEnabled;
  }
  
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setUngroupEnabled(boolean value) {
    ungroupEnabled = value;
  }
  
  {
    // The instance initializer runs before every constructor body, so all three commands start
    // enabled.
    groupEnabled = true;
    adjustSizeEnabled = true;
    ungroupEnabled = true;
  }
}
