package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.ICanvasObject;
import com.syvoto.yfiles.view.IVisualTemplate;
import com.syvoto.yfiles.view.RectangleIndicatorInstaller;
import com.syvoto.yfiles.view.ResourceKey;

import javafx.scene.Cursor;

/**
 * An input mode that lets the user drag a rectangular marquee selection area.
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)

public class MarqueeSelectionInputMode implements IInputMode
{
	private final InputModeSupport support;

	/**
	 * The context this mode is installed in.
	 */
	private IInputModeContext inputModeContext;

	/**
	 * The cached eventArgs for calling the events
	 */
	private MarqueeSelectionEventArgs eventArgs;

	private int priority;

	@Override
	public final int getPriority()
	{
		return priority;
	}

	public final void setPriority(int value)
	{
		// Setting an equal value does nothing; a real change is reported to the controller, if
		// any, so it can rank its modes again.
		if (this.priority != value) {
			this.priority = value;
			if (getController() != null) {
				getController().onPriorityChanged();
			}
		}
	}

	private boolean exclusive = true;

	public final boolean isExclusive()
	{
		return exclusive;
	}

	public final void setExclusive(boolean value)
	{
		// Set-to-same is skipped; the support receives only real changes. The constructor copies
		// the initial true value in directly.
		if (this.exclusive != value) {
			this.exclusive = value;
			support.setExclusive(exclusive);
		}
	}

	@Override
	public boolean stop()
	{
		// onStopped is called only when the support reports the stop succeeded; a refused stop
		// returns false without the callback.
		boolean d = support.stop();
		if (d) {
			onStopped();
		}
		return d;
	}

	/**
	 * Callback that gets invoked after {@link #stop()} has stopped this mode successfully.
	 */
	protected void onStopped()
	{
	}
	
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public boolean isEnabled()
	{
		return support.isEnabled();
	}

	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public void setEnabled(boolean value)
	{
		support.setEnabled(value);
	}

	@Override
	public final IInputModeContext getInputModeContext()
	{
		return inputModeContext;
	}

	final CanvasControl getCanvas()
	{
		return inputModeContext.getCanvasControl();
	}

	protected final ConcurrencyController getController()
	{
		return support.getController();
	}

	/**
	 * Creates the event args for the event from internal state.
	 * @return The input mode event args for this instance
	 */
	protected MarqueeSelectionEventArgs createInputModeEventArgs()
	{
		// Created lazily once and reused for every event until install or uninstall clears it.
		// Before installation it falls back to a context built on this mode and the empty context
		// and lookup.
		return eventArgs != null
				? eventArgs
				: (eventArgs = new MarqueeSelectionEventArgs(inputModeContext != null ? inputModeContext : IInputModeContext.create(this, IInputModeContext.EMPTY, ILookup.EMPTY), this));

	}

	/**
	 * Callback for subclasses that gets invoked when the {@link ConcurrencyController} this input mode participates in
	 * is activated.
	 * @see IInputMode#install(IInputModeContext, ConcurrencyController)
	 */
	protected void onConcurrencyControllerActivated()
	{
	}

	/**
	 * Callback for subclasses that gets invoked when the {@link ConcurrencyController} this input mode
	 * participates in is deactivated.
	 * <p>
	 * This implementation resets the preferred cursor of the controller.
	 * </p>
	 * @see IInputMode#uninstall(IInputModeContext)
	 */
	protected void onConcurrencyControllerDeactivated()
	{
		// Also reached through the deactivate transition, which can fire mid-drag; it clears the
		// marquee cursor but leaves the indicator and mutex alone.
		getController().setPreferredCursor(null);
	}
	
	/**
	 * Initializes the new instance.
	 */
	public MarqueeSelectionInputMode()
	{
		support = new InputModeSupport();
		support.setExclusive(isExclusive());
		// Placeholder corners are replaced by the first press and drag; only their identity
		// matters, since the indicator keeps these same objects.
		startPoint = new MutablePoint(0, 0);
		endPoint = new MutablePoint(100, 100);

		// Mouse and touch each get their own press, drag and release recognizers; each state has
		// one transition per input kind.
		setPressedRecognizer(IEventRecognizer.MOUSE_LEFT_PRESSED);
		setDraggedRecognizer(IEventRecognizer.MOUSE_LEFT_DRAGGED);
		setReleasedRecognizer(IEventRecognizer.MOUSE_LEFT_RELEASED);
		setCancelRecognizer(IEventRecognizer.ESCAPE_PRESSED);

		setPressedRecognizerTouch(IEventRecognizer.TOUCH_LONG_PRESSED_PRIMARY);
		setDraggedRecognizerTouch(IEventRecognizer.TOUCH_MOVED_PRIMARY);
		setReleasedRecognizerTouch(IEventRecognizer.TOUCH_UP_PRIMARY);
	}

	/**
	 * Initializes the transitions that drive this input mode.
	 */
	private void initializeTransitions()
	{
		// Every transition leaving the start state or dragging state is tried against incoming
		// events; which one fires when several recognizers match depends on the state machine.
		final MarqueeSelectionInputMode owner = this;
		StateMachine2 stateMachine = support.getStateMachine();
		State2 pressedState = stateMachine.createState();
		State2 draggingState = stateMachine.createState();

		// deactivate when the concurrency controller informs us
		stateMachine.addTransition(stateMachine.getStartState(),stateMachine.getStartState(),support.getDeactivatedRecognizer(),createDoneHandler(owner, deactivateMethodId));
		// activate when the concurrency controller informs us
		stateMachine.addTransition(stateMachine.getStartState(),stateMachine.getStartState(),support.getActivatedRecognizer(),createDoneHandler(owner, activateMethodId));
		// update start location
		// available --> pressed: When the pressed gesture occurs.
		stateMachine.addTransition(stateMachine.getStartState(),pressedState,createRecognizer(owner, isValidPressMethodId),createDoneHandler(owner, prepareMethodId));
		// available --> pressed touch: When the long pressed gesture occurs.
		stateMachine.addTransition(stateMachine.getStartState(),pressedState,createRecognizer(owner, isValidPressTouchMethodId),createDoneHandler(owner, prepareMethodId));

		// pressed --> dragging: When something is dragged.
		stateMachine.addTransition(pressedState,draggingState,createRecognizer(owner, isValidDragMethodId),createDoneHandler(owner,beginMethodId));
		// pressed --> dragging: When touch something is dragged.
		stateMachine.addTransition(pressedState,draggingState,createRecognizer(owner, isValidDragTouchMethodId),createDoneHandler(owner,beginMethodId));
		// pressed --> available: When the pressed gesture is finished.
		stateMachine.addTransition(pressedState,stateMachine.getStartState(),createRecognizer(owner, isValidReleaseMethodId));
		// pressed --> available: When the touch press is finished.
		stateMachine.addTransition(pressedState,stateMachine.getStartState(),createRecognizer(owner, isValidReleaseTouchMethodId));

		// no need for a cancel transition from pressed to available as nothing visible changed since the press
		// wait for the release instead, for all we know this might develop into a marquee drag

		// dragging --> available: Cancel the marquee when the cancel gesture occurs.
		stateMachine.addTransition(draggingState,stateMachine.getStartState(),createRecognizer(owner, isValidCancelMethodId),createDoneHandler(owner, cancelMarqueeMethodId));

		// dragging --> dragging: Update rectangle bounds
		stateMachine.addTransition(draggingState,draggingState,createRecognizer(owner, isValidDragMethodId),createDoneHandler(owner, dragMethodId));
		// dragging --> dragging: Update rectangle bounds
		stateMachine.addTransition(draggingState,draggingState,createRecognizer(owner, isValidDragTouchMethodId),createDoneHandler(owner, dragMethodId));

		// dragging --> available: Accomplish rectangle selection.
		stateMachine.addTransition(draggingState,stateMachine.getStartState(),createRecognizer(owner, isValidReleaseMethodId),createDoneHandler(owner, endMethodId));
		// dragging --> available: Accomplish rectangle selection.
		stateMachine.addTransition(draggingState,stateMachine.getStartState(),createRecognizer(owner, isValidReleaseTouchMethodId),createDoneHandler(owner, endMethodId));
		// dragging --> available: Cancel the marquee when the support reports a cancel
		stateMachine.addTransition(draggingState,stateMachine.getStartState(),support.getCanceledRecognizer(), createDoneHandler(owner, cancelMarqueeMethodId));
	}

	static final MethodId deactivateMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");
	static final MethodId activateMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");
	static final MethodId isValidPressMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
	static final MethodId prepareMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#Prepare(com.syvoto.yfiles.view.input.Transition)");
	static final MethodId isValidPressTouchMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidPressTouch(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
	static final MethodId isValidDragMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
	static final MethodId beginMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#Begin(com.syvoto.yfiles.view.input.Transition)");
	static final MethodId isValidDragTouchMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidDragTouch(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
	static final MethodId isValidReleaseMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
	static final MethodId isValidReleaseTouchMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidReleaseTouch(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
	static final MethodId isValidCancelMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#IsValidCancel(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
	static final MethodId cancelMarqueeMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#CancelMarqueeSelection(com.syvoto.yfiles.view.input.Transition)");
	static final MethodId dragMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#Drag(com.syvoto.yfiles.view.input.Transition)");
	static final MethodId endMethodId = MethodId.create("com.syvoto.yfiles.view.input.MarqueeSelectionInputMode#End(com.syvoto.yfiles.view.input.Transition)");
	
	/**
	 * Maps one MethodId to the private callback it stands for, so the transition table can name
	 * its actions by id.
	 */
	static ITransitionDoneHandler.Delegate createDoneHandler(final MarqueeSelectionInputMode owner, final MethodId methodId) {
		return new ITransitionDoneHandler.Delegate(owner, methodId, new ITransitionDoneHandler()
		{
			@Override
			public void onTransitionDone(Transition2 transition)
			{
				// Matched by reference identity against the static ids; a MethodId that is not
				// handled here throws IllegalArgumentException when the transition fires, not when
				// it is registered.
				if (methodId == endMethodId) {
					owner.onEnd(transition);
				} else if (methodId == dragMethodId) {
					owner.onDrag(transition);
				} else if (methodId == cancelMarqueeMethodId) {
					owner.onCancelMarquee(transition);
				} else if (methodId == beginMethodId) {
					owner.onBegin(transition);
				} else if (methodId == prepareMethodId) {
					owner.onPrepare(transition);
				} else if (methodId == activateMethodId) {
					owner.onActivate(transition);
				} else if (methodId == deactivateMethodId) {
					owner.onDeactivate(transition);
				} else throw new IllegalArgumentException();
			}
		});
	}

	/**
	 * Forwards each test to the matching recognizer getter at event time, so setters called after
	 * install still take effect. A recognizer set to null throws once its transition is tested.
	 */
	static IEventRecognizer createRecognizer(final MarqueeSelectionInputMode owner, final MethodId methodId) {
		return new IEventRecognizer()
		{
			@Override
			public boolean isRecognized(Object sender, IEventArgs args)
			{
				// Like the done handler, an unknown id throws only when an event is tested, not
				// when the recognizer is created.
				if (methodId == isValidCancelMethodId) {
					return owner.isCancelRecognized(sender, args);
				} else if (methodId == isValidReleaseTouchMethodId) {
					return owner.isReleaseTouchRecognized(sender, args);
				} else if (methodId == isValidReleaseMethodId) {
					return owner.isReleaseRecognized(sender, args);
				} else if (methodId == isValidDragTouchMethodId) {
					return owner.isDragTouchRecognized(sender, args);
				} else if (methodId == isValidDragMethodId) {
					return owner.isDragRecognized(sender, args);
				} else if (methodId == isValidPressTouchMethodId) {
					return owner.isPressTouchRecognized(sender, args);
				} else if (methodId == isValidPressMethodId) {
					return owner.isPressRecognized(sender, args);
				} else throw new IllegalArgumentException();
			}
		};
	}

	/**
	 * Called when the controller is activated.
	 */
	private void onActivate(Transition2 transition)
	{
		onConcurrencyControllerActivated();
	}

	/**
	 * Called when the controller is deactivated.
	 */
	private void onDeactivate(Transition2 transition)
	{
		onConcurrencyControllerDeactivated();
	}

	/**
	 * Cancels all gestures this mode is in right now and returns.
	 */
	@Override
	public void cancel() {
		support.cancel();
	}

	/**
	 * The start point of the selection rectangle.
	 */
	private final MutablePoint startPoint;

	/**
	 * The end point of the selection rectangle.
	 */
	private final MutablePoint endPoint;

	/**
	 * Returns the rectangle representing the current selection.
	 */
	public final RectD getSelectionRectangle()
	{
		// Fresh value copy each call, normalized like SelectionRectangle: start (10, 50) and end
		// (30, 20) give x 10, y 20, width 20, height 30.
		return new RectD(Math.min(startPoint.getX(), endPoint.getX()), Math.min(startPoint.getY(), endPoint.getY()),
				Math.abs(startPoint.getX() - endPoint.getX()), Math.abs(startPoint.getY() - endPoint.getY()));
	}

	/**
	 * The indicator that shows the current marquee selection.
	 */
	private ICanvasObject selectionIndicator;
	
	@Override
	public void install(IInputModeContext inputModeContext, ConcurrencyController controller)
	{
		this.inputModeContext = inputModeContext;
		// Cleared so the next event args are built with the new context instead of the one cached
		// from an earlier installation.
		eventArgs = null;
		SelectionRectangle selectionRect = new SelectionRectangle(startPoint, endPoint);
		RectangleIndicatorInstaller installer = new RectangleIndicatorInstaller(selectionRect, (ResourceKey) null);
		
		IVisualTemplate template = getTemplate();
		if(template != null) {
			installer.setTemplate(template);
		} else {
			// With no template set on this mode, the canvas properties are looked up under
			// MARQUEE_RECTANGLE_TEMPLATE_KEY; if that entry is absent too, the installer gets
			// null.
			IVisualTemplate resourceTemplate = (IVisualTemplate) inputModeContext.getCanvasControl().getProperties().get(MARQUEE_RECTANGLE_TEMPLATE_KEY);
			installer.setTemplate(resourceTemplate);
		}
		
		// The indicator is bound to the live startPoint and endPoint through selectionRect, which
		// is why the two points are final and changed only with relocate; assigning new points
		// would detach the visual.
		selectionIndicator = installer.addCanvasObject(inputModeContext, inputModeContext.getCanvasControl().getInputModeGroup(), selectionRect);
		// Hidden until a drag actually begins, so a bare press or a click shows no rectangle.
		selectionIndicator.setVisible(false);
		// Transitions are added to the support's state machine only once; a second install would
		// register each transition twice on the same machine.
		if (!initialized) {
			// the transitions are only set up on the first install
			initialized = true;
			initializeTransitions();
		}

		// Installing the support last means the indicator already exists when the state machine
		// can first fire a transition that shows it.
		support.install(inputModeContext, controller);
	}
	
	private IVisualTemplate template;

	/**
	 * Gets the template to use for rendering the marquee rectangle.
	 */
	public final IVisualTemplate getTemplate()
	{
		return template;
	}

	/**
	 * Sets the template to use for rendering the marquee rectangle.
	 */
	public final void setTemplate(IVisualTemplate value)
	{
		template = value;
	}

	
	@Override
	public void uninstall(IInputModeContext context)
	{
		// The null check makes uninstall safe to call twice in a row; the indicator is removed
		// before the support is uninstalled.
		if (selectionIndicator != null){
			selectionIndicator.remove();
			selectionIndicator = null;
		}
		support.uninstall(context);
		// Both are dropped after the support is uninstalled, so a later createInputModeEventArgs
		// builds args on the fallback context.
		this.inputModeContext = null;
		this.eventArgs = null;
	}

	/**
	 * Runs on a press or touch long press, before any drag is known; it only records the anchor
	 * corner and shows nothing, which is why pressed has no cancel transition.
	 */
	private void onPrepare(Transition2 transition)
	{
		PointExtensions.relocate(startPoint, support.getLastLocation());
	}

	private void onBegin(Transition2 transition)
	{
		// The mutex is taken before any DragStarting listener runs, so listeners already see this
		// mode as the exclusive owner; onEnd and onCancelMarquee release it after resetSelection,
		// before the Finished or Canceled event.
		support.requestMutex();
		// The args passed to Starting and Started are the same cached instance, as are the ones
		// passed to all later events.
		onDragStarting(createInputModeEventArgs());

		getController().setPreferredCursor(getMarqueeCursor());
		// endPoint is first moved here, so during a press with no drag it keeps the old value
		// while startPoint is fresh; the indicator stays hidden in that window, so the stale
		// corner is never drawn.
		PointExtensions.relocate(endPoint, support.getLastLocation());
		selectionIndicator.setVisible(true);
		onDragStarted(createInputModeEventArgs());
	}

	/**
	 * The {@link IEventRecognizer} that cancels the marquee selection.
	 * <p>
	 * The initial value is {@link IEventRecognizer#ESCAPE_PRESSED}.
	 * </p>
	 */
	private IEventRecognizer cancelRecognizer;
	/**
	 * Gets the {@link IEventRecognizer} that cancels the marquee selection.
	 * <p>
	 * The initial value is {@link IEventRecognizer#ESCAPE_PRESSED}.
	 * </p>
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final IEventRecognizer getCancelRecognizer()
	{
		return cancelRecognizer;
	}

	/**
	 * Sets the {@link IEventRecognizer} that cancels the marquee selection.
	 * <p>
	 * The initial value is {@link IEventRecognizer#ESCAPE_PRESSED}.
	 * </p>
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final void setCancelRecognizer(IEventRecognizer value)
	{
		this.cancelRecognizer = value;
	}

	/**
	 * Determines the condition of the cancelRecognizer.
	 * @return whether the recognizer fired
	 * @see #getCancelRecognizer
	 */
	private boolean isCancelRecognized(Object source, IEventArgs args)
	{
		return getCancelRecognizer().isRecognized(source, args);
	}

	/**
	 * The {@link Cursor} to use when dragging.
	 * <p>
	 * The initial value is {@link Cursor#CROSSHAIR}.
	 * </p>
	 */
	private Cursor marqueeCursor = Cursor.CROSSHAIR;

	/**
	 * Gets the {@link Cursor} to use when dragging.
	 * <p>
	 * The initial value is {@link Cursor#CROSSHAIR}.
	 * </p>
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final Cursor getMarqueeCursor()
	{
		return marqueeCursor;
	}

	/**
	 * Sets the {@link Cursor} to use when dragging.
	 * <p>
	 * The initial value is {@link Cursor#CROSSHAIR}.
	 * </p>
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final void setMarqueeCursor(Cursor value)
	{
		marqueeCursor = value;
		// The cursor is swapped live only when the controller currently shows a preferred cursor,
		// that is, during a drag; otherwise the new value is used from the next drag on.
		if (getController() != null && getController().getPreferredCursor() != null) {
			getController().setPreferredCursor(marqueeCursor);
		}
	}

	/**
	 * The pressedRecognizer gets invoked at the start of the marquee selection.
	 * <p>
	 * The initial value is <code>IEventRecognizer.MOUSE_LEFT_PRESSED</code>.
	 * </p>
	 * @see #isPressRecognized(Object, IEventArgs)
	 */
	private IEventRecognizer pressedRecognizer;

	/**
	 * Gets the {@link IEventRecognizer} that initiates the marquee.
	 * @return the recognizer
	 * @see #isPressRecognized
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final IEventRecognizer getPressedRecognizer()
	{
		return pressedRecognizer;
	}

	/**
	 * Sets the {@link IEventRecognizer} that initiates the marquee.
	 * @see #isPressRecognized
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final void setPressedRecognizer(IEventRecognizer value)
	{
		pressedRecognizer = value;
	}

	/**
	 * Determines the condition of the pressedRecognizer.
	 * @return whether the recognizer fired
	 * @see #getPressedRecognizer
	 */
	private boolean isPressRecognized(Object sender, IEventArgs args)
	{
		return getPressedRecognizer().isRecognized(sender, args);
	}

	/**
	 * The {@link IEventRecognizer} that updates the marquee.
	 * @see #isDragRecognized
	 */
	private IEventRecognizer draggedRecognizer;

	/**
	 * Gets the {@link IEventRecognizer} that updates the marquee.
	 * @return the recognizer
	 * @see #isDragRecognized
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final IEventRecognizer getDraggedRecognizer()
	{
		return draggedRecognizer;
	}

	/**
	 * Sets the {@link IEventRecognizer} that updates the marquee.
	 * @see #isDragRecognized
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final void setDraggedRecognizer(IEventRecognizer recognizer)
	{
		draggedRecognizer = recognizer;
	}

	/**
	 * Determines the condition of the draggedRecognizer.
	 * @return whether the recognizer fired
	 * @see #getDraggedRecognizer
	 */
	private boolean isDragRecognized(Object sender, IEventArgs args)
	{
		return getDraggedRecognizer().isRecognized(sender, args);
	}

	/**
	 * The {@link IEventRecognizer} that finishes the marquee.
	 * @see #isReleaseRecognized
	 */
	private IEventRecognizer releasedRecognizer;

	/**
	 * Gets the {@link IEventRecognizer} that finishes the marquee.
	 * @return the recognizer
	 * @see #isReleaseRecognized
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final IEventRecognizer getReleasedRecognizer()
	{
		return releasedRecognizer;
	}

	/**
	 * Sets the {@link IEventRecognizer} that finishes the marquee.
	 * @see #isReleaseRecognized
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final void setReleasedRecognizer(IEventRecognizer value)
	{
		releasedRecognizer = value;
	}

	/**
	 * Determines the condition of the releasedRecognizer.
	 * @return whether the recognizer fired
	 * @see #getReleasedRecognizer
	 */
	private boolean isReleaseRecognized(Object sender, IEventArgs args)
	{
		return getReleasedRecognizer().isRecognized(sender, args);
	}

	/**
	 * The {@link IEventRecognizer} that initiates the marquee for touch input.
	 * @see #isPressTouchRecognized(Object,IEventArgs)
	 */
	private IEventRecognizer pressedRecognizerTouch;

	/**
	 * Gets the {@link IEventRecognizer} that initiates the marquee for touch input.
	 * @see #isPressTouchRecognized(Object,IEventArgs)
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final IEventRecognizer getPressedRecognizerTouch()
	{
		return pressedRecognizerTouch;
	}

	/**
	 * Sets the {@link IEventRecognizer} that initiates the marquee for touch input.
	 * @see #isPressTouchRecognized(Object,IEventArgs)
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final void setPressedRecognizerTouch(IEventRecognizer value)
	{
		pressedRecognizerTouch = value;
	}

	/**
	 * Determines the condition of the pressedRecognizerTouch.
	 * @return whether the recognizer fired
	 * @see #getPressedRecognizerTouch
	 */
	private boolean isPressTouchRecognized(Object sender, IEventArgs args)
	{
		return getPressedRecognizerTouch().isRecognized(sender, args);
	}

	/**
	 * The {@link IEventRecognizer} that updates the marquee for touch input.
	 * @see #isDragTouchRecognized(Object,IEventArgs)
	 */
	private IEventRecognizer draggedRecognizerTouch;

	/**
	 * Gets the {@link IEventRecognizer} that updates the marquee for touch input.
	 * @see #isDragTouchRecognized(Object,IEventArgs)
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final IEventRecognizer getDraggedRecognizerTouch()
	{
		return draggedRecognizerTouch;
	}

	/**
	 * Sets the {@link IEventRecognizer} that updates the marquee for touch input.
	 * @see #isDragTouchRecognized(Object,IEventArgs)
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final void setDraggedRecognizerTouch(IEventRecognizer value)
	{
		draggedRecognizerTouch = value;
	}

	/**
	 * Determines the condition of the draggedRecognizerTouch.
	 * @return whether the recognizer fired
	 * @see #getDraggedRecognizerTouch
	 */
	private boolean isDragTouchRecognized(Object sender, IEventArgs args)
	{
		return getDraggedRecognizerTouch().isRecognized(sender, args);
	}

	/**
	 * The {@link IEventRecognizer} that finishes the marquee for touch input.
	 * @see #isReleaseTouchRecognized(Object,IEventArgs)
	 */
	private IEventRecognizer releasedRecognizerTouch;

	/**
	 * Gets the {@link IEventRecognizer} that finishes the marquee for touch input.
	 * @see #isReleaseTouchRecognized(Object,IEventArgs)
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final IEventRecognizer getReleasedRecognizerTouch()
	{
		return releasedRecognizerTouch;
	}

	/**
	 * Sets the {@link IEventRecognizer} that finishes the marquee for touch input.
	 * @see #isReleaseTouchRecognized(Object,IEventArgs)
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final void setReleasedRecognizerTouch(IEventRecognizer value)
	{
		releasedRecognizerTouch = value;
	}

	/**
	 * Determines the condition of the releasedRecognizerTouch.
	 * @return whether the recognizer fired
	 * @see #getReleasedRecognizerTouch
	 */
	private boolean isReleaseTouchRecognized(Object sender, IEventArgs args)
	{
		return getReleasedRecognizerTouch().isRecognized(sender, args);
	}

	/**
	 * Dragging listeners fire before endPoint moves, so they see the previous rectangle; Dragged
	 * listeners see the updated one.
	 */
	private void onDrag(Transition2 transition)
	{
		onDragging(createInputModeEventArgs());
		PointExtensions.relocate(endPoint, support.getLastLocation());
		// cause paint event to update marquee rectangle
		if(getCanvas() != null) {
			getCanvas().invalidate();
		}
		onDragged(createInputModeEventArgs());
	}

	protected void onDragStarting(MarqueeSelectionEventArgs args)
	{
		if (dragStartingDelegate != null) {
			dragStartingDelegate.onEvent(this, args);
		}
	}

	protected void onDragStarted(MarqueeSelectionEventArgs args)
	{
		if (dragStartedDelegate != null) {
			dragStartedDelegate.onEvent(this, args);
		}
	}

	protected void onDragging(MarqueeSelectionEventArgs args)
	{
		if (draggingDelegate != null) {
			draggingDelegate.onEvent(this, args);
		}
	}

	protected void onDragged(MarqueeSelectionEventArgs args)
	{
		if (draggedDelegate != null) {
			draggedDelegate.onEvent(this, args);
		}
	}

	protected void onDragFinished(MarqueeSelectionEventArgs args)
	{
		if (dragFinishedDelegate != null) {
			dragFinishedDelegate.onEvent(this, args);
		}
	}

	protected void onDragFinishing(MarqueeSelectionEventArgs args)
	{
		if (dragFinishingDelegate != null) {
			dragFinishingDelegate.onEvent(this, args);
		}
	}

	protected void onDragCanceled(MarqueeSelectionEventArgs args)
	{
		if (dragCanceledDelegate != null) {
			dragCanceledDelegate.onEvent(this,args);
		}
	}

	protected void onDragCanceling(MarqueeSelectionEventArgs args)
	{
		if (dragCancelingDelegate != null) {
			dragCancelingDelegate.onEvent(this, args);
		}
	}

	private IEventHandler.Delegate<MarqueeSelectionEventArgs> draggingDelegate;
	public final void addDraggingListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		draggingDelegate = AbstractDelegate.combine(draggingDelegate, IEventHandler.Delegate.create(value));
	}
	public final void removeDraggingListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		draggingDelegate = AbstractDelegate.remove(draggingDelegate, IEventHandler.Delegate.create(value));
	}

	private IEventHandler.Delegate<MarqueeSelectionEventArgs> draggedDelegate;
	public final void addDraggedListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		draggedDelegate = AbstractDelegate.combine(draggedDelegate, IEventHandler.Delegate.create(value));
	}
	public final void removeDraggedListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		draggedDelegate = AbstractDelegate.remove(draggedDelegate, IEventHandler.Delegate.create(value));
	}

	private IEventHandler.Delegate<MarqueeSelectionEventArgs> dragCanceledDelegate;
	public final void addDragCanceledListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragCanceledDelegate = AbstractDelegate.combine(dragCanceledDelegate, IEventHandler.Delegate.create(value));
	}
	public final void removeDragCanceledListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragCanceledDelegate = AbstractDelegate.remove(dragCanceledDelegate, IEventHandler.Delegate.create(value));
	}

	private IEventHandler.Delegate<MarqueeSelectionEventArgs> dragCancelingDelegate;
	public final void addDragCancelingListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragCancelingDelegate = AbstractDelegate.combine(dragCancelingDelegate, IEventHandler.Delegate.create(value));
	}
	public final void removeDragCancelingListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragCancelingDelegate = AbstractDelegate.remove(dragCancelingDelegate, IEventHandler.Delegate.create(value));
	}

	private IEventHandler.Delegate<MarqueeSelectionEventArgs> dragFinishingDelegate;
	public final void addDragFinishingListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragFinishingDelegate = AbstractDelegate.combine(dragFinishingDelegate, IEventHandler.Delegate.create(value));
	}
	public final void removeDragFinishingListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragFinishingDelegate = AbstractDelegate.remove(dragFinishingDelegate, IEventHandler.Delegate.create(value));
	}

	private IEventHandler.Delegate<MarqueeSelectionEventArgs> dragFinishedDelegate;
	public final void addDragFinishedListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragFinishedDelegate = AbstractDelegate.combine(dragFinishedDelegate, IEventHandler.Delegate.create(value));
	}
	public final void removeDragFinishedListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragFinishedDelegate = AbstractDelegate.remove(dragFinishedDelegate, IEventHandler.Delegate.create(value));
	}

	private IEventHandler.Delegate<MarqueeSelectionEventArgs> dragStartingDelegate;
	public final void addDragStartingListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragStartingDelegate = AbstractDelegate.combine(dragStartingDelegate, IEventHandler.Delegate.create(value));
	}
	public final void removeDragStartingListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragStartingDelegate = AbstractDelegate.remove(dragStartingDelegate, IEventHandler.Delegate.create(value));
	}

	private IEventHandler.Delegate<MarqueeSelectionEventArgs> dragStartedDelegate;
	public final void addDragStartedListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragStartedDelegate = AbstractDelegate.combine(dragStartedDelegate, IEventHandler.Delegate.create(value));
	}
	public final void removeDragStartedListener(IEventHandler<MarqueeSelectionEventArgs> value)
	{
		dragStartedDelegate = AbstractDelegate.remove(dragStartedDelegate, IEventHandler.Delegate.create(value));
	}

	/**
	 * The Finishing and Finished pair runs when a drag is released; a cancel reported by the
	 * support uses the cancel handler instead.
	 */
	private void onEnd(Transition2 transition)
	{
		onDragFinishing(createInputModeEventArgs());
		resetSelection();
		support.releaseMutex();
		onDragFinished(createInputModeEventArgs());
	}

	/**
	 * Cancel raises the Canceling and Canceled pair, then calls onCanceled last, after the mutex
	 * has already been released.
	 */
	private void onCancelMarquee(Transition2 transition)
	{
		onDragCanceling(createInputModeEventArgs());
		resetSelection();
		support.releaseMutex();
		onDragCanceled(createInputModeEventArgs());
		onCanceled();
	}
	/**
	 * Callback that gets invoked when the marquee selection was canceled.
	 */
	protected void onCanceled()
	{
	}

	/**
	 * Shared by end and cancel: it clears the cursor, snaps endPoint to the last location and
	 * hides the indicator. It runs before the mutex is released in both paths.
	 */
	private void resetSelection()
	{
		getController().setPreferredCursor(null);
		// This runs after onDragFinishing, so Finishing listeners still see the rectangle from the
		// last drag, while Finished listeners see endPoint at the release location.
		PointExtensions.relocate(endPoint, support.getLastLocation());
		selectionIndicator.setVisible(false);
	}
	
	/**
	 * Provide resource key for the template to use as marquee visual.
	 * <br/>
	 * The template is looked up in the canvas properties if no template has been set.
	 */
	@Obfuscation(stripAfterObfuscation=false, exclude=true)
	public final static ResourceKey MARQUEE_RECTANGLE_TEMPLATE_KEY = new ResourceKey(MarqueeSelectionInputMode.class,
			"MarqueeRectangleTemplateKey");

	/**
	 * Live view over the two corner points, not a snapshot: every getter reads the current
	 * corners, so the indicator follows drags without being replaced. Drag right-to-left from
	 * (100, 100) to (40, 70) and it reports x 40, y 70, width 60, height 30.
	 */
	private static class SelectionRectangle implements IRectangle
	{
		private final MutablePoint firstCorner;
		private final MutablePoint secondCorner;

		public SelectionRectangle(MutablePoint firstCorner, MutablePoint secondCorner)
		{
			this.firstCorner = firstCorner;
			this.secondCorner = secondCorner;
		}

		@Override
		public final double getWidth()
		{
			return Math.abs(firstCorner.getX() - secondCorner.getX());
		}

		@Override
		public final double getHeight()
		{
			return Math.abs(firstCorner.getY() - secondCorner.getY());
		}

		@Override
		public final double getX()
		{
			return Math.min(firstCorner.getX(), secondCorner.getX());
		}

		@Override
		public final double getY()
		{
			return Math.min(firstCorner.getY(), secondCorner.getY());
		}
	}

	/**
	 * Set on the first install and never cleared, so uninstalling and installing again reuses the
	 * same transitions.
	 */
	private boolean initialized;
}
