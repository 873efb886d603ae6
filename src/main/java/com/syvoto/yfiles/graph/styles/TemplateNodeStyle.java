package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.PropertyChangedEventArgs;
import com.syvoto.yfiles.view.IRenderContext;

import java.net.URL;

/**
 * Specialized {@link INodeStyle} whose visualization is created from a template.
 * Rendering is delegated to a {@link TemplateNodeStyleRenderer}.
 */
@Obfuscation(stripAfterObfuscation = false, applyToMembers = false, exclude = true)
public class TemplateNodeStyle extends AbstractTemplateStyle<INode> implements INodeStyle {

  /**
   * The renderer is fixed at construction, so all nodes using this style share one renderer
   * instance.
   */
  private final TemplateNodeStyleRenderer renderer;

  /**
   * Instantiates a template style that uses the given renderer.
   * @param styleRenderer The style renderer to use for this style.
   */
  public TemplateNodeStyle(TemplateNodeStyleRenderer styleRenderer) {
    renderer = styleRenderer;
  }

  /**
   * Instantiates a new <code>TemplateNodeStyle</code> with a new {@link TemplateNodeStyleRenderer}.
   */
  public TemplateNodeStyle() {
    this(new TemplateNodeStyleRenderer());
  }

  /**
   * Instantiates a template style with the specified fully qualified resource key.
   * @param resourceKey The fully qualified resource key.
   */
  public TemplateNodeStyle(String resourceKey) {
    this(new TemplateNodeStyleRenderer());
    FullyQualifiedContentResource = resourceKey;
  }

  /**
   * The default is 5 on every side, which matches the DefaultValue annotation string so
   * serialization can omit it.
   */
  private InsetsD insets = new InsetsD(5);

  /**
   * Gets the insets of this style.
   * <p>
   * The default value is <code>5</code> for all insets.
   * </p>
   */
  @DefaultValue(stringValue = "5", classValue = InsetsD.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final InsetsD getInsets() {
    return insets;
  }

  @DefaultValue(stringValue = "5", classValue = InsetsD.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setInsets(InsetsD value) {
    // Insets are compared by value, so setting equal insets raises no notification.
    if (InsetsD.notEquals(insets, value)) {
      insets = value;
      onPropertyChanged(insetsChangedArgs);
    }
  }

  private static final PropertyChangedEventArgs insetsChangedArgs = new PropertyChangedEventArgs("Insets");

  /**
   * An empty size is the default, which matches the "Empty" DefaultValue used for serialization.
   */
  private SizeD minimumSize = SizeD.EMPTY;

  /**
   * Gets the minimum size of this style.
   */
  @DefaultValue(stringValue = "Empty", classValue = SizeD.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final SizeD getMinimumSize() {
    return minimumSize;
  }

  @DefaultValue(stringValue = "Empty", classValue = SizeD.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setMinimumSize(SizeD value) {
    // The minimum size is compared by value; only a real change fires MinimumSize.
    if (SizeD.notEquals(minimumSize, value)) {
      minimumSize = value;
      onPropertyChanged(minimumSizeChangedArgs);
    }
  }

  private static final PropertyChangedEventArgs minimumSizeChangedArgs = new PropertyChangedEventArgs("MinimumSize");


  /**
   * Null means the node is treated with its plain layout shape and has no custom outline.
   */
  private GeneralPath normalizedOutline;

  /**
   * The outline defining the shape of the node.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final GeneralPath getNormalizedOutline() {
    return normalizedOutline;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setNormalizedOutline(GeneralPath value) {
    // The comparison is by reference, the same as in the label style's outline setter.
    if (value != normalizedOutline) {
      normalizedOutline = value;
      onPropertyChanged(normalizedOutlineChangedArgs);
    }
  }

  private static final PropertyChangedEventArgs normalizedOutlineChangedArgs
          = new PropertyChangedEventArgs("NormalizedOutline");

  /**
   * Gets the size that should be used for the given node.
   */
  public SizeD getPreferredSize(IRenderContext context, INode node){
    // Measuring is delegated to the renderer, which creates the template control for the given
    // node.
    return getRenderer().getPreferredSize(context, node, this);
  }

  /**
   * Returns the renderer instance.
   * @return The renderer of this style
   */
  @Override
  public final TemplateNodeStyleRenderer getRenderer(){
    return renderer;
  }

  /**
   * Instantiates a template style with a URL identifying the template resource.
   * @param xamlUri The URL identifying the template resource.
   */
  public TemplateNodeStyle(URL xamlUri) {
    this(new TemplateNodeStyleRenderer());
    // The URL is set after the chained constructor has created the default renderer.
    QualifiedContentResource = xamlUri;
  }
}
