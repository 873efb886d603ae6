package com.syvoto.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class of the delegates that hold one or several handlers of one callback type.
 * <p>
 * A single delegate wraps one handler together with the target object and method it stands for; two
 * single delegates are equal when they are of the same class and stand for the same target and method.
 * {@link #combine(AbstractDelegate, AbstractDelegate)} joins the invocation lists of two delegates and
 * {@link #remove(AbstractDelegate, AbstractDelegate)} takes the last occurrence of one list out of
 * another. {@link #dynamicInvoke(Object...)} calls every handler in the order they were combined.
 * </p>
 * @param <D> the concrete delegate type.
 * @param <H> the handler type the delegate wraps.
 */
public abstract class AbstractDelegate<D extends AbstractDelegate<D, H>, H> {
  private final Object target;
  private final Object method;
  private final H handler;
  private final D[] delegates;
  private final H[] handlers;

  /**
   * Creates a delegate for a single handler.
   * @param target the object the handler stands for.
   * @param method the method of the target the handler stands for, or <code>null</code> if the
   * handler itself is the target.
   * @param handler the handler to call.
   */
  protected AbstractDelegate(Object target, Object method, H handler) {
    this.target = target;
    this.method = method;
    this.handler = handler;
    this.delegates = null;
    this.handlers = null;
  }

  /**
   * Creates a delegate that calls the single delegates in the given order.
   * @param delegates the single delegates, at least two.
   */
  protected AbstractDelegate(D[] delegates) {
    this.target = null;
    this.method = null;
    this.handler = null;
    this.delegates = delegates;
    this.handlers = createHandlerArray(delegates.length);
    for (int i = 0; i < delegates.length; i++) {
      this.handlers[i] = ((AbstractDelegate<D, H>) delegates[i]).handler;
    }
  }

  /**
   * Creates an array for the given number of handlers.
   */
  protected abstract H[] createHandlerArray(int size);

  /**
   * Creates a delegate that calls the given single delegates.
   */
  protected abstract D createDelegateImpl(D[] delegates);

  /**
   * Calls the given handler with the arguments packed in <code>args</code>.
   * @return the handler's result, or <code>null</code> if it returns nothing.
   */
  protected abstract Object dynamicInvokeImpl(H handler, Object[] args);

  /**
   * Calls all handlers of this delegate in their order.
   * @param args the arguments of the call.
   * @return the result of the last handler.
   */
  public Object dynamicInvoke(Object... args) {
    if (handlers == null) {
      return dynamicInvokeImpl(handler, args);
    }
    Object result = null;
    for (H h : handlers) {
      result = dynamicInvokeImpl(h, args);
    }
    return result;
  }

  /**
   * Gets the single delegates this delegate calls, in their order.
   */
  @SuppressWarnings("unchecked")
  public D[] getInvocationList() {
    if (delegates == null) {
      D[] list = (D[]) Array.newInstance(getClass(), 1);
      list[0] = (D) this;
      return list;
    }
    return delegates.clone();
  }

  /**
   * Returns a delegate that calls the handlers of <code>a</code> and then those of <code>b</code>.
   * @return the other delegate if one is <code>null</code>.
   */
  @SuppressWarnings("unchecked")
  public static <D extends AbstractDelegate> D combine(D a, D b) {
    if (a == null) {
      return b;
    }
    if (b == null) {
      return a;
    }
    AbstractDelegate[] first = a.getInvocationList();
    AbstractDelegate[] second = b.getInvocationList();
    AbstractDelegate[] all = (AbstractDelegate[]) Array.newInstance(first.getClass().getComponentType(), first.length + second.length);
    System.arraycopy(first, 0, all, 0, first.length);
    System.arraycopy(second, 0, all, first.length, second.length);
    return (D) a.createDelegateImpl(all);
  }

  /**
   * Returns a delegate without the last occurrence of the invocation list of <code>value</code> in that
   * of <code>source</code>.
   * @return <code>source</code> if the list does not occur in it, <code>null</code> if nothing is left.
   */
  @SuppressWarnings("unchecked")
  public static <D extends AbstractDelegate> D remove(D source, D value) {
    if (source == null || value == null) {
      return source;
    }
    AbstractDelegate[] list = source.getInvocationList();
    AbstractDelegate[] removed = value.getInvocationList();
    for (int start = list.length - removed.length; start >= 0; start--) {
      if (Arrays.equals(removed, Arrays.copyOfRange(list, start, start + removed.length))) {
        List<AbstractDelegate> rest = new ArrayList<AbstractDelegate>(Arrays.asList(list));
        rest.subList(start, start + removed.length).clear();
        if (rest.isEmpty()) {
          return null;
        }
        if (rest.size() == 1) {
          return (D) rest.get(0);
        }
        return (D) source.createDelegateImpl(rest.toArray((AbstractDelegate[]) Array.newInstance(list.getClass().getComponentType(), rest.size())));
      }
    }
    return source;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    AbstractDelegate<?, ?> other = (AbstractDelegate<?, ?>) obj;
    if (delegates != null || other.delegates != null) {
      return Arrays.equals(getInvocationList(), other.getInvocationList());
    }
    return equal(target, other.target) && equal(method, other.method)
        && (target != null || method != null || equal(handler, other.handler));
  }

  @Override
  public int hashCode() {
    if (delegates != null) {
      return Arrays.hashCode(delegates);
    }
    if (target == null && method == null) {
      return handler == null ? 0 : handler.hashCode();
    }
    return (target == null ? 0 : target.hashCode()) * 31 + (method == null ? 0 : method.hashCode());
  }

  private static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
