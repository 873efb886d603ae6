package com.syvoto.yfiles.graph;

import com.syvoto.util.ILookup;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.yfiles.support.IContextLookup;
import com.syvoto.yfiles.support.IContextLookupChainLink;
import com.syvoto.yfiles.support.Lookups;

/**
 * An implementation of an IContextLookup whose context item is of a certain type.
 *
 * @see com.syvoto.yfiles.support.IContextLookup
 * @see com.syvoto.yfiles.support.IContextLookupChainLink
 * @see #DefaultItemLookup(Class) 
 * @see #DefaultItemLookup(Class,ILookup) 
 * @see #lookup(ILookup,Class,ILookup,ILookup) 
 * @see #lookup(Class)
 * @see #setItem(ILookup) 
 * @see #setNext(IContextLookup)
 */
public abstract class DefaultItemLookup<T extends ILookup>	implements IContextLookupChainLink, IContextLookup, ILookup
{
    private final Class<T> itemType;
    protected T item;
    private NextLookupLink<T> nextLink;


    /**
     * Constructs a default item lookup for items of the given type.
     */
    public DefaultItemLookup(final Class<T> itemType)
    {
        this(itemType, null);
    }

    public DefaultItemLookup(final Class<T> itemType, final ILookup item)
    {
        this.itemType = itemType;
        this.item = itemType.cast(item);
    }

    /**
     * Gets the current item that is the context for lookups with this <code>DefaultItemLookup</code>.
     */
    public final T getItem()
    {
        return item;
    }

    /**
     * Sets the item that is the context for lookups with this <code>DefaultItemLookup</code>.
     */
    public final void setItem(final ILookup value)
    {
        this.item = itemType.cast(value);
    }
    

    /**
    * @see com.syvoto.yfiles.support.IContextLookupChainLink#setNext(com.syvoto.yfiles.support.IContextLookup)
    */
    @Override
    public final void setNext(final IContextLookup value)
    {
        nextLink = new NextLookupLink<>(value);
    }

    /**
     * @see com.syvoto.yfiles.support.IContextLookup#lookup(Class)
     */
    @Override
    public <TLookup> TLookup lookup(final Class<TLookup> type)
    {
        // The item acts as its own item lookup, and the chain is empty, so a stand-alone lookup
        // never falls through to a next link.
        return (item != null
                ? (TLookup) lookup(item, type, item, Lookups.EMPTY)
                : null);
    }

    /**
    * @see com.syvoto.yfiles.support.IContextLookup#lookup(Object,java.lang.Class)
    */
    @Override
    public Object lookup(final Object item, final Class type)
    {
        // Items that are not of itemType give null, and the chained lookup is not consulted.
        ILookup itemAsLookup = ObjectExtensions.as(itemType, item);
        if (itemAsLookup != null) {
            if (nextLink != null) {                
                // The shared link is given the current item before delegating, so the next lookup
                // in the chain resolves against this same item. Because this is a mutable field,
                // it is not reentrant across interleaved items.
                nextLink.currentItem = itemAsLookup;
                return lookup((T)itemAsLookup, type, itemAsLookup, nextLink);
            }
            else {              
                // With no next link set, the item acts as its own item lookup and the chained lookup
                // is empty, so unhandled types end as null.
                return lookup((T)itemAsLookup, type, itemAsLookup, Lookups.EMPTY);
            }
        }
        return null;
    }


    /**
     * Typed version of {@link #lookup(Object,Class)}
     */
    protected abstract Object lookup(final T item, final Class type, ILookup itemLookup, ILookup chainedLookup);


    private static class NextLookupLink<T extends ILookup> implements ILookup
    {
        private final IContextLookup nextLookup; 
        Object currentItem;

        public NextLookupLink(final IContextLookup nextLookup)
        {
            this.nextLookup = nextLookup;
        }

        @Override
        public final <TLookup> TLookup lookup(final Class<TLookup> type)
        {
            // This uses whatever item was stored most recently; it is null if this runs before any
            // lookup(Object, Class) call.
            return (TLookup)(nextLookup.lookup(currentItem, type));
        }
    }    
}
