/*
 * Creates highlight indicators for oriented rectangles in the same way as the focus installer, but
 * from its own resource entry and its own static cache. The template is loaded once, on the first
 * construction that finds a DataTemplate, and is then applied to every instance through the base
 * selection installer.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.ComponentResourceKey;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * Creates selection indicators for {@link IOrientedRectangle}s for highlighting items.
 * <p>
 * The indicator is controlled using a data template.
 * </p>
 * @see DataTemplate
 */
@Obfuscation(exclude = true, applyToMembers = false, stripAfterObfuscation = false)
public class OrientedRectangleHighlightIndicatorInstaller extends OrientedRectangleSelectionIndicatorInstaller {

  private static DataTemplate highlightIndicatorTemplate;

  /**
   * Creates an instance to produce highlight indicators for the given {@link IOrientedRectangle}.
   */
  public OrientedRectangleHighlightIndicatorInstaller(IOrientedRectangle rectangle) {
    super(rectangle);
    // The lookup repeats on every construction until a DataTemplate is found, because a failed
    // lookup leaves the cache null.
    if (highlightIndicatorTemplate == null) {
      Object temp = CanvasResources.getResources().get(
          new ResourceKey("OrientedRectangleHighlightIndicatorInstaller.Template"));
      // Any resource that is not a DataTemplate is stored as null rather than causing a cast
      // failure.
      highlightIndicatorTemplate = temp instanceof DataTemplate ? (DataTemplate) temp : null;
    }
    // Applied after the base constructor, so it overrides the template set there, even when it is
    // null.
    setRectangleTemplate(highlightIndicatorTemplate);
  }

  /**
   * Returned by getTemplateKey; it differs from the string key used to load the template in the
   * constructor.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final ResourceKey TEMPLATE_KEY = new ComponentResourceKey(
      OrientedRectangleHighlightIndicatorInstaller.class, "TemplateKey");

  /**
   * Returns the resource key of this installer's template.
   *
   * @return {@link OrientedRectangleHighlightIndicatorInstaller#TEMPLATE_KEY}
   */
  @Override
  protected ResourceKey getTemplateKey() {
    // Always returns this class's own key, so subclasses inherit it unless they override this
    // method.
    return TEMPLATE_KEY;
  }
}
