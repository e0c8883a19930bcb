// Stand-in for the LogicWiFi SDK's video view, a renderer with a hardware encoder (not served by
// any registry). It keeps the newest frame (ARGB pixels, Width x Height) and draws it, twice side
// by side in VR mode; while encoding, each frame goes to the callback as one plain H.264 unit.
package com.logic.newsurfacelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.logic.lgwifilib.LogicWiFi;

import java.nio.ByteBuffer;

public class lgXxhView extends View {
    private static final byte[] SPS = {0x67, 0x42, (byte) 0x80, 0x1E};
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x06, (byte) 0xE2};

    public boolean EnableVR;
    public volatile Bitmap Frame;
    private lgHwEncoder.lgHwEncoderInterface encoder;
    private long frameCount;

    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void doFrame(LogicWiFi.lgFrameInFo info, byte[] frameBuf) {
        Bitmap frame = Bitmap.createBitmap(info.Width, info.Height, Bitmap.Config.ARGB_8888);
        if (frameBuf.length >= info.Width * info.Height * 4) {
            frame.copyPixelsFromBuffer(ByteBuffer.wrap(frameBuf, 0, info.Width * info.Height * 4));
        }
        Frame = frame;
        postInvalidate();
        lgHwEncoder.lgHwEncoderInterface callback = encoder;
        if (callback != null) {
            boolean key = frameCount % 25 == 0;
            byte[] unit = new byte[frameBuf.length + 1];
            unit[0] = (byte) (key ? 0x65 : 0x41);
            System.arraycopy(frameBuf, 0, unit, 1, frameBuf.length);
            callback.lgHwEncoderH264(unit, ++frameCount * 40000, key ? 1 : 0);
        }
    }

    public void startHwEncoder(int w, int h, lgHwEncoder.lgHwEncoderInterface callback) {
        frameCount = 0;
        callback.lgHwEncoderSpsPps(SPS.clone(), PPS.clone(), w, h);
        encoder = callback;
    }

    public void stopHwEncoder() {
        lgHwEncoder.lgHwEncoderInterface callback = encoder;
        encoder = null;
        if (callback != null) {
            callback.lgHwEncoderStop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = Frame;
        if (frame == null) {
            return;
        }
        if (EnableVR) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth() / 2, getHeight()), null);
            canvas.drawBitmap(frame, null, new Rect(getWidth() / 2, 0, getWidth(), getHeight()), null);
        } else {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
