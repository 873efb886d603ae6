package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;

import javafx.scene.image.Image;

/**
 * An {@link ILabelStyle} implementation that can decorate another label style with an icon.
 */
@GraphML(contentProperty = "Wrapped")
@Obfuscation(exclude = true, applyToMembers = true, stripAfterObfuscation = false)
public class MemoryIconLabelStyle implements ILabelStyle, Cloneable {

  private final IconLabelStyleRenderer renderer;
  private ILabelStyle wrapped;
  private boolean autoFlip;
  private Image icon;
  private SizeD iconSize;
  private ILabelModelParameter iconPlacement;
  private InsetsD wrappedInsets;

  public MemoryIconLabelStyle() {
    this((Image)null);
  }

  public MemoryIconLabelStyle(Image icon) {
    this(icon, new IconLabelStyleRenderer());
  }

  public MemoryIconLabelStyle(Image icon, IconLabelStyleRenderer renderer) {
    // The defaults are a DefaultLabelStyle wrapper, auto-flipping on, an empty icon size,
    // placement to the west, and zero insets.
    this.wrapped = new DefaultLabelStyle();
    this.autoFlip = true;
    this.iconSize = SizeD.EMPTY;
    this.iconPlacement = ExteriorLabelModel.WEST;
    this.wrappedInsets = new InsetsD();
    // The defaults are assigned before the null check, but the exception discards the half-built
    // object anyway. The renderer can never be null afterwards.
    if (renderer == null) {
      throw new IllegalArgumentException("renderer may not be null");
    } else {
      this.renderer = renderer;
      this.icon = icon;
    }
  }

  /**
   * The icon that is painted by this style.
   */
  @GraphML(
          writeAsAttribute = XamlAttributeWritePolicy.NEVER
  )
  public final Image getIcon() {
    return this.icon;
  }

  /**
   * Sets value for {@link #getIcon()}.
   * @param value The value to set.
   */
  public final void setIcon(Image value) {
    this.icon = value;
  }

  /**
   * The size of the icon.
   */
  public final SizeD getIconSize() {
    return this.iconSize;
  }

  /**
   * Sets value for {@link #getIconSize()}.
   * @param value The value to set.
   */
  public final void setIconSize(SizeD value) {
    this.iconSize = value;
  }

  /**
   * The {@link ILabelModelParameter} used for positioning the icon.
   */
  public final ILabelModelParameter getIconPlacement() {
    return this.iconPlacement;
  }

  /**
   * Sets value for {@link #getIconPlacement()}.
   * @param value The value to set.
   */
  public final void setIconPlacement(ILabelModelParameter value) {
    // The placement may never be null. The icon, icon size and insets setters have no such check
    // and accept null.
    if (value == null) {
      throw new IllegalArgumentException("value may not be null");
    } else {
      this.iconPlacement = value;
    }
  }

  /**
   * The wrapped {@link ILabelStyle}.
   */
  public final ILabelStyle getWrapped() {
    return this.wrapped;
  }

  /**
   * Sets value for {@link #getWrapped()}.
   * @param value The value to set.
   */
  public final void setWrapped(ILabelStyle value) {
     // The wrapped style may never be null, so callers can always delegate to it.
     if (value == null) {
      throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
    } else {
      this.wrapped = value;
    }
  }

  /**
   * The insets used between the wrapped label and the icon.
   */
  @DefaultValue(
          stringValue = "0",
          classValue = InsetsD.class
  )
  public final InsetsD getWrappedInsets() {
    return this.wrappedInsets;
  }

  /**
   * Sets value for {@link #getWrappedInsets()}.
   * @param value The value to set.
   */
  @DefaultValue(
          stringValue = "0",
          classValue = InsetsD.class
  )
  public final void setWrappedInsets(InsetsD value) {
    this.wrappedInsets = value;
  }

  /**
   * Gets the renderer component associated with this style.
   * @return the renderer component.
   */
  @Override
  public final IconLabelStyleRenderer getRenderer() {
    return this.renderer;
  }

  /**
   * Specifies whether the style applies flipping of the label content automatically
   * for readability ordering, or not.
   */
  @DefaultValue(
          booleanValue = true,
          valueType = DefaultValue.ValueType.BOOLEAN_TYPE
  )
  public final boolean isAutoFlippingEnabled() {
    return this.autoFlip;
  }

  /**
   * Sets value for {@link #isAutoFlippingEnabled()}.
   * @param value The value to set.
   */
  @DefaultValue(
          booleanValue = true,
          valueType = DefaultValue.ValueType.BOOLEAN_TYPE
  )
  public final void setAutoFlippingEnabled(boolean value) {
    this.autoFlip = value;
  }

  @Override
  public final MemoryIconLabelStyle clone() {
    try {
      // The copy is shallow. The renderer, wrapped style, icon and placement are shared with the
      // original, so changing a shared mutable object affects both.
      return (MemoryIconLabelStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
