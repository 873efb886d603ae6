/*
 * Holds the settings of a node style that wraps another style and adds a collapse and expand
 * button: the wrapped style, the button placement as a label model parameter, the insets and a
 * fixed button size. Drawing is left to the renderer given at construction. A default renderer is
 * created when none is passed, and the renderer cannot be replaced afterward.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.primitives.FrameworkDefaultValueConverterHolder;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * A node style decorator that provides a button for collapsing or expanding the node and
 * wraps another {@link INodeStyle style}.
 * This  node style decorator delegates the rendering to an instance of
 * {@link CollapsibleNodeStyleDecoratorRenderer}.
 */
@GraphML(contentProperty = "Wrapped")
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)
public class CollapsibleNodeStyleDecorator implements INodeStyle,Cloneable {
  private final CollapsibleNodeStyleDecoratorRenderer renderer;

  /**
   * Defaults to the north-west interior position. The setter rejects null, so this field is never
   * null.
   */
  private ILabelModelParameter buttonPlacement = InteriorLabelModel.NORTH_WEST;

  /**
   * Gets the location of the collapse/expand button in the current node layout.
   * This property returns an instance of a {@link ILabelModelParameter} that is used to represent the
   * location of the collapse/expand button for the current node layout.
   */
  @DefaultValue(stringValue="InteriorLabelModel.NorthWest", classValue= FrameworkDefaultValueConverterHolder.class)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final ILabelModelParameter getButtonPlacement() {
    return buttonPlacement;
  }

  /**
   * Sets the location of the collapse/expand button in the current node layout.
   * This property has to be set to an instance of a {@link ILabelModelParameter} that will be used to represent the
   * location of the collapse/expand button for the current node layout.
   */
  @DefaultValue(stringValue="InteriorLabelModel.NorthWest", classValue= FrameworkDefaultValueConverterHolder.class)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setButtonPlacement(ILabelModelParameter value) {
    if (value == null) {
        throw ExceptionHelper.createArgumentNullException();
    }
    buttonPlacement = value;
  }

  /**
   * Left, top, right and bottom are 5, 16, 5 and 5, in the same order as the annotated default
   * string. The top inset is larger than the other three.
   */
  private InsetsD insets = InsetsD.fromLTRB(5, 16, 5, 5);

  /**
   * Gets the insets of this style.
   */
  @DefaultValue(stringValue="5, 16, 5, 5", classValue=InsetsD.class)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final InsetsD getInsets() {
    return insets;
  }

  /**
   * Sets the insets of this style.
   */
  @DefaultValue(stringValue="5, 16, 5, 5", classValue=InsetsD.class)
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setInsets(InsetsD value) {
    insets = value;
  }

  public CollapsibleNodeStyleDecorator() {
    // The default wraps a new ShapeNodeStyle and lets the main constructor create the renderer.
    this(new ShapeNodeStyle(), (CollapsibleNodeStyleDecoratorRenderer)null);
  }

  public CollapsibleNodeStyleDecorator(INodeStyle wrapped) {
    this(wrapped, (CollapsibleNodeStyleDecoratorRenderer)null);
  }

  public CollapsibleNodeStyleDecorator(INodeStyle wrapped, CollapsibleNodeStyleDecoratorRenderer renderer) {
    // The wrapped style is checked here under its own parameter name, and setWrapped then repeats
    // the check.
    if (wrapped == null) {
        throw ExceptionHelper.createArgumentNullException("wrapped");
    }
    setWrapped(wrapped);
    // A null renderer is replaced by a new default one. The field is final, so this instance and
    // its clones keep that renderer for good.
    this.renderer = renderer != null ? renderer : new CollapsibleNodeStyleDecoratorRenderer();
  }

  @Override
  public final CollapsibleNodeStyleDecorator clone() {
    try {
      // Object.clone makes a shallow copy, so the clone shares the wrapped style, placement,
      // insets and renderer with this instance.
      return (CollapsibleNodeStyleDecorator) super.clone();
    } catch (CloneNotSupportedException e) {
        //cannot happen usually
        throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Gets the renderer of this style.
   */
  @Override
  public final CollapsibleNodeStyleDecoratorRenderer getRenderer() {
    return renderer;
  }

  private INodeStyle wrapped;

  /**
   * Gets the actual node style to which all calls are delegated to.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final INodeStyle getWrapped() {
    return wrapped;
  }

  /**
   * Sets the actual node style to which all calls are delegated to.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setWrapped(INodeStyle value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    } 
    wrapped = value;
  }
  
  /**
   * Gets the size of the button.
   * @return The fixed size of the button.
   */
  public SizeD getButtonSize()
  {
    // Returns a new 12 by 12 size on every call. The style's insets and placement do not affect
    // it.
    return new SizeD(12,12);
  }
}
