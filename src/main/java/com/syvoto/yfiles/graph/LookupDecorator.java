/*
 * Turns per-instance, predicate, constant, factory, wrapper and hiding rules for one decorated
 * type and one interface type into lookup chain links. Each link is built through LookupExtensions
 * and registered with the stored ILookupDecorator. Every registering method returns the new link,
 * or null when the decorator is null or cannot decorate the decorated class; in that case nothing
 * is added. The two flags are read only when a link is built, so changing them later affects only
 * links registered afterwards.
 */
package com.syvoto.yfiles.graph;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Helper that lets a lookup decorator declare lookup content for instances of a decorated type.
 * <p>
 * All registrations are delegated to the {@link ILookupDecorator} given at construction time and only take place
 * if that decorator can decorate the decorated type.
 * </p>
 */
public final class LookupDecorator<TDecoratedType, TInterface> {

  private final Class<TDecoratedType> decoratedClass;
  private final Class<TInterface> interfaceClass;
  private final ILookupDecorator decorator;
  /**
   * Passed as the nullFallback argument of wrapper links, where it decides whether the wrapper
   * runs when the next link yields null.
   */
  private boolean decoratingNullsEnabled;
  /**
   * Passed only to the unconditional factory link; the predicate-based factory and the
   * implementation setters always use true.
   */
  private boolean nullFallback;

  /**
   * Creates a new instance for the given decorated type, interface type and decorator.
   */
  public LookupDecorator(Class<TDecoratedType> decoratedClass, Class<TInterface> interfaceClass, ILookupDecorator decorator, boolean decoratingNullsEnabled, boolean nullFallback) {
    this.decoratedClass = decoratedClass;
    this.interfaceClass = interfaceClass;
    this.decorator = decorator;
    this.decoratingNullsEnabled = decoratingNullsEnabled;
    this.nullFallback = nullFallback;
  }

  /**
   * Gets the owner of this lookup structure.
   */
  public final ILookupDecorator getDecorator() {
    return decorator;
  }
  
  /**
   * Gets a value indicating whether the unconditional implementation wrappers are also called
   * when the next lookup yields <code>null</code>.
   */
  public final boolean isDecoratingNullsEnabled() {
    return decoratingNullsEnabled;        
  }

  /**
   * Sets a value indicating whether the unconditional implementation wrappers are also called
   * when the next lookup yields <code>null</code>.
   * 
   * @see #isDecoratingNullsEnabled()
   */
  public final void setDecoratingNullsEnabled(boolean value) {
    decoratingNullsEnabled = value;    
  }

  /**
   * Gets a value indicating whether the unconditional factory falls back to the next lookup
   * when it yields <code>null</code>.
   */
  public final boolean isNullFallback() {
    return nullFallback;        
  }

  /**
   * Sets a value indicating whether the unconditional factory falls back to the next lookup
   * when it yields <code>null</code>.
   * 
   * @see #isNullFallback()
   */
  public final void setNullFallback(boolean value) {
    nullFallback = value;    
  }

  /**
   * Sets an implementation that is valid for a specific <em>decorated</em> instance.
   * <p>
   * If <em>implementation</em> is <code>null</code>, the lookup result for the decorated instance is hidden instead.
   * </p>
   * 
   * @param decorated The instance for which the implementation is used.
   * @param implementation The instance to use.
   * 
   * @see #setImplementation(Predicate, Object)
   * @see #hideImplementation(Predicate)
   */
  public final IContextLookupChainLink setImplementation(final TDecoratedType decorated, final TInterface implementation) {
    // A null implementation becomes a wrapper that blanks the result for the one instance and
    // passes the next link's result through for all others. The wrapper is created with
    // nullFallback true, so it also runs when the next result is null.
    if (implementation == null) {
      return LookupExtensions.add(decoratedClass, interfaceClass, decorator, new BiFunction<TDecoratedType, TInterface, TInterface>() {
       @Override
       public TInterface apply(TDecoratedType context, TInterface current) {
        // Matching uses reference identity, not equals, so an equal but distinct object is not
        // affected.
        return (decorated == context)?null:current;
      }
              
        }, true);
    }
    // Created with nullFallback true, so for any other context the function yields null and the
    // link asks the next link. For example, decorated A with implementation X gives X for A and
    // the previous result for B.
    return LookupExtensions.add(decoratedClass, interfaceClass, decorator, new Function<TDecoratedType, TInterface>() {
     @Override
     public TInterface apply(TDecoratedType context) {
      return (context == decorated)?implementation:null;
    }
            
        }, true);    
  }

  /**
   * Sets an implementation that is valid for all instances matching the <em>predicate</em>.
   * <p>
   * If <em>implementation</em> is <code>null</code>, the lookup result for matching instances is hidden instead.
   * </p>
   * 
   * @param predicate The predicate for which the given implementation is valid.
   * @param implementation The instance to use.
   * 
   * @see #setImplementation(Object, Object)
   * @see #hideImplementation(Predicate)
   */
  public final IContextLookupChainLink setImplementation(final Predicate<TDecoratedType> predicate, final TInterface implementation) {
    // As in the per-instance overload, a null implementation turns into a hiding wrapper rather
    // than into a link that returns null.
    if (implementation == null) {
      return LookupExtensions.add(decoratedClass, interfaceClass, decorator, new BiFunction<TDecoratedType, TInterface, TInterface>() {
       @Override
       public TInterface apply(TDecoratedType context, TInterface current) {
        return predicate.test(context)?null:current;
      }
              
        }, true);
    }
    return LookupExtensions.add(decoratedClass, interfaceClass, decorator, new Function<TDecoratedType, TInterface>() {
     @Override
     public TInterface apply(TDecoratedType context) {
      // The predicate runs on every lookup of the interface for a context of the decorated type,
      // not once at registration.
      return predicate.test(context)?implementation:null;
    }
            
        }, true);    
  }

  /**
   * Sets a constant instance that is returned for all decorated instances.
   * 
   * @param constant The instance to use.
   * 
   * @see #setImplementation(Object, Object)
   * @see #setImplementation(Predicate, Object)
   */
  public final IContextLookupChainLink setImplementation(TInterface constant) {
    // The constant link compares only the requested interface class, so it answers without
    // consulting any predicate or the next link. A null constant hides the result just like
    // hideImplementation().
    return LookupExtensions.addConstant(decoratedClass, interfaceClass, decorator, constant);    
  }

  /**
   * Sets a factory that is used for instances matching the <em>predicate</em>.
   * <p>
   * If the predicate does not match or the factory yields <code>null</code>, the lookup continues with the next link.
   * </p>
   * 
   * @param predicate The predicate for which the factory is used.
   * @param factory The factory method to delegate to.
   * 
   * @see #setFactory(Function)
   */
  public final IContextLookupChainLink setFactory(final Predicate<TDecoratedType> predicate, final Function<TDecoratedType, TInterface> factory) {
    // Fallback is fixed to true, so both a failing predicate and a null factory result continue
    // with the next link. The factory is called only when the predicate matches.
    return LookupExtensions.add(decoratedClass, interfaceClass, decorator, new Function<TDecoratedType, TInterface>() {
     @Override
     public TInterface apply(TDecoratedType context) {
      return predicate.test(context)?factory.apply(context):null;
    }
            
        }, true);    
  }

  /**
   * Sets a factory that is used for all decorated instances.
   * <p>
   * Whether a <code>null</code> result falls back to the next link is determined by {@link #isNullFallback()}.
   * </p>
   * 
   * @param factory The factory method to delegate to.
   * 
   * @see #setFactory(Predicate, Function)
   */
  public final IContextLookupChainLink setFactory(Function<TDecoratedType, TInterface> factory) {
    // Unlike the predicate overload, a null factory result with nullFallback false ends the lookup
    // with null instead of reaching the next link.
    return LookupExtensions.add(decoratedClass, interfaceClass, decorator, factory, nullFallback);    
  }

  /**
   * Sets a wrapper for the result of the next link that is used for instances matching the <em>predicate</em>.
   * <p>
   * For other instances, the result of the next link is returned unchanged.
   * </p>
   * 
   * @param predicate The predicate for which the wrapper is used.
   * @param wrapper The function that receives the decorated instance and the result of the next link.
   * 
   * @see #setImplementationWrapper(BiFunction)
   */
  public final IContextLookupChainLink setImplementationWrapper(final Predicate<TDecoratedType> predicate, final BiFunction<TDecoratedType, TInterface, TInterface> wrapper) {
    // Built with decoratingNullsEnabled, so when it is false a null result of the next link is
    // returned as null without calling the predicate or the wrapper.
    return LookupExtensions.add(decoratedClass, interfaceClass, decorator, new BiFunction<TDecoratedType, TInterface, TInterface>() {
     @Override
     public TInterface apply(TDecoratedType context, TInterface current) {
      return predicate.test(context)?wrapper.apply(context, current):current;
    }
   
  }, decoratingNullsEnabled);    
  }

  /**
   * Sets a wrapper for the result of the next link that is used for all decorated instances.
   * 
   * @param wrapper The function that receives the decorated instance and the result of the next link.
   * 
   * @see #setImplementationWrapper(Predicate, BiFunction)
   */
  public final IContextLookupChainLink setImplementationWrapper(BiFunction<TDecoratedType, TInterface, TInterface> wrapper) {
    // The caller's wrapper is registered as is; it receives the next link's result, which can be
    // null only when decoratingNullsEnabled is true.
    return LookupExtensions.add(decoratedClass, interfaceClass, decorator, wrapper, decoratingNullsEnabled);    
  }

  /**
   * Hides the lookup results for all decorated instances.
   * 
   * @see #hideImplementation(Predicate)
   */
  public final IContextLookupChainLink hideImplementation() {
    // The typed null routes to the predicate overload, whose null branch adds a constant null
    // link.
    return hideImplementation((Predicate)null);    
  }

  /**
   * Hides the lookup results for instances matching the <em>predicate</em>.
   * <p>
   * If the predicate is <code>null</code>, the results are hidden for all decorated instances.
   * </p>
   * 
   * @see #hideImplementation()
   */
  public final IContextLookupChainLink hideImplementation(final Predicate<TDecoratedType> predicate) {
    if (predicate == null) {
      // A constant null link answers every request for the interface with null and never asks the
      // next link, hiding everything registered after it in the chain.
      return LookupExtensions.addConstant(decoratedClass, interfaceClass, decorator, null);    
    }
    // nullFallback true lets the link run even when the next result is null; for matching contexts
    // it yields null and otherwise passes the next result through unchanged.
    return LookupExtensions.add(decoratedClass, interfaceClass, decorator, new BiFunction<TDecoratedType, TInterface, TInterface>() {
     @Override
     public TInterface apply(TDecoratedType context, TInterface current) {
      return predicate.test(context)?null:current;
    }
   
  }, true);    
  }

  /**
   * Adds a directly created chain link, if the decorator can decorate the decorated type.
   * 
   * @return The added link, or <code>null</code> if it was not added.
   */
  public final IContextLookupChainLink addChainLink(IContextLookupChainLink link) {
    // Unlike the LookupExtensions helpers, this also rejects a null link and returns null instead
    // of registering it.
    if (decorator != null && link != null && decorator.canDecorate(decoratedClass)) {
      decorator.addLookup(decoratedClass, link);
      return link;
    }
    return null;    
  }
}
