package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.utils.Internal;

/**
 * A segment item of a {@link GeneralPathExtension} that adds itself to a {@link GeneralPath}.
 */
@Deprecated
@Internal
public interface IGeneralPathBuilderSupport {
  /**
   * Adds this segment to the given path.
   * @param path The path to add the segment to.
   */
  void applyTo(GeneralPath path);
}
