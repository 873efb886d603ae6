package com.syvoto.yfiles.graphml;

/**
 * Converts the constants of an enum to and from their names.
 */
final class EnumValueSerializer extends ValueSerializer {
  private final Class enumType;

  EnumValueSerializer(Class enumType) {
    this.enumType = enumType;
  }

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    for (Object constant : enumType.getEnumConstants()) {
      if (((Enum) constant).name().equals(value)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return enumType.isInstance(value);
  }

  /**
   * @throws IllegalArgumentException if the enum has no constant of that name
   */
  @Override
  @SuppressWarnings("unchecked")
  public Object convertFromString(String value, IValueSerializerContext context) {
    return Enum.valueOf(enumType, value);
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    return ((Enum) value).name();
  }
}
