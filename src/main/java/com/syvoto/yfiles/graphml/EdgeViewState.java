package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IPort;

import java.util.List;

/**
 * The folding view state of an edge as a GraphML document holds it: the appearance the edge has
 * while it is a dummy edge. Values the document leaves unset are the not-set markers
 * ({@link NodeViewStateInputHandler.NotSetEdgeStyle}, {@link NotSetObject}).
 */
final class EdgeViewState {
  private final IEdgeStyle style;
  private final Object tag;
  private final IPort sourcePort;
  private final IPort targetPort;
  private final List<IBend> bends;
  private final List<ILabel> labels;

  EdgeViewState(IEdgeStyle style, Object tag, IPort sourcePort, IPort targetPort, List<IBend> bends, List<ILabel> labels) {
    this.style = style;
    this.tag = tag;
    this.sourcePort = sourcePort;
    this.targetPort = targetPort;
    this.bends = bends;
    this.labels = labels;
  }

  IEdgeStyle getStyle() {
    return style;
  }

  Object getTag() {
    return tag;
  }

  /**
   * Gets the state of the source port, or <code>null</code>.
   */
  IPort getSourcePort() {
    return sourcePort;
  }

  /**
   * Gets the state of the target port, or <code>null</code>.
   */
  IPort getTargetPort() {
    return targetPort;
  }

  List<IBend> getBends() {
    return bends;
  }

  List<ILabel> getLabels() {
    return labels;
  }
}
