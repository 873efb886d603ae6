package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.TextWrapping;

import javafx.geometry.VPos;
import javafx.scene.control.OverrunStyle;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

/**
 * A default implementation of the {@link ILabelStyle} interface.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class DefaultLabelStyle implements ILabelStyle, Cloneable  {

  private DefaultLabelStyleRenderer renderer;
  /**
   * The static defaultFont is initialized when the class loads, before any instance field
   * initializer runs, so this forward reference always sees the finished font and never null.
   */
  private Font font = defaultFont;
  private Paint textPaint = Color.BLACK;
  private boolean autoFlippingEnabled = true;
  private Paint backgroundPaint;
  private Pen backgroundPen;
  private TextAlignment textAlignment = TextAlignment.LEFT;
  private TextWrapping textWrapping = TextWrapping.WRAP;
  private VPos verticalTextAlignment = VPos.TOP;
  private boolean textClippingEnabled = true;
  static final Font defaultFont = Font.font("System", FontWeight.NORMAL, FontPosture.REGULAR, 12);
  private FontSmoothingType fontSmoothingType = FontSmoothingType.GRAY;
  private boolean strikethrough = false;
  private boolean underline = false;
  private double lineSpacing = 0.0;
  private InsetsD insets = new InsetsD(2.0d);
  private OverrunStyle textOverrunStyle = OverrunStyle.CLIP;

  /**
   * Initializes a new instance of the {@link DefaultLabelStyle} class with defaults.
   */
  public DefaultLabelStyle() {
    // Each style built this way gets its own renderer instance. Only a clone shares one.
    this(new DefaultLabelStyleRenderer());
  }

  /**
   * Initializes a new instance of the {@link DefaultLabelStyle} class with given
   * {@link DefaultLabelStyleRenderer}.
   * @param renderer the renderer
   */
  public DefaultLabelStyle(DefaultLabelStyleRenderer renderer) {
    // The renderer is stored as given, with no null check and no fallback. getRenderer returns
    // exactly this reference.
    this.renderer = renderer;
  }

  /**
   * Gets the paint to fill the label's rectangular area.
   * @return <code>null</code> by default
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Paint getBackgroundPaint() {
    return this.backgroundPaint;
  }

  /**
   * Sets the paint to fill the label's rectangular area.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setBackgroundPaint(Paint value) {
    this.backgroundPaint = value;
  }

  /**
   * Gets vertical alignment of the text label used in case that the label is higher than the text.
   * @see VPos
   * @see VPos#TOP
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = VPos.class, stringValue = "TOP")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final VPos getVerticalTextAlignment() {
    return this.verticalTextAlignment;
  }

  /**
   * Sets vertical alignment of the text label used in case that the label is higher than the text.
   * @see VPos
   * @see VPos#TOP
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = VPos.class, stringValue = "TOP")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setVerticalTextAlignment(VPos value) {
    this.verticalTextAlignment = value;
  }

  /**
   * Gets the text align used with multiple text lines within a label.
   * @see TextAlignment
   * @see TextAlignment#LEFT
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextAlignment.class, stringValue = "LEFT")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final TextAlignment getTextAlignment() {
    return this.textAlignment;
  }

  /**
   * Sets the text align used with multiple text lines within a label.
   * @see TextAlignment
   * @see TextAlignment#LEFT
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextAlignment.class, stringValue = "LEFT")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setTextAlignment(TextAlignment value) {
    this.textAlignment = value;
  }

  /**
   * Gets the text wrapping of the label.
   * @see TextWrapping#WRAP
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextWrapping.class, stringValue = "WRAP")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final TextWrapping getTextWrapping() {
    return this.textWrapping;
  }

  /**
   * Sets the text wrapping of the label.
   * @see TextWrapping#WRAP
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TextWrapping.class, stringValue = "WRAP")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setTextWrapping(TextWrapping value) {
    this.textWrapping = value;
  }

  /**
   * Gets whether text clipping is enabled. The value is <code>true</code> by default.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isTextClippingEnabled() {
    return this.textClippingEnabled;
  }

  /**
   * Sets whether text clipping is enabled.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setTextClippingEnabled(boolean value) {
    this.textClippingEnabled = value;
  }

  /**
   * Gets the pen used to stroke the outline of this label.
   * @return <code>null</code> by default
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Pen getBackgroundPen() {
    return this.backgroundPen;
  }

  /**
   * Sets the pen used to stroke the outline of this label.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setBackgroundPen(Pen value) {
    this.backgroundPen = value;
  }

  /**
   * Gets the DefaultLabelStyleRenderer associated with this label style.
   */
  @Override
  public final DefaultLabelStyleRenderer getRenderer() {
    return this.renderer;
  }

  /**
   * Gets the font of the label style.
   * <p>
   * The default is the regular, normal weight "System" font of size 12.
   * </p>
   */
  @DefaultValue(stringValue = "System;12.0;Regular Normal", classValue = Font.class, valueType = DefaultValue.ValueType.STRING_CONVERTED_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Font getFont() {
    return this.font;
  }

  /**
   * Sets the font of the label style. The value must not be <code>null</code>.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setFont(Font value) {
    // Rejecting null keeps the invariant that font is never null. The constructors start it at
    // defaultFont, and this setter is the only other writer.
    if (value != null) {
      this.font = value;
    } else {
      throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
    }
  }

  /**
   * Gets whether automatic flipping of labels is performed.
   * <p>
   * The value is <code>true</code> by default.
   * </p>
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isAutoFlippingEnabled() {
    return this.autoFlippingEnabled;
  }

  /**
   * Sets whether automatic flipping of labels is performed.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setAutoFlippingEnabled(boolean value) {
    this.autoFlippingEnabled = value;
  }

  /**
   * Gets the paint used to paint the string of the label.
   * @see Color#BLACK
   */
  @DefaultValue(stringValue = "Black", classValue = Paint.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final Paint getTextPaint() {
    return this.textPaint;
  }

  /**
   * Sets the paint used to paint the string of the label. The value must not be <code>null</code>.
   * @see Color#BLACK
   */
  @DefaultValue(stringValue = "Black", classValue = Paint.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setTextPaint(Paint value) {
    // Unlike backgroundPaint and backgroundPen, which start as null and accept null, textPaint is
    // kept non-null. It starts at black and null is refused here.
    if (value != null) {
      this.textPaint = value;
    } else {
      throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "value");
    }
  }

  /**
   * Gets the font smoothing type of the label style.
   *
   * @see FontSmoothingType
   */
  @DefaultValue(stringValue = "GRAY", valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = FontSmoothingType.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public FontSmoothingType getFontSmoothingType() {
    return this.fontSmoothingType;
  }

  /**
   * Sets the font smoothing type of the label style.
   *
   * @see FontSmoothingType
   */
  public void setFontSmoothingType(FontSmoothingType value) {
    this.fontSmoothingType = value;
  }

  /**
   * Returns true if the text is displayed with a line through the characters, false otherwise.
   *
   * @see javafx.scene.text.Text#setStrikethrough(boolean)
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public boolean isStrikethrough() {
    return strikethrough;
  }

  /**
   * Set to true to enable text to be struck through within a label.
   *
   * @see javafx.scene.text.Text#setStrikethrough(boolean)
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public void setStrikethrough(boolean value) {
    this.strikethrough = value;
  }

  /**
   * Returns true if the text is displayed with a line under the characters, false otherwise.
   *
   * @see javafx.scene.text.Text#setUnderline(boolean)
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public boolean isUnderline() {
    return underline;
  }

  /**
   * Set to true to enable text to be underlined within a label.
   *
   * @see javafx.scene.text.Text#setUnderline(boolean)
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public void setUnderline(boolean value) {
    this.underline = value;
  }

  /**
   * Returns the line spacing between multiple lines of text.
   * <p>
   * The default is 0.0.
   * </p>
   * @see javafx.scene.text.Text#setLineSpacing(double)
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public double getLineSpacing() {
    return lineSpacing;
  }

  /**
   * Set the line spacing used for multiple lines of text.
   * @see javafx.scene.text.Text#setLineSpacing(double)
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public void setLineSpacing(double value) {
    this.lineSpacing = value;
  }

  /**
   * Specifies a number of pixels to be left empty around the label text.
   * <p>
   * The default is 2 on each side.
   * </p>
   */
  @DefaultValue(stringValue = "2", classValue = InsetsD.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public InsetsD getInsets() {
    return insets;
  }

  /**
   * Sets the insets. The value must not be <code>null</code>.
   * @see #getInsets()
   */
  @DefaultValue(stringValue = "2", classValue = InsetsD.class)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public void setInsets(InsetsD value) {
    // Null is refused so insets keep their non-null default of 2 on each side. A caller who wants
    // no padding must pass zero insets instead of null.
    if (value != null) {
      this.insets = value;
    } else {
      throw ExceptionHelper.createIllegalArgumentException("value cannot be null!", "insets");
    }
  }

  /**
   * The CLIP default declared here must match the textOverrunStyle initializer. The same pairing
   * of annotation and initializer holds for every annotated property in this class.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = OverrunStyle.class, stringValue = "CLIP")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final OverrunStyle getTextOverrunStyle() {
    return this.textOverrunStyle;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = OverrunStyle.class, stringValue = "CLIP")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setTextOverrunStyle(OverrunStyle value) {
    this.textOverrunStyle = value;
  }

  /**
   * Returns the shallow copy of this label style.
   */
  @Override
  public DefaultLabelStyle clone() {
    try {
      // This is a shallow copy. The clone shares the same renderer, font, paint, pen and insets
      // objects with this style, and only the field values are copied. Changing a setter on either
      // style afterwards does not affect the other.
      return (DefaultLabelStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      // This is never reached in practice, because the class implements Cloneable, so Object.clone
      // does not throw here.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
