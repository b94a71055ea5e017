/*
 * Builds a flat arrow marker as a list of 2D points. A shaft rectangle and a triangular head are
 * rotated so their forward axis follows the given direction, then scaled and clipped against an
 * axis-aligned box, one half-plane at a time. Each surviving convex piece is fanned into
 * triangles. Every triangle is written as four points, with the last one repeated, so quad-based
 * drawing receives degenerate quads.
 */
package net.fenlano.pearleta;

import java.util.ArrayList;
import java.util.List;

/** Pure geometry for the pearl-arrow wall-bounce preview. */
public final class WallPredictionGeometry {
	public record Point2D(double x, double z) {
	}

	/**
	 * Rotates the arrow polygons by the direction, scales them, clips them to the given box
	 * and returns the resulting triangles as four-vertex quads.
	 */
	public static List<Point2D> computeWallTriangles(
		double directionX,
		double directionZ,
		double scale,
		double minXRelative,
		double minZRelative,
		double maxXRelative,
		double maxZRelative
	) {
		List<Point2D> fullTriangles = new ArrayList<>();
		// NaN inputs also fail these comparisons, so they produce an empty list.
		if (!(scale > 0.0 && maxXRelative > minXRelative && maxZRelative > minZRelative)) {
			return fullTriangles;
		}

		// Each pair is {side, forward}. The shaft runs from forward -0.4 to 0.02 and is 0.2 wide;
		// the head has a 0.56-wide base at 0.02 and its tip at 0.42.
		double[][][] polygons = {
			{
				{-0.1, -0.4},
				{0.1, -0.4},
				{0.1, 0.02},
				{-0.1, 0.02}
			},
			{
				{-0.28, 0.02},
				{0.28, 0.02},
				{0.0, 0.42}
			}
		};

		for (double[][] polygon : polygons) {
			List<Point2D> points = new ArrayList<>();
			for (double[] point : polygon) {
				double forward = point[1];
				double side = point[0];
				// Forward maps to (directionX, directionZ) and side to (-directionZ, directionX).
				// With direction (1, 0), the point {0.1, -0.4} becomes (-0.4, 0.1) times scale.
				points.add(new Point2D(
					(directionX * forward - directionZ * side) * scale,
					(directionZ * forward + directionX * side) * scale
				));
			}

			// A polygon lying wholly outside the box ends up empty, and the fan loop below then
			// emits nothing for it.
			points = clipPolygon(points, true, minXRelative, true);
			points = clipPolygon(points, true, maxXRelative, false);
			points = clipPolygon(points, false, minZRelative, true);
			points = clipPolygon(points, false, maxZRelative, false);

			// Fanning from vertex 0 is valid because both shapes are convex and clipping keeps
			// them convex.
			for (int i = 1; i + 1 < points.size(); i++) {
				Point2D first = points.get(0);
				Point2D second = points.get(i);
				Point2D third = points.get(i + 1);
				double area = ((second.x() - first.x()) * (third.z() - first.z()))
					- ((second.z() - first.z()) * (third.x() - first.x()));
				// Skips slivers left when clipping produces collinear vertices.
				if (Math.abs(area) < 1e-12) {
					continue;
				}
				fullTriangles.add(first);
				// Swapping the second and third points gives every triangle the same winding,
				// whatever the direction of rotation.
				fullTriangles.add(area > 0.0 ? third : second);
				fullTriangles.add(area > 0.0 ? second : third);
				fullTriangles.add(area > 0.0 ? second : third);
			}
		}

		return fullTriangles;
	}

	private static List<Point2D> clipPolygon(List<Point2D> points, boolean xAxis, double bound, boolean keepGreaterOrEqual) {
		List<Point2D> output = new ArrayList<>();
		if (points.isEmpty()) {
			return output;
		}
		// Starting from the last vertex makes the closing edge get tested too.
		Point2D previous = points.get(points.size() - 1);
		boolean previousInside = isInside(previous, xAxis, bound, keepGreaterOrEqual);
		for (Point2D current : points) {
			boolean currentInside = isInside(current, xAxis, bound, keepGreaterOrEqual);
			// The two endpoints lie on different sides of the bound, so their coordinates differ
			// and end - start is never zero.
			if (currentInside != previousInside) {
				double start = xAxis ? previous.x() : previous.z();
				double end = xAxis ? current.x() : current.z();
				double fraction = (bound - start) / (end - start);
				output.add(new Point2D(
					previous.x() + (current.x() - previous.x()) * fraction,
					previous.z() + (current.z() - previous.z()) * fraction
				));
			}
			if (currentInside) {
				output.add(current);
			}
			previous = current;
			previousInside = currentInside;
		}
		return output;
	}

	private static boolean isInside(Point2D point, boolean xAxis, double bound, boolean keepGreaterOrEqual) {
		double value = xAxis ? point.x() : point.z();
		// Points lying exactly on the bound count as inside.
		return keepGreaterOrEqual ? value >= bound : value <= bound;
	}
}
