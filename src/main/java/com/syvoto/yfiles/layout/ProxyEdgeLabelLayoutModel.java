/*
 * Lets the layout algorithms place an edge label by running the label's real label model on a
 * throw-away copy of its edge. For every query, layoutProxyLabel builds fresh proxy nodes, ports,
 * edge and label through createProxyLabel and copies styles and tags into them. It then moves the
 * proxy geometry to the node and edge layouts the algorithm supplies. getLabelPlacement,
 * getLabelCandidates and createModelParameter pass that proxy to the original label's model,
 * parameter provider or parameter finder, so the geometry work happens on the proxy instead of the
 * original edge. The fields are fixed at construction, and the proxy graph is rebuilt on every
 * call.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.SimpleBend;
import com.syvoto.yfiles.graph.SimpleEdge;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameterProvider;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.utils.ListEnumerable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A model implementing IEdgeLabelLayoutModel with a <em>proxy</em> label
 * rather than with an <code>ILabel</code> instance.
 */
class ProxyEdgeLabelLayoutModel implements IEdgeLabelLayoutModel
{
  /**
   * The owner of this label must be an IEdge, or the casts throw ClassCastException. Its owner's
   * ports, nodes and tags are copied into every proxy, and the model of its layout parameter is
   * the one queried.
   */
  private final ILabel label;
  private final LayoutGraphAdapter layoutGraphAdapter;
  /**
   * Styles given to the proxy edge and its two proxy nodes in place of those of the original
   * items.
   */
  private final IEdgeStyle edgeStyle;
  private final INodeStyle sourceNodeStyle;
  private final INodeStyle targetNodeStyle;

  /**
   * Creates an instance for the given label, adapter and proxy styles.
   */
  public ProxyEdgeLabelLayoutModel(
          ILabel label,
          LayoutGraphAdapter graph,
          IEdgeStyle edgeStyle,
          INodeStyle sourceNodeStyle,
          INodeStyle targetNodeStyle)
  {
    this.label = label;
    this.layoutGraphAdapter = graph;
    this.edgeStyle = edgeStyle;
    this.sourceNodeStyle = sourceNodeStyle;
    this.targetNodeStyle = targetNodeStyle;
  }

  /**
   * Generates a proxy label for the given original label on a newly created proxy edge.
   *
   * @param original the label to generate a proxy for
   * @return a proxy label which uses the same style and tag
   */
  private SimpleLabel createProxyLabel(ILabel original)
  {
    // the proxy nodes, ports and edge are created from scratch
    final SimpleNode pnSource, pnTarget;
    // Each proxy node gets a mutable layout so layoutProxyLabel can reshape it later. It also gets
    // an empty port list, whose backing enumerable is cast to ArrayList and appended to below.
    SimpleNode tempSimpleNode;
    tempSimpleNode = new SimpleNode();
    tempSimpleNode.setLayout(new MutableRectangle());
    tempSimpleNode.setPorts(new ListEnumerable<>());
    pnSource = tempSimpleNode;
    tempSimpleNode = new SimpleNode();
    tempSimpleNode.setLayout(new MutableRectangle());
    tempSimpleNode.setPorts(new ListEnumerable<>());
    pnTarget = tempSimpleNode;

    // Ports are anchored at the node centre; layoutProxyLabel later overrides their locations with
    // the edge's actual end points.
    final SimplePort pPortSource = new SimplePort(pnSource, FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
    final SimplePort pPortTarget = new SimplePort(pnTarget, FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
    ((ArrayList) ((ListEnumerable) pnSource.getPorts()).getBackingEnumerable()).add(pPortSource);
    ((ArrayList) ((ListEnumerable) pnTarget.getPorts()).getBackingEnumerable()).add(pPortTarget);

    // Tags are taken from the field label's owner, not from the original argument. Both are the
    // same label here, because createProxyLabel is only called with label.
    pPortSource.setTag(((IEdge) label.getOwner()).getSourcePort().getTag());
    pPortTarget.setTag(((IEdge) label.getOwner()).getTargetPort().getTag());

    SimpleEdge tempSimpleEdge = new SimpleEdge(pPortSource, pPortTarget);
    tempSimpleEdge.setBends(new ListEnumerable<>());
    final SimpleEdge pEdge = tempSimpleEdge;
    pEdge.setTag(label.getOwner().getTag());

    // The label starts with empty text and the CENTER parameter. Each caller either sets its own
    // parameter or passes one to the model explicitly.
    SimpleLabel tempSimpleLabel = new SimpleLabel(pEdge, "", InteriorLabelModel.CENTER);
    tempSimpleLabel.setStyle(original.getStyle());
    tempSimpleLabel.setTag(original.getTag());

    IEdge originalEdge = (IEdge) original.getOwner();
    pEdge.setStyle(edgeStyle);
    pnSource.setStyle(sourceNodeStyle);
    pnSource.setTag(((IEdge) label.getOwner()).getSourcePort().getOwner().getTag());
    pnTarget.setStyle(targetNodeStyle);
    pnTarget.setTag(((IEdge) label.getOwner()).getTargetPort().getOwner().getTag());
    ((SimplePort) pEdge.getSourcePort()).setStyle(originalEdge.getSourcePort().getStyle());
    ((SimplePort) pEdge.getTargetPort()).setStyle(originalEdge.getTargetPort().getStyle());

    return tempSimpleLabel;
  }

  @Override
  public final Object getDefaultParameter()
  {
    // Delegates to the model of the original label's current parameter, so the default belongs to
    // that model.
    return label.getLayoutParameter().getModel().createDefaultParameter();
  }

  @Override
  public final YOrientedRectangle getLabelPlacement(
          YDimension labelSize,
          IEdgeLayout el, INodeLayout sourceNodeLayout, INodeLayout targetNodeLayout,
          Object modelParameter)
  {
    ILabelModelParameter pParameter;
    try {
      // Any value that is not an ILabelModelParameter, including null, becomes null and leads to
      // the IllegalArgumentException below.
      pParameter = (modelParameter instanceof ILabelModelParameter) ? (ILabelModelParameter) modelParameter : (ILabelModelParameter) null;
    } catch (IllegalArgumentException e) {
      throw e;
    }

    if (pParameter != null)
    {
      // The proxy is first laid out to the requested size and to the edge geometry under
      // consideration, so the model computes the box against that state rather than against the
      // original edge.
      SimpleLabel pLabel = layoutProxyLabel(el, sourceNodeLayout, targetNodeLayout, labelSize.getWidth(), labelSize.getHeight());
      final IOrientedRectangle ret = pParameter.getModel().getGeometry(pLabel, pParameter);
      return GeometryConversions.toYOrientedRectangle(ret);
    }
    else
    {
      throw new IllegalArgumentException("Wrong parameter type");
    }
  }

  /**
   * Lays out the proxy label for the given edge layout and returns it.
   */
  private SimpleLabel layoutProxyLabel(IEdgeLayout el,
                                       INodeLayout sourceNodeLayout, INodeLayout targetNodeLayout,
                                       double labelSizeX, double labelSizeY)
  {
    // setup proxy node and edge
    final SimpleLabel pLabel = createProxyLabel(label);
    final SimpleEdge pEdge = (SimpleEdge)pLabel.getOwner();
    // These casts rely on createProxyLabel having built the owner edge and its nodes as Simple
    // types.
    final SimpleNode pnSource = (SimpleNode)(GraphExtensions.getSourceNode(pEdge));
    final SimpleNode pnTarget = (SimpleNode)(GraphExtensions.getTargetNode(pEdge));

    // assign layout of original nodes to proxy nodes
    double nx = sourceNodeLayout.getX();
    double ny = sourceNodeLayout.getY();
    double nw = sourceNodeLayout.getWidth();
    double nh = sourceNodeLayout.getHeight();

    // The cast works because createProxyLabel gave each proxy node a MutableRectangle layout.
    RectangleExtensions.reshape((IMutableRectangle) pnSource.getLayout(), nx, ny, nw, nh);

    double tx = targetNodeLayout.getX();
    double ty = targetNodeLayout.getY();
    double tw = targetNodeLayout.getWidth();
    double th = targetNodeLayout.getHeight();
    RectangleExtensions.reshape((IMutableRectangle) pnTarget.getLayout(), tx, ty, tw, th);

    // assign specific size to proxy-label
    pLabel.setPreferredSize(new SizeD(labelSizeX, labelSizeY));

    // assign layout of original edge as 'free' port locations to 'proxy' node
    YPoint p;
    // The end points of the edge layout are offsets from the node centre, so the node origin plus
    // half its size is added. For example, a node at (100, 40) of size 30 by 20 with source point
    // (5, 0) puts the port at (120, 50).
    p = el.getSourcePoint();
    ((SimplePort) pnSource.getPorts().getItem(0)).setLocation(new PointD(p.getX() + nx + 0.5 * nw, p.getY() + ny + 0.5 * nh));
    p = el.getTargetPoint();
    ((SimplePort) pnTarget.getPorts().getItem(0)).setLocation(new PointD(p.getX() + tx + 0.5 * tw, p.getY() + ty + 0.5 * th));

    // assign layout of original edge as bends to 'proxy' edge
    int n = el.pointCount();

    // Control points are copied in order, without offset, as new bends on a fresh list that
    // replaces the one from createProxyLabel. An edge layout with no points gives a proxy edge
    // without bends.
    ArrayList list = new ArrayList(n);
    pEdge.setBends(new ListEnumerable<>(list));
    for (int i = 0; i < n; ++i) {
      p = el.getPoint(i);
      list.add(i, new SimpleBend(pEdge ,new PointD(p.getX(), p.getY())));
    }
    return pLabel;
  }

  @Override
  public final YList getLabelCandidates(
          IEdgeLabelLayout labelLayout,
          IEdgeLayout edgeLayout, INodeLayout sourceNodeLayout, INodeLayout targetNodeLayout
  )
  {
    YList results = new YList();
    // Without an ILabelModelParameterProvider on the original label, the result is an empty list.
    final ILabelModelParameterProvider pProvider = label.lookup(ILabelModelParameterProvider.class);
    if (pProvider != null) {
      // The label size comes from the current oriented box of the label layout.
      SimpleLabel pLabel = layoutProxyLabel(edgeLayout, sourceNodeLayout, targetNodeLayout, labelLayout.getOrientedBox().getWidth(), labelLayout.getOrientedBox().getHeight());

      final Iterator parameters = pProvider.getParameters(pLabel, label.getLayoutParameter().getModel()).iterator();
      while (parameters.hasNext()) {
        final ILabelModelParameter osParameter = (ILabelModelParameter) parameters.next();
        // The same proxy label is reused on every pass. Its parameter is overwritten before each
        // candidate is created, so each candidate is built for the parameter of that pass.
        pLabel.setLayoutParameter(osParameter);
        EdgeLabelCandidate candidate = layoutGraphAdapter.createEdgeLabelCandidate(label, pLabel, osParameter, labelLayout);
        try {
          // Null candidates from the adapter are skipped.
          if (candidate != null)
            results.add(candidate);
        } catch (IllegalArgumentException e) {
          throw e;
        }
      }
    }
    return results;
  }

  @Override
  public final Object createModelParameter(
          final YOrientedRectangle box,
          IEdgeLayout el, INodeLayout sourceNodeLayout, INodeLayout targetNodeLayout
  )
  {
    // With a finder, the box is matched against the original model on a proxy laid out to the same
    // size. Without a finder, the default parameter is returned and the box is ignored.
    final ILabelModelParameterFinder pFinder = label.lookup(ILabelModelParameterFinder.class);
    if (pFinder != null) {
      SimpleLabel pLabel = layoutProxyLabel(el, sourceNodeLayout, targetNodeLayout, box.getWidth(), box.getHeight());

      return pFinder.findBestParameter(pLabel, label.getLayoutParameter().getModel(),
              GeometryConversions.toIOrientedRectangle(box));
    } else {
      return getDefaultParameter();
    }
  }
}
