package com.syvoto.yfiles.graphml;

import com.syvoto.util.annotation.Internal;

/**
 * Defines special XML constants used by the various reference and sharing mechanisms.
 */
public final class ReferenceConstants {
  /**
   * The name of the XML attribute used to refer to an object instead of containing the data of it.
   */
  @Deprecated
  @Internal
  public static final String REFID_ATTRIBUTE_NAME = "refid";

  /**
   * The name of the XML attribute used to link data elements to a data-key in a graphml file
   */
  @Deprecated
  @Internal
  public static final String KEY_ATTRIBUTE_NAME = "Key";

  /**
   * The name of the XML attribute that contains possible values for GraphMLSharingMode.
   */
  @Deprecated
  @Internal
  public static final String SHARED_ATTRIBUTE_NAME = "Shared";

  /**
   * The name of the data-key used for shared data.
   */
  public static final String SHARED_DATA_KEY_NAME = "SharedData";

  /**
   * The name of the element used for shared data.
   */
  public static final String SHARED_DATA_TAG_NAME = "SharedData";

  /**
   * The name of the element that refers to an object by its reference id.
   */
  public static final String GRAPHML_REFERENCE_TAG_NAME = "GraphMLReference";

  /**
   * This key is used to store the current parse context in the thread local storage.
   */
  @Deprecated
  @Internal
  public static final String GRAPHML_THREAD_LOCAL_PARSE_CONTEXT_KEY = "yWorks.GraphML.GraphMLConstants.GraphMLThreadLocalParseContextKey";

  /**
   * Prevents instantiation.
   */
  private ReferenceConstants() {
  }
}
