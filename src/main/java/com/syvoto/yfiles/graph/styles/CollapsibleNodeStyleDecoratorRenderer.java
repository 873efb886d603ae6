package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IFoldingView;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IGroupBoundsCalculator;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IDisposeVisualCallback;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.ISelectionIndicatorInstaller;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RectangleIndicatorInstaller;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.ICommand;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Labeled;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

/**
 * The default renderer implementation for {@link CollapsibleNodeStyleDecorator} instances.
 */
@Obfuscation(
  stripAfterObfuscation = false,
  exclude = true,
  applyToMembers = false
)
public class CollapsibleNodeStyleDecoratorRenderer implements INodeStyleRenderer, IShapeGeometry, IBoundsProvider,
  IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {
  protected final CollapsibleNodeStyleDecorator getStyle() {
    return this.style;
  }

  protected final void setStyle(CollapsibleNodeStyleDecorator value) {
    this.style = value;
  }

  private CollapsibleNodeStyleDecorator style;

  protected final INode getNode() {
    return this.node;
  }

  protected final void setNode(INode value) {
    this.node = value;
  }

  private INode node;

  /**
   * Called before this instance is handed out as visual creator, bounds provider, hit or marquee testable,
   * shape geometry or lookup result. Subclasses can override this method to prepare the instance.
   */
  protected void configure() {}

  /**
   * Returns <code>this</code> if the style is a {@link CollapsibleNodeStyleDecorator},
   * otherwise {@link VoidVisualCreator#INSTANCE}.
   */
  @Override
  @Obfuscation(
    stripAfterObfuscation = false,
    exclude = true
  )
  public IVisualCreator getVisualCreator(INode item, INodeStyle style) {
    // Every getter below stores the style and node on this shared instance, so the returned object
    // describes only the most recent item asked for and must be used before the next request.
    CollapsibleNodeStyleDecorator s = ((style instanceof CollapsibleNodeStyleDecorator) ? (CollapsibleNodeStyleDecorator)style : null);
    if (s != null) {
      this.setStyle(s);
      this.setNode(item);
      this.configure();
      return this;
    } else {
      return VoidVisualCreator.INSTANCE;
    }
  }

  /**
   * Returns <code>this</code> if the style is a {@link CollapsibleNodeStyleDecorator},
   * otherwise {@link IBoundsProvider#EMPTY}.
   */
  @Override
  @Obfuscation(
    stripAfterObfuscation = false,
    exclude = true
  )
  public IBoundsProvider getBoundsProvider(INode item, INodeStyle style) {
    CollapsibleNodeStyleDecorator s = ((style instanceof CollapsibleNodeStyleDecorator) ? (CollapsibleNodeStyleDecorator)style : null);
    if (s != null) {
      this.setStyle(s);
      this.setNode(item);
      this.configure();
      return this;
    } else {
      return IBoundsProvider.EMPTY;
    }
  }

  /**
   * Returns <code>this</code> if the style is a {@link CollapsibleNodeStyleDecorator},
   * otherwise {@link IHitTestable#NEVER}.
   */
  @Override
  @Obfuscation(
    stripAfterObfuscation = false,
    exclude = true
  )
  public IHitTestable getHitTestable(INode item, INodeStyle style) {
    CollapsibleNodeStyleDecorator s = ((style instanceof CollapsibleNodeStyleDecorator) ? (CollapsibleNodeStyleDecorator)style : null);
    if (s != null) {
      this.setStyle(s);
      this.setNode(item);
      this.configure();
      return this;
    } else {
      return IHitTestable.NEVER;
    }
  }

  /**
   * Returns <code>this</code> if the style is a {@link CollapsibleNodeStyleDecorator},
   * otherwise {@link IMarqueeTestable#NEVER}.
   */
  @Override
  @Obfuscation(
    stripAfterObfuscation = false,
    exclude = true
  )
  public IMarqueeTestable getMarqueeTestable(INode item, INodeStyle style) {
    CollapsibleNodeStyleDecorator s = ((style instanceof CollapsibleNodeStyleDecorator) ? (CollapsibleNodeStyleDecorator)style : null);
    if (s != null) {
      this.setStyle(s);
      this.setNode(item);
      this.configure();
      return this;
    } else {
      return IMarqueeTestable.NEVER;
    }
  }

  /**
   * Returns <code>this</code> if the style is a {@link CollapsibleNodeStyleDecorator},
   * otherwise {@link IVisibilityTestable#NEVER}.
   */
  @Override
  @Obfuscation(
    stripAfterObfuscation = false,
    exclude = true
  )
  public IVisibilityTestable getVisibilityTestable(INode item, INodeStyle style) {
    // Unlike the other getters, this one and getContext do not call configure before handing out
    // the instance.
    CollapsibleNodeStyleDecorator s = ((style instanceof CollapsibleNodeStyleDecorator) ? (CollapsibleNodeStyleDecorator)style : null);
    if (s != null) {
      this.setStyle(s);
      this.setNode(item);
      return this;
    } else {
      return IVisibilityTestable.NEVER;
    }
  }

  /**
   * Returns <code>this</code> if the style is a {@link CollapsibleNodeStyleDecorator},
   * otherwise {@link ILookup#EMPTY}.
   */
  @Override
  @Obfuscation(
    stripAfterObfuscation = false,
    exclude = true
  )
  public ILookup getContext(INode item, INodeStyle style) {
    CollapsibleNodeStyleDecorator s = ((style instanceof CollapsibleNodeStyleDecorator) ? (CollapsibleNodeStyleDecorator)style : null);
    if (s != null) {
      this.setStyle(s);
      this.setNode(item);
      return this;
    } else {
      return ILookup.EMPTY;
    }
  }

  /**
   * Returns <code>this</code> if the style is a {@link CollapsibleNodeStyleDecorator},
   * otherwise {@link VoidShapeGeometry#INSTANCE}.
   */
  @Override
  public IShapeGeometry getShapeGeometry(INode item, INodeStyle style) {
    CollapsibleNodeStyleDecorator s = ((style instanceof CollapsibleNodeStyleDecorator) ? (CollapsibleNodeStyleDecorator)style : null);
    if (s != null) {
      this.setStyle(s);
      this.setNode(item);
      this.configure();
      return this;
    } else {
      return VoidShapeGeometry.INSTANCE;
    }
  }

  public final IRectangle getLayout() {
    return this.getNode().getLayout();
  }

  /**
   * A label used for host the button that is added to node the style decorator is assigned to.
   */
  private final SimpleLabel buttonLabel;

  /**
   * Creates a new instance.
   */
  public CollapsibleNodeStyleDecoratorRenderer() {
    // The button is placed by a label that has no visible style; only its computed layout is read,
    // and that layout decides where the button goes.
    VoidLabelStyle buttonLabelStyle = VoidLabelStyle.INSTANCE;
    // we need some owner for the label
    j labels = new j();
    // The label model needs an owner with a layout, so a stand-alone node is used whose layout is
    // copied from the real node before each placement.
    SimpleNode dummyOwner = new SimpleNode();
    dummyOwner.setLayout(new MutableRectangle());
    dummyOwner.setLabels(labels);
    buttonLabel = new SimpleLabel(dummyOwner, "", InteriorLabelModel.CENTER);
    // The label is registered in its owner's label collection so that it behaves as a label of
    // that owner.
    labels.c(buttonLabel);
    buttonLabel.setStyle(buttonLabelStyle);
  }

  /**
   * Creates a {@link VisualGroup} containing the visual of the wrapped style, when available, and a
   * {@link Button} that toggles the expansion state of the node.
   * @param context The context that will be used for the visualization.
   */
  @Override
  public Node createVisual(final IRenderContext context) {
    Node buttonVisual = createButton(context);
    // build up the composed visual
    INodeStyle wrapped = getWrappedStyle();
    // With no wrapped style or no visual creator, the group holds only the button.
    IVisualCreator creator = wrapped != null ? wrapped.getRenderer().getVisualCreator(getNode(), wrapped) : null;
    Node wrappedVisual = null;
    if (creator != null) {
      wrappedVisual = creator.createVisual(context);
    }
    // The button size is read from its JavaFX layout bounds, so createButton must have sized it
    // with autosize before this point.
    Bounds btnBounds = buttonVisual.getLayoutBounds();
    buttonLabel.setLayoutParameter(getButtonPlacement());
    buttonLabel.setPreferredSize(new SizeD(btnBounds.getWidth(), btnBounds.getHeight()));
    // fake layout within dummy owner
    RectangleExtensions.reshape((IMutableRectangle)((SimpleNode)buttonLabel.getOwner()).getLayout(), getLayout());
    // arrange at label's position and scale
    UIElementHelpers.arrangeByLayout(buttonVisual, GraphExtensions.getLayout(buttonLabel), true);
    // save wrapped and decorated visual
    VisualGroup compositeVisual = new ButtonVisualGroup();
    // The wrapped visual is added even when it is null so that the button always sits at index 1;
    // updateVisual reads the children by position.
    compositeVisual.getNullableChildren().add(wrappedVisual);
    compositeVisual.getNullableChildren().add(buttonVisual);
    ((ButtonVisualGroup)compositeVisual).renderedStyle = wrapped;
    // register for correct visual disposal notification when both elements currently have a parent
    RenderContextExtensions.registerForChildrenIfNecessary(context, compositeVisual,
      createDisposeCallback(compositeVisual, disposeChildrenMethodId));
    return compositeVisual;
  }

  static IDisposeVisualCallback createDisposeCallback(final VisualGroup group, final MethodId methodId) {
    return new IDisposeVisualCallback() {
      @Override
      public Node dispose(IRenderContext context, Node visual, boolean disposeChildren) {
        try {
          // Only the dispose-children method id is handled; any other id makes the callback throw
          // IllegalArgumentException.
          if (methodId == CollapsibleNodeStyleDecoratorRenderer.disposeChildrenMethodId) {
            return group.disposeChildren(context, visual, disposeChildren);
          }
        } catch (IllegalArgumentException e) {
          throw e;
        }
        throw new IllegalArgumentException();
      }

    };
  }

  /**
   * Creates a new button instance.
   */
  protected Node createButton(final IRenderContext context) {
    final Button checkBox = new Button();
    // The expansion toggle is attached only when a canvas control exists; without one the button
    // is drawn but clicking it does nothing.
    if (context != null && context.getCanvasControl() != null) {
      final INode buttonNode = getNode();
      checkBox.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
          // The node is captured when the button is created, because the renderer's current node
          // changes whenever another item is rendered.
          ICommand.TOGGLE_EXPANSION_STATE.execute(buttonNode, context.getCanvasControl());
        }

      });
    }
    SizeD buttonSize = getButtonSize();
    checkBox.setMaxSize(buttonSize.getWidth(), buttonSize.getHeight());
    checkBox.setPrefSize(buttonSize.getWidth(), buttonSize.getHeight());
    checkBox.autosize();
    checkBox.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    checkBox.setGraphic(createButtonGraphic());
    // isExpanded calls context.getCanvasControl() without a null check, so a null context fails
    // here even though the handler setup above tolerates it.
    updateButton(context, checkBox, isExpanded(context, getNode()));
    return checkBox;
  }

  /**
   * Gets the button placement relative to the collapsible node.
   */
  protected ILabelModelParameter getButtonPlacement() {
    return this.getStyle().getButtonPlacement();
  }

  /**
   * Adds support for the following types:
   * 
   * <ul>
   *   <li>{@link INodeInsetsProvider}</li>
   *   <li>{@link ISelectionIndicatorInstaller}</li>
   *   <li>{@link IShapeGeometry}</li>
   *   <li>{@link IGroupBoundsCalculator}</li>
   *   <li>{@link INodeSizeConstraintProvider}</li>
   * </ul>
   * @param type The type to query.
   */
  @Override
  @SuppressWarnings("unchecked") public <TLookup> TLookup lookup(Class<TLookup> type) {
    // The combined provider never reports smaller insets than the decorator's own, and it adds
    // them when the wrapped style offers none.
    if (type == INodeInsetsProvider.class) {
      // support insets provider
      INodeStyle wrapped = getWrappedStyle();
      // The lookups of the wrapped style here and in the delegating methods below assume that a
      // wrapped style is set; a null one fails with an exception.
      ILookup context = wrapped.getRenderer().getContext(getNode(), wrapped);
      Object wrappedProvider = context.lookup(type);
      INodeInsetsProvider insetsProvider = (wrappedProvider instanceof INodeInsetsProvider ? (INodeInsetsProvider)wrappedProvider : null);
      return (TLookup)(Object)new MaxInsetsProvider(getStyle(), insetsProvider);
    } else if (type == ISelectionIndicatorInstaller.class) {
      // support dedicated indicator installer
      ISelectionIndicatorInstaller siinstaller = createSelectionInstaller();
      if (siinstaller != null) {
        return (TLookup)siinstaller;
      }
    }
    // These types describe the node's shape and size, so the wrapped style's answer is returned as
    // it is, without the button.
    if (type == IGroupBoundsCalculator.class || type == INodeSizeConstraintProvider.class ||
        type == IShapeGeometry.class) {
      INodeStyle wrapped = getWrappedStyle();
      ILookup context = wrapped.getRenderer().getContext(getNode(), wrapped);
      return context.lookup(type);
    } else if (type.isInstance(this)) {
      this.configure();
      return (TLookup)(Object)this;
    }
    return null;
  }

  /**
   * Updates the collapse button and the visual of this renderer's {@link #getWrappedStyle() wrapped style}
   * within the passed visual, or creates a new visual if the passed one cannot be updated.
   * The wrapped style's visual is created anew when the wrapped style has changed.
   * @param context The context that will be used for the visualization.
   * @param oldVisual The visual that has been created in the last call to this renderer for the same style.
   */
  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // Visuals built by another renderer cannot be reused, so they are replaced by a new composite.
    ButtonVisualGroup compositeVisual = (oldVisual instanceof ButtonVisualGroup ? (ButtonVisualGroup)oldVisual : null);
    if (compositeVisual != null) {
      // update decoration
      Node buttonVisual = (Node)compositeVisual.getNullableChildren().get(1);
      updateButton(context, buttonVisual, isExpanded(context, this.getNode()));
      buttonLabel.setLayoutParameter(getButtonPlacement());
      Bounds btnBounds = buttonVisual.getLayoutBounds();
      buttonLabel.setPreferredSize(new SizeD(btnBounds.getWidth(), btnBounds.getHeight()));
      // fake layout within dummy owner
      RectangleExtensions.reshape((IMutableRectangle)((SimpleNode)buttonLabel.getOwner()).getLayout(), getLayout());
      // arrange at label's position and scale
      UIElementHelpers.arrangeByLayout(buttonVisual, GraphExtensions.getLayout(buttonLabel), true);
      INodeStyle oldStyle = compositeVisual.renderedStyle;
      INodeStyle wrapped = getWrappedStyle();
      IVisualCreator wrappedCreator = wrapped.getRenderer().getVisualCreator(this.getNode(), wrapped);
      Node wrappedVisual = (Node)compositeVisual.getNullableChildren().get(0);
      Node newWrappedVisual;
      // The comparison is by reference, so an equal but distinct wrapped style instance still
      // causes a new visual to be created instead of an update.
      if (wrapped != oldStyle) {
        // the wrapped style changed - we need to create a new visual
        compositeVisual.renderedStyle = wrapped;
        newWrappedVisual = (wrappedCreator != null ? wrappedCreator.createVisual(context) : null);
    // Whether the rebuilt visual is also run through updateVisual depends only on the flag
    // AbstractTemplateStyle.alternativeFlow, and the freshly created visual is then replaced by the update
    // result.
    if( AbstractTemplateStyle.alternativeFlow) {
            newWrappedVisual = (wrappedCreator != null ? wrappedCreator.updateVisual(context, wrappedVisual) : null);
        }
      } else {
        newWrappedVisual = (wrappedCreator != null ? wrappedCreator.updateVisual(context, wrappedVisual) : null);
      }
      // The old wrapped visual is reported as removed only when the wrapped creator returned a
      // different node; an in-place update leaves the child and its disposal untouched.
      if (newWrappedVisual != wrappedVisual) {
        compositeVisual.getNullableChildren().set(0, newWrappedVisual);
        // notify the context that the old visual has been removed
        RenderContextExtensions.childVisualRemoved(context, wrappedVisual);
      }
      // register for correct visual disposal notification when both elements currently have a parent
      RenderContextExtensions.registerForChildrenIfNecessary(context, compositeVisual,
        createDisposeCallback(compositeVisual, disposeChildrenMethodId));
      return compositeVisual;
    } else {
      // we can only update same type, so delegate to same instance method, where everything is created...
      return createVisual(context);
    }
  }

  /**
   * Creates a {@link RectangleIndicatorInstaller} for the layout of the node.
   */
  protected ISelectionIndicatorInstaller createSelectionInstaller() {
    return new RectangleIndicatorInstaller(this.getNode().getLayout(), RectangleIndicatorInstaller.SELECTION_TEMPLATE_KEY);
  }

  /**
   * Delegates to the wrapped style's {@link IHitTestable#isHit(IInputModeContext,PointD) hit test}.
   */
  @Override
  public boolean isHit(IInputModeContext context, PointD location) {
    INodeStyle wrapped = getWrappedStyle();
    // A null testable counts as a miss; the button area is not tested here, so clicks on the
    // button reach the button control itself.
    IHitTestable testable = wrapped.getRenderer().getHitTestable(this.getNode(), wrapped);
    if (testable != null) {
      if (testable.isHit(context, location)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Delegates to the wrapped style's {@link INodeStyleRenderer#getMarqueeTestable(INode,INodeStyle) marqueeTestable}.
   */
  @Override
  public boolean isInBox(IInputModeContext context, RectD rectangle) {
    INodeStyle wrapped = getWrappedStyle();
    return wrapped.getRenderer().getMarqueeTestable(this.getNode(), wrapped).isInBox(context, rectangle);
  }

  /**
   * Delegates to the wrapped style's {@link INodeStyleRenderer#getShapeGeometry(INode,INodeStyle) geometry}.
   */
  @Override
  public boolean isInside(PointD location) {
    INodeStyle wrapped = getWrappedStyle();
    return wrapped.getRenderer().getShapeGeometry(this.getNode(), wrapped).isInside(location);
  }

  /**
   * Delegates to the wrapped style's {@link IShapeGeometry#getOutline() outline}.
   */
  @Override
  public GeneralPath getOutline() {
    INodeStyle wrapped = getWrappedStyle();
    return wrapped.getRenderer().getShapeGeometry(this.getNode(), wrapped).getOutline();
  }

  /**
   * Gets the bounds by delegation.
   */
  @Override
  public RectD getBounds(ICanvasContext context) {
    INodeStyle wrapped = getWrappedStyle();
    // The wrapped bounds are combined with the button's box, so a button placed outside the node
    // widens the bounds; the preferred size used here comes from the style, not from the button's
    // measured size as in createVisual.
    RectD bounds = wrapped.getRenderer().getBoundsProvider(this.getNode(), wrapped).getBounds(context);
    buttonLabel.setLayoutParameter(getButtonPlacement());
    buttonLabel.setPreferredSize(getButtonSize());
    // fake layout within dummy owner
    RectangleExtensions.reshape((MutableRectangle)((SimpleNode)buttonLabel.getOwner()).getLayout(), getLayout());
    // For example, node bounds (0,0,100,50) combined with a button at (95,-5,10,10) give
    // (0,-5,105,55).
    return RectD.add(OrientedRectangleExtensions.getBounds(GraphExtensions.getLayout(buttonLabel)), bounds);
  }

  /**
   * Delegates to the wrapped style's {@link IVisibilityTestable#isVisible(ICanvasContext,RectD)}
   * implementation or checks the visibility against the button bounds.
   * @return <code>true</code> iff any of the <code>*Testable#isVisible(context, rectangle)</code> implementations
   * return <code>true</code>.
   */
  @Override
  public boolean isVisible(ICanvasContext context, RectD rectangle) {
    INodeStyle wrapped = getWrappedStyle();
    // getBounds already includes the wrapped bounds, so the second test also covers the node area
    // and not just the button.
    return wrapped.getRenderer().getVisibilityTestable(this.getNode(), wrapped).isVisible(context, rectangle) ||
      rectangle.intersects(/* button is included in the following */getBounds(context));
  }

  /**
   * Delegates to the wrapped style's
   * {@link IShapeGeometry#getIntersection(PointD,PointD)} implementation.
   */
  @Override
  public PointD getIntersection(PointD inner, PointD outer) {
    INodeStyle wrapped = getWrappedStyle();
    return wrapped.getRenderer().getShapeGeometry(this.getNode(), wrapped).getIntersection(inner, outer);
  }

  /**
   * Returns the style wrapped by the decorator.
   */
  protected INodeStyle getWrappedStyle() {
    return this.getStyle().getWrapped();
  }

  /**
   * Creates the graphics for the button.
   */
  private Node createButtonGraphic() {
    SizeD size = getButtonSize();
    double size2 = size.getHeight();
    double size1 = size.getWidth();
    // The first line is the horizontal bar of a plus sign and the second the vertical bar, each
    // inset by 2.5 on both ends; with a 14 by 14 size the horizontal bar runs from x 2.5 to 11.5
    // at y 7.
    Line line1 = new Line(2.5, size2 * 0.5, size1 - 2.5, size2 * 0.5);
    Line line2 = new Line(size1 * 0.5, 2.5, size1 * 0.5, size2 - 2.5);
    // The transparent rectangle gives the graphic the full button size, so the layout does not
    // shrink it to the lines, and it ignores the mouse so clicks pass to the button.
    Rectangle bounds = new Rectangle(size1, size2);
    bounds.setFill(Color.TRANSPARENT);
    bounds.setMouseTransparent(true);
    return new ButtonGraphic(line1, line2, bounds);
  }

  protected void updateButton(IRenderContext context, Node button, boolean expanded) {
    if (button instanceof Labeled) {
      Labeled labeled = (Labeled)button;
      // update lines
      Node graphic = labeled.getGraphic();
      if (graphic instanceof ButtonGraphic) {
        ButtonGraphic group = (ButtonGraphic)graphic;
        // Index 1 is the vertical line; hiding it when expanded turns the plus into a minus.
        Line line = (Line)group.getChildren().get(1);
        line.setStroke(expanded ? Color.TRANSPARENT : Color.BLACK);
      }
      // apply styling
      ObservableList<String> styleClasses = labeled.getStyleClass();
      ObservableList<String> stylesheets = labeled.getStylesheets();
      // The stylesheet and style class are added only when absent, so calling this on every update
      // does not pile up duplicates.
      if (!stylesheets.contains(stylesheetPath)) {
        stylesheets.add(stylesheetPath);
      }
      if (!styleClasses.contains(COLLAPSE_BUTTON_STYLE_CLASS)) {
        styleClasses.add(COLLAPSE_BUTTON_STYLE_CLASS);
      }
    }
  }

  /**
   * Returns <code>true</code> if the node the button is assigned to is expanded.
   */
  protected boolean isExpanded(IRenderContext context, INode buttonNode) {
    // The node counts as expanded when there is no graph, no folding view, or the node is not part
    // of the folding view.
    boolean isExpanded = true;
    IGraph graph = context.getCanvasControl().lookup(IGraph.class);
    if (graph != null) {
      IFoldingView foldingView = LookupExtensions.lookup(IFoldingView.class, graph);
      if (foldingView != null) {
        if (foldingView.getGraph().contains(buttonNode)) {
          isExpanded = foldingView.isExpanded(buttonNode);
        }
      }
    }
    return isExpanded;
  }

  protected SizeD getButtonSize() {
    return this.getStyle().getButtonSize();
  }

  /**
   * The string identifies the dispose-children method of VisualGroup and has to match the id
   * compared in createDisposeCallback.
   */
  static final MethodId disposeChildrenMethodId = MethodId
    .create("com.syvoto.yfiles.view.VisualGroup#DisposeChildren(com.syvoto.yfiles.view.IRenderContext,javafx.scene.Node,boolean)");

  /**
   * The stylesheet used to style the button.
   */
  private static final String stylesheetPath = CollapsibleNodeStyleDecoratorRenderer.class.getPackage().getName()
          .replace(".", "/") + "/CollapseButton.css";
  /**
   * The css style class to be set on the collapse button.
   */
  private static final String COLLAPSE_BUTTON_STYLE_CLASS = "collapse-button";

  /**
   * Provides insets bounds for a node that are at least as large as those of this decorator.
   */
  private static class MaxInsetsProvider implements INodeInsetsProvider {
    /**
     * Creates a new instance of {@link MaxInsetsProvider}.
     * The passed style will be queried for insets for a node to decorate as well as the provider that has been
     * returned by the decorated style as lookup.
     */
    public MaxInsetsProvider(CollapsibleNodeStyleDecorator style, INodeInsetsProvider provider) {
      this.style = style;
      this.provider = provider;
    }

    private final CollapsibleNodeStyleDecorator style;

    private final INodeInsetsProvider provider;

    /**
     * Gets the insets per node.
     */
    @Override
    public final InsetsD getInsets(INode node) {
      // Each side is the larger of the decorator's insets and the wrapped provider's insets; for
      // example, left 5 and 12 give 12.
      InsetsD insets = this.style.getInsets();
      if (provider != null) {
        // combine values with the values of the provider we got by the decorated style
        InsetsD nodeInsets = provider.getInsets(node);
        return InsetsD.fromLTRB(
            Math.max(nodeInsets.left, insets.left),
            Math.max(nodeInsets.top, insets.top),
            Math.max(nodeInsets.right, insets.right),
            Math.max(nodeInsets.bottom, insets.bottom));
      } else {
        // simply use the values of our inset provider
        return InsetsD.fromLTRB(insets.left, insets.top, insets.right, insets.bottom);
      }
    }

  }

  /**
   * Helper class to store the style used during construction of this visual.
   */
  private static class ButtonVisualGroup extends VisualGroup {
    /**
     * This records the wrapped style that the child at index 0 was drawn with, so a change of
     * wrapped style can be detected.
     */
    INodeStyle renderedStyle;
  }

  /**
   * Group holding the lines and the bounds rectangle of the button graphic.
   */
  private static class ButtonGraphic extends Group {
    ButtonGraphic(Node... nodesToAdd) {
      super(nodesToAdd);
    }

  }

}
