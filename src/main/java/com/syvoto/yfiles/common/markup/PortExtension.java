/*
 * Holds a port's location model parameter, style and tag from markup and creates a SimplePort in
 * provideValue. An unset parameter or style is stored as null and replaced on output by the
 * PortViewStateNotSetParameter or PortViewStateNotSetPortStyle placeholder, so the port never gets
 * null for either. The tag defaults to NotSetObject.INSTANCE and is passed on as it is. Each call
 * builds a new port on a new SimpleNode owner of its own.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.graphml.NotSetObject;
import com.syvoto.yfiles.graphml.PortViewStateNotSetParameter;
import com.syvoto.yfiles.graphml.PortViewStateNotSetPortStyle;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

/**
 * A markup extension that represents a method call to create and return an <see cref="IPort"/>
 * instance.
 * @see IPort
 */
@MarkupExtensionReturnType(IPort.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class PortExtension extends MarkupExtension
{

  /**
   * Null means not set, and provideValue then uses the placeholder style.
   */
  private IPortStyle style;
  /**
   * This stays NotSetObject.INSTANCE until it is set, which distinguishes a tag that was never
   * given from a null tag.
   */
  private Object tag;
  /**
   * This is null when unset, and provideValue swaps in the placeholder parameter.
   */
  private IPortLocationModelParameter locationModelParameter;

  /**
   * Creates a new instance.
   */
  public PortExtension(IPortLocationModelParameter locationModelParameter)
  {
    tag = NotSetObject.INSTANCE;
    // The parameter is stored as given, not cloned, and null is allowed.
    this.locationModelParameter = locationModelParameter;
  }

  /**
   * Creates a new instance.
   */
  public PortExtension()
  {
    tag = NotSetObject.INSTANCE;
  }

  /**
   * Gets/sets the custom data to store with the port.
   */
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  public final Object getTag()
  {
    return tag;
  }

  /**
   * Gets/sets the custom data to store with the port.
   */
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  public final void setTag(Object value)
  {
    tag = value;
  }

  /**
   * Gets/sets the style of the port
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final IPortStyle getStyle()
  {
    return style;
  }

  /**
   * Gets/sets the style of the port
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setStyle(IPortStyle value)
  {
    style = value;
  }

  /**
   * Specifies the placement of a port relative to its owner.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final IPortLocationModelParameter getLocationModelParameter()
  {
    return locationModelParameter;
  }

  /**
   * Specifies the placement of a port relative to its owner.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setLocationModelParameter(IPortLocationModelParameter value)
  {
    locationModelParameter = value;
  }

  @Override
  public Object provideValue(ServiceProvider serviceProvider)
  {
      SimplePort port;
      // SimplePort takes its parameter at construction, so the null check picks the placeholder up
      // front.
      if (locationModelParameter != null)
      {
        // Every call creates a fresh SimpleNode owner, so ports from separate calls never share an
        // owner.
        port = new SimplePort(locationModelParameter, new SimpleNode());
      }
      else
      {
        port = new SimplePort(PortViewStateNotSetParameter.PARAMETER_INSTANCE, new SimpleNode());
      }

    // The tag is set even when it is still NotSetObject.INSTANCE, so the port then carries that
    // sentinel.
    port.setTag(tag);
    // A null style maps to the same placeholder that PortConverter leaves out, so a port that is
    // converted and then rebuilt gets its placeholder style back.
    port.setStyle(style != null ? style : PortViewStateNotSetPortStyle.INSTANCE);
    return port;
  }
}
