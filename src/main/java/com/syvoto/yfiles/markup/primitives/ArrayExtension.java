/*
 * Describes a typed Java array in markup as an element type plus an ordered item list, and builds
 * a real array of that component type in provideValue. Items are gathered in a growable list
 * because their count is not known while content is read. The array is allocated only when the
 * value is requested. The Object constructor unpacks an existing array for writing.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.GraphMLSharingPolicy;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * For internal use only.
 */
@Deprecated
@GraphML(name="Array", contentProperty="Items")
@Internal @Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false) @XamlHelper
public class ArrayExtension extends MarkupExtension {

  private Class elementType;
  private final ArrayList<Object> items = new ArrayList<>();

  @GraphML(shareable=GraphMLSharingPolicy.NEVER, name="Type")
  @Obfuscation(stripAfterObfuscation = false, exclude = true) @XamlHelper
  public final Class getType() {
    return elementType;
  }

  @GraphML(shareable=GraphMLSharingPolicy.NEVER, name="Type")
  @Obfuscation(stripAfterObfuscation = false, exclude = true) @XamlHelper
  public final void setType(Class value) {
    elementType = value;
  }

  @GraphML(name="Items", visibility=GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true) @XamlHelper
  public final List getItems() {
    return items;
  }

  @XamlHelper
  public ArrayExtension() {
  }

  @XamlHelper
  public ArrayExtension(Class type) {
    setType(type);
  }

  @XamlHelper
  public ArrayExtension(Object array) {
    // getComponentType returns null for an argument that is not an array, and Array.getLength then
    // throws IllegalArgumentException.
    setType(array.getClass().getComponentType());
    for(int i = 0; i < Array.getLength(array); i++) {
      items.add(Array.get(array, i));
    }
  }

  @Override @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // Array.newInstance needs a component type, so a missing Type is reported here as an error.
    if(getType() == null) {
      throw new IllegalStateException("Type must not be null");
    }
    return createArray(items, getType());
  }

  private Object createArray(ArrayList<Object> items, Class type)
  {
    // Array.set unboxes values for primitive component types. An item of the wrong type, or a null
    // item in a primitive array, throws IllegalArgumentException. For example, type int.class with
    // items 1 and 2 gives int[]{1, 2}.
    Object array = Array.newInstance(type, items.size());
    int idx = 0;
    for (Object o : items) {
      Array.set(array, idx++, o);
    }
    return array;
  }
}
