package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * An implementation of {@link IPathGeometry} that creates no geometry at all.
 */
@GraphML(singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class VoidPathGeometry implements IPathGeometry {

  /**
   * Instance for convenience.
   */
  @GraphML(name = "Instance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  
  public static final VoidPathGeometry INSTANCE = new VoidPathGeometry();

  // The private constructor makes INSTANCE the only geometry instance.
  private VoidPathGeometry() {
  }

  /**
   * Always returns null.
   */
  @Override
  public final Tangent getTangent(double curveParam) {
    // There is no path, so no tangent exists at any position; callers must handle null.
    return null;
  }

  /**
   * Always returns null.
   */
  @Override
  public final Tangent getTangent(int segment, double ratio) {
    return null;
  }

  /**
   * Always returns 0.
   */
  @Override
  public final int getSegmentCount() { return 0; }


  /**
   * Always returns null.
   */
  @Override
  public final GeneralPath getPath() {
    // Callers must treat a null path as no geometry.
    return null;
  }
}
