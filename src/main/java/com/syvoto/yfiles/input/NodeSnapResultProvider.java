/*
 * Produces snap results for a node's bounds in two independent passes: snap-line results when the
 * context enables snapping nodes to snap lines, and grid results when a grid snap type other than
 * NONE is set. The snap-line pass queries fixed node lines and additional lines of both
 * orientations near the bounds. It then tests each line against one edge or the center of the
 * node. The grid pass snaps the node's center through an IGridConstraintProvider and adds either a
 * point result or grid-line results. Every result goes into the CollectSnapResultsEventArgs, and
 * nothing is kept between calls.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.GridSnapType;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.Iterator;

public class NodeSnapResultProvider implements INodeSnapResultProvider {
   /**
    * Shared instance; the class has no other fields, so one object can serve every caller.
    */
   public static final INodeSnapResultProvider INSTANCE = new NodeSnapResultProvider();

   @Override
   public void collectSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, RectD bounds, INode node) {
      if(context.isSnappingNodesToSnapLinesEnabled()) {
         this.collectSnapLineSnapResults(context, args, bounds.clone(), node);
      }

      if(!GridSnapType.NONE.equals(context.getGridSnapType())) {
         this.collectGridSnapResults(context, args, bounds.clone(), node);
      }

   }

   protected void collectSnapLineSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, RectD bounds, INode node) {
      boolean guard = AbstractInputMode.guard;
      // Only lines near the bounds grown by the context's snap distance can be within reach, so
      // this rectangle limits every query below.
      RectD enlarged = bounds.getEnlarged(context.getSnapDistance());
      // The four sources are walked in a fixed order: fixed node horizontal, fixed node vertical,
      // additional horizontal, additional vertical. Each loop installs the next iterator once the
      // current one is exhausted, and stops early when guard is set.
      Iterator iterator = context.getFixedNodeSnapLines(SnapLineOrientation.HORIZONTAL, SnapLineSnapType.HORIZONTAL, enlarged.clone()).iterator();

      SnapLine snapLine;
      while(true) {
         if(iterator.hasNext()) {
            snapLine = (SnapLine)iterator.next();
            this.collectSnapResults(args, snapLine, bounds.clone(), node);
            if(guard) {
               break;
            }

            continue;
         }

         iterator = context.getFixedNodeSnapLines(SnapLineOrientation.VERTICAL, SnapLineSnapType.VERTICAL, enlarged.clone()).iterator();
         break;
      }

      while(true) {
         if(iterator.hasNext()) {
            snapLine = (SnapLine)iterator.next();
            this.collectSnapResults(args, snapLine, bounds.clone(), node);
            if(guard) {
               break;
            }

            continue;
         }

         iterator = context.getAdditionalSnapLines(SnapLineOrientation.HORIZONTAL, SnapLineSnapType.HORIZONTAL, enlarged.clone()).iterator();
         break;
      }

      while(true) {
         if(iterator.hasNext()) {
            snapLine = (SnapLine)iterator.next();
            this.collectSnapResults(args, snapLine, bounds.clone(), node);
            if(guard) {
               break;
            }

            continue;
         }

         iterator = context.getAdditionalSnapLines(SnapLineOrientation.VERTICAL, SnapLineSnapType.VERTICAL, enlarged.clone()).iterator();
         break;
      }

      while(iterator.hasNext()) {
         snapLine = (SnapLine)iterator.next();
         this.collectSnapResults(args, snapLine, bounds.clone(), node);
         if(guard) {
            break;
         }
      }

   }

   /**
    * Tests one snap line against the node bounds. A result is added only when the node's extent
    * along the line overlaps the line's from/to range and the gap is below the snap distance of
    * args, not the context's. The weight grows as the gap shrinks: with snap distance 10, line
    * weight 1 and a gap of 3 it is (10 - 3) * 1 = 7.
    */
   protected void collectSnapResults(CollectSnapResultsEventArgs args, SnapLine line, RectD bounds, INode node) {
      boolean guard = AbstractInputMode.guard;
      double snapDistance = args.getSnapDistance();
      double x = bounds.x;
      double y = bounds.y;
      double maxX = bounds.getMaxX();
      double maxY = bounds.getMaxY();
      double delta;
      double distance;
      double weight;
      // Breaking out of a labeled block continues with the edge check that follows that block.
      left: {
         bottom: {
            right: {
               // Value 1 checks the top edge, 2 the bottom, 4 the left, 8 the right and 16 the
               // center; any other snap type adds nothing.
               switch(line.getSnapType().value()) {
               case 1:
                  break;
               case 2:
                  break bottom;
               case 4:
                  break left;
               case 8:
                  break right;
               case 16:
                  // A vertical center line is compared with the node's horizontal midpoint, and a
                  // horizontal one with its vertical midpoint, each only when the extents overlap.
                  if(SnapLineOrientation.VERTICAL.equals(line.getOrientation())) {
                     if(!(y < line.getTo()) || !(maxY > line.getFrom())) {
                        return;
                     }

                     // delta is the signed shift that puts the node's center on the line: line x
                     // 210 and node x from 180 to 220 give 210 - 200 = 10.
                     delta = line.getCoordinates().x - (x + maxX) * 0.5D;
                     distance = Math.abs(delta);
                     if(distance < snapDistance) {
                        weight = (snapDistance - distance) * line.getWeight();
                        // The snapped point lies on the line at the node's vertical middle.
                        args.addSnapResult(new SnapLineSnapResult(weight, delta, line.getTag(), line, new PointD(line.getCoordinates().x, (y + maxY) / 2.0D), node));
                     }

                     if(!guard) {
                        return;
                     }
                  }

                  if(x < line.getTo() && maxX > line.getFrom()) {
                     delta = line.getCoordinates().y - (y + maxY) * 0.5D;
                     distance = Math.abs(delta);
                     if(distance < snapDistance) {
                        weight = (snapDistance - distance) * line.getWeight();
                        args.addSnapResult(new SnapLineSnapResult(weight, delta, line.getTag(), line, new PointD((x + maxX) / 2.0D, line.getCoordinates().y), node));
                     }

                     if(guard) {
                        break;
                     }
                  }

                  return;
               default:
                  return;
               }

               // top edge
               if(!(x < line.getTo()) || !(maxX > line.getFrom())) {
                  return;
               }

               // Adding delta to the node's y puts its top edge on the line: line y 105 and top
               // 100 give 5, which snaps within a distance of 10.
               delta = line.getCoordinates().y - y;
               distance = Math.abs(delta);
               if(distance < snapDistance) {
                  weight = (snapDistance - distance) * line.getWeight();
                  args.addSnapResult(new SnapLineSnapResult(weight, delta, line.getTag(), line, new PointD((x + maxX) / 2.0D, line.getCoordinates().y), node));
               }

               if(!guard) {
                  return;
               }
            }

            // right edge
            if(!(y < line.getTo()) || !(maxY > line.getFrom())) {
               return;
            }

            // Right edge: line x 148 and maxX 150 give delta -2.
            delta = line.getCoordinates().x - maxX;
            distance = Math.abs(delta);
            if(distance < snapDistance) {
               weight = (snapDistance - distance) * line.getWeight();
               args.addSnapResult(new SnapLineSnapResult(weight, delta, line.getTag(), line, new PointD(line.getCoordinates().x, (y + maxY) / 2.0D), node));
            }

            if(!guard) {
               return;
            }
         }

         // bottom edge
         if(!(x < line.getTo()) || !(maxX > line.getFrom())) {
            return;
         }

         // Bottom edge: the same test as the top edge, measured from maxY.
         delta = line.getCoordinates().y - maxY;
         distance = Math.abs(delta);
         if(distance < snapDistance) {
            weight = (snapDistance - distance) * line.getWeight();
            args.addSnapResult(new SnapLineSnapResult(weight, delta, line.getTag(), line, new PointD((x + maxX) / 2.0D, line.getCoordinates().y), node));
         }

         if(!guard) {
            return;
         }
      }

      // left edge
      if(y < line.getTo() && maxY > line.getFrom()) {
         // Left edge: delta is measured from x, with the same y-overlap test as the right edge.
         delta = line.getCoordinates().x - x;
         distance = Math.abs(delta);
         if(distance < snapDistance) {
            weight = (snapDistance - distance) * line.getWeight();
            args.addSnapResult(new SnapLineSnapResult(weight, delta, line.getTag(), line, new PointD(line.getCoordinates().x, (y + maxY) / 2.0D), node));
         }
      }

   }

   /**
    * Grid snapping uses only the center of the bounds.
    */
   protected void collectGridSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, RectD bounds, INode node) {
      this.addGridSnapResult(context, args, bounds.getCenter(), node);
   }

   protected void addGridSnapResult(GraphSnapContext context, CollectSnapResultsEventArgs args, PointD location, INode node) {
      // Both axes round to the nearest grid position.
      this.addGridSnapResultCore(context, args, location, node, context.getGridSnapType(), SnapPolicy.TO_NEAREST, SnapPolicy.TO_NEAREST);
   }

   protected void addGridSnapResultCore(GraphSnapContext context, CollectSnapResultsEventArgs args, PointD location, INode node, GridSnapType type, SnapPolicy xPolicy, SnapPolicy yPolicy) {
      boolean guard = AbstractInputMode.guard;
      Point gridPoint = new Point();
      gridPoint.set(location);
      Object nodeProvider;
      // A provider set on the snap context wins over one found by lookup in the input mode
      // context; with neither, no grid result is added.
      IGridConstraintProvider provider = (nodeProvider = context.getNodeGridConstraintProvider()) != null?(IGridConstraintProvider)nodeProvider:args.getContext().lookup(IGridConstraintProvider.class);
      // snapToGrid writes the grid position into gridPoint, and a false return adds nothing.
      if(provider != null && provider.snapToGrid(args.getContext(), node, gridPoint, xPolicy, yPolicy)) {
         PointD delta = PointD.subtract(PointExtensions.toPointD(gridPoint), location);
         // The axes snap independently, each only when its own correction is below the grid snap
         // distance.
         boolean snapX = Math.abs(delta.x) < context.getGridSnapDistance();
         boolean snapY = Math.abs(delta.y) < context.getGridSnapDistance();
         // The correction goes onto the location args proposes, not onto the center: if the center
         // (47,103) snaps to (50,100), delta is (3,-3), and a proposed location (147,203) becomes
         // (150,200) when the grid snap distance exceeds 3.
         PointD newLocation = new PointD(snapX?args.getNewLocation().x + delta.x:args.getNewLocation().x, snapY?args.getNewLocation().y + delta.y:args.getNewLocation().y);
         // When both axes snap and the type includes grid points or lines, a point result of
         // weight 1000 is added; unless guard is set the method returns there, so line results are
         // only offered otherwise.
         if(snapX && snapY && (GridSnapType.GRID_POINTS.equals(type.and(GridSnapType.GRID_POINTS)) || GridSnapType.LINES.equals(type.and(GridSnapType.LINES)))) {
            DelegateGridConstraintLocation constraintLocation = new DelegateGridConstraintLocation(provider, PointD.add(location, delta));
            args.addSnapResult(SnapResult.createPointSnapResult(newLocation.clone(), 1000.0D, node, constraintLocation, SnapTypes.SNAPPED_XY));
            if(!guard) {
               return;
            }
         }

         if(snapX && GridSnapType.VERTICAL_LINES.equals(type.and(GridSnapType.VERTICAL_LINES))) {
            // The line spans the node's vertical extent widened to grid lines: origin y 0, width
            // 25, node y 30 and height 40 give floor(30/25)*25 = 25 to ceil(70/25)*25 = 75.
            double from = Math.floor((node.getLayout().getY() - provider.getGridOrigin().y) / provider.getVerticalGridWidth()) * provider.getVerticalGridWidth() + provider.getGridOrigin().y;
            double to = Math.ceil((node.getLayout().getY() + node.getLayout().getHeight() - provider.getGridOrigin().y) / provider.getVerticalGridWidth()) * provider.getVerticalGridWidth() + provider.getGridOrigin().y;
            PointBasedSnapLine verticalLine = new PointBasedSnapLine(newLocation, SnapLineOrientation.VERTICAL, SnapLineSnapType.CENTER, SnapLine.GRID_LINE_FIXED_LINE_KEY, new PointD(gridPoint.getX(), location.y), from, to, this, 500.0D);
            args.addSnapResult(new SnapLineSnapResult(1000.0D, delta.x, node, verticalLine, newLocation, node));
            if(!guard) {
               return;
            }
         }

         // Same as the vertical case, but the line spans the node's x-extent rounded to the
         // horizontal grid width.
         if(snapY && GridSnapType.HORIZONTAL_LINES.equals(type.and(GridSnapType.HORIZONTAL_LINES))) {
            double from = Math.floor((node.getLayout().getX() - provider.getGridOrigin().x) / provider.getHorizontalGridWidth()) * provider.getHorizontalGridWidth() + provider.getGridOrigin().x;
            double to = Math.ceil((node.getLayout().getX() + node.getLayout().getWidth() - provider.getGridOrigin().x) / provider.getHorizontalGridWidth()) * provider.getHorizontalGridWidth() + provider.getGridOrigin().x;
            PointBasedSnapLine horizontalLine = new PointBasedSnapLine(newLocation, SnapLineOrientation.HORIZONTAL, SnapLineSnapType.CENTER, SnapLine.GRID_LINE_FIXED_LINE_KEY, new PointD(location.x, gridPoint.getY()), from, to, this, 500.0D);
            args.addSnapResult(new SnapLineSnapResult(1000.0D, delta.y, node, horizontalLine, newLocation, node));
         }
      }

   }
}
