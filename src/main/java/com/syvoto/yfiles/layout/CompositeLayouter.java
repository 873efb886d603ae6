/*
 * Chains an ordered list of layout stages in front of a core layouter and runs them as one
 * layouter. Before every check or layout run, each stage is pointed at the next stage as its core,
 * and the last stage at the wrapped core layouter. Only the first stage is then called, so control
 * passes down the chain from the outermost stage to the core.
 */
package com.syvoto.yfiles.layout;

import java.util.ArrayList;
import java.util.List;

public class CompositeLayouter implements ILayouter
{
	/**
	 * Stages in run order, the first being the outermost. The constructor always adds one stage,
	 * and the linking loops rely on that because they index the last element.
	 */
	private List stages = new ArrayList();
	private ILayouter coreLayouter;

	public CompositeLayouter(ILayoutStage layoutStage, ILayouter layouter)
	{
		// Going through prependStage places the constructor's stage at index 0. Any stages
		// appended later run inside it.
		this.prependStage(layoutStage);
		this.coreLayouter = layouter;
	}

	public void prependStage(ILayoutStage value)
	{
		this.stages.add(0, value);
	}

	/**
	 * Returns the stages.
	 */
	public List getLayoutStages()
	{
		// This is the live list, so stages added or removed through it are linked in on the next
		// canLayout or doLayout call.
		return this.stages;
	}

	public void appendStage(ILayoutStage stage)
	{
		this.stages.add(stage);
	}

	/**
	 * Returns whether the first stage, which delegates to the following ones, can perform layout.
	 */
	public boolean canLayout(LayoutGraph graph)
	{
		// ensure that the stages are properly concatenated
		for (int i = 0; i < this.stages.size() - 1; i++)
		{
			getStage(i).setCoreLayouter((ILayouter) getStage(i + 1));
		}
		// This is re-linked on every call, so a core or stage list changed between runs never
		// leaves a stale link.
		getStage(this.stages.size() - 1).setCoreLayouter(coreLayouter);

		// The first stage invokes all other stages.
		return getStage(0).canLayout(graph);
	}

	/**
	 * Delegates the layout process to the stages.
	 */
	public void doLayout(LayoutGraph graph)
	{
		// ensure that the stages are properly concatenated
		for (int i = 0; i < this.stages.size() - 1; i++)
		{
			getStage(i).setCoreLayouter((ILayouter) getStage(i + 1));
		}
		getStage(this.stages.size() - 1).setCoreLayouter(coreLayouter);

		// This invokes all other stages.
		getStage(0).doLayout(graph);
	}

	private final ILayoutStage getStage(int i)
	{
		return (ILayoutStage) this.stages.get(i);
	}
}
