/*
 * Gives one registered input mode at a time an exclusive InputMutex. Requesting the mutex cancels
 * every other registered mode and disables those that were enabled, recording them in the mutex.
 * Releasing it re-enables exactly those recorded modes and raises the released event. Disabling
 * the controller asks the current owner to stop or cancel, expects it to release the mutex during
 * that call, and blocks new requests meanwhile through the disabling flag.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a group of {@link IConcurrentInputMode}s that should be
 * executed in a mutually exclusive manner.
 * This is achieved by managing a single {@link InputMutex}.
 * <p>
 * Modes register with this controller using the {@link #register} method and
 * request the mutex using {@link #requestMutex}. While the mutex is held, all other
 * registered modes are disabled; they are re-enabled when the mutex is {@link #release released}.
 * </p>
 * @see IConcurrentInputMode
 * @see InputMutex
 */
public class ConcurrencyController
{
	/**
	 * Non-null exactly while a mode holds the mutex; its modes list records the modes disabled on
	 * the owner's behalf.
	 */
	private InputMutex currentMutex;
	private final List<IConcurrentInputMode> modes;
	private boolean enabled;
	/**
	 * True only inside setEnabled(false) while the owner is being stopped; it blocks requestMutex
	 * and makes canRequestMutex return false.
	 */
	private boolean disabling;

	/**
	 * Creates a new instance of {@link ConcurrencyController}.
	 */
	public ConcurrencyController()
	{
		enabled = true;
		modes = new ArrayList<IConcurrentInputMode>();
	}

	/**
	 * Determines whether a new {@link InputMutex} can be acquired.
	 * Can be used by <b>IConcurrentInputMode</b>s to ask whether they can become
	 * enabled.
	 * @return <code>true</code> if the mutex can be acquired, otherwise <code>false</code>.
	 */
	public boolean canRequestMutex()
	{
		return currentMutex == null && !disabling && enabled;
	}

	/**
	 * Requests the mutex for the given {@link IConcurrentInputMode mode}.
	 * All other <b>IConcurrentInputMode</b>s that have been
	 * {@link #register registered} will be canceled and disabled, and are
	 * reactivated by the controller when the {@link InputMutex} is released.
	 * <p>
	 * It is an error to call this method if {@link #canRequestMutex() canRequestMutex()} returns <b>false</b>.
	 * </p>
	 * @param mode A <b>IConcurrentInputMode</b> that requests the mutex.
	 * @return The mutex.
	 */
	public InputMutex requestMutex(IConcurrentInputMode mode)
	{
		// The checks run in this order, so a held mutex is reported before a disabled controller
		// or a null mode.
		if (currentMutex != null)
		{
			throw new IllegalStateException("Mutex currently not available. Current mutex owner is " + getCurrentOwner() + ".");
		}
		if (disabling)
		{
			throw new IllegalStateException("Controller is currently being disable. Cannot request mutex now.");
		}
		if (!enabled)
		{
			throw new IllegalStateException("Controller is currently disabled. Cannot request mutex now.");
		}
		if (mode == null)
		{
			throw ExceptionHelper.createIllegalArgumentException("mode cannot be null!", "mode");
		}
		// The mutex is stored before the notification because onMutexRequested adds the disabled
		// modes to it.
		currentMutex = new InputMutex(this, mode);
		onMutexRequested(mode);
		return currentMutex;
	}

	/**
	 * Releases the mutex.
	 * Reactivates all modes that have been disabled for the mutex and notifies listeners.
	 * @param mutex The mutex to release.
	 */
	public void release(InputMutex mutex)
	{
		if (mutex != currentMutex)
		{
			throw new IllegalArgumentException("Mutex not the current mutex of this controller.");
		}
		// The owner and the disabled list are read first. currentMutex is cleared before
		// re-enabling, so the modes and the released listeners already see the mutex as free.
		IConcurrentInputMode inputMode = currentMutex.mutexOwner;
		List<IConcurrentInputMode> disabledModes = currentMutex.modes;
		currentMutex = null;

		//Enable all the other modes again.
		for (int i = 0; i < disabledModes.size(); ++i)
		{
			IConcurrentInputMode m = disabledModes.get(i);
			// Modes that were enabled again some other way during the hold are left alone.
			if (!m.isEnabled())
			{
				m.setEnabled(true);
			}
		}

		onMutexReleased(inputMode);
	}

	/**
	 * Registers the given mode to the controller.
	 * If the mutex is currently held, an enabled mode is canceled and disabled
	 * until the mutex is released.
	 * @param mode The mode to register.
	 */
	public void register(IConcurrentInputMode mode)
	{
		// A null or already registered mode is rejected with an IllegalArgumentException.
		if (mode == null || modes.contains(mode))
		{
			throw new IllegalArgumentException("mode");
		}

		if (currentMutex != null)
		{
			//If there's a mutex in place and the mode is enabled, disable and add to modes to be disabled.
			if (mode.isEnabled())
			{
				mode.cancel();
				mode.setEnabled(false);
				currentMutex.modes.add(mode);
			}
		}

		modes.add(mode);
		mode.setController(this);
	}

	/**
	 * Unregisters the given mode from the controller.
	 * @param mode The mode to unregister.
	 */
	public void unregister(IConcurrentInputMode mode)
	{
		if (modes.contains(mode))
		{
			modes.remove(mode);
			if (currentMutex != null)
			{
				// Taking the mode off the mutex's list keeps release from re-enabling a mode that
				// is no longer registered.
				currentMutex.modes.remove(mode);
			}
			mode.setController(null);
		}
	}


	/**
	 * Returns the current owner of the mutex.
	 */
	public final IConcurrentInputMode getCurrentOwner()
	{
		return currentMutex != null ? currentMutex.mutexOwner : null;
	}

	/** Adds a listener that is notified when the mutex has been requested.
	 */
	public final void addMutexRequestedListener(EventHandler value)
	{
		mutexRequestedDelegate = AbstractDelegate.combine(mutexRequestedDelegate, EventHandler.Delegate.create(value));
	}
	public final void removeMutexRequestedListener(EventHandler value)
	{
		mutexRequestedDelegate = AbstractDelegate.remove(mutexRequestedDelegate, EventHandler.Delegate.create(value));
	}
	/**
	 * The combined listener delegate; null while no listener is registered, which the notification
	 * checks for.
	 */
	private EventHandler.Delegate mutexRequestedDelegate;

	/** Adds a listener that is notified when the mutex owner has released the {@link InputMutex}.
	 */
	public final void addMutexReleasedListener(EventHandler value)
	{
		mutexReleasedDelegate = AbstractDelegate.combine(mutexReleasedDelegate, EventHandler.Delegate.create(value));
	}
	public final void removeMutexReleasedListener(EventHandler value)
	{
		mutexReleasedDelegate = AbstractDelegate.remove(mutexReleasedDelegate, EventHandler.Delegate.create(value));
	}
	/**
	 * The combined released-listener delegate; null while no listener is registered.
	 */
	private EventHandler.Delegate mutexReleasedDelegate;


	/**
	 * Whether this controller is enabled.
	 * When a <b>ConcurrencyController</b> is disabled no <b>IConcurrentInputMode</b>
	 * can obtain the mutex.
	 * The default is <b>true</b>.
	 */
	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void setEnabled(boolean value)
	{
		if (enabled != value)
		{
			if (!value)
			{
				// A nested call made while already disabling skips the stop attempt and only marks
				// the controller disabled.
				if (!disabling)
				{
					try
					{
						disabling = true;
						InputMutex mutex = currentMutex;
						if (mutex != null)
						{
							IConcurrentInputMode inputMode = mutex.mutexOwner;
							// The owner is expected to release the mutex inside stop or cancel;
							// cancel is tried only when stop returns false.
							if (!inputMode.stop())
							{
								inputMode.cancel();
							}
						}
						// If the mutex is still held, the exception leaves enabled unchanged, and
						// the finally block still resets disabling.
						if (currentMutex != null)
						{
							throw new IllegalStateException("Could not disable controller, because mutex could not be reobtained from " + currentMutex.getMutexOwner());
						}
					}
					finally
					{
						disabling = false;
					}
				}
				enabled = false;
				onDisabled();
			}
			else
			{
				enabled = true;
				onEnabled();
			}
		}
	}


	/** Called after the controller has been disabled.
	 * Subclasses should override this method if necessary.
	 */
	protected void onDisabled()
	{
	}

	/** Called after the controller has been enabled.
	 * Subclasses should override this method if necessary.
	 */
	protected void onEnabled()
	{
	}

	/**
	 * Disables all other modes that are registered with the controller and notifies listeners.
	 * @param mutexRequester The mode that requested the mutex.
	 */
	protected void onMutexRequested(IConcurrentInputMode mutexRequester)
	{
		//Disable all other modes
		for (int modeIndex = 0; modeIndex < modes.size(); ++modeIndex)
		{
			IConcurrentInputMode mode = modes.get(modeIndex);
			if (mode != mutexRequester)
			{
				// Every other mode is canceled, but only enabled ones are disabled and recorded,
				// so release will not enable a mode that was already disabled.
				mode.cancel();
				if (mode.isEnabled())
				{
					currentMutex.modes.add(mode);
					mode.setEnabled(false);
				}
			}
		}
		if (mutexRequestedDelegate != null)
		{
			mutexRequestedDelegate.onEvent(this, EventArgs.EMPTY);
		}
	}

	/**
	 * Notifies listeners that the mutex has been released.
	 * @param mutexOwner The previous mutexOwner.
	 */
	protected void onMutexReleased(IConcurrentInputMode mutexOwner)
	{
		if (mutexReleasedDelegate != null)
		{
			mutexReleasedDelegate.onEvent(this, EventArgs.EMPTY);
		}
	}

}
