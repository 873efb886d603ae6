package com.syvoto.yfiles.view;

/**
 * How text that does not fit into its width is handled.
 */
public enum TextWrapping {
  /**
   * The text is wrapped at word boundaries.
   */
  WRAP;
}
