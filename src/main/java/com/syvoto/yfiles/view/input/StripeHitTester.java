/*
 * Maps a canvas point to the stripes of one table and the part of each stripe that the point hits.
 * The constructor flattens the row and column hierarchies once into lists that list child stripes
 * before their parents. enumerateHits converts the point into table-local coordinates and returns
 * a lazy sequence. Each step of its enumerator walks the stripes in an order set by the rendering
 * order and yields the first subregion hit in the next stripe that has one.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graph.styles.TableRenderingOrder;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A hit-testing helper class suitable for mapping canvas coordinates to table stripes and hit subregions of stripes.
 * @see StripeSubregionTypes
 * @see StripeSubregion
 * @see TableRenderingOrder
 */
public class StripeHitTester {
  /**
   * Decides whether the row list or the column list is tested first.
   */
  private final TableRenderingOrder renderingOrder;
  /**
   * Every nested row of the table except the root, with child rows listed before their parents.
   */
  private final Iterable<IRow> rowStripes;
  private final Iterable<IColumn> columnStripes;

  /**
   * Gets the rendering order that is used for enumerating subregions.
   */
  public final TableRenderingOrder getTableRenderingOrder() {
    return renderingOrder;
  }

  /**
   * Creates a new instance of the {@link StripeHitTester} class.
   */
  public StripeHitTester(ITable table, TableRenderingOrder renderingOrder) {
    this.renderingOrder = renderingOrder;

    // fill up stripe list skipping hierarchy information
    this.rowStripes = flattenStripes(StripeExtensions.getChildStripes(table.getRootRow()));
    this.columnStripes = flattenStripes(StripeExtensions.getChildStripes(table.getRootColumn()));
  }

  public final IEnumerable<StripeSubregion> enumerateHits(IInputModeContext context, PointD p, INode tableNode) {
    // Subtracting the node's top-left corner makes the point relative to the table; for example, a
    // node at (100, 50) and p = (130, 70) give (30, 20).
    PointD localTableP = PointD.subtract(p, RectangleExtensions.getTopLeft(tableNode.getLayout()));
    return new StripeSubregionEnumerable(this, localTableP, context);
  }

  /**
   * Depth-first walk with an explicit stack, then reversed. Example: children A and B, where A
   * holds A1 and A2. Popping gives B, A, A2, A1, and reversing gives A1, A2, A, B. The cast to T
   * is unchecked and relies on the caller passing only rows or only columns.
   */
  private <T extends IStripe> Iterable<T> flattenStripes(Iterable<IStripe> stripes) {
    final boolean controlFlag = MultiplexingInputMode.controlFlag;
    ArrayList<T> result = new ArrayList<T>();
    ArrayList<IStripe> stack = new ArrayList<IStripe>();

    CollectionExtensions.addAll(stack, stripes);
    // Walk stack and record stripes in order visited
    while (stack.size() > 0) {
      // Popping from the end makes this a stack, so the last child pushed is visited first.
      IStripe stripe = stack.get(stack.size() - 1);
      stack.remove(stack.size() - 1);
      result.add((T) stripe);

      // push children so we will process them next
      IEnumerable<IStripe> children = StripeExtensions.getChildStripes(stripe);
      if (controlFlag) {
        return result;
      }
      // Children are pushed only when the enumerator reports at least one of them.
      if (CollectionExtensions.getEnumerator(children).moveNext()) {
        CollectionExtensions.addAll(stack, children);
      }
      if (controlFlag) {
        break;
      }
    }

    // reverse the visiting order so that child stripes come before their parents
    Collections.reverse(result);

    return result;
  }

  /**
   * Holds only the tester, the point and the context, so each call to enumerator starts a fresh,
   * independent pass over the stripes.
   */
  private static class StripeSubregionEnumerable implements IEnumerable<StripeSubregion> {
    private final StripeHitTester hitTester;
    private final PointD hitPoint;
    private final IInputModeContext context;

    public StripeSubregionEnumerable(StripeHitTester hitTester, PointD hitPoint, IInputModeContext context) {
      this.hitTester = hitTester;
      this.hitPoint = hitPoint;
      this.context = context;
    }

    @Override
    public final IEnumerator<StripeSubregion> enumerator() {
      // With COLUMNS_FIRST, all row stripes are tested before any column stripe; with any other
      // order, columns come first.
      IEnumerator<IStripe> stripeEnumerator = CollectionExtensions.getEnumerator(hitTester.renderingOrder == TableRenderingOrder.COLUMNS_FIRST
                                                                                 ? IEnumerable.concat(hitTester.rowStripes, hitTester.columnStripes)
                                                                                 : IEnumerable.concat(hitTester.columnStripes, hitTester.rowStripes));
      return new StripeSubregionEnumerator(stripeEnumerator, hitPoint, context);
    }

    private static class StripeSubregionEnumerator implements IEnumerator<StripeSubregion>, Iterator<StripeSubregion> {
      private final IEnumerator<IStripe> stripeEnumerator;
      private StripeSubregion currentSubregion;
      private PointD hitPoint;
      private IInputModeContext context;

      /**
       * peeked and hasPeekedValue let hasNext advance the enumerator once and keep the result
       * until next consumes it.
       */
      private boolean peeked;
      private boolean hasPeekedValue;

      public StripeSubregionEnumerator(IEnumerator<IStripe> stripeEnumerator, PointD hitPoint, IInputModeContext context) {
        this.stripeEnumerator = stripeEnumerator;
        this.hitPoint = hitPoint;
        this.context = context;
      }

      @Override
      public final void dispose() {
        stripeEnumerator.dispose();
        currentSubregion = null;
      }

      @Override
      public final boolean moveNext() {
        final boolean controlFlag = MultiplexingInputMode.controlFlag;
        // clear the result of the previous step
        currentSubregion = null;

        while (stripeEnumerator.moveNext()) {
          IStripe stripe = stripeEnumerator.current();
          // A stripe with no hit-test helper in its lookup gives no subregion and is passed over.
          IStripeHitTestHelper helper = LookupExtensions.lookup(IStripeHitTestHelper.class, stripe);
          if (controlFlag) {
            return false;
          }
          // test borders first, then headers, then the stripe itself; the first hit wins
          hitTest:
          {
            // The tests run in a fixed order: near border, far border, leading header, trailing
            // header, then the stripe body. The first hit leaves the block, so a point on a border
            // counts as a border hit even if it also lies in the body.
            if (helper != null) {
              if (helper.getNearBorderHitTestable().isHit(context, hitPoint)) {
                currentSubregion = new StripeSubregion(StripeSubregionTypes.NEAR_BORDER, stripe);
                if (!controlFlag) {
                  break hitTest;
                }
              }
              if (helper.getFarBorderHitTestable().isHit(context, hitPoint)) {
                currentSubregion = new StripeSubregion(StripeSubregionTypes.FAR_BORDER, stripe);
                if (!controlFlag) {
                  break hitTest;
                }
              }
              if (helper.getLeadingHeaderHitTestable().isHit(context, hitPoint)) {
                currentSubregion = new StripeSubregion(StripeSubregionTypes.LEADING_HEADER, stripe);
                if (!controlFlag) {
                  break hitTest;
                }
              }
              if (helper.getTrailingHeaderHitTestable().isHit(context, hitPoint)) {
                currentSubregion = new StripeSubregion(StripeSubregionTypes.TRAILING_HEADER, stripe);
                if (!controlFlag) {
                  break hitTest;
                }
              }
              if (helper.getStripeHitTestable().isHit(context, hitPoint)) {
                currentSubregion = new StripeSubregion(StripeSubregionTypes.STRIPE, stripe);
              }
            }
          }

          // A stripe with no hit moves on to the next stripe; a hit ends this step, so each step
          // yields at most one subregion per stripe.
          if (currentSubregion == null && !controlFlag) {
            continue;
          }
          break;
        }
        // False once every stripe has been tested without another hit.
        return currentSubregion != null;
      }

      @Override
      public final void reset() {
        currentSubregion = null;
        stripeEnumerator.reset();
      }

      public final Object currentObject() {
        return current();
      }

      @Override
      public final StripeSubregion current() {
        return currentSubregion;
      }

      @Override
      public StripeSubregion next() {
        // If hasNext has not already looked ahead, advance now; otherwise reuse the step it
        // cached.
        if (!peeked) {
          peeked = true;
          hasPeekedValue = moveNext();
        }
        if (hasPeekedValue) {
          peeked = false;
          return current();
        } else {
          throw new NoSuchElementException();
        }
      }

      @Override
      public boolean hasNext() {
        // Calling hasNext more than once in a row advances only once, because later calls return
        // the cached result.
        if (!peeked) {
          peeked = true;
          hasPeekedValue = moveNext();
        }
        return hasPeekedValue;
      }

      @Override
      public void remove() {
        // The sequence is read-only, so removal is not supported.
        throw new UnsupportedOperationException();
      }
    }
  }
}
