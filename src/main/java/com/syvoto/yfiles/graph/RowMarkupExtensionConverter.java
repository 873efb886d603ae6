package com.syvoto.yfiles.graph;

/**
 * Writes a {@link DefaultRow} as the markup of a row, as {@link RowTypeConverter} does.
 */
public class RowMarkupExtensionConverter extends RowTypeConverter
{
}
