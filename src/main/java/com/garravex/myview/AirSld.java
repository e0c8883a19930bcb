/*
 * Draws a draggable knob and writes its position into static channel values that other code reads.
 * In mode 2 the horizontal axis drives rudd and the vertical axis drives thro; in any other mode
 * they drive aile and elev. The sizes are static too, and every constructed view recomputes them
 * from the display. A touch clamps the knob inside a square of side airsize - radius. Release
 * recentres the knob, except that in mode 2 the vertical axis stays put unless
 * setMiddleBoolean(true) was called. channel() maps each axis to 0..255.
 */
package com.garravex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * 摇杆: mode 2 油门(上下)/方向(左右), mode 1 升降(上下)/副翼(左右)
 */
public class AirSld extends View {
    public static int aile = 128, elev = 128, thro = 0, rudd = 128;
    public static float airsize; // 摇杆底盘大小
    public static float radius; // 摇杆圆点大小
    private static int speed = 30;

    public int mode;
    public float currentX, currentY; // 圆点左上角
    private boolean middleBoolean; // 松手时油门是否回中
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AirSld(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        airsize = Math.min(dm.widthPixels, dm.heightPixels) * 0.45f;
        radius = airsize / 3;
        paint.setColor(0xCCFFFFFF);
    }

    public static void setSpeed(int percent) {
        speed = percent;
    }

    public void setMiddleBoolean(boolean middle) {
        middleBoolean = middle;
    }

    public void setlowThro() {
        currentY = airsize - radius;
        thro = 0;
        postInvalidate();
    }

    public void setMiddleThro() {
        currentY = (airsize - radius) / 2;
        thro = 128;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // max is the span of the knob's top-left corner, so the knob never leaves the base; the
        // touch point is shifted by radius / 2 so the finger sits on the knob's centre.
        float max = airsize - radius;
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            currentX = max / 2;
            if (mode != 2 || middleBoolean) {
                currentY = max / 2;
            }
        } else {
            currentX = Math.max(0, Math.min(max, event.getX() - radius / 2));
            currentY = Math.max(0, Math.min(max, event.getY() - radius / 2));
        }
        int x = channel(currentX / max * 2 - 1, speed);
        if (mode == 2) {
            rudd = x;
            // The top of the base gives 255 and the bottom gives 0; unlike the other axes, the
            // throttle is not scaled by speed.
            thro = Math.round(255 * (1 - currentY / max));
        } else {
            aile = x;
            elev = channel(1 - currentY / max * 2, speed);
        }
        invalidate();
        return true;
    }

    /** -1..1 from the centre to 0..255 around 128, scaled by the speed. */
    static int channel(float deflection, int speed) {
        // Example: full right (1) at the default speed 30 gives 128 + round(38.1) = 166, and full
        // left gives 90; at speed 100 the range is 1..255.
        return 128 + Math.round(deflection * 127 * speed / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(currentX + radius / 2, currentY + radius / 2, radius / 2, paint);
    }
}
