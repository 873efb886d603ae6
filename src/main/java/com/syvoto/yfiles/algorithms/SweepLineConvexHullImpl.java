/*
 * Computes a convex hull incrementally: a sorted copy of the input is scanned once, and each new
 * point is joined to the hull next to cell t, which holds the last added point, after removing the
 * hull cells the new point makes non-convex. The input list is left unchanged.
 */
package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

  class SweepLineConvexHullImpl {

    /**
     * Orders points by x, then by y; returns 0 only when both coordinates are equal.
     */
    public static class PointComparator implements Comparator{
        public int compare(Object o1,Object o2){
            YPoint p1= (YPoint) o1;
            YPoint p2= (YPoint) o2;

            if (p1.getX() < p2.getX())
              return -1;
            if (p1.getX() > p2.getX())
              return 1;
            if (p1.getY() < p2.getY())
              return -1;
            if (p1.getY() > p2.getY())
              return 1;
            return  0;
        }
    }

    public static final YList convexHull(YList list) {
        boolean is_break = true;

        YList sortedList= new YList(list.cursor());
        YList hull = new YList();

        sortedList.sort();

        if (sortedList.isEmpty())
          return hull;
        YPoint p1 = (YPoint) sortedList.pop();
        hull.addLast(p1);
        //skip duplicates
        do{
            if (sortedList.isEmpty() || !p1.equals(sortedList.first()))
              is_break=false;
            else
              sortedList.pop();
        }while(is_break);
        if (sortedList.isEmpty())
          return hull;
        ListCell t = hull.addLast(sortedList.pop());
        p1 = (YPoint) t.getInfo();

        for (ICursor c = sortedList.cursor();c.ok();c.next()) {
            YPoint p2 = (YPoint) c.current();
            // Only the previous input point is compared, so a run of equal points is added once.
            if (p2.equals(p1))
              continue;
            else
              p1 = p2;

            // only two points so far: a collinear point replaces the last one
            if ((hull.size() == 2)
              &&  Geom.collinear((YPoint)hull.first(),(YPoint)hull.last(),p2)) {
                // Two points give no turn to test, so a collinear third point replaces the second:
                // (0,0),(1,0),(2,0) keeps (0,0),(2,0).
                t.setInfo(p2);
                continue;
            }

            // determine class of turn
            // note that collinear points that lie on the convex hull
            // are not part of the result
            ListCell pred = t;

            while(!Geom.rightTurn( (YPoint) hull.cyclicPred(pred).getInfo(),(YPoint)pred.getInfo(),p2)) {
                pred = hull.cyclicPred(pred);
            }

            ListCell  succ = t;

            while (!Geom.leftTurn((YPoint)hull.cyclicSucc(succ).getInfo(),(YPoint)succ.getInfo(),p2)) {
                succ = hull.cyclicSucc(succ);
            }
            // Cells strictly between pred and succ are removed; p2 is then linked after pred and
            // becomes t.
            while (succ!=hull.cyclicSucc(pred))
                hull.removeCell(hull.cyclicSucc(pred));
            t= hull.insertAfter(p2,pred);
        }
        return hull;
    }
}
