/*
 * Runs the controller screen for a device reached through the LogicWiFi singleton: it draws the
 * live stream, builds a 9-byte control frame from two on-screen sticks and four trim bars, and
 * sends that frame every 40 ms once the screen is first tapped. Buttons set or toggle flag bits in
 * byte 5 of the shared static newtargets array, which the send timer copies into each frame.
 * Photos and videos go either to phone storage (hardware-encoding the view) or to the device's SD
 * card. A LogicGuest state callback starts a 3-second countdown whose last stored state picks a
 * photo or a video toggle. onCreate must run initView, slidercurrent and initcurrent in that
 * order, because each step reads fields the one before it sets.
 */
package com.garravex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.logic.lgwifilib.LogicGuest;
import com.logic.lgwifilib.LogicWiFi;
import com.logic.newsurfacelib.lgHwEncoder;
import com.logic.newsurfacelib.lgXxhView;
import com.logic.utils.FileManageSys;
import com.logic.utils.MediaScannerNotifier;
import com.garravex.R;
import com.garravex.myview.Accelerate;
import com.garravex.myview.AirSld;
import com.garravex.myview.MyTrackView;
import com.garravex.myview.Seekbar_package;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives stream, SD-card, photo and parameter events from LogicWiFi, encoder output from
 * lgHwEncoder for phone recording, and state strings from LogicGuest that feed the capture
 * countdown.
 */
public class StartActivity extends AutoLayoutActivity implements LogicWiFi.LogicWiFiInterface, lgHwEncoder.lgHwEncoderInterface, LogicGuest.LogicGuestInterface {
    /**
     * The two sticks; which one drives throttle depends on the mode number slidercurrent gives
     * each, and initcurrent starts the mode 2 stick at the bottom.
     */
    public AirSld show1;
    public AirSld show2;
    /**
     * Trim bars whose roles come from the setmode values assigned in slidercurrent; their static
     * aile, elev, thro and rudd values are added to the stick values in every frame.
     */
    private Seekbar_package package1;
    private Seekbar_package package2;
    private Seekbar_package package3;
    private Seekbar_package package4;

    private MyTrackView mMyTrackView;
    private FrameLayout activity_start;
    private lgXxhView video_view;
    private LinearLayout mMoreLinearLayout;

    private ImageView mSetting_img;
    private ImageView mHeight;//定高
    private ImageView mHide_img;//隐藏遥控
    private ImageView mNohead_img;//无头模式
    private ImageView mSpeed_img;//速度模式
    private ImageView mRev_img;
    private ImageView mMovja_iv;//控制视屏
    private ImageView mMovjar_iv;//控制视屏
    private ImageView m3D_img;//3d协同
    private ImageView mStop_img;//紧急制动
    private ImageView mTrack;//轨迹
    private ImageView mTrackRate;//轨迹速率控制
    private ImageView mCheckout_img;//校准
    private ImageView mRecord;//录像
    private TextView record_time;//录像计时时间
    private ImageView mTakeoff_img;//起飞
    private ImageView mLanding_img;//降落
    private ImageView mGravity_img;//重力感应
    public ImageView mRoll_img;//翻滚
    public ImageView trackball;
    /**
     * True only during the 3 seconds after a roll press, the same window in which bit 3 of
     * newtargets[5] is set.
     */
    public static boolean rollBool = false;
    private ImageView mScreenRev;//反转
    private ImageView mSdTakePhoto;//SD卡拍照
    private ImageView mSdRecord;//SD卡录像
    /**
     * Message codes handled by UI_Handler; TAKE_PHOTO and VIDEO both lead to a delayed restart of
     * guest detection.
     */
    private static final int STREAM_FORMAT = 20;
    private static final int TAKE_PHOTO = 0x121;
    private static final int VIDEO = 0x211;

    private boolean screenRevBool;
    private boolean trackBool;
    private boolean sdRecordBool;
    private boolean hideBool;
    private boolean heightBool;
    private boolean gravityBool;
    private boolean moreBoolean;//是否展开更多
    private boolean d3bool = false, noheadBool = false;// 3D模式与无头模式


    private Bitmap bitmap;
    private float slidersize; // 摇杆大小
    private float sldmarginleft; // 摇杆左边距
    /**
     * Frame layout as filled by the send timer: 0x66 header, aileron, elevator, throttle, rudder,
     * flag byte, zero, checksum, 0x99 tail. Button handlers write byte 5 from the UI thread while
     * the timer reads it.
     */
    public static byte[] newtargets = new byte[9]; // 飞控发送数据
    /**
     * Stick value plus trim value, clamped to 0..255 before being cast into frame bytes 1 to 4.
     */
    private int aileValue, elevValue, throValue, ruddValue;

    /**
     * Only the value 1 lets the photo button also save the last decoded preview bitmap.
     */
    private int streamFormat = -1;
    private String photopath = FileManageSys.get_snapshot_path(); // 拍照地址
    private String videopath = FileManageSys.get_record_path();//视频地址
    private int mScreenWidth = MyApplication.height;
    private int mScreenHeight = MyApplication.width;
    /**
     * Read from the "values" key of test_info in slidercurrent; 1 and 2 swap which stick and which
     * trim bars hold each channel, and several handlers branch on it.
     */
    private int selectmode = 2;// 1/2代表摇杆模式
    private SharedPreferences userInfo, userInfocount;

    /**
     * timer polls the phone recording length every 500 ms; mTimerSend and mTimerTask exist only
     * while frames are being sent.
     */
    private Timer timer, mTimerSend;
    private TimerTask mTimerTask;
    /**
     * presscount cycles the speed button through three speeds; rateCount cycles the track-rate
     * button through five levels.
     */
    private int presscount, rate = 0, rateCount = 0;
    private LogicGuest logicGuest;

    private TextView guest_time;

    /**
     * Non-null only while a countdown runs, which keeps a second CallbackGuest from starting
     * another timer.
     */
    private Timer guestTimer = null;

    /**
     * Seconds left in the capture countdown; closeTakePhotoTime puts it back to 3.
     */
    private int countTime = 3;

    /**
     * The first tap on the background shows the controls and starts sending; taps after that do
     * nothing.
     */
    private boolean isFirstIn = false;

    /**
     * videoFileName must be set before the encoder starts, because lgHwEncoderSpsPps reads it to
     * open the output file.
     */
    private String videoFileName, sdRecordTimes, recordTime;

    /*以下用于获取存储空间权限*/
    private PermissionListener listener = new PermissionListener() {
        // Request code 200 matches the storage permission request in onCreate, so results for
        // other codes are ignored.
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 200) {
                Toast.makeText(StartActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                // On a permanent denial, AndPermission's settings dialog is built with request
                // code 400.
                if (AndPermission.hasAlwaysDeniedPermission(StartActivity.this, deniedPermissions)) {
                    SettingService settingService = AndPermission.defineSettingDialog(StartActivity.this, 400);
                    settingService.execute();
                    settingService.cancel();
                }
            }
        }
    };

    /**
     * initView has to come before slidercurrent, which sets the mode on the views it finds, and
     * slidercurrent before initcurrent, which places each stick knob by that mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // test_info holds the saved stick mode; the default preferences hold the trim values that
        // the calibrate button resets.
        userInfo = getSharedPreferences("test_info", MODE_PRIVATE);
        userInfocount = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Speed 30 matches the state the speed button returns to when presscount % 3 is 0.
        AirSld.setSpeed(30);
        initView();
        slidercurrent();
        initcurrent();
        acc = new Accelerate(this);
        // Guest detection starts right away; its results arrive in CallbackGuest and are acted on
        // only after the countdown ends.
        logicGuest = new LogicGuest(this);
        logicGuest.startGuest();
        AndPermission.with(this).requestCode(200).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AlertDialog.newBuilder(StartActivity.this).setTitle("友好提醒").setMessage("你已拒绝过定位权限！再次拒绝您将无法存储照片录像，请慎重选择").setPositiveButton(
                                "再次尝试授权 ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.resume();
                                    }
                                }).setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.cancel();
                            }
                        }).show();
                    }
                }).callback(listener).start();


    }

    private final int TIME_UPDATE = 100;
    private final int SDTIME_UPDATE = 111;
    /**
     * Created on the main thread, so timer threads and library callbacks post here to change views
     * safely.
     */
    @SuppressLint("HandlerLeak")
    Handler UI_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STREAM_FORMAT:
                    Bundle myBundle = msg.getData();
                    // Expects the message data to carry a byte array under "movja"; the decoded
                    // bitmap is shown in both preview views and kept for the photo button.
                    byte[] b = myBundle.getByteArray("movja");
                    bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    mMovja_iv.setVisibility(View.VISIBLE);
                    mMovja_iv.setImageBitmap(bitmap);
                    mMovjar_iv.setImageBitmap(bitmap);
                    break;
                case TIME_UPDATE:
                    record_time.setText(recordTime);
                    break;
                case SDTIME_UPDATE:

                    // The SD card reports recording time in seconds while lgformatTime takes
                    // milliseconds; 75 seconds becomes 75000 ms and shows as "01:15".
                    sdRecordTimes = lgformatTime(sdRecordTime * 1000);
                    record_time.setText(sdRecordTimes);

                    break;
                // A video toggle from the countdown restarts guest detection after 1 second
                // through the runnable field.
                case VIDEO: {
                    Handler handler = new Handler();
                    handler.postDelayed(runnable, 1000);
                    break;
                }
                case TAKE_PHOTO: {
                    // Restarts guest detection 1 second after a photo. guestState is cleared so the
                    // old result cannot trigger another capture.
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            logicGuest.startGuest();
                            guestState = "";
                        }
                    };
                    Handler handler = new Handler();
                    handler.postDelayed(run, 1000);
                    break;
                }

                // Re-reads the card's online state straight from LogicWiFi, updating the same flag
                // the SD buttons check.
                case 0x111: {
                    isSdOnline = mLogicWiFi.SdOnLine();
                    break;
                }

            }
        }
    };


    /**
     * Must run on the UI thread because it changes guest_time; CallbackGuest therefore posts it.
     * The timer first fires after 1 second and then every second, so "3" becomes "2", then "1",
     * and on the third tick the action runs.
     */
    private void startTime() {
        if (guestTimer == null) {
            guest_time.setVisibility(View.VISIBLE);
            MyApplication.playSound(1, 0);

            guestTimer = new Timer();
            guestTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // When countTime reaches 0, closeTakePhotoTime cancels this timer from inside
                    // its own task; the current run still finishes, and the text update below then
                    // shows the reset value.
                    countTime--;
                    if (countTime < 1) {
                        closeTakePhotoTime();

                        // guestState decides the action when the countdown ends. GUEST_OK starts or
                        // stops video, GUEST_YES takes a photo, and any other value does nothing.
                        if (guestState.equals(LogicGuest.GUEST_OK)) {
                            startVideo();
                        } else if (guestState.equals(LogicGuest.GUEST_YES)) {
                            takePhoto();
                        }
                    }
                    // The countdown text is changed from the timer thread through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            guest_time.setText(countTime + "");

                        }
                    });
                }
            }, 1000, 1000);
        }

    }

    /**
     * Shared by the record button and the countdown's startVideo, so either can stop a recording
     * the other started.
     */
    private boolean RecButFlag = false;
    int recordstatus = -1;
    /**
     * Set by CallbackSdCarState and message 0x111; the SD photo and SD record buttons do nothing
     * while it is false.
     */
    boolean isSdOnline = false;

    // 开始视频录制
    private void startVideo() {
        // Each call flips RecButFlag, so it starts a recording when none runs and stops it
        // otherwise. It runs on the countdown timer thread, so view changes go through
        // runOnUiThread.
        if (video_view != null) {
            RecButFlag = !RecButFlag;
            if (RecButFlag) {
                MyApplication.playSound(3, 0);
                Date date = new Date();
                String time = FileManageSys.y_sformat.format(date);
                String thum = videopath + "REC" + time + ".jpg";
                // The thumbnail and the video share one timestamped base name, differing only in
                // .jpg and .mp4.
                videoFileName = videopath + "REC" + time + ".mp4";
                runOnUiThread(new Runnable() {
                    public void run() {
                        mRecord.setImageResource(R.mipmap.record_sel);
                        record_time.setVisibility(View.VISIBLE);
                    }
                });

                // Unlike the record button, which passes 0 by 0 and starts a 1920 by 1080 encoder,
                // this path captures and encodes at 640 by 480.
                mLogicWiFi.CapturePhoto(thum, 640, 480);
                video_view.startHwEncoder(640, 480, this);
                StartTimerTask();

                // Sent on both branches, so guest detection restarts 1 second after any video
                // toggle.
                UI_Handler.sendEmptyMessage(VIDEO);
            } else {
                MyApplication.playSound(3, 0);
                if (video_view != null)

                    video_view.stopHwEncoder();
                runOnUiThread(new Runnable() {
                    public void run() {
                        mRecord.setImageResource(R.mipmap.record_nor);
                        record_time.setVisibility(View.GONE);
                        record_time.setText("00:00");
                    }
                });

                StopTimerTask();
                if (name != null) {
                    new MediaScannerNotifier(StartActivity.this, name);
                }
                UI_Handler.sendEmptyMessage(VIDEO);
            }
        }

    }


    /**
     * Puts countTime back to 3, hides the counter and cancels the timer, so the next CallbackGuest
     * can start a fresh countdown.
     */
    private void closeTakePhotoTime() {
        countTime = 3;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                guest_time.setVisibility(View.GONE);
                guest_time.setText("3");
            }
        });
        if (guestTimer != null) {
            guestTimer.cancel();
            guestTimer = null;
        }
    }

    /**
     * Does nothing unless LogicWiFi reports a connection, and in that case TAKE_PHOTO is not sent
     * either, so guest detection is not restarted from here.
     */
    private void takePhoto() {

        if (mLogicWiFi.IsConnect() > 0) {
            Date pdate = new Date();
            String ptime = FileManageSys.y_sformat.format(pdate);
            String photoName = FileManageSys.get_snapshot_path() + ptime + ".jpg";
            mLogicWiFi.CapturePhoto(photoName, 1920, 1080);

            // The SD-card photo is taken only when the card is both online and not full; the phone
            // capture above does not depend on this.
            if (mLogicWiFi.SdOnLine() && !mLogicWiFi.SdIsFull()) {
                mLogicWiFi.SdCarGeneralPhoto(1);
            }
            MyApplication.playSound(2, 0);
            // TAKE_PHOTO restarts detection after 1 second and clears guestState.
            UI_Handler.sendEmptyMessage(TAKE_PHOTO);
        }
    }

    /**
     * Looks up every view, then sizes and places the sticks and trim bars from the screen fields
     * and AirSld.airsize, and wires the background tap and roll listeners.
     */
    private void initView() {
        guest_time = findViewById(R.id.guest_time);
        mMovjar_iv = findViewById(R.id.movja_viewr);
        mMovja_iv = findViewById(R.id.movja_view);

        activity_start = findViewById(R.id.activity_start);

        mHeight = findViewById(R.id.setHeight);

        mRoll_img = findViewById(R.id.roll);

        mTrack = findViewById(R.id.track);
        mTrackRate = findViewById(R.id.tra_sub);
        mMyTrackView = findViewById(R.id.trackview);

        trackball = findViewById(R.id.trackball);

        mScreenRev = findViewById(R.id.screenrev);

        mSdTakePhoto = findViewById(R.id.sdtakephoto);
        mSdRecord = findViewById(R.id.sdrecord);

        mMoreLinearLayout = findViewById(R.id.more_ll);

        mSpeed_img = findViewById(R.id.speed);
        mStop_img = findViewById(R.id.stop);
        record_time = findViewById(R.id.record_tv);
        mRecord = findViewById(R.id.record);

        mLanding_img = findViewById(R.id.landing);
        mTakeoff_img = findViewById(R.id.takeoff);

        video_view = findViewById(R.id.mySufarceView);


        video_view.setVisibility(View.VISIBLE);
        m3D_img = findViewById(R.id.vr);
        mGravity_img = findViewById(R.id.gravity);
        mSetting_img = findViewById(R.id.more);
        mRev_img = findViewById(R.id.rev);
        mNohead_img = findViewById(R.id.nohead);

        mCheckout_img = findViewById(R.id.checkout);

        mHide_img = findViewById(R.id.hide);


        show1 = findViewById(R.id.show1);
        show2 = findViewById(R.id.show2);
        package1 = findViewById(R.id.package1);
        package2 = findViewById(R.id.package2);
        package3 = findViewById(R.id.package3);
        package4 = findViewById(R.id.package4);

        slidersize = AirSld.airsize;
        sldmarginleft = mScreenHeight / 8;
        FrameLayout.LayoutParams show1Param = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
        // The left stick sits one eighth of mScreenHeight in from the left and is centred
        // vertically; with mScreenHeight 1080 and slidersize 300, the margins are 135 and (1080 -
        // 300) / 2 = 390.
        show1Param.setMargins(mScreenHeight / 8, (int) (mScreenHeight - slidersize) / 2, 0, 0);
        show1.setLayoutParams(show1Param);

        FrameLayout.LayoutParams show2Param = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
        // The right stick mirrors that inset from the right edge, with slidersize counted as 1.2
        // widths; with mScreenWidth 1920 this gives 1920 - 135 - 360 = 1425.
        show2Param.setMargins((int) (mScreenWidth - mScreenHeight / 8 - slidersize * 1.2), (int) (mScreenHeight - slidersize) / 2, 0, 0);
        show2.setLayoutParams(show2Param);
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Centres the bottom-left trim bar under the left stick: stick left margin plus half the
        // stick size minus half of package2's bar width, at 85% of mScreenHeight.
        p1.setMargins((int) (sldmarginleft + slidersize / 2f - package2.seekbarwidth / 2.0), (int) (mScreenHeight * 0.85), 0, 0);
        package1.setLayoutParams(p1);

        FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p2.setMargins((int) (mScreenWidth * 0.58), (int) (mScreenHeight * 0.85), 0, 0);
        package2.setLayoutParams(p2);
        FrameLayout.LayoutParams p3 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p3.setMargins((int) (-package3.seekbarwidth / 2.0 + package3.seekbarheight * 1.5), (int) ((mScreenHeight - package3.seekbarheight) / 2.0), 0, 0);
        package3.setLayoutParams(p3);
        FrameLayout.LayoutParams p4 = new FrameLayout.LayoutParams(-mScreenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        p4.setMargins((int) (mScreenWidth - package4.seekbarwidth / 2.0 - package4.seekbarheight * 2.0 / 3.0), (int) ((mScreenHeight - package4.seekbarheight) / 2.0), 0, 0);
        package4.setLayoutParams(p4);

        // 设置摇杆不能自复位的地方
        show1.setMiddleBoolean(false);
        show2.setMiddleBoolean(false);
        // Both knobs start in the low-throttle state, matching AirSld.thro = 0 in initcurrent.
        show1.setlowThro();
        show2.setlowThro();


        // 点击界面 遥感等显示出来
        activity_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility follows selectmode: mode 1 shows package3 and mode 2 shows package4,
                // the same split slidercurrent makes.
                if (!isFirstIn) {
                    isFirstIn = true;
                    show2.setVisibility(View.VISIBLE);
                    show1.setVisibility(View.VISIBLE);
                    package1.setVisibility(View.VISIBLE);
                    package2.setVisibility(View.VISIBLE);
                    if (selectmode == 1) {
                        package3.setVisibility(View.VISIBLE);
                    } else {
                        package4.setVisibility(View.VISIBLE);
                    }
                    mStop_img.setVisibility(View.VISIBLE);
                    mRoll_img.setVisibility(View.VISIBLE);
                    mLanding_img.setVisibility(View.VISIBLE);
                    mTakeoff_img.setVisibility(View.VISIBLE);
                    // Sending begins only here or when the hide toggle shows the controls again,
                    // so no frames go out before the first tap.
                    startsendMsg();
                }

            }
        });

        //旋转点击事件
        mRoll_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rollBool = true;
                // Bit 3 of the flag byte is held for 3 seconds, then cleared with the mask (1 <<
                // 3) ^ 0xff = 0xF7, which keeps the other seven bits.
                newtargets[5] = (byte) (newtargets[5] | (1 << 3));
                mRoll_img.setImageResource(R.mipmap.roll_sel);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mRoll_img.setImageResource(R.mipmap.roll_nor);
                        rollBool = false;
                        newtargets[5] = (byte) (newtargets[5] & ((1 << 3) ^ 0xff));
                    }
                };
                Handler handler = new Handler();
                handler.postDelayed(runnable, 3000);
            }
        });

    }

    /*控制紧急制动按键（起飞、降落、急停）跳起按下变亮并发送数据包*/
    public void stopClick(View view) {
        // Each case sets one bit of newtargets[5] for 1 second and then clears it, so about 25
        // frames at 40 ms carry the pulse: bit 0 for takeoff, bit 2 for stop, bit 1 for landing.
        switch (view.getId()) {
            case R.id.takeoff:
                newtargets[5] = (byte) (newtargets[5] | (1 << 0));
                mTakeoff_img.setImageResource(R.mipmap.takeoff_sel);

                Runnable runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        // (1 << 0) ^ 0xff is 0xFE, so only bit 0 is cleared and toggled bits such
                        // as no-head or height-hold stay as they are.
                        newtargets[5] = (byte) (newtargets[5] & ((1 << 0) ^ 0xff));
                        mTakeoff_img.setImageResource(R.mipmap.takeoff_nor);
                    }
                };
                Handler handler1 = new Handler();
                handler1.postDelayed(runnable1, 1000);

                break;
            case R.id.stop:
                newtargets[5] = (byte) (newtargets[5] | (1 << 2));

                Runnable runnable2 = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] = (byte) (newtargets[5] & ((1 << 2) ^ 0xff));
                        mStop_img.setImageResource(R.mipmap.stop_nor);
                    }
                };
                Handler handler2 = new Handler();
                handler2.postDelayed(runnable2, 1000);

                break;
            case R.id.landing:
                newtargets[5] = (byte) (newtargets[5] | (1 << 1));
                mLanding_img.setImageResource(R.mipmap.landing_sel);
                Runnable runnable3 = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] = (byte) (newtargets[5] & ((1 << 1) ^ 0xff));
                        mLanding_img.setImageResource(R.mipmap.landing_nor);
                    }
                };
                Handler handler3 = new Handler();
                handler3.postDelayed(runnable3, 1000);
                break;
        }
    }

    /*轨迹速率控制，点击变亮并发送数据包*/
    public void onTrackClick(View view) {
        // Has an effect only in track mode; outside it, presses change nothing.
        switch (view.getId()) {
            case R.id.tra_sub:
                if (trackBool) {
                    mTrackRate.setVisibility(View.VISIBLE);
                    // rateCount goes 1, 2, 3, 4, 0 and the image level is rateCount, with 0 shown
                    // as 5, so presses cycle levels 1 to 5.
                    rateCount = (rateCount + 1) % 5;
                    switch (rateCount) {
                        case 0:
                            mTrackRate.setImageLevel(5);
                            // Translate_Time is (rate + level) × 2.3; with rate at its initial 0,
                            // level 1 gives 2.3 and level 5 gives 11.5.
                            MyTrackView.Translate_Time = (rate + 5) * 2.3;
                            break;
                        case 1:
                            mTrackRate.setImageLevel(1);
                            MyTrackView.Translate_Time = (rate + 1) * 2.3;
                            break;
                        case 2:
                            mTrackRate.setImageLevel(2);
                            MyTrackView.Translate_Time = (rate + 2) * 2.3;
                            break;
                        case 3:
                            mTrackRate.setImageLevel(3);
                            MyTrackView.Translate_Time = (rate + 3) * 2.3;
                            break;
                        case 4:
                            mTrackRate.setImageLevel(4);
                            MyTrackView.Translate_Time = (rate + 4) * 2.3;
                            break;
                    }
                }


                break;

        }
    }

    private String thumName = "";
    private String name = "";

    /*点击事件集合*/
    public void startTopClick(View view) {
        // Dispatches the top-bar and side-panel buttons; every case runs on the UI thread, and
        // several write flag bits into newtargets[5] that the send timer picks up.
        switch (view.getId()) {
            case R.id.backhome:
                finish();
                break;
            case R.id.files:
                startActivity(new Intent(this, FilesActivity.class));
                break;
            case R.id.takephoto:// 拍照
                // The photo is taken only while LogicWiFi reports a connection; the success toast
                // is shown without waiting for CallbackCapturePhoto.
                if (mLogicWiFi.IsConnect() > 0) {
                    Date pdate = new Date();
                    String ptime = FileManageSys.y_sformat.format(pdate);
                    String photoName = FileManageSys.get_snapshot_path() + ptime + ".jpg";
                    mLogicWiFi.CapturePhoto(photoName, 1920, 1080);
                    // The preview bitmap is saved under the same file name only when streamFormat
                    // is 1 and a frame has been decoded.
                    if (streamFormat == 1 && bitmap != null) {
                        FileManageSys.savePicture(StartActivity.this, bitmap, photoName);
                    }

                    Toast.makeText(StartActivity.this, "Take photo success", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.record:// 录像
                if (video_view != null) {
                    // Same toggle as startVideo, sharing RecButFlag, but without sounds and
                    // without restarting guest detection.
                    RecButFlag = !RecButFlag;
                    if (RecButFlag) {
                        Date date = new Date();
                        String time = FileManageSys.y_sformat.format(date);
                        String thum = videopath + "REC" + time + ".jpg";
                        videoFileName = videopath + "REC" + time + ".mp4";
                        mRecord.setImageResource(R.mipmap.record_sel);
                        record_time.setVisibility(View.VISIBLE);

                        // videoFileName is set just above, before startHwEncoder, so
                        // lgHwEncoderSpsPps can open the file when the encoder reports its
                        // parameters.
                        mLogicWiFi.CapturePhoto(thum, 0, 0);
                        video_view.startHwEncoder(1920, 1080, this);
                        StartTimerTask();
                    } else {
                        if (video_view != null)
                            video_view.stopHwEncoder();
                        mRecord.setImageResource(R.mipmap.record_nor);
                        record_time.setVisibility(View.GONE);
                        record_time.setText("00:00");
                        StopTimerTask();
                    }
                }
                break;
            case R.id.sdtakephoto:// sd拍照
                // SD photo and SD record rely on isSdOnline, which is set by the SD state callback
                // and by message 0x111.
                if (isSdOnline) {
                    mLogicWiFi.SdCarGeneralPhoto(1);

                    Toast.makeText(StartActivity.this, "sdcard take photo success", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sdrecord: // SD录像
                // The flag flips even when the card is offline; in that case nothing starts, and
                // the next press runs the stop branch.
                sdRecordBool = !sdRecordBool;
                if (sdRecordBool) {
                    if (isSdOnline) {
                        record_time.setVisibility(View.VISIBLE);
                        mSdRecord.setImageResource(R.mipmap.sdrecord_sel);
                        mLogicWiFi.StartSdCarRecord();
                    }

                } else {
                    mSdRecord.setImageResource(R.mipmap.sdrecord_nor);
                    mLogicWiFi.StopSdCarRecord();
                    record_time.setText("00:00");
                    record_time.setVisibility(View.GONE);
                }
                break;
            case R.id.rev:
                if (mLogicWiFi.IsCtrlPrivilege() && mLogicWiFi.Protocol() >= 3) {
                    // Sends one parameter entry, keyed by getStMirrorImgKId, with the one-byte
                    // value 6 through SetParameters.
                    ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<>();
                    byte[] passWord = {6};
                    ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getStMirrorImgKId(), passWord));
                    mLogicWiFi.SetParameters(ParArray);
                    ParArray.clear();
                } else {
                    ArrayList<LogicWiFi.lgRecvInFo> ParArray = new ArrayList<>();
                    byte[] passWord = {6};
                    ParArray.add(mLogicWiFi.new lgRecvInFo(mLogicWiFi.getStMirrorImgKId(), passWord));
                    mLogicWiFi.SetParameters(ParArray);
                    ParArray.clear();

                }
                break;

            case R.id.more:// 展开收
                // Toggles the side panel that holds the extra mode buttons.
                moreBoolean = !moreBoolean;
                if (moreBoolean) {
                    mMoreLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    mMoreLinearLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.track:// 跟踪模式
                trackBool = !trackBool;
                // Track mode hides the stick that has mode 1 for the current selectmode (show2 in
                // mode 2, show1 in mode 1), and the send timer then overwrites frame bytes 1 and 2
                // with the track view's values.
                if (selectmode == 2) {
                    if (trackBool) {
                        mTrackRate.setVisibility(View.VISIBLE);
                        package1.setVisibility(View.GONE);
                        package2.setVisibility(View.GONE);
                        package3.setVisibility(View.GONE);
                        package4.setVisibility(View.GONE);
                        mTrack.setImageResource(R.mipmap.track_sel);
                        show2.setVisibility(View.GONE);
                        mMyTrackView.setVisibility(View.VISIBLE);
                        // Hide is disabled while tracking, so the hide branch cannot re-show the
                        // stick the track view replaces.
                        mHide_img.setEnabled(false);
                    } else {
                        mTrackRate.setVisibility(View.GONE);
                        mHide_img.setEnabled(true);
                        mMyTrackView.endAnimer();
                        mTrack.setImageResource(R.mipmap.track_nor);
                        mMyTrackView.setVisibility(View.GONE);
                        show2.setVisibility(View.VISIBLE);
                        package1.setVisibility(View.VISIBLE);
                        package2.setVisibility(View.VISIBLE);
                        package3.setVisibility(View.GONE);
                        package4.setVisibility(View.VISIBLE);
                    }

                } else if (selectmode == 1) {
                    if (trackBool) {
                        package1.setVisibility(View.GONE);
                        package2.setVisibility(View.GONE);
                        package3.setVisibility(View.GONE);
                        package4.setVisibility(View.GONE);
                        mTrackRate.setVisibility(View.VISIBLE);
                        mTrack.setImageResource(R.mipmap.track_sel);
                        show1.setVisibility(View.GONE);
                        mHide_img.setEnabled(false);
                        mMyTrackView.setVisibility(View.VISIBLE);
                    } else {
                        mTrackRate.setVisibility(View.GONE);
                        mHide_img.setEnabled(true);
                        mMyTrackView.endAnimer();
                        mTrack.setImageResource(R.mipmap.track_nor);
                        mMyTrackView.setVisibility(View.GONE);
                        show1.setVisibility(View.VISIBLE);
                        package1.setVisibility(View.VISIBLE);
                        package2.setVisibility(View.VISIBLE);
                        package3.setVisibility(View.VISIBLE);
                        package4.setVisibility(View.GONE);
                    }

                }

                break;
            case R.id.hide:// 隐藏遥控结构
                // Hiding the controls also stops sending frames. Showing them again restarts the
                // timer, which clears the pulsed flag bits.
                hideBool = !hideBool;
                // While hidden, no frames are sent at all, so the device stops receiving stick
                // values until the controls are shown again.
                if (hideBool) {
                    show2.setVisibility(View.GONE);
                    show1.setVisibility(View.GONE);
                    package1.setVisibility(View.GONE);
                    package2.setVisibility(View.GONE);
                    package3.setVisibility(View.GONE);
                    package4.setVisibility(View.GONE);
                    mStop_img.setVisibility(View.GONE);
                    mRoll_img.setVisibility(View.GONE);
                    mLanding_img.setVisibility(View.GONE);
                    mTakeoff_img.setVisibility(View.GONE);
                    stopSendMsg();
                } else {
                    show2.setVisibility(View.VISIBLE);
                    show1.setVisibility(View.VISIBLE);
                    package1.setVisibility(View.VISIBLE);
                    package2.setVisibility(View.VISIBLE);
                    if (selectmode == 1) {
                        package3.setVisibility(View.VISIBLE);
                    } else {
                        package4.setVisibility(View.VISIBLE);
                    }
                    mStop_img.setVisibility(View.VISIBLE);
                    mRoll_img.setVisibility(View.VISIBLE);
                    mLanding_img.setVisibility(View.VISIBLE);
                    mTakeoff_img.setVisibility(View.VISIBLE);
                    startsendMsg();
                }
                break;

            case R.id.nohead:
                noheadBool = !noheadBool;
                if (noheadBool) {
                    mNohead_img.setImageResource(R.mipmap.nohead_sel);
                } else {
                    mNohead_img.setImageResource(R.mipmap.nohead_nor);
                }
                // XOR flips bit 4 on each press; it stays in step with noheadBool because
                // startsendMsg rebuilds the bit from that boolean.
                newtargets[5] = (byte) (newtargets[5] ^ (1 << 4));

                break;
            case R.id.screenrev:
                screenRevBool = !screenRevBool;
                if (screenRevBool) {
                    mScreenRev.setImageResource(R.mipmap.screerev_sel);
                } else {
                    mScreenRev.setImageResource(R.mipmap.screerev_nor);
                }
                // Bit 5 is flipped the same way and is rebuilt from screenRevBool when sending
                // restarts.
                newtargets[5] = (byte) (newtargets[5] ^ (1 << 5));
                break;
            case R.id.setHeight: {// 定高
                heightBool = !heightBool;
                if (heightBool) {
                    mHeight.setImageResource(R.mipmap.setheigth_sel);
                    // Height hold sets bit 6, makes both knobs self-centre and moves the throttle
                    // stick (show1 in mode 2, show2 in mode 1) to its middle position.
                    newtargets[5] = (byte) (newtargets[5] | (1 << 6));
                    show1.setMiddleBoolean(true);
                    show2.setMiddleBoolean(true);
                    if (selectmode == 2) {
                        show1.setMiddleThro();
                    } else {
                        show2.setMiddleThro();
                    }
                    mStop_img.setVisibility(View.VISIBLE);
                    mLanding_img.setVisibility(View.VISIBLE);
                    mTakeoff_img.setVisibility(View.VISIBLE);

                } else {
                    mHeight.setImageResource(R.mipmap.setheigth_nor);
                    // 0xBF clears only bit 6, the height-hold bit, and the throttle stick returns
                    // to low throttle.
                    newtargets[5] = (byte) (newtargets[5] & (0xBf));
                    show1.setMiddleBoolean(false);
                    show2.setMiddleBoolean(false);
                    if (selectmode == 2) {
                        show1.setlowThro();
                    } else {
                        show2.setlowThro();
                    }
                    mStop_img.setVisibility(View.GONE);
                    mLanding_img.setVisibility(View.GONE);
                    mTakeoff_img.setVisibility(View.GONE);
                }
                break;
            }

            case R.id.vr:
                if (video_view != null) {

                    // EnableVR is a public field on the video view; flipping it changes how frames
                    // are drawn from the next frame on.
                    video_view.EnableVR = !video_view.EnableVR;
                    if (video_view.EnableVR) {
                        m3D_img.setImageResource(R.mipmap.d3_sel);
                    } else {
                        m3D_img.setImageResource(R.mipmap.d3_nor);
                    }
                }
                break;
            case R.id.checkout: {// 校准:AILE软件微调
                // Bit 7 is held for 1 second, like the takeoff pulse, while the four stored trims
                // are zeroed.
                newtargets[5] = (byte) (newtargets[5] | (1 << 7));
                // apply() updates the in-memory preferences at once, so the initView calls below
                // already read the zeroed values even if the disk write is still pending.
                userInfocount.edit().putInt("elev", 0).apply();
                userInfocount.edit().putInt("rudd", 0).apply();
                userInfocount.edit().putInt("aile", 0).apply();
                userInfocount.edit().putInt("thro", 0).apply();
                package1.initView();
                package2.initView();
                package3.initView();
                package4.initView();

                mCheckout_img.setImageResource(R.mipmap.checkout_sel);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        newtargets[5] = (byte) (newtargets[5] & ((1 << 7) ^ 0xff));
                        mCheckout_img.setImageResource(R.mipmap.checkout_nor);
                    }
                };
                Handler handler = new Handler();
                handler.postDelayed(runnable, 1000);
                break;
            }
            case R.id.speed:
                presscount++;
                // Presses cycle 60, 100, 30: presscount 1 gives 60, 2 gives 100, 3 gives 30, then
                // it repeats. The speed for gravity control is updated only while gravity mode is
                // on.
                int count = presscount % 3;
                if (count == 1) {
                    AirSld.setSpeed(60);
                    if (gravityBool) {
                        Accelerate.setSpeed(60);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed60);
                } else if (count == 2) {
                    AirSld.setSpeed(100);
                    if (gravityBool) {
                        Accelerate.setSpeed(100);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed100);
                } else if (count == 0) {
                    AirSld.setSpeed(30);
                    if (gravityBool) {
                        Accelerate.setSpeed(30);
                    }
                    mSpeed_img.setImageResource(R.mipmap.speed30_sel);
                }

                break;
            case R.id.gravity:
                // Gravity mode can be switched on or off only while throttle is above 0; at zero
                // throttle the press is ignored.
                if (AirSld.thro > 0) {
                    if (!gravityBool) {
                        gravityBool = true;
                        acc.startGravity();
                        mGravity_img.setImageResource(R.mipmap.gravity_sel);
                    } else {
                        gravityBool = false;
                        acc.stopGravity();
                        mGravity_img.setImageResource(R.mipmap.gravity_nor);
                    }
                }

                break;
        }
    }


    private Accelerate acc;

    @Override
    protected void onResume() {
        super.onResume();
        // The library is reconfigured and playback restarted on every resume, which also
        // re-registers this activity as its callback target.
        initLogicLib();
        File photofolder = new File(photopath);
        File videofolder = new File(videopath);
        // Photo and video folders are created if missing, so later captures have somewhere to
        // write.
        if (!photofolder.exists()) {
            photofolder.mkdirs();
        }
        if (!videofolder.exists()) {
            videofolder.mkdirs();
        }
    }

    /**
     * A process-wide singleton, so settings made in initLogicLib stay in effect for other users of
     * the instance.
     */
    private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();

    /**
     * 初始化LogicWiFi库
     */
    private void initLogicLib() {
        // Callbacks such as CallbackStream and CallbackSdCarState arrive through this interface.
        mLogicWiFi.Interface = this;
        mLogicWiFi.ConnetTimeOut = 500; // 连接超时时间
        mLogicWiFi.RecvTimeOutMs = 4000;
        mLogicWiFi.DecodeType = 1; // 使用硬解码
        mLogicWiFi.ListBufferType = 1; // L缓存队列类型
        mLogicWiFi.ListCount = 5; // 帧缓存队列长度
        // Sending stays off until the send timer turns it on, which it does only while connected
        // and allowed to control.
        mLogicWiFi.EnableSendData = false; // 飞行数据和控制指令是否发送标志
        mLogicWiFi.AudioPlay = 50; // 声音播放音量(0-100)
        mLogicWiFi.AudioCapture = false; // 麦克风采集标志
        mLogicWiFi.AudioRecType = 0;
        mLogicWiFi.AudioPushType = 2;
        mLogicWiFi.AutoGetPriv = true;
        mLogicWiFi.EableFlyDbugData = false;
        mLogicWiFi.StartPlay(3, 0);
    }

    /**
     * Written by CallbackGuest and read when the countdown ends; only the state stored last before
     * the third tick counts.
     */
    private String guestState = "";

    /**
     * Seconds reported by the SD card; -1 until the first CallbackSdCarState.
     */
    private int sdRecordTime = -1;

    /**
     * 开始发送数据
     */
    private void startsendMsg() {
        // Stops a sender already running, so only one timer sends. Clears the pulsed flag bits in
        // byte 5; the toggled no-head, mirror and height-hold bits follow their booleans.
        stopSendMsg();
        // Bits 0 to 3 and 7 come out cleared; for example, no-head and height-hold on gives 0x10 |
        // 0x40 = 0x50.
        newtargets[5] = (byte) ((noheadBool ? 1 << 4 : 0) | (screenRevBool ? 1 << 5 : 0)
                | (heightBool ? 1 << 6 : 0));
        mTimerSend = new Timer();
        // The first run is immediate and then every 40 ms, about 25 frames per second.
        mTimerSend.schedule(mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // While disconnected the tick is skipped without building a frame.
                if (mLogicWiFi.IsConnect() == 0) {
                    return;
                }
                // On protocol 3 without control privilege the library is told not to send, but a
                // frame is still built and handed to SendCtrlData.
                if (mLogicWiFi.Protocol() == 3 && !mLogicWiFi.IsCtrlPrivilege()) {
                    mLogicWiFi.EnableSendData = false;
                } else {
                    mLogicWiFi.EnableSendData = true;
                }
                // These static values are read without locking while the sticks and bars write
                // them on the UI thread, so each channel is sampled at its current value.
                aileValue = AirSld.aile + Seekbar_package.aile;
                elevValue = AirSld.elev + Seekbar_package.elev;
                throValue = AirSld.thro + Seekbar_package.thro;
                ruddValue = AirSld.rudd + Seekbar_package.rudd;
                // Clamping keeps the cast to byte from wrapping: stick 250 plus trim 10 gives 260,
                // which becomes 255 and not 4.
                if (aileValue > 255) {
                    aileValue = 255;
                } else if (aileValue < 0) {
                    aileValue = 0;
                }
                if (elevValue > 255) {
                    elevValue = 255;
                } else if (elevValue < 0) {
                    elevValue = 0;
                }
                if (throValue > 255) {
                    throValue = 255;
                } else if (throValue < 0) {
                    throValue = 0;
                }
                if (ruddValue > 255) {
                    ruddValue = 255;
                } else if (ruddValue < 0) {
                    ruddValue = 0;
                }
                // Header and tail are rewritten every tick; byte 6 is forced to zero below.
                newtargets[0] = 0x66;
                newtargets[8] = (byte) 0x99;
                newtargets[1] = (byte) aileValue; // 副翼
                newtargets[2] = (byte) elevValue; // 升降
                newtargets[3] = (byte) throValue; // 油门遥感
                newtargets[4] = (byte) ruddValue; // 方向遥感
                // In track mode the aileron and elevator bytes come from the track view instead of
                // the stick; throttle and rudder still come from the stick.
                if (trackBool) {
                    newtargets[2] = (byte) (mMyTrackView.getTrackValueY());
                    newtargets[1] = (byte) (mMyTrackView.getTrackValueX());
                }

                newtargets[6] = 0x00;

                // Byte 7 is the XOR of bytes 1 to 6, so the 0x66 header and 0x99 tail are left
                // out. For example, 0x80, 0x80, 0x00, 0x80, 0x00 and 0x00 give 0x80. The buttons
                // write byte 5 from the UI thread, so the checksum is taken over a copy of the
                // frame and that copy is sent.
                byte[] frame = newtargets.clone();
                frame[7] = (byte) ((frame[1]
                        ^ frame[2]
                        ^ frame[3]
                        ^ frame[4]
                        ^ frame[5]
                        ^ frame[6]) & 0xff);

                // The copy with its checksum is what is sent; newtargets itself never holds byte
                // 7.
                mLogicWiFi.SendCtrlData(frame, frame.length);

            }
        }, 0, 40);
    }

    /**
     * 停止发送数据
     */
    private void stopSendMsg() {
        mLogicWiFi.EnableSendData = false;
        // Both timer and task are cancelled and nulled together, so a later startsendMsg creates
        // fresh ones; EnableSendData is turned off even when no timer was running.
        if (mTimerSend != null && mTimerTask != null) {
            mTimerSend.cancel();
            mTimerSend = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 记录遥感模式，美国手日本手
     */
    private void slidercurrent() {
        // Defaults to 2 when nothing is saved; any other stored value matches neither branch below
        // and leaves the views as they were inflated.
        selectmode = userInfo.getInt("values", 2);
        if (selectmode == 1) {
            // In mode 1 the right stick, show2, gets mode 2 with the low-throttle start, and
            // package3 is the vertical bar shown beside it.
            show1.mode = 1;
            show2.mode = 2;
            show2.setBackgroundResource(R.mipmap.slider_left_bg);
            show1.setBackgroundResource(R.mipmap.slider_right_bg);
            package1.setmode = 3;
            package2.setmode = 2;
            package3.setmode = 1;
            package4.setmode = 4;
            package4.setVisibility(View.GONE);
            package1.initView();
            package2.initView();
            package3.initView();
            package4.initView();
        }
        if (selectmode == 2) {
            // Mode 2 is the mirror: show1 gets mode 2, and package4 takes the vertical bar role
            // while package3 is hidden.
            show1.setBackgroundResource(R.mipmap.slider_left_bg);
            show2.setBackgroundResource(R.mipmap.slider_right_bg);
            package3.setVisibility(View.GONE);
            show1.mode = 2;
            show2.mode = 1;
            package1.setmode = 2;
            package2.setmode = 3;
            package3.setmode = 4;
            package4.setmode = 1;
            package1.initView();
            package2.initView();
            package3.initView();
            package4.initView();
        }
    }

    /**
     * 初始化摇杆中心坐标
     */
    private void initcurrent() {
        // Centre values are 128 for aileron, elevator and rudder; throttle starts at 0.
        AirSld.elev = 128;
        AirSld.aile = 128;
        AirSld.thro = 0;
        AirSld.rudd = 128;
        // The knob is centred by placing its top-left corner half of (slidersize - radius) from
        // each edge; with 300 and 60 that is 120.
        show1.currentY = (slidersize - AirSld.radius) / 2;
        show1.currentX = (slidersize - AirSld.radius) / 2;
        show1.postInvalidate();
        show2.currentY = (slidersize - AirSld.radius) / 2;
        show2.currentX = (slidersize - AirSld.radius) / 2;
        show2.postInvalidate();
        // The mode 2 stick drops its knob to the bottom, slidersize - radius, matching throttle 0.
        if (show1.mode == 2) {
            show1.currentY = slidersize - AirSld.radius;
            show1.currentX = (slidersize - AirSld.radius) / 2;
            show1.postInvalidate();
        }
        if (show2.mode == 2) {
            show2.currentY = slidersize - AirSld.radius;
            show2.currentX = (slidersize - AirSld.radius) / 2;
            show2.postInvalidate();
        }
    }

    /*录像计时*/
    private void StartTimerTask() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Every 500 ms the library's recording time is formatted on the timer thread and
                // UI_Handler is asked to show it.
                long time = mLogicWiFi.RecordTimes();
                recordTime = lgformatTime(time);
                UI_Handler.sendEmptyMessage(TIME_UPDATE);
            }
        }, 0, 500);
    }

    /*结束录像计时*/
    private void StopTimerTask() {
        // Safe to call when no timer is running, as onDestroy does.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 录像时间格式化
     *
     * @param msTime
     * @return
     */
    public String lgformatTime(long msTime) {
        // Gives minutes and seconds only, and minutes are the total minutes: 125000 ms gives
        // second 5 and minute 2, so "02:05", and 65 minutes shows as "65:00".
        long milliSecond = msTime % 1000;
        long second = (msTime / 1000) % 60;
        long minute = msTime / 60000;
        long hour = msTime / 3600000;
        String sStr, mStr;
        if (minute < 10) {
            mStr = "0" + minute;
        } else {
            mStr = "" + minute;
        }
        if (second < 10) {
            sStr = "0" + second;
        } else {
            sStr = "" + second;
        }
        return mStr + ":" + sStr;
    }

    /**
     * Posted by the VIDEO case; unlike the photo path, it leaves guestState unchanged.
     */
    Runnable runnable = new Runnable() {
        public void run() {

            logicGuest.startGuest();
        }

    };


    @Override
    protected void onDestroy() {
        // The send timer is stopped before playback, so no frame is sent after StopPlay. The
        // recording timer stops too.
        stopSendMsg();
        StopTimerTask();
        mLogicWiFi.StopPlay();
        super.onDestroy();
    }

    /*以下监听各种回调函数*/
    @Override
    public void CallbackConnectState(int status) {

    }

    @Override
    public void CallbackH264Stream(LogicWiFi.lgH264StreamInFo InFo, byte[] Data) {

    }

    @Override
    public void CallbackStream(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {

        // Frames with no size, no data or no view are dropped; valid ones make the view visible
        // and are drawn.
        if (InFo.Width > 0 && InFo.Height > 0 && FrameBuf != null && video_view != null) {
            video_view.setVisibility(View.VISIBLE);
            video_view.doFrame(InFo, FrameBuf);
        }
    }

    @Override
    public void CallbackParameters(LogicWiFi.lgRecvInFo[] RecvInFoArray) {

    }

    @Override
    public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo bInFo) {

    }

    @Override
    public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo BsInFo) {

    }

    @Override
    public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {
        // Runs on a library thread; the time is handed to UI_Handler, which formats it and updates
        // the text view.
        isSdOnline = SCSInFo.IsOnLine;
        sdRecordTime = SCSInFo.RecTimes;
        UI_Handler.sendEmptyMessage(SDTIME_UPDATE);
    }

    @Override
    public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {

    }

    @Override
    public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {

    }

    @Override
    public void CallbackCapturePhoto(String path) {
        // Each finished capture, from any of the phone photo paths, is passed to
        // MediaScannerNotifier with its path.
        if (path != null) {
            new MediaScannerNotifier(this, path);
        }
    }

    @Override
    public void CallbackUpgrade(int Percent, int statie) {

    }

    @Override
    public void lgHwEncoderH264(byte[] h264, long pts, int keyFrame) {
        // Encoded frames are passed on only while the library is in recording model 1, and empty
        // frames or frames with a non-positive pts are skipped.
        if (mLogicWiFi.GetAVRecModel() == 1 && h264.length > 0 && pts > 0) {
            mLogicWiFi.RecH26(h264, pts, keyFrame);
        }
    }

    @Override
    public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h) {
        // The file is opened only once real SPS/PPS and a positive size arrive, and only if
        // videoFileName has been set by a record start.
        if (w > 0 && h > 0 && sps.length > 0 && pps.length > 0 && videoFileName != null) {
            mLogicWiFi.StartAppRecord(w, h, true, videoFileName);
            mLogicWiFi.RecSpsPps(sps, pps);
        }
    }

    @Override
    public void lgHwEncoderStop() {
        // On encoder stop, a model 1 recording is closed and the .mp4 is passed to
        // MediaScannerNotifier.
        if (mLogicWiFi.GetAVRecModel() == 1) {
            mLogicWiFi.StopRecord();
            if (videoFileName != null) {
                new MediaScannerNotifier(this, videoFileName);
            }
        }

    }

    @Override
    public void CallbackRecYuv(byte[] Data, int w, int h) {

    }

    @Override
    public void CallbackGuest(String state) {
        // The state is stored before the countdown is posted, so a countdown already running acts
        // on this newer value.
        guestState = state;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // startTime creates no second timer while one is running.
                startTime();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

}
