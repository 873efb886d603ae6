/*
 * Converts JavaFX Color values to and from strings for the ValueSerializer framework. Parsing
 * lowercases the input and looks it up in a table of named colors. The result is accepted only if
 * it is '#' plus eight (AARRGGBB) or six (RRGGBB) hex digits, and anything else falls back to
 * black. Formatting always builds an uppercase #AARRGGBB string first and, for fully opaque
 * colors, swaps it for a Pascal-case name when one maps to that exact hex. The three static maps
 * are filled once in the static initializer and afterwards only read, so every conversion shares
 * them.
 */
package com.syvoto.yfiles.system;

import com.syvoto.util.LocaleHelper;
import com.syvoto.util.MapExtensions;
import com.syvoto.util.NumberExtensions;
import com.syvoto.util.NumberStyles;
import com.syvoto.util.ObjectReference;
import com.syvoto.util.Regex;
import com.syvoto.util.StringExtensions;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.paint.Color;

/**
 * Holds no instance state; all lookup data lives in the static maps, so one instance can serve any
 * number of conversions.
 */
public final class ColorValueSerializer extends ValueSerializer
{

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context)
  {
    // Accepts every string, including ones convertFromString cannot parse; those yield Color.BLACK
    // rather than an error.
    return true;
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context)
  {
    // Only JavaFX Color instances qualify; convertToString casts unconditionally, so a non-Color
    // value passed there throws ClassCastException.
    return (value instanceof Color);
  }
  
  /**
   * Maps Pascal-case name to #AARRGGBB; within this class it only serves as the source for
   * building pascalNamesByHex in the static block.
   */
  private static final HashMap<String, String> colorsByPascalName;
  /**
   * Reverse map used by convertToString. Where two names share a hex value (Aqua and Cyan both
   * #FF00FFFF, Fuchsia and Magenta both #FFFF00FF), the entry iterated last wins, and HashMap
   * iteration order is unspecified, so which of the two names gets written is not fixed by this
   * code.
   */
  private static final HashMap<String, String> pascalNamesByHex;
  /**
   * Maps lowercase name to #AARRGGBB for parsing; keys must stay lowercase because
   * convertFromString lowercases the input before lookup, so a mixed-case key would never match.
   */
  private static final HashMap<String, String> colorsByLowerName = new HashMap<String, String>();

  static {
    // Every value is '#' plus eight uppercase hex digits with alpha first, so each one passes the
    // eight-digit branch of convertFromString.
    colorsByLowerName.put("aliceblue", "#FFF0F8FF");
    colorsByLowerName.put("antiquewhite", "#FFFAEBD7");
    colorsByLowerName.put("aqua", "#FF00FFFF");
    colorsByLowerName.put("aquamarine", "#FF7FFFD4");
    colorsByLowerName.put("azure", "#FFF0FFFF");
    colorsByLowerName.put("beige", "#FFF5F5DC");
    colorsByLowerName.put("bisque", "#FFFFE4C4");
    colorsByLowerName.put("black", "#FF000000");
    colorsByLowerName.put("blanchedalmond", "#FFFFEBCD");
    colorsByLowerName.put("blue", "#FF0000FF");
    colorsByLowerName.put("blueviolet", "#FF8A2BE2");
    colorsByLowerName.put("brown", "#FFA52A2A");
    colorsByLowerName.put("burlywood", "#FFDEB887");
    colorsByLowerName.put("cadetblue", "#FF5F9EA0");
    colorsByLowerName.put("chartreuse", "#FF7FFF00");
    colorsByLowerName.put("chocolate", "#FFD2691E");
    colorsByLowerName.put("coral", "#FFFF7F50");
    colorsByLowerName.put("cornflowerblue", "#FF6495ED");
    colorsByLowerName.put("cornsilk", "#FFFFF8DC");
    colorsByLowerName.put("crimson", "#FFDC143C");
    colorsByLowerName.put("cyan", "#FF00FFFF");
    colorsByLowerName.put("darkblue", "#FF00008B");
    colorsByLowerName.put("darkcyan", "#FF008B8B");
    colorsByLowerName.put("darkgoldenrod", "#FFB8860B");
    colorsByLowerName.put("darkgray", "#FFA9A9A9");
    colorsByLowerName.put("darkgreen", "#FF006400");
    colorsByLowerName.put("darkkhaki", "#FFBDB76B");
    colorsByLowerName.put("darkmagenta", "#FF8B008B");
    colorsByLowerName.put("darkolivegreen", "#FF556B2F");
    colorsByLowerName.put("darkorange", "#FFFF8C00");
    colorsByLowerName.put("darkorchid", "#FF9932CC");
    colorsByLowerName.put("darkred", "#FF8B0000");
    colorsByLowerName.put("darksalmon", "#FFE9967A");
    colorsByLowerName.put("darkseagreen", "#FF8FBC8F");
    colorsByLowerName.put("darkslateblue", "#FF483D8B");
    colorsByLowerName.put("darkslategray", "#FF2F4F4F");
    colorsByLowerName.put("darkturquoise", "#FF00CED1");
    colorsByLowerName.put("darkviolet", "#FF9400D3");
    colorsByLowerName.put("deeppink", "#FFFF1493");
    colorsByLowerName.put("deepskyblue", "#FF00BFFF");
    colorsByLowerName.put("dimgray", "#FF696969");
    colorsByLowerName.put("dodgerblue", "#FF1E90FF");
    colorsByLowerName.put("firebrick", "#FFB22222");
    colorsByLowerName.put("floralwhite", "#FFFFFAF0");
    colorsByLowerName.put("forestgreen", "#FF228B22");
    colorsByLowerName.put("fuchsia", "#FFFF00FF");
    colorsByLowerName.put("gainsboro", "#FFDCDCDC");
    colorsByLowerName.put("ghostwhite", "#FFF8F8FF");
    colorsByLowerName.put("gold", "#FFFFD700");
    colorsByLowerName.put("goldenrod", "#FFDAA520");
    colorsByLowerName.put("gray", "#FF808080");
    colorsByLowerName.put("green", "#FF008000");
    colorsByLowerName.put("greenyellow", "#FFADFF2F");
    colorsByLowerName.put("honeydew", "#FFF0FFF0");
    colorsByLowerName.put("hotpink", "#FFFF69B4");
    colorsByLowerName.put("indianred", "#FFCD5C5C");
    colorsByLowerName.put("indigo", "#FF4B0082");
    colorsByLowerName.put("ivory", "#FFFFFFF0");
    colorsByLowerName.put("khaki", "#FFF0E68C");
    colorsByLowerName.put("lavender", "#FFE6E6FA");
    colorsByLowerName.put("lavenderblush", "#FFFFF0F5");
    colorsByLowerName.put("lawngreen", "#FF7CFC00");
    colorsByLowerName.put("lemonchiffon", "#FFFFFACD");
    colorsByLowerName.put("lightblue", "#FFADD8E6");
    colorsByLowerName.put("lightcoral", "#FFF08080");
    colorsByLowerName.put("lightcyan", "#FFE0FFFF");
    colorsByLowerName.put("lightgoldenrodyellow", "#FFFAFAD2");
    colorsByLowerName.put("lightgray", "#FFD3D3D3");
    colorsByLowerName.put("lightgreen", "#FF90EE90");
    colorsByLowerName.put("lightpink", "#FFFFB6C1");
    colorsByLowerName.put("lightsalmon", "#FFFFA07A");
    colorsByLowerName.put("lightseagreen", "#FF20B2AA");
    colorsByLowerName.put("lightskyblue", "#FF87CEFA");
    colorsByLowerName.put("lightslategray", "#FF778899");
    colorsByLowerName.put("lightsteelblue", "#FFB0C4DE");
    colorsByLowerName.put("lightyellow", "#FFFFFFE0");
    colorsByLowerName.put("lime", "#FF00FF00");
    colorsByLowerName.put("limegreen", "#FF32CD32");
    colorsByLowerName.put("linen", "#FFFAF0E6");
    colorsByLowerName.put("magenta", "#FFFF00FF");
    colorsByLowerName.put("maroon", "#FF800000");
    colorsByLowerName.put("mediumaquamarine", "#FF66CDAA");
    colorsByLowerName.put("mediumblue", "#FF0000CD");
    colorsByLowerName.put("mediumorchid", "#FFBA55D3");
    colorsByLowerName.put("mediumpurple", "#FF9370DB");
    colorsByLowerName.put("mediumseagreen", "#FF3CB371");
    colorsByLowerName.put("mediumslateblue", "#FF7B68EE");
    colorsByLowerName.put("mediumspringgreen", "#FF00FA9A");
    colorsByLowerName.put("mediumturquoise", "#FF48D1CC");
    colorsByLowerName.put("mediumvioletred", "#FFC71585");
    colorsByLowerName.put("midnightblue", "#FF191970");
    colorsByLowerName.put("mintcream", "#FFF5FFFA");
    colorsByLowerName.put("mistyrose", "#FFFFE4E1");
    colorsByLowerName.put("moccasin", "#FFFFE4B5");
    colorsByLowerName.put("navajowhite", "#FFFFDEAD");
    colorsByLowerName.put("navy", "#FF000080");
    colorsByLowerName.put("oldlace", "#FFFDF5E6");
    colorsByLowerName.put("olive", "#FF808000");
    colorsByLowerName.put("olivedrab", "#FF6B8E23");
    colorsByLowerName.put("orange", "#FFFFA500");
    colorsByLowerName.put("orangered", "#FFFF4500");
    colorsByLowerName.put("orchid", "#FFDA70D6");
    colorsByLowerName.put("palegoldenrod", "#FFEEE8AA");
    colorsByLowerName.put("palegreen", "#FF98FB98");
    colorsByLowerName.put("paleturquoise", "#FFAFEEEE");
    colorsByLowerName.put("palevioletred", "#FFDB7093");
    colorsByLowerName.put("papayawhip", "#FFFFEFD5");
    colorsByLowerName.put("peachpuff", "#FFFFDAB9");
    colorsByLowerName.put("peru", "#FFCD853F");
    colorsByLowerName.put("pink", "#FFFFC0CB");
    colorsByLowerName.put("plum", "#FFDDA0DD");
    colorsByLowerName.put("powderblue", "#FFB0E0E6");
    colorsByLowerName.put("purple", "#FF800080");
    colorsByLowerName.put("red", "#FFFF0000");
    colorsByLowerName.put("rosybrown", "#FFBC8F8F");
    colorsByLowerName.put("royalblue", "#FF4169E1");
    colorsByLowerName.put("saddlebrown", "#FF8B4513");
    colorsByLowerName.put("salmon", "#FFFA8072");
    colorsByLowerName.put("sandybrown", "#FFF4A460");
    colorsByLowerName.put("seagreen", "#FF2E8B57");
    colorsByLowerName.put("seashell", "#FFFFF5EE");
    colorsByLowerName.put("sienna", "#FFA0522D");
    colorsByLowerName.put("silver", "#FFC0C0C0");
    colorsByLowerName.put("skyblue", "#FF87CEEB");
    colorsByLowerName.put("slateblue", "#FF6A5ACD");
    colorsByLowerName.put("slategray", "#FF708090");
    colorsByLowerName.put("snow", "#FFFFFAFA");
    colorsByLowerName.put("springgreen", "#FF00FF7F");
    colorsByLowerName.put("steelblue", "#FF4682B4");
    colorsByLowerName.put("tan", "#FFD2B48C");
    colorsByLowerName.put("teal", "#FF008080");
    colorsByLowerName.put("thistle", "#FFD8BFD8");
    colorsByLowerName.put("tomato", "#FFFF6347");
    // The only entry whose alpha is 00; parsing 'transparent' yields opacity 0 with all three
    // color channels at 255.
    colorsByLowerName.put("transparent", "#00FFFFFF");
    colorsByLowerName.put("turquoise", "#FF40E0D0");
    colorsByLowerName.put("violet", "#FFEE82EE");
    colorsByLowerName.put("wheat", "#FFF5DEB3");
    colorsByLowerName.put("white", "#FFFFFFFF");
    colorsByLowerName.put("whitesmoke", "#FFF5F5F5");
    colorsByLowerName.put("yellow", "#FFFFFF00");
    colorsByLowerName.put("yellowgreen", "#FF9ACD32");
    // The Pascal table mirrors the lowercase table entry for entry with the same hex values, so
    // adding a color means adding it to both, or parsing and formatting will disagree.
    colorsByPascalName = new HashMap<String, String>();
    pascalNamesByHex = new HashMap<String, String>();
    colorsByPascalName.put("AliceBlue", "#FFF0F8FF");
    colorsByPascalName.put("AntiqueWhite", "#FFFAEBD7");
    colorsByPascalName.put("Aqua", "#FF00FFFF");
    colorsByPascalName.put("Aquamarine", "#FF7FFFD4");
    colorsByPascalName.put("Azure", "#FFF0FFFF");
    colorsByPascalName.put("Beige", "#FFF5F5DC");
    colorsByPascalName.put("Bisque", "#FFFFE4C4");
    colorsByPascalName.put("Black", "#FF000000");
    colorsByPascalName.put("BlanchedAlmond", "#FFFFEBCD");
    colorsByPascalName.put("Blue", "#FF0000FF");
    colorsByPascalName.put("BlueViolet", "#FF8A2BE2");
    colorsByPascalName.put("Brown", "#FFA52A2A");
    colorsByPascalName.put("BurlyWood", "#FFDEB887");
    colorsByPascalName.put("CadetBlue", "#FF5F9EA0");
    colorsByPascalName.put("Chartreuse", "#FF7FFF00");
    colorsByPascalName.put("Chocolate", "#FFD2691E");
    colorsByPascalName.put("Coral", "#FFFF7F50");
    colorsByPascalName.put("CornflowerBlue", "#FF6495ED");
    colorsByPascalName.put("Cornsilk", "#FFFFF8DC");
    colorsByPascalName.put("Crimson", "#FFDC143C");
    colorsByPascalName.put("Cyan", "#FF00FFFF");
    colorsByPascalName.put("DarkBlue", "#FF00008B");
    colorsByPascalName.put("DarkCyan", "#FF008B8B");
    colorsByPascalName.put("DarkGoldenrod", "#FFB8860B");
    colorsByPascalName.put("DarkGray", "#FFA9A9A9");
    colorsByPascalName.put("DarkGreen", "#FF006400");
    colorsByPascalName.put("DarkKhaki", "#FFBDB76B");
    colorsByPascalName.put("DarkMagenta", "#FF8B008B");
    colorsByPascalName.put("DarkOliveGreen", "#FF556B2F");
    colorsByPascalName.put("DarkOrange", "#FFFF8C00");
    colorsByPascalName.put("DarkOrchid", "#FF9932CC");
    colorsByPascalName.put("DarkRed", "#FF8B0000");
    colorsByPascalName.put("DarkSalmon", "#FFE9967A");
    colorsByPascalName.put("DarkSeaGreen", "#FF8FBC8F");
    colorsByPascalName.put("DarkSlateBlue", "#FF483D8B");
    colorsByPascalName.put("DarkSlateGray", "#FF2F4F4F");
    colorsByPascalName.put("DarkTurquoise", "#FF00CED1");
    colorsByPascalName.put("DarkViolet", "#FF9400D3");
    colorsByPascalName.put("DeepPink", "#FFFF1493");
    colorsByPascalName.put("DeepSkyBlue", "#FF00BFFF");
    colorsByPascalName.put("DimGray", "#FF696969");
    colorsByPascalName.put("DodgerBlue", "#FF1E90FF");
    colorsByPascalName.put("Firebrick", "#FFB22222");
    colorsByPascalName.put("FloralWhite", "#FFFFFAF0");
    colorsByPascalName.put("ForestGreen", "#FF228B22");
    colorsByPascalName.put("Fuchsia", "#FFFF00FF");
    colorsByPascalName.put("Gainsboro", "#FFDCDCDC");
    colorsByPascalName.put("GhostWhite", "#FFF8F8FF");
    colorsByPascalName.put("Gold", "#FFFFD700");
    colorsByPascalName.put("Goldenrod", "#FFDAA520");
    colorsByPascalName.put("Gray", "#FF808080");
    colorsByPascalName.put("Green", "#FF008000");
    colorsByPascalName.put("GreenYellow", "#FFADFF2F");
    colorsByPascalName.put("Honeydew", "#FFF0FFF0");
    colorsByPascalName.put("HotPink", "#FFFF69B4");
    colorsByPascalName.put("IndianRed", "#FFCD5C5C");
    colorsByPascalName.put("Indigo", "#FF4B0082");
    colorsByPascalName.put("Ivory", "#FFFFFFF0");
    colorsByPascalName.put("Khaki", "#FFF0E68C");
    colorsByPascalName.put("Lavender", "#FFE6E6FA");
    colorsByPascalName.put("LavenderBlush", "#FFFFF0F5");
    colorsByPascalName.put("LawnGreen", "#FF7CFC00");
    colorsByPascalName.put("LemonChiffon", "#FFFFFACD");
    colorsByPascalName.put("LightBlue", "#FFADD8E6");
    colorsByPascalName.put("LightCoral", "#FFF08080");
    colorsByPascalName.put("LightCyan", "#FFE0FFFF");
    colorsByPascalName.put("LightGoldenrodYellow", "#FFFAFAD2");
    colorsByPascalName.put("LightGray", "#FFD3D3D3");
    colorsByPascalName.put("LightGreen", "#FF90EE90");
    colorsByPascalName.put("LightPink", "#FFFFB6C1");
    colorsByPascalName.put("LightSalmon", "#FFFFA07A");
    colorsByPascalName.put("LightSeaGreen", "#FF20B2AA");
    colorsByPascalName.put("LightSkyBlue", "#FF87CEFA");
    colorsByPascalName.put("LightSlateGray", "#FF778899");
    colorsByPascalName.put("LightSteelBlue", "#FFB0C4DE");
    colorsByPascalName.put("LightYellow", "#FFFFFFE0");
    colorsByPascalName.put("Lime", "#FF00FF00");
    colorsByPascalName.put("LimeGreen", "#FF32CD32");
    colorsByPascalName.put("Linen", "#FFFAF0E6");
    colorsByPascalName.put("Magenta", "#FFFF00FF");
    colorsByPascalName.put("Maroon", "#FF800000");
    colorsByPascalName.put("MediumAquamarine", "#FF66CDAA");
    colorsByPascalName.put("MediumBlue", "#FF0000CD");
    colorsByPascalName.put("MediumOrchid", "#FFBA55D3");
    colorsByPascalName.put("MediumPurple", "#FF9370DB");
    colorsByPascalName.put("MediumSeaGreen", "#FF3CB371");
    colorsByPascalName.put("MediumSlateBlue", "#FF7B68EE");
    colorsByPascalName.put("MediumSpringGreen", "#FF00FA9A");
    colorsByPascalName.put("MediumTurquoise", "#FF48D1CC");
    colorsByPascalName.put("MediumVioletRed", "#FFC71585");
    colorsByPascalName.put("MidnightBlue", "#FF191970");
    colorsByPascalName.put("MintCream", "#FFF5FFFA");
    colorsByPascalName.put("MistyRose", "#FFFFE4E1");
    colorsByPascalName.put("Moccasin", "#FFFFE4B5");
    colorsByPascalName.put("NavajoWhite", "#FFFFDEAD");
    colorsByPascalName.put("Navy", "#FF000080");
    colorsByPascalName.put("OldLace", "#FFFDF5E6");
    colorsByPascalName.put("Olive", "#FF808000");
    colorsByPascalName.put("OliveDrab", "#FF6B8E23");
    colorsByPascalName.put("Orange", "#FFFFA500");
    colorsByPascalName.put("OrangeRed", "#FFFF4500");
    colorsByPascalName.put("Orchid", "#FFDA70D6");
    colorsByPascalName.put("PaleGoldenrod", "#FFEEE8AA");
    colorsByPascalName.put("PaleGreen", "#FF98FB98");
    colorsByPascalName.put("PaleTurquoise", "#FFAFEEEE");
    colorsByPascalName.put("PaleVioletRed", "#FFDB7093");
    colorsByPascalName.put("PapayaWhip", "#FFFFEFD5");
    colorsByPascalName.put("PeachPuff", "#FFFFDAB9");
    colorsByPascalName.put("Peru", "#FFCD853F");
    colorsByPascalName.put("Pink", "#FFFFC0CB");
    colorsByPascalName.put("Plum", "#FFDDA0DD");
    colorsByPascalName.put("PowderBlue", "#FFB0E0E6");
    colorsByPascalName.put("Purple", "#FF800080");
    colorsByPascalName.put("Red", "#FFFF0000");
    colorsByPascalName.put("RosyBrown", "#FFBC8F8F");
    colorsByPascalName.put("RoyalBlue", "#FF4169E1");
    colorsByPascalName.put("SaddleBrown", "#FF8B4513");
    colorsByPascalName.put("Salmon", "#FFFA8072");
    colorsByPascalName.put("SandyBrown", "#FFF4A460");
    colorsByPascalName.put("SeaGreen", "#FF2E8B57");
    colorsByPascalName.put("SeaShell", "#FFFFF5EE");
    colorsByPascalName.put("Sienna", "#FFA0522D");
    colorsByPascalName.put("Silver", "#FFC0C0C0");
    colorsByPascalName.put("SkyBlue", "#FF87CEEB");
    colorsByPascalName.put("SlateBlue", "#FF6A5ACD");
    colorsByPascalName.put("SlateGray", "#FF708090");
    colorsByPascalName.put("Snow", "#FFFFFAFA");
    colorsByPascalName.put("SpringGreen", "#FF00FF7F");
    colorsByPascalName.put("SteelBlue", "#FF4682B4");
    colorsByPascalName.put("Tan", "#FFD2B48C");
    colorsByPascalName.put("Teal", "#FF008080");
    colorsByPascalName.put("Thistle", "#FFD8BFD8");
    colorsByPascalName.put("Tomato", "#FFFF6347");
    colorsByPascalName.put("Transparent", "#00FFFFFF");
    colorsByPascalName.put("Turquoise", "#FF40E0D0");
    colorsByPascalName.put("Violet", "#FFEE82EE");
    colorsByPascalName.put("Wheat", "#FFF5DEB3");
    colorsByPascalName.put("White", "#FFFFFFFF");
    colorsByPascalName.put("WhiteSmoke", "#FFF5F5F5");
    colorsByPascalName.put("Yellow", "#FFFFFF00");
    colorsByPascalName.put("YellowGreen", "#FF9ACD32");
    // Runs after all Pascal entries are in place, so the reverse map sees the complete set;
    // duplicate hex values overwrite earlier names as noted on the field.
    for (Map.Entry<String, String> item : colorsByPascalName.entrySet()) {
      pascalNamesByHex.put(item.getValue(), item.getKey());
    }
  }

  /**
   * Resolves a color name first, then parses hex. Example: 'Red' lowercases to 'red', maps to
   * '#FFFF0000', matches the eight-digit pattern and yields rgb(255, 0, 0) with opacity 255/255 =
   * 1.0. A null value throws NullPointerException at toLowerCase. Text that is neither a known
   * name nor a valid hex string, such as '#FFF' or 'rgb(1,2,3)', returns Color.BLACK.
   */
  @Override
  public Object convertFromString(String value, IValueSerializerContext context)
  {
    String hexValue;
    // Out parameter that tryGetValue fills when the key exists.
    ObjectReference<String> result = new ObjectReference<String>();
    // Uses the invariant locale so case folding does not depend on the default locale; under a
    // Turkish locale, for instance, lowercasing 'I' does not give 'i', and 'Indigo' would miss its
    // key.
    String lowerCaseValue = value.toLowerCase(LocaleHelper.getInvariantLocale());
    if (MapExtensions.tryGetValue(colorsByLowerName, lowerCaseValue, result)) {
      hexValue= result.value;
    }
    else {
      // Unknown names fall through unchanged, so hex input keeps its original case; the patterns
      // below accept both upper and lower case digits.
      hexValue = value;
    }
    // #AARRGGBB
    if (Regex.matches(hexValue, "^#([0-9A-Fa-f]{2}){4}$").size() == 1) {
      // Alpha comes first and is scaled to 0..1 for Color.rgb, while the color pairs stay 0..255
      // integers; for '#80FF0000' the pair '80' gives 128/255 ≈ 0.502, and the channels are 255,
      // 0, 0.
      double alpha = NumberExtensions.parse(hexValue.substring(1, 3), NumberStyles.HEX_NUMBER) / 255.0;
      // Substrings [3,5), [5,7) and [7,9) are red, green and blue, since substring end indices are
      // exclusive.
      return Color.rgb(NumberExtensions.parse(hexValue.substring(3, 5), NumberStyles.HEX_NUMBER), NumberExtensions.parse(hexValue.substring(5, 7), NumberStyles.HEX_NUMBER), NumberExtensions.parse(hexValue.substring(7, 9), NumberStyles.HEX_NUMBER), alpha);
    }
    // #RRGGBB
    if (Regex.matches(hexValue, "^#([0-9A-Fa-f]{2}){3}$").size() == 1) {
      // The six-digit form has no alpha pair, so channels start at index 1 and opacity is fixed at
      // 1.0; '#FF8000' gives red 255, green 128, blue 0.
      return Color.rgb(NumberExtensions.parse(hexValue.substring(1, 3), NumberStyles.HEX_NUMBER), NumberExtensions.parse(hexValue.substring(3, 5), NumberStyles.HEX_NUMBER), NumberExtensions.parse(hexValue.substring(5, 7), NumberStyles.HEX_NUMBER), 1.0d);
    }
    // Fallback for unparseable input; no exception is thrown here.
    return Color.BLACK;
  }

  /**
   * Casts without checking, so a non-Color argument throws ClassCastException before any
   * formatting.
   */
  @Override
  public String convertToString(Object value, IValueSerializerContext context)
  {
    Color color = (Color)value;
    String hexString = toHexString(color);
    // Only opaque colors get a name. A color with any transparency, Color.TRANSPARENT included,
    // keeps its hex form so its alpha survives, which also means the name 'Transparent' is never
    // produced here.
    if (color.equals(Color.TRANSPARENT) || color.getOpacity() != 1) {
      return hexString;
    }
    ObjectReference<String> result = new ObjectReference<String>();
    // The lookup uses the exact uppercase hex, so it hits only when the floored channels reproduce
    // a table entry; Color.RED gives '#FFFF0000' and is written as a name from the table.
    if (MapExtensions.tryGetValue(pascalNamesByHex, hexString, result)) {
      return result.value;
    }
    // Opaque colors without a named match, such as '#FF123456', are written as hex.
    return hexString;
  }

  /**
   * Takes the serializer's argument shape; the context is ignored, and a non-Color value throws
   * ClassCastException at the cast.
   */
  final String toHexString(Object value, IValueSerializerContext context)
  {
    return toHexString((Color)value);
  }

  private final String toHexString(Color color)
  {
    // Each channel is a double in 0..1, scaled to 0..255 and floored rather than rounded: opacity
    // 1.0 gives 255 (FF) and 0.5 gives 127.5, floored to 127 (7F).
    int alpha = (int) Math.floor(color.getOpacity() * 255);
    int red = (int) Math.floor(color.getRed() * 255);
    int green = (int) Math.floor(color.getGreen() * 255);
    int blue = (int) Math.floor(color.getBlue() * 255);

    // %02X pads each channel to two uppercase hex digits, giving the #AARRGGBB layout that
    // convertFromString parses and that pascalNamesByHex uses as keys.
    return
        StringExtensions.format("#{0}{1}{2}{3}", String.format("%02X", alpha), String.format("%02X", red), String.format("%02X", green), String.format("%02X", blue));
  }
}
