package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.geometry.SizeD;

import java.util.List;

/**
 * Default implementation of the {@link com.syvoto.yfiles.graph.IDummyEdgeConverter} interface
 * which provides standard knobs for configuring the modification of newly
 * created dummy edges during the collapsing and expansing of folder nodes or
 * the contracting and expanding of dummy subgraphs.
 * 
 */
public abstract class AbstractDummyEdgeConverter implements IDummyEdgeConverter {
  /**
   * A null style leaves the dummy edge's style untouched, since createInitialStyle only sets a
   * non-null result.
   */
  private IEdgeStyle dummyEdgeStyle;
  private boolean bendsResettingEnabled;
  private boolean copyingFirstLabelEnabled;
  private boolean dummyPortsResettingEnabled;
  private IPortStyle dummySourcePortStyle;
  private IPortStyle dummyTargetPortStyle;
  private ILabelStyle firstLabelStyle;
  private ILabelModelParameter firstLabelModelParameter;
  /**
   * Only consulted when a dummy edge style is set, because there is nothing to clone otherwise.
   */
  private boolean edgeStyleCloningEnabled;

  /**
   * Determines whether the dummy edge style should be cloned in order to avoid
   * sharing of edge styles. The default is <code>false</code>.
   */
  public final boolean isEdgeStyleCloningEnabled() {
    return edgeStyleCloningEnabled;
  }

  /**
   * Determines whether the dummy edge style should be cloned in order to avoid
   * sharing of edge styles. The default is <code>false</code>.
   */
  public final void setEdgeStyleCloningEnabled(boolean value) {
    edgeStyleCloningEnabled = value;
  }

  /**
   * Gets the port style being used for dummy edges whose source port is a dummy.
   * If <code>null</code> the source port style is not changed.
   * Default is <code>null</code>.
   */
  public final IPortStyle getDummySourcePortStyle() {
    return dummySourcePortStyle;
  }

  /**
   * Sets the port style being used for dummy edges whose source port is a dummy.
   * If <code>null</code> the source port style is not changed.
   * Default is <code>null</code>.
   */
  public final void setDummySourcePortStyle(IPortStyle value) {
    dummySourcePortStyle = value;
  }

  /**
   * Gets the port style being used for dummy edges whose target port is a dummy.
   * If <code>null</code> the target port style is not changed.
   * Default is <code>null</code>.
   */
  public final IPortStyle getDummyTargetPortStyle() {
    return dummyTargetPortStyle;
  }

  /**
   * Sets the port style being used for dummy edges whose target port is a dummy.
   * If <code>null</code> the target port style is not changed.
   * Default is <code>null</code>.
   */
  public final void setDummyTargetPortStyle(IPortStyle value) {
    dummyTargetPortStyle = value;
  }

  /**
   * Gets the label style being used for the first label of the
   * dummy edge. If <code>null</code>
   * and an existing label is copied from the original edge, the label style of
   * this original label will be used.
   * If no label is copied, this style will be ignored.
   * See {@link com.syvoto.yfiles.graph.AbstractDummyEdgeConverter#isCopyingFirstLabelEnabled()}.
   * Default is <code>null</code>.
   */
  public final ILabelStyle getFirstLabelStyle() {
    return firstLabelStyle;
  }

  /**
   * Sets the label style being used for the first label of the
   * dummy edge. If <code>null</code>
   * and an existing label is copied from the original edge, the label style of
   * this original label will be used.
   * If no label is copied, this style will be ignored.
   * See {@link com.syvoto.yfiles.graph.AbstractDummyEdgeConverter#isCopyingFirstLabelEnabled()}.
   * Default is <code>null</code>.
   */
  public final void setFirstLabelStyle(ILabelStyle value) {
    firstLabelStyle = value;
  }

  /**
   * Gets the label model parameter being used for the first label of the
   * dummy edge. If <code>null</code>
   * and an existing label is copied from the original edge, the label model parameter
   * of this original label will be used.
   * If no label is copied, this parameter will be ignored.
   * See {@link com.syvoto.yfiles.graph.AbstractDummyEdgeConverter#isCopyingFirstLabelEnabled()}.
   * Default is <code>null</code>.
   */
  public final ILabelModelParameter getFirstLabelModelParameter() {
    return firstLabelModelParameter;
  }

  /**
   * Sets the label model parameter being used for the first label of the
   * dummy edge. If <code>null</code>
   * and an existing label is copied from the original edge, the label model parameter
   * of this original label will be used.
   * If no label is copied, this parameter will be ignored.
   * See {@link com.syvoto.yfiles.graph.AbstractDummyEdgeConverter#isCopyingFirstLabelEnabled()}.
   * Default is <code>null</code>.
   */
  public final void setFirstLabelModelParameter(ILabelModelParameter value) {
    firstLabelModelParameter = value;
  }

  /**
   * Determines whether this converter should reset the port location parameter of
   * the source and target ports if they are dummies.
   * The default value is <code>false</code>.
   */
  public final boolean isDummyPortsResettingEnabled() {
    return dummyPortsResettingEnabled;
  }

  /**
   * Determines whether this converter should reset the port location parameter of
   * the source and target ports if they are dummies.
   * The default value is <code>false</code>.
   */
  public final void setDummyPortsResettingEnabled(boolean value) {
    dummyPortsResettingEnabled = value;
  }

  /**
   * Gets the {@link com.syvoto.yfiles.drawing.IEdgeStyle}
   * being used for dummy edges.
   * If <code>null</code> the style of the dummy edge is not changed.
   * Default is <code>null</code>.
   */
  public final IEdgeStyle getDummyEdgeStyle() {
    return dummyEdgeStyle;
  }

  /**
   * Sets the {@link com.syvoto.yfiles.drawing.IEdgeStyle}
   * being used for dummy edges.
   * If <code>null</code> the style of the dummy edge is not changed.
   * Default is <code>null</code>.
   */
  public final void setDummyEdgeStyle(IEdgeStyle value) {
    dummyEdgeStyle = value;
  }

  /**
   * Determines whether this converter should clear existing bend data of
   * the dummy edges.
   * Default is <code>false</code>.
   */
  public final boolean isBendsResettingEnabled() {
    return bendsResettingEnabled;
  }

  /**
   * Determines whether this converter should clear existing bend data of
   * the dummy edges.
   * Default is <code>false</code>.
   */
  public final void setBendsResettingEnabled(boolean value) {
    bendsResettingEnabled = value;
  }

  /**
   * Determines whether this converter should copy the first label of an
   * original edge to its dummy edge counterpart.
   * Default is <code>false</code>.
   */
  public final boolean isCopyingFirstLabelEnabled() {
    return copyingFirstLabelEnabled;
  }

  /**
   * Determines whether this converter should copy the first label of an
   * original edge to its dummy edge counterpart.
   * Default is <code>false</code>.
   */
  public final void setCopyingFirstLabelEnabled(boolean value) {
    copyingFirstLabelEnabled = value;
  }

  /** Create a virtual edge which represents the
   * original edges in the graph while folding/collapsing,
   * contracting/grouping and other folding operations.
   * @param wrapper An object encapsulating the functionality needed to create and
   * add a dummy edge associated with the given original edge.
   * @param graph The observed graph
   * @param originalEdge The original edge this 1-(hyper)edge represents
   * @param sourceNode the source node of the 1-(hyper)edge
   * @param sourceDummy whether the source node is a dummy node
   * @param targetNode the target node of the 1-(hyper)edge
   * @param targetDummy whether the target node is a dummy node
   * @return The newly created dummy edge or <code>null</code> if nothing has been done.
   */
  @Override
  public abstract IEdge addDummyEdge(IAddDummyEdgeCallback wrapper, IFoldedGraph graph, IEdge originalEdge, INode sourceNode, boolean sourceDummy, INode targetNode, boolean targetDummy);

  /**
   * Synchronizes the style and label of the dummy edge with the
   * collapsed original edges represented by this dummy edge using
   * the given factory which implements the {@link com.syvoto.yfiles.graph.IChangeDummyEdgeAppearanceCallback} interface
   * to generate the necessary data.
   * The default implementation calls {@link com.syvoto.yfiles.graph.AbstractDummyEdgeConverter#synchronizeLabels(IChangeDummyEdgeAppearanceCallback,IFoldedGraph,IEdge,List) synchronizeLabels()}.
   */
  @Override
  public void changeDummyEdgeAppearance(IChangeDummyEdgeAppearanceCallback wrapper, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> originalEdges) {
    synchronizeLabels(wrapper, graph, dummyEdge, originalEdges);
  }

  /** Synchronizes the labels of the newly created dummy edge with the collapsed original edges represented by this dummy edge.
   * This implementation will clear the labels if there is more than one original edge or copy the single label of the
   * original edge if copyingFirstLabelEnabled is set to true.
   * @param wrapper An object encapsulating the functionality needed to create the necessary appearance data for the newly created
   * dummy edge. Use {@link com.syvoto.yfiles.graph.IChangeDummyEdgeAppearanceCallback#setLabelText(ILabel,String)} to set the text
   * of a label.
   * @param graph The observed graph
   * @param dummyEdge The newly created dummy edge.
   * @param originalEdges the edges represented by this dummy edge.
   */
  protected void synchronizeLabels(IChangeDummyEdgeAppearanceCallback wrapper, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> originalEdges) {
    // With copying disabled this method does nothing at all, so labels set up earlier on the dummy
    // edge stay as they are.
    if (copyingFirstLabelEnabled) {
      // One original edge means the dummy can mirror its label; with more edges no single label is
      // correct, so they are cleared below.
      if (originalEdges.size() == 1) {
        IEdge originalEdge = originalEdges.get(0);
        IListEnumerable labelList = originalEdge.getLabels();
        // Updates only the existing first label of the dummy edge and never adds one; it needs a
        // label on both edges, otherwise every label is removed.
        if (labelList.size() > 0 && dummyEdge.getLabels().size() > 0) {
          // Only text and preferred size are synchronized here; style and model parameter stay as
          // set when the appearance was created.
          wrapper.setLabelText(dummyEdge.getLabels().getItem(0), ((ILabel) labelList.getItem(0)).getText());
          // Preferred size goes over as width and height, for example 40 by 12 on the original
          // becomes 40 by 12 on the dummy label.
          wrapper.setPreferredSize(dummyEdge.getLabels().getItem(0), ((ILabel) labelList.getItem(0)).getPreferredSize().width, ((ILabel) labelList.getItem(0)).getPreferredSize().height);
        } else {
          // nothing to copy or no label to copy into => remove all
          wrapper.clearLabels();
        }
        // Returning here keeps the clearLabels call below for the case with several original
        // edges.
        return;
      }
      // there are multiple original edges --> remove all labels
      wrapper.clearLabels();
    }
  }

  /**
   * Creates appearance data for a dummy edge created for the given set of original edges represented by the dummy edge.
   * This implementation subsequently calls {@link com.syvoto.yfiles.graph.AbstractDummyEdgeConverter#createInitialStyle(IChangeDummyEdgeAppearanceCallback,IFoldedGraph,IEdge,List) createInitialStyle} and
   * {@link com.syvoto.yfiles.graph.AbstractDummyEdgeConverter#createInitialPorts(IChangeDummyEdgeAppearanceCallback,IFoldedGraph,IEdge,List) createInitialPorts} and
   * {@link com.syvoto.yfiles.graph.AbstractDummyEdgeConverter#createInitialBends(IChangeDummyEdgeAppearanceCallback,IFoldedGraph,IEdge,List) createInitialBends} and
   * {@link com.syvoto.yfiles.graph.AbstractDummyEdgeConverter#createInitialLabels(IChangeDummyEdgeAppearanceCallback,IFoldedGraph,IEdge,List) createInitialLabels}.
   * @param wrapper An object encapsulating the functionality needed to create the necessary appearance data for the newly created
   * dummy edge.
   * @param graph The observed graph.
   * @param dummyEdge The newly created dummy edge.
   * @param originalEdges the edges represented by this dummy edge.
   */
  @Override
  public void createDummyEdgeAppearance(IChangeDummyEdgeAppearanceCallback wrapper, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> originalEdges) {
    // The order matters because later steps can depend on earlier ones; labels come last, after
    // the final style, ports and bends are in place.
    createInitialStyle(wrapper, graph, dummyEdge, originalEdges);
    createInitialPorts(wrapper, graph, dummyEdge, originalEdges);
    createInitialBends(wrapper, graph, dummyEdge, originalEdges);
    createInitialLabels(wrapper, graph, dummyEdge, originalEdges);
  }

  /** Creates initial style data for the created dummy edge.
   * This implementation sets the style created by {@link #createEdgeStyle(IFoldedGraph,IEdge,List) createEdgeStyle}, if it is not null.
   * @param wrapper An object encapsulating the functionality needed to create the necessary appearance data for the newly created
   * dummy edge. Use {@link com.syvoto.yfiles.graph.IChangeDummyEdgeAppearanceCallback#setStyle} to set the style of the dummy edge here.
   * @param graph The observed graph.
   * @param dummyEdge The newly created dummy edge.
   * @param originalEdges the edges represented by this dummy edge.
   */
  protected void createInitialStyle(IChangeDummyEdgeAppearanceCallback wrapper, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> originalEdges) {
    IEdgeStyle style = createEdgeStyle(graph, dummyEdge, originalEdges);
    if (style != null) {
      wrapper.setStyle(style);
    }
  }

  /** Creates a {@link com.syvoto.yfiles.drawing.IEdgeStyle} for the created dummy edge.
   * This implementation returns the predefined dummy edge style, cloned if style cloning is enabled,
   * or <code>null</code> if no style is predefined.
   * @param graph The observed graph.
   * @param dummyEdge The newly created dummy edge.
   * @param originalEdges the edges represented by this dummy edge.
   * @return the edge style to assign to the dummy edge
   */
  protected IEdgeStyle createEdgeStyle(IFoldedGraph graph, IEdge dummyEdge, List<IEdge> originalEdges) {
    // clone() can raise a checked exception, which is rethrown unchanged rather than wrapped, so
    // callers see the original exception type.
    try {
      if (dummyEdgeStyle != null) {
        if (edgeStyleCloningEnabled) {
          // Cloning gives each dummy edge its own style instance, so changing one does not affect
          // the others.
          return (IEdgeStyle) dummyEdgeStyle.clone();
        }
        return dummyEdgeStyle;
      } else {
        return null;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Creates initial port data for a newly created dummy edge.
   * If port resetting is enabled, the ports of the dummy edge that are dummies get new location parameters;
   * predefined dummy port styles are applied to them.
   */
  protected void createInitialPorts(IChangeDummyEdgeAppearanceCallback wrapper, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> originalEdges) {
    // Only dummy ports are touched; ports that belong to real items keep their location and style.
    if (graph.isDummy((com.syvoto.yfiles.model.IModelItem) dummyEdge.getSourcePort())) {
      // Resetting and styling are separate switches, so a port can get a new style and still keep
      // its location.
      if (dummyPortsResettingEnabled) {
        wrapper.setSourcePortLocationParameter(createSourcePortLocationParameter(graph, dummyEdge, originalEdges));
      }
      if (dummySourcePortStyle != null) {
        wrapper.setSourcePortStyle(dummySourcePortStyle);
      }
    }
    if (graph.isDummy((com.syvoto.yfiles.model.IModelItem) dummyEdge.getTargetPort())) {
      if (dummyPortsResettingEnabled) {
        wrapper.setTargetPortLocationParameter(createTargetPortLocationParameter(graph, dummyEdge, originalEdges));
      }
      if (dummyTargetPortStyle != null) {
        wrapper.setTargetPortStyle(dummyTargetPortStyle);
      }
    }
  }

  /**
   * Creates an {@link com.syvoto.yfiles.graph.IPortLocationModelParameter} for the source port of a dummy edge.
   * The default implementation always returns {@link com.syvoto.yfiles.drawing.NodeScaledPortLocationModel#NODE_CENTER_ANCHORED NodeScaledPortLocationModel.NODE_CENTER_ANCHORED}.
   */
  protected IPortLocationModelParameter createSourcePortLocationParameter(IFoldedGraph graph, IEdge dummyEdge, List<IEdge> originalEdges) {
    // Anchors the port at the center of its node whatever the original edges were, so subclasses
    // override this for another placement.
    return NodeScaledPortLocationModel.NODE_CENTER_ANCHORED;
  }

  /**
   * Creates an {@link com.syvoto.yfiles.graph.IPortLocationModelParameter} for the target port of a dummy edge.
   * The default implementation always returns {@link com.syvoto.yfiles.drawing.NodeScaledPortLocationModel#NODE_CENTER_ANCHORED NodeScaledPortLocationModel.NODE_CENTER_ANCHORED}.
   */
  protected IPortLocationModelParameter createTargetPortLocationParameter(IFoldedGraph graph, IEdge dummyEdge, List<IEdge> originalEdges) {
    return NodeScaledPortLocationModel.NODE_CENTER_ANCHORED;
  }

  /**
   * Creates initial bend data for the given dummy edge.
   * This implementation clears the existing bends if bend resetting is enabled.
   */
  protected void createInitialBends(IChangeDummyEdgeAppearanceCallback wrapper, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> originalEdges) {
    if (bendsResettingEnabled) {
      wrapper.clearBends();
    }
  }

  /**
   * Creates initial label data for the given dummy edge.
   * This implementation clears all labels of the dummy edge and, if copying the first label is enabled
   * and there is exactly one original edge, adds a copy of the first label of that edge.
   */
  protected void createInitialLabels(IChangeDummyEdgeAppearanceCallback wrapper, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> originalEdges) {
    // Clears first, so the dummy edge ends up with either no labels or just one copied label,
    // never leftovers.
    wrapper.clearLabels();
    // With zero edges, several edges, or copying disabled, the dummy edge keeps no labels.
    if (copyingFirstLabelEnabled && originalEdges.size() == 1) {
      IEdge originalEdge = originalEdges.get(0);
      IListEnumerable labelList = originalEdge.getLabels();
      if (labelList.size() > 0) {
        ILabel origLabel = (ILabel) labelList.getItem(0);
        SizeD size = origLabel.getPreferredSize();
        // Configured style and model parameter take priority, and each falls back on its own to
        // the original label's value.
        ILabelStyle newStyle = firstLabelStyle != null ? firstLabelStyle : origLabel.getStyle();
        // Text and preferred size always come from the original label.
        wrapper.addLabel(firstLabelModelParameter != null ? firstLabelModelParameter : origLabel.getLabelModelParameter(), newStyle, origLabel.getText(), size, null);
      }
    }
  }

  // Rethrows any throwable without declaring checked exceptions.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The generic cast is unchecked and erased, so the compiler allows any Throwable to be thrown
    // without a throws clause; the return type only lets callers write "throw sneakyThrow(...)".
    throw (T) thrown;
  }
}
