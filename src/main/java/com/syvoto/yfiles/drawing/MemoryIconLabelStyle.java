package com.syvoto.yfiles.drawing;

import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.ContentProperty;
import com.syvoto.yfiles.system.ImageConverter;
import com.syvoto.yfiles.system.TextFormat;

import javafx.scene.image.Image;
import javafx.scene.paint.Paint;

/**
 * An out-of-the-box implementation of label style to show an icon together with a label.
 * <p>
 * Optionally, the icon can be flipped upside down.
 * </p>
 *
 * @see IIconLabelStyle
 */
@ContentProperty(value = "innerStyle")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class MemoryIconLabelStyle implements IIconLabelStyle, Cloneable {

  private final ILabelStyleRenderer renderer;
  private ILabelStyle innerStyle;
  private boolean autoFlipping = true;
  private Image icon;
  private SizeD iconSize = new SizeD();
  private ILabelModelParameter iconPlacement;
  private InsetsD innerStyleInsets = new InsetsD();


  /**
   * Creates a new instance with default initializations.
   * <p>
   * The instance has no icon, an empty icon size and places the icon west of the label.
   * Consider using the constructor that takes an image instead.
   * </p>
   *
   * @see #MemoryIconLabelStyle(Image, SizeD, ILabelModelParameter)
   * @see ExteriorLabelModel#WEST
   */
  public MemoryIconLabelStyle() {
    // A null icon is accepted here; only the renderer, placement and inner style are checked for
    // null below.
    this(null, SizeD.getEmpty(), ExteriorLabelModel.WEST);
  }

  /**
   * Creates a new instance using the given icon.
   * @param icon The icon the style will display.
   * @param iconSize The size of the icon.
   * @param iconPlacement The placement of the icon relative to the label.
   */
  public MemoryIconLabelStyle(Image icon, SizeD iconSize, ILabelModelParameter iconPlacement) {
    // Each instance gets its own renderer and a fresh inner style, so two styles built this way
    // share neither.
    this(new IconLabelStyleRenderer(), icon, iconSize, iconPlacement, new SimpleLabelStyle());
  }

  /**
   * Creates a new instance that uses the given configuration.
   * @param icon The icon to display.
   * @param iconSize The size of the icon, or an empty size to indicate that the actual size of the icon should be used.
   * @param iconPlacement The placement of the icon relative to the label.
   * @param textFormat The text format to use when displaying the label text.
   * @see ILabelModelParameter
   * @see #setIconSize(SizeD)
   * @see #setIconPlacement(ILabelModelParameter)
   */
  public MemoryIconLabelStyle(Image icon, SizeD iconSize, ILabelModelParameter iconPlacement, TextFormat textFormat) {
    this(new IconLabelStyleRenderer(), icon, iconSize, iconPlacement, new SimpleLabelStyle(textFormat));
  }

  /**
   * Creates a new instance that uses the given configuration.
   * @param icon The icon to display.
   * @param iconSize The size of the icon, or an empty size to indicate that the actual size of the icon should be used.
   * @param iconPlacement The placement of the icon relative to the label.
   * @param textFormat The text format to use when displaying the label text.
   * @param textFill The paint to use for the label text.
   * @see ILabelModelParameter
   * @see #setIconSize(SizeD)
   * @see #setIconPlacement(ILabelModelParameter)
   */
  public MemoryIconLabelStyle(
          Image icon,
          SizeD iconSize,
          ILabelModelParameter iconPlacement,
          TextFormat textFormat,
          Paint textFill) {
    this(new IconLabelStyleRenderer(), icon, iconSize, iconPlacement, new SimpleLabelStyle(textFormat, textFill));
  }

  /**
   * Creates a new instance that optionally shows an icon.
   * @param renderer The renderer to use.
   * @param icon The icon to display.
   * @param iconSize The size of the icon, or an empty size to indicate that the actual size of the icon should be used.
   * @param iconPlacement The placement of the icon relative to the label.
   * @param innerStyle The label style to render the contents of the label instance.
   * @see ILabelStyleRenderer
   * @see ILabelModelParameter
   * @see #setIconSize(SizeD)
   * @see #setIconPlacement(ILabelModelParameter)
   * @see #setInnerStyle(ILabelStyle)
   */
  public MemoryIconLabelStyle(
          ILabelStyleRenderer renderer,
          Image icon,
          SizeD iconSize,
          ILabelModelParameter iconPlacement,
          ILabelStyle innerStyle) {
    // These checks run before any field is set, so a failed construction leaves no
    // half-initialised instance behind.
    if (renderer == null) {
      throw new NullPointerException("renderer");
    }
    if (iconPlacement == null) {
      throw new NullPointerException("iconPlacement");
    }
    if (innerStyle == null) {
      throw new NullPointerException("innerStyle");
    }

    this.renderer = renderer;

    // The icon may be null; no icon is then drawn, but the style still delegates to the inner
    // style.
    this.icon = icon;
    this.iconPlacement = iconPlacement;
    this.innerStyle = innerStyle;

    // The size is cloned so later changes to the caller's SizeD do not alter this style; a null
    // iconSize throws here after the other checks have passed.
    this.iconSize = iconSize.clone();
  }

  @Override
  @TypeConverter(ImageConverter.class)
  public final Image getIcon() {
    return this.icon;
  }

  /**
   * Sets the icon to display.
   */
  public final void setIcon(Image value) {
    this.icon = value;
  }

  /**
   * Gets the size of the icon to be displayed.
   * @return the size of the icon to be displayed.
   */
  @Override
  public final SizeD getIconSize() {
    // A copy is returned so callers cannot change the stored size without going through the
    // setter.
    return this.iconSize.clone();
  }

  /**
   * Sets the size of the icon to be displayed.
   */
  public final void setIconSize(SizeD value) {
    // The value is copied on the way in as well; a null value throws from the clone call rather
    // than being stored.
    this.iconSize = value.clone();
  }

  /**
   * Gets the placement for the icon.
   * <p>
   * Controls how the icon gets positioned relative to the label.
   * </p>
   * @return The placement for the icon.
   * @see IIconLabelStyle#getIconPlacement()
   */
  @Override
  public final ILabelModelParameter getIconPlacement() {
    return this.iconPlacement;
  }

  /**
   * Sets the placement for the icon.
   */
  public final void setIconPlacement(ILabelModelParameter value) {
    // Placement must never be null because the constructor already rejects null and the renderer
    // relies on it.
    if (value == null) throw new NullPointerException();
    this.iconPlacement = value;
  }

  /**
   * Gets the label style that is used to render the label contents.
   *
   * @return The style to be used for rendering the label contents.
   */
  @Override
  public final ILabelStyle getInnerStyle() {
    return innerStyle;
  }

  /**
   * Sets the label style that is used to render the label contents.
   */
  public final void setInnerStyle(ILabelStyle value) {
    if (value == null) {
      // Unlike the placement setter, a null inner style is reported as an illegal argument rather
      // than a NullPointerException.
      throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
    }
    this.innerStyle = value;
  }

  /**
   * Gets the insets to use for the label contents when rendering the label.
   *
   * @see IIconLabelStyle#getInnerStyleInsets()
   */
  @Override
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final InsetsD getInnerStyleInsets() {
    // Insets are copied in both directions, like the icon size, so the stored insets change only
    // through the setter.
    return this.innerStyleInsets.clone();
  }

  /**
   * Sets the insets to use for the label contents when rendering the label.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final void setInnerStyleInsets(InsetsD value) {
    // A null value throws from the clone call, so the insets never become null.
    this.innerStyleInsets = value.clone();
  }

  /**
   * Returns the renderer responsible for actually rendering the label.
   */
  @Override
  public final ILabelStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Gets whether the icon of the label will be flipped upside down.
   * <p>
   * The automatic flipping property is set per default to <code>true</code>.
   * </p>
   *
   * @return <code>true</code>, if the icon of the label will be flipped upside down;
   * <code>false</code>, otherwise.
   */
  @Override
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "AutoFlip")
  public final boolean isAutoFlipping() {
    return autoFlipping;
  }

  /**
   * Sets whether the icon of the label will be flipped upside down.
   *
   * @see #isAutoFlipping()
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setAutoFlipping(boolean value) {
    this.autoFlipping = value;
  }

  /**
   * Installs this style's renderer into the given context.
   *
   * @param context the context to install this style into
   * @param label the label this style is attached to
   * @see #getRenderer()
   */
  @Override
  public void install(IInstallerContext context, ILabel label) {
    if (renderer instanceof AbstractStyleRenderer) {
      ((AbstractStyleRenderer) renderer).install(context, (IModelItem) label);
    } else {
      // Any other renderer is reached through the label's style by the shared label descriptor.
      context.addInstalled(context.getCanvas().add(label, LabelStyleDescriptor.INSTANCE, context.getCanvasObjectGroup()));
    }
  }

  /**
   * The copy is shallow: the renderer, inner style, icon and placement are shared with the
   * original, while the size and insets fields point at the same objects until a setter replaces
   * them.
   */
  @Override
  public final MemoryIconLabelStyle clone() {
    try {
      // The class implements Cloneable, so this branch is not expected to be reached.
      return (MemoryIconLabelStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

}
