package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.ModifierKeys;
import com.syvoto.yfiles.view.Mouse2DEvent;
import com.syvoto.yfiles.view.MouseButtons;

import javafx.event.EventHandler;

/**
 * An input mode that creates a bend on an edge segment when the user presses the left button on
 * the segment and drags: the bend is created by the {@link IBendCreator} in the edge's lookup (a
 * {@link DefaultBendCreator} if there is none) and then follows the mouse until the button is
 * released.
 * <p>
 * While the bend is created, {@link #isOrthogonalSegmentSplittingEnabled()} tells the bend creator
 * whether the gesture asks to split an orthogonal segment into two, which it does when the shift
 * key is pressed.
 * </p>
 */
public class CreateBendInputMode implements IInputMode {
  private IGraph graph;
  private IInputModeContext inputModeContext;
  private ConcurrencyController controller;
  private EventHandler<Mouse2DEvent> mouseHandler;
  private int priority;
  private boolean orthogonalSegmentSplittingEnabled;
  private IEdge pressedEdge;
  private IBend draggedBend;

  public CreateBendInputMode() {
    this(null);
  }

  /**
   * Creates the mode for the given graph; without one, the graph is looked up in the context.
   */
  public CreateBendInputMode(IGraph graph) {
    this.graph = graph;
  }

  /**
   * Whether the bend that is being created is to split an orthogonal segment in two; it is
   * <code>true</code> only while the bend creator runs for a gesture with the shift key pressed.
   */
  public final boolean isOrthogonalSegmentSplittingEnabled() {
    return orthogonalSegmentSplittingEnabled;
  }

  public final IGraph getGraph() {
    if (graph == null && inputModeContext != null) {
      return inputModeContext.lookup(IGraph.class);
    }
    return graph;
  }

  public final void setGraph(IGraph value) {
    graph = value;
  }

  @Override
  public int getPriority() {
    return priority;
  }

  public void setPriority(int value) {
    priority = value;
  }

  @Override
  public IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    this.inputModeContext = context;
    this.controller = controller;
    mouseHandler = new EventHandler<Mouse2DEvent>() {
      @Override
      public void handle(Mouse2DEvent event) {
        onMouseEvent(event);
      }
    };
    CanvasControl canvas = context.getCanvasControl();
    canvas.addEventHandler(Mouse2DEvent.PRESSED, mouseHandler);
    canvas.addEventHandler(Mouse2DEvent.DRAGGED, mouseHandler);
    canvas.addEventHandler(Mouse2DEvent.RELEASED, mouseHandler);
  }

  @Override
  public void uninstall(IInputModeContext context) {
    finish();
    CanvasControl canvas = context.getCanvasControl();
    canvas.removeEventHandler(Mouse2DEvent.PRESSED, mouseHandler);
    canvas.removeEventHandler(Mouse2DEvent.DRAGGED, mouseHandler);
    canvas.removeEventHandler(Mouse2DEvent.RELEASED, mouseHandler);
    mouseHandler = null;
    controller = null;
    inputModeContext = null;
  }

  /**
   * Cancels the gesture: a bend created by it is removed again.
   */
  @Override
  public void cancel() {
    IGraph currentGraph = getGraph();
    if (draggedBend != null && currentGraph != null && currentGraph.contains(draggedBend)) {
      currentGraph.remove(draggedBend);
    }
    finish();
  }

  /**
   * Ends the gesture, keeping a bend it created.
   */
  @Override
  public boolean stop() {
    finish();
    return true;
  }

  private void finish() {
    pressedEdge = null;
    draggedBend = null;
    if (controller != null && controller.hasMutex()) {
      controller.releaseMutex();
    }
  }

  private void onMouseEvent(Mouse2DEvent event) {
    IGraph currentGraph = getGraph();
    if (currentGraph == null || controller == null || !controller.isActive()) {
      return;
    }
    PointD location = event.getLocation();
    if (event.getEventType() == Mouse2DEvent.PRESSED) {
      pressedEdge = null;
      if (event.getChangedButtons().contains(MouseButtons.LEFT) && controller.canRequestMutex()) {
        pressedEdge = findEdge(currentGraph, location, inputModeContext.getHitTestRadius());
      }
    } else if (event.getEventType() == Mouse2DEvent.DRAGGED) {
      if (draggedBend != null) {
        currentGraph.setLocation(draggedBend, location);
      } else if (pressedEdge != null && controller.canRequestMutex()) {
        IEdge edge = pressedEdge;
        pressedEdge = null;
        controller.requestMutex();
        orthogonalSegmentSplittingEnabled = event.getModifiers().contains(ModifierKeys.SHIFT);
        int index;
        try {
          index = createBend(edge, location);
        } finally {
          orthogonalSegmentSplittingEnabled = false;
        }
        if (index >= 0 && index < edge.getBends().size()) {
          draggedBend = edge.getBends().getItem(index);
        } else {
          finish();
        }
      }
    } else if (event.getEventType() == Mouse2DEvent.RELEASED) {
      finish();
    }
  }

  /**
   * Creates a bend on the edge at the location with the edge's {@link IBendCreator}.
   * @return the index of the new bend, or -1 if none was created
   */
  protected int createBend(IEdge edge, PointD location) {
    IBendCreator creator = edge.lookup(IBendCreator.class);
    if (creator == null) {
      creator = new DefaultBendCreator();
    }
    return creator.createBend(inputModeContext, getGraph(), edge, location);
  }

  /**
   * Finds the edge whose path comes closest to the location, within the given radius.
   */
  private static IEdge findEdge(IGraph graph, PointD location, double radius) {
    IEdge best = null;
    double bestDistance = radius;
    for (IEdge edge : graph.getEdges()) {
      PointD previous = toPointD(edge.getSourcePort().getLocation());
      int count = edge.getBends().size();
      for (int i = 0; i <= count; i++) {
        PointD next = toPointD(i < count ? edge.getBends().getItem(i).getLocation() : edge.getTargetPort().getLocation());
        double distance = location.distanceToSegment(previous, next);
        if (distance <= bestDistance) {
          bestDistance = distance;
          best = edge;
        }
        previous = next;
      }
    }
    return best;
  }

  private static PointD toPointD(IPoint p) {
    return new PointD(p.getX(), p.getY());
  }
}
