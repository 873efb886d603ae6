/*
 * Holds the folding state read from GraphML for one edge: its labels, style, bends, source and
 * target ports, and a tag. The reader fills it through the annotated getters and setters, adding
 * labels and bends to the returned lists. When its value is requested, provideValue checks the
 * parse context's deserialization properties. It then returns either this instance or a new one in
 * which the disabled parts stay empty.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.List;

@Deprecated
@XamlHelper
@GraphML(name = "FoldingEdgeState")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class FoldingEdgeStateExtension extends MarkupExtension
{
  /**
   * Returned as-is by getLabels, so the reader adds labels straight into this list.
   */
  private final ArrayList<ILabel> labels = new ArrayList<ILabel>();
  private IEdgeStyle style;
  private final ArrayList<IBend> bends = new ArrayList<IBend>();

  private IPort sourcePort;
  private IPort targetPort;

  /**
   * Starts as the NotSetObject sentinel rather than null, so "no tag written" stays distinct from
   * an explicit null tag.
   */
  private Object tag = NotSetObject.INSTANCE;

  @XamlHelper
  @GraphML(name = "Labels", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final List<ILabel> getLabels() {
    // This is the backing list, not a copy; adding to it changes this instance.
    return labels;
  }

  @XamlHelper
  @GraphML(name = "Style")
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IEdgeStyle getStyle() {
    return style;
  }

  @XamlHelper
  @GraphML(name = "Style")
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setStyle(IEdgeStyle style) {
    this.style = style;
  }


  @XamlHelper
  @GraphML(name = "Bends", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final List<IBend> getBends() {
    return bends;
  }

  @XamlHelper
  @GraphML(name = "SourcePort")
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IPort getSourcePort() {
    return sourcePort;
  }

  @XamlHelper
  @GraphML(name = "SourcePort")
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSourcePort(IPort sourcePort) {
    this.sourcePort = sourcePort;
  }

  @XamlHelper
  @GraphML(name = "TargetPort")
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IPort getTargetPort() {
    return targetPort;
  }

  @XamlHelper
  @GraphML(name = "TargetPort")
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setTargetPort(IPort targetPort) {
    this.targetPort = targetPort;
  }

  @XamlHelper
  @GraphML(name = "Tag")
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final Object getTag() {
    return tag;
  }

  @XamlHelper
  @GraphML(name = "Tag")
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setTag(Object tag) {
    this.tag = tag;
  }

  /**
   * Returns this instance, or a copy without the properties that are filtered out by the current parsing context.
   */
  @Override
  public Object provideValue(ILookup lookup) {
    Object context = lookup.lookup(IParseContext.class);
    // If the lookup yields no IParseContext, all four flags stay false and the method returns this
    // unchanged.
    IParseContext parseContext = context instanceof IParseContext ? (IParseContext)context : null;
    boolean disableStyle = false;
    boolean disableLabels = false;
    boolean disableBends = false;
    boolean disableTag = false;
    if (parseContext != null)
    {
      // Each flag masks the property's item types down to one type and compares the result with
      // that type, so it is true only when that type is included. For example, DISABLE_STYLES
      // containing EDGE drops the style.
      disableStyle = GraphItemTypes.EDGE.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_STYLES).and(GraphItemTypes.EDGE));
      disableLabels = GraphItemTypes.EDGE_LABEL.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.EDGE_LABEL));
      // Bends are dropped in three cases: when edge geometry is disabled, when bend geometry is
      // disabled, or when bend items are disabled.
      disableBends = GraphItemTypes.EDGE.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_GEOMETRY).and(GraphItemTypes.EDGE)) || GraphItemTypes.BEND.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_GEOMETRY).and(GraphItemTypes.BEND)) || GraphItemTypes.BEND.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.BEND));
      disableTag = GraphItemTypes.EDGE.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_USER_TAGS).and(GraphItemTypes.EDGE));
    }

    // With nothing filtered, the instance itself is the value, and no copy is made.
    if (!disableLabels && !disableStyle && !disableBends && !disableTag) return this;
    FoldingEdgeStateExtension filteredExtension = new FoldingEdgeStateExtension();
    // The ports are copied in every case, because none of the four flags covers them.
    filteredExtension.setSourcePort(getSourcePort());
    filteredExtension.setTargetPort(getTargetPort());
    if (!disableBends)
    {
      // The elements are copied into the new instance's own list, so the filtered copy does not
      // share a list with this one.
      CollectionExtensions.addAll(filteredExtension.bends, getBends());
    }
    if (!disableStyle)
    {
      filteredExtension.setStyle(getStyle());
    }
    if (!disableLabels)
    {
      CollectionExtensions.addAll(filteredExtension.labels, getLabels());
    }
    if (!disableTag)
    {
      filteredExtension.setTag(getTag());
    }
    return filteredExtension;
  }
}
