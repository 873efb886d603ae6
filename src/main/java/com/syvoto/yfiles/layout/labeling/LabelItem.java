/*
 * One label to be placed by a labeling algorithm, with its candidates and whether one of them has
 * been chosen.
 */
package com.syvoto.yfiles.layout.labeling;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.ILabelLayout;
import com.syvoto.yfiles.layout.LabelCandidate;

final class LabelItem {
  private final ILabelLayout label;
  private final YList candidates;
  private boolean placed;

  LabelItem(ILabelLayout label, YList candidates) {
    this.label = label;
    this.candidates = candidates;
  }

  /**
   * Returns the candidates of the label.
   */
  YList getCandidates() {
    return candidates;
  }

  /**
   * Records whether one of the candidates has been chosen.
   */
  void setPlaced(boolean placed) {
    this.placed = placed;
  }

  boolean isPlaced() {
    return placed;
  }

  /**
   * Places a label none of whose candidates was chosen: it goes to its first candidate, overlaps
   * and all. A label without candidates stays where it is.
   */
  void placeAtFirstCandidate() {
    if (candidates != null && !candidates.isEmpty()) {
      ((LabelCandidate) candidates.first()).propagate();
      placed = true;
    }
  }
}
