package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Internal;

/**
 * For internal use only.
 * <p>
 * Named as the class of a default value whose string names a shared value of the platform, such as
 * a predefined color or pen, rather than a string to convert.
 */
@Deprecated
@Internal
public final class FrameworkDefaultValueConverterHolder
{
  private FrameworkDefaultValueConverterHolder() {
  }
}
