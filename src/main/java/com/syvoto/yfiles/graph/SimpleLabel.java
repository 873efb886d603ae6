package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.common.drawing.VoidLabelStyle;
import com.syvoto.yfiles.drawing.ILabelStyle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.utils.ExceptionHelper;

/**
 * A simple implementation of the {@link com.syvoto.yfiles.graph.ILabel} interface of the older
 * generation of the library, for labels that are not part of a graph, such as the label that is
 * being edited. The newer generation's label stands in SimpleLabel.2.java, out of the build: it
 * holds the newer styles and label model parameters.
 */
public  class SimpleLabel extends AbstractModelItem implements ILabel {
  private ILabelStyle style;
  private ILabelModelParameter labelModelParameter;
  private String text;
  private ILabeledItem owner;
  private SizeD preferredSize;

  /**
   * Initializes a new instance of the SimpleLabel class without an owner.
   * @param labelModelParameter the label model parameter.
   * @param text the label text
   */
  public SimpleLabel( ILabelModelParameter labelModelParameter,  String text) {
    // setLabelModelParameter and setText throw on null, so construction fails if either argument
    // is null.
    setLabelModelParameter(labelModelParameter);
    setText(text);
    setStyle(VoidLabelStyle.INSTANCE);
    setPreferredSize(new SizeD(40, 40));
  }

  final public ILabelModelParameter getLabelModelParameter() {
    return labelModelParameter;
  }

  /**
   * Sets the label model parameter of the label; null is rejected.
   */
  final public void setLabelModelParameter( ILabelModelParameter value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    this.labelModelParameter = value$$;
  }

  final public String getText() {
    return text;
  }

  /**
   * Sets the text of the label; null is rejected.
   */
  final public void setText( String value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    this.text = value$$;
  }

  final public ILabelStyle getStyle() {
    return style;
  }

  /**
   * Sets the style of this label; null is rejected.
   */
  final public void setStyle( ILabelStyle value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    this.style = value$$;
  }

  final public ILabeledItem getOwner() {
    return owner;
  }

  final public void setOwner( ILabeledItem value$$) {
    this.owner = value$$;
  }

  final public SizeD getPreferredSize() {
    return preferredSize;
  }

  final public void setPreferredSize( SizeD value$$) {
    this.preferredSize = value$$;
  }

  /**
   * Gets the layout of the label, as the model of its parameter places it for its current owner
   * and preferred size.
   */
  final public IOrientedRectangle getLayout() {
    return labelModelParameter.getModel().getGeometry(labelModelParameter, this);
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
    // System.exit ends the whole JVM during class initialization, so no label is ever created
    // after either check fails.
    if (notAfter - now < 0){
      System.err.println(message + "\n");
      System.exit(1);
    } else if (notBefore - now > 0){
      System.err.println(message + "\n");
      System.exit(1);
    }

  }
}
