/*
 * Decides the orientation of edge segments for orthogonal editing and cleans an edge by removing
 * bends that add nothing. Orientation is read from the control points (source location, bends,
 * target location), with coordinates within 0.01 treated as equal. A zero-length segment borrows
 * its orientation from the nearest segment with length. Cleanup repeatedly drops bends at
 * zero-length segments and bends between two segments of the same orientation until a round
 * removes none, asking canRemoveBend before each removal.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.drawing.EdgeControlPoints;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.system.PointExtensions;

public class OrthogonalEdgeHelper implements IOrthogonalEdgeHelper {
   /**
    * Shared instance; the class has no per-call state.
    */
   static final IOrthogonalEdgeHelper instance = new OrthogonalEdgeHelper();

   @Override
   public SegmentOrientation getSegmentOrientation(IInputModeContext context, IEdge edge, int segmentIndex) {
      return computeSegmentOrientation(edge, segmentIndex);
   }

   static final SegmentOrientation computeSegmentOrientation(IEdge edge, int segmentIndex) {
      boolean guard = AbstractInputMode.guard;
      // Segment i runs from control point i to i + 1: point 0 is the source port location, and the
      // last is the target port location.
      EdgeControlPoints controlPoints = new EdgeControlPoints(edge.getBends(), edge.getSourcePort().getLocation(), edge.getTargetPort().getLocation());
      int orientationValue = classifyDirection(PointD.subtract(PointExtensions.toPointD(controlPoints.getItem(segmentIndex + 1)), PointExtensions.toPointD(controlPoints.getItem(segmentIndex))));
      if(orientationValue == 0) {
         // A segment without length takes its orientation from the nearest segment with length,
         // alternating with each segment in between.
         int cnt = 1;
         // i scans forward from the next segment, and cnt is its distance from the queried one.
         int i = segmentIndex + 1;
         int start;
         int offset;

         while(true) {
            if(i < controlPoints.size() - 1) {
               int orientation = classifyDirection(PointD.subtract(PointExtensions.toPointD(controlPoints.getItem(i + 1)), PointExtensions.toPointD(controlPoints.getItem(i))));
               start = orientation;
               offset = SegmentOrientation.NON_ORTHOGONAL.value();
               if(guard) {
                  break;
               }

               // A non-orthogonal segment ends the forward scan without an answer and hands over
               // to the backward scan.
               if(start != offset) {
                  if(orientation != 0) {
                     boolean vertical = orientation == SegmentOrientation.VERTICAL.value();
                     boolean even = cnt % 2 == 0;
                     // An odd distance gives the perpendicular orientation and an even one the
                     // same: a horizontal neighbor at distance 1 yields VERTICAL, at distance 2
                     // HORIZONTAL.
                     return vertical == even?SegmentOrientation.VERTICAL:SegmentOrientation.HORIZONTAL;
                  }

                  ++cnt;
                  ++i;
                  if(!guard) {
                     continue;
                  }
               }
            }

            // Reset for the backward scan, which starts at the previous segment with distance 1.
            cnt = 1;
            start = segmentIndex;
            offset = 1;
            break;
         }

         // The backward scan runs down to segment 0, so the first segment is also used as a
         // reference; an edge with no usable reference reports NON_ORTHOGONAL.
         for(i = start - offset; i >= 0; ++cnt) {
            int orientation = classifyDirection(PointD.subtract(PointExtensions.toPointD(controlPoints.getItem(i + 1)), PointExtensions.toPointD(controlPoints.getItem(i))));
            // Unlike the forward scan, a non-orthogonal segment here makes the whole answer
            // NON_ORTHOGONAL.
            if(orientation == SegmentOrientation.NON_ORTHOGONAL.value()) {
               return SegmentOrientation.NON_ORTHOGONAL;
            }

            if(orientation != 0) {
               boolean vertical = orientation == SegmentOrientation.VERTICAL.value();
               boolean even = cnt % 2 == 0;
               return vertical == even?SegmentOrientation.VERTICAL:SegmentOrientation.HORIZONTAL;
            }

            --i;
            if(guard) {
               return SegmentOrientation.NON_ORTHOGONAL;
            }
         }

         return SegmentOrientation.NON_ORTHOGONAL;
      } else {
         return SegmentOrientation.fromOrdinal(orientationValue);
      }
   }

   /**
    * Uses a 0.01 tolerance: (0,5) is VERTICAL, (5,0.005) HORIZONTAL, (0.005,0.005) returns 0 for
    * no length, and (3,4) NON_ORTHOGONAL.
    */
   private static final int classifyDirection(PointD direction) {
      if(Math.abs(direction.x) < 0.01D) {
         return Math.abs(direction.y) > 0.01D?SegmentOrientation.VERTICAL.value():0;
      } else {
         return Math.abs(direction.y) < 0.01D?(Math.abs(direction.x) > 0.01D?SegmentOrientation.HORIZONTAL.value():0):SegmentOrientation.NON_ORTHOGONAL.value();
      }
   }

   @Override
   public boolean canBeMoved(IInputModeContext context, IEdge edge, boolean horizontal) {
      return false;
   }

   @Override
   public boolean isOrthogonallyEdited(IInputModeContext context, IEdge edge) {
      return true;
   }

   @Override
   public void cleanUpEdge(IInputModeContext context, IGraph graph, IEdge edge) {
      // The graph argument is not used; bends are removed from the graph found through the
      // context.
      this.removeRedundantBends(context, edge);
   }

   private final void removeRedundantBends(IInputModeContext context, IEdge edge) {
      // Without a graph in the context nothing is removed, while a null editing context only
      // changes where orientations come from.
      IGraph graph = GraphExtensions.getGraph(context);
      OrthogonalEdgeEditingContext editingContext = context.lookup(OrthogonalEdgeEditingContext.class);
      if(graph != null) {
         int bendCount;
         // Dropping one bend can leave the neighboring segments straight or zero-length, so both
         // passes repeat until a round removes no bend.
         do {
            bendCount = edge.getBends().size();
            this.removeDuplicateBends(context, edge, graph);
            this.removeCollinearBends(context, editingContext, edge, graph);
         } while(bendCount - edge.getBends().size() > 0);

      }
   }

   /**
    * Bend i joins segment i and segment i + 1, and it is removed when both are horizontal or both
    * are vertical. Example: source (0,0), bends (50,0) and (50,40), target (100,40): bend 0 joins
    * a horizontal and a vertical segment and stays.
    */
   private final void removeCollinearBends(IInputModeContext context, OrthogonalEdgeEditingContext editingContext, IEdge edge, IGraph graph) {
      boolean guard = AbstractInputMode.guard;
      if(edge.getBends().size() != 0) {
         for(int i = 0; i < edge.getBends().size(); ++i) {
            SegmentOrientation before;
            SegmentOrientation after;
            // Orientations come from the editing context when one exists, otherwise from this
            // helper.
            if(editingContext != null) {
               before = editingContext.getSegmentOrientation(edge, i);
               after = editingContext.getSegmentOrientation(edge, i + 1);
               if(guard) {
                  before = this.getSegmentOrientation(context, edge, i);
                  after = this.getSegmentOrientation(context, edge, i + 1);
               }
            } else {
               before = this.getSegmentOrientation(context, edge, i);
               after = this.getSegmentOrientation(context, edge, i + 1);
            }

            if(!SegmentOrientation.HORIZONTAL.equals(before) || !SegmentOrientation.HORIZONTAL.equals(after)) {
               if(SegmentOrientation.VERTICAL.equals(before) && SegmentOrientation.VERTICAL.equals(after)) {
                  IBend verticalBend = edge.getBends().getItem(i);
                  if(this.canRemoveBend(context, verticalBend)) {
                     graph.remove(verticalBend);
                     // Stepping back rechecks the same index, which now holds the next bend with a
                     // new pair of neighbors.
                     if(!guard) {
                        --i;
                     }
                  }
               }
            } else {
               IBend horizontalBend = edge.getBends().getItem(i);
               if(this.canRemoveBend(context, horizontalBend)) {
                  graph.remove(horizontalBend);
                  if(!guard) {
                     --i;
                  }
               }
            }

            if(guard) {
               break;
            }
         }

      }
   }

   private final void removeDuplicateBends(IInputModeContext context, IEdge edge, IGraph graph) {
      boolean guard = AbstractInputMode.guard;
      if(edge.getBends().size() != 0) {
         // The index runs up to the bend count inclusive because segment i ends at bend i, or at
         // the target when i equals the count.
         for(int i = 0; i <= edge.getBends().size(); ++i) {
            PointD previous = (i == 0?PointExtensions.toPointD(edge.getSourcePort().getLocation()):PointExtensions.toPointD(edge.getBends().getItem(i - 1).getLocation())).clone();
            PointD current = (i == edge.getBends().size()?PointExtensions.toPointD(edge.getTargetPort().getLocation()):PointExtensions.toPointD(edge.getBends().getItem(i).getLocation())).clone();
            PointD delta = PointD.subtract(previous, current);
            if(Math.abs(delta.x) < 0.01D && Math.abs(delta.y) < 0.01D) {
               // The target port cannot be removed, so a zero-length last segment drops the bend
               // before it.
               IBend bend = i < edge.getBends().size()?edge.getBends().getItem(i):edge.getBends().getItem(i - 1);
               if(this.canRemoveBend(context, bend)) {
                  graph.remove(bend);
                  if(!guard) {
                     --i;
                  }
               }
            }

            if(guard) {
               break;
            }
         }

      }
   }

   /**
    * Consulted before every removal; returning false keeps the bend, and here every bend may go.
    */
   protected boolean canRemoveBend(IInputModeContext context, IBend bend) {
      return true;
   }
}
