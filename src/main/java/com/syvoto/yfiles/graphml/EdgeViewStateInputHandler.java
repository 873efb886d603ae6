package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IChangeDummyEdgeAppearanceCallback;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;

import java.math.BigDecimal;

import org.w3c.dom.Element;

/**
 * Reading of the folding view states of GraphML documents.
 */
final class EdgeViewStateInputHandler {
  private EdgeViewStateInputHandler() {
  }

  /**
   * Gets the precision that the key definition of view state data names in its
   * <code>precision</code> attribute, or <code>null</code> if it names none.
   * @throws NumberFormatException if the attribute holds no number
   */
  static BigDecimal parsePrecision(Element keyDefinition) {
    String precision = keyDefinition.getAttribute("precision");
    return precision.isEmpty() ? null : new BigDecimal(precision.trim());
  }

  /**
   * Gives the dummy edge the labels of the edge state; what a label leaves unset comes from the
   * edge label defaults of the master graph.
   */
  static void addLabels(IChangeDummyEdgeAppearanceCallback callback, EdgeViewState edgeState, IGraph graph, IEdge master) {
    if (edgeState.getLabels() == null) {
      return;
    }
    for (ILabel label : edgeState.getLabels()) {
      NodeViewStateInputHandler.addLabel(callback, label, graph.getEdgeDefaults().getLabels());
    }
  }
}
