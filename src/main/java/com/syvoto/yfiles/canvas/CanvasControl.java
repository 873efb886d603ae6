package com.syvoto.yfiles.canvas;

import com.syvoto.util.Enumerator;
import com.syvoto.util.ILookup;
import com.syvoto.util.Predicate;
import com.syvoto.util.TimeSpan;
import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisibilityTest;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.input.IInputMode;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.Mouse2DEvent;
import com.syvoto.yfiles.support.AbstractContextLookupChainLink;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.support.LookupChain;
import com.syvoto.yfiles.support.ModifierKeys;
import com.syvoto.yfiles.system.CanExecuteRoutedEventArgs;
import com.syvoto.yfiles.system.CanExecuteRoutedEventHandler;
import com.syvoto.yfiles.system.Command;
import com.syvoto.yfiles.system.CommandBinding;
import com.syvoto.yfiles.system.CommandManager;
import com.syvoto.yfiles.system.ExecutedRoutedEventArgs;
import com.syvoto.yfiles.system.ExecutedRoutedEventHandler;
import com.syvoto.yfiles.system.InputBinding;
import com.syvoto.yfiles.system.NavigationCommands;
import com.syvoto.yfiles.system.ResourceKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;
import javafx.util.Duration;

/**
 * A JavaFX control that shows a tree of {@link ICanvasObject}s in world coordinates.
 * <p>
 * The control shows the part of the world that starts at the {@link #getViewPoint() view point}
 * (the world point at the top left corner) at the given {@link #getZoom() zoom}, scrolls and zooms
 * it, hit-tests the canvas objects, fits the {@link #getContentRect() content rectangle} into view
 * and routes mouse and keyboard input to its {@link #getInputMode() input mode}: the JavaFX mouse
 * events are fired again on this control as {@link Mouse2DEvent}s whose locations are in world
 * coordinates.
 * </p>
 * <p>
 * The visuals of the canvas objects are brought up to date in one pass after every
 * {@link #invalidate()}: each visible object whose descriptor reports it dirty asks its visual
 * creator for a new or updated visual.
 * </p>
 */
public class CanvasControl extends Region implements ILookup {
  /**
   * Zooms so that the content rectangle fits into the view.
   */
  public static final Command FIT_CONTENT_COMMAND = new Command("Fit Content", "FitContent", CanvasControl.class);

  /**
   * Sets the content rectangle to the bounds of all canvas objects, enlarged by the
   * {@link InsetsD} parameter if there is one.
   */
  public static final Command UPDATE_CONTENT_RECT_COMMAND = new Command("Update Content Rectangle", "UpdateContentRect", CanvasControl.class);

  /**
   * Lets the application give feedback on an input gesture; its parameter is an
   * {@link com.syvoto.yfiles.input.InputFeedbackParameter}. The canvas itself does not handle it.
   */
  public static final Command INPUT_FEEDBACK_COMMAND = new Command("Input Feedback", "InputFeedback", CanvasControl.class);

  private static final double SCROLL_BAR_SIZE = 14;

  static {
    CommandManager.registerClassCommandBinding(CanvasControl.class, new CommandBinding(FIT_CONTENT_COMMAND,
        new ExecutedRoutedEventHandler() {
          public void execute(Object sender, ExecutedRoutedEventArgs args) {
            ((CanvasControl) sender).fitContent();
            args.setHandled(true);
          }
        }));
    CommandManager.registerClassCommandBinding(CanvasControl.class, new CommandBinding(UPDATE_CONTENT_RECT_COMMAND,
        new ExecutedRoutedEventHandler() {
          public void execute(Object sender, ExecutedRoutedEventArgs args) {
            Object margins = args.getParameter();
            ((CanvasControl) sender).updateContentRect(margins instanceof InsetsD ? (InsetsD) margins : new InsetsD(0));
            args.setHandled(true);
          }
        },
        new CanExecuteRoutedEventHandler() {
          public void canExecute(Object sender, CanExecuteRoutedEventArgs args) {
            args.setExecutable(true);
            args.setHandled(true);
          }
        }));
    // The zoom commands multiply or divide the zoom by their number parameter, or by the mouse
    // wheel zoom factor without one.
    CommandManager.registerClassCommandBinding(CanvasControl.class, new CommandBinding(NavigationCommands.INCREASE_ZOOM_COMMAND,
        new ExecutedRoutedEventHandler() {
          public void execute(Object sender, ExecutedRoutedEventArgs args) {
            CanvasControl canvas = (CanvasControl) sender;
            double factor = args.getParameter() instanceof Number ? ((Number) args.getParameter()).doubleValue() : canvas.getMouseWheelZoomFactor();
            canvas.setZoom(canvas.getZoom() * factor);
            args.setHandled(true);
          }
        }));
    CommandManager.registerClassCommandBinding(CanvasControl.class, new CommandBinding(NavigationCommands.DECREASE_ZOOM_COMMAND,
        new ExecutedRoutedEventHandler() {
          public void execute(Object sender, ExecutedRoutedEventArgs args) {
            CanvasControl canvas = (CanvasControl) sender;
            double factor = args.getParameter() instanceof Number ? ((Number) args.getParameter()).doubleValue() : canvas.getMouseWheelZoomFactor();
            canvas.setZoom(canvas.getZoom() / factor);
            args.setHandled(true);
          }
        }));
  }

  private final CanvasObjectTree tree = new CanvasObjectTree();
  private final CanvasContainer worldLayer = new CanvasContainer();
  private final Rectangle clipRectangle = new Rectangle();
  // The scroll bars are created once the canvas is shown in a scene.
  private ScrollBar horizontalScrollBar;
  private ScrollBar verticalScrollBar;

  private final DoubleProperty zoomProperty = new SimpleDoubleProperty(this, "zoom", 1);
  private final ObjectProperty<PointD> viewPointProperty = new SimpleObjectProperty<PointD>(this, "viewPoint", new PointD(0, 0));
  private final ReadOnlyObjectWrapper<RectD> viewportProperty = new ReadOnlyObjectWrapper<RectD>(this, "viewport", new RectD(0, 0, 0, 0));
  private final ObjectProperty<RectD> contentRectProperty = new SimpleObjectProperty<RectD>(this, "contentRect", new RectD(0, 0, 0, 0));
  private final BooleanProperty editableProperty = new SimpleBooleanProperty(this, "editable", true);
  private final ObjectProperty<IInputMode> inputModeProperty = new SimpleObjectProperty<IInputMode>(this, "inputMode");

  private double minimumZoom = 0.01;
  private double maximumZoom = 100;
  private double hitTestRadius = 3;
  private double mouseWheelZoomFactor = 1.2;
  private ViewportLimiter viewportLimiter = new ViewportLimiter();
  private InsetsD fitContentViewMargins = new InsetsD(0);
  private ScrollBarVisibility horizontalScrollBarPolicy = ScrollBarVisibility.VISIBLE;
  private ScrollBarVisibility verticalScrollBarPolicy = ScrollBarVisibility.VISIBLE;
  private boolean autoDragEnabled = true;
  private boolean autoMouseWheelZoomEnabled = true;
  private boolean navigationCommandsEnabled = true;
  private boolean allMouseInputCapturingEnabled;
  private SizeD doubleClickSize = new SizeD(4, 4);
  private Duration doubleClickTime = Duration.millis(500);
  private SizeD doubleTapSize = new SizeD(10, 10);
  private TimeSpan doubleTapTimeSpan = TimeSpan.fromMilliseconds(500);

  private final Map<Object, Object> resources = new HashMap<Object, Object>();
  private final List<CommandBinding> commandBindings = new ArrayList<CommandBinding>();
  private final List<InputBinding> inputBindings = new ArrayList<InputBinding>();

  private final LookupChain lookupChain = new LookupChain();
  private final LookupChain inputModeContextLookupChain = new LookupChain();
  private final IInputModeContext inputModeContext = new CanvasInputModeContext(this);

  // The transforms are replaced, never changed, so visuals can tell by identity whether the view
  // has moved since they took one.
  private Affine worldToView = new Affine();
  private Affine viewToWorld = new Affine();

  private boolean updatePending;
  private boolean fitPending;
  private boolean updatingScrollBars;
  private MouseButtons pressedButtons = MouseButtons.NONE;
  private Timeline scrollAnimation;

  public CanvasControl() {
    getStyleClass().add("canvas-control");
    setFocusTraversable(true);
    setPrefSize(400, 300);
    setClip(clipRectangle);

    Node rootVisual = tree.getVisual(tree.getRoot());
    worldLayer.getChildren().add(rootVisual);
    worldLayer.setManaged(false);
    getChildren().add(worldLayer);

    // The canvas lookup ends in the canvas itself, and the input mode context ends in the canvas
    // lookup.
    lookupChain.add(new CanvasLookupLink(this));
    inputModeContextLookupChain.add(new InputModeContextLookupLink(this));

    tree.addCanvasObjectInvalidatedListener(new CanvasObjectInvalidatedHandler() {
      public void onCanvasObjectInvalidated(Object source, ICanvasObject item) {
        invalidate();
      }
    });
    tree.addCanvasObjectAddedListener(new CanvasObjectAddedEventHandler() {
      public void onCanvasObjectAdded(Object source, ICanvasObject item) {
        invalidate();
      }
    });
    tree.addCanvasObjectRemovedListener(new CanvasObjectRemovedEventHandler() {
      public void onCanvasObjectRemoved(Object source, ICanvasObject item, ICanvasObjectGroup oldGroup) {
        invalidate();
      }
    });

    zoomProperty.addListener((observable, oldValue, newValue) -> onViewChanged());
    viewPointProperty.addListener((observable, oldValue, newValue) -> onViewChanged());
    widthProperty().addListener((observable, oldValue, newValue) -> onViewChanged());
    heightProperty().addListener((observable, oldValue, newValue) -> onViewChanged());
    contentRectProperty.addListener((observable, oldValue, newValue) -> updateScrollBars());
    inputModeProperty.addListener((observable, oldValue, newValue) -> onInputModeChanged(oldValue, newValue));

    sceneProperty().addListener((observable, oldValue, newValue) -> updateScrollBars());

    installMouseRouting();
    updateTransforms();
  }

  /*
   * CANVAS OBJECTS
   */

  /**
   * Returns the root group of the canvas objects.
   * @return the root group
   */
  public final ICanvasObjectGroup getRoot() {
    return tree.getRoot();
  }

  /**
   * Adds a group to the root group.
   * @return the new group, in front of the other children of the root
   */
  public final ICanvasObjectGroup addGroup() {
    return tree.createGroup(null, tree.getRoot(), null, null);
  }

  /**
   * Adds a group to the given group.
   * @param parent the parent group
   * @return the new group, in front of the other children of the parent
   */
  public final ICanvasObjectGroup addGroupToGroup(ICanvasObjectGroup parent) {
    return tree.createGroup(null, parent, null, null);
  }

  /**
   * Adds a canvas object to the root group.
   * @param userObject the user object
   * @param descriptor the descriptor that interprets the user object
   * @return the new canvas object
   */
  public final ICanvasObject add(Object userObject, ICanvasObjectDescriptor descriptor) {
    return tree.createObject(userObject, descriptor, tree.getRoot());
  }

  /**
   * Adds a canvas object to the given group.
   * @param userObject the user object
   * @param descriptor the descriptor that interprets the user object
   * @param group the group, or <code>null</code> for the root group
   * @return the new canvas object
   */
  public final ICanvasObject add(Object userObject, ICanvasObjectDescriptor descriptor, ICanvasObjectGroup group) {
    return tree.createObject(userObject, descriptor, group);
  }

  /**
   * Adds a visual creator to the given group, described by {@link CanvasObjectDescriptor#INSTANCE}.
   * @param creator the visual creator
   * @param group the group, or <code>null</code> for the root group
   * @return the new canvas object
   */
  public final ICanvasObject addCreator(IVisualCreator creator, ICanvasObjectGroup group) {
    return tree.createObject(creator, CanvasObjectDescriptor.INSTANCE, group);
  }

  /**
   * Compares the z-order of two canvas objects of this control.
   * @return 0 if both are the same, a negative value if the first is in front of the second, and
   * a positive value if it is behind
   */
  public final int compare(ICanvasObject o1, ICanvasObject o2) {
    return tree.compare(o1, o2);
  }

  /**
   * Returns the visible canvas objects below the given group that the location hits, the front-most
   * first.
   * @param location the location in world coordinates
   * @param group the group to search, or <code>null</code> for the root group
   * @param filter accepts the objects to test, or <code>null</code> to test all
   * @param context the context of the hit test
   * @return the hits
   */
  public final Enumerator<ICanvasObject> enumerateHits(PointD location, ICanvasObjectGroup group, Predicate<ICanvasObject> filter, ICanvasContext context) {
    ArrayList<ICanvasObject> hits = new ArrayList<ICanvasObject>();
    collectHits(group != null ? group : tree.getRoot(), location, filter, context, hits);
    return new ListEnumerator(hits);
  }

  /**
   * Returns the visible canvas objects that the location hits, the front-most first.
   * @param location the location in world coordinates
   * @return the hits
   */
  public final Iterable<ICanvasObject> getCanvasObjects(PointD location) {
    ArrayList<ICanvasObject> hits = new ArrayList<ICanvasObject>();
    collectHits(tree.getRoot(), location, null, getCanvasContext(), hits);
    return hits;
  }

  private void collectHits(ICanvasObjectGroup group, PointD location, Predicate<ICanvasObject> filter, ICanvasContext context, List<ICanvasObject> hits) {
    if (!group.isVisible()) {
      return;
    }
    // The front-most child is tested first.
    for (int i = group.size() - 1; i >= 0; i--) {
      ICanvasObject item = group.getItem(i);
      if (!item.isVisible()) {
        continue;
      }
      if (item instanceof ICanvasObjectGroup) {
        collectHits((ICanvasObjectGroup) item, location, filter, context, hits);
        continue;
      }
      if (filter != null && !filter.check(item)) {
        continue;
      }
      ICanvasObjectDescriptor descriptor = item.getDescriptor();
      IHitTestable hitTestable = descriptor != null ? descriptor.getHitTestable(item.getUserObject()) : null;
      if (hitTestable != null && hitTestable.isHit(location, context)) {
        hits.add(item);
      }
    }
  }

  /*
   * PAINTING
   */

  /**
   * Schedules an update of the visuals.
   */
  public void invalidate() {
    if (!updatePending) {
      updatePending = true;
      requestLayout();
      if (Platform.isFxApplicationThread()) {
        // A layout pass may have done the update already.
        Platform.runLater(() -> {
          if (updatePending) {
            updateVisuals();
          }
        });
      }
    }
  }

  /**
   * Brings the visuals of all canvas objects up to date now.
   */
  public void updateVisuals() {
    updatePending = false;
    RenderContextEvent prepare = new RenderContextEvent(this, RenderContextEvent.PREPARE, createRenderContext());
    fireEvent(prepare);
    IRenderContext context = prepare.getContext();
    updateGroup(tree.getRoot(), context);
    tree.flushPending(tree.getRoot());
    fireEvent(new CanvasEvent(this, CanvasEvent.UPDATED));
  }

  private void updateGroup(ICanvasObjectGroup group, IRenderContext context) {
    for (ICanvasObject item : group) {
      if (item instanceof ICanvasObjectGroup) {
        tree.updateVisual(context, item, item.isVisible());
        updateGroup((ICanvasObjectGroup) item, context);
        continue;
      }
      ICanvasObjectDescriptor descriptor = item.getDescriptor();
      boolean visible = item.isVisible() && descriptor != null;
      if (visible) {
        IVisibilityTest test = descriptor.getVisibilityTest(item.getUserObject());
        visible = test == null || test.isVisible(context.getClip(), context);
      }
      if (!visible) {
        tree.updateVisual(context, item, false);
      } else if (item.isDirty() || descriptor.isDirty(item, context) || tree.getVisual(item) == null) {
        tree.updateVisual(context, item, true);
      }
    }
  }

  /**
   * Creates the context for the current view.
   * @return the render context
   */
  protected IRenderContext createRenderContext() {
    return new RenderContext(this, getZoom(), getViewport(), worldToView, viewToWorld, getHitTestRadius() / getZoom());
  }

  /**
   * Returns a context for hit tests and bounds in the current view.
   * @return the canvas context
   */
  public final ICanvasContext getCanvasContext() {
    return new CanvasContext(this, getZoom(), getHitTestRadius() / getZoom());
  }

  /*
   * VIEW
   */

  public final DoubleProperty zoomProperty() {
    return zoomProperty;
  }

  public final double getZoom() {
    return zoomProperty.get();
  }

  /**
   * Sets the zoom, keeping the world point at the center of the view in place.
   * @param value the zoom, limited to the minimum and maximum zoom
   */
  public final void setZoom(double value) {
    zoomTo(getCenter(), value);
  }

  /**
   * Sets the zoom without the minimum and maximum zoom, keeping the center in place.
   * @param value the zoom
   */
  public final void setLimitedZoom(double value) {
    PointD center = getCenter();
    zoomProperty.set(value);
    setCenter(center);
  }

  public final double getMinimumZoom() {
    return minimumZoom;
  }

  public final void setMinimumZoom(double value) {
    minimumZoom = value;
  }

  public final double getMaximumZoom() {
    return maximumZoom;
  }

  public final void setMaximumZoom(double value) {
    maximumZoom = value;
  }

  /**
   * Zooms so that the given world point lies at the center of the view.
   * @param center the new center in world coordinates
   * @param zoom the new zoom, limited to the minimum and maximum zoom
   */
  public final void zoomTo(PointD center, double zoom) {
    zoomProperty.set(Math.max(minimumZoom, Math.min(maximumZoom, zoom)));
    setCenter(center);
  }

  /**
   * Zooms so that the given world rectangle fills the view.
   * @param bounds the rectangle in world coordinates
   */
  public final void zoomTo(RectD bounds) {
    SizeD size = getViewSize();
    if (bounds.width <= 0 || bounds.height <= 0 || size.width <= 0 || size.height <= 0) {
      setCenter(new PointD(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2));
      return;
    }
    zoomTo(new PointD(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2),
        Math.min(size.width / bounds.width, size.height / bounds.height));
  }

  public final ObjectProperty<PointD> viewPointProperty() {
    return viewPointProperty;
  }

  /**
   * Returns the world point shown at the top left corner of the view.
   * @return the view point
   */
  public final PointD getViewPoint() {
    return viewPointProperty.get();
  }

  public final void setViewPoint(PointD value) {
    viewPointProperty.set(new PointD(value.x, value.y));
  }

  /**
   * Returns the world point shown at the center of the view.
   * @return the center
   */
  public final PointD getCenter() {
    SizeD size = getViewSize();
    PointD viewPoint = getViewPoint();
    return new PointD(viewPoint.x + size.width / 2 / getZoom(), viewPoint.y + size.height / 2 / getZoom());
  }

  public final void setCenter(PointD center) {
    SizeD size = getViewSize();
    setViewPoint(new PointD(center.x - size.width / 2 / getZoom(), center.y - size.height / 2 / getZoom()));
  }

  public final ReadOnlyObjectProperty<RectD> viewportProperty() {
    return viewportProperty.getReadOnlyProperty();
  }

  /**
   * Returns the part of the world that is shown, in world coordinates.
   * @return the viewport
   */
  public final RectD getViewport() {
    return viewportProperty.get();
  }

  /**
   * Returns the size of the view, without the scroll bars, in view coordinates.
   * @return the size
   */
  public final SizeD getSize() {
    return getViewSize();
  }

  private static boolean isShown(ScrollBar scrollBar) {
    return scrollBar != null && scrollBar.isVisible();
  }

  private SizeD getViewSize() {
    double width = getWidth() - (isShown(verticalScrollBar) ? SCROLL_BAR_SIZE : 0);
    double height = getHeight() - (isShown(horizontalScrollBar) ? SCROLL_BAR_SIZE : 0);
    return new SizeD(Math.max(0, width), Math.max(0, height));
  }

  /**
   * Converts a point in view coordinates to world coordinates.
   * @param viewPoint the point in view coordinates
   * @return the point in world coordinates
   */
  public final PointD toWorldCoordinates(PointD viewPoint) {
    PointD origin = getViewPoint();
    return new PointD(origin.x + viewPoint.x / getZoom(), origin.y + viewPoint.y / getZoom());
  }

  /**
   * Converts a point in world coordinates to view coordinates.
   * @param worldPoint the point in world coordinates
   * @return the point in view coordinates
   */
  public final PointD toViewCoordinates(PointD worldPoint) {
    PointD origin = getViewPoint();
    return new PointD((worldPoint.x - origin.x) * getZoom(), (worldPoint.y - origin.y) * getZoom());
  }

  private void onViewChanged() {
    updateTransforms();
    updateScrollBars();
    invalidate();
  }

  private void updateTransforms() {
    double zoom = getZoom();
    PointD viewPoint = getViewPoint();
    worldToView = new Affine(zoom, 0, -viewPoint.x * zoom, 0, zoom, -viewPoint.y * zoom);
    viewToWorld = new Affine(1 / zoom, 0, viewPoint.x, 0, 1 / zoom, viewPoint.y);
    worldLayer.getTransforms().setAll(worldToView);
    SizeD size = getViewSize();
    viewportProperty.set(new RectD(viewPoint.x, viewPoint.y, size.width / zoom, size.height / zoom));
  }

  /*
   * CONTENT
   */

  public final ObjectProperty<RectD> contentRectProperty() {
    return contentRectProperty;
  }

  /**
   * Returns the area of the world that holds content; the scroll bars span it and
   * {@link #fitContent()} shows it.
   * @return the content rectangle
   */
  public final RectD getContentRect() {
    return contentRectProperty.get();
  }

  public final void setContentRect(RectD value) {
    contentRectProperty.set(value);
  }

  /**
   * Returns the margins in view coordinates that {@link #fitContent()} keeps free around the
   * content.
   * @return the margins
   */
  public final InsetsD getFitContentViewMargins() {
    return fitContentViewMargins;
  }

  public final void setFitContentViewMargins(InsetsD value) {
    fitContentViewMargins = value;
  }

  /**
   * Sets the content rectangle to the bounds of all canvas objects, enlarged by the given margins.
   * @param margins the margins in world coordinates
   */
  public final void updateContentRect(InsetsD margins) {
    updateContentRect(margins, tree.getRoot());
  }

  /**
   * Sets the content rectangle to the bounds of the canvas objects below the given group, enlarged
   * by the given margins.
   * @param margins the margins in world coordinates
   * @param group the group whose objects are measured
   */
  public final void updateContentRect(InsetsD margins, ICanvasObjectGroup group) {
    RectD bounds = getBounds(group, getCanvasContext());
    if (bounds == null) {
      setContentRect(new RectD(0, 0, 0, 0));
      return;
    }
    setContentRect(new RectD(bounds.x - margins.left, bounds.y - margins.top,
        bounds.width + margins.left + margins.right, bounds.height + margins.top + margins.bottom));
  }

  private RectD getBounds(ICanvasObjectGroup group, ICanvasContext context) {
    RectD result = null;
    for (ICanvasObject item : group) {
      if (!item.isVisible()) {
        continue;
      }
      RectD bounds = null;
      if (item instanceof ICanvasObjectGroup) {
        bounds = getBounds((ICanvasObjectGroup) item, context);
      } else if (item.getDescriptor() != null) {
        IBoundsProvider provider = item.getDescriptor().getBoundsProvider(item.getUserObject());
        bounds = provider != null ? provider.getBounds(context) : null;
      }
      // Empty and unbounded objects do not add to the content.
      if (bounds == null || bounds.width < 0 || bounds.height < 0
          || Double.isInfinite(bounds.width) || Double.isInfinite(bounds.height)) {
        continue;
      }
      result = result == null ? bounds : RectD.add(result, bounds);
    }
    return result;
  }

  /**
   * Zooms and scrolls so that the content rectangle fits into the view, within the fit content view
   * margins. The zoom is not raised above 1. If the control has not been laid out yet, this happens
   * on its first layout.
   */
  public void fitContent() {
    SizeD size = getViewSize();
    if (size.width <= 0 || size.height <= 0) {
      fitPending = true;
      return;
    }
    fitPending = false;
    RectD content = getContentRect();
    InsetsD margins = getFitContentViewMargins();
    double width = Math.max(1, size.width - margins.left - margins.right);
    double height = Math.max(1, size.height - margins.top - margins.bottom);
    double zoom = 1;
    if (content.width > 0 && content.height > 0) {
      zoom = Math.min(1, Math.min(width / content.width, height / content.height));
    }
    zoom = Math.max(minimumZoom, Math.min(maximumZoom, zoom));
    zoomProperty.set(zoom);
    // The content is centered within the area inside the margins.
    double centerX = content.x + content.width / 2 - (margins.left - margins.right) / 2 / zoom;
    double centerY = content.y + content.height / 2 - (margins.top - margins.bottom) / 2 / zoom;
    setCenter(new PointD(centerX, centerY));
  }

  /**
   * Moves the view to the given view point and zoom in a short animation.
   * @param viewPoint the target view point in world coordinates
   * @param zoom the target zoom
   */
  public void animateScrollTo(PointD viewPoint, double zoom) {
    if (scrollAnimation != null) {
      scrollAnimation.stop();
    }
    final PointD startPoint = getViewPoint();
    final double startZoom = getZoom();
    final PointD targetPoint = new PointD(viewPoint.x, viewPoint.y);
    final double targetZoom = Math.max(minimumZoom, Math.min(maximumZoom, zoom));
    final DoubleProperty progress = new SimpleDoubleProperty(0);
    progress.addListener((observable, oldValue, newValue) -> {
      double t = newValue.doubleValue();
      zoomProperty.set(startZoom + (targetZoom - startZoom) * t);
      setViewPoint(new PointD(startPoint.x + (targetPoint.x - startPoint.x) * t,
          startPoint.y + (targetPoint.y - startPoint.y) * t));
    });
    scrollAnimation = new Timeline(new KeyFrame(Duration.millis(300), new KeyValue(progress, 1)));
    scrollAnimation.play();
  }

  /*
   * SCROLL BARS
   */

  public final ScrollBarVisibility getHorizontalScrollBarPolicy() {
    return horizontalScrollBarPolicy;
  }

  public final void setHorizontalScrollBarPolicy(ScrollBarVisibility value) {
    horizontalScrollBarPolicy = value;
    updateScrollBars();
  }

  public final ScrollBarVisibility getVerticalScrollBarPolicy() {
    return verticalScrollBarPolicy;
  }

  public final void setVerticalScrollBarPolicy(ScrollBarVisibility value) {
    verticalScrollBarPolicy = value;
    updateScrollBars();
  }

  private void ensureScrollBars() {
    if (horizontalScrollBar == null) {
      horizontalScrollBar = new ScrollBar();
      horizontalScrollBar.setOrientation(Orientation.HORIZONTAL);
      horizontalScrollBar.setVisible(false);
      horizontalScrollBar.valueProperty().addListener((observable, oldValue, newValue) -> {
        if (!updatingScrollBars) {
          setViewPoint(new PointD(newValue.doubleValue(), getViewPoint().y));
        }
      });
      verticalScrollBar = new ScrollBar();
      verticalScrollBar.setOrientation(Orientation.VERTICAL);
      verticalScrollBar.setVisible(false);
      verticalScrollBar.valueProperty().addListener((observable, oldValue, newValue) -> {
        if (!updatingScrollBars) {
          setViewPoint(new PointD(getViewPoint().x, newValue.doubleValue()));
        }
      });
      getChildren().addAll(horizontalScrollBar, verticalScrollBar);
    }
  }

  private void updateScrollBars() {
    // A canvas that is not shown needs no scroll bars.
    if (updatingScrollBars || getScene() == null) {
      return;
    }
    ensureScrollBars();
    updatingScrollBars = true;
    try {
      RectD viewport = getViewport();
      RectD content = getContentRect();
      // The scroll range covers both the content and the current viewport, so scrolling never
      // jumps the view.
      double minX = Math.min(content.x, viewport.x);
      double maxX = Math.max(content.x + content.width, viewport.x + viewport.width);
      double minY = Math.min(content.y, viewport.y);
      double maxY = Math.max(content.y + content.height, viewport.y + viewport.height);
      boolean showHorizontal = horizontalScrollBarPolicy == ScrollBarVisibility.VISIBLE
          && (content.x < viewport.x || content.x + content.width > viewport.x + viewport.width);
      boolean showVertical = verticalScrollBarPolicy == ScrollBarVisibility.VISIBLE
          && (content.y < viewport.y || content.y + content.height > viewport.y + viewport.height);
      boolean changed = horizontalScrollBar.isVisible() != showHorizontal || verticalScrollBar.isVisible() != showVertical;
      horizontalScrollBar.setVisible(showHorizontal);
      verticalScrollBar.setVisible(showVertical);
      horizontalScrollBar.setMin(minX);
      horizontalScrollBar.setMax(Math.max(minX, maxX - viewport.width));
      horizontalScrollBar.setVisibleAmount(viewport.width);
      horizontalScrollBar.setValue(viewport.x);
      verticalScrollBar.setMin(minY);
      verticalScrollBar.setMax(Math.max(minY, maxY - viewport.height));
      verticalScrollBar.setVisibleAmount(viewport.height);
      verticalScrollBar.setValue(viewport.y);
      if (changed) {
        requestLayout();
      }
    } finally {
      updatingScrollBars = false;
    }
  }

  @Override
  protected void layoutChildren() {
    double width = getWidth();
    double height = getHeight();
    clipRectangle.setWidth(width);
    clipRectangle.setHeight(height);
    if (horizontalScrollBar != null) {
      horizontalScrollBar.resizeRelocate(0, height - SCROLL_BAR_SIZE,
          width - (isShown(verticalScrollBar) ? SCROLL_BAR_SIZE : 0), SCROLL_BAR_SIZE);
      verticalScrollBar.resizeRelocate(width - SCROLL_BAR_SIZE, 0,
          SCROLL_BAR_SIZE, height - (isShown(horizontalScrollBar) ? SCROLL_BAR_SIZE : 0));
    }
    updateTransforms();
    if (fitPending) {
      fitContent();
    }
    if (updatePending) {
      updateVisuals();
    }
  }

  /*
   * TEMPLATES
   */

  /**
   * Creates a visual from the template and places it at the location.
   * @param template the template, may be <code>null</code>
   * @param location the location of the visual, or <code>null</code> to leave it where the template
   * puts it
   * @return the visual, or <code>null</code> without a template
   */
  public static Node createVisualFromTemplate(DataTemplate template, PointD location) {
    if (template == null) {
      return null;
    }
    Node visual = template.createInstance();
    if (visual != null && location != null) {
      setTemplateLocation(visual, location);
    }
    return visual;
  }

  /**
   * Moves a visual created from a template to the location.
   * @param visual the visual
   * @param location the new location
   */
  public static void setTemplateLocation(Node visual, PointD location) {
    visual.setLayoutX(location.x);
    visual.setLayoutY(location.y);
  }

  /**
   * Measures the preferred size of a control, bounded by the given size.
   * @param context the context the control is rendered in
   * @param visual the control to measure
   * @param constrain the largest size to report
   * @return the preferred size of the control, at most <code>constrain</code>
   */
  public static SizeD measureVisual(IRenderContext context, javafx.scene.control.Control visual, SizeD constrain) {
    visual.applyCss();
    double width = Math.min(visual.prefWidth(-1), constrain.width);
    double height = Math.min(visual.prefHeight(width), constrain.height);
    return new SizeD(width, height);
  }

  /**
   * Returns the container that holds the visuals of this canvas in world coordinates.
   * @return the container
   */
  public final CanvasContainer getCanvasContainer() {
    return worldLayer;
  }

  /*
   * RESOURCES
   */

  /**
   * Returns the resources of this canvas, by key. They let the styles, installers and input modes
   * that draw on this canvas use other templates and pens than their defaults.
   * @return the resources
   */
  public final Map<Object, Object> getResources() {
    return resources;
  }

  /**
   * Returns the resource of this canvas stored under the key.
   * @param key the key
   * @return the resource, or <code>null</code> if there is none
   */
  public Object tryFindResource(ResourceKey key) {
    return resources.get(key);
  }

  /**
   * Returns the resource of this canvas stored under the key.
   * @param key the key
   * @return the resource
   * @throws IllegalArgumentException if there is no resource under the key
   */
  public Object findResource(ResourceKey key) {
    Object resource = tryFindResource(key);
    if (resource == null) {
      throw new IllegalArgumentException("No resource found for key " + key);
    }
    return resource;
  }

  /*
   * OPTIONS
   */

  public final BooleanProperty editableProperty() {
    return editableProperty;
  }

  /**
   * Tells whether the user may change the content, e.g. through the clipboard commands.
   * @return whether the canvas is editable
   */
  public final boolean isEditable() {
    return editableProperty.get();
  }

  public final void setEditable(boolean value) {
    editableProperty.set(value);
  }

  /**
   * Returns the radius in view coordinates within which a point hits an item.
   * @return the hit test radius
   */
  public final double getHitTestRadius() {
    return hitTestRadius;
  }

  public final void setHitTestRadius(double value) {
    hitTestRadius = value;
  }

  /**
   * Returns the factor by which one step of the mouse wheel changes the zoom.
   */
  public final double getMouseWheelZoomFactor() {
    return mouseWheelZoomFactor;
  }

  public final void setMouseWheelZoomFactor(double value) {
    mouseWheelZoomFactor = value;
  }

  /**
   * Returns the limiter that input modes ask before they move the viewport.
   */
  public final ViewportLimiter getViewportLimiter() {
    return viewportLimiter;
  }

  public final void setViewportLimiter(ViewportLimiter value) {
    viewportLimiter = value;
  }

  public final boolean isAutoDragEnabled() {
    return autoDragEnabled;
  }

  public final void setAutoDragEnabled(boolean value) {
    autoDragEnabled = value;
  }

  /**
   * Tells whether the mouse wheel zooms; otherwise it scrolls.
   * @return whether the mouse wheel zooms
   */
  public final boolean isAutoMouseWheelZoomEnabled() {
    return autoMouseWheelZoomEnabled;
  }

  public final void setAutoMouseWheelZoomEnabled(boolean value) {
    autoMouseWheelZoomEnabled = value;
  }

  public final boolean isNavigationCommandsEnabled() {
    return navigationCommandsEnabled;
  }

  public final void setNavigationCommandsEnabled(boolean value) {
    navigationCommandsEnabled = value;
  }

  /**
   * Tells whether the mouse events of a drag keep going to this canvas when the mouse leaves it.
   * @return whether mouse input is captured
   */
  public final boolean isAllMouseInputCapturingEnabled() {
    return allMouseInputCapturingEnabled;
  }

  public final void setAllMouseInputCapturingEnabled(boolean value) {
    allMouseInputCapturingEnabled = value;
  }

  public final SizeD getDoubleClickSize() {
    return doubleClickSize;
  }

  public final void setDoubleClickSize(SizeD value) {
    doubleClickSize = value;
  }

  public final Duration getDoubleClickTime() {
    return doubleClickTime;
  }

  public final void setDoubleClickTime(Duration value) {
    doubleClickTime = value;
  }

  public final SizeD getDoubleTapSize() {
    return doubleTapSize;
  }

  public final void setDoubleTapSize(SizeD value) {
    doubleTapSize = value;
  }

  public final TimeSpan getDoubleTapTimeSpan() {
    return doubleTapTimeSpan;
  }

  public final List<CommandBinding> getCommandBindings() {
    return commandBindings;
  }

  public final List<InputBinding> getInputBindings() {
    return inputBindings;
  }

  /*
   * INPUT
   */

  public final ObjectProperty<IInputMode> inputModeProperty() {
    return inputModeProperty;
  }

  public final IInputMode getInputMode() {
    return inputModeProperty.get();
  }

  /**
   * Sets the input mode that handles the user input; the old one is uninstalled and the new one
   * installed with the {@link #getInputModeContext() input mode context}.
   * @param value the input mode or <code>null</code>
   */
  public final void setInputMode(IInputMode value) {
    inputModeProperty.set(value);
  }

  private void onInputModeChanged(IInputMode oldValue, IInputMode newValue) {
    if (oldValue != null) {
      oldValue.cancel();
      oldValue.uninstall(inputModeContext);
    }
    if (newValue != null) {
      newValue.install(inputModeContext);
    }
  }

  /**
   * Returns the context in which the input mode of this canvas is installed.
   * @return the input mode context
   */
  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  /**
   * Returns the chain that the lookup of the input mode context passes through; it ends in the
   * lookup of this canvas.
   * @return the lookup chain
   */
  public final LookupChain getInputModeContextLookupChain() {
    return inputModeContextLookupChain;
  }

  private void installMouseRouting() {
    addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
      public void handle(MouseEvent e) {
        requestFocus();
        pressedButtons = pressedButtons.or(toMouseButtons(e.getButton()));
        fireMouse2DEvent(e, Mouse2DEvent.PRESSED, toMouseButtons(e.getButton()), 0);
      }
    });
    addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
      public void handle(MouseEvent e) {
        MouseButtons changed = toMouseButtons(e.getButton());
        pressedButtons = pressedButtons.and(changed.inverse());
        fireMouse2DEvent(e, Mouse2DEvent.RELEASED, changed, 0);
      }
    });
    addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
      public void handle(MouseEvent e) {
        // A click that ended a drag is no click.
        if (e.isStillSincePress()) {
          fireMouse2DEvent(e, Mouse2DEvent.CLICKED, toMouseButtons(e.getButton()), 0);
        }
      }
    });
    addEventHandler(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>() {
      public void handle(MouseEvent e) {
        fireMouse2DEvent(e, Mouse2DEvent.MOVED, MouseButtons.NONE, 0);
      }
    });
    addEventHandler(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
      public void handle(MouseEvent e) {
        fireMouse2DEvent(e, Mouse2DEvent.DRAGGED, MouseButtons.NONE, 0);
      }
    });
    addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {
      public void handle(MouseEvent e) {
        fireMouse2DEvent(e, Mouse2DEvent.ENTERED, MouseButtons.NONE, 0);
      }
    });
    addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {
      public void handle(MouseEvent e) {
        fireMouse2DEvent(e, Mouse2DEvent.EXITED, MouseButtons.NONE, 0);
      }
    });
    addEventHandler(ScrollEvent.SCROLL, new EventHandler<ScrollEvent>() {
      public void handle(ScrollEvent e) {
        PointD location = toWorldCoordinates(new PointD(e.getX(), e.getY()));
        Mouse2DEvent event = new Mouse2DEvent(CanvasControl.this, Mouse2DEvent.WHEEL_TURNED, location,
            MouseButtons.NONE, ModifierKeys.NONE, pressedButtons, toModifierKeys(e.isShiftDown(), e.isControlDown(), e.isAltDown()),
            e.getDeltaY(), 0);
        fireEvent(event);
        if (event.isConsumed()) {
          return;
        }
        if (autoMouseWheelZoomEnabled) {
          // Zooms around the mouse location, which stays where it is.
          double factor = e.getDeltaY() > 0 ? mouseWheelZoomFactor : e.getDeltaY() < 0 ? 1 / mouseWheelZoomFactor : 1;
          double zoom = Math.max(minimumZoom, Math.min(maximumZoom, getZoom() * factor));
          zoomProperty.set(zoom);
          setViewPoint(new PointD(location.x - e.getX() / zoom, location.y - e.getY() / zoom));
        } else {
          PointD viewPoint = getViewPoint();
          setViewPoint(new PointD(viewPoint.x - e.getDeltaX() / getZoom(), viewPoint.y - e.getDeltaY() / getZoom()));
        }
        e.consume();
      }
    });
  }

  private void fireMouse2DEvent(MouseEvent e, javafx.event.EventType<Mouse2DEvent> type, MouseButtons changedButtons, double wheelDelta) {
    PointD location = toWorldCoordinates(new PointD(e.getX(), e.getY()));
    fireEvent(new Mouse2DEvent(this, type, location, changedButtons, ModifierKeys.NONE, pressedButtons,
        toModifierKeys(e.isShiftDown(), e.isControlDown(), e.isAltDown()), wheelDelta, e.getClickCount()));
  }

  private static MouseButtons toMouseButtons(MouseButton button) {
    switch (button) {
      case PRIMARY: return MouseButtons.LEFT;
      case SECONDARY: return MouseButtons.RIGHT;
      case MIDDLE: return MouseButtons.MIDDLE;
      default: return MouseButtons.NONE;
    }
  }

  private static ModifierKeys toModifierKeys(boolean shift, boolean control, boolean alt) {
    ModifierKeys keys = ModifierKeys.NONE;
    if (shift) {
      keys = keys.or(ModifierKeys.SHIFT);
    }
    if (control) {
      keys = keys.or(ModifierKeys.CONTROL);
    }
    if (alt) {
      keys = keys.or(ModifierKeys.ALT);
    }
    return keys;
  }

  /*
   * LOOKUP
   */

  /**
   * Looks the type up in the lookup chain of this canvas. The chain yields itself for
   * {@link LookupChain}, and this canvas for the types it implements.
   */
  @Override
  public <T> T lookup(Class<T> type) {
    return (T) lookupChain.lookup(this, type);
  }

  private static final class CanvasLookupLink extends AbstractContextLookupChainLink {
    private final CanvasControl canvas;

    CanvasLookupLink(CanvasControl canvas) {
      this.canvas = canvas;
    }

    @Override
    public Object lookup(Object subject, Class type) {
      if (type == LookupChain.class) {
        return canvas.lookupChain;
      }
      if (type.isInstance(canvas)) {
        return canvas;
      }
      return super.lookup(subject, type);
    }
  }

  private static final class InputModeContextLookupLink extends AbstractContextLookupChainLink {
    private final CanvasControl canvas;

    InputModeContextLookupLink(CanvasControl canvas) {
      this.canvas = canvas;
    }

    @Override
    public Object lookup(Object subject, Class type) {
      Object result = canvas.lookup(type);
      return result != null ? result : super.lookup(subject, type);
    }
  }

  private static final class CanvasInputModeContext implements IInputModeContext {
    private final CanvasControl canvas;

    CanvasInputModeContext(CanvasControl canvas) {
      this.canvas = canvas;
    }

    public CanvasControl getCanvasControl() {
      return canvas;
    }

    /**
     * The input mode of the canvas is the root of the input mode tree, so it has no parent.
     */
    public IInputMode getParentInputMode() {
      return null;
    }

    public <T> T lookup(Class<T> type) {
      if (type == IInputModeContext.class) {
        return (T) this;
      }
      return (T) canvas.inputModeContextLookupChain.lookup(this, type);
    }
  }

  private static final class RenderContext implements IRenderContext {
    private final CanvasControl canvas;
    private final double zoom;
    private final RectD clip;
    private final Transform worldToView;
    private final Transform viewToWorld;
    private final double hitTestRadius;

    RenderContext(CanvasControl canvas, double zoom, RectD clip, Transform worldToView, Transform viewToWorld, double hitTestRadius) {
      this.canvas = canvas;
      this.zoom = zoom;
      this.clip = clip;
      this.worldToView = worldToView;
      this.viewToWorld = viewToWorld;
      this.hitTestRadius = hitTestRadius;
    }

    public <T> T lookup(Class<T> type) {
      return canvas.lookup(type);
    }

    public double getZoom() {
      return zoom;
    }

    public double getHitTestRadius() {
      return hitTestRadius;
    }

    public CanvasControl getCanvas() {
      return canvas;
    }

    public RectD getClip() {
      return clip;
    }

    /**
     * The visuals are placed in world coordinates; a visual laid out in view coordinates takes this
     * transform to get back from view to world coordinates.
     */
    public Transform getViewTransform() {
      return viewToWorld;
    }

    public Transform getWorldTransform() {
      return worldToView;
    }

    public Transform getTransform() {
      return worldToView;
    }

    public PointD toViewCoordinates(PointD point) {
      return new PointD(worldToView.getMxx() * point.x + worldToView.getTx(), worldToView.getMyy() * point.y + worldToView.getTy());
    }
  }

  private static final class ListEnumerator implements Enumerator<ICanvasObject>, Iterator<ICanvasObject> {
    private final List<ICanvasObject> items;
    private int index = -1;
    private int nextIndex;

    ListEnumerator(List<ICanvasObject> items) {
      this.items = items;
    }

    public ICanvasObject current() {
      return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public boolean moveNext() {
      if (index < items.size()) {
        index++;
      }
      return index < items.size();
    }

    public void reset() {
      index = -1;
    }

    public void dispose() {
    }

    public boolean hasNext() {
      return nextIndex < items.size();
    }

    public ICanvasObject next() {
      if (nextIndex >= items.size()) {
        throw new NoSuchElementException();
      }
      return items.get(nextIndex++);
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
