package com.syvoto.yfiles.drawing;

/**
 * A style that carries a style tag, which templates show next to the item's content.
 */
public interface ITaggedModelItemStyle {
  Object getStyleTag();
}
