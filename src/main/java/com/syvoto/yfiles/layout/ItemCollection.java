package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.utils.MethodId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Provides a set of graph elements, given as a mapper, a predicate or a
 * collection of items.
 * @param <TItem> The type of the graph elements.
 */
public class ItemCollection<TItem>
{
  private IMapper<TItem, Boolean> mapper;
  private Predicate<TItem> delegate;
  private Collection<TItem> items;
  private Iterable<TItem> source;

  /**
   * Gets the mapper that selects the corresponding graph elements 
   * for this instance.
   */
  public final IMapper<TItem, Boolean> getMapper() {
    return mapper;
  }

  /**
   * Sets the mapper that selects the corresponding graph elements 
   * for this instance.
   */
  public final void setMapper( IMapper<TItem, Boolean> value ) {
    mapper = value;
  }

  /**
   * Gets a predicate on graph elements that defines if a corresponding element
   * is mapped to this instance. If the predicate returns <b>true</b> 
   * for a given element, this instance takes
   * effect for the element.
   */
  public final Predicate<TItem> getDelegate() {
    return delegate;
  }

  /**
   * Sets a predicate on graph elements that defines if a corresponding element
   * is mapped to this instance.
   */
  public final void setDelegate( Predicate<TItem> value ) {
    delegate = value;
  }

  /**
   * Gets the set of graph elements that are mapped to this instance,
   * creating an empty one if none is set.
   */
  public final Collection<TItem> getItems() {
    if( items == null ) {
      items = new ArrayList<>();
      // The new list also becomes the source, so items added to it later are seen by
      // provideMapper.
      setSource( items );
    }
    return items;
  }

  /**
   * Sets the set of graph elements that are mapped to this instance.
   */
  public final void setItems( Collection<TItem> value ) {
    items = value;
    // Setting the items also replaces the source; setting null clears both.
    setSource( value );
  }

  /**
   * Sets the source that provides the elements of this collection.
   * @param source The source
   */
  public final void setSource( Iterable<TItem> source ) {
    this.source = source;
  }

  /**
   * Creates a mapper from graph elements to {@link Boolean}
   * that determines if a graph element is mapped to this instance.
   * @param adapter The layout graph adapter.
   * @param algorithm The current layout algorithm.
   * @return A mapper that determines if a given graph element is mapped
   * to this instance, or {@code null} if nothing is set.
   */
  public IMapper<TItem, Boolean> provideMapper( LayoutGraphAdapter adapter, ILayoutAlgorithm algorithm ) {
    // Precedence is mapper, then predicate, then source; only the first one set is used, and the
    // others are ignored.
    if( getMapper() != null ) {
      return getMapper();
    } else if( getDelegate() != null ) {
      return IMapper.fromFunction( createDelegateFunction( getDelegate(), predicateMethodId ) );
    } else if( source != null ) {
      // The mapper is a snapshot of the source at call time: it marks only the listed elements
      // true, and elements added afterwards are not included.
      Mapper<TItem, Boolean> mapper = new Mapper<>();
      for( TItem t : source ) {
        mapper.setValue( t, true );
      }
      return mapper;
    }
    return null;
  }

  static final MethodId predicateMethodId = MethodId
      .create( "java.util.function.Predicate#Invoke(TItem)TItembool" );

  static <TItem> Function<TItem, Boolean> createDelegateFunction( final Predicate<TItem> p, final MethodId methodId ) {
    return new Function<TItem, Boolean>()
    {
      @Override
      public Boolean apply( TItem key ) {
        try {
          // The function serves only the predicate method id; with any other id every call throws
          // IllegalArgumentException.
          if( methodId == predicateMethodId ) {
            return p.test( key );
          }
        } catch( IllegalArgumentException ex ) {
          throw ex;
        }
        throw new IllegalArgumentException( );
      }
    };
  }
}
