/*
 * Static helpers for reading folding view states. They fetch the folding manager from the
 * deserialization properties of the parse. They copy the labels of a view state onto dummy nodes
 * and edges through appearance callbacks: an unset label model parameter or style falls back to
 * the given label defaults, and the not-set tag marker becomes null. The two nested marker styles
 * stand for a node or edge view state whose style the document leaves unset. Each is a singleton
 * whose renderer gives no geometry and no visual and never hits, and whose clone returns itself so
 * that identity checks keep working.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.drawing.BoundsProvider;
import com.syvoto.yfiles.drawing.HitTestable;
import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.IEdgeStyleRenderer;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.drawing.IMarqueeTestable;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.INodeStyleRenderer;
import com.syvoto.yfiles.drawing.IPathGeometry;
import com.syvoto.yfiles.drawing.IShapeGeometry;
import com.syvoto.yfiles.drawing.IVisibilityTest;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.drawing.MarqueeTestable;
import com.syvoto.yfiles.drawing.VisibilityTest;
import com.syvoto.yfiles.drawing.VoidVisualCreator;
import com.syvoto.yfiles.graph.FoldingManager;
import com.syvoto.yfiles.graph.IChangeDummyEdgeAppearanceCallback;
import com.syvoto.yfiles.graph.IChangeDummyNodeAppearanceCallback;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.support.Lookups;

/**
 * Reading of the folding view states of nodes in GraphML documents.
 */
final class NodeViewStateInputHandler {
  private NodeViewStateInputHandler() {
  }

  /**
   * Gets the folding manager whose view states the read fills in, or <code>null</code>.
   */
  static FoldingManager getFoldingManager(IParseContext context) {
    // The value comes as is from the deserialization properties, so a parse that registered no
    // folding manager gets whatever the key yields while unset.
    return context.getDeserializationProperty(SerializationProperties.FOLDING_MANAGER);
  }

  /**
   * Gives the dummy node the labels of the node state; what a label leaves unset comes from the
   * node label defaults of the master graph.
   */
  static void addLabels(IChangeDummyNodeAppearanceCallback callback, INode nodeState, IGraph graph, INode master) {
    // The defaults are taken once from the graph's node label defaults, not from the master node,
    // and each label falls back to them on its own.
    ILabelDefaults defaults = graph.getNodeDefaults().getLabels();
    for (ILabel label : nodeState.getLabels()) {
      // There is one addLabel call per label, in the order the node state lists them. For example,
      // a label read with only a text and a size gets the default parameter, the default style
      // instance and a null tag.
      callback.addLabel(parameterOf(label, defaults), styleOf(label, defaults), label.getText(), label.getPreferredSize(), tagOf(label));
    }
  }

  /**
   * Adds the label of a view state to a dummy edge.
   */
  static void addLabel(IChangeDummyEdgeAppearanceCallback callback, ILabel label, ILabelDefaults defaults) {
    // Uses the same fallbacks as addLabels, but the caller passes the defaults, so it decides
    // which label defaults apply to the edge.
    callback.addLabel(parameterOf(label, defaults), styleOf(label, defaults), label.getText(), label.getPreferredSize(), tagOf(label));
  }

  private static ILabelModelParameter parameterOf(ILabel label, ILabelDefaults defaults) {
    // A null parameter means the document left it unset, so the default parameter is used instead.
    return label.getLabelModelParameter() != null ? label.getLabelModelParameter() : defaults.getLabelModelParameter();
  }

  private static ILabelStyle styleOf(ILabel label, ILabelDefaults defaults) {
    // An unset style is replaced by the style instance of the defaults, so the callback never
    // receives a null style from a label.
    return label.getStyle() != null ? label.getStyle() : defaults.getStyleInstance();
  }

  private static Object tagOf(ILabel label) {
    // Unset tags carry the NotSetObject.INSTANCE marker, compared by identity, and become null
    // here; any other tag, including an explicit null, passes through unchanged.
    return label.getTag() != NotSetObject.INSTANCE ? label.getTag() : null;
  }

  /**
   * Marks a node view state whose style the document leaves unset; it draws nothing.
   */
  static final class NotSetNodeStyle implements INodeStyle {
    /**
     * This is the only instance, since the constructor is private, so an unset style can be
     * recognized by identity.
     */
    static final NotSetNodeStyle INSTANCE = new NotSetNodeStyle();

    /**
     * Shared by every use of the marker: a node keeping this style has no shape geometry and draws
     * nothing, its bounds are empty, it is never hit, marquee-selected or visible, and its lookup
     * is empty.
     */
    private static final INodeStyleRenderer RENDERER = new INodeStyleRenderer() {
      @Override
      public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
        // Callers asking for the shape geometry of an unset style get null and must cope with it.
        return null;
      }

      @Override
      public IVisualCreator getVisualCreator(INode item, INodeStyle style) {
        return VoidVisualCreator.INSTANCE;
      }

      @Override
      public IBoundsProvider getBoundsProvider(INode item, INodeStyle style) {
        return BoundsProvider.EMPTY;
      }

      @Override
      public IHitTestable getHitTestable(INode item, INodeStyle style) {
        return HitTestable.NEVER;
      }

      @Override
      public IMarqueeTestable getMarqueeTestable(INode item, INodeStyle style) {
        return MarqueeTestable.NEVER;
      }

      @Override
      public IVisibilityTest getVisibilityTest(INode item, INodeStyle style) {
        return VisibilityTest.NEVER;
      }

      @Override
      public ILookup getContext(INode item, INodeStyle style) {
        return Lookups.EMPTY;
      }
    };

    private NotSetNodeStyle() {
    }

    @Override
    public INodeStyleRenderer getRenderer() {
      return RENDERER;
    }

    /**
     * Installs nothing, because the marker has no visual.
     */
    @Override
    public void install(IInstallerContext context, INode item) {
    }

    @Override
    public Object clone() {
      // Returning this keeps copies identical to INSTANCE, so identity checks still recognize a
      // cloned marker.
      return this;
    }
  }

  /**
   * Marks an edge view state whose style the document leaves unset; it draws nothing.
   */
  static final class NotSetEdgeStyle implements IEdgeStyle {
    static final NotSetEdgeStyle INSTANCE = new NotSetEdgeStyle();

    /**
     * Mirrors the node renderer: no path geometry, no visual, empty bounds, and never hit,
     * selected or visible.
     */
    private static final IEdgeStyleRenderer RENDERER = new IEdgeStyleRenderer() {
      @Override
      public IPathGeometry getPathGeometry(IEdge edge, IEdgeStyle style) {
        return null;
      }

      @Override
      public IVisualCreator getVisualCreator(IEdge item, IEdgeStyle style) {
        return VoidVisualCreator.INSTANCE;
      }

      @Override
      public IBoundsProvider getBoundsProvider(IEdge item, IEdgeStyle style) {
        return BoundsProvider.EMPTY;
      }

      @Override
      public IHitTestable getHitTestable(IEdge item, IEdgeStyle style) {
        return HitTestable.NEVER;
      }

      @Override
      public IMarqueeTestable getMarqueeTestable(IEdge item, IEdgeStyle style) {
        return MarqueeTestable.NEVER;
      }

      @Override
      public IVisibilityTest getVisibilityTest(IEdge item, IEdgeStyle style) {
        return VisibilityTest.NEVER;
      }

      @Override
      public ILookup getContext(IEdge item, IEdgeStyle style) {
        return Lookups.EMPTY;
      }
    };

    private NotSetEdgeStyle() {
    }

    @Override
    public IEdgeStyleRenderer getRenderer() {
      return RENDERER;
    }

    @Override
    public void install(IInstallerContext context, IEdge item) {
    }

    @Override
    public Object clone() {
      // Copies stay identical to INSTANCE, as with the node marker.
      return this;
    }
  }
}
