package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * An input mode that runs several concurrent child modes at the same time. The children share one
 * {@link ConcurrencyController}: when one of them takes the mutex, the others are canceled and
 * disabled until it gives the mutex back.
 * <p>
 * Children with a lower priority value come first: they are installed first and so get the input
 * events first. The canvas shows the cursor of the child that holds the mutex, else the first
 * preferred cursor among the children.
 * </p>
 */
public class MultiplexingInputMode extends AbstractConcurrentInputMode {
  private final ConcurrencyController concurrencyController = new ConcurrencyController();
  private final List<Entry> children = new ArrayList<Entry>();
  private IInputModeContext childContext;
  private final EventHandler cursorHandler = new EventHandler() {
    public void onEvent(Object source, EventArgs args) {
      updateChildCursor();
    }
  };

  public MultiplexingInputMode() {
    concurrencyController.addMutexRequestedListener(cursorHandler);
    concurrencyController.addMutexReleasedListener(cursorHandler);
  }

  /**
   * Adds the child modes; called once, before the first installation.
   */
  @Override
  protected void initialize() {
  }

  /**
   * Adds a child mode with priority 0.
   * @param mode the child mode
   */
  public final void addConcurrent(IConcurrentInputMode mode) {
    addConcurrent(mode, 0);
  }

  /**
   * Adds a child mode; it is installed at once if this mode is installed.
   * @param mode the child mode
   * @param priority the priority; lower values come first
   */
  public final void addConcurrent(IConcurrentInputMode mode, int priority) {
    if (mode == null) {
      throw new NullPointerException("mode");
    }
    int index = 0;
    while (index < children.size() && children.get(index).priority <= priority) {
      index++;
    }
    children.add(index, new Entry(mode, priority));
    concurrencyController.register(mode);
    if (mode instanceof AbstractConcurrentInputMode) {
      ((AbstractConcurrentInputMode) mode).addPreferredCursorChangedListener(cursorHandler);
    }
    if (childContext != null) {
      mode.install(childContext);
    }
  }

  /**
   * Removes a child mode, uninstalling it if this mode is installed.
   * @param mode the child mode
   */
  public final void remove(IConcurrentInputMode mode) {
    for (int i = 0; i < children.size(); i++) {
      if (children.get(i).mode == mode) {
        children.remove(i);
        if (childContext != null) {
          mode.cancel();
          mode.uninstall(childContext);
        }
        if (mode instanceof AbstractConcurrentInputMode) {
          ((AbstractConcurrentInputMode) mode).removePreferredCursorChangedListener(cursorHandler);
        }
        concurrencyController.unregister(mode);
        return;
      }
    }
  }

  @Override
  public void install(IInputModeContext context) {
    ensureInitialized();
    super.install(context);
    childContext = new ChildContext(this, context);
    for (Entry entry : new ArrayList<Entry>(children)) {
      entry.mode.install(childContext);
    }
    updateChildCursor();
  }

  @Override
  public void uninstall(IInputModeContext context) {
    IInputModeContext installedContext = childContext;
    childContext = null;
    // The children are uninstalled in reverse order of their installation.
    for (int i = children.size() - 1; i >= 0; i--) {
      children.get(i).mode.uninstall(installedContext);
    }
    updateCursor(null, getCanvas());
    super.uninstall(context);
  }

  /**
   * Stops the child that holds the mutex, if any, and then this mode.
   */
  @Override
  public boolean stop() {
    IConcurrentInputMode owner = concurrencyController.getCurrentOwner();
    if (owner != null && !owner.stop()) {
      return false;
    }
    return super.stop();
  }

  /**
   * Cancels all children and then this mode.
   */
  @Override
  public void cancel() {
    for (Entry entry : new ArrayList<Entry>(children)) {
      entry.mode.cancel();
    }
    super.cancel();
  }

  /**
   * Answers the lookups of the children's context before they go to the context of this mode.
   * @param type the type looked up
   * @return the result, or <code>null</code> to ask the context of this mode
   */
  protected Object childInputModeContextLookup(Class type) {
    return null;
  }

  private void updateChildCursor() {
    CanvasControl canvas = getCanvas();
    if (canvas == null) {
      return;
    }
    ICanvasCursor cursor = null;
    IConcurrentInputMode owner = concurrencyController.getCurrentOwner();
    if (owner != null) {
      cursor = owner.getPreferredCursor();
    } else {
      for (Entry entry : children) {
        if (entry.mode.isEnabled() && entry.mode.getPreferredCursor() != null) {
          cursor = entry.mode.getPreferredCursor();
          break;
        }
      }
    }
    if (cursor == null) {
      cursor = getPreferredCursor();
    }
    updateCursor(cursor, canvas);
  }

  /**
   * Shows the cursor on the canvas; <code>null</code> shows the default cursor.
   * @param cursor the cursor or <code>null</code>
   * @param canvas the canvas, may be <code>null</code>
   */
  static void updateCursor(ICanvasCursor cursor, CanvasControl canvas) {
    if (canvas != null) {
      canvas.setCursor(cursor != null ? cursor.getCursor() : null);
    }
  }

  private static final class Entry {
    final IConcurrentInputMode mode;
    final int priority;

    Entry(IConcurrentInputMode mode, int priority) {
      this.mode = mode;
      this.priority = priority;
    }
  }

  /**
   * The context of the children: its parent mode is this mode, and its lookup asks
   * {@link #childInputModeContextLookup(Class)} before the context of this mode.
   */
  private static final class ChildContext implements IInputModeContext {
    private final MultiplexingInputMode owner;
    private final IInputModeContext parent;

    ChildContext(MultiplexingInputMode owner, IInputModeContext parent) {
      this.owner = owner;
      this.parent = parent;
    }

    public CanvasControl getCanvasControl() {
      return parent.getCanvasControl();
    }

    public IInputMode getParentInputMode() {
      return owner;
    }

    public <T> T lookup(Class<T> type) {
      Object result = owner.childInputModeContextLookup(type);
      return result != null ? (T) result : parent.lookup(type);
    }
  }
}
