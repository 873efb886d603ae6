/*
 * Resolves a fixed set of names to shared instances when markup is read. The table is filled once
 * in a static initializer. canConvertFromString answers by checking whether the key is present, so
 * convertFromString returns null for any name outside the table. No to-string conversion is
 * overridden here.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

import java.util.HashMap;
import java.util.Map;

/**
 * For internal use only.
 */
@Deprecated
@Internal @XamlHelper
public class FrameworkDefaultValueSerializer extends ValueSerializer
{

  private static final Map<String, Object> namedValues = new HashMap<>();

  static {
    // Keys must match exactly, including case and the dotted prefix.
    namedValues.put("InteriorLabelModel.NorthWest", InteriorLabelModel.NORTH_WEST);
    namedValues.put("Lookups.EmptyContextLookup", IContextLookup.EMPTY_CONTEXT_LOOKUP);
  }

  @Override public boolean canConvertFromString(String text, IValueSerializerContext context)
  {
    return namedValues.containsKey(text);
  }

  @Override public Object convertFromString(String text, IValueSerializerContext context)
  {
    return namedValues.get(text);
  }
}
