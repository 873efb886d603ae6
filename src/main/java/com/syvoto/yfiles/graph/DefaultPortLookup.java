package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.styles.DefaultEdgePathCropper;
import com.syvoto.yfiles.graph.styles.IEdgePathCropper;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.view.ISelectionIndicatorInstaller;
import com.syvoto.yfiles.view.PointSelectionIndicatorInstaller;
import com.syvoto.yfiles.view.input.IHandle;
import com.syvoto.yfiles.view.input.IHandleProvider;
import com.syvoto.yfiles.view.input.IPortSnapResultProvider;
import com.syvoto.yfiles.view.input.ISnapLineProvider;
import com.syvoto.yfiles.view.input.PortLocationModelParameterHandle;
import com.syvoto.yfiles.view.input.PortSnapResultProvider;

/** 
 A lookup implementation that provides the default dependencies of a port.
 <p>
 Types are resolved via the context of the port's style first, then via the
 port specific defaults and finally via the parent lookup.
 </p>
 */
@Deprecated
@Internal
public class DefaultPortLookup extends ItemLookupBase<IPort> {
  /** 
   Creates an instance of a lookup for query of dependencies for the default port implementation.
   */
  public DefaultPortLookup() {
    // Without a port the current item stays null until setPort is called.
    this(null);
  }
  
  /** 
   Creates an instance of a lookup for query of dependencies for the given port implementation.
   @param setValue The port whose dependencies are queried.
   */
  public DefaultPortLookup(IPort setValue) {
    super(IPort.class, setValue);
  }
  
  /** 
   Gets the port whose dependencies are returned.
   @return The port.
   */
  public final IPort getPort() {
    return currentItem;
  }
  
  /** 
   Sets the port whose dependencies are returned.
   @param setValue The port.
   */
  public final void setPort(IPort setValue) {
    setCurrentItem(setValue);
  }
  
  /** 
   Implementation that maps the given type
   to the correct implementation for the port.
   @param setValue The port.
   @return The dependency for the given type.
   @see com.syvoto.yfiles.graph.styles.IPortStyle
   */
  @Override
  protected Object lookup(IPort setValue, Class t, ILookup dctx, ILookup pctx) {
    Object result;
    // shortcuts first
    if (t == IPortStyle.class) {
      return setValue.getStyle();
    }
    
    IPortStyle style = setValue.getStyle();
    // styles provide their own lookup dependency that can be queried
    result = style.getRenderer().getContext(setValue, style).lookup(t);
    if (result != null) {
      return result;
    }
    
    // port specific implementations of known types
    if (t == IEdgePathCropper.class) {
      return DefaultEdgePathCropper.INSTANCE;
    }
    if (t == IHandleProvider.class) {
      return new PortHandleProvider(setValue);
    }
    if (t == IHandle.class) {
      // The location model can supply its own handle for the parameter; only when it supplies none
      // is a generic parameter handle created.
      ILookup lookup = setValue.getLocationParameter().getModel().getContext(setValue, setValue.getLocationParameter());
      IHandle handle = LookupExtensions.lookup(IHandle.class, lookup);
      if (handle != null) {
        return handle;
      } else {
        return new PortLocationModelParameterHandle(setValue);
      }
    }
    if (t == ISelectionIndicatorInstaller.class) {
      // The selection indicator follows the dynamic location, so it moves along with the port.
      return new PointSelectionIndicatorInstaller(GraphExtensions.getDynamicLocation(setValue));
    }
    if (t == ISnapLineProvider.class) {
      return PortSnapLineProvider.instance;
    }
    if (t == IPortSnapResultProvider.class) {
      return PortSnapResultProvider.INSTANCE;
    }
    // Types not handled here fall through to the parent lookup.
    return pctx.lookup(t);
  }
}
