package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Transform;

/**
 * An exporter class used to export bitmap images from a given CanvasControl instance. The export region as well as other exporting
 * preferences can be set up with Configuration.
 */
public class PixelImageExporter {
  private ContextConfigurator configuration;
  /**
   * Holds the value of {@link #getBackgroundFill()}.
   */
  private Paint backgroundFill;

  /**
   * Gets the background brush that is used during the rendering process.
   */
  public Paint getBackgroundFill() {
    return backgroundFill;
  }

  /**
   * Sets the background brush that is used during the rendering process.
   */
  public void setBackgroundFill( Paint value ) {
    backgroundFill = value;
  }

  /**
   * Initializes a new instance of the {@link PixelImageExporter} class
   * for the specified {@link ContextConfigurator}.
   * @param configuration The existing configuration instance.
   */
  public PixelImageExporter( ContextConfigurator configuration ) {
    this.configuration = configuration;
  }

  /**
   * Creates a new ContextConfigurator instance with custom settings for it.
   * See {@link ContextConfigurator#ContextConfigurator(RectD)} for information
   * on the default values.
   * @param bounds The bounds of the model that should appear on the image.
   */
  public PixelImageExporter( RectD bounds ) {
    this.configuration = new ContextConfigurator( bounds );
  }

  /**
   * Gets the {@link ContextConfigurator} instance, that stores the parameters used during the CanvasControl export.
   */
  public ContextConfigurator getConfiguration() {
    return configuration;
  }

  /**
   * Renders the contents of given CanvasControl instance to a bitmap image.
   * @param uiCanvas UI component with graph to export.
   * @return The rendered image.
   */
  public WritableImage exportToBitmap( CanvasControl uiCanvas ) {
    // The render context supplies the clip, the model area that is exported.
    IRenderContext context = configuration.createRenderContext( uiCanvas );
    Node scene = uiCanvas.exportContent( context );

    final double scale = configuration.getScale();
    final RectD clip = context.getClip();
    // Model coordinates are scaled and moved so that the clip's top-left corner lands at the
    // origin: with scale 2 and clip x 50, model x 50 maps to 0 and model x 60 to 20.
    scene.getTransforms().add( Transform.affine( scale, 0, 0, scale, -clip.getX() * scale, -clip.getY() * scale ) );
    // The clip is in model coordinates because node clips are applied before the node's own
    // transforms.
    scene.setClip( new Rectangle( clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight() ) );

    InsetsD margins = configuration.getMargins();
    // Margins are truncated to whole pixels; 2.7 becomes 2.
    scene.setTranslateX( (int) margins.getLeft() );
    scene.setTranslateY( (int) margins.getTop() );
    // The background covers the full view size including margins and is placed first so it is
    // drawn beneath the content.
    final Rectangle background = new Rectangle( configuration.getViewWidth(), configuration.getViewHeight(), getBackgroundFill() );

    Group root = new Group();
    // Orientation is taken from the canvas so right-to-left layouts render as on screen.
    root.setNodeOrientation( uiCanvas.getEffectiveNodeOrientation() );
    // The Scene is created only so the root belongs to one; applyCss below needs that to resolve
    // styles before the snapshot.
    new Scene( root );
    root.getChildren().addAll( background, scene );

    scene.applyCss();
    return root.snapshot( createSnapshotParameters(), null );
  }

  protected SnapshotParameters createSnapshotParameters() {
    final SnapshotParameters parameters = new SnapshotParameters();
    // The snapshot fill is set only when the background is exactly transparent, so the image keeps
    // transparent pixels instead of the default white; any other background is drawn by the
    // rectangle above.
    if ( Color.TRANSPARENT.equals( getBackgroundFill() ) ) {
      parameters.setFill( getBackgroundFill() );
    }
    return parameters;
  }

}
