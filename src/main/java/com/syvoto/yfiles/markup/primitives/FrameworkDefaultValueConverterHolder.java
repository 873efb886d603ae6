package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Internal;

/**
 * For internal use only.
 * <p>
 * Named as the class of a default value whose string is one of the names that
 * {@link FrameworkDefaultValueSerializer} knows; its serializer turns the string into the shared value.
 */
@Deprecated
@Internal
@GraphML(valueSerializer = FrameworkDefaultValueSerializer.class)
public final class FrameworkDefaultValueConverterHolder
{
  private FrameworkDefaultValueConverterHolder() {
  }
}
