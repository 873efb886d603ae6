/*
 * Holds the render context that event listeners receive; the constructor and the setter both
 * reject null, so getContext never returns null.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEventArgs;

public class PrepareRenderContextEventArgs implements IEventArgs {
  private IRenderContext context;

  public PrepareRenderContextEventArgs(IRenderContext context) {
    if (context == null) {
      throw ExceptionHelper.createArgumentNullException("context");
    }
    this.context = context;
  }

  public final IRenderContext getContext() {
    return context;
  }

  public final void setContext(IRenderContext value) {
    if (value == null) {
      // Unlike the constructor's check, this one passes no argument name.
      throw ExceptionHelper.createArgumentNullException();
    }
    this.context = value;
  }
}
