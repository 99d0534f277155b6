/*
 * Static helpers that evaluate linear, quadratic and cubic Bézier curves at t. Each rejects t
 * outside 0 to 1 with IllegalArgumentException and returns a new PointF.
 */
package com.miroro.findingmetv.widget;

import android.graphics.PointF;

public class BezierCurve {

    public static PointF bezier(float t, PointF p0, PointF p1) {
        if (t < 0 || t > 1)
            throw new IllegalArgumentException("t must between 0 and 1");

        float t1 = 1 - t;

        PointF pointF = new PointF();
        // Linear interpolation: t=0.25 between (0,0) and (8,4) gives (2,1).
        pointF.x = p0.x * t1 + p1.x * t;
        pointF.y = p0.y * t1 + p1.y * t;

        return pointF;
    }

    public static PointF bezier(float t, PointF p0, PointF p1, PointF p2) {
        if (t < 0 || t > 1)
            throw new IllegalArgumentException("t must between 0 and 1");

        float t1 = 1 - t;

        PointF pointF = new PointF();
        // Weights are (1-t)², 2t(1-t) and t². For example, t=0.5 with p0=(0,0), p1=(10,20) and
        // p2=(20,0) gives (10,10).
        pointF.x = p0.x * t1 * t1 + 2 * t * t1 * p1.x + p2.x * t * t;
        pointF.y = p0.y * t1 * t1 + 2 * t * t1 * p1.y + p2.y * t * t;
        return pointF;
    }

    public static PointF bezier(float t, PointF p0, PointF p1, PointF p2, PointF p3) {
        if (t < 0 || t > 1)
            throw new IllegalArgumentException("t must between 0 and 1");

        float t1 = 1 - t;

        PointF pointF = new PointF();
        // The cubic weights sum to 1, so t=0 returns p0 exactly and t=1 returns p3.
        pointF.x = p0.x * t1 * t1 * t1 + 3 * p1.x * t * t1 * t1 + 3 * p2.x * t * t * t1 + t * t * t * p3.x;

        pointF.y = p0.y * t1 * t1 * t1 + 3 * p1.y * t * t1 * t1 + 3 * p2.y * t * t * t1 + t * t * t * p3.y;

        return pointF;
    }

}
