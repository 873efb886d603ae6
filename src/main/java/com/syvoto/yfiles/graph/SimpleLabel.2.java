package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.VoidLabelStyle;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.common.LabelConverter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.MethodId;

/**
 * A simple default implementation of the {@link com.syvoto.yfiles.graph.ILabel} interface.
 */
@GraphML(markupExtensionConverter=LabelConverter.class)
public  class SimpleLabel implements ILabel {
  private ILabelStyle style;
  private com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter layoutParameter;
  private String text;
  private ILabelOwner owner;
  private SizeD preferredSize = new SizeD ();
  private Object tag;
  private ILookup lookupImplementation;
  
  /**
   * Initializes a new instance of the SimpleLabel class.
   * @param owner the label owner
   * @param text the label text
   * @param layoutParameter the layout model parameter.
   */
  public SimpleLabel( ILabelOwner owner,  String text,  com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter layoutParameter) {
    // The lookup is installed first and always forwards to the default label lookup, with this
    // label as the context.
    setLookupImplementation(new CallbackLookup(wrapLookup(DefaultGraph.getDefaultLabelLookup(), lookupMethodId), this));

    // setLayoutParameter and setText throw on null, so construction fails if either argument is
    // null. The owner, by contrast, may be null.
    setLayoutParameter(layoutParameter);
    setText(text);
    setStyle(VoidLabelStyle.INSTANCE);
    setOwner(owner);
    // The preferred size starts at 40 x 40, replacing the empty SizeD from the field initializer.
    setPreferredSize(new SizeD(40, 40));
    
  }
  
  /**
   * Gets the layout parameter specifying the position of the label.
   * <p>
   * <strong>Default:</strong> The value is obtained from the parameter passed to the constructor of the label.
   * </p>
   */
  final public com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter getLayoutParameter() {
    return layoutParameter;
  }
  
  /**
   * Sets the layout parameter of the label; null is rejected.
   */
  final public void setLayoutParameter( com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter value$$) {
    if ((value$$ == null)) {
      // Only this setter names the offending argument and gives a message. The text and style
      // setters throw without either.
      throw ExceptionHelper.createArgumentNullException("value", "Value cannot be null!");
    }
    
    this.layoutParameter = value$$;
    
  }
  
  /**
   * Gets the text displayed by the label.
   */
  final public String getText() {
    return text;
  }
  
  /**
   * Sets the text displayed by the label; null is rejected.
   */
  final public void setText( String value$$) {
    if ((value$$ == null)) {
      throw ExceptionHelper.createArgumentNullException();
    }
    
    this.text = value$$;
    
  }
  
  /**
   * Gets the style of this label.
   * <p>
   * <strong>Default:</strong> {@link com.syvoto.yfiles.graph.styles.VoidLabelStyle#INSTANCE}.
   * </p>
   */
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
  
  /**
   * Gets the owner of this label.
   * <p>
   * <strong>Default:</strong> The value is obtained from the parameter passed to the constructor of the label.
   * </p>
   */
  final public ILabelOwner getOwner() {
    return owner;
  }
  
  /**
   * Sets the owner of this label.
   */
  final public void setOwner( ILabelOwner value$$) {
    this.owner = value$$;
    
  }
  
  /**
   * Gets the preferred size of the label.
   * <p>
   * <strong>Default:</strong> 40 x 40, set by the constructor.
   * </p>
   */
  final public SizeD getPreferredSize() {
    return preferredSize;
  }
  
  /**
   * Sets the preferred size of the label.
   */
  final public void setPreferredSize( SizeD value$$) {
    // The preferred size is not checked and is never recomputed here. It changes only through this
    // setter or adoptPreferredSizeFromStyle.
    this.preferredSize = value$$;
    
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
   * Sets the preferred size to the one calculated by the renderer of the current style.
   */
  public void adoptPreferredSizeFromStyle() {
    // The style is never null, because its setter rejects null. The renderer's result is taken
    // once and is not refreshed when the style changes later.
    setPreferredSize((getStyle().getRenderer().getPreferredSize(this, getStyle())));
    
  }
  
  /**
   * Gets the value from the lookup mechanism that corresponds to the specified <i>type</i> parameter, or null if type is not supported in this context.
   * <p>
   * The implementation will look for the requested service in the ILookup instance provided by {@link #getLookupImplementation()}.
   * If nothing is found and the type is ITagOwner, this label is returned.
   * </p>
   * @see com.syvoto.yfiles.graph.CallbackLookup
   */
  public<TLookup extends Object> TLookup lookup( Class<TLookup> type) {
    Object value;
    if (this.getLookupImplementation() == null) {
      // With no lookup installed, the label can answer only for types it implements itself.
      value = (type.isInstance(this) ? this : null);
      if (LookupExtensions.z) {
        value = this.getLookupImplementation().lookup(type);
      }
      
    } else {
      value = this.getLookupImplementation().lookup(type);
      
    }
    // The ITagOwner fallback applies only when the lookup found nothing, so an ITagOwner supplied
    // by the lookup takes precedence over this label.
    if (value == null) {
      if (type == ITagOwner.class) {
        return (TLookup)this;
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
          if (methodId == SimpleLabel.lookupMethodId) {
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
