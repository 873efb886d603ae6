package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.PropertyChangedEventArgs;
import com.syvoto.yfiles.view.IRenderContext;

import java.net.URL;

/**
 * An <code>IPortStyle</code> implementation that uses a template to visualize a port.
 */
@Obfuscation(stripAfterObfuscation = false, applyToMembers = false, exclude = true)
public class TemplatePortStyle extends AbstractTemplateStyle<IPort> implements IPortStyle
{
  /**
   * Creates a new instance.
   */
  public TemplatePortStyle() {
    this(new TemplatePortStyleRenderer());
  }

  /**
   * Creates a new instance that uses the given renderer.
   * @param renderer The renderer to use.
   */
  public TemplatePortStyle(TemplatePortStyleRenderer renderer)
  {
    // This self-assignment leaves the URL unchanged; the resource constructors set name or URL
    // after chaining here.
    resourceUrl = resourceUrl;
    this.renderer = renderer;
  }

  /**
   * Initializes a new instance of {@link TemplatePortStyle} with the given template resource name.
   * @param resourceName The name of the port template resource.
   */
  public TemplatePortStyle(String resourceName) {
    this(new TemplatePortStyleRenderer());
    this.resourceName = resourceName;
  }

  /**
   * Initializes a new instance of {@link TemplatePortStyle} with the given template resource URL.
   * @param resourceUrl The URL of the port template resource.
   */
  public TemplatePortStyle(URL resourceUrl) {
    this(new TemplatePortStyleRenderer());
    this.resourceUrl = resourceUrl;
  }


  /**
   * Size that this style should render to.
   */
  private SizeD renderSize = new SizeD(5,5);
  /**
   * The default "5,5" must match the field initializer so serialization omits unchanged values.
   */
  @DefaultValue(stringValue = "5,5", classValue = SizeD.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final SizeD getRenderSize() {
    return renderSize;
  }

  @DefaultValue(stringValue = "5,5", classValue = SizeD.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setRenderSize(SizeD value) {
    // Change events fire only on a real value change, so listeners are not notified on redundant
    // sets.
    if(SizeD.notEquals(renderSize, value)) {
      renderSize = value;
      onPropertyChanged(renderSizeChangedArgs);
    }
  }

  private GeneralPath normalizedOutline;
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final GeneralPath getNormalizedOutline() {
    return normalizedOutline;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setNormalizedOutline(GeneralPath value) {
    // Outlines are compared by reference, so an equal but distinct path still raises a change
    // event.
    if(value != normalizedOutline) {
      normalizedOutline = value;
      onPropertyChanged(normalizedOutlineChangedArgs);
    }
  }

  private final TemplatePortStyleRenderer renderer;
  @Override
  public final TemplatePortStyleRenderer getRenderer()
  {
    return renderer;
  }

  /**
   * Calculate preferred port size.
   * @param context current render context
   * @param port port to render
   * @return preferred port size
   */
  public SizeD getPreferredSize(IRenderContext context, IPort port)
  {
    return getRenderer().getPreferredSize(context, port, this);
  }

  /**
   * The event args are shared statics, since their content never changes.
   */
  private static final PropertyChangedEventArgs normalizedOutlineChangedArgs = new PropertyChangedEventArgs("NormalizedOutline");
  private static final PropertyChangedEventArgs renderSizeChangedArgs = new PropertyChangedEventArgs("RenderSize");
}
