/*
 * Gives typed decorator views of a graph's lookup. Each getter looks up ILookupDecorator on the
 * graph at the time of the call and wraps the result in a node, edge, label, port or bend
 * decorator.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.ExceptionHelper;

public final class GraphDecorator {
   private final IGraph graph;

   public GraphDecorator(IGraph graph) {
      // The graph is checked here because every getter dereferences it for the lookup.
      if(graph == null) {
         throw ExceptionHelper.createArgumentNullException("graph");
      } else {
         this.graph = graph;
      }
   }

   /**
    * A new wrapper is built on every call and the lookup is repeated each time, so two calls
    * return distinct decorator objects over the same lookup result.
    */
   public final NodeDecorator getNodeDecorator() {
      return new NodeDecorator(LookupExtensions.lookup(ILookupDecorator.class, this.graph));
   }

   public final EdgeDecorator getEdgeDecorator() {
      return new EdgeDecorator(LookupExtensions.lookup(ILookupDecorator.class, this.graph));
   }

   public final LabelDecorator getLabelDecorator() {
      return new LabelDecorator(LookupExtensions.lookup(ILookupDecorator.class, this.graph));
   }

   public final PortDecorator getPortDecorator() {
      return new PortDecorator(LookupExtensions.lookup(ILookupDecorator.class, this.graph));
   }

   public final BendDecorator getBendDecorator() {
      return new BendDecorator(LookupExtensions.lookup(ILookupDecorator.class, this.graph));
   }
}
