/*
 * Holds a list of items together with an element type and returns that list itself as its markup
 * value. The list is created reflectively from the type that getCollectionType returns, which is
 * ArrayList made generic over the element type, and subclasses can override it to pick another
 * collection. Setting a new type discards the current list and refills a freshly created one with
 * the old items in the same order.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.GraphMLSharingPolicy;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Activator;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.TypeExtensions;

import java.util.ArrayList;
import java.util.List;

/**
 * For internal use only.
 */
@Deprecated
@GraphML(name="GenericList", contentProperty="Items")
@Internal @Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false) @XamlHelper
public class GenericListExtension extends MarkupExtension {

  private List items;
  private Class elementType;

  @XamlHelper
  public GenericListExtension(Class elementType) {
    this.elementType = elementType;
    // createList returns null if the created collection is not a List. getItems then tries again
    // on each call.
    this.items = createList(this.elementType);
  }

  @XamlHelper
  public GenericListExtension(Iterable items, Class elementType) {
    this(elementType);
    for (Object o : items) {
      this.items.add(o);
    }
  }

  @XamlHelper
  public GenericListExtension() {
    // With no type given, elements are typed as Object.
    this(Object.class);
  }

  @GraphML(name="Items", visibility=GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true) @XamlHelper
  public final List getItems() {
    if(items == null) {
      items = createList(elementType);
    }
    return items;
  }

  private List createList(Class elementType) {
    Object obj;
    // Activator.newInstance receives the generic type from getCollectionType, and any result that
    // is not a List is replaced by null.
    return (obj = Activator.newInstance(getCollectionType(elementType))) instanceof List ? (List) obj : null;
  }

  @GraphML(shareable=GraphMLSharingPolicy.NEVER, writeAsAttribute=XamlAttributeWritePolicy.ALWAYS, name="Type")
  @Obfuscation(stripAfterObfuscation = false, exclude = true) @XamlHelper
  public final Class getType() {
    return elementType;
  }

  @GraphML(shareable=GraphMLSharingPolicy.NEVER, writeAsAttribute=XamlAttributeWritePolicy.ALWAYS, name="Type")
  @Obfuscation(stripAfterObfuscation = false, exclude = true) @XamlHelper
  public final void setType(Class elementType) {
    this.elementType = elementType;
    // items is set to null first so that copyItems, through getItems, builds a new list for the
    // new type. Without that step, the old items would be appended to the same list they are being
    // read from.
    if(items != null) {
      List oldItems = items;
      items = null;
      copyItems(oldItems);
    }
  }

  @XamlHelper
  protected void copyItems(List existingItems) {
    List items = getItems();
    for(int i = 0; i < existingItems.size(); i++) {
      items.add(existingItems.get(i));
    }
  }

  @XamlHelper
  protected Class getCollectionType(Class type) {
    return TypeExtensions.makeGenericType(ArrayList.class, type);
  }

  /**
   * Returns the field directly rather than calling getItems, so the result is null if createList
   * produced no List.
   */
  @Override @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // TODO: Convert on the type?
    return items;
  }
}
