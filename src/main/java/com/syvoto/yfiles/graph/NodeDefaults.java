/*
 * Holds the values that newly created nodes start from: size, style, nested label and port
 * defaults, and whether the style object is shared or copied. The constructor fills every field,
 * giving a 30 by 30 size, a ShapeNodeStyle, labels at InteriorLabelModel.CENTER and ports at the
 * node-centre anchored parameter. The setters for style, labels and ports reject null, so those
 * getters never return null; size has no such check. getStyleInstance reads the sharing flag on
 * every call to decide between handing out the stored style and a clone of it.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.ShapeNodeStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Default implementation of {@link INodeDefaults} that provides the defaults for newly created {@link INode}s.
 */
@GraphML(name = "NodeDefaults")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class NodeDefaults implements INodeDefaults
{
  /**
   * Can become null, because setSize has no null check, unlike the other setters.
   */
  private SizeD size;
  private INodeStyle style;
  private ILabelDefaults labelDefaults;
  private IPortDefaults portDefaults;
  private boolean styleInstanceSharingEnabled;

  /**
   * Creates a new instance of {@link NodeDefaults} using the predefined
   * {@link #getLabelDefaults label defaults} and {@link #getStyle default style}.
   */
  public NodeDefaults() {
    size = new SizeD(30.0, 30.0);
    // Sharing is on by default, matching the DefaultValue of true on its accessors, so
    // getStyleInstance hands out this very ShapeNodeStyle until the flag is turned off.
    styleInstanceSharingEnabled = true;
    style = new ShapeNodeStyle();

    // initialize LabelDefaults
    LabelDefaults labelDefaults = new LabelDefaults();
    // The local variable shadows the field of the same name; it is configured first and then
    // stored through this.labelDefaults.
    labelDefaults.setLayoutParameter(InteriorLabelModel.CENTER);
    this.labelDefaults = labelDefaults;

    PortDefaults portdefaults = new PortDefaults();
    portdefaults.setLocationParameter(FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
    portDefaults = portdefaults;
  }


  /**
   * Gets the default size.
   * @see #setSize
   * @return The default size.
   */
  @Override
  @GraphML(name = "Size")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final SizeD getSize() {
    return size;
  }

  /**
   * Sets the default size.
   * @see #getSize
   * @param value The size.
   */
  @Override
  @GraphML(name = "Size")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setSize(final SizeD value) {
    size = value;
  }

  /**
   * Gets the label defaults.
   * @see #setLabelDefaults
   * @return The label defaults.
   */
  @Override
  @GraphML(name = "Labels")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final ILabelDefaults getLabelDefaults() {
    return labelDefaults;
  }

  /**
   * Sets the label defaults.
   * @see #getLabelDefaults
   * @param value The defaults.
   */
  @Override
  @GraphML(name = "Labels")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setLabelDefaults(final ILabelDefaults value) {
    // Null is rejected before the assignment, so the previous label defaults remain in place when
    // the exception is thrown.
    if ( value == null ) {
      throw ExceptionHelper.createArgumentNullException();
    }

    labelDefaults = value;
  }

  /**
   * Gets the port defaults.
   * @see #setPortDefaults
   * @return The port defaults.
   */
  @Override
  @GraphML(name = "Ports")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final IPortDefaults getPortDefaults() {
    return portDefaults;
  }

  /**
   * Sets the port defaults.
   * @see #getPortDefaults
   * @param value The defaults.
   */
  @Override
  @GraphML(name = "Ports")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPortDefaults(final IPortDefaults value) {
    // Same null rule as for label defaults, so getPortDefaults never returns null.
    if ( value == null ) {
      throw ExceptionHelper.createArgumentNullException();
    }

    portDefaults = value;
  }

  /**
   * Gets the default style.
   * @see #getStyleInstance
   * @return The style.
   */
  @Override
  @GraphML(name = "Style")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final INodeStyle getStyle() {
    return style;
  }

  /**
   * Sets the default style.
   * @see #getStyle
   * @param value The new style.
   */
  @Override
  @GraphML(name = "Style")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setStyle(final INodeStyle value) {
    // Rejecting null here is what lets getStyleInstance call clone on getStyle() without a null
    // check.
    if ( value == null ) {
      throw ExceptionHelper.createArgumentNullException();
    }

    style = value;
  }

  /**
   * Gets whether the default style is returned directly or whether copies are created.
   * If enabled ({@code true}), {@link #getStyleInstance()} returns the instance stored in {@link #getStyle()};
   * otherwise it returns a new copy.
   * @see #getStyle
   * @see #getStyleInstance
   * @see #setStyleInstanceSharingEnabled
   * @return Whether the style instances are shared.
   */
  @Override
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true) @GraphML(name = "ShareStyleInstance")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isStyleInstanceSharingEnabled() {
    return styleInstanceSharingEnabled;
  }

  /**
   * Sets whether the default style is returned directly or whether copies are created.
   * If enabled ({@code true}), {@link #getStyleInstance()} returns the instance stored in {@link #getStyle()};
   * otherwise it returns a new copy.
   * @see #getStyle
   * @see #getStyleInstance
   * @see #isStyleInstanceSharingEnabled
   * @param enabled Whether to enable style instance sharing.
   */
  @Override
  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true) @GraphML(name = "ShareStyleInstance")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setStyleInstanceSharingEnabled(final boolean enabled) {
    styleInstanceSharingEnabled = enabled;
  }

  /**
   * Returns the default style, respecting style instance sharing settings.
   * Returns either the defined style instance, or a clone, depending on whether style sharing is enabled.
   * @see #getStyle
   * @see #isStyleInstanceSharingEnabled
   * @return An {@link INodeStyle}.
   */
  @Override
  public INodeStyle getStyleInstance()
  {
    try {
      // With sharing on, every caller receives the same object, so a change made to it is visible
      // to every holder of that reference. With sharing off, each call returns a new clone of the
      // current style. Anything clone throws is caught as Throwable and passed on unchanged.
      return styleInstanceSharingEnabled ? getStyle() : (INodeStyle) getStyle().clone();
    } catch (Throwable throwable) {
      // throw rethrow(...) compiles because rethrow is declared to return RuntimeException, even
      // though it never returns normally.
      throw rethrow(throwable);
    }
  }

  // Rethrows the given throwable unchecked, so no checked exception has to be declared.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site and the cast is erased at runtime, so the
    // original throwable propagates with its own type and stack trace.
    throw (T) thrown;
  }
}
