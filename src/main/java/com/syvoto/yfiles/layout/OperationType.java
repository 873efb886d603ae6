/*
 * Maps each node and edge operation to a fixed integer code, which value() returns and fromOrdinal
 * turns back into the constant.
 */
package com.syvoto.yfiles.layout;

/**
 * Provides an enumeration to describe the different operations
 * on nodes and edges.
 * 
 */
public enum  OperationType {

	MIRROR_X_AXIS(
			0), MIRROR_Y_AXIS(
			1), ROTATE(
			2), SCALE(
			3), TRANSLATE(
			4);
    private final int code;
    private OperationType(final int newcode)
    {
         code = newcode;
    }
    public int value() { return code; }

	/**
	 * Matches the code field rather than ordinal() by a linear scan, so fromOrdinal(2) returns
	 * ROTATE and any code outside 0 to 4 throws IllegalArgumentException.
	 */
	public static final OperationType fromOrdinal(int op) {
		final OperationType[] types = values();
		final int n = types.length;
		for (int i = 0; i < n; i++) {
			final OperationType val = types[i];
			if (op == val.code) {
				return val;
			}
		}
		throw new IllegalArgumentException("Enum has no value " + op);
	}
}
