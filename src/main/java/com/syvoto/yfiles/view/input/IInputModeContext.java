package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.ICanvasContext;

/**
 * The context an input mode works in: the canvas context and the mode that installed it.
 */
public interface IInputModeContext extends ICanvasContext {
  /**
   * A context with no canvas, no parent mode and an empty lookup.
   */
  IInputModeContext EMPTY = InputModeContexts.createEmptyContext();

  /**
   * Gets the input mode this context belongs to.
   */
  IInputMode getParentInputMode();

  /**
   * Creates a context for the mode that answers from the lookup, or from the mode's own context
   * if the lookup is <code>null</code>.
   */
  static IInputModeContext create(IInputMode mode, ILookup lookup) {
    return InputModeContexts.createContext(mode, lookup);
  }

  /**
   * Creates a context for the mode that answers through the callback, with the mode as subject.
   */
  static IInputModeContext create(IInputMode mode, IContextLookup lookupCallback) {
    return InputModeContexts.createContext(mode, lookupCallback);
  }

  /**
   * Creates a context for the mode that asks the lookup first and then the parent context.
   */
  static IInputModeContext create(IInputMode mode, IInputModeContext parentInputModeContext, ILookup lookup) {
    return InputModeContexts.createContext(mode, parentInputModeContext, lookup);
  }

  /**
   * Creates a context for the mode that asks the callback first and then the parent context.
   */
  static IInputModeContext create(IInputMode mode, IInputModeContext parentInputModeContext, IContextLookup lookupCallback) {
    return InputModeContexts.createContext(mode, parentInputModeContext, lookupCallback);
  }

  /**
   * Creates a context for the canvas and the parent mode that answers from the lookup.
   */
  static IInputModeContext create(CanvasControl canvas, IInputMode parentInputMode, ILookup lookup) {
    return InputModeContexts.createContext(canvas, parentInputMode, lookup);
  }
}
