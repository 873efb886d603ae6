package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerator;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.MethodId;
import com.syvoto.util.Predicate;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;
import com.syvoto.yfiles.drawing.IHitTestEnumerator;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.IMarqueeTestable;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.ImmutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.model.CanvasGroupProviders;
import com.syvoto.yfiles.model.CollectionModelManager;
import com.syvoto.yfiles.model.DefaultCollectionModel;
import com.syvoto.yfiles.model.ICanvasGroupProvider;
import com.syvoto.yfiles.model.ICollectionModel;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ISelectionModel;
import com.syvoto.yfiles.model.InputModeController;
import com.syvoto.yfiles.support.ModifierKeys;
import com.syvoto.yfiles.system.PointExtensions;

/**
 * This input mode collects all other input modes necessary for an interactive GUI and arranges them in a predefined way.
 */
public class MainInputMode extends MultiplexingInputMode
{
  private int handleModePriority;

  public final void addMultiSelectionStartedListener(EventHandler<EventArgs> handler) {
    multiSelectionStartedHandler = AbstractDelegate.combine(multiSelectionStartedHandler, EventHandler.Delegate.create(handler));
  }

  private EventHandler.Delegate<EventArgs> multiSelectionStartedHandler;
  public final void removeMultiSelectionStartedListener(EventHandler<EventArgs> handler) {
    multiSelectionStartedHandler = AbstractDelegate.remove(multiSelectionStartedHandler, EventHandler.Delegate.create(handler));
  }

  public final void addMultiSelectionFinishedListener(EventHandler<EventArgs> handler) {
    multiSelectionFinishedHandler = AbstractDelegate.combine(multiSelectionFinishedHandler, EventHandler.Delegate.create(handler));
  }

  private EventHandler.Delegate<EventArgs> multiSelectionFinishedHandler;
  public final void removeMultiSelectionFinishedListener(EventHandler<EventArgs> handler) {
    multiSelectionFinishedHandler = AbstractDelegate.remove(multiSelectionFinishedHandler, EventHandler.Delegate.create(handler));
  }

  /**
   * Initializes this mode by adding the typical child modes to the inner MultiplexingInputMode.
   */
  @Override
  protected void initialize() {
    super.initialize();
    // overwrite in sub classes to provide additional child modes
    HandleInputMode handleInputMode = getHandleInputMode();
    // The value is read through the getter, not from the field that has the same name.
    int handleModePriority = getHandleModePriority();
    if (handleInputMode != null) {
      addConcurrent(handleInputMode, handleModePriority);
    }

    ClickInputMode clickInputMode = getClickInputMode();
    int clickModePriority = getClickModePriority();
    if (clickInputMode != null) {
      addConcurrent(clickInputMode, clickModePriority);
    }

    TapInputMode tapInputMode = getTapInputMode();
    int tapModePriority = getTapModePriority();
    if (tapInputMode != null) {
      addConcurrent(tapInputMode, tapModePriority);
    }

    MarqueeSelectionInputMode marqueeSelectionInputMode = getMarqueeSelectionInputMode();
    int marqueeSelectionModePriority = getMarqueeSelectionModePriority();
    if (marqueeSelectionInputMode != null) {
      addConcurrent(marqueeSelectionInputMode, marqueeSelectionModePriority);
    }

    MoveInputMode moveInputMode = getMoveInputMode();
    int moveModePriority = getMoveModePriority();
    if (moveInputMode != null) {
      addConcurrent(moveInputMode, moveModePriority);
    }

    KeyboardInputMode keyboardInputMode = getKeyboardInputMode();
    int keyboardModePriority = getKeyboardModePriority();
    if (keyboardInputMode != null) {
      addConcurrent(keyboardInputMode, keyboardModePriority);
    }

    MouseHoverInputMode mouseHoverInputMode = getMouseHoverInputMode();
    int mouseHoverModePriority = getMouseHoverModePriority();
    if (mouseHoverInputMode != null) {
      addConcurrent(mouseHoverInputMode, mouseHoverModePriority);
    }

    WaitInputMode waitInputMode = getWaitInputMode();
    int waitModePriority = getWaitModePriority();
    if (waitInputMode != null) {
      addConcurrent(waitInputMode, waitModePriority);
    }

    MoveViewportInputMode moveViewportInputMode = getMoveViewportInputMode();
    int moveViewportModePriority = getMoveViewportModePriority();
    if (moveViewportInputMode != null) {
      addConcurrent(moveViewportInputMode, moveViewportModePriority);
    }

    ContextMenuInputMode contextMenuInputMode = getContextMenuInputMode();
    int contextMenuModePriority = getContextMenuModePriority();
    if (contextMenuInputMode != null) {
      addConcurrent(contextMenuInputMode, contextMenuModePriority);
    }
  }

  /**
   * Gets the contextMenuModePriority property.
   */
  @DefaultValue(intValue=60, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final int getContextMenuModePriority() {
    return contextMenuModePriority;
  }

  /**
  Sets the contextMenuModePriority property.
  */
  @DefaultValue(intValue=60, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setContextMenuModePriority(int value) {
    contextMenuModePriority = value;
  }

  /**
   * Gets the mouseHoverModePriority property.
   */
  @DefaultValue(intValue=100, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final int getMouseHoverModePriority() {
    return mouseHoverModePriority;
  }

  /**
  Sets the mouseHoverModePriority property.
  */
  @DefaultValue(intValue=100, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setMouseHoverModePriority(int value) {
    mouseHoverModePriority = value;
  }

  @DefaultValue(intValue=40, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final int getMoveModePriority() {
    return moveModePriority;
  }

  @DefaultValue(intValue=40, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setMoveModePriority(int value) {
    moveModePriority = value;
  }

  /**
   * Gets the waitModePriority property.
   */
  @DefaultValue(intValue=-1, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final int getWaitModePriority() {
    return waitModePriority;
  }

  /**
  Sets the waitModePriority property.
  */
  @DefaultValue(intValue=-1, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setWaitModePriority(int value) {
    waitModePriority = value;
  }

  /**
   * Gets the marqueeSelectionModePriority property.
   */
  @DefaultValue(intValue=50, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final int getMarqueeSelectionModePriority() {
    return marqueeSelectionModePriority;
  }

  /**
  Sets the marqueeSelectionModePriority property.
  */
  @DefaultValue(intValue=50, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setMarqueeSelectionModePriority(int value) {
    marqueeSelectionModePriority = value;
  }

  /**
   * Gets the clickModePriority property.
   */
  @DefaultValue(intValue=10, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final int getClickModePriority() {
    return clickModePriority;
  }

  /**
  Sets the clickModePriority property.
  */
  @DefaultValue(intValue=10, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setClickModePriority(int value) {
    clickModePriority = value;
  }

  /**
   * Gets the tapModePriority property.
   */
  @DefaultValue(intValue=20, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final int getTapModePriority() {
    return tapModePriority;
  }

  /**
  Sets the tapModePriority property.
  */
  @DefaultValue(intValue=20, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setTapModePriority(int value) {
    tapModePriority = value;
  }

  @DefaultValue(intValue=0, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final int getHandleModePriority() {
    return handleModePriority;
  }

  @DefaultValue(intValue=0, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setHandleModePriority(int value) {
    handleModePriority = value;
  }

  /**
   * These are the default priorities passed to addConcurrent. The wait mode is at -1, ahead of the
   * handle mode at 0. Move viewport at 39 sits just before move at 40. Keyboard defaults to 0.
   */
  private int clickModePriority = 10;
  private int tapModePriority = 20;
  private int marqueeSelectionModePriority = 50;
  private int moveModePriority = 40;
  private int contextMenuModePriority = 60;
  private int keyboardModePriority;
  private int waitModePriority = -1;
  private int mouseHoverModePriority = 100;
  private int moveViewportModePriority = 39;

  /**
   * Gets the moveViewportModePriority property.
   */
  @DefaultValue(intValue=39, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final int getMoveViewportModePriority() {
    return moveViewportModePriority;
  }

  /**
  Sets the moveViewportModePriority property.
  */
  @DefaultValue(intValue=39, valueType = DefaultValue.ValueType.INT_TYPE)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setMoveViewportModePriority(int value) {
    moveViewportModePriority = value;
  }

  private MouseHoverInputMode mouseHoverInputMode;

  /**
   * Gets the input mode for querying tool tips.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final MouseHoverInputMode getMouseHoverInputMode() {
    if (mouseHoverInputMode == null) {
      // The new mode is stored first and then wired with null as the old value, so its listeners
      // are attached exactly once, on first access.
      onMouseHoverInputModeChanged(null, (mouseHoverInputMode = createMouseHoverInputMode()));
    }
    return mouseHoverInputMode;
  }

  /**
  Sets the input mode for querying tool tips.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setMouseHoverInputMode(MouseHoverInputMode value) {
    // Assigning the same instance is a no-op. Any real change is rejected while this mode is
    // installed, because the child is already registered with its priority.
    if (mouseHoverInputMode != value) {
      if (isInstalled()) {
        throw new UnsupportedOperationException("Changing the mode while this mode is Installed is not supported.");
      }

      MouseHoverInputMode oldMouseHoverInputMode = mouseHoverInputMode;
      mouseHoverInputMode = value;
      onMouseHoverInputModeChanged(oldMouseHoverInputMode, value);
    }
  }

  /**
   * This method is invoked when the mouse hover input mode is changed.
   * When setting a new input mode, the method is also called with <code>null</code> as its old value.
   * When clearing the value, it is also called with <code>null</code> as its new value.
   */
  protected void onMouseHoverInputModeChanged(MouseHoverInputMode oldMode, MouseHoverInputMode newMode) {
    if (oldMode != null) {
      // Removal creates a new delegate with the same owner and method id. This works only if the
      // delegate library matches delegates by those values, not by identity.
      oldMode.removeQueryToolTipListener(createMouseHoverToolTipListener(this, mouseHoverToolTipMethod));
    }

    if (newMode != null) {
      newMode.addQueryToolTipListener(createMouseHoverToolTipListener(this, mouseHoverToolTipMethod));
    }
  }

  static final MethodId mouseHoverToolTipMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#OnMouseHoverInputModeQueryToolTip(java.lang.Object,com.syvoto.yfiles.input.ToolTipQueryEventArgs)yWorks.Canvas.Input.ToolTipQueryEventArgs");

  static EventHandler.Delegate<ToolTipQueryEventArgs> createMouseHoverToolTipListener(final MainInputMode owner, final MethodId methodId) {
    return new EventHandler.Delegate<ToolTipQueryEventArgs>(owner, methodId, new EventHandler<ToolTipQueryEventArgs>() {
      @Override
      public void onEvent(Object src, ToolTipQueryEventArgs arg) {
        // The delegate is bound to exactly one method id. Any other id is a programming error and
        // throws.
        if (methodId == mouseHoverToolTipMethod) {
          owner.onMouseHoverInputModeQueryToolTip(src, arg);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Called when a tool tip is queried.
   * By default, this method does nothing.
   */
  protected void onMouseHoverInputModeQueryToolTip(Object src, ToolTipQueryEventArgs args) {
  }

  /**
   * Creates the default {@link MouseHoverInputMode}
   */
  protected MouseHoverInputMode createMouseHoverInputMode() {
    return new MouseHoverInputMode();
  }

  private HandleInputMode handleInputMode;

  /**
   * Gets the input mode for showing and handling handles.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final HandleInputMode getHandleInputMode() {
    if (handleInputMode == null) {
      onHandleInputModeChanged(null, (handleInputMode = createHandleInputMode()));
    }
    return handleInputMode;
  }

  /**
  Sets the input mode for showing and handling handles.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setHandleInputMode(HandleInputMode value) {
    if (handleInputMode != value) {
      if (isInstalled()) {
        throw new UnsupportedOperationException("Changing the mode while this mode is Installed is not supported.");
      }

      HandleInputMode oldHandleInputMode = handleInputMode;
      handleInputMode = value;
      onHandleInputModeChanged(oldHandleInputMode, value);
    }
  }

  /**
   * This method is invoked when the input mode for showing and handling handles is changed.
   * When setting a new input mode, the method is also called with <code>null</code> as its old value.
   * When clearing the value, it is also called with <code>null</code> as its new value.
   */
  protected void onHandleInputModeChanged(HandleInputMode oldValue, HandleInputMode newValue) {
    if (oldValue != null) {
      // The old mode is detached from the controller's handles, so that it stops showing handles
      // for the selection.
      oldValue.setHandles(null);
    }

    if (newValue != null) {
      // This forces the controller to be created, which uses the current collection and selection
      // model.
      newValue.setHandles(getInputModeController().getSelectedItemsHandles());
    }
  }

  /**
   * Creates the default {@link HandleInputMode}
   */
  protected HandleInputMode createHandleInputMode() {
    HandleInputMode mode = new HandleInputMode();
    mode.setCanvasGroupProvider(getCanvasGroupProvider());
    mode.setSnapContext(getSnapContext());
    return mode;
  }

  private ClickInputMode clickInputMode;

  /**
   * Gets the input mode for click recognition.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final ClickInputMode getClickInputMode() {
    if (clickInputMode == null) {
      onClickInputModeChanged(null, (clickInputMode = createClickInputMode()));
    }
    return clickInputMode;
  }

  /**
  Sets the input mode for click recognition.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setClickInputMode(ClickInputMode value) {
    if (clickInputMode != value) {
      if (isInstalled()) {
        throw new UnsupportedOperationException("Changing the mode while this mode is Installed is not supported.");
      }

      ClickInputMode oldClickInputMode = clickInputMode;
      clickInputMode = value;
      onClickInputModeChanged(oldClickInputMode, value);
    }
  }

  /**
   * This method is invoked when the input mode for click recognition is changed.
   * When setting a new input mode, the method is also called with <code>null</code> as its old value.
   * When clearing the value, it is also called with <code>null</code> as its new value.
   */
  protected void onClickInputModeChanged(ClickInputMode oldMode, ClickInputMode newMode) {
    if (oldMode != null) {
      oldMode.removeClickedListener(createClickListener(this, clickedMethod));
      oldMode.removeDoubleClickedListener(createClickListener(this, doubleClickedMethod));
    }

    if (newMode != null) {
      newMode.addClickedListener(createClickListener(this, clickedMethod));
      newMode.addDoubleClickedListener(createClickListener(this, doubleClickedMethod));
    }
  }

  static final MethodId clickedMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#OnClickInputModeClicked(java.lang.Object,com.syvoto.yfiles.input.ClickEventArgs)yWorks.Canvas.Input.ClickEventArgs");

  static final MethodId doubleClickedMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#OnClickInputModeDoubleClicked(java.lang.Object,com.syvoto.yfiles.input.ClickEventArgs)yWorks.Canvas.Input.ClickEventArgs");

  static EventHandler.Delegate<ClickEventArgs> createClickListener(final MainInputMode owner, final MethodId methodId) {
    return new EventHandler.Delegate<ClickEventArgs>(owner, methodId, new EventHandler<ClickEventArgs>() {
      @Override
      public void onEvent(Object src, ClickEventArgs arg) {
        if (methodId == doubleClickedMethod) {
          owner.onClickInputModeDoubleClicked(src, arg);
          return;
        } else if (methodId == clickedMethod) {
          owner.onClickInputModeClicked(src, arg);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Creates the default {@link ClickInputMode}
   */
  protected ClickInputMode createClickInputMode() {
    return new ClickInputMode();
  }

  private TapInputMode tapInputMode;

  /**
   * Gets the input mode for tap recognition.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final TapInputMode getTapInputMode() {
    if (tapInputMode == null) {
      onTapInputModeChanged(null, (tapInputMode = createTapInputMode()));
    }
    return tapInputMode;
  }

  /**
  Sets the input mode for tap recognition.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setTapInputMode(TapInputMode value) {
    if (tapInputMode != value) {
      if (isInstalled()) {
        throw new UnsupportedOperationException("Changing the mode while this mode is Installed is not supported.");
      }

      TapInputMode oldInputMode = tapInputMode;
      tapInputMode = value;
      onTapInputModeChanged(oldInputMode, value);
    }
  }

  /**
   * This method is invoked when the input mode for tap recognition is changed.
   * When setting a new input mode, the method is also called with <code>null</code> as its old value.
   * When clearing the value, it is also called with <code>null</code> as its new value.
   */
  protected void onTapInputModeChanged(TapInputMode oldMode, TapInputMode newMode) {
    if (oldMode != null) {
      oldMode.removeTappedListener(createTapListener(this, tappedMethod));
      oldMode.removeDoubleTappedListener(createTapListener(this, doubleTappedMethod));
    }

    if (newMode != null) {
      newMode.addTappedListener(createTapListener(this, tappedMethod));
      newMode.addDoubleTappedListener(createTapListener(this, doubleTappedMethod));
    }
  }

  static final MethodId tappedMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#OnTapInputModeTapped(java.lang.Object,com.syvoto.yfiles.input.TapEventArgs)yWorks.Canvas.Input.TapEventArgs");

  static final MethodId doubleTappedMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#OnTapInputModeDoubleTapped(java.lang.Object,com.syvoto.yfiles.input.TapEventArgs)yWorks.Canvas.Input.TapEventArgs");

  static EventHandler.Delegate<TapEventArgs> createTapListener(final MainInputMode owner, final MethodId methodId) {
    return new EventHandler.Delegate<TapEventArgs>(owner, methodId, new EventHandler<TapEventArgs>() {
      @Override
      public void onEvent(Object src, TapEventArgs arg) {
        if (methodId == doubleTappedMethod) {
          owner.onTapInputModeDoubleTapped(src, arg);
          return;
        } else if (methodId == tappedMethod) {
          owner.onTapInputModeTapped(src, arg);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Creates the default {@link TapInputMode}
   */
  protected TapInputMode createTapInputMode() {
    return new TapInputMode();
  }

  private MoveInputMode moveInputMode;

  /**
   * Gets the input mode for moving items.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final MoveInputMode getMoveInputMode() {
    if (moveInputMode == null) {
      onMoveInputModeChanged(null, (moveInputMode = createMoveInputMode()));
    }
    return moveInputMode;
  }

  /**
  Sets the input mode for moving items.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setMoveInputMode(MoveInputMode value) {
    // Unlike the other setters, this one throws while installed even when the value is unchanged.
    if (isInstalled()) {
      throw new UnsupportedOperationException("Changing the mode while this mode is Installed is not supported.");
    }

    if (moveInputMode != value) {
      MoveInputMode oldMoveInputMode = moveInputMode;
      moveInputMode = value;
      onMoveInputModeChanged(oldMoveInputMode, value);
    }
  }

  /**
   * This method is invoked when the input mode for moving items is changed.
   * When setting a new input mode, the method is also called with <code>null</code> as its old value.
   * When clearing the value, it is also called with <code>null</code> as its new value.
   */
  protected void onMoveInputModeChanged(MoveInputMode oldMode, MoveInputMode newMode) {
    if (oldMode != null) {
      oldMode.removeDragFinishedListener(createMoveDragFinishedListener(this, dragFinishedMethod));
      // The old mode's position handler and hit testable are cleared. The new mode shares the
      // controller's views of the selected movable items.
      oldMode.setPositionHandler(null);
      oldMode.setHitTestable(null);
    }

    if (newMode != null) {
      newMode.addDragFinishedListener(createMoveDragFinishedListener(this, dragFinishedMethod));
      newMode.setPositionHandler(getInputModeController().getSelectedItemsPositionHandler());
      newMode.setHitTestable(getInputModeController().getSelectedMovableItemsHitTestable());
    }
  }

  static final MethodId dragFinishedMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#OnMoveInputModeDragFinished(java.lang.Object,com.syvoto.util.EventArgs)yWorks.Canvas.Input.InputModeEventArgs");

  static EventHandler.Delegate<InputModeEventArgs> createMoveDragFinishedListener(final MainInputMode owner, final MethodId methodId) {
    return new EventHandler.Delegate<InputModeEventArgs>(owner, methodId, new EventHandler<InputModeEventArgs>() {
      @Override
      public void onEvent(Object src, InputModeEventArgs arg) {
        if (methodId == dragFinishedMethod) {
          owner.onMoveInputModeDragFinished(src, arg);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Called when a dragging operation has finished.
   * By default, this method does nothing.
   */
  protected void onMoveInputModeDragFinished(Object source, EventArgs args) {
  }

  /**
   * Creates the default {@link MoveInputMode}
   */
  protected MoveInputMode createMoveInputMode() {
    MoveInputMode mode = new MoveInputMode();
    mode.setSnapContext(getSnapContext());
    // if control is down, do not recognize hovering
    mode.setHoverRecognizer(EventRecognizers.createAndRecognizer(mode.getHoverRecognizer(), EventRecognizers.create(new EventRecognizerCallback() {
      @Override
      public boolean isRecognized(Object src, EventArgs arg) {
        // Hover is recognized only while control is not pressed, and this is combined with the
        // mode's existing hover recognizer.
        return ModifierKeys.CONTROL.and(ModifierKeys.fromEvent(arg)).equals(ModifierKeys.NONE);
      }
    })));
    return mode;
  }

  /**
   * Creates a move mode which can be used to move elements not part of the selection.
   * The recognizer may be {@code null}; otherwise it is required in addition to the default pressed recognizer.
   */
  public MoveInputMode createMoveUnselectedInputMode(final IEventRecognizer recognizer) {
    MoveInputMode moveInputMode = new MoveInputMode();
    // This mode uses an item-based handler and hit testable instead of the selection-based ones
    // from the controller, so it can move unselected items.
    moveInputMode.setPositionHandler(new MovableItemPositionHandler());
    moveInputMode.setHitTestable(new MovableItemHitTestable(moveInputMode));
    if (recognizer != null) {
      final IEventRecognizer pressedRecognizer = moveInputMode.getPressedRecognizer();
      // The captured original pressed recognizer is still required; the extra recognizer can only
      // narrow the press condition.
      moveInputMode.setPressedRecognizer(EventRecognizers.create(new EventRecognizerCallback() {
        @Override
        public boolean isRecognized(Object src, EventArgs evt) {
          return pressedRecognizer.isRecognized(src, evt) && recognizer.isRecognized(src, evt);
        }
      }));
    }
    return moveInputMode;
  }

  private MarqueeSelectionInputMode marqueeSelectionInputMode;

  /**
   * Gets the marquee selection input mode.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final MarqueeSelectionInputMode getMarqueeSelectionInputMode() {
    if (marqueeSelectionInputMode == null) {
      onMarqueeSelectionInputModeChanged(null, (marqueeSelectionInputMode = createMarqueeSelectionInputMode()));
    }
    return marqueeSelectionInputMode;
  }

  /**
  Sets the marquee selection input mode.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setMarqueeSelectionInputMode(MarqueeSelectionInputMode value) {
    if (marqueeSelectionInputMode != value) {
      if (isInstalled()) {
        throw new UnsupportedOperationException("Changing the mode while this mode is Installed is not supported.");
      }

      MarqueeSelectionInputMode oldMarqueeSelectionInputMode = marqueeSelectionInputMode;
      marqueeSelectionInputMode = value;
      onMarqueeSelectionInputModeChanged(oldMarqueeSelectionInputMode, value);
    }
  }

  /**
   * This method is invoked when the marquee selection input mode is changed.
   * When setting a new input mode, the method is also called with <code>null</code> as its old value.
   * When clearing the value, it is also called with <code>null</code> as its new value.
   */
  protected void onMarqueeSelectionInputModeChanged(MarqueeSelectionInputMode oldMode, MarqueeSelectionInputMode newMode) {
    if (oldMode != null) {
      oldMode.removeMarqueeSelectedListener(createMarqueeSelectedListener(this, marqueeSelectedMethod));
    }

    if (newMode != null) {
      newMode.addMarqueeSelectedListener(createMarqueeSelectedListener(this, marqueeSelectedMethod));
    }
  }

  static final MethodId marqueeSelectedMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#OnMarqueeSelectionInputModeMarqueeSelected(java.lang.Object,com.syvoto.util.EventArgs)");

  static EventHandler.Delegate createMarqueeSelectedListener(final MainInputMode owner, final MethodId methodId) {
    return new EventHandler.Delegate<EventArgs>(owner, methodId, new EventHandler<EventArgs>() {
      @Override
      public void onEvent(Object src, EventArgs arg) {
        if (methodId == marqueeSelectedMethod) {
          owner.onMarqueeSelectionInputModeMarqueeSelected(src, arg);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Creates the default {@link MarqueeSelectionInputMode}
   */
  protected MarqueeSelectionInputMode createMarqueeSelectionInputMode() {
    MarqueeSelectionInputMode mode = new MarqueeSelectionInputMode();
    mode.setCanvasGroupProvider(getCanvasGroupProvider());
    return mode;
  }

  private ContextMenuInputMode contextMenuInputMode;

  /**
   * Gets the context menu input mode.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final ContextMenuInputMode getContextMenuInputMode() {
    if (contextMenuInputMode == null) {
      onContextMenuInputModeChanged(null, (contextMenuInputMode = createContextMenuInputMode()));
    }
    return contextMenuInputMode;
  }

  /**
  Sets the context menu input mode.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setContextMenuInputMode(ContextMenuInputMode value) {
    if (contextMenuInputMode != value) {
      if (isInstalled()) {
        throw new UnsupportedOperationException("Changing the mode while this mode is Installed is not supported.");
      }

      ContextMenuInputMode oldContextMenuInputMode = contextMenuInputMode;
      contextMenuInputMode = value;
      onContextMenuInputModeChanged(oldContextMenuInputMode, value);
    }
  }

  protected final InputModeController<IModelItem> getInputModeController() {
    if (inputModeController == null) {
      inputModeController = createInputModeController();
    }
    return inputModeController;
  }

  private InputModeController<IModelItem> inputModeController;

  /**
   * This method is invoked when the context menu input mode is changed.
   * When setting a new input mode, the method is also called with <code>null</code> as its old value.
   * When clearing the value, it is also called with <code>null</code> as its new value.
   */
  protected void onContextMenuInputModeChanged(ContextMenuInputMode oldMode, ContextMenuInputMode newMode) {
    if (oldMode != null) {
      oldMode.removePopulateContextMenuListener(createContextMenuListener(this, populateContextMenuMethod));
    }

    if (newMode != null) {
      newMode.addPopulateContextMenuListener(createContextMenuListener(this, populateContextMenuMethod));
    }
  }

  static final MethodId populateContextMenuMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#OnContextMenuInputModePopulateContextMenu(java.lang.Object,com.syvoto.yfiles.input.PopulateContextMenuEventArgs)yWorks.Canvas.Input.PopulateContextMenuEventArgs");

  static EventHandler.Delegate<PopulateContextMenuEventArgs> createContextMenuListener(final MainInputMode owner, final MethodId methodId) {
    return new EventHandler.Delegate<PopulateContextMenuEventArgs>(owner, methodId, new EventHandler<PopulateContextMenuEventArgs>() {
      @Override
      public void onEvent(Object src, PopulateContextMenuEventArgs arg) {
        if (methodId == populateContextMenuMethod) {
          owner.onContextMenuInputModePopulateContextMenu(src, arg);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Creates the default {@link ContextMenuInputMode}
   */
  protected ContextMenuInputMode createContextMenuInputMode() {
    return new ContextMenuInputMode();
  }

  /**
   * Creates a new controller for synchronizing between the model and the selection.
   */
  protected InputModeController<IModelItem> createInputModeController() {
    // The controller is created lazily. Model and selection changes made later are forwarded only
    // if it already exists; see onSelectionModelChanged and onCollectionModelChanged.
    InputModeController<IModelItem> ret = new InputModeController<IModelItem>(IModelItem.class, collectionModel, getInputModeContext());
    ret.setSelectionModel(this.getSelectionModel());
    // Both predicates delegate to overridable methods, so subclasses can restrict handles and
    // moving for each item.
    ret.setUseHandlesPredicate(createMovableOrHandlesPredicate(this, shouldShowHandlesMethod));
    ret.setAllowMovingPredicate(createMovableOrHandlesPredicate(this, shouldBeMovableMethod));
    return ret;
  }

  static final MethodId shouldShowHandlesMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#ShouldShowHandles(com.syvoto.yfiles.model.IModelItem)yWorks.Canvas.Model.IModelItem");

  static final MethodId shouldBeMovableMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#ShouldBeMovable(com.syvoto.yfiles.model.IModelItem)yWorks.Canvas.Model.IModelItem");

  static Predicate.Delegate<IModelItem> createMovableOrHandlesPredicate(final MainInputMode owner, final MethodId methodId) {
    return new Predicate.Delegate<IModelItem>(owner, methodId, new Predicate<IModelItem>() {
      @Override
      public boolean check(IModelItem modelItem) {
        if (methodId == shouldBeMovableMethod) {
          return owner.shouldBeMovable(modelItem);
        } else if (methodId == shouldShowHandlesMethod) {
          return owner.shouldShowHandles(modelItem);
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Gets whether or not handles should be shown for the given model item.
   * Returns <code>true</code> by default.
   */
  protected boolean shouldShowHandles(IModelItem item) {
    return true;
  }

  /**
   * Gets whether or not the model item should be movable.
   * Returns <code>true</code> by default.
   */
  protected boolean shouldBeMovable(IModelItem item) {
    return true;
  }

  private MoveViewportInputMode moveViewportInputMode;

  /**
   * Gets the input mode for moving the viewport.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final MoveViewportInputMode getMoveViewportInputMode() {
    if (moveViewportInputMode == null) {
      onMoveViewportInputModeChanged(null, (moveViewportInputMode = createMoveViewportInputMode()));
    }
    return moveViewportInputMode;
  }

  /**
  Sets the input mode for moving the viewport.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setMoveViewportInputMode(MoveViewportInputMode value) {
    if (moveViewportInputMode != value) {
      if (isInstalled()) {
        throw new UnsupportedOperationException("Changing the mode while this mode is Installed is not supported.");
      }

      MoveViewportInputMode oldMoveViewportInputMode = moveViewportInputMode;
      moveViewportInputMode = value;
      onMoveViewportInputModeChanged(oldMoveViewportInputMode, value);
    }
  }

  /**
   * This method is invoked when the input mode for moving the viewport is changed.
   * When setting a new input mode, the method is also called with <code>null</code> as its old value.
   * When clearing the value, it is also called with <code>null</code> as its new value.
   */
  protected void onMoveViewportInputModeChanged(MoveViewportInputMode oldMode, MoveViewportInputMode newMode) {
  }

  /**
   * Creates the default {@link MoveViewportInputMode}
   */
  protected MoveViewportInputMode createMoveViewportInputMode() {
    MoveViewportInputMode mode = new MoveViewportInputMode();
    mode.setPressedRecognizer(EventRecognizers.create(new EventRecognizerCallback() {
      @Override
      public boolean isRecognized(Object src, EventArgs evt) {
        // The viewport moves on a left press with control held, and on a long press with touch.
        return Mouse2DEvents.MOUSE_LEFT_PRESSED.isRecognized(src, evt)
                && ModifierKeys.fromEvent(evt).and(ModifierKeys.CONTROL).equals(ModifierKeys.CONTROL);
      }
    }));
    mode.setTouchPressedRecognizer(Touch2DEvents.TOUCH_LONG_PRESSED_PRIMARY);
    return mode;
  }

  private WaitInputMode waitInputMode;

  /**
   * Gets the wait input mode.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final WaitInputMode getWaitInputMode() {
    if (waitInputMode == null) {
      onWaitInputModeChanged(null, (waitInputMode = createWaitInputMode()));
    }
    return waitInputMode;
  }

  /**
  Sets the wait input mode.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setWaitInputMode(WaitInputMode value) {
    if (waitInputMode != value) {
      if (isInstalled()) {
        throw new UnsupportedOperationException("Changing the mode while this mode is Installed is not supported.");
      }

      WaitInputMode oldWaitInputMode = waitInputMode;
      waitInputMode = value;
      onWaitInputModeChanged(oldWaitInputMode, value);
    }
  }

  /**
   * This method is invoked when the wait input mode is changed.
   * When setting a new input mode, the method is also called with <code>null</code> as its old value.
   * When clearing the value, it is also called with <code>null</code> as its new value.
   */
  protected void onWaitInputModeChanged(WaitInputMode oldMode, WaitInputMode newMode) {
  }

  /**
   * Creates the default {@link WaitInputMode}
   */
  protected WaitInputMode createWaitInputMode() {
    return new WaitInputMode();
  }

  /**
   * Whether or not the wait input mode is in waiting state.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public boolean isWaiting() {
    // The getter creates a default mode on first use, so this is null only if it was explicitly
    // set to null.
    return getWaitInputMode() != null && getWaitInputMode().isWaiting();
  }

  /**
   * Sets the waiting state of the wait input mode, if there is one.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public void setWaiting(boolean value) {
    if (getWaitInputMode() != null) {
      getWaitInputMode().setWaiting(value);
    }
  }

  private ICollectionModel<IModelItem> collectionModel;

  private ICanvasObjectGroup inputModeCanvasGroup;

  /**
   * Gets the canvas group that is used to add all objects that were created by this mode's child modes.
   */
  public final ICanvasObjectGroup getInputModeCanvasGroup() {
    return inputModeCanvasGroup;
  }

  /**
  Sets the canvas group that is used to add all objects that were created by this mode's child modes.
  */
  public final void setInputModeCanvasGroup(ICanvasObjectGroup value) {
    if (inputModeCanvasGroup != value) {
      ICanvasObjectGroup oldInputModeCanvasGroup = inputModeCanvasGroup;
      inputModeCanvasGroup = value;
      onInputModeCanvasGroupChanged(oldInputModeCanvasGroup, value);
    }
  }

  /**
   * Called when the input mode canvas group changes.
   */
  protected void onInputModeCanvasGroupChanged(ICanvasObjectGroup group, ICanvasObjectGroup group1) {
  }

  /**
   * Gets a canvas group provider that yields the input mode canvas group.
   */
  public final <T> ICanvasGroupProvider<T> getCanvasGroupProvider() {
    // A new provider is returned on every call. It reads the group at the time it is queried, so
    // it follows later group changes.
    return new InputModeCanvasGroupProvider<T>(this);
  }

  private static class InputModeCanvasGroupProvider<T> implements ICanvasGroupProvider<T> {
    private final MainInputMode owner;
    public InputModeCanvasGroupProvider(MainInputMode owner) {
      this.owner = owner;
    }

    /**
     * Returns the input mode canvas group of the owner.
     */
    @Override
    public final ICanvasObjectGroup getCanvasObjectGroup(CanvasControl item, T parent) {
      return owner.getInputModeCanvasGroup();
    }
  }

  private ISelectionModel<IModelItem> selectionModel;

  /**
   * Gets the selection model this input mode uses.
   */
  public final ISelectionModel<IModelItem> getSelectionModel() {
    return selectionModel;
  }

  /**
  Sets the selection model this input mode uses.
  */
  public final void setSelectionModel(ISelectionModel<IModelItem> value) {
    if (value != selectionModel) {
      ISelectionModel oldSelectionModel = selectionModel;
      selectionModel = value;
      onSelectionModelChanged(oldSelectionModel, value);
    }
  }

  /**
   * This method is invoked when the SelectionModel is changed.
   */
  protected void onSelectionModelChanged(ISelectionModel<IModelItem> oldValue, ISelectionModel<IModelItem> newValue) {
    if (inputModeController != null) {
      inputModeController.setSelectionModel(newValue);
    }
  }

  /**
   * Initializes a new instance of the {@link MainInputMode} class.
   * @param modelItems The model items.
   * @param selectionModel The selection model that holds the selection states of the elements.
   */
  public MainInputMode(ICollectionModel<IModelItem> modelItems, ISelectionModel<IModelItem> selectionModel) {
    // Both arguments are required. A setter, however, can still set either property to null later.
    if (selectionModel == null) {
      throw ExceptionHelper.createIllegalArgumentException("selectionModel cannot be null!", "selectionModel");
    }
    if (modelItems == null) {
      throw ExceptionHelper.createIllegalArgumentException("collectionModel cannot be null!", "collectionModel");
    }
    this.collectionModel = modelItems;
    this.selectionModel = selectionModel;
  }

  /**
   * Gets the underlying collection model that this input mode uses.
   */
  public final ICollectionModel<IModelItem> getCollectionModel() {
    return collectionModel;
  }

  /**
  Sets the underlying collection model that this input mode uses.
  */
  public final void setCollectionModel(ICollectionModel<IModelItem> value) {
    if (collectionModel != value) {
      // The field is assigned inside the argument list, so the callback receives the old and new
      // values and the field already holds the new one.
      onCollectionModelChanged(collectionModel, collectionModel = value);
    }
  }

  /**
   * This method is invoked when the model is changed.
   */
  protected void onCollectionModelChanged(ICollectionModel<IModelItem> oldValue, ICollectionModel<IModelItem> newValue) {
    if (inputModeController != null) {
      inputModeController.setCollectionModel(newValue);
    }
  }

  /**
   * Gets the input mode for keyboard events recognition.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final KeyboardInputMode getKeyboardInputMode() {
    if (keyboardInputMode == null) {
      onKeyboardInputModeChanged(null, (keyboardInputMode = createKeyboardInputMode()));
    }
    return keyboardInputMode;
  }

  /**
  Sets the input mode for keyboard events recognition.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setKeyboardInputMode(KeyboardInputMode value) {
    if (keyboardInputMode != value) {
      if (isInstalled()) {
        throw new UnsupportedOperationException("Changing the mode while this mode is Installed is not supported.");
      }

      KeyboardInputMode oldKeyboardInputMode = keyboardInputMode;
      keyboardInputMode = value;
      onKeyboardInputModeChanged(oldKeyboardInputMode, value);
    }
  }

  /**
   * Gets the keyboardModePriority property.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final int getKeyboardModePriority() {
    return keyboardModePriority;
  }

  /**
  Sets the keyboardModePriority property.
  */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
   public final void setKeyboardModePriority(int value) {
    keyboardModePriority = value;
  }

  private KeyboardInputMode keyboardInputMode;

  /**
   * Install this mode to a view component.
   */
  @Override
  public void install(IInputModeContext context) {
    // The getter runs first so that the controller exists. The next line can then use the field
    // directly.
    getInputModeController().setCanvas(context.getCanvasControl());
    inputModeController.setInputModeContext(context);
    // If the canvas control is null, the group keeps its previous value. If that value is also
    // null, the toFront call on the next line throws.
    if (context.getCanvasControl() != null) {
      inputModeCanvasGroup = context.getCanvasControl().addGroup();
    }
    // The group is brought to the front so that visuals from the child modes are drawn above the
    // other canvas content.
    inputModeCanvasGroup.toFront();
    // The group and controller are prepared before the child modes are installed, because the
    // child modes draw into this group.
    super.install(context);
    // The snap visualizations need the canvas, which is available only after super.install.
    updateSnapResults();
  }

  private CollectionModelManager<SnapResult> snapResultsManager;

  /**
   * Creates the manager for the snap result visualizations.
   */
  private void updateSnapResults() {
    if (getSnapContext() != null && getCanvas() != null) {
      snapResultsManager = getSnapContext().createSnapResultsModelManager(getCanvas());
      // The raw cast adapts the generic provider to the SnapResult manager.
      snapResultsManager.setGroupProvider(getCanvasGroupProvider());
    }
  }

  /**
   * Uninstalls this mode from a view component.
   */
  @Override
  public void uninstall(IInputModeContext context) {
    // The snap visuals are dropped before the group is removed. Their manager points at that group
    // through the group provider.
    clearSnapResults();
    getInputModeController().setCanvas(null);
    if (inputModeCanvasGroup != null) {
      inputModeCanvasGroup.remove();
      inputModeCanvasGroup = null;
    }
    super.uninstall(context);
  }

  /**
   * Clear the snap result visualizations.
   */
  private void clearSnapResults() {
    if (snapResultsManager != null) {
      // The manager gets an empty model and the top group provider, so that it stops showing
      // results and no longer references this mode's group.
      snapResultsManager.setCollectionModel(new DefaultCollectionModel<SnapResult>());
      snapResultsManager.setGroupProvider(CanvasGroupProviders.<SnapResult>createTopGroupProvider());
      snapResultsManager = null;
    }
  }

  /**
   * Called when an item was single clicked.
   * This method is used as callback for the {@link #getClickInputMode()} input mode.
   * By default, this method does nothing.
   */
  protected void onClickInputModeClicked(Object src, ClickEventArgs args) {
  }

  /**
   * Called when an item was double clicked.
   * This method is used as callback for the {@link #getClickInputMode()} input mode.
   * By default, this method does nothing.
   */
  protected void onClickInputModeDoubleClicked(Object src, ClickEventArgs args) {
  }

  /**
   * Called when an item was single tapped.
   * This method is used as callback for the {@link #getTapInputMode()} input mode.
   * By default, this method does nothing.
   */
  protected void onTapInputModeTapped(Object src, TapEventArgs args) {
  }

  /**
   * Called when an item was double tapped.
   * This method is used as callback for the {@link #getTapInputMode()} input mode.
   * By default, this method does nothing.
   */
  protected void onTapInputModeDoubleTapped(Object src, TapEventArgs args) {
  }

  /**
   * Sets the items inside the current selection rectangle to selected.
   * This method is used as callback for the {@link #getMarqueeSelectionInputMode()} input mode.
   */
  protected void onMarqueeSelectionInputModeMarqueeSelected(Object src, EventArgs args) {
    RectD rectangle = getMarqueeSelectionInputMode().getSelectionRectangle();

    marqueeSelectElements(rectangle);
  }

  /**
   * Selects the model items inside a given rectangle.
   * Unless control was held, the current selection is cleared first.
   */
  public void marqueeSelectElements(RectD rectangle) {
    // The current selection is cleared unless the control modifier was held when the marquee
    // ended. Holding control adds to the existing selection.
    if (ModifierKeys.NONE.equals(getMarqueeSelectionInputMode().getLastModifierState().and(ModifierKeys.CONTROL))) {
      getSelectionModel().clear();
    }
    marqueeSelect(rectangle, getCollectionModel());
  }

  /**
   * Sets a model item to selected or un-selected depending on the given boolean.
   * Note that this operation is reported to {@link #addMultiSelectionStartedListener(EventHandler)}
   */
  public void setSelected(IModelItem item, boolean selected) {
    // This single change is still wrapped in the multi selection events. Inside an outer operation
    // the wrapping is silent.
    onMultiSelectionStarted(EventArgs.EMPTY);
    getSelectionModel().setSelected(item, selected);
    onMultiSelectionFinished(EventArgs.EMPTY);
  }

  /**
   * Called when the context menu is populated.
   * This method is used as callback for the {@link #getContextMenuInputMode()} input mode.
   * By default, this method does nothing.
   */
  protected void onContextMenuInputModePopulateContextMenu(Object src, PopulateContextMenuEventArgs args) {
  }

  /**
   * This method is invoked when the keyboard input mode is attached to or removed from this mode.
   */
  protected void onKeyboardInputModeChanged(KeyboardInputMode oldMode, KeyboardInputMode newMode) {
  }

  /**
   * Creates the default {@link KeyboardInputMode}
   */
  protected KeyboardInputMode createKeyboardInputMode() {
    return new KeyboardInputMode();
  }

  /**
   * Clears the current selection.
   * Note that this operation is reported to {@link #addMultiSelectionStartedListener(EventHandler)}
   */
  public void clearSelection() {
    onMultiSelectionStarted(EventArgs.EMPTY);
    getSelectionModel().clear();
    onMultiSelectionFinished(EventArgs.EMPTY);
  }

  /**
   * Selects all elements in a collection model that lie in the given box.
   */
  public <T extends IModelItem> void marqueeSelect(RectD box, ICollectionModel<T> items) {
    marqueeSelect(box, items, createMarqueeSelectablePredicate(this, shouldBeMarqueeSelectableMethod));
  }

  static final MethodId shouldBeMarqueeSelectableMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#ShouldBeMarqueeSelectable(com.syvoto.yfiles.model.IModelItem)T");

  <T extends IModelItem> Predicate.Delegate<T> createMarqueeSelectablePredicate(final MainInputMode owner, final MethodId methodId) {
    return new Predicate.Delegate<T>(owner, methodId, new Predicate<T>() {
      @Override
      public boolean check(T modelItem) {
        if (methodId == shouldBeMarqueeSelectableMethod) {
          return owner.shouldBeMarqueeSelectable(modelItem);
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Gets whether or not the given model item should be selectable via a marquee rectangle.
   * @param modelItem the item.
   */
  protected boolean shouldBeMarqueeSelectable(IModelItem modelItem) {
    return true;
  }

  /**
   * Selects all elements in a collection model that lie in the given box.
   * @param predicate a predicate that decides which elements are considered at all; may be <code>null</code>
   */
  public <T extends IModelItem> void marqueeSelect(RectD box, ICollectionModel<T> items, Predicate<T> predicate) {
    // The exit flag is read once, before the loop. When it is set, the loop returns before
    // onMultiSelectionFinished, so the depth raised by line 1317 is never restored.
    boolean exit = AbstractInputMode.earlyExit;
    onMultiSelectionStarted(EventArgs.EMPTY);
    ICanvasContext context = getCanvasContext();
    for (IModelItem item : items) {
      if (exit) return;
      if (predicate == null || predicate.check((T)item)) {
        IMarqueeTestable itemHit = item.lookup(IMarqueeTestable.class);
        // The box is cloned for each item, so a testable that mutates its argument cannot shift
        // the rectangle seen by later items.
        if (itemHit != null && itemHit.isInBox(box.clone(), context)) {
          // This goes through setSelected rather than the selection model directly. Its nested
          // started and finished calls are absorbed by the depth counter.
          this.setSelected(item, true);
        }
        if (exit) break;
      }
    }
    onMultiSelectionFinished(EventArgs.EMPTY);
  }

  /**
   * Provides the snap context to the child input modes, if one is set.
   */
  @Override
  protected Object childInputModeContextLookup(Class type) {
    // Child modes that look up SnapContext get this mode's context. If none is set, the lookup
    // falls through to the parent.
    if (type == SnapContext.class && getSnapContext() != null) {
      return getSnapContext();
    }
    return super.childInputModeContextLookup(type);
  }

  private SnapContext snapContext;

  /**
   * Gets the snap context that customizes snapping.
   */
  @DefaultValue(valueType=DefaultValue.ValueType.NULL)
  public final SnapContext getSnapContext() {
    return snapContext;
  }
  /**
   * Sets the snap context that customizes snapping.
   */
  @DefaultValue(valueType=DefaultValue.ValueType.NULL)
  public final void setSnapContext(SnapContext value) {
    if (snapContext != value) {
      SnapContext oldSnapContext = snapContext;
      snapContext = value;
      onSnapContextChanged(oldSnapContext, value);
    }
  }

  /**
   * Called when the snap context changes.
   */
  protected void onSnapContextChanged(SnapContext oldSnapContext, SnapContext newSnapContext) {
    // The order matters: the old manager is detached before a new one is built for the new
    // context. A null context only clears.
    clearSnapResults();
    updateSnapResults();
  }
  /**
   * Helper method to signal the beginning of changing multiple items.
   * Calls may be nested; the multi selection started event is only raised for the outermost call.
   */
  protected void onMultiSelectionStarted(EventArgs args) {
    // The started event fires only when the depth goes from 0 to 1. Nested calls from setSelected
    // inside marqueeSelect raise no extra events, as long as every started call is paired with a
    // finished call.
    if (multiSelectionDepth == 0 && multiSelectionStartedHandler != null) {
      multiSelectionStartedHandler.onEvent(this, args);
    }
    ++multiSelectionDepth;
  }

  /**
   * Helper method to signal the end of changing multiple items.
   * @see #onMultiSelectionStarted(EventArgs)
   */
  protected void onMultiSelectionFinished(EventArgs args) {
    // The finished event fires only for the outermost pair, while the depth is still 1 and before
    // it is decremented. A finished call without a matching started call drives the depth
    // negative, and later events are then suppressed.
    if (multiSelectionDepth == 1 && multiSelectionFinishedHandler != null) {
      multiSelectionFinishedHandler.onEvent(this, args);
    }
    --multiSelectionDepth;
  }

  /**
   * Nesting depth of the current multi selection operations.
   */
  private int multiSelectionDepth;

  /**
   * Position handler that delegates to the position handler of the first movable item hit at the initial
   * location of the move.
   * Whether an item is movable is decided by the main input mode found through the input mode context.
   */
  static final class MovableItemPositionHandler implements IPositionHandler {
    private IPositionHandler delegateHandler;
    /**
     * This is the delegate's location at drag start. Every later call is expressed relative to it.
     */
    private PointD originPoint = new PointD();

    /**
     * Gets the current location of the dragged object.
     */
    @Override
    public final IPoint getLocation() {
      // Without a delegate, the handler reports the fixed origin.
      return this.delegateHandler != null ? this.delegateHandler.getLocation() : ImmutablePoint.ORIGIN;
    }

    /**
     * Initializes a drag operation.
     */
    @Override
    public final void initializeDrag(IInputModeContext context) {
      boolean exit = AbstractInputMode.earlyExit;
      Predicate<IModelItem> movableItem = getMovableItemPredicate(context);
      // The delegate is reset first, so if no item is hit the handler reports the origin as its
      // location and ignores move, cancel and finish calls.
      this.delegateHandler = null;
      IHitTestEnumerator hte = context.lookup(IHitTestEnumerator.class);
      // The cast assumes that this handler's context always belongs to a MoveInputMode. Any other
      // parent mode causes a ClassCastException.
      MoveInputMode mim = (MoveInputMode) context.getParentInputMode();

      if (hte != null && mim != null) {
        Enumerator hits = Bridge.wrapIterator(CollectionExtensions.getEnumerator(AbstractInputMode.enumerateHits(hte, mim.getInitialLocation(), context)));
        while (hits.moveNext()) {
          IModelItem modelItem1 = (IModelItem) hits.current();
          if (movableItem == null || movableItem.check(modelItem1)) {
            IPositionHandler delegateHandler = modelItem1.lookup(IPositionHandler.class);
            if (delegateHandler != null) {
              this.delegateHandler = delegateHandler;
              this.delegateHandler.initializeDrag(context);
              originPoint = PointExtensions.toPointD(this.delegateHandler.getLocation());
              // When the exit flag is not set, the first movable hit that has a position handler
              // wins, and later hits are ignored.
              if (!exit) return;
            }
            if (exit) return;
          }
        }
      }
    }

    /**
     * Returns a predicate of the main input mode or null.
     */
    public static final Predicate<IModelItem> getMovableItemPredicate(IInputModeContext inputModeContext) {
      if (inputModeContext == null) {
        return null;
      }
      Predicate<IModelItem> movableItem = null;
      // The main mode is found by lookup first. As a fallback, it is found as the parent of the
      // MoveInputMode that owns this context, one level up.
      MainInputMode mainMode = inputModeContext.lookup(MainInputMode.class);
      if (mainMode != null) {
        movableItem = createMovableItemPredicate(mainMode, movableItemMethod);
      }
      else if (inputModeContext.getParentInputMode() instanceof MoveInputMode){
        IInputModeContext parentContext = ((MoveInputMode) inputModeContext.getParentInputMode()).getInputModeContext();
        if (parentContext != null && parentContext.getParentInputMode() instanceof MainInputMode) {
          movableItem = createMovableItemPredicate((MainInputMode) parentContext.getParentInputMode(), movableItemMethod);
        }
      }
      // A null result means that every hit item counts as movable for the callers.
      return movableItem;
    }

    static final MethodId movableItemMethod = MethodId.create("com.syvoto.yfiles.input.MainInputMode#ShouldBeMovable(com.syvoto.yfiles.model.IModelItem)yWorks.Canvas.Model.IModelItem");

    static Predicate.Delegate<IModelItem> createMovableItemPredicate(final MainInputMode owner, final MethodId methodId) {
      return new Predicate.Delegate<IModelItem>(owner, methodId, new Predicate<IModelItem>() {
        @Override
        public boolean check(IModelItem modelItem) {
          if (methodId == movableItemMethod) {
            return owner.shouldBeMovable(modelItem);
          }
          throw new IllegalArgumentException();
        }
      });
    }

    /**
     * Event callback that is triggered during a drag operation.
     */
    @Override
    public final boolean handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      if (this.delegateHandler == null) {
        return false;
      }
      // The delegate is driven from the origin it reported at drag start, not from the pointer
      // location: only the pointer delta is applied. Example: the origin is (100,50), the pointer
      // moves from (10,10) to (25,5), and the delegate gets (100,50) as its start and (115,45) as
      // its target.
      return this.delegateHandler.handleMove(context, originPoint.clone(), PointD.add(originPoint, PointD.subtract(newLocation, originalLocation)));
    }

    /**
     * Cancels a drag operation.
     */
    @Override
    public final void cancelDrag(IInputModeContext context, PointD location) {
      if (this.delegateHandler == null) {
        return;
      }
      // The cancel location is replaced by the delegate's own origin, because the pointer location
      // does not lie in the delegate's coordinate frame.
      this.delegateHandler.cancelDrag(context, originPoint.clone());
    }

    /**
     * Finished a drag operation.
     */
    @Override
    public final void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      if (this.delegateHandler == null) {
        return;
      }
      // This uses the same translation as in handleMove, so the finishing position equals the last
      // one reported during the drag: origin plus (new minus original).
      this.delegateHandler.dragFinished(context, originPoint.clone(), PointD.add(originPoint, PointD.subtract(newLocation, originalLocation)));
    }

    /**
     * Set the position of the underlying handle.
     */
    @Override
    public final void setPosition(PointD newPosition) {
      // The position is passed through unchanged, with no origin translation.
      if (this.delegateHandler != null) {
        this.delegateHandler.setPosition(newPosition);
      }
    }
  }

  /**
   * Hit testable that is hit where a movable item with a position handler lies.
   */
  final static class MovableItemHitTestable implements IHitTestable {
    private final MoveInputMode moveInputMode;

    public MovableItemHitTestable(MoveInputMode moveInputMode) {
      this.moveInputMode = moveInputMode;
    }

    @Override
    public final boolean isHit(PointD location, ICanvasContext context) {
      boolean exit = AbstractInputMode.earlyExit;
      // The mode's context is read here, so this throws if the mode is not installed.
      Predicate<IModelItem> movableItem = MovableItemPositionHandler.getMovableItemPredicate(moveInputMode.getInputModeContext());
      IHitTestEnumerator hte = moveInputMode.getInputModeContext().lookup(IHitTestEnumerator.class);
      if (hte != null)
      {
        Enumerator hits = Bridge.wrapIterator(CollectionExtensions.getEnumerator(AbstractInputMode.enumerateHitsForMode(hte, location, moveInputMode, moveInputMode.getInputModeContext())));
        while (hits.moveNext()) {
          IModelItem modelItem = (IModelItem) hits.current();
          if (movableItem == null || movableItem.check(modelItem)) {
            IPositionHandler delegateHandler = modelItem.lookup(IPositionHandler.class);
            if (delegateHandler != null) {
              return true;
            }
            // When the exit flag is not set, a non-movable item or one without a handler does not
            // end the search, and later hits are still checked.
            if (exit) return false;
          }
        }
      }

      return false;
    }
  }
}
