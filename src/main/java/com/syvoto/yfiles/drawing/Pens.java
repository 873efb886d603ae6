/*
 * Holds one ready-made Pen for each named JavaFX Color constant and hands it out through a static
 * getter, so drawing code can use a stroke without building one. Each private static final field
 * is filled during class initialization by passing its Color to createFrozenPen, which builds the
 * Pen and calls freeze on it before the field stores it. All fields belong to the same class, so
 * the first call to any getter creates every pen at once. Later calls only read the stored
 * references. The fields are final and the getters never allocate, so every caller gets the same
 * shared instance for a given color.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * Provides a list of standard colors as frozen pens.
 */
@TypeConverter(PensConverter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public final class Pens {

  /**
   * The only constructor is private and the class is final, so no code outside this class can
   * create or subclass an instance. All access goes through the static getters, which need no
   * object.
   */
  private Pens() {
  }

  /**
   * Builds the value for every field. It wraps the given paint in a new Pen, calls freeze, and
   * only then returns it, so no field ever holds a pen that has not had freeze called on it. It
   * reads no static field of this class, so it gives the same result whichever field initializer
   * calls it first.
   */
  private static Pen createFrozenPen(Paint paint) {
    // Each call allocates a fresh Pen, so each field gets its own object even when two fields are
    // given paints that compare equal.
    final Pen pen = new Pen(paint);
    // Calling freeze inside the factory, before the return, means the pen has already been frozen
    // when the field initializer stores it. No path through this class reaches a pen on which
    // freeze has not run.
    pen.freeze();
    return pen;
  }

  /**
   * Static final fields are assigned in the order they appear, as part of class initialization. If
   * the Pen constructor or freeze throws for any color, initialization fails with
   * ExceptionInInitializerError. Later uses of the class then fail with NoClassDefFoundError, so
   * one failing entry disables every getter, not just its own.
   */
  private static final Pen aliceBlue = createFrozenPen(Color.ALICEBLUE);
  /**
   * Returns the stored reference without wrapping it in a new object. Repeated calls therefore
   * give the same object: getAliceBlue() == getAliceBlue() evaluates to true, and callers that
   * compare pens by identity can rely on that.
   */
  public static Pen getAliceBlue() {
    return aliceBlue;
  }

  private static final Pen antiqueWhite = createFrozenPen(Color.ANTIQUEWHITE);
  public static Pen getAntiqueWhite() {
    return antiqueWhite;
  }

  /**
   * getAqua and getCyan are backed by separate createFrozenPen calls, so they return two different
   * Pen objects. An identity comparison tells them apart whatever their paints compare as, and the
   * same holds for getFuchsia and getMagenta.
   */
  private static final Pen aqua = createFrozenPen(Color.AQUA);
  public static Pen getAqua() {
    return aqua;
  }

  private static final Pen aquamarine = createFrozenPen(Color.AQUAMARINE);
  public static Pen getAquamarine() {
    return aquamarine;
  }

  private static final Pen azure = createFrozenPen(Color.AZURE);
  public static Pen getAzure() {
    return azure;
  }

  private static final Pen beige = createFrozenPen(Color.BEIGE);
  public static Pen getBeige() {
    return beige;
  }

  private static final Pen bisque = createFrozenPen(Color.BISQUE);
  public static Pen getBisque() {
    return bisque;
  }

  /**
   * The JVM runs a class's static initializer once, under its initialization lock. A thread that
   * calls getBlack first either performs the whole initialization or waits for another thread to
   * finish it. Either way, it then sees every field of this class assigned.
   */
  private static final Pen black = createFrozenPen(Color.BLACK);
  public static Pen getBlack() {
    return black;
  }

  private static final Pen blanchedAlmond = createFrozenPen(Color.BLANCHEDALMOND);
  public static Pen getBlanchedAlmond() {
    return blanchedAlmond;
  }

  private static final Pen blue = createFrozenPen(Color.BLUE);
  public static Pen getBlue() {
    return blue;
  }

  private static final Pen blueViolet = createFrozenPen(Color.BLUEVIOLET);
  public static Pen getBlueViolet() {
    return blueViolet;
  }

  private static final Pen brown = createFrozenPen(Color.BROWN);
  public static Pen getBrown() {
    return brown;
  }

  private static final Pen burlyWood = createFrozenPen(Color.BURLYWOOD);
  public static Pen getBurlyWood() {
    return burlyWood;
  }

  private static final Pen cadetBlue = createFrozenPen(Color.CADETBLUE);
  public static Pen getCadetBlue() {
    return cadetBlue;
  }

  private static final Pen chartreuse = createFrozenPen(Color.CHARTREUSE);
  public static Pen getChartreuse() {
    return chartreuse;
  }

  /**
   * Each getter is a plain static read with no synchronization. No more is needed, because the
   * field is final and is written only once, during class initialization, before any getter can
   * return.
   */
  private static final Pen chocolate = createFrozenPen(Color.CHOCOLATE);
  public static Pen getChocolate() {
    return chocolate;
  }

  private static final Pen coral = createFrozenPen(Color.CORAL);
  public static Pen getCoral() {
    return coral;
  }

  private static final Pen cornflowerBlue = createFrozenPen(Color.CORNFLOWERBLUE);
  public static Pen getCornflowerBlue() {
    return cornflowerBlue;
  }

  private static final Pen cornsilk = createFrozenPen(Color.CORNSILK);
  public static Pen getCornsilk() {
    return cornsilk;
  }

  private static final Pen crimson = createFrozenPen(Color.CRIMSON);
  public static Pen getCrimson() {
    return crimson;
  }

  private static final Pen cyan = createFrozenPen(Color.CYAN);
  public static Pen getCyan() {
    return cyan;
  }

  private static final Pen darkBlue = createFrozenPen(Color.DARKBLUE);
  public static Pen getDarkBlue() {
    return darkBlue;
  }

  private static final Pen darkCyan = createFrozenPen(Color.DARKCYAN);
  public static Pen getDarkCyan() {
    return darkCyan;
  }

  private static final Pen darkGoldenrod = createFrozenPen(Color.DARKGOLDENROD);
  public static Pen getDarkGoldenrod() {
    return darkGoldenrod;
  }

  private static final Pen darkGray = createFrozenPen(Color.DARKGRAY);
  public static Pen getDarkGray() {
    return darkGray;
  }

  private static final Pen darkGreen = createFrozenPen(Color.DARKGREEN);
  public static Pen getDarkGreen() {
    return darkGreen;
  }

  private static final Pen darkKhaki = createFrozenPen(Color.DARKKHAKI);
  public static Pen getDarkKhaki() {
    return darkKhaki;
  }

  private static final Pen darkMagenta = createFrozenPen(Color.DARKMAGENTA);
  public static Pen getDarkMagenta() {
    return darkMagenta;
  }

  private static final Pen darkOliveGreen = createFrozenPen(Color.DARKOLIVEGREEN);
  public static Pen getDarkOliveGreen() {
    return darkOliveGreen;
  }

  private static final Pen darkOrange = createFrozenPen(Color.DARKORANGE);
  public static Pen getDarkOrange() {
    return darkOrange;
  }

  private static final Pen darkOrchid = createFrozenPen(Color.DARKORCHID);
  public static Pen getDarkOrchid() {
    return darkOrchid;
  }

  private static final Pen darkRed = createFrozenPen(Color.DARKRED);
  public static Pen getDarkRed() {
    return darkRed;
  }

  private static final Pen darkSalmon = createFrozenPen(Color.DARKSALMON);
  public static Pen getDarkSalmon() {
    return darkSalmon;
  }

  private static final Pen darkSeaGreen = createFrozenPen(Color.DARKSEAGREEN);
  public static Pen getDarkSeaGreen() {
    return darkSeaGreen;
  }

  private static final Pen darkSlateBlue = createFrozenPen(Color.DARKSLATEBLUE);
  public static Pen getDarkSlateBlue() {
    return darkSlateBlue;
  }

  private static final Pen darkSlateGray = createFrozenPen(Color.DARKSLATEGRAY);
  public static Pen getDarkSlateGray() {
    return darkSlateGray;
  }

  private static final Pen darkTurquoise = createFrozenPen(Color.DARKTURQUOISE);
  public static Pen getDarkTurquoise() {
    return darkTurquoise;
  }

  private static final Pen darkViolet = createFrozenPen(Color.DARKVIOLET);
  public static Pen getDarkViolet() {
    return darkViolet;
  }

  private static final Pen deepPink = createFrozenPen(Color.DEEPPINK);
  public static Pen getDeepPink() {
    return deepPink;
  }

  private static final Pen deepSkyBlue = createFrozenPen(Color.DEEPSKYBLUE);
  public static Pen getDeepSkyBlue() {
    return deepSkyBlue;
  }

  private static final Pen dimGray = createFrozenPen(Color.DIMGRAY);
  public static Pen getDimGray() {
    return dimGray;
  }

  private static final Pen dodgerBlue = createFrozenPen(Color.DODGERBLUE);
  public static Pen getDodgerBlue() {
    return dodgerBlue;
  }

  private static final Pen firebrick = createFrozenPen(Color.FIREBRICK);
  public static Pen getFirebrick() {
    return firebrick;
  }

  private static final Pen floralWhite = createFrozenPen(Color.FLORALWHITE);
  public static Pen getFloralWhite() {
    return floralWhite;
  }

  private static final Pen forestGreen = createFrozenPen(Color.FORESTGREEN);
  public static Pen getForestGreen() {
    return forestGreen;
  }

  private static final Pen fuchsia = createFrozenPen(Color.FUCHSIA);
  public static Pen getFuchsia() {
    return fuchsia;
  }

  private static final Pen gainsboro = createFrozenPen(Color.GAINSBORO);
  public static Pen getGainsboro() {
    return gainsboro;
  }

  private static final Pen ghostWhite = createFrozenPen(Color.GHOSTWHITE);
  public static Pen getGhostWhite() {
    return ghostWhite;
  }

  private static final Pen gold = createFrozenPen(Color.GOLD);
  public static Pen getGold() {
    return gold;
  }

  private static final Pen goldenrod = createFrozenPen(Color.GOLDENROD);
  public static Pen getGoldenrod() {
    return goldenrod;
  }

  /**
   * To add a color, declare another private static final field initialized through createFrozenPen
   * and a getter that returns it. Going through the factory keeps the rule that freeze has been
   * called on every pen this class returns. A Pen built directly with new would skip that step.
   */
  private static final Pen gray = createFrozenPen(Color.GRAY);
  public static Pen getGray() {
    return gray;
  }

  private static final Pen green = createFrozenPen(Color.GREEN);
  public static Pen getGreen() {
    return green;
  }

  private static final Pen greenYellow = createFrozenPen(Color.GREENYELLOW);
  public static Pen getGreenYellow() {
    return greenYellow;
  }

  private static final Pen honeydew = createFrozenPen(Color.HONEYDEW);
  public static Pen getHoneydew() {
    return honeydew;
  }

  private static final Pen hotPink = createFrozenPen(Color.HOTPINK);
  public static Pen getHotPink() {
    return hotPink;
  }

  private static final Pen indianRed = createFrozenPen(Color.INDIANRED);
  public static Pen getIndianRed() {
    return indianRed;
  }

  private static final Pen indigo = createFrozenPen(Color.INDIGO);
  public static Pen getIndigo() {
    return indigo;
  }

  private static final Pen ivory = createFrozenPen(Color.IVORY);
  public static Pen getIvory() {
    return ivory;
  }

  private static final Pen khaki = createFrozenPen(Color.KHAKI);
  public static Pen getKhaki() {
    return khaki;
  }

  private static final Pen lavender = createFrozenPen(Color.LAVENDER);
  public static Pen getLavender() {
    return lavender;
  }

  private static final Pen lavenderBlush = createFrozenPen(Color.LAVENDERBLUSH);
  public static Pen getLavenderBlush() {
    return lavenderBlush;
  }

  private static final Pen lawnGreen = createFrozenPen(Color.LAWNGREEN);
  public static Pen getLawnGreen() {
    return lawnGreen;
  }

  private static final Pen lemonChiffon = createFrozenPen(Color.LEMONCHIFFON);
  public static Pen getLemonChiffon() {
    return lemonChiffon;
  }

  private static final Pen lightBlue = createFrozenPen(Color.LIGHTBLUE);
  public static Pen getLightBlue() {
    return lightBlue;
  }

  private static final Pen lightCoral = createFrozenPen(Color.LIGHTCORAL);
  public static Pen getLightCoral() {
    return lightCoral;
  }

  private static final Pen lightCyan = createFrozenPen(Color.LIGHTCYAN);
  public static Pen getLightCyan() {
    return lightCyan;
  }

  private static final Pen lightGoldenrodYellow = createFrozenPen(Color.LIGHTGOLDENRODYELLOW);
  public static Pen getLightGoldenrodYellow() {
    return lightGoldenrodYellow;
  }

  private static final Pen lightGray = createFrozenPen(Color.LIGHTGRAY);
  public static Pen getLightGray() {
    return lightGray;
  }

  private static final Pen lightGreen = createFrozenPen(Color.LIGHTGREEN);
  public static Pen getLightGreen() {
    return lightGreen;
  }

  private static final Pen lightPink = createFrozenPen(Color.LIGHTPINK);
  public static Pen getLightPink() {
    return lightPink;
  }

  private static final Pen lightSalmon = createFrozenPen(Color.LIGHTSALMON);
  public static Pen getLightSalmon() {
    return lightSalmon;
  }

  private static final Pen lightSeaGreen = createFrozenPen(Color.LIGHTSEAGREEN);
  public static Pen getLightSeaGreen() {
    return lightSeaGreen;
  }

  private static final Pen lightSkyBlue = createFrozenPen(Color.LIGHTSKYBLUE);
  public static Pen getLightSkyBlue() {
    return lightSkyBlue;
  }

  private static final Pen lightSlateGray = createFrozenPen(Color.LIGHTSLATEGRAY);
  public static Pen getLightSlateGray() {
    return lightSlateGray;
  }

  private static final Pen lightSteelBlue = createFrozenPen(Color.LIGHTSTEELBLUE);
  public static Pen getLightSteelBlue() {
    return lightSteelBlue;
  }

  private static final Pen lightYellow = createFrozenPen(Color.LIGHTYELLOW);
  public static Pen getLightYellow() {
    return lightYellow;
  }

  /**
   * Every pen in this class is built during the same initialization. A program that calls only
   * getLime still pays, once, for constructing and freezing all the other pens, and they stay
   * reachable from these static fields for as long as the class is loaded.
   */
  private static final Pen lime = createFrozenPen(Color.LIME);
  public static Pen getLime() {
    return lime;
  }

  private static final Pen limeGreen = createFrozenPen(Color.LIMEGREEN);
  public static Pen getLimeGreen() {
    return limeGreen;
  }

  private static final Pen linen = createFrozenPen(Color.LINEN);
  public static Pen getLinen() {
    return linen;
  }

  private static final Pen magenta = createFrozenPen(Color.MAGENTA);
  public static Pen getMagenta() {
    return magenta;
  }

  private static final Pen maroon = createFrozenPen(Color.MAROON);
  public static Pen getMaroon() {
    return maroon;
  }

  private static final Pen mediumAquamarine = createFrozenPen(Color.MEDIUMAQUAMARINE);
  public static Pen getMediumAquamarine() {
    return mediumAquamarine;
  }

  private static final Pen mediumBlue = createFrozenPen(Color.MEDIUMBLUE);
  public static Pen getMediumBlue() {
    return mediumBlue;
  }

  private static final Pen mediumOrchid = createFrozenPen(Color.MEDIUMORCHID);
  public static Pen getMediumOrchid() {
    return mediumOrchid;
  }

  private static final Pen mediumPurple = createFrozenPen(Color.MEDIUMPURPLE);
  public static Pen getMediumPurple() {
    return mediumPurple;
  }

  private static final Pen mediumSeaGreen = createFrozenPen(Color.MEDIUMSEAGREEN);
  public static Pen getMediumSeaGreen() {
    return mediumSeaGreen;
  }

  private static final Pen mediumSlateBlue = createFrozenPen(Color.MEDIUMSLATEBLUE);
  public static Pen getMediumSlateBlue() {
    return mediumSlateBlue;
  }

  private static final Pen mediumSpringGreen = createFrozenPen(Color.MEDIUMSPRINGGREEN);
  public static Pen getMediumSpringGreen() {
    return mediumSpringGreen;
  }

  private static final Pen mediumTurquoise = createFrozenPen(Color.MEDIUMTURQUOISE);
  public static Pen getMediumTurquoise() {
    return mediumTurquoise;
  }

  private static final Pen mediumVioletRed = createFrozenPen(Color.MEDIUMVIOLETRED);
  public static Pen getMediumVioletRed() {
    return mediumVioletRed;
  }

  private static final Pen midnightBlue = createFrozenPen(Color.MIDNIGHTBLUE);
  public static Pen getMidnightBlue() {
    return midnightBlue;
  }

  private static final Pen mintCream = createFrozenPen(Color.MINTCREAM);
  public static Pen getMintCream() {
    return mintCream;
  }

  private static final Pen mistyRose = createFrozenPen(Color.MISTYROSE);
  public static Pen getMistyRose() {
    return mistyRose;
  }

  private static final Pen moccasin = createFrozenPen(Color.MOCCASIN);
  public static Pen getMoccasin() {
    return moccasin;
  }

  private static final Pen navajoWhite = createFrozenPen(Color.NAVAJOWHITE);
  public static Pen getNavajoWhite() {
    return navajoWhite;
  }

  /**
   * The getter never returns null. Calling it triggers class initialization if that has not yet
   * run, and initialization assigns the non-null result of createFrozenPen to the field before any
   * getter returns.
   */
  private static final Pen navy = createFrozenPen(Color.NAVY);
  public static Pen getNavy() {
    return navy;
  }

  private static final Pen oldLace = createFrozenPen(Color.OLDLACE);
  public static Pen getOldLace() {
    return oldLace;
  }

  private static final Pen olive = createFrozenPen(Color.OLIVE);
  public static Pen getOlive() {
    return olive;
  }

  private static final Pen oliveDrab = createFrozenPen(Color.OLIVEDRAB);
  public static Pen getOliveDrab() {
    return oliveDrab;
  }

  private static final Pen orange = createFrozenPen(Color.ORANGE);
  public static Pen getOrange() {
    return orange;
  }

  private static final Pen orangeRed = createFrozenPen(Color.ORANGERED);
  public static Pen getOrangeRed() {
    return orangeRed;
  }

  private static final Pen orchid = createFrozenPen(Color.ORCHID);
  public static Pen getOrchid() {
    return orchid;
  }

  private static final Pen paleGoldenrod = createFrozenPen(Color.PALEGOLDENROD);
  public static Pen getPaleGoldenrod() {
    return paleGoldenrod;
  }

  private static final Pen paleGreen = createFrozenPen(Color.PALEGREEN);
  public static Pen getPaleGreen() {
    return paleGreen;
  }

  private static final Pen paleTurquoise = createFrozenPen(Color.PALETURQUOISE);
  public static Pen getPaleTurquoise() {
    return paleTurquoise;
  }

  private static final Pen paleVioletRed = createFrozenPen(Color.PALEVIOLETRED);
  public static Pen getPaleVioletRed() {
    return paleVioletRed;
  }

  private static final Pen papayaWhip = createFrozenPen(Color.PAPAYAWHIP);
  public static Pen getPapayaWhip() {
    return papayaWhip;
  }

  private static final Pen peachPuff = createFrozenPen(Color.PEACHPUFF);
  public static Pen getPeachPuff() {
    return peachPuff;
  }

  private static final Pen peru = createFrozenPen(Color.PERU);
  public static Pen getPeru() {
    return peru;
  }

  private static final Pen pink = createFrozenPen(Color.PINK);
  public static Pen getPink() {
    return pink;
  }

  private static final Pen plum = createFrozenPen(Color.PLUM);
  public static Pen getPlum() {
    return plum;
  }

  private static final Pen powderBlue = createFrozenPen(Color.POWDERBLUE);
  public static Pen getPowderBlue() {
    return powderBlue;
  }

  private static final Pen purple = createFrozenPen(Color.PURPLE);
  public static Pen getPurple() {
    return purple;
  }

  /**
   * getRed gives every caller the one shared object, so it is not a starting point for per-use
   * changes. To get a red pen with other settings, construct a new Pen from Color.RED instead of
   * working on this instance.
   */
  private static final Pen red = createFrozenPen(Color.RED);
  public static Pen getRed() {
    return red;
  }

  private static final Pen rosyBrown = createFrozenPen(Color.ROSYBROWN);
  public static Pen getRosyBrown() {
    return rosyBrown;
  }

  private static final Pen royalBlue = createFrozenPen(Color.ROYALBLUE);
  public static Pen getRoyalBlue() {
    return royalBlue;
  }

  private static final Pen saddleBrown = createFrozenPen(Color.SADDLEBROWN);
  public static Pen getSaddleBrown() {
    return saddleBrown;
  }

  private static final Pen salmon = createFrozenPen(Color.SALMON);
  public static Pen getSalmon() {
    return salmon;
  }

  private static final Pen sandyBrown = createFrozenPen(Color.SANDYBROWN);
  public static Pen getSandyBrown() {
    return sandyBrown;
  }

  private static final Pen seaGreen = createFrozenPen(Color.SEAGREEN);
  public static Pen getSeaGreen() {
    return seaGreen;
  }

  private static final Pen seaShell = createFrozenPen(Color.SEASHELL);
  public static Pen getSeaShell() {
    return seaShell;
  }

  private static final Pen sienna = createFrozenPen(Color.SIENNA);
  public static Pen getSienna() {
    return sienna;
  }

  private static final Pen silver = createFrozenPen(Color.SILVER);
  public static Pen getSilver() {
    return silver;
  }

  private static final Pen skyBlue = createFrozenPen(Color.SKYBLUE);
  public static Pen getSkyBlue() {
    return skyBlue;
  }

  private static final Pen slateBlue = createFrozenPen(Color.SLATEBLUE);
  public static Pen getSlateBlue() {
    return slateBlue;
  }

  private static final Pen slateGray = createFrozenPen(Color.SLATEGRAY);
  public static Pen getSlateGray() {
    return slateGray;
  }

  private static final Pen snow = createFrozenPen(Color.SNOW);
  public static Pen getSnow() {
    return snow;
  }

  private static final Pen springGreen = createFrozenPen(Color.SPRINGGREEN);
  public static Pen getSpringGreen() {
    return springGreen;
  }

  private static final Pen steelBlue = createFrozenPen(Color.STEELBLUE);
  public static Pen getSteelBlue() {
    return steelBlue;
  }

  private static final Pen tan = createFrozenPen(Color.TAN);
  public static Pen getTan() {
    return tan;
  }

  private static final Pen teal = createFrozenPen(Color.TEAL);
  public static Pen getTeal() {
    return teal;
  }

  private static final Pen thistle = createFrozenPen(Color.THISTLE);
  public static Pen getThistle() {
    return thistle;
  }

  private static final Pen tomato = createFrozenPen(Color.TOMATO);
  public static Pen getTomato() {
    return tomato;
  }

  /**
   * Wraps Color.TRANSPARENT, the JavaFX constant with zero opacity. The result is a real, non-null
   * Pen whose paint adds no visible colour, for places where a Pen is required but no visible
   * stroke is wanted.
   */
  private static final Pen transparent = createFrozenPen(Color.TRANSPARENT);
  public static Pen getTransparent() {
    return transparent;
  }

  private static final Pen turquoise = createFrozenPen(Color.TURQUOISE);
  public static Pen getTurquoise() {
    return turquoise;
  }

  private static final Pen violet = createFrozenPen(Color.VIOLET);
  public static Pen getViolet() {
    return violet;
  }

  private static final Pen wheat = createFrozenPen(Color.WHEAT);
  public static Pen getWheat() {
    return wheat;
  }

  /**
   * Pen is built from a Paint, and JavaFX Color is a Paint subclass, so each Color constant passes
   * straight into createFrozenPen with no conversion. Each color is also referenced once, here in
   * the initializer, and never looked up again by the getter.
   */
  private static final Pen white = createFrozenPen(Color.WHITE);
  public static Pen getWhite() {
    return white;
  }

  private static final Pen whiteSmoke = createFrozenPen(Color.WHITESMOKE);
  public static Pen getWhiteSmoke() {
    return whiteSmoke;
  }

  private static final Pen yellow = createFrozenPen(Color.YELLOW);
  public static Pen getYellow() {
    return yellow;
  }

  /**
   * Follows the same pattern as every entry above: one field, one createFrozenPen call with the
   * matching Color constant, and one getter returning that field. A new entry placed after this
   * one becomes part of the same class initialization.
   */
  private static final Pen yellowGreen = createFrozenPen(Color.YELLOWGREEN);
  public static Pen getYellowGreen() {
    return yellowGreen;
  }

}
