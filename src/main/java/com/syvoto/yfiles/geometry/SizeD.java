package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.IStruct;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.StringExtensions;

@GraphML(name = "SizeD", valueSerializer = SizeDValueSerializer.class)
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)
public final class SizeD implements IStruct, ISize {
  /**
   * A width and height of -1 mark the empty size, tested by isEmpty through negative values.
   */
  @GraphML(name = "Empty")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final SizeD EMPTY = new SizeD(-1, -1);

  @GraphML(name = "Zero")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final SizeD ZERO = new SizeD(0, 0);

  @GraphML(name = "Infinite")
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public static final SizeD INFINITE = new SizeD(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double width;

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final double height;

  public SizeD() {
    this.width = 0;
    this.height = 0;
  }

  public SizeD(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public SizeD(ISize size) {
    this.width = size.getWidth();
    this.height = size.getHeight();
  }

  /**
   * The area of EMPTY comes out as 1, because -1 times -1 is 1, so check isEmpty first.
   */
  public final double getArea() {
    return width * height;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isEmpty() {
    return this.width < 0 ||
        this.height < 0;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final boolean isFinite() {
    // NaN is not infinite, so a NaN size still reports itself as finite.
    return !Double.isInfinite(this.width) && !Double.isInfinite(this.height);
  }

  public final MutableSize toMutableSize() {
    return new MutableSize(width, height);
  }

  public static final SizeD convertFrom(MutableSize s) {
    return new SizeD(
      s.getWidth(),
      s.getHeight());
  }

  public final double getWidth() {
    return width;
  }

  public final double getHeight() {
    return height;
  }

  public static final MutableSize convertToMutableSize(SizeD s) {
    return new MutableSize(
      s.width,
      s.height);
  }

  /**
   * Uses primitive equality, so sizes holding NaN never compare equal.
   */
  public static final boolean equals(SizeD size1, SizeD size2) {
    return size1.width == size2.width &&
        size1.height == size2.height;
  }

  @Deprecated
  @Internal
  public static final SizeD times(SizeD size, double factor) {
    return new SizeD(size.width * factor, size.height * factor);
  }

  @Deprecated
  @Internal
  public static final SizeD times(double factor, SizeD s) {
    return new SizeD(s.width * factor, s.height * factor);
  }

  @Deprecated
  @Internal
  public static final SizeD div(SizeD size, double divisor) {
    return new SizeD(size.width / divisor, size.height / divisor);
  }

  @Deprecated
  @Internal
  public static final boolean notEquals(SizeD s1, SizeD s2) {
    return !SizeD.equals(s1, s2);
  }

  public String toString() {
    return StringExtensions.format("SizeD [Width: {0}, Height: {1}]", this.width, this.height);
  }

  private boolean sameAs(SizeD other) {
    return other.width == width &&
        other.height == height;
  }

  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }

    // An exact class check, so only SizeD instances can be equal.
    if (o.getClass() != SizeD.class) {
      return false;
    }

    return sameAs((SizeD) o);
  }

  public int hashCode() {
    // Multiplication binds tighter than XOR, so this is (hash(width) * 397) ^ hash(height).
    return NumberExtensions.hashCode(width) * 397 ^ NumberExtensions.hashCode(height);
  }

  @Deprecated
  @Internal
  public static final SizeD max(SizeD size1, SizeD size2) {
    return new SizeD(Math.max(size1.width, size2.width), Math.max(size1.height, size2.height));
  }

  @Deprecated
  @Internal
  public static final SizeD min(SizeD size1, SizeD size2) {
    return new SizeD(Math.min(size1.width, size2.width), Math.min(size1.height, size2.height));
  }

  public SizeD toSizeD() {
    return this;
  }

  /**
   * Gets the empty size, with width and height <code>-1</code>.
   * @return {@link #EMPTY}
   */
  public static final SizeD getEmpty() {
    return EMPTY;
  }

  /**
   * Gets the size with width and height <code>0</code>.
   * @return {@link #ZERO}
   */
  public static final SizeD getZero() {
    return ZERO;
  }

  /**
   * Gets the size with infinite width and height.
   * @return {@link #INFINITE}
   */
  public static final SizeD getInfinite() {
    return INFINITE;
  }

  /**
   * Creates a <code>SizeD</code> holding the current width and height of the given size.
   * @param size the size to copy the values from
   * @return a new size with the same width and height
   */
  public static final SizeD fromSize(ISize size) {
    return new SizeD(size.getWidth(), size.getHeight());
  }

  /**
   * Converts a mutable {@link Size} to a <code>SizeD</code>.
   * @param s the size to copy the values from
   * @return a new size with the same width and height
   */
  public static final SizeD convertFrom(Size s) {
    return new SizeD(s.getWidth(), s.getHeight());
  }

  /**
   * Returns this instance itself, because its width and height can never change.
   */
  @Override
  public SizeD clone() {
    return this;
  }
}
