package com.syvoto.yfiles.system;

import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Converts the standard commands of {@link ApplicationCommands}, {@link ComponentCommands} and
 * {@link NavigationCommands} to and from their names, such as <code>ApplicationCommands.Copy</code> or
 * just <code>Copy</code>.
 */
public class CommandTypeConverter extends TypeConverter {
  private static final Class<?>[] commandClasses = {ApplicationCommands.class, ComponentCommands.class, NavigationCommands.class};

  @Override
  public boolean canConvertFrom(ITypeDescriptorContext context, Class sourceType) {
    return sourceType == String.class;
  }

  /**
   * Finds the standard command with the name, case ignored; an owner prefix must name the class of the
   * command.
   * @throws IllegalArgumentException if there is no such command.
   */
  @Override
  public Object convertFrom(ITypeDescriptorContext context, Locale culture, Object value) {
    if (!(value instanceof String)) {
      return super.convertFrom(context, culture, value);
    }
    String name = ((String) value).trim();
    String owner = null;
    int dot = name.lastIndexOf('.');
    if (dot >= 0) {
      owner = name.substring(0, dot);
      name = name.substring(dot + 1);
    }
    for (Class<?> commandClass : commandClasses) {
      if (owner != null && !owner.equals(commandClass.getSimpleName()) && !owner.equals(commandClass.getName())) {
        continue;
      }
      for (Field field : commandClass.getFields()) {
        if (Modifier.isStatic(field.getModifiers()) && field.getType() == Command.class) {
          try {
            Command command = (Command) field.get(null);
            if (command.getName().equalsIgnoreCase(name)) {
              return command;
            }
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
    throw new IllegalArgumentException("No standard command named \"" + value + "\".");
  }

  /**
   * Converts a command to its owner's simple name and its name, such as <code>ApplicationCommands.Copy</code>.
   */
  @Override
  public Object convertTo(ITypeDescriptorContext context, Locale culture, Object value, Class targetType) {
    if (targetType == String.class && value instanceof Command) {
      Command command = (Command) value;
      return command.getOwnerType() != null ? command.getOwnerType().getSimpleName() + "." + command.getName() : command.getName();
    }
    return super.convertTo(context, culture, value, targetType);
  }
}
