package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.PropertyChangedEventArgs;
import com.syvoto.yfiles.view.IRenderContext;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

/**
 * The base of the styles that draw an item with a JavaFX control loaded from an FXML template.
 * The template is given either by its URL or by the name of a class path resource. The renderers
 * put the canvas, the item and the item's tag into the properties of the control, under
 * {@link #getCanvasPropertyKey()}, {@link #getItemPropertyKey()} and
 * {@link #getContentPropertyKey()}.
 */
public abstract class AbstractTemplateStyle<TModelItem> implements ICloneable {
  /**
   * Switches of alternative control flow paths of the classes of this package.
   */
  static boolean alternativeFlow;
  static boolean internalFlag;
  static boolean controlFlowFlag;
  static boolean refreshNewShadows;
  static boolean setsProperties;

  /**
   * The name of the class path resource of the template.
   */
  protected String FullyQualifiedContentResource;

  /**
   * The URL of the template.
   */
  protected URL QualifiedContentResource;

  /**
   * The name of the class path resource of the template, as the port styles set it.
   */
  protected String resourceName;

  /**
   * The URL of the template, as the port styles set it.
   */
  protected URL resourceUrl;

  /**
   * The URL of the template, as the stripe styles set it.
   */
  protected URL templateUrl;

  /**
   * The name of the class path resource of the template, as the stripe styles set it.
   */
  protected String templateUri;

  private IContextLookup contextLookup = IContextLookup.EMPTY_CONTEXT_LOOKUP;
  private Object styleTag;
  private IEventHandler.Delegate<PropertyChangedEventArgs> propertyChanged;

  /**
   * Loads a new control from the template of this style.
   * @return the root node of the template, or <code>null</code> if this style has no template
   * @throws IllegalStateException if the template cannot be loaded
   */
  public Node createControl(IRenderContext context, TModelItem item) {
    URL url = getTemplateUrl();
    if (url == null) {
      return null;
    }
    try {
      Object root = new FXMLLoader(url).load();
      return root instanceof Node ? (Node) root : null;
    } catch (IOException e) {
      throw new IllegalStateException("Cannot load the template " + url, e);
    }
  }

  /**
   * Gets the URL of the template: the one set directly, else the one of the named class path
   * resource.
   */
  private URL getTemplateUrl() {
    URL url = QualifiedContentResource != null ? QualifiedContentResource : resourceUrl != null ? resourceUrl : templateUrl;
    if (url != null) {
      return url;
    }
    String name = FullyQualifiedContentResource != null ? FullyQualifiedContentResource : resourceName != null ? resourceName : templateUri;
    return name != null ? getClass().getClassLoader().getResource(name) : null;
  }

  public String getCanvasPropertyKey() {
    return "canvas";
  }

  public String getItemPropertyKey() {
    return "item";
  }

  public String getContentPropertyKey() {
    return "content";
  }

  /**
   * Gets the tag of this style, which the templates take over.
   */
  public final Object getStyleTag() {
    return styleTag;
  }

  public final void setStyleTag(Object value) {
    if (styleTag != value) {
      styleTag = value;
      onPropertyChanged(new PropertyChangedEventArgs("StyleTag"));
    }
  }

  /**
   * Gets the lookup that the renderers ask for the items drawn with this style.
   */
  public final IContextLookup getContextLookup() {
    return contextLookup;
  }

  public final void setContextLookup(IContextLookup value) {
    this.contextLookup = value != null ? value : IContextLookup.EMPTY_CONTEXT_LOOKUP;
  }

  /**
   * Occurs when a property value changes.
   */
  public final void addPropertyChangedListener(IEventHandler<PropertyChangedEventArgs> handler) {
    propertyChanged = AbstractDelegate.combine(propertyChanged, IEventHandler.Delegate.create(handler));
  }

  public final void removePropertyChangedListener(IEventHandler<PropertyChangedEventArgs> handler) {
    propertyChanged = AbstractDelegate.remove(propertyChanged, IEventHandler.Delegate.create(handler));
  }

  /**
   * Raises the PropertyChanged event.
   */
  protected void onPropertyChanged(PropertyChangedEventArgs e) {
    if (propertyChanged != null) {
      propertyChanged.onEvent(this, e);
    }
  }

  /**
   * Creates a copy of this style, which shares the template and the context lookup but not the
   * listeners.
   */
  @Override
  public AbstractTemplateStyle<TModelItem> clone() {
    try {
      @SuppressWarnings("unchecked")
      AbstractTemplateStyle<TModelItem> result = (AbstractTemplateStyle<TModelItem>) super.clone();
      result.propertyChanged = null;
      return result;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
