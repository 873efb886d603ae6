/*
 * Finds which part of which table stripe lies under a point. The constructor flattens every row
 * and column below the table's root row and root column into two lists, in which each stripe comes
 * after all of its descendants. enumerateHits converts a point into coordinates relative to the
 * table node's top-left corner and returns a lazy sequence. Each iteration of that sequence walks
 * rows and columns in an order set by the rendering order. For each stripe it yields the first of
 * five subregions whose hit test succeeds, and stripes that are missed yield nothing.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.IStripeHitTestHelper;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graph.StripeSubregion;
import com.syvoto.yfiles.graph.StripeSubregionDescriptor;
import com.syvoto.yfiles.support.CompositeEnumerable;
import com.syvoto.yfiles.system.RectangleExtensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class StripeHitTestEnumerator {
    /**
     * Decides whether rows or columns are tested first; it is fixed at construction and read again
     * by every new iteration.
     */
    private final TableRenderingOrder tableRenderingOrder;
    /**
     * Filled once in the constructor, so stripes added to or removed from the table later are not
     * seen by this instance.
     */
    private final Iterable<IRow> rowStripes;
    private final Iterable<IColumn> columnStripes;

    public final TableRenderingOrder getTableRenderingOrder() {
        return tableRenderingOrder;
    }

    public StripeHitTestEnumerator(ITable table, TableRenderingOrder tableRenderingOrder) {
        this.tableRenderingOrder = tableRenderingOrder;
        rowStripes = this.<IRow>collectStripes(StripeExtensions.getChildren(table.getRootRow()));
        columnStripes = this.<IColumn>collectStripes(StripeExtensions.getChildren(table.getRootColumn()));
    }

    /**
     * Nothing is tested until the returned sequence is iterated, and each iteration tests again.
     * Example: a table node at (100, 50) and a location of (130, 70) give the stripe helpers the
     * relative point (30, 20).
     */
    public final Iterable<StripeSubregionDescriptor> enumerateHits(ICanvasContext context, PointD location, INode table) {
        PointD topLeft = RectangleExtensions.getTopLeft(table.getLayout());
        return new SubregionHitIterable(this, PointD.subtract(location, topLeft), context);
    }

    /**
     * Uses the list as a stack, so stripes are visited depth first. The visit order is then
     * reversed, so every stripe follows its descendants and siblings keep their listed order.
     * Example: roots A and B, where B has children B1 and B2, are visited B, B2, B1, A and
     * returned as A, B1, B2, B. The cast to T is unchecked; callers pass the children of a root
     * row or a root column.
     */
    private <T extends IStripe> Iterable<T> collectStripes(Iterable<IStripe> initialParam) {
        boolean disableJSC = AbstractStyleRenderer.enabled;
        ArrayList<T> result = new ArrayList<T>();
        ArrayList<IStripe> queue = new ArrayList<IStripe>();
        CollectionExtensions.addAll(queue, initialParam);

        while (queue.size() > 0) {
            IStripe stripe = queue.get(queue.size() - 1);
            queue.remove(queue.size() - 1);
            result.add((T) stripe);
            Enumerable<IStripe> children = Bridge.wrapIterable(StripeExtensions.getChildren(stripe));
            if (disableJSC) {
                return result;
            }
            Enumerator<IStripe> childEnum = CollectionExtensions.getEnumerator(children);
            // Children are pushed only when at least one exists. They are popped in reverse of
            // their listed order, which the final reversal undoes.
            if (childEnum.moveNext()) {
                CollectionExtensions.addAll(queue, children);
            }
            if (disableJSC) {
                break;
            }
        }
        Collections.reverse(result);
        return result;
    }

    /**
     * A reusable sequence of hits for one point. Each call to iterator builds a fresh enumerator
     * over both stripe lists, so the sequence can be walked several times.
     */
    private static class SubregionHitIterable implements Enumerable<StripeSubregionDescriptor> {
        private final StripeHitTestEnumerator owner;
        private final PointD location;
        private final ICanvasContext context;

        public SubregionHitIterable(StripeHitTestEnumerator owner, PointD location, ICanvasContext context) {
            this.owner = owner;
            this.location = location.clone();
            this.context = context;
        }

        public final Enumerator<StripeSubregionDescriptor> enumerator_2() {
            Enumerator<IStripe> e;
            // With COLUMNS_FIRST the rows are tested before the columns; with any other order the
            // columns come first. Within each list, a nested stripe is tested before the stripe
            // that contains it.
            if (TableRenderingOrder.COLUMNS_FIRST.equals(owner.tableRenderingOrder)) {
                e = Bridge.wrapIterator(CollectionExtensions.getEnumerator(Bridge.<IStripe>wrapIterable(new CompositeEnumerable(owner.rowStripes, owner.columnStripes))));
            } else {
                e = Bridge.wrapIterator(CollectionExtensions.getEnumerator(Bridge.<IStripe>wrapIterable(new CompositeEnumerable(owner.columnStripes, owner.rowStripes))));
            }
            return new SubregionHitEnumerator(e, location, context);
        }

        public final Enumerator getEnumerator() {
            return CollectionExtensions.getEnumerator(this);
        }

        public Iterator<StripeSubregionDescriptor> iterator() {
            return Bridge.wrapEnumerator(enumerator_2());
        }

        /**
         * Serves both the Enumerator and the Java Iterator protocols. current holds the last hit
         * and is null before the first moveNext and after the stripes run out.
         */
        private static class SubregionHitEnumerator implements Enumerator<StripeSubregionDescriptor>, Iterator<StripeSubregionDescriptor> {
            private final Enumerator<IStripe> stripeEnumerator;
            private StripeSubregionDescriptor currentDescriptor;
            private PointD location = new PointD();
            private ICanvasContext context;

            public SubregionHitEnumerator(Enumerator<IStripe> stripeEnumerator, PointD location, ICanvasContext context) {
                this.stripeEnumerator = stripeEnumerator;
                this.location = location.clone();
                this.context = context;
            }

            public final void dispose() {
                stripeEnumerator.dispose();
                currentDescriptor = null;
            }

            /**
             * Skips stripes without an IStripeHitTestHelper and stripes whose subregions are all
             * missed, and stops at the first stripe with a hit. Returns false once the stripes run
             * out, which leaves current null.
             */
            public final boolean moveNext() {
                boolean disableJSC = AbstractStyleRenderer.enabled;
                currentDescriptor = null;
                while (stripeEnumerator.moveNext()) {
                    IStripe stripe = stripeEnumerator.current();
                    IStripeHitTestHelper helper = stripe.lookup(IStripeHitTestHelper.class);
                    if (disableJSC) {
                        return false;
                    }
                    // The first subregion that is hit wins.
                    hitTests:
                    if (helper != null) {
                        // Borders are checked before headers, and the whole stripe is checked
                        // last. A point on a border is therefore reported as a border, even though
                        // it also lies within the stripe.
                        if (helper.getNearBorderHitTestable().isHit(location.clone(), context)) {
                            currentDescriptor = new StripeSubregionDescriptor(StripeSubregion.NEAR_BORDER, stripe);
                            if (!disableJSC) {
                                break hitTests;
                            }
                        }

                        if (helper.getFarBorderHitTestable().isHit(location.clone(), context)) {
                            currentDescriptor = new StripeSubregionDescriptor(StripeSubregion.FAR_BORDER, stripe);
                            if (!disableJSC) {
                                break hitTests;
                            }
                        }

                        if (helper.getLeadingHeaderHitTestable().isHit(location.clone(), context)) {
                            currentDescriptor = new StripeSubregionDescriptor(StripeSubregion.LEADING_HEADER, stripe);
                            if (!disableJSC) {
                                break hitTests;
                            }
                        }

                        if (helper.getTrailingHeaderHitTestable().isHit(location.clone(), context)) {
                            currentDescriptor = new StripeSubregionDescriptor(StripeSubregion.TRAILING_HEADER, stripe);
                            if (!disableJSC) {
                                break hitTests;
                            }
                        }

                        if (helper.getStripeHitTestable().isHit(location.clone(), context)) {
                            currentDescriptor = new StripeSubregionDescriptor(StripeSubregion.STRIPE, stripe);
                        }
                    }
                    if (currentDescriptor != null || disableJSC) {
                        break;
                    }
                }
                if (currentDescriptor != null) {
                    return true;
                }
                return false;
            }

            public final void reset() {
                currentDescriptor = null;
                stripeEnumerator.reset();
            }

            public final Object currentObject() {
                return current();
            }

            public final StripeSubregionDescriptor current() {
                return currentDescriptor;
            }

            private boolean hasPeeked;
            private boolean peekedResult;

            /**
             * Reuses a result already fetched by hasNext, otherwise advances by itself. Throws
             * NoSuchElementException once no hit remains.
             */
            public StripeSubregionDescriptor next() {
                if (!hasPeeked) {
                    hasPeeked = true;
                    peekedResult = moveNext();
                }
                if (!peekedResult) {
                    throw new java.util.NoSuchElementException();
                }
                hasPeeked = false;
                return this.current();
            }

            /**
             * Calls moveNext at most once between two calls of next, so repeated hasNext calls do
             * not skip hits. A direct moveNext call in between bypasses this cached result.
             */
            public boolean hasNext() {
                if (!hasPeeked) {
                    hasPeeked = true;
                    peekedResult = moveNext();
                }
                return peekedResult;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        }
    }
}
