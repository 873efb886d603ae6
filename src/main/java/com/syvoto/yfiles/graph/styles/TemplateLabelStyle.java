package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.PropertyChangedEventArgs;
import com.syvoto.yfiles.view.IRenderContext;

import java.net.URL;

/**
 * Specialized {@link ILabelStyle} whose visualization is created from a template.
 * If the created visual is a {@link LabelTemplate}, it is initialized with the current label and this style;
 * otherwise the canvas, the label and its {@link ILabel#getTag() tag value} are stored in the visual's properties.
 */
@Obfuscation(stripAfterObfuscation = false, applyToMembers = false, exclude = true)
public class TemplateLabelStyle extends AbstractTemplateStyle<ILabel> implements ILabelStyle {

  /**
   * The renderer is shared by every label that uses this style, and each getter on it overwrites
   * its current label and style before returning it.
   */
  private final TemplateLabelStyleRenderer renderer;
  private boolean autoFlipping = true;
  /**
   * Null means hit tests use only the label's oriented layout rectangle.
   */
  private GeneralPath normalizedOutline;

  /**
   * Instantiates a new <code>TemplateLabelStyle</code> with a new {@link TemplateLabelStyleRenderer}.
   */
  public TemplateLabelStyle() {
    this(new TemplateLabelStyleRenderer());
  }

  /**
   * @param styleRenderer The style renderer to use for this style.
   */
  public TemplateLabelStyle(TemplateLabelStyleRenderer styleRenderer) {
    renderer = styleRenderer;
  }

  /**
   * Instantiates a template style with the specified fully qualified resource key.
   * @param resourceKey The fully qualified resource key.
   */
  public TemplateLabelStyle(String resourceKey) {
    this(new TemplateLabelStyleRenderer());
    // This is set after the chained constructor so that the renderer already exists when the
    // resource key is assigned.
    FullyQualifiedContentResource = resourceKey;
  }

  /**
   * The outline defining the shape of the label, used for hit testing.
   * <p>
   * The outline will be scaled to the size of the label's layout.
   * </p>
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final GeneralPath getNormalizedOutline() {
    return normalizedOutline;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setNormalizedOutline(GeneralPath value) {
    // The comparison is by reference, so assigning an equal but distinct path still raises a
    // change notification.
    if (value != normalizedOutline) {
      normalizedOutline = value;
      onPropertyChanged(normalizedOutlineChangedArgs);
    }
  }

  /**
   * The notification objects are static because they carry only the property name and are shared
   * by all instances.
   */
  private static final PropertyChangedEventArgs normalizedOutlineChangedArgs
          = new PropertyChangedEventArgs("NormalizedOutline");

  /**
   * Indicates whether automatic flipping should be applied when arranging the visual at the label's layout.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isAutoFlippingEnabled() {
    return autoFlipping;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setAutoFlippingEnabled(boolean value) {
    // Only a real change raises a notification, so setting the same value again causes no redraw.
    if (autoFlipping != value) {
      autoFlipping = value;
      onPropertyChanged(autoFlipChangedArgs);
    }
  }

  private static final PropertyChangedEventArgs autoFlipChangedArgs = new PropertyChangedEventArgs("AutoFlip");

  /**
   * Gets the size that should be used for the given label.
   */
  public SizeD getPreferredSize(IRenderContext context, ILabel label){
    // The request goes through the renderer so that measuring uses the same template creation path
    // as rendering.
    return getRenderer().getPreferredSize(context, label, this);
  }

  /**
   * Returns the renderer used by this style.
   * @return The renderer of this style
   */
  @Override
  public final TemplateLabelStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Instantiates a template style with a URL identifying the template resource.
   * @param xamlUri The URL identifying the template resource.
   */
  public TemplateLabelStyle(URL xamlUri) {
    this(new TemplateLabelStyleRenderer());
    // This works like the resource key constructor, but takes a URL instead of a key.
    QualifiedContentResource = xamlUri;
  }
}
