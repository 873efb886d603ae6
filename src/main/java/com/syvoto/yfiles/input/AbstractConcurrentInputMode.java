/*
 * Base for input modes that share the canvas with other modes through an optional
 * ConcurrencyController. A mode asks for exclusive input with requestMutex, checks it with
 * hasMutex and gives it back with releaseMutex, and each real change fires onMutexObtained or
 * onMutexReleased for subclasses. Without a controller, a local flag records ownership instead, so
 * the same calls work for a standalone mode. Disabling, cancelling and switching controllers all
 * release whatever is held. The preferred cursor is cleared on disable and is pushed to the canvas
 * directly only when no controller is set.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.canvas.ICanvasCursor;

import java.util.Iterator;
import java.util.Stack;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;

public abstract class AbstractConcurrentInputMode extends AbstractInputMode implements IConcurrentInputMode {
    private ConcurrencyController controller;
    private boolean enabled = true;
    /**
     * Handle granted by the controller; it is non-null only while a controller-granted mutex is
     * held and is reset to null by releaseMutex.
     */
    private InputMutex mutex;
    /**
     * Ownership flag used instead of a controller mutex when no controller is set.
     */
    private boolean hasLocalMutex;
    private ICanvasCursor preferredCursor;
    private EventHandler.Delegate preferredCursorChangedHandler;

    public final void addPreferredCursorChangedListener(EventHandler value) {
        this.preferredCursorChangedHandler = AbstractDelegate.combine(this.preferredCursorChangedHandler, EventHandler.Delegate.create(value));
    }

    public final void removePreferredCursorChangedListener(EventHandler value) {
        this.preferredCursorChangedHandler = AbstractDelegate.remove(this.preferredCursorChangedHandler, EventHandler.Delegate.create(value));
    }

    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final boolean isEnabled() {
        return this.enabled;
    }

    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setEnabled(boolean value) {
        if(this.enabled != value) {
            // Enabling is refused while the controller reports a different mode as owner.
            // Disabling is always allowed, and an unchanged value triggers neither onEnabled nor
            // onDisabled.
            if(value && this.controller != null && this.controller.getCurrentOwner() != null && this.controller.getCurrentOwner() != this) {
                throw new RuntimeException("Cannot enable ConcurrentMode that does not own the mutex.");
            }

            this.enabled = value;
            if(this.enabled) {
                this.onEnabled();
            } else {
                this.onDisabled();
            }
        }

    }

    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final ICanvasCursor getPreferredCursor() {
        return this.preferredCursor;
    }

    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    protected final void setPreferredCursor(ICanvasCursor value) {
        if(value != this.preferredCursor) {
            this.preferredCursor = value;
            this.onPreferredCursorChanged(EventArgs.EMPTY);
        }

    }

    protected void onPreferredCursorChanged(EventArgs args) {
        // The canvas cursor is updated directly only when no controller is set; the changed event
        // fires to listeners in either case.
        if(this.getCanvas() != null && this.controller == null) {
            MultiplexingInputMode.updateCursor(this.preferredCursor, this.getCanvas());
        }

        if(this.preferredCursorChangedHandler != null) {
            this.preferredCursorChangedHandler.onEvent(this, args);
        }

    }

    protected void onDisabled() {
        // Clearing the cursor and releasing the mutex keeps a disabled mode from holding the
        // canvas or showing its cursor.
        this.setPreferredCursor((ICanvasCursor)null);
        if(this.hasMutex()) {
            this.releaseMutex();
        }

    }

    public void cancel() {
        if(this.hasMutex()) {
            this.releaseMutex();
        }

        super.cancel();
    }

    public boolean stop() {
        // The non-short-circuit & makes super.stop() run even while the mutex is held. The result
        // is true only when no mutex is held and the base mode also agreed to stop.
        return !this.hasMutex() & super.stop();
    }

    protected void onEnabled() {
    }

    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    public final ConcurrencyController getController() {
        return this.controller;
    }

    @SerializationVisibility(SerializationVisibilityType.HIDDEN)
    public final void setController(ConcurrencyController value) {
        if(this.controller != value) {
            // Any mutex from the old controller is given back before the reference is replaced, so
            // it is not left owned through a controller this mode no longer sees.
            this.releaseMutex();
        }

        this.controller = value;
    }

    protected final void requestMutex() {
        if(this.controller != null) {
            // Already owning the mutex returns early, so onMutexObtained is not fired a second
            // time.
            if(this.controller.getCurrentOwner() == this) {
                return;
            }

            this.mutex = this.controller.requestMutex(this);
            this.onMutexObtained();
        } else {
            this.hasLocalMutex = true;
            this.onMutexObtained();
        }

    }

    protected final boolean hasMutex() {
        // True either for the local flag or when the controller names this mode as its current
        // owner.
        return this.hasLocalMutex || this.controller != null && this.controller.getCurrentOwner() == this;
    }

    protected void onMutexObtained() {
    }

    protected final void releaseMutex() {
        // A controller mutex takes precedence over the local flag. When neither is held, the call
        // does nothing and fires no callback.
        if(this.mutex != null) {
            this.mutex.release();
            this.mutex = null;
            this.onMutexReleased();
        } else if(this.hasLocalMutex) {
            this.hasLocalMutex = false;
            this.onMutexReleased();
        }

    }

    protected void onMutexReleased() {
    }

    protected final boolean canRequestMutex() {
        return this.controller == null || this.controller.canRequestMutex();
    }

    /**
     * Returns true when the node itself or any of its descendants has focus.
     */
    public static final boolean isKeyboardFocusWithin(Node node) {
        if(node.isFocused()) {
            return true;
        } else {
            // Depth-first walk over the node tree using an explicit stack. Each Parent's children
            // are tested for focus before being pushed, so the first focused descendant found ends
            // the search.
            Stack stack = new Stack();
            stack.add(node);

            while(!stack.isEmpty()) {
                Node n = (Node)stack.pop();
                if(n instanceof Parent) {
                    Parent parent = (Parent)n;
                    ObservableList children = parent.getChildrenUnmodifiable();

                    Iterator iterator = children.iterator();
                    while(iterator.hasNext()) {
                        Node child = (Node)iterator.next();
                        if(child.isFocused()) {
                            return true;
                        }
                    }

                    stack.addAll(children);
                }
            }

            return false;
        }
    }
}
