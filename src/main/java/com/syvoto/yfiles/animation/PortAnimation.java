/*
 * Slides one port from its location under its current parameter to the location of a target
 * parameter. initialize moves the port onto a dynamic anchored parameter created from the mutable
 * location point, and animate rewrites that point each frame. The target parameter itself is
 * installed at time 1 or, failing that, in cleanup.
 */
package com.syvoto.yfiles.animation;

import com.syvoto.yfiles.drawing.AnchoredPortLocationModel;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;

import javafx.util.Duration;

/**
 * {@link IAnimation} implementation which animates a port
 * from its current port location to the specified target parameter.
 */
public final class PortAnimation implements IAnimation {
	private final IGraph graph;
	private final IPort port;
	private final IPortLocationModelParameter targetParameter;
	private final Duration duration;
	/**
	 * Mutable point the temporary parameter is created from; its value is the port's animated
	 * position.
	 */
	private final Point location;
	private IPortLocationModelParameter currentParameter;

	public PortAnimation(final IGraph graph, final IPort port, final IPortLocationModelParameter targetParameter, final Duration duration) {
		this.graph = graph;
		this.port = port;
		this.targetParameter = targetParameter;
		this.duration = duration;

		this.location = new Point(0, 0);
	}

	public final void initialize() {
		this.currentParameter = this.port.getLocationModelParameter();
		// Parameters are compared by reference, so an equal but distinct target object still
		// triggers the animation.
		if (this.currentParameter != this.targetParameter) {
			this.location.set(this.port.getLocation());
			this.graph.setLocationModelParameter(this.port, AnchoredPortLocationModel.INSTANCE.createDynamicParameter(this.location));
		}
	}

	public final void animate(final double time) {
		if (this.currentParameter != this.targetParameter) {
			if (time >= 1.0) {
				this.graph.setLocationModelParameter(this.port, this.targetParameter);
				if (Animator.flowSwitch == 0) {return;}
			}

			// Both end positions are evaluated every frame against the port's current state, so
			// they follow an owner that moves during the animation.
			final PointD startLocation = this.currentParameter.getModel().getLocation(this.port, this.currentParameter);
			final PointD endLocation = this.targetParameter.getModel().getLocation(this.port, this.targetParameter);
			final double inverseTime = 1 - time;
			this.location.set(interpolate(time, inverseTime, startLocation.x, endLocation.x),
			                  interpolate(time, inverseTime, startLocation.y, endLocation.y));
		}
	}

	private static final double interpolate(final double time, final double inverseTime, final double start, final double end) {
		return (start != end) ? start * inverseTime + end * time : start;
	}

	public final void cleanup() {
		// Puts the port on the target parameter even if animate never reached time 1.
		if (this.port.getLocationModelParameter() != this.targetParameter) {
			this.graph.setLocationModelParameter(this.port, this.targetParameter);
		}
	}

	@Override
	public final Duration getPreferredDuration() {
		return duration;
	}
}
