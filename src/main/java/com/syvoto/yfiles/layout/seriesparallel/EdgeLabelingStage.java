/*
 * Places the labels of selected edges after the core layout has run. applyLayout runs the core
 * layout first. It continues only when settings exist, enable integrated labeling and supply a
 * flag provider. It then gathers the labels of flagged edges into a hashed map, registers that map
 * under the affected-labels key, runs the labeling algorithm and removes the map again. Any
 * provider that was registered under the key before is put back. The default algorithm is a
 * deterministic GenericLabeling that places edge labels only.
 */
package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.labeling.GenericLabeling;

/**
 * Applies a labeling algorithm to the labels of the edges marked for integrated labeling.
 * By default a {@link GenericLabeling} configuration with only edge label placement enabled is used.
 */
class EdgeLabelingStage extends AbstractLayoutStage {

    /**
     * The default GenericLabeling receives this value once, at construction, so changing the key
     * later does not change the key that instance reads.
     */
    private Object affectedLabelsKey = SeriesParallelLayout.NON_SERIES_PARALLEL_EDGE_LABELS_DPKEY;

    private ILayoutAlgorithm labelingAlgorithm;
    private SeriesParallelContext settings;

    /**
     * Create the default stage.
     */
    public EdgeLabelingStage() {
        // No core layout is passed here.
        super((ILayoutAlgorithm)null);

        GenericLabeling tmpLab = new GenericLabeling();
        tmpLab.setDeterministicModeEnabled(true);
        tmpLab.setNodeLabelPlacementEnabled(false);
        tmpLab.setEdgeLabelPlacementEnabled(true);
        tmpLab.setAmbiguityReductionEnabled(true);
        tmpLab.setAffectedLabelsDpKey( this.affectedLabelsKey );

        labelingAlgorithm = tmpLab;
    }

    /**
     * Returns the settings that define this stage.
     * @return the settings
     */
    public SeriesParallelContext getSettings() {
        return settings;
    }

    /**
     * Sets the settings that define this stage.
     * @param value the settings to set
     */
    public void setSettings(SeriesParallelContext value) {
        settings = value;
    }

    /**
     * Gets the DataProvider key under which the affected labels are registered
     * while the labeling algorithm runs.
     * @return the key
     */
    public Object getAffectedLabelsKey() {
        return affectedLabelsKey;
    }

    /**
     * Sets the DataProvider key under which the affected labels are registered
     * while the labeling algorithm runs.
     *
     * <p>
     * It is also possible to set <code>null</code> here.
     * </p>
     * @param key the key to set
     */
    public void setAffectedLabelsKey(Object key) {
        affectedLabelsKey = key;
    }

    /**
     * Gets the labeling algorithm that should be applied.
     * @return the labeling algorithm
     */
    public ILayoutAlgorithm getLabelingAlgorithm() {
        return labelingAlgorithm;
    }

    /**
     * Sets the labeling algorithm that should be applied.
     * @param labelingAlgorithm the value to set
     */
    public void setLabelingAlgorithm(ILayoutAlgorithm labelingAlgorithm) {
        this.labelingAlgorithm = labelingAlgorithm;
    }

    /**
     * Runs the core layout and afterwards places the labels of the edges
     * marked for integrated labeling.
     * @param layoutGraph The graph to be processed.
     */
    @Override
    public void applyLayout(LayoutGraph layoutGraph) {
        applyLayoutCore(layoutGraph);
        // Without settings, or with integrated labeling turned off, only the core layout runs.
        if(settings != null && settings.isIntegratedEdgeLabeling()) {
            IDataProvider edgeDp = settings.getDataProvider2();
            if (edgeDp != null) {
                applyLabelingToEdges(layoutGraph, edgeDp);
            }
        }
    }

    private void applyLabelingToEdges(LayoutGraph graph, IDataProvider integratedDp) {
        // A null labeling algorithm turns off label placement entirely.
        if (labelingAlgorithm == null) {
            return;
        }

        //Create a new DataProvider that registers the labels
        //of the marked edges.
        IDataMap affectedLabels = Maps.createHashedDataMap();
        // Records whether any flagged edge carries a label, so that the labeling pass is skipped
        // when there is nothing to place.
        boolean anyEdgeLabels = false;


        for (IEdgeCursor eCursor = graph.getEdgeCursor(); eCursor.ok(); eCursor.next()) {
            Edge edge = eCursor.edge();
            // Only edges that the provider flags as true contribute labels to the map.
            boolean integrate = integratedDp.getBool(edge);

            if(integrate) {
                //consider only marked edges
                IEdgeLabelLayout[] edgeLabels = graph.getEdgeLabelLayout(edge);
                for (IEdgeLabelLayout edgeLabel : edgeLabels) {
                    affectedLabels.setBool(edgeLabel, true);
                    anyEdgeLabels = true;
                }
            }
        }

        //Only run the labeling algorithm if there are any edge labels
        //to place.
        if (anyEdgeLabels) {
            IDataProvider oldDp = null;
            //add the selection dp which tells the labeling which labels are affected
            if (affectedLabelsKey != null) {
                // The provider already registered under the key is saved so that it can be
                // restored after labeling.
                oldDp = graph.getDataProvider(affectedLabelsKey);
                graph.addDataProvider(affectedLabelsKey, affectedLabels);
            }

            // The labeling algorithm reads the temporary map during this call, so the map must
            // stay registered until the call returns.
            labelingAlgorithm.applyLayout(graph);
            // Removing the temporary map keeps it from outliving this stage.
            graph.removeDataProvider(affectedLabelsKey);

            // Restoring the saved provider leaves the graph's registrations as they were before
            // labeling.
            if (oldDp != null) {
                graph.addDataProvider(affectedLabelsKey, oldDp);
            }
        }
    }
}
