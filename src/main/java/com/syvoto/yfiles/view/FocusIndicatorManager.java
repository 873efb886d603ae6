/*
 * Keeps at most one focus indicator on the canvas, for the current focusedItem. The indicator
 * shows only while the manager is enabled and either the canvas is focused or the policy is
 * ALWAYS. Enabling, disabling, focus changes and policy changes all lead to updateIndicator, which
 * evaluates that condition and hands it to updateInstallation. updateInstallation alone installs
 * or removes the single canvas object kept in focusIndicator. The installer is looked up on the
 * item as IFocusIndicatorInstaller, the object goes into the canvas focus group, and listeners are
 * notified only when the focused item changes.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.PropertyChangedEventArgs;

import java.util.Objects;

/**
 * Manager that manages the focus visualization for a certain type of lookup,
 * e.g. for a type of graph items that can be focused.
 * @param <T> The type of lookup that can be used for focused graph items
 */
public class FocusIndicatorManager<T extends ILookup> extends ModelManager<T> {
  private T focusedItem;
  private ICanvasObject focusIndicator;
  private static final PropertyChangedEventArgs focusedItemChangedArgs = new PropertyChangedEventArgs("FocusedItem");
  /**
   * Starts as true, so under the default policy the indicator shows until setFocused(false) is
   * called.
   */
  private boolean focused = true;
  private ShowFocusPolicy showFocusPolicy = ShowFocusPolicy.WHEN_FOCUSED;

  /**
   * Constructs a new focus indicator manager for a <see cref="CanvasControl"/>.
   * @param canvasComponent The <see cref="CanvasControl"/> for which to create the focus indicator manager.
   */
  public FocusIndicatorManager(CanvasControl canvasComponent) {
    super(canvasComponent);
  }

  @Override
  protected void onDisabled() {
    // Recomputes the show condition; when isEnabled() reports false, the indicator is removed.
    updateIndicator();
  }

  /**
   * Signals the <see cref="FocusIndicatorManager"/> to set up the <see cref="CanvasControl"/> for visualizing the focused items.
   */
  @Override
  protected void onEnabled() {
    updateIndicator();
  }

  @Override
  protected ICanvasObject add(T item) {
    // The per-item hooks of the base class do nothing here; the single indicator is handled
    // through install and unInstall in updateInstallation.
    return null;
  }

  @Override
  protected void remove(T item) {
  }

  /**
   * Occurs if properties change.
   */
  private IEventHandler.Delegate<PropertyChangedEventArgs> propertyChangedHandler;
  public final void addPropertyChangedListener(IEventHandler<PropertyChangedEventArgs> h) {
    // Handlers are chained into one combined delegate, which onPropertyChanged invokes with this
    // manager as sender.
    propertyChangedHandler = AbstractDelegate.combine(propertyChangedHandler, IEventHandler.Delegate.create(h));
  }
  public final void removePropertyChangedListener(IEventHandler<PropertyChangedEventArgs> h) {
    propertyChangedHandler = AbstractDelegate.remove(propertyChangedHandler, IEventHandler.Delegate.create(h));
  }

  /**
   * Gets the focused item from the observed items.
   */
  public final T getFocusedItem() {
    return focusedItem;
  }

  /**
   * Sets the focused item.
   */
  public final void setFocusedItem(T value) {
    // An equal value is ignored, so no event fires and the existing indicator is kept.
    if (!Objects.equals(value, focusedItem)) {
      // The old indicator must be removed before the item changes. updateInstallation returns
      // early while focusIndicator is set, so without this step updateIndicator would keep the old
      // item's indicator.
      updateInstallation(false);
      focusedItem = value;
      updateIndicator();
      onPropertyChanged(focusedItemChangedArgs);
      // The canvas is invalidated so that the added or removed indicator is redrawn.
      getCanvas().invalidate();
    }
  }

  /**
   * This method is invoked by <see cref="OnFocusedChanged()"/> to actually update the indicator.
   */
  private void updateIndicator() {
    // Under WHEN_FOCUSED an unfocused canvas hides the indicator; under ALWAYS it shows whenever
    // the manager is enabled.
    boolean enabled = isEnabled() && (isFocused() || getShowFocusPolicy() == ShowFocusPolicy.ALWAYS);
    updateInstallation(enabled);
  }

  /**
   * Whether the focus indicator will be shown if the included
   * <see cref="CanvasControl"/> has no focus.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ShowFocusPolicy.class, stringValue = "WHEN_FOCUSED")
  public final ShowFocusPolicy getShowFocusPolicy() {
    return showFocusPolicy;
  }

  /**
   * Whether the focus indicator will be shown if the included
   * <see cref="CanvasControl"/> has no focus.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = ShowFocusPolicy.class, stringValue = "WHEN_FOCUSED")
  public final void setShowFocusPolicy(ShowFocusPolicy value) {
    if (showFocusPolicy != value) {
      showFocusPolicy = value;
      updateIndicator();
    }
  }

  private void updateInstallation(boolean shouldAdd) {
    if (shouldAdd) {
      // An existing indicator is kept, so repeated calls with true install nothing twice.
      if (focusIndicator != null) {
        return;
      }
      ILookup nullValue = (ILookup) com.syvoto.yfiles.utils.DefaultValue.of();
      // When focusedItem equals the value from DefaultValue.of(), nothing is installed and
      // focusIndicator stays null, so a later call can install once an item is set.
      if (!Objects.equals(focusedItem, nullValue) ) {
        focusIndicator = install(focusedItem);
      }
    } else if (focusIndicator != null) {
      unInstall(focusIndicator);
      // Cleared so that a later call with true can install a new indicator.
      focusIndicator = null;
    }
  }

  /**
   * Determines whether the canvas component is focused.
   * If <see cref="ShowFocusPolicy"/> is set to <see cref="ShowFocusPolicy.WHEN_FOCUSED" />,
   * the indicator will be hidden when the canvas component is not focused.
   */
  public final boolean isFocused() {
    return focused;
  }

  /**
   * Determines whether the canvas component is focused.
   * If <see cref="ShowFocusPolicy"/> is set to <see cref="ShowFocusPolicy.WHEN_FOCUSED" />,
   * the indicator will be hidden when the canvas component is not focused.
   */
  public final void setFocused(boolean value) {
    if (value != this.focused) {
      this.focused = value;
      onFocusedChanged();
    }
  }

  /**
   * Occurs if <see cref="IsFocused"/> changes.
   */
  protected void onFocusedChanged() {
    updateIndicator();
  }

  /**
   * Called if a property of this class changes.
   * @param args The <see cref="PropertyChangedEventArgs"/> instance containing the event data.
   */
  protected void onPropertyChanged(PropertyChangedEventArgs args) {
    if (propertyChangedHandler != null) {
      propertyChangedHandler.onEvent(this, args);
    }
  }

  /**
   * @see com.syvoto.yfiles.view.ModelManager#getInstaller(com.syvoto.yfiles.graph.ILookup)
   */
  @Override
  protected ICanvasObjectInstaller getInstaller(T item) {
    // Uses whatever installer the item's lookup provides; no installer found is passed on as
    // returned.
    return LookupExtensions.lookup(IFocusIndicatorInstaller.class, item);
  }

  /**
   * @see com.syvoto.yfiles.view.ModelManager#getCanvasObjectGroup(com.syvoto.yfiles.graph.ILookup)
   */
  @Override
  protected ICanvasObjectGroup getCanvasObjectGroup(T item) {
    return getCanvas().getFocusGroup();
  }
}
