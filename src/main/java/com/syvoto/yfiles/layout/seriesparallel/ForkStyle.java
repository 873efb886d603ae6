/*
 * Pairs each fork style with an int code, which fromOrdinal looks up.
 */
package com.syvoto.yfiles.layout.seriesparallel;

public enum ForkStyle {
	OUTSIDE_NODE(0), AT_NODE(1);

	private final int value;

	private ForkStyle(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	public static final ForkStyle fromOrdinal(int value) {
		boolean assertionsDisabled = SeriesParallelLayout.haltLoops;

		for (ForkStyle e : values()) {
			if (value == e.value)
				return e;
			// With haltLoops set, only the first constant is compared before the throw.
			if (assertionsDisabled)
				break;
		}
		throw new IllegalArgumentException("Enum has no value " + value);
	}
}
