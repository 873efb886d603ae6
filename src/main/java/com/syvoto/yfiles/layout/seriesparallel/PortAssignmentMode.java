/*
 * Pairs each port assignment mode with an int code; fromOrdinal matches these codes, not ordinals,
 * so 1 yields DISTRIBUTED.
 */
package com.syvoto.yfiles.layout.seriesparallel;

public enum PortAssignmentMode {
	CENTER(0), DISTRIBUTED(1);

	private final int value;

	private PortAssignmentMode(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	public static final PortAssignmentMode fromOrdinal(int value) {
		boolean assertionsDisabled = SeriesParallelLayout.haltLoops;

		for (PortAssignmentMode e : values()) {
			if (value == e.value)
				return e;
			if (assertionsDisabled)
				break;
		}
		// Reached for unmatched codes such as 2, or after haltLoops ends the scan early.
		throw new IllegalArgumentException("Enum has no value " + value);
	}
}
