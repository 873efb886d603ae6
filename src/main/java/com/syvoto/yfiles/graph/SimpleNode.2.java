package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.VoidNodeStyle;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.MethodId;

/**
 * Represents a simple default implementation of the {@link com.syvoto.yfiles.graph.INode} interface.
 * <p>
 * This implementation stores all values in independent properties and does not depend on the property
 * values of others.
 * </p>
 */
public  class SimpleNode implements INode {
  private IListEnumerable<IPort> ports;
  private IListEnumerable<ILabel> labels;
  private IRectangle layout;
  private INodeStyle style;
  private Object tag;
  private ILookup lookupImplementation;
/**
 * Initializes a new instance of the SimpleNode class.
 */
  public SimpleNode() {
    // The lookup always forwards to the default node lookup, with this node as the context.
    setLookupImplementation(new CallbackLookup(wrapLookup(DefaultGraph.getDefaultNodeLookup(), lookupMethodId), this));


    // The layout starts as RectD.EMPTY. Its setter accepts null, unlike the ports and labels
    // setters.
    setLayout(RectD.EMPTY);
    setPorts(IListEnumerable.EMPTY);
    setLabels(IListEnumerable.EMPTY);
    // The style setter performs no null check, so a later setStyle(null) is stored as given.
    setStyle(VoidNodeStyle.INSTANCE);
    
  }
  
  /**
   * Gets the layout information for the associated node.
   */
  final public IRectangle getLayout() {
    return layout;
  }
  
  /**
   * Sets the layout information for the associated node.
   */
  final public void setLayout(IRectangle value$$) {
    this.layout = value$$;
    
  }
  
  /**
   * Gets the style of this node.
   * <p>
   * <strong>Default:</strong> {@link com.syvoto.yfiles.graph.styles.VoidNodeStyle#INSTANCE}.
   * </p>
   */
  final public INodeStyle getStyle() {
    return style;
  }
  
  /**
   * Sets the style of this node.
   */
  final public void setStyle( INodeStyle value$$) {
    this.style = value$$;
    
  }
  
  /**
   * Gets a collection of associated ports.
   */
  final public IListEnumerable<IPort> getPorts() {
    return ports;
  }
  
  /**
   * Sets the ports of this node; null is rejected.
   * <p>
   * <strong>Default:</strong> an empty enumerable.
   * </p>
   */
  final public void setPorts(IListEnumerable<IPort> value$$) {
    if ((value$$ == null)) {
      // Only this setter passes the argument name to the exception. setLabels throws without it.
      throw ExceptionHelper.createArgumentNullException("value");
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
   * Sets the labels of this node; null is rejected.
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
  final public void setTag(final  Object value$$) {
    this.tag = value$$;
    
  }
  
  /**
   * Gets the value from the lookup mechanism that corresponds to the specified <i>type</i> parameter, or null if type is not supported in this context.
   * <p>
   * The implementation will look for the requested service in the ILookup instance provided by {@link #getLookupImplementation()}.
   * </p>
   * <p>
   * If nothing is found, this node is returned if type is ITagOwner, and the layout is returned
   * if it is an instance of type.
   * </p>
   * @see com.syvoto.yfiles.graph.CallbackLookup
   */
  public<TLookup extends Object> TLookup lookup( Class<TLookup> type) {
    Object value;
    if (this.getLookupImplementation() == null) {
      // With no lookup installed, the node can answer only for types it implements itself.
      value = (type.isInstance(this) ? this : null);
      if (LookupExtensions.z) {
        value = this.getLookupImplementation().lookup(type);
      }
      
    } else {
      value = this.getLookupImplementation().lookup(type);
      
    }
    // The fallbacks run only when the lookup found nothing. ITagOwner is checked before the
    // layout, so it always resolves to this node.
    if (value == null) {
      if (type == ITagOwner.class) {
        return (TLookup)this;
        
      }
      // Any type the layout implements, such as IRectangle, resolves to the layout itself. A null
      // layout never matches, because isInstance(null) is false.
      if (type.isInstance(getLayout())) {
        return (TLookup)getLayout();
        
      }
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
  final public void setLookupImplementation( ILookup value$$) {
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
          if (methodId == SimpleNode.lookupMethodId) {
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
    // System.exit ends the whole JVM during class initialization, so no node is ever created after
    // either check fails.
    if (notAfter - now < 0){
      System.err.println(message + "\n");
      System.exit(1);
    } else if (notBefore - now > 0){
      System.err.println(message + "\n");
      System.exit(1);
    }

  }
}
