/*
 * Immutable pairing of an event recognizer with the handler it triggers, both fixed at
 * construction.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.EventHandler;

class RecognizerHandlerPair {
  public final EventHandler eventHandler;
  public final IEventRecognizer eventRecognizer;

  public RecognizerHandlerPair(final IEventRecognizer eventRecognizer, final EventHandler eventHandler) {
    this.eventRecognizer = eventRecognizer;
    this.eventHandler = eventHandler;
  }
}
