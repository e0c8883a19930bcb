/*
 * Records a finger-drawn polyline. Once the finger lifts, a ball moves along it on the UI thread
 * every 40 ms, and the direction of the segment being travelled is published as two 0..255 values
 * around 128. A new touch-down, or reaching the end of the path, calls endAnimer, which cancels
 * the pending step, clears the path and recentres both values. Translate_Time is static, so every
 * view shares the same pace.
 */
package com.garravex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹飞行: 手指画出路线, 松手后小球沿路线移动, 移动方向即副翼/升降值
 */
public class MyTrackView extends View {
    /** 每 40 ms 沿路线移动的像素 */
    public static double Translate_Time = 2.3;
    private static final int STEP_MS = 40;

    private final List<PointF> points = new ArrayList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointF ball;
    private int next;
    /**
     * Volatile, so reads from any thread see the latest values written by the steps on the UI
     * thread.
     */
    private volatile int trackValueX = 128, trackValueY = 128;

    public MyTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public int getTrackValueX() {
        return trackValueX;
    }

    public int getTrackValueY() {
        return trackValueY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke discards the previous path and any ball still moving along it.
                endAnimer();
                path.moveTo(event.getX(), event.getY());
                points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                points.add(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                // A tap without movement leaves a single point, which gives no segment to travel;
                // that point is cleared by the next touch-down.
                if (points.size() > 1) {
                    ball = new PointF(points.get(0).x, points.get(0).y);
                    next = 1;
                    postDelayed(step, STEP_MS);
                }
                break;
        }
        invalidate();
        return true;
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            double left = Translate_Time;
            // Each run spends a budget of Translate_Time pixels, and whatever remains after
            // reaching a corner carries into the next segment.
            while (next < points.size() && left > 0) {
                PointF target = points.get(next);
                float dx = target.x - ball.x, dy = target.y - ball.y;
                double length = Math.hypot(dx, dy);
                // Zero-length segments from repeated points keep the previous direction. Example:
                // from (100,100) to (100,50), dx = 0 and dy = -50, so X = 128 and Y = 128 + 127 =
                // 255, because screen y grows downward.
                if (length > 0) {
                    trackValueX = 128 + (int) Math.round(127 * dx / length);
                    trackValueY = 128 - (int) Math.round(127 * dy / length);
                }
                if (length <= left) {
                    ball.set(target);
                    next++;
                    left -= length;
                } else {
                    ball.offset((float) (dx * left / length), (float) (dy * left / length));
                    left = 0;
                }
            }
            if (next < points.size()) {
                postDelayed(this, STEP_MS);
            } else {
                endAnimer();
            }
            invalidate();
        }
    };

    /** 停止沿路线移动并清除路线 */
    public void endAnimer() {
        removeCallbacks(step);
        points.clear();
        path.reset();
        ball = null;
        trackValueX = 128;
        trackValueY = 128;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF4FC3F7);
        canvas.drawPath(path, paint);
        if (ball != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFEB3B);
            canvas.drawCircle(ball.x, ball.y, 16, paint);
        }
    }
}
