/*
 * Collects per-item settings for the hierarchic layout and, in apply, registers them with a
 * LayoutGraphAdapter under the data provider keys that the layout and its layerers read. Almost
 * every getter creates an empty mapping or collection on first use and caches it, so callers fill
 * the returned object in place, while setters replace it. apply reads the fields rather than the
 * getters, so only values that were requested or set carry content. Constraint factories and the
 * incremental hints factory come from a private HierarchicLayout that is created on demand.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PartitionGridData;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.Collection;

/**
 * Layout data for {@link HierarchicLayout}.
 * <p>
 * This class allows to configure the input and output information of the layout calculation.
 * </p>
 */
public class HierarchicLayoutData extends LayoutData{
  /**
   * Used only as a source of factories for layer constraints, sequence constraints and incremental
   * hints. It is never exposed, so it is not the algorithm that apply receives.
   */
  private HierarchicLayout hierarchicLayout;
  /**
   * These mapping fields start null and are filled by their getters or setters. apply hands each
   * field to addItemMapping as it stands, so a mapping that was never requested or set is passed
   * as null.
   */
  private ItemMapping<IEdge, YPointPath> alternativeEdgePath;
  private ItemMapping<INode, YRectangle> alternativeGroupBounds;
  private ItemMapping<IEdge, Integer> criticalEdgePriorities;
  private ItemCollection<INode> folderNodes;
  private ItemMapping<IEdge, EdgeLayoutDescriptor> edgeLayoutDescriptors;
  private ItemMapping<INode, NodeLayoutDescriptor> nodeLayoutDescriptors;
  private ItemMapping<INode, NodeHalo> nodeHalos;
  private ItemMapping<IEdge, PortConstraint> sourcePortConstraints;
  private ItemMapping<IEdge, PortConstraint> targetPortConstraints;
  private ItemMapping<IEdge, Collection<PortCandidate>> sourcePortCandidates;
  private ItemMapping<IEdge, Collection<PortCandidate>> targetPortCandidates;
  private ItemMapping<INode, PortCandidateSet> nodePortCandidateSets;
  private ItemMapping<IEdge, Object> sourceGroupIds;
  private ItemMapping<IEdge, Object> sourcePortGroupIds;
  private ItemMapping<IEdge, Object> targetGroupIds;
  private ItemMapping<IEdge, Object> targetPortGroupIds;
  /**
   * Null until first requested. apply registers a factory's memento only when the field is
   * non-null, so constraints exist for the layout only if a factory was obtained or set.
   */
  private ILayerConstraintFactory layerConstraintFactory;
  private ISequenceConstraintFactory sequenceConstraintFactory;
  /**
   * Filled lazily; when present, apply registers it together with an incremental hints factory
   * from the private layout.
   */
  private IncrementalHintItemMapping incrementalHints;
  /**
   * These two mappers have no lazy default: they hold only what the setters store, and apply
   * passes them to addMapping even when null.
   */
  private IMapper<INode, Integer> layerIndices;
  private IMapper<INode, Integer> sequenceIndices;
  /**
   * apply reads this field directly, so it is null unless getAbortHandler or setAbortHandler
   * supplied a handler.
   */
  private AbortHandler abortHandler;
  /**
   * Both data objects register themselves through their own apply, and only if they exist.
   */
  private PartitionGridData partitionGridData;
  private SelfLoopCalculatorData selfLoopCalculatorData;

  /**
   * Inputs for particular layerers, each registered under the key declared by that layerer class:
   * ConstraintIncrementalLayerer, BFSLayerer and GivenLayersLayerer.
   */
  private ItemMapping<IEdge, Integer> constraintIncrementalLayererAdditionalEdgeWeights;
  private ItemCollection<INode> bfsLayererCoreNodes;
  private ItemMapping<INode, Integer> givenLayersLayererIds;
  /**
   * Per-edge and per-label values that apply registers under HierarchicLayout and
   * LayoutGraphAdapter keys rather than under layerer keys.
   */
  private ItemMapping<IEdge, Double> edgeDirectedness;
  private ItemMapping<IEdge, Double> edgeThickness;
  private ItemMapping<ILabel, PreferredPlacementDescriptor> edgeLabelPreferredPlacement;

  private HierarchicLayout getHierarchicLayout(){
    // Created once on the first call and reused, so all factories come from the same instance.
    return hierarchicLayout != null ? hierarchicLayout : (hierarchicLayout = new HierarchicLayout());
  }

  /**
   * Maps each edge to an {@link YPointPath} which represents an alternative
   * routing for that edge.
   * @return A descriptor to configure/query alternative edge paths for edges.
   */
  public final ItemMapping<IEdge, YPointPath> getAlternativeEdgePath(){
    // The first call stores a new empty mapping and later calls return that same object, so
    // entries added to the returned mapping reach apply. Every ItemMapping and ItemCollection
    // getter here follows this pattern.
    return alternativeEdgePath != null ? alternativeEdgePath : (alternativeEdgePath =
        new ItemMapping<IEdge, YPointPath>());
  }

  /**
   * Replaces the cached mapping. After null is stored, apply passes null until the getter is
   * called again and creates an empty mapping.
   */
  public final void setAlternativeEdgePath(final ItemMapping<IEdge, YPointPath> value){
    alternativeEdgePath = value;
  }

  /**
   * Maps each group node to alternative bounds.
   * @return A descriptor to configure/query alternative bounds for group nodes.
   */
  public final ItemMapping<INode, YRectangle> getAlternativeGroupBounds(){
    return alternativeGroupBounds != null ? alternativeGroupBounds : (alternativeGroupBounds =
        new ItemMapping<INode, YRectangle>());
  }

  public final void setAlternativeGroupBounds(final ItemMapping<INode, YRectangle> value){
    alternativeGroupBounds = value;
  }

  /**
   * Maps edges to their critical edge priority values.
   * @return A descriptor to configure/query critical edge priority values for edges.
   */
  public final ItemMapping<IEdge, Integer> getCriticalEdgePriorities(){
    return criticalEdgePriorities != null ? criticalEdgePriorities : (criticalEdgePriorities =
        new ItemMapping<IEdge, Integer>());
  }

  public final void setCriticalEdgePriorities(final ItemMapping<IEdge, Integer> value){
    criticalEdgePriorities = value;
  }

  /**
   * Marks nodes as folder nodes.
   * @return A collection of the folder nodes.
   */
  public final ItemCollection<INode> getFolderNodes() {
    // apply registers this under FOLDER_NODES_DPKEY as a collection rather than as a mapping.
    return folderNodes != null ? folderNodes : (folderNodes =
        new ItemCollection<INode>());
  }

  public final void setFolderNodes(final ItemCollection<INode> value){
    folderNodes = value;
  }

  /**
   * Maps each edge to an edge layout descriptor.
   * @see EdgeLayoutDescriptor
   * @return A descriptor to configure/query edge layout properties.
   */
  public final ItemMapping<IEdge, EdgeLayoutDescriptor> getEdgeLayoutDescriptors(){
    return edgeLayoutDescriptors != null ? edgeLayoutDescriptors : (edgeLayoutDescriptors =
        new ItemMapping<IEdge, EdgeLayoutDescriptor>());
  }

  public final void setEdgeLayoutDescriptors(final ItemMapping<IEdge, EdgeLayoutDescriptor> value){
    edgeLayoutDescriptors = value;
  }

  /**
   * Maps each node to a node layout descriptor.
   * @return A descriptor to configure/query node layout properties.
   */
  public final ItemMapping<INode, NodeLayoutDescriptor> getNodeLayoutDescriptors(){
    return nodeLayoutDescriptors != null ? nodeLayoutDescriptors : (nodeLayoutDescriptors =
        new ItemMapping<INode, NodeLayoutDescriptor>());
  }

  public final void setNodeLayoutDescriptors(final ItemMapping<INode, NodeLayoutDescriptor> value){
    nodeLayoutDescriptors = value;
  }

  /**
   * Maps each node to a {@link NodeHalo}.
   * @return A descriptor to configure/query node halos.
   */
  public final ItemMapping<INode, NodeHalo> getNodeHalos(){
    return nodeHalos != null ? nodeHalos : (nodeHalos =
        new ItemMapping<INode, NodeHalo>());
  }

  /**
   * Stores into the same field the getter caches, so a later getNodeHalos call returns exactly
   * this object.
   */
  public final void setNodeHalos(final ItemMapping<INode, NodeHalo> nodeHaloDescriptors){
    nodeHalos = nodeHaloDescriptors;
  }

  /**
   * Maps each edge to an instance of {@link PortConstraint} for its source.
   * <p>
   * Use this mapping to configure port constraints at the source of an edge.
   * </p>
   * @return A descriptor to configure/query port constraints for edge sources.
   */
  public final ItemMapping<IEdge, PortConstraint> getSourcePortConstraints(){
    // Source and target port constraints are kept in separate mappings and registered under
    // separate PortConstraintKeys keys.
    return sourcePortConstraints != null ? sourcePortConstraints : (sourcePortConstraints =
        new ItemMapping<IEdge, PortConstraint>());
  }

  public final void setSourcePortConstraints(final ItemMapping<IEdge, PortConstraint> value){
    sourcePortConstraints = value;
  }

  /**
   * Maps each edge to an instance of {@link PortConstraint} for its target.
   * <p>
   * Use this mapping to configure port constraints at the target of an edge.
   * </p>
   * @return A descriptor to configure/query port constraints for edge targets.
   */
  public final ItemMapping<IEdge, PortConstraint> getTargetPortConstraints(){
    return targetPortConstraints != null ? targetPortConstraints : (targetPortConstraints =
        new ItemMapping<IEdge, PortConstraint>());
  }

  public final void setTargetPortConstraints(final ItemMapping<IEdge, PortConstraint> value){
    targetPortConstraints = value;
  }

  /**
   * Maps each edge to a collection of {@link PortCandidate} instances for the source of the edge.
   * @return A descriptor to configure/query potential port constraints for edge sources.
   */
  public final ItemMapping<IEdge, Collection<PortCandidate>> getSourcePortCandidates(){
    // Holds per-edge candidate collections. apply registers the source and target candidates under
    // separate PortCandidate keys, and nodePortCandidateSets under the PortCandidateSet key.
    return sourcePortCandidates != null ? sourcePortCandidates : (sourcePortCandidates =
        new ItemMapping<IEdge, Collection<PortCandidate>>());
  }

  public final void setSourcePortCandidates(
      final ItemMapping<IEdge, Collection<PortCandidate>> value){
    sourcePortCandidates = value;
  }

  /**
   * Maps each edge to a collection of {@link PortCandidate} instances for the target of the edge.
   * @return A descriptor to configure/query potential port constraints for edge targets.
   */
  public final ItemMapping<IEdge, Collection<PortCandidate>> getTargetPortCandidates(){
    return targetPortCandidates != null ? targetPortCandidates : (targetPortCandidates =
        new ItemMapping<IEdge, Collection<PortCandidate>>());
  }

  public final void setTargetPortCandidates(
      final ItemMapping<IEdge, Collection<PortCandidate>> value){
    targetPortCandidates = value;
  }

  /**
   * Maps each node to a {@link PortCandidateSet} instance.
   * @return A descriptor to configure/query port candidate sets for nodes.
   */
  public final ItemMapping<INode, PortCandidateSet> getNodePortCandidateSets(){
    return nodePortCandidateSets != null ? nodePortCandidateSets : (nodePortCandidateSets =
        new ItemMapping<INode, PortCandidateSet>());
  }

  public final void setNodePortCandidateSets(
      final ItemMapping<INode, PortCandidateSet> value){
    nodePortCandidateSets = value;
  }

  /**
   * Maps each edge to a source group id.
   * @return A descriptor to configure/query source group identifiers for edges.
   */
  public final ItemMapping<IEdge, Object> getSourceGroupIds(){
    // Source and target group ids, and the port group ids below, are each registered under their
    // own PortConstraintKeys key; their values are plain Objects.
    return sourceGroupIds != null ? sourceGroupIds : (sourceGroupIds =
        new ItemMapping<IEdge, Object>());
  }

  public final void setSourceGroupIds(final ItemMapping<IEdge, Object> value){
    sourceGroupIds = value;
  }

  /**
   * Maps each edge to a source port group id.
   * @return A descriptor to configure/query source port group identifiers for edges.
   */
  public final ItemMapping<IEdge, Object> getSourcePortGroupIds(){
    return sourcePortGroupIds != null ? sourcePortGroupIds : (sourcePortGroupIds =
        new ItemMapping<IEdge, Object>());
  }

  public final void setSourcePortGroupIds(final ItemMapping<IEdge, Object> value){
    sourcePortGroupIds = value;
  }

  /**
   * Maps each edge to a target group id.
   * @return A descriptor to configure/query target group identifiers for edges.
   */
  public final ItemMapping<IEdge, Object> getTargetGroupIds(){
    return targetGroupIds != null ? targetGroupIds : (targetGroupIds =
        new ItemMapping<IEdge, Object>());
  }

  public final void setTargetGroupIds(final ItemMapping<IEdge, Object> value){
    targetGroupIds = value;
  }

  /**
   * Maps each edge to a target port group id.
   * @return A descriptor to configure/query target port group identifiers for edges.
   */
  public final ItemMapping<IEdge, Object> getTargetPortGroupIds(){
    return targetPortGroupIds != null ? targetPortGroupIds : (targetPortGroupIds =
        new ItemMapping<IEdge, Object>());
  }

  public final void setTargetPortGroupIds(final ItemMapping<IEdge, Object> value){
    targetPortGroupIds = value;
  }

  /**
   * Registers layer constraints.
   * @return A factory to add layer constraints.
   */
  public final ILayerConstraintFactory getLayerConstraintFactory(){
    // The private layout is created if needed and asked for a factory with a null argument. The
    // result is cached, so constraints added over several calls collect in one factory whose
    // memento apply registers.
    return layerConstraintFactory != null ? layerConstraintFactory : (layerConstraintFactory = getHierarchicLayout().createLayerConstraintFactory(null));
  }

  /**
   * Storing null here means apply registers no layer constraint memento, which drops the
   * constraints added through the earlier factory.
   */
  public final void setLayerConstraintFactory(final ILayerConstraintFactory value){
    layerConstraintFactory = value;
  }

  /**
   * Registers sequence constraints.
   * @return A factory to add sequence constraints.
   */
  public final ISequenceConstraintFactory getSequenceConstraintFactory(){
    // Built and cached like the layer constraint factory, also with a null argument.
    return sequenceConstraintFactory != null ? sequenceConstraintFactory : (sequenceConstraintFactory = getHierarchicLayout().createSequenceConstraintFactory(null));
  }

  public final void setSequenceConstraintFactory(final ISequenceConstraintFactory value){
    sequenceConstraintFactory = value;
  }

  /**
   * Defines the incremental hints used by the layout algorithm.
   * @return A mapping of incremental hints.
   */
  public final IncrementalHintItemMapping getIncrementalHints(){
    // Created lazily like the mappings; the hints factory is only attached in apply.
    return incrementalHints != null ? incrementalHints : (incrementalHints =
        new IncrementalHintItemMapping());
  }

  public final void setIncrementalHints(final IncrementalHintItemMapping value){
    incrementalHints = value;
  }

  /**
   * Maps each node to its layer index.
   * <p>
   * If the mapper instance is <code>null</code>, no mapping is registered.
   * </p>
   * @return A mapper for the layer indices of the nodes.
   */
  public final IMapper<INode, Integer> getLayerIndices(){
    // Returns the field as is, so the result is null until setLayerIndices is called.
    return layerIndices;
  }

  public final void setLayerIndices(final IMapper<INode, Integer> indices){
    this.layerIndices = indices;
  }

  /**
   * Maps each node to its sequence index.
   * <p>
   * If the mapper instance is <code>null</code>, no mapping is registered.
   * </p>
   * @return A mapper for the sequence indices of the nodes.
   */
  public final IMapper<INode, Integer> getSequenceIndices(){
    // Likewise returns null until setSequenceIndices stores a mapper.
    return sequenceIndices;
  }

  public final void setSequenceIndices(final IMapper<INode, Integer> indices){
    this.sequenceIndices = indices;
  }

  /**
   * The {@link AbortHandler} registered for the layout calculation.
   * @return The abort handler.
   */
  public final AbortHandler getAbortHandler(){
    // Creates and caches a new AbortHandler on the first call; after that, apply registers this
    // instance as a constant.
    return abortHandler != null ? abortHandler : (abortHandler = new AbortHandler());
  }

  public final void setAbortHandler(final AbortHandler value){
    abortHandler = value;
  }

  /**
   * The partition grid data used by the {@link HierarchicLayout}.
   * @return The partition grid data.
   */
  public final PartitionGridData getPartitionGridData(){
    // Creating the object here is what makes apply call the object's own apply later.
    return partitionGridData != null ? partitionGridData : (partitionGridData =
        new PartitionGridData());
  }

  public final void setPartitionGridData(final PartitionGridData value){
    partitionGridData = value;
  }

  /**
   * The self-loop calculator data used by the {@link HierarchicLayout}.
   * @return The self-loop calculator data.
   */
  public final SelfLoopCalculatorData getSelfLoopCalculatorData(){
    // Works like the partition grid data: obtaining or setting this object enables its apply step.
    return selfLoopCalculatorData != null ? selfLoopCalculatorData : (selfLoopCalculatorData =
        new SelfLoopCalculatorData());
  }

  public final void setSelfLoopCalculatorData(final SelfLoopCalculatorData value){
    selfLoopCalculatorData = value;
  }

  /**
   * Additional edge weights used by the {@link ConstraintIncrementalLayerer}.
   * @return The additional edge weights for the {@link ConstraintIncrementalLayerer}.
   */
  public final ItemMapping<IEdge, Integer> getConstraintIncrementalLayererAdditionalEdgeWeights(){
    // Created lazily; apply registers it under
    // ConstraintIncrementalLayerer.ADDITIONAL_EDGE_WEIGHT_DPKEY.
    return constraintIncrementalLayererAdditionalEdgeWeights != null ? constraintIncrementalLayererAdditionalEdgeWeights : (constraintIncrementalLayererAdditionalEdgeWeights =
        new ItemMapping<IEdge, Integer>());
  }

  public final void setConstraintIncrementalLayererAdditionalEdgeWeights(
      final ItemMapping<IEdge, Integer> value){
    constraintIncrementalLayererAdditionalEdgeWeights = value;
  }

  /**
   * Core nodes used by the {@link BFSLayerer}.
   * @return The core nodes for the {@link BFSLayerer}.
   */
  public final ItemCollection<INode> getBfsLayererCoreNodes(){
    // A collection of nodes for BFSLayerer, registered under its CORE_NODES_DPKEY.
    return bfsLayererCoreNodes != null ? bfsLayererCoreNodes : (bfsLayererCoreNodes =
        new ItemCollection<INode>());
  }

  public final void setBfsLayererCoreNodes(final ItemCollection<INode> value){
    bfsLayererCoreNodes = value;
  }

  /**
   * Layer ids used by the {@link GivenLayersLayerer}.
   * @return The layer ids for the {@link GivenLayersLayerer}.
   */
  public final ItemMapping<INode, Integer> getGivenLayersLayererIds(){
    // GivenLayersLayerer reads these ids, then sorts and renumbers them into consecutive layers,
    // so ids 3, 5 and 9 become layers 0, 1 and 2.
    return givenLayersLayererIds != null ? givenLayersLayererIds : (givenLayersLayererIds =
        new ItemMapping<INode, Integer>());
  }

  public final void setGivenLayersLayererIds(final ItemMapping<INode, Integer> value){
    givenLayersLayererIds = value;
  }

  /**
   * Maps each edge to its directedness.
   * @return The mapping of edges to their directedness.
   */
  public final ItemMapping<IEdge, Double> getEdgeDirectedness(){
    // Double values per edge, registered under HierarchicLayout.EDGE_DIRECTEDNESS_DPKEY.
    return edgeDirectedness != null ? edgeDirectedness : (edgeDirectedness =
        new ItemMapping<IEdge, Double>());
  }

  public final void setEdgeDirectedness(final ItemMapping<IEdge, Double> value){
    edgeDirectedness = value;
  }

  /**
   * Maps each edge to its thickness.
   * @return The mapping of edges to their thickness.
   */
  public final ItemMapping<IEdge, Double> getEdgeThickness(){
    // Double values per edge, registered under HierarchicLayout.EDGE_THICKNESS_DPKEY.
    return edgeThickness != null ? edgeThickness : (edgeThickness =
        new ItemMapping<IEdge, Double>());
  }

  public final void setEdgeThickness(final ItemMapping<IEdge, Double> value){
   edgeThickness = value;
  }
  /**
   * Maps edge labels to their preferred placement descriptors.
   * @see com.syvoto.yfiles.layout.LayoutGraphAdapter#EDGE_LABEL_LAYOUT_PREFERRED_PLACEMENT_DESCRIPTOR_DPKEY
   * @return The mapping of edge labels to their preferred placement descriptors.
   */
  public final ItemMapping<ILabel, PreferredPlacementDescriptor> getEdgeLabelPreferredPlacement(){
    // This is the only mapping in this class keyed by ILabel instead of by node or edge.
    return edgeLabelPreferredPlacement != null ? edgeLabelPreferredPlacement : (edgeLabelPreferredPlacement =
        new ItemMapping<ILabel, PreferredPlacementDescriptor>());
  }

  public final void setEdgeLabelPreferredPlacement(final ItemMapping<ILabel, PreferredPlacementDescriptor> value){
    edgeLabelPreferredPlacement = value;
  }

  /**
   * Registers the configured data with the given layout graph adapter.
   * @param adapter The layout graph adapter.
   * @param algorithm The layout algorithm for which the data will be used.
   * @param graph The copied layout graph.
   */
  @Override
  public void apply(LayoutGraphAdapter adapter, ILayoutAlgorithm algorithm, CopiedLayoutGraph graph) {
    // Each mapping goes to the key the layout reads. Fields are read directly, so apply never
    // creates a lazy mapping itself, and a field that was never touched reaches addItemMapping as
    // null.
    addItemMapping(adapter, algorithm, HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY, alternativeEdgePath);
    addItemMapping(adapter, algorithm, HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY, alternativeGroupBounds);
    addCollection(adapter, algorithm, HierarchicLayout.FOLDER_NODES_DPKEY, folderNodes);
    addItemMapping(adapter, algorithm, HierarchicLayout.CRITICAL_EDGE_PRIORITY_DPKEY, criticalEdgePriorities);

    // Descriptors and halos are registered under HierarchicLayoutCore and NodeHalo keys, not
    // HierarchicLayout keys.
    addItemMapping(adapter, algorithm, HierarchicLayoutCore.EDGE_LAYOUT_DESCRIPTOR_DPKEY,edgeLayoutDescriptors);
    addItemMapping(adapter, algorithm, HierarchicLayoutCore.NODE_LAYOUT_DESCRIPTOR_DPKEY,nodeLayoutDescriptors);
    addItemMapping(adapter, algorithm, NodeHalo.NODE_HALO_DPKEY,nodeHalos);
    addItemMapping(adapter, algorithm, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, sourcePortConstraints);
    addItemMapping(adapter, algorithm, PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, targetPortConstraints);

    addItemMapping(adapter, algorithm, PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY,sourcePortCandidates);
    addItemMapping(adapter, algorithm, PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY,targetPortCandidates);
    addItemMapping(adapter, algorithm, PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY,nodePortCandidateSets);

    addItemMapping(adapter, algorithm, PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, sourceGroupIds);
    addItemMapping(adapter, algorithm, PortConstraintKeys.TARGET_GROUP_ID_DPKEY, targetGroupIds);
    
    // Constraint factories are registered as constant mementos, and only when a factory was
    // obtained or set.
    if (layerConstraintFactory != null)
      addConstant(adapter, HierarchicLayout.LAYER_CONSTRAINTS_MEMENTO_DPKEY, layerConstraintFactory.getMemento());
    if (sequenceConstraintFactory != null)
      addConstant(adapter, HierarchicLayout.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY, sequenceConstraintFactory.getMemento());
    
    // The hints mapping is registered together with a hints factory from the private layout. That
    // layout is created here if no constraint factory created it earlier.
    if (incrementalHints != null) {
      addContextItemMapping(adapter, algorithm, HierarchicLayout.INCREMENTAL_HINTS_DPKEY, incrementalHints,
          getHierarchicLayout().createIncrementalHintsFactory());
    }
    
    // These getters have no lazy default, so null mappers are passed through unchanged.
    addMapping(adapter, HierarchicLayout.LAYER_INDEX_DPKEY, getLayerIndices());
    addMapping(adapter, HierarchicLayout.SEQUENCE_INDEX_DPKEY, getSequenceIndices());
    // Uses the field, not the getter, so no AbortHandler is created here.
    addConstant(adapter, AbortHandler.ABORT_HANDLER_DPKEY, abortHandler);
    // Nested data objects register their own keys with the same adapter, algorithm and copied
    // graph.
    if (partitionGridData != null) {
      partitionGridData.apply(adapter, algorithm, graph);
    }
    if (selfLoopCalculatorData != null) {
      selfLoopCalculatorData.apply(adapter, algorithm, graph);
    }
    // Layerer-specific inputs are registered whether or not the chosen layerer reads them.
    addItemMapping(adapter, algorithm, ConstraintIncrementalLayerer.ADDITIONAL_EDGE_WEIGHT_DPKEY, constraintIncrementalLayererAdditionalEdgeWeights);
    addCollection(adapter, algorithm, BFSLayerer.CORE_NODES_DPKEY, bfsLayererCoreNodes);
    
    // Supplies the provider that GivenLayersLayerer.assignNodeLayer looks up under LAYER_ID_DPKEY;
    // that method throws IllegalArgumentException when the provider is missing.
    addItemMapping(adapter, algorithm, GivenLayersLayerer.LAYER_ID_DPKEY, givenLayersLayererIds);
    addItemMapping(adapter, algorithm, HierarchicLayout.EDGE_DIRECTEDNESS_DPKEY, edgeDirectedness);
    addItemMapping(adapter, algorithm, HierarchicLayout.EDGE_THICKNESS_DPKEY, edgeThickness);
            
    // Port group ids are registered separately from the source and target group ids above.
    addItemMapping(adapter, algorithm, PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY, sourcePortGroupIds);
    addItemMapping(adapter, algorithm, PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY, targetPortGroupIds);

    addItemMapping(adapter, algorithm, LayoutGraphAdapter.EDGE_LABEL_LAYOUT_PREFERRED_PLACEMENT_DESCRIPTOR_DPKEY, edgeLabelPreferredPlacement);

  }
}
