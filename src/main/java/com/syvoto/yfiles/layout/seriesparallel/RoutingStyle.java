/*
 * Pairs each routing style with an int code equal to its declaration position, which fromOrdinal
 * looks up.
 */
package com.syvoto.yfiles.layout.seriesparallel;

public enum RoutingStyle {
	ORTHOGONAL(0), OCTILINEAR(1), POLYLINE(2);

	private final int value;

	private RoutingStyle(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	public static final RoutingStyle fromOrdinal(int value) {
		boolean assertionsDisabled = SeriesParallelLayout.haltLoops;

		// 2 returns POLYLINE; a set haltLoops flag limits the check to ORTHOGONAL.
		for (RoutingStyle e : values()) {
			if (value == e.value)
				return e;
			if (assertionsDisabled)
				break;
		}
		throw new IllegalArgumentException("Enum has no value " + value);
	}
}
