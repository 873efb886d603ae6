/*
 * Turns a bend index and a counting direction into a port location parameter of
 * BendAnchoredPortLocationModel. Both values come from the constructor or the setters.
 * provideValue maps index 0 to one of the model's predefined constants and builds a new parameter
 * for every other index.
 */
package com.syvoto.yfiles.markup.ui;

import com.syvoto.util.ServiceProvider;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.BendAnchoredPortLocationModel;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.MarkupExtensionReturnType;

/**
 * Markup extension that returns a {@link IPortLocationModelParameter} of a
 * {@link com.syvoto.yfiles.drawing.BendAnchoredPortLocationModel} instance
 * at a specific bend, counted from the source or target port.
 * @see com.syvoto.yfiles.drawing.BendAnchoredPortLocationModel
 */
@MarkupExtensionReturnType(IPortLocationModelParameter.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class BendAnchoredParameterExtension extends MarkupExtension
{

  /**
   * Defaults to 0. With fromSource also defaulting to false, a bare extension resolves to
   * LAST_BEND.
   */
  private int index;
  /**
   * true counts bends from the source end of the edge and false counts from the target end; the
   * field defaults to false.
   */
  private boolean fromSource;

  /**
   * Creates an instance of {@link BendAnchoredParameterExtension}.
   */
  public BendAnchoredParameterExtension()
  {
  }

  /**
   * Creates an instance of {@link BendAnchoredParameterExtension} with the given <code>index</code>
   * and the direction it should count.
   * @param index The index of the bend.
   * @param fromSource <code>True</code> if counting from the source port, <code>False</code> if counting from the target port.
   */
  public BendAnchoredParameterExtension( final int index, final boolean fromSource )
  {
    this.index = index;
    this.fromSource = fromSource;
  }

  /**
   * Gets the index of the bend to anchor the port at, counted from the source or target port.
   * @return The index of the bend.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  public final int getIndex()
  {
    return index;
  }

  /**
   * Sets the index of the bend to anchor the port at, counted from the source or target port.
   * @param index The index of the bend.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  public final void setIndex( final int index )
  {
    this.index = index;
  }

  /**
   * Returns whether the counting starts at the source or target port.
   * @return <code>True</code> if counting from the source port. <code>False</code> if counting from the target port.
   */
  public final boolean isFromSource()
  {
    return fromSource;
  }

  /**
   * Sets whether the counting starts at the source or target port.
   * @param fromSource <code>True</code> if counting from the source port. <code>False</code> if counting from the target port.
   */
  public final void setFromSource( final boolean fromSource )
  {
    this.fromSource = fromSource;
  }

  @Override
  public Object provideValue( final ServiceProvider serviceProvider )
  {
    // Index 0 reuses the predefined constants instead of creating a new parameter. For example,
    // index 0 with fromSource true gives FIRST_BEND, and index 0 with fromSource false gives
    // LAST_BEND.
    if (index == 0) {
      return fromSource ? BendAnchoredPortLocationModel.FIRST_BEND : BendAnchoredPortLocationModel.LAST_BEND;
    }

    // Any other index is passed on unchanged, negative values included. For example, index 2 with
    // fromSource true calls createFromSource(2), and index 2 with fromSource false calls
    // createFromTarget(2).
    return fromSource ? BendAnchoredPortLocationModel.INSTANCE.createFromSource(index) : BendAnchoredPortLocationModel.INSTANCE.createFromTarget(index);
  }
}
