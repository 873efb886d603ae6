package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Base class for the grouping movement.
 * The abstract class contains only horizontal and vertical anchor information, a flag that describes
 * the movement of the member and the original location.
 */
public abstract class MovementInfo
{
	/**
	 * The element whose horizontal movement this element follows.
	 */
	private MovementInfo horizontalAnchor;

	public final MovementInfo getHorizontalAnchor() {
	    return horizontalAnchor;
	}

	public final void setHorizontalAnchor(MovementInfo value) {
	    horizontalAnchor = value;
	}

	/**
	 * The element whose vertical movement this element follows.
	 */
	private MovementInfo verticalAnchor;

	public final MovementInfo getVerticalAnchor() {
	    return verticalAnchor;
	}

	public final void setVerticalAnchor(MovementInfo value) {
	    verticalAnchor = value;
	}
	
	private final PointD originalLocation;

	protected MovementInfo(PointD location, MoveTypes movementType)
	{
		moveType = movementType;
		// Both the location stored here and the one returned by the getter are clones, so callers
		// cannot change the original location.
		this.originalLocation = location.clone();
	}

	/** 
	 Gets the original location of the element.
	*  @return The original location of the element.
	 */
	public final PointD getOriginalLocation()
	{
		return originalLocation.clone();
	}

	/**
	 Gets the current location of the element.
	*  @return The current location of the element.
	 */
	public abstract IPoint getCurrentLocation();

	
	/**
	 * Flag for the movement type.
	 */
	private MoveTypes moveType = MoveTypes.FIXED;

	/**
	 * Gets the movement type of the element. This can be used to determine how
	 * the element moves when dragging the group.
	 */
	public final MoveTypes getMoveType()
	{
        // Each axis is resolved on its own. An anchor on one axis replaces this element's own type
        // for that axis only, following the anchor chain recursively.
        MoveTypes horizontalType;
        if (getHorizontalAnchor() != null)
        {
            horizontalType = getHorizontalAnchor().getMoveType().and(MoveTypes.MOVEMENT_X);
        }
        else
        {
            horizontalType = moveType.and(MoveTypes.MOVEMENT_X);
        }

        MoveTypes verticalType;
        if (getVerticalAnchor() != null)
        {
            verticalType = getVerticalAnchor().getMoveType().and(MoveTypes.MOVEMENT_Y);
        }
        else
        {
            verticalType = moveType.and(MoveTypes.MOVEMENT_Y);
        }
        // binary or for movement
        return horizontalType.or(verticalType);
	}

	public final void setMoveType(MoveTypes value)
	{
		this.moveType = value;
	}
	
	/**
	 * Checks the move type of both movement infos in order to determine if both elements
	 * will move vertical in sync (i.e., having the same y-coordinate).
	 * @param otherElement The element to be checked.
	 * @return <code>true</code> if both element will move in sync. <code>false</code> otherwise.
	 */
	public boolean movesVerticallyInSyncWith(MovementInfo otherElement)
	{
		// Has another node been defined as the anchor?
		// -> Check if the other element would move in sync with the anchor.
		if (getVerticalAnchor() != null)
		{
			// If this element has an anchor, it is in sync with that anchor and with anything the
			// anchor is in sync with. An anchor cycle would recurse without end.
			return otherElement == getVerticalAnchor() ||
				getVerticalAnchor().movesVerticallyInSyncWith(otherElement);
		}
		// Is this element the anchor for the other element?
		// -> Check if the other element moves in sync with this one.
		if (otherElement.getVerticalAnchor() != null)
		{
			return otherElement.getVerticalAnchor() == this ||
				otherElement.getVerticalAnchor().movesVerticallyInSyncWith(this);
		}

		// This uses the own type, not getMoveType(), because anchors were handled above. Only a
		// pair that is fixed on both sides, or linear on both sides, is in sync. Non-linear
		// movement never is.
		MoveTypes mt1 = moveType.and(MoveTypes.MOVEMENT_Y);
		MoveTypes mt2 = otherElement.getMoveType().and(MoveTypes.MOVEMENT_Y);

		// fixed node
		if (MoveTypes.FIXED.equals(mt1))
		{
			return MoveTypes.FIXED.equals(mt2);
		}

		// movable nodes
		if (MoveTypes.LINEAR_MOVE_Y.equals(mt1))
		{
			return MoveTypes.LINEAR_MOVE_Y.equals(mt2);
		}
		return false;
	}

	/**
	 * Checks the move type of both movement infos in order to determine if both elements
	 * will move horizontal in sync (i.e., having the same x-coordinate).
	 * @param otherElement The element to be checked.
	 * @return <code>true</code> if both element will move in sync. <code>false</code> otherwise.
	 */
	public boolean movesHorizontallyInSyncWith(MovementInfo otherElement)
	{
		// Has another node been defined as the anchor?
		// -> Check if the other element would move in sync with the anchor.
		if (getHorizontalAnchor() != null)
		{
			return otherElement == getHorizontalAnchor() ||
				getHorizontalAnchor().movesHorizontallyInSyncWith(otherElement);
		}
		// Is this element the anchor for the other element?
		// -> Check if the other element moves in sync with this one.
		if (otherElement.getHorizontalAnchor() != null)
		{
			return otherElement.getHorizontalAnchor() == this ||
				otherElement.getHorizontalAnchor().movesHorizontallyInSyncWith(this);
		}

		// This follows the same rule as the vertical check: both fixed or both linear on X counts
		// as in sync, and non-linear never does.
		MoveTypes mt1 = moveType.and(MoveTypes.MOVEMENT_X);
		MoveTypes mt2 = otherElement.getMoveType().and(MoveTypes.MOVEMENT_X);

		// fixed node
		if (MoveTypes.FIXED.equals(mt1))
		{
			return MoveTypes.FIXED.equals(mt2);
		}

		// movable nodes
		if (MoveTypes.LINEAR_MOVE_X.equals(mt1))
		{
			return MoveTypes.LINEAR_MOVE_X.equals(mt2);
		}
		return false;
	}

	/**
	 * Indicates whether the movement info is fixed along the y-axis.
	 */
	public final boolean isVerticallyFixed()
	{
		// A value of 0 means that neither the linear nor the non-linear bit is set on this axis
		// once anchors are resolved.
		return (getMoveType().and(MoveTypes.MOVEMENT_Y).value() == 0);
	}

	/**
	 * Indicates whether the movement info is fixed along the x-axis.
	 */
	public final boolean isHorizontallyFixed()
	{
		return (getMoveType().and(MoveTypes.MOVEMENT_X).value() == 0);
	}

	final PointD transform(PointD pt)
	{
		// The argument is a displacement, not a position. With an original position of (10,20), a
		// delta of (5,5) and only linear X set, the result is (15,20).
		return new PointD(getX(pt.x), getY(pt.y));
	}

	public final double getX(double newXValue)
	{
		if (getHorizontalAnchor() != null)
		{
			return getHorizontalAnchor().getX(newXValue);
		}
		// Only the linear bit is tested, so an element that moves non-linearly on X still keeps
		// its original x here.
		if(MoveTypes.FIXED.equals(moveType.and(MoveTypes.LINEAR_MOVE_X)))
		{
			return originalLocation.x;
		}
		return originalLocation.x + newXValue;
	}

	public final double getY(double newYValue)
	{
		if (getVerticalAnchor() != null)
		{
			return getVerticalAnchor().getY(newYValue);
		}
		// Only the linear bit is tested; non-linear Y movement also returns the original y.
		if(MoveTypes.FIXED.equals(moveType.and(MoveTypes.LINEAR_MOVE_Y)))
		{
			return originalLocation.y;
		}
		return originalLocation.y + newYValue;
	}
}
