/*
 * Adapts between the cursor protocol of this package and Java collections and iterators, and
 * builds a cursor that walks two cursors one after the other. The public factories wrap a
 * Collection in a lookahead cursor, which can be typed as a node or edge cursor that casts each
 * element. The forward and backward iterators drive an existing cursor through ok, current and
 * next or prev, and toArray drains a cursor into an array. Every wrapper shares state with the
 * object it wraps: iterating moves the underlying cursor, and collection cursors read the live
 * collection through its iterator.
 */
package com.syvoto.yfiles.algorithms;

import java.util.Collection;
import java.util.Iterator;

/**
 * Contains utility functions to operate on {@link com.syvoto.yfiles.algorithms.ICursor}s.
 */
public final class Cursors {

    /**
     * The class offers only static members and is never instantiated.
     */
    private Cursors() {
    }
	
    /**
     * Transfers all remaining <code>cursor</code> elements into <code>array</code>.
     * 
     * @param cursor the cursor to operate on.
     * @param array the array to store the elements or <code>null</code>.
     * @return an array containing all objects that have been provided by <code>cursor</code>.
     */
    public static final Object[] toArray(final ICursor cursor, Object[] array) {
        // Copying starts at the cursor's current position, not at its first element. A null array
        // is sized by size(), which counts all elements, so for a cursor of five that is already
        // on its third element, slots 3 and 4 stay null. A supplied array must hold every
        // remaining element, or the store throws ArrayIndexOutOfBoundsException.
        if(array == null) {
            array = new Object[cursor.size()];
        }
        int index = 0;
        
        // The loop leaves the cursor exhausted, so a caller must call toFirst before reusing it.
        for (; cursor.ok(); ++index, cursor.next()) {
            array[index] = cursor.current();
        }

        return array;
    }

    /**
     * Creates and returns a cursor for the specified collection. Please note that
     * modifying the collection while there are such cursors in the heap can lead to unpredictable results;
     * there's no synchronization.<br/>
     * The returned cursor's {@link com.syvoto.yfiles.algorithms.ICursor#size()} method might throw
     * exceptions depending on the provided collection (when the collection's {@link java.util.Collection#size()}
     * method is not applicable).
     *
     * @param c collection to create cursor for.
     * @return cursor for the provided collection.
     */
    public static final <T> ICursor createCursor(final Collection<T> c) {
        return new CollectionCursor<T>(c);
    }

    /**
     * Creates and returns a {@link com.syvoto.yfiles.algorithms.IEdgeCursor} for the specified collection.<br/>
     * Please read the warnings described in {@link #createCursor(java.util.Collection)} with respect
     * to modifications!<br/>
     * The returned cursor's {@link com.syvoto.yfiles.algorithms.ICursor#size()} method might throw
     * exceptions depending on the provided collection (when the collection's {@link java.util.Collection#size()}
     * method is not applicable).
     *
     * @param c collection to create cursor for.
     * @return cursor for the provided collection.
     */
    public static final <T> IEdgeCursor createEdgeCursor(final Collection<T> c) {
        return new EdgeCollectionCursor<>(c);
    }

    /**
     * Creates and returns a {@link com.syvoto.yfiles.algorithms.INodeCursor} for the specified collection.<br/>
     * Please read the warnings described in {@link #createCursor(java.util.Collection)} with respect
     * to modifications!<br/>
     * The returned cursor's {@link com.syvoto.yfiles.algorithms.ICursor#size()} method might throw
     * exceptions depending on the provided collection (when the collection's {@link java.util.Collection#size()}
     * method is not applicable).
     *
     * @param c collection to create cursor for.
     * @return cursor for the provided collection.
     */
    public static final <T> INodeCursor createNodeCursor(final Collection<T> c) {
        return new NodeCollectionCursor<>(c);
    }

    /**
     * Creates and returns an iterator (based on <code>cursor</code>) that traverses the elements
     * provided by <code>cursor</code> from first to last.
     * @param cursor the (local) cursor to create a forward iterator for.
     * @return An object supporting forward iteration based on <code>cursor</code>.
     */
    static final Iterator forwardIterator(final ICursor cursor) {
        // The iterator starts wherever the cursor currently is and does not rewind it.
        return new ForwardIterator(cursor);
    }

    /**
     * Creates and returns an iterator (based on <code>cursor</code>) that traverses the elements
     * provided by <code>cursor</code> from last to first.
     * @param cursor the cursor to create a backward iterator for.
     * @return An object supporting backward iteration based on <code>cursor</code>.
     */
    static final Iterator backwardIterator(final ICursor cursor) {
        // BackwardIterator calls toLast on construction, which moves the cursor; collection-backed
        // cursors from this class reject toLast, so building the iterator over one fails.
        return new BackwardIterator(cursor);
    }

    /**
     * Creates and returns an {@link com.syvoto.yfiles.algorithms.ICursor} for concatenating <code>one</code>
     * and <code>two</code>. That is, all elements of <code>one</code> are traversed from first to last, then
     * all elements of <code>two</code> are traversed from first to last.<br/>
     * The returned cursor's {@link com.syvoto.yfiles.algorithms.ICursor#size()} method might throw
     * exceptions depending on the two arguments (when their {@link com.syvoto.yfiles.algorithms.ICursor#size()}
     * methods are not applicable).
     *
     * @param one first part of the returned cursor.
     * @param two second part of the returned cursor.
     * @return An object representing the traversal <code>one</code>, <code>two</code>.
     */
    public static final ICursor concatenate(final ICursor one, final ICursor two) {
        // The returned cursor's constructor resets both arguments to their first element, and both
        // remain shared with it.
        return new ConcatenatedCursor(one, two);
    }

    /**
     * Routes every call to whichever part is active, handing over from first to second when moving
     * forward and from second to first when moving backward.
     */
    private static class ConcatenatedCursor implements ICursor {

        /**
         * The first part of the concatenated traversal. 
         */
        private final ICursor first;

        /**
         * The second part of the concatenated traversal. 
         */
        private final ICursor second;

        /**
         * Stores which of the two parts is currently active.
         */
        private ICursor active;

        /**
         * Initializes <code>this</code> instance.
         * @param first the first part of the returned cursor.
         * @param second the second part of the returned cursor.
         * @see Cursors#concatenate(ICursor, ICursor)
         */
        public ConcatenatedCursor(final ICursor first, final ICursor second) {
            this.first = first;
            this.second = second;
            // Positions both parts, so either one can become active without further setup.
            toFirst();
        }

        /**
         * Resets both parts, and the first becomes active unless it is empty. For example, an
         * empty first and a second holding a, b makes second active with a current. If both parts
         * are empty, second is active and ok reports false.
         */
        @Override
        public void toFirst() {
            first.toFirst();
            second.toFirst();
            if (first.ok()) {
                active = first;
                return;
            }
            active = second;
        }

        /**
         * Mirrors toFirst: the second part wins unless it is empty, and the first already sits at
         * its last element for the backward hand-over in prev.
         */
        @Override
        public void toLast() {
            first.toLast();
            second.toLast();
            if (second.ok()) {
                active = second;
                return;
            }
            active = first;
        }

        /**
         * When the first part runs out, the second takes over from its first element. When the
         * second runs out, it stays active, so ok turns false.
         */
        @Override
        public void next() {
            active.next();
            if (!active.ok() && active == first) {
                active = second;
                second.toFirst();
            }
        }

        /**
         * Runs backward symmetrically, falling back to the first part once the second is
         * exhausted.
         */
        @Override
        public void prev() {
            active.prev();
            if (!active.ok() && active == second) {
                active = first;
                first.toLast();
            }
        }

        /**
         * Only the active part is consulted, because next and prev have already switched away from
         * an exhausted first or second part.
         */
        @Override
        public boolean ok() {
            return active.ok();
        }

        /**
         * Wraps around: stepping past the final element restarts at the very first, so a non-empty
         * concatenation does not become invalid this way.
         */
        public void cyclicNext2() {
            next();
            if (!ok()) {
                toFirst();
            }
        }

        /**
         * Wraps the other way, jumping from before the first element to the last.
         */
        public void cyclicPrev2() {
            prev();
            if (!ok()) {
                toLast();
            }
        }

        @Override
        public Object current() {
            return active.current();
        }

        /**
         * Counts both parts in full, whatever the current position, and passes on any exception
         * thrown by either part's size.
         */
        @Override
        public int size() {
            return first.size() + second.size();
        }      
    }

    /**
     * Walks a cursor from its last element to its first through prev; hasNext simply reports ok.
     */
    private static final class BackwardIterator implements Iterator {
        private final ICursor cursor;

        public BackwardIterator(final ICursor cursor) {
            this.cursor = cursor;
            this.cursor.toLast();
        }

        @Override
        public final boolean hasNext() {
            return cursor.ok();
        }

        /**
         * Returns the element under the cursor before stepping back, so the first call yields the
         * last element. Calling past the start throws IllegalStateException rather than
         * NoSuchElementException.
         */
        @Override
        public final Object next() {
            if(cursor.ok()) {
                final Object result = cursor.current();
                cursor.prev();
                return result;
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException("Removal not supported in Cursors!");
        }
    }

    /**
     * Works like BackwardIterator but steps with next, starting from the cursor's current
     * position.
     */
    private static final class ForwardIterator implements Iterator {
        private final ICursor cursor;

        public ForwardIterator(final ICursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public final boolean hasNext() {
            return cursor.ok();
        }

        @Override
        public final Object next() {
            if (cursor.ok()) {
                final Object result = cursor.current();
                cursor.next();
                return result;
            } else {
                throw new IllegalStateException();
            }
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException("Removal not supported in Cursors!");
        }
    }

    /**
     * Casts each element to Node on access, so a collection holding anything else fails with
     * ClassCastException only when node is called.
     */
    private static final class NodeCollectionCursor<T> extends CollectionCursor<T> implements INodeCursor {
        public NodeCollectionCursor(final Collection<T> c) {
            super(c);
        }

        @Override
        public final Node node() {
            return (Node) current();
        }
    }

    /**
     * Casts each element to Edge lazily, in the same way as the node variant.
     */
    private static final class EdgeCollectionCursor<T> extends CollectionCursor<T> implements IEdgeCursor {
        public EdgeCollectionCursor(final Collection<T> c) {
            super(c);
        }

        @Override
        public final Edge edge() {
            return (Edge) current();
        }
    }

    
    /**
     * Non synchronization-safe implementation of {@link com.syvoto.yfiles.algorithms.ICursor} that
     * provides a wrapper for collections. {@link com.syvoto.yfiles.algorithms.ICursor#toLast()} and
     * {@link com.syvoto.yfiles.algorithms.ICursor#prev()} are not supported.
     * @see Cursors#createCursor(java.util.Collection) 
     * @see Cursors#createNodeCursor(java.util.Collection) 
     * @see Cursors#createEdgeCursor(java.util.Collection) 
     */
    private static class CollectionCursor<T> implements ICursor {
        /**
         * The elements to iterate over.
         */
        private Collection<T> elements;

        /**
         * The current iterator. 
         */
        private Iterator iterator;

        /**
         * Whether or not {@link #buffered} has been obtained from iterator
         */
        private boolean fetched;

        /**
         * For storing the current buffered element from the iterator
         */
        private Object buffered;

        /**
         * Initializes <code>this</code> instance.
         * @param elements elements to operate on.
         * @see Cursors#createCursor(java.util.Collection) 
         * @see Cursors#createNodeCursor(java.util.Collection) 
         * @see Cursors#createEdgeCursor(java.util.Collection) 
         */
        public CollectionCursor(final Collection<T> elements) {
            // The constructor delegates positioning to toFirst, so a new cursor and a reset cursor
            // start in the same state.
            this.elements = elements;
            toFirst();
        }

        /**
         * One-element lookahead: the first access after toFirst or next pulls an element from the
         * iterator and keeps it in buffered until next consumes it, so repeated current calls
         * return the same object. With a, b: current pulls a, next clears the flag, current pulls
         * b, next clears it again, and ok becomes false. Fetching past the end lets the iterator's
         * next throw NoSuchElementException.
         */
        private Object fetch() {
            try {
                if(fetched) {
                    return buffered;
                }
            } catch (UnsupportedOperationException ue) {
                throw ue;
            }
            fetched = true;
            buffered = iterator.next();
            return buffered;
        }

        @Override
        public Object current() {
            return fetch();
        }

        /**
         * Calling next without current still pulls and discards one element, which keeps the
         * cursor in step with the iterator.
         */
        @Override
        public void next() {
            // fetch the current object (in case it did not happen yet)
            fetch();
            // mark buffered as consumed
            fetched = false;
        }

        /**
         * A buffered element that has not been consumed counts as valid even when the iterator has
         * nothing after it.
         */
        @Override
        public boolean ok() {
            try {
                return fetched || iterator.hasNext();
            } catch (UnsupportedOperationException ue) {
                throw ue;
            }
        }

        @Override
        public void prev() {
            throw new UnsupportedOperationException("Not supported (Iterator-backed!)");
        }

        /**
         * Returns the size of the whole collection, not the number of remaining elements.
         */
        @Override
        public int size() {
            return elements.size();
        }

        /**
         * Restarts by asking the collection for a fresh iterator and dropping any buffered
         * element.
         */
        @Override
        public void toFirst() {
            iterator = elements.iterator();
            fetched = false;
        }

        @Override
        public void toLast() {
            throw new UnsupportedOperationException("Not supported (Iterator-backed)!");
        }

        /**
         * Restarts with a fresh iterator when stepping leaves nothing to read, so on a non-empty
         * collection the cursor stays valid.
         */
        public void cyclicNext() {
            try {
                next();
                if (!ok()) {
                    toFirst();
                }
            } catch (UnsupportedOperationException ue) {
                throw ue;
            }
        }

        /**
         * Backward movement has no iterator support and is rejected, as prev and toLast are.
         */
        public void cyclicPrev() {
            throw new UnsupportedOperationException("Not supported (Iterator-backed!)");
        }
    }
}
