/*
 * Places a node's label centred horizontally above (north) or below (south) the node's layout,
 * separated from it by a vertical offset. Each model instance owns one north and one south
 * parameter, and the factory methods hand these out. The shared SOUTH parameter belongs to an
 * instance whose offset stays 0. A parameter writes itself as a SandwichParameterExtension and
 * leaves out its model when that is the shared instance.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.graph.DefaultLabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.input.HandlePositions;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.SandwichParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;

import java.util.ArrayList;

/**
 * A node label model that places labels above or below the node.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class SandwichLabelModel implements ILabelModel, ILabelModelParameterProvider {
  /**
   * The south parameter of a shared model whose offset is 0.
   */
  public static final ILabelModelParameter SOUTH;

  private double yOffset;
  private ILabelModelParameter northParameter = new PositionParameter(HandlePositions.NORTH, this);
  private ILabelModelParameter southParameter = new PositionParameter(HandlePositions.SOUTH, this);

  static {
    SOUTH = new StaticSandwichLabelModel().createSouthParameter();
  }

  /**
   * Gets the vertical distance between the label and the node.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public double getYOffset() {
    return yOffset;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  public void setYOffset(double value) {
    yOffset = value;
  }

  /**
   * Returns this model's parameter above the node.
   */
  public ILabelModelParameter createNorthParameter() {
    return northParameter;
  }

  /**
   * Returns this model's parameter below the node.
   */
  public ILabelModelParameter createSouthParameter() {
    return southParameter;
  }

  @Override
  public ILabelModelParameter createDefaultParameter() {
    return createSouthParameter();
  }

  @Override
  public IOrientedRectangle getGeometry(ILabelModelParameter parameter, ILabel label) {
    PositionParameter p = parameter instanceof PositionParameter ? (PositionParameter)parameter : null;
    double width = label.getPreferredSize().width;
    double height = label.getPreferredSize().height;
    if (p == null || width < 0 || height < 0 || !(label.getOwner() instanceof INode)) {
      return IOrientedRectangle.EMPTY;
    }
    IRectangle layout = ((INode)label.getOwner()).getLayout();
    double x = layout.getX() + layout.getWidth() * 0.5 - width * 0.5;
    // The anchor is the lower left corner of the upright label.
    if (HandlePositions.NORTH.equals(p.position)) {
      return new OrientedRectangle(x, layout.getY() - yOffset, width, height, 0, -1);
    } else {
      return new OrientedRectangle(x, layout.getY() + layout.getHeight() + yOffset + height, width, height, 0, -1);
    }
  }

  @Override
  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    return Lookups.EMPTY;
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type == ILabelModelParameterProvider.class) {
      return (TLookup)(Object)this;
    } else if (type == ILabelModelParameterFinder.class) {
      return (TLookup)DefaultLabelModelParameterFinder.INSTANCE;
    }
    return null;
  }

  /**
   * Returns the north and south parameters of the given model.
   */
  @Override
  public Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
    SandwichLabelModel creator = model instanceof SandwichLabelModel ? (SandwichLabelModel)model : this;
    ArrayList<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
    result.add(creator.createNorthParameter());
    result.add(creator.createSouthParameter());
    return result;
  }

  @TypeConverter(GenericConverter.class)
  private static class PositionParameter implements ILabelModelParameter, IMarkupExtensionFactory {
    final HandlePositions position;
    private final SandwichLabelModel model;

    PositionParameter(HandlePositions position, SandwichLabelModel model) {
      this.position = position;
      this.model = model;
    }

    @Override
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(ILabel label) {
      return label.getOwner() instanceof INode;
    }

    @Override
    public PositionParameter clone() {
      // Both fields are final, so the instance serves as its own clone.
      return this;
    }

    @Override
    public MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      return new SandwichParameterExtension(position, model == SOUTH.getModel() ? null : model);
    }
  }

  /**
   * Backs the shared SOUTH parameter, so its offset stays 0.
   */
  private static class StaticSandwichLabelModel extends SandwichLabelModel {
    @Override
    public void setYOffset(double value) {
      throw new IllegalStateException("Cannot change the offset of the shared instance.");
    }
  }
}
