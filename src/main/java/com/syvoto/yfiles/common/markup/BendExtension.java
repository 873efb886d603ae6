/*
 * Holds a bend location and a tag for markup and turns them into a SimpleBend on request. The
 * location is cloned on construction, on get and on set, so no caller shares the stored PointD.
 * The tag starts as NotSetObject.INSTANCE, which is also its annotated default. provideValue
 * builds a SimpleBend with no owner at the stored coordinates and passes the tag on unchanged.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.SimpleBend;
import com.syvoto.yfiles.graphml.NotSetObject;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

/**
 * A markup extension that represents a method call to create and return an <see cref="SimpleBend"/>
 * instance at the specified <see cref="BendExtension#getLocation()"/>.
 * @see SimpleBend
 */
@MarkupExtensionReturnType(SimpleBend.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class BendExtension extends MarkupExtension
{

  /**
   * This is a private copy; the constructor and both accessors clone it.
   */
  private PointD location;
  /**
   * NotSetObject.INSTANCE marks a tag that was never given, which is different from a tag set to
   * null.
   */
  private Object tag;

  /**
   * Creates a new instance.
   */
  public BendExtension(PointD location)
  {
    // Cloning means later changes to the caller's point do not move this bend; a null argument
    // fails at the clone call.
    this.location = location.clone();
    tag = NotSetObject.INSTANCE;
  }

  public BendExtension()
  {
    // The location always starts as a fresh PointD, so getLocation and provideValue can read it
    // without a null check.
    location = new PointD();
    tag = NotSetObject.INSTANCE;
  }

  /**
   * Creates a <see cref="SimpleBend"/> instance, using <see cref="BendExtension#getLocation()"/>
   * as the bend location.
   * <p>
   * This instance retrieves the <see cref="BendExtension#getTag()"/> property of this type.
   * </p>
   * @param serviceProvider An <see cref="IServiceProvider"/> instance providing any necessary
   *   services.
   * @return A <see cref="SimpleBend"/> instance using properties of this type as values.
   */
  @Override
  public Object provideValue(ServiceProvider serviceProvider)
  {
    // The bend gets a null owner, and the x and y values are copied into a Point; for example,
    // location (12.5, 40) gives a bend at (12.5, 40).
    SimpleBend bend = new SimpleBend(null, Point.create(location.x, location.y));
    // The tag is passed on as it is, including NotSetObject.INSTANCE when none was set.
    bend.setTag(tag);
    return bend;
  }

  /**
   * Gets/sets the location of the bend.
   * @return The <see cref="IBend#getLocation()"/> that should be set as the location on the <see cref="SimpleBend"/> returned by this
   * instance.
   */
  public final PointD getLocation()
  {
    // A clone is returned, so editing the result does not change this extension.
    return location.clone();
  }

  /**
   * Gets/sets the location of the bend.
   */
  public final void setLocation(PointD value)
  {
    // A null value fails at the clone call; the stored point never becomes null.
    location = value.clone();
  }

  /**
   * Gets/sets the custom data to store with the bend.
   * @return The user tag that should be set on the <see cref="SimpleBend"/> that is returned by this
   * instance.
   */
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  public final Object getTag()
  {
    return tag;
  }

  /**
   * Gets/sets the custom data to store with the bend.
   */
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  public final void setTag(Object value)
  {
    tag = value;
  }

}
