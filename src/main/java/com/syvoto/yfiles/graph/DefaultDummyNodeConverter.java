package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.drawing.NodeScaledPortLocationModel;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.input.ISizeConstraintProvider;

/**
 * Default implementation for the {@link IDummyNodeConverter} interface.
 * <p>
 * Configures the style, the labels, the layout and the ports of a dummy node
 * from the settings of this converter and the master node.
 * </p>
 */
public class DefaultDummyNodeConverter implements IDummyNodeConverter
{
  /**
   * Gets the initial {@link com.syvoto.yfiles.drawing.INodeStyle} for the dummy node.
   * If {@code null}, the style of the dummy node is not changed.
   */
  public final INodeStyle getCollapsedNodeStyle() {
    // Null means createNodeStyle returns null, so the dummy node keeps its current style.
    return collapsedNodeStyle;
  }

  /**
   * Sets the initial {@link com.syvoto.yfiles.drawing.INodeStyle} for the dummy node.
   * The style will be cloned as specified by {@link DefaultDummyNodeConverter#isNodeStyleCloningEnabled}.
   */
  public final void setCollapsedNodeStyle(INodeStyle collapsedNodeStyle) {
    // Setting this is not enough by itself: the style is only applied when the dummy appearance is
    // created, not when it is synchronized.
    this.collapsedNodeStyle = collapsedNodeStyle;
  }

  /**
   * Gets a value indicating whether the first label of the node should be cloned to the dummy node.
   */
  public final boolean isCopyingFirstLabelEnabled() {
    return copyingFirstLabelEnabled;
  }

  /**
   * Sets a value indicating whether the first label of the node should be cloned to the dummy node.
   *
   * @see #getFirstLabelStyle()
   * @see #getFirstLabelModelParameter()
   */
  public final void setCopyingFirstLabelEnabled(boolean copyingFirstLabelEnabled) {
    // Takes effect both when the dummy is created and on every synchronization in
    // synchronizeLabels.
    this.copyingFirstLabelEnabled = copyingFirstLabelEnabled;
  }

  /**
   * Gets the initial {@link com.syvoto.yfiles.drawing.ILabelStyle} for the labels.
   * If {@code null}, the style is derived from the first label.
   */
  public final ILabelStyle getFirstLabelStyle() {
    return firstLabelStyle;
  }

  /**
   * Sets the initial {@link com.syvoto.yfiles.drawing.ILabelStyle} for the labels.
   */
  public final void setFirstLabelStyle(ILabelStyle firstLabelStyle) {
    this.firstLabelStyle = firstLabelStyle;
  }

  /**
   * Gets the {@link com.syvoto.yfiles.graph.ILabelModelParameter} for the labels.
   * If {@code null}, the parameter is derived from the first label.
   */
  public final ILabelModelParameter getFirstLabelModelParameter() {
    return firstLabelModelParameter;
  }

  /**
   * Sets the {@link com.syvoto.yfiles.graph.ILabelModelParameter} for the labels.
   */
  public final void setFirstLabelModelParameter(ILabelModelParameter firstLabelModelParameter) {
    this.firstLabelModelParameter = firstLabelModelParameter;
  }

  /**
   * Gets the initial style for the ports of the dummy node.
   * If {@code null}, the port styles are not changed.
   */
  public final IPortStyle getPortStyle() {
    return portStyle;
  }

  /**
   * Sets the initial style for the ports of the dummy node.
   */
  public final void setPortStyle(IPortStyle portStyle) {
    this.portStyle = portStyle;
  }

  /**
   * Gets the initial size of the dummy node. If {@code null}, the layout of the dummy node is not changed.
   */
  public final SizeD getInitialSize() {
    return initialSize;
  }

  /**
   * Sets the initial size of the dummy node.
   */
  public final void setInitialSize(SizeD initialSize) {
    this.initialSize = initialSize;
  }

  /**
   * Gets a value indicating whether the location of all ports are reset to the center of the node.
   * By default this option is disabled and the original location model parameters are preserved.
   */
  public final boolean isPortLocationResettingEnabled() {
    return portLocationResettingEnabled;
  }

  /**
   * Sets a value indicating whether the location of all ports are reset to the center of the node.
   */
  public final void setPortLocationResettingEnabled(boolean portLocationResettingEnabled) {
    this.portLocationResettingEnabled = portLocationResettingEnabled;
  }

  /**
   * Gets a value indicating whether the style instance is cloned for the node.
   */
  public final boolean isNodeStyleCloningEnabled() {
    return nodeStyleCloningEnabled;
  }

  /**
   * Sets a value indicating whether the style instance is cloned for the node.
   */
  public final void setNodeStyleCloningEnabled(boolean nodeStyleCloningEnabled) {
    this.nodeStyleCloningEnabled = nodeStyleCloningEnabled;
  }

  /**
   * Gets a value indicating whether the style instance is cloned for the port.
   */
  public final boolean isPortStyleCloningEnabled() {
    return portStyleCloningEnabled;
  }

  /**
   * Sets a value indicating whether the style instance is cloned for the port.
   */
  public final void setPortStyleCloningEnabled(boolean portStyleCloningEnabled) {
    this.portStyleCloningEnabled = portStyleCloningEnabled;
  }

  /**
   * With the default constructor all references are null and all flags are false. The dummy then
   * keeps its style, layout and ports, and createInitialLabels still removes all of its labels.
   */
  private INodeStyle collapsedNodeStyle;
  private boolean copyingFirstLabelEnabled;
  private ILabelStyle firstLabelStyle;
  private ILabelModelParameter firstLabelModelParameter;
  private IPortStyle portStyle;
  private SizeD initialSize;
  private boolean portLocationResettingEnabled;
  private boolean nodeStyleCloningEnabled;
  private boolean portStyleCloningEnabled;

  /**
   * Creates default configuration.
   */
  public DefaultDummyNodeConverter() {
  }

  /**
   * Creates a new instance initialized from the given node defaults.
   */
  public DefaultDummyNodeConverter(INodeDefaults nodeDefaults) {
    // Every node default is copied once here; later changes to nodeDefaults do not reach this
    // converter.
    this.collapsedNodeStyle = nodeDefaults.getStyleInstance();
    this.initialSize = nodeDefaults.getSize();
    this.nodeStyleCloningEnabled = !nodeDefaults.isStyleInstanceSharingEnabled();
    this.portStyleCloningEnabled = !nodeDefaults.getPorts().isStyleInstanceSharingEnabled();
    this.portStyle = nodeDefaults.getPorts().getStyle();
    this.firstLabelModelParameter = nodeDefaults.getLabels().getLabelModelParameter();
    this.firstLabelStyle = nodeDefaults.getLabels().getStyle();
  }

  @Override
  public void changeDummyNodeAppearance(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph foldedGraph,
      INode dummyNode, INode masterNode) {
    // Only the labels are synchronized on later changes; style, layout and ports are set once, in
    // createDummyNodeAppearance.
    synchronizeLabels(callback, foldedGraph, dummyNode, masterNode);
  }

  /**
   * Synchronizes the dummy labels with the labels of the node to be replaced.
   */
  protected void synchronizeLabels(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph foldedGraph,
      INode dummyNode, INode masterNode) {
    // Update the first label if it should be copied, otherwise remove the labels.
    if (copyingFirstLabelEnabled) {
      // Nothing happens here when copying is disabled. When it is enabled and either node has no
      // label, all dummy labels are removed. A master label is never added here, so a dummy
      // without labels stays without them.
      if (masterNode.getLabels().size() > 0 && dummyNode.getLabels().size() > 0) {
        // Only text, preferred size and tag are synchronized; style and label model parameter of
        // the existing dummy label stay as they are.
        ILabel referenceLabel = masterNode.getLabels().getItem(0);
        ILabel label = dummyNode.getLabels().getItem(0);
        callback.setLabelText(label, referenceLabel.getText());
        callback.setPreferredSize(label, referenceLabel.getPreferredSize().width,
            referenceLabel.getPreferredSize().height);
        // The tag is set on the label directly; text and size go through the callback.
        label.setTag(referenceLabel.getTag());
      } else {
        callback.clearLabels();
      }
    }
  }

  @Override
  public void createDummyNodeAppearance(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph foldedGraph,
      INode dummyNode, INode masterNode) {
    // Order: style, labels, layout, ports. Ports are handled last, after createInitialLayout may
    // have changed the node bounds.
    createInitialStyle(callback, foldedGraph, dummyNode, masterNode);

    createInitialLabels(callback, foldedGraph, dummyNode, masterNode);

    createInitialLayout(callback, foldedGraph, dummyNode, masterNode);

    createInitialPorts(callback, foldedGraph, dummyNode, masterNode);
  }

  /**
   * Creates initial port styles for all the ports of the given dummy node.
   */
  protected void createInitialPorts(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph foldedGraph,
      INode dummyNode, INode masterNode) {
    // assign port styles and optionally reset the port locations
    for (IPort port : dummyNode.getPorts()) {
      // The master port is only passed on to createPortStyle; the base implementation ignores it.
      IPort masterPort = foldedGraph.getMaster(port);
      IPortStyle style = createPortStyle(foldedGraph, port, masterPort);
      if (style != null) {
        callback.setPortStyle(port, style);
      }

      // Independent of the style: locations are reset even when createPortStyle returned null.
      if (this.portLocationResettingEnabled) {
        callback.setPortLocationModelParameter(port, NodeScaledPortLocationModel.NODE_CENTER_ANCHORED);
      }
    }
  }

  /**
   * Creates initial node style for the given dummy node.
   */
  protected void createInitialStyle(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph foldedGraph,
      INode dummyNode, INode masterNode) {
    INodeStyle style = createNodeStyle(foldedGraph, dummyNode, masterNode);
    if (style != null) {
      callback.setStyle(style);
    }
  }

  /**
   * Creates the initial node style for the dummy node.
   * <p/>
   * The base implementation will return the {@link #getCollapsedNodeStyle()} or its clone,
   * as specified by {@link #isNodeStyleCloningEnabled()}. If {@code null} is returned from this implementation,
   * then the old style instance will be kept.
   */
  protected INodeStyle createNodeStyle(IFoldedGraph foldedGraph, INode dummyNode, INode masterNode) {
    if (collapsedNodeStyle != null) {
      // With cloning each dummy gets its own style instance; without it every dummy shares
      // collapsedNodeStyle, so changing it affects all of them.
      return nodeStyleCloningEnabled ? (INodeStyle)collapsedNodeStyle.clone() : collapsedNodeStyle;
    }
    return null;
  }

  /**
   * Creates a port style for the given port.
   * <p/>
   * The base implementation will return the {@link #getPortStyle()} or its clone,
   * as specified by {@link #isPortStyleCloningEnabled()}. If {@code null} is returned,
   * the style of the port is not changed.
   */
  protected IPortStyle createPortStyle(IFoldedGraph foldedGraph, IPort dummyPort, IPort masterPort) {
    if (portStyle != null) {
      // Cloned once per port, so each port of each dummy gets its own instance when enabled.
      return portStyleCloningEnabled ? (IPortStyle)portStyle.clone() : portStyle;
    }
    return null;
  }

  /**
   * Removes the labels of the dummy node and, if enabled, adds a copy of the first label of the master node.
   */
  protected void createInitialLabels(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph foldedGraph,
      INode dummyNode, INode masterNode) {
    // Runs unconditionally, so with copying disabled the dummy ends up with no labels at all.
    callback.clearLabels();
    if (copyingFirstLabelEnabled) {
      IListEnumerable<ILabel> labels = masterNode.getLabels();
      if (labels.size() > 0) {
        ILabel label = labels.getItem(0);
        SizeD preferredSize = label.getPreferredSize();
        // Configured parameter and style win; a null setting falls back to the master label's own
        // value. Text, preferred size and tag always come from the master label.
        callback.addLabel(firstLabelModelParameter != null ? firstLabelModelParameter : label.getLabelModelParameter(),
            firstLabelStyle != null ? firstLabelStyle : label.getStyle(), label.getText(), preferredSize,
            label.getTag());
      }
    }
  }

  /**
   * Sets the initial layout for the given dummy node.
   */
  protected void createInitialLayout(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph foldedGraph,
      INode dummyNode, INode masterNode) {
    // A null initial size leaves the dummy's layout untouched, including its position.
    if (initialSize != null) {
      // Use initial size and minimum size constraints to determine the initial size of the node.
      ISizeConstraintProvider provider = dummyNode.lookup(ISizeConstraintProvider.class);
      double width = initialSize.width;
      double height = initialSize.height;
      if (provider != null) {
        SizeD minimumSize = provider.getMinimumSize(dummyNode);
        // The configured size can only grow to meet the minimum size, never shrink. Example:
        // initial 20x20 with minimum 30x10 gives 30x20.
        width = Math.max(minimumSize.width, width);
        height = Math.max(minimumSize.height, height);
      }

      // Half of the size difference is added to the master's corner so both centers coincide.
      // Example: master at (10,20) sized 100x60, dummy 30x20: dw=70, dh=40, dummy at (45,40),
      // center (60,50) for both. A dummy larger than the master gives a negative difference and is
      // still centered.
      double dw = masterNode.getLayout().getWidth() - width;
      double dh = masterNode.getLayout().getHeight() - height;

      // Keep the center of the master node.
      callback.setBounds(new RectD(masterNode.getLayout().getX() + dw * .5,
          masterNode.getLayout().getY() + dh * .5, width, height));
    }
  }
}
