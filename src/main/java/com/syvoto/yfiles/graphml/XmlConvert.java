package com.syvoto.yfiles.graphml;

/**
 * Converts the values of XML attributes and text, as XML Schema writes them, to Java values.
 */
public final class XmlConvert {
  private XmlConvert() {
  }

  /**
   * Reads an <code>xs:double</code>: a decimal number, <code>INF</code>, <code>-INF</code> or
   * <code>NaN</code>, with surrounding white space allowed.
   * @param s the text
   * @return the number
   * @throws NumberFormatException if the text is no double
   */
  public static double toDouble(String s) {
    String value = s.trim();
    switch (value) {
      case "INF":
        return Double.POSITIVE_INFINITY;
      case "-INF":
        return Double.NEGATIVE_INFINITY;
      case "NaN":
        return Double.NaN;
      default:
        if (value.isEmpty() || value.endsWith("d") || value.endsWith("D") || value.endsWith("f") || value.endsWith("F")
            || value.contains("Infinity") || value.startsWith("0x") || value.startsWith("0X")) {
          throw new NumberFormatException("Not a valid double: " + s);
        }
        return Double.parseDouble(value);
    }
  }

  /**
   * Reads an <code>xs:boolean</code>: <code>true</code>, <code>false</code>, <code>1</code> or
   * <code>0</code>, with surrounding white space allowed.
   * @param s the text
   * @return the value
   * @throws IllegalArgumentException if the text is no boolean
   */
  public static boolean toBoolean(String s) {
    String value = s.trim();
    if ("true".equals(value) || "1".equals(value)) {
      return true;
    }
    if ("false".equals(value) || "0".equals(value)) {
      return false;
    }
    throw new IllegalArgumentException("Not a valid boolean: " + s);
  }
}
