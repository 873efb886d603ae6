/*
 * When run, adds a semi-transparent gray text node over the root of a scene; it does nothing
 * without text or without a root.
 */
package com.syvoto.yfiles.view;

import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * Lays the watermark text over a scene, centered and transparent to the mouse. It runs on the
 * JavaFX application thread.
 */
final class LicenseWatermark implements Runnable {
  private final Scene scene;
  private final String content;

  LicenseWatermark( Scene scene, String content ) {
    this.scene = scene;
    this.content = content;
  }

  @Override
  public void run() {
    Parent root = scene.getRoot();
    if ( content == null || root == null ) {
      return;
    }
    Text text = new Text( content );
    text.setFont( Font.font( 24 ) );
    text.setFill( Color.rgb( 128, 128, 128, 0.5 ) );
    text.setMouseTransparent( true );
    text.setManaged( false );
    // x is half the space left beside the text and never below 0: a scene 800 wide and a text 200
    // wide give 300. y is half the scene height.
    text.setLayoutX( Math.max( 0, ( scene.getWidth() - text.getLayoutBounds().getWidth() ) * 0.5 ) );
    text.setLayoutY( Math.max( 0, scene.getHeight() * 0.5 ) );
    // Only Pane and Group roots receive the text; any other Parent leaves the scene unchanged.
    if ( root instanceof Pane ) {
      ( (Pane) root ).getChildren().add( text );
    } else if ( root instanceof Group ) {
      ( (Group) root ).getChildren().add( text );
    }
  }
}
