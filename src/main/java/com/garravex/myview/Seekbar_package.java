/*
 * Shows one trim bar and keeps its value within -30..30. setmode picks which of four static trim
 * fields receives the value and which preferences key stores it. initView must run after setmode
 * is set: it rotates the vertical bars and loads the saved trim. Every press steps the trim by one
 * and writes it to the default shared preferences.
 */
package com.garravex.myview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * 微调条: setmode 1 升降, 2 方向, 3 副翼, 4 油门; 1 和 4 竖放
 */
public class Seekbar_package extends View {
    public static int aile, elev, thro, rudd;
    private static final int MAX_TRIM = 30;
    private static final String[] KEYS = {"", "elev", "rudd", "aile", "thro"};

    /**
     * Indexes KEYS and chooses the static field; a value outside 0..4 makes the KEYS lookup throw.
     */
    public int setmode = 1;
    public int seekbarwidth, seekbarheight;
    private int value;
    private final SharedPreferences preferences;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Seekbar_package(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The size is fixed from the larger display side, and onMeasure ignores the layout's
        // specs. Example: 1280 × 720 gives 320 by 53.
        seekbarwidth = Math.max(dm.widthPixels, dm.heightPixels) / 4;
        seekbarheight = seekbarwidth / 6;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        paint.setTextSize(seekbarheight * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** 读取保存的微调值 */
    public void initView() {
        setRotation(setmode == 1 || setmode == 4 ? -90 : 0);
        setTrim(preferences.getInt(KEYS[setmode], 0));
    }

    private void setTrim(int trim) {
        // Saved or stepped values beyond ±30 are held at the limit, so a press at the end saves
        // the same value again.
        value = Math.max(-MAX_TRIM, Math.min(MAX_TRIM, trim));
        switch (setmode) {
            case 1:
                elev = value;
                break;
            case 2:
                rudd = value;
                break;
            case 3:
                aile = value;
                break;
            case 4:
                thro = value;
                break;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(seekbarwidth, seekbarheight);
    }

    /** 点左半边减一格, 右半边加一格 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setTrim(value + (event.getX() < seekbarwidth / 2f ? -1 : 1));
            preferences.edit().putInt(KEYS[setmode], value).apply();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x99263238);
        canvas.drawRect(0, 0, seekbarwidth, seekbarheight, paint);
        paint.setColor(0xFFFFB300);
        // The marker moves from the middle by value / 30 of half the width less one height.
        // Example: at 320 by 53 with trim 30, it sits at 160 + 107 = 267.
        float x = seekbarwidth / 2f + value * (seekbarwidth / 2f - seekbarheight) / MAX_TRIM;
        canvas.drawRect(x - seekbarheight / 4f, 0, x + seekbarheight / 4f, seekbarheight, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText("-", seekbarheight / 2f, seekbarheight * 0.8f, paint);
        canvas.drawText("+", seekbarwidth - seekbarheight / 2f, seekbarheight * 0.8f, paint);
        canvas.drawText(String.valueOf(value), seekbarwidth / 4f, seekbarheight * 0.8f, paint);
    }
}
