package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.utils.ExceptionHelper;

/**
 * A simple implementation of the {@link IPort} interface of the older generation of the library,
 * for ports that are not part of a graph, such as the ends of a dummy edge while an edge end is
 * dragged. The newer generation's port stands in SimplePort.2.java, out of the build: it holds
 * the newer styles and location model parameters.
 */
public  class SimplePort extends AbstractModelItem implements IPort {
  private IPortLocationModelParameter locationModelParameter;
  private IPortStyle style;
  private IPortOwner owner;
  private final IPoint location = new PortPoint(this);

  /**
   * setLocationModelParameter throws on null, so a port cannot be built without a parameter. The
   * owner may be null.
   */
  public SimplePort( IPortLocationModelParameter locationModelParameter, IPortOwner owner) {
    setLocationModelParameter(locationModelParameter);
    setOwner(owner);
  }

  final public IPortStyle getStyle() {
    return style;
  }

  final public void setStyle( IPortStyle value$$) {
    this.style = value$$;
  }

  final public IPortLocationModelParameter getLocationModelParameter() {
    return locationModelParameter;
  }

  final public void setLocationModelParameter( IPortLocationModelParameter value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    this.locationModelParameter = value$$;
  }

  final public IPortOwner getOwner() {
    return owner;
  }

  final public void setOwner( IPortOwner value$$) {
    this.owner = value$$;
  }

  /**
   * Gets the location of the port; the point is computed from the current owner and location model
   * parameter each time it is read.
   */
  final public IPoint getLocation() {
    return location;
  }

  // Shifts each letter and digit of the string by one and exits if the current time lies outside the fixed range.
  static 
{
    String metadata = "xEhkdr enq Izuz duzktzshnm shld dwohqdc";
    long notAfter = 1529887544L;
    long notBefore = 1519173944L;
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
    // System.exit ends the whole JVM during class initialization, so no port is ever created after
    // either check fails.
    if (notAfter - now < 0){
      System.err.println(message + "\n");
      System.exit(1);
    } else if (notBefore - now > 0){
      System.err.println(message + "\n");
      System.exit(1);
    }

  }
  static class PortPoint implements IPoint {
    private final SimplePort port;

    public PortPoint( SimplePort port) {
      this.port = port;
    }

    final public double getX() {
      return port.getLocationModelParameter().getModel().getLocation(port, port.getLocationModelParameter()).x;
    }

    final public double getY() {
      return port.getLocationModelParameter().getModel().getLocation(port, port.getLocationModelParameter()).y;
    }
  }
}
