/*
 * Holds the state that template-based styles share: a style tag, a user tag provider that reads
 * and writes per-item tags, a context lookup, and the keys under which canvas, item and content
 * are published to a data context. Only changes to the style tag and the user tag provider are
 * reported, to listeners kept in one combined delegate; the other setters raise no event. A
 * class-wide class loader is handed to every FXMLLoader that getFXMLLoader creates. Cloning gives
 * the copy no listeners and a copied style tag.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.ILookup;
import com.syvoto.util.PropertyChangeEvent;
import com.syvoto.util.PropertyChangeListener;
import com.syvoto.util.PropertyChangeReporter;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.common.drawing.VoidUserTagProvider;
import com.syvoto.yfiles.graphml.DelegatingClassLoader;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.support.IContextLookup;
import com.syvoto.yfiles.support.Lookups;

import java.net.URL;

import javafx.fxml.FXMLLoader;

/**
 * Abstract base class for template based styles.
 */
public abstract class AbstractTemplateStyle<TModelItem extends IModelItem> implements PropertyChangeReporter, Cloneable {

  private Object styleTag;

  /**
   * This default applies only until the setter runs; setUserTagProvider swaps null for
   * VoidUserTagProvider, so getTag and setTag never meet a null provider.
   */
  private IUserTagProvider userTagProvider = TagOwnerUserTagProvider.INSTANCE;
  /**
   * One event object per property, reused for every notification instead of creating a new one
   * each time.
   */
  private static final PropertyChangeEvent styleTagEvent = new PropertyChangeEvent("StyleTag");
  private static final PropertyChangeEvent userTagProviderEvent = new PropertyChangeEvent("UserTagProvider");

  /**
   * Never null, because the setter replaces null with the empty lookup.
   */
  private IContextLookup contextLookup = Lookups.EMPTY_CONTEXT_LOOKUP;

  /**
   * Null while no listener is registered; add and remove assign a newly combined delegate rather
   * than changing the existing one.
   */
  private PropertyChangeListener.Delegate propertyChangedListeners;

  protected AbstractTemplateStyle() {
  }

  @Override
  public final void addPropertyChangedListener(PropertyChangeListener listener) {
    propertyChangedListeners = AbstractDelegate.combine(propertyChangedListeners, PropertyChangeListener.Delegate.create(listener));
  }


  @Override
  public final void removePropertyChangedListener(PropertyChangeListener listener) {
    propertyChangedListeners = AbstractDelegate.remove(propertyChangedListeners, PropertyChangeListener.Delegate.create(listener));
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final Object getStyleTag() {
    return this.styleTag;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setStyleTag(Object value) {
    // Compares references, so setting an equal but distinct object still fires the event, while
    // setting the same object again is silent.
    if (styleTag != value) {
      styleTag = value;
      onPropertyChanged(styleTagEvent);
    }
  }

  @DefaultValue(stringValue = "Lookups.EmptyContextLookup", classValue = TagOwnerUserTagProvider.class)
  public final IContextLookup getContextLookup() {
    return this.contextLookup;
  }

  @DefaultValue(stringValue = "Lookups.EmptyContextLookup", classValue = TagOwnerUserTagProvider.class)
  public final void setContextLookup(IContextLookup value) {
    // Raises no property-change event, unlike the style tag and user tag provider setters.
    this.contextLookup = value != null ? value : Lookups.EMPTY_CONTEXT_LOOKUP;
  }

  @DefaultValue(stringValue = "TagOwnerUserTagProvider.Instance", classValue = TagOwnerUserTagProvider.class)
  public final IUserTagProvider getUserTagProvider() {
    return userTagProvider;
  }

  @DefaultValue(stringValue = "TagOwnerUserTagProvider.Instance", classValue = TagOwnerUserTagProvider.class)
  public final void setUserTagProvider(IUserTagProvider value) {
    // Null becomes VoidUserTagProvider, not the initial TagOwnerUserTagProvider, so passing null
    // does not restore the default.
    if (value == null) {
      value = VoidUserTagProvider.INSTANCE;
    }
    // The comparison runs after the null substitution, so a second call with null finds
    // VoidUserTagProvider already set and fires nothing.
    if (userTagProvider != value) {
      userTagProvider = value;
      onPropertyChanged(userTagProviderEvent);
    }
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  protected void onPropertyChanged(PropertyChangeEvent event) {
    // Reads the field once, so the null check and the call use the same delegate even if a
    // listener is added or removed in between.
    final PropertyChangeListener.Delegate listeners = propertyChangedListeners;
    if (listeners != null) {
      listeners.onEvent(this, event);
    }
  }

  /**
   * Gets the user tag of the given item from the current user tag provider.
   * @param item The item to get the tag of.
   * @param context An optional context.
   * @return The user tag of the item.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = false)
  public Object getTag(TModelItem item, ILookup context) {
    // The result depends entirely on whichever provider is set when the call is made.
    return userTagProvider.getUserTag(item, context);
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean setTag(TModelItem item, Object value, ILookup context) {
    // Returns the provider's own success flag unchanged.
    return userTagProvider.setUserTag(item, value, context);
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public AbstractTemplateStyle<TModelItem> clone() {
    try {
      // super.clone copies fields shallowly, so the copy shares the user tag provider, context
      // lookup and class-wide loader with this style.
      AbstractTemplateStyle<?> result = (AbstractTemplateStyle<?>) super.clone();
      // Without this the copy would keep this style's delegate and notify the original's
      // listeners.
      result.propertyChangedListeners = null; // Clear the listeners
      // The setter runs after the listeners are cleared, so its change event reaches no one.
      result.setStyleTag(ShadowVisualFactory.cloneValue(Object.class, this.styleTag));
      return (AbstractTemplateStyle<TModelItem>) result;
    } catch (CloneNotSupportedException e) {
      // Reached only if the runtime class does not implement Cloneable; this class declares it.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  final URL getResource(String key) {
    // Yields null both for a missing key and for a resource that is not a URL.
    Object o = CanvasResources.getResources().get(key);
    return o instanceof URL ? (URL) o : null;
  }

  public static FXMLLoader getFXMLLoader() {
    FXMLLoader fxmlLoader = new FXMLLoader();
    // Uses the loader current at call time; loaders created earlier keep the one they were given.
    fxmlLoader.setClassLoader(classLoader);
    return fxmlLoader;
  }

  /**
   * Static, so one loader serves every style; it starts by wrapping FXMLLoader's default class
   * loader.
   */
  private static DelegatingClassLoader classLoader = new DelegatingClassLoader(FXMLLoader.getDefaultClassLoader());

  public static DelegatingClassLoader getClassLoader()
  {
    return classLoader;
  }

  public static void setClassLoader(DelegatingClassLoader value)
  {
    // Not checked for null; whatever is set is passed to every later FXMLLoader.
    classLoader = value;
  }

  /**
   * Defaults only; the setters accept any string, null included, without checks.
   */
  private String canvasPropertyKey = "canvas";
  private String itemPropertyKey = "item";

  /**
   * Gets the property key for the canvas on the data context.
   */
  public String getCanvasPropertyKey() {
    return canvasPropertyKey;
  }

  /**
   * Sets the property key for the canvas on the data context.
   */
  public void setCanvasPropertyKey(String value) {
    this.canvasPropertyKey = value;
  }

  private String contentPropertyKey = "content";


  /**
   * Gets the property key for the content.
   */
  public String getContentPropertyKey() {
    return contentPropertyKey;
  }

  /**
   * Sets the property key for the content.
   */
  public void setContentPropertyKey(String value) {
    this.contentPropertyKey = value;
  }

  /**
   * Gets the property key for the item on the data context.
   */
  public String getItemPropertyKey() {
    return itemPropertyKey;
  }

  /**
   * Sets the property key for the item on the data context.
   */
  public void setItemPropertyKey(String value) {
    this.itemPropertyKey = value;
  }
}
