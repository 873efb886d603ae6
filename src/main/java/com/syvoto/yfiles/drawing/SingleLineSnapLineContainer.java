/*
 * Turns a snap-line snap result into JavaFX shapes that mark the snap. updateValues first computes
 * two line end points and two cross points and passes each through toView. It also stores the snap
 * line's resource key. It then clears the children and calls setup, which builds shapes chosen by
 * that key using the inherited pen. Fixed-line keys span the snap line's own from/to range.
 * Variable-line keys instead run from the snap line's reference point to the snapped point and
 * overshoot both by an offset. lineFrom and lineTo are the state that the two methods share.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.input.SnapLine;
import com.syvoto.yfiles.input.SnapLineOrientation;
import com.syvoto.yfiles.input.SnapLineSnapResult;
import com.syvoto.yfiles.input.SnapResult;
import com.syvoto.yfiles.system.ResourceKey;

import javafx.scene.shape.Line;

public class SingleLineSnapLineContainer extends SnapLineContainer {
    /**
     * Amount added beyond each end of a variable line before toView is applied. EXTENDED_OFFSET is
     * ten times this (100) and is used only for the extended variable key.
     */
    public static final double OFFSET = 10d;
    public static final double EXTENDED_OFFSET = OFFSET * 10d;

    /**
     * Starts at the origin and keeps its last value until updateValues assigns it again; setup
     * reads it together with lineTo.
     */
    private com.syvoto.yfiles.geometry.PointD lineFrom = com.syvoto.yfiles.geometry.PointD.getOrigin();

    final protected com.syvoto.yfiles.geometry.PointD getLineFrom() {
        return lineFrom;
    }

    final protected void setLineFrom(com.syvoto.yfiles.geometry.PointD value) {
        lineFrom = value;
    }

    private com.syvoto.yfiles.geometry.PointD lineTo = com.syvoto.yfiles.geometry.PointD.getOrigin();

    final protected com.syvoto.yfiles.geometry.PointD getLineTo() {
        return lineTo;
    }

    final protected void setLineTo(com.syvoto.yfiles.geometry.PointD value) {
        lineTo = value;
    }

    @Override
    public void updateValues(IRenderContext context, SnapResult result) {
        // The two flags record whether the snapped point lies at or beyond the snap line's
        // coordinates on each axis. They flip the offset signs so that the segment overshoots
        // outward past both points. Example: snap x 50, snapped x 80, offset 10 gives xMarked
        // true, from 40 and to 90.
        boolean xMarked = ((SnapLineSnapResult)result).getSnappedCoordinates().x >= ((SnapLineSnapResult)result).getSnapLine().getCoordinates().x;
        boolean yMarked = ((SnapLineSnapResult)result).getSnappedCoordinates().y >= ((SnapLineSnapResult)result).getSnapLine().getCoordinates().y;

        ResourceKey key = ((SnapLineSnapResult)result).getSnapLine().getResourceKey();
        // The key is stored before any shapes are built because setup branches on getKey. Keys are
        // compared by reference, not with equals.
        setKey(key);
        if (key == SnapLine.SNAP_LINE_FIXED_LINE_KEY || key == SnapLine.GRID_LINE_FIXED_LINE_KEY) {
            // the line end points:
            if (((SnapLineSnapResult)result).getSnapLine().getOrientation().equals(SnapLineOrientation.HORIZONTAL)) {
                // Horizontal fixed line: getFrom and getTo act as the x range, taken at the snap
                // line's y.
                setLineFrom(toView(context, ((SnapLineSnapResult)result).getSnapLine().getFrom(), ((SnapLineSnapResult)result).getSnapLine().getCoordinates().y));
                setLineTo(toView(context, ((SnapLineSnapResult)result).getSnapLine().getTo(), ((SnapLineSnapResult)result).getSnapLine().getCoordinates().y));
                if (AbstractStyleRenderer.enabled) {
                    setLineFrom(toView(context, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().x, ((SnapLineSnapResult)result).getSnapLine().getFrom()));
                    setLineTo(toView(context, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().x, ((SnapLineSnapResult)result).getSnapLine().getTo()));
                }
            } else {
                // Vertical fixed line: the same range is used along y at the snap line's x.
                setLineFrom(toView(context, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().x, ((SnapLineSnapResult)result).getSnapLine().getFrom()));
                setLineTo(toView(context, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().x, ((SnapLineSnapResult)result).getSnapLine().getTo()));
            }

            // the cross positions:
            setSourcePoint(toView(context, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().x, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().y));
            // Fixed lines draw their third cross at this snapped position; setup never draws the
            // source cross for them.
            setTargetPoint(toView(context, ((SnapLineSnapResult)result).getSnappedCoordinates().x, ((SnapLineSnapResult)result).getSnappedCoordinates().y));
        }
        else if (key == SnapLine.SNAP_LINE_VARIABLE_LINE_KEY || key == SnapLine.SNAP_LINE_BLANK_VARIABLE_LINE_KEY || key == SnapLine.SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY) {
            // Only the extended variable key gets the tenfold overshoot. Plain and blank variable
            // lines use 10.
            double offset = key == SnapLine.SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY ? EXTENDED_OFFSET : OFFSET;
            do {
                if (((SnapLineSnapResult)result).getSnapLine().getOrientation().equals(SnapLineOrientation.HORIZONTAL)) {
                    // horizontal: extend the line by the offset along x
                    setLineFrom(toView(context, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().x + (xMarked ? -offset : offset), ((SnapLineSnapResult)result).getSnapLine().getCoordinates().y));
                    setLineTo(toView(context, ((SnapLineSnapResult)result).getSnappedCoordinates().x + (xMarked ? offset : -offset), ((SnapLineSnapResult)result).getSnappedCoordinates().y));
                    if (!AbstractStyleRenderer.enabled) {
                        break;
                    }
                }
                // vertical: extend the line by the offset along y
                setLineFrom(toView(context, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().x, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().y + (yMarked ? -offset : offset)));
                setLineTo(toView(context, ((SnapLineSnapResult)result).getSnappedCoordinates().x, ((SnapLineSnapResult)result).getSnappedCoordinates().y + (yMarked ? offset : -offset)));
            } while (false);
            setSourcePoint(toView(context, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().x, ((SnapLineSnapResult)result).getSnapLine().getCoordinates().y));
            setTargetPoint(toView(context, ((SnapLineSnapResult)result).getSnappedCoordinates().x, ((SnapLineSnapResult)result).getSnappedCoordinates().y));
        }

        // Clearing first keeps repeated updates from stacking old shapes. For a key that matches
        // neither branch, the old points stay and setup adds nothing.
        getChildren().clear();
        setup();
    }

    /**
     * Nothing is drawn while pen is null. The blank variable key gets a bare line in the pen's
     * paint with no crosses. Fixed keys get crosses at both line ends and at the target. Plain and
     * extended variable keys get crosses at the source and target points.
     */
    public void setup() {
        if (pen != null) {
            if (getKey() == SnapLine.SNAP_LINE_BLANK_VARIABLE_LINE_KEY) {
                Line line = new Line(getLineFrom().getX(), getLineFrom().getY(), getLineTo().getX(), getLineTo().getY());
                line.setStroke(pen.getPaint());
                getChildren().add(line);
            }
            if (getKey() == SnapLine.SNAP_LINE_FIXED_LINE_KEY || getKey() == SnapLine.GRID_LINE_FIXED_LINE_KEY) {
                getChildren().addAll(createLine(pen, getLineFrom(), getLineTo()), createXCross(pen, getLineFrom(), getTemplateSize()), createXCross(pen, getLineTo(), getTemplateSize()), createXCross(pen, getTargetPoint(), getTemplateSize()));
            }
            if (getKey() == SnapLine.SNAP_LINE_VARIABLE_LINE_KEY) {
                getChildren().addAll(createLine(pen, getLineFrom(), getLineTo()), createXCross(pen, getSourcePoint(), getTemplateSize()), createXCross(pen, getTargetPoint(), getTemplateSize()));
            }
            if (getKey() == SnapLine.SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY) {
                getChildren().addAll(createLine(pen, getLineFrom(), getLineTo()), createXCross(pen, getSourcePoint(), getTemplateSize()), createXCross(pen, getTargetPoint(), getTemplateSize()));
            }
        }
    }
}
