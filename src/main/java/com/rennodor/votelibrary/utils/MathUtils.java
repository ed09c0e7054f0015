/*
 * Plane geometry helpers for touch handling: distance, midpoint, rotation about a pivot, and
 * direction angle between two points.
 */
package com.rennodor.votelibrary.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MathUtils {

	/**
	 * Reads pointers 0 and 1, so the event must carry at least two pointers. The same holds for
	 * the event-based midpoint.
	 */
	public static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public static float distance(PointF point1, PointF point2) {
		float x = point1.x - point2.x;
		float y = point1.y - point2.y;
		return (float) Math.sqrt(x * x + y * y);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the result into the given PointF instead of returning a new one.
	 */
	public static void midpoint(MotionEvent event, PointF point) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2f, y / 2f);
	}

	public static void midpoint(float x1, float y1, float x2, float y2, PointF point) {
		float x = x1 + x2;
		float y = y1 + y2;
		point.set(x / 2f, y / 2f);
	}

	/**
	 * Instance method that rotates point about pivot in place using the standard rotation matrix.
	 * Rotating (1, 0) about the origin by π/2 gives (0, 1).
	 */
	public void rotate(PointF point, PointF pivot, float radians) {
		float x = point.x;
		float y = point.y;
		float pivotX = pivot.x;
		float pivotY = pivot.y;
		point.x = (float) (Math.cos(radians) * (x - pivotX) - Math.sin(radians) * (y - pivotY) + pivotX);
		point.y = (float) (Math.sin(radians) * (x - pivotX) + Math.cos(radians) * (y - pivotY) + pivotY);
	}

	public static float angle(PointF point1, PointF point2) {
		return angle(point1.x, point1.y, point2.x, point2.y);
	}

	/**
	 * Returns radians in the range -π to π, measured from the positive x axis toward positive y.
	 * With y pointing down on screen, that direction is clockwise.
	 */
	public static float angle(float x1, float y1, float x2, float y2) {
		return (float) Math.atan2(y2 - y1, x2 - x1);
	}
}
