/*
 * Drives a remote-control flight screen: it plays a live stream in an IjkVideoView and, once the
 * screen is first tapped, sends a 9-byte control frame through that view every 40 ms. Two
 * on-screen sticks (AirSld) and four trim bars (Seekbar_package) supply the static stick values
 * the timer thread sums, clamps and packs into newtargets. Button handlers on the UI thread set or
 * toggle bits in byte [5] of the same static array, and pulsed bits are cleared again by delayed
 * Handler runnables. Stick layout comes from a saved mode (1 or 2) read in onCreate, which decides
 * which stick and trim bar carry throttle. Photo and recording requests go to the video view, and
 * its listeners report results back.
 */
package com.garravex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Screen with the stream, the sticks, the flight buttons and the capture buttons; the layout
 * methods, the sender timer and the flag handlers all share newtargets and the AirSld statics.
 */
public class IjkStartActivity extends AutoLayoutActivity {
	/** 视频播放地址 */
	private String mVideoPath = "rtsp://192.168.199.1:6060/logic";

	/** 播放器相关变量和 设置 */
	private int streamFormat = -1; // 视频流格式
	private static final int STREAM_FORMAT = 20;
	/**
	 * Render and aspect settings are applied in initPlay, in onResume and on each reconnect, so
	 * the three places stay consistent.
	 */
	private static final int VIDEO_VIEW_RENDER = 2;
	private static final int VIDEO_VIEW_ASPECT = 3;
	/** 屏幕的宽度和高度 */
	private int mScreenWidth = MyApplication.height;
	/**
	 * The width field is filled from MyApplication.height and the height field from
	 * MyApplication.width; the layout maths below uses them as named, with mScreenHeight as the
	 * shorter vertical span.
	 */
	private int mScreenHeight = MyApplication.width;

	private IjkVideoView mVideoView;

	// 定义一个UI界面消息机制的常量
	private final int TIME_UPDATE = 100;
	/**
	 * Delay in milliseconds between tearing the player down and reopening it in
	 * stopAndRestartPlayback.
	 */
	private static final int RECONNECT_INTERVAL = 500;
	/**
	 * Timer for the recording clock, separate from mTimerSend; StopTimerTask cancels it and nulls
	 * it so StartTimerTask can rebuild it.
	 */
	private Timer recordTimer;
	/**
	 * Counters and their two-digit strings are written on the recording timer thread and read by
	 * UI_Handler on the main thread.
	 */
	public int sec = 0, min = 0;
	public String s, m;
	public AirSld show1, show2;
	private Seekbar_package package1, package2, package3, package4;
	private ImageView mSpeed_img, mStop_img, mRecord, mLanding_img, mTakeoff_img, m3D_img, mRev_img, mNohead_img,
			mScreenRev, mSdTakePhoto, mSdRecord, mTrackRate, mTrack, mMovja_iv, mMovjar_iv;
	private FrameLayout activity_start;
	private ImageView mCheckout_img, mHide_img, mHeight, mGravity_img, mSetting_img;
	public ImageView mRoll_img, trackball;
	public static boolean rollBool = false;
	private LinearLayout mMoreLinearLayout;
	private byte revByte[] = new byte[5];
	private boolean noheadBool = false, screenRevBool = false, trackBool = false;
	private TextView record_time;
	private MyTrackView mMyTrackView;

	private boolean recording, gravityBool;
	// 自己的变量 最终还要关掉
	private TimerTask mTimerTask;
	private Timer mTimerSend;

	/*****************************************************************/
	private float slidersize;
	private int elevValue;
	private int aileValue;
	private int throValue;
	private int ruddValue;
	private int selectmode;
	private float sldmarginleft;
	private final int SDTIME_UPDATE = 111;
	private Boolean isFirstIn = false;

	/**
	 * Outgoing control frame shared by the UI thread (flag bits in [5]) and the sender timer
	 * thread (everything else): [0] header 0x66, [1] aile, [2] elev, [3] thro, [4] rudd, [5]
	 * flags, [6] zero, [7] checksum, [8] tail 0x99.
	 */
	public static byte[] newtargets = new byte[9];

	private String photoFileName;
	private String videoFileName;

	/**
	 * Both folder paths are read once at construction; onResume creates the folders if they are
	 * missing, and capture code drops their last character before passing them to takePicture.
	 */
	private String photopath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();

	/** 用户信息 */
	private SharedPreferences userInfocount;
	private Bitmap bitmap;

	/**
	 * Result of the storage-permission request tagged 200 in onCreate; other request codes are
	 * ignored.
	 */
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantedPermissions) {
			if (requestCode == 200) {
				Toast.makeText(IjkStartActivity.this, "授权成功", Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			// 判断点击不在询问时的处理！
			if (requestCode == 200) {
				// Only when the user chose never to be asked again does this open the settings
				// dialog, tagged 400.
				if (AndPermission.hasAlwaysDeniedPermission(IjkStartActivity.this, deniedPermissions)) {
					SettingService settingService = AndPermission.defineSettingDialog(IjkStartActivity.this, 400);
					settingService.execute();
					settingService.cancel();
				}
			}

		}
	};
	private Accelerate acc;
	/**
	 * rateCount drives the track-speed cycle in onTrackClick; rate is added to each step and is
	 * not reassigned anywhere in this class, so it stays 0.
	 */
	private int rateCount = 0, rate = 0;
	private SharedPreferences userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView must run before slidercurrent, which needs the views, and
		// slidercurrent sets the stick modes that initcurrent reads to decide which knob sits at
		// the bottom.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		userInfo = getSharedPreferences("test_info", MODE_PRIVATE);
		userInfocount = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		AirSld.setSpeed(30);
		initView();
		// 还原手柄模式在原来的位置
		slidercurrent();
		// 还原线和圆心
		initcurrent();
		// The native player libraries are loaded before initPlay configures the view that uses
		// them.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		initPlay();
		// The permission request uses code 200 so the shared listener recognises it; the rationale
		// dialog either resumes the request or cancels it.
		acc = new Accelerate(this);
		// 申请权限
		AndPermission.with(this).requestCode(200).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
						AlertDialog.newBuilder(IjkStartActivity.this).setTitle("友好提醒").setMessage("你已拒绝过定位权限！再次拒绝您将无法存储照片录像，请慎重选择")
								.setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										rationale.resume(); // 用户同意继续申请。
									}
								}).setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										rationale.cancel(); // 用户拒绝申请
									}
								}).show();
					}
				}).callback(listener).start();

	}

	private void initView() {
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

		// 播放器
		mVideoView = findViewById(R.id.ijkView);
		mVideoView.setVisibility(View.VISIBLE);
		m3D_img = findViewById(R.id.vr); // 眼镜按钮
		mGravity_img = findViewById(R.id.gravity);
		mSetting_img = findViewById(R.id.more); // 更多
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
		// 设置摇杆的位置和Seekbar的位置
		slidersize = AirSld.airsize;
		// Left inset for the left stick, one eighth of the screen height.
		sldmarginleft = mScreenHeight / 8;

		FrameLayout.LayoutParams show1Param = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
		// Left stick: inset mScreenHeight/8 from the left and centred vertically, e.g. height 720
		// and slider 300 give a top margin of (720-300)/2 = 210.
		show1Param.setMargins(mScreenHeight / 8, (int) (mScreenHeight - slidersize) / 2, 0, 0);
		show1.setLayoutParams(show1Param);

		FrameLayout.LayoutParams show2Param = new FrameLayout.LayoutParams((int) slidersize, (int) slidersize);
		// Right stick mirrors the left one from the right edge, with an extra 0.2 of the slider
		// size so it sits a little further in than the left inset.
		show2Param.setMargins((int) (mScreenWidth - mScreenHeight / 8 - slidersize * 1.2),
				(int) (mScreenHeight - slidersize) / 2, 0, 0);
		show2.setLayoutParams(show2Param);
		// 条信息根据坐标更改
		FrameLayout.LayoutParams package1Params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Places package1 horizontally under the centre of the left stick, using package2's bar
		// width, and 85% of the way down the screen.
		package1Params.setMargins((int) (sldmarginleft + slidersize / 2 - package2.seekbarwidth / 2.0),
				(int) (mScreenHeight * 0.85), 0, 0);
		package1.setLayoutParams(package1Params);

		FrameLayout.LayoutParams package2Params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		package2Params.setMargins((int) (mScreenWidth * 0.58), (int) (mScreenHeight * 0.85), 0, 0);
		package2.setLayoutParams(package2Params);

		FrameLayout.LayoutParams package3Params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The two side bars (package3 left, package4 right) are vertically centred using their own
		// height, and horizontally offset by half their width plus a multiple of their height.
		package3Params.setMargins((int) (-package3.seekbarwidth / 2.0 + package3.seekbarheight * 1.5),
				(int) ((mScreenHeight - package3.seekbarheight) / 2.0), 0, 0);
		package3.setLayoutParams(package3Params);

		FrameLayout.LayoutParams package4Params = new FrameLayout.LayoutParams(-mScreenWidth,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		package4Params.setMargins(
				(int) (mScreenWidth - package4.seekbarwidth / 2.0 - package4.seekbarheight * 2.0 / 3.0),
				(int) ((mScreenHeight - package4.seekbarheight) / 2.0), 0, 0);
		package4.setLayoutParams(package4Params);
		// 设置摇杆初始的状态
		show1.setMiddleBoolean(false);
		show2.setMiddleBoolean(false);
		show1.setlowThro();
		show2.setlowThro();

		// 首次点击屏幕显示摇杆并开始发送指令
		activity_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs only on the first tap: it shows the sticks, the trim bars for the saved
				// mode and the flight buttons, then starts the sender, so no frames go out before
				// the user first touches the screen.
				if (isFirstIn == false) {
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
					startsendMsg();
				}
			}
		});
		mRoll_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				rollBool = true;
				// Roll sets bit 3 of the flag byte for 3 seconds; the delayed runnable clears it
				// with mask 247, which keeps every other bit.
				newtargets[5] = (byte) (newtargets[5] | 8);
				mRoll_img.setImageResource(R.mipmap.roll_sel);
				Runnable r = new Runnable() {
					@Override
					public void run() {
						mRoll_img.setImageResource(R.mipmap.roll_nor);
						rollBool = false;
						newtargets[5] = (byte) (newtargets[5] & 247);
					}
				};
				// The Handler is created on the UI thread here, so the reset runs on the main
				// thread while the timer thread keeps reading [5].
				new Handler().postDelayed(r, 3000);
			}
		});

	}

	// 左下角停转 起飞 降落
	public void stopClick(View view) {
		// Each flight button pulses one flag bit for 1 second: takeoff bit 0 (cleared with 254),
		// landing bit 1 (253) and stop bit 2 (251); frames sent in that second carry the bit.
		switch (view.getId()) {
		// 降落
		case R.id.landing:
			newtargets[5] = (byte) (newtargets[5] | 2);
			mLanding_img.setImageResource(R.mipmap.landing_sel);
			Runnable r = new Runnable() {
				@Override
				public void run() {
					newtargets[5] = (byte) (newtargets[5] & 253);
					mLanding_img.setImageResource(R.mipmap.landing_nor);
				}
			};
			new Handler().postDelayed(r, 1000);
			break;
		case R.id.stop:
			newtargets[5] = (byte) (newtargets[5] | 4);
			Runnable r1 = new Runnable() {
				@Override
				public void run() {
					newtargets[5] = (byte) (newtargets[5] & 251);
					mStop_img.setImageResource(R.mipmap.stop_nor);
				}
			};
			new Handler().postDelayed(r1, 1000);
			break;
		// 起飞
		case R.id.takeoff:
			newtargets[5] = (byte) (newtargets[5] | 1);
			mTakeoff_img.setImageResource(R.mipmap.takeoff_sel);
			Runnable r2 = new Runnable() {
				@Override
				public void run() {
					newtargets[5] = (byte) (newtargets[5] & 254);
					mTakeoff_img.setImageResource(R.mipmap.takeoff_nor);
				}
			};
			new Handler().postDelayed(r2, 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * Only acts while track mode is on; each press advances the speed step of the track view.
	 */
	public void onTrackClick(View view) {
		switch (view.getId()) {
		case R.id.tra_sub:
			if (trackBool == true) {
				mTrackRate.setVisibility(View.VISIBLE);
				rateCount++;
				// rateCount runs 1, 2, 3, 4, 0 and repeats; step 0 shows level 5, so the level
				// sequence is 1 to 5 and wraps.
				rateCount = rateCount % 5;
				switch (rateCount) {
				case 0:
					mTrackRate.setImageLevel(5);
					// With rate 0 the time is level times 2.3: first press 2.3, second 4.6, and
					// the fifth press (rateCount 0, level 5) gives 11.5.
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
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	// 顶部及功能按钮点击处理
	public void startTopClick(View view) {
		switch (view.getId()) {
		case R.id.backhome:// 返回
			finish();
			break;
		case R.id.hide:// 隐藏摇杆及信息栏
			// hideBool toggles; while hidden no frames are sent, and showing again restores the
			// visibility rules of the first tap.
			hideBool = !hideBool;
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
				// Hiding also stops the frame timer. Showing again restarts it, which clears the
				// pulsed flag bits.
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
		case R.id.gravity:
			// The flag flips on every press, but the accelerometer and its icon change only while
			// AirSld.thro is above zero.
			gravityBool = !gravityBool;
			if (AirSld.thro > 0) {// 解锁
				if (gravityBool) {// 开启重力
					acc.startGravity();
					mGravity_img.setImageResource(R.mipmap.gravity_sel);
				} else {// 关闭重力
					acc.stopGravity();
					mGravity_img.setImageResource(R.mipmap.gravity_nor);
				}
			}
			break;
		// 定高模式
		case R.id.setHeight:
			// Height hold sets bit 6 and switches both sticks to mid-centring; the throttle stick
			// (show1 in mode 2, show2 otherwise) jumps to mid-throttle, and turning it off puts it
			// back low and clears the bit with mask 191.
			heightBool = !heightBool;
			if (heightBool) {
				mHeight.setImageResource(R.mipmap.setheigth_sel);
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
				newtargets[5] = (byte) (newtargets[5] & 191);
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
		case R.id.checkout:// 校准
			// Calibration pulses bit 7 for 1 second, zeroes the four saved trims and re-runs
			// initView on each trim bar; the delayed mask 255 - 128 = 127 clears only that bit.
			newtargets[5] = (byte) (newtargets[5] | (1 << 7));
			userInfocount.edit().putInt("elev", 0).apply();
			userInfocount.edit().putInt("rudd", 0).apply();
			userInfocount.edit().putInt("aile", 0).apply();
			userInfocount.edit().putInt("thro", 0).apply();
			package1.initView();
			package2.initView();
			package3.initView();
			package4.initView();
			mCheckout_img.setImageResource(R.mipmap.checkout_sel);
			Runnable r10 = new Runnable() {
				@Override
				public void run() {
					newtargets[5] = (byte) (newtargets[5] & (255 - (1 << 7)));
					mCheckout_img.setImageResource(R.mipmap.checkout_nor);
				}
			};
			new Handler().postDelayed(r10, 1000);
			break;
		case R.id.nohead:
			noheadBool = !noheadBool;
			if (noheadBool) {
				mNohead_img.setImageResource(R.mipmap.nohead_sel);
			} else {
				mNohead_img.setImageResource(R.mipmap.nohead_nor);
			}
			// XOR toggles bit 4 in step with noheadBool; startsendMsg later rebuilds the same bit
			// from the boolean, so the two stay in agreement.
			newtargets[5] = (byte) (newtargets[5] ^ (1 << 4));
			break;
		case R.id.rev:
			// Only the displayed video is rotated; no frame bit changes.
			mVideoView.setRotation180(!mVideoView.isRotation180());
			break;
		case R.id.screenrev:
			screenRevBool = !screenRevBool;
			if (screenRevBool) {
				mScreenRev.setImageResource(R.mipmap.screerev_sel);
			} else {
				mScreenRev.setImageResource(R.mipmap.screerev_nor);
			}
			// XOR toggles bit 5 in step with screenRevBool, as with the no-head bit.
			newtargets[5] = (byte) (newtargets[5] ^ (1 << 5));

			break;
		case R.id.track:
			// Track mode hides the trim bars and the stick that the track view replaces (show2 in
			// mode 2, show1 in mode 1) and disables the hide button; turning it off stops the
			// track animation and restores the bars for that mode.
			trackBool = !trackBool;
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

		case R.id.vr:
			// The icon is chosen from the view's state after the toggle.
			mVideoView.setVrMode(!mVideoView.isVrMode());
			if (mVideoView.isVrMode()) {
				m3D_img.setImageResource(R.mipmap.d3_sel);
			} else {

				m3D_img.setImageResource(R.mipmap.d3_nor);
			}
			break;
		case R.id.speed:
			// Speed steps cycle by press count modulo 3: first press 60, second 100, third 30,
			// then again 60; the accelerometer speed is only updated while gravity mode is on.
			presscount++;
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
		case R.id.takephoto:
			// Format id 1 is passed straight to the player's picture call.
			takePhoto(1);
			break;
		case R.id.more:
			moreBoolean = !moreBoolean;
			if (moreBoolean) {
				mMoreLinearLayout.setVisibility(View.VISIBLE);
			} else {
				mMoreLinearLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.record:
			recordVideo();
			break;
		case R.id.files:
			// Opens FilesActivity on top; this activity stays in the stack.
			startActivity(new Intent(IjkStartActivity.this, FilesActivity.class));
			break;

		default:
			break;
		}
	}

	// 收到的数据帧头和帧尾是否匹配
	private boolean isNewBoard;

	/**
	 * heightBool and hideBool start false; both are read by startsendMsg or the hide logic and
	 * toggled in startTopClick.
	 */
	private boolean heightBool, hideBool;
	// 点击更多
	private boolean moreBoolean = false;
	// 速度档位点击次数
	private int presscount = 0;

	private String name = "";
	private String thumName = "";

	// 开启定时发送任务 摇杆值为控制值和微调之和
	// 点击显示信息会开启
	private void startsendMsg() {
		// A sender already running is stopped first, so only one timer sends. Starting clears the
		// pulsed flag bits in [5]; the held no-head, screen-reverse and height bits follow their
		// booleans.
		stopSendMsg();
		newtargets[5] = (byte) ((noheadBool ? 1 << 4 : 0) | (screenRevBool ? 1 << 5 : 0)
				| (heightBool ? 1 << 6 : 0));
		// A fresh Timer each start, because a cancelled Timer cannot be rescheduled; stopSendMsg
		// nulls the old one.
		mTimerSend = new Timer();
		// First run immediately, then every 40 ms, i.e. 25 frames per second.
		mTimerSend.schedule(mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// 控制值和微调之和
				aileValue = AirSld.aile + Seekbar_package.aile;
				elevValue = AirSld.elev + Seekbar_package.elev;
				throValue = AirSld.thro + Seekbar_package.thro;
				ruddValue = AirSld.rudd + Seekbar_package.rudd;
				// Each axis is trim plus stick value clamped to 0..255 before the byte cast, e.g.
				// aile 250 with trim 10 gives 260 and is sent as 255, not wrapped to 4.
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
				// Header and tail bytes are rewritten on every tick, so a frame always starts with
				// 0x66 and ends with 0x99.
				newtargets[0] = 0x66;
				newtargets[8] = (byte) 0x99;
				newtargets[1] = (byte) aileValue;
				newtargets[2] = (byte) elevValue;
				newtargets[3] = (byte) throValue;
				newtargets[4] = (byte) ruddValue;
				
				// In track mode the track view's X and Y replace aile and elev after clamping, so
				// these two values are cast to byte without a range check.
				if (trackBool == true) {
					newtargets[2] = (byte)mMyTrackView.getTrackValueY();
					newtargets[1]=  (byte)mMyTrackView.getTrackValueX();
				}
				// Byte [6] is always sent as zero and still takes part in the checksum.
				newtargets[6] = 0x00;
				// [7] is the XOR of bytes [1] to [6]. With aile 128, elev 128, thro 0, rudd 128
				// and no flags, 128^128^0^128^0^0 gives 0x80. Any byte added to the frame must be
				// included here. The buttons write [5] from the UI thread, so the checksum is
				// taken over a copy and that copy is sent.
				byte[] frame = newtargets.clone();
				frame[7] = (byte) ((frame[1] ^ frame[2] ^ frame[3] ^ frame[4]
						^ frame[5] ^ frame[6]) & 0xff);
				// The player's RTCP receiver-report channel carries the control frame; nothing
				// here reads a reply.
				mVideoView.sendRtcpRrData(frame);
			}
		}, 0, 40);
	}

	// 关闭发送信息 隐藏 退出
	private void stopSendMsg() {
		// Safe to call when nothing is running: each reference is checked and nulled, so repeated
		// calls do nothing.
		if (mTimerSend != null) {
			mTimerSend.cancel();
			mTimerSend = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/***
	 * 还原手柄模式在原来的位置
	 */
	private void slidercurrent() {
		// Saved stick mode under key "values" in the "test_info" preferences, defaulting to 2; a
		// value other than 1 or 2 leaves every mode field untouched.
		selectmode = userInfo.getInt("values", 2);
		// Mode 1 puts the throttle on the right stick (show2.mode = 2) and uses package3 as the
		// side bar; mode 2 is the mirror image with show1 as the throttle stick and package4 as
		// the side bar.
		if (selectmode == 1) {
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
		// Each trim bar gets its axis via setmode before initView, so initView must come after the
		// assignment.
		if (selectmode == 2) {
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
	 * 还原线和圆心
	 */
	private void initcurrent() {
		// 初始化值保证不超过范围
		AirSld.elev = 128;
		// Centre values of 128 and throttle 0 give a neutral frame with the motors at their low
		// end until a stick moves.
		AirSld.aile = 128;
		AirSld.thro = 0;
		AirSld.rudd = 128;
		// 中间点
		show1.currentY = (slidersize - AirSld.radius) / 2;
		// Knob coordinates are its top-left corner, so the centre sits at (slidersize - radius) /
		// 2 on both axes.
		show1.currentX = (slidersize - AirSld.radius) / 2;
		show1.postInvalidate();
		show2.currentY = (slidersize - AirSld.radius) / 2;
		show2.currentX = (slidersize - AirSld.radius) / 2;
		show2.postInvalidate();
		// 底部
		if (show1.mode == 2) {
			// The throttle stick (mode 2) keeps the horizontal centre but drops to the bottom
			// edge, slidersize - radius, matching thro = 0.
			show1.currentY = (slidersize - AirSld.radius);
			show1.currentX = (slidersize - AirSld.radius) / 2;
			show1.postInvalidate();
		}
		if (show2.mode == 2) {
			show2.currentY = (slidersize - AirSld.radius);
			show2.currentX = (slidersize - AirSld.radius) / 2;
			show2.postInvalidate();
		}
	}

	/**
	 * Leaving the screen ends an active recording, cancels the recording clock and resets its
	 * label and icon; the sender timer keeps running.
	 */
	protected void onPause() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (recording) {
			mVideoView.stopRecordVideo();
			StopTimerTask();
			record_time.setVisibility(View.GONE);
			record_time.setText("00:00");
			mRecord.setImageResource(R.mipmap.record_nor);
		}
		super.onPause();

	}

	protected void onDestroy() {
		// Closes the native profiling begun in onCreate and stops the sender so no timer outlives
		// the activity.
		IjkMediaPlayer.native_profileEnd();
		stopSendMsg();
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Playback is reconfigured and started on every resume, because onStop may have released
		// the player.
		mVideoView.setRender(VIDEO_VIEW_RENDER);
		mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
		mVideoView.setVideoPath(mVideoPath);
		mVideoView.start();
		// Capture folders are created if missing, so photos and recordings have a target after
		// storage permission is granted.
		File photofolder = new File(photopath);
		File videofolder = new File(videopath);
		if (!photofolder.exists()) {
			photofolder.mkdirs();
		}
		if (!videofolder.exists()) {
			videofolder.mkdirs();
		}
	}

	protected void onStop() {
		super.onStop();
		// Unless background play is enabled, the player is fully released here and rebuilt by
		// onResume.
		if (!mVideoView.isBackgroundPlayEnabled()) {
			mVideoView.stopPlayback();
			mVideoView.release(true);
			mVideoView.stopBackgroundPlay();
		} else {
			mVideoView.enterBackground();
		}

	}

	/******************************************
	 * 初始化 ijk
	 ******************************************/

	/** 播放器中对播放过程监听的相关状态 */
	private void onStartPlayback() {

	}

	/** 断开，重新连接 播放 */
	private void stopAndRestartPlayback() {
		// Both steps go through the view's message queue: teardown runs first, and the reopen
		// follows RECONNECT_INTERVAL (500 ms) later.
		mVideoView.post(new Runnable() {
			public void run() {
				mVideoView.stopPlayback();
				mVideoView.release(true);
				mVideoView.stopBackgroundPlay();
			}
		});
		mVideoView.postDelayed(new Runnable() {
			public void run() {
				mVideoView.setRender(VIDEO_VIEW_RENDER);
				mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
				mVideoView.setVideoPath(mVideoPath);
				mVideoView.start();
			}
		}, RECONNECT_INTERVAL);
	}

	/*************** 拍照 录像 *****************/

	/**
	 * 拍照
	 */
	private void takePhoto(int formatID) {
		// Name is "PIC" plus the formatted current time, so two shots in the same time unit of
		// that format share a name.
		Date sysDate = new Date();
		String time = FileManageSys.y_sformat.format(sysDate);
		photoFileName = "PIC" + time;
		// Drops the last character of the snapshot path before handing it to the player.
		String pho = photopath.substring(0, photopath.length() - 1);

		try {
			// Requests a 1280x720 picture; success is reported asynchronously to the
			// OnTookPictureListener set in initPlay.
			mVideoView.takePicture(pho, photoFileName, 1280, 720, formatID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动录像定时器
	 * 
	 */
	public void StartTimerTask() {

		// Any previous clock is cancelled and the counters reset, so each recording counts from
		// 00:00.
		StopTimerTask();
		sec = 0;
		min = 0;
		s = null;
		m = null;

		recordTimer = new Timer();

		// First tick after 1 second, then every second on the timer thread; the label is updated
		// on the main thread through UI_Handler.
		recordTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				sec++;
				// Seconds roll into minutes, e.g. 75 ticks give min 1, sec 15 and the label
				// "01:15".
				if (sec == 60) {
					sec = 0;
					min++;
					// At 60 minutes the recording is stopped; the clock itself keeps running until
					// StopTimerTask or the recording callback cancels it.
					if (min == 60) {
						mVideoView.stopRecordVideo();

					}
				}
				m = min + "";
				s = sec + "";
				if (sec < 10) {
					s = "0" + sec;
				}
				if (min < 10) {
					m = "0" + min;
				}
				UI_Handler.sendEmptyMessage(TIME_UPDATE);
			}
		}, 1000, 1000);// 每一秒开始执行定时任务;

	}

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * record_time.
	 */
	@SuppressLint("HandlerLeak")
	Handler UI_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_UPDATE:
				record_time.setText(m + ":" + s);
				break;
			}
		}
	};

	/**
	 * 启动录像
	 */

	private void recordVideo() {
		// recording is not set here: the OnRecordVideoListener sets it when the player reports a
		// start (0), a failure (negative) or completion (positive).
		if (recording) {
			mVideoView.stopRecordVideo();
			StopTimerTask();
			mRecord.setImageResource(R.mipmap.record_nor);
			record_time.setText("00:00");
			record_time.setVisibility(View.GONE);
		} else {
			// Timestamp shared by the still and the recording, so both use the same "REC" name.
			Date sysDate = new Date();
			String time = FileManageSys.y_sformat.format(sysDate);

			try {
				mRecord.setImageResource(R.mipmap.record_sel);
				record_time.setVisibility(View.VISIBLE);
				videoFileName = "REC" + time;
				// As in takePhoto, the last character of the record path is dropped for the still.
				String videoPath = videopath.substring(0, videopath.length() - 1);
				// A 640x480 still under the recording's name is requested before recording starts.
				mVideoView.takePicture(videoPath, "REC" + time, 640, 480, 1);
				// Recording gets the full path and the bare name; completion is later scanned as
				// videopath + name + ".mp4".
				mVideoView.startRecordVideo(videopath, videoFileName, 640, 480);
				StartTimerTask();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only the recording clock is affected; the sender timer is handled by stopSendMsg.
	 */
	private void StopTimerTask() {
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
	}

	/**
	 * Wires every player listener and applies options before the path is set at the end.
	 */
	private void initPlay() {

		mVideoView.setRender(VIDEO_VIEW_RENDER);
		mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);

		// 播放器状态就绪监听
		mVideoView.setOnPreparedListener(new IjkVideoView.IVideoView.OnPreparedListener() {
			@Override
			public void onPrepared(IjkVideoView videoView) {
				onStartPlayback();
			}
		});
		// 播放器出错监听
		mVideoView.setOnErrorListener(new IjkVideoView.IVideoView.OnErrorListener() {
			// Any player error triggers a teardown and reopen; returning true marks the error as
			// handled.
			@Override
			public boolean onError(IjkVideoView videoView, int what, int extra) {

				stopAndRestartPlayback();
				return true;
			}
		});
		// 遥控器接收数据监听
		mVideoView.setOnReceivedRtcpSrDataListener(new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
			@Override
			public void onReceivedRtcpSrData(IjkVideoView videoView, byte[] data) {

			}
		});
		// 视频数据监听
		mVideoView.setOnReceivedDataListener(new IjkVideoView.IVideoView.OnReceivedDataListener() {
			@Override
			public void onReceivedData(IjkVideoView videoView, byte[] data) {
				// Assumes at least five bytes; isNewBoard is true only when byte 0 is 0x66 and
				// byte 4 is 0x99.
				if (data[0] == 0x66 && data[4] == (byte) 0x99) {
					isNewBoard = true;
				} else {
					isNewBoard = false;
				}
			}
		});
		// 拍照监听
		mVideoView.setOnTookPictureListener(new IjkVideoView.IVideoView.OnTookPictureListener() {
			@Override
			public void onTookPicture(IjkVideoView videoView, int ResultCode, String FileName) {
				// Only result code 1 is treated as saved: the file is passed to the media scanner
				// and a toast is shown.
				if (ResultCode == 1) {
					new MediaScannerNotifier(IjkStartActivity.this, FileName);
					Toast.makeText(IjkStartActivity.this, "Save successfully ...", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// 录像监听
		mVideoView.setOnRecordVideoListener(new IjkVideoView.IVideoView.OnRecordVideoListener() {
			@Override
			public void onRecordVideo(IjkVideoView videoView, final int ResultCode, String FileName) {
				// The player may call back off the main thread, so state and timer changes are
				// posted to the main looper.
				Handler handler = new Handler(getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Negative result: recording failed or ended abnormally, the flag clears
						// and the clock stops; zero means recording started.
						if (ResultCode < 0) {
							recording = false;
							StopTimerTask();
						} else if (ResultCode == 0) {
							recording = true;

						} else {
							// Any positive result counts as finished: the file is passed to the
							// media scanner, and the flag clears so the next press starts a new
							// recording.
							if (videoFileName != null) {
								new MediaScannerNotifier(IjkStartActivity.this,
										videopath + videoFileName + ".mp4");
							}
							recording = false;
						}
					}
				});
			}
		});

		// Options go on before setVideoPath below and before any start call in onResume.
		applyOptionsToVideoView(mVideoView);

		// When the stream ends the player is released; playback resumes only through onResume or
		// the error-driven reconnect.
		mVideoView.setOnCompletionListener(new IjkVideoView.IVideoView.OnCompletionListener() {
			public void onCompletion(IjkVideoView videoView) {
				mVideoView.stopPlayback();
				mVideoView.release(true);
				mVideoView.stopBackgroundPlay();
			}
		});

		// mVideoPath is initialised non-null, so the finish branch is only reached if the field is
		// cleared.
		if (mVideoPath != null) {
			mVideoView.setVideoPath(mVideoPath);
		} else {
			finish();
			return;
		}

	}

	/** 视频质量和 类型 */

	private void applyOptionsToVideoView(IjkVideoView videoView) {
		// Starts from the library defaults and overrides named player options; the values are
		// passed through as given.
		IjkMpOptions mOptions = IjkMpOptions.defaultOptions();
		mOptions.setPlayerOption("mediacodec", 0);

		mOptions.setPlayerOption("rtp-jpeg-parse-packet-method", 2);
		mOptions.setPlayerOption("readtimeout", 5000000);
		mOptions.setPlayerOption("preferred-image-type", 0);
		mOptions.setPlayerOption("image-quality-min", 2);
		mOptions.setPlayerOption("image-quality-max", 20);
		mOptions.setPlayerOption("preferred-video-type", 2);
		mOptions.setPlayerOption("video-need-transcoding", 1);

		mOptions.setPlayerOption("mjpeg-pix-fmt", 1);
		mOptions.setPlayerOption("video-quality-min", 2);
		mOptions.setPlayerOption("video-quality-max", 20);
		/*
		 * [x264 的编码预设的说明] 'ultrafast','superfast', 'veryfast',
		 * 'faster', 'fast', 'medium','slow', 'slower', 'veryslow', 'placebo'
		 */

		mOptions.setPlayerOption("x264-option-preset", 0);
		/*
		 * [x264 的 tune 选项说明] 'film', 'animation', 'grain', 'stillimage',
		 * 'psnr', 'ssim', 'fastdecode', 'zerolatency'
		 */
		mOptions.setPlayerOption("x264-option-tune", 5);
		/*
		 * [x264 的 profile 选项说明] 'baseline', 'main','high','high10',
		 * 'high422','high444'
		 */
		mOptions.setPlayerOption("x264-option-profile", 1);
		mOptions.setPlayerOption("x264-params", "crf=20"); // 该项设置只会针对X264生效
		// All options are applied to the view in one call.
		videoView.setOptions(mOptions);

	}

}
