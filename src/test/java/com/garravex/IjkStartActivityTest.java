/*
 * Robolectric tests that drive IjkStartActivity through its views. They check the player setup,
 * the control frames, the trim, flight, gravity and track controls, photo and video capture, error
 * recovery, and the files and back buttons. Frames are read from the player's rtcpRrData field.
 * takeSent clears that field, so ScreenTest's frame() and sentSoon() see only what arrives after
 * they are called.
 */
package com.garravex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garravex.activity.FilesActivity;
import com.garravex.activity.IjkStartActivity;
import com.garravex.myview.AirSld;
import com.garravex.myview.MyTrackView;
import com.garravex.myview.Seekbar_package;
import com.logic.utils.FileManageSys;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import tv.danmaku.ijk.media.widget.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
public class IjkStartActivityTest extends ScreenTest<IjkStartActivity> {
    private IjkVideoView player;

    @Before
    public void setUp() {
        start(IjkStartActivity.class);
        player = view(R.id.ijkView);
    }

    /**
     * Read and clear, so a later read returns null until a new frame is stored.
     */
    @Override
    byte[] takeSent() {
        byte[] sent = player.rtcpRrData;
        player.rtcpRrData = null;
        return sent;
    }

    private boolean recording() {
        // Reads the activity's private recording flag by reflection.
        return ReflectionHelpers.getField(activity, "recording");
    }

    @Test
    public void startSetsUpAndPlaysTheStreamAndAsksForStorage() {
        assertEquals(0L, player.options.playerOptions.get("mediacodec"));
        assertEquals("crf=20", player.options.playerOptions.get("x264-params"));
        assertEquals("rtsp://192.168.199.1:6060/logic", player.videoPath);
        assertEquals(2, player.render);
        assertEquals(3, player.aspectRatio);
        assertTrue(player.playing);
        assertTrue(new File(FileManageSys.get_record_path()).isDirectory());
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Stopping the activity is expected to stop playback, and starting it again to resume it.
        controller.pause().stop();
        assertFalse(player.playing);
        controller.start().resume();
        assertTrue(player.playing);
    }

    @Test
    public void grantedStorageIsConfirmed() {
        // Closes the screen made in setUp, then grants storage before starting again, so the
        // granted branch runs and shows its toast.
        close();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(IjkStartActivity.class);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstTapSendsTheFrameThroughThePlayer() throws Exception {
        // Nothing is sent before the first tap. The default frame has centred sticks at bytes 1, 2
        // and 4, zero throttle at byte 3 and no flags at byte 5. Byte 7 is the XOR of bytes 1 to
        // 6: 128 ^ 128 ^ 0 ^ 128 ^ 0 ^ 0 = 0x80.
        assertNull(sentSoon());
        click(R.id.activity_start);
        assertArrayEquals(bytes(0x66, 128, 128, 0, 128, 0, 0, 0x80, 0x99), frame());
        // Out-of-range channel values are clamped into the frame byte.
        AirSld.rudd = 300;
        assertEquals(255, frame()[4] & 0xff);
    }

    @Test
    public void trimCalibrateAndFlightCommands() throws Exception {
        click(R.id.activity_start);
        Seekbar_package rudder = view(R.id.package1);
        // A press at x = 0 lands on the left half of the rudder trim bar, so the trim becomes -1
        // and byte 4 becomes 127.
        touch(rudder, MotionEvent.ACTION_DOWN, 0, 1);
        assertEquals(127, frame()[4] & 0xff);
        click(R.id.takeoff);
        click(R.id.roll);
        click(R.id.setHeight);
        // 0x49 holds the takeoff bit 0x01, the roll bit 0x08 and the height-hold bit 0x40; height
        // hold also centres the throttle at 128.
        assertEquals(0x49, frame()[5]);
        assertEquals(128, AirSld.thro);
        idle(1000);
        // After one second only the takeoff pulse has cleared.
        assertEquals(0x48, frame()[5]);
        click(R.id.checkout);
        // Calibrate zeroes the rudder trim, so byte 4 is back at 128, and adds the bit 0x80 to the
        // held 0x48.
        assertEquals(0, Seekbar_package.rudd);
        byte[] frame = frame();
        assertEquals(128, frame[4] & 0xff);
        assertEquals(0xc8, frame[5] & 0xff);
        cycleSpeed(activity.show2);
    }

    @Test
    public void gravityFlagFlipsOnEachTapTrackDrivesTheFrameAndHideStopsIt() throws Exception {
        click(R.id.activity_start);
        click(R.id.gravity);
        assertTrue((boolean) ReflectionHelpers.getField(activity, "gravityBool"));
        click(R.id.gravity);
        assertFalse((boolean) ReflectionHelpers.getField(activity, "gravityBool"));
        click(R.id.track);
        click(R.id.tra_sub);
        assertEquals(2.3, MyTrackView.Translate_Time, 1e-9);
        MyTrackView track = view(R.id.trackview);
        // A 50-pixel stroke to the left. After one 40 ms step the direction is dx = -50 over a
        // length of 50, so byte 1 is 128 - 127 = 1 and byte 2 stays at 128.
        touch(track, MotionEvent.ACTION_DOWN, 100, 100);
        touch(track, MotionEvent.ACTION_MOVE, 50, 100);
        touch(track, MotionEvent.ACTION_UP, 50, 100);
        idle(40);
        byte[] frame = frame();
        assertEquals(1, frame[1] & 0xff);
        assertEquals(128, frame[2] & 0xff);
        click(R.id.track);
        // Leaving track mode and then hiding the controls is expected to stop the frames.
        click(R.id.hide);
        assertNull(sentSoon());
        click(R.id.more);
        assertEquals(View.VISIBLE, view(R.id.more_ll).getVisibility());
    }

    @Test
    public void showingAgainKeepsTheHeldFlagsAndHidingStopsTheOnlySender() throws Exception {
        click(R.id.hide);
        click(R.id.hide);
        click(R.id.activity_start);
        click(R.id.setHeight);
        click(R.id.nohead);
        // Height hold (0x40) and headless (0x10) are set before hiding; after showing again the
        // frame still carries both, giving 0x50.
        click(R.id.hide);
        assertNull(sentSoon());
        click(R.id.hide);
        assertEquals(0x50, frame()[5]);
    }

    @Test
    public void photoIsTakenAt1280x720ScannedAndToasted() {
        click(R.id.takephoto);
        File photo = only(FileManageSys.get_snapshot_path(), ".jpg");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding only the bounds reads the image size without building a bitmap.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        assertEquals(1280, size.outWidth);
        assertEquals(720, size.outHeight);
        idle(0);
        assertEquals("Save successfully ...", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
    }

    @Test
    public void recordTakesAThumbnailRecordsShowsTheTimeAndStops() throws Exception {
        click(R.id.record);
        idle(0);
        assertTrue(recording());
        File thumbnail = only(FileManageSys.get_record_path(), ".jpg");
        assertEquals(640, BitmapFactory.decodeFile(thumbnail.getPath()).getWidth());
        File video = only(FileManageSys.get_record_path(), ".mp4");
        TextView time = view(R.id.record_tv);
        // await idles the main looper in real time for up to 5 s, until the timer text shows one
        // second.
        assertTrue(await(() -> time.getText().toString().equals("00:01")));
        click(R.id.record);
        idle(0);
        assertFalse(recording());
        assertEquals(View.GONE, time.getVisibility());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
    }

    @Test
    public void aFailedRecordingIsNotMarkedRecording() throws Exception {
        File folder = new File(FileManageSys.get_record_path());
        // Replacing the record folder with a plain file leaves the recording no folder to write
        // into.
        folder.delete();
        assertTrue(folder.createNewFile());
        click(R.id.record);
        idle(0);
        assertFalse(recording());
    }

    @Test
    public void pauseStopsARunningRecording() {
        click(R.id.record);
        idle(0);
        controller.pause();
        idle(0);
        assertFalse(recording());
        assertEquals("00:00", ((TextView) view(R.id.record_tv)).getText().toString());
        // Resume, so that close() after the test can pause the activity again.
        controller.resume();
    }

    @Test
    public void revRotatesAndVrSwitchesThePlayer() {
        click(R.id.rev);
        assertTrue(player.isRotation180());
        click(R.id.rev);
        assertFalse(player.isRotation180());
        click(R.id.vr);
        assertTrue(player.isVrMode());
    }

    @Test
    public void anErrorRestartsTheStreamAndCompletionReleasesIt() {
        idle(0);
        // The error callback is expected to report the error as handled, stop the stream at once
        // and replay the same path after 500 ms.
        assertTrue(player.onErrorListener.onError(player, -10000, 0));
        idle(0);
        assertFalse(player.playing);
        idle(500);
        assertTrue(player.playing);
        assertEquals("rtsp://192.168.199.1:6060/logic", player.videoPath);
        player.onCompletionListener.onCompletion(player);
        assertFalse(player.playing);
    }

    @Test
    public void filesOpensTheListAndBackClosesTheScreen() throws Exception {
        // With the record folder gone and the snapshot folder empty, the list has no rows, since a
        // missing folder adds nothing.
        new File(FileManageSys.get_record_path()).delete();
        FilesActivity files = org.robolectric.Robolectric.buildActivity(FilesActivity.class).setup().get();
        assertEquals(0, files.getListAdapter().getCount());
        click(R.id.files);
        assertEquals(FilesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.activity_start);
        click(R.id.backhome);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertNull(sentSoon());
        // Replaces the destroyed controller, so that close() after the test has a live activity to
        // tear down.
        start(IjkStartActivity.class);
    }
}
