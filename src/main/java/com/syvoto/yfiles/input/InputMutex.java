/*
 * Token representing one concurrent input mode's claim on a ConcurrencyController. It records the
 * controller and the owning mode, and keeps a list of registered modes that starts empty. The
 * owner and the list are package-visible, so the controller can work on them directly. Releasing
 * goes back through the controller, which receives this instance.
 */
package com.syvoto.yfiles.input;

import java.util.ArrayList;
import java.util.List;

/**
 * A mutex for instances of {@link IConcurrentInputMode concurrent input modes}, associated with a
 * {@link ConcurrencyController}.
 *
 * @see ConcurrencyController
 */
public final class InputMutex {
    private final ConcurrencyController controller;

    /**
     * The mode that owns this mutex.
     */
    final IConcurrentInputMode mutexOwner;

    /**
     * The mode that owns this mutex.
     *
     * @return the owner of the mutex
     */
    public final IConcurrentInputMode getMutexOwner() {
        return mutexOwner;
    }

    /**
     * The controller this mutex is associated with.
     *
     * @return the controller
     */
    public final ConcurrencyController getController() {
        return controller;
    }

    /**
     * Initializes the mutex at the controller.
     *
     * @param controller The ConcurrencyController
     * @param owner      The owner of the mutex
     */
    public InputMutex(ConcurrencyController controller, IConcurrentInputMode owner) {
        this.controller = controller;
        this.mutexOwner = owner;
        this.modes = new ArrayList<IConcurrentInputMode>();
    }

    /**
     * The input modes that are registered with this mutex.
     */
    final List<IConcurrentInputMode> modes;

    /**
     * Releases this mutex at the controller.
     */
    public final void release() {
        // Passes this instance, not the owner, so the controller can tell which mutex is being
        // given up.
        this.controller.release(this);
    }
}
