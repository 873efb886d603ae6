package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IFoldedGraph;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.view.IGraphSelection;
import com.syvoto.yfiles.view.KeyEventArgs;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.KeyEvent;

/**
 * Moves through the graph with the keyboard. The arrow keys select the nearest node in their
 * direction from the node selected last; the add key expands and the subtract key collapses the
 * selected group nodes of a folded graph, each where it is allowed. The graph and the selection
 * are taken from the context's lookup.
 */
public class NavigationInputMode implements IInputMode {
  private final InputModeSupport support = new InputModeSupport();
  private boolean initialized;
  private IInputModeContext inputModeContext;
  private int priority;
  private boolean collapseGroupAllowed = true;
  private boolean expandGroupAllowed = true;
  private INode currentNode;

  public final void setCollapseGroupAllowed(boolean value) {
    collapseGroupAllowed = value;
  }

  public final void setExpandGroupAllowed(boolean value) {
    expandGroupAllowed = value;
  }

  public boolean isEnabled() {
    return support.isEnabled();
  }

  public void setEnabled(boolean value) {
    support.setEnabled(value);
  }

  @Override
  public final int getPriority() {
    return priority;
  }

  public final void setPriority(int value) {
    priority = value;
    if (support.getController() != null) {
      support.getController().onPriorityChanged();
    }
  }

  @Override
  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    this.inputModeContext = context;
    // the transition is added to the support's state machine on the first install only
    if (!initialized) {
      initialized = true;
      StateMachine2 stateMachine = support.getStateMachine();
      stateMachine.addTransition(stateMachine.getStartState(), stateMachine.getStartState(), new IEventRecognizer() {
        @Override
        public boolean isRecognized(Object sender, IEventArgs args) {
          // a key that does nothing here is not taken
          return IEventRecognizer.KEY_PRESSED.isRecognized(sender, args) && handleKey(((KeyEventArgs) args).getKeyEvent());
        }
      });
    }
    support.install(context, controller);
  }

  @Override
  public void uninstall(IInputModeContext context) {
    support.uninstall(context);
    currentNode = null;
    inputModeContext = null;
  }

  @Override
  public void cancel() {
    support.cancel();
  }

  @Override
  public boolean stop() {
    return support.stop();
  }

  /**
   * Handles a pressed key.
   * @return whether the key was used
   */
  protected boolean handleKey(KeyEvent event) {
    switch (event.getCode()) {
      case LEFT:
        return moveTo(-1, 0);
      case RIGHT:
        return moveTo(1, 0);
      case UP:
        return moveTo(0, -1);
      case DOWN:
        return moveTo(0, 1);
      case ADD:
      case PLUS:
        return expandGroupAllowed && setSelectedGroupsExpanded(true);
      case SUBTRACT:
      case MINUS:
        return collapseGroupAllowed && setSelectedGroupsExpanded(false);
      default:
        return false;
    }
  }

  private IGraph getGraph() {
    return inputModeContext != null ? inputModeContext.lookup(IGraph.class) : null;
  }

  private IGraphSelection getGraphSelection() {
    return inputModeContext != null ? inputModeContext.lookup(IGraphSelection.class) : null;
  }

  /**
   * Selects the node nearest to the current node whose center lies within the quarter plane that
   * opens from the current node's center in the direction (dx, dy). Without a current node, the
   * first node of the graph is selected.
   */
  private boolean moveTo(int dx, int dy) {
    IGraph graph = getGraph();
    IGraphSelection selection = getGraphSelection();
    if (graph == null || selection == null) {
      return false;
    }
    INode start = currentNode != null && graph.contains(currentNode) ? currentNode : null;
    if (start == null) {
      for (IModelItem item : selection) {
        if (item instanceof INode) {
          start = (INode) item;
          break;
        }
      }
    }
    INode next = null;
    if (start == null) {
      for (INode node : graph.getNodes()) {
        next = node;
        break;
      }
    } else {
      PointD origin = RectangleExtensions.getCenter(start.getLayout());
      double best = Double.POSITIVE_INFINITY;
      for (INode node : graph.getNodes()) {
        if (node == start) {
          continue;
        }
        PointD center = RectangleExtensions.getCenter(node.getLayout());
        double along = (center.getX() - origin.getX()) * dx + (center.getY() - origin.getY()) * dy;
        double across = Math.abs((center.getX() - origin.getX()) * dy - (center.getY() - origin.getY()) * dx);
        if (along <= 0 || across > along) {
          continue;
        }
        double distance = origin.distanceTo(center);
        if (distance < best) {
          best = distance;
          next = node;
        }
      }
    }
    if (next == null) {
      return false;
    }
    selection.clear();
    selection.setSelected(next, true);
    currentNode = next;
    return true;
  }

  /**
   * Expands the selected collapsed groups, or collapses the selected expanded groups, of the
   * folded graph.
   */
  private boolean setSelectedGroupsExpanded(boolean expanded) {
    IGraph graph = getGraph();
    IGraphSelection selection = getGraphSelection();
    IFoldedGraph foldedGraph = graph != null ? graph.lookup(IFoldedGraph.class) : null;
    if (foldedGraph == null || selection == null) {
      return false;
    }
    List<INode> groups = new ArrayList<INode>();
    for (IModelItem item : selection) {
      if (!(item instanceof INode)) {
        continue;
      }
      INode node = (INode) item;
      // a collapsed group is a leaf of the view; an expanded one is a group node with content
      if (expanded ? !foldedGraph.isExpanded(node)
          : foldedGraph.isExpanded(node) && GroupedGraphExtensions.getGroupingSupport(graph).isGroupNode(node)) {
        groups.add(node);
      }
    }
    for (INode group : groups) {
      if (expanded) {
        foldedGraph.expand(group);
      } else {
        foldedGraph.collapse(group);
      }
    }
    return !groups.isEmpty();
  }
}
