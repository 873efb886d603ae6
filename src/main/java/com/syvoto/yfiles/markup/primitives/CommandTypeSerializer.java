/*
 * Converts between text and ICommand instances held in public static members. Writing uses the
 * value's toString. Reading strips an optional prefix up to the first colon and splits off an
 * optional declaring type name at the first dot. It then searches static final fields, matched by
 * their upper-case underscore names, and readable static properties, matched by their camel-case
 * names, for an ICommand. Without a type name, only ICommand itself is searched. With a type name,
 * only a type already held in the static cache is searched, and only while brute-force loading is
 * on. A lookup that finds nothing returns null.
 */
package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graphml.BindingFlags;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.PropertyInfo;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.StringExtensions;
import com.syvoto.yfiles.utils.TypeExtensions;
import com.syvoto.yfiles.view.input.ICommand;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * For internal use only.
 */
@Deprecated
@Internal @XamlHelper
public class CommandTypeSerializer extends ValueSerializer
{

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return true;
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    // A null value throws NullPointerException here.
    return value.toString();
  }

  @Override
  public boolean canConvertFromString(String text, IValueSerializerContext context) {
    // Accepts any text; a failed lookup shows up later as a null result from convertFromString.
    return true;
  }

  /**
   * Shared by every instance. convertFromString reads it to decide whether a named declaring type
   * is searched.
   */
  private static boolean ourIsBruteForceLoadingEnabled = true;

  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  public final static boolean isBruteForceLoadingEnabled()
  {
    return ourIsBruteForceLoadingEnabled;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.BOOLEAN_TYPE, booleanValue = true)
  public final static void setBruteForceLoadingEnabled(boolean value)
  {
    CommandTypeSerializer.ourIsBruteForceLoadingEnabled = value;
  }

  @Override
  public Object convertFromString(String text, IValueSerializerContext context)
  {
    if (text == null || StringExtensions.isNullOrEmpty(text)) {
      return null;
    }

    // A colon counts only if it comes after the first character. "x:Foo.Bar" becomes "Foo.Bar",
    // while ":Bar" keeps its leading colon.
    if (text.indexOf(':') > 0) {
      text = text.substring(text.indexOf(':') + 1);
    }

    String declaringType = null;
    String propertyName = text;

    // Splits at the first dot. "Foo.Bar" gives declaringType "Foo" and propertyName "Bar", and
    // "A.B.C" gives "A" and "B.C". A leading dot is not split.
    if (propertyName.indexOf('.') > 0) {
      declaringType = propertyName.substring(0, propertyName.indexOf('.'));
      propertyName = propertyName.substring(propertyName.indexOf('.') + 1);
    }

    BindingFlags modifiers = BindingFlags.PUBLIC.or(BindingFlags.STATIC.or(BindingFlags.FLATTEN_HIERARCHY));

    Object command = null;

    if (declaringType == null) {
      String commandName;
      String commonName;
      if (propertyName.endsWith("Command")) {
        commandName = propertyName;
        commonName = propertyName.substring(0, propertyName.length() - "Command".length());
      } else {
        commandName = propertyName + "Command";
        commonName = propertyName;
      }

      // List of types to search for commands:
      final Class[] declaringTypes = new Class[] {
              ICommand.class
      };

      // Fields are tried before properties, and the first ICommand found is returned.
      for (Class declaringType2 : declaringTypes) {
        command = findCommandField(TypeExtensions.getFields(declaringType2, modifiers), propertyName);
        if (command != null) {
          return command;
        }
        command = findCommandProperty(TypeExtensions.getProperties(declaringType2, modifiers), propertyName);
        if (command != null) {
          return command;
        }
      }
    }

    if (command != null) {
      return command;
    }

    // The cache is created on first use and is only read here. A declaring type is searched only
    // if an entry under its exact name is already present.
    if (isBruteForceLoadingEnabled() && !StringExtensions.isNullOrEmpty(declaringType)  && declaringType.trim().length() != 0)
    {
      if(ourTypeCache == null) {
        ourTypeCache = new HashMap<>();
      }

      ObjectReference<Class> classRef = new ObjectReference<>();
      if (MapExtensions.tryGetValue(ourTypeCache, declaringType, classRef)) {
        command = findCommandField(TypeExtensions.getFields(classRef.value, modifiers), propertyName);
        if (command != null) {
          return command;
        }
        command = findCommandProperty(TypeExtensions.getProperties(classRef.value, modifiers), propertyName);
        if(command != null) {
          return command;
        }
      }
    }

    return null;
  }

  /**
   * Converts the camel-case name to constant style and accepts a final field named with or without
   * the _COMMAND suffix whose declared type is assignable to ICommand. field.get(null) reads it as
   * a static field. For example, "SelectAll" becomes SELECT_ALL, which matches a field named
   * SELECT_ALL_COMMAND or SELECT_ALL. An IllegalAccessException is printed and the search goes on.
   */
  private static Object findCommandField(Field[] fields, String propertyName) {
    String memberNameUpper = toConstantName(propertyName);
    String commandName;
    String commonName;
    if (memberNameUpper.endsWith("_COMMAND")) {
      commandName = memberNameUpper;
      commonName = memberNameUpper.substring(0, memberNameUpper.length() - "_COMMAND".length());
    } else {
      commandName = memberNameUpper + "_COMMAND";
      commonName = memberNameUpper;
    }

    for (Field field : fields) {
      if ((field.getModifiers() & Modifier.FINAL) == Modifier.FINAL) {
        String fieldName = field.getName();
        try {
          if (commandName.equals(fieldName) || commonName.equals(fieldName)) {
            //check type
            if (ICommand.class.isAssignableFrom(TypeExtensions.getClassFromType(field.getGenericType()))) {
              return field.get(null);
            }
          }
        }
        catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  /**
   * Matches readable properties by exact name with or without the Command suffix, so input "Bar"
   * matches "Bar" or "BarCommand". The value read with a null target is returned only if it is an
   * ICommand. Invocation and access errors are printed and the next property is tried.
   */
  private static Object findCommandProperty(PropertyInfo[] properties, String propertyName) {
    String fromGenericVoid = propertyName;
    String commandName;
    String commonName;
    if (fromGenericVoid.endsWith("Command")) {
      commandName = fromGenericVoid;
      commonName = fromGenericVoid.substring(0, fromGenericVoid.length() - "Command".length());
    } else {
      commandName = fromGenericVoid + "Command";
      commonName = fromGenericVoid;
    }

    for (PropertyInfo property : properties) {
      if (property.isReadable()) {
        String testName = property.getName();
        try {
          if (commandName.equals(testName) || commonName.equals(testName)) {
            //check type
            Object value = property.getValue(null);
            if (value instanceof ICommand) {
              return value;
            }
          }
        }
        catch (InvocationTargetException e) {
          e.printStackTrace();
        }
        catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  private static HashMap<String, Class> ourTypeCache;

  /**
   * Starts a new piece at each upper-case letter that comes after the first lower-case letter,
   * upper-cases every piece and joins them with underscores. "SelectAll" gives "SELECT_ALL".
   * "HTMLView" gives "HTMLVIEW", because its first lower-case letter is at index 5 and no
   * upper-case letter follows it. Names without any lower-case letter, such as "COPY", are
   * returned unchanged.
   */
  private static String toConstantName(String propertyName) {
    if (propertyName == null) {
      return null;
    }
    int sourceIndex = indexOfFirstLowerCase(propertyName);
    if (sourceIndex > -1) {
      StringBuilder sb = new StringBuilder();
      int nextIndex;
      int startIndex = 0;
      String prefix = "";
      int max2 = propertyName.length();

      for (sourceIndex = sourceIndex + 1; sourceIndex < max2; sourceIndex++) {
        if (Character.isUpperCase(propertyName.charAt(sourceIndex))) {
          nextIndex = sourceIndex;
          sb.append(prefix).append(propertyName.substring(startIndex, nextIndex).toUpperCase());
          startIndex = nextIndex;
          prefix = "_";
        }
      }

      if (startIndex < max2) {
        sb.append(prefix).append(propertyName.substring(startIndex, max2).toUpperCase());
      }

      return sb.toString();
    } else {
      return propertyName;
    }
  }

  /**
   * Returns -1 when there is no lower-case letter, which includes the empty string.
   */
  private static int indexOfFirstLowerCase(String value) {
    int i = 0;

    for (int max = value.length(); i < max; i++) {
      if (Character.isLowerCase(value.charAt(i))) {
        return i;
      }
    }

    return -1;
  }

}
