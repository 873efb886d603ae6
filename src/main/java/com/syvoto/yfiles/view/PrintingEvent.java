/*
 * Carries a single printing step as a JavaFX event, with the render context, a node, a row and
 * column, and print info, all fixed at construction. PREPROCESS and POSTPROCESS are subtypes of
 * ANY, so a handler registered for ANY receives both.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventArgs;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;

public class PrintingEvent extends Event implements IEventArgs {
  public static final EventType<PrintingEvent> ANY = new EventType(Event.ANY, "PRINTING");
  public static final EventType<PrintingEvent> PREPROCESS = new EventType(ANY, "PREPROCESS");
  public static final EventType<PrintingEvent> POSTPROCESS = new EventType(ANY, "POSTPROCESS");
  private final IRenderContext context;
  private final Node node;
  private final int row;
  private final int column;
  private final CanvasPrinter.PrintInfo printInfo;

  public PrintingEvent(IRenderContext renderContext, EventType<PrintingEvent> eventType, Node node, int row, int col, CanvasPrinter.PrintInfo printInfo) {
    // A null render context makes the source NULL_SOURCE_TARGET instead of the canvas control. The
    // target is always NULL_SOURCE_TARGET, and getContext then returns null.
    super(renderContext != null ? renderContext.getCanvasControl() : Event.NULL_SOURCE_TARGET, Event.NULL_SOURCE_TARGET, eventType);
    this.context = renderContext;
    this.node = node;
    this.row = row;
    this.column = col;
    this.printInfo = printInfo;
  }

  public IRenderContext getContext() {
    return this.context;
  }

  public Node getNode() {
    return this.node;
  }

  public int getRow() {
    return this.row;
  }

  public int getColumn() {
    return this.column;
  }

  public CanvasPrinter.PrintInfo getPrintInfo() {
    return this.printInfo;
  }
}
