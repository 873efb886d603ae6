/*
 * Draws a decorated node as a CanvasContainer with the wrapped style's visual at index 0 and a
 * JavaFX Button at index 1. Hit, marquee, shape, outline and intersection queries go to the
 * wrapped style's renderer. The button is placed by laying out a hidden label on a private dummy
 * node. The location parameter, the button size and the node layout are copied onto that label,
 * and BendHandle.arrangeNode applies the label's computed layout to the button. Pressing the
 * button runs the toggle-group-state command. While the node is expanded in an IFoldedGraph, the
 * vertical stroke of the plus sign is hidden.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.common.drawing.VoidLabelStyle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.Rectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IFoldedGraph;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ListLabelCollection;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.input.GraphCommands;
import com.syvoto.yfiles.model.ISelectionIndicatorInstaller;
import com.syvoto.yfiles.support.EmptyListEnumerable;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

/**
 * Renderer implementation for the {@link ICollapsibleNodeStyleDecorator}.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class CollapsibleNodeStyleDecoratorRenderer
	extends AbstractNodeStyleRenderer<ICollapsibleNodeStyleDecorator> {

	/**
	 * A dummy label owned by a dummy node. It has no visible style; its layout,
	 * computed from the button location parameter and the node layout, determines
	 * where the button is placed.
	 */
	private final SimpleLabel buttonLabel;

	/**
	 * The dummy node gets its own label collection containing buttonLabel, so the label has a real
	 * labeled owner whose layout can be set before each layout query.
	 */
	public CollapsibleNodeStyleDecoratorRenderer() {
		super(ICollapsibleNodeStyleDecorator.class);

		ILabelStyle labelStyle = VoidLabelStyle.INSTANCE;
		ListLabelCollection parent1Labels = new ListLabelCollection();
		SimpleNode parent1 = new SimpleNode(parent1Labels, new Rectangle(), EmptyListEnumerable.getInstance());
		// The initial CENTER parameter and empty text are placeholders; every method that reads
		// the label's layout sets the parameter first.
		buttonLabel = new SimpleLabel(InteriorLabelModel.CENTER, "");
		buttonLabel.setOwner(parent1);
		parent1Labels.add(buttonLabel);
		// The void style keeps the helper label from ever being drawn.
		buttonLabel.setStyle(labelStyle);
	}

	/**
	 * Delegates the creation of the visualization to the wrapped renderer and adds a dynamically
	 * created button that can be used to perform the toggle-group-state command.
	 */
	@Override
	public Node createVisual(IRenderContext context) {
		// The button is created first, because its layout bounds after autosize give the preferred
		// size of the helper label.
		Node button = createButton(context);

		INodeStyle wrappedStyle = getWrappedStyle();
		// A missing wrapped style or visual creator leaves a null first child; the container
		// accepts null children.
		IVisualCreator visualCreator = wrappedStyle != null
				? wrappedStyle.getRenderer().getVisualCreator(item, wrappedStyle)
				: null;
		Node wrappedResult = null;
		if(visualCreator != null) {
			wrappedResult = visualCreator.createVisual(context);
		}
		Bounds bounds = button.getLayoutBounds();
		// Parameter, size and owner layout must all be set before buttonLabel.getLayout() is read.
		// buttonLabel is shared by every call, so skipping one step would reuse values from a
		// previous node.
		buttonLabel.setLabelModelParameter(getButtonLocationParameter());
		buttonLabel.setPreferredSize(new SizeD(bounds.getWidth(), bounds.getHeight()));
		((Rectangle) ((SimpleNode) buttonLabel.getOwner()).getLayout()).set(getLayout());
		BendHandle.arrangeNode(button, buttonLabel.getLayout(), true);

		CanvasContainer canvasContainer = new CanvasContainer();
		// The order is fixed: index 0 holds the wrapped visual and index 1 the button, and
		// updateVisual reads the children by these indices.
		canvasContainer.getNullableChildren().add(wrappedResult);
		canvasContainer.getNullableChildren().add(button);

		return canvasContainer;
	}

	/**
	 * Creates a button that can be used to perform the toggle-group-state command.
	 *
	 * @param context The render context.
	 *
	 * @return A dynamically created button that can be used to perform the toggle-group-state command.
	 */
	protected Node createButton(IRenderContext context) {
		boolean isWpfTweak = AbstractStyleRenderer.enabled;
		final Button button = new Button();

		// The handler captures the current item, so the button keeps toggling the node it was
		// created for after the renderer moves on to other items.
		if (context != null && context.getCanvas() != null) {
			final INode graphNode = item;
			button.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					GraphCommands.TOGGLE_GROUP_STATE_COMMAND.execute(graphNode, context.getCanvas());
				}
			});
		}

		// Updates the style class according to the supplied class names.
		List<String> styleClasses = getStyleClasses();

		// Configured style classes are added to the button; without any, the default stylesheet
		// and the collapse-button class are used.
		if (!styleClasses.isEmpty()) {
			button.getStyleClass().addAll(styleClasses);
			if (isWpfTweak) {
				button.getStylesheets().add(stylesheetPath);
				button.getStyleClass().add(buttonStyleClass);
			}
		} else {
			// Otherwise, use a default path
			button.getStylesheets().add(stylesheetPath);
			button.getStyleClass().add(buttonStyleClass);
		}


		SizeD buttonSize = getButtonSize();
		// Setting both the maximum and preferred size before autosize makes the button take
		// exactly the style's button size, e.g. 12x12, and its layout bounds report that size.
		button.setMaxSize(buttonSize.getWidth(), buttonSize.getHeight());
		button.setPrefSize(buttonSize.getWidth(), buttonSize.getHeight());
		button.autosize();

		// Assumed expanded unless a folded graph is found that contains the node, so the button
		// then shows a minus sign.
		boolean expanded = true;

		CanvasControl control = null;
		if (context instanceof IRenderContext) {
			control = context.getCanvas();
			if (isWpfTweak) {
				control = Lookups.get(CanvasControl.class, context);
			}
		} else {
			control = Lookups.get(CanvasControl.class, context);
		}

		if(control != null) {
			IGraph graph = control.lookup(IGraph.class);
			if (graph != null) {
				IFoldedGraph foldedGraph = graph.lookup(IFoldedGraph.class);
				if (foldedGraph != null) {
					// isExpanded is only asked for nodes that belong to the folded graph's view
					// graph.
					if (foldedGraph.getGraph().contains(item)) {
						expanded = foldedGraph.isExpanded(item);
					}
				}
			}
		}

		// Only the graphic is shown, so the button's look comes from the plus or minus lines and
		// the stylesheet.
		button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		button.setGraphic(createButtonGraphic());
		updateButtonState(button, expanded);

		return button;
	}

	/**
	 * Gets the {@link ILabelModelParameter} instance to be used for positioning the collapse button.
	 */
	protected ILabelModelParameter getButtonLocationParameter() {
		return style.getButtonLocationParameter();
	}

	/**
	 * Provides insets that combine the decorator's insets with those of the wrapped style and a
	 * selection indicator installer; other lookups are handled by the base class.
	 */
	@Override
	public <TLookup> TLookup lookup(Class<TLookup> type) {
		// The result combines the decorator's insets with those of the wrapped style, taking the
		// larger value on each side. For example, decorator insets (5, 18, 5, 5) and wrapped
		// insets (10, 10, 10, 10) give (10, 18, 10, 10).
		if (type == IInsetsProvider.class) {
			INodeStyle wrapped = getWrappedStyle();
			Object wrappedResult = wrapped.getRenderer().getContext(item, wrapped).lookup(type);
			IInsetsProvider<INode> provider = wrappedResult instanceof IInsetsProvider
					? (IInsetsProvider<INode>) wrappedResult
					: null;
			return (TLookup)new MaxInsetsProvider(style, provider);
		}
		if (type == ISelectionIndicatorInstaller.class) {
			// When createSelectionInstaller returns null, the request falls through to the base
			// class lookup.
			ISelectionIndicatorInstaller selectionInstaller = createSelectionInstaller();
			if (selectionInstaller != null) {
				return (TLookup)selectionInstaller;
			}
		}
		return super.lookup(type);
	}

	/**
	 * Delegates the updating of the visualization to the wrapped renderer and updates the state of
	 * the collapse button.
	 */
	@Override
	public Node updateVisual(IRenderContext context, Node oldVisual) {
		boolean isWpfTweak = AbstractStyleRenderer.enabled;
		// Any old visual that is not a CanvasContainer is discarded and rebuilt through
		// createVisual.
		CanvasContainer canvasContainer = oldVisual instanceof CanvasContainer ? (CanvasContainer)oldVisual : null;

		if (canvasContainer != null) {
			// Relies on createVisual having put the button at index 1.
			Button button = (Button)canvasContainer.getNullableChildren().get(1);

			if (context.getCanvas() != null) {
				IGraph graph = context.getCanvas().lookup(IGraph.class);
				if (graph != null) {
					IFoldedGraph foldedGraph = graph.lookup(IFoldedGraph.class);
					// Without a folded graph containing the node, the button keeps its previous
					// plus or minus state.
					if (foldedGraph != null && foldedGraph.getGraph().contains(item)) {
						updateButtonState(button, foldedGraph.isExpanded(item));
					}
				}
			}

			// Updates the style class according to the supplied class names.
			List<String> classNames = getStyleClasses();
			ObservableList<String> styleClasses = button.getStyleClass();
			ObservableList<String> stylesheets = button.getStylesheets();
			if (!classNames.isEmpty()) {
				// Only missing class names are added, so repeated updates do not pile up duplicate
				// entries.
				for (String className : classNames) {
					if (!styleClasses.contains(className)) {
						styleClasses.add(className);
					}
				}
			} else {
				// Otherwise, use a default path
				if (!stylesheets.contains(stylesheetPath)) {
					stylesheets.add(stylesheetPath);
				}
				if (!styleClasses.contains(buttonStyleClass)) {
					styleClasses.add(buttonStyleClass);
				}
			}
			// refresh the layout of the button label
			buttonLabel.setLabelModelParameter(style.getButtonLocationParameter());
			// Here the button's current width and height are used, not the configured size, so
			// the label matches what is on screen.
			buttonLabel.setPreferredSize(new SizeD(button.getWidth(), button.getHeight()));
			((Rectangle) ((SimpleNode) buttonLabel.getOwner()).getLayout()).set(getLayout());

			// The button is arranged again on every update, because the node layout or location
			// parameter may have changed since the visual was created.
			BendHandle.arrangeNode(button, buttonLabel.getLayout(), true);
			INodeStyle wrappedStyle = getWrappedStyle();
			IVisualCreator visualCreator = wrappedStyle != null
					? wrappedStyle.getRenderer().getVisualCreator(item, wrappedStyle)
					: null;
			if (visualCreator != null) {
				Node oldWrappedVisual = canvasContainer.getNullableChildren().get(0);
				Node newWrappedVisual = visualCreator.updateVisual(context, oldWrappedVisual);
				// The child is replaced only when the wrapped renderer returned a different node;
				// an updated node stays in place.
				if (newWrappedVisual != oldWrappedVisual) {
					canvasContainer.getNullableChildren().set(0, newWrappedVisual);
				}
				return canvasContainer;
			}
			canvasContainer.getNullableChildren().set(0, null);
			return canvasContainer;
		} else {
			return createVisual(context);
		}
	}

	/**
	 * Creates a rectangular {@link ISelectionIndicatorInstaller selection indicator}
	 * for the node's layout with fill property clearing enabled.
	 */
	protected ISelectionIndicatorInstaller createSelectionInstaller() {
		// The indicator follows the node's layout, and fill property clearing is enabled on it.
		RectangularSelectionIndicatorInstaller installer = new RectangularSelectionIndicatorInstaller(item.getLayout());
		installer.setFillPropertyClearingEnabled(true);
		return installer;
	}

	/**
	 * Performs the hit-test for the wrapped style.
	 */
	@Override
	public boolean isHit(PointD p, ICanvasContext context) {
		INodeStyle wrappedStyle = getWrappedStyle();
		// Only the wrapped style is tested, so a point on the button but outside the wrapped shape
		// is not a hit on the node.
		IHitTestable hitTestable = wrappedStyle.getRenderer().getHitTestable(item, wrappedStyle);
		if (hitTestable != null && hitTestable.isHit(p, context)) {
			return true;
		}

		return false;
	}

	/**
	 * Performs the marquee test for the wrapped style.
	 */
	@Override
	public boolean isInBox(RectD rectangle, ICanvasContext context) {
		INodeStyle wrappedStyle = getWrappedStyle();
		// Only the wrapped style's marquee test counts; the button is not considered.
		return wrappedStyle.getRenderer().getMarqueeTestable(item, wrappedStyle).isInBox(rectangle, context);
	}

	/**
	 * Determines whether the point is within the shape of the wrapped style. Note that this isn't
	 * enough for hit tests; a hit might occur near enough to the outline.
	 * For a hit test, see {@link #isHit(PointD, ICanvasContext)}.
	 */
	@Override
	public boolean isInside(PointD p) {
		INodeStyle wrappedStyle = getWrappedStyle();
		return wrappedStyle.getRenderer().getShapeGeometry(item, wrappedStyle).isInside(p);
	}

	/**
	 * Gets the outline of this style.
	 *
	 * @return an instance representing the outlines of this style.
	 */
	@Override
	public GeneralPath getOutline() {
		INodeStyle wrappedStyle = getWrappedStyle();
		return wrappedStyle.getRenderer().getShapeGeometry(item, wrappedStyle).getOutline();
	}

	/**
	 * Gets the bounds of the visual representation.
	 *
	 * @param context The context for which the bounds have to be calculated.
	 *
	 * @return the bounds of the visual representation.
	 */
	@Override
	public RectD getBounds(ICanvasContext context) {
		INodeStyle wrappedStyle = getWrappedStyle();
		// The button label is laid out with the configured button size rather than the rendered
		// one. Its bounds are united with the wrapped bounds, so a button outside the node's shape
		// still lies within the reported bounds.
		RectD bounds = wrappedStyle.getRenderer().getBoundsProvider(item, wrappedStyle).getBounds(context);
		buttonLabel.setLabelModelParameter(getButtonLocationParameter());
		buttonLabel.setPreferredSize(getButtonSize());
		((Rectangle) ((SimpleNode) buttonLabel.getOwner()).getLayout()).set(getLayout());
		return RectD.add(OrientedRectangleExtensions.getBounds(buttonLabel.getLayout()), bounds);
	}

	/**
	 * Delegates the visibility test to the wrapped style, passing a copy of the rectangle,
	 * and additionally checks the bounds that include the button.
	 */
	@Override
	public boolean isVisible(RectD rectangle, ICanvasContext context) {
		INodeStyle wrappedStyle = getWrappedStyle();

		// The wrapped test gets a clone of the rectangle, so the wrapped style cannot change the
		// caller's rectangle. If it reports invisible, the bounds including the button are
		// checked; that call also lays out buttonLabel again.
		return wrappedStyle.getRenderer()
				.getVisibilityTest(item, wrappedStyle).isVisible(rectangle.clone(), context)
				|| rectangle.intersects(getBounds(context));
	}

	/**
	 * Determines the intersection between the item's bounds and a line
	 * specified by two {@link com.syvoto.yfiles.geometry.PointD} instances.
	 *
	 * @param p0 One end of the segment to check.
	 * @param p1 One end of the segment to check.
	 *
	 * @return a {@link PointD} instance representing the intersection point.
	 */
	@Override
	public PointD getIntersection(PointD p0, PointD p1) {
		INodeStyle wrappedStyle = getWrappedStyle();
		return wrappedStyle.getRenderer().getShapeGeometry(item, wrappedStyle).getIntersection(p0, p1);
	}

	/**
	 * Convenience method for returning the wrapped style.
	 */
	protected INodeStyle getWrappedStyle() {
		return style.getWrapped();
	}

	/**
	 * Builds a plus sign, with strokes inset 2.5 from the edges. For 12x12 these run from (2.5, 6)
	 * to (9.5, 6) and from (6, 2.5) to (6, 9.5). A transparent, mouse-transparent rectangle makes
	 * the group span the full button size without catching clicks.
	 */
	private Node createButtonGraphic() {
		SizeD buttonSize = getButtonSize();
		double height = buttonSize.getHeight();
		double width = buttonSize.getWidth();

		Group g = new Group();

		Line rl = new Line(2.5, height * 0.5, width - 2.5, height * 0.5);
		Line cl = new Line(width * 0.5, 2.5, width * 0.5, height - 2.5);
		javafx.scene.shape.Rectangle ra = new javafx.scene.shape.Rectangle(width, height);
		ra.setFill(Color.TRANSPARENT);
		ra.setMouseTransparent(true);
		// updateButtonState depends on this order, because it reads the vertical line as child 1.
		g.getChildren().addAll(rl, cl, ra);

		return g;
	}

	private void updateButtonState(Button button, boolean expanded) {
		boolean isWpfTweak = AbstractStyleRenderer.enabled;

		// Black shows the vertical stroke, so a collapsed node shows a plus; a transparent stroke
		// leaves a minus for an expanded node.
		Color lineColor = Color.BLACK;
		if (expanded) {
			lineColor = Color.TRANSPARENT;
		}

		((Line) ((Group) button.getGraphic()).getChildren().get(1)).setStroke(lineColor);
	}

	/**
	 * The default stylesheet and style class, used when the style supplies no class names.
	 */
	private static final String stylesheetPath = "com/syvoto/yfiles/drawing/CollapseButton.css";
	private static final String buttonStyleClass = "collapse-button";
	private List<String> getStyleClasses() {
		return style.getStyleClass();
	}

	protected SizeD getButtonSize() {
		return style.getButtonSize();
	}

	/**
	 * Wraps the decorator and an optional wrapped insets provider, and produces insets that
	 * satisfy both.
	 */
	static class MaxInsetsProvider implements IInsetsProvider<INode> {
		private final ICollapsibleNodeStyleDecorator decorator;
		private final IInsetsProvider<INode> insetsProvider;

		public MaxInsetsProvider(ICollapsibleNodeStyleDecorator decorator, IInsetsProvider<INode> insetsProvider) {
			this.decorator = decorator;
			this.insetsProvider = insetsProvider;
		}

		@Override
		public final InsetsD getInsets(INode item) {
			// Always read from the decorator on each call, so changes to the style's insets take
			// effect without rebuilding the provider.
			InsetsD insets = decorator.getInsets();
			if (insetsProvider != null) {
				InsetsD wrappedInsets = insetsProvider.getInsets(item);
				// Takes the larger value on each side, so both the wrapped content and the button
				// area fit.
				return InsetsD.fromLTRB(
						Math.max(wrappedInsets.left, insets.left),
						Math.max(wrappedInsets.top, insets.top),
						Math.max(wrappedInsets.right, insets.right),
						Math.max(wrappedInsets.bottom, insets.bottom));
			} else {
				// Without a wrapped provider, a new InsetsD with the decorator's values is
				// returned.
				return InsetsD.fromLTRB(insets.left, insets.top, insets.right, insets.bottom);
			}
		}
	}
}
