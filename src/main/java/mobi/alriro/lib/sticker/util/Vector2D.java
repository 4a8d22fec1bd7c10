/*
 * Uses PointF as a 2D vector: subtract changes it in place, and getAngle measures the turn from
 * another vector.
 */
package mobi.alriro.lib.sticker.util;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * Mutates this instance, so callers that still need the original must copy it first.
     */
    public void subtract(Vector2D v) {
        x -= v.x;
        y -= v.y;
    }

    /**
     * The angle in radians that turns v onto this vector.
     */
    public double getAngle(Vector2D v) {
        // Each atan2 lies in (-π, π], so the difference ranges over (-2π, 2π) and is not wrapped.
        // Example: this (0, 1) and v (1, 0) give π/2 - 0 = π/2.
        return Math.atan2(y, x) - Math.atan2(v.y, v.x);
    }
}
