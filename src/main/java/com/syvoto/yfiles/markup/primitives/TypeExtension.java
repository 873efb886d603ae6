/*
 * Resolves a markup type reference into a Class object. A Class set directly through setType takes
 * precedence. Otherwise the type name string is resolved through the IParseContext taken from the
 * service provider, so a type can only be resolved by name while a parse is running. Every failure
 * to resolve is reported as an IllegalArgumentException.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DeserializationNotSupportedException;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLSharingPolicy;
import com.syvoto.yfiles.graphml.IParseContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.ReflectionUtils;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

@Deprecated
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@Internal
@GraphML(name="Type")
@XamlHelper
public class TypeExtension extends MarkupExtension
{
  // the Type as specified in markup.
  private String typeName;
  /**
   * Holds a resolved Class. When it is non-null, provideValue returns it and typeName is never
   * consulted.
   */
  private Class type;

  @GraphML(name="TypeName",shareable=GraphMLSharingPolicy.NEVER)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final String getTypeName() {
    return typeName;
  }

  @GraphML(name="TypeName",shareable=GraphMLSharingPolicy.NEVER)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setTypeName( final String typeName) {
    this.typeName = typeName;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Class getType() {
    return type;
  }

  @Internal
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  @Deprecated
  public final void setType( final Class type) {
    this.type = type;
  }

  /**
   * Creates a new instance of <see cref="TypeExtension"/>.

   */
  @XamlHelper
  public TypeExtension() {
  }


  /**
   * Creates a new instance of <see cref="TypeExtension"/>.
   * @param typeName the typeName to set.
   */
  @XamlHelper
  public TypeExtension( final String typeName) {
    setTypeName(typeName);
  }

  @SuppressWarnings({"unchecked","rawtypes"})
 @Override
  @XamlHelper
  public Object provideValue( final ILookup serviceProvider) {
    // The shortcut applies even when typeName is also set: with type set to String.class and
    // typeName set to some other name, the result is String.class.
    if (getType() != null) {
      return  getType();
    }


    // The parse context is needed because type strings are interpreted relative to it; with no
    // context the type name cannot be resolved at all.
    final IParseContext ctx = serviceProvider.lookup(IParseContext.class);
    if (ctx != null && this.getTypeName() != null) {
        try {
          // ReflectionUtils maps the type string to a Class using the context's information.
          return ReflectionUtils.getTypeFromTypeString(ctx, getTypeName());
        } catch (final DeserializationNotSupportedException ex1) {
            // The cause is kept on the new exception, so the reason the lookup was rejected
            // survives the change of exception type.
            throw new IllegalArgumentException("Unable to convert Type Extension", ex1);
        }
    }
    else{
          // A missing context and a missing typeName produce the same message, so the exception
          // does not tell the two cases apart.
          throw new IllegalArgumentException("Unable to convert Type Extension");
    }
  }



}
