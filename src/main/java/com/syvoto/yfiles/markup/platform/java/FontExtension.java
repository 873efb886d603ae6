package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

/**
 * Provides XAML markup support to defined JavaFX fonts.
 */
@Deprecated
@Internal
@XamlHelper
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class FontExtension extends MarkupExtension {
  private String family;
  private double size;
  private String style;

  /**
   * Initializes a new instance of the {@link FontExtension} class.
   */
  public FontExtension() {
  }

  /**
   * Initializes a new instance of the {@link FontExtension} class.
   */
  public FontExtension(Font font) {
    family = font.getFamily();
    size = font.getSize();
    style = font.getStyle();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object provideValue(ILookup serviceProvider) {

    // The weight and posture start at NORMAL and REGULAR and change only when a token in style
    // names a different value.
    FontWeight fontWeight = FontWeight.NORMAL;
    FontPosture fontPosture = FontPosture.REGULAR;
    if (style != null) {

      // The style is split on single spaces, so "Bold Italic" sets both values. Unknown tokens are
      // ignored, and a later matching token overrides an earlier one.
      for (String n : style.split(" ")) {
        FontWeight fw = FontWeight.findByName(n);
        if (fw != null && fw != FontWeight.NORMAL) {
          fontWeight = fw;
        }

        FontPosture fp = FontPosture.findByName(n);
        if (fp != null && fp != FontPosture.REGULAR) {
          fontPosture = fp;
        }
      }
    }

    // When only the default constructor was used, size stays 0 and family stays null unless they
    // were set.
    return Font.font(family, fontWeight, fontPosture, size);
  }

  /**
   * Gets or sets font family.
   */
  public String getFamily() {
    return family;
  }

  /**
   * Gets or sets font family.
   */
  public void setFamily(String family) {
    this.family = family;
  }

  /**
   * Gets or sets font size.
   */
  public double getSize() {
    return size;
  }

  /**
   * Gets or sets font size.
   */
  public void setSize(double size) {
    this.size = size;
  }

  /**
   * Gets or sets font style.
   */
  @DefaultValue(stringValue = "Regular", valueType = DefaultValue.ValueType.STRING_TYPE)
  public String getStyle() {
    return style;
  }

  /**
   * Gets or sets font style.
   */
  public void setStyle(String Style) {
    this.style = Style;
  }
}
