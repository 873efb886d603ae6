package com.syvoto.yfiles.graphml;

/**
 * Converts an object into a {@link MarkupExtension} that is written in its place.
 */
public interface IMarkupExtensionConverter {
  /**
   * Tells whether the given value can be converted.
   * @param context the context of the write
   * @param value the value to write
   * @return <code>true</code> if {@link #convert(IWriteContext, Object)} handles the value
   */
  boolean canConvert(IWriteContext context, Object value);

  /**
   * Converts the given value into the markup extension that is written in its place.
   * @param context the context of the write
   * @param value the value to write
   * @return the markup extension that stands for the value
   */
  MarkupExtension convert(IWriteContext context, Object value);
}
