/*
 * Draws an edge from a path that a subclass builds. It also answers bounds, visibility, hit,
 * marquee and obstacle queries for that edge. Each get...(edge, style) call checks the style's
 * runtime type and stores the style and edge in shared fields. Most of these calls then run
 * configure, which creates, crops and smooths the path and caches it with pen, arrows and policies
 * in a RenderData. All query methods read that shared state, so they answer for whichever edge was
 * bound last, and a binding call must come before them. RenderData stores itself on the
 * VisualGroup it builds and keeps the line at child 0, the target arrow at 1 and the source arrow
 * at 2, so later updates can compare and reuse those children. Static helpers build self-loop
 * paths, either orthogonal or as a circle through the ports and a control point, made of cubic
 * segments and then flattened.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.Tangent;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.DoubleReference;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.BridgeManager;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IBridgeCreator;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IObstacleProvider;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.PathClippingPolicy;
import com.syvoto.yfiles.view.PathRenderPolicy;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javafx.scene.Node;
import javafx.scene.shape.Path;

/**
 * Abstract base implementation for an {@link IEdgeStyle edge style renderer} that is based on
 * a path as its underlying geometry.
 * To implement a {@link IEdgeStyle edge style renderer}
 * based on a <code>TStyle</code> style instance, derived types
 * need to implement the {@link PathBasedEdgeStyleRenderer#createPath() createPath} method.
 * <p>
 * The path is cropped at the ports, optionally smoothed, and rendered with bridges provided by the
 * {@link BridgeManager} of the current context, if bridges are enabled.
 * </p>
 * @param <TStyle> The style for which this style renderer can be used for.
 */
@Obfuscation(applyToMembers = false, exclude = true, stripAfterObfuscation = false)
public abstract class PathBasedEdgeStyleRenderer<TStyle extends IEdgeStyle>
  implements IEdgeStyleRenderer, IPathGeometry, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator,
             IObstacleProvider {
  // Construction
  public PathBasedEdgeStyleRenderer(Class<TStyle> styleClass) {
    // Generic type arguments are erased at runtime, so this class token is what lets the get...
    // methods check a style against TStyle before casting it.
    this.styleClass = styleClass;
  }

  // Storage of style & edge, since we can not easily access the parameters in all interfaces

  private TStyle style;
  /**
   * Together with style, this holds the edge bound by the most recent get... call. One renderer
   * instance therefore serves one edge at a time, and every interface method answers for that
   * binding.
   */
  private IEdge edge;

  /**
   * Gets the style for this renderer.
   */
  protected final TStyle getStyle() {
    return style;
  }

  /**
   * Sets the <code>style</code> to use.
   * @param value The style to use.
   */
  protected final void setStyle(TStyle value) {
    style = value;
  }

  /**
   * Gets the <see cref="IEdge"/> that is currently being rendered.
   */
  protected final IEdge getEdge() {
    return edge;
  }

  /**
   * Sets <code>edge</code> as the object that is currently looked up.
   */
  protected final void setEdge(IEdge value) {
    edge = value;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(IEdge edge, IEdgeStyle style) {
    // Class.isInstance returns false for null, so a null style or a style of another type ends in
    // the creator that renders nothing.
    IEdgeStyle edgeStyle = styleClass.isInstance(style) ? style : null;
    if (edgeStyle != null) {
      //noinspection unchecked
      this.setStyle((TStyle) edgeStyle);
      this.setEdge(edge);
      // configure must run before returning, because createVisual and updateVisual only read the
      // renderData that configure builds for the edge just bound.
      configure();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(IEdge edge, IEdgeStyle style) {
    // Same binding pattern as getVisualCreator. getBounds reads renderData, so configure runs
    // before this instance is returned, and a mismatched style gets the empty provider.
    IEdgeStyle edgeStyle = styleClass.isInstance(style) ? style : null;
    if (edgeStyle != null) {
      //noinspection unchecked
      this.setStyle((TStyle) edgeStyle);
      this.setEdge(edge);
      configure();
      return this;
    }
    return IBoundsProvider.EMPTY;
  }

  /**
   * Returns an {@link IMarqueeTestable} implementation for the given edge and style
   * if the style instance of this {@link IEdgeStyleRenderer}
   * is compatible with the given style.
   * Otherwise returns {@link IMarqueeTestable#NEVER}.
   * <p>
   * The default implementation returns a <code>this</code> reference to the {@link IMarqueeTestable}
   * part of this instance.
   * To work nicely with the <code>IMarqueeTestable</code> interface, the <code>PathBasedEdgeStyleRenderer</code>
   * might need a back-reference to the style and edge that caused it to be consulted.
   * See <see cref="GetStyle"/> and <see cref="GetEdge"/> on ways to retrieve them.
   * </p>
   * @param edge The edge to render for.
   * @param style An instance of the associated style type.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(IEdge edge, IEdgeStyle style) {
    IEdgeStyle edgeStyle = styleClass.isInstance(style) ? style : null;
    if (edgeStyle != null) {
      //noinspection unchecked
      this.setStyle((TStyle) edgeStyle);
      this.setEdge(edge);
      // isInBox reads renderData directly and does not configure on its own, so configuring here
      // is what makes marquee tests reflect this edge.
      configure();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTestable getVisibilityTestable(IEdge edge, IEdgeStyle style) {
    // Binds without configuring, because isVisible calls configure itself on every test.
    IEdgeStyle edgeStyle = styleClass.isInstance(style) ? style : null;
    if (edgeStyle != null) {
      //noinspection unchecked
      this.setStyle((TStyle) edgeStyle);
      this.setEdge(edge);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(IEdge edge, IEdgeStyle style) {
    // Binds without configuring. The lookup method configures when an interface other than
    // IObstacleProvider is requested.
    IEdgeStyle edgeStyle = styleClass.isInstance(style) ? style : null;
    if (edgeStyle != null) {
      //noinspection unchecked
      this.setStyle((TStyle) edgeStyle);
      this.setEdge(edge);
      return this;
    }
    return ILookup.EMPTY;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isVisible(ICanvasContext context, RectD clip) {
    // getBounds reads renderData, so configure rebuilds it first. If the created or cropped path
    // is invisible, renderData is null and getBounds returns RectD.EMPTY for the intersection
    // test.
    configure();
    return clip.intersects(getBounds(context));
  }

  @Override
  public final IPathGeometry getPathGeometry(IEdge edge, IEdgeStyle style) {
    //noinspection unchecked
    this.setStyle((TStyle) style);
    // Binding and configuring here lets getPath, getTangent and getSegmentCount answer for this
    // edge's cropped path.
    this.setEdge(edge);
    configure();
    return this;
  }

  /**
   * Gets the {@link Pen pen} to use.
   * To hide the edge, this method may return <code>null</code>.
   */
  protected abstract Pen getPen();

  /**
   * Returns the tangent at the given parametric position of the current underlying path.
   * @param position The parametric coordinate in [0,#getSegmentCount()[.
   * @return The tangent.
   */
  @Override
  public abstract Tangent getTangent(double position);

  /**
   * Returns the tangent at the given local parametric position of the given segment
   * of the underlying path.
   * @param segmentIndex The segment index to return the tangent on.
   * @param position The parametric coordinate in [0,1]
   * @return The tangent.
   */
  @Override
  public abstract Tangent getTangent(int segmentIndex, double position);

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract int getSegmentCount();

  /**
   * Gets the arrow that this renderer wants to be drawn at the target.
   * @return The target arrow for this renderer.
   */
  protected abstract IArrow getTargetArrow();

  /**
   * Gets the arrow that this renderer wants to be drawn at the source.
   * @return The source arrow for this renderer.
   */
  protected abstract IArrow getSourceArrow();

  /**
   * Gets the appropriate anchor point for the source tip of the given arrow with respect to this
   * renderers underlying {@link PathBasedEdgeStyleRenderer#createPath() path}.
   * @param arrow The arrow whose tip anchor will be returned.
   * @return The anchor for the source tip of this arrow or <code>null</code> if no anchor could be found.
   */
  protected Tangent getSourceArrowAnchor(final IArrow arrow) {
    // ArrowAnchors.sourceAnchor reads the cropped path stored by configure and writes the tip
    // location and direction into the two references. When it returns false, null is returned and
    // callers skip the arrow.
    ObjectReference<PointD> anchorLocation = new ObjectReference<>(new PointD());
    ObjectReference<PointD> anchorDirection = new ObjectReference<>(new PointD());
    if (ArrowAnchors.sourceAnchor(path, arrow, anchorLocation, anchorDirection)) {
      return new Tangent(anchorLocation.value, anchorDirection.value);
    }
    return null;
  }

  /**
   * Gets the appropriate anchor point for the target tip of the given arrow with respect to this
   * renderers underlying {@link PathBasedEdgeStyleRenderer#createPath() path}.
   * @param arrow The arrow whose tip anchor will be returned.
   * @return The anchor for the target tip of this arrow or <code>null</code> if no anchor could be found.
   */
  protected Tangent getTargetArrowAnchor(final IArrow arrow) {
    ObjectReference<PointD> anchorLocation = new ObjectReference<>(new PointD());
    ObjectReference<PointD> anchorDirection = new ObjectReference<>(new PointD());
    // Mirror of getSourceArrowAnchor for the target end. It also depends on configure having
    // stored the cropped path.
    if (ArrowAnchors.targetAnchor(path, arrow, anchorLocation, anchorDirection)) {
      return new Tangent(anchorLocation.value, anchorDirection.value);
    }
    return null;
  }

  /**
   * Crops the edge path at the source and target ports using the {@link IEdgePathCropper}
   * found in the lookup of the respective port.
   * @see PathBasedEdgeStyleRenderer#getSourceArrow()
   * @see PathBasedEdgeStyleRenderer#getTargetArrow()
   * @param path The edge path to crop, probably the path returned from the method {@link PathBasedEdgeStyleRenderer#createPath() createPath}.
   * @return A new path that is cropped, if the source or target port lookup includes a {@link IEdgePathCropper}.
   */
  protected GeneralPath cropPath(final GeneralPath path) {
    // With no cropper at either port, the input path object itself is returned.
    GeneralPath croppedPath = path;

    // Crop at the source port if it provides a cropper
    final IEdgePathCropper sourcePathCropper = edge.getSourcePort().lookup(IEdgePathCropper.class);
    if (sourcePathCropper != null) {
      croppedPath = sourcePathCropper.cropEdgePath(edge, true, getSourceArrow(), croppedPath);
    }

    // Crop at the target port if it provides a cropper
    final IEdgePathCropper targetPathCropper = edge.getTargetPort().lookup(IEdgePathCropper.class);
    // The target cropper receives the path already cropped at the source, so both ends are trimmed
    // in turn. Each cropper is given the matching arrow as well as the end flag.
    if (targetPathCropper != null) {
      croppedPath = targetPathCropper.cropEdgePath(edge, false, getTargetArrow(), croppedPath);
    }

    return croppedPath;
  }

  /**
   * Runtime token for TStyle, compared against incoming styles in every binding method.
   */
  private final Class<TStyle> styleClass;

  /**
   * Set by configure. Cleared by lookup(IObstacleProvider) and getHitTestable, so getObstacles and
   * isHit can decide whether they must configure before answering.
   */
  private boolean configured;

  /**
   * Snapshot built by configure. It is null whenever the created or cropped path is invisible, and
   * then createVisual and updateVisual return null, isHit and isInBox return false, and getBounds
   * returns RectD.EMPTY.
   */
  private RenderData<TStyle> renderData;

  /**
   * Creates the underlying path geometry on which the style is built.
   *
   * Called by {@link PathBasedEdgeStyleRenderer#configure()}
   * @return Returns a filled path that defines the stroked geometry of which this edge style consists.
   */
  protected abstract GeneralPath createPath();

  /**
   * Caches the visual representation after a configuration change.
   * Most derived types should override the {@link PathBasedEdgeStyleRenderer#createPath() createPath}.
   * method.
   */
  protected void configure() {
    // The flag is set before any early return, so an invisible path also counts as configured and
    // is not rebuilt by isHit or getObstacles.
    configured = true;

    // Calculate the path and crop it at the ports
    final GeneralPath path = createPath();
    // An invisible raw path is still stored in path, so getPath and the arrow anchors see the
    // current edge, but no render data exists to draw it.
    if (!path.isVisible()) {
      renderData = null;
      this.path = path;
      return;
    }
    // Cropping may trim the path down to nothing, for example when both ports sit inside their
    // nodes' outlines, so visibility is checked a second time.
    GeneralPath bounded = cropPath(path);
    if (!bounded.isVisible()) {
      renderData = null;
      this.path = bounded;
      return;
    }
    // With the default smoothing length of 0 this is the same geometry. Only the drawn RenderData
    // gets the smoothed path, while the path field keeps the unsmoothed cropped one used by
    // getPath and the arrow anchors.
    final GeneralPath smoothed = bounded.createSmoothedPath(getSmoothingLength());

    // Add Bridges to avoid crossings with other edges
    final boolean addingBridgesEnabled = isAddingBridgesEnabled();
    // getBridgeCreator is only asked when bridges are enabled, which matches its documented
    // contract. The pen, arrows and policies are captured now, so later changes to the style take
    // effect only on the next configure.
    renderData = new RenderData<>(
      smoothed,
      getPen(),
      addingBridgesEnabled,
      addingBridgesEnabled ? getBridgeCreator() : null,
      getSourceArrow(),
      getTargetArrow(),
      getPathRenderPolicy(),
      getPathClippingPolicy()
    );

    // Stored last, so path and renderData always come from the same createPath call.
    this.path = bounded;
  }

  /**
   * Gets the used {@link IBridgeCreator} object.
   *
   * This is only called if {@link PathBasedEdgeStyleRenderer#isAddingBridgesEnabled() isAddingBridgesEnabled}
   * returns <code>true</code>.
   * The default implementation returns <code>null</code>.
   * @return An instance of an {@link IBridgeCreator}, or <code>null</code> if no bridges should be created.
   * @see PathBasedEdgeStyleRenderer#isAddingBridgesEnabled()
   */
  protected IBridgeCreator getBridgeCreator() {
    return null;
  }

  /**
   * Indicates whether this instance should create bridges to avoid crossings with other edges.
   * The default implementation returns <code>true</code>.
   *  Override and return <code>false</code> to switch off bridges.
   */
  protected boolean isAddingBridgesEnabled() {
    return true;
  }

  /**
   * Returns this instance for {@link IObstacleProvider} requests and for any other interface
   * this instance implements, configuring it in the latter case.
   */
  @Override
  public <TLookup> TLookup lookup(final Class<TLookup> type) {
    // Requesting IObstacleProvider only clears the configured flag, so the bridge pass pays for
    // configure only when getObstacles finds the edge visible. Any other interface this instance
    // implements is configured first. For example, lookup(IHitTestable.class) configures and
    // returns this, and lookup(String.class) returns null.
    if (type == IObstacleProvider.class) {
      // signal obstacle requests
      configured = false;
      return (TLookup)(Object)this;
    } else if (type.isInstance(this)) {
      // enforce a recalculation with the current context
      configure();
      return (TLookup)(Object)this;
    }
    return null;
  }

  /**
   * Get obstacles of the edge relevant for calculating bridges
   * @param context An instance of an {@link IRenderContext}.
   * @return The uncropped path of the edge, or <code>null</code> if the edge is not visible in the current clip.
   */
  @Override
  public GeneralPath getObstacles(final IRenderContext context) {
	//accept only edges visible in the current viewport
	if (!isVisible(context, context.getClip())) {
	  // An edge outside the current clip contributes no obstacles to bridge calculation.
	  return null;
	}
    // The obstacle pass clears the configured flag through lookup, so this check rebuilds the
    // cached state for the current edge when needed.
    if (!configured) {
      configure();
    }
    // The obstacle path is created anew, without cropping, smoothing or clipping.
    return createPath();
  }

  /**
   * Create the visualization for this renderer.
   * <p>
   * Uses the render data cached by the last {@link PathBasedEdgeStyleRenderer#configure() configure} call
   * and returns <code>null</code> if there is none.
   * </p>
   * <p>
   * The returned {@link VisualGroup} will also cache information about whether it has to create bridges.
   * </p>
   */
  @Override
  public Node createVisual(IRenderContext context) {
    // The renderer itself is passed along, so RenderData can compute arrow anchors from its
    // cropped path and reach the bound edge.
    if (renderData != null) {
      return renderData.createVisual2(context, this);
    }
    return null;
  }

  /**
   * Update the visualization for this renderer.
   * <p>
   * Uses the render data cached by the last {@link PathBasedEdgeStyleRenderer#configure() configure} call
   * and returns <code>null</code> if there is none.
   * </p>
   * @param context The current rendering context.
   * @param oldVisual The {@link VisualGroup} instance created in {@link IVisualCreator#createVisual(IRenderContext)}.
   */
  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // RenderData compares the state cached on oldVisual with the current renderData to decide
    // between restyling and rebuilding.
    if (renderData != null) {
      return renderData.updateVisual2(context, oldVisual, this);
    }
    return null;
  }

  /** The underlying path on which the outline is created.
    Derived types can use this member.
    */
  protected GeneralPath path;

  /**
   * If not equal to 0, the underlying path is smoothed before stroking to provide an even polyline bend
   * appearance for a round line join.
   */
  protected double getSmoothingLength() {
    // A value of 0 means createSmoothedPath in configure receives 0 and the polyline keeps its
    // sharp bends.
    return 0;
  }

  /**
   * Hit test this edge.
   * <p>
   * The test is done against the cached path, taking the pen thickness and the hit test radius into account.
   * </p>
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isHit(IInputModeContext context, PointD p) {
    // A null pen hides the edge, so it can never be hit, even on its arrows.
    if (getPen() == null) {
      return false;
    }
    // test for bounding box
    if (!configured) {
      // Example: with a hit radius of 2 and a pen thickness of 4, the threshold is 2*3 + 4*0.5 =
      // 8. This yields a 16-by-16 square centered on p. isVisible configures and tests that square
      // against the edge bounds, so far-away points are rejected early.
      double hitTresshold = context.getHitTestRadius() * 3 + getPen().getThickness ()* 0.5;
      if (!isVisible(context, new RectD(p.x - hitTresshold, p.y - hitTresshold, hitTresshold + hitTresshold, hitTresshold + hitTresshold))){
        return false;
      }
      if (!configured) {
        configure();
      }
    }

    // Covers paths that were invisible after creation or cropping.
    if (renderData == null) {
      return false;
    }
    // The test runs against the smoothed path without bridges, and does not include arrows.
    return renderData.isHit(context, p);
  }

  /**
   * Performs Rectangle test for this edge.
   * This is done in a simplified mode and only tests for the rectangular marquee rectangle
   * and will not test for arrows or labels.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isInBox(IInputModeContext context, final RectD rectangle) {
    // Relies on the renderData built when getMarqueeTestable configured. An invisible edge is
    // never inside a marquee.
    if (renderData == null) {
      return false;
    }
    return renderData.isInBox(context, rectangle);
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(IEdge edge, IEdgeStyle style) {
    // Clearing the flag makes the next isHit rebuild lazily for the newly bound edge, instead of
    // using renderData from another edge.
    configured = false;
    if (styleClass.isInstance(style)) {
      //noinspection unchecked
      this.setStyle((TStyle) style);
      this.setEdge(edge);
      return this;
    }
    return IHitTestable.NEVER;
  }

  /**
   * Returns a rectangle representing the edge's underlying bounding box.
   * @param context The context to which the bounds must be updated.
   * The bounds of the source and target arrows are included.
   */
  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public RectD getBounds(final ICanvasContext context) {
    // No render data means no drawable geometry, and then arrows are not added either.
    if (renderData == null) {
      return RectD.EMPTY;
    }
    // The line bounds are the smoothed path's bounds, enlarged by the pen thickness.
    RectD geometryBounds = renderData.getBounds(context);

    // Include arrow bounds to make sure arrows are drawn when the line is very small
    IArrow sourceArrow = getSourceArrow();
    // A null arrow is skipped. An arrow whose anchor cannot be found on the cropped path also adds
    // nothing.
    if (sourceArrow != null) {
      Tangent tangent = getSourceArrowAnchor(sourceArrow);
      if (tangent != null) {
        final PointD anchor = tangent.getPoint();
        final PointD direction = tangent.getVector();
        geometryBounds = RectD.add(geometryBounds, sourceArrow.getBoundsProvider(edge, true, anchor, direction).getBounds(context));
      }
    }

    IArrow targetArrow = getTargetArrow();
    if (targetArrow != null) {
      Tangent tangent = getTargetArrowAnchor(targetArrow);
      if (tangent != null) {
        final PointD anchor = tangent.getPoint();
        final PointD direction = tangent.getVector();
        geometryBounds = RectD.add(geometryBounds, targetArrow.getBoundsProvider(edge, false, anchor, direction).getBounds(context));
      }
    }

    return geometryBounds;
  }

  /**
   * Creates a general path to describe a self-loop.<p/>
   * The path will end at the location of the target port.
   *
   * @param round <code>true</code> to get a round loop, <code>false</code> to get an orthogonal loop.
   */
  protected GeneralPath createSelfLoopPath(final boolean round) {
    // The loop runs from the source port location to the target port location. The corner or
    // control point (bx, by) is chosen below.
    PointD srcPos = GraphExtensions.getLocation(edge.getSourcePort());
    final double sx = srcPos.x;
    final double sy = srcPos.y;
    final PointD tgtPos = GraphExtensions.getLocation(edge.getTargetPort());
    final double tx = tgtPos.x;
    final double ty = tgtPos.y;
    double bx;
    double by;

    // Only the first bend is used as the loop's control point, and any further bends are ignored.
    if(edge.getBends().size() > 0){
      final IBend bend = edge.getBends().getItem(0);
      bx = bend.getLocation().getX();
      by = bend.getLocation().getY();
    } else{
    final INode sourceNode = GraphExtensions.getSourceNode(edge);
    // The self-loop distance is only used when the edge has no bends.
    final double distance = getSelfLoopDistance();
      if (sourceNode != null) {
        final IRectangle rect = sourceNode.getLayout();
        final double centerX = rect.getX() + rect.getWidth() * 0.5;
        final double centerY = rect.getY() + rect.getHeight() * 0.5;
        // Example: a node at x=0 with width 100 has centerX=50. Ports at x=80 and x=90 average to
        // 85, which is greater than 52, so bx = 100 + 20 = 120 with the default distance. An
        // average within 2 of the center falls to the left side instead. The vertical choice works
        // the same way.
        if ((tx + sx) * 0.5 > centerX + 2.0) {
          // center of self-loop is right of center of source node
          bx = rect.getX() + rect.getWidth() + distance;
        } else {
          // this is the default control point
          bx = rect.getX() - distance;
        }
        if ((ty + sy) * 0.5 > centerY + 2.0) {
          // center of self-loop is below center of source node
          by = rect.getY() + rect.getHeight() + distance;
        } else {
          // this is the default control point
          by = rect.getY() - distance;
        }
      }
      else {
        // Without a source node there are no bounds to expand, so the point is offset from the
        // source x and the target y.
        bx = sx + distance;
        by = ty + distance;
      }
    }
    final GeneralPath selfLoopPath;
    if (round) {
      // Both builders take the same six coordinates, so the choice only changes the shape, not the
      // end points.
      selfLoopPath = createRoundSelfLoop(sx, sy, bx, by, tx, ty);
    } else {
      selfLoopPath = createRectangleSelfLoop(sx, sy, bx, by, tx, ty);
    }
    return selfLoopPath;
  }

  /**
   * Creates and returns a general path to describe a self-loop.
   * The loop is drawn orthogonal.
   * <p/>
   * The path will end at (<i>tx</i>, <i>ty</i>).
   */
  protected static final GeneralPath createRectangleSelfLoop(final double sx, final double sy, final double bx, final double by, final double tx, final double ty) {
    // The capacity of 5 matches the one move and four line operations. Example: s=(10,0),
    // b=(30,-20) and t=(0,10) give (10,0) to (10,-20) to (30,-20) to (30,10) to (0,10). The first
    // leg is vertical from the source and the last is horizontal into the target.
    final GeneralPath generalPath = new GeneralPath(5);
    generalPath.moveTo(sx, sy);
    generalPath.lineTo(generalPath.getLastX(), by);
    generalPath.lineTo(bx, by);
    generalPath.lineTo(bx, ty);
    generalPath.lineTo(tx, ty);
    return generalPath;
  }

  /**
   * Creates and returns a general path to describe a self-loop.
   * The loop is drawn as a flattened circular arc through the projected control point.
   * <p/>
   * The path will end at (<i>tx</i>, <i>ty</i>).
   */
  protected static final GeneralPath createRoundSelfLoop(final double sx, final double sy, final double bx, final double by, final double tx, final double ty) {
    final GeneralPath roundSelfloop = new GeneralPath(13);
    roundSelfloop.moveTo(sx, sy);
    final DoubleReference cx = new DoubleReference();
    final DoubleReference cy = new DoubleReference();
    double px, py;
    double a1x, a1y, a2x, a2y;
    double radius;

    final double dx = Math.abs(tx - sx);
    final double dy = Math.abs(ty - sy);
    // Ports closer than 1 in both axes are treated as coincident, because the
    // perpendicular-bisector construction below needs two distinct end points.
    if (dx < 1 && dy < 1) { // source and target coincide
      // Note, that (tx, ty) = (sx, sy)
      px = bx;
      py = by;
      // The circle has the segment from source to control point as its diameter. a1 and a2 are the
      // center offset by half of that segment turned a quarter, so both lie on the circle.
      // Example: s=(0,0) and p=(0,-40) give center (0,-20), radius 20, a1=(20,-20) and
      // a2=(-20,-20).
      cx.value = (sx + px) * 0.5;
      cy.value = (sy + py) * 0.5;
      a1x = cx.value + 0.5 * (sy - py);
      a1y = cy.value + 0.5 * (px - sx);
      a2x = cx.value - 0.5 * (sy - py);
      a2y = cy.value - 0.5 * (px - sx);
      radius = Math.sqrt((sx - cx.value) * (sx - cx.value) + (sy - cy.value) * (sy - cy.value));
    }
    else {
      // bend point around which the loop is curved
      final PointD m = new PointD((tx + sx) * 0.5, (ty + sy) * 0.5);
      // n is perpendicular to the segment from source to target. The line through m along n is
      // therefore their perpendicular bisector, and the control point projected onto it lies at
      // equal distance from both ports.
      final PointD n = new PointD(-(sy - ty), sx - tx);
      // projected control point (on ordinate axis)
      final PointD c = new PointD(bx, by).getProjectionOnLine(m, n);
      // source control point
      px = c.x;
      py = c.y;
      // tangent of source control point
      double tangentsx = -(sy - ty);
      double tangentsy = sx - tx;
      // projected source control point (on that tangent)
      double projectioncx = (px + sx) * 0.5;
      double projectioncy = (py + sy) * 0.5;
      double a1delivertx = -(py - sy);
      double a1deliverty = px - sx;
      // Both lines are perpendicular bisectors. The first runs through p along n and bisects
      // source and target, and the second bisects source and p. Their intersection is therefore
      // the center of the circle through source, p and target. If the lines are parallel,
      // intersectLines leaves the center at p.
      intersectLines(px, py, tangentsx, tangentsy, projectioncx, projectioncy, a1delivertx, a1deliverty, cx, cy);
      radius = Math.sqrt((sx - cx.value) * (sx - cx.value) + (sy - cy.value) * (sy - cy.value));
      // half angle from center of circle to source anchor
      double acx = sx - cx.value + (px - cx.value);
      double acy = sy - cy.value + (py - cy.value);
      double length = Math.sqrt(acx * acx + acy * acy);
      acx /= length;
      acy /= length;
      a1x = cx.value + radius * acx;
      a1y = cy.value + radius * acy;
      // half angle from center of circle to target anchor
      double atcx = tx - cx.value + (px - cx.value);
      double atcy = ty - cy.value + (py - cy.value);
      length = Math.sqrt(atcx * atcx + atcy * atcy);
      atcx /= length;
      atcy /= length;
      a2x = cx.value + radius * atcx;
      a2y = cy.value + radius * atcy;
    }
    // approximate arcs by bezier curves and fill them
    appendArc(roundSelfloop, cx.value, cy.value, radius, sx, sy, a1x, a1y);
    appendArc(roundSelfloop, cx.value, cy.value, radius, a1x, a1y, px, py);
    appendArc(roundSelfloop, cx.value, cy.value, radius, px, py, a2x, a2y);
    appendArc(roundSelfloop, cx.value, cy.value, radius, a2x, a2y, tx, ty);
    // Flattening turns the cubic segments into straight segments. The returned path is a new
    // object, not roundSelfloop.
    GeneralPath newSelf = roundSelfloop.flatten(0.7);
    return newSelf;
  }

  /// <summary>
  /// Creates a bezier segment that nearly approximates the arc segment defined by the given parameters and fills it.
  /// A straight line is appended if the points are collinear with the center.
  /// This is a helper method for <see cref="CreateRoundSelfLoop"/>.
  /// </summary>
  /// <param name="path">The shape to append segment to.</param>
  /// <param name="cx">x of the circle center</param>
  /// <param name="cy">y of the circle center</param>
  /// <param name="r">radius of arc</param>
  /// <param name="sx">x of starting point</param>
  /// <param name="sy">y of starting point</param>
  /// <param name="tx">x of ending point</param>
  /// <param name="ty">y of ending point</param>
  private static void appendArc(GeneralPath path, double cx, double cy, double r, double sx, double sy, double tx, double ty) {
    double y, x;
    double dx = sx - tx;
    double dy = sy - ty;
    // tangentz is the z component of the cross product of the center-to-start and center-to-end
    // vectors. Its sign picks the side on which the arc bulges, and zero means start, end and
    // center are collinear.
    double tangentz = (sx - cx) * (ty - cy) - (sy - cy) * (tx - cx);
    if (tangentz < 0) {	// counterclockwise
      double length = Math.sqrt(dx * dx + dy * dy);
      dx /= length;
      dy /= length;
      x = cx + r * dy;
      y = cy - r * dx;
      // x and y are the point on the circle perpendicular to the chord, which is the arc's apex.
      // Example: center (0,0), r=10, s=(10,0) and t=(0,10) give tangentz=100, so the other branch
      // is taken. The unit chord there is (0.707,-0.707), and the apex is (7.07,7.07).
      appendBezierSegment(path, cx, cy, x, y, sx, sy, tx, ty);
    } else if (tangentz > 0) {	// clockwise
      double length = Math.sqrt(dx * dx + dy * dy);
      dx /= length;
      dy /= length;
      x = cx - r * dy;
      y = cy + r * dx;
      appendBezierSegment(path, cx, cy, x, y, sx, sy, tx, ty);
    } else { // straight line
      // Collinear points, including identical start and end points, get a straight line. This also
      // avoids dividing by a zero chord length.
      path.lineTo(tx, ty);
    }
  }

  /// <summary>
  /// Creates a bezier segment that nearly approximates the arc segment defined by the given parameters and fills it.
  /// This is a helper method for <see cref="AppendArc"/>.
  /// </summary>
  /// <param name="path">The shape to append segment to.</param>
  /// <param name="x">x of the circle center</param>
  /// <param name="y">y of the circle center</param>
  /// <param name="cx">x of apex</param>
  /// <param name="cy">y of apex</param>
  /// <param name="fx">x of starting point</param>
  /// <param name="fy">y of starting point</param>
  /// <param name="tx">x of ending point</param>
  /// <param name="ty">y of ending point</param>
  private static void appendBezierSegment(GeneralPath path, double x, double y, double cx, double cy, double fx, double fy, double tx, double ty) {
    double a1x, a1y, a2x, a2y, s;
    s = 1.3333333;
    // calculate midpoint m of segment
    double mx = (tx + fx) * 0.5;
    double my = (ty + fy) * 0.5;
    // project c on m, multiply result with s and thus calculate new bezier control point
    double bx = mx + s * (cx - mx);
    double by = my + s * (cy - my);
    // 1st bezier point
    double deltax = fx - x;
    double deltay = fy - y;
    DoubleReference dax = new DoubleReference();
    DoubleReference day = new DoubleReference();
    // The first control point is where the tangent at the start point, perpendicular to the
    // radius, meets the line through b parallel to the chord. In the example, the tangent x=10
    // meets x+y=15.52 at about (10,5.52). By symmetry the second control point is about (5.52,10).
    intersectLines(fx, fy, -deltay, deltax, bx, by, tx - fx, ty - fy, dax, day);
    a1x = dax.value;
    a1y = day.value;
    // 2nd bezier point
    deltax = tx - x;
    deltay = ty - y;
    intersectLines(tx, ty, -deltay, deltax, bx, by, tx - fx, ty - fy, dax, day);
    a2x = dax.value;
    a2y = day.value;
    path.cubicTo(a1x, a1y, a2x, a2y, tx, ty);
  }

  /**
   * Intersects the two given lines around the given points by their vectors.
   * The lines are defined around the given points (px, py) and (qx, qy) with their direction vectors (dx1, dy1) and (dx2, dy2).
   * Returns whether intersection could be calculated (false if lines are colinear or parallel).
   */
  private static boolean intersectLines(double px, double py, double dx1, double dy1, double qx, double qy, double dx2, double dy2, DoubleReference x, DoubleReference y) {
    // divisor is the cross product of the two directions, and it is zero exactly when they are
    // parallel. t is the parameter along the second line. Example: p=(0,0), d1=(1,0), q=(5,-5) and
    // d2=(0,1) give divisor 1 and t=5, which yields (5,0).
    double divisor = dy2 * dx1 - dx2 * dy1;
    double t;

    if (divisor != 0) {
      t = dx1 * (py - qy) - dy1 * (px - qx);
      t /= divisor;
      x.value = qx + (dx2 * t);
      y.value = qy + (dy2 * t);
      return true;
    }
    // parallel lines: fall back to the first point
    x.value = px;
    // Callers in this class ignore the returned flag and use whatever point was written, so the
    // parallel case yields the first line's point.
    y.value = py;
    return false;
  }

  /**
   * Gets or sets the distance the self-loop will be expanded beyond the node bounds.
   * The value will not be translated for different zoom levels.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double getSelfLoopDistance() {
    return selfLoopDistance;
  }

  /**
   * Gets or sets the distance the self-loop will be expanded beyond the node bounds.
   * The value will not be translated for different zoom levels.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setSelfLoopDistance(double value) {
    // Read only by createSelfLoopPath and only for edges without bends. It has no effect until the
    // next configure rebuilds the path.
    selfLoopDistance = value;
  }
  /**
   * Default expansion of 20 beyond the node bounds.
   */
  private double selfLoopDistance = 20;

  @Override
  public GeneralPath getPath() {
    // Returns the cropped but unsmoothed path from the last configure, which may be invisible or
    // belong to the edge bound most recently.
    return path;
  }

  /**
   * Gets the kind of representation for this edge that will be used to draw the path.
   * @see PolylineEdgeStyle#getPathRenderPolicy()
   */
  protected PathRenderPolicy getPathRenderPolicy() {
    // Only PolylineEdgeStyle supplies a policy. Other styles always render as a single path node.
    return (style instanceof PolylineEdgeStyle)?((PolylineEdgeStyle) style).getPathRenderPolicy():  PathRenderPolicy.PATH;
  }

  /**
   * Gets the policy used for clipping paths.
   * Clipping very long paths may vastly improve performance, since in this case, reasonable proportions for the
   * outline stroking can be chosen. This will reduce the number of vertexes that needs to be stroked by far.
   * @see PolylineEdgeStyle#getPathClippingPolicy()
   */
  protected PathClippingPolicy getPathClippingPolicy() {
    // Styles other than PolylineEdgeStyle never clip, so computePath leaves clipBounds and
    // clippedPath untouched for them.
    return (style instanceof PolylineEdgeStyle)?((PolylineEdgeStyle) style).getPathClippingPolicy():  PathClippingPolicy.NONE;
  }

  /**
   * Contains the data used to store information about the visual rendered.
   * Since edges can be very complex considering the path traversed and they must create obstacles for other edges
   * created, they are expensive to create. This class keeps the necessary state cached in the rendered group,
   * so that later on it has only to be updated with information from the now current {@link IRenderContext}.
   */
  private static class RenderData<TStyle extends IEdgeStyle> implements IBoundsProvider, IHitTestable, IMarqueeTestable, IVisibilityTestable {

    /**
     * path is the smoothed geometry from configure, before bridges and clipping. clippedPath and
     * clipBounds are written by computePath.
     */
    private GeneralPath path;
    private GeneralPath clippedPath;
    private RectD clipBounds;
    private Pen pen;
    private final boolean addingBridges;
    private final IBridgeCreator bridgeCreator;
    /**
     * The BridgeManager obstacle hash seen at the last path computation, or 42 when no manager
     * contributed. A change in this value forces the line to be rebuilt with new bridges.
     */
    private long obstacleHash;
    private IArrow sourceArrow;
    private IArrow targetArrow;
    private PathRenderPolicy renderPolicy;
    private PathClippingPolicy clippingPolicy;

    /**
     * Margin added to the viewport before clipping, so small scrolls stay inside the clipped
     * region.
     */
    private final static double CLIP_MARGIN = 50;

    public RenderData(
      final GeneralPath path,
      final Pen pen,
      final boolean addingBridges,
      final IBridgeCreator bridgeCreator,
      final IArrow sourceArrow,
      final IArrow targetArrow,
      final PathRenderPolicy renderPolicy,
      final PathClippingPolicy clippingPolicy
    ) {
      this.path = path;
      this.pen = pen;
      this.addingBridges = addingBridges;
      this.bridgeCreator = bridgeCreator;
      this.sourceArrow = sourceArrow;
      this.targetArrow = targetArrow;
      this.renderPolicy = renderPolicy;
      this.clippingPolicy = clippingPolicy;
    }

    /**
     * Recreate all visuals in the given group.
     */
    private void updateGroup(final IRenderContext context, final PathBasedEdgeStyleRenderer<TStyle> renderer, final VisualGroup group) {
      // computePath also refreshes obstacleHash and the clip state, so it must run before this
      // group is cached.
      GeneralPath linePath = computePath(context);
      PathRenderPolicy policy = getRenderPolicy(linePath);

      // Rebuilding starts from an empty child list, so the fixed child positions (line, target
      // arrow, source arrow) can be filled in order.
      group.getNullableChildren().clear();

      if (pen != null && linePath != null) {
        // The PATH policy produces one styled JavaFX Path. Any other policy fills a LinesGroup at
        // child 0.
        if (policy==PathRenderPolicy.PATH) {
          Path gp = linePath.createPath(null);
          pen.styleShape(gp);
          group.getNullableChildren().add(gp);
        } else {
          updateLinesGroup(linePath, group);
        }
      }

      IArrow targetArrow = this.targetArrow;
      if (targetArrow != IArrow.NONE) {
        final Tangent anchor = renderer.getTargetArrowAnchor(targetArrow);
        if (anchor != null) {
          final PointD anchorLocation = anchor.getPoint();
          final PointD anchorDirection = anchor.getVector();
          final IVisualCreator creator = targetArrow.getVisualCreator(renderer.edge, false, anchorLocation, anchorDirection);
          Node targetArrowVisual = creator.createVisual(context);
          if (targetArrowVisual != null) {
            // The target arrow must sit at child 1, so an EmptyGroup fills slot 0 when no line
            // node was added.
            if (group.getNullableChildren().size() == 0) {
              group.getNullableChildren().add(new EmptyGroup<>());
            }
            group.getNullableChildren().add(targetArrowVisual);
          }
        }
      }

      IArrow sourceArrow = this.sourceArrow;
      if (sourceArrow != IArrow.NONE) {
        final Tangent anchor = renderer.getSourceArrowAnchor(sourceArrow);
        if (anchor != null) {
          final PointD anchorLocation = anchor.getPoint();
          final PointD anchorDirection = anchor.getVector();
          final IVisualCreator creator = sourceArrow.getVisualCreator(renderer.edge, true, anchorLocation, anchorDirection);
          Node sourceArrowVisual = creator.createVisual(context);
          if (sourceArrowVisual != null) {
            // The source arrow must sit at child 2. Example: with no line and no target arrow, two
            // EmptyGroups are added before it.
            while (group.getNullableChildren().size() < 2) {
              group.getNullableChildren().add(new EmptyGroup<>());
            }
            group.getNullableChildren().add(sourceArrowVisual);
          }
        }
      }

      // Attaching this RenderData to the group is what lets updateVisual2 find the previous state
      // later.
      UIElementHelpers.setRenderDataCache(group, this);
    }

    /**
     * Updates the visuals for this edge in case they can be kept or recreates them.
     */
    private void updateCachedGroup(final IRenderContext context, final PathBasedEdgeStyleRenderer<TStyle> renderer,
                                  final VisualGroup group, final Pen newPen, final long newObstacleHash,
                                  final GeneralPath newPath, final IArrow newSourceArrow, final IArrow newTargetArrow) {
      boolean geometryChanged = false;

      // Determine whether this edge might need the clipping path
      boolean clippingEnabled = this.clippingPolicy != PathClippingPolicy.NONE;
      // Determines whether the clipping path (if any) was calculated with the current viewport
      final RectD clipBounds = this.clipBounds;
      final RectD viewport = context.getCanvasControl().getViewport();
      // With clipping disabled, the old clipping never needs renewal. Otherwise the stored clip
      // must contain both viewport corners and be less than 40 wider and taller than the viewport,
      // or the geometry is rebuilt.
      boolean clipMatchesViewport = !clippingEnabled || (
              clipBounds != null &&
              clipBounds.contains(viewport.getTopLeft()) &&
              clipBounds.contains(viewport.getBottomRight()) &&
              clipBounds.getWidth() - viewport.getWidth() < 40.0 &&
              clipBounds.getHeight() - viewport.getHeight() < 40.0);
      // The group may have no children if the line could not be rendered
      final Node pathNode = group.getNullableChildren().size() > 0
                                ? group.getNullableChildren().get(0)
                                : null;
      // The child at index 0 tells whether the previous render used a Path, a LinesGroup, or a
      // placeholder.
      final Path fxPathNode = (pathNode instanceof Path) ? (Path)pathNode : null;
      final LinesGroup linesGroup = (pathNode instanceof LinesGroup) ? (LinesGroup)pathNode : null;
      // With clipping enabled, the policy is judged on the previously clipped path, because the
      // new one is not clipped until computePath runs.
      final PathRenderPolicy policy = getRenderPolicy(clippingEnabled ? clippedPath : newPath);
      final boolean usePathRendering = policy == PathRenderPolicy.PATH;
      final boolean useLinesRendering = policy == PathRenderPolicy.LINES;

      final boolean canReusePathNodes = (usePathRendering && fxPathNode != null) || (useLinesRendering && linesGroup != null);
      // The fast path needs an existing node of the matching kind, an unchanged obstacle hash, an
      // equivalent path and a still-valid clip. Then only the pen is reapplied and the geometry is
      // kept.
      if (newPath != null && newPen != null && canReusePathNodes && this.obstacleHash == newObstacleHash
              && newPath.isEquivalentTo(this.path) && clipMatchesViewport) {
        // We only have to update specific fields of our visuals
        this.pen = newPen;

        if (usePathRendering) {
          this.pen.styleShape(fxPathNode);
        }
        else {
          updateLinesGroup(clippingEnabled ? clippedPath : newPath, group);
        }
      } else {
        // The geometry has changed, we have to create our visuals anew
        this.obstacleHash = newObstacleHash;
        this.pen = newPen;
        this.path = newPath;
        GeneralPath linePath = computePath(context);
        if (linePath != null) {
          getRenderPolicy(linePath);
          if (usePathRendering) {
            if (fxPathNode != null) {
              // Reuse visual and update its path
              linePath.updatePath(fxPathNode, null);
              this.pen.styleShape(fxPathNode);
            } else {
              // Create a new path visual
              final Path gp = linePath.createPath(null);
              this.pen.styleShape(gp);
              // The new Path replaces whatever was at index 0, such as a LinesGroup or
              // placeholder, or becomes the first child.
              if(group.getNullableChildren().size()>0){
                group.getNullableChildren().set(0,gp);
              }else{
                group.getNullableChildren().add(gp);
              }

            }
          } else {
            updateLinesGroup(linePath, group);
          }
        } else if (fxPathNode != null || linesGroup != null) {
          // Reuse was requested but failed, remove old path
          group.getNullableChildren().set(0,new EmptyGroup<>());
        }

        geometryChanged = true;
      }

      // We can only reuse the arrows if the geometry and the arrows have not changed
      if (!geometryChanged && sourceArrow.equals(newSourceArrow) && targetArrow.equals(newTargetArrow)) {
        return;
      }

      // Update arrows
      IArrow targetArrow = newTargetArrow;
      Node targetArrowVisual = group.getNullableChildren().size() > 1
                                   ? group.getNullableChildren().get(1)
                                   : null;

      if (targetArrow == IArrow.NONE) {
        this.targetArrow = targetArrow;
        // Removing the target arrow replaces it with an EmptyGroup rather than deleting it, so the
        // source arrow stays at index 2.
        if (group.getNullableChildren().size() > 1 && !(targetArrowVisual instanceof EmptyGroup)) {
          group.getNullableChildren().set(1,new EmptyGroup<>());
        }
      } else {
        final Tangent anchor = renderer.getTargetArrowAnchor(targetArrow);
        if (anchor != null) {
          final PointD anchorLocation = anchor.getPoint();
          final PointD anchorDirection = anchor.getVector();
          final IVisualCreator creator = targetArrow.getVisualCreator(renderer.edge, false, anchorLocation, anchorDirection);
          // The arrow is recreated when there is no visual, only a placeholder, or a different
          // arrow instance. Otherwise the existing visual is updated with the new anchor.
          if (targetArrowVisual == null ||
                  targetArrowVisual instanceof EmptyGroup ||
                  this.targetArrow != targetArrow) {
            // Recreate
            this.targetArrow = targetArrow;
            Node visual = creator.createVisual(context);
            if (visual != null) {
              if (group.getNullableChildren().size() > 1) {
                group.getNullableChildren().set(1,visual);
              } else {
                // Pads index 0 so the new target arrow lands at index 1.
                if (group.getNullableChildren().size() == 0) {
                  group.getNullableChildren().add(new EmptyGroup<>());
                }
                group.getNullableChildren().add(visual);
              }
            } else if (group.getNullableChildren().size() > 1 && !(targetArrowVisual instanceof EmptyGroup) ) {
              group.getNullableChildren().set(1,new EmptyGroup<>());
            }
          } else {
            // Update
            Node visual = creator.updateVisual(context, targetArrowVisual);
            group.getNullableChildren().set(1,visual);
          }
        } else {
          this.targetArrow = targetArrow;
          // Without an anchor the arrow cannot be placed, so its slot becomes an EmptyGroup.
          if (group.getNullableChildren().size() > 1 && !(targetArrowVisual instanceof EmptyGroup)) {
            group.getNullableChildren().set(1,new EmptyGroup<>());
          }
        }
      }

      IArrow sourceArrow = newSourceArrow;
      Node sourceArrowVisual = group.getNullableChildren().size() > 2
                                   ? group.getNullableChildren().get(2)
                                   : null;

      if (sourceArrow == IArrow.NONE) {
        this.sourceArrow = sourceArrow;
        // The source arrow's slot is also kept as an EmptyGroup when its arrow is NONE.
        if (group.getNullableChildren().size() > 2 && !(sourceArrowVisual instanceof EmptyGroup)) {
          group.getNullableChildren().set(2,new EmptyGroup<>());
        }
      } else {
        final Tangent anchor = renderer.getSourceArrowAnchor(sourceArrow);
        if (anchor != null) {
          final PointD anchorLocation = anchor.getPoint();
          final PointD anchorDirection = anchor.getVector();
          final IVisualCreator creator = sourceArrow.getVisualCreator(renderer.edge, true, anchorLocation, anchorDirection);
          if (sourceArrowVisual == null ||
                  sourceArrowVisual instanceof EmptyGroup ||
                  this.sourceArrow != sourceArrow) {
            // Recreate
            this.sourceArrow = sourceArrow;
            Node visual = creator.createVisual(context);
            if (visual != null) {
              if (group.getNullableChildren().size() > 2) {
                group.getNullableChildren().set(2,visual);
              } else {
                // Pads indices 0 and 1 with EmptyGroups so the source arrow lands at index 2.
                while (group.getNullableChildren().size() < 2) {
                  group.getNullableChildren().add(new EmptyGroup<>());
                }
                group.getNullableChildren().add(visual);
              }
            } else {
              // The source arrow is the last slot, so dropping trailing children does not shift
              // any other visual.
              while (group.getNullableChildren().size() > 2) {
                group.getNullableChildren().remove(2);
              }
            }
          } else {
            // Update
            Node visual = creator.updateVisual(context, sourceArrowVisual);
            group.getNullableChildren().set(2,visual);
          }
        } else {
          this.sourceArrow = sourceArrow;
          while (group.getNullableChildren().size() > 2) {
            group.getNullableChildren().remove(2);
          }
        }
      }
    }

    /**
     * Gets the geometric representation of the current edge style describing the line to draw.
     * The final representation for this style includes bridges, which is the path stored here.
     * If requested by the clipping policy, {@link GeneralPath#clipPath(RectD) clipping} will be performed as well.
     */
    private GeneralPath computePath(final IRenderContext context) {
      // Without a pen no line is drawn. The stale clip state is cleared and obstacleHash keeps its
      // previous value.
      if (pen == null) {
        clipBounds = null;
        clippedPath = null;
        return null;
      }
      GeneralPath bounded = path;
      // Reset each time, so a render without a BridgeManager records 42, and a later render with a
      // manager sees a different hash.
      obstacleHash = 42;

      // Bridges are added only when enabled for this renderer and when a context is available to
      // look up the BridgeManager.
      if (addingBridges && context != null) {
        BridgeManager bridgeManager = context.lookup(BridgeManager.class);
        if (bridgeManager != null) {
          obstacleHash = bridgeManager.getObstacleHash(context);
          bounded = bridgeManager.addBridges(context, bounded, bridgeCreator);
        }
      }

      // Roughly clip to viewport if requested
      if (bounded != null && clippingPolicy != PathClippingPolicy.NONE) {
        // The clip region is recomputed from the current viewport every time. updateCachedGroup
        // later compares it with the viewport to decide on reuse.
        clipBounds = context.getCanvasControl().getViewport().getEnlarged(CLIP_MARGIN);
        clippedPath = bounded.clipPath(clipBounds);
        bounded = clippedPath;
      }

      return bounded;
    }

    public final Node createVisual2(IRenderContext context, PathBasedEdgeStyleRenderer<TStyle> renderer) {
      final VisualGroup result = new VisualGroup();
      // A fresh group goes through the full rebuild, which also attaches this RenderData as the
      // group's cache.
      updateGroup(context, renderer, result);
      return result;
    }

    public final Node updateVisual2(IRenderContext context, Node oldVisual,
            PathBasedEdgeStyleRenderer<TStyle> renderer) {
      // A foreign node, or a group without cached RenderData, cannot be diffed, so a new group is
      // built instead.
      if (!(oldVisual instanceof VisualGroup)) {
        return createVisual2(context, renderer);
      }
      @SuppressWarnings("unchecked")
      RenderData<TStyle> cache = (RenderData<TStyle>) UIElementHelpers.getRenderDataCache(oldVisual);
      if (cache == null) {
        return createVisual2(context, renderer);
      }
      // The hash comes from the current BridgeManager when there is one, so moved obstacles force
      // new bridges. Otherwise the cached hash is kept and cannot trigger a rebuild by itself.
      long hashCode = cache.obstacleHash;
      if (context != null) {
        BridgeManager bridgeManager = context.lookup(BridgeManager.class);
        if (bridgeManager != null) {
          hashCode = bridgeManager.getObstacleHash(context);
        }
      }
      // The old cache stays attached to the group and is brought up to date with this RenderData's
      // pen, path and arrows from the latest configure.
      cache.updateCachedGroup(context, renderer, (VisualGroup) oldVisual, pen, hashCode,
              path, sourceArrow, targetArrow);

      return oldVisual;
    }

    @Override
    public final boolean isHit(IInputModeContext context, PointD p) {
      // Example: a pen thickness of 2 and a hit radius of 3 accept points within 1 + 3 = 4 of the
      // smoothed path. Bridges and arrows are not considered.
      return pen != null &&
              path.pathContains(p, pen.getThickness() * 0.5 + context.getHitTestRadius());
    }

    @Override
    public final boolean isInBox(IInputModeContext context, RectD rectangle) {
      if (pen != null) {
        // The box test uses the full pen thickness plus the hit radius as its tolerance, which is
        // wider than the half thickness used by isHit.
        return path.intersects(rectangle, context.getHitTestRadius() + pen.getThickness());
      }
      else {
        return false;
      }
    }

    @Override
    public final RectD getBounds(ICanvasContext context) {
      if (pen != null) {
        double margins = pen.getThickness();
        // The bounds are enlarged by the whole pen thickness and do not include bridges.
        return path.getBounds().getEnlarged(margins);
      }
      else {
        return RectD.EMPTY;
      }
    }

    @Override
    public final boolean isVisible(ICanvasContext context, RectD rectangle) {
      // A null pen makes the edge invisible, whatever the path.
      return pen!=null && path.mayIntersectClip(rectangle, pen.getThickness());
    }

    /**
     * Empty placeholder that keeps the child indices of the path and arrow visuals stable.
     */
    private static final class EmptyGroup<TStyle extends IEdgeStyle> extends VisualGroup{
    }

    /**
     * Empty class denoting a line group
     */
    private static class LinesGroup extends VisualGroup {
    }

    /**
     * Creates or updates the line group at the first position of the given group.
     */
    private void updateLinesGroup(GeneralPath path, VisualGroup group) {
      LinesGroup linesGroup;
      // Index 0 must hold the LinesGroup. Any other node there, such as a Path or placeholder, is
      // replaced, and an empty group gets one appended.
      if (group.getNullableChildren().size() > 0) {
        if (group.getNullableChildren().get(0) instanceof LinesGroup) {
          linesGroup = (LinesGroup) group.getNullableChildren().get(0);
        } else {
          group.getNullableChildren().set(0,linesGroup = new LinesGroup());
        }
      } else {
        group.getNullableChildren().add(linesGroup = new LinesGroup());
      }

      // A null path leaves an empty LinesGroup in place, so the arrow indices stay stable.
      if (path == null) {
        linesGroup.getNullableChildren().clear();
      } else {
        path.updateLineGroup(linesGroup, pen);
      }
    }

    private PathRenderPolicy getRenderPolicy(GeneralPath path) {
      // without a path there are no lines to be rendered, so we don't care about the render policy
      if (path == null || (path.getCount() == 2 && path.getSegmentCount() == 1)) {
        return PathRenderPolicy.LINES; // for a simple line render policy doesn't matter -> use lines
      }
      return renderPolicy;
    }
  }


}
