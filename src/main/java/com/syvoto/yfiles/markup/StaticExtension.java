package com.syvoto.yfiles.markup;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Markup extension that stands for the value of a public static field, written as
 * <code>{x:Static Type.FIELD}</code>.
 */
public class StaticExtension extends MarkupExtension {
  private Class<?> memberType;
  private String member;

  /**
   * Creates an extension without a member.
   */
  public StaticExtension() {
  }

  /**
   * Creates an extension for the given static field of the given type.
   */
  public StaticExtension(Class<?> memberType, String member) {
    this.memberType = memberType;
    this.member = member;
  }

  /**
   * Gets the type that declares the field.
   */
  public final Class<?> getMemberType() {
    return memberType;
  }

  /**
   * Gets the name of the field.
   */
  public final String getMember() {
    return member;
  }

  /**
   * Gets the value of the field.
   */
  @Override
  public Object provideValue(ILookup serviceProvider) {
    try {
      return memberType.getField(member).get(null);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      throw new IllegalStateException("No static member " + member + " in " + memberType.getName(), e);
    }
  }

  /**
   * Finds the public static field of the value's type (or of a type that declares it) that holds
   * the value itself, or <code>null</code> if there is none.
   */
  public static StaticExtension forValue(Object value) {
    for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
      Class<?> declaring = type;
      while (declaring != null) {
        for (Field field : declaring.getFields()) {
          if (Modifier.isStatic(field.getModifiers())) {
            try {
              if (field.get(null) == value) {
                return new StaticExtension(field.getDeclaringClass(), field.getName());
              }
            } catch (IllegalAccessException e) {
              // not readable: not a candidate
            }
          }
        }
        declaring = declaring.getEnclosingClass();
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return "{x:Static " + memberType.getName() + "." + member + "}";
  }
}
