/*
 * Tracks whether one input mode holds a mutex and whether it is active. The mutex is either kept
 * locally in a flag or, when a multiplexer is set and exclusive is true, delegated to that
 * multiplexer's single shared owner. Activity is derived in updateActive from the enabled flag,
 * the multiplexer's child-activation flag and the multiplexer's current owner, and setActive fires
 * activeChanged only on a real change. Requesting the mutex needs an active controller. Obtaining
 * and releasing notify listeners, while cursor and priority changes are only passed on as events
 * to delegates combined per listener.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;

import javafx.scene.Cursor;

/**
 * Controls the mutex and the activation state of an {@link IInputMode}, optionally in cooperation
 * with a {@link MultiplexingInputMode}.
 */
public final class ConcurrencyController {
  /**
   * The mode reported as owner in local mode, and compared by reference against the multiplexer's
   * owner in multiplexed mode.
   */
  private final IInputMode inputMode;
  /**
   * Null when built with the public constructor, in which case the mutex is always tracked
   * locally.
   */
  private MultiplexingInputMode multiplexer;
  /**
   * Local mutex flag; it is set and cleared only while not multiplexed.
   */
  private boolean ownsMutex;
  private IEventHandler.Delegate<IEventArgs> mutexObtained;
  private IEventHandler.Delegate<IEventArgs> mutexReleased;

  /**
   * Starts false, so a new controller stays inactive until setEnabled(true) triggers updateActive.
   */
  private boolean enabled;
  private boolean active;
  private IEventHandler.Delegate<IEventArgs> activeChanged;

  /**
   * False after the public constructor and true after the package constructor, so a
   * multiplexer-bound controller shares its mutex by default.
   */
  private boolean exclusive;

  private Cursor preferredCursor;
  private IEventHandler.Delegate<IEventArgs> preferredCursorChanged;
  private IEventHandler.Delegate<IEventArgs> priorityChanged;

  /**
   * Creates a new ConcurrencyController that manages the given input mode.
   */
  public ConcurrencyController(IInputMode inputMode) {
    this.inputMode = inputMode;
  }

  ConcurrencyController(IInputMode mode, MultiplexingInputMode multiplexer) {
    this(mode);
    this.multiplexer = multiplexer;
    exclusive = true;
  }

  /**
   * Gets a value indicating whether the owned input mode has a mutex or not.
   * @return true if this instance has a mutex, otherwise false.
   */
  public final boolean hasMutex() {
    // The multiplexer is asked when multiplexed, otherwise the local flag decides.
    if (isMultiplexed()) {
      return (multiplexer.getMutexOwner() == inputMode);
    }
    return this.ownsMutex;
  }

  /**
   * Gets a value that indicates whether the owned input mode {@link #isActive() is active}
   * and does {@link #hasMutex() not have a mutex} yet.
   */
  public final boolean canRequestMutex() {
    return isActive() && !hasMutex();
  }

  /**
   * Requests a mutex for the owned input mode if it does not {@link #hasMutex() have one} yet.
   * @throws IllegalStateException if this controller is not {@link #isActive() active}.
   */
  public final void requestMutex() {
    if (!isActive()) {
      throw new IllegalStateException(
              "ConcurrencyController is currently deactivated. Cannot request mutex now.");
    }

    if (isMultiplexed()) {
      // Returning early keeps mutexObtained from firing twice for repeated requests.
      if (multiplexer.getMutexOwner() == inputMode) {
        return;
      }

      // Ownership is handed to the multiplexer first, so listeners of mutexObtained already see it
      // in getMutexOwner.
      multiplexer.grantMutex(inputMode);
      if (mutexObtained != null) {
        mutexObtained.onEvent(this, IEventArgs.EMPTY);
      }
    } else {
      // Only the false-to-true change fires the event, so repeated calls notify once.
      if (!ownsMutex) {
        ownsMutex = true;
        if (mutexObtained != null) {
          mutexObtained.onEvent(this, IEventArgs.EMPTY);
        }
      }
    }
  }

  /**
   * Releases the mutex, if owned.
   */
  public final void releaseMutex() {
    if (isMultiplexed()) {
      // Releasing only when this mode is the owner leaves a mutex held by another mode untouched,
      // and no event fires in that case.
      if (multiplexer.getMutexOwner() == inputMode) {
        multiplexer.revokeMutex(inputMode);
        if (mutexReleased != null) {
          mutexReleased.onEvent(this, IEventArgs.EMPTY);
        }
      }
    } else if (ownsMutex) {
      ownsMutex = false;
      if (mutexReleased != null) {
        mutexReleased.onEvent(this, IEventArgs.EMPTY);
      }
    }
  }

  /**
   * Event fired when the owned input mode obtained the mutex.
   * @see #hasMutex()
   * @see #addMutexObtainedListener(IEventHandler)
   * @see #removeMutexObtainedListener(IEventHandler)
   */
  public final void addMutexObtainedListener(IEventHandler<IEventArgs> listener) {
    mutexObtained = AbstractDelegate.combine(mutexObtained, IEventHandler.Delegate.create(listener));
  }

  public final void removeMutexObtainedListener(IEventHandler<IEventArgs> listener) {
    mutexObtained = AbstractDelegate.remove(mutexObtained, IEventHandler.Delegate.create(listener));
  }

  /**
   * Event fired when the owned input mode released the mutex.
   * @see #addMutexObtainedListener(IEventHandler)
   * @see #removeMutexObtainedListener(IEventHandler)
   * @see #addMutexReleasedListener(IEventHandler)
   * @see #removeMutexReleasedListener(IEventHandler)
   */
  public final void addMutexReleasedListener(IEventHandler<IEventArgs> listener) {
    mutexReleased = AbstractDelegate.combine(mutexReleased, IEventHandler.Delegate.create(listener));
  }

  public final void removeMutexReleasedListener(IEventHandler<IEventArgs> listener) {
    mutexReleased = AbstractDelegate.remove(mutexReleased, IEventHandler.Delegate.create(listener));
  }

  /**
   * Gets the {@link IInputMode} that currently holds the mutex.
   * @return The {@link IInputMode} instance that holds the mutex, or null if the mutex is free.
   */
  public final IInputMode getMutexOwner() {
    if (isMultiplexed()) {
      return multiplexer.getMutexOwner();
    } else {
      // Locally the owner can only be this controller's own mode or nobody.
      return ownsMutex ? inputMode : null;
    }
  }

  /**
   * Gets a value indicating whether this {@link IInputMode} is enabled.
   */
  public final boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets whether this input mode participates in the concurrency process or not.
   * @see #isEnabled()
   */
  public final void setEnabled(boolean value) {
    // Equal values do nothing, so neither updateActive nor activeChanged runs.
    if (enabled != value) {
      enabled = value;
      updateActive();
    }
  }

  /**
   * Gets a value indicating whether this mode is
   * {@linkplain #isEnabled() enabled},
   * the multiplexer (if any) allows its modes to be active and
   * no other mode holds the shared mutex.
   */
  public final boolean isActive() {
    return active;
  }

  private void setActive(boolean active) {
    if (this.active == active) {
      return;
    }

    this.active = active;

    if (activeChanged != null) {
      activeChanged.onEvent(this, IEventArgs.EMPTY);
    }
  }

  /**
   * Event fired when the value for the activity state has changed.
   */
  public final void addActiveChangedListener(IEventHandler<IEventArgs> listener) {
    activeChanged = AbstractDelegate.combine(activeChanged, IEventHandler.Delegate.create(listener));
  }

  public final void removeActiveChangedListener(IEventHandler<IEventArgs> listener) {
    activeChanged = AbstractDelegate.remove(activeChanged, IEventHandler.Delegate.create(listener));
  }

  /**
   * Must run whenever one of its inputs changes, and in this class only setEnabled calls it.
   * Example: enabled, multiplexer present, child activation allowed, exclusive, and another mode B
   * holds the mutex gives false. The same state with exclusive false ignores the owner and gives
   * true. Without a multiplexer the result equals isEnabled().
   */
  final void updateActive() {
    setActive(
        isEnabled() &&
            (multiplexer == null ||
             (multiplexer.isChildActivationAllowed() &&
              (!isMultiplexed() ||
               multiplexer.getMutexOwner() == null ||
               multiplexer.getMutexOwner() == inputMode))));
  }

  /**
   * Gets a value indicating whether the owned input mode shares the mutex of the
   * {@link MultiplexingInputMode} this controller belongs to.
   * <p>
   * If this property is <code>true</code> and a multiplexer is present, requesting and
   * releasing the mutex is delegated to the multiplexer, and this mode is only active
   * while no other mode holds the multiplexer's mutex. Otherwise the mutex is tracked
   * locally by this controller.
   * </p>
   *
   * @see #isEnabled()
   */
  public final boolean isExclusive() {
    return exclusive;
  }

  public final void setExclusive(boolean value) {
    if (exclusive == value) {
      return;
    }

    // Disabling and re-enabling around the change makes updateActive run with the new exclusive
    // value, so listeners may see active go false and then true.
    if (isEnabled()) {
      setEnabled(false);
      exclusive = value;
      setEnabled(true);
    }
    else {
      exclusive = value;
    }
  }

  /**
   * Both a multiplexer and exclusive are required; a non-exclusive controller with a multiplexer
   * still keeps its mutex locally.
   */
  private boolean isMultiplexed() {
    return multiplexer != null && isExclusive();
  }

  /**
   * Gets the preferred cursor of the owned input mode.
   */
  public final Cursor getPreferredCursor() {
    return preferredCursor;
  }

  /**
   * Sets the preferred cursor of the owned input mode.
   */
  public final void setPreferredCursor(Cursor value) {
   // Reference comparison, so setting the same cursor object again fires no event.
   if(value == preferredCursor) {
     return;
   }
    preferredCursor = value;
    if (preferredCursorChanged != null) {
      preferredCursorChanged.onEvent(this, IEventArgs.EMPTY);
    }
  }

  public final void addPreferredCursorChangedListener(IEventHandler<IEventArgs> listener) {
    preferredCursorChanged = AbstractDelegate.combine(preferredCursorChanged, IEventHandler.Delegate.create(listener));
  }

  public final void removePreferredCursorChangedListener(IEventHandler<IEventArgs> listener) {
    preferredCursorChanged = AbstractDelegate.remove(preferredCursorChanged, IEventHandler.Delegate.create(listener));
  }

  /**
   * Holds no priority state itself and only notifies the registered listeners.
   */
  public final void onPriorityChanged() {
    if (priorityChanged != null) {
      priorityChanged.onEvent(this, IEventArgs.EMPTY);
    }
  }

  public final void addPriorityChangedListener(IEventHandler<IEventArgs> listener) {
    priorityChanged = AbstractDelegate.combine(priorityChanged, IEventHandler.Delegate.create(listener));
  }

  public final void removePriorityChangedListener(IEventHandler<IEventArgs> listener) {
    priorityChanged = AbstractDelegate.remove(priorityChanged, IEventHandler.Delegate.create(listener));
  }
}
