package com.syvoto.yfiles.view;

import javafx.scene.input.ScrollEvent;

// Switch table for ScrollEvent.VerticalTextScrollUnits.
class CanvasControl$30 {
  static final int[] $SwitchMap$javafx$scene$input$ScrollEvent$VerticalTextScrollUnits = new int[ScrollEvent.VerticalTextScrollUnits.values().length];

  static {
    // Each entry has its own try, so a constant missing from the JavaFX at runtime leaves only its
    // own entry at zero.
    try {
      $SwitchMap$javafx$scene$input$ScrollEvent$VerticalTextScrollUnits[ScrollEvent.VerticalTextScrollUnits.NONE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$javafx$scene$input$ScrollEvent$VerticalTextScrollUnits[ScrollEvent.VerticalTextScrollUnits.LINES.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$javafx$scene$input$ScrollEvent$VerticalTextScrollUnits[ScrollEvent.VerticalTextScrollUnits.PAGES.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
