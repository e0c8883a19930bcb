package com.garravex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garravex.myview.AirSld;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts a screen as the app does and drives it through its views. */
abstract class ScreenTest<T extends Activity> {
    ActivityController<T> controller;
    T activity;

    void start(Class<T> screen) {
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** The last control frame the drone received, or null; set back to null. */
    abstract byte[] takeSent();

    <V extends View> V view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
    }

    /** Taps speed three times: each step scales the stick by 60, 100, 30 % and shows its image. */
    void cycleSpeed(View stick) {
        int[] speeds = {60, 100, 30};
        int[] images = {R.mipmap.speed60, R.mipmap.speed100, R.mipmap.speed30_sel};
        for (int i = 0; i < speeds.length; i++) {
            click(R.id.speed);
            touch(stick, MotionEvent.ACTION_DOWN, AirSld.airsize, 0);
            assertEquals(128 + Math.round(127 * speeds[i] / 100f), AirSld.aile);
            ImageView image = view(R.id.speed);
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A frame built after this call: the second one the drone receives from now, or null in 1 s. */
    byte[] frame() throws InterruptedException {
        byte[] sent = null;
        for (int i = 0; i < 2; i++) {
            takeSent();
            long end = System.currentTimeMillis() + 1000;
            while ((sent = takeSent()) == null && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        }
        return sent;
    }

    /** Idles the main looper until done holds, for 5 s at most; whether it holds. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle(0);
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** What the drone received in 200 ms from now. */
    byte[] sentSoon() throws InterruptedException {
        takeSent();
        Thread.sleep(200);
        return takeSent();
    }

    /** The first file in folder whose name ends with suffix, or null. */
    static File only(String folder, String suffix) {
        for (File f : new File(folder).listFiles()) {
            if (f.getName().endsWith(suffix)) {
                return f;
            }
        }
        return null;
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
