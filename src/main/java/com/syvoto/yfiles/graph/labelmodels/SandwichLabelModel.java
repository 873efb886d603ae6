/*
 * Places a node's label centred horizontally above or below the node's layout, separated from it
 * by a vertical offset. Each model instance owns its own north and south parameters, and the
 * factory methods hand these out unchanged. The public NORTH and SOUTH constants belong to a
 * shared instance whose offset stays 0 because its setter throws. getGeometry turns a parameter
 * into a rectangle, and getParameters offers both positions as candidates. PositionParameter
 * writes itself to GraphML and leaves out its owner when that owner is the shared instance.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.markup.common.SandwichParameterExtension;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;

@GraphML(name = "SandwichLabelModel")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class SandwichLabelModel implements ILabelModel, ILabelModelParameterProvider {
  @GraphML(name = "North")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter NORTH;
  @GraphML(name = "South")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ILabelModelParameter SOUTH;

  private double yOffset = 0;
  /**
   * These are created once per instance, so every call to a create method returns the same
   * objects. Their owner is this model.
   */
  private ILabelModelParameter southParameter = new PositionParameter(ExteriorLabelModel.Position.SOUTH, this);
  private ILabelModelParameter northParameter = new PositionParameter(ExteriorLabelModel.Position.NORTH, this);

  static {
    // The shared parameters belong to an instance whose offset cannot be changed;
    // that instance returns the shared parameters from its factory methods.
    SandwichLabelModel sandwichLabelModel = new StaticSandwichLabelModel();
    SOUTH = new PositionParameter(ExteriorLabelModel.Position.SOUTH, sandwichLabelModel);
    NORTH = new PositionParameter(ExteriorLabelModel.Position.NORTH, sandwichLabelModel);
    sandwichLabelModel.southParameter = SOUTH;
    sandwichLabelModel.northParameter = NORTH;
  }

  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "YOffset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public double getYOffset() {
    return yOffset;
  }

  @DefaultValue(doubleValue = 0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "YOffset")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setYOffset(double value) {
    yOffset = value;
  }

  public ILabelModelParameter createNorthParameter() {
    return northParameter;
  }

  public ILabelModelParameter createSouthParameter() {
    return southParameter;
  }

  /**
   * Example: a node at (0,0) of size 100x50, a 40x20 label and yOffset 5. x = 0 + 50 - 20 = 30.
   * North anchors at y = -5, and south anchors at y = 50 + 20 + 5 = 75. With up vector (0,-1) the
   * label rises from its anchor, so the south label spans 55 to 75.
   */
  public final IOrientedRectangle getGeometry(ILabel layoutParameter, ILabelModelParameter labelParameter) {
    PositionParameter sandwichParameter = labelParameter instanceof PositionParameter ? (PositionParameter)labelParameter : null;

    double lwidth = layoutParameter.getPreferredSize().width;
    double lheight = layoutParameter.getPreferredSize().height;
    // Any other parameter type, a negative preferred size, or a label not owned by a node yields
    // IOrientedRectangle.EMPTY.
    if (sandwichParameter != null && lwidth >= 0 && lheight >= 0 && layoutParameter.getOwner() instanceof INode) {
      IRectangle layout = ((INode)(layoutParameter.getOwner())).getLayout();
      double x = layout.getX() + (layout.getWidth() * 0.5d) - (lwidth * 0.5d);
      // Every position other than NORTH is placed below the node.
      if (sandwichParameter.position == ExteriorLabelModel.Position.NORTH) {
        return new OrientedRectangle(x, layout.getY() - yOffset, lwidth, lheight, 0, -1);
      } else {
        return new OrientedRectangle(x, layout.getY() + layout.getHeight() + lheight + yOffset, lwidth, lheight, 0, -1);
      }
    }
    return IOrientedRectangle.EMPTY;
  }

  public ILabelModelParameter createDefaultParameter() {
    return createSouthParameter();
  }

  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    // Only parameters owned by this very instance get a context. The shared NORTH and SOUTH get
    // ILookup.EMPTY from an ordinary instance.
    return parameter.getModel() == this ? LabelCandidateDescriptor.VisualGroup2 : ILookup.EMPTY;
  }

  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type == ILabelModelParameterProvider.class) return (TLookup)(Object)this;
    if (type == ILabelModelParameterFinder.class) return (TLookup)(Object)DefaultLabelModelParameterFinder.INSTANCE;
    else return null;
  }

  /**
   * The given model must be a SandwichLabelModel, or the cast throws ClassCastException. Its own
   * parameters are returned, not this instance's.
   */
  public final IEnumerable<ILabelModelParameter> getParameters(ILabel layoutParameter, ILabelModel labelModel) {
    ArrayList<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
    result.add(((SandwichLabelModel)labelModel).createNorthParameter());
    result.add(((SandwichLabelModel)labelModel).createSouthParameter());
    return Bridge.wrapIterable(result);
  }

  @GraphML(singletonContainers = SandwichLabelModel.class)
  private static class PositionParameter implements ILabelModelParameter, IMarkupExtensionConverter {
    final ExteriorLabelModel.Position position;
    private final SandwichLabelModel owner;

    PositionParameter(ExteriorLabelModel.Position position, SandwichLabelModel owner) {
      this.position = position;
      this.owner = owner;
    }

    public final ILabelModel getModel() {
      return owner;
    }

    /**
     * Matches the node-owner check in getGeometry.
     */
    public final boolean supports(ILabel layoutParameter) {
      return layoutParameter.getOwner() instanceof INode;
    }

    /**
     * Both fields are final, so the instance itself is returned in place of a copy.
     */
    public final PositionParameter clone() {
      return this;
    }

    public String toString() {
      return position.toString();
    }

    public final boolean canConvert(IWriteContext context, Object value) {
      return true;
    }

    public final MarkupExtension convert(IWriteContext context, Object value) {
      // A null owner marks the shared model. Any other owner is written along with its position.
      return new SandwichParameterExtension(position, owner == SOUTH.getModel() ? null : owner);
    }
  }

  /**
   * Backs the NORTH and SOUTH constants, so their offset stays at the default 0.
   */
  private static class StaticSandwichLabelModel extends SandwichLabelModel {
    @Override
    public double getYOffset() {
      return super.getYOffset();
    }

    @Override
    public void setYOffset(double value) {
      throw new IllegalStateException("Cannot change the offset of the shared static instance.");
    }
  }
}
