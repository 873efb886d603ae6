/*
 * Places a node's label inside the node's layout, stretched to the layout's width. At CENTER the
 * label keeps its preferred height and is centred vertically in the layout.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.support.Lookups;

/**
 * A node label model that stretches labels across the inside of the node.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class InteriorStretchLabelModel implements ILabelModel {
  /**
   * The positions a label can take inside the node.
   */
  public enum Position {
    CENTER
  }

  public InteriorStretchLabelModel() {
  }

  /**
   * Creates a parameter of this model for the given position.
   */
  public ILabelModelParameter createParameter(Position position) {
    return new StretchParameter(this, position);
  }

  @Override
  public ILabelModelParameter createDefaultParameter() {
    return createParameter(Position.CENTER);
  }

  @Override
  public IOrientedRectangle getGeometry(ILabelModelParameter parameter, ILabel label) {
    if (!(parameter instanceof StretchParameter) || !(label.getOwner() instanceof INode)) {
      return IOrientedRectangle.EMPTY;
    }
    IRectangle layout = ((INode)label.getOwner()).getLayout();
    double height = label.getPreferredSize().height;
    // The anchor is the lower left corner of the upright label.
    return new OrientedRectangle(layout.getX(), layout.getY() + (layout.getHeight() + height) * 0.5, layout.getWidth(), height, 0, -1);
  }

  @Override
  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    return Lookups.EMPTY;
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return null;
  }

  private static final class StretchParameter implements ILabelModelParameter {
    private final InteriorStretchLabelModel model;
    private final Position position;

    StretchParameter(InteriorStretchLabelModel model, Position position) {
      this.model = model;
      this.position = position;
    }

    @Override
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(ILabel label) {
      return label.getOwner() instanceof INode;
    }

    /**
     * Both fields are final, so the instance serves as its own clone.
     */
    @Override
    public StretchParameter clone() {
      return this;
    }

    @Override
    public String toString() {
      return position.toString();
    }
  }
}
