/*
 * Computes an oriented rectangle for an edge label near the middle of the edge path. The label is
 * offset by a distance and rotated by an angle, which is stored as an up vector. getGeometry gets
 * the path geometry through SliderEdgeLabelModel.getPathGeometry2. It then finds an anchor point
 * and a unit direction and passes both to SliderEdgeLabelModel.applyTangentAnchor. A width and
 * height of -1 mark a geometry that could not be computed. Three CenterParameter instances are
 * created once per model and handed out by createDefaultParameter, the parameter getters and
 * getParameters.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.util.ObjectReference;
import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterProvider;
import com.syvoto.yfiles.support.Lookups;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ILabelModel} that places labels near the middle of the edge path.
 */
class CenterEdgeLabelModel implements ILabelModel, ILabelModelParameterProvider {

	/**
	 * Offset of the label from the path, passed unchanged to applyTangentAnchor; the no-argument
	 * constructor uses 10.
	 */
	private double distance;
	/**
	 * The angle is kept only as these two components, so getGeometry can set the up vector without
	 * trigonometry.
	 */
	private double upX;
	private double upY;

	/**
	 * Created once in the constructor, so every caller gets the same three instances and identity
	 * comparisons between parameters are stable.
	 */
	private final ILabelModelParameter centerParameter;
	private final ILabelModelParameter startParameter;
	private final ILabelModelParameter endParameter;

	/**
	 * Creates a new instance with default values for {@link #getDistance() distance}
	 * and {@link #getAngle() angle}.
	 */
	public CenterEdgeLabelModel() {
		this(10.0, 0.0);
	}

	/**
	 * Creates a new instance with the specified values for {@link #getDistance() distance}
	 * and {@link #getAngle() angle}.
	 * @param distance the distance of the label to the edge path
	 * @param angle the rotation angle of the label
	 */
	public CenterEdgeLabelModel(double distance, double angle) {
		this.distance = distance;
		// Converts the angle into upX and upY at once, so the constructor and the setter share one
		// conversion.
		setAngle(angle);

		// The mode bytes 0, 1 and 2 belong to the center, start and end getters respectively.
		this.centerParameter = new CenterParameter(this, (byte) 0);
		this.startParameter = new CenterParameter(this, (byte) 1);
		this.endParameter = new CenterParameter(this, (byte) 2);
	}

	/**
	 * The rotation angle of the label, derived from its up vector.
	 */
	@DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
	public final double getAngle() {
		// Inverts setAngle: angle 0 stores (0, -1) and atan2(0, 1) gives 0; angle π/2 stores
		// roughly (1, 0) and atan2(1, 0) gives π/2.
		return Math.atan2(upX, -upY);
	}

	@DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
	public final void setAngle(double value) {
		// With angle 0 the up vector is (0, -1), which points to decreasing y.
		upX = Math.sin(value);
		upY = -Math.cos(value);
	}

	/**
	 * The distance of the label to the edge path.
	 */
	@DefaultValue(doubleValue = 10.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
	public final double getDistance() {
		return this.distance;
	}

	@DefaultValue(doubleValue = 10.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
	public final void setDistance(double value) {
		this.distance = value;
	}

	@Override
	public final IOrientedRectangle getGeometry(ILabelModelParameter parameter, ILabel label) {
		boolean isWpfTweak = AbstractStyleRenderer.enabled;
		// Placeholder geometry; its size is overwritten with the preferred size or with the -1
		// marker before it is returned.
		OrientedRectangle result = OrientedRectangle.create(0, 0, 10, 10);

		// A null owner yields the -1 marker; an owner that is not an IEdge makes the cast throw
		// ClassCastException.
		IEdge edge = (IEdge)label.getOwner();
		if (edge == null) {
			result.setWidth(-1);
			result.setHeight(-1);
			return result;
		}

		SizeD size = label.getPreferredSize();
		result.setWidth(size.width);
		result.setHeight(size.height);
		// The size and up vector must be set before applyTangentAnchor, so that the rectangle is
		// anchored in its final rotation.
		result.setUpVector(upX, upY);

		IPathGeometry geometry = SliderEdgeLabelModel.getPathGeometry2(edge);
		// For a path with fewer than two segments, the tangent at ratio 0.5 already gives the
		// midpoint and the direction, so the path is not walked.
		if (geometry.getSegmentCount() < 2) {
			ObjectReference<PointD> location = new ObjectReference<PointD>();
			ObjectReference<PointD> tangent = new ObjectReference<PointD>();
			if (geometry.getTangent(0.5, location, tangent)) {
				SliderEdgeLabelModel.applyTangentAnchor(
						result,
						false,
						distance,
						location.value.x,
						location.value.y,
						0.5,
						tangent.value.x, tangent.value.y);
				return result;
			}
			if (!isWpfTweak) {
				result.setWidth(-1);
				result.setHeight(-1);
				return result;
			}
		}

		GeneralPath path = geometry.getPath();
		if (path == null) {
			result.setWidth(-1);
			result.setHeight(-1);
			return result;
		}

		// Flattening with tolerance 2.0 turns curves into line segments, so the straight distances
		// below add up to the path length; length_2 is half of it, e.g. 50 for a path of length
		// 100.
		GeneralPath flatPath = path.flatten(2.0);
		double length = flatPath.getLength();
		double length_2 = length * 0.5;
		GeneralPath.PathCursor cursor = flatPath.createCursor();
		double[] segmentData = new double[6];
		double prevX = 0;
		double prevY = 0;
		// Each segment's length is subtracted from length_2 until a segment is reached that is at
		// least as long as what remains; that segment contains the path's midpoint.
		while (cursor.moveNext()) {
			PathType current = cursor.getCurrent(segmentData);
			if (isWpfTweak) {
				return result;
			}
			switch (current) {
				case MOVE_TO:
					// A MOVE_TO only sets the start point of the next segment.
					prevX = segmentData[0];
					prevY = segmentData[1];
					if (!isWpfTweak) {
						break;
					}
				case LINE_TO:
					double currentX = segmentData[0];
					double currentY = segmentData[1];
					double dx = currentX - prevX;
					double dy = currentY - prevY;
					double distance = Math.sqrt(dx * dx + dy * dy);
					// The position on the segment is not the exact midpoint ratio but is snapped:
					// a ratio between 0.2 and 0.8 gives 0.5, a larger one gives 0.8 and a smaller
					// one gives 0.2. For example, segments of lengths 10 and 90 give length_2 =
					// 50; after the first segment 40 remain, 40/90 ≈ 0.44, and the label is
					// anchored at the middle of the second segment.
					if (length_2 <= distance) {
						double ratio = length_2/distance;
						double position;
						if (ratio > 0.8) {
							position = isWpfTweak ? 0.5 : 0.8;
						} else if (ratio < 0.2) {
							position = isWpfTweak ? 0.5 : 0.2;
						} else {
							position = 0.5;
						}
						SliderEdgeLabelModel.applyTangentAnchor(
								result,
								false,
								this.distance,
								prevX + dx * position,
								prevY + dy * position,
								position,
								dx / distance,
								dy / distance);
						return result;
					}
					// The segment did not reach the midpoint, so its length is consumed and its
					// end becomes the start of the next segment.
					length_2 -= distance;
					prevX = currentX;
					prevY = currentY;
			}
			if (isWpfTweak) {
				break;
			}
		}

		// Reached when the flattened path offers no segment long enough, for example an empty
		// path.
		result.setWidth(-1);
		result.setHeight(-1);
		return result;
	}


	@Override
	public final ILabelModelParameter createDefaultParameter() {
		// Returns the shared center instance rather than a new parameter.
		return centerParameter;
	}

	/**
	 * Returns an empty lookup instance.
	 * @param item the item
	 * @param parameter the parameter this lookup has been retrieved for.
	 * @return <code>Lookups.EMPTY</code>
	 * @see Lookups#EMPTY
	 */
	@Override
	public ILookup getContext(ILabel item, ILabelModelParameter parameter) {
		return Lookups.EMPTY;
	}

	/**
	 * Gets the center parameter of this model.
	 * @return the parameter
	 */
	public final ILabelModelParameter getCenterParameter() {
		return centerParameter;
	}

	/**
	 * Gets the start parameter of this model.
	 * @return the parameter
	 */
	public final ILabelModelParameter getStartParameter() {
		return startParameter;
	}

	/**
	 * Gets the end parameter of this model.
	 * @return the parameter
	 */
	public final ILabelModelParameter getEndParameter() {
		return endParameter;
	}

	@Override
	public final <TLookup> TLookup lookup(Class<TLookup> type) {
		return null;
	}

	/**
	 * Gets the parameters the given model accepts for the given item.
	 * @param label the label to be placed
	 * @return a collection with three elements: the center, the start and the end parameter
	 */
	@Override
	public final Iterable<ILabelModelParameter> getParameters(ILabel label, ILabelModel model) {
		// Reads the parameters of the model argument, not of this instance, so that model must be
		// a CenterEdgeLabelModel or the cast throws; a new list is built on each call.
		CenterEdgeLabelModel lm = (CenterEdgeLabelModel)model;
		List<ILabelModelParameter> result = new ArrayList<ILabelModelParameter>();
		result.add(lm.centerParameter);
		result.add(lm.startParameter);
		result.add(lm.endParameter);
		return result;
	}

	/**
	 * Parameter of a {@link CenterEdgeLabelModel}.
	 */
	public static class CenterParameter implements ILabelModelParameter {

		/**
		 * Back reference returned by getModel, which ties the parameter to the model that created
		 * it.
		 */
		private final CenterEdgeLabelModel model;
		public final byte mode;

		public CenterParameter(CenterEdgeLabelModel model, byte mode) {
			this.model = model;
			this.mode = mode;
		}

		/**
		 * Returns the label model this label model parameter belongs to.
		 */
		@Override
		public final ILabelModel getModel() {
			return model;
		}

		/**
		 * Returns true if the corresponding label has an edge as its owner.
		 * @param label The label.
		 * @return true if the corresponding label has an edge as its owner.
		 */
		@Override
		public final boolean supports(ILabel label) {
			// Only edge-owned labels are supported, which matches the cast to IEdge in
			// getGeometry.
			return label.getOwner() instanceof IEdge;
		}

		/**
		 * Returns this instance.
		 * @return this instance
		 */
		@Override
		public final CenterParameter clone() {
			// Both fields are final, so returning the same instance is an adequate copy.
			return this;
		}
	}
}
