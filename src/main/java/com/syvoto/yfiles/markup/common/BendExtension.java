package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.SimpleBend;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.NotSetObject;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension that creates a bend that belongs to no edge, from a location and a tag.
 */
@Deprecated
@GraphML(name = "Bend")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class BendExtension extends MarkupExtension {
  private PointD location = new PointD();
  /**
   * Starts as NotSetObject.INSTANCE, so markup without a Tag is told apart from a Tag set to null.
   */
  private Object tag = NotSetObject.INSTANCE;

  @XamlHelper
  public BendExtension() {
  }

  @GraphML(name = "Location")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PointD getLocation() {
    return location;
  }

  @GraphML(name = "Location")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setLocation(PointD value) {
    location = value;
  }

  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  @GraphML(name = "Tag")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Object getTag() {
    return tag;
  }

  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  @GraphML(name = "Tag")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setTag(Object value) {
    tag = value;
  }

  /**
   * Creates a new bend with no owner at the location, carrying the tag.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    SimpleBend bend = new SimpleBend(null, new PointD(location.x, location.y));
    bend.setTag(tag);
    return bend;
  }
}
