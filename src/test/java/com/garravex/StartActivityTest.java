/*
 * Robolectric tests that drive StartActivity through its views and check what reaches the
 * LogicWiFi singleton. They cover the control frame built from the static stick, trim and flag
 * state, as well as photos, recordings, SD card commands, mirror and VR settings, live frames and
 * gesture commands. Frames are read from DroneCtrlData, and takeSent clears it, so frame() and
 * sentSoon() see only later frames. setUp resets the singleton fields the tests change before each
 * start.
 */
package com.garravex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.media.SoundPool;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garravex.activity.FilesActivity;
import com.garravex.activity.MyApplication;
import com.garravex.activity.StartActivity;
import com.garravex.myview.AirSld;
import com.garravex.myview.MyTrackView;
import com.garravex.myview.Seekbar_package;
import com.logic.lgwifilib.LogicGuest;
import com.logic.lgwifilib.LogicWiFi;
import com.logic.newsurfacelib.lgXxhView;
import com.logic.utils.FileManageSys;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ScreenTest<StartActivity> {
    /**
     * The same instance the activity registers with, as the first test checks through
     * wifi.Interface.
     */
    private final LogicWiFi wifi = LogicWiFi.getInstance();

    @Before
    public void setUp() {
        // On protocol 3, sending depends on AutoGetPriv. The parameters and the SD photo count
        // start empty, so their asserts count from zero.
        wifi.DroneProtocol = 3;
        wifi.DroneParameters.clear();
        wifi.SdPhotoCount = 0;
        start(StartActivity.class);
    }

    @Override
    byte[] takeSent() {
        // Read and clear, so the next read is null until the activity stores a new frame.
        byte[] sent = wifi.DroneCtrlData;
        wifi.DroneCtrlData = null;
        return sent;
    }

    private void firstTap() {
        click(R.id.activity_start);
    }

    private static File[] files(String folder) {
        return new File(folder).listFiles();
    }

    @Test
    public void startReadsStickModeSetsUpLogicWiFiAndAsksForStorage() {
        assertEquals(2, activity.show1.mode);
        // In mode 2 the throttle knob starts at the bottom, the position that setlowThro gives.
        assertEquals(AirSld.airsize - AirSld.radius, activity.show1.currentY, 0.01);
        assertEquals(View.GONE, view(R.id.package3).getVisibility());
        assertEquals(activity, wifi.Interface);
        // The activity is the LogicWiFi callback interface, and the link reports connected.
        assertEquals(1, wifi.IsConnect());
        assertTrue(new File(FileManageSys.get_snapshot_path()).isDirectory());
        assertTrue(new File(FileManageSys.get_record_path()).isDirectory());
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stickModeOneSwapsTheSticks() {
        close();
        // The stick mode is changed between two activities, since the mode is read when the screen
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("test_info", Context.MODE_PRIVATE)
                .edit().putInt("values", 1).commit();
        start(StartActivity.class);
        assertEquals(1, activity.show1.mode);
        assertEquals(2, activity.show2.mode);
        assertEquals(View.GONE, view(R.id.package4).getVisibility());
        firstTap();
        assertEquals(View.VISIBLE, view(R.id.package3).getVisibility());
    }

    @Test
    public void firstTapShowsControlsAndSendsTheFrame() throws Exception {
        // Nothing is sent before the first tap. Byte 7 of the default frame is the XOR of bytes 1
        // to 6: 128 ^ 128 ^ 0 ^ 128 ^ 0 ^ 0 = 0x80.
        assertNull(sentSoon());
        firstTap();
        assertEquals(View.VISIBLE, activity.show1.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.package4).getVisibility());
        assertArrayEquals(bytes(0x66, 128, 128, 0, 128, 0, 0, 0x80, 0x99), frame());
    }

    @Test
    public void nothingIsSentWhileNotConnectedOrOnProtocol3WithoutPrivilege() throws Exception {
        firstTap();
        // Without the privilege flag, protocol 3 sends nothing; protocol 2 sends anyway; after
        // StopPlay nothing is sent at all.
        wifi.AutoGetPriv = false;
        assertNull(sentSoon());
        wifi.DroneProtocol = 2;
        assertArrayEquals(bytes(0x66, 128, 128, 0, 128, 0, 0, 0x80, 0x99), frame());
        wifi.StopPlay();
        assertNull(sentSoon());
    }

    @Test
    public void channelsAreClampedAndTheChecksumIsTheXorOfBytes1To6() throws Exception {
        firstTap();
        // Stick plus trim is clamped: aile 250 + 30 = 280 gives 255, and thro 10 - 30 = -20 gives
        // 0. Takeoff sets 0x01 in byte 5, and byte 7 is 255 ^ 128 ^ 0 ^ 128 ^ 1 ^ 0.
        AirSld.aile = 250;
        Seekbar_package.aile = 30;
        AirSld.thro = 10;
        Seekbar_package.thro = -30;
        click(R.id.takeoff);
        assertArrayEquals(bytes(0x66, 255, 128, 0, 128, 1, 0, 255 ^ 128 ^ 128 ^ 1, 0x99), frame());
    }

    @Test
    public void trimBarsStoreTrimsAndCalibrateZeroesThem() throws Exception {
        firstTap();
        Seekbar_package rudder = view(R.id.package1);
        // Two presses near the right edge step the rudder trim to +2, which is saved under rudd,
        // so byte 4 becomes 130.
        touch(rudder, MotionEvent.ACTION_DOWN, rudder.seekbarwidth - 1, 1);
        touch(rudder, MotionEvent.ACTION_DOWN, rudder.seekbarwidth - 1, 1);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("rudd", 0));
        assertEquals(130, frame()[4] & 0xff);
        // Calibrate zeroes the trim in both the frame and the preferences, and it sets 0x80 in
        // byte 5 for one second.
        click(R.id.checkout);
        byte[] frame = frame();
        assertEquals(128, frame[4] & 0xff);
        assertEquals(0x80, frame[5] & 0xff);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("rudd", -1));
        idle(1000);
        assertEquals(0, frame()[5]);
    }

    @Test
    public void flightCommandsPulseAndToggleTheirBits() throws Exception {
        firstTap();
        click(R.id.takeoff);
        click(R.id.landing);
        click(R.id.stop);
        click(R.id.roll);
        click(R.id.nohead);
        click(R.id.screenrev);
        // 0x3f is the six bits from 0x01 to 0x20. One second later the three lowest pulses have
        // cleared, leaving 0x38. Two more seconds clear roll (0x08), leaving 0x30. A second
        // headless tap clears 0x10, leaving screen reverse at 0x20.
        assertEquals(0x3f, frame()[5]);
        idle(1000);
        assertEquals(0x38, frame()[5]);
        idle(2000);
        assertEquals(0x30, frame()[5]);
        click(R.id.nohead);
        assertEquals(0x20, frame()[5]);
    }

    @Test
    public void heightHoldSetsBit6AndCentresTheSticks() throws Exception {
        firstTap();
        // Height hold sets 0x40 and centres the throttle at 128.
        click(R.id.setHeight);
        assertEquals(128, AirSld.thro);
        assertEquals(0x40, frame()[5]);
        AirSld stick = activity.show1;
        // In mode 2, release leaves the throttle where it is unless recentring was turned on. So
        // thro coming back to 128 after a press at the top shows that height hold turned
        // recentring on.
        touch(stick, MotionEvent.ACTION_DOWN, 0, 0);
        touch(stick, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(128, AirSld.thro);
        assertEquals(128, AirSld.rudd);
        // A second tap clears height hold and drops the throttle to 0.
        click(R.id.setHeight);
        assertEquals(0, AirSld.thro);
        assertEquals(0, frame()[5]);
    }

    @Test
    public void sticksFollowTheKnobAndReturnToCentreButThrottleStays() {
        AirSld throttle = activity.show1;
        AirSld elevator = activity.show2;
        // x = airsize is clamped to the knob's span, which is full right: rudd = 128 + round(127 ×
        // 30 / 100) = 166 at the default speed. y = 0 is full throttle.
        touch(throttle, MotionEvent.ACTION_DOWN, AirSld.airsize, 0);
        assertEquals(255, AirSld.thro);
        assertEquals(128 + 38, AirSld.rudd);
        // Release recentres the rudder but leaves the throttle at 255.
        touch(throttle, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(255, AirSld.thro);
        assertEquals(128, AirSld.rudd);
        // On the mode 1 stick, x = 0 is full left and y = airsize is full down, each giving 128 -
        // 38; release recentres the elevator.
        touch(elevator, MotionEvent.ACTION_DOWN, 0, AirSld.airsize);
        assertEquals(128 - 38, AirSld.aile);
        assertEquals(128 - 38, AirSld.elev);
        touch(elevator, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(128, AirSld.elev);
    }

    @Test
    public void speedCycles60_100_30ScalesTheSticksAndShowsEachStep() {
        // Each speed step is checked with a full-right press: 60 % gives 204, 100 % gives 255 and
        // 30 % gives 166.
        cycleSpeed(activity.show2);
    }

    @Test
    public void gravitySteersWithThrottleUpAndStopsOnTheSecondTap() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // With the throttle at the bottom, the gravity tap registers no listener; once the
        // throttle is pushed up, the next tap does.
        click(R.id.gravity);
        assertTrue(shadow.getListeners().isEmpty());
        touch(activity.show1, MotionEvent.ACTION_DOWN, 0, 0);
        click(R.id.gravity);
        // The speed tap is expected to move to 60 %, the first step of cycleSpeed.
        click(R.id.speed);
        // values[1] = 2.5 gives aile = 128 + round(0.5 × 127 × 0.6) = 166. values[0] = -10 gives
        // 2, which is clamped to 1, so elev = 128 + 76.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{-10, 2.5f, 0}).build());
        assertEquals(128 + 38, AirSld.aile);
        assertEquals(128 + 76, AirSld.elev);
        // The next tap stops gravity, which puts both channels back at 128.
        click(R.id.gravity);
        assertEquals(128, AirSld.aile);
        assertEquals(128, AirSld.elev);
    }

    @Test
    public void trackPathDrivesAileAndElevUntilTrackModeEnds() throws Exception {
        firstTap();
        click(R.id.track);
        assertEquals(View.GONE, activity.show2.getVisibility());
        // Two taps take the pace to 4.6 pixels per 40 ms step.
        click(R.id.tra_sub);
        click(R.id.tra_sub);
        assertEquals(4.6, MyTrackView.Translate_Time, 1e-9);
        MyTrackView track = view(R.id.trackview);
        // The path goes up 50, then right 50. The first step moves up, so X = 128 and Y = 255.
        // Thirteen steps cover 59.8 pixels, past the corner, so X = 255 and Y = 128. After 25
        // steps the 100-pixel path is done and endAnimer recentres.
        touch(track, MotionEvent.ACTION_DOWN, 100, 100);
        touch(track, MotionEvent.ACTION_MOVE, 100, 50);
        touch(track, MotionEvent.ACTION_MOVE, 150, 50);
        touch(track, MotionEvent.ACTION_UP, 150, 50);
        idle(40);
        byte[] frame = frame();
        assertEquals(128, frame[1] & 0xff);
        assertEquals(255, frame[2] & 0xff);
        idle(40 * 12);
        assertEquals(255, track.getTrackValueX());
        assertEquals(128, track.getTrackValueY());
        idle(40 * 12);
        assertEquals(128, track.getTrackValueX());
        touch(track, MotionEvent.ACTION_DOWN, 100, 100);
        touch(track, MotionEvent.ACTION_MOVE, 100, 50);
        touch(track, MotionEvent.ACTION_UP, 100, 50);
        idle(40);
        // Leaving track mode mid-path recentres the track values and shows the second stick again.
        click(R.id.track);
        assertEquals(128, track.getTrackValueY());
        assertEquals(View.VISIBLE, activity.show2.getVisibility());
    }

    @Test
    public void hideStopsSendingAndMoreOpensTheExtraRow() throws Exception {
        firstTap();
        click(R.id.nohead);
        // Hiding stops the frames; showing again resends them with the headless bit 0x10 still
        // set.
        click(R.id.hide);
        assertEquals(View.GONE, activity.show1.getVisibility());
        assertNull(sentSoon());
        click(R.id.hide);
        assertEquals(View.VISIBLE, activity.show1.getVisibility());
        assertEquals(0x66, frame()[0]);
        assertEquals(0x10, frame()[5]);
        click(R.id.more);
        assertEquals(View.VISIBLE, view(R.id.more_ll).getVisibility());
        click(R.id.more);
        assertEquals(View.GONE, view(R.id.more_ll).getVisibility());
    }

    @Test
    public void photoIsCapturedIntoTheSnapshotFolderAndScanned() {
        // A photo taken while connected is saved as one non-empty file, toasted and handed to the
        // media scanner.
        click(R.id.takephoto);
        File[] photos = files(FileManageSys.get_snapshot_path());
        assertEquals(1, photos.length);
        assertTrue(photos[0].length() > 0);
        assertEquals("Take photo success", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photos[0].getPath()));
    }

    @Test
    public void noPhotoWhileNotConnected() {
        wifi.StopPlay();
        click(R.id.takephoto);
        assertEquals(0, files(FileManageSys.get_snapshot_path()).length);
    }

    @Test
    public void recordWritesTheEncodedVideoShowsTheTimeAndScansIt() throws Exception {
        click(R.id.record);
        TextView time = view(R.id.record_tv);
        assertEquals(View.VISIBLE, time.getVisibility());
        // A 2 by 2 frame of 16 bytes is fed through the stream callback while recording.
        LogicWiFi.lgFrameInFo info = new LogicWiFi.lgFrameInFo();
        info.Width = 2;
        info.Height = 2;
        wifi.Interface.CallbackStream(info, new byte[16]);
        Thread.sleep(100);
        idle(0);
        assertEquals("00:00", time.getText().toString());
        click(R.id.record);
        assertEquals(View.GONE, time.getVisibility());
        // The file is read right after the stop tap, so the stop is expected to have closed it by
        // the time the click returns.
        File video = only(FileManageSys.get_record_path(), ".mp4");
        byte[] data = Files.readAllBytes(video.toPath());
        assertArrayEquals(bytes(0, 0, 0, 1, 0x67), java.util.Arrays.copyOf(data, 5));
        assertEquals(4 + 4 + 4 + 4 + 4 + 17, data.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
        assertEquals(0, wifi.RecordTimes());
    }

    @Test
    public void lgformatTimeGivesMinutesAndSeconds() {
        // Minutes are not wrapped into hours: 3,725,000 ms is 62 minutes 5 seconds.
        assertEquals("00:00", activity.lgformatTime(0));
        assertEquals("01:15", activity.lgformatTime(75_000));
        assertEquals("62:05", activity.lgformatTime(3_725_000));
    }

    @Test
    public void sdPhotoAndRecordWhileTheCardIsOnline() throws Exception {
        // The SD buttons act while the card is online; the next test sends a default status to
        // take it offline.
        click(R.id.sdtakephoto);
        assertEquals(1, wifi.SdPhotoCount);
        assertEquals("sdcard take photo success", ShadowToast.getTextOfLatestToast());
        click(R.id.sdrecord);
        TextView time = view(R.id.record_tv);
        assertTrue(await(() -> time.getText().toString().equals("00:01")));
        click(R.id.sdrecord);
        assertEquals(View.GONE, view(R.id.record_tv).getVisibility());
    }

    @Test
    public void sdButtonsDoNothingWhileTheCardIsOffline() {
        LogicWiFi.lgSdCarStatusInFo offline = new LogicWiFi.lgSdCarStatusInFo();
        // A default-constructed status, sent through the activity's callback, is expected to mark
        // the card offline.
        wifi.Interface.CallbackSdCarState(offline);
        click(R.id.sdtakephoto);
        click(R.id.sdrecord);
        assertEquals(0, wifi.SdPhotoCount);
        assertEquals(View.GONE, view(R.id.record_tv).getVisibility());
    }

    @Test
    public void revSetsTheMirrorParameterAndVrTogglesTheView() {
        click(R.id.rev);
        // The mirror parameter is stored as the single byte 6 under the key that LogicWiFi gives.
        assertArrayEquals(bytes(6), wifi.DroneParameters.get(wifi.getStMirrorImgKId()));
        click(R.id.vr);
        assertTrue(((lgXxhView) view(R.id.mySufarceView)).EnableVR);
        click(R.id.vr);
        assertFalse(((lgXxhView) view(R.id.mySufarceView)).EnableVR);
    }

    @Test
    public void liveFramesAreDrawnByTheVideoViewAndEmptyOnesDropped() {
        lgXxhView video = view(R.id.mySufarceView);
        LogicWiFi.lgFrameInFo info = new LogicWiFi.lgFrameInFo();
        // A frame with zero width and height is dropped before it reaches the view; a 1 by 1 frame
        // is drawn.
        wifi.Interface.CallbackStream(info, new byte[4]);
        assertNull(video.Frame);
        info.Width = 1;
        info.Height = 1;
        wifi.Interface.CallbackStream(info, new byte[4]);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(1, video.Frame.getWidth());
    }

    @Test
    public void gestureYesCountsDownThenTakesAPhotoAndRearms() throws Exception {
        LogicGuest guest = ReflectionHelpers.getField(activity, "logicGuest");
        TextView count = view(R.id.guest_time);
        // The gesture is fed straight to the recogniser callback. The countdown, photo and rearm
        // follow later, hence await, which idles the main looper in real time.
        guest.recognised(LogicGuest.GUEST_YES);
        idle(0);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertTrue(await(() -> count.getText().toString().equals("2")));
        assertTrue(await(() -> files(FileManageSys.get_snapshot_path()).length == 1));
        assertTrue(await(() -> count.getVisibility() == View.GONE));
        Thread.sleep(300);
        // Read by reflection to check that the countdown tick and shutter sounds were played.
        SoundPool sounds = ReflectionHelpers.getStaticField(MyApplication.class, "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.tick));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.shutter));
        idle(0);
        idle(1000);
        // After the rearm delay, an OK gesture is accepted and becomes the current gesture state.
        guest.recognised(LogicGuest.GUEST_OK);
        assertEquals(LogicGuest.GUEST_OK, ReflectionHelpers.getField(activity, "guestState"));
    }

    @Test
    public void gestureOkStartsAndStopsAVideo() throws Exception {
        LogicGuest guest = ReflectionHelpers.getField(activity, "logicGuest");
        View time = view(R.id.record_tv);
        // The first OK starts a recording and the second stops it, leaving a jpg and an mp4 in the
        // record folder that sort in that order.
        guest.recognised(LogicGuest.GUEST_OK);
        assertTrue(await(() -> time.getVisibility() == View.VISIBLE));
        Thread.sleep(300);
        idle(0);
        idle(1000);
        guest.recognised(LogicGuest.GUEST_OK);
        assertTrue(await(() -> time.getVisibility() == View.GONE));
        String[] names = new File(FileManageSys.get_record_path()).list();
        java.util.Arrays.sort(names);
        assertTrue(names[0], names[0].endsWith(".jpg") && names[1].endsWith(".mp4"));
    }

    @Test
    public void filesOpensTheListBackClosesAndClosingStopsSending() throws Exception {
        // One photo, so the files list built afterwards has exactly one row.
        click(R.id.takephoto);
        click(R.id.files);
        assertEquals(FilesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        FilesActivity files = org.robolectric.Robolectric.buildActivity(FilesActivity.class).setup().get();
        assertEquals(1, files.getListAdapter().getCount());
        firstTap();
        click(R.id.backhome);
        assertTrue(activity.isFinishing());
        // Destroying the screen stops the frames and drops the connection.
        controller.pause().stop().destroy();
        assertNull(sentSoon());
        assertEquals(0, wifi.IsConnect());
        controller = org.robolectric.Robolectric.buildActivity(StartActivity.class).setup();
    }
}
