package com.syvoto.yfiles.drawing;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.model.IInstallerContext;

/**
 * Base implementation of {@link IEdgeStyle} interface.
 * 
 */
public abstract class AbstractEdgeStyle implements IEdgeStyle, IArrowOwner, Cloneable {
  private final IEdgeStyleRenderer renderer;

  /**
   * Both arrows start as DefaultArrow.NONE, matching the "None" default declared on the accessors,
   * so a new style draws no arrows until one is set.
   */
  private IArrow targetArrow = DefaultArrow.NONE;
  private IArrow sourceArrow = DefaultArrow.NONE;

  /**
   * Creates a new instance.
   * 
   * @param renderer the renderer
   */
  protected AbstractEdgeStyle(IEdgeStyleRenderer renderer) {
    this.renderer = renderer;
  }

  /**
   * {@inheritDoc}
   * 
   * @see IArrowOwner#getTargetArrow()
   */
  @Override
  @DefaultValue(stringValue = "None", classValue = NoneDefaultArrow.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IArrow getTargetArrow() {
    return targetArrow;
  }

  /**
   * Sets the arrow at the target end of the edge.
   * 
   * @see #getTargetArrow()
   */
  @DefaultValue(stringValue = "None", classValue = NoneDefaultArrow.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setTargetArrow(IArrow targetArrow) {
    this.targetArrow = targetArrow;
  }

  /**
   * {@inheritDoc}
   * 
   * @see IArrowOwner#getSourceArrow()
   */
  @Override
  @DefaultValue(stringValue = "None", classValue = NoneDefaultArrow.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IArrow getSourceArrow() {
    return sourceArrow;
  }

  /**
   * Sets the arrow at the source end of the edge.
   * 
   * @see #getSourceArrow()
   */
  @DefaultValue(stringValue = "None", classValue = NoneDefaultArrow.class)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setSourceArrow(IArrow sourceArrow) {
    this.sourceArrow = sourceArrow;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IEdgeStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract void install(IInstallerContext context, IEdge owner);

  /**
   * Creates a clone of this edge style.
   * @return A shallow memberwise copy.
   */
  @Override
  public AbstractEdgeStyle clone() {
    try {
      // The clone shares the renderer and both arrow instances with this style, so changing the
      // state of a shared arrow affects both styles.
      return (AbstractEdgeStyle) super.clone();
    } catch (CloneNotSupportedException ex) {
      // This cannot be reached while the class implements Cloneable; wrapping it in an unchecked
      // exception keeps throws clauses off callers.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}
