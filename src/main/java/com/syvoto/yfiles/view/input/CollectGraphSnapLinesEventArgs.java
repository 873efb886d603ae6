package com.syvoto.yfiles.view.input;

import java.util.Collection;

/**
 * Hands the {@link ISnapLineProvider}s the collections that the {@link GraphSnapContext} keeps its
 * snap lines in; each add method writes straight into one of them.
 */
public class CollectGraphSnapLinesEventArgs extends InputModeEventArgs {
  private final Collection<OrthogonalSnapLine> fixedNodeSnapLines;
  private final Collection<OrthogonalSnapLine> fixedSegmentSnapLines;
  private final Collection<OrthogonalSnapLine> fixedPortSnapLines;

  /**
   * Creates arguments that add to the given collections.
   * @param context the context of the drag
   * @param fixedNodeSnapLines takes the lines that moved nodes snap to
   * @param fixedSegmentSnapLines takes the lines that moved edge segments and bends snap to
   * @param fixedPortSnapLines takes the lines that moved ports snap to
   */
  public CollectGraphSnapLinesEventArgs(IInputModeContext context, Collection<OrthogonalSnapLine> fixedNodeSnapLines, Collection<OrthogonalSnapLine> fixedSegmentSnapLines, Collection<OrthogonalSnapLine> fixedPortSnapLines) {
    super(context);
    this.fixedNodeSnapLines = fixedNodeSnapLines;
    this.fixedSegmentSnapLines = fixedSegmentSnapLines;
    this.fixedPortSnapLines = fixedPortSnapLines;
  }

  /**
   * Adds a line that moved nodes snap to.
   */
  public final void addFixedNodeSnapLine(OrthogonalSnapLine snapLine) {
    fixedNodeSnapLines.add(snapLine);
  }

  /**
   * Adds a line that moved edge segments and bends snap to.
   */
  public final void addFixedSegmentSnapLine(OrthogonalSnapLine snapLine) {
    fixedSegmentSnapLines.add(snapLine);
  }

  /**
   * Adds a line that moved ports snap to.
   */
  public final void addPortSnapLine(OrthogonalSnapLine snapLine) {
    fixedPortSnapLines.add(snapLine);
  }
}
