/*
 * Holds one shared Pen for each named JavaFX Color constant and hands these out through static
 * getters. Each pen is built by createFrozenPen, which wraps the Color in a new Pen and calls
 * freeze() on it before the pen is stored in a static final field. All 141 fields are filled
 * during class initialization. Java runs that on the first call to any getter, so the first lookup
 * builds every pen at once and later lookups only read a field. The getters never allocate, so
 * every caller of the same getter receives the very same Pen object, shared across the whole
 * program.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * Provides frozen pens for the predefined colors.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
final class Pens {
  /**
   * Only this private constructor exists and the class is final, so no instance or subclass can be
   * made. All access goes through the static getters, and because the class is package-private
   * only code in com.syvoto.yfiles.view can reach them.
   */
  private Pens() {
  }

  /**
   * Static initializers run top to bottom in the order written, once per class load, under Java's
   * class-initialization lock. That lock also makes every pen stored here visible to any thread
   * that later calls a getter. createFrozenPen can be called above its own declaration because
   * Java's forward-reference limits apply to fields, not to methods.
   */
  private static final Pen aliceBluePen = createFrozenPen(Color.ALICEBLUE);
  private static final Pen antiqueWhitePen = createFrozenPen(Color.ANTIQUEWHITE);
  /**
   * aquaPen and cyanPen come from separate createFrozenPen calls, so they are two distinct Pen
   * objects even though the CSS named colors aqua and cyan share one value. The same holds for
   * fuchsiaPen and magentaPen. Identity comparisons between such pairs are therefore false.
   */
  private static final Pen aquaPen = createFrozenPen(Color.AQUA);
  private static final Pen aquamarinePen = createFrozenPen(Color.AQUAMARINE);
  private static final Pen azurePen = createFrozenPen(Color.AZURE);
  private static final Pen beigePen = createFrozenPen(Color.BEIGE);
  private static final Pen bisquePen = createFrozenPen(Color.BISQUE);
  private static final Pen blackPen = createFrozenPen(Color.BLACK);
  private static final Pen blanchedAlmondPen = createFrozenPen(Color.BLANCHEDALMOND);
  private static final Pen bluePen = createFrozenPen(Color.BLUE);
  private static final Pen blueVioletPen = createFrozenPen(Color.BLUEVIOLET);
  private static final Pen brownPen = createFrozenPen(Color.BROWN);
  private static final Pen burlyWoodPen = createFrozenPen(Color.BURLYWOOD);
  private static final Pen cadetBluePen = createFrozenPen(Color.CADETBLUE);
  private static final Pen chartreusePen = createFrozenPen(Color.CHARTREUSE);
  private static final Pen chocolatePen = createFrozenPen(Color.CHOCOLATE);
  private static final Pen coralPen = createFrozenPen(Color.CORAL);
  private static final Pen cornflowerBluePen = createFrozenPen(Color.CORNFLOWERBLUE);
  private static final Pen cornsilkPen = createFrozenPen(Color.CORNSILK);
  private static final Pen crimsonPen = createFrozenPen(Color.CRIMSON);
  private static final Pen cyanPen = createFrozenPen(Color.CYAN);
  private static final Pen darkBluePen = createFrozenPen(Color.DARKBLUE);
  private static final Pen darkCyanPen = createFrozenPen(Color.DARKCYAN);
  private static final Pen darkGoldenrodPen = createFrozenPen(Color.DARKGOLDENROD);
  /**
   * In the CSS named colors that JavaFX follows, darkgray is lighter than gray. darkGrayPen
   * therefore strokes a paler line than grayPen, despite the name.
   */
  private static final Pen darkGrayPen = createFrozenPen(Color.DARKGRAY);
  private static final Pen darkGreenPen = createFrozenPen(Color.DARKGREEN);
  private static final Pen darkKhakiPen = createFrozenPen(Color.DARKKHAKI);
  private static final Pen darkMagentaPen = createFrozenPen(Color.DARKMAGENTA);
  private static final Pen darkOliveGreenPen = createFrozenPen(Color.DARKOLIVEGREEN);
  private static final Pen darkOrangePen = createFrozenPen(Color.DARKORANGE);
  private static final Pen darkOrchidPen = createFrozenPen(Color.DARKORCHID);
  private static final Pen darkRedPen = createFrozenPen(Color.DARKRED);
  private static final Pen darkSalmonPen = createFrozenPen(Color.DARKSALMON);
  private static final Pen darkSeaGreenPen = createFrozenPen(Color.DARKSEAGREEN);
  private static final Pen darkSlateBluePen = createFrozenPen(Color.DARKSLATEBLUE);
  private static final Pen darkSlateGrayPen = createFrozenPen(Color.DARKSLATEGRAY);
  private static final Pen darkTurquoisePen = createFrozenPen(Color.DARKTURQUOISE);
  private static final Pen darkVioletPen = createFrozenPen(Color.DARKVIOLET);
  private static final Pen deepPinkPen = createFrozenPen(Color.DEEPPINK);
  private static final Pen deepSkyBluePen = createFrozenPen(Color.DEEPSKYBLUE);
  private static final Pen dimGrayPen = createFrozenPen(Color.DIMGRAY);
  private static final Pen dodgerBluePen = createFrozenPen(Color.DODGERBLUE);
  private static final Pen firebrickPen = createFrozenPen(Color.FIREBRICK);
  private static final Pen floralWhitePen = createFrozenPen(Color.FLORALWHITE);
  private static final Pen forestGreenPen = createFrozenPen(Color.FORESTGREEN);
  private static final Pen fuchsiaPen = createFrozenPen(Color.FUCHSIA);
  /**
   * The field is spelled gainsborooPen but is built from Color.GAINSBORO. getGainsboro returns
   * this field, so a search or rename has to use the field's spelling exactly as written here.
   */
  private static final Pen gainsborooPen = createFrozenPen(Color.GAINSBORO);
  private static final Pen ghostWhitePen = createFrozenPen(Color.GHOSTWHITE);
  private static final Pen goldPen = createFrozenPen(Color.GOLD);
  private static final Pen goldenrodPen = createFrozenPen(Color.GOLDENROD);
  private static final Pen grayPen = createFrozenPen(Color.GRAY);
  /**
   * Following CSS, Color.GREEN is a mid-dark green and Color.LIME is the full-intensity green.
   * greenPen and limePen therefore draw visibly different strokes.
   */
  private static final Pen greenPen = createFrozenPen(Color.GREEN);
  private static final Pen greenYellowPen = createFrozenPen(Color.GREENYELLOW);
  private static final Pen honeydewPen = createFrozenPen(Color.HONEYDEW);
  private static final Pen hotPinkPen = createFrozenPen(Color.HOTPINK);
  private static final Pen indianRedPen = createFrozenPen(Color.INDIANRED);
  private static final Pen indigoPen = createFrozenPen(Color.INDIGO);
  private static final Pen ivoryPen = createFrozenPen(Color.IVORY);
  private static final Pen khakiPen = createFrozenPen(Color.KHAKI);
  private static final Pen lavenderPen = createFrozenPen(Color.LAVENDER);
  private static final Pen lavenderBlushPen = createFrozenPen(Color.LAVENDERBLUSH);
  private static final Pen lawnGreenPen = createFrozenPen(Color.LAWNGREEN);
  private static final Pen lemonChiffonPen = createFrozenPen(Color.LEMONCHIFFON);
  private static final Pen lightBluePen = createFrozenPen(Color.LIGHTBLUE);
  private static final Pen lightCoralPen = createFrozenPen(Color.LIGHTCORAL);
  private static final Pen lightCyanPen = createFrozenPen(Color.LIGHTCYAN);
  private static final Pen lightGoldenrodYellowPen = createFrozenPen(Color.LIGHTGOLDENRODYELLOW);
  private static final Pen lightGrayPen = createFrozenPen(Color.LIGHTGRAY);
  private static final Pen lightGreenPen = createFrozenPen(Color.LIGHTGREEN);
  private static final Pen lightPinkPen = createFrozenPen(Color.LIGHTPINK);
  private static final Pen lightSalmonPen = createFrozenPen(Color.LIGHTSALMON);
  private static final Pen lightSeaGreenPen = createFrozenPen(Color.LIGHTSEAGREEN);
  private static final Pen lightSkyBluePen = createFrozenPen(Color.LIGHTSKYBLUE);
  private static final Pen lightSlateGrayPen = createFrozenPen(Color.LIGHTSLATEGRAY);
  private static final Pen lightSteelBluePen = createFrozenPen(Color.LIGHTSTEELBLUE);
  private static final Pen lightYellowPen = createFrozenPen(Color.LIGHTYELLOW);
  private static final Pen limePen = createFrozenPen(Color.LIME);
  private static final Pen limeGreenPen = createFrozenPen(Color.LIMEGREEN);
  private static final Pen linenPen = createFrozenPen(Color.LINEN);
  private static final Pen magentaPen = createFrozenPen(Color.MAGENTA);
  private static final Pen maroonPen = createFrozenPen(Color.MAROON);
  private static final Pen mediumAquamarinePen = createFrozenPen(Color.MEDIUMAQUAMARINE);
  private static final Pen mediumBluePen = createFrozenPen(Color.MEDIUMBLUE);
  private static final Pen mediumOrchidPen = createFrozenPen(Color.MEDIUMORCHID);
  private static final Pen mediumPurplePen = createFrozenPen(Color.MEDIUMPURPLE);
  private static final Pen mediumSeaGreenPen = createFrozenPen(Color.MEDIUMSEAGREEN);
  private static final Pen mediumSlateBluePen = createFrozenPen(Color.MEDIUMSLATEBLUE);
  private static final Pen mediumSpringGreenPen = createFrozenPen(Color.MEDIUMSPRINGGREEN);
  private static final Pen mediumTurquoisePen = createFrozenPen(Color.MEDIUMTURQUOISE);
  private static final Pen mediumVioletRedPen = createFrozenPen(Color.MEDIUMVIOLETRED);
  private static final Pen midnightBluePen = createFrozenPen(Color.MIDNIGHTBLUE);
  private static final Pen mintCreamPen = createFrozenPen(Color.MINTCREAM);
  private static final Pen mistyRosePen = createFrozenPen(Color.MISTYROSE);
  private static final Pen moccasinPen = createFrozenPen(Color.MOCCASIN);
  private static final Pen navajoWhitePen = createFrozenPen(Color.NAVAJOWHITE);
  private static final Pen navyPen = createFrozenPen(Color.NAVY);
  private static final Pen oldLacePen = createFrozenPen(Color.OLDLACE);
  private static final Pen olivePen = createFrozenPen(Color.OLIVE);
  private static final Pen oliveDrabPen = createFrozenPen(Color.OLIVEDRAB);
  private static final Pen orangePen = createFrozenPen(Color.ORANGE);
  private static final Pen orangeRedPen = createFrozenPen(Color.ORANGERED);
  private static final Pen orchidPen = createFrozenPen(Color.ORCHID);
  private static final Pen paleGoldenrodPen = createFrozenPen(Color.PALEGOLDENROD);
  private static final Pen paleGreenPen = createFrozenPen(Color.PALEGREEN);
  private static final Pen paleTurquoisePen = createFrozenPen(Color.PALETURQUOISE);
  private static final Pen paleVioletRedPen = createFrozenPen(Color.PALEVIOLETRED);
  private static final Pen papayaWhipPen = createFrozenPen(Color.PAPAYAWHIP);
  private static final Pen peachPuffPen = createFrozenPen(Color.PEACHPUFF);
  private static final Pen peruPen = createFrozenPen(Color.PERU);
  private static final Pen pinkPen = createFrozenPen(Color.PINK);
  private static final Pen plumPen = createFrozenPen(Color.PLUM);
  private static final Pen powderBluePen = createFrozenPen(Color.POWDERBLUE);
  private static final Pen purplePen = createFrozenPen(Color.PURPLE);
  private static final Pen redPen = createFrozenPen(Color.RED);
  private static final Pen rosyBrownPen = createFrozenPen(Color.ROSYBROWN);
  private static final Pen royalBluePen = createFrozenPen(Color.ROYALBLUE);
  private static final Pen saddleBrownPen = createFrozenPen(Color.SADDLEBROWN);
  private static final Pen salmonPen = createFrozenPen(Color.SALMON);
  private static final Pen sandyBrownPen = createFrozenPen(Color.SANDYBROWN);
  private static final Pen seaGreenPen = createFrozenPen(Color.SEAGREEN);
  private static final Pen seaShellPen = createFrozenPen(Color.SEASHELL);
  private static final Pen siennaPen = createFrozenPen(Color.SIENNA);
  private static final Pen silverPen = createFrozenPen(Color.SILVER);
  private static final Pen skyBluePen = createFrozenPen(Color.SKYBLUE);
  private static final Pen slateBluePen = createFrozenPen(Color.SLATEBLUE);
  private static final Pen slateGrayPen = createFrozenPen(Color.SLATEGRAY);
  private static final Pen snowPen = createFrozenPen(Color.SNOW);
  private static final Pen springGreenPen = createFrozenPen(Color.SPRINGGREEN);
  private static final Pen steelBluePen = createFrozenPen(Color.STEELBLUE);
  private static final Pen tanPen = createFrozenPen(Color.TAN);
  private static final Pen tealPen = createFrozenPen(Color.TEAL);
  private static final Pen thistlePen = createFrozenPen(Color.THISTLE);
  private static final Pen tomatoPen = createFrozenPen(Color.TOMATO);
  /**
   * Color.TRANSPARENT has zero alpha, so a stroke drawn with this pen leaves no visible mark. It
   * is still a real Pen object, and getTransparent returns it like any other pen, never null.
   */
  private static final Pen transparentPen = createFrozenPen(Color.TRANSPARENT);
  private static final Pen turquoisePen = createFrozenPen(Color.TURQUOISE);
  private static final Pen violetPen = createFrozenPen(Color.VIOLET);
  private static final Pen wheatPen = createFrozenPen(Color.WHEAT);
  private static final Pen whitePen = createFrozenPen(Color.WHITE);
  private static final Pen whiteSmokePen = createFrozenPen(Color.WHITESMOKE);
  private static final Pen yellowPen = createFrozenPen(Color.YELLOW);
  /**
   * This is the last pen created. Once its initializer returns, class initialization finishes and
   * all getters return their pens. If a Pen constructor or freeze() threw anywhere in this list,
   * the class would fail to initialize. The first caller would get ExceptionInInitializerError,
   * every later access to Pens would get NoClassDefFoundError, and no getter would work.
   */
  private static final Pen yellowGreenPen = createFrozenPen(Color.YELLOWGREEN);

  /**
   * Takes a Paint rather than a Color, so any JavaFX Paint would be accepted; every field above
   * passes a Color constant. Each call builds a fresh Pen, so two calls with the same paint yield
   * two distinct objects. That is why pens for equal-valued colors are never the same instance.
   */
  private static Pen createFrozenPen(Paint paint) {
    // The Pen is created from the paint alone. Every other setting keeps whatever the Pen
    // constructor gives it, and freeze() is then applied to the pen exactly as constructed.
    Pen result = new Pen(paint);
    // freeze() runs before the reference leaves this method. The pen is therefore already frozen
    // when its static field is assigned, and no getter can ever return a pen that has not had
    // freeze() called on it.
    result.freeze();
    return result;
  }

  /**
   * Returns the stored field directly, with no lookup, copy or allocation. If this is the first
   * getter called, that first call also pays for class initialization, which constructs and
   * freezes all 141 pens. Every later call is a single field read.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getAliceBlue() {
    return aliceBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getAntiqueWhite() {
    return antiqueWhitePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getAqua() {
    // getAqua() == getAqua() is true because both calls read the one aquaPen field. getAqua() ==
    // getCyan() is false because the two fields hold separate Pen objects, so callers must not use
    // identity to ask whether two pens have the same color.
    return aquaPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getAquamarine() {
    return aquamarinePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getAzure() {
    return azurePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBeige() {
    return beigePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBisque() {
    return bisquePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBlack() {
    // The black pen is one instance shared by every caller across the program. Code that needs a
    // black pen with different settings should build its own Pen rather than change this one, or
    // the change would reach every other user of getBlack.
    return blackPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBlanchedAlmond() {
    return blanchedAlmondPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBlue() {
    return bluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBlueViolet() {
    return blueVioletPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBrown() {
    return brownPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getBurlyWood() {
    return burlyWoodPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCadetBlue() {
    return cadetBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getChartreuse() {
    return chartreusePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getChocolate() {
    return chocolatePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCoral() {
    return coralPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCornflowerBlue() {
    return cornflowerBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCornsilk() {
    return cornsilkPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCrimson() {
    return crimsonPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getCyan() {
    // Returns cyanPen, the separate twin of aquaPen. Whichever of the two getters a caller uses,
    // the paint is the same CSS value, but the returned objects differ.
    return cyanPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkBlue() {
    return darkBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkCyan() {
    return darkCyanPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkGoldenrod() {
    return darkGoldenrodPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkGray() {
    return darkGrayPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkGreen() {
    return darkGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkKhaki() {
    return darkKhakiPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkMagenta() {
    return darkMagentaPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkOliveGreen() {
    return darkOliveGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkOrange() {
    return darkOrangePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkOrchid() {
    return darkOrchidPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkRed() {
    return darkRedPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkSalmon() {
    return darkSalmonPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkSeaGreen() {
    return darkSeaGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkSlateBlue() {
    return darkSlateBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkSlateGray() {
    return darkSlateGrayPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkTurquoise() {
    return darkTurquoisePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDarkViolet() {
    return darkVioletPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDeepPink() {
    return deepPinkPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDeepSkyBlue() {
    return deepSkyBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDimGray() {
    return dimGrayPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getDodgerBlue() {
    return dodgerBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getFirebrick() {
    return firebrickPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getFloralWhite() {
    return floralWhitePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getForestGreen() {
    return forestGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getFuchsia() {
    // Returns fuchsiaPen, which is distinct from the pen returned by getMagenta even though the
    // CSS named colors fuchsia and magenta share one value.
    return fuchsiaPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGainsboro() {
    // Returns the field spelled gainsborooPen, which holds the pen built from Color.GAINSBORO. The
    // getter and field names differ only in that spelling.
    return gainsborooPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGhostWhite() {
    return ghostWhitePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGold() {
    return goldPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGoldenrod() {
    return goldenrodPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGray() {
    return grayPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGreen() {
    // Returns the CSS green pen, the darker one; callers wanting full-intensity green use getLime
    // instead.
    return greenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getGreenYellow() {
    return greenYellowPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getHoneydew() {
    return honeydewPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getHotPink() {
    return hotPinkPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getIndianRed() {
    return indianRedPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getIndigo() {
    return indigoPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getIvory() {
    return ivoryPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getKhaki() {
    return khakiPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLavender() {
    return lavenderPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLavenderBlush() {
    return lavenderBlushPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLawnGreen() {
    return lawnGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLemonChiffon() {
    return lemonChiffonPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightBlue() {
    return lightBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightCoral() {
    return lightCoralPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightCyan() {
    return lightCyanPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightGoldenrodYellow() {
    return lightGoldenrodYellowPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightGray() {
    return lightGrayPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightGreen() {
    return lightGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightPink() {
    return lightPinkPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightSalmon() {
    return lightSalmonPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightSeaGreen() {
    return lightSeaGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightSkyBlue() {
    return lightSkyBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightSlateGray() {
    return lightSlateGrayPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightSteelBlue() {
    return lightSteelBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLightYellow() {
    return lightYellowPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLime() {
    return limePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLimeGreen() {
    return limeGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getLinen() {
    return linenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMagenta() {
    // Returns magentaPen. As with getFuchsia, each of the two getters always yields its own fixed
    // instance, so getMagenta() == getMagenta() is true while getMagenta() == getFuchsia() is
    // false.
    return magentaPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMaroon() {
    return maroonPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumAquamarine() {
    return mediumAquamarinePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumBlue() {
    return mediumBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumOrchid() {
    return mediumOrchidPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumPurple() {
    return mediumPurplePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumSeaGreen() {
    return mediumSeaGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumSlateBlue() {
    return mediumSlateBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumSpringGreen() {
    return mediumSpringGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumTurquoise() {
    return mediumTurquoisePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMediumVioletRed() {
    return mediumVioletRedPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMidnightBlue() {
    // Reading a static final field set during class initialization needs no locking. Any thread
    // calling this after initialization completes sees the same pen that initialization stored,
    // already frozen.
    return midnightBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMintCream() {
    return mintCreamPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMistyRose() {
    return mistyRosePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getMoccasin() {
    return moccasinPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getNavajoWhite() {
    return navajoWhitePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getNavy() {
    return navyPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOldLace() {
    return oldLacePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOlive() {
    return olivePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOliveDrab() {
    return oliveDrabPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOrange() {
    return orangePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOrangeRed() {
    return orangeRedPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getOrchid() {
    return orchidPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPaleGoldenrod() {
    return paleGoldenrodPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPaleGreen() {
    return paleGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPaleTurquoise() {
    return paleTurquoisePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPaleVioletRed() {
    return paleVioletRedPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPapayaWhip() {
    return papayaWhipPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPeachPuff() {
    return peachPuffPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPeru() {
    return peruPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPink() {
    return pinkPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPlum() {
    return plumPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPowderBlue() {
    return powderBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getPurple() {
    return purplePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getRed() {
    return redPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getRosyBrown() {
    return rosyBrownPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getRoyalBlue() {
    return royalBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSaddleBrown() {
    return saddleBrownPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSalmon() {
    return salmonPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSandyBrown() {
    return sandyBrownPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSeaGreen() {
    return seaGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSeaShell() {
    return seaShellPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSienna() {
    return siennaPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSilver() {
    return silverPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSkyBlue() {
    return skyBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSlateBlue() {
    return slateBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSlateGray() {
    return slateGrayPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSnow() {
    return snowPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSpringGreen() {
    return springGreenPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getSteelBlue() {
    return steelBluePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getTan() {
    return tanPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getTeal() {
    return tealPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getThistle() {
    return thistlePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getTomato() {
    return tomatoPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getTransparent() {
    // Returns the zero-alpha pen. It gives callers a non-null Pen whose strokes do not show, so
    // code that always expects a pen can be handed this one to draw nothing visible.
    return transparentPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getTurquoise() {
    return turquoisePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getViolet() {
    return violetPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getWheat() {
    return wheatPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getWhite() {
    // Like every getter here, returns the shared instance built during class initialization. Two
    // callers that both take this pen hold the same object, so anything either does to it is seen
    // by the other.
    return whitePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getWhiteSmoke() {
    return whiteSmokePen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getYellow() {
    return yellowPen;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  static final Pen getYellowGreen() {
    // Last of the getters. The 141 getters pair one-to-one with the 141 fields above, in the same
    // alphabetical order. Adding a color therefore means adding a field built through
    // createFrozenPen and a getter returning that field; otherwise the new pen would either never
    // be created or never be reachable.
    return yellowGreenPen;
  }
}
