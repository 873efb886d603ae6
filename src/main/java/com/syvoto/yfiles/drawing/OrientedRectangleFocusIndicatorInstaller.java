/*
 * Creates focus indicators for oriented rectangles by looking up a data template in the canvas
 * resources on first construction and giving it to the base selection installer. The template is
 * cached in a static field shared by all instances.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.support.DataTemplate;
import com.syvoto.yfiles.system.ComponentResourceKey;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * Creates selection indicators for focus of {@link IOrientedRectangle}s.
 * <p>
 * The indicator is merely controlled using a data template.
 * </p>
 * @see DataTemplate
 */
@Obfuscation(exclude = true, applyToMembers = false, stripAfterObfuscation = false)
public class OrientedRectangleFocusIndicatorInstaller extends OrientedRectangleSelectionIndicatorInstaller {
  private static DataTemplate focusIndicatorTemplate;

  /**
   * Creates an instance to produce focus indicators for the given {@link IOrientedRectangle}.
   */
  public OrientedRectangleFocusIndicatorInstaller(IOrientedRectangle rectangle) {
    super(rectangle);
    // Lookup happens only while the cache is empty; if the resource is missing or not a
    // DataTemplate, the cache stays null and every later construction looks it up again.
    if (focusIndicatorTemplate == null) {
      Object temp = CanvasResources.getResources().get(
          new ResourceKey("OrientedRectangleFocusIndicatorInstaller.Template"));
      // A missing or wrongly typed resource becomes null instead of a cast failure.
      focusIndicatorTemplate = temp instanceof DataTemplate ? (DataTemplate) temp : null;

    }
    // The cached template, possibly null, replaces whatever template the base constructor set.
    setRectangleTemplate(focusIndicatorTemplate);
  }

  /**
   * Key reported by getTemplateKey; it is not the key used for the resource lookup in the
   * constructor.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final ResourceKey TEMPLATE_KEY = new ComponentResourceKey(
      OrientedRectangleFocusIndicatorInstaller.class, "TemplateKey");

  /**
   * Returns the resource key of this installer's template.
   *
   * @return {@link OrientedRectangleFocusIndicatorInstaller#TEMPLATE_KEY}
   */
  @Override
  protected ResourceKey getTemplateKey() {
    // Always returns this class's own key, not the base class's.
    return TEMPLATE_KEY;
  }
}
