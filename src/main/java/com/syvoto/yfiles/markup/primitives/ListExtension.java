/*
 * Collects items into an untyped ArrayList for markup and returns that same list object as the
 * value, so later changes made through getItems appear in the returned list. Items can be preset
 * from a Collection or from any Iterable when the object is constructed.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * For internal use only.
 */
@Deprecated
@GraphML(name="List", contentProperty="Items")
@Internal @Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false) @XamlHelper
public class ListExtension extends MarkupExtension {

  private final ArrayList<Object> items = new ArrayList<>();

  @XamlHelper
  public ListExtension() {
  }

  /**
   * Both constructors keep the source order. For a Collection argument, Java picks this overload
   * over the Iterable one because Collection is the more specific type.
   */
  @XamlHelper
  public ListExtension(Collection items) {
    for (Object o : items) {
      this.items.add(o);
    }
  }

  @XamlHelper
  public ListExtension(Iterable items) {
    for (Object o : items) {
      this.items.add(o);
    }
  }

  @GraphML(name="Items", visibility=GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true) @XamlHelper
  public final List getItems() {
    return items;
  }

  @Override @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // TODO: Convert on the type?
    return items;
  }
}
