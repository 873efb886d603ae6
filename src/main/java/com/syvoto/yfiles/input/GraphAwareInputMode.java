/*
 * Base for input modes that work on a graph, a graph selection and an optional graph control, each
 * either set explicitly or looked up from an IInputModeContext. The graphSet, selectionSet and
 * graphControlSet flags decide whether a getter returns the stored value or queries the context
 * first. The updateContext setting clears or freezes those flags. It also keeps a list of
 * registered commands with default command callbacks, and static helpers that resolve one node or
 * item, or several nodes, from a command parameter, the selection or the control's current item.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.ArrayListHelper;
import com.syvoto.util.EmptyEnumerable;
import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.SingleEnumerable;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.GraphControl;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.GraphSelection;
import com.syvoto.yfiles.graph.IFoldedGraph;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IGraphSelection;
import com.syvoto.yfiles.graph.IGroupedGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ISelectionModel;
import com.syvoto.yfiles.model.ModelExtensions;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.CanExecuteRoutedEventArgs;
import com.syvoto.yfiles.system.ExecutedRoutedEventArgs;
import com.syvoto.yfiles.system.ICommand;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Unlike the other classes here, this class has no supertype besides Object.
 */
abstract class GraphAwareInputMode {
  private IGraphSelection selection;
  private IGraph graph;
  private boolean enabled;
  /**
   * While true, getGraph returns the stored graph without consulting the context.
   */
  private boolean graphSet;
  /**
   * While true, getSelection returns the stored selection without consulting the context.
   */
  private boolean selectionSet;
  /**
   * While true, getGraphControl returns the stored control, which may be null.
   */
  private boolean graphControlSet;
  private GraphControl graphControl;
  private IInputModeContext context;
  /**
   * When true, setContext resets the set flags so the new context supplies graph, selection and
   * control again.
   */
  private boolean updateContext;
  /**
   * Filled by registerCommand; isCommandRegistered searches it linearly.
   */
  private final Collection<ICommand> commands;
  
  /** 
   Creates a new instance working on a new {@link DefaultGraph}.
   <p>
   The instance is enabled by default; graph and selection are looked up from the context if available.
   </p>
   */
  protected GraphAwareInputMode() {
    // The chained constructors mark both graph and selection as explicitly set. Resetting the
    // flags here makes the new DefaultGraph and its selection only fallbacks when the context has
    // none.
    this(new DefaultGraph());
    this.selectionSet = false;
    this.graphSet = false;
  }
  
  /** 
   Creates a new instance belonging to the given {@link IGraph}.
   <p>
   The instance is enabled by default; the selection is looked up from the context if available.
   </p>
   
   @param graph the graph this instance belongs to.
   */
  protected GraphAwareInputMode(IGraph graph) {
    // The created GraphSelection is only a fallback, so selectionSet is cleared while the given
    // graph stays explicitly set.
    this(new GraphSelection(graph), graph);
    this.selectionSet = false;
  }
  
  /** 
   Creates a new instance belonging to the given graph and using the given {@link IGraphSelection}
   for selection operations.
   <p>
   The instance is enabled by default.
   </p>
   
   @param selection the selection model to use.
   @param graph the graph this instance belongs to.
   */
  protected GraphAwareInputMode(IGraphSelection selection, IGraph graph) {
    // Every constructor chain ends here, so enabled and updateContext always start true and the
    // command list always exists.
    this.enabled = true;
    this.updateContext = true;
    this.commands = new ArrayList<ICommand>();
    if (graph == null) {
      throw ExceptionHelper.createIllegalArgumentException("graph cannot be null!", "graph");
    }
    if (selection == null) {
      throw ExceptionHelper.createIllegalArgumentException("selection cannot be null!", "selection");
    }
    this.selectionSet = true;
    this.graphSet = true;
    this.selection = selection;
    this.graph = graph;
    // A context with no control and empty lookups, so lookups made before a real context is set
    // return nothing and the stored values are used.
    context = new SimpleInputModeContext(null, null, Lookups.EMPTY);
  }
  
  /** 
   Determines whether the given {@link ICommand} is registered with this instance.
   @param command The given command.
   @return True if the given command is registered with this instance; otherwise, false.
   */
  public final boolean isCommandRegistered(ICommand command) {
    return commands.contains(command);
  }
  
  /** 
   Registers the given command with this instance.
   @param command The command to register.
   */
  protected final void registerCommand(ICommand command) {
    // Duplicates are not filtered, so registering the same command twice lists it twice in
    // getCommands.
    commands.add(command);
  }
  
  /** 
   Gets whether this input mode is currently enabled.
   
   The default is <code>true</code>.
   */
  public final boolean isEnabled() {
    return this.enabled;
  }
  /** 
   Sets whether this input mode is currently enabled.
   
   The default is <code>true</code>.
   */
  public final void setEnabled(boolean value) {
    this.enabled = value;
  }
  
  /** 
   Gets whether the context of this instance may be implicitly updated.
   The default is <code>true</code>.
   @see #getContext()
   @see #setContext
   */
  public final boolean isUpdateContext() {
    return this.updateContext;
  }
  /** 
   Sets whether the context of this instance may be implicitly updated.
   The default is <code>true</code>.
   Setting it to <code>true</code> makes graph, selection and graph control be looked up from the context again.
   @see #getContext()
   @see #setContext
   */
  public final void setUpdateContext(boolean value) {
    this.updateContext = value;
    // Turning updating on forgets every explicit assignment, so graph, selection and control come
    // from the context again. Turning it off keeps the flags as they are.
    if (value) {
      this.graphSet = false;
      this.selectionSet = false;
      this.graphControlSet = false;
    }
    
  }
  
  /** 
   The input mode context to cache context-specific information.
   
   As much as possible the data in this field is fetched implicitly from this context if <code>UpdateContext</code>==true.
   
   @see #isUpdateContext()
   @see #setUpdateContext
   */
  public final IInputModeContext getContext() {
    return this.context;
  }
  public final void setContext(IInputModeContext value) {
    // Assigning the current context again is a no-op, and null is rejected only when it differs
    // from the current one.
    if (this.context != value) {
      if (value == null) {
        throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
      }
      
      this.context = value;
      // Reuses setUpdateContext(true) to clear the set flags, so the new context's graph,
      // selection and control take effect at once.
      if (isUpdateContext()) {
        setUpdateContext(true);
      }
    }
  }
  
  /** 
   Provides convenient access to the <code>CanvasControl</code> of the context.
   
   @see #getContext()
   */
  protected final CanvasControl getCanvasControl() {
    return getContext().getCanvasControl();
  }
  
  /** 
   Replaces the context of this instance with an empty one.
   */
  public final void resetContext() {
    // Sets the field directly, so the set flags and updateContext stay as they were.
    this.context = new SimpleInputModeContext(null, null, Lookups.EMPTY);
  }
  
  /** 
   The selection that previously has been set or that is determined from {@link #getContext()}.
   
   The model might be changed.
   
   @see #setSelection
   */
  public final IGraphSelection getSelection() {
    IGraphSelection graphSelection;
    // An explicit selection wins. Otherwise the context's IGraphSelection is used, and the stored
    // one only if the context has none.
    return selectionSet ? selection : (graphSelection = getContext().lookup(IGraphSelection.class)) != null ? graphSelection : selection;
  }
  public final void setSelection(IGraphSelection value) {
    if (value != this.selection) {
      if (value == null) {
        throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
      }
      
      // Assigning explicitly stops context updates, so a later setContext does not overwrite this
      // selection.
      this.setUpdateContext(false);
      this.selectionSet = true;
      this.selection = value;
    }
    
  }
  
  /** 
   The abstract model of {@link #getSelection()}.
  */
  protected final ISelectionModel<IModelItem> getSelectionModel() {
    return getSelection();
  }
  
  /** 
   This property represents the instance of {@link IGraph} that this mode is associated with.
   
   If the graph is explicitly set, it is returned; otherwise the graph is tried to be looked up in the <code>Context</code>.
   If this attempt fails, the stored graph is returned.
   The graph might get changed.
   */
  public final IGraph getGraph() {
    IGraph graph2;
    // Same precedence as getSelection: the explicit graph, then the context's IGraph, then the
    // stored graph.
    return graphSet ? graph : (graph2 = getContext().lookup(IGraph.class)) != null ? graph2 : graph;
  }
  public final void setGraph(IGraph value) {
    if (this.graph != value) {
      if (value == null) {
        throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
      }
      
      // Like setSelection, an explicit graph disables context updating.
      this.setUpdateContext(false);
      this.graphSet = true;
      this.graph = value;
    }
    
  }
  
  /** 
   This property represents the instance of {@link GraphControl} that this mode is associated with.
   If the control is set, it is directly returned. Otherwise, it is looked up from the <code>Context</code>
   and returned. If this fails, <code>null</code> is returned.
   */
  public final GraphControl getGraphControl() {
    CanvasControl control;
    // Without an explicit control, the context's canvas control is returned only if it is a
    // GraphControl; any other control gives null.
    return graphControlSet ? graphControl : ((control = getContext().getCanvasControl()) instanceof GraphControl) ? (GraphControl)control : null;
  }
  public final void setGraphControl(GraphControl value) {
    this.graphControl = value;
    this.graphControlSet = true;
    // Writes the field directly rather than calling setUpdateContext(false). The graph and
    // selection flags keep their values.
    this.updateContext = false;
  }
  
  /** 
   Gets all {@link ICommand}s that are associated with this input mode.
  */
  public final Iterable<ICommand> getCommands() {
    return commands;
  }
  
  /** 
   Called by a <code>ICommand</code> to determine whether the command can be executed.
   This implementation marks the command as not executable and handled.
   @param source The source of the command
   @param args The arguments of the command.
   */
  public void canExecuteCommand(Object source, CanExecuteRoutedEventArgs args) {
    // The default reports every command as handled and not executable, so subclasses must override
    // this to enable their commands.
    args.setExecutable(false);
    args.setHandled(true);
  }
  
  /** 
   Called by a <code>ICommand</code> to execute a command.
   This implementation marks the command as not handled.
   @param source the source of the command
   @param args the arguments of the command
   */
  public void executeCommand(Object source, ExecutedRoutedEventArgs args) {
    // The default leaves execution unhandled.
    args.setHandled(false);
  }
  
  /** 
   Tries to resolve a suitable item to apply an action to.
   
   If <code>value</code> is set, it is returned if it is a model item, otherwise <code>null</code>.
   If <code>value</code> is not set and exactly one item is selected, this item is returned.
   Otherwise, <code>null</code> is returned.
   
   @param value The value to work with.
   @return One of the following: 
   <ul><li>The given <code>value</code>
   </li><li>The single item of the current selection
   </li><li><code>null</code></li></ul>
   @see #getSelectionModel()
   */
  protected IModelItem resolveItem(Object value) {
    return resolveItem(value, getSelectionModel());
  }
  
  /** 
   Tries to resolve a suitable item to apply an action to.
   If <code>item</code> is set, it is returned if it is a model item, otherwise <code>null</code>.
   If <code>item</code> is not set and there is exactly one item in <code>selectionModel</code>, this item is returned.
   Otherwise, <code>null</code> is returned.
   
   @param item The value to work with.
   @param selectionModel A model of containing items.
   @return One of the following: 
   <ul><li>The given <code>item</code>
   </li><li>The single item of the given <code>selectionModel</code>
   </li><li><code>null</code></li></ul>
   */
  public static final IModelItem resolveItem(Object item, ISelectionModel<IModelItem> selectionModel) {
    if (item != null) {
      // A set value is never replaced by the selection. For example, a string parameter gives null
      // even when exactly one item is selected.
      return item instanceof IModelItem ? (IModelItem)item : null;
    }
    // Falls back to the selection only when it holds exactly one item; an empty selection or two
    // or more items give null.
    if (selectionModel.getCount() == 1) {
      return ModelExtensions.firstOrDefault(selectionModel);
    }
    return null;
  }
  
  /** 
   Get the GroupedGraph from {@link #getGraph()}.
  */
  protected IGroupedGraph getGroupedGraph() {
    return getGraph().lookup(IGroupedGraph.class);
  }
  
  /** 
   Get the FoldedGraph from {@link #getGraph()}.
  */
  protected IFoldedGraph getFoldedGraph() {
    return getGraph().lookup(IFoldedGraph.class);
  }
  
  /** 
   Updates the content rectangle by executing the canvas control's update content rect command,
   if it can be executed.
  */
  public void updateContentRect() {
    // Checks canExecute first, so the update runs only when the canvas control allows it, and
    // never without a control.
    if (getContext().getCanvasControl() != null && CanvasControl.UPDATE_CONTENT_RECT_COMMAND.canExecute(null, getContext().getCanvasControl())) {
      CanvasControl.UPDATE_CONTENT_RECT_COMMAND.execute(null, getContext().getCanvasControl());
    }
    
  }
  
  /** 
   Resolves a {@link INode} which is then processed by a command or action.
   @param value A set value which is then used.
   @param selection A fallback which is used when the <var>value</var> is not set.
   @param control A fallback which is used when the <var>selection</var> is not set or empty.
   @param useCurrentItem If true and <var>control</var> is set, the <var>control</var>'s {@link GraphControl#getCurrentItem()} will be queried for the fallback value.
   @return The given <var>value</var> if it is a node (<code>null</code> if it is set but no node), otherwise the first
   selected node, otherwise the <var>control</var>'s {@link GraphControl#getCurrentItem()} if this is a node, or <code>null</code>.
   */
  public static final INode resolveNode(Object value, IGraphSelection selection, GraphControl control, boolean useCurrentItem) {
    if (value != null) {
      // A set value that is not a node gives null without looking at the selection or control.
      return value instanceof INode ? (INode)value : null;
    }
    else {
      // With several selected nodes, only the first one in the selection's order is returned.
      if ((selection != null) && (selection.getSelectedNodes().getCount() > 0)) {
        return ModelExtensions.first(selection.getSelectedNodes());
      }
      // The current item is consulted only when the selection is null or has no nodes and
      // useCurrentItem is true.
      if ((control != null) && useCurrentItem) {
        IModelItem item = control.getCurrentItem();
        return item instanceof INode ? (INode)item : null;
      }
      return null;
    }
    
  }
  
  /** 
   Resolves {@link INode}s which are then processed by a command or action.
   @param value A set value which is then used
   @param selection A fallback which is used when the <var>value</var> is not set.
   @param control A fallback is used when the <var>selection</var> is not set or empty.
   @param useCurrentItem if true and <var>control</var> is set, the <var>control</var>'s CurrentItem will be used as the fallback value
   @param copy if true, a copy of the currently selected nodes is returned instead of the selection
   */
  public static final Iterable<INode> resolveNodes(Object value, IGraphSelection selection, GraphControl control, boolean useCurrentItem, boolean copy) {
    if (value != null) {
      // A single node is wrapped as a one-element iterable.
      if (value instanceof INode) {
        return new SingleEnumerable<INode>((INode)value);
      }
      
      // Items of an iterable parameter that are not nodes are dropped. For example, [nodeA, "x",
      // nodeB] gives [nodeA, nodeB], and an iterable without nodes gives an empty list.
      if (value instanceof Iterable) {
        ArrayList<INode> nodes = new ArrayList<INode>();
        for (Object obj : (Iterable)value) {
          if (obj instanceof INode) {
            nodes.add((INode)obj);
          }
        }
        
        return nodes;
      }
      // Any other set value yields an empty iterable, never null, and never falls back to the
      // selection.
      return EmptyEnumerable.<INode>getInstance();
    }
    else {
      if ((selection != null) && (selection.getSelectedNodes().getCount() > 0)) {
        // With copy true, the caller gets a separate list built from the selected nodes. Otherwise
        // it gets the selection's own node collection.
        if (copy) {
          return ArrayListHelper.createArrayList(selection.getSelectedNodes());
        }
        else {
          return selection.getSelectedNodes();
        }
        
      }
      // Reached only when the selection is null or has no nodes. The current item is used only if
      // it is a node.
      if ((useCurrentItem) && (control != null) && (control.getCurrentItem() instanceof INode)) {
        return new SingleEnumerable<INode>((INode)control.getCurrentItem());
      }
      return EmptyEnumerable.<INode>getInstance();
    }
    
  }
}
