package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.canvas.ICanvasObject;
import com.syvoto.yfiles.canvas.ICanvasObjectGroup;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.model.ICanvasGroupProvider;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.IModelItemInstaller;

/**
 * Installs the canvas objects of an item by handing it to its style, in the group that the
 * {@link #getCanvasGroupProvider() canvas group provider} chooses for the item.
 * @param <TItem> the type of the items
 * @param <TStyle> the type of their styles
 */
public class StyleInstaller<TItem extends IModelItem, TStyle extends IModelItemStyle<TItem>> implements IModelItemInstaller<TItem> {
  private final Class<TItem> itemType;
  private final Class<TStyle> styleType;
  private ICanvasGroupProvider<IModelItem> canvasGroupProvider;

  public StyleInstaller(Class<TItem> itemType, Class<TStyle> styleType) {
    this.itemType = itemType;
    this.styleType = styleType;
  }

  public final ICanvasGroupProvider<IModelItem> getCanvasGroupProvider() {
    return canvasGroupProvider;
  }

  public final void setCanvasGroupProvider(ICanvasGroupProvider<IModelItem> value) {
    canvasGroupProvider = value;
  }

  /**
   * Installs the item with its style; an item without a style of the expected type installs
   * nothing.
   */
  @Override
  public void install(IInstallerContext context, TItem item) {
    if (!itemType.isInstance(item)) {
      return;
    }
    Object style = getStyle(item);
    if (!styleType.isInstance(style)) {
      return;
    }
    IInstallerContext installerContext = context;
    if (canvasGroupProvider != null) {
      ICanvasObjectGroup group = canvasGroupProvider.getCanvasObjectGroup(context.getCanvas(), item);
      if (group != null) {
        installerContext = new GroupInstallerContext(context, group);
      }
    }
    styleType.cast(style).install(installerContext, item);
  }

  private static Object getStyle(IModelItem item) {
    if (item instanceof INode) {
      return ((INode) item).getStyle();
    }
    if (item instanceof IEdge) {
      return ((IEdge) item).getStyle();
    }
    if (item instanceof ILabel) {
      return ((ILabel) item).getStyle();
    }
    if (item instanceof IPort) {
      return ((IPort) item).getStyle();
    }
    return null;
  }

  /**
   * Installs into the given group and passes everything else on to the wrapped context.
   */
  private static final class GroupInstallerContext implements IInstallerContext {
    private final IInstallerContext context;
    private final ICanvasObjectGroup group;

    GroupInstallerContext(IInstallerContext context, ICanvasObjectGroup group) {
      this.context = context;
      this.group = group;
    }

    @Override
    public CanvasControl getCanvas() {
      return context.getCanvas();
    }

    @Override
    public ICanvasObjectGroup getCanvasObjectGroup() {
      return group;
    }

    @Override
    public void addInstalled(ICanvasObject canvasObject) {
      context.addInstalled(canvasObject);
    }

    @Override
    public <T> T lookup(Class<T> type) {
      return context.lookup(type);
    }
  }
}
