package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.InsetsD;

/**
 * The base of the rows and columns that a table's markup describes: a {@link Stripe} with the
 * members under the names its subclasses use.
 */
public abstract class AbstractStripe extends Stripe
{
  /**
   * The layout of the stripe, which {@link #updateLayout()} moves and resizes; the same rectangle
   * as {@link #mutableLayout}.
   */
  protected IMutableRectangle layoutRectangle;

  /**
   * The layout of the stripe; the same rectangle as {@link #layoutRectangle}.
   */
  protected IMutableRectangle mutableLayout;

  protected AbstractStripe() {
    useLayout();
  }

  private void useLayout() {
    layoutRectangle = layout;
    mutableLayout = layout;
  }

  /**
   * A clone gets a layout of its own, which both names refer to.
   */
  @Override
  public AbstractStripe clone() {
    AbstractStripe result = (AbstractStripe) super.clone();
    result.useLayout();
    return result;
  }

  final void setSizeInternal(double value) {
    setSize(value);
  }

  final void setMinimumSizeInternal(double value) {
    setMinimumSize(value);
  }

  public final void setSizeCore(double value) {
    setSize(value);
  }

  public final void setMinimumSizeCore(double value) {
    setMinimumSize(value);
  }

  public final void setInsetsCore(InsetsD value) {
    setInsets(value);
  }

  public final void setStyleCore(INodeStyle value) {
    setStyle(value);
  }

  /**
   * Gets the copy of a child stripe that a clone of this stripe holds.
   */
  protected final IStripe cloneChild(IStripe child) {
    return cloneIfCloneable(child);
  }

  protected final IStripe copyStripe(IStripe child) {
    return cloneIfCloneable(child);
  }

  /**
   * Gets the visual creator that draws the stripe with its style and its labels.
   */
  public final IVisualCreator getVisualCreator() {
    return createVisualCreator();
  }
}
