package com.syvoto.yfiles.graph;

import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.ILookup;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.IMarqueeTestable;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IShapeGeometry;
import com.syvoto.yfiles.drawing.RectangularFocusIndicatorInstaller;
import com.syvoto.yfiles.drawing.RectangularHighlightIndicatorInstaller;
import com.syvoto.yfiles.drawing.RectangularSelectionIndicatorInstaller;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.IReshapeable;
import com.syvoto.yfiles.input.AbstractPortCandidateProvider;
import com.syvoto.yfiles.input.IFocusIndicatorInstaller;
import com.syvoto.yfiles.input.IHighlightIndicatorInstaller;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.input.INodeReshapeSnapResultProvider;
import com.syvoto.yfiles.input.INodeSnapResultProvider;
import com.syvoto.yfiles.input.IPortCandidate;
import com.syvoto.yfiles.input.IPortCandidateProvider;
import com.syvoto.yfiles.input.IPositionHandler;
import com.syvoto.yfiles.input.IReshapeHandleProvider;
import com.syvoto.yfiles.input.IReshapeHandler;
import com.syvoto.yfiles.input.ISizeConstraintProvider;
import com.syvoto.yfiles.input.ISnapLineProvider;
import com.syvoto.yfiles.input.NodeCenterPortCandidateProvider;
import com.syvoto.yfiles.input.RectangleHandle;
import com.syvoto.yfiles.input.ReshapeHandleProvider;
import com.syvoto.yfiles.input.UnoccupiedPortsCandidateProvider;
import com.syvoto.yfiles.model.ISelectionIndicatorInstaller;

/** 

 The default node lookup ensures at runtime that for a given class type an
 implementation is returned that is appropriate for a node.

 For more information about this class see <seealso cref="com.syvoto.yfiles.graph.DefaultItemLookup"/>

 */
public class DefaultNodeLookup extends DefaultItemLookup<INode> {
  /** 
   Creates a new instance of the lookup for the default node dependencies.
   */
  public DefaultNodeLookup() {
    super(INode.class);
  }
  
  /** 
   Creates a new instance of the lookup for the default node dependencies.
   @param node The node that is also used as lookup.
   */
  public DefaultNodeLookup(INode node) {
    super(INode.class, (ILookup) node);
  }
  
  /** 
   Resolves the given type for the node: first via the context of the node's style,
   then via the defaults below and finally via the parent lookup.
   */
  @Override
  protected Object lookup(INode currentItem, Class t, ILookup dctx, ILookup pctx) {
    Object result;
    // shortcuts first
    if (t == INodeStyle.class) {
      return currentItem.getStyle();
    }
    
    INodeStyle style = currentItem.getStyle();
    // styles provide their own lookup dependency that can be queried
    result = style.getRenderer().getContext(currentItem, style).lookup(t);
    if (result != null) {
      return result;
    }
    
    if (t == IHitTestable.class)
    {
      return currentItem.getStyle().getRenderer().getHitTestable(currentItem, currentItem.getStyle());
    }
    
    if (t == ISelectionIndicatorInstaller.class)
    {
      return new RectangularSelectionIndicatorInstaller(currentItem.getLayout());
    }
    
    if (t == IFocusIndicatorInstaller.class)
    {
      return new RectangularFocusIndicatorInstaller(currentItem.getLayout());
    }
    
    if (t == IPortSelectionTester.class)
    {
      return new NodePortSelectionTester(currentItem);
    }
    
    if (t == IMarqueeTestable.class)
    {
      return currentItem.getStyle().getRenderer().getMarqueeTestable(currentItem, currentItem.getStyle());
    }
    
    if (t == IPortCandidateProvider.class)
    {
      return (IPortCandidateProvider)new NodePortCandidateProvider(currentItem);
    }
    
    if (t == IHighlightIndicatorInstaller.class)
    {
      return new RectangularHighlightIndicatorInstaller(currentItem.getLayout());
    }
    
    if (t == IReshapeHandler.class)
    {
      IReshapeHandler handler = Dependencies.getInstance().getNodeReshapeHandlerFactory().createNodeReshapeHandler(currentItem);
      // A node that carries a table gets its plain reshape handler wrapped by the table reshape
      // handler, so both apply.
      if (currentItem.lookup(ITable.class) != null)
      {
        return Dependencies.getInstance().getTableReshapeHandlerFactory().createTableReshapeHandler(handler, currentItem, currentItem.lookup(ITable.class));
      }
      else
      {
        return handler;
      }   
    }
    
    if (t == IPositionHandler.class)
    {
      // prefer a reshapeable from the lookup, else use the layout itself if it is reshapeable
      IReshapeable reshapeable = dctx.lookup(IReshapeable.class);
      if (reshapeable == null)
      {
        IRectangle layout = currentItem.getLayout();
        reshapeable = layout instanceof IReshapeable ? (IReshapeable)layout : null;
      }
      if (reshapeable != null)
      {
        return Dependencies.getInstance().getNodePositionHandlerFactory().createNodePositionHandler(currentItem.getLayout(), reshapeable, currentItem);
      }
      else
      {
        // Returning null here ends the search and does not fall back to the parent lookup, so a
        // node without any reshapeable cannot be moved.
        return null;
      }
    }
    
    if (t == IShapeGeometry.class)
    {
      return style.getRenderer().getShapeGeometry(currentItem, style);
    }
    
    if (t == com.syvoto.yfiles.support.IMementoSupport.class)
    {
      return MementoSupports.nodeMementoSupport;
    }
    
    if (t == IReshapeHandleProvider.class)
    {
      // Reshape handles are only created when a reshape handler resolves through the whole lookup;
      // otherwise the parent lookup decides.
      IReshapeHandler reshapeHandler = dctx.lookup(IReshapeHandler.class);
      if (reshapeHandler != null)
      {
        ISizeConstraintProvider sizeConstraintProvider = dctx.lookup(ISizeConstraintProvider.class);
      
        ReshapeHandleProvider provider = Dependencies.getInstance().getNodeReshapeHandlesFactory().createNodeReshapeHandleProvider(reshapeHandler, RectangleHandle.BORDER, currentItem);
        // Without a size constraint provider the handle provider keeps its own default limits.
        if (sizeConstraintProvider != null)
        {
          provider.setMinimumSize(sizeConstraintProvider.getMinimumSize(currentItem));
          provider.setMaximumSize(sizeConstraintProvider.getMaximumSize(currentItem));
          provider.setMinimumEnclosedArea(sizeConstraintProvider.getMinimumEnclosedArea(currentItem));
        }
        return provider;
      }
      else
      {
        return pctx.lookup(t);
      }
    }
    
    // support snapping
    if (t == ISnapLineProvider.class) {
      return Dependencies.getInstance().getNodeSnapLineProviderInstance();
    }
    if (t == INodeSnapResultProvider.class) {
      return Dependencies.getInstance().getNodeSnapResultProviderInstance();
    }
    if (t == INodeReshapeSnapResultProvider.class) {
      return Dependencies.getInstance().getNodeReshapeSnapResultProviderInstance();
    }
    
    return pctx.lookup(t);
  }
  
  /** 
   Provides the unoccupied ports of a node as candidates, or a candidate at the node's center
   if the node has no ports or none of them is unoccupied.
   */
  private static class NodePortCandidateProvider extends AbstractPortCandidateProvider {
    public NodePortCandidateProvider(INode portOwner) {
      this.portOwner = portOwner;
    }
    
    @Override
    protected Iterable<IPortCandidate> getPortCandidates(IInputModeContext context) {
      // A node without ports offers a single candidate at its center.
      if (portOwner.getPorts().size() == 0) {
        return new NodeCenterPortCandidateProvider((INode)portOwner).getSourcePortCandidates(context);
      }
      IPortCandidateProvider candidateProvider = new UnoccupiedPortsCandidateProvider(portOwner);
      // Only the first element is pulled to test for emptiness; the unoccupied candidates are then
      // queried again so that the returned sequence is fresh.
      boolean valid = CollectionExtensions.getEnumerator(candidateProvider.getSourcePortCandidates(context)).moveNext();
      if (valid) {
        return candidateProvider.getSourcePortCandidates(context);
      } else {
        return new NodeCenterPortCandidateProvider((INode)portOwner).getSourcePortCandidates(context);
      }
    }
  }
}
