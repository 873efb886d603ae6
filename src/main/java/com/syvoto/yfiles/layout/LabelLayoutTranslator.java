package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;

/**
 * Stage implementation that preserves label layout across an
 * {@link com.syvoto.yfiles.layout.ILayoutAlgorithm} layout algorithm run.
 * If the edge label positions should be
 * translated with the coordinates of the source node, the {@link #setEdgeLabelTranslationEnabled(boolean) edge label
 * translation flag} has to be set to true.
 * If the node label positions should be
 * translated with the coordinates of the relevant node, the {@link #setNodeLabelTranslationEnabled(boolean) node label
 * translation flag} has to be set to true.
 */
public class LabelLayoutTranslator implements ILayoutStage {
    private ILayoutAlgorithm coreLayout;

    private boolean nodeLabelTranslationEnabled = false;
    private boolean edgeLabelTranslationEnabled = true;
    private IDataProvider ignoredLabelProvider;
    private IEdgeMap edgeLabelData;
    private INodeMap nodeLabelData;
    private boolean writingBackNodeLabels = false;
    private boolean writingBackRelativeNodeLabelLocation = false;
    private boolean writingBackEdgeLabels = true;
    private boolean writingBackRelativeEdgeLabelLocation = false;
    private boolean nodeLabelOrientationReset = false;
    private boolean edgeLabelOrientationReset = true;
    private boolean autoFlipping = true;
    private IDataProvider labelDataProvider;

    /**
     * Gets the core layout algorithm that is applied between calls to
     * {@link #storeLabelLayoutData(LayoutGraph)}
     * and {@link #writeBackLabels(LayoutGraph)}
     * (retrieves the wrapped algorithm).
     */
    @Override
    public ILayoutAlgorithm getCoreLayout()
    {
      return this.coreLayout;
    }

    /**
     * Sets the core layout algorithm that is applied between calls to
     * {@link #storeLabelLayoutData(LayoutGraph)}
     * and {@link #writeBackLabels(LayoutGraph)}
     * (sets the wrapped algorithm).
     */
    @Override
    public void setCoreLayout(ILayoutAlgorithm coreLayout)
    {
        this.coreLayout = coreLayout;
    }

    /**
     * Performs the layout.
     * Label layout data is stored before the core layout algorithm runs and
     * written back to the labels afterwards.
     * This method does nothing if no core layout algorithm is set.
     * @param g the graph to be layouted
     */
    @Override
    public void applyLayout(LayoutGraph g)
    {
        // Label data is only stored when at least one translation flag is on; otherwise the core
        // layout runs with whatever label layout providers the graph already has.
        if (coreLayout != null) {
            if (isEdgeLabelTranslationEnabled() || isNodeLabelTranslationEnabled()) {
                storeLabelLayoutData(g);
            }

            coreLayout.applyLayout(g);

            // Write-back always runs, even when nothing was stored here, so that label layout
            // providers the caller registered beforehand are still applied to the labels after the
            // core layout.
            writeBackLabels(g);
            // Release must follow write-back, because write-back reads the temporary providers
            // registered under the label layout keys.
            releaseLabelMaps(g);
        }
    }

    /**
     * Gets whether or not labels with an orientation in the lower hemisphere are
     * auto flipped.
     * @return <code>true</code> if the labels are flipped automatically. Default value is
     * <code>true</code>.
     * @see #setAutoFlippingEnabled(boolean)
     */
    public boolean isAutoFlippingEnabled()
    {
        return autoFlipping;
    }

    /**
     * Sets whether or not labels with an orientation in the lower hemisphere are
     * auto flipped.
     * <p>
     * If auto flipping is
     * enabled, edge labels are flipped before they are written back
     * so that they are not upside down.</p>
     * @param b <code>true</code> if the labels should be flipped automatically. Default value is
     * <code>true</code>.
     * @see #isAutoFlippingEnabled()
     */
    public void setAutoFlippingEnabled(boolean b)
    {
        autoFlipping = b;
    }

    /**
     * Gets whether node labels should be reset to the neutral orientation
     * when their layout is stored before the core layout algorithm runs.
     */
    public boolean isNodeLabelOrientationResetEnabled()
    {
        return nodeLabelOrientationReset;
    }

    /**
     * Sets whether the node labels should be reset to the neutral orientation
     * when their layout is stored before the core layout algorithm runs.
     * <p>
     * If this property is set to <code>false</code>, the stored node label
     * placements keep the orientation given by their label model.
     * </p>
     * @param enabled specifies whether to reset label orientations
     */
    public void setNodeLabelOrientationResetEnabled(boolean enabled)
    {
        nodeLabelOrientationReset = enabled;
    }

    /**
     * Gets whether edge labels should be reset to the neutral orientation
     * when their layout is stored before the core layout algorithm runs.
     */
    public boolean isEdgeLabelOrientationResetEnabled()
    {
        return edgeLabelOrientationReset;
    }

    /**
     * Sets whether edge labels should be reset to the neutral orientation
     * when their layout is stored before the core layout algorithm runs.
     * <p>
     * If this property is set to <code>false</code>, the stored edge label
     * placements keep the orientation given by their label model.
     * </p>
     * @param enabled specifies whether to reset label orientations
     */
    public void setEdgeLabelOrientationResetEnabled(boolean enabled)
    {
        edgeLabelOrientationReset = enabled;
    }

    /**
     * Determines whether an ignored labels provider is defined.
     */
    private boolean hasLabelProvider()
    {
        return ignoredLabelProvider != null;
    }

    /**
     * Stores current label layout data in temporary data providers.
     * This method is called prior to running the core layout algorithm.
     * @param g the instance to query for label layout data providers
     */
    private void storeLabelLayoutData(LayoutGraph g)
    {
        IEdgeLabelLayout[] edgeLabelLayout;
        ArrayList labelData;
        INodeLabelLayout[] nodeLabelLayout;

        IDataProvider edgeLabelLayoutProvider = g.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
        IDataProvider ignoredLabels = g.getDataProvider(LabelLayoutKeys.IGNORED_LABELS_DPKEY);

        // An existing provider under this key takes precedence: it is neither replaced nor filled,
        // and it is left registered after the run because edgeLabelData stays null.
        if (edgeLabelLayoutProvider == null && isEdgeLabelTranslationEnabled()) {
            edgeLabelData = g.createEdgeMap();
            g.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, edgeLabelData);

            for (IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next()) {
                Edge e = ec.edge();

                INodeLayout sourceLayout = g.getNodeLayout(e.source());
                INodeLayout targetLayout = g.getNodeLayout(e.target());
                IEdgeLayout edgeLayout = g.getEdgeLayout(e);

                // determine label model parameters and evaluate label placements
                edgeLabelLayout = g.getEdgeLabelLayout(e);
                labelData = new ArrayList(edgeLabelLayout.length);
                for (int i = 0; i < edgeLabelLayout.length; i++) {
                    // Ignored labels get no entry, so the stored array can be shorter than the
                    // label array; write-back matches the two through the same ignored-labels
                    // provider.
                    if (ignoredLabels == null || !ignoredLabels.getBool(edgeLabelLayout[i]))
                    {
                        IEdgeLabelLayoutModel elm = edgeLabelLayout[i].getLabelModel();
                        YOrientedRectangle bb = elm.getLabelPlacement(edgeLabelLayout[i].getOrientedBox().getSize(),
                                                                      edgeLayout, sourceLayout, targetLayout,
                                                                      edgeLabelLayout[i].getModelParameter());

                        // reset label orientation
                        if (edgeLabelOrientationReset) {
                            // The center is kept across the up vector change, so the label turns
                            // in place around its center and does not pivot around its anchor
                            // corner.
                            YPoint anchor = bb.getCenter();
                            bb.setUpVector(0.0d, -1.0d);
                            bb.setCenter(anchor);
                        }

                        // get label position relative to source node center
                        YOrientedRectangle relBounds = bb.getMovedInstance(
                                -(sourceLayout.getX() + sourceLayout.getWidth() * 0.5d),
                                -(sourceLayout.getY() + sourceLayout.getHeight() * 0.5d));

                        labelData.add(new LabelLayoutData(relBounds, edgeLabelLayout[i].getPreferredPlacementDescriptor()));
                    }
                }

                // Every edge gets an array, even if it is empty, so write-back can tell an edge
                // with no labels apart from an edge that has no stored data.
                LabelLayoutData[] data = (LabelLayoutData[])labelData.toArray(new LabelLayoutData[labelData.size()]);
                edgeLabelData.set(e, data);
            }
        }

        IDataProvider nodeLabelLayoutProvider = g.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
        // As with edges, an existing node label layout provider takes precedence and is left in
        // place.
        if (nodeLabelLayoutProvider == null && isNodeLabelTranslationEnabled()) {
            nodeLabelData = g.createNodeMap();
            g.addDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY, nodeLabelData);

            for (INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
                Node n = nc.node();

                INodeLayout nodeLayout = g.getNodeLayout(n);

                // determine label model parameters and evaluate label placements
                nodeLabelLayout = g.getNodeLabelLayout(n);
                labelData = new ArrayList(nodeLabelLayout.length);
                for (int i = 0; i < nodeLabelLayout.length; i++) {
                    if (ignoredLabels == null || !ignoredLabels.getBool(nodeLabelLayout[i])) {
                        INodeLabelLayoutModel nlm = nodeLabelLayout[i].getLabelModel();
                        YOrientedRectangle bb = nlm.getLabelPlacement(nodeLabelLayout[i].getOrientedBox().getSize(),
                                                                      nodeLayout,
                                                                      nodeLabelLayout[i].getModelParameter());

                        // reset label orientation
                        if (nodeLabelOrientationReset) {
                            YPoint anchor = bb.getCenter();
                            bb.setUpVector(0.0d, -1.0d);
                            bb.setCenter(anchor);
                        }

                        // get label position relative to node center
                        YOrientedRectangle relBounds = bb.getMovedInstance(
                                -(nodeLayout.getX() + nodeLayout.getWidth() * 0.5d),
                                -(nodeLayout.getY() + nodeLayout.getHeight() * 0.5d));

                        // No preferred placement descriptor is stored for node labels.
                        labelData.add(new LabelLayoutData(relBounds, (PreferredPlacementDescriptor) null));
                    }
                }
                LabelLayoutData[] nLabelData = (LabelLayoutData[])labelData.toArray(new LabelLayoutData[labelData.size()]);
                nodeLabelData.set(n, nLabelData);
            }
        }
    }

    /**
     * Removes the label information data providers associated with <code>g</code>
     * and disposes the internal data maps.
     * @param g the graph instance that is associated with the data providers used to store the
     *          label layout information
     * @see #storeLabelLayoutData(LayoutGraph)
     */
    private void releaseLabelMaps(LayoutGraph g)
    {
        // Only maps created by this stage are removed; a non-null field means this stage
        // registered the provider during this run.
        if (edgeLabelData != null) {
            g.removeDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
            g.disposeEdgeMap(edgeLabelData);
            edgeLabelData = null;
        }
        if (nodeLabelData != null) {
            g.removeDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
            g.disposeNodeMap(nodeLabelData);
            nodeLabelData = null;
        }
    }

    /**
     * Writes back temporarily stored label layout data.
     * This method is called after running the
     * core layout algorithm to apply the label layout stored in the
     * temporary data providers to the current labels.
     * If no ignored labels provider is registered, the stored data of a node or edge is
     * only transferred if the number of stored entries equals the number of its labels.
     * Otherwise, the stored entries are applied in order to the labels that are not ignored.
     * @param g the instance to query for label layout data providers
     */
    private void writeBackLabels(LayoutGraph g)
    {
        IDataProvider edgeLabelLayoutProvider = g.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
        IDataProvider nodeLabelLayoutProvider = g.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
        IDataProvider ignoredLabels = g.getDataProvider(LabelLayoutKeys.IGNORED_LABELS_DPKEY);
        // Write-back uses whichever providers are registered at this point, whether this stage
        // created them or the caller supplied them.
        if ((edgeLabelLayoutProvider != null || nodeLabelLayoutProvider != null)
                && (writingBackEdgeLabels || writingBackNodeLabels)) {
            for (INodeCursor nodeCursor = g.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
                Node n = nodeCursor.node();

                if (nodeLabelLayoutProvider != null && writingBackNodeLabels) {
                    LabelLayoutData[] lData = (LabelLayoutData[])nodeLabelLayoutProvider.get(n);
                    INodeLabelLayout[] nl = g.getNodeLabelLayout(n);
                    if (lData != null && nl != null) {
                        if (ignoredLabels == null) {
                            // Without an ignored-labels provider, a node whose stored entry count
                            // differs from its label count is skipped entirely. This guards
                            // against labels being added or removed during the layout.
                            if (lData.length == nl.length) {
                                for (int i = 0; i < nl.length; i++) {
                                    applyNodeLabelData(g, n, nl[i], lData[i]);
                                }
                            }
                        } else {
                            // stored data only exists for labels that are not ignored
                            for (int i = 0, j = 0; i < nl.length; i++) {
                                if (!ignoredLabels.getBool(nl[i])) {
                                    applyNodeLabelData(g, n, nl[i], lData[j++]);
                                }
                            }
                        }
                    }
                }

                if (edgeLabelLayoutProvider != null && writingBackEdgeLabels) {
                    // Every edge is visited exactly once by walking the out-edges of each node.
                    Edge e = n.firstOutEdge();
                    while (e != null) {
                        LabelLayoutData[] lData = (LabelLayoutData[])edgeLabelLayoutProvider.get(e);
                        IEdgeLabelLayout[] el = g.getEdgeLabelLayout(e);
                        if (lData != null && el != null) {
                            if (ignoredLabels == null) {
                                if (lData.length == el.length) {
                                    for (int i = 0; i < el.length; i++) {
                                        applyEdgeLabelData(g, e, el[i], lData[i]);
                                    }
                                }
                            } else {
                                // stored data only exists for labels that are not ignored
                                for (int i = 0, j = 0; i < el.length; i++) {
                                    if (!ignoredLabels.getBool(el[i])) {
                                        applyEdgeLabelData(g, e, el[i], lData[j++]);
                                    }
                                }
                            }
                        }
                        e = e.nextOutEdge();
                    }
                }
            }
        }
    }

    /**
     * Applies the stored layout data to the given edge label by creating a new
     * model parameter for the stored bounds and adopting the resulting placement.
     * @param g the graph the edge belongs to
     * @param e the edge that owns the label
     * @param l the label to update
     * @param data the stored label layout data
     */
    private void applyEdgeLabelData(LayoutGraph g, Edge e, IEdgeLabelLayout l,
                                    LabelLayoutData data)
    {
        IEdgeLabelLayoutModel lModel = l.getLabelModel();

        YOrientedRectangle bbRel = data.getBounds();
        // The stored box itself is flipped, without a copy being made, before it is turned back
        // into absolute coordinates.
        if (isAutoFlippingEnabled()) {
            LayoutGraphUtilities.autoFlipBox(bbRel);
        }

        IEdgeLayout el = g.getEdgeLayout(e);
        INodeLayout sl = g.getNodeLayout(e.source());
        INodeLayout tl = g.getNodeLayout(e.target());

        // Stored bounds are relative to the source node center, so adding the source center after
        // layout makes the label follow the source node's movement.
        if (isWritingBackRelativeEdgeLabelLocationEnabled()) {
            bbRel = bbRel.getMovedInstance(
                            sl.getX() + sl.getWidth() * 0.5d,
                            sl.getY() + sl.getHeight() * 0.5d);
        }

        // A model parameter is derived from the desired bounds. The label box then takes the
        // placement the model produces for that parameter, which can differ from the desired
        // bounds when the model cannot represent them exactly.
        Object mp = lModel.createModelParameter(bbRel, el, sl, tl);
        YOrientedRectangle bbAbs = lModel.getLabelPlacement(bbRel.getSize(), el, sl, tl, mp);

        l.setModelParameter(mp);
        l.getOrientedBox().adoptValues(bbAbs);
    }

    /**
     * Applies the stored layout data to the given node label by creating a new
     * model parameter for the stored bounds and adopting the resulting placement.
     * @param g the graph the node belongs to
     * @param n the node that owns the label
     * @param l the label to update
     * @param data the stored label layout data
     */
    private void applyNodeLabelData(LayoutGraph g, Node n, INodeLabelLayout l, LabelLayoutData data)
    {
        INodeLabelLayoutModel lModel = l.getLabelModel();
        INodeLayout nl = g.getNodeLayout(n);

        YOrientedRectangle bbRel = data.getBounds();
        // This is the inverse of the offset applied when storing: the node's current center is
        // added back.
        if (isWritingBackRelativeNodeLabelLocationEnabled()) {
            bbRel = bbRel.getMovedInstance(
                            nl.getX() + nl.getWidth() * 0.5d,
                            nl.getY() + nl.getHeight() * 0.5d);
        }

        Object mp = lModel.createModelParameter(bbRel, nl);
        YOrientedRectangle bbAbs = lModel.getLabelPlacement(bbRel.getSize(), nl, mp);

        l.setModelParameter(mp);
        l.getOrientedBox().adoptValues(bbAbs);
    }

    /**
     * Returns whether to store and restore edge label locations.
     * Default value is <code>true</code>.
     * @return <code>true</code> if edge label layout should be stored and restored.
     */
    public boolean isWritingBackEdgeLabelsEnabled()
    {
        return writingBackEdgeLabels;
    }

    /**
     * Sets whether to store and restore edge label locations.
     * @param state <code>true</code> if edge label layout should be stored and restored.
     * Default value is <code>true</code>.
     */
    public void setWritingBackEdgeLabelsEnabled(boolean state)
    {
        writingBackEdgeLabels = state;
    }

    /**
     * Returns whether or not relative edge label location data is restored
     * option is enabled.
     * Default value is <code>false</code>.
     * @return <code>true</code> if edge label location shifting is enabled.
     * @see #setWritingBackRelativeEdgeLabelLocationEnabled(boolean)
     */
    public boolean isWritingBackRelativeEdgeLabelLocationEnabled()
    {
        return writingBackRelativeEdgeLabelLocation;
    }

    /**
     * Sets whether or not relative edge label location data should be restored.
     * Set this to <code>true</code> if the label location is transformed by a layout algorithm
     * and the stored label location data is relative to
     * the source node of the edge a label is related to.
     * If this option is enabled,
     * the location of the label ILabelLayout instance is transformed prior to
     * any update of the label model data, otherwise the coordinates of the label ILabelLayout instance are
     * handled absolutely and without considering location data of other entities.
     * If any location
     * data is stored relatively to other entities, it has to be synchronizable, i.e. the location of the
     * other entity may not be changed during the layout algorithm run.
     * Default value is <code>false</code>.
     * @param state <code>true</code> if edge label location shifting is enabled.
     * @see #isWritingBackRelativeEdgeLabelLocationEnabled
     */
    public void setWritingBackRelativeEdgeLabelLocationEnabled(boolean state)
    {
        writingBackRelativeEdgeLabelLocation = state;
    }

    /**
     * Returns whether to store and restore node label locations.
     * Default value is <code>false</code>.
     * @return <code>true</code> if node label layout should be stored and restored.
     */
    public boolean isWritingBackNodeLabelsEnabled()
    {
        return writingBackNodeLabels;
    }

    /**
     * Sets whether to store and restore node label locations.
     * Default value is <code>false</code>.
     * @param state <code>true</code> if node label layout should be stored and restored.
     */
    public void setWritingBackNodeLabelsEnabled(boolean state)
    {
        writingBackNodeLabels = state;
    }

    /**
     * Returns whether or not relative node label location data is restored
     * option is enabled.
     * Default value is <code>false</code>.
     * @return <code>true</code> if node label location shifting is enabled.
     * @see #setWritingBackRelativeNodeLabelLocationEnabled(boolean)
     */
    public boolean isWritingBackRelativeNodeLabelLocationEnabled()
    {
        return writingBackRelativeNodeLabelLocation;
    }

    /**
     * Sets whether or not relative node label location data should be restored.
     * Set this to <code>true</code> if the node label location is transformed by a layout algorithm
     * and the stored label location data is relative to
     * the node a label is related to. If this option is enabled,
     * the location of the label ILabelLayout instance is transformed prior to
     * any update of the label model data, otherwise the coordinates of the label ILabelLayout instance are
     * handled absolutely and without considering location data of other entities.
     * If any location
     * data is stored relatively to other entities, it has to be synchronizable, i.e. the location of the
     * other entity may not be changed during the layout algorithm run.
     * Default value is <code>false</code>.
     * @param state <code>true</code> if node label location shifting is enabled.
     * @see #isWritingBackRelativeNodeLabelLocationEnabled
     */
    public void setWritingBackRelativeNodeLabelLocationEnabled(boolean state)
    {
        writingBackRelativeNodeLabelLocation = state;
    }

    /**
     * Returns the enablement state of the node label transformation feature.
     * With node label transformation turned on, node label layouts are considered
     * to move with the respective node on the canvas.
     * Preservation of node
     * label position across layouts is only possible if no other program modifications like
     * node or edge creation or removal is applied between label storage and
     * label restoration.
     * @return <code>true</code> if node label position changes are allowed.
     * Default value is <code>false</code>.
     * @see #setNodeLabelTranslationEnabled(boolean)
     */
    public boolean isNodeLabelTranslationEnabled()
    {
        return nodeLabelTranslationEnabled;
    }

    /**
     * Sets whether to preserve node label placement, i.e. to compensate
     * any translation of the owner nodes during the layout process.
     * The node label layout is only stored if the graph does not already provide
     * node label layout data.
     * Default value is <code>false</code>.
     * @param allowed flag if the label shift has to be compensated.
     */
    public void setNodeLabelTranslationEnabled(boolean allowed)
    {
        nodeLabelTranslationEnabled = allowed;
    }

    /**
     * Gets the enablement state of the edge label translation feature.
     * With edge label translation turned on, edge label layout is considered
     * to move with the respective source nodes on the canvas.
     * Preservation of edge label position across layout runs is only possible if no other program modifications like
     * node or edge creation or removal is applied between label storage and
     * label restoration.
     * @return <code>true</code> if the edge label preservation is enabled. Default value is <code>true</code>.
     * @see #setEdgeLabelTranslationEnabled(boolean)
     */
    public boolean isEdgeLabelTranslationEnabled()
    {
        return edgeLabelTranslationEnabled;
    }

    /**
     * <p>
     * Sets whether to preserve edge label placement, i.e. to compensate
     * any translation of the source nodes of edges associated with the labels
     * during the layout process.
     * </p>
     * <p>
     * The edge label layout is only stored if the graph does not already provide
     * edge label layout data.
     * </p>
     * @param allowed if the edge label translation is to be enabled
     */
    public void setEdgeLabelTranslationEnabled(boolean allowed)
    {
        edgeLabelTranslationEnabled = allowed;
    }
}
