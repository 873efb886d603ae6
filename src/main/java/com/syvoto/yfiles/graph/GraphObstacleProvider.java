/*
 * Collects obstacle geometry from a graph's items into one path. It resolves the graph from the
 * canvas of the render context, asks each edge and optionally each node for its own
 * IObstacleProvider through lookup, and appends every non-empty path into a single GeneralPath.
 * The two flags choose which item sets are queried.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.GeneralPath;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.model.IObstacleProvider;

import java.util.Iterator;

public class GraphObstacleProvider implements IObstacleProvider {
   private boolean edgeQueryingEnabled;
   private boolean nodeQueryingEnabled;

   /**
    * By default only edges are queried; node obstacles must be enabled explicitly.
    */
   public GraphObstacleProvider() {
      this.edgeQueryingEnabled = true;
      this.nodeQueryingEnabled = false;
   }

   public final boolean isEdgeQueryingEnabled() {
      return this.edgeQueryingEnabled;
   }

   public final void setEdgeQueryingEnabled(boolean enabled) {
      this.edgeQueryingEnabled = enabled;
   }

   public final boolean isNodeQueryingEnabled() {
      return this.nodeQueryingEnabled;
   }

   public final void setNodeQueryingEnabled(boolean nodeQueryingEnabled) {
      this.nodeQueryingEnabled = nodeQueryingEnabled;
   }

   /**
    * Edges are visited first and then nodes, so edge paths come before node paths in the combined
    * result. Items without an IObstacleProvider contribute nothing.
    */
   @Override
   public GeneralPath getObstacles(IRenderContext context) {
      boolean b = Factories.alternativeFlow;
      IGraph graph = this.getGraph(context);
      // With no graph there is nothing to query, so the result is null rather than an empty path.
      // When a graph exists but no item contributes, the result is an empty GeneralPath instead.
      if(graph == null) {
         return null;
      } else {
         GeneralPath result = new GeneralPath();
         if(this.edgeQueryingEnabled) {
            Iterator edges = graph.getEdges().iterator();

            while(edges.hasNext()) {
               IEdge edge = (IEdge)edges.next();
               IObstacleProvider obstacleProvider = edge.lookup(IObstacleProvider.class);
               if(obstacleProvider != null) {
                  GeneralPath edgePath = obstacleProvider.getObstacles(context);
                  // Null or empty item paths are skipped. The second argument false appends each
                  // path as separate figures instead of connecting it to the previous one.
                  if(edgePath != null && !edgePath.isEmpty()) {
                     result.append(edgePath, false);
                  }
               }

               if(b) {
                  break;
               }
            }
         }

         // When node querying is off, the path holds only the edge contributions, or nothing at
         // all if edge querying is off as well.
         if(!this.nodeQueryingEnabled) {
            return result;
         } else {
            Iterator nodes = graph.getNodes().iterator();

            while(nodes.hasNext()) {
               INode node = (INode)nodes.next();
               IObstacleProvider obstacleProvider = node.lookup(IObstacleProvider.class);
               if(obstacleProvider != null) {
                  GeneralPath edgePath = obstacleProvider.getObstacles(context);
                  if(edgePath != null && !edgePath.isEmpty()) {
                     result.append(edgePath, false);
                  }
               }

               if(b) {
                  break;
               }
            }

            return result;
         }
      }
   }

   /**
    * Subclasses can override this to supply the graph some other way. The default assumes a
    * non-null context and canvas, and returns whatever the canvas lookup yields, possibly null.
    */
   protected IGraph getGraph(IRenderContext context) {
      return context.getCanvas().lookup(IGraph.class);
   }
}
