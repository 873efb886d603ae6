/*
 * Defines edge label positions as bit flags, one bit for each of nine single positions, plus four
 * named combinations built by OR-ing those bits. Every constant is listed in allPositions, which
 * getItems() and fromName() read. fromOrdinal() maps a numeric value back to the shared constant
 * with that value. For any other value, such as a combination with no name, it creates a new
 * unnamed instance.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.util.FlagsEnum;

/**
 * Specifies possible positions for edge labels.
 * Some values can be combined by bitwise operations to indicate which
 * positions should be supported.
 */
public final class RotatedDiscreteEdgeLabelPosition extends FlagsEnum<RotatedDiscreteEdgeLabelPosition>
{
	/**
	 * {@code 1} The {@code shead} position.
	 */
	public static final RotatedDiscreteEdgeLabelPosition SHEAD = new RotatedDiscreteEdgeLabelPosition(1, "SHEAD");

	/**
	 * {@code 2} The {@code head} position.
	 */
	public static final RotatedDiscreteEdgeLabelPosition HEAD = new RotatedDiscreteEdgeLabelPosition(2, "HEAD");

	/**
	 * {@code 4} The {@code thead} position.
	 */
	public static final RotatedDiscreteEdgeLabelPosition THEAD = new RotatedDiscreteEdgeLabelPosition(4, "THEAD");

	/**
	 * {@code 8} The {@code stail} position.
	 */
	public static final RotatedDiscreteEdgeLabelPosition STAIL = new RotatedDiscreteEdgeLabelPosition(8, "STAIL");

	/**
	 * {@code 16} The {@code tail} position.
	 */
	public static final RotatedDiscreteEdgeLabelPosition TAIL = new RotatedDiscreteEdgeLabelPosition(16, "TAIL");

	/**
	 * {@code 32} The {@code ttail} position.
	 */
	public static final RotatedDiscreteEdgeLabelPosition TTAIL = new RotatedDiscreteEdgeLabelPosition(32, "TTAIL");

	/**
	 * {@code 64} The {@code scenter} position.
	 */
	public static final RotatedDiscreteEdgeLabelPosition SCENTER = new RotatedDiscreteEdgeLabelPosition(64, "SCENTER");

	/**
	 * {@code 128} The {@code center} position.
	 */
	public static final RotatedDiscreteEdgeLabelPosition CENTER = new RotatedDiscreteEdgeLabelPosition(128, "CENTER");

	/**
	 * {@code 256} The {@code tcenter} position.
	 */
	public static final RotatedDiscreteEdgeLabelPosition TCENTER = new RotatedDiscreteEdgeLabelPosition(256, "TCENTER");

	/**
	 * A convenience alias equivalent to {@code head | tail}.
	 */
	public static final RotatedDiscreteEdgeLabelPosition TWO_POS = new RotatedDiscreteEdgeLabelPosition(HEAD.value()|TAIL.value(), "TWO_POS");

	/**
	 * A convenience alias equivalent to {@code center}.
	 */
	public static final RotatedDiscreteEdgeLabelPosition CENTERED = new RotatedDiscreteEdgeLabelPosition(CENTER.value(), "CENTERED");

	/**
	 * A convenience alias equivalent to {@code shead | head | thead | stail | tail | ttail}.
	 */
	public static final RotatedDiscreteEdgeLabelPosition SIX_POS = new RotatedDiscreteEdgeLabelPosition(SHEAD.value()|HEAD.value()|THEAD.value()|STAIL.value()|TAIL.value()|TTAIL.value(), "SIX_POS");

	/**
	 * A convenience alias equivalent to {@code scenter | center | tcenter}.
	 * <br/> scenter | center | tcenter =&gt; all center positions.
	 */
	public static final RotatedDiscreteEdgeLabelPosition THREE_CENTER = new RotatedDiscreteEdgeLabelPosition(SCENTER.value()|CENTER.value()|TCENTER.value(), "THREE_CENTER");

	/**
	 * The order matters to fromName(), which returns the first name match. Aliases are included so
	 * that their names can be looked up.
	 */
	private static final RotatedDiscreteEdgeLabelPosition[] allPositions = 
		new RotatedDiscreteEdgeLabelPosition[] 
	{
		SHEAD, HEAD, THEAD, STAIL, TAIL, TTAIL, SCENTER, CENTER, TCENTER, TWO_POS, CENTERED, SIX_POS, THREE_CENTER
	};

	@Override
	protected final RotatedDiscreteEdgeLabelPosition[] getItems()
	{
		return allPositions;
	}

	/**
	 * The private constructor limits named instances to the constants above. Unnamed ones come
	 * only from fromOrdinal().
	 */
	private RotatedDiscreteEdgeLabelPosition(int value, String name) 
	{
		super(value, name);
	}

	/**
	 * Delegates to the static lookup, so values resolved through the base class yield the same
	 * shared constants.
	 */
	@Override
	protected final RotatedDiscreteEdgeLabelPosition fromOrdinalImpl(int ordinal)
	{
		return RotatedDiscreteEdgeLabelPosition.fromOrdinal(ordinal);
	}

	/**
	 * The aliases are built from value(), for example TWO_POS = 2|16 = 18, and those totals are
	 * the values fromOrdinal maps back.
	 */
	public int value()
	{
		return ordinal();
	}


	/**
	 * Gets the constant with the specified value, or a new unnamed instance for other values.
	 * @param value Value to search for
	 * @return The RotatedDiscreteEdgeLabelPosition object for the specified value
	 */
	public static final RotatedDiscreteEdgeLabelPosition fromOrdinal(int value) {
		switch (value) {
			case 1: return SHEAD;
			case 2: return HEAD;
			case 4: return THEAD;
			case 8: return STAIL;
			case 16: return TAIL;
			case 32: return TTAIL;
			case 64: return SCENTER;
			case 128: return CENTER;
			case 256: return TCENTER;
			// 18 is HEAD|TAIL and 63 is the six head/tail bits (1+2+4+8+16+32). CENTERED shares
			// 128 with CENTER, so fromOrdinal(128) always returns CENTER.
			case 18: return TWO_POS;
			case 63: return SIX_POS;
			// 448 is 64+128+256, the three center bits.
			case 448: return THREE_CENTER;
			}
		// Other values, such as 3 (SHEAD|HEAD), get a new unnamed object on every call, so results
		// for them are not shared instances.
		return new RotatedDiscreteEdgeLabelPosition(value, null);
	}
	
	public static final RotatedDiscreteEdgeLabelPosition fromName(String name)
	{
		for (RotatedDiscreteEdgeLabelPosition position : allPositions) 
		{
			// The match ignores case, so "center" finds CENTER; a null name makes
			// compareToIgnoreCase throw a NullPointerException.
			if (position.toString().compareToIgnoreCase(name) == 0)
			{
				return position;
			}
		}
		// An unknown name yields null rather than an exception.
		return null;
	}
 }
