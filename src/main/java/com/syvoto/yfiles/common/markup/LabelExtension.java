/*
 * Holds label data for markup and builds a SimpleLabel from it in provideValue: text, model
 * parameter, style, preferred size and tag. The preferred size is cloned on get and on set. A
 * separate flag records whether a size was ever set, so provideValue can tell an explicit size
 * from the constructor's placeholder. Missing text becomes an empty string and a missing style
 * becomes UnspecifiedLabelStyle.INSTANCE, so the produced label never gets null for either.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

/**
 * A markup extension class that represents a method call to create and return an
 * <see cref="ILabel"/> instance using the specified <see cref="LabelExtension#getText()"/>,
 * <see cref="LabelExtension#getLabelModelParameter()"/>, <see cref="LabelExtension#getPreferredSize()"/> and
 * <see cref="LabelExtension#getStyle()"/> as the parameters of the call.
 * @see ILabel
 */
@MarkupExtensionReturnType(ILabel.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class LabelExtension extends MarkupExtension
{

  /**
   * This is null after the no-argument constructor; provideValue substitutes an empty string.
   */
  private String text;
  /**
   * It may be null, and it is passed to SimpleLabel as it is.
   */
  private ILabelModelParameter labelModelParameter;
  private ILabelStyle style;
  private SizeD preferredSize;
  /**
   * Only setPreferredSize sets this flag, and nothing resets it; it records whether preferredSize
   * came from a caller rather than from a constructor.
   */
  private boolean hasPreferredSize;
  /**
   * The tag starts as null, unlike the bend and port extensions, which start at
   * NotSetObject.INSTANCE.
   */
  private Object tag;

  /**
   * Creates a new instance.
   */
  public LabelExtension(String text)
  {
    this.text = text;
    // This placeholder lets getPreferredSize always clone; hasPreferredSize stays false, so
    // provideValue ignores it.
    preferredSize = new SizeD();
  }

  /**
   * Creates a new instance.
   */
  public LabelExtension()
  {
    preferredSize = new SizeD();
  }

  /**
   * Gets/sets the text of the label.
   * @return The text that should be set as the text on the <see cref="SimpleLabel"/> returned by this
   * instance.
   */
  @DefaultValue(stringValue = "", valueType = DefaultValue.ValueType.STRING_TYPE)
  public final String getText()
  {
    return text;
  }

  /**
   * Gets/sets the text of the label.
   */
  @DefaultValue(stringValue = "", valueType = DefaultValue.ValueType.STRING_TYPE)
  public final void setText(String value)
  {
    text = value;
  }

  /**
   * Gets/sets the model parameter of the label.
   * @return The model parameter that should be set as the model parameter of the
   * <see cref="SimpleLabel"/> returned by this instance.
   */
  public final ILabelModelParameter getLabelModelParameter()
  {
    return labelModelParameter;
  }

  /**
   * Gets/sets the model parameter of the label.
   */
  public final void setLabelModelParameter(ILabelModelParameter value)
  {
    labelModelParameter = value;
  }

  /**
   * Gets/sets the style of the label.
   * @return The style that should be set as the style of the <see cref="SimpleLabel"/> returned by
   * this instance.
   */
  public final ILabelStyle getStyle()
  {
    return style;
  }

  /**
   * Gets/sets the style of the label.
   */
  public final void setStyle(ILabelStyle value)
  {
    style = value;
  }

  /**
   * Gets/sets the preferred size of the label.
   * @see ILabel#getPreferredSize()
   */
  @DefaultValue(stringValue = "Empty", classValue = SizeD.class)
  public final SizeD getPreferredSize()
  {
    // A clone is returned so callers cannot change the stored size.
    return preferredSize.clone();
  }

  /**
   * Gets/sets the preferred size of the label.
   * @see ILabel#getPreferredSize()
   */
  @DefaultValue(stringValue = "Empty", classValue = SizeD.class)
  public final void setPreferredSize(SizeD value)
  {
    // A null value fails at the clone call; any successful call marks the size as set, even when
    // that size is empty.
    preferredSize = value.clone();
    hasPreferredSize = true;
  }

  /**
   * Gets/sets the custom data to store with the label.
   * @return The user tag that should be set on the <see cref="SimpleLabel"/> that is returned by this
   * instance.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final Object getTag()
  {
    return tag;
  }

  /**
   * Gets/sets the custom data to store with the label.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setTag(Object value)
  {
    tag = value;
  }

  /**
   * Creates a <see cref="SimpleLabel"/> instance, using the properties of this instance as
   * values.
   * <p>
   * This instance performs the following operations:
   * </p><list type="bullet"><item><see cref="LabelExtension#getText()"/> is used as the text of the
   * instance being created, or an empty string if it is not set.</item>
   * <item><see cref="LabelExtension#getLabelModelParameter()"/> is used as the label model parameter of
   * the instance being created.</item>
   * <item><see cref="LabelExtension#getPreferredSize()"/> is used as the <see cref="ILabel#getPreferredSize()"/> of the
   * instance being created, if set, otherwise this property defaults to <see cref="SizeD#getEmpty()"/>
   * instead.</item>
   * <item><see cref="LabelExtension#getStyle()"/> is used as the style of the instance being
   * created, if set, otherwise this property defaults to <see cref="UnspecifiedLabelStyle#INSTANCE"/>
   * instead.</item>
   * <item><see cref="LabelExtension#getTag()"/> is used as the tag of the
   * instance being created.</item></list>
   * @param serviceProvider A <see cref="ServiceProvider"/> instance providing any necessary
   *   services.
   * @return A <see cref="SimpleLabel"/> instance using properties of this type as values.
   */
  @Override
  public Object provideValue(ServiceProvider serviceProvider)
  {

    // The label is built from the model parameter and the text, and null text becomes an empty
    // string.
    SimpleLabel label = new SimpleLabel(labelModelParameter, text != null ? text : "");
    // The flag decides, not the value: after setPreferredSize(30 by 12) the label gets a new
    // SizeD(30, 12), and without any call it gets SizeD.getEmpty().
    if (hasPreferredSize)
    {
      label.setPreferredSize(new SizeD(preferredSize.width, preferredSize.height));
    }
    else
    {
      label.setPreferredSize(SizeD.getEmpty());
    }

    // A null style falls back to UnspecifiedLabelStyle.INSTANCE, so the label always has a style.
    if (style != null)
    {
      label.setStyle(style);
    }
    else
    {
      label.setStyle(UnspecifiedLabelStyle.INSTANCE);
    }

    // The tag is passed through as it is, null included.
    label.setTag(tag);
    return label;
  }
}
