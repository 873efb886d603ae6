package com.syvoto.yfiles.input;

import java.util.Collection;

/**
 * The arguments with which a {@link GraphSnapContext} asks the {@link ISnapLineProvider}s of the
 * items that stay in place for their snap lines when a drag starts.
 */
public class CollectGraphSnapLinesEventArgs extends InputModeEventArgs {
  private final Collection<SnapLine> fixedNodeSnapLines;
  private final Collection<SnapLine> fixedSegmentSnapLines;
  private final Collection<SnapLine> portSnapLines;

  /**
   * Creates the arguments; the add methods fill the given collections.
   */
  public CollectGraphSnapLinesEventArgs(IInputModeContext context, Collection<SnapLine> fixedNodeSnapLines, Collection<SnapLine> fixedSegmentSnapLines, Collection<SnapLine> portSnapLines) {
    super(context);
    this.fixedNodeSnapLines = fixedNodeSnapLines;
    this.fixedSegmentSnapLines = fixedSegmentSnapLines;
    this.portSnapLines = portSnapLines;
  }

  /**
   * Adds a line that moved nodes can snap to.
   */
  public final void addFixedNodeSnapLine(SnapLine snapLine) {
    fixedNodeSnapLines.add(snapLine);
  }

  /**
   * Adds a line that moved edge segments can snap to.
   */
  public final void addFixedSegmentSnapLine(SnapLine snapLine) {
    fixedSegmentSnapLines.add(snapLine);
  }

  /**
   * Adds a line that moved ports can snap to.
   */
  public final void addPortSnapLine(SnapLine snapLine) {
    portSnapLines.add(snapLine);
  }
}
