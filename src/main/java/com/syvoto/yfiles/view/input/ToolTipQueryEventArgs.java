package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import javafx.scene.control.Tooltip;

/** 
 Provides properties for querying the {@link #getToolTip()}
 at a given {@link #getQueryLocation()}.
 */
public class ToolTipQueryEventArgs extends InputModeEventArgs {
  private final PointD queryLocation;
  private Tooltip toolTip;
  /**
   * Becomes true as soon as setToolTip is called, even with null; setHandled can set it either
   * way.
   */
  private boolean handled;

  /** 
   Initializes this instance for the given
   {@link #getQueryLocation()}.
   @param context The input mode context to associate this instance to, forwarded to the super class.
   @param queryLocation The location the tool tip is queried for.
   @see #getQueryLocation()
   */ 
  public ToolTipQueryEventArgs(IInputModeContext context, PointD queryLocation) {
    super(context);
    this.queryLocation = queryLocation;
  }

  /** 
   Gets the location the tool tip is queried for.
   @see #getToolTip()
   */
  public final PointD getQueryLocation() {
    return queryLocation;
  }

  /** 
   Gets the tool tip to display for the current location.
   
   This property returns the value set using {@link #setToolTip(javafx.scene.control.Tooltip)}
   or <code>null</code> otherwise.
   @see #getQueryLocation()
   @see #setHandled(boolean)
   */
  public final Tooltip getToolTip() {
    return toolTip;
  }

  /** 
   Sets the tool tip to display for the current location and marks this instance as handled.
   @see #getQueryLocation()
   */
  public final void setToolTip(Tooltip value) {
    // Setting a tool tip, null included, always marks the query as handled; call setHandled(false)
    // afterwards to undo that.
    toolTip = value;
    this.handled = true;
  }

  /** 
   Returns whether
   {@link #getToolTip()}
   is handled.
   <p><strong>Hint:</strong> Returns <code>true</code> if {@link #setToolTip(javafx.scene.control.Tooltip)}
   set a value or if this property was set explicitly.</p>
   @see #setHandled(boolean)
   */
  public final boolean isHandled() {
    return handled;
  }

  /** 
   Sets whether
   {@link #getToolTip()}
   is handled.

   @param value whether the query is handled
   @see #getToolTip()
   */
  public final void setHandled(boolean value) {
    // Independent of the tool tip: clearing the flag keeps any tool tip already set.
    handled = value;
  }
}
