/*
 * Holds default values for stripes (insets, size, minimum size, label defaults, stripe style and a
 * style-sharing flag), each under a GraphML name for markup. The constructor sets empty insets,
 * size 100, minimum size 10, sharing enabled, fresh LabelDefaults and the void stripe style; the
 * size, minimum size and flag values match their DefaultValue annotations. getStyleInstance uses
 * the flag to decide between the stored style and a clone of it.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.graph.styles.VoidStripeStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.common.StripeDefaultsConverter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Default set of properties for stripes.
 */
@GraphML(name = "StripeDefaults", markupExtensionConverter = StripeDefaultsConverter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class StripeDefaults implements IStripeDefaults
{

  /**
   * Stored and returned as given, without the cloning that Stripe applies to its insets.
   */
  private InsetsD insets;

  @Override
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final InsetsD getInsets()
  {
    return insets;
  }
  @Override
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setInsets(InsetsD value)
  {
    insets = value;
  }

  private ILabelDefaults labels;

  private IStripeStyle style;

  private double size;

  private double minimumSize;

  /**
   * Initializes a new instance of the {@link com.syvoto.yfiles.graph.StripeDefaults} class.
   */
  public StripeDefaults()
  {
    // Labels and style are assigned directly here; their setters reject null, so neither field can
    // become null later.
    setInsets(InsetsD.EMPTY);
    setStyleInstanceSharingEnabled(true);
    setSize(100);
    setMinimumSize(10);
    labels = new LabelDefaults();
    style = VoidStripeStyle.INSTANCE;
  }

  @Override
  @DefaultValue(doubleValue = 100, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Size")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getSize()
  {
    return size;
  }
  @Override
  @DefaultValue(doubleValue = 100, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Size")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSize(double value)
  {
    size = value;
  }

  @Override
  @DefaultValue(doubleValue = 10, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "MinimumSize")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getMinimumSize()
  {
    return minimumSize;
  }
  @Override
  @DefaultValue(doubleValue = 10, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "MinimumSize")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setMinimumSize(double value)
  {
    minimumSize = value;
  }

  @Override
  @GraphML(name = "Labels")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final ILabelDefaults getLabels()
  {
    return labels;
  }
  @Override
  @GraphML(name = "Labels")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setLabels(ILabelDefaults value)
  {
    if (value == null)
    {
      // Null is rejected so getLabels never returns null.
      throw ExceptionHelper.createArgumentNullException();
    }
    labels = value;
  }

  @Override
  @GraphML(name = "Style")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IStripeStyle getStyle()
  {
    return style;
  }
  @Override
  @GraphML(name = "Style")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setStyle(IStripeStyle value)
  {
    if (value == null)
    {
      // Null is rejected because getStyleInstance calls clone on the stored style.
      throw ExceptionHelper.createArgumentNullException();
    }
    style = value;
  }

  /**
   * True from the constructor, so new defaults share one style instance.
   */
  private boolean styleInstanceSharingEnabled;

  @Override
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "ShareStyleInstance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final boolean isStyleInstanceSharingEnabled()
  {
    return styleInstanceSharingEnabled;
  }
  @Override
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "ShareStyleInstance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setStyleInstanceSharingEnabled(boolean value)
  {
    styleInstanceSharingEnabled = value;
  }

  @Override
  public IStripeStyle getStyleInstance()
  {
    // With sharing on, every caller gets the same object, so changes to it show everywhere it is
    // used. With sharing off, each call returns a new clone; for example, the default
    // VoidStripeStyle.INSTANCE is cloned on every call once the flag is false.
    return isStyleInstanceSharingEnabled() ? getStyle() : (IStripeStyle) getStyle().clone();
  }
}
