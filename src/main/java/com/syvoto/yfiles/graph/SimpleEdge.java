package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.common.drawing.VoidEdgeStyle;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.support.EmptyListEnumerable;
import com.syvoto.yfiles.utils.ExceptionHelper;

/**
 * Represents a simple implementation of the {@link com.syvoto.yfiles.graph.IEdge} interface of the
 * older generation of the library.
 * <p>
 * This implementation stores all values in independent properties and does not depend on the property
 * values of others. The newer generation's edge stands in SimpleEdge.2.java, out of the build: it
 * holds the newer styles.
 * </p>
 */
public  class SimpleEdge extends AbstractLabeledItem implements IEdge {
  private IListEnumerable<IBend> bends;
  private IListEnumerable<IPort> ports;
  private IEdgeStyle style;
  private IPort sourcePort;
  private IPort targetPort;

/**
 * Initializes a new instance of the SimpleEdge class.
 * @param sourcePort The source port of the edge
 * @param targetPort The target port of the edge
 */
  public SimpleEdge( IPort sourcePort, IPort targetPort) {
    super(EmptyListEnumerable.<ILabel>getInstance());
    setSourcePort(sourcePort);
    setTargetPort(targetPort);
    // The bends start as an empty BendList that callers may add to; the ports start as the shared
    // empty enumerable. Both setters reject null.
    setBends(new BendList());
    setPorts(EmptyListEnumerable.<IPort>getInstance());
    setStyle(VoidEdgeStyle.INSTANCE);
  }

  /**
   * Gets the style of this edge.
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
   */
  final public void setBends(IListEnumerable<IBend> value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    this.bends = value$$;
  }

  final public IPort getSourcePort() {
    return sourcePort;
  }

  final public void setSourcePort(IPort value$$) {
    this.sourcePort = value$$;
  }

  final public IPort getTargetPort() {
    return targetPort;
  }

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
   */
  final public void setPorts(IListEnumerable<IPort> value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    this.ports = value$$;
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
