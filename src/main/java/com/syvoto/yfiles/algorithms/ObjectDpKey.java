/*
 * Typed data-provider key for object values; it adds nothing to DpKeyBase beyond passing the value
 * class and the description to its constructor.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

/**
 * A key for objects.
 */
@Deprecated
@Internal
final public class ObjectDpKey <TValue> extends DpKeyBase<TValue>
{

  /**
   * Creates a new objects key with
   * a user description and an object class.
   * @param ref_class   the class of the objects associated with the new key
   * @param description a user description of the objects
   */
  public ObjectDpKey (Class ref_class, String description)
  {
    super(ref_class,description);
  }

}
