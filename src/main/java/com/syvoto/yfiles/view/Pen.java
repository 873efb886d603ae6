package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.Iterator;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.StrokeType;

/**
 * Represents a pen paint.
 */
@Obfuscation(exclude = true, applyToMembers = true, stripAfterObfuscation = false)
public class Pen extends Freezable {
  private Paint paint;
  private javafx.scene.shape.StrokeLineCap lineCap;
  private javafx.scene.shape.StrokeLineJoin lineJoin;
  private DashStyle dashStyle;
  private double miterLimit;
  private javafx.scene.shape.StrokeType strokeType;
  private double thickness;

  /**
   * Initializes a new instance of an {@code Pen} class.
   */
  public Pen() {
    super();

    // Defaults here match the @DefaultValue annotations on the accessors: BUTT, CENTERED, 10, 1,
    // solid, MITER, black. Changing one requires changing the annotation too, or serialized
    // default values will disagree.
    setLineCap(StrokeLineCap.BUTT);
    setStrokeType(StrokeType.CENTERED);
    setMiterLimit(10);
    setThickness(1);

    setDashStyle(DashStyle.getSolid());

    setLineJoin(StrokeLineJoin.MITER);

    setPaint(Color.BLACK);
  }

  /**
   * Initializes a new instance of the {@link Pen} class with a given brush and the default thickness.
   *
   * @param brush The brush.
   */
  public Pen(Paint brush) {
    // Chaining to the no-argument constructor sets every default first, so only the paint differs.
    this();

    setPaint(brush);
  }


  /**
   * Initializes a new instance of the {@link Pen} class.
   *
   * @param brush            The brush.
   * @param thickness        The thickness.
   */
  public Pen(Paint brush, double thickness) {
    // Defaults are set first; the thickness is then overridden and no range check is applied, so
    // zero or negative values are stored as given.
    this();

    setPaint(brush);
    setThickness(thickness);
  }

  /**
   * Gets the paint with which the pen strokes inside its <seealso cref="#getThickness"/>.
   *
   * @see #setPaint(javafx.scene.paint.Paint)
   */
  @DefaultValue(stringValue = "Black", classValue = Color.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final Paint getPaint() {
    return paint;
  }

  /**
   * Sets the paint with which the pen strokes inside its <seealso cref="#getThickness"/>.
   *
   * @throws IllegalStateException Thrown when {@link #isFrozen()} returns true.
   * @see #getPaint()
   */
  @DefaultValue(stringValue = "Black", classValue = Color.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setPaint(Paint value) {
    checkMutability();
    paint = value;
  }

  /**
   * Gets the line cap.
   *
   * @see #setLineCap(javafx.scene.shape.StrokeLineCap)
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = javafx.scene.shape.StrokeLineCap.class, stringValue = "BUTT")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final StrokeLineCap getLineCap() {
    return lineCap;
  }

  /**
   * Sets the line cap.
   *
   * @throws IllegalStateException Thrown when {@link #isFrozen()} returns true.
   * @see #getLineCap()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = javafx.scene.shape.StrokeLineCap.class, stringValue = "BUTT")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setLineCap(StrokeLineCap value) {
    checkMutability();
    lineCap = value;
  }

  /**
   * Gets the type of joins.
   *
   * @see #setLineJoin(javafx.scene.shape.StrokeLineJoin)
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = StrokeLineJoin.class, stringValue = "MITER")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final StrokeLineJoin getLineJoin() {
    return lineJoin;
  }

  /**
   * Sets the type of joins.
   *
   * @throws IllegalStateException Thrown when {@link #isFrozen()} returns true.
   * @see #getLineJoin()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = StrokeLineJoin.class, stringValue = "MITER")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setLineJoin(StrokeLineJoin value) {
    checkMutability();
    lineJoin = value;
  }

  /**
   * Gets the dash style of the pen.
   *
   * @see #setDashStyle(DashStyle)
   */
  @DefaultValue(stringValue = "Solid", classValue = DashStyle.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final DashStyle getDashStyle() {
    return dashStyle;
  }

  /**
   * Sets the dash style of the pen.
   *
   * @throws IllegalStateException Thrown when {@link #isFrozen()} returns true.
   * @see #getDashStyle()
   */
  @DefaultValue(stringValue = "Solid", classValue = DashStyle.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setDashStyle(DashStyle value) {
    checkMutability();
    dashStyle = value;
  }

  /**
   * Gets the shortened joins' limit.
   *
   * @see #setMiterLimit(double)
   */
  @DefaultValue(doubleValue = 10d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getMiterLimit() {
    return miterLimit;
  }

  /**
   * Sets the shortened joins' limit.
   *
   * @throws IllegalStateException Thrown when {@link #isFrozen()} returns true.
   * @see #getMiterLimit()
   */
  @DefaultValue(doubleValue = 10d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setMiterLimit(double value) {
    checkMutability();
    miterLimit = value;
  }

  /**
   * Gets the internal stroke type.
   *
   * @see #setStrokeType(javafx.scene.shape.StrokeType)
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = StrokeType.class, stringValue = "CENTERED")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final StrokeType getStrokeType() {
    return strokeType;
  }

  /**
   * Sets the internal stroke type.
   *
   * @throws IllegalStateException Thrown when {@link #isFrozen()} returns true.
   * @see #getStrokeType()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = StrokeType.class, stringValue = "CENTERED")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setStrokeType(StrokeType value) {
    checkMutability();
    strokeType = value;
  }

  /**
   * Gets the thickness.
   *
   * @see #setThickness(double)
   */
  @DefaultValue(doubleValue = 1d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double getThickness() {
    return thickness;
  }

  /**
   * Sets the thickness.
   *
   * @throws IllegalStateException Thrown when {@link #isFrozen()} returns true.
   * @see #getThickness()
   */
  @DefaultValue(doubleValue = 1d, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setThickness(double value) {
    checkMutability();
    thickness = value;
  }

  /**
   * Freezing also freezes the dash style, but on a private clone so a DashStyle shared with other
   * pens or callers is not frozen under them.
   */
  @Override
  protected void freezeCore() {
    super.freezeCore();

    // setDashStyle calls checkMutability, so this must run before the pen counts as frozen; this
    // relies on super.freezeCore() not yet marking it frozen. A null dash style makes this throw.
    setDashStyle((DashStyle) getDashStyle().clone());
    getDashStyle().freeze();
  }

  /**
   * Returns this pen if it is frozen, otherwise a modifiable copy of it
   * with all local values copied.
   */
  @Override
  public Pen clone() {
    // A frozen pen cannot change, so sharing the same instance is equivalent to a copy.
    if (isFrozen()) {
      return this;
    }

    return this.cloneCurrentValue();
  }

  /**
   * Creates a copy of this pen that copies the immediate values.
   *
   * @see #clone()
   */
  public final Pen cloneCurrentValue() {
    // The copy is always unfrozen, even when this pen is frozen; its dash style is cloned so
    // changes to the copy do not affect this pen.
    Pen clone = new Pen(paint, thickness);

    // A null dash style makes this throw.
    clone.setDashStyle((DashStyle) dashStyle.clone());

    clone.setLineCap(lineCap);

    clone.setLineJoin(lineJoin);

    clone.setMiterLimit(miterLimit);

    clone.setStrokeType(strokeType);

    return clone;
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#ALICEBLUE}.
   */
  public static Pen getAliceBlue() {
    return Pens.getAliceBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#ANTIQUEWHITE}.
   *
   * @return A new immutable pen.
   */
  public static Pen getAntiqueWhite() {
    return Pens.getAntiqueWhite();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#AQUA} .
   *
   * @return A new immutable pen.
   */
  public static Pen getAqua() {
    return Pens.getAqua();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#AQUAMARINE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getAquamarine() {
    return Pens.getAquamarine();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#AZURE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getAzure() {
    return Pens.getAzure();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#BEIGE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getBeige() {
    return Pens.getBeige();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#BISQUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getBisque() {
    return Pens.getBisque();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#BLACK} .
   *
   * @return A new immutable pen.
   */
  public static Pen getBlack() {
    return Pens.getBlack();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#BLANCHEDALMOND} .
   *
   * @return A new immutable pen.
   */
  public static Pen getBlanchedAlmond() {
    return Pens.getBlanchedAlmond();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#BLUE}.
   *
   * @return A new immutable pen.
   */
  public static Pen getBlue() {
    return Pens.getBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#BLUEVIOLET}.
   *
   * @return A new immutable pen.
   */
  public static Pen getBlueViolet() {
    return Pens.getBlueViolet();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#BROWN}.
   *
   * @return A new immutable pen.
   */
  public static Pen getBrown() {
    return Pens.getBrown();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#BURLYWOOD}.
   *
   * @return A new immutable pen.
   */
  public static Pen getBurlyWood() {
    return Pens.getBurlyWood();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#CADETBLUE}.
   *
   * @return A new immutable pen.
   */
  public static Pen getCadetBlue() {
    return Pens.getCadetBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#CHARTREUSE}.
   *
   * @return A new immutable pen.
   */
  public static Pen getChartreuse() {
    return Pens.getChartreuse();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#CHOCOLATE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getChocolate() {
    return Pens.getChocolate();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#CORAL} .
   *
   * @return A new immutable pen.
   */
  public static Pen getCoral() {
    return Pens.getCoral();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#CORNFLOWERBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getCornflowerBlue() {
    return Pens.getCornflowerBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#CORNSILK} .
   *
   * @return A new immutable pen.
   */
  public static Pen getCornsilk() {
    return Pens.getCornsilk();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#CRIMSON} .
   *
   * @return A new immutable pen.
   */
  public static Pen getCrimson() {
    return Pens.getCrimson();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#CYAN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getCyan() {
    return Pens.getCyan();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkBlue() {
    return Pens.getDarkBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKCYAN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkCyan() {
    return Pens.getDarkCyan();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKGOLDENROD} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkGoldenrod() {
    return Pens.getDarkGoldenrod();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKGRAY} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkGray() {
    return Pens.getDarkGray();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKGREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkGreen() {
    return Pens.getDarkGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKKHAKI} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkKhaki() {
    return Pens.getDarkKhaki();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKMAGENTA} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkMagenta() {
    return Pens.getDarkMagenta();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKOLIVEGREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkOliveGreen() {
    return Pens.getDarkOliveGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKORANGE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkOrange() {
    return Pens.getDarkOrange();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKORCHID} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkOrchid() {
    return Pens.getDarkOrchid();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKRED} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkRed() {
    return Pens.getDarkRed();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKSALMON}.
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkSalmon() {
    return Pens.getDarkSalmon();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKSEAGREEN}.
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkSeaGreen() {
    return Pens.getDarkSeaGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKSLATEBLUE}.
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkSlateBlue() {
    return Pens.getDarkSlateBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKSLATEGRAY}.
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkSlateGray() {
    return Pens.getDarkSlateGray();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKTURQUOISE}.
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkTurquoise() {
    return Pens.getDarkTurquoise();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DARKVIOLET} .
   *
   * @return A new immutable pen.
   */
  public static Pen getDarkViolet() {
    return Pens.getDarkViolet();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DEEPPINK}.
   *
   * @return A new immutable pen.
   */
  public static Pen getDeepPink() {
    return Pens.getDeepPink();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DEEPSKYBLUE}.
   *
   * @return A new immutable pen.
   */
  public static Pen getDeepSkyBlue() {
    return Pens.getDeepSkyBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DIMGRAY}.
   *
   * @return A new immutable pen.
   */
  public static Pen getDimGray() {
    return Pens.getDimGray();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#DODGERBLUE}.
   *
   * @return A new immutable pen.
   */
  public static Pen getDodgerBlue() {
    return Pens.getDodgerBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#FIREBRICK}
   *
   * @return A new immutable pen.
   */
  public static Pen getFirebrick() {
    return Pens.getFirebrick();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#FLORALWHITE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getFloralWhite() {
    return Pens.getFloralWhite();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#FORESTGREEN}.
   *
   * @return A new immutable pen.
   */
  public static Pen getForestGreen() {
    return Pens.getForestGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#FUCHSIA} .
   *
   * @return A new immutable pen.
   */
  public static Pen getFuchsia() {
    return Pens.getFuchsia();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#GAINSBORO} .
   *
   * @return A new immutable pen.
   */
  public static Pen getGainsboro() {
    return Pens.getGainsboro();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#GHOSTWHITE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getGhostWhite() {
    return Pens.getGhostWhite();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#GOLD}.
   *
   * @return A new immutable pen.
   */
  public static Pen getGold() {
    return Pens.getGold();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#GOLDENROD}.
   *
   * @return A new immutable pen.
   */
  public static Pen getGoldenrod() {
    return Pens.getGoldenrod();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#GRAY}.
   *
   * @return A new immutable pen.
   */
  public static Pen getGray() {
    return Pens.getGray();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#GREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getGreen() {
    return Pens.getGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#GREENYELLOW} .
   *
   * @return A new immutable pen.
   */
  public static Pen getGreenYellow() {
    return Pens.getGreenYellow();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#HONEYDEW} .
   *
   * @return A new immutable pen.
   */
  public static Pen getHoneydew() {
    return Pens.getHoneydew();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#HOTPINK} .
   *
   * @return A new immutable pen.
   */
  public static Pen getHotPink() {
    return Pens.getHotPink();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#INDIANRED} .
   *
   * @return A new immutable pen.
   */
  public static Pen getIndianRed() {
    return Pens.getIndianRed();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#INDIGO} .
   *
   * @return A new immutable pen.
   */
  public static Pen getIndigo() {
    return Pens.getIndigo();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#IVORY} .
   *
   * @return A new immutable pen.
   */
  public static Pen getIvory() {
    return Pens.getIvory();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#KHAKI} .
   *
   * @return A new immutable pen.
   */
  public static Pen getKhaki() {
    return Pens.getKhaki();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LAVENDER} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLavender() {
    return Pens.getLavender();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LAVENDERBLUSH} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLavenderBlush() {
    return Pens.getLavenderBlush();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LAWNGREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLawnGreen() {
    return Pens.getLawnGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LEMONCHIFFON} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLemonChiffon() {
    return Pens.getLemonChiffon();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLightBlue() {
    return Pens.getLightBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTCORAL}.
   *
   * @return A new immutable pen.
   */
  public static Pen getLightCoral() {
    return Pens.getLightCoral();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTCYAN}.
   *
   * @return A new immutable pen.
   */
  public static Pen getLightCyan() {
    return Pens.getLightCyan();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTGOLDENRODYELLOW}.
   *
   * @return A new immutable pen.
   */
  public static Pen getLightGoldenrodYellow() {
    return Pens.getLightGoldenrodYellow();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTGRAY} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLightGray() {
    return Pens.getLightGray();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTGREEN}.
   *
   * @return A new immutable pen.
   */
  public static Pen getLightGreen() {
    return Pens.getLightGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTPINK} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLightPink() {
    return Pens.getLightPink();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTSALMON} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLightSalmon() {
    return Pens.getLightSalmon();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTSEAGREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLightSeaGreen() {
    return Pens.getLightSeaGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTSKYBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLightSkyBlue() {
    return Pens.getLightSkyBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTSLATEGRAY} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLightSlateGray() {
    return Pens.getLightSlateGray();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTSTEELBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLightSteelBlue() {
    return Pens.getLightSteelBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIGHTYELLOW} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLightYellow() {
    return Pens.getLightYellow();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIME} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLime() {
    return Pens.getLime();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LIMEGREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLimeGreen() {
    return Pens.getLimeGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#LINEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getLinen() {
    return Pens.getLinen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MAGENTA} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMagenta() {
    return Pens.getMagenta();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MAROON} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMaroon() {
    return Pens.getMaroon();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MEDIUMAQUAMARINE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMediumAquamarine() {
    return Pens.getMediumAquamarine();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MEDIUMBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMediumBlue() {
    return Pens.getMediumBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MEDIUMORCHID} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMediumOrchid() {
    return Pens.getMediumOrchid();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MEDIUMPURPLE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMediumPurple() {
    return Pens.getMediumPurple();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MEDIUMSEAGREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMediumSeaGreen() {
    return Pens.getMediumSeaGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MEDIUMSLATEBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMediumSlateBlue() {
    return Pens.getMediumSlateBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MEDIUMSPRINGGREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMediumSpringGreen() {
    return Pens.getMediumSpringGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MEDIUMTURQUOISE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMediumTurquoise() {
    return Pens.getMediumTurquoise();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MEDIUMVIOLETRED} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMediumVioletRed() {
    return Pens.getMediumVioletRed();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MIDNIGHTBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMidnightBlue() {
    return Pens.getMidnightBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MINTCREAM} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMintCream() {
    return Pens.getMintCream();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MISTYROSE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMistyRose() {
    return Pens.getMistyRose();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#MOCCASIN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getMoccasin() {
    return Pens.getMoccasin();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#NAVAJOWHITE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getNavajoWhite() {
    return Pens.getNavajoWhite();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#NAVY}.
   *
   * @return A new immutable pen.
   */
  public static Pen getNavy() {
    return Pens.getNavy();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#OLDLACE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getOldLace() {
    return Pens.getOldLace();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#OLIVE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getOlive() {
    return Pens.getOlive();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#OLIVEDRAB} .
   *
   * @return A new immutable pen.
   */
  public static Pen getOliveDrab() {
    return Pens.getOliveDrab();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#ORANGE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getOrange() {
    return Pens.getOrange();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#ORANGERED} .
   *
   * @return A new immutable pen.
   */
  public static Pen getOrangeRed() {
    return Pens.getOrangeRed();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#ORCHID} .
   *
   * @return A new immutable pen.
   */
  public static Pen getOrchid() {
    return Pens.getOrchid();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#PALEGOLDENROD} .
   *
   * @return A new immutable pen.
   */
  public static Pen getPaleGoldenrod() {
    return Pens.getPaleGoldenrod();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#PALEGREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getPaleGreen() {
    return Pens.getPaleGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#PALETURQUOISE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getPaleTurquoise() {
    return Pens.getPaleTurquoise();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#PALEVIOLETRED} .
   *
   * @return A new immutable pen.
   */
  public static Pen getPaleVioletRed() {
    return Pens.getPaleVioletRed();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#PAPAYAWHIP} .
   *
   * @return A new immutable pen.
   */
  public static Pen getPapayaWhip() {
    return Pens.getPapayaWhip();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#PEACHPUFF}.
   *
   * @return A new immutable pen.
   */
  public static Pen getPeachPuff() {
    return Pens.getPeachPuff();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#PERU}.
   *
   * @return A new immutable pen.
   */
  public static Pen getPeru() {
    return Pens.getPeru();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#PINK} .
   *
   * @return A new immutable pen.
   */
  public static Pen getPink() {
    return Pens.getPink();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#PLUM} .
   *
   * @return A new immutable pen.
   */
  public static Pen getPlum() {
    return Pens.getPlum();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#POWDERBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getPowderBlue() {
    return Pens.getPowderBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#PURPLE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getPurple() {
    return Pens.getPurple();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#RED} .
   *
   * @return A new immutable pen.
   */
  public static Pen getRed() {
    return Pens.getRed();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#ROSYBROWN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getRosyBrown() {
    return Pens.getRosyBrown();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#ROYALBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getRoyalBlue() {
    return Pens.getRoyalBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SADDLEBROWN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSaddleBrown() {
    return Pens.getSaddleBrown();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SALMON} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSalmon() {
    return Pens.getSalmon();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SANDYBROWN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSandyBrown() {
    return Pens.getSandyBrown();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SEAGREEN}.
   *
   * @return A new immutable pen.
   */
  public static Pen getSeaGreen() {
    return Pens.getSeaGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SEASHELL} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSeaShell() {
    return Pens.getSeaShell();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SIENNA} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSienna() {
    return Pens.getSienna();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SILVER} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSilver() {
    return Pens.getSilver();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SKYBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSkyBlue() {
    return Pens.getSkyBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SLATEBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSlateBlue() {
    return Pens.getSlateBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SLATEGRAY} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSlateGray() {
    return Pens.getSlateGray();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SNOW} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSnow() {
    return Pens.getSnow();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#SPRINGGREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSpringGreen() {
    return Pens.getSpringGreen();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#STEELBLUE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getSteelBlue() {
    return Pens.getSteelBlue();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#TAN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getTan() {
    return Pens.getTan();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#TEAL}.
   *
   * @return A new immutable pen.
   */
  public static Pen getTeal() {
    return Pens.getTeal();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#THISTLE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getThistle() {
    return Pens.getThistle();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#TOMATO} .
   *
   * @return A new immutable pen.
   */
  public static Pen getTomato() {
    return Pens.getTomato();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#TRANSPARENT} .
   *
   * @return A new immutable pen.
   */
  public static Pen getTransparent() {
    return Pens.getTransparent();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#TURQUOISE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getTurquoise() {
    return Pens.getTurquoise();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#VIOLET} .
   *
   * @return A new immutable pen.
   */
  public static Pen getViolet() {
    return Pens.getViolet();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#WHEAT} .
   *
   * @return A new immutable pen.
   */
  public static Pen getWheat() {
    return Pens.getWheat();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#WHITE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getWhite() {
    return Pens.getWhite();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#WHITESMOKE} .
   *
   * @return A new immutable pen.
   */
  public static Pen getWhiteSmoke() {
    return Pens.getWhiteSmoke();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#YELLOW} .
   *
   * @return A new immutable pen.
   */
  public static Pen getYellow() {
    return Pens.getYellow();
  }

  /**
   * Gets a frozen pen with color {@link javafx.scene.paint.Color#YELLOWGREEN} .
   *
   * @return A new immutable pen.
   */
  public static Pen getYellowGreen() {
    return Pens.getYellowGreen();
  }

  /**
   * Styles a shape by applying these pen attributes to it.
   *
   * @param shape The shape to apply the attributes to.
   * @return The shape used as {@code shape} parameter with the properties set according this pen.
   */
  public Shape styleShape(Shape shape) {
    // A null paint means no stroke at all: every other attribute is left untouched and only an
    // existing stroke is cleared.
    if (getPaint() != null) {
      // Each property is compared before it is set so that restyling an already matching shape
      // does not fire JavaFX property change events or trigger relayout.
      if (shape.getStroke() != getPaint()) {
        shape.setStroke(getPaint());
      }

      DashStyle ds = getDashStyle();

      // Dash arrays are only written for a non-solid style with a dash list; a solid or null style
      // falls through to the branch that empties the array.
      if (usesDashes()) {
        // The array is rebuilt from scratch because the dash count may differ from the previous
        // style; appending would mix old and new entries.
        shape.getStrokeDashArray().clear();

        // Dash entries are relative to the pen width: with dashes {3, 1} and thickness 2 the shape
        // gets {6, 2}.
        for (double value : ds.getDashes()) {
          shape.getStrokeDashArray().add(value * thickness);
        }
        
        // The offset is scaled by thickness, like the dash lengths above.
        double offset = ds.getOffset() * thickness;
        if (shape.getStrokeDashOffset() != offset) {
          shape.setStrokeDashOffset(offset);
        }

        // Dashed strokes turn a BUTT cap into SQUARE, so every dash is extended by half the
        // thickness at each end; ROUND and SQUARE are kept. A plain getLineCap() check elsewhere
        // will therefore not match the shape for dashed pens.
        StrokeLineCap cap = getLineCap() == StrokeLineCap.BUTT ? StrokeLineCap.SQUARE : getLineCap();
        if (shape.getStrokeLineCap() != cap) {
          shape.setStrokeLineCap(cap);
        }
      } else {
        // The null check guards the shape's dash list before it is cleared; clearing only when
        // non-empty avoids a change notification on an already empty list.
        if (shape.getStrokeDashArray() != null && shape.getStrokeDashArray().size() > 0) {
          shape.getStrokeDashArray().clear();
        }

        // Without dashes the configured cap is applied unchanged, including BUTT.
        if (shape.getStrokeLineCap() != getLineCap()) {
          shape.setStrokeLineCap(getLineCap());
        }
      }

      // Join, miter limit, width and stroke type are applied in both dash and solid cases.
      if (shape.getStrokeLineJoin() != getLineJoin()) {
        shape.setStrokeLineJoin(getLineJoin());
      }
      if (shape.getStrokeMiterLimit() != getMiterLimit()) {
        shape.setStrokeMiterLimit(getMiterLimit());
      }
      if (shape.getStrokeWidth() != getThickness()) {
        shape.setStrokeWidth(getThickness());
      }
      if (shape.getStrokeType() != getStrokeType()) {
        shape.setStrokeType(getStrokeType());
      }
    } else {
      // Only the stroke paint is removed; width, dash and cap values from earlier styling stay on
      // the shape but are not drawn.
      if (shape.getStroke() != null) {
        shape.setStroke(null);
      }
    }
    // The same instance is returned so calls can be chained.
    return shape;
  }

  /**
   * Checks whether the dash style of this pen is set, not solid and has dashes.
   *
   * @return true if the DashStyle is not null, not solid and its dashes are not null.
   */
  private boolean usesDashes() {
    DashStyle dashStyle = getDashStyle();
    // A style equal to the shared solid instance counts as undashed even if it carries a dash
    // list; a null dash list also counts as undashed.
    return dashStyle != null && !DashStyles.getSolid().equals(dashStyle) && dashStyle.getDashes() != null;
  }
}
