/*
 * Turns accelerometer readings into AirSld's shared aileron and elevator channel values while it
 * is registered. startGravity subscribes to the default accelerometer. Each reading is clamped to
 * full tilt and scaled by the static speed percent. stopGravity unsubscribes and puts both
 * channels back at 128.
 */
package com.garravex.myview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 重力感应: 手机左右倾斜控制副翼, 前后倾斜控制升降
 */
public class Accelerate implements SensorEventListener {
    /** 倾斜到这个加速度 (m/s²) 时满舵 */
    private static final float FULL_TILT = 5f;
    private static int speed = 30;
    private final SensorManager sensorManager;

    public Accelerate(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static void setSpeed(int percent) {
        speed = percent;
    }

    public void startGravity() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopGravity() {
        sensorManager.unregisterListener(this);
        AirSld.aile = 128;
        AirSld.elev = 128;
    }

    /** 横屏时: 设备 y 轴朝右倾斜为正, x 轴朝前倾斜为负 */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Example at speed 60: values[1] = 2.5 gives 0.5, so aile = 128 + round(0.5 × 127 × 60 /
        // 100) = 166. values[0] = -10 gives 2, which is clamped to 1, so elev = 204.
        AirSld.aile = AirSld.channel(Math.max(-1, Math.min(1, event.values[1] / FULL_TILT)), speed);
        AirSld.elev = AirSld.channel(Math.max(-1, Math.min(1, -event.values[0] / FULL_TILT)), speed);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
