package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.utils.Obfuscation;

import java.net.URL;

/**
 * Style implementation with {@link TemplateStripeStyleRenderer} for {@link IStripe}s.
 * @see TemplateStripeStyleRenderer TemplateStripeStyleRenderer for detailed documentation.
 * @see AbstractTemplateStyle AbstractTemplateStyle for type safety related information.
 */
@Obfuscation(stripAfterObfuscation = false, applyToMembers = false, exclude = true)
public class TemplateStripeStyle extends AbstractTemplateStyle<IStripe> implements IStripeStyle {

  /**
   * The renderer is fixed at construction and returned as is by getRenderer, so every constructor
   * must supply one.
   */
  private final TemplateStripeStyleRenderer renderer;

  /**
   * Creates a new instance initialized with the given renderer.
   * @see #getRenderer()
   */
  public TemplateStripeStyle(TemplateStripeStyleRenderer renderer) {
    templateUrl = templateUrl;
    this.renderer = renderer;
  }

  /**
   * Creates a new instance that uses the given template source.
   */
  public TemplateStripeStyle(String source){
    this(new TemplateStripeStyleRenderer());
    // The template source is assigned after the delegating call, which first creates a fresh
    // renderer for this style.
    templateUri = source;
  }

  /**
   * Creates a new instance.
   */
  public TemplateStripeStyle() {
    this(new TemplateStripeStyleRenderer());
  }

  /**
   * Access to internal renderer instance.
   */
  @Override
  public final TemplateStripeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Creates a new instance referencing the given resource as the template.
   * @param resourceName The URL referencing the template resource.
   */
  public TemplateStripeStyle(URL resourceName) {
    this(new TemplateStripeStyleRenderer());
    // The template URL is assigned after the delegating call, so this style gets its own new
    // renderer as well.
    templateUrl = resourceName;
  }


}
