package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;

/**
 * For internal use only.
 * <p>
 * Writes and reads the member of a {@link StaticExtension} in the form
 * <code>DeclaringType.Member</code>, the same form as {@link PropertyValueSerializer}.
 */
@Deprecated
@Internal @XamlHelper
public class StaticExtensionMemberSerializer extends PropertyValueSerializer
{
}
