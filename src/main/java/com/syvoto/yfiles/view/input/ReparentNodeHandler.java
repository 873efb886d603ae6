/*
 * Decides on and performs node reparenting during interactive editing. A gesture counts as
 * reparenting when the configured recognizer, Shift by default, matches the canvas's last mouse
 * event. Every node may be reparented to any proposed parent. The actual move is delegated to
 * GroupedGraphExtensions.setAndResizeParent on the graph taken from the input mode context.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.CanvasControl;

/**
 * A basic implementation of the {@link IReparentNodeHandler} interface, which allows free reparenting.
 */
public class ReparentNodeHandler implements IReparentNodeHandler {
  private IEventRecognizer reparentRecognizer;

  /**
   * Initializes a new instance of the {@link ReparentNodeHandler} class.
   */
  public ReparentNodeHandler() {
    // This is the default recognizer; the setter keeps the field non-null, so isReparentGesture
    // can call it without a check.
    reparentRecognizer = IEventRecognizer.SHIFT_PRESSED;
  }

  /**
   * Gets the {@link IEventRecognizer} implementation that determines whether the mouse gesture
   * should result in reparenting a node.
   * When the event is recognized the reparenting operation takes place.
   * <p>The specified instance must not be <code>null</code>.</p>
   * <p>The default event recognizer is {@link IEventRecognizer#SHIFT_PRESSED} </p>
   */
  public final IEventRecognizer getReparentRecognizer() {
    return reparentRecognizer;
  }

  /**
   * Sets the {@link IEventRecognizer} implementation that determines whether the mouse gesture
   * should result in reparenting a node.
   * When the event is recognized the reparenting operation takes place.
   * <p>The specified instance must not be <code>null</code>.</p>
   * @param value the recognizer to use; must not be <code>null</code>
   */
  public final void setReparentRecognizer(IEventRecognizer value) {
    // Null is rejected so that reparentRecognizer stays usable in isReparentGesture.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value", "value cannot be null!");
    }

    reparentRecognizer = value;
  }

  /**
   * @see Specified by: {@link IReparentNodeHandler#isReparentGesture(IInputModeContext, INode)}
   */
  @Override
  public boolean isReparentGesture(IInputModeContext context, INode node) {
    CanvasControl canvasControl = context.getCanvasControl();
    // Returns false without consulting the recognizer when there is no canvas control or no mouse
    // event has been recorded yet; otherwise that last event is passed to the recognizer.
    return canvasControl != null && canvasControl.getLastMouse2DEvent() != null && this.reparentRecognizer.isRecognized(canvasControl, canvasControl.getLastMouse2DEvent());
  }

  /**
   * @see Specified by: {@link IReparentNodeHandler#shouldReparent(IInputModeContext, INode)}
   */
  @Override
  public boolean shouldReparent(IInputModeContext context, INode node) {
    // No filtering is done: every node is eligible for a reparent attempt.
    return true;
  }

  /**
   * This implementation allows free reparenting of the supplied node.
   * E.g. it is possible to make a parent node a child of one of its descendants.
   * 
   * <p>The default implementation returns always <code>true</code></p>
   * @param context The context to evaluate
   * @param node    The node to evaluate
   * @return True if the proposed parent is valid according to some implementation specific rule
   * @see Specified by: {@link IReparentNodeHandler#isValidParent(IInputModeContext, INode, INode)}
   */
  @Override
  public boolean isValidParent(IInputModeContext context, INode node, INode parent) {
    // No cycle check is done here, so a node may be placed under its own descendant.
    return true;
  }

  /**
   * Calls {@link GroupedGraphExtensions#setAndResizeParent(IGraph, IInputModeContext, INode, INode)}.
   * @param context The context the operation runs in
   * @param child   The node to change the parent of
   * @param parent  The new parent node
   * @see Specified by: {@link IReparentNodeHandler#reparent(IInputModeContext, INode, INode)}
   */
  @Override
  public void reparent(IInputModeContext context, INode child, INode parent) {
    // The graph is looked up from the context, and both the parent change and any resizing are
    // left to setAndResizeParent.
    IGraph graph = GraphExtensions.getGraph(context);

    GroupedGraphExtensions.setAndResizeParent(graph, context, child, parent);
  }
}
