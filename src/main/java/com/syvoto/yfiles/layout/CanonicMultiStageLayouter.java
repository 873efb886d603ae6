/*
 * Wraps an abstract core layout algorithm in a chain of optional stages and runs it. Each public
 * entry point first checks that no node has zero width or height. It marks the graph with a
 * private data provider key so that nested calls skip the repeat check, and it removes the mark
 * only if it added it. The stage chain is rebuilt from the current enable flags and stage objects
 * on every call and ends in CoreLayouterAdapter, which calls the subclass's doLayoutCore or
 * canLayoutCore. Because of the rebuild, stages and flags may be changed freely between calls.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IGraphInterface;
import com.syvoto.yfiles.layout.labeling.GreedyMISLabeling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CanonicMultiStageLayouter implements ILayouter {
  /**
   * Marker key: while a data provider is registered under it, the size check is treated as already
   * done. Only the call that found it absent registers it, and only that call removes it.
   */
  private static final String nodeSizeCheckedKey =
      "y.layout.CANONIC_MULTI_STAGE_LAYOUTER_NODE_SIZE_CHECKED_DPKEY";
  /**
   * Built-in stages. Any of them can be replaced through its setter, and each is wired into the
   * chain only while its matching flag below is true.
   */
  private ILayoutStage selfLoopLayouter;
  private ILayoutStage parallelEdgeLayouter;
  private ILayoutStage componentLayouter;
  private ILayoutStage subgraphLayouter;
  private ILayoutStage orientationLayouter;
  private ILayoutStage labelLayouter;
  private ILayoutStage groupNodeHider;


  /**
   * Enable flags read by buildLayouterChain on every call; their defaults are set in the
   * constructor.
   */
  boolean parallelEdgeLayouterEnabled;

  boolean selfLoopLayouterEnabled;
  boolean componentLayouterEnabled;
  boolean subgraphLayouterEnabled;
  boolean orientationLayouterEnabled;

  boolean labelLayouterEnabled;
  boolean groupNodeHidingEnabled;


  /**
   * Extra stages placed outside all built-in stages; the last one added becomes the outermost
   * link.
   */
  List prependedStages;



  /**
   * Extra stages placed between the built-in stages and the core; the first one added is the outer
   * one of these.
   */
  List appendedStages;

  /**
   * The subgraph and label stages start disabled; every other built-in stage starts enabled.
   */
  public CanonicMultiStageLayouter() {


    parallelEdgeLayouterEnabled = true;
    selfLoopLayouterEnabled = true;
    componentLayouterEnabled = true;
    subgraphLayouterEnabled = false;
    orientationLayouterEnabled = true;
    labelLayouterEnabled = false;
    groupNodeHidingEnabled = true;
    prependedStages = new ArrayList(5);
    appendedStages = new ArrayList(5);

    selfLoopLayouter = new SelfLoopLayouter();
    parallelEdgeLayouter = new ParallelEdgeLayouter();
    componentLayouter = new ComponentLayouter();
    subgraphLayouter = new SubgraphLayouter();
    orientationLayouter = new OrientationLayouter();
    labelLayouter = new GreedyMISLabeling();
    groupNodeHider = new GroupNodeHider();
  }

  /**
   * Implemented by subclasses and reached through CoreLayouterAdapter at the inner end of the
   * chain built by buildLayouterChain.
   */
  public abstract void doLayoutCore(LayoutGraph layoutGraph);

  /**
   * Implemented by subclasses; CoreLayouterAdapter asks it only after the size check has passed or
   * has already been done by an enclosing call.
   */
  public abstract boolean canLayoutCore(LayoutGraph layoutGraph);


  final void checkNodeSizes(LayoutGraph layoutGraph) {
    checkAllNodeSizes(layoutGraph, layoutGraph);
  }


  /**
   * When the graph has no GROUP_DPKEY provider, every node is treated as a normal node. Normal
   * nodes go to checkNodeSize and group nodes to checkGroupNodeSize. The first failing node throws
   * IllegalArgumentException, which ends the scan; an empty graph passes.
   */
  private final void checkAllNodeSizes(IGraphInterface igraphinterface, IGraphLayout igraphlayout) {
    final boolean earlyExit = LayoutGraph.earlyExit;
    IDataProvider idataprovider = igraphinterface.getDataProvider(GroupingKeys.GROUP_DPKEY);
    if (idataprovider == null) {
      idataprovider = DataProviders.createConstantDataProvider(false);
    }
    for (Iterator iter = igraphinterface.nodeObjects(); iter.hasNext(); ) {
      Object obj = iter.next();
      if (!idataprovider.getBool(obj)) {
        checkNodeSize(igraphlayout, obj);
        if (earlyExit) {
          checkGroupNodeSize(igraphlayout, obj);
        }
      } else {
        checkGroupNodeSize(igraphlayout, obj);
      }
      if (earlyExit) {
        break;
      }
    }
  }

  /**
   * Rejects a node whose width or height is exactly 0: a 30 by 0 node throws, while a 0.5 by 0.5
   * node passes. Subclasses may override this to change the rule for normal nodes.
   */
  protected void checkNodeSize(IGraphLayout igraphlayout, Object obj1) {
    INodeLayout nodelayout = igraphlayout.getNodeLayout(obj1);
    if (nodelayout.getWidth() == 0 || nodelayout.getHeight() == 0) {
      throw new IllegalArgumentException("Graph contains nodes with zero width/height." +
                                         " Please enlarge those nodes manually or by using LayoutStage" +
                                         " " + "" + "y.layout.MinNodeSizeStage.");


    }
  }

  /**
   * Applies the same exact-zero rule as checkNodeSize but with a message naming group nodes, and
   * it can be overridden separately.
   */
  protected void checkGroupNodeSize(IGraphLayout igraphlayout, Object obj1) {
    INodeLayout nodelayout = igraphlayout.getNodeLayout(obj1);
    if (nodelayout.getWidth() == 0 || nodelayout.getHeight() == 0) {
      throw new IllegalArgumentException("Graph contains group nodes with zero width/height." +
                                         " Please enlarge those nodes manually or by using LayoutStage" +
                                         " " + "" + "y.layout.MinNodeSizeStage.");


    }
  }

  /**
   * Takes effect on the next layout call, when buildLayouterChain reads the list again.
   */
  public void prependStage(ILayoutStage ilayoutstage) {
    prependedStages.add(ilayoutstage);
  }

  public void appendStage(ILayoutStage ilayoutstage) {
    appendedStages.add(ilayoutstage);
  }

  /**
   * Removes only the first occurrence from each list, so a stage held in both lists leaves both. A
   * stage in neither list is ignored.
   */
  public void removeStage(ILayoutStage ilayoutstage) {
    int i = prependedStages.indexOf(ilayoutstage);
    if (i >= 0) {
      prependedStages.remove(i);
    }

    i = appendedStages.indexOf(ilayoutstage);
    if (i >= 0) {
      appendedStages.remove(i);
    }
  }

  public ILayoutStage getLabelLayouter() {
    return labelLayouter;
  }

  public void setLabelLayouter(ILayoutStage ilayoutstage) {
    labelLayouter = ilayoutstage;
  }


  public ILayoutStage getSelfLoopLayouter() {
    return selfLoopLayouter;
  }

  public void setSelfLoopLayouter(ILayoutStage ilayoutstage) {
    selfLoopLayouter = ilayoutstage;
  }


  public ILayoutStage getParallelEdgeLayouter() {
    return parallelEdgeLayouter;
  }

  public void setParallelEdgeLayouter(ILayoutStage ilayoutstage) {
    parallelEdgeLayouter = ilayoutstage;
  }


  public ILayoutStage getComponentLayouter() {
    return componentLayouter;
  }

  public void setComponentLayouter(ILayoutStage ilayoutstage) {
    componentLayouter = ilayoutstage;
  }


  public ILayoutStage getSubgraphLayouter() {
    return subgraphLayouter;
  }

  public void setSubgraphLayouter(ILayoutStage ilayoutstage) {
    subgraphLayouter = ilayoutstage;
  }


  public ILayoutStage getGroupNodeHider() {
    return groupNodeHider;
  }

  public void setGroupNodeHider(ILayoutStage ilayoutstage) {
    groupNodeHider = ilayoutstage;
  }


  public ILayoutStage getOrientationLayouter() {
    return orientationLayouter;
  }

  public void setOrientationLayouter(ILayoutStage ilayoutstage) {
    orientationLayouter = ilayoutstage;
  }

  public boolean isOrientationLayouterEnabled() {
    return orientationLayouterEnabled;
  }

  public void setOrientationLayouterEnabled(boolean flag) {
    orientationLayouterEnabled = flag;
  }

  /**
   * Falls back to TOP_TO_BOTTOM when the orientation stage has been replaced by something other
   * than an OrientationLayouter; setLayoutOrientation does nothing in that case.
   */
  public LayoutOrientation getLayoutOrientation() {
    if (orientationLayouter instanceof OrientationLayouter) {
      return ((OrientationLayouter) orientationLayouter).getOrientation();
    } else {
      return LayoutOrientation.TOP_TO_BOTTOM;
    }
  }

  public void setLayoutOrientation(LayoutOrientation layoutorientation) {
    if (orientationLayouter instanceof OrientationLayouter) {
      ((OrientationLayouter) orientationLayouter).setOrientation(layoutorientation);
    }
  }

  public boolean isSelfLoopLayouterEnabled() {
    return selfLoopLayouterEnabled;
  }

  public void setSelfLoopLayouterEnabled(boolean flag) {
    selfLoopLayouterEnabled = flag;
  }

  public boolean isLabelLayouterEnabled() {
    return labelLayouterEnabled;
  }

  public void setLabelLayouterEnabled(boolean flag) {
    labelLayouterEnabled = flag;
  }


  public boolean isGroupNodeHidingEnabled() {
    return groupNodeHidingEnabled;
  }

  public void setGroupNodeHidingEnabled(boolean flag) {
    groupNodeHidingEnabled = flag;
  }


  public boolean isComponentLayouterEnabled() {
    return componentLayouterEnabled;
  }

  public void setComponentLayouterEnabled(boolean flag) {
    componentLayouterEnabled = flag;
  }


  public boolean isParallelEdgeLayouterEnabled() {
    return parallelEdgeLayouterEnabled;
  }

  public void setParallelEdgeLayouterEnabled(boolean flag) {
    parallelEdgeLayouterEnabled = flag;
  }


  public boolean isSubgraphLayouterEnabled() {
    return subgraphLayouterEnabled;
  }

  public void setSubgraphLayouterEnabled(boolean flag) {
    subgraphLayouterEnabled = flag;
  }

  /**
   * Turns off every built-in stage. Prepended and appended stages still wrap the core.
   */
  public void enableOnlyCore() {
    subgraphLayouterEnabled = false;
    parallelEdgeLayouterEnabled = false;
    labelLayouterEnabled = false;
    selfLoopLayouterEnabled = false;
    componentLayouterEnabled = false;
    orientationLayouterEnabled = false;
    groupNodeHidingEnabled = false;
  }


  /**
   * Builds from the inside out: each stage gets the current chain as its core and then becomes the
   * chain. From the outermost link inward, the result is: prepended stages (last added first),
   * group node hider, subgraph, component, label, orientation, self loop, parallel edge, appended
   * stages (first added first), then the core adapter. setCoreLayouter changes the stage objects
   * themselves, so their core is reassigned on every call.
   */
  private final ILayouter buildLayouterChain() {
    final boolean earlyExit = LayoutGraph.earlyExit;
    ILayouter ilayouter = new CoreLayouterAdapter(this);


    int i;
    ILayoutStage ilayoutstage2;
    // Walking backwards makes the earliest appended stage the outer one: with [A, B], B wraps the
    // core and A wraps B.
    for (i = appendedStages.size() - 1; i >= 0; i--) {
      ILayoutStage ilayoutstage = (ILayoutStage) appendedStages.get(i);
      ilayoutstage.setCoreLayouter(ilayouter);
      ilayouter = ilayoutstage;
      if (earlyExit) {
        break;
      }
    }
    // i is still non-negative only if the loop above was left early
    if (parallelEdgeLayouterEnabled && i < 0) {
      parallelEdgeLayouter.setCoreLayouter(ilayouter);
      ilayouter = parallelEdgeLayouter;
    }

    if (selfLoopLayouterEnabled) {
      selfLoopLayouter.setCoreLayouter(ilayouter);
      ilayouter = selfLoopLayouter;
    }

    if (orientationLayouterEnabled) {
      orientationLayouter.setCoreLayouter(ilayouter);
      ilayouter = orientationLayouter;
    }

    if (labelLayouterEnabled) {
      labelLayouter.setCoreLayouter(ilayouter);
      ilayouter = labelLayouter;
    }
    if (componentLayouterEnabled) {
      componentLayouter.setCoreLayouter(ilayouter);
      ilayouter = componentLayouter;
    }

    if (subgraphLayouterEnabled) {
      subgraphLayouter.setCoreLayouter(ilayouter);
      ilayouter = subgraphLayouter;
    }
    if (groupNodeHidingEnabled) {
      groupNodeHider.setCoreLayouter(ilayouter);
      ilayouter = groupNodeHider;
    }

    // Walking forwards makes the last prepended stage the outermost: with [P, Q], P wraps the
    // built-in stages and Q wraps P.
    for (i = 0; i < prependedStages.size(); i++) {
      ILayoutStage ilayoutstage1 = (ILayoutStage) prependedStages.get(i);
      ilayoutstage1.setCoreLayouter(ilayouter);
      ilayoutstage2 = ilayoutstage1;
      if (earlyExit) {
        return ilayoutstage2;
      }
      ilayouter = ilayoutstage2;
      if (earlyExit) {
        break;
      }
    }

    return ilayouter;
  }


  /**
   * Checks sizes only if no enclosing call has done so, then marks the graph so that
   * CoreLayouterAdapter skips the check on the same graph.
   */
  @Override
  public void doLayout(LayoutGraph layoutGraph) {
    boolean flag = false;
    if (layoutGraph.getDataProvider(nodeSizeCheckedKey) == null) {
      checkNodeSizes(layoutGraph);
      layoutGraph.addDataProvider(nodeSizeCheckedKey, DataProviders.createConstantDataProvider(true));
      flag = true;
    }
    try {
      ILayouter ilayouter = buildLayouterChain();
      ilayouter.doLayout(layoutGraph);
    } finally {
      if (flag) {
        layoutGraph.removeDataProvider(nodeSizeCheckedKey);
      }
    }
  }

  /**
   * Works like doLayout(LayoutGraph), but runs the chain through a BufferedLayouter. It can
   * register the marker only when the graph is a Graph; otherwise nothing is added and nothing
   * needs removing.
   */
  public void doLayout(IGraphInterface igraphinterface, IGraphLayout igraphlayout) {
    boolean flag = false;
    if (igraphinterface.getDataProvider(nodeSizeCheckedKey) == null) {
      checkAllNodeSizes(igraphinterface, igraphlayout);
      if (igraphinterface instanceof Graph) {
        flag = true;
        ((Graph) igraphinterface).addDataProvider(nodeSizeCheckedKey, DataProviders.createConstantDataProvider(true));

      }
    }
    try {
      ILayouter ilayouter = buildLayouterChain();
      BufferedLayouter bufferedLayouter = new BufferedLayouter(ilayouter);
      bufferedLayouter.doLayout(igraphinterface, igraphlayout);
    } finally {
      if (flag) {
        ((Graph) igraphinterface).removeDataProvider(nodeSizeCheckedKey);
      }
    }
  }

  public IGraphLayout calcLayout(LayoutGraph layoutGraph) {
    return calcLayout(layoutGraph, layoutGraph);
  }

  /**
   * Follows the same check and marker steps as doLayout(IGraphInterface, IGraphLayout), but
   * returns the result of BufferedLayouter.calcLayout.
   */
  public IGraphLayout calcLayout(IGraphInterface igraphinterface, IGraphLayout igraphlayout) {
    boolean flag = false;
    if (igraphinterface.getDataProvider(nodeSizeCheckedKey) == null) {
      checkAllNodeSizes(igraphinterface, igraphlayout);
      if (igraphinterface instanceof Graph) {
        flag = true;
        ((Graph) igraphinterface).addDataProvider(nodeSizeCheckedKey, DataProviders.createConstantDataProvider(true));

      }
    }

    try {
      ILayouter ilayouter = buildLayouterChain();
      BufferedLayouter bufferedLayouter = new BufferedLayouter(ilayouter);
      return bufferedLayouter.calcLayout(igraphinterface, igraphlayout);
    } finally {
      if (flag) {
        ((Graph) igraphinterface).removeDataProvider(nodeSizeCheckedKey);
      }
    }
  }

  /**
   * Turns a failed size check into false instead of an exception. It does not register the marker,
   * so the adapter repeats the check before asking canLayoutCore.
   */
  @Override
  public boolean canLayout(LayoutGraph layoutGraph) {
    if (layoutGraph.getDataProvider(nodeSizeCheckedKey) == null) {
      try {
        checkNodeSizes(layoutGraph);
      }
      catch (IllegalArgumentException ex) {
        return false;
      }
    }
    ILayouter ilayouter = buildLayouterChain();
    return ilayouter.canLayout(layoutGraph);
  }

  /**
   * Inner end of every chain, forwarding to the owner's abstract core methods. It repeats the size
   * check whenever the graph it receives carries no marker.
   */
  static class CoreLayouterAdapter implements ILayouter {
    private final CanonicMultiStageLayouter owner;

    @Override
    public void doLayout(LayoutGraph layoutGraph) {
      boolean flag = false;
      if (layoutGraph.getDataProvider(CanonicMultiStageLayouter.nodeSizeCheckedKey) == null) {
        owner.checkNodeSizes(layoutGraph);
        layoutGraph.addDataProvider(CanonicMultiStageLayouter.nodeSizeCheckedKey,
                                    DataProviders
                                        .createConstantDataProvider(true));
        flag = true;
      }
      owner.doLayoutCore(layoutGraph);
      if (flag) {
        layoutGraph.removeDataProvider(CanonicMultiStageLayouter.nodeSizeCheckedKey);
      }
    }

    @Override
    public boolean canLayout(LayoutGraph layoutGraph) {
      if (layoutGraph.getDataProvider(CanonicMultiStageLayouter.nodeSizeCheckedKey) == null) {
        try {
          owner.checkNodeSizes(layoutGraph);
        }
        catch (IllegalArgumentException ex) {
          return false;
        }
      }
      return owner.canLayoutCore(layoutGraph);
    }

    public CoreLayouterAdapter(CanonicMultiStageLayouter canonicmultistagelayouter) {
      this.owner = canonicmultistagelayouter;
    }
  }

}
