package com.syvoto.yfiles.graph;

/**
 * Writes a {@link DefaultColumn} as the markup of a column, as {@link ColumnTypeConverter} does.
 */
public class ColumnMarkupExtensionConverter extends ColumnTypeConverter
{
}
