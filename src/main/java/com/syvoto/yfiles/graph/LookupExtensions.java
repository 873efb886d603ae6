/*
 * Supplies typed lookup helpers that filter or demand results, and builds three kinds of chain
 * links that are either registered with an ILookupDecorator or appended to a LookupChain. A
 * FunctionLink computes a result from the context, a BiFunctionLink post-processes whatever the
 * link after it returns, and a ConstantLink answers with a fixed value. Each link keeps the next
 * IContextLookup given through setNext and forwards to it when its own types do not match.
 * Requested classes are compared by identity, so a request for a subtype or supertype of the
 * registered interface passes through. The decorator overloads register only when canDecorate
 * accepts the context type.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.Internal;

import java.util.NoSuchElementException;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Provides additional operations for
 * {@link ILookup}
 * and {@link IContextLookup}, and for registering lookup chain links.
 */
@Deprecated
@Internal
public final class LookupExtensions {
  private LookupExtensions(){}

  /**
   * Looks up an implementation of the given type.
   * @param lookup The lookup instance.
   * @return The same instance as <em>lookup.lookup(type)</em>.
   */
  public static <T> T lookup(Class<T> type, ILookup lookup) {
    return lookup.lookup(type);
  }

  /**
   * Same as {@link #lookup(Class, ILookup)} but throws an exception for null return values.
   * @param lookup The lookup instance. Cannot be null.
   * @return The same instance as <em>lookup.lookup(type)</em>.
   */
  public static <T> T safeLookup(Class<T> type, ILookup lookup) {
    // The cast is unchecked; unlike the context variant, the result is not tested against type
    // here.
    T r = lookup.lookup(type);
    if (r == null) {
      throw new NoSuchElementException("Lookup did not yield an entry for " + type);
    }
    return r;
  }

  /**
   * Looks up an implementation of the given type for the given context.
   * @param lookup The lookup instance.
   * @return The result of <em>lookup.lookup(context, type)</em> if it is an instance of <em>type</em>, otherwise null.
   */
  public static <T> T lookup(Class<T> type, IContextLookup lookup, Object context) {
    Object val = lookup.lookup(context,type);
    // A result that is not an instance of type is reported as null, the same as no result at all.
    return (type.isInstance(val) ?  (T)val : null);
  }

  /**
   * Same as {@link #lookup(Class, IContextLookup, Object)} but throws an exception for null return values.
   * @param lookup The lookup instance. Cannot be null.
   * @return The result of <em>lookup.lookup(context, type)</em>, cast to <em>type</em>.
   */
  public static <T> T safeLookup(Class<T> type, IContextLookup lookup, Object context) {
    Object val = lookup.lookup(context,type);
    // Filtering first means a wrong-typed result raises the same NoSuchElementException as a
    // missing one.
    val = type.isInstance(val) ? val : null;

    if (val == null) {
      throw new NoSuchElementException("ContextLookup did not yield an entry for " + type);
    }

    return (T)val;
  }

  /**
   * Registers a function based chain link with the decorator, falling back to the next link on null results.
   * @param context The context type.
   * @param interf The result type.
   * @param lookupDecorator The decorator instance wanting to influence the lookup.
   * @param lookup The function that yields the result.
   * @return The registered link, or null if the decorator cannot decorate the context type.
   */
  public static <TContext, TResult> IContextLookupChainLink add(Class<TContext> context, Class<TResult> interf, ILookupDecorator lookupDecorator, Function<TContext, TResult> lookup) {
    // Defaults nullFallback to true, so contexts for which the function yields null fall through
    // to the next link.
    return add(context, interf, lookupDecorator, lookup, true);
  }

  /**
   * Registers a function based chain link with the decorator.
   * @param context The context type.
   * @param interf The result type.
   * @param lookupDecorator The decorator instance wanting to influence the lookup.
   * @param lookup The function that yields the result.
   * @param nullFallback Whether a null result of the function falls back to the next link.
   * @return The registered link, or null if the decorator cannot decorate the context type.
   */
  public static <TContext, TResult> IContextLookupChainLink add(Class<TContext> context, Class<TResult> interf, ILookupDecorator lookupDecorator, Function<TContext, TResult> lookup, boolean nullFallback) {
    // A null decorator or a rejected context type means no link is created, so callers must handle
    // a null return.
    if (lookupDecorator != null && lookupDecorator.canDecorate(context)) {
      FunctionLink<TContext, TResult> link = new FunctionLink<TContext, TResult>(context, interf, lookup, nullFallback);
      lookupDecorator.addLookup(context, link);
      return link;
    }
    return null;
  }

  /**
   * Adds a function based chain link to the chain, falling back to the next link on null results.
   * @param context The context type.
   * @param interf The result type.
   * @param chain The chain to add the link to.
   * @param lookup The function that yields the result.
   * @return The added link.
   */
  public static <TContext, TResult> IContextLookupChainLink add(Class<TContext> context, Class<TResult> interf, LookupChain chain, Function<TContext, TResult> lookup) {
    return add(context, interf, chain, lookup, true);
  }

  /**
   * Adds a function based chain link to the chain.
   * @param context The context type.
   * @param interf The result type.
   * @param chain The chain to add the link to.
   * @param lookup The function that yields the result.
   * @param nullFallback Whether a null result of the function falls back to the next link.
   * @return The added link.
   */
  public static <TContext, TResult> IContextLookupChainLink add(Class<TContext> context, Class<TResult> interf, LookupChain chain, Function<TContext, TResult> lookup, boolean nullFallback) {
    // This path has no canDecorate check; the chain always receives the link.
    FunctionLink<TContext, TResult> link = new FunctionLink<TContext, TResult>(context, interf, lookup, nullFallback);
    chain.add(link);
    return link;
  }

  /**
   * Registers a wrapping chain link with the decorator that is also called for null results of the next link.
   * @param context The context type.
   * @param interf The result type.
   * @param lookupDecorator The decorator instance wanting to influence the lookup.
   * @param lookup The function that receives the context and the result of the next link.
   * @return The registered link, or null if the decorator cannot decorate the context type.
   */
  public static <TContext, TResult> IContextLookupChainLink add(Class<TContext> context, Class<TResult> interf, ILookupDecorator lookupDecorator, BiFunction<TContext, TResult, TResult> lookup) {
    // Defaults nullFallback to true, so the wrapper also sees null results of the next link.
    return add(context, interf, lookupDecorator, lookup, true);
  }
  /**
   * Registers a wrapping chain link with the decorator.
   * @param context The context type.
   * @param interf The result type.
   * @param lookupDecorator The decorator instance wanting to influence the lookup.
   * @param lookup The function that receives the context and the result of the next link.
   * @param nullFallback Whether the function is also called if the next link yields null.
   * @return The registered link, or null if the decorator cannot decorate the context type.
   */
  public static <TContext, TResult> IContextLookupChainLink add(Class<TContext> context, Class<TResult> interf, ILookupDecorator lookupDecorator, BiFunction<TContext, TResult, TResult> lookup, boolean nullFallback) {
    if (lookupDecorator != null && lookupDecorator.canDecorate(context)) {
      BiFunctionLink<TContext, TResult> link = new BiFunctionLink<TContext, TResult>(context, interf, lookup, nullFallback);
      lookupDecorator.addLookup(context, link);
      return link;
    }
    return null;
  }

  /**
   * Adds a wrapping chain link to the chain that is not called for null results of the next link.
   * @param context The context type.
   * @param interf The result type.
   * @param chain The chain to add the link to.
   * @param lookup The function that receives the context and the result of the next link.
   * @return The added link.
   */
  public static <TContext, TResult> IContextLookupChainLink add(Class<TContext> context, Class<TResult> interf, LookupChain chain, BiFunction<TContext, TResult, TResult> lookup) {
    // Defaults nullFallback to false, the opposite of the decorator overload above, so here the
    // wrapper is skipped when the next link yields null.
    return add(context, interf, chain, lookup, false);
  }

  /**
   * Adds a wrapping chain link to the chain.
   * @param context The context type.
   * @param interf The result type.
   * @param chain The chain to add the link to.
   * @param lookup The function that receives the context and the result of the next link.
   * @param nullFallback Whether the function is also called if the next link yields null.
   * @return The added link.
   */
  public static <TContext, TResult> IContextLookupChainLink add(Class<TContext> context, Class<TResult> interf, LookupChain chain, BiFunction<TContext, TResult, TResult> lookup, boolean nullFallback) {
    BiFunctionLink<TContext, TResult> link = new BiFunctionLink<TContext, TResult>(context, interf, lookup, nullFallback);
    chain.add(link);
    return link;
  }

  /**
   * Registers a chain link with the decorator that always yields the given constant for the result type.
   * @param context The context type.
   * @param interf The result type.
   * @param lookupDecorator The decorator instance wanting to influence the lookup.
   * @param constant The result value, regardless of the original source.
   * @return The registered link, or null if the decorator cannot decorate the context type.
   */
  public static <TContext, TResult> IContextLookupChainLink addConstant(Class<TContext> context, Class<TResult> interf, ILookupDecorator lookupDecorator, TResult constant) {
    if (lookupDecorator != null && lookupDecorator.canDecorate(context)) {
      // The context class is only handed to addLookup; the link itself matches on the requested
      // type alone.
      ConstantLink link = new ConstantLink(interf, constant);
      lookupDecorator.addLookup(context, link);
      return link;
    }
    return null;
  }

  /**
   * Adds a chain link to the chain that always yields the given constant for the result type.
   * @param interf The result type.
   * @param chain The chain to add the link to.
   * @param constant The result value, regardless of the original source.
   * @return The added link.
   */
  public static <TResult> IContextLookupChainLink addConstant(Class<TResult> interf, LookupChain chain, TResult constant) {
    // Lacking a context class, this constant answers for every context for which the chain is
    // asked about interf.
    ConstantLink link = new ConstantLink(interf, constant);
    chain.add(link);
    return link;
  }

  public static boolean traceEnabled;
  /**
   * A chain link that yields the result of a function for matching context and result types.
   * @param <TContext> The context type.
   * @param <TResult> The result type.
   */
  private final static class FunctionLink<TContext, TResult> implements IContextLookupChainLink
  {
    public FunctionLink(Class<TContext> contextType, Class<TResult> resultType, Function<TContext, TResult> callback, boolean nullFallback) {
      this.contextType = contextType;
      this.resultType = resultType;
      function = callback;
      this.nullFallback = nullFallback;
    }

    private final Class<TResult> resultType;
    private final Class<TContext> contextType;
    private final boolean nullFallback;
    /**
     * Set through setNext; it stays null for the last link, which then answers null for anything
     * it does not handle.
     */
    private IContextLookup next;
    private final Function<TContext, TResult> function;
    @Override
    public void setNext(IContextLookup next) {
      this.next = next;
    }

    /**
     * Yields the result of the function for matching types; otherwise forwards the lookup to the next item (if present).
     * @param context The context instance.
     * @param type The requested result type.
     * @return The non-null result of the function for matching types. If the function yields null, the result of the next item if <em>nullFallback</em> is <b>true</b>, otherwise null.
     */
    @Override
    public Object lookup(Object context, Class type) {
      if (type == resultType && contextType.isInstance(context)) {
        // The unchecked cast relies on the isInstance test just above.
        TResult result = function.apply((TContext)context);
        if (result != null) {
          return result;
        }

        // Without fallback, a null result ends the lookup here and the links after this one are
        // never asked.
        if (nullFallback) {

          if (next != null) {
            return next.lookup(context, type);
          } else {
            return null;
          }
        }
        return null;
      }

      // Non-matching requests are forwarded unchanged, which lets one chain serve many interface
      // types.
      if (next != null) {
        return next.lookup(context, type);
      } else {
        return null;
      }
    }
  }



  /**
   * A chain link that passes the result of the next item through a function for matching context and result types.
   * @param <TContext> The context type.
   * @param <TResult> The result type.
   */
  private final static class BiFunctionLink<TContext, TResult> implements IContextLookupChainLink
  {
    public BiFunctionLink(Class<TContext> contextType, Class<TResult> resultType, BiFunction<TContext, TResult, TResult> callback, boolean nullFallback) {
      this.contextType = contextType;
      this.resultType = resultType;
      function = callback;
      this.nullFallback = nullFallback;
    }

    private final Class<TContext> contextType;
    private final Class<TResult> resultType;
    private final boolean nullFallback;
    private IContextLookup next;
    private final BiFunction<TContext,TResult,TResult> function;
    @Override
    public void setNext(IContextLookup next) {
      this.next = next;
    }

    /**
     * Forwards the lookup to the next item (if present) and passes its result through the function for matching types.
     * @param context The context instance.
     * @param type The requested result type.
     * @return The result of the next item if the types do not match. Otherwise, the result of the function, or null if the next item yielded null and <em>nullFallback</em> is <b>false</b>.
     */
    @Override
    public Object lookup(Object context, Class type) {
      // The next link is always asked first, even for non-matching types, so its work is done on
      // every lookup that passes through this link.
      TResult next = null;
      if (this.next != null) {
        // Unchecked cast; for a non-matching type the value is only passed through and never
        // reaches the function.
        next = (TResult)this.next.lookup(context, type);

      }
      if (contextType.isInstance(context) && type == resultType) {
        // With nullFallback false, a missing next result short-circuits to null. With true, the
        // function receives null and may supply a result of its own, for example a default when
        // nothing earlier answered.
        if (nullFallback || next != null) {
          return function.apply((TContext)context, next);
        } else {
          return null;
        }
      } else {
        // Non-matching requests return exactly the next link's result.
        return next;
      }
    }
  }


  /**
   * Chain link that returns its fixed value, possibly null, whenever the requested class equals
   * its result class, ignoring the context and not consulting the next link in that case.
   */
  private final static class ConstantLink implements IContextLookupChainLink
  {
    private final Object value;
    private final Class resultType;
    private IContextLookup next;
    public ConstantLink(Class resultType, Object value) {
      this.resultType = resultType;
      this.value = value;
    }

    @Override
    public void setNext(IContextLookup next) {
      this.next = next;
    }

    @Override
    public Object lookup(Object context, Class type) {
      // A null value also returns here, which is how hiding works: the lookup stops with null
      // instead of continuing down the chain.
      if (resultType == type) {
        return value;
      }

      if (next != null) {
        return next.lookup(context, type);
      } else {
        return null;
      }
    }
  }
}
