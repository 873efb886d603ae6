package com.syvoto.yfiles.view.input;

/**
 * The outcome of a request for a context menu: whether the request has been dealt with, so that
 * no menu is shown.
 */
final class MenuRequestResult {
  private boolean handled;

  public boolean isHandled() {
    return handled;
  }

  public void setHandled(boolean value) {
    handled = value;
  }
}
