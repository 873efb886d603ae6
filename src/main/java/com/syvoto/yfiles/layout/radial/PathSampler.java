/*
 * Turns the path of an edge through the levels into samples in polar coordinates: one sample per
 * link (node, bend or root item) at the radius of the link's level and the link's angle, with the
 * samples that sampleSegment adds between neighbouring links. This sampler adds none, so the path
 * runs straight from link to link.
 */
package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.radial.RadialLayout.RadialPoint;

import java.util.List;

/**
 * A PathSampler is for internal use of the RadialLayout only.
 */
class PathSampler {

  /**
   * Returns the samples of the given path.
   *
   * @param links the items of the path, from its source to its target
   * @param levels the leveling data
   * @return the samples, as {@link RadialPoint}s
   */
  public List<Object> samplePath(List<Object> links, Level[] levels) {
    return collectSamples(links, levels);
  }

  /**
   * Collects the samples of the links and, between each two neighbouring links, the samples of
   * {@link #sampleSegment}. The first segment starts at an incoming edge end and the last one ends
   * at an outgoing edge end unless the path ends there at a bend.
   */
  protected YList collectSamples(List<Object> links, Level[] levels) {
    YList samples = new YList();
    RadialPoint previous = null;
    for (int i = 0; i < links.size(); i++) {
      Item item = (Item) links.get(i);
      RadialPoint point = RadialPoint.of(levels[item.level].getRadius(), angleOf(item));
      if (previous != null) {
        boolean incoming = i == 1 && !(links.get(0) instanceof BendItem);
        boolean outgoing = i == links.size() - 1 && !(item instanceof BendItem);
        sampleSegment(samples, previous, point, incoming, outgoing);
      }
      samples.add(point);
      previous = point;
    }
    return samples;
  }

  /**
   * Adds the samples that lie strictly between p0 and p1 to the list; this sampler adds none.
   *
   * @param list the list to add the samples to
   * @param p0 the start of the segment
   * @param p1 the end of the segment
   * @param incoming true if p0 is the end of the edge at its source
   * @param outgoing true if p1 is the end of the edge at its target
   */
  protected void sampleSegment(YList list, RadialPoint p0, RadialPoint p1, boolean incoming, boolean outgoing) {
  }

  /**
   * Removes, at both ends of the list, the samples that repeat their neighbour towards the middle,
   * so that a path ends with its last distinct sample.
   */
  protected void trimEnds(YList samples) {
    while (samples.size() > 1 && samePlace((RadialPoint) samples.first(), (RadialPoint) samples.firstCell().succ().getInfo())) {
      samples.pop();
    }
    while (samples.size() > 1 && samePlace((RadialPoint) samples.last(), (RadialPoint) samples.lastCell().pred().getInfo())) {
      samples.popLast();
    }
  }

  private static boolean samePlace(RadialPoint p, RadialPoint q) {
    return Math.abs(p.radius - q.radius) < 1e-9 && Math.abs(RadialPoint.angleDelta(p.angle, q.angle, p.isOppositeSide(q))) < 1e-9;
  }

  /**
   * The angle of a bend is the position computed for it, that of any other item its angle.
   */
  private static double angleOf(Item item) {
    return item instanceof BendItem ? ((BendItem) item).getPosition() : item.getAngle();
  }
}
