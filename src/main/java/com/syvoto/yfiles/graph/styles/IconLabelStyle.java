/*
 * Decorates a label by pairing a wrapped label style with an icon image, keeping the icon's size,
 * its placement relative to the label and the wrapped style's insets as plain settable state,
 * while the drawing itself is left to the renderer returned by getRenderer. The icon is never
 * assigned directly: setUrl loads it from a URL and stores both, so url and icon change together
 * and are null together. Every constructor funnels into the two-argument one, which loads the icon
 * first and then fixes the renderer for the life of the instance. clone makes a shallow copy that
 * shares renderer, wrapped style, image and placement with the original.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;

import java.net.URL;
import java.util.Objects;

import javafx.scene.image.Image;

/**
 * A decorator-like label style that renders some icon next to a label rendered by a wrapped style.
 * <p>
 * The icon is loaded from a URL as a JavaFX {@link Image}.
 * The placement of the icon is defined by an {@link ILabelModelParameter}.
 * </p>
 *
 * @see IconLabelStyle#setIconSize(SizeD)
 * @see IconLabelStyle#getIconSize()
 * @see IconLabelStyle#getIconPlacement()
 * @see IconLabelStyle#setIconPlacement(ILabelModelParameter)
 */
@GraphML(contentProperty = "Wrapped")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class IconLabelStyle
    implements ILabelStyle, Cloneable {

  private boolean autoFlippingEnabled = true;
  private Image icon;
  /**
   * Starts as SizeD.EMPTY and is stored as given by setIconSize, with no check on the value.
   */
  private SizeD iconSize = SizeD.EMPTY;
  /**
   * Defaults to ExteriorLabelModel.WEST, and since setIconPlacement rejects null, this field never
   * holds null.
   */
  private ILabelModelParameter iconPlacement = ExteriorLabelModel.WEST;
  private InsetsD wrappedInsets = new InsetsD();
  /**
   * Each instance creates its own DefaultLabelStyle here; setWrapped rejects null, so getWrapped
   * never returns null, though clones share whichever instance is held.
   */
  private ILabelStyle wrapped = new DefaultLabelStyle();
  /**
   * Written only by setUrl, which also replaces icon, keeping the two in step.
   */
  private URL url;

  /**
   * Final, so the renderer picked in the constructor cannot be swapped later, and clones keep a
   * reference to this same renderer object.
   */
  private final IconLabelStyleRenderer renderer;

  /**
   * Initializes a new instance of the {@link IconLabelStyle} class
   * without an icon and with a default {@link IconLabelStyleRenderer}.
   */
  public IconLabelStyle() {
    this(null, (IconLabelStyleRenderer)null);
  }

  /**
   * Initializes a new instance of the {@link IconLabelStyle} class
   * with a default {@link IconLabelStyleRenderer}
   * where the icon is specified by URL.
   *
   * @param iconUrl The URL to the icon to use.
   * @see IconLabelStyle#setUrl(java.net.URL)
   */
  public IconLabelStyle(URL iconUrl) {
    this(iconUrl, (IconLabelStyleRenderer)null);
  }

  /**
   * Initializes a new instance of the {@link IconLabelStyle} class
   * with a specific {@link IconLabelStyleRenderer}
   * and without an icon.
   *
   * @param renderer The renderer to use.
   */
  public IconLabelStyle(IconLabelStyleRenderer renderer) {
    this(null, renderer);
  }

  /**
   * Initializes a new instance of the {@link IconLabelStyle} class
   * with a specific URL and renderer.
   *
   * @param iconUrl  The URL to the icon.
   * @param renderer The renderer to use; if <code>null</code>, a default renderer is created.
   */
  public IconLabelStyle(URL iconUrl, IconLabelStyleRenderer renderer) {
    // Runs while url is still null, so a null iconUrl makes setUrl return early at its equality
    // check and icon stays null; a non-null URL loads the image here.
    setUrl(iconUrl);
    // A null renderer argument is replaced by a fresh default renderer, so getRenderer never
    // returns null.
    this.renderer = renderer != null ? renderer : new IconLabelStyleRenderer();
  }

  /**
   * Gets the icon as {@link Image} that is decorating the label or <code>null</code>.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Image getIcon() {
    return icon;
  }

  /**
   * Gets the size that is used for the icon.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final SizeD getIconSize() {
    return iconSize;
  }

  /**
   * Sets the size that is used for the icon.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setIconSize(SizeD value) {
    iconSize = value;
  }

  /**
   * Gets a positioning of the icon in regard to the label's layout.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final ILabelModelParameter getIconPlacement() {
    return iconPlacement;
  }

  /**
   * Sets a positioning of the icon in regard to the label's layout.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setIconPlacement(ILabelModelParameter value) {
    // Rejecting null here keeps getIconPlacement always returning a usable parameter for the
    // renderer.
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException();
    }
    iconPlacement = value;
  }

  /**
   * Gets ILabelStyle wrapped into this IconLabelStyle.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final ILabelStyle getWrapped() {
    return wrapped;
  }

  /**
   * Sets the style used internally for the decorated label style.
   *
   * @param value The internal label style. The default is {@link DefaultLabelStyle}.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setWrapped(ILabelStyle value) {
    // Null is refused with a named argument exception, so the default or a previously set style
    // stays in place.
    if(value == null) {
      throw ExceptionHelper.createArgumentNullException("value", "value cannot be null!");
    }
    wrapped = value;
  }

  /**
   * Gets the insets for all decorated/wrapped label styles.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final InsetsD getWrappedInsets() {
    return wrappedInsets;
  }

  /**
   * Sets the insets for all decorated/wrapped label styles.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  public final void setWrappedInsets(InsetsD value) {
    wrappedInsets = value;
  }

  @Override
  public final IconLabelStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Whether or not to allow automatic rotation/mirroring of this type of label.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isAutoFlippingEnabled() {
    return autoFlippingEnabled;
  }

  /**
   * Whether or not to allow automatic rotation/mirroring of this type of label.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setAutoFlippingEnabled(boolean value) {
    autoFlippingEnabled = value;
  }

  @Override
  public final IconLabelStyle clone() {
    try {
      // Object.clone copies fields one by one, so the clone shares url, icon, wrapped,
      // iconPlacement, wrappedInsets and renderer with this instance; changing a setter on either
      // afterwards does not affect the other, but mutating a shared object would.
      return (IconLabelStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      // can only occur if class does not implement Cloneable since the implementation calls super.clone()
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Gets the URL of the icon this style is using.
   * If this property is <code>null</code>,
   * {@link IconLabelStyle#getIcon()} is also <code>null</code>.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public URL getUrl() {
    return url;
  }

  /**
   * Sets the URL that is used to load the icon.
   * The icon is loaded as a new {@link Image} from the URL's external form.
   * If this property is <code>null</code>, {@link IconLabelStyle#getIcon()} is also <code>null</code>.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public void setUrl(URL value) {
    // Setting an equal URL again returns before a new Image is built, so the already loaded icon
    // is kept; for example, calling setUrl twice with equal URLs loads the image only once.
    if (Objects.equals(url, value)) {
      return;
    }
    url = value;
    // Clearing the URL also clears the icon; otherwise the URL's string form is passed to the
    // JavaFX Image constructor, which loads the picture from that location.
    icon = url == null ? null : new Image(url.toExternalForm());
  }
}
