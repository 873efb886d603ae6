/*
 * Hands listeners a collection owned by the caller; addSnapLine writes straight into it without
 * filtering, so the caller sees each line as soon as it is added.
 */
package com.syvoto.yfiles.view.input;

import java.util.Collection;

/**
 * Event arguments used for collecting label snap lines.
 */
public class CollectLabelSnapLineEventArgs extends InputModeEventArgs {
  /**
   * Creates a new instance using the given snap lines collection.
   * @param context The originating {@link com.syvoto.yfiles.view.input.IInputModeContext}.
   * @param snapLines A collection to which the snap lines will be added.
   */
  public CollectLabelSnapLineEventArgs(IInputModeContext context, Collection<SnapLine> snapLines) {
    super(context);
    this.snapLines = snapLines;
  }

  /**
   * Held by reference, not copied.
   */
  private final Collection<SnapLine> snapLines;

  /**
   * Adds the provided snap line to the result collection.
   * @param snapLine The snap line to add.
   */
  public final void addSnapLine(OrthogonalSnapLine snapLine) {
    snapLines.add(snapLine);
  }
}
