/*
 * Resolves a markup reference to a static member, such as a constant or enumeration value, into
 * the value it currently holds. The member arrives either through the constructor or through
 * setMember during parsing, and it is written back through StaticExtensionMemberSerializer.
 * provideValue must run only after the member is set, because a missing member makes it throw
 * instead of returning a value.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLSharingPolicy;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.Property;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * A markup extension which allows to get static values for constants and
 * enumeration values.
 */
@Deprecated
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@Internal
@GraphML(name="Static")
@XamlHelper
public class StaticExtension extends MarkupExtension
{
  // the member as specified in markup.
  private Property member;

  /**
   * the member as specified in markup.
   * @return Returns the member.

   */
  @GraphML(name="Member",shareable=GraphMLSharingPolicy.NEVER,valueSerializer=StaticExtensionMemberSerializer.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Property getMember() {
    return member;
  }

  /**
   * the member as specified in markup.
   * @param member The member to set.

   */
  @GraphML(name="Member",shareable=GraphMLSharingPolicy.NEVER,valueSerializer=StaticExtensionMemberSerializer.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setMember( final Property member) {
    this.member = member;
  }

  public static int extensionCount;

  /**
   * Creates a new instance of <see cref="StaticExtension"/>.
   */
  @XamlHelper
  public StaticExtension() {
  }


  /**
   * Creates a new instance of <see cref="StaticExtension"/>.
   * @param member the member to set.
   */
  @XamlHelper
  public StaticExtension( final Property member) {
    this.member = member;
  }

  @SuppressWarnings({"unchecked","rawtypes"})
 @Override
  @XamlHelper
  public Object provideValue( final ILookup serviceProvider) {
    try {
      // A missing member is reported as an IllegalArgumentException rather than a
      // NullPointerException, so callers see a parse error that names the member.
      if (getMember() == null) {
        Object argument = getMember(); 
        throw new IllegalArgumentException(String.format("Unable to parse static extension member %s", new Object[] {argument}));
      }
    } catch(final IllegalArgumentException ex) {
          throw ex;
    } 

    // The value is read with a null target object because a static member belongs to no instance;
    // the service provider is not used to resolve it.
    return member.getValue(null);
  }

}
