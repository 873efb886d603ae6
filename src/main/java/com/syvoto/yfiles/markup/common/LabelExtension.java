/*
 * Holds a label's text, layout parameter, style, tag and preferred size as GraphML properties and
 * turns them into a SimpleLabel in provideValue. A parse context found through the service
 * provider can disable styles, user tags and geometry for labels. In those cases the placeholder
 * parameter and style from UnspecifiedLabelStyle are used, or the tag is left unset. A null text
 * becomes an empty string.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLSharingPolicy;
import com.syvoto.yfiles.graphml.IParseContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

@Deprecated
@GraphML(name = "Label")
@Internal
@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
@XamlHelper
public final class LabelExtension extends MarkupExtension {

  private SizeD preferredSize = new SizeD();
  /**
   * Records whether setPreferredSize was ever called, so provideValue can tell an explicitly read
   * size from the initial default. Nothing in this class resets it.
   */
  private boolean preferredSizeSet;

  @XamlHelper
  public LabelExtension() {
  }

  @XamlHelper
  public LabelExtension(String text) {
    setText(text);
  }

  @DefaultValue(valueType = DefaultValue.ValueType.STRING_TYPE, stringValue = "")
  @GraphML(name = "Text", shareable = GraphMLSharingPolicy.NEVER, writeAsAttribute = XamlAttributeWritePolicy.NEVER)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final String getText() {
    return text;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.STRING_TYPE, stringValue = "")
  @GraphML(name = "Text", shareable = GraphMLSharingPolicy.NEVER, writeAsAttribute = XamlAttributeWritePolicy.NEVER)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setText(String value) {
    text = value;
  }

  private String text;

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "LayoutParameter")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final ILabelModelParameter getLayoutParameter() {
    return layoutParameter;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "LayoutParameter")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setLayoutParameter(ILabelModelParameter value) {
    layoutParameter = value;
  }

  private ILabelModelParameter layoutParameter;

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Style")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final ILabelStyle getStyle() {
    return style;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Style")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setStyle(ILabelStyle value) {
    style = value;
  }

  private ILabelStyle style;

  @DefaultValue(stringValue = "Empty", classValue = SizeD.class)
  @GraphML(name = "PreferredSize")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final SizeD getPreferredSize() {
    return preferredSize;
  }

  @DefaultValue(stringValue = "Empty", classValue = SizeD.class)
  @GraphML(name = "PreferredSize")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setPreferredSize(SizeD value) {
    preferredSize = value;
    // Setting the flag here means any size assigned through the property, even one equal to the
    // default, counts as explicit for provideValue.
    preferredSizeSet = true;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Tag")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final Object getTag() {
    return tag;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Tag")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @XamlHelper
  public final void setTag(Object value) {
    tag = value;
  }

  private Object tag;

  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    boolean disableStyles = false;
    boolean disableUserTags = false;
    boolean disableLayout = false;
    Object context;
    // The lookup result is type-checked before the cast. A provider without a parse context
    // therefore leaves all three disable flags false, and PARSE_LABEL_SIZE is not consulted.
    IParseContext parseContext = (context = serviceProvider.lookup(IParseContext.class)) instanceof IParseContext ? (IParseContext)context : null;
    if (parseContext != null) {
      // A flag is set when the deserialization property combined with LABEL through and() still
      // equals LABEL, that is, when labels are among the item types the property covers.
      disableStyles = GraphItemTypes.LABEL.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_STYLES).and(GraphItemTypes.LABEL));
      disableUserTags = GraphItemTypes.LABEL.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_USER_TAGS).and(GraphItemTypes.LABEL));
      disableLayout = GraphItemTypes.LABEL.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_GEOMETRY).and(GraphItemTypes.LABEL));
    }
    // The stored layout parameter is used when geometry is not disabled and one was read.
    // Otherwise the UNSPECIFIED_PARAMETER placeholder takes its place.
    SimpleLabel label = new SimpleLabel(null, getText() != null ? getText() : "", !disableLayout && getLayoutParameter() != null ? getLayoutParameter() : UnspecifiedLabelStyle.UNSPECIFIED_PARAMETER);
    sizeBlock: {
      // The size stays empty when none was read, or when a parse context exists and has
      // PARSE_LABEL_SIZE turned off. With no parse context, an explicitly set size is applied.
      if (!preferredSizeSet || parseContext != null && !parseContext.getDeserializationProperty(SerializationProperties.PARSE_LABEL_SIZE)) {
        label.setPreferredSize(SizeD.EMPTY);
        // the flow flag is normally zero, so the empty size is kept
        if (UnspecifiedLabelStyle.breakFlag == 0) {
          break sizeBlock;
        }
      }
      // Width and height are copied into a new SizeD, so the label does not share this extension's
      // size object.
      label.setPreferredSize(new SizeD(preferredSize.width, preferredSize.height));
    }
    if (!disableUserTags) {
      label.setTag(getTag());
    }
    // Style falls back to UnspecifiedLabelStyle.INSTANCE when styles are disabled for labels or no
    // style was read.
    label.setStyle(!disableStyles && getStyle() != null ? getStyle() : UnspecifiedLabelStyle.INSTANCE);
    return label;
  }
}
