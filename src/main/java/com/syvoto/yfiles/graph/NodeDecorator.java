/*
 * Hands out LookupDecorator objects that change what a node returns from lookup for particular
 * interface types. Every accessor builds a fresh LookupDecorator over the single ILookupDecorator
 * passed to the constructor, so they all write into that same lookup chain and share no other
 * state. The accessors differ only in the interface type and in two booleans, which the
 * three-argument getDecoratorFor shows to be decorateNulls followed by
 * defaultContextLookupEnabled.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.styles.IShapeGeometry;
import com.syvoto.yfiles.view.IFocusIndicatorInstaller;
import com.syvoto.yfiles.view.IHighlightIndicatorInstaller;
import com.syvoto.yfiles.view.IObstacleProvider;
import com.syvoto.yfiles.view.ISelectionIndicatorInstaller;
import com.syvoto.yfiles.view.input.IEditLabelHelper;
import com.syvoto.yfiles.view.input.IHandleProvider;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.INodeInsetsProvider;
import com.syvoto.yfiles.view.input.INodeReshapeSnapResultProvider;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;
import com.syvoto.yfiles.view.input.INodeSnapResultProvider;
import com.syvoto.yfiles.view.input.IPortCandidateProvider;
import com.syvoto.yfiles.view.input.IPositionHandler;
import com.syvoto.yfiles.view.input.IReshapeHandleProvider;
import com.syvoto.yfiles.view.input.ISnapLineProvider;

/**
 * This type provides a convenience property to access the {@link LookupDecorator} instances
 * for a given {@link INode}.
 */
public final class NodeDecorator
{
  /**
   * The one lookup shared by every decorator this instance creates; it is never replaced after
   * construction and is not checked for null.
   */
  private final com.syvoto.yfiles.graph.ILookupDecorator lookup;

  /**
   * Creates a new decorator using the given lookup decorator.
   * @param decorator the lookup decorator.
   */
  public NodeDecorator(ILookupDecorator decorator)
  {
    lookup = decorator;
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IReshapeHandleProvider}.
   * @see INode#lookup(Class)
   * @see #getDecoratorFor(Class, boolean)
   * @return The decorator for the {@link IReshapeHandleProvider} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IReshapeHandleProvider> getReshapeHandleProviderDecorator() {
    // Flags false, true: a null lookup result is not decorated, and the default lookup context is
    // used when the decorator supplies none.
    return new LookupDecorator<>(INode.class, IReshapeHandleProvider.class, lookup, false, true);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IEditLabelHelper}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IEditLabelHelper} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IEditLabelHelper> getEditLabelHelperDecorator() {
    // Flags true, false: null results are decorated as well, and the default lookup context is not
    // consulted.
    return new LookupDecorator<>(INode.class, IEditLabelHelper.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IShapeGeometry}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IShapeGeometry} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IShapeGeometry> getShapeGeometryDecorator() {
    // Same flags as the reshape handle provider decorator: nulls are left undecorated and the
    // default context lookup is enabled.
    return new LookupDecorator<>(INode.class, IShapeGeometry.class, lookup, false, true);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link INodeSizeConstraintProvider}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link INodeSizeConstraintProvider} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, INodeSizeConstraintProvider> getSizeConstraintProviderDecorator() {
    // Flags false, true, so a node without a size constraint provider is not decorated, while the
    // default context can still supply one.
    return new LookupDecorator<>(INode.class, INodeSizeConstraintProvider.class, lookup, false, true);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IGroupBoundsCalculator}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IGroupBoundsCalculator} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IGroupBoundsCalculator> getGroupBoundsCalculatorDecorator() {
    // Flags true, false: decoration applies even when the lookup yields null, and no default
    // context is used.
    return new LookupDecorator<>(INode.class, IGroupBoundsCalculator.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link INodeInsetsProvider}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link INodeInsetsProvider} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, INodeInsetsProvider> getInsetsProviderDecorator() {
    // Flags true, true: nulls are decorated and the default context lookup is also enabled, one of
    // only three accessors here with both flags set.
    return new LookupDecorator<>(INode.class, INodeInsetsProvider.class, lookup, true, true);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IPortCandidateProvider}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IPortCandidateProvider} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IPortCandidateProvider> getPortCandidateProviderDecorator() {
    // Flags true, false, the combination shared by most of the input-related accessors below.
    return new LookupDecorator<>(INode.class, IPortCandidateProvider.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link ISnapLineProvider}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link ISnapLineProvider} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, ISnapLineProvider> getSnapLineProviderDecorator() {
    // Flags true, false: snap lines can be added even where the node yields none, without the
    // default context.
    return new LookupDecorator<>(INode.class, ISnapLineProvider.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link INodeSnapResultProvider}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link INodeSnapResultProvider} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, INodeSnapResultProvider> getNodeSnapResultProviderDecorator() {
    // Flags true, false: null results are decorated and there is no default context lookup.
    return new LookupDecorator<>(INode.class, INodeSnapResultProvider.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link INodeReshapeSnapResultProvider}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link INodeReshapeSnapResultProvider} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, INodeReshapeSnapResultProvider> getNodeReshapeSnapResultProviderDecorator() {
    // Same flags as the node snap result provider above, true and false.
    return new LookupDecorator<>(INode.class, INodeReshapeSnapResultProvider.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IPositionHandler}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IPositionHandler} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IPositionHandler> getPositionHandlerDecorator() {
    // Flags false, true, matching the reshape handle and shape geometry decorators: nulls stay
    // undecorated and the default context is used.
    return new LookupDecorator<>(INode.class, IPositionHandler.class, lookup, false, true);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IClipboardHelper}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IClipboardHelper} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IClipboardHelper> getClipboardHelperDecorator() {
    // Flags true, false: a clipboard helper can be supplied where the lookup yields none, with no
    // default context lookup.
    return new LookupDecorator<>(INode.class, IClipboardHelper.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IMarqueeTestable}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IMarqueeTestable} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IMarqueeTestable> getMarqueeTestableDecorator() {
    // Flags false, true: only non-null marquee testables are decorated, and the default context is
    // available.
    return new LookupDecorator<>(INode.class, IMarqueeTestable.class, lookup, false, true);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IMementoSupport}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IMementoSupport} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IMementoSupport> getMementoSupportDecorator() {
    // Flags true, true, as for the insets and obstacle providers: nulls are decorated and the
    // default context lookup is enabled.
    return new LookupDecorator<>(INode.class, IMementoSupport.class, lookup, true, true);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link ISelectionIndicatorInstaller}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link ISelectionIndicatorInstaller} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, ISelectionIndicatorInstaller> getSelectionDecorator() {
    // Flags true, false; the selection, highlight and focus accessors all use this same
    // combination.
    return new LookupDecorator<>(INode.class, ISelectionIndicatorInstaller.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IHighlightIndicatorInstaller}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IHighlightIndicatorInstaller} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IHighlightIndicatorInstaller> getHighlightDecorator() {
    // Flags true, false, identical to the selection decorator.
    return new LookupDecorator<>(INode.class, IHighlightIndicatorInstaller.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IFocusIndicatorInstaller}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IFocusIndicatorInstaller} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IFocusIndicatorInstaller> getFocusIndicatorDecorator() {
    // Flags true, false, identical to the selection and highlight decorators.
    return new LookupDecorator<>(INode.class, IFocusIndicatorInstaller.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IHandleProvider}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IHandleProvider} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IHandleProvider> getHandleProviderDecorator() {
    // Flags true, false: null results are decorated and no default context is consulted.
    return new LookupDecorator<>(INode.class, IHandleProvider.class, lookup, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and associated {@link IObstacleProvider}.
   * @see #getDecoratorFor(Class, boolean)
   * @see INode#lookup(Class)
   * @return The decorator for the {@link IObstacleProvider} in conjunction with {@link INode}.
   */
  public final LookupDecorator<INode, IObstacleProvider> getObstacleProviderDecorator() {
    // Flags true, true: nulls are decorated and the default context lookup is enabled.
    return new LookupDecorator<>(INode.class, IObstacleProvider.class, lookup, true, true);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and <b>interfaceType</b>.
   * The {@link LookupDecorator} can be used to override the lookup contexts.
   * @param <TInterface> the type of the type argument.
   * @param interfaceType The type of the returned Object to query for.
   * @param decorateNulls <code>true</code> to decorate <code>null</code> values; <code>false</code> otherwise.
   * @return The decorator for the given type in conjunction with {@link INode}.
   */
  public final <TInterface> LookupDecorator<INode, TInterface> getDecoratorFor(Class<TInterface> interfaceType, boolean decorateNulls) {
    // Always disables the default context lookup; use the three-argument overload to enable it.
    return getDecoratorFor(interfaceType, decorateNulls, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and <b>interfaceType</b>.
   * The {@link LookupDecorator} can be used to override the lookup contexts.
   * @param <TInterface> the type of the type argument.
   * @param interfaceType The type of the returned Object to query for.
   * @return The decorator for the given type in conjunction with {@link INode}.
   */
  public final <TInterface> LookupDecorator<INode, TInterface> getDecoratorFor(Class<TInterface> interfaceType) {
    // Equivalent to getDecoratorFor(interfaceType, true): nulls are decorated and there is no
    // default context lookup.
    return getDecoratorFor(interfaceType, true, false);
  }

  /**
   * Gets a {@link LookupDecorator} for the given {@link INode} and <b>interfaceType</b>.
   * The {@link LookupDecorator} can be used to override the lookup contexts.
   * @param <TInterface> the type of the type argument.
   * @param interfaceType The type of the returned Object to query for.
   * @param decorateNulls <code>true</code> to decorate <code>null</code> values; <code>false</code> otherwise.
   * @param defaultContextLookupEnabled Whether the default lookup context is used when the decorator does not provide one.
   * @return The decorator for the given type in conjunction with {@link INode}.
   */
  public final <TInterface> LookupDecorator<INode, TInterface> getDecoratorFor(Class<TInterface> interfaceType, boolean decorateNulls, boolean defaultContextLookupEnabled) {
    // Every call creates a new decorator, so two calls with the same arguments return distinct
    // objects working on the same lookup.
    return new LookupDecorator<>(INode.class, interfaceType, lookup, decorateNulls, defaultContextLookupEnabled);
  }
}
