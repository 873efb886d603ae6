package com.syvoto.yfiles.canvas;

import com.syvoto.yfiles.drawing.IBoundsProvider;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisibilityTest;
import com.syvoto.yfiles.drawing.IVisualCreator;

import javafx.scene.Node;

/**
 * The standard descriptors for canvas objects whose user object paints itself.
 */
public final class CanvasObjectDescriptor implements ICanvasObjectDescriptor {
  /**
   * For user objects that are {@link IVisualCreator}s. The user object also serves as bounds
   * provider, visibility test and hit test if it implements those interfaces.
   */
  public static final ICanvasObjectDescriptor INSTANCE = new CanvasObjectDescriptor(false);

  /**
   * For user objects that are JavaFX nodes: the node itself is the visual.
   */
  public static final ICanvasObjectDescriptor VISUAL = new CanvasObjectDescriptor(true);

  private final boolean visual;

  private CanvasObjectDescriptor(boolean visual) {
    this.visual = visual;
  }

  @Override
  public IVisualCreator getVisualCreator(Object userObject) {
    if (visual) {
      return userObject instanceof Node ? new NodeVisualCreator((Node) userObject) : null;
    }
    return userObject instanceof IVisualCreator ? (IVisualCreator) userObject : null;
  }

  @Override
  public boolean isDirty(ICanvasObject canvasObject, ICanvasContext context) {
    // A node painted as it is never needs an update; a creator is asked again on every pass.
    return !visual;
  }

  @Override
  public IBoundsProvider getBoundsProvider(Object userObject) {
    return userObject instanceof IBoundsProvider ? (IBoundsProvider) userObject : null;
  }

  @Override
  public IVisibilityTest getVisibilityTest(Object userObject) {
    return userObject instanceof IVisibilityTest ? (IVisibilityTest) userObject : null;
  }

  @Override
  public IHitTestable getHitTestable(Object userObject) {
    return userObject instanceof IHitTestable ? (IHitTestable) userObject : null;
  }

  private static final class NodeVisualCreator implements IVisualCreator {
    private final Node node;

    NodeVisualCreator(Node node) {
      this.node = node;
    }

    @Override
    public Node createVisual(IRenderContext context) {
      return node;
    }

    @Override
    public Node updateVisual(IRenderContext context, Node oldVisual) {
      return node;
    }
  }
}
