package com.syvoto.yfiles.layout;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Insets;
import com.syvoto.yfiles.layout.hierarchic.incremental.PartitionGrid;

/**
 * 
 * Adapts layout directions.
 * 
 * In diagrams layout directions are usually fixed to <em>top-to-bottom</em>. This layouter is
 * used to adapt the layout to some other orientation. It works by transforming the node centers,
 * node orientation, edge paths, edge label placements and port constraints to the new layout
 * direction before and back to the original direction after executing the core layouter.
 */
public class OrientationLayouter extends AbstractLayoutStage{
  //Original and oriented port constraint providers
  IDataProvider savedSourcePortConstraints;
  IDataProvider savedTargetPortConstraints;
  IDataProvider orientedSourcePortConstraints;
  IDataProvider orientedTargetPortConstraints;

  private IDataMap originalLabelPlacements = null;
  private IDataMap orientedPlacementDescriptors = null;

  private LayoutOrientation orientation=LayoutOrientation.TOP_TO_BOTTOM;

  private int mirrorMaskBits = MirrorMask.BOTTOM_TO_TOP.value();

  private boolean edgeLabelConsiderationEnabled=true;

  private static final String partitionOrientationKey = "PARTITION_ORIENTATION_DPKEY";


  /**
   * The orientation layout stage wraps around the given <code>core</code> layouter.
   * @param core The core layouter usually works for a fixed layouter direction.
   */
  public OrientationLayouter(ILayouter core) {
    // The no-argument constructor keeps the default TOP_TO_BOTTOM orientation and the default
    // mirror mask BOTTOM_TO_TOP.
    this();
    setCoreLayouter(core);
    setOrientation(LayoutOrientation.TOP_TO_BOTTOM);
  }

  /**
   * Instantiates a new instance of OrientationLayouter with orientation set from top- to bottom.
   */
  public OrientationLayouter() {
  }

  /**
   * Instantiates a new instance of OrientationLayouter with orientation set to given layout orientation
   * @param orientation the layout orientation
   */
  public OrientationLayouter(LayoutOrientation orientation) {
    setOrientation(orientation);
  }

  /**
   * Gets the target orientation of the layout.
   */
  public LayoutOrientation getOrientation() {
    return orientation;
  }

  /**
   * Sets the target orientation of the layout.
   * @param valueToSet the target orientation
   */
  public void setOrientation(LayoutOrientation valueToSet) {
    orientation = valueToSet;
  }

  /**
   * Gets the mirror mask for the orientation
   */
  public MirrorMask getMirrorMask() {
    return MirrorMask.fromOrdinal(mirrorMaskBits);
  }

  /**
   * Sets the mirror mask for the orientation
   * @param valueToSet the mirror mask
   */
  public void setMirrorMask(MirrorMask valueToSet) {
    mirrorMaskBits = valueToSet.value();
  }

  /**
   * Returns whether the {@link #getOrientation() orientation} configured in this layouter is horizontal.
   * @return <code>true</code> if the layout should be <em>left-to-right</em> or <em>right-to-left</em>;
   */
  public boolean isHorizontalOrientation() {
    return (orientation==LayoutOrientation.LEFT_TO_RIGHT) || 
           (orientation==LayoutOrientation.RIGHT_TO_LEFT);
  }

  /**
   * Returns whether edge label placements are adapted to the new layout direction.
   * @return <code>true</code> if label consideration is enabled
   */
  public boolean isEdgeLabelConsiderationEnabled() {
    return edgeLabelConsiderationEnabled;
  }

  /**
   * Sets whether edge label placements are adapted to the new layout direction.
   * @param value <code>true</code> to enable edge label consideration
   */
  public void setEdgeLabelConsiderationEnabled(boolean value) {
    edgeLabelConsiderationEnabled = value;
  }


  /**
   * Determines whether the given layout graph can be laid out by this layout stage.
   * This implementation delegates the check to {@link #canLayoutCore(com.syvoto.yfiles.layout.LayoutGraph)}.
   * @param graph the layout graph
   * @return <code>true</code> if the layouter can be applied to the given graph;
   * <code>false</code>, otherwise.
   * @see #canLayoutCore(com.syvoto.yfiles.layout.LayoutGraph) 
   */
  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  /**
   * Performs a layout on the given graph.
   * The graph is transformed to the configured orientation, the wrapped core layouter is run if present,
   * and the result is transformed back. A partition grid of the graph is adapted as well.
   * @param graph the layout graph
   */
  public void doLayout(LayoutGraph graph) {
    // add a DataProvider that is available for the core layouter
    graph.addDataProvider(partitionOrientationKey, DataProviders.createConstantDataProvider(this));

    // The partition grid is adapted through the same Transformer before the graph is transformed.
    // It is finalized only after the graph has been transformed back, so the grid and the nodes
    // always share one coordinate frame.
    Transformer transformer = new Transformer(this);
    PartitionGrid pg = PartitionGrid.getPartitionGrid(graph);
    if(pg!=null) {
      pg.prepareOrientationChange(this, transformer);
    }

    // These maps exist only for the duration of one layout call. transformEdgeLabel dereferences
    // them for mirrored orientations, so edge labels must not be transformed outside doLayout.
    originalLabelPlacements = Maps.createHashedDataMap();
    orientedPlacementDescriptors = Maps.createHashedDataMap();
    this.prepareOrientationChange(graph);
    if (getCoreLayouter() != null) {
      doLayoutCore(graph);
    }
    this.completeOrientationChange(graph);
    // The maps are cleared so that placements from one run are not restored onto labels of the
    // next run.
    originalLabelPlacements = null;
    orientedPlacementDescriptors = null;

    if(pg!=null) {
      pg.finalizeOrientationChange(this, transformer);
    }

    // The provider added at the start of doLayout is removed again. Core layouters can only find
    // this stage under that key while the layout is running.
    graph.removeDataProvider(partitionOrientationKey);
  }


  /**
   * Determines whether the given orientation results in a mirrored layout according to {@link #getMirrorMask()}.
   *
   * @param aOrientation the orientation
   * @return {@code true} iff the orientation results in a mirrored layout
   */
  public boolean isOrientationMirrored(final LayoutOrientation aOrientation) {
    switch(aOrientation) {
      case TOP_TO_BOTTOM:
        // Each orientation tests its own bit of the mask. With the default mask, only
        // BOTTOM_TO_TOP counts as mirrored.
        return (MirrorMask.TOP_TO_BOTTOM.value() & mirrorMaskBits) != 0;
      case RIGHT_TO_LEFT:
        return (MirrorMask.RIGHT_TO_LEFT.value() & mirrorMaskBits) != 0;
      case BOTTOM_TO_TOP:
        return (MirrorMask.BOTTOM_TO_TOP.value() & mirrorMaskBits) != 0;
      case LEFT_TO_RIGHT:
        return (MirrorMask.LEFT_TO_RIGHT.value() & mirrorMaskBits) != 0;
      default:
        return false;
    }
  }

  /**
   * Prepares the configured core layouter by transforming layout graph properties such that
   * the layout received by the core layouter corresponds to the configured orientation.
   *
   * @deprecated
   * @param graph The graph.
   */
  @Deprecated
  @Internal
  public void prepareOrientationChange(LayoutGraph graph){
    initNodeCenters(graph);
    initEdgePoints(graph);
    wrapPortConstraints(graph);
    initLabels(graph);
    wrapGroupNodeInsets(graph);
    wrapMinimumNodeSize(graph);
  }

  private final void wrapMinimumNodeSize( LayoutGraph n ){
    final IDataProvider _dp = n.getDataProvider( GroupingKeys.MINIMUM_NODE_SIZE_DPKEY );
    if( _dp != null ){
      OrientedNodeSizeProvider _mnsp = new OrientedNodeSizeProvider( this, _dp );
      n.addDataProvider( GroupingKeys.MINIMUM_NODE_SIZE_DPKEY, _mnsp );
    }
  }

  private final void unwrapMinimumNodeSize( LayoutGraph n ){
    final IDataProvider _dp = n.getDataProvider( GroupingKeys.MINIMUM_NODE_SIZE_DPKEY );
    if( _dp != null ){
      // This cast assumes the provider is still the wrapper installed by wrapMinimumNodeSize. A
      // different provider registered under the key during the core layout makes it throw a
      // ClassCastException.
      final IDataProvider _nsp = ((OrientedNodeSizeProvider)_dp).sizes;
      n.removeDataProvider( GroupingKeys.MINIMUM_NODE_SIZE_DPKEY );
      n.addDataProvider( GroupingKeys.MINIMUM_NODE_SIZE_DPKEY, _nsp );
    }
  }

  private final void wrapGroupNodeInsets(final LayoutGraph n) {
    final IDataProvider _dp = n.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    // Insets are only reoriented for grouped graphs. The same condition must hold when unwrapping,
    // or the wrapper would stay registered.
    if(GraphGrouping.isGrouped(n) && _dp!= null) {
      final OrientedInsetsProvider _gnip = new OrientedInsetsProvider(this, _dp);
      n.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, _gnip);
    }
  }

  private final void unwrapGroupNodeInsets(final LayoutGraph n) {
    final IDataProvider _dp = n.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    // Unlike the minimum size case, this only unwraps when the stored provider is still an
    // OrientedInsetsProvider. Any other provider is left in place.
    if(GraphGrouping.isGrouped(n) && _dp instanceof OrientedInsetsProvider) {
      final IDataProvider _insets = ((OrientedInsetsProvider)_dp).insets;
      n.removeDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
      n.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, _insets);
    }
  }

  private final void initNodeCenters(LayoutGraph graph) {
    INodeCursor nc = graph.getNodeCursor();
    while (nc.ok()) {
      YPoint oldCenter = graph.getCenter(nc.node());

      // Horizontal orientations exchange the axes, so width and height are swapped before the
      // center is moved. The core layouter then sees the node's extent along its own axes.
      // finalizeNodeCenters swaps them back.
      if (isHorizontalOrientation()) {
        INodeLayout layout = graph.getLayout(nc.node());
        layout.setSize(layout.getHeight(), layout.getWidth());
      }

      graph.setCenter(nc.node(), toLayoutPoint(oldCenter));
      nc.next();
    }
  }

  /**
   * Completes the orientation change by transforming the layout result back to the configured orientation
   * and restoring the original data providers.
   *
   * @deprecated
   * @param graph The graph.
   */
  @Deprecated
  @Internal
  public void completeOrientationChange(LayoutGraph graph){
    // Every step here undoes the matching step of prepareOrientationChange, using the orientation
    // and mirror mask that are configured when it runs.
    finalizeNodeCenters(graph);
    finalizeEdgePoints(graph);
    unwrapPortConstraints(graph);
    finalizeLabels(graph);
    unwrapGroupNodeInsets(graph);
    unwrapMinimumNodeSize(graph);
  }     

  // changes all node layout data according to configured layout direction
  private final void finalizeNodeCenters(LayoutGraph graph){
    INodeCursor nc = graph.getNodeCursor();
    while (nc.ok()){
      YPoint oldCenter = graph.getCenter(nc.node());

      INodeLayout info;

      // This undoes the size swap from initNodeCenters. Both swaps depend on the same orientation,
      // so changing the orientation between prepare and complete leaves nodes with swapped sizes.
      if (isHorizontalOrientation()){
         info = graph.getLayout(nc.node());
         info.setSize(info.getHeight(), info.getWidth());
      }

      graph.setCenter(nc.node(),toGraphPoint(oldCenter));
      nc.next();
    }
  }

  // changes all edge layouts according to configured layout direction

  private final void finalizeEdgePoints(LayoutGraph graph){
    IEdgeCursor ec = graph.getEdgeCursor();

    while (ec.ok()){
      IEdgeLayout l = graph.getEdgeLayout(ec.edge());
      l.setSourcePoint(toGraphPoint(l.getSourcePoint()));

      l.setTargetPoint(toGraphPoint(l.getTargetPoint()));

      for (int i = 0; i < l.pointCount(); ++i){
        YPoint p = toGraphPoint(l.getPoint(i));
        l.setPoint(i, p.getX(),p.getY());
      }
      ec.next();
    }
  }

  //change all edge layouts to layout direction

  private final void initEdgePoints(LayoutGraph graph) {
    IEdgeCursor ec = graph.getEdgeCursor();

    while (ec.ok()) {
      IEdgeLayout l = graph.getEdgeLayout(ec.edge());
      l.setSourcePoint(toLayoutPoint(l.getSourcePoint()));

      l.setTargetPoint(toLayoutPoint(l.getTargetPoint()));

      for (int i = 0; i < l.pointCount(); ++i) {
        YPoint p = toLayoutPoint(l.getPoint(i));
        l.setPoint(i, p.getX(),p.getY());
      }
      ec.next();
    }
  }

  protected YPoint transform(YPoint point, boolean toLayout) {
    return toLayout ? toLayoutPoint(point) : toGraphPoint(point);
  }
  /*package*/ YPoint toLayoutPoint(final YPoint p) {
    // Each mirrored case maps a point onto itself when applied twice, so toGraphPoint can reuse
    // the identical formula. Example with TOP_TO_BOTTOM mirrored: (3, 5) becomes (-3, 5) and then
    // back to (3, 5).
    if(isOrientationMirrored(orientation)) {
      switch (orientation){
        case BOTTOM_TO_TOP:return new YPoint(p.getX(), -p.getY());
        case TOP_TO_BOTTOM:return new YPoint(-p.x, p.y);
        case LEFT_TO_RIGHT:return new YPoint(p.getY(), p.getX());
        case RIGHT_TO_LEFT:return new YPoint(-p.getY(), -p.getX());
      }
    }
    // The unmirrored horizontal cases are quarter turns, so they are not their own inverse.
    // toGraphPoint must use the opposite turn. Example with LEFT_TO_RIGHT: (3, 5) becomes (-5, 3)
    // here and (3, 5) again there.
    switch (orientation){
      case BOTTOM_TO_TOP:return new YPoint(-p.getX(), -p.getY());
      case LEFT_TO_RIGHT:return new YPoint(-p.getY(), p.getX());
      case RIGHT_TO_LEFT:return new YPoint(p.getY(), -p.getX());
      default:
        return p;
    }
  }

  /*package*/ YPoint toGraphPoint(YPoint p) {
    if(isOrientationMirrored(orientation)) {
      switch (orientation){
        case BOTTOM_TO_TOP:return new YPoint(p.getX(), -p.getY());
        case TOP_TO_BOTTOM:return new YPoint(-p.x, p.y);
        case LEFT_TO_RIGHT:return new YPoint(p.getY(), p.getX());
        case RIGHT_TO_LEFT:return new YPoint(-p.getY(), -p.getX());
      }
    }
    switch (orientation){
      case BOTTOM_TO_TOP:return new YPoint(-p.getX(), -p.getY());
      // This is the inverse of the LEFT_TO_RIGHT turn in toLayoutPoint. Swapping the signs with
      // RIGHT_TO_LEFT would rotate the result a further half turn instead of restoring it.
      case LEFT_TO_RIGHT:return new YPoint(p.getY(), -p.getX());
      case RIGHT_TO_LEFT:return new YPoint(-p.getY(), p.getX());
      default:
        return p;
    }
  }

  private final void unwrapPortConstraints(LayoutGraph graph){
    // The original providers are registered again in place of the wrappers, and the references are
    // cleared. A second call without a new wrap does nothing.
    if( savedSourcePortConstraints != null ){
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, savedSourcePortConstraints);
      savedSourcePortConstraints = null;
      orientedSourcePortConstraints = null;
    }

    if( savedTargetPortConstraints != null ){
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, savedTargetPortConstraints);
      savedTargetPortConstraints = null;
      orientedTargetPortConstraints = null;
    }
  }

  private final void finalizeLabels(LayoutGraph graph) {
    transformLabels(graph, false);
  }

  private final void wrapPortConstraints(LayoutGraph graph) {
    //Preprocess SourcePortConstraints
    savedSourcePortConstraints = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);

    if (savedSourcePortConstraints != null) {
      orientedSourcePortConstraints = new OrientedPortConstraintProvider(this, savedSourcePortConstraints);
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, orientedSourcePortConstraints);
    }

    //Preprocess TargetPortConstraints
    savedTargetPortConstraints = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);

    if (savedTargetPortConstraints != null) {
      orientedTargetPortConstraints = new OrientedPortConstraintProvider(this, savedTargetPortConstraints);
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, orientedTargetPortConstraints);
    }
  }

  private final void initLabels(LayoutGraph graph) {
    transformLabels(graph, true);
  }

  /**
   * Node labels are always transformed. Edge labels are transformed only when consideration is
   * enabled, and the flag is read both before and after the core layout, so toggling it mid-run
   * desynchronizes them.
   */
  private final void transformLabels(LayoutGraph graph, boolean toLayout) {
    transformNodeLabels(graph, toLayout);
    if(isEdgeLabelConsiderationEnabled()) {
      transformEdgeLabels(graph, toLayout);
    }
  }

  private final void transformEdgeLabels(LayoutGraph graph, boolean toLayout) {
    // Graph is at which orientation?
    // If at layout orientation we transform from layout orientation to graph orientation
    // If not at layout orientation we transform from graph orientation to layout orientation

    IDataProvider dpEdgeLabel = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    if (dpEdgeLabel != null) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        LabelLayoutData[] labelLayouts = (LabelLayoutData[])dpEdgeLabel.get(ec.edge());
        if (labelLayouts != null && labelLayouts.length > 0) {
          for (int i = 0; i < labelLayouts.length; i++) {
            transformEdgeLabel(labelLayouts[i], toLayout);
          }
        }
      }
    }
  }

  private final void transformNodeLabels(LayoutGraph graph, boolean toLayout) {
    // Graph is at which orientation?
    // If at layout orientation we transform from layout orientation to graph orientation
    // If not at layout orientation we transform from graph orientation to layout orientation

    IDataProvider dpNodeLabel = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
    if (dpNodeLabel != null) {
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        LabelLayoutData[] labelLayouts = (LabelLayoutData[])dpNodeLabel.get(nc.node());
        if (labelLayouts != null && labelLayouts.length > 0) {
          for (int i = 0; i < labelLayouts.length; i++) {
            transformNodeLabel(labelLayouts[i],toLayout);
          }
        }
      }
    }
  }

  private final void transformNodeLabel(LabelLayoutData  labelLayout, boolean toLayout) {
    // The label is moved about its center so that its size is preserved. Its up vector is
    // transformed by the same point mapping, which rotates or mirrors it with the layout.
    YPoint center = new YPoint(
                         labelLayout.getX() + labelLayout.getWidth() / 2,
                         labelLayout.getY() + labelLayout.getHeight() / 2);
    center = transform(center, toLayout);

    // Adjust placement
    YPoint newUp = new YPoint(labelLayout.getBounds().getUpX(), labelLayout.getBounds().getUpY());
    newUp = transform(newUp, toLayout);
    labelLayout.getBounds().setUpVector(newUp.x, newUp.y);
    labelLayout.setLocation(center.getX() - labelLayout.getWidth() / 2, center.getY() - labelLayout.getHeight() / 2);
  }

  private final void transformEdgeLabel(LabelLayoutData  labelLayout, final boolean toLayout) {
      YPoint center = new YPoint(
          labelLayout.getX() + labelLayout.getWidth() / 2,
          labelLayout.getY() + labelLayout.getHeight() / 2);
    center = transform(center, toLayout);

    // Adjust placement
    YPoint newUp = new YPoint(labelLayout.getBounds().getUpX(), labelLayout.getBounds().getUpY());
    newUp = transform(newUp, toLayout);
    labelLayout.getBounds().setUpVector(newUp.x, newUp.y);
    labelLayout.setLocation(center.getX() - labelLayout.getWidth() / 2, center.getY() - labelLayout.getHeight() / 2);
    // A mirror reverses the sense of left and right along an edge, so the preferred side is
    // swapped while the on-edge bit is kept. Only descriptors whose side actually changes are
    // replaced and recorded for restoring.
    if(isOrientationMirrored(orientation)) {
      if(toLayout) {
        final PreferredPlacementDescriptor oldPPD = labelLayout.getPreferredPlacementDescriptor();
        byte newSide = 0;
        if(oldPPD.isOnEdge()) {
          newSide |= LabelPlacements.ON_EDGE.value();
        }
        if(oldPPD.isLeftOfEdge()) {
          newSide |= LabelPlacements.RIGHT_OF_EDGE.value();
        }
        if(oldPPD.isRightOfEdge()) {
          newSide |= LabelPlacements.LEFT_OF_EDGE.value();
        }
        if((byte) oldPPD.getSideOfEdge().value() != newSide) {
          originalLabelPlacements.set(labelLayout, oldPPD);
          // Oriented descriptors are cached per original descriptor, so labels that share one
          // descriptor also share one replacement.
          PreferredPlacementDescriptor newPPD = (PreferredPlacementDescriptor) orientedPlacementDescriptors.get(oldPPD);
          if(newPPD == null) {
            newPPD = new PreferredPlacementDescriptor(oldPPD);
            newPPD.setSideOfEdge(LabelPlacements.fromOrdinal(newSide));
            orientedPlacementDescriptors.set(oldPPD, newPPD);
          }
          labelLayout.setPreferredPlacementDescriptor(newPPD);
        }
      } else {
        // Labels whose placement was not changed have no entry and keep their current descriptor.
        final PreferredPlacementDescriptor oldPPD = (PreferredPlacementDescriptor) originalLabelPlacements.get(labelLayout);
        if(oldPPD != null) {
          labelLayout.setPreferredPlacementDescriptor(oldPPD);
        }
      }
    }
  }

  /**
   * Creates the oriented insets.
   *
   * @param insets the insets
   * @return the oriented insets
   */
  public Insets createOrientedInsets(final Insets insets) {
    // Insets follow the same side mapping as points. For example, mirrored TOP_TO_BOTTOM swaps
    // left and right, and unmirrored BOTTOM_TO_TOP swaps both top with bottom and left with right.
    if(isOrientationMirrored(orientation)) {
      switch (orientation){
        case BOTTOM_TO_TOP:return Insets.fromTLBR(insets.bottom, insets.left, insets.top, insets.right);
        case TOP_TO_BOTTOM:return Insets.fromTLBR(insets.top, insets.right, insets.bottom, insets.left);
        case LEFT_TO_RIGHT:return Insets.fromTLBR(insets.left, insets.top, insets.right, insets.bottom);
        case RIGHT_TO_LEFT:return Insets.fromTLBR(insets.right, insets.bottom, insets.left, insets.top);
      }
    }
    switch (orientation){
      case BOTTOM_TO_TOP:return Insets.fromTLBR(insets.bottom, insets.right, insets.top, insets.left);
      case TOP_TO_BOTTOM:return insets;
      case LEFT_TO_RIGHT:return Insets.fromTLBR(insets.left, insets.bottom, insets.right, insets.top);
      case RIGHT_TO_LEFT:return Insets.fromTLBR(insets.right, insets.top, insets.left, insets.bottom);
      default:
        return insets;
    }
  }

  /**
   * Create an oriented node size
   * @param size the size
   * @return the oriented node size {@link YDimension dimension}.
   */
  public YDimension createOrientedNodeSize(final YDimension size) {
    // Only horizontal orientations swap width and height. Mirroring never changes sizes. A new
    // dimension is returned even when nothing is swapped.
    switch (orientation){
      case BOTTOM_TO_TOP:
      case TOP_TO_BOTTOM:
        return new YDimension(size.getWidth(), size.getHeight());
      default:
        return new YDimension(size.getHeight(), size.getWidth());
    }
  }

  /**
   * Utility class for transforming points according this layouters target orientation.
   */
  public static final class Transformer {
    /**
     * Transformer only delegates to the layouter, so its results follow the layouter's current
     * orientation and mirror mask at the time of each call.
     */
    private final OrientationLayouter layouter;

    public Transformer(final OrientationLayouter layouter){
      this.layouter = layouter;
    }

    /**
     * Converts a point from layout to graph with the configured orientation.
     * This means, given points corresponding to a top-to-bottom layout are converted to the current layout direction.
     * @param point the point to convert
     * @return the transformed point
     */
    public final YPoint finalizeTransform(YPoint point) {
      return layouter.toGraphPoint(point);
    }

    /**
     * Converts a point from the configured layout direction to top-to-bottom.
     * @param point the point to convert
     * @return the transformed point
     */
    public final YPoint initTransform(YPoint point) {
      return layouter.toLayoutPoint(point);
    }    
  }

  private static class OrientedPortConstraintProvider extends DataProviderAdapter {
    private final OrientationLayouter layouter;

    public OrientedPortConstraintProvider(final OrientationLayouter layouter, final IDataProvider savedPortConstraint) {
      this.layouter = layouter;
      constraints = savedPortConstraint;
    }

    IDataProvider constraints;

    @Override
    public Object get(Object dataHolder) {
      final PortConstraint pc = (PortConstraint)constraints.get(dataHolder);

      // Constraints without a side, or with any side allowed, are independent of orientation and
      // are passed through unchanged. Strength is preserved on every remapped side.
      if (pc == null || pc.isAtAnySide()) {
        return pc;
      }
      final boolean strong = pc.isStrong();
      final LayoutOrientation _orientation = layouter.getOrientation();

      if(layouter.isOrientationMirrored(_orientation)) {
        switch (_orientation){
          // Mirrored BOTTOM_TO_TOP only flips vertically, so only north and south are exchanged.
          case BOTTOM_TO_TOP:switch (pc.getSide()){
            case EAST: return pc;
            case NORTH: return PortConstraint.create(PortSide.SOUTH,strong);
            case SOUTH: return PortConstraint.create(PortSide.NORTH,strong);
            case WEST: return pc;
          }
          break;
          case TOP_TO_BOTTOM:switch (pc.getSide()){
            case WEST: return PortConstraint.create(PortSide.EAST,strong);
            case SOUTH: return pc;
            case EAST: return PortConstraint.create(PortSide.WEST,strong);
            case NORTH: return pc;
          }
          // This path returns the constraint unchanged directly. The other mirrored cases break
          // out and reach the same return below.
          return pc;
          case LEFT_TO_RIGHT:switch (pc.getSide()){
            case WEST: return PortConstraint.create(PortSide.NORTH,strong);
            case SOUTH: return PortConstraint.create(PortSide.EAST,strong);
            case EAST: return PortConstraint.create(PortSide.SOUTH,strong);
            case NORTH: return PortConstraint.create(PortSide.WEST,strong);
          }
          break;
          case RIGHT_TO_LEFT:switch (pc.getSide()){
            case WEST: return PortConstraint.create(PortSide.SOUTH,strong);
            case SOUTH: return PortConstraint.create(PortSide.WEST,strong);
            case EAST: return PortConstraint.create(PortSide.NORTH,strong);
            case NORTH: return PortConstraint.create(PortSide.EAST,strong);
          }
          break;
        }
        return pc;
      }
      switch (_orientation){
        // In this unmirrored table every side is mapped, so the lack of a break is only reached
        // for an unknown side. That case falls through to the TOP_TO_BOTTOM case and returns the
        // constraint unchanged, and the same holds for the two cases that follow.
        case BOTTOM_TO_TOP:switch (pc.getSide()){
          case WEST: return PortConstraint.create(PortSide.EAST,strong);
          case SOUTH: return PortConstraint.create(PortSide.NORTH,strong);
          case EAST: return PortConstraint.create(PortSide.WEST,strong);
          case NORTH: return PortConstraint.create(PortSide.SOUTH,strong);
        }
        case TOP_TO_BOTTOM:return pc;
        case LEFT_TO_RIGHT:switch (pc.getSide()){
          case WEST: return PortConstraint.create(PortSide.NORTH,strong);
          case SOUTH: return PortConstraint.create(PortSide.WEST,strong);
          case EAST: return PortConstraint.create(PortSide.SOUTH,strong);
          case NORTH: return PortConstraint.create(PortSide.EAST,strong);
        }
        case RIGHT_TO_LEFT:switch (pc.getSide()){
          case WEST: return PortConstraint.create(PortSide.SOUTH,strong);
          case SOUTH: return PortConstraint.create(PortSide.EAST,strong);
          case EAST: return PortConstraint.create(PortSide.NORTH,strong);
          case NORTH: return PortConstraint.create(PortSide.WEST,strong);
        }
        default:
          return pc;
      }
    }
  }

  static class OrientedInsetsProvider extends DataProviderAdapter {
    private final OrientationLayouter layouter;

    public OrientedInsetsProvider(final OrientationLayouter layouter, final IDataProvider savedInsets) {
      this.layouter = layouter;
      insets = savedInsets;
    }

    public IDataProvider insets;

    @Override
    public Object get(final Object dataHolder) {
      // A missing inset value stays null rather than being turned into empty insets.
      final Insets insets = (Insets)this.insets.get(dataHolder);
      if(insets != null) {
        return layouter.createOrientedInsets(insets);
      }
      return insets;
    }
    
  }

  static class OrientedNodeSizeProvider extends DataProviderAdapter {
    private final OrientationLayouter layouter;

    public OrientedNodeSizeProvider(final OrientationLayouter layouter, final IDataProvider savedNodeSizeProvider) {
      this.layouter = layouter;
      sizes = savedNodeSizeProvider;
    }

    public IDataProvider sizes;

    @Override
    public Object get(Object dataHolder) {
      // Values that are not YDimension are passed through unchanged.
      Object node = sizes.get(dataHolder);
      if ( node instanceof YDimension ){
        node = layouter.createOrientedNodeSize((YDimension)node);
      }
      return(node);
    }

  }
}
