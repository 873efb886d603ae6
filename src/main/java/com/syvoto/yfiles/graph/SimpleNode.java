package com.syvoto.yfiles.graph;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.common.drawing.VoidNodeStyle;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.Rectangle;
import com.syvoto.yfiles.support.EmptyListEnumerable;
import com.syvoto.yfiles.utils.ExceptionHelper;

/**
 * A simple implementation of the {@link INode} interface of the older generation of the library,
 * for nodes that are not part of a graph, such as the node a style draws a port or a table
 * background with. The newer generation's node stands in SimpleNode.2.java, out of the build: it
 * holds the newer styles.
 */
public  class SimpleNode extends AbstractLabeledItem implements INode {
  private IRectangle layout;
  private INodeStyle style;
  private IListEnumerable<IPort> ports;

  /**
   * Creates a node without labels and ports, with an empty mutable layout at the origin.
   */
  public SimpleNode() {
    this(EmptyListEnumerable.<ILabel>getInstance(), new Rectangle(), EmptyListEnumerable.<IPort>getInstance());
  }

  /**
   * Creates a node with the given labels, layout and ports.
   */
  public SimpleNode( IListEnumerable<ILabel> labels, IRectangle layout, IListEnumerable<IPort> ports) {
    super(labels);
    setLayout(layout);
    setPorts(ports);
    setStyle(VoidNodeStyle.INSTANCE);
  }

  final public IRectangle getLayout() {
    return layout;
  }

  /**
   * Sets the layout of this node; null is rejected.
   */
  final public void setLayout( IRectangle value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    this.layout = value$$;
  }

  final public INodeStyle getStyle() {
    return style;
  }

  final public void setStyle( INodeStyle value$$) {
    this.style = value$$;
  }

  final public IListEnumerable<IPort> getPorts() {
    return ports;
  }

  /**
   * Sets the ports of this node; null is rejected.
   */
  final public void setPorts( IListEnumerable<IPort> value$$) {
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
