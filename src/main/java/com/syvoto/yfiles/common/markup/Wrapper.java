/*
 * Holds a single arbitrary object; the ContentProperty annotation sends markup content into
 * wrappee.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.system.ContentProperty;

@ContentProperty("wrappee")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class Wrapper
{
  public final Object getWrappee()
  {
    return this.wrappee;
  }

  public final void setWrappee(Object value)
  {
    this.wrappee = value;
  }

  private Object wrappee;
}
