package com.garravex.activity;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.DisplayMetrics;

import com.garravex.R;

public class MyApplication extends Application {
    public static int width;
    public static int height;

    private static SoundPool soundPool;
    private static final int[] sounds = new int[4];

    @Override
    public void onCreate() {
        super.onCreate();
        // The display size as the app starts; the landscape screens read it swapped.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        sounds[1] = soundPool.load(this, R.raw.tick, 1); // 倒计时
        sounds[2] = soundPool.load(this, R.raw.shutter, 1); // 拍照
        sounds[3] = soundPool.load(this, R.raw.record, 1); // 录像开始/结束
    }

    /**
     * 播放提示音
     *
     * @param which 1 倒计时, 2 拍照, 3 录像
     * @param loop  重复次数
     */
    public static void playSound(int which, int loop) {
        soundPool.play(sounds[which], 1, 1, 1, loop, 1);
    }
}
