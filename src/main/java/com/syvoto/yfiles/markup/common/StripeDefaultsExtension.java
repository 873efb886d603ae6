package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.LabelDefaults;
import com.syvoto.yfiles.graph.StripeDefaults;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.graph.styles.NodeStyleStripeStyleAdapter;
import com.syvoto.yfiles.graph.styles.VoidStripeStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that allows creating {@link StripeDefaults} instances.
 * <p>
 * An {@link INodeStyle} given as style is wrapped in a {@link NodeStyleStripeStyleAdapter}.
 * </p>
 */
@Deprecated
@GraphML(name = "StripeDefaults")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@Internal
@XamlHelper
public class StripeDefaultsExtension extends MarkupExtension {
  /**
   * This initial value is replaced by InsetsD.EMPTY in the constructor.
   */
  private InsetsD insets = new InsetsD();
  private double size;
  private double minimumSize;
  private ILabelDefaults labels;
  private Object style;
  private boolean shareStyleInstance;


  /**
   * Creates a new instance of this {@link MarkupExtension} initialized with default values.
   */
  @XamlHelper
  public StripeDefaultsExtension() {
    // These defaults must match the DefaultValue annotations (Size 100, MinimumSize 10,
    // ShareStyleInstance true) so that values left out of the markup come back unchanged.
    setInsets(InsetsD.EMPTY);
    setShareStyleInstance(true);
    setSize(100.0);
    setMinimumSize(10.0);
    // Each extension instance gets its own LabelDefaults object. It is passed on as is, so every
    // StripeDefaults this instance creates shares it.
    setLabels(new LabelDefaults());
    setStyle(VoidStripeStyle.INSTANCE);
  }

  /**
   * Gets the insets for this instance.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final InsetsD getInsets() {
    return insets;
  }

  /**
   * Sets the insets for this instance.
   */
  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setInsets(final InsetsD value) {
    insets = value;
  }

  /**
   * Gets the default size of stripes.
   */
  @DefaultValue(doubleValue = 100.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Size")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getSize() {
    return size;
  }

  /**
   * Sets the default size of stripes.
   */
  @DefaultValue(doubleValue = 100.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Size")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setSize(final double value) {
    size = value;
  }

  /**
   * Gets a minimum size of stripes.
   */
  @DefaultValue(doubleValue = 10.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "MinimumSize")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getMinimumSize() {
    return minimumSize;
  }

  /**
   * Sets a minimum size of stripes.
   */
  @DefaultValue(doubleValue = 10.0d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "MinimumSize")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setMinimumSize(final double value) {
    minimumSize = value;
  }

  /**
   * Gets the label defaults for new stripes.
   */
  @GraphML(name = "Labels")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelDefaults getLabels() {
    return labels;
  }

  /**
   * Sets the label defaults for new stripes.
   */
  @GraphML(name = "Labels")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setLabels(final ILabelDefaults value) {
    labels = value;
  }

  /**
   * Gets the style of created stripes.
   */
  @GraphML(name = "Style")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Object getStyle() {
    return style;
  }

  /**
   * Sets the style of created stripes.
   */
  @GraphML(name = "Style")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setStyle(final Object value) {
    style = value;
  }

  /**
   * Gets whether all stripes have the same style instance.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "ShareStyleInstance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final boolean isShareStyleInstance() {
    return shareStyleInstance;
  }

  /**
   * Sets whether all stripes have the same style instance.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "ShareStyleInstance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setShareStyleInstance(final boolean value) {
    shareStyleInstance = value;
  }

  /**
   * Creates a new StripeDefaults on every call, copying all properties first and the style last.
   */
  @Override
  public Object provideValue(final ILookup serviceProvider) {
    StripeDefaults stripeDefaults = new StripeDefaults();
    stripeDefaults.setInsets(getInsets());
    stripeDefaults.setSize(getSize());
    stripeDefaults.setMinimumSize(getMinimumSize());
    stripeDefaults.setLabels(getLabels());
    stripeDefaults.setStyleInstanceSharingEnabled(isShareStyleInstance());

    // An IStripeStyle is used as is. If it is not one but is an INodeStyle, it is wrapped in a
    // NodeStyleStripeStyleAdapter.
    Object cand1 = getStyle();
    IStripeStyle style = cand1 instanceof IStripeStyle ? (IStripeStyle) cand1 : null;
    if (style != null) {
      stripeDefaults.setStyle(style);
    }
    else {
      Object cand2 = getStyle();
      INodeStyle nodeStyle = cand2 instanceof INodeStyle ? (INodeStyle) cand2 : null;
      // A style of any other type, or null, is left unset, so the StripeDefaults keeps its own
      // default style instead of failing.
      if (nodeStyle != null) {
        stripeDefaults.setStyle(new NodeStyleStripeStyleAdapter(nodeStyle));
      }
    }
    return stripeDefaults;
  }
}
