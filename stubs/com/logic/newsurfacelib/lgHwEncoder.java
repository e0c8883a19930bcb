// Stand-in for the LogicWiFi SDK's hardware H.264 encoder callbacks (not served by any registry).
package com.logic.newsurfacelib;

public class lgHwEncoder {
    public interface lgHwEncoderInterface {
        void lgHwEncoderH264(byte[] h264, long pts, int keyFrame);

        void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h);

        void lgHwEncoderStop();
    }
}
