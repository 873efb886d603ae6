package com.syvoto.yfiles.graphml;

/**
 * The sharing modes that the serializers compare with {@link GraphML#shareable()}; they are the
 * constants of {@link GraphMLSharingPolicy}.
 */
public final class GraphMLSharingMode {
  private GraphMLSharingMode() {
  }

  /**
   * Objects are shared when they are referenced more than once.
   */
  public static final GraphMLSharingPolicy AUTO = GraphMLSharingPolicy.AUTO;

  /**
   * Objects are never shared.
   */
  public static final GraphMLSharingPolicy NEVER = GraphMLSharingPolicy.NEVER;

  /**
   * Objects are always written as shared resources.
   */
  public static final GraphMLSharingPolicy ALWAYS = GraphMLSharingPolicy.ALWAYS;
}
