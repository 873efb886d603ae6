/*
 * Creates a new GraphDecorator for a graph. A null graph raises a NullPointerException here,
 * before the GraphDecorator constructor's own null check can run.
 */
package com.syvoto.yfiles.graph;

public final class GraphDecoratorExtensions {
   private GraphDecoratorExtensions() {
   }

   public static final GraphDecorator getDecorator(IGraph graph) {
      if(graph == null) {
         throw new NullPointerException("graph");
      } else {
         return new GraphDecorator(graph);
      }
   }
}
