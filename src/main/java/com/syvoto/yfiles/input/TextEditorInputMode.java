package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventHandler;
import com.syvoto.util.MethodId;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.SerializationVisibility;
import com.syvoto.util.annotation.SerializationVisibilityType;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.CanvasEvent;
import com.syvoto.yfiles.canvas.CanvasObjectDescriptor;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.ImmutablePoint;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.support.ModifierKeys;
import com.syvoto.yfiles.system.ComponentResourceKey;
import com.syvoto.yfiles.system.ResourceKey;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;

/**
 * A <code>TextEditorInputMode</code> allows editing text via an actual text box rendered using JavaFX Controls.
 * <p>
 * The style class of the default text box can be customized via <code>CanvasResources</code> using
 * {@link #TEXT_BOX_STYLE_KEY}.
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class TextEditorInputMode extends AbstractConcurrentInputMode {
  private Control textBox;
  
  private IPoint location;
  private IPoint anchor;
  
  private final ChangeListener<RectD> viewportListener;
  
  private boolean editing;
  private boolean autoStartEditing;
  private boolean autoCommittingOnFocusLost;
  private ICanvasObject textBoxObject;
  private boolean autoSelectingCanvasOnEditorClosed = true;
  private boolean focusWithin;
  
  private IPoint upVector = new ImmutablePoint(0, -1);
  private boolean autoFlipTextBox= true;
  
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey TEXT_BOX_STYLE_KEY =
          new ComponentResourceKey(TextEditorInputMode.class, "TextBoxStyleClass");

  private EventHandler.Delegate textEditedHandler;
  public final void addTextEditedListener(EventHandler handler) {
    textEditedHandler = AbstractDelegate.combine(textEditedHandler, EventHandler.Delegate.create(handler));
  }
  
  public final void removeTextEditedListener(EventHandler handler) {
    textEditedHandler = AbstractDelegate.remove(textEditedHandler, EventHandler.Delegate.create(handler));
  }
  
  private EventHandler.Delegate editingCanceledHandler;
  public final void addEditingCanceledListener(EventHandler handler) {
    editingCanceledHandler = AbstractDelegate.combine(editingCanceledHandler, EventHandler.Delegate.create(handler));
  }
  
  public final void removeEditingCanceledListener(EventHandler handler) {
    editingCanceledHandler = AbstractDelegate.remove(editingCanceledHandler, EventHandler.Delegate.create(handler));
  }

  private EventHandler.Delegate editingStartedHandler;
  public final void addEditingStartedListener(EventHandler handler) {
    editingStartedHandler = AbstractDelegate.combine(editingStartedHandler, EventHandler.Delegate.create(handler));
  }

  public final void removeEditingStartedListener(EventHandler handler) {
    editingStartedHandler = AbstractDelegate.remove(editingStartedHandler, EventHandler.Delegate.create(handler));
  }

  /**
   * Initializes a new instance of the <code>TextEditorInputMode</code> class.
   * The default text box is used for editing (see {@link #createTextBox()}).
   */
  public TextEditorInputMode() {
    this(null);
  }

  static ChangeListener<RectD> createViewportListener(final TextEditorInputMode mode, final MethodId methodId) {
    return new ChangeListener<RectD>() {
      @Override
      public void changed(ObservableValue<? extends RectD> observable, RectD oldValue, RectD newValue) {
        // Only the viewport-changed id is wired up; any other id fails as soon as an event
        // arrives.
        if (methodId == viewportChangedMethodId) {
          mode.onViewportChanged(oldValue, newValue);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Initializes a new instance of the <code>TextEditorInputMode</code> class.
   * @param textBoxControl The JavaFX <code>Control</code> to use for editing the text.
   */
  public TextEditorInputMode(Control textBoxControl) {
    setLocation(Point.create(100.0, 100.0));
    setAnchor(Point.create(0.0, 0.0));
    viewportListener = createViewportListener(this, viewportChangedMethodId);
    if (textBoxControl != null) {
      setTextBox(textBoxControl);
    }
  }

  /**
   * Gets whether the edit is automatically committed if the text box loses the focus; otherwise it is canceled.
   * The default value is <code>false</code>.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isAutoCommittingOnFocusLostEnabled() {
    return autoCommittingOnFocusLost;
  }

  /**
   * Sets whether the edit is automatically committed if the text box loses the focus; otherwise it is canceled.
   * The default value is <code>false</code>.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setAutoCommittingOnFocusLostEnabled(boolean value) {
    autoCommittingOnFocusLost = value;
  }

  /**
   * Gets whether the canvas will be focused again when the editor is closed, provided it had the focus
   * when editing started.
   * The default value is <code>true</code>.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isAutoSelectingCanvasOnEditorClosedEnabled() {
    return autoSelectingCanvasOnEditorClosed;
  }

  /**
   * Sets whether the canvas will be focused again when the editor is closed, provided it had the focus
   * when editing started.
   * The default value is <code>true</code>.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setAutoSelectingCanvasOnEditorClosedEnabled(boolean value) {
    autoSelectingCanvasOnEditorClosed = value;
  }

  /**
   * Gets whether to start editing automatically when the mode is installed.
   * The default value is <code>false</code>.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isAutoStartEditingEnabled() {
    return autoStartEditing;
  }

  /**
   * Sets whether to start editing automatically when the mode is installed.
   * The default value is <code>false</code>.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setAutoStartEditingEnabled(boolean value) {
    autoStartEditing = value;
  }

  /**
   * Creates the default text box for editing.
   * The default text box is a <code>TextArea</code> whose text is bound to {@link #editorTextProperty()}.
   */
  protected Control createTextBox() {
    return new EditorTextArea();
  }

  /**
   * A flag indicating whether this mode is currently editing the text. The mode is editing when the text box is shown
   * and can be interacted with.
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isEditing() {
    return editing;
  }

  /**
   * Sets whether this mode is currently editing the text. The mode is editing when the text box is shown
   * and can be interacted with.
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setEditing(boolean value) {
    // Changing the flag to the value it already has does nothing. Only a change to false raises
    // Canceled, and it does so after the editor has been torn down.
    if (editing != value) {
      setEditingState(value);
      // if we start editing the input mode not yet canceled, but if we stop editing the mode should be treated as canceled.
      if (!value) {
        onCanceled(createInputModeEventArgs());
      }
    }
  }

  /**
   * The mutex must be obtainable before editing is turned on, otherwise this throws and the flag
   * stays as it was. If a begin or cancel hook throws, the flag goes back to its old value before
   * the exception is passed on.
   */
  private void setEditingState(boolean value) {
    if (value && !canRequestMutex()) {
      throw new RuntimeException("Cannot acquire mutex!");
    }
    editing = value;
    try {
      if (value) {
        onBeginEditing();
      } else {
        onCancelEditing();
      }
    } catch (RuntimeException exception) {
      //Rollback
      editing = !value;
      throw exception;
    }
  }

  /**
   * Cancels the current editing.
   */
  protected void onCancelEditing() {
    // The box is removed and the mutex released before listeners hear of the cancel, so handlers
    // see the mode already idle.
    uninstallTextBox();
    releaseMutex();
    onEditingCanceled(createInputModeEventArgs());
  }

  /**
   * Raises the <code>EditingCanceled</code> event.
   */
  protected final void onEditingCanceled(InputModeEventArgs evt) {
    if (editingCanceledHandler != null) {
      editingCanceledHandler.onEvent(this, evt);
    }
  }

  /**
   * Removes the text box from the {@link com.syvoto.yfiles.input.TextEditorInputMode#getCanvas()}.
   */
  protected void uninstallTextBox() {
    if (textBoxObject != null) {
      textBoxObject.remove();
      textBoxObject = null;
    }

    // Focus goes back to the canvas only when auto-select is enabled and focus was within the
    // canvas when the box was installed.
    restoreCanvasFocus();
  }

  /**
   * Installs the text box in the {@link com.syvoto.yfiles.input.TextEditorInputMode#getCanvas()}.
   */
  protected void onBeginEditing() {
    // The mutex is taken first, so a throw here happens before any event or box. EditingStarted
    // fires before the box is added, so handlers can still set the text, location or box.
    requestMutex();
    onEditingStarted(createInputModeEventArgs());
    installTextBox();
    adjustPosition();
  }

  /**
   * Raises the <code>EditingStarted</code> event.
   */
  protected final void onEditingStarted(InputModeEventArgs evt) {
    if (editingStartedHandler != null) {
      editingStartedHandler.onEvent(this, evt);
    }
  }

  private void restoreCanvasFocus() {
    // The canvas gets focus back only when focus was on or inside it when the box was installed.
    // Any failure is swallowed so closing the editor still finishes.
    if (autoSelectingCanvasOnEditorClosed && focusWithin && getCanvas() != null) {
      try {
        getCanvas().requestFocus();
      } catch (RuntimeException exception) {
        //Nothing to do here.
      }
    }
  }
  
  /**
   * Clears the currently shown text.
   */
  public void clear() {
    if (textBox != null) {
      setEditorText("");
    }
  }
  
  /**
   * Finishes the current editing and raises the <code>TextEdited</code> event.
   */
  protected void onStopEditing() {
    // TextEdited fires while the box is still shown, so handlers can still read the editor text
    // before teardown.
    onTextEdited(createInputModeEventArgs());
    uninstallTextBox();
    releaseMutex();
  }
  
  /**
   * Raises the <code>TextEdited</code> event.
   */
  protected final void onTextEdited(InputModeEventArgs evt) {
    if (textEditedHandler != null) {
      textEditedHandler.onEvent(this, evt);
    }
  }

  @Override
  public boolean stop() {
    if (isEditing()) {
      // The flag is cleared directly rather than through setEditing, so neither Canceled nor
      // EditingCanceled is raised on a commit.
      editing = false;
      onStopEditing();
    }
    return super.stop();
  }

  /**
   * Gets the Location of the text box in world coordinates.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IPoint getLocation() {
    return location;
  }

  /**
   * Sets the Location of the text box in world coordinates.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setLocation(IPoint value) {
    this.location = value;
    if (isEditing()) {
      adjustPosition();
    }
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IPoint getUpVector() {
    return upVector;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setUpVector(IPoint upVector) {
    this.upVector = upVector;
    if (isEditing()) {
      adjustPosition();
    }
  }

  /**
   * Gets the anchor of the text box.
   * Valid anchor points are in the range from <code>(0,0)</code> (top-left corner of the text box) to
   * <code>(1,1)</code> (bottom right corner of the text box).
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IPoint getAnchor() {
    return anchor;
  }

  /**
   * Sets the anchor of the text box.
   * Valid anchor points are in the range from <code>(0,0)</code> (top-left corner of the text box) to
   * <code>(1,1)</code> (bottom right corner of the text box).
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setAnchor(IPoint anchor) {
    this.anchor = anchor;
    if (isEditing()) {
      adjustPosition();
    }
  }

  /**
   * Gets the JavaFX Control used for editing the text.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final Control getTextBox() {
    // The default box is created lazily. Its constructor registers with the canvas, so the first
    // call needs an installed mode.
    if (textBox == null) {
      setTextBox(createTextBox());
    }
    return textBox;
  }

  /**
   * Sets the JavaFX Control used for editing the text.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setTextBox(Control value) {
    this.textBox = value;
  }

  @Override
  public void install(IInputModeContext context) {
    super.install(context);
    // This listener is removed in uninstall. Installing twice without uninstalling in between
    // would add it twice.
    getCanvas().viewportProperty().addListener(viewportListener);

    if (autoStartEditing) {
      // This goes through setEditingState, so auto start fails with an exception when the mutex
      // cannot be taken.
      setEditingState(true); // also install the text box
    }
  }

  /**
   * Installs the TextBox in the {@link com.syvoto.yfiles.input.TextEditorInputMode#getCanvas()}.
   */
  protected void installTextBox() {
    CanvasControl canvas = getCanvas();
    // The focus state is captured before the box is added, because the box may take focus once it
    // is added.
    focusWithin = isKeyboardFocusWithin(canvas) || canvas.isFocused();
    textBoxObject = canvas.add(getTextBox(), CanvasObjectDescriptor.VISUAL);
    textBoxObject.invalidate();
    canvas.invalidate();
  }

  /**
   * Adjusts the text box's position on the canvas.
   */
  protected void adjustPosition() {
    updateTextBoxLayout(getTextBox().getWidth(), getTextBox().getHeight());
  }

  /**
   * Position and transform are rebuilt from scratch on every call, so each branch clears the
   * transform list before adding its own; anything else added to the text box's transforms is lost
   * here.
   */
  private void updateTextBoxLayout(final double width, final double height) {
    final ObservableList<Transform> transforms = getTextBox().getTransforms();
    final IPoint location = getLocation();
    final IPoint anchor = getAnchor();
    
    // When the zoom is outside 1 to 3, or the box would be too large, the box gets a scale of
    // 1/zoom about its centre so it keeps its on-screen size. At zoom 4, a 200 by 40 box is scaled
    // by 0.25 about (100, 20).
    if (showInViewCoordinates(new SizeD(width, height))) {
      getTextBox().setLayoutX(location.getX() - (width * anchor.getX()));
      getTextBox().setLayoutY(location.getY() - (height * anchor.getY()));
      transforms.clear();
      transforms.add(new Scale(1d / getCanvas().getZoom(), 1d / getCanvas().getZoom(), width * 0.5, height * 0.5));
      return;
    }

    // A null up vector or an up vector with Y equal to -1 counts as upright: no rotation, only the
    // anchor offset. Location (100,100), anchor (0.5,1) and size 200 by 40 give layout (0, 60).
    if (getUpVector() == null || getUpVector().getY() == -1) {
      transforms.clear();
      getTextBox().setLayoutX(location.getX() - (width * anchor.getX()));
      getTextBox().setLayoutY(location.getY() - (height * anchor.getY()));
      return;
    }

    // The angle is in radians, measured from the positive X axis. An upright vector (0,-1) gives
    // -90 degrees, and adding 90 gives a rotation of 0.
    final double upVectorAngle = Math.atan2(getUpVector().getY(), getUpVector().getX());

    // A vector pointing down (Y > 0) would leave the text upside down after the normal rotation.
    // Using 270 instead of 90 turns the box a further 180 degrees. For (0,1), 270 + 90 gives 360,
    // which is upright.
    if (getUpVector().getY() > 0 && autoFlipTextBox) {
      // mirror the rotated text box
      getTextBox().setLayoutX(location.getX() - (width * anchor.getX()));
      getTextBox().setLayoutY(location.getY() - (height * anchor.getY()));
      transforms.clear();
      transforms.add(new Rotate(270 + (180d * upVectorAngle / Math.PI), width * 0.5, height * 0.5));
      return;

    }

    // no flipping is necessary do a normal rotation
    getTextBox().setLayoutX(location.getX() - (width * anchor.getX()));
    getTextBox().setLayoutY(location.getY() - (height * anchor.getY()));
    // apply the transform
    transforms.clear();
    transforms.add(new Rotate(90 + (180d * upVectorAngle / Math.PI), width * 0.5, height * 0.5));
  }
  
  /**
   * Indicates whether or not the text box should be shown in view coordinates, which means unscaled and unrotated.
   * @param textBoxSize the size of the text box
   * @return <code>true</code> iff the text box has to be shown in view coordinates
   */
  protected boolean showInViewCoordinates(SizeD textBoxSize) {
    double width = textBoxSize.width;
    double height = textBoxSize.height;
    double zoom = getCanvas().getZoom();
    SizeD canvasSize = getCanvas().getSize();
    double size = canvasSize.width + canvasSize.height;
    // Zoom below 1 or above 3 always uses view coordinates. Between 1 and 3, view coordinates are
    // used only when the zoomed width or height is larger than the canvas width plus its height.
    // At zoom exactly 1 the size check never applies.
    return zoom < 1 || zoom > 3 || zoom > 1 && (zoom * width > size || zoom * height > size);
  }
  
  /**
   * A flag indicating whether the text box will be flipped in order to be readable.
   * If this is <code>false</code>, the text box will be shown upside-down if <code>getUpVector().getY()</code>
   * is larger than 0.
   */
  public final boolean isAutoFlipTextBox() {
    return autoFlipTextBox;
  }
  
  /**
   * Sets whether the text will always be readable or whether it is shown upside down in case
   * <code>getUpVector().getY()</code> is larger than 0.
   */
  public final void setAutoFlipTextBox(boolean value) {
    this.autoFlipTextBox = value;
    if (isEditing()) {
      adjustPosition();
    }
  }

  @Override
  public void cancel() {
    if (isEditing()) {
      // Cancelling while editing raises EditingCanceled before the base cancel runs.
      setEditingState(false);
    }
    super.cancel();
  }

  @Override
  public void uninstall(IInputModeContext context) {
    getCanvas().viewportProperty().removeListener(viewportListener);
    // The box is removed only when one was created, since the default box is created lazily.
    if (textBox != null) {
      uninstallTextBox();
    }
    super.uninstall(context);
  }

  private void onViewportChanged(RectD old, RectD value) {
    if (isEditing()) {
      adjustPosition();
    }
  }
  
  private class EditorTextArea extends TextArea {
    public EditorTextArea() {
      setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

      textProperty().bindBidirectional(TextEditorInputMode.this.editorTextProperty());
      // invisible label used to measure the size the text needs
      final Label label = new Label();
      // The style class is applied only when the resource is a String. The hidden measuring label
      // gets the same class so it measures with the same font as the box.
      if (CanvasResources.getResources().get(TEXT_BOX_STYLE_KEY) instanceof String) {
        label.getStyleClass().add((String) CanvasResources.getResources().
            get(TextEditorInputMode.TEXT_BOX_STYLE_KEY));
        getStyleClass().add(
            (String) CanvasResources.getResources().
                get(TextEditorInputMode.TEXT_BOX_STYLE_KEY));
      }
      label.setOpacity(0);
      label.setMouseTransparent(true);
      getCanvas().add(label, CanvasObjectDescriptor.VISUAL);
      label.textProperty().bind(editorTextProperty());

      // when the text in tb changes adjust the size of tb to always
      // accept the entered text
      label.textProperty().addListener(new ChangeListener<String>() {
        @Override
        public void changed(
            ObservableValue<? extends String> observable,
            String oldValue, String newValue) {
          label.getText();

          label.autosize();
          // if the user presses enter the edited text box grows
          if (newValue.endsWith("\n")) {
            // add the font size because we cant handle last empty line otherwise
            setPrefSize(label.getWidth() + 10.0,
                label.getHeight() + label.getFont().getSize() + 15.0);

          } else {
            setPrefSize(label.getWidth() + 10.0, label.getHeight() + 10.0);
          }

          // because of the workaround for the last empty line the prefSize reported by tb is sometimes to high
          // this means, that the box seems to not have been resized when actually it has but the reported prefSize is to high
          // so we do the layout manually and everything works as expected
          autosize();
          adjustPosition();
        }
      });
      // workaround to handle ensure that the prefSize of the textbox is correct and not
      // limited to a single line and to remove vertical and horizontal scrollbars
      needsLayoutProperty().addListener(new ChangeListener<Boolean>() {
        @Override
        public void changed(
            ObservableValue<? extends Boolean> observable,
            Boolean oldValue, Boolean newValue) {
          // The scroll pane exists only after the skin is created, so this keeps checking on each
          // layout pass until it is found.
          final ScrollPane sp = (ScrollPane) EditorTextArea.this.
              lookup(".scroll-pane");
          if (sp != null) {
            // remove the scrollbars
            sp.setVbarPolicy(
                ScrollBarPolicy.NEVER);
            sp.setHbarPolicy(
                ScrollBarPolicy.NEVER);
            // The skin may reset the policies, so these listeners force NEVER back every time.
            sp.
                vbarPolicyProperty().
                addListener(new ChangeListener<ScrollBarPolicy>() {
              @Override
              public void changed(
                  ObservableValue<? extends ScrollBarPolicy> observable,
                  ScrollBarPolicy oldValue,
                  ScrollBarPolicy newValue) {
                sp.setVbarPolicy(
                    ScrollBarPolicy.NEVER);
              }
            });
            sp.
                hbarPolicyProperty().
                addListener(new ChangeListener<ScrollBarPolicy>() {
              @Override
              public void changed(
                  ObservableValue<? extends ScrollBarPolicy> observable,
                  ScrollBarPolicy oldValue,
                  ScrollBarPolicy newValue) {
                sp.setHbarPolicy(
                    ScrollBarPolicy.NEVER);
              }
            });
            // remove the listener because we don't need it anymore
            needsLayoutProperty().removeListener(this);
          }
          // because the scroll bars are now gone we can adjus the size of the text box
          label.autosize();
          setPrefSize(label.getWidth() + 10.0, label.getHeight() + 10.0);
          autosize();
          adjustPosition();
        }
      });

      // Enter commits the edit, Control+Enter inserts a line break into the textbox,
      // Escape cancels the edit
      addEventHandler(KeyEvent.KEY_PRESSED, new javafx.event.EventHandler<KeyEvent>() {
        @Override
        public void handle(KeyEvent event) {
          if (event.getCode().equals(KeyCode.ENTER)) {
            // commit unless the Control modifier is pressed
            if (ModifierKeys.fromEvent(event).and(ModifierKeys.CONTROL).value() == 0) {

              event.consume();
              if (getCanvas() == null) {
                return;
              }
              stop();
              restoreCanvasFocus();
            } else {
              event.consume();
              TextArea ta = (TextArea) event.getSource();
              StringBuilder sb = new StringBuilder(ta.getText());
              // The newline replaces nothing: it goes at the selection start and the caret is
              // placed right after it.
              int pos = ta.getSelection().getStart();
              sb.insert(pos, "\n");
              ++pos;
              ta.setText(sb.toString());
              ta.selectRange(pos, pos);
            }
          } else if (event.getCode().equals(KeyCode.ESCAPE)) {
            if (getCanvas() == null) {
              return;
            }
            event.consume();
            cancel();
            restoreCanvasFocus();
          }
        }
      });

      // to have the text box reset the already entered text box we need to auto select all
      // when focus was gained
      focusedProperty().addListener(new ChangeListener<Boolean>() {
        @Override
        public void changed(
            ObservableValue<? extends Boolean> observable,
            Boolean oldValue, Boolean newValue) {
          boolean focused = newValue;
          // Losing focus ends the edit. When auto-commit is on, a failed stop falls back to
          // cancel.
          if (!focused) {
            if (!isEditing()) {
              return;
            }
            if (autoCommittingOnFocusLost) {
              if (stop()) {
                return;
              }
              cancel();
              return;
            }
            cancel();
            return;
          }

          // Selecting all on focus lets the next typing replace the old text.
          selectAll();
        }
      });

      getCanvas().zoomProperty().addListener(new ChangeListener<Number>() {
        @Override
        public void changed(
            ObservableValue<? extends Number> observable,
            Number oldValue, Number newValue) {
          if (isEditing()) {
            adjustPosition();
          }
        }
      });

      // also update the text box while the canvas is repainted
      getCanvas().addEventHandler(CanvasEvent.UPDATED, new javafx.event.EventHandler<CanvasEvent>() {
        @Override
        public void handle(CanvasEvent event) {
          // This runs on every canvas update, even when not editing, and takes focus for the box
          // each time.
          adjustPosition();
          getTextBox().requestFocus();
        }
      });
    }
  }

  private final StringProperty editorText = new SimpleStringProperty(this, "editorText", "");

  public String getEditorText() {
    return editorText.get();
  }

  public void setEditorText(String editorText) {
    this.editorText.set(editorText);
  }

  public StringProperty editorTextProperty() {
    return editorText;
  }

  static final MethodId viewportChangedMethodId = MethodId.create("com.syvoto.yfiles.input.TextEditorInputMode#Canvas_OnViewPortChanged(java.lang.Object,com.syvoto.util.PropertyChangeEvent)");
}
