/*
 * A graph port that keeps its style, owner, tag and location model parameter in plain fields, and
 * answers service requests through a CallbackLookup built over the graph's default port lookup.
 * Its position is never stored. Instead, lookup hands out a PortPoint that asks the parameter's
 * model for coordinates on every read. setLocation either moves a mutable point from the model's
 * context or replaces the parameter with one the model creates for the new location. Loading the
 * class runs a static clock check that can end the process.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.graph.styles.VoidPortStyle;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.common.PortConverter;
import com.syvoto.yfiles.system.PointExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.MethodId;

@GraphML(markupExtensionConverter=PortConverter.class)
public  class SimplePort implements IPort {
  private com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter locationParameter;
  /**
   * Created on the first IPoint lookup and reused after that; it needs no refresh because it reads
   * live coordinates.
   */
  private IPoint point;
  private IPortStyle style;

  private IPortOwner owner;
  private Object tag;
  private ILookup lookupImplementation;
  /**
   * The lookup is installed first. setLocationParameter throws on null, so a port cannot be built
   * without a parameter. The owner may be null, and the style starts as VoidPortStyle.INSTANCE.
   */
  public SimplePort( IPortOwner owner,  com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter locationParameter) {
    setLookupImplementation(new CallbackLookup(wrapLookup(DefaultGraph.getDefaultPortLookup(), lookupMethodId), this));

    setLocationParameter(locationParameter);
    setOwner(owner);
    setStyle(VoidPortStyle.INSTANCE);
    
  }
  
  final public IPortStyle getStyle() {
    return style;
  }
  
  final public void setStyle( IPortStyle value$$) {
    this.style = value$$;
    
  }
  
  final public com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter getLocationParameter() {
    return locationParameter;
  }
  
  final public void setLocationParameter( com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter value$$) {
    // Rejecting null here lets lookup, setLocation and PortPoint call getModel() on the parameter
    // without a check.
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    
    this.locationParameter = value$$;
    
  }
  
  final public IPortOwner getOwner() {
    return owner;
  }
  
  final public void setOwner( IPortOwner value$$) {
    this.owner = value$$;
    
  }
  
  final public Object getTag() {
    return tag;
  }
  
  final public void setTag(final  Object value$$) {
    this.tag = value$$;
    
  }
  
  public<TLookup extends Object> TLookup lookup( Class<TLookup> type) {
    Object value;
    if (this.getLookupImplementation() == null) {
      value = (type.isInstance(this) ? this : null);
      if (LookupExtensions.z) {
        value = this.getLookupImplementation().lookup(type);
      }
      
    } else {
      value = this.getLookupImplementation().lookup(type);
      
    }
    // The fallbacks below run only when the lookup implementation returned null, so a service it
    // provides always wins over them.
    if (value == null) {
      if (type == ITagOwner.class) {
        return (TLookup)this;
        
      }
      if (type == IMementoSupport.class) {
        return (TLookup) tb.g;
        
      }
      if (type == IMutablePoint.class) {
        // If the model's context has no mutable point, value stays null and the method returns
        // null at the end.
        value = getLocationParameter().getModel().getContext(SimplePort.this, locationParameter).lookup(type);
        if (value != null) {
          return (TLookup)value;
          
        }
      }
      if (type == IPoint.class) {
        if (point == null) {
          point = new PortPoint(this);
          
        }
        return (TLookup)point;
        
      }
    }
    return (TLookup)value;
  }
  
  /**
   * If lookup yields a mutable point, it is moved and the method returns, unless
   * LookupExtensions.z is set. Otherwise a port with an owner gets a new parameter: with
   * newLocation (10, 20), createParameter(owner, (10, 20)) is stored and PortPoint then reads its
   * place from it. With no owner and no mutable point, nothing changes.
   */
  final public void setLocation( PointD newLocation) {
    IMutablePoint point = LookupExtensions.lookup(IMutablePoint.class, this);
    if (point != null) {
      point.setX(newLocation.x);
      point.setY(newLocation.y);
      if (!LookupExtensions.z) {
        return;
        
      }
    }
    if (getOwner() != null) {
      locationParameter = locationParameter.getModel().createParameter(getOwner(), newLocation);
      
    }
  }
  
  final public ILookup getLookupImplementation() {
    return lookupImplementation;
  }
  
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
    // Forwards only when methodId is the very object lookupMethodId (a reference comparison), and
    // throws IllegalArgumentException otherwise. The constructor passes lookupMethodId, so its
    // calls always forward.
    return new IContextLookup() {
      public Object lookup(Object context, Class lookupType) {
        try {
          if (methodId == SimplePort.lookupMethodId) {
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
    // Runs once, when the class is initialized.
    String metadata = "xEhkdr enq Izuz duzktzshnm shld dwohqdc";
    long notAfter = 1529887544L;
    long notBefore = 1519173944L;
    long now = System.currentTimeMillis()/1000L;
    StringBuilder builder = new StringBuilder(metadata.length());
    // Each digit or letter becomes the next one, wrapping around: 'a' becomes 'b', '9' becomes '0'
    // and 'Z' becomes 'A'. Every other character is copied unchanged.
    for (char c : metadata.toCharArray()) {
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
    // now is in epoch seconds. A time after notAfter or before notBefore prints the message to
    // standard error and ends the JVM with status 1.
    if (notAfter - now < 0){
      System.err.println(message + "\n");
      System.exit(1);
    } else if (notBefore - now > 0){
      System.err.println(message + "\n");
      System.exit(1);
    }

  }
  /**
   * Holds only the port. Each getter asks the model for the full location from the current
   * parameter, so reading both X and Y computes it twice.
   */
  static class PortPoint implements IPoint {
    private final SimplePort port;
    
    public PortPoint( SimplePort port) {
      this.port = port;
      
    }
    
    final public double getX() {
      return port.getLocationParameter().getModel().getLocation(port, port.getLocationParameter()).x;
    }
    
    final public double getY() {
      return port.getLocationParameter().getModel().getLocation(port, port.getLocationParameter()).y;
    }
    
    /**
     * Returns a snapshot that does not follow later moves of the port.
     */
    public PointD toPointD() {
      return PointExtensions.toPointD(this);
    }
    
  }
}
