/*
 * Describes a candidate snap found during interactive editing. Each result carries a weight for
 * ranking and an optional tag, can write itself into a SnapState through snap, reports through
 * isSnapped whether that state holds its coordinates, and supplies a visual creator for feedback.
 * Results are ordered by weight through compareTo. Concrete results come from
 * createPointSnapResult, which adjusts X, Y or both according to a SnapTypes value, and from
 * getNullResult, a shared instance that changes nothing and draws nothing. isSnapped only inspects
 * the state, so it reports true whenever the state already sits on the stored coordinate, whether
 * or not snap put it there.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.drawing.VoidVisualCreator;
import com.syvoto.yfiles.geometry.PointD;

/**
 * Abstract base class of snap results.
 */
public abstract class SnapResult implements Comparable<SnapResult> {

    /**
     * Stays 0 until a subclass calls setWeight; the null result keeps that default.
     */
    private double weight;
    /**
     * Null unless a subclass sets it; the null result never does.
     */
    private Object tag;

    /**
     * Gets weight that the source returned with the {@link SnapResult} instance.
     * It can be used to prioritize the results.
     * @return weight
     */
    public final double getWeight() {
        return weight;
    }

    /**
     * Sets weight that specifies that this result is applicable.
     */
    protected final void setWeight(double value) {
        weight = value;
    }

    /**
     * Gets additional information (if any) that the source returned with the snap result
     * @return the additional information, or <code>null</code>
     */
    public final Object getTag() {
        return tag;
    }

    /**
     * Sets Tag that specifies this {@linkplain SnapResult}.
     */
    protected final void setTag(Object value) {
        tag = value;
    }

    /**
     * Created on the first call to getNullResult and then returned by every later call.
     */
    private static SnapResult nullResult;
    /**
     * Returns a shared {@link SnapResult} instance that represents the absence of a snap result.
     */
    public static final SnapResult getNullResult() {
        if(nullResult != null) return nullResult;
        return nullResult = new NullSnapResult();
    }

    /**
     * Gets a new {@linkplain IVisualCreator} that will be used to render visual feedback.
     * If the visual feedback should not be rendered, an instance of type {@linkplain VoidVisualCreator} should be
     * returned
     */
    public abstract IVisualCreator getVisualCreator();

    /**
     * Compares the weights of this instance and the specified {@link SnapResult}: a result with a higher weight
     * is considered less than one with a lower weight.
     * @param other The other instance
     * @return a value below zero, zero or value above zero, if this instance is less, equal or greater than/to the
     *         specified {@linkplain SnapResult}.
     */
    @Override
    public final int compareTo(final SnapResult other) {
        // Subtracts this weight from the other's, so the sign decides the order. Example: this
        // weight 5 and other weight 2 give result -3, which returns -1, so an ascending sort puts
        // the weight-5 result first; equal weights return 0.
        double result = other.getWeight() - getWeight();
        return result == 0 ? 0 : (result > 0 ? 1 : -1);
    }

    /**
     * Applies this result to the given snap state.
     * @param location the location to be snapped
     * @param snapState the objects current snap state modification to be applied
     */
    public void snap(final PointD location, final SnapState snapState) {
        //by default no changes to the snap state
    }

    /**
     * Returns whether the given state means that the finding result was snapped.
     * @param location the location to check
     * @param snapState the state to check
     * @return <code>true</code> if {@linkplain #snap(PointD, SnapState) snap} changed <code>snapState</code> based upon
     *         <code>location</code>, <code>false</code> otherwise
     */
    public boolean isSnapped(final PointD location, final SnapState snapState) {
        //by default not snapped
        return false;
    }

    /**
     * Creates a new SnapResult that snaps to the given location.
     * @param snapTypes determining how the <em>snapped</em> point should be interpreted.
     * @param location the snap location in world space.
     * @param weight the snap result weight.
     * @param tag additional information (if any) that should be retrieved with the snap result.
     * @param visualCreator a visual that will be used as a feedback for snapping.
     * @return  SnapResult for the given location.
     */
    public static final SnapResult createPointSnapResult(
            final PointD location,
            final double weight,
            final Object tag,
            final IVisualCreator visualCreator,
            final SnapTypes snapTypes
    ){
        // The location is copied inside PointSnapResult, so later changes to the passed PointD do
        // not move the snap target.
        return new PointSnapResult(location, weight, tag, visualCreator, snapTypes);
    }

    private static final class PointSnapResult extends SnapResult {

        private final PointD location;
        private final IVisualCreator visualCreator;
        private final SnapTypes snapTypes;

        public PointSnapResult(final PointD location, final double weight, final Object tag, final IVisualCreator visualCreator, final SnapTypes snapTypes) {
            // Keeps a private copy of the target point; every x and y read by snap and isSnapped
            // comes from this copy.
            this.location = location.clone();
            setWeight(weight);
            setTag(tag);
            this.visualCreator = visualCreator;
            this.snapTypes = snapTypes;
        }

        /**
         * Applies the stored location to the snap state according to the snap types.
         * @param location the location to be snapped
         * @param snapState the objects current snap state modification to be applied
         */
        @Override
        public void snap(final PointD location, final SnapState snapState) {
            // Matches the int from SnapTypes.value(): 1 adjusts only X, 2 only Y, 3 both, while
            // NOT_SNAPPED (0) and any other value leave snapState untouched. The passed location
            // is ignored; only the stored one is used.
            switch (snapTypes.value()) {
                case 1:
                    snapState.snapX(this.location.x);
                    break;

                case 2:
                    snapState.snapY(this.location.y);
                    break;

                case 3:
                    // Hands over a fresh copy so the state and this result never share one PointD.
                    snapState.snapTo(this.location.clone());
                    break;
            }
        }

        /**
         * Returns whether the given state means that the finding result was snapped.
         * @param location the location to check
         * @param snapState the state to check
         * @return <code>true</code> if {@linkplain #snap(PointD, SnapState) snap} changed <code>snapState</code> based upon
         *         <code>location</code>, <code>false</code> otherwise
         */
        @Override
        public boolean isSnapped(final PointD location, final SnapState snapState) {
            // Compares with exact double equality, and only the coordinates this result's type
            // would set; for 0 or any other value it reports false, matching the no-op in snap.
            switch (snapTypes.value()) {
                case 1:
                    return snapState.getLocation().x == this.location.x;

                case 2:
                    return snapState.getLocation().y == this.location.y;

                case 3:
                    return PointD.equals(snapState.getLocation(), this.location);

                default:
                    return false;
            }
        }

        @Override
        public IVisualCreator getVisualCreator() {
            return visualCreator;
        }
    }


    private static final class NullSnapResult extends SnapResult {

        @Override
        public IVisualCreator getVisualCreator() {
            // Draws nothing; with the inherited no-op snap and isSnapped returning false, this
            // result never affects the state.
            return VoidVisualCreator.INSTANCE;
        }
    }
}
