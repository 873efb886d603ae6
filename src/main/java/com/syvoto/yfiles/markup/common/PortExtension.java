package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IParseContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.NotSetObject;
import com.syvoto.yfiles.graphml.PortViewStateNotSetParameter;
import com.syvoto.yfiles.graphml.PortViewStateNotSetPortStyle;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that provides a {@link com.syvoto.yfiles.graph.IPort} instance
 * suitable as the one found in the current xaml context.
 */
@Deprecated
@GraphML(name="Port")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class PortExtension extends MarkupExtension {

  private IPortStyle style;
  /**
   * Starts as the NotSetObject marker, matching the declared NotSet default, so a port whose
   * markup has no Tag attribute is told apart from one whose Tag was set to null.
   */
  private Object tag = NotSetObject.INSTANCE;
  private IPortLocationModelParameter locationParameter;

  @XamlHelper
  public PortExtension() {
  }

  @XamlHelper
  public PortExtension(IPortLocationModelParameter parameter) {
    this.locationParameter = parameter;
  }

  
  /**
   * Gets the tag value to be assigned to the port that is queried from this markup extension.
   */
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  @GraphML(name="Tag")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Object getTag() {
    return tag;
  }

  /**
   * Sets the tag value to be assigned to the port that is queried from this markup extension.
   */
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  @GraphML(name="Tag")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setTag(Object value) {
    tag = value;
  }

  
  /**
   * Gets the style parameter value to be used for the port that is queried from this markup extension.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name="Style")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final IPortStyle getStyle() {
    return style;
  }

  /**
   * Sets the style instance to be used for the port that is queried from this markup extension.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name="Style")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setStyle(IPortStyle value) {
    style = value;
  }

  
  /**
   * Gets the location parameter instance to be used for the port that is queried from this markup extension.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name="LocationParameter")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final IPortLocationModelParameter getLocationParameter() {
    return locationParameter;
  }

  /**
   * Sets the location parameter to be used for the port that is queried from this markup extension.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name="LocationParameter")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setLocationParameter(IPortLocationModelParameter value) {
    locationParameter = value;
  }

  /**
   * Builds the port from the set properties. Without an IParseContext in sp, all three ignore
   * flags stay false and every set property is used.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup sp) {
        
     // try to obtain the deserialization properties from the current parser context (if available)

    boolean ignoreStyle = false;
    boolean ignoreTagProvider = false;
    boolean ignoreGeometry = false;

    Object lookedUp = sp.lookup(IParseContext.class);
    IParseContext parseContext = lookedUp instanceof IParseContext ? (IParseContext) lookedUp : null;
    if (parseContext != null) {
      // and adjust what we should provide depending on the exclude flags
      ignoreStyle = GraphItemTypes.PORT.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_STYLES).and(GraphItemTypes.PORT));
      ignoreTagProvider = GraphItemTypes.PORT.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_USER_TAGS).and(GraphItemTypes.PORT));
      ignoreGeometry = GraphItemTypes.PORT.equals(parseContext.getDeserializationProperty(SerializationProperties.DISABLE_GEOMETRY).and(GraphItemTypes.PORT));
    }

    // default to the ViewStateNotSet parameter, if not geometry is requested
    IPortLocationModelParameter parameter;
    // Both disabled geometry and a missing LocationParameter fall back to the not-set marker
    // parameter, so the port is never built with a null parameter.
    if (!ignoreGeometry && getLocationParameter() != null) {
      parameter = getLocationParameter();
    } else {
      parameter = PortViewStateNotSetParameter.PARAMETER_INSTANCE;
    }
    // we need to provide _something_, so we do that by providing a port not attached to a node
    SimplePort port = new SimplePort(new SimpleNode(), parameter);

    // set tag
    if (!ignoreTagProvider) port.setTag(tag);

    // default to the ViewStateNotSet style, if not style is requested
    if (!ignoreStyle && style != null) {
      // Reached only when styles are not disabled and a Style was given.
      port.setStyle(style);
    } else {
      // Reached both when styles are disabled and when no Style was set.
      port.setStyle(PortViewStateNotSetPortStyle.INSTANCE);
    }

    return port;
  }

}
