package com.syvoto.yfiles.graph;

/**
 * Takes part in copying, cutting and pasting the item it is found for.
 */
public interface IClipboardHelper
{
}
