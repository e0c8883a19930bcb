// Stand-in for the ijkplayer-based RTSP video view (not served by any registry). There is no
// player here: it keeps the path, options and display state, reports prepared on start, writes
// real picture and recording files, and keeps the control frames the drone would receive. It
// opens no network connection; what the player would report reaches the app through the
// listeners it registered, kept in the public fields below.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds the listeners, path, options and display flags the app sets, and answers through those
 * listeners. start reports prepared later on the view's thread via post, only when a path is set
 * and not already playing; stopPlayback or release must come before it reports again. takePicture
 * posts 1 or -1 to the picture listener. startRecordVideo creates an empty name.mp4 and reports 0
 * or -1 at once, and stopRecordVideo reports 1 only after a start that gave 0. The picture and
 * record listeners are called with no null check, so they must be registered first.
 */
public class IjkVideoView extends FrameLayout {
    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView videoView);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView videoView, int what, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView videoView);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView videoView, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView videoView, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView videoView, int resultCode, String fileName);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView videoView, int resultCode, String fileName);
        }
    }

    public IVideoView.OnPreparedListener onPreparedListener;
    public IVideoView.OnErrorListener onErrorListener;
    public IVideoView.OnCompletionListener onCompletionListener;
    public IVideoView.OnReceivedRtcpSrDataListener onReceivedRtcpSrDataListener;
    public IVideoView.OnReceivedDataListener onReceivedDataListener;
    public IVideoView.OnTookPictureListener onTookPictureListener;
    public IVideoView.OnRecordVideoListener onRecordVideoListener;

    public String videoPath;
    public int render, aspectRatio;
    public IjkMpOptions options;
    public boolean playing;
    public volatile byte[] rtcpRrData;
    private boolean rotation180, vrMode, backgroundPlay;
    private File recordFile;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
        onReceivedRtcpSrDataListener = l;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
        onReceivedDataListener = l;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
        onTookPictureListener = l;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
        onRecordVideoListener = l;
    }

    public void setOptions(IjkMpOptions options) {
        this.options = options;
    }

    public void setRender(int render) {
        this.render = render;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void start() {
        if (videoPath != null && !playing) {
            playing = true;
            post(() -> {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(this);
                }
            });
        }
    }

    public void stopPlayback() {
        playing = false;
    }

    public void release(boolean clearTargetState) {
        playing = false;
        if (clearTargetState) {
            videoPath = null;
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return backgroundPlay;
    }

    public void stopBackgroundPlay() {
        backgroundPlay = false;
    }

    public void enterBackground() {
        backgroundPlay = true;
    }

    public void setRotation180(boolean rotation180) {
        this.rotation180 = rotation180;
    }

    public boolean isRotation180() {
        return rotation180;
    }

    public void setVrMode(boolean vrMode) {
        this.vrMode = vrMode;
    }

    public boolean isVrMode() {
        return vrMode;
    }

    public void sendRtcpRrData(byte[] data) {
        rtcpRrData = data.clone();
    }

    /** Writes dir/name.jpg at w x h (the stand-in has no picture: plain grey) and reports 1. */
    public void takePicture(String dir, String name, int w, int h, int format) {
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF808080);
        File file = new File(dir, name + ".jpg");
        int result;
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            result = 1;
        } catch (IOException e) {
            result = -1;
        }
        int code = result;
        post(() -> onTookPictureListener.onTookPicture(this, code, file.getPath()));
    }

    public void startRecordVideo(String dir, String name, int w, int h) {
        File file = new File(dir, name + ".mp4");
        int result;
        try {
            result = file.createNewFile() || file.isFile() ? 0 : -1;
        } catch (IOException e) {
            result = -1;
        }
        recordFile = result == 0 ? file : null;
        onRecordVideoListener.onRecordVideo(this, result, file.getPath());
    }

    public void stopRecordVideo() {
        if (recordFile != null) {
            File file = recordFile;
            recordFile = null;
            onRecordVideoListener.onRecordVideo(this, 1, file.getPath());
        }
    }
}
