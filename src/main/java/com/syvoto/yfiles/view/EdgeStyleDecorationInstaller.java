/*
 * Draws selection, focus or highlight indicators for edges by rendering them with a separate edge
 * style instead of their own. Each installed canvas object gets its own EdgeCopy. On every render,
 * EdgeCopy either hands the original edge to the style, when the context counts as world
 * coordinates, or rebuilds a private copy whose nodes, ports and bends are converted to view
 * coordinates, so the indicator keeps its on-screen size under zoom. The copy and its port
 * location parameters are reused between renders and overwritten each time. The style renderer
 * then supplies the visual and bounds for whichever edge was chosen.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.BendList;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.SimpleBend;
import com.syvoto.yfiles.graph.SimpleEdge;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.PolylineEdgeStyle;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Installs an indicator that uses an edge style to indicate selection, focus, or highlight.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class EdgeStyleDecorationInstaller implements ISelectionIndicatorInstaller, IHighlightIndicatorInstaller , IFocusIndicatorInstaller{
  /**
   * Read by each EdgeCopy at render time through getZoomPolicy2, so a change also affects
   * indicators that are already installed.
   */
  private StyleDecorationZoomPolicy zoomPolicy = StyleDecorationZoomPolicy.VIEW_COORDINATES;
  /**
   * Captured by EdgeCopy when it is constructed, so a new style only applies to canvas objects
   * added afterwards.
   */
  private IEdgeStyle edgeStyle;

  public EdgeStyleDecorationInstaller() {
    setEdgeStyle(new PolylineEdgeStyle());
    setZoomPolicy(StyleDecorationZoomPolicy.VIEW_COORDINATES);
  }

  public final StyleDecorationZoomPolicy getZoomPolicy() {
    return zoomPolicy;
  }

  public final void setZoomPolicy(StyleDecorationZoomPolicy value) {
    zoomPolicy = value;
  }

  public final IEdgeStyle getEdgeStyle() {
    return this.edgeStyle;
  }

  public final void setEdgeStyle(IEdgeStyle value) {
    edgeStyle = value;
  }

  @Override
  public final ICanvasObject addCanvasObject(ICanvasContext canvas, ICanvasObjectGroup canvasObjectGroup, Object item) {
    // Items that are not edges get no canvas object: null is returned and the group is left
    // untouched.
    if(item instanceof IEdge) {
      return canvasObjectGroup.addChild(item, new EdgeCopy(this));
    }
    return null;
  }

  /**
   * The IVisualCreator implementation that is used for the indicator.
   */
  private static final class EdgeCopy extends DecorationVisualCreator {
    private final IEdgeStyle style;
    private final EdgeStyleDecorationInstaller owner;
    private IEdge originalEdge;
    private IEdge currentEdge;

    /**
     * The copy reused for every view-coordinate render; prepareEdge rewrites its target port, port
     * locations, bends and tag each time.
     */
    private final SimpleEdge edgeCopy;
    private final SimplePort detachedSourcePort;
    private final SimplePort ownNodePort;
    private CopyPortLocationModel.CopyPortLocationParameter sourceParameter;
    private CopyPortLocationModel.CopyPortLocationParameter targetParameter;

    public EdgeCopy(EdgeStyleDecorationInstaller owner) {
      this.style = owner.getEdgeStyle();
      this.owner = owner;
      // simple node instance shared by the source port and the self loop target port
      SimpleNode owneredNodeForAll = new SimpleNode();

      // target port for edges that are not self loops
      this.detachedSourcePort = new SimplePort(new SimpleNode(), FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
      // target port for self loops
      this.ownNodePort = new SimplePort(owneredNodeForAll, FreeNodePortLocationModel.NODE_CENTER_ANCHORED);

      // setup edge and ports
      SimplePort ownedSourcePort = new SimplePort(owneredNodeForAll, FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
      // The edge starts as a non-loop from the shared-node port to the detached port; prepareEdge
      // picks the real target port on each render.
      edgeCopy = new SimpleEdge(ownedSourcePort, this.detachedSourcePort);
      edgeCopy.setBends(new BendList());
    }

    @Override
    protected void prepare(Object item) {
      // Items that are not edges leave originalEdge null; currentEdge is reset here and is only
      // set again by prepareContext.
      originalEdge = item instanceof IEdge ? (IEdge) item : null;
      currentEdge = null;
    }

    @Override
    protected IModelItem getModelItem() {
      return originalEdge;
    }

    @Override
    protected IVisualCreator getContentCreator() {
      // Delegates to the captured style with the edge chosen in prepareContext; until that has
      // run, currentEdge is null.
      return style.getRenderer().getVisualCreator(currentEdge, style);
    }

    @Override
    protected IBoundsProvider getContentBounds() {
      return style.getRenderer().getBoundsProvider(currentEdge, style);
    }

    @Override
    protected StyleDecorationZoomPolicy getZoomPolicy2() {
      return owner.getZoomPolicy();
    }

    @Override
    protected void prepareContext(ICanvasContext context) {
      // World coordinates use the real edge directly; otherwise the copy is rebuilt in view
      // coordinates for this context.
      this.currentEdge = isWorldCoordinates(context) ? originalEdge : prepareEdge(context);
    }

    private IEdge prepareEdge(ICanvasContext context) {
      // if the source port and target port of the edge are the same instance,
      // the copy shares one port instance as well and it is a self-loop.
      boolean isSelfLoopEdge = originalEdge.getSourcePort() == originalEdge.getTargetPort();
      // There are three cases. When the original uses one port instance for both ends, the copy
      // reuses its own source port as target. When the two ports sit on the same node, the copy
      // uses ownNodePort, which shares the source port's node. Every other edge uses the detached
      // port on a node of its own.
      if (isSelfLoopEdge) {
        edgeCopy.setTargetPort(edgeCopy.getSourcePort());
      }
      else {
        // depending on if we have a self-loop or not choose between the port owned by the node or own one.
        isSelfLoopEdge = originalEdge.getSourcePort().getOwner() instanceof INode
            && originalEdge.getSourcePort().getOwner() == originalEdge.getTargetPort().getOwner();
        if (isSelfLoopEdge) {
          edgeCopy.setTargetPort(ownNodePort);
        } else {
          edgeCopy.setTargetPort(detachedSourcePort);
        }
      }

      // Both parameters are created once, on the first render, and are mutated by copyPort
      // afterwards rather than recreated; the model ignores the owner, and each starts at the
      // origin.
      if (sourceParameter == null) {
        sourceParameter = (CopyPortLocationModel.CopyPortLocationParameter) CopyPortLocationModel.instance.createParameter(edgeCopy.getSourcePort().getOwner(), PointD.ORIGIN);
      }
      // copyPort needs both port owners to be INode instances, because it casts them to read
      // layout, style and tag.
      copyPort(context, originalEdge.getSourcePort(), (SimplePort) edgeCopy.getSourcePort(), true);
      if (targetParameter == null) {
        targetParameter = (CopyPortLocationModel.CopyPortLocationParameter) CopyPortLocationModel.instance.createParameter(edgeCopy.getTargetPort().getOwner(), PointD.ORIGIN);
      }
      copyPort(context, originalEdge.getTargetPort(), (SimplePort) edgeCopy.getTargetPort(), false);

      IListEnumerable<IBend> originalLayout = originalEdge.getBends();
      BendList bendList = (BendList) edgeCopy.getBends();
      bendList.clear();

      // a self loop without bends takes its bends from the path of the original edge's style
      if (isSelfLoopEdge && !(originalLayout.size() > 0)) {
        copyBends(bendList, context);
      } else {
        // Otherwise every original bend is converted to view coordinates in order; a self loop
        // that has bends also takes this path.
        for (int i = 0; i < originalLayout.size(); ++i) {
          bendList.add(i, new SimpleBend(edgeCopy, toViewPoint(context, PointExtensions.toPointD(originalLayout.getItem(i).getLocation()))));
        }
      }
      // The tag is copied so that a style reading the edge tag renders the copy like the original.
      edgeCopy.setTag(originalEdge.getTag());
      return edgeCopy;
    }

    private void copyPort(ICanvasContext context, IPort port, SimplePort simplePort, boolean isSource) {
      // The copy's SimpleNode receives the original node's layout converted to view coordinates,
      // plus its style and tag.
      SimpleNode node = (SimpleNode) simplePort.getOwner();
      final INode owner = (INode) port.getOwner();
      node.setLayout(toViewRectangle(context, owner.getLayout()));
      node.setStyle(owner.getStyle());
      node.setTag(owner.getTag());

      final IPortLocationModelParameter locationParameter = port.getLocationParameter();
      // The location is resolved through the original port's own model, converted to view
      // coordinates, and stored in the reused parameter, which places the copied port at that view
      // point.
      final PointD relativePortLocation = locationParameter.getModel().getLocation(port, locationParameter);
      final PointD localPortLocation = toViewPoint(context, relativePortLocation);

      final CopyPortLocationModel.CopyPortLocationParameter parameter = isSource ? sourceParameter : targetParameter;
      parameter.setLocation(localPortLocation);
      simplePort.setLocationParameter(parameter);
      simplePort.setTag(port.getTag());
    }

    private void copyBends(BendList bendList, ICanvasContext context) {
      // Reads the path that the original edge's style produces; when that path is null the bend
      // list stays empty.
      final GeneralPath path = originalEdge.getStyle().getRenderer().getPathGeometry(originalEdge, originalEdge.getStyle()).getPath();
      if (path == null) {
        return;
      }
      final GeneralPath.PathCursor pathCursor = path.createCursor();
      if (!pathCursor.moveNext() || !pathCursor.moveNext()) {
        return;
      }
      PointD location = pathCursor.getCurrentEndPoint();
      int i = 0;
      // A point is added only after the cursor has moved past it, so every end point except the
      // first and last becomes a bend: a path through A, B, C, D yields bends B, C.
      while (pathCursor.moveNext()) {
        PointD viewPoint = toViewPoint(context, location);
        bendList.add(i, new SimpleBend(edgeCopy, viewPoint));
        location = pathCursor.getCurrentEndPoint();
        i++;
      }
    }

    /**
     * A port location model whose parameters carry a fixed point: getLocation returns the stored
     * location whatever the port, and the model offers no lookup services and an empty context.
     */
    private static final class CopyPortLocationModel implements IPortLocationModel {

      static final IPortLocationModel instance = new CopyPortLocationModel();

      @Override
      public final <TLookup> TLookup lookup(Class<TLookup> type) {
        return null;
      }

      @Override
      public final PointD getLocation(IPort port, IPortLocationModelParameter parameter) {
        return ((CopyPortLocationParameter) parameter).location;
      }

      @Override
      public final IPortLocationModelParameter createParameter(IPortOwner owner, PointD layoutParameter) {
        return new CopyPortLocationParameter(layoutParameter);
      }

      @Override
      public final ILookup getContext(IPort port, IPortLocationModelParameter parameter) {
        return ILookup.EMPTY;
      }

      /**
       * Holds a mutable location; clone returns the same instance, so every holder sees later
       * setLocation calls, and supports accepts any owner.
       */
      static final class CopyPortLocationParameter implements IPortLocationModelParameter {
        PointD location;

        public CopyPortLocationParameter(PointD location) {
          this.location = PointD.ORIGIN;
          this.location = location;
        }

        public final void setLocation(PointD value) {
          location = value;
        }

        @Override
        public final CopyPortLocationParameter clone() {
          return this;
        }

        @Override
        public final IPortLocationModel getModel() {
          return CopyPortLocationModel.instance;
        }

        @Override
        public final boolean supports(IPortOwner owner) {
          return true;
        }

      }
    }

  }
}
