/*
 * Resizes every leaf column and row of a table to given sizes as one composite animation.
 * initialize adds one child per leaf stripe, taking each stripe's actual size at that moment as
 * its start. Each child then linearly interpolates its stripe's size through the table.
 */
package com.syvoto.yfiles.animation;

import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.StripeExtensions;

import java.util.Iterator;

import javafx.util.Duration;

/**
 * Animates changes to the size of the row and column stripes of a table.
 * The animation is implemented as a {@link CompositeAnimation}.
 */
public class TableAnimation extends CompositeAnimation {
	private final ITable table;
	/**
	 * Target sizes in leaf order; columnSizes needs an entry per leaf column and rowSizes per leaf
	 * row, or initialize throws ArrayIndexOutOfBoundsException.
	 */
	private final double[] columnSizes;
	private final double[] rowSizes;

	public TableAnimation(final ITable table, final double[] columnSizes, final double[] rowSizes) {
		this.table = table;
		this.columnSizes = columnSizes;
		this.rowSizes = rowSizes;
	}

	@Override
	public void initialize() {
		int z = Animator.flowSwitch;
		int index = 0;
		// Only leaf stripes get animations; parent stripes receive no sizes here.
		Iterator<?> iter = StripeExtensions.getLeaves(this.table.getRootColumn()).iterator();

		while (iter.hasNext()) {
			IColumn column = (IColumn) iter.next();
			this.addChild(this.createStripeAnimation(column, this.columnSizes[index]));
			++index;
			if (z != 0) {
				break;
			}
		}

		index = 0;
		for (Iterator<?> rowIter = StripeExtensions.getLeaves(this.table.getRootRow()).iterator(); rowIter.hasNext();) {
			IRow row = (IRow) rowIter.next();
			this.addChild(this.createStripeAnimation(row, this.rowSizes[index]));
			++index;
			if (z != 0) {
				break;
			}
		}
	}

	protected IAnimation createStripeAnimation(final IStripe stripe, final double endSize) {
		// The start size is read now, when the composite initializes, and the child takes the
		// composite's preferred duration.
		return new StripeAnimation(this.table, stripe, StripeExtensions.getActualSize(stripe), endSize, getPreferredDuration());
	}

	private static final class StripeAnimation implements IAnimation {
		private final ITable table;
		private final IStripe stripe;
		private final double startSize;
		private final double endSize;
		private final Duration duration;

		public StripeAnimation(final ITable table, final IStripe stripe, double startSize, double endSize, Duration preferredDuration) {
			this.table = table;
			this.stripe = stripe;
			this.startSize = startSize;
			this.endSize = endSize;
			this.duration = preferredDuration;
		}

		/**
		 * Nothing to prepare: start and end sizes were fixed by the constructor.
		 */
		@Override
		public final void initialize() {
		}

		@Override
		public final void animate(final double time) {
			// At or after the end, the exact target size is set instead of an extrapolated value.
			if (time >= 1.0D) {
				this.table.setSize(this.stripe, this.endSize);
				if (Animator.flowSwitch == 0) {return;}
			}

			// Example: start 100, end 60, time 0.5 gives 100*0.5 + 60*0.5 = 80.
			double value = interpolate(time, 1.0D - time, this.startSize, this.endSize);
			this.table.setSize(this.stripe, value);
		}

		private static final double interpolate(final double time, final double inverseTime, final double start, final double end) {
			return end != start ? start * inverseTime + end * time : start;
		}

		@Override
		public final void cleanup() {
		}

		@Override
		public final Duration getPreferredDuration() {
			return this.duration;
		}
	}
}
