/*
 * Holds the input mutex for a short time after the canvas gains focus. Install registers a focus
 * listener and a mouse-press handler on the canvas. Gaining focus calls activateGuard, which shows
 * the guard cursor, requests the mutex and starts a 100 millisecond timer. The first mouse press
 * or the timer tick then stops the timer, clears the cursor and releases the mutex if this mode
 * still owns it. Uninstall removes the same listener instances that install stored.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventArgs;
import com.syvoto.util.MethodId;
import com.syvoto.util.TimeSpan;
import com.syvoto.yfiles.canvas.CanvasCursor;
import com.syvoto.yfiles.canvas.ICanvasCursor;
import com.syvoto.yfiles.support.DispatcherTimer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;

/**
 * An input mode that guards access to the mutually exclusive input mode lock.
 * When the canvas gains focus, instances of this class hold the lock until the
 * user presses the mouse inside the canvas or a short timer elapses.
 */
public class FocusGuardInputMode extends AbstractConcurrentInputMode {
   /**
    * Both the tick and the press path stop this timer, so it fires at most once per activation.
    */
   private final DispatcherTimer guardTimer;
   /**
    * Kept in fields so uninstall can remove the exact instances added in install; a newly created
    * handler would not match.
    */
   private EventHandler<Mouse2DEvent> mousePressedHandler;
   private ChangeListener<Boolean> focusListener;
   static final MethodId timerTickId = MethodId.create("com.syvoto.yfiles.input.FocusGuardInputMode#enterTimer_Tick(java.lang.Object,com.syvoto.util.EventArgs)System.EventArgs");
   private ICanvasCursor guardCursor;
   static final MethodId mousePressedId = MethodId.create("com.syvoto.yfiles.input.FocusGuardInputMode#CanvasControl_Mouse2DPressed(java.lang.Object,com.syvoto.yfiles.input.Mouse2DEvent)");

   /**
    * Dispatches by method id reference; only timerTickId reaches onTimerTick, and any other id
    * throws when the timer ticks.
    */
   static com.syvoto.util.EventHandler.Delegate<EventArgs> createTickHandler(final FocusGuardInputMode mode, final MethodId methodId) {
      return new com.syvoto.util.EventHandler.Delegate<>(mode, methodId, new com.syvoto.util.EventHandler<EventArgs>() {
         @Override
         public void onEvent(Object sender, EventArgs arg) {
            if (methodId == FocusGuardInputMode.timerTickId) {
               mode.onTimerTick(sender, arg);
            } else {
               throw new IllegalArgumentException();
            }
         }
      });
   }

   public FocusGuardInputMode() {
      guardCursor = CanvasCursor.getArrow();
      DispatcherTimer timer = new DispatcherTimer();
      // How long the guard holds the mutex when no mouse press arrives.
      timer.setInterval(TimeSpan.fromMilliseconds(100.0));
      this.guardTimer = timer;
      this.guardTimer.addTickListener(createTickHandler(this, timerTickId));
   }

   /**
    * The cursor to use while the guard is active.
    */
   public final ICanvasCursor getGuardCursor() {
      return this.guardCursor;
   }

   public final void setGuardCursor(ICanvasCursor cursor) {
      this.guardCursor = cursor;
   }

   /**
    * Releases only if the controller still names this mode as owner and it holds the mutex, so a
    * lock taken by another mode is left alone.
    */
   private final void onTimerTick(Object sender, EventArgs e) {
      this.guardTimer.stop();
      if (this.getController() != null && this.getController().getCurrentOwner() == this && this.hasMutex()) {
         this.releaseMutex();
      }

      this.setPreferredCursor(null);
   }

   @Override
   public void install(IInputModeContext context) {
      super.install(context);
      // Starts with no preferred cursor; the guard cursor is set only while the guard is active.
      this.setPreferredCursor(null);
      this.focusListener = createFocusListener(this);
      context.getCanvasControl().focusedProperty().addListener(this.focusListener);
      this.mousePressedHandler = createMouseHandler(this, mousePressedId);
      context.getCanvasControl().addEventHandler(Mouse2DEvent.PRESSED, this.mousePressedHandler);
   }

   static EventHandler<Mouse2DEvent> createMouseHandler(final FocusGuardInputMode mode, final MethodId methodId) {
      return new EventHandler<Mouse2DEvent>() {
         @Override
         public void handle(Mouse2DEvent event) {
            if (methodId == FocusGuardInputMode.mousePressedId) {
               mode.onMousePressed(event);
            } else {
               throw new IllegalArgumentException();
            }
         }
      };
   }

   /**
    * The event is never read, which lets cancel and stop pass null to end the guard the same way a
    * press does.
    */
   private final void onMousePressed(Mouse2DEvent args) {
      this.guardTimer.stop();
      this.setPreferredCursor(null);
      if (this.getController() != null && this.getController().getCurrentOwner() == this && this.hasMutex()) {
         this.releaseMutex();
      }

   }

   @Override
   public void cancel() {
      // Ends the guard before the base cancel logic runs.
      this.onMousePressed(null);
      super.cancel();
   }

   @Override
   public boolean stop() {
      this.onMousePressed(null);
      return true;
   }

   private final void deactivateGuard() {
   }

   private final void activateGuard() {
      // The guard starts only when a controller exists, no mode owns the mutex and this mode may
      // request it; otherwise gaining focus changes nothing.
      if (this.getController() != null && this.getController().getCurrentOwner() == null && this.canRequestMutex()) {
         this.setPreferredCursor(this.getGuardCursor());
         this.requestMutex();
         this.guardTimer.start();
      }

   }

   @Override
   public void uninstall(IInputModeContext context) {
      // Stopping the timer first keeps a pending tick from acting after the mode is uninstalled.
      this.guardTimer.stop();
      this.setPreferredCursor(null);
      context.getCanvasControl().focusedProperty().removeListener(this.focusListener);
      context.getCanvasControl().removeEventHandler(Mouse2DEvent.PRESSED, this.mousePressedHandler);
      super.uninstall(context);
   }

   static ChangeListener<Boolean> createFocusListener(final FocusGuardInputMode mode) {
      return new ChangeListener<Boolean>() {
         @Override
         public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            // Gaining focus activates the guard.
            if (newValue) {
               mode.activateGuard();
               if (!AbstractInputMode.alternativeFlow) {
                  return;
               }
            }

            mode.deactivateGuard();
         }
      };
   }
}
