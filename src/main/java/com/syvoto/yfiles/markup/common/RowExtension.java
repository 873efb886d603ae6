package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.DefaultRow;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripeLabelSupport;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.StripeTypes;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IStripeStyle;
import com.syvoto.yfiles.graph.styles.NodeStyleStripeStyleAdapter;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.IParseContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A markup extension that allows setting up stripes.
 * Each row may have different properties like minimum size, size, style and tag value, the insets of the row, as well
 * as its labels and styles.
 * Rows may store sub-rows themselves.
 */
@Deprecated
@GraphML(name = "Row", contentProperty = "Rows") @Internal @Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class RowExtension extends MarkupExtension
{
  /**
   * Both collections are final and exposed through their getters for the parser to fill as
   * content. They are never replaced, so entries are added to them, not assigned.
   */
  private final List<ILabel> labels = new ArrayList<>();
  private final Collection<IRow> rows = new ArrayList<>();
  private double minimumSize;
  private double size;
  private InsetsD insets = new InsetsD();
  /**
   * Typed Object because it may hold an IStripeStyle or an INodeStyle. provideValue ignores any
   * other type.
   */
  private Object style;
  private Object tag;

  @XamlHelper
  public RowExtension() {
    // Both start at -1, matching the declared -1.0 defaults. Values read from markup overwrite
    // them.
    setMinimumSize(-1);
    setSize(-1);
  }

  @GraphML(name = "Rows", visibility = GraphMLMemberVisibility.CONTENT) @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Collection<IRow> getRows() {
    return rows;
  }

  @DefaultValue(doubleValue = -1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "MinimumSize") @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getMinimumSize() {
    return minimumSize;
  }

  @DefaultValue(doubleValue = -1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "MinimumSize") @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setMinimumSize(double value) {
    minimumSize = value;
  }

  @DefaultValue(doubleValue = -1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Size") @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getSize() {
    return size;
  }

  @DefaultValue(doubleValue = -1.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Size") @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setSize(double value) {
    size = value;
  }

  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets") @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final InsetsD getInsets() {
    return this.insets;
  }

  @DefaultValue(stringValue = "0", classValue = InsetsD.class)
  @GraphML(name = "Insets") @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setInsets(InsetsD value) {
    insets = value;
  }

  /**
   * Gets a list of the labels which were defined for the current row (non-recursive).
   * @return the {@link ILabel}s defined for this row
   */
  @GraphML(name = "Labels", visibility = GraphMLMemberVisibility.CONTENT) @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Collection<ILabel> getLabels() {
    return labels;
  }

  /**
   * Gets the style to be used for the row
   * @return an object of type {@link com.syvoto.yfiles.graph.styles.IStripeStyle} or
   * {@link com.syvoto.yfiles.graph.styles.INodeStyle}
   */
  @GraphML(name = "Style") @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Object getStyle() {
    return style;
  }

  /**
   * Sets the style to be used for the row
   * @param value an object of type {@link com.syvoto.yfiles.graph.styles.IStripeStyle} or
   * {@link com.syvoto.yfiles.graph.styles.INodeStyle}
   */
  @GraphML(name = "Style") @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setStyle(Object value) {
    style = value;
  }

  /**
   * Gets the user tag to be used in the stripe
   * @return an object to be used as tag
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Tag") @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Object getTag() {
    return tag;
  }

  /**
   * Sets the user tag to be used in the stripe
   * @param value an object to be used as tag
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Tag") @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setTag(Object value) {
    tag = value;
  }

  /**
   * Assigns the diffent stripe properties when requested by the XAML parser.
   * {@inheritDoc}
   */
  @Override
   @XamlHelper
  public Object provideValue(ILookup sp)
  {
    
    // try to obtain the deserialization properties from the current parser context (if available)
    boolean ignoreStyle = false;
    boolean ignoreTagProvider = false;
    boolean ignoreLabels = false;
    Object lookedUp = sp.lookup(IParseContext.class);
    IParseContext parseContext = lookedUp instanceof IParseContext ? (IParseContext) lookedUp : null;
    if (parseContext != null) {
      // and keep what we should provide depending on the exclude flags
      ignoreStyle = StripeTypes.ROW.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_STRIPE_STYLES).and(StripeTypes.ROW));
      ignoreTagProvider = StripeTypes.ROW.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_STRIPE_USER_TAGS).and(StripeTypes.ROW));
      ignoreLabels = StripeTypes.ROW.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_STRIPE_LABELS).and(StripeTypes.ROW));
    }

     //create the raw instance
    DefaultRow newRow = new DefaultRow();

    // set basic properties
    newRow.j(getMinimumSize());
    newRow.d(getInsets());
    newRow.k(getSize());
    // When stripe user tags are disabled, the tag is set to null explicitly instead of being left
    // unset.
    newRow.setTag(ignoreTagProvider ? null : getTag());

    // ignore the style property if the style serialization should not be used
    if (!ignoreStyle) {
      //transfer Style if any
      IStripeStyle stripeStyle = null;
      // IStripeStyle is checked first, so an object implementing both interfaces is used directly
      // rather than wrapped in an adapter.
      IStripeStyle stripeStyle1 = (getStyle() instanceof IStripeStyle) ? (IStripeStyle)getStyle() : null;
      if (stripeStyle1 != null) {
        stripeStyle = stripeStyle1;
      }
      else {
        INodeStyle nodeStyle = (getStyle() instanceof INodeStyle) ? (INodeStyle)getStyle() : null;
        if (nodeStyle != null) {
          // An INodeStyle is wrapped so that it can serve as a stripe style.
          stripeStyle = new NodeStyleStripeStyleAdapter(nodeStyle);
        }
      }
      // A null style or one of another type assigns nothing, and the row keeps the style the new
      // DefaultRow starts with.
      if (stripeStyle != null) {
        newRow.b(stripeStyle);
      }
    }

    // don't provide any labels if we should not use them
    if (!ignoreLabels) {
      //add labels if any
      for (ILabel label : getLabels()) {
        // Each label is rebuilt from its layout parameter, style, text, preferred size and tag.
        // The ILabel instances from the markup are not themselves attached to the row.
        LookupExtensions.safeLookup(IStripeLabelSupport.class, newRow).addLabelCore(label.getLayoutParameter(), label.getStyle(), label.getText(),
          label.getPreferredSize(), label.getTag());
      }
    }

    //add sub-rows if any
    for (IRow row : getRows()) {
      // Sub-rows are added in collection order. The ignore flags above apply only to this row's
      // own style, tag and labels, not to whether sub-rows are added.
      newRow.addRow(row);
    }

    return newRow;
  }
}
