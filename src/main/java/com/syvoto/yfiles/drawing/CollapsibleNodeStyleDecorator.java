/*
 * Holds the settings for a node style that wraps another INodeStyle and adds a collapse button.
 * These are the wrapped style, the button location parameter, the insets, the style class names
 * and a fixed 12x12 button size. All drawing is delegated to one
 * CollapsibleNodeStyleDecoratorRenderer per instance, which reads these properties back through
 * ICollapsibleNodeStyleDecorator. The constructor first sets the wrapped style, then derives the
 * top inset from the button size, then builds the renderer and a north-west interior location.
 * clone is shallow, so copies share the renderer, the wrapped style, the insets object and the
 * style class list.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.FrameworkDefaultValueConverterHolder;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.ContentProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Node style decorator that adds a collapse button to another style.
 * For achieving collapse/expand functionality, using an IFoldedGraph is needed.
 * <p>
 *   The button expands or collapses the node when pressed. Its appearance is defined by
 *   the style classes returned by {@link #getStyleClass() style class}; if there are none,
 *   the stylesheet <i>com/syvoto/yfiles/drawing/CollapseButton.css</i> with the style class
 *   <i>collapse-button</i> is used.
 * </p>
 * <p>
 * <strong>Writing Style Tags</strong>
 * </p>
 * This style is {@link ContentProperty} annotated with a "Wrapped"
 * <strong>Tag</strong>.
 * <p>
 * That means the <strong>Tag</strong> can be omitted in the
 * {@link INode node's} <strong>Style</strong> representation if it only contains the content of the &apos;Wrapped&apos;
 * child node.
 * </p>
 */
@ContentProperty("Wrapped")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class CollapsibleNodeStyleDecorator implements ICollapsibleNodeStyleDecorator, Cloneable {

	/**
	 * Created once in the constructor; because clone is shallow, all copies of a style use this
	 * same renderer instance.
	 */
	private final CollapsibleNodeStyleDecoratorRenderer renderer;
	private INodeStyle wrappedStyle;

	/**
	 * Never null after construction, because the setter rejects null.
	 */
	private ILabelModelParameter buttonLocation;

	/**
	 * Gets the current {@link ILabelModelParameter} instance to be used for positioning the collapse button.
	 * @return The current parameter that determines the position
	 */
	@Override
	@DefaultValue(
			stringValue = "yWorks.yFiles.UI.LabelModels.InteriorLabelModel.NorthWest",
			classValue = FrameworkDefaultValueConverterHolder.class)
	public final ILabelModelParameter getButtonLocationParameter() {
		return buttonLocation;
	}

	@DefaultValue(
			stringValue = "yWorks.yFiles.UI.LabelModels.InteriorLabelModel.NorthWest",
			classValue = FrameworkDefaultValueConverterHolder.class)
	public final void setButtonLocationParameter(ILabelModelParameter value) {
		// Rejecting null keeps the renderer from reading a missing location when it lays out the
		// button.
		if (value == null) throw new NullPointerException();
		buttonLocation = value;
	}

	private InsetsD buttonInsets;

	/**
	 * Gets the inner Insets of the node; the renderer uses the larger of these and the
	 * Insets of the wrapped style.
	 */
	@Override
	@DefaultValue(stringValue = "5, 20, 5, 5", classValue = InsetsD.class)
	public final InsetsD getInsets() {
		// Hands out the result of clone() instead of the stored instance, and the setter stores a
		// clone as well, so callers work on their own objects.
		return buttonInsets.clone();
	}

	@DefaultValue(stringValue = "5, 20, 5, 5", classValue = InsetsD.class)
	public final void setInsets(InsetsD value) {
		buttonInsets = value.clone();
	}

	/**
	 * Initializes a new instance of this class that wraps a ShapeNodeStyle.
	 */
	public CollapsibleNodeStyleDecorator() {
		this(new ShapeNodeStyle());
	}

	/**
	 * Initializes a new instance of this class that wraps the given style.
	 *
	 * @param wrapped The style to wrap.
	 */
	public CollapsibleNodeStyleDecorator(INodeStyle wrapped) {
		setWrapped(wrapped);

		// The top inset leaves room for the button: with the 12x12 size it is 8 + 12 = 20, and the
		// other sides are 5.
		buttonInsets = InsetsD.fromLTRB(5, 8 + getButtonSize().getHeight(), 5, 5);

		renderer = new CollapsibleNodeStyleDecoratorRenderer();

		InteriorLabelModel model = new InteriorLabelModel();
		// Insets of 1 on the location model keep the button one unit inside the node's bounds.
		model.setInsets(new InsetsD(1, 1, 1, 1));
		// The north-west position places the button in the node's top-left corner unless the
		// setter replaces it.
		buttonLocation = new InteriorLabelModel.InteriorLabelParameter(model, InteriorLabelModel.Position.NORTH_WEST);
	}

	/**
	 * Installs the renderer associated with this style on the given node.
	 *
	 * @param installerContext The context for the installation.
	 * @param item The item this style decorates.
	 */
	@Override
	public final void install(IInstallerContext installerContext, INode item) {
		renderer.install(installerContext, item);
	}

	/**
	 * Creates a copy of this instance.
	 */
	@Override
	public final CollapsibleNodeStyleDecorator clone() {
		try {
			// Object.clone copies field references only, so the clone shares the renderer, the
			// wrapped style, the insets object and the styleClassNames list.
			CollapsibleNodeStyleDecorator that = (CollapsibleNodeStyleDecorator)super.clone();
			return that;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
		}
	}

	/**
	 * Returns the renderer of this style.
	 */
	@Override
	public final INodeStyleRenderer getRenderer() {
		return renderer;
	}

	/**
	 * Gets the decorated {@link com.syvoto.yfiles.drawing.INodeStyle} instance.
	 * @return The wrapped {@link com.syvoto.yfiles.drawing.INodeStyle} instance
	 */
	@Override
	public final INodeStyle getWrapped() {
		return wrappedStyle;
	}

	/**
	 * Sets the decorated instance.
	 * @param value The new value
	 */
	public final void setWrapped(INodeStyle value) {
		// Null is rejected, so the renderer can call getWrapped without a null check.
		if (value == null) throw new NullPointerException();
		wrappedStyle = value;
	}

	/**
	 * The live list is handed out by getStyleClass, so callers change the button's style classes
	 * by mutating it; when it is empty, the renderer falls back to the default stylesheet and
	 * class.
	 */
	private List<String> styleClassNames = new ArrayList<String>();

	/**
	 * Gets the style classes that determine the appearance of the button.
	 * If the list is empty, the stylesheet
	 * <i>com/syvoto/yfiles/drawing/CollapseButton.css</i> with the style class
	 * <i>collapse-button</i> is used.
	 * @see ICollapsibleNodeStyleDecorator
	 * @see #getButtonSize()
	 * @return The styleClass
	 */
	@Override
	public List<String> getStyleClass() {
		return styleClassNames;
	}

	/**
	 * @return 12x12
	 */
	@Override
	public SizeD getButtonSize() {
		// A new SizeD is returned on every call; the constructor and the renderer both use this
		// size to compute the inset and to size the button.
		return new SizeD(12, 12);
	}
}
