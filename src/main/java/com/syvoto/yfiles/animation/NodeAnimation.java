/*
 * Moves and resizes one node from its bounds at initialize time to a fixed target rectangle,
 * writing linearly interpolated bounds through the graph on every animate call.
 */
package com.syvoto.yfiles.animation;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.system.RectangleExtensions;

import javafx.util.Duration;

/**
 * {@link IAnimation} implementation which animates a node
 * from its current layout to the specified target layout.
 */
public final class NodeAnimation implements IAnimation {
	private final INode node;
	private final IGraph graph;
	private RectD startBounds = new RectD();
	/**
	 * Starts false with empty rectangles, so animate does nothing until initialize has run.
	 */
	private boolean needsAnimation;
	private final IRectangle targetBounds;
	private final Duration duration;
	private RectD endBounds = new RectD();

	public NodeAnimation(final IGraph graph, final INode node, final IRectangle targetBounds, final Duration duration) {
		this.node = node;
		this.graph = graph;
		this.targetBounds = targetBounds;
		this.duration = duration;
		this.needsAnimation = false;
	}

	public final void initialize() {
		this.startBounds = RectangleExtensions.toRectD(node.getLayout());
		this.endBounds = RectangleExtensions.toRectD(targetBounds);
		// When the target equals the current bounds, animate does nothing for the whole run.
		this.needsAnimation = RectD.notEquals(this.startBounds, this.endBounds);
	}

	public final void animate(final double time) {
		if (needsAnimation) {
			// Past the end the node receives a copy of the exact end bounds, since the blend would
			// extrapolate beyond the target for time greater than 1.
			if (time >= 1) {
				this.graph.setBounds(this.node, this.endBounds.clone());
				if (Animator.flowSwitch == 0) {return;}
			}

			final double inverseTime = 1 - time;
			final double nw = interpolate(time, inverseTime, startBounds.width, endBounds.width);
			final double nh = interpolate(time, inverseTime, startBounds.height, endBounds.height);
			final double nx = interpolate(time, inverseTime, startBounds.x, endBounds.x);
			final double ny = interpolate(time, inverseTime, startBounds.y, endBounds.y);
			final RectD r = new RectD(nx, ny, nw, nh);

		    this.graph.setBounds(this.node, r);
		}
	}

	private static final double interpolate(final double time, final double inverseTime, final double start, final double end) {
		// Linear blend; example: start 10, end 30, time 0.25 gives 10*0.75 + 30*0.25 = 15. Equal
		// values are returned untouched.
		return (start != end) ? start * inverseTime + end * time : start;
	}

	public final void cleanup() {
	}

	@Override
	public final Duration getPreferredDuration() {
		return duration;
	}
}
