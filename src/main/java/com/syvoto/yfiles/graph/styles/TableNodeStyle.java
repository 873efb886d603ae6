package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.Table;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.ValueSerializer;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.PropertyChangedEventArgs;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * A node style that can display a {@link com.syvoto.yfiles.graph.ITable}.
 *
 */
@Obfuscation(stripAfterObfuscation = false,
        exclude = true,
        applyToMembers = false)
public class TableNodeStyle implements INodeStyle, Cloneable {
  private INodeStyle backgroundStyle;
  private TableRenderingOrder tableRenderingOrder;
  private final TableNodeStyleRenderer renderer;
  private IEventHandler.Delegate<PropertyChangedEventArgs> propertyChanged;
  private ITable table;

  /**
   * Creates a default instance that uses a new {@link com.syvoto.yfiles.graph.Table} object.
   * The background style of the node style is the default background style with a white fill and a black pen.
   */
  public TableNodeStyle() {
    this(new Table(), (TableNodeStyleRenderer) null);
  }

  /**
   * Creates a default instance using the given {@link com.syvoto.yfiles.graph.ITable}.
   * The background style of the node style is the default background style with a white fill and a black pen.
   * @param table A shared table to be displayed by this node style.
   */
  public TableNodeStyle(ITable table) {
    this(table, (TableNodeStyleRenderer) null);
  }

  /**
   * Creates an instance using the given {@link com.syvoto.yfiles.graph.ITable} and renderer instance.
   * The background style of the node style is the default background style with a white fill and a black pen.
   * @param table A shared table to be displayed by this node style.
   * @param renderer The renderer to use, or {@code null} to use a new {@link TableNodeStyleRenderer}.
   */
  public TableNodeStyle(ITable table, TableNodeStyleRenderer renderer) {
    tableRenderingOrder = TableRenderingOrder.COLUMNS_FIRST;
    backgroundStyle = new TableNodeStyle.DefaultBackgroundNodeStyle(Color.WHITE, Pen.getBlack());

    // A null renderer is replaced with a new one, so getRenderer never returns null; the renderer
    // cannot be changed after construction.
    this.renderer = (renderer != null)? renderer: new TableNodeStyleRenderer();
    
    // The table is stored as given, so several styles can share one table; a null table is not
    // rejected here.
    this.table = table;
  }

  /**
   * The enum that defines the order in which rows and columns are rendered for the canvas object.
   */
  @DefaultValue(
          valueType = DefaultValue.ValueType.ENUM_TYPE,
          classValue = TableRenderingOrder.class,
          stringValue = "COLUMNS_FIRST")
  @Obfuscation(stripAfterObfuscation = false,
          exclude = true)
  public final TableRenderingOrder getTableRenderingOrder() {
    return this.tableRenderingOrder;
  }

  /**
   * The enum that defines the order in which rows and columns are rendered for the canvas object.
   */
  @DefaultValue(
          valueType = DefaultValue.ValueType.ENUM_TYPE,
          classValue = TableRenderingOrder.class,
          stringValue = "COLUMNS_FIRST")
  @Obfuscation(stripAfterObfuscation = false,
          exclude = true)
  public final void setTableRenderingOrder(TableRenderingOrder value) {
    // Unlike setTable, this setter and setBackgroundStyle raise no property change event.
    this.tableRenderingOrder = value;
  }

  /**
   * The background style to display for the node.
   */
  @DefaultValue(
          stringValue = "TableNodeStyle.defaultBackgroundStyle",
          classValue = TableNodeStyle.DefaultBackgroundStyleFactory.class)
  @Obfuscation(stripAfterObfuscation = false,
          exclude = true)
  public final INodeStyle getBackgroundStyle() {
    return this.backgroundStyle;
  }

  /**
   * The background style to display for the node.
   */
  @DefaultValue(
          stringValue = "TableNodeStyle.defaultBackgroundStyle",
          classValue = TableNodeStyle.DefaultBackgroundStyleFactory.class)
  @Obfuscation(stripAfterObfuscation = false,
          exclude = true)
  public final void setBackgroundStyle(INodeStyle value) {
    this.backgroundStyle = value;
  }

  /**
   * Occurs when a property value changes.
   */
  public final void addPropertyChangedListener(IEventHandler<PropertyChangedEventArgs> handler) {
    // Each registration wraps the handler in a new delegate; removal relies on the delegate
    // created from the same handler matching the registered one.
    propertyChanged = AbstractDelegate.combine(propertyChanged, IEventHandler.Delegate.create(handler));
  }

  /**
   * Occurs when a property value changes.
   */
  public final void removePropertyChangedListener(IEventHandler<PropertyChangedEventArgs> handler) {
    propertyChanged = AbstractDelegate.remove(propertyChanged, IEventHandler.Delegate.create(handler));
  }

  /**
   * Raises the PropertyChanged event.
   */
  @Obfuscation(stripAfterObfuscation = true,
          exclude = false)
  protected void onPropertyChanged(PropertyChangedEventArgs e) {
    if (propertyChanged != null) {
      propertyChanged.onEvent(this, e);
    }
  }

  /**
   * Creates a copy of this instance.
   */
  public TableNodeStyle clone() {
    try {
      TableNodeStyle that = (TableNodeStyle)super.clone();
      // Super.clone copies fields shallowly, so the background style and table are replaced here
      // through the overridable copy hooks; the renderer and listener delegate stay shared with
      // the original.
      that.setBackgroundStyle(this.copyBackgroundStyle(this.getBackgroundStyle()));
      // The table is assigned directly rather than through setTable, so cloning raises no property
      // change event.
      that.table = this.copyTable(this.table);
      return that;
    } catch(CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * A helper method that is called by {@link #clone} to obtain a copy of the 
   * {@link #getBackgroundStyle() backgroundStyle} property.
   */
  protected INodeStyle copyBackgroundStyle(INodeStyle style) {
    // By default the background style is shared between the clone and the original; subclasses
    // override this to copy it.
    return style;
  }

  /**
   * A helper method that is called by {@link #clone} to obtain a copy of the {@link #getTable() Table} property.
   */
  protected ITable copyTable(ITable table) {
    // Only tables implementing ICloneable are copied; any other table is shared between the
    // original and the clone.
    return table instanceof ICloneable ?(ITable)((ICloneable)table).clone(): table;
  }

  /**
   * The Table to display for the node style.
   */
  @Obfuscation(stripAfterObfuscation = false,
          exclude = true)
  public final ITable getTable() {
    return this.table;
  }

  /**
   * The Table to display for the node style.
   */
  @Obfuscation(stripAfterObfuscation = false,
          exclude = true)
  public final void setTable(ITable value) {
    // The event fires only when a different instance is assigned, so setting the same table again
    // stays silent.
    if(this.table != value) {
      this.table = value;
      this.onPropertyChanged(new PropertyChangedEventArgs("Table"));
    }
  }

  public final TableNodeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * A simple node style that creates no visual, is never hit and whose bounds are the size of the node's layout.
   */
  private static class DefaultBackgroundNodeStyle implements INodeStyle, INodeStyleRenderer, IVisualCreator, IBoundsProvider, Cloneable {
    private final Paint fill;
    private final Pen pen;
    private INode node;

    public DefaultBackgroundNodeStyle(Paint fill, Pen pen) {
      super();
      this.fill = fill;
      this.pen = pen;
    }

    public DefaultBackgroundNodeStyle clone() {
      try {
        return (DefaultBackgroundNodeStyle)super.clone();
      } catch(CloneNotSupportedException e) {
        throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
      }
    }

    public final INodeStyleRenderer getRenderer() {
      return this;
    }

    public final IVisualCreator getVisualCreator(INode node, INodeStyle style) {
      // The node is remembered here and in getBoundsProvider so that getBounds can read its layout
      // later; a shared instance reports the bounds of whichever node asked last.
      this.node = node;
      return this;
    }

    public final IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
      this.node = node;
      return this;
    }

    public final IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
      return IVisibilityTestable.ALWAYS;
    }

    public final IHitTestable getHitTestable(INode node, INodeStyle style) {
      return IHitTestable.NEVER;
    }

    public final IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
      return IMarqueeTestable.NEVER;
    }

    public final ILookup getContext(INode node, INodeStyle style) {
      return ILookup.EMPTY;
    }

    public final IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
      return VoidShapeGeometry.INSTANCE;
    }

    public final Node createVisual(IRenderContext context) {
      // This style never produces a visual, so the fill and pen only take part in equality and
      // hashing, not in rendering.
      return null;
    }

    public final Node updateVisual(IRenderContext context, Node oldVisual) {
      // Because no visual is ever created, updating simply repeats creation and ignores the old
      // visual.
      return createVisual(context);
    }

    public final RectD getBounds(ICanvasContext canvasContext) {
      IRectangle layout = node.getLayout();
      // Bounds are the node's absolute layout: a node at (50, 80) sized 120 by 40 yields the
      // rectangle (50, 80, 120, 40).
      return new RectD(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
    }

    public boolean equals(Object obj) {
      if(obj == null) {
        return false;
      } else {
        // Equality requires the exact class and compares only fill and pen, so two default
        // background styles made with white fill and the black pen are equal even though each
        // keeps its own node reference.
        return obj.getClass() != DefaultBackgroundNodeStyle.class? false: Objects.equals(this.fill, ((DefaultBackgroundNodeStyle)obj).fill) && Objects.equals(this.pen, ((DefaultBackgroundNodeStyle)obj).pen);
      }
    }

    public int hashCode() {
      // Null fill or pen hashes as 0, mirroring the null handling that Objects.equals gives in
      // equals.
      return NumberExtensions.hashCode(this.fill != null? this.fill.hashCode(): 0) * 397 ^ NumberExtensions.hashCode(this.pen != null? this.pen.hashCode(): 0);
    }
  }

  /**
   * A helper class for string constant parsing used by the default value of the background style property.
   */
  @GraphML(
          valueSerializer = TableNodeStyle.SimpleNodeStyleValueSerializer.class)
  private static class DefaultBackgroundStyleFactory {

    public static final INodeStyle parseBackgroundStyle(String styleString) {
      // Only the exact default constant string rebuilds the white-fill, black-pen default; any
      // other string, including null, maps to VoidNodeStyle.INSTANCE instead of failing.
      return "TableNodeStyle.defaultBackgroundStyle".equals(styleString)? new TableNodeStyle.DefaultBackgroundNodeStyle(Color.WHITE, Pen.getBlack()): VoidNodeStyle.INSTANCE;
    }
  }

  /**
   * A value serializer for the {@link TableNodeStyle#getBackgroundStyle()} property.
   */
  @Deprecated
  @Internal
  @XamlHelper
  public static class SimpleNodeStyleValueSerializer extends ValueSerializer {

    public Object convertFromString(String value, IValueSerializerContext context) {
      return DefaultBackgroundStyleFactory.parseBackgroundStyle(value);
    }

    public boolean canConvertFromString(String value, IValueSerializerContext context) {
      // Every string is accepted because parsing falls back to the void style for unknown input.
      return true;
    }
  }
}
