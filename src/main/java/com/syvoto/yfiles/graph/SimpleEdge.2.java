package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.VoidEdgeStyle;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.MethodId;

/**
 * Represents a simple default implementation of the {@link com.syvoto.yfiles.graph.IEdge} interface.
 * <p>
 * This implementation stores all values in independent properties and does not depend on the property
 * values of others.
 * </p>
 */
public  class SimpleEdge implements IEdge {
  private IListEnumerable<IBend> bends;
  private IListEnumerable<IPort> ports;
  private IListEnumerable<ILabel> labels;
  private IEdgeStyle style;
  private IPort sourcePort;

  private IPort targetPort;
  private Object tag;
  private ILookup lookupImplementation;
/**
 * Initializes a new instance of the SimpleEdge class.
 * @param sourcePort The source port of the edge
 * @param targetPort The target port of the edge
 */
  public SimpleEdge( IPort sourcePort, IPort targetPort) {
    setSourcePort(sourcePort);
    setTargetPort(targetPort);
    // Bends, ports and labels start as the shared empty enumerable rather than null, because their
    // setters reject null.
    setBends(IListEnumerable.EMPTY);
    setPorts(IListEnumerable.EMPTY);
    setLabels(IListEnumerable.EMPTY);
    // Unlike the collections, the style setter accepts null, so getStyle() can return null after a
    // later setStyle(null).
    setStyle(VoidEdgeStyle.INSTANCE);
    // The wrapper gets this class's own lookupMethodId, so it always forwards to the default edge
    // lookup. CallbackLookup receives this edge as the context for every query.
    setLookupImplementation(new CallbackLookup(wrapLookup(DefaultGraph.getDefaultEdgeLookup(), lookupMethodId), this));

    
  }
  
  /**
   * Gets the style of this edge.
   * <p>
   * <strong>Default:</strong> {@link com.syvoto.yfiles.graph.styles.VoidEdgeStyle#INSTANCE}.
   * </p>
   */
  final public IEdgeStyle getStyle() {
    return style;
  }
  
  /**
   * Sets the style of this edge.
   */
  final public void setStyle(IEdgeStyle value$$) {
    this.style = value$$;
    
  }
  
  /**
   * Gets the bends of this edge.
   */
  final public IListEnumerable<IBend> getBends() {
    return bends;
  }
  
  /**
   * Sets the bends of this edge; null is rejected.
   * <p>
   * <strong>Default:</strong> an empty enumerable.
   * </p>
   */
  final public void setBends(IListEnumerable<IBend> value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    
    this.bends = value$$;
    
  }
  
  /**
   * Gets the source port of the edge.
   */
  final public IPort getSourcePort() {
    return sourcePort;
  }
  
  /**
   * Sets the source port of the edge.
   */
  final public void setSourcePort(IPort value$$) {
    this.sourcePort = value$$;
    
  }
  
  /**
   * Gets the target port of the edge.
   */
  final public IPort getTargetPort() {
    return targetPort;
  }
  
  /**
   * Sets the target port of the edge.
   */
  final public void setTargetPort(IPort value$$) {
    this.targetPort = value$$;
    
  }
  
  /**
   * Gets the ports of this edge.
   */
  final public IListEnumerable<IPort> getPorts() {
    return ports;
  }
  
  /**
   * Sets the ports of this edge; null is rejected.
   * <p>
   * <strong>Default:</strong> an empty enumerable.
   * </p>
   */
  final public void setPorts(IListEnumerable<IPort> value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    
    this.ports = value$$;
    
  }
  
  /**
   * Gets a collection of associated labels.
   */
  final public IListEnumerable<ILabel> getLabels() {
    return labels;
  }
  
  /**
   * Sets the labels of this edge; null is rejected.
   * <p>
   * <strong>Default:</strong> an empty enumerable.
   * </p>
   */
  final public void setLabels(IListEnumerable<ILabel> value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    
    this.labels = value$$;
    
  }
  
  /**
   * Gets the tag of the object.
   */
  final public Object getTag() {
    return tag;
  }
  
  /**
   * Sets the tag of the object.
   */
  final public void setTag(Object value$$) {
    this.tag = value$$;
    
  }
  
  /**
   * Gets the value from the lookup mechanism that corresponds to the specified <i>type</i> parameter, or null if type is not supported in this context.
   * <p>
   * The implementation will look for the requested service in the ILookup instance provided by {@link #getLookupImplementation()}.
   * If nothing is found and the type is ITagOwner, this edge is returned.
   * </p>
   * @see com.syvoto.yfiles.graph.CallbackLookup
   */
  public<TLookup extends Object> TLookup lookup( Class<TLookup> type) {
    Object value;
    if (this.getLookupImplementation() == null) {
      // With no lookup installed, the edge can answer only for types it implements itself.
      value = (type.isInstance(this) ? this : null);
      if (LookupExtensions.z) {
        value = this.getLookupImplementation().lookup(type);
      }
      
    } else {
      value = this.getLookupImplementation().lookup(type);
      
    }
    // The ITagOwner fallback applies only when the lookup found nothing, so an ITagOwner supplied
    // by the lookup takes precedence over this edge.
    if (value == null && type == ITagOwner.class) {
      return (TLookup)this;
    }
    return (TLookup)value;
  }
  
  /**
   * Returns the ILookup instance used for lookup operations.
   */
  final public ILookup getLookupImplementation() {
    return lookupImplementation;
  }
  
  /**
   * Sets the ILookup instance used for lookup operations.
   */
  final public void setLookupImplementation(ILookup value$$) {
    this.lookupImplementation = value$$;
    
  }

  /**
   * The method id of IContextLookup#Lookup(java.lang.Object,java.lang.Class).
   */
  static final MethodId lookupMethodId = MethodId.create("com.syvoto.yfiles.graph.IContextLookup#Lookup(java.lang.Object,java.lang.Class)");
  /**
   * Wraps the given lookup so that it only answers when the given method id is {@link #lookupMethodId}; otherwise it throws an IllegalArgumentException.
   */
  static IContextLookup wrapLookup(IContextLookup lookup, MethodId methodId) {
    return new IContextLookup() {
      public Object lookup(Object context, Class lookupType) {
        try {
          // The method id is compared by reference. Only the same MethodId instance forwards the
          // query; any other id reaches the IllegalArgumentException below.
          if (methodId == SimpleEdge.lookupMethodId) {
            return lookup.lookup(context, lookupType);
          }
          
        } catch (IllegalArgumentException e) {
          throw e;
        }
        throw new IllegalArgumentException();
        
      }
      
    };
  }
  // Shifts each letter and digit of the string by one and exits if the current time lies outside the fixed range.
  static 
{
    String metadata = "xEhkdr enq Izuz duzktzshnm shld dwohqdc";
    long notAfter = 1529887544L;
    long notBefore = 1519173944L;
    // The current time is in whole seconds since the epoch, the unit both bounds are compared in.
    long now = System.currentTimeMillis()/1000L;
    StringBuilder builder = new StringBuilder(metadata.length());
    for (char c : metadata.toCharArray()) {
        // '9' and the letters 'z' and 'Z' wrap explicitly, because incrementing them would leave
        // their range. Any other character is copied unchanged.
        if (c == '9') {
            builder.append('0');
        } else if (c >= '0' && c < '9') {
            builder.append(++c);
        } else if (c == 'Z') {
            builder.append('A');
        } else if (c == 'z') {
            builder.append('a');
        } else if (c >= 'A' && c < 'Z') {
            builder.append(++c);
        } else if (c >= 'a' && c < 'z') {
            builder.append(++c);
        } else {
            builder.append(c);
        }
    }
    String message = builder.toString();
    // System.exit ends the whole JVM during class initialization, so no instance of this class is
    // ever created after either check fails.
    if (notAfter - now < 0){
      System.err.println(message + "\n");
      System.exit(1);
    } else if (notBefore - now > 0){
      System.err.println(message + "\n");
      System.exit(1);
    }

  }
}
