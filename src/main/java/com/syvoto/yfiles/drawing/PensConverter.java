/*
 * Converts between the names of the predefined pens in Pens and the pens themselves, in both
 * directions, using two static lookup tables. The static initializer fills penByName and nameByPen
 * with the same list of names and getters when the class is first loaded, and both tables are only
 * read after that. convertFrom looks a string up in penByName, and convertTo looks a pen up in
 * nameByPen. Neither method uses the context or locale it is given, and both return null instead
 * of throwing when the value has no entry.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Internal;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.util.typesystem.TypeConverter;
import com.syvoto.yfiles.system.Pen;

import java.util.HashMap;
import java.util.Locale;

@Deprecated
@Internal
public class PensConverter extends TypeConverter
{
  /**
   * Keys are the exact, case-sensitive names used by convertFrom, so "Red" finds a pen and "red"
   * or " Red" finds nothing. The map is static, so every converter instance shares one table.
   */
  private static HashMap<String, Pen> penByName = new HashMap<String, Pen>();
  /**
   * Reverse table used by convertTo. Lookups rely on Pen's equals and hashCode, so a pen finds a
   * name only if it equals one of the pens stored here. A pen built separately with the same look
   * finds a name only when Pen's equality says so. If two getters below ever return equal pens,
   * the later put replaces the earlier name, and convertTo returns the name registered last in the
   * list.
   */
  private static HashMap<Pen, String> nameByPen = new HashMap<Pen, String>();

  /**
   * Runs once, when the class is first initialized and before any converter method can read the
   * tables. Each name is entered twice, once per direction, and the two lists must be kept in
   * step. A name added only to penByName can be read but not written back by convertTo, and a name
   * added only to nameByPen can be written but not read back.
   */
  static
  {
      penByName.put("AliceBlue", Pens.getAliceBlue());
      penByName.put("AntiqueWhite", Pens.getAntiqueWhite());
      penByName.put("Aqua", Pens.getAqua());
      penByName.put("Aquamarine", Pens.getAquamarine());
      penByName.put("Azure", Pens.getAzure());
      penByName.put("Beige", Pens.getBeige());
      penByName.put("Bisque", Pens.getBisque());
      penByName.put("Black", Pens.getBlack());
      penByName.put("BlanchedAlmond", Pens.getBlanchedAlmond());
      penByName.put("Blue", Pens.getBlue());
      penByName.put("BlueViolet", Pens.getBlueViolet());
      penByName.put("Brown", Pens.getBrown());
      penByName.put("BurlyWood", Pens.getBurlyWood());
      penByName.put("CadetBlue", Pens.getCadetBlue());
      penByName.put("Chartreuse", Pens.getChartreuse());
      penByName.put("Chocolate", Pens.getChocolate());
      penByName.put("Coral", Pens.getCoral());
      penByName.put("CornflowerBlue", Pens.getCornflowerBlue());
      penByName.put("Cornsilk", Pens.getCornsilk());
      penByName.put("Crimson", Pens.getCrimson());
      penByName.put("Cyan", Pens.getCyan());
      penByName.put("DarkBlue", Pens.getDarkBlue());
      penByName.put("DarkCyan", Pens.getDarkCyan());
      penByName.put("DarkGoldenrod", Pens.getDarkGoldenrod());
      penByName.put("DarkGray", Pens.getDarkGray());
      penByName.put("DarkGreen", Pens.getDarkGreen());
      penByName.put("DarkKhaki", Pens.getDarkKhaki());
      penByName.put("DarkMagenta", Pens.getDarkMagenta());
      penByName.put("DarkOliveGreen", Pens.getDarkOliveGreen());
      penByName.put("DarkOrange", Pens.getDarkOrange());
      penByName.put("DarkOrchid", Pens.getDarkOrchid());
      penByName.put("DarkRed", Pens.getDarkRed());
      penByName.put("DarkSalmon", Pens.getDarkSalmon());
      penByName.put("DarkSeaGreen", Pens.getDarkSeaGreen());
      penByName.put("DarkSlateBlue", Pens.getDarkSlateBlue());
      penByName.put("DarkSlateGray", Pens.getDarkSlateGray());
      penByName.put("DarkTurquoise", Pens.getDarkTurquoise());
      penByName.put("DarkViolet", Pens.getDarkViolet());
      penByName.put("DeepPink", Pens.getDeepPink());
      penByName.put("DeepSkyBlue", Pens.getDeepSkyBlue());
      penByName.put("DimGray", Pens.getDimGray());
      penByName.put("DodgerBlue", Pens.getDodgerBlue());
      penByName.put("Firebrick", Pens.getFirebrick());
      penByName.put("FloralWhite", Pens.getFloralWhite());
      penByName.put("ForestGreen", Pens.getForestGreen());
      penByName.put("Fuchsia", Pens.getFuchsia());
      penByName.put("Gainsboro", Pens.getGainsboro());
      penByName.put("GhostWhite", Pens.getGhostWhite());
      penByName.put("Gold", Pens.getGold());
      penByName.put("Goldenrod", Pens.getGoldenrod());
      penByName.put("Gray", Pens.getGray());
      penByName.put("Green", Pens.getGreen());
      penByName.put("GreenYellow", Pens.getGreenYellow());
      penByName.put("Honeydew", Pens.getHoneydew());
      penByName.put("HotPink", Pens.getHotPink());
      penByName.put("IndianRed", Pens.getIndianRed());
      penByName.put("Indigo", Pens.getIndigo());
      penByName.put("Ivory", Pens.getIvory());
      penByName.put("Khaki", Pens.getKhaki());
      penByName.put("Lavender", Pens.getLavender());
      penByName.put("LavenderBlush", Pens.getLavenderBlush());
      penByName.put("LawnGreen", Pens.getLawnGreen());
      penByName.put("LemonChiffon", Pens.getLemonChiffon());
      penByName.put("LightBlue", Pens.getLightBlue());
      penByName.put("LightCoral", Pens.getLightCoral());
      penByName.put("LightCyan", Pens.getLightCyan());
      penByName.put("LightGoldenrodYellow", Pens.getLightGoldenrodYellow());
      penByName.put("LightGray", Pens.getLightGray());
      penByName.put("LightGreen", Pens.getLightGreen());
      penByName.put("LightPink", Pens.getLightPink());
      penByName.put("LightSalmon", Pens.getLightSalmon());
      penByName.put("LightSeaGreen", Pens.getLightSeaGreen());
      penByName.put("LightSkyBlue", Pens.getLightSkyBlue());
      penByName.put("LightSlateGray", Pens.getLightSlateGray());
      penByName.put("LightSteelBlue", Pens.getLightSteelBlue());
      penByName.put("LightYellow", Pens.getLightYellow());
      penByName.put("Lime", Pens.getLime());
      penByName.put("LimeGreen", Pens.getLimeGreen());
      penByName.put("Linen", Pens.getLinen());
      penByName.put("Magenta", Pens.getMagenta());
      penByName.put("Maroon", Pens.getMaroon());
      penByName.put("MediumAquamarine", Pens.getMediumAquamarine());
      penByName.put("MediumBlue", Pens.getMediumBlue());
      penByName.put("MediumOrchid", Pens.getMediumOrchid());
      penByName.put("MediumPurple", Pens.getMediumPurple());
      penByName.put("MediumSeaGreen", Pens.getMediumSeaGreen());
      penByName.put("MediumSlateBlue", Pens.getMediumSlateBlue());
      penByName.put("MediumSpringGreen", Pens.getMediumSpringGreen());
      penByName.put("MediumTurquoise", Pens.getMediumTurquoise());
      penByName.put("MediumVioletRed", Pens.getMediumVioletRed());
      penByName.put("MidnightBlue", Pens.getMidnightBlue());
      penByName.put("MintCream", Pens.getMintCream());
      penByName.put("MistyRose", Pens.getMistyRose());
      penByName.put("Moccasin", Pens.getMoccasin());
      penByName.put("NavajoWhite", Pens.getNavajoWhite());
      penByName.put("Navy", Pens.getNavy());
      penByName.put("OldLace", Pens.getOldLace());
      penByName.put("Olive", Pens.getOlive());
      penByName.put("OliveDrab", Pens.getOliveDrab());
      penByName.put("Orange", Pens.getOrange());
      penByName.put("OrangeRed", Pens.getOrangeRed());
      penByName.put("Orchid", Pens.getOrchid());
      penByName.put("PaleGoldenrod", Pens.getPaleGoldenrod());
      penByName.put("PaleGreen", Pens.getPaleGreen());
      penByName.put("PaleTurquoise", Pens.getPaleTurquoise());
      penByName.put("PaleVioletRed", Pens.getPaleVioletRed());
      penByName.put("PapayaWhip", Pens.getPapayaWhip());
      penByName.put("PeachPuff", Pens.getPeachPuff());
      penByName.put("Peru", Pens.getPeru());
      penByName.put("Pink", Pens.getPink());
      penByName.put("Plum", Pens.getPlum());
      penByName.put("PowderBlue", Pens.getPowderBlue());
      penByName.put("Purple", Pens.getPurple());
      penByName.put("Red", Pens.getRed());
      penByName.put("RosyBrown", Pens.getRosyBrown());
      penByName.put("RoyalBlue", Pens.getRoyalBlue());
      penByName.put("SaddleBrown", Pens.getSaddleBrown());
      penByName.put("Salmon", Pens.getSalmon());
      penByName.put("SandyBrown", Pens.getSandyBrown());
      penByName.put("SeaGreen", Pens.getSeaGreen());
      penByName.put("SeaShell", Pens.getSeaShell());
      penByName.put("Sienna", Pens.getSienna());
      penByName.put("Silver", Pens.getSilver());
      penByName.put("SkyBlue", Pens.getSkyBlue());
      penByName.put("SlateBlue", Pens.getSlateBlue());
      penByName.put("SlateGray", Pens.getSlateGray());
      penByName.put("Snow", Pens.getSnow());
      penByName.put("SpringGreen", Pens.getSpringGreen());
      penByName.put("SteelBlue", Pens.getSteelBlue());
      penByName.put("Tan", Pens.getTan());
      penByName.put("Teal", Pens.getTeal());
      penByName.put("Thistle", Pens.getThistle());
      penByName.put("Tomato", Pens.getTomato());
      // Transparent is listed like every other name, so a transparent pen converts to and from the
      // string "Transparent".
      penByName.put("Transparent", Pens.getTransparent());
      penByName.put("Turquoise", Pens.getTurquoise());
      penByName.put("Violet", Pens.getViolet());
      penByName.put("Wheat", Pens.getWheat());
      penByName.put("White", Pens.getWhite());
      penByName.put("WhiteSmoke", Pens.getWhiteSmoke());
      penByName.put("Yellow", Pens.getYellow());
      // Last forward entry. Any name added above must get a matching nameByPen entry in the second
      // list for the round trip to work.
      penByName.put("YellowGreen", Pens.getYellowGreen());

      // The second pass calls every getter again rather than reusing the pens stored in penByName.
      // Lookups in this table therefore depend on each getter returning a pen equal to the one it
      // returned in the first pass.
      nameByPen.put(Pens.getAliceBlue(), "AliceBlue");
      nameByPen.put(Pens.getAntiqueWhite(), "AntiqueWhite");
      nameByPen.put(Pens.getAqua(), "Aqua");
      nameByPen.put(Pens.getAquamarine(), "Aquamarine");
      nameByPen.put(Pens.getAzure(), "Azure");
      nameByPen.put(Pens.getBeige(), "Beige");
      nameByPen.put(Pens.getBisque(), "Bisque");
      nameByPen.put(Pens.getBlack(), "Black");
      nameByPen.put(Pens.getBlanchedAlmond(), "BlanchedAlmond");
      nameByPen.put(Pens.getBlue(), "Blue");
      nameByPen.put(Pens.getBlueViolet(), "BlueViolet");
      nameByPen.put(Pens.getBrown(), "Brown");
      nameByPen.put(Pens.getBurlyWood(), "BurlyWood");
      nameByPen.put(Pens.getCadetBlue(), "CadetBlue");
      nameByPen.put(Pens.getChartreuse(), "Chartreuse");
      nameByPen.put(Pens.getChocolate(), "Chocolate");
      nameByPen.put(Pens.getCoral(), "Coral");
      nameByPen.put(Pens.getCornflowerBlue(), "CornflowerBlue");
      nameByPen.put(Pens.getCornsilk(), "Cornsilk");
      nameByPen.put(Pens.getCrimson(), "Crimson");
      nameByPen.put(Pens.getCyan(), "Cyan");
      nameByPen.put(Pens.getDarkBlue(), "DarkBlue");
      nameByPen.put(Pens.getDarkCyan(), "DarkCyan");
      nameByPen.put(Pens.getDarkGoldenrod(), "DarkGoldenrod");
      nameByPen.put(Pens.getDarkGray(), "DarkGray");
      nameByPen.put(Pens.getDarkGreen(), "DarkGreen");
      nameByPen.put(Pens.getDarkKhaki(), "DarkKhaki");
      nameByPen.put(Pens.getDarkMagenta(), "DarkMagenta");
      nameByPen.put(Pens.getDarkOliveGreen(), "DarkOliveGreen");
      nameByPen.put(Pens.getDarkOrange(), "DarkOrange");
      nameByPen.put(Pens.getDarkOrchid(), "DarkOrchid");
      nameByPen.put(Pens.getDarkRed(), "DarkRed");
      nameByPen.put(Pens.getDarkSalmon(), "DarkSalmon");
      nameByPen.put(Pens.getDarkSeaGreen(), "DarkSeaGreen");
      nameByPen.put(Pens.getDarkSlateBlue(), "DarkSlateBlue");
      nameByPen.put(Pens.getDarkSlateGray(), "DarkSlateGray");
      nameByPen.put(Pens.getDarkTurquoise(), "DarkTurquoise");
      nameByPen.put(Pens.getDarkViolet(), "DarkViolet");
      nameByPen.put(Pens.getDeepPink(), "DeepPink");
      nameByPen.put(Pens.getDeepSkyBlue(), "DeepSkyBlue");
      nameByPen.put(Pens.getDimGray(), "DimGray");
      nameByPen.put(Pens.getDodgerBlue(), "DodgerBlue");
      nameByPen.put(Pens.getFirebrick(), "Firebrick");
      nameByPen.put(Pens.getFloralWhite(), "FloralWhite");
      nameByPen.put(Pens.getForestGreen(), "ForestGreen");
      nameByPen.put(Pens.getFuchsia(), "Fuchsia");
      nameByPen.put(Pens.getGainsboro(), "Gainsboro");
      nameByPen.put(Pens.getGhostWhite(), "GhostWhite");
      nameByPen.put(Pens.getGold(), "Gold");
      nameByPen.put(Pens.getGoldenrod(), "Goldenrod");
      nameByPen.put(Pens.getGray(), "Gray");
      nameByPen.put(Pens.getGreen(), "Green");
      nameByPen.put(Pens.getGreenYellow(), "GreenYellow");
      nameByPen.put(Pens.getHoneydew(), "Honeydew");
      nameByPen.put(Pens.getHotPink(), "HotPink");
      nameByPen.put(Pens.getIndianRed(), "IndianRed");
      nameByPen.put(Pens.getIndigo(), "Indigo");
      nameByPen.put(Pens.getIvory(), "Ivory");
      nameByPen.put(Pens.getKhaki(), "Khaki");
      nameByPen.put(Pens.getLavender(), "Lavender");
      nameByPen.put(Pens.getLavenderBlush(), "LavenderBlush");
      nameByPen.put(Pens.getLawnGreen(), "LawnGreen");
      nameByPen.put(Pens.getLemonChiffon(), "LemonChiffon");
      nameByPen.put(Pens.getLightBlue(), "LightBlue");
      nameByPen.put(Pens.getLightCoral(), "LightCoral");
      nameByPen.put(Pens.getLightCyan(), "LightCyan");
      nameByPen.put(Pens.getLightGoldenrodYellow(), "LightGoldenrodYellow");
      nameByPen.put(Pens.getLightGray(), "LightGray");
      nameByPen.put(Pens.getLightGreen(), "LightGreen");
      nameByPen.put(Pens.getLightPink(), "LightPink");
      nameByPen.put(Pens.getLightSalmon(), "LightSalmon");
      nameByPen.put(Pens.getLightSeaGreen(), "LightSeaGreen");
      nameByPen.put(Pens.getLightSkyBlue(), "LightSkyBlue");
      nameByPen.put(Pens.getLightSlateGray(), "LightSlateGray");
      nameByPen.put(Pens.getLightSteelBlue(), "LightSteelBlue");
      nameByPen.put(Pens.getLightYellow(), "LightYellow");
      nameByPen.put(Pens.getLime(), "Lime");
      nameByPen.put(Pens.getLimeGreen(), "LimeGreen");
      nameByPen.put(Pens.getLinen(), "Linen");
      nameByPen.put(Pens.getMagenta(), "Magenta");
      nameByPen.put(Pens.getMaroon(), "Maroon");
      nameByPen.put(Pens.getMediumAquamarine(), "MediumAquamarine");
      nameByPen.put(Pens.getMediumBlue(), "MediumBlue");
      nameByPen.put(Pens.getMediumOrchid(), "MediumOrchid");
      nameByPen.put(Pens.getMediumPurple(), "MediumPurple");
      nameByPen.put(Pens.getMediumSeaGreen(), "MediumSeaGreen");
      nameByPen.put(Pens.getMediumSlateBlue(), "MediumSlateBlue");
      nameByPen.put(Pens.getMediumSpringGreen(), "MediumSpringGreen");
      nameByPen.put(Pens.getMediumTurquoise(), "MediumTurquoise");
      nameByPen.put(Pens.getMediumVioletRed(), "MediumVioletRed");
      nameByPen.put(Pens.getMidnightBlue(), "MidnightBlue");
      nameByPen.put(Pens.getMintCream(), "MintCream");
      nameByPen.put(Pens.getMistyRose(), "MistyRose");
      nameByPen.put(Pens.getMoccasin(), "Moccasin");
      nameByPen.put(Pens.getNavajoWhite(), "NavajoWhite");
      nameByPen.put(Pens.getNavy(), "Navy");
      nameByPen.put(Pens.getOldLace(), "OldLace");
      nameByPen.put(Pens.getOlive(), "Olive");
      nameByPen.put(Pens.getOliveDrab(), "OliveDrab");
      nameByPen.put(Pens.getOrange(), "Orange");
      nameByPen.put(Pens.getOrangeRed(), "OrangeRed");
      nameByPen.put(Pens.getOrchid(), "Orchid");
      nameByPen.put(Pens.getPaleGoldenrod(), "PaleGoldenrod");
      nameByPen.put(Pens.getPaleGreen(), "PaleGreen");
      nameByPen.put(Pens.getPaleTurquoise(), "PaleTurquoise");
      nameByPen.put(Pens.getPaleVioletRed(), "PaleVioletRed");
      nameByPen.put(Pens.getPapayaWhip(), "PapayaWhip");
      nameByPen.put(Pens.getPeachPuff(), "PeachPuff");
      nameByPen.put(Pens.getPeru(), "Peru");
      nameByPen.put(Pens.getPink(), "Pink");
      nameByPen.put(Pens.getPlum(), "Plum");
      nameByPen.put(Pens.getPowderBlue(), "PowderBlue");
      nameByPen.put(Pens.getPurple(), "Purple");
      nameByPen.put(Pens.getRed(), "Red");
      nameByPen.put(Pens.getRosyBrown(), "RosyBrown");
      nameByPen.put(Pens.getRoyalBlue(), "RoyalBlue");
      nameByPen.put(Pens.getSaddleBrown(), "SaddleBrown");
      nameByPen.put(Pens.getSalmon(), "Salmon");
      nameByPen.put(Pens.getSandyBrown(), "SandyBrown");
      nameByPen.put(Pens.getSeaGreen(), "SeaGreen");
      nameByPen.put(Pens.getSeaShell(), "SeaShell");
      nameByPen.put(Pens.getSienna(), "Sienna");
      nameByPen.put(Pens.getSilver(), "Silver");
      nameByPen.put(Pens.getSkyBlue(), "SkyBlue");
      nameByPen.put(Pens.getSlateBlue(), "SlateBlue");
      nameByPen.put(Pens.getSlateGray(), "SlateGray");
      nameByPen.put(Pens.getSnow(), "Snow");
      nameByPen.put(Pens.getSpringGreen(), "SpringGreen");
      nameByPen.put(Pens.getSteelBlue(), "SteelBlue");
      nameByPen.put(Pens.getTan(), "Tan");
      nameByPen.put(Pens.getTeal(), "Teal");
      nameByPen.put(Pens.getThistle(), "Thistle");
      nameByPen.put(Pens.getTomato(), "Tomato");
      nameByPen.put(Pens.getTransparent(), "Transparent");
      nameByPen.put(Pens.getTurquoise(), "Turquoise");
      nameByPen.put(Pens.getViolet(), "Violet");
      nameByPen.put(Pens.getWheat(), "Wheat");
      nameByPen.put(Pens.getWhite(), "White");
      nameByPen.put(Pens.getWhiteSmoke(), "WhiteSmoke");
      nameByPen.put(Pens.getYellow(), "Yellow");
      // Last reverse entry, closing the same list of names as the forward table, so every
      // registered name can be converted in both directions.
      nameByPen.put(Pens.getYellowGreen(), "YellowGreen");
   }

   /**
    * Only the String class itself is accepted, compared by identity, so the only input this
    * converter declares it can read is a name string. The context argument is not consulted.
    */
   @Override
   public boolean canConvertFrom( ITypeDescriptorContext context, Class c)
   {
       return c == String.class;
   }

   /**
    * Mirrors canConvertFrom: the only target type offered is String. convertTo does not check its
    * own class argument, so callers are expected to ask here first.
    */
   @Override
   public boolean canConvertTo(ITypeDescriptorContext context, Class c)
   {
       return c == String.class;
   }

   /**
    * Casts the input to String, so a non-string argument throws ClassCastException, while a null
    * argument reaches HashMap.get and yields null. Unknown names also yield null rather than an
    * exception. For example, "Red" returns Pens.getRed() as stored at class load, while "red"
    * returns null because the match is exact. The locale is ignored, so names are never
    * translated.
    */
   @Override
   public Object convertFrom(ITypeDescriptorContext context, Locale culture, Object o)
   {
       return penByName.get((String) o);
   }

   /**
    * Casts the input to Pen, so any other type throws ClassCastException, while null yields null.
    * The class argument is ignored and the result is always a String or null. For example, passing
    * the pen stored for "Navy" returns "Navy", while a pen equal to none of the registered ones
    * returns null, so callers must handle a missing name.
    */
   @Override
   public Object convertTo( ITypeDescriptorContext context, Locale culture, Object o, Class c )
   {
       return nameByPen.get((Pen) o);
   }
}
