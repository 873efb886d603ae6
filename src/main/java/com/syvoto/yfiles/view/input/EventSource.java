package com.syvoto.yfiles.view.input;

/**
 * The kinds of input that can request a context menu.
 */
public enum EventSource {
  MOUSE,
  KEYBOARD
}
