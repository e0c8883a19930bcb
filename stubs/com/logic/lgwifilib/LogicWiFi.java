// Stand-in for the LogicWiFi drone SDK (not served by any registry). It plays the drone plainly:
// StartPlay connects, what the app sends is kept where a run can read it, the drone's reports
// reach the app only through the callbacks of Interface, and app recording writes real Annex-B
// H.264 files. It opens no network connection.
package com.logic.lgwifilib;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one shared instance whose public fields hold both what the app sets and the drone's side.
 * Interface is called with no null check, so it must be set before StartPlay, CapturePhoto or
 * StartSdCarRecord. StartPlay marks the link and SD card online and at once reports SD state with
 * 0 seconds. StartSdCarRecord then reports elapsed seconds once a second until StopSdCarRecord or
 * StopPlay. StartAppRecord opens the file, RecSpsPps and RecH26 each write a unit after a
 * four-byte start code, and a failed write closes the file. RecordTimes gives milliseconds since
 * the start, or 0 when nothing records. SendCtrlData keeps a copy of the first len bytes only
 * while EnableSendData is set.
 */
public class LogicWiFi {
    private static final byte[] START_CODE = {0, 0, 0, 1};
    private static final int MIRROR_IMG_KEY_ID = 0x21;
    private static LogicWiFi instance;

    public LogicWiFiInterface Interface;
    public int ConnetTimeOut, RecvTimeOutMs, DecodeType, ListBufferType, ListCount, AudioPlay;
    public int AudioRecType, AudioPushType;
    public boolean EnableSendData, AudioCapture, AutoGetPriv, EableFlyDbugData;

    /** The drone's side: its protocol, the last control frame it received, its parameters. */
    public int DroneProtocol = 3;
    public volatile byte[] DroneCtrlData;
    public final Map<Integer, byte[]> DroneParameters = new HashMap<>();
    public int SdPhotoCount;

    private boolean connected, sdOnLine;
    private Timer sdRecordTimer;
    private FileOutputStream appRecord;
    private long appRecordStart;

    public static synchronized LogicWiFi getInstance() {
        if (instance == null) {
            instance = new LogicWiFi();
        }
        return instance;
    }

    public interface LogicWiFiInterface {
        void CallbackConnectState(int status);

        void CallbackH264Stream(lgH264StreamInFo InFo, byte[] Data);

        void CallbackStream(lgFrameInFo InFo, byte[] FrameBuf);

        void CallbackParameters(lgRecvInFo[] RecvInFoArray);

        void CallbackBroadcastInFo(lgBroadcastInFo bInFo);

        void CallbackSdCarBasicInFo(lgSdCarBasicInFo BsInFo);

        void CallbackSdCarState(lgSdCarStatusInFo SCSInFo);

        void CallbackSdCarFileInFo(lgSdCarFileInFo FileNodeArray);

        void CallbackSdCarDlState(lgSdCarDlState ScdlStatus);

        void CallbackCapturePhoto(String path);

        void CallbackUpgrade(int Percent, int statie);

        void CallbackRecYuv(byte[] Data, int w, int h);
    }

    public static class lgH264StreamInFo {
    }

    public static class lgFrameInFo {
        public int Width, Height;
    }

    public static class lgBroadcastInFo {
    }

    public static class lgSdCarBasicInFo {
    }

    public static class lgSdCarStatusInFo {
        public boolean IsOnLine;
        public int RecTimes;
    }

    public static class lgSdCarFileInFo {
    }

    public static class lgSdCarDlState {
    }

    public class lgRecvInFo {
        public int KeyId;
        public byte[] Data;

        public lgRecvInFo(int keyId, byte[] data) {
            KeyId = keyId;
            Data = data;
        }
    }

    public void StartPlay(int streamType, int channel) {
        connected = true;
        sdOnLine = true;
        reportSdState(0);
    }

    public void StopPlay() {
        StopSdCarRecord();
        connected = false;
        sdOnLine = false;
    }

    public int IsConnect() {
        return connected ? 1 : 0;
    }

    public int Protocol() {
        return DroneProtocol;
    }

    public boolean IsCtrlPrivilege() {
        return connected && AutoGetPriv;
    }

    public void SendCtrlData(byte[] data, int len) {
        if (EnableSendData) {
            byte[] copy = new byte[len];
            System.arraycopy(data, 0, copy, 0, len);
            DroneCtrlData = copy;
        }
    }

    /** The stand-in has no camera, so the photo is a plain grey picture; 0 x 0 is 1280 x 720. */
    public void CapturePhoto(String path, int w, int h) {
        Bitmap photo = Bitmap.createBitmap(w > 0 ? w : 1280, h > 0 ? h : 720, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF808080);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        Interface.CallbackCapturePhoto(path);
    }

    public boolean SdOnLine() {
        return sdOnLine;
    }

    public boolean SdIsFull() {
        return false;
    }

    public void SdCarGeneralPhoto(int count) {
        if (sdOnLine) {
            SdPhotoCount += count;
        }
    }

    public synchronized void StartSdCarRecord() {
        if (sdOnLine && sdRecordTimer == null) {
            sdRecordTimer = new Timer();
            sdRecordTimer.schedule(new TimerTask() {
                int seconds;

                @Override
                public void run() {
                    reportSdState(++seconds);
                }
            }, 1000, 1000);
        }
    }

    public synchronized void StopSdCarRecord() {
        if (sdRecordTimer != null) {
            sdRecordTimer.cancel();
            sdRecordTimer = null;
        }
    }

    private void reportSdState(int recTimes) {
        lgSdCarStatusInFo state = new lgSdCarStatusInFo();
        state.IsOnLine = sdOnLine;
        state.RecTimes = recTimes;
        Interface.CallbackSdCarState(state);
    }

    public synchronized void StartAppRecord(int w, int h, boolean audio, String path) {
        StopRecord();
        try {
            appRecord = new FileOutputStream(path);
            appRecordStart = System.currentTimeMillis();
        } catch (IOException e) {
            appRecord = null;
        }
    }

    public synchronized void RecSpsPps(byte[] sps, byte[] pps) {
        writeUnit(sps);
        writeUnit(pps);
    }

    public synchronized void RecH26(byte[] h264, long pts, int keyFrame) {
        writeUnit(h264);
    }

    private void writeUnit(byte[] unit) {
        if (appRecord != null) {
            try {
                appRecord.write(START_CODE);
                appRecord.write(unit);
            } catch (IOException e) {
                StopRecord();
            }
        }
    }

    public synchronized void StopRecord() {
        if (appRecord != null) {
            try {
                appRecord.close();
            } catch (IOException ignored) {
            }
            appRecord = null;
        }
    }

    public synchronized long RecordTimes() {
        return appRecord != null ? System.currentTimeMillis() - appRecordStart : 0;
    }

    public int GetAVRecModel() {
        return 1;
    }

    public int getStMirrorImgKId() {
        return MIRROR_IMG_KEY_ID;
    }

    public void SetParameters(ArrayList<lgRecvInFo> parameters) {
        for (lgRecvInFo parameter : parameters) {
            DroneParameters.put(parameter.KeyId, parameter.Data.clone());
        }
    }
}
