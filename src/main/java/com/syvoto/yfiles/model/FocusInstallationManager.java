/*
 * Shows a focus indicator for at most one item on a canvas by adding that item to the
 * installer-based manager it extends, with itself registered as an installer. Whether the
 * indicator appears depends on the enabled and focused flags and on ShowFocusPolicy. Every change
 * to those flags or to the focused item goes through refreshFocusIndicator, which adds or removes
 * the single tracked descriptor. Installation asks the item's lookup for an
 * IFocusIndicatorInstaller and passes it a context whose lookup answers IInputModeContext with
 * this manager's context and forwards every other type to it. Property listeners are told only
 * about FocusedItem changes.
 */
package com.syvoto.yfiles.model;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.ILookup;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.util.PropertyChangeEvent;
import com.syvoto.util.PropertyChangeListener;
import com.syvoto.util.PropertyChangeReporter;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.input.AbstractInputMode;
import com.syvoto.yfiles.input.IFocusIndicatorInstaller;
import com.syvoto.yfiles.input.IInputMode;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.support.LookupCallback;

/**
 * A manager which installs a focus indicator for the focused item.
 * <br/><br/>
 * The manager is configured by setting {@link #getFocusedItem() FocusedItem} and {@link #isEnabled() Enabled}.
 * The indicator itself is installed by the {@link IFocusIndicatorInstaller <code>IFocusIndicatorInstaller</code>}
 * found in the lookup of the focused item.
 * @param <TItem> item.
 */
public class FocusInstallationManager<TItem extends ILookup> extends InstallerBasedModelManager<TItem> implements PropertyChangeReporter, IModelItemInstaller<TItem>
{
  /**
   * Replacing it does not refresh an indicator that is already installed, but later lookups
   * through installer contexts read the new value.
   */
  private IInputModeContext inputModeContext;
  
  private TItem focusedItem;
  
  /**
   * Descriptor of the indicator currently shown, or null when none is shown. Keeping a single slot
   * means there is never more than one indicator at a time.
   */
  private IModelItemDescriptor<TItem> focusDescriptor;
  
  /**
   * Initializes a new instance of the {@link FocusInstallationManager}
   * class which is configured for the given {@link AbstractInputMode}.
   * @param inputMode The {@link AbstractInputMode}.
   */
  public FocusInstallationManager(AbstractInputMode inputMode) {
    // The canvas constructor first sets a ManagerInputModeContext, which the next line then
    // replaces with a wrapper around the mode.
    this(inputMode.getInputModeContext().getCanvasControl());
    this.inputModeContext = new InputModeWrapperContext<TItem>(inputMode);
  }
  
  /**
   * Creates a new instance of the {@link FocusInstallationManager}.
   * @param canvasControl The {@link CanvasControl}
   */
  public FocusInstallationManager(CanvasControl canvasControl) {
    super(canvasControl);
    this.inputModeContext = new ManagerInputModeContext<TItem>(this);
    // Registering this manager as an installer is what routes items added here into install below.
    this.addInstaller(this);
  }
  
  /**
   * Gets the {@link IInputModeContext}.
   */
  public final IInputModeContext getInputModeContext() {return this.inputModeContext;}
  
  /**
   * Sets the {@link IInputModeContext}.
   */
  public final void setInputModeContext(IInputModeContext value) {this.inputModeContext = value;}
  
  private PropertyChangeListener.Delegate propertyChangedDelegate;
  public final void addPropertyChangedListener(PropertyChangeListener value) {this.propertyChangedDelegate = AbstractDelegate.combine(this.propertyChangedDelegate, PropertyChangeListener.Delegate.create(value));}
  
  public final void removePropertyChangedListener(PropertyChangeListener value) {this.propertyChangedDelegate = AbstractDelegate.remove(this.propertyChangedDelegate, PropertyChangeListener.Delegate.create(value));}
  
  /**
   * The item that should be "focused", i.e., decorated with a focus indicator.
   * <br/>
   * The focused item is either the specified <code>TItem</code>
   * object or
   * <code>null</code>.
   */
  public final TItem getFocusedItem() {return this.focusedItem;}
  
  /**
   * The item that should be "focused", i.e., decorated with a focus indicator.
   * <br/>
   * The focused item is either the specified <code>TItem</code>
   * object or
   * <code>null</code>.
   */
  public final void setFocusedItem(TItem value) {
    // Items that are equal according to ObjectExtensions.equals cause no refresh, no event and no
    // repaint.
    if (!ObjectExtensions.equals(value, this.focusedItem)) {
      // The old indicator is removed while focusedItem still names the old item. The refresh that
      // follows can then add a fresh descriptor for the new one.
      this.updateFocusDescriptor(false);
      this.focusedItem = value;
      this.refreshFocusIndicator();
      this.onPropertyChanged(FocusInstallationManager.focusedItemEvent);
      this.getCanvas().invalidate();
    }
  }
  
  private final void refreshFocusIndicator() {
    // Example: enabled with focused false and policy WHEN_FOCUSED gives draw false, so the
    // indicator is removed. With policy ALWAYS, the same flags keep it drawn. When disabled, it is
    // always removed.
    this.updateFocusDescriptor(this.isEnabled() && (this.isFocused() || ShowFocusPolicy.ALWAYS.equals(this.getShowFocusPolicy())));
  }
  
  private ShowFocusPolicy showFocusPolicy = ShowFocusPolicy.WHEN_FOCUSED;
  
  /**
   * The policy for displaying a focus indicator on the focused item.
   * <br/>
   * By default, the {@link ShowFocusPolicy#WHEN_FOCUSED WHEN_FOCUSED} policy is used.
   * The {@link ShowFocusPolicy#ALWAYS ALWAYS} policy displays a focus indicator even if this
   * manager is not {@link #isFocused() focused}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, stringValue = "WHEN_FOCUSED", classValue = ShowFocusPolicy.class)
  public final ShowFocusPolicy getShowFocusPolicy() {return this.showFocusPolicy;}
  
  /**
   * The policy for displaying a focus indicator on the focused item.
   * <br/>
   * By default, the {@link ShowFocusPolicy#WHEN_FOCUSED WHEN_FOCUSED} policy is used.
   * The {@link ShowFocusPolicy#ALWAYS ALWAYS} policy displays a focus indicator even if this
   * manager is not {@link #isFocused() focused}.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, stringValue = "WHEN_FOCUSED", classValue = ShowFocusPolicy.class)
  public final void setShowFocusPolicy(ShowFocusPolicy value) {
    // The indicator is refreshed only on an actual policy change, and no property event is raised
    // for it.
    if (!this.showFocusPolicy.equals(value)) {
      this.showFocusPolicy = value;
      this.refreshFocusIndicator();
    }
  }
  
  private final void updateFocusDescriptor(boolean draw) {
    // An existing descriptor means the indicator is already shown, so repeated refreshes never add
    // a second one.
    if (draw) {
      if (this.focusDescriptor != null) {
        return;
      } 
      // A focused item equal to the generic default value installs nothing, so focusDescriptor
      // stays null.
      ILookup notValue = (ILookup) com.syvoto.util.DefaultValue.of();
      if (!ObjectExtensions.equals(this.focusedItem, notValue)) {
        // draw focus indicator
        this.focusDescriptor = this.add(this.focusedItem);
      }
    } else if (this.focusDescriptor != null) {
      // remove focus indicator
      this.removeDescriptor(this.focusDescriptor);
      // Clearing the field allows the next refresh with draw true to add the indicator again.
      this.focusDescriptor = null;
    }
  }
  
  /**
   * Gets the "focused" flag.
   * <br/>
   * Refer to {@link #isEnabled() Enabled} for
   * a more detailed description.
   */
  public final boolean isFocused() {return this.focused;}
  
  /**
   * Sets the "focused" flag.
   * <br/>
   * Refer to {@link #isEnabled() Enabled} for
   * a more detailed description.
   */
  public final void setFocused(boolean value) {
    // Only a real change reaches onFocusedChanged and the refresh.
    if (value != this.focused) {
      this.focused = value;
      this.onFocusedChanged();
    }
  }
  
  /**
   * Enabled from the start, so no setup call is needed before an item can be shown.
   */
  private boolean enabled = true;
  
  /**
   * Controls whether this manager installs the focus indicator at all.
   * <br/>
   * A focus indicator for the {@link #getFocusedItem() focused item} is installed
   * if this manager is enabled and either {@link #isFocused() focused} or its
   * {@link #getShowFocusPolicy() ShowFocusPolicy} is {@link ShowFocusPolicy#ALWAYS ALWAYS}.
   */
  public final boolean isEnabled() {return this.enabled;}
  
  /**
   * Controls whether this manager installs the focus indicator at all.
   * <br/>
   * A focus indicator for the {@link #getFocusedItem() focused item} is installed
   * if this manager is enabled and either {@link #isFocused() focused} or its
   * {@link #getShowFocusPolicy() ShowFocusPolicy} is {@link ShowFocusPolicy#ALWAYS ALWAYS}.
   */
  public final void setEnabled(boolean isEnabled) {
    if (this.enabled != isEnabled) {
      // The assignment inside the condition stores the new value first, so the hooks' refresh
      // reads the updated flag.
      if ((this.enabled = isEnabled)) {
        this.onEnabled();
      } else {
        this.onDisabled();
      }
    }
  }
  
  /**
   * Called when this instance changes from enabled state to disabled state.
   */
  protected void onDisabled() {
    this.refreshFocusIndicator();
  }
  
  /**
   * Called when this instance changes from disabled state to enabled state.
   */
  protected void onEnabled() {
    this.refreshFocusIndicator();
  }
  
  /**
   * Starts as true, so with default settings an indicator appears as soon as an item is focused.
   */
  private boolean focused = true;
  
  protected void onFocusedChanged() {
    this.refreshFocusIndicator();
  }
  
  /**
   * One shared event instance is reused for every FocusedItem notification.
   */
  private static final PropertyChangeEvent focusedItemEvent = new PropertyChangeEvent("FocusedItem");
  
  protected void onPropertyChanged(PropertyChangeEvent e) {if ((this.propertyChangedDelegate != null)) this.propertyChangedDelegate.onEvent(this, e);}
  
  /**
   * Items whose lookup yields no IFocusIndicatorInstaller get no visual indicator.
   */
  public final void install(IInstallerContext context, TItem item) {
    IFocusIndicatorInstaller installer = this.getFocusIndicatorInstaller(item);
    if (installer != null) {
      installer.install(context, item);
    }
  }
  
  protected InstallerContext createInstallerContext(TItem item) {
    InstallerContext result = super.createInstallerContext(item);
    // The callback reads getInputModeContext at lookup time rather than capturing it, so a later
    // setInputModeContext affects contexts already handed out.
    result.setLookupCallback(new LookupCallback() {
      public Object lookup(Object source, Class type) {
        if (type == IInputModeContext.class) {
          return getInputModeContext();
        }
        return getInputModeContext().<Object>lookup(type);
      }
    });
    return result;
  }
  
  /**
   * Override point for supplying an installer other than the one found in the item's lookup.
   */
  protected IFocusIndicatorInstaller getFocusIndicatorInstaller(TItem item) {return item.lookup(IFocusIndicatorInstaller.class);}
  
  /**
   * Implementation of {@link IInputModeContext} that wraps an {@link AbstractInputMode}
   * and delegates lookups to the input mode context of that mode.
   */
  private static class InputModeWrapperContext<TItem extends ILookup> implements IInputModeContext
  {
    private final AbstractInputMode mode;
    
    /**
     * Initializes a new instance of InputModeWrapperContext.
     * @param mode The mode.
     */
    public InputModeWrapperContext(AbstractInputMode mode) {
      this.mode = mode;
    }
    
    /**
     * The canvas comes from the wrapped mode, not from the manager.
     */
    public final CanvasControl getCanvasControl() {return this.mode.getCanvas();}
    
    public final IInputMode getParentInputMode() {return this.mode;}
    
    /**
     * Returns null when the wrapped mode currently has no input mode context.
     */
    public final <TLookupType> TLookupType lookup(Class<TLookupType> lookupType) {
      IInputModeContext context = this.mode.getInputModeContext();
      return context != null ? context.<TLookupType>lookup(lookupType) : null;
    }
  }
  
  /**
   * Implementation of {@link IInputModeContext} that just wraps the {@link FocusInstallationManager};
   * it has no parent input mode and its lookup always yields <code>null</code>.
   */
  private static class ManagerInputModeContext<TItem extends ILookup> implements IInputModeContext
  {
    private final FocusInstallationManager<TItem> manager;
    
    /**
     * Initializes a new instance of ManagerInputModeContext.
     * @param manager The manager.
     */
    public ManagerInputModeContext(FocusInstallationManager<TItem> manager) {
      this.manager = manager;
    }
    
    /**
     * Reads the canvas field inherited by the manager directly.
     */
    public final CanvasControl getCanvasControl() {return this.manager.canvas;}
    
    public final IInputMode getParentInputMode() {return null;}
    
    public final <TLookupType> TLookupType lookup(Class<TLookupType> lookupType) {return null;}
  }
}
