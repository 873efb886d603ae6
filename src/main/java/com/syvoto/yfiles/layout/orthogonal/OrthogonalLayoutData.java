/*
 * Gathers per-item options for OrthogonalLayout and registers them on the layout graph when apply
 * runs. Every getter creates its object on first read and keeps it, so filling the returned
 * mapping or collection is enough to configure it, while a setter replaces the stored object.
 * apply passes the fields themselves, so options that were never read or set are passed as null.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

/**
 * Layout data to configure the {@link OrthogonalLayout}.
 * Each mapping or collection that has been set is registered with the graph under the matching data provider key.
 */
public class OrthogonalLayoutData extends LayoutData {
   /**
    * All option fields start null and are filled lazily by their getters or directly by setters.
    */
   private ItemMapping<IEdge, EdgeLayoutDescriptor> edgeLayoutDescriptors;
   private ItemCollection<IEdge> directedEdges;
   private ItemMapping<IEdge, Object> sourceGroupIds;
   private ItemMapping<IEdge, Object> targetGroupIds;
   private ItemMapping<INode, NodeHalo> nodeHalos;
   private AbortHandler abortHandler;
   private ItemMapping<ILabel, PreferredPlacementDescriptor> edgeLabelPreferredPlacements;

   /**
    * Gets the edge layout descriptors.
    * If <code>EdgeLayoutDescriptor</code>s are customized, this map specifies which edge has which descriptor.
    * @return Mapping containing layout information per <code>IEdge</code>.
    */
   public final ItemMapping<IEdge, EdgeLayoutDescriptor> getEdgeLayoutDescriptors() {
      // The assignment inside the conditional stores and returns the new mapping, so repeated
      // calls return one instance.
      return (this.edgeLayoutDescriptors != null) ? this.edgeLayoutDescriptors : (this.edgeLayoutDescriptors = new ItemMapping<IEdge, EdgeLayoutDescriptor>());
   }

   /**
    * A later getter call returns this value, or a fresh empty mapping if null was passed.
    */
   public final void setEdgeLayoutDescriptors(ItemMapping<IEdge, EdgeLayoutDescriptor> value) {
      this.edgeLayoutDescriptors = value;
   }

   /**
    * Explicit directions for edges.
    * Add all edges that should be laid out directed to this collection.
    * @return Collection containing directed edges.
    */
   public final ItemCollection<IEdge> getDirectedEdges() {
      // Only membership counts here, not a value per edge.
      return (this.directedEdges != null) ? this.directedEdges : (this.directedEdges = new ItemCollection<IEdge>());
   }

   public final void setDirectedEdges(ItemCollection<IEdge> value) {
      this.directedEdges = value;
   }

   /**
    * Source group ids for edges.
    * This mapping assigns a source group id to each edge.
    * @return Mapping containing source group ids per <code>IEdge</code>.
    */
   public final ItemMapping<IEdge, Object> getSourceGroupIds() {
      return (this.sourceGroupIds != null) ? this.sourceGroupIds : (this.sourceGroupIds = new ItemMapping<IEdge, Object>());
   }

   public final void setSourceGroupIds(ItemMapping<IEdge, Object> value) {
      this.sourceGroupIds = value;
   }

   /**
    * Target group ids for edges.
    * This mapping assigns a target group id to each edge.
    * @return Mapping containing target group ids per <code>IEdge</code>.
    */
   public final ItemMapping<IEdge, Object> getTargetGroupIds() {
      // Counterpart of getSourceGroupIds for the target end of each edge.
      return (this.targetGroupIds != null) ? this.targetGroupIds : (this.targetGroupIds = new ItemMapping<IEdge, Object>());
   }

   public final void setTargetGroupIds(ItemMapping<IEdge, Object> value) {
      this.targetGroupIds = value;
   }

   /**
    * Gets the optional node halos.
    * If <code>NodeHalo</code>s are customized, this map specifies which node has which value.
    * @return Mapping containing the optional node halos per <code>INode</code>.
    */
   public final ItemMapping<INode, NodeHalo> getNodeHalos() {
      // Created on first read like the edge mappings, but keyed by INode instead of IEdge.
      return (this.nodeHalos != null) ? this.nodeHalos : (this.nodeHalos = new ItemMapping<INode, NodeHalo>());
   }

   public final void setNodeHalos(ItemMapping<INode, NodeHalo> value) {
      this.nodeHalos = value;
   }

   /**
    * Gets the abort handler that may be used to abort the current layout calculation.
    * @return The abort handler, created on first access.
    * @see AbortHandler
    */
   public final AbortHandler getAbortHandler() {
      // Reading this getter creates an AbortHandler that apply then registers once for the whole
      // graph rather than per item.
      return (this.abortHandler != null) ? this.abortHandler : (this.abortHandler = new AbortHandler());
   }

   public final void setAbortHandler(AbortHandler value) {
      this.abortHandler = value;
   }

   /**
    * Gets the optional label placement descriptors.
    * This map specifies which edge label has which descriptor.
    * @return Mapping containing the label placement descriptors per <code>ILabel</code>.
    */
   public final ItemMapping<ILabel, PreferredPlacementDescriptor> getEdgeLabelPreferredPlacement() {
      return (this.edgeLabelPreferredPlacements != null) ? this.edgeLabelPreferredPlacements : (this.edgeLabelPreferredPlacements = new ItemMapping<ILabel, PreferredPlacementDescriptor>());
   }

   public final void setEdgeLabelPreferredPlacement(ItemMapping<ILabel, PreferredPlacementDescriptor> value) {
      this.edgeLabelPreferredPlacements = value;
   }

   /**
    * @param contextLookup The adapter the data is registered with.
    * @param layouter The calling <code>ILayoutAlgorithm</code> instance.
    * @param graph The graph to apply the data to.
    */
   @Override
   public void apply(LayoutGraphAdapter contextLookup, final ILayoutAlgorithm layouter, final CopiedLayoutGraph graph) {
      // Fields, not getters, are read, so apply creates no objects itself.
      addItemMapping(contextLookup, layouter, OrthogonalLayout.EDGE_LAYOUT_DESCRIPTOR_DPKEY, edgeLayoutDescriptors);
      addItemMapping(contextLookup, layouter, NodeHalo.NODE_HALO_DPKEY, nodeHalos);
      // The abort handler goes in as one constant for the graph, unlike the per-item mappings
      // around it.
      addConstant(contextLookup, AbortHandler.ABORT_HANDLER_DPKEY, abortHandler);
      // Directed edges are registered as a collection: an edge is directed by being in it.
      addCollection(contextLookup, layouter, OrthogonalLayout.DIRECTED_EDGE_DPKEY, directedEdges);
      // Source and target group ids go under PortConstraintKeys, not under a key of
      // OrthogonalLayout.
      addItemMapping(contextLookup, layouter, PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, sourceGroupIds);
      addItemMapping(contextLookup, layouter, PortConstraintKeys.TARGET_GROUP_ID_DPKEY, targetGroupIds);
      // Edge label placements use LayoutGraphAdapter's preferred-placement key and are looked up
      // per label.
      addItemMapping(contextLookup, layouter, LayoutGraphAdapter.EDGE_LABEL_LAYOUT_PREFERRED_PLACEMENT_DESCRIPTOR_DPKEY, edgeLabelPreferredPlacements);
   }
}
