/*
 * Runs the live-view screen for a Wi-Fi camera reached through the ICatch SDK: it starts the
 * camera's preview stream, takes still photos (at once or after a 3 s or 10 s on-screen
 * countdown), starts and stops video recording, turns single taps into focus-area commands, and
 * sends flash, delay, size, mirror and beauty settings to the camera as int properties. The static
 * currMode holds the capture state, while Allcheck, capture_ing and is_beauty decide which clicks
 * and taps are acted on. Camera events reach PreviewHandler through SDKEvent: capture completion
 * restarts the still stream, int events rotate the preview or change the facing flag, and string
 * events carry a settings record that analysisStringData parses. The stream is started in onStart
 * through changeCameraMode and preview.start, and it is stopped before leaving for playback or
 * going back.
 */
package com.tellato.tellato.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.tellato.ExtendComponent.Preview;
import com.tellato.tellato.R;
import com.tellato.tellato.common.CommunicatingCode;
import com.tellato.tellato.common.ExitApp;
import com.tellato.tellato.common.GlobalApp;
import com.tellato.tellato.common.PvPopupDialog;
import com.tellato.tellato.common.WriteLogToDevice;
import com.tellato.tellato.controller.SDKEvent;
import com.tellato.tellato.controller.sdkApi.CameraAction;
import com.tellato.tellato.controller.sdkApi.CameraProperties;
import com.tellato.tellato.controller.sdkApi.PreviewStream;
import com.tellato.tellato.function.CameraCaptureThread;
import com.tellato.tellato.utils.DataUtil;
import com.tellato.tellato.utils.LogUtils;
import com.tellato.tellato.utils.SharedPreferencesUtil;
import com.tellato.tellato.utils.StringUtil;
import com.icatch.wificam.customer.type.ICatchMJPGStreamParam;
import com.icatch.wificam.customer.type.ICatchPreviewMode;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is its own click listener and seek bar listener, so every button in addListener and
 * the beauty slider land in onClick and the three SeekBar callbacks below.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
	
	// state
	private static final int  APP_STATE_STILL_PREVIEW = 0X1;
	/**
	 * currMode holds one of these four values at a time, and the code compares it with == only, so
	 * the distinct bits are never combined as flags.
	 */
	private static final int  APP_STATE_STILL_CAPTURE = 0X2;
	private static final int  APP_STATE_VIDEO_PREVIEW = 0X4;
	private static final int  APP_STATE_VIDEO_CAPTURE = 0X8;
	
	// receive system message
	public static final int CAPTURE_COMPLETED = 5;
	/**
	 * CAPTURE_COMPLETED is a PreviewHandler message code; capture() posts it itself when a still
	 * capture can't start, and CameraCaptureThread is given the same handler.
	 */
	public static final int CUSTOMEVENT = 6;
	
	/**
	 * Local index of the capture delay, cycled OFF to 3S to 10S to OFF; on the camera it becomes
	 * setCaptureDelay(0), 3000 or 10000 milliseconds.
	 */
	public static final int DELAY_MODE_OFF = 0;
	public static final int DELAY_MODE_3S = 1;
	public static final int DELAY_MODE_10S = 2;
	
	/**
	 * Local flash index, used for the popup icon. The popup cycles AUTO, ON, OFF, LIGHT and back
	 * to AUTO, sending the matching CommunicatingCode each step. The camera's string record uses 1
	 * to 4 in a different order, which analysisStringData maps back to these values.
	 */
	public static final int FLASH_MODE_ON = 0;
	public static final int FLASH_MODE_OFF = 1;
	public static final int FLASH_MODE_AUTO = 2;
	public static final int FLASH_MODE_LIGHT = 3;
	
	/**
	 * Two-state size index, toggled in the popup and set from field 9 of the camera's settings
	 * record.
	 */
	public static final int SIZE_MODE_3M = 0;
	public static final int SIZE_MODE_5M = 1;
	
	/**
	 * Two-state mirror index; the settings record sends 1 for MIRROR_MODE_OFF and 2 for
	 * MIRROR_MODE_ON, which is not the same numbering as these constants.
	 */
	public static final int MIRROR_MODE_ON = 0;
	public static final int MIRROR_MODE_OFF = 1;
	
	/**
	 * Chooses which of the four degree fields the beauty slider shows and which command code
	 * onStopTrackingTouch sends.
	 */
	public static final int BEAUTY_MODE_THIN_FACE = 0;
	public static final int BEAUTY_MODE_BIG_EYE = 1;
	public static final int BEAUTY_MODE_WHITENING = 2;
	public static final int BEAUTY_MODE_BUFFING = 3;
	

	/**
	 * checkVersionLimit compares the stored firmware version string against this value.
	 */
	private static final String LIMIT_VERSION = "tellato_V13A";
	/**
	 * PreviewHandler message code sent once a second by MyVideoTimeThread; it must stay distinct
	 * from CAPTURE_COMPLETED (5), CUSTOMEVENT (6) and the CommunicatingCode receive codes handled
	 * in the same switch.
	 */
	private static final int VIDEO_TIME = 7;
	/**
	 * Static, so the value outlives one instance of the activity. It is -1 until initState sets
	 * still preview, and onStart uses it to pick the stream mode to start.
	 */
	private static int currMode = -1;

	/**
	 * Static, so the static clearThumbnail can reach it; it holds the view of the most recently
	 * created instance and is null until initViews has run.
	 */
	private static ImageView ib_preview_playback;
	private ImageButton ib_preview_capture;
	private ProgressBar pb_preview_captureloading;
	private ImageView iv_af;
	private ImageView iv_timerCount;
	private TextView tv_videotime;
	private ImageButton ibPreviewBack;
	private RelativeLayout rlPreviewBottom;
	private ImageButton ib_pv_setting;
	private ImageButton ib_preview_yanshi_center;
	/**
	 * Built once in initSound and released in onDestroy.
	 */
	private SoundPool soundPool;
	/**
	 * Wraps previewHandler. Its event listener is added in onStart and removed in playback() and
	 * onBackPressed, so it is active only while this screen is in front.
	 */
	private SDKEvent sdkEvent;
	/**
	 * A single worker thread, so CameraCaptureThread jobs submitted by capture() run one at a time
	 * and off the main thread.
	 */
	private ExecutorService executor;
	/**
	 * Recreated each time the settings button opens it; itemsOnClick reads it to update icons.
	 */
	private PvPopupDialog setting_dialog;
	private Context context;
	private Preview preview;
	/**
	 * capture() calls this stream's stopMediaStream once, while this class's own stopMediaStream
	 * retries it up to three times.
	 */
	private PreviewStream previewStream = new PreviewStream();
	/**
	 * Input gate: playback() clears it while switching screens, and most early returns in the
	 * click and capture paths set it back to true. The preview touch listener returns it, so
	 * touches are consumed only while it is true.
	 */
	private boolean Allcheck = true;

	/**
	 * Shared by the capture button and focus taps for the 2-second repeat filter.
	 */
	private long lastClickTime = 0;

	private CameraProperties cameraProperties = new CameraProperties();
	private CameraAction cameraAction = new CameraAction();
	private PreviewHandler previewHandler;

	/**
	 * Seconds of the current recording; PreviewHandler multiplies it by 1000 before formatting.
	 */
	private long videoTime = 0;
	public Animation afAnim;
	/**
	 * Loop flag for MyVideoTimeThread. capture() clears it when recording starts, and sets it when
	 * recording stops or the activity is destroyed.
	 */
	private boolean stopVideoTime = true;
	private GestureDetector mGestureDetector;
	/**
	 * Updated from camera int events and from field 2 of the settings record; passed to
	 * preview.rotate and used by sendFocusCmd to order focus indices.
	 */
	private boolean isCameraToFace = true;
	/**
	 * Frame grabbed from the preview just before a capture or a recording starts, shown on the
	 * playback button once the capture finishes or the recording stops.
	 */
	private Bitmap tempBmp;
	/**
	 * Set true once a still capture has been started from the button, including during a
	 * countdown, and false again on CAPTURE_COMPLETED. While it is true the settings, beauty,
	 * playback, back and capture buttons and focus taps do nothing.
	 */
	private boolean capture_ing = false;
	/**
	 * The 24 focus cells for the current tap, rebuilt by updateRectList on each accepted tap.
	 */
	private List<RectF> rList = new ArrayList<RectF>();
	/**
	 * Local copies of the camera settings. They choose the popup icons and, for delay_mode, the
	 * delay that CAPTURE_COMPLETED restores; initSettingData and analysisStringData refresh them
	 * from the camera.
	 */
	private int delay_mode = DELAY_MODE_OFF;
	private int flash_mode = FLASH_MODE_AUTO;
	private int size_mode = SIZE_MODE_3M;
	private int mirror_mode = MIRROR_MODE_ON;
	private int beauty_mode = BEAUTY_MODE_THIN_FACE;
	
	/**
	 * True when the stored firmware version sorts before LIMIT_VERSION. It shows the centre delay
	 * button instead of the settings and beauty buttons, and onStart sends the hall sensor request
	 * instead of the settings request.
	 */
	private boolean version_limit = false;
	/**
	 * True while the beauty panel is shown; it blocks capture, settings, playback, back and focus
	 * taps.
	 */
	private boolean is_beauty = false;
	
	/**
	 * Degree values, each loaded from fields 10 to 13 of the settings record or from the slider on
	 * release, and sent to the camera ORed with a command code.
	 */
	private int thin_face_degree;
	private int big_eye_degree;
	private int whitening_degree;
	private int buffing_degree;
	private ImageButton ib_beauty;
	private ImageButton ib_thin_face;
	private ImageButton ib_big_eye;
	private ImageButton ib_whitening;
	private ImageButton ib_buffing;
	private TextView tv_degree;
	private SeekBar sb_beauty;
	private RelativeLayout rl_beauty;
	private TextView tv_beauty_title;
	
	/**
	 * 11-second countdown with 1-second ticks. The first tick lowers count to 10, which
	 * setTimerImage shows as drawable t9, and each later tick shows one less. onFinish then calls
	 * capture(), which still sees currMode as still preview.
	 */
	private CountDownTimer timer10s = new CountDownTimer(11000, 1000) {

		// A field of the anonymous timer, so it persists between runs; onFinish puts it back to 11
		// so the timer can start again from the top.
		private int count = 11;
		@Override
		public void onTick(long millisUntilFinished) {
			count--;
			Log.d("Timer", "UntilFinished:"+millisUntilFinished);
			setTimerImage(count);
			Log.d("Timer", "UntilFinished:"+(int)millisUntilFinished/1000);
		}

		@Override
		public void onFinish() {
			// The digit image is hidden before capture() so it doesn't stay over the preview, and
			// the loading spinner stays up until CAPTURE_COMPLETED hides it.
			iv_timerCount.setVisibility(View.GONE);
			capture();
			count  = 11;
			pb_preview_captureloading.setVisibility(View.VISIBLE);
		}
		
	};
	
	/**
	 * 4-second countdown; the first tick lowers count from 4 to 3, shown as drawable t2, and
	 * onFinish captures as the 10-second timer does.
	 */
	private CountDownTimer timer3s = new CountDownTimer(4000, 1000) {

		private int count = 4;
		@Override
		public void onTick(long millisUntilFinished) {
			count--;
			setTimerImage(count);
		}

		@Override
		public void onFinish() {
			iv_timerCount.setVisibility(View.GONE);
			capture();
			count  = 4;
			pb_preview_captureloading.setVisibility(View.VISIBLE);
		}
		
	};
	
	// click handler for the items of the settings popup
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// A single toast reference reused by each branch; each press makes a new toast and shows
		// it centred.
		private Toast toast;
		// Each popup button moves its setting one step along its cycle, sends the new value to the
		// camera, updates the popup icon and shows a centred toast naming the new value.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Flash cycle: AUTO to ON to OFF to LIGHT to AUTO. A flash_mode outside these four
			// matches no branch and leaves everything unchanged.
			case R.id.ib_flash:
				if(flash_mode == FLASH_MODE_AUTO){
					flash_mode = FLASH_MODE_ON;
					cameraProperties.setIntPropertyValue(CommunicatingCode.FLASH_MODE_ON);
					setting_dialog.changeFlashIcon(flash_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.flash_mode_on), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}else if(flash_mode == FLASH_MODE_ON){
					flash_mode = FLASH_MODE_OFF;
					cameraProperties.setIntPropertyValue(CommunicatingCode.FLASH_MODE_OFF);
					setting_dialog.changeFlashIcon(flash_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.flash_mode_off), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}else if(flash_mode == FLASH_MODE_OFF){
					flash_mode = FLASH_MODE_LIGHT;
					cameraProperties.setIntPropertyValue(CommunicatingCode.FLASH_MODE_LIGHT);
					setting_dialog.changeFlashIcon(flash_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.flash_mode_light), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}else if(flash_mode == FLASH_MODE_LIGHT){
					flash_mode = FLASH_MODE_AUTO;
					cameraProperties.setIntPropertyValue(CommunicatingCode.FLASH_MODE_AUTO);
					setting_dialog.changeFlashIcon(flash_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.flash_mode_auto), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}
				break;
			// Delay goes to the camera as a millisecond capture delay, not as a CommunicatingCode;
			// the capture click reads it back from the camera to choose the countdown.
			case R.id.ib_delay:
				if(delay_mode == DELAY_MODE_OFF){
					delay_mode = DELAY_MODE_3S;
					cameraProperties.setCaptureDelay(3000);
					setting_dialog.changeDelayIcon(delay_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.delay_mode_3s), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}else if(delay_mode == DELAY_MODE_3S){
					delay_mode = DELAY_MODE_10S;
					cameraProperties.setCaptureDelay(10000);
					setting_dialog.changeDelayIcon(delay_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.delay_mode_10s), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}else if(delay_mode == DELAY_MODE_10S){
					delay_mode = DELAY_MODE_OFF;
					cameraProperties.setCaptureDelay(0);
					setting_dialog.changeDelayIcon(delay_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.delay_mode_off), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}
				break;
			// Size toggles between 3M and 5M, each with its own camera code.
			case R.id.ib_size:
				if(size_mode == SIZE_MODE_3M){
					size_mode = SIZE_MODE_5M;
					cameraProperties.setIntPropertyValue(CommunicatingCode.SIZE_MODE_5M);
					setting_dialog.changeSizeIcon(size_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.size_mode_5m), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}else if(size_mode == SIZE_MODE_5M){
					size_mode = SIZE_MODE_3M;
					cameraProperties.setIntPropertyValue(CommunicatingCode.SIZE_MODE_3M);
					setting_dialog.changeSizeIcon(size_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.size_mode_3m), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}
				break;
			// Mirror toggles between on and off, each with its own camera code.
			case R.id.ib_mirror:
				if(mirror_mode == MIRROR_MODE_ON){
					mirror_mode = MIRROR_MODE_OFF;
					cameraProperties.setIntPropertyValue(CommunicatingCode.MIRROR_MODE_OFF);
					setting_dialog.changeMirrorIcon(mirror_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.mirror_mode_off), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}else if(mirror_mode == MIRROR_MODE_OFF){
					mirror_mode = MIRROR_MODE_ON;
					cameraProperties.setIntPropertyValue(CommunicatingCode.MIRROR_MODE_ON);
					setting_dialog.changeMirrorIcon(mirror_mode);
					toast = Toast.makeText(context, getResources().getString(R.string.mirror_mode_on), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The order matters here. context must be set before checkVersionLimit reads preferences,
	 * version_limit before initViews picks the visible buttons, initViews before addListener and
	 * initUI use the views, and initState must create the handler and SDKEvent before onStart adds
	 * the event listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		context = this;
		version_limit = checkVersionLimit();
		Log.i("my_tag", "PreviewActivity onCreate");
		ExitApp.getInstance().addActivity(this);
		GlobalApp.getInstance().setCurrentApp(this);
		initSound();
		initViews();
		addListener();
		initState();
		initUI();
		GlobalApp.getInstance().setCurrentApp(this);
		ExitApp.getInstance().addActivity(this);
	}

	/**
	 * Reads the firmware version string saved in shared preferences under fw_version, passing an
	 * empty default for a missing entry.
	 */
	private boolean checkVersionLimit() {
		String fw_version = (String) SharedPreferencesUtil.getData(context, "fw_version", "");
		// This is a lexicographic String comparison, not a numeric one. For example, "tellato_V9"
		// sorts after "tellato_V13A" because '9' is greater than '1', so it counts as not limited.
		if(fw_version.compareTo(LIMIT_VERSION)<0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Starts the focus ring animation once at launch and shows a zero recording time. setFillAfter
	 * keeps the ring in its end state after the animation runs.
	 */
	private void initUI() {
		
		afAnim = AnimationUtils.loadAnimation(this, R.anim.af_anim_set);
		afAnim.setFillAfter(true);
		iv_af.setAnimation(afAnim);
		iv_af.startAnimation(afAnim);
		tv_videotime.setText(DataUtil.millisToDate(videoTime));
	}
	
	/**
	 * Maps a countdown value n from 1 to 10 to drawable t(n-1); any other value leaves the image
	 * as it was.
	 */
	private void setTimerImage(int timerCount){
		switch (timerCount) {
		case 1:
			 iv_timerCount.setBackgroundResource(R.drawable.t0);
			 iv_timerCount.setVisibility(View.VISIBLE);
			break;
		case 2:
			 iv_timerCount.setBackgroundResource(R.drawable.t1);
			 iv_timerCount.setVisibility(View.VISIBLE);
			break;
		case 3:
			 iv_timerCount.setBackgroundResource(R.drawable.t2);
			 iv_timerCount.setVisibility(View.VISIBLE);
			break;
		case 4:
			 iv_timerCount.setBackgroundResource(R.drawable.t3);
			break;
		case 5:
			 iv_timerCount.setBackgroundResource(R.drawable.t4);
			 iv_timerCount.setVisibility(View.VISIBLE);
			break;
		case 6:
			 iv_timerCount.setBackgroundResource(R.drawable.t5);
			 iv_timerCount.setVisibility(View.VISIBLE);
			break;
		case 7:
			 iv_timerCount.setBackgroundResource(R.drawable.t6);
			 iv_timerCount.setVisibility(View.VISIBLE);
			break;
		case 8:
			 iv_timerCount.setBackgroundResource(R.drawable.t7);
			 iv_timerCount.setVisibility(View.VISIBLE);
			break;
		case 9:
			 iv_timerCount.setBackgroundResource(R.drawable.t8);
			 iv_timerCount.setVisibility(View.VISIBLE);
			break;
		case 10:
			 iv_timerCount.setBackgroundResource(R.drawable.t9);
			 iv_timerCount.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Besides binding views, this picks the layout by firmware. Limited firmware gets only the
	 * centre delay button, and the rest get the settings and beauty buttons. initSettingData then
	 * syncs the delay icon with the camera.
	 */
	private void initViews() {
		ib_preview_capture = (ImageButton) findViewById(R.id.ib_preview_capture); 
		ib_preview_playback = (ImageView) findViewById(R.id.ib_preview_playback);
		preview = (Preview) findViewById(R.id.preview);
		pb_preview_captureloading = (ProgressBar) findViewById(R.id.pb_preview_captureloading);
		iv_af = (ImageView) findViewById(R.id.iv_af);
		iv_timerCount = (ImageView) findViewById(R.id.iv_timerCount);
		tv_videotime = (TextView) findViewById(R.id.tv_videotime);
		ibPreviewBack = (ImageButton) findViewById(R.id.ib_preview_back);
		rlPreviewBottom = (RelativeLayout) findViewById(R.id.rl_preview_bottom);
		ib_pv_setting = (ImageButton) findViewById(R.id.ib_pv_setting);
		ib_preview_yanshi_center = (ImageButton) findViewById(R.id.ib_preview_yanshi_center);
		ib_beauty = (ImageButton) findViewById(R.id.ib_beauty);
		ib_thin_face = (ImageButton) findViewById(R.id.ib_thin_face);
		ib_big_eye = (ImageButton) findViewById(R.id.ib_big_eye);
		ib_whitening = (ImageButton) findViewById(R.id.ib_whitening);
		ib_buffing = (ImageButton) findViewById(R.id.ib_buffing);
		sb_beauty = (SeekBar) findViewById(R.id.sb_beauty);
		tv_degree = (TextView) findViewById(R.id.tv_degree);
		rl_beauty = (RelativeLayout) findViewById(R.id.rl_beauty);
		tv_beauty_title = (TextView) findViewById(R.id.tv_beauty_title);

		if(version_limit){
			ib_preview_yanshi_center.setVisibility(View.VISIBLE);
			ib_pv_setting.setVisibility(View.GONE);
			ib_beauty.setVisibility(View.GONE);
		}else{
			ib_preview_yanshi_center.setVisibility(View.GONE);
			ib_pv_setting.setVisibility(View.VISIBLE);
			ib_beauty.setVisibility(View.VISIBLE);
		}
		initSettingData();
	}

	/**
	 * Reads the camera's current capture delay and sets delay_mode and the centre icon to match. A
	 * value other than 0, 3000 or 10000 leaves both unchanged.
	 */
	private void initSettingData(){
		Log.d("Robin", String.valueOf(cameraProperties.getCurrentCaptureDelay()));
		switch (cameraProperties.getCurrentCaptureDelay()) {
		case 0:
			delay_mode = DELAY_MODE_OFF;
			ib_preview_yanshi_center.setImageResource(R.drawable.timer);
			break;
		case 3000:
			delay_mode = DELAY_MODE_3S;
			ib_preview_yanshi_center.setImageResource(R.drawable.timer_3s);
			break;
		case 10000:
			delay_mode = DELAY_MODE_10S;
			ib_preview_yanshi_center.setImageResource(R.drawable.timer_10s);
			break;
		default:
			break;
		}
	}
	/**
	 * The handler is created here on the main thread before SDKEvent receives it. currMode becomes
	 * still preview, so the first onStart starts the still stream.
	 */
	private void initState() {
		executor = Executors.newSingleThreadExecutor();
		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
		previewHandler = new PreviewHandler();
		sdkEvent = new SDKEvent(previewHandler);
		Log.d("sdkevent", "new SDKEvent");
		if(sdkEvent!=null){
			Log.d("event", "init success");
		}
		currMode = APP_STATE_STILL_PREVIEW;
	}

	
	/**
	 * The null check keeps a second pool from being built. The pool allows 10 streams on the
	 * system stream, and the click sound is loaded with priority 1.
	 */
	private void initSound(){
		if(soundPool == null){
			soundPool = new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
			soundPool.load(this, R.raw.camera_click, 1);
		}
	}

	/**
	 * Wires every button to onClick and the slider to the SeekBar callbacks. The preview's touches
	 * go to the gesture detector, which turns single taps into focus commands.
	 */
	private void addListener() {
		ib_preview_capture.setOnClickListener(this);
		ib_preview_playback.setOnClickListener(this);
		ibPreviewBack.setOnClickListener(this);
		rlPreviewBottom.setOnClickListener(this);
		ib_pv_setting.setOnClickListener(this);
		ib_preview_yanshi_center.setOnClickListener(this);
		ib_beauty.setOnClickListener(this);
		ib_thin_face.setOnClickListener(this);
		ib_big_eye.setOnClickListener(this);
		ib_whitening.setOnClickListener(this);
		ib_buffing.setOnClickListener(this);
		sb_beauty.setOnSeekBarChangeListener(this);
		preview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return Allcheck;
			}
		});

		// Returning true consumes the long press, so no click follows it. In still preview with
		// Allcheck set, a long press therefore takes no photo, while in the video states or with
		// Allcheck cleared it returns false and the release still acts as a normal click.
		ib_preview_capture.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {				
				if (currMode == APP_STATE_VIDEO_CAPTURE|| currMode == APP_STATE_VIDEO_PREVIEW) {
					return false;
				}else if (!Allcheck) {
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Central click dispatcher. Most branches return early while capture_ing or is_beauty is set;
	 * the `|` used in those checks evaluates both booleans but gives the same result as `||`.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// The centre delay button cycles the delay as the popup does, but it changes only its
			// own icon and shows no toast. It is ignored while Allcheck is false.
			case R.id.ib_preview_yanshi_center:
					if(Allcheck){
					if(delay_mode == DELAY_MODE_OFF){
							delay_mode = DELAY_MODE_3S;
							cameraProperties.setCaptureDelay(3000);
							ib_preview_yanshi_center.setImageResource(R.drawable.timer_3s);
							ib_preview_yanshi_center.setVisibility(View.VISIBLE);
						}else if(delay_mode == DELAY_MODE_3S){
							delay_mode = DELAY_MODE_10S;
							cameraProperties.setCaptureDelay(10000);
							ib_preview_yanshi_center.setImageResource(R.drawable.timer_10s);
							ib_preview_yanshi_center.setVisibility(View.VISIBLE);
						}else if(delay_mode == DELAY_MODE_10S){
							delay_mode = DELAY_MODE_OFF;
							cameraProperties.setCaptureDelay(0);
							ib_preview_yanshi_center.setImageResource(R.drawable.timer);
							ib_preview_yanshi_center.setVisibility(View.VISIBLE);
					}
				}
					break;
				// The settings button toggles the popup: a second press while it is showing
				// dismisses it.
				case R.id.ib_pv_setting:
					if(capture_ing | is_beauty){
						return;
					}
					if(setting_dialog != null && setting_dialog.isShowing()){
						setting_dialog.dismiss();
						return;
					}
					// A new popup is built on each open with itemsOnClick as its item handler.
					setting_dialog = new PvPopupDialog(PreviewActivity.this, itemsOnClick);
					int x=0;
					int y=0;
					// Centres the popup under the button: half the button width minus half the
					// content width. A 100 px button with 300 px content gives x = 50 - 150 =
					// -100, and y stays 0.
					x= ib_pv_setting.getWidth()/2 - setting_dialog.getContentView().getMeasuredWidth()/2;
					// The icons are set before showing, so the popup opens with the current flash,
					// delay, size and mirror values.
					initSettingUI();
					Log.d("setting", "x::"+x+"y::"+y);
					setting_dialog.showAsDropDown(ib_pv_setting, x, y);
					break;
				// The four beauty buttons only switch which degree the slider edits and refresh
				// the panel; nothing is sent until the slider is released.
				case R.id.ib_thin_face:
					beauty_mode = BEAUTY_MODE_THIN_FACE;
					initBeautySetting();
					break;
				case R.id.ib_big_eye:
					beauty_mode = BEAUTY_MODE_BIG_EYE;
					initBeautySetting();
					break;
				case R.id.ib_whitening:
					beauty_mode = BEAUTY_MODE_WHITENING;
					initBeautySetting();
					break;
				case R.id.ib_buffing:
					beauty_mode = BEAUTY_MODE_BUFFING;
					initBeautySetting();
					break;
				// Toggles the beauty panel. is_beauty follows its visibility and blocks the other
				// controls while the panel is open.
				case R.id.ib_beauty:
					if(capture_ing || !Allcheck){
						return;
					}
					if(rl_beauty.getVisibility() == View.VISIBLE){
						rl_beauty.setVisibility(View.INVISIBLE);
						is_beauty = false;
					}else{
						is_beauty = true;
						rl_beauty.setVisibility(View.VISIBLE);
						initBeautySetting();
					}
					break;
				// Still capture path: busy check, 2-second repeat filter, SD card present, free
				// image count, then an immediate capture or a countdown chosen by the camera's
				// current delay.
				case R.id.ib_preview_capture: // capture click
					if (capture_ing | is_beauty) {
						return;
					}
					// A click within 2000 ms of the last accepted one is dropped and lastClickTime
					// is left alone. Clicks at 0 and 1500 ms drop the second, and a third at 2100
					// ms is accepted.
					if(System.currentTimeMillis()-lastClickTime < 2000){
						WriteLogToDevice.writeLog("[Abnormal] -- Main: ", "repeat click: timeInterval < 1000");
						Allcheck = true;
						return;
					}else{
						lastClickTime = System.currentTimeMillis();
					}
					// Each refusal below sets Allcheck back to true, so the next click is not
					// blocked by the gate.
					if(!cameraProperties.isSDCardExist()){
						WriteLogToDevice.writeLog("[Abnormal] -- Main: ", "sd card is removed");
						Toast.makeText(this, getString(R.string.dialog_card_removed), Toast.LENGTH_SHORT).show();
						Allcheck = true;
						return ;
					}
					// forbidPhotoCapture is true when the camera reports fewer than one remaining
					// image.
					if (forbidPhotoCapture()) {
						WriteLogToDevice.writeLog("[Abnormal] -- Main: ", "sd card is full");
						Toast.makeText(this, getString(R.string.dialog_card_full), Toast.LENGTH_SHORT).show();
						Allcheck = true;
						return ;
					}
					
					// Only still preview reads the delay back from the camera; the video states go
					// straight to capture(), which starts or stops recording.
					if (!capture_ing && currMode == APP_STATE_STILL_PREVIEW) {
						int delayCode = cameraProperties.getCurrentCaptureDelay();
						Log.d("Capture Delay", "Get Delay code:"+delayCode);
						// Only the immediate case adds to the capture counter and shows the
						// spinner at once; the countdown cases show it in the timer's onFinish.
						switch(delayCode){
							case 0:
								Log.d("Capture Delay", "Get Delay time:0s");
								recordCaptureEvent();
								Log.d("agent","====点击拍照====");
								capture();
								pb_preview_captureloading.setVisibility(View.VISIBLE);
								break;
							// The camera delay is set to 0 before the local countdown starts, so
							// the camera shoots as soon as the countdown calls capture().
							// CAPTURE_COMPLETED later restores 3000 or 10000 from delay_mode.
							case 3000:
								Log.d("Capture Delay", "Get Delay time:3s");
								cameraProperties.setCaptureDelay(0);
								timer3s.start();
								break;
							case 10000:
								Log.d("Capture Delay", "Get Delay time:10s");
								cameraProperties.setCaptureDelay(0);
								timer10s.start();
								break;
							default:
								break;
						}
						// Set here for every delay case, so a second click during a countdown
						// returns at the busy check.
						capture_ing = true;
					}else{
						// Reached in the video states and in still capture; capture() has no
						// branch for still capture, so a click then does nothing.
						capture();
					}
					break;
				// Playback does its own Allcheck and capture-state checks inside playback().
				case R.id.ib_preview_playback:
					if(capture_ing | is_beauty){
						return;
					}
					playback();
					break;
				// Back goes through onBackPressed, which still refuses while a capture or
				// recording runs.
				case R.id.ib_preview_back:
					if(capture_ing | is_beauty){
						return;
					}
					if(Allcheck)
					onBackPressed();
					break;
		}
	}
	
	/**
	 * Adds one to a Long counter in shared preferences, starting from 0L when it is absent. The
	 * cast means the stored value must be a Long. Only immediate captures reach it; countdown
	 * captures don't.
	 */
	private void recordCaptureEvent(){
		Long capture_cnt = (Long) SharedPreferencesUtil.getData(context, "capture_cnt", 0L);
		capture_cnt ++;
		SharedPreferencesUtil.saveData(context, "capture_cnt", capture_cnt);
	}

	/**
	 * Switches to the photo screen. Allcheck is cleared first, so repeated taps are ignored while
	 * the preview and stream are shut down.
	 */
	private void playback() {
		if (!Allcheck)
			return;
		Allcheck = false;
		if (currMode == APP_STATE_STILL_CAPTURE) {
			Toast.makeText(this, getResources().getString(R.string.forbid_change_to_playback), Toast.LENGTH_SHORT).show();
			return;
		} else if (currMode == APP_STATE_VIDEO_CAPTURE) {
			Toast.makeText(this, getResources().getString(R.string.forbid_change_to_playback), Toast.LENGTH_SHORT).show();
			return;
		}


		// The SD card check comes first, so without a card the live view runs on. The preview and
		// stream are then stopped before leaving for playback.
		if(!cameraProperties.isSDCardExist()){
			WriteLogToDevice.writeLog("[Abnormal] -- Main: ", "sd card is removed");
			Toast.makeText(this, getString(R.string.playback_card_removed), Toast.LENGTH_SHORT).show();
			Allcheck = true;
			return ;
		}
		// If the preview doesn't stop, nothing more happens. If it stops but the stream won't stop
		// after three tries, the preview is restarted and the gate reopened.
		if (preview.stop()) {
			if (!stopMediaStream()) {
				preview.start();
				Allcheck = true;
				return ;
			}
			// The camera event listener is removed before leaving; onStart adds it back when this
			// screen returns.
			if(sdkEvent!=null){
			sdkEvent.delEventListener(CommunicatingCode.CUSTOMER_INT_VALUE_EVENT);
			Log.d("sdkevent", "del SDKEvent!!");
			}
			// The camera is told it is entering playback, then the photo screen opens at index 0.
			cameraProperties.setIntPropertyValue(CommunicatingCode.TELLATO_STATUS_PLAYBACK);
			Intent intent = new Intent(this, TellatoPhotoActivity.class);
			intent.putExtra("curIdx",0);
			startActivity(intent);
			// Both calls are only requests to the runtime; they don't ensure any memory is freed.
			System.gc();
			System.runFinalization();
			Allcheck = true;
		}
	}

	/**
	 * Static builder for a spinning loading dialog with the given message. The caller must show
	 * and dismiss it, and it can't be cancelled with the back key.
	 */
	public static Dialog createLoadingDialog(Context context,String msg) {   
		
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		
	    LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);

	    ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
	    
	    TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

	    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);

	    spaceshipImage.startAnimation(hyperspaceJumpAnimation);

	    tipTextView.setText(msg);

	    // The dialog uses the loading_dialog style, and its content is the inner dialog_view
	    // layout sized to fill the window.
	    Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
	    
	    loadingDialog.setCancelable(false);

	    loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.FILL_PARENT,
	            LinearLayout.LayoutParams.FILL_PARENT));

	    return loadingDialog;

	}
	
	/**
	 * Runs each time the screen becomes visible, including on return from playback. It restarts
	 * the stream for the current mode and reports the matching status to the camera, so the camera
	 * and app agree on the mode.
	 */
	@Override
	protected void onStart() {
		Log.i("my_tag", "PreviewActivity onStart");
		super.onStart();
		if (currMode == APP_STATE_STILL_PREVIEW) {
			changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
			cameraProperties.setIntPropertyValue(CommunicatingCode.TELLATO_STATUS_PREVIEW);
		}
		if (currMode == APP_STATE_VIDEO_PREVIEW) {
			changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
			cameraProperties.setIntPropertyValue(CommunicatingCode.TELLATO_STATUS_VIDEO);
		}
		
		// Added here because playback() and onBackPressed remove it; replies to the requests below
		// arrive through this listener into PreviewHandler.
		sdkEvent.addEventListener(CommunicatingCode.CUSTOMER_INT_VALUE_EVENT);
		boolean result;
		// Limited firmware gets the hall sensor request, and other firmware gets the settings
		// request.
		if(version_limit){
			result = cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_REQUEST_HALL_SENSOR);
			Log.d("PreviewActivity", "G-sensor get result::"+result);
		}else{
			result = cameraProperties.setIntPropertyValue(CommunicatingCode.GET_CAMERA_SETTINGS);
			Log.d("PreviewActivity", "Settings get result::"+result);
		}

		// The preview starts last, after the stream has been started in changeCameraMode.
		preview.start();
	}

	/**
	 * onPause and onResume only pair the analytics session calls with the lifecycle.
	 */
	@Override
	protected void onPause() {
		Log.i("my_tag", "PreviewActivity onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		Log.i("my_tag", "PreviewActivity onResume" + currMode);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Nothing is stopped here; the stream is shut down only by playback, the home key and back.
	 */
	@Override
	protected void onStop() {
		Log.i("my_tag", "PreviewActivity onStop");
		super.onStop();
	}

	/**
	 * Parses a settings record such as "seta,2,6,...", which rotates to 0 degrees facing the user.
	 * Codes outside the listed ones leave their setting unchanged.
	 */
	private void analysisStringData(String str) {
		String[] contents = str.split(",");
		// The record needs the seta tag, in any case, and at least 14 fields. Integer.valueOf
		// throws NumberFormatException on a non-numeric field, and that exception leaves the
		// handler unhandled.
		if (contents[0].equalsIgnoreCase("seta") && 
				contents.length >= 14) {
			// contents[1] -> 1 = 270 degrees, 2 = 0 degrees, 3 = 90 degrees, 4 = 180 degrees
			// contents[2] -> 5 = camera not to face, 6 = camera to face
			// contents[7] -> flash: 1 = on, 2 = off, 3 = auto, 4 = light
			// contents[8] -> 1 = MIRROR_MODE_OFF, 2 = MIRROR_MODE_ON
			// contents[9] -> 1 = 3m, 2 = 5m
			// contents[10] ~ [13] -> thin face, big eye, whitening, buffing
			
			//check camera direction to face
			switch (Integer.valueOf(contents[2])) {
				// The facing flag is read before the direction, so rotate gets the value from this
				// same record.
				case 5:
					isCameraToFace = false;
					break;
				case 6:
					isCameraToFace = true;
					break;
				default :
					break;
			}
			//check direction
			switch(Integer.valueOf(contents[1]))
			{
				case 1:
					preview.rotate(270,isCameraToFace);
					break;
				case 2:
					preview.rotate(0,isCameraToFace);
					break;
				case 3:
					preview.rotate(90,isCameraToFace);
					break;
				case 4:
					preview.rotate(180,isCameraToFace);
					break;
				default:
					break;
			}
			//check flash
			switch(Integer.valueOf(contents[7]))
			{
				case 1:
					flash_mode = FLASH_MODE_ON;
					break;
				case 2:
					flash_mode = FLASH_MODE_OFF;
					break;
				case 3:
					flash_mode = FLASH_MODE_AUTO;
					break;
				case 4:
					flash_mode = FLASH_MODE_LIGHT;
					break;
			}
			
			//check mirror
			switch(Integer.valueOf(contents[8]))
			{
				case 1:
					mirror_mode = MIRROR_MODE_OFF;
					break;
				case 2:
					mirror_mode = MIRROR_MODE_ON;
					break;
				default:
					break;
			}
			//check size
			switch(Integer.valueOf(contents[9]))
			{
				case 1:
					size_mode = SIZE_MODE_3M;
					break;
				case 2:
					size_mode = SIZE_MODE_5M;
					break;
				default:
					break;
			}
			
			//check beauty settings
			thin_face_degree = Integer.valueOf(contents[10]);
			big_eye_degree = Integer.valueOf(contents[11]);
			whitening_degree = Integer.valueOf(contents[12]);
			buffing_degree = Integer.valueOf(contents[13]);
			Log.d("PreviewActivity", "thin_face::"+thin_face_degree+" big_eye::"+big_eye_degree+" whitening::"+whitening_degree+" buffing::"+buffing_degree);
		}
	}

	/**
	 * 对Bitmap进行比例缩放
	 * @param bitmap 源Bitmap
	 * @param exWidth 需要缩放的宽度 
	 * @param exHeight 需要缩放的高度
	 * @return 缩放后的Bitmap
	 */
	private static Bitmap resizeBitmap(Bitmap bitmap, float exWidth, float exHeight){
		// The two factors are computed separately, so the aspect ratio can change. 1280x720 to
		// 320x180 gives 0.25 on both axes. The source bitmap is left untouched.
		float srcWidth = bitmap.getWidth();
		float srcHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = exWidth/srcWidth;
		float scaleHeight = exHeight/srcHeight;
		
		matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	/**
	 * Switches the stream to video preview and shows the timer. It returns false if the preview
	 * won't stop or the stream won't stop after three tries, and in the second case the preview
	 * stays stopped.
	 */
	private boolean switchToVideo() {
		boolean bRet = false;

		// Stopping the preview before the stream, and starting the new stream before the preview,
		// is the same order used in playback() and CAPTURE_COMPLETED.
		if (preview.stop()) {
			if(!stopMediaStream())
			{
				return bRet;
			}
			changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
			preview.start();
			tv_videotime.setVisibility(View.VISIBLE);
			ib_preview_capture.setImageResource(R.drawable.preview_capture);
			bRet = true;
		}
		return bRet;
	}
	/**
	 * Counterpart of switchToVideo for still preview; it hides the timer and has the same false
	 * cases.
	 */
	private boolean switchToPreview() {
		boolean bRet = false;

		if (preview.stop()) {
			if(!stopMediaStream())
			{
				return bRet;
			}
			changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
			tv_videotime.setVisibility(View.GONE);
			preview.start();
			ib_preview_capture.setImageResource(R.drawable.preview_capture);
			bRet = true;
		}
		return bRet;
	}

	/**
	 * On the home key the preview and stream are stopped, and the key still goes on to default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			preview.stop();
			stopMediaStream();
			Log.i("my_tag", "PreviewActivity keycode home");
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acts according to currMode: video preview starts recording, video capture stops it, and
	 * still preview starts a photo. Still capture and any other value do nothing.
	 */
	private void capture() {
		
		// The card and remaining recording time are checked before anything changes. A remaining
		// time of 0 counts as a full card.
		if (currMode == APP_STATE_VIDEO_PREVIEW) {
			
			if(!cameraProperties.isSDCardExist()){
				Toast.makeText(this, getString(R.string.dialog_card_removed), Toast.LENGTH_SHORT).show();
				Allcheck = true;
				WriteLogToDevice.writeLog("[Abnormal] -- Main: ", "sd card is removed");
				return ;
			}
			if(cameraProperties.getRecordingRemainTime() == 0){
				WriteLogToDevice.writeLog("[Abnormal] -- Main: ", "sd card is full");
				Toast.makeText(this, getString(R.string.dialog_card_full), Toast.LENGTH_SHORT).show();
				Allcheck = true;
				return ;
			}
			// The mode is set before starting the recording and reverted if startMovieRecord
			// fails, so a failure leaves video preview as it was.
			currMode = APP_STATE_VIDEO_CAPTURE;
			if (!cameraAction.startMovieRecord()) {
				WriteLogToDevice.writeLog("[Error] -- Main: ",
						"failed to start startVideoCapture");
				currMode = APP_STATE_VIDEO_PREVIEW;
				Allcheck = true;
			} else {

				// The thumbnail is taken at the start and sized to the playback button, but it is
				// shown only after the recording stops.
				tempBmp = preview.getFirstFrame(ib_preview_playback.getWidth(),
						ib_preview_playback.getHeight());
				// The time thread is started only after recording has begun; it ticks once a
				// second until the flag is set again.
				stopVideoTime = false;
				new Thread(new MyVideoTimeThread()).start();

				ib_preview_capture
						.setImageResource(R.drawable.preview_capture);
				Allcheck = true;
			}
		} else if (currMode == APP_STATE_VIDEO_CAPTURE) {
			// If stopping fails, the mode stays video capture, so the next click tries to stop
			// again.
			if (!cameraAction.stopVideoCapture()) {
				WriteLogToDevice.writeLog("[Error] -- Main: ",
						"failed to stopVideoCapture");
			} else {
				Allcheck = true;
				ib_preview_capture.setImageResource(R.drawable.preview_capture);
				currMode = APP_STATE_VIDEO_PREVIEW;
				stopVideoTime = true;
				if (tempBmp != null)
					ib_preview_playback.setImageBitmap(tempBmp);
			}
		} else if (currMode == APP_STATE_STILL_PREVIEW) {
			// umeng event
			MobclickAgent.onEvent(context, "tellato_capture");
			// The button stays disabled and currMode stays STILL_CAPTURE until CAPTURE_COMPLETED.
			// That state also refuses playback and back. A capture that can't start sends
			// CAPTURE_COMPLETED itself.
			ib_preview_capture.setEnabled(false);
			// Set before the stream is stopped, so onBackPressed and playback refuse to leave
			// during the capture.
			currMode = APP_STATE_STILL_CAPTURE;

			// Both failure paths post CAPTURE_COMPLETED, which restarts the stream and returns to
			// still preview.
			if (!preview.stop()) {
				Toast.makeText(this, "capture failed", Toast.LENGTH_SHORT).show();
				Allcheck = true;
				previewHandler.obtainMessage(CAPTURE_COMPLETED).sendToTarget();
			} else {
				// This is a single attempt on the stream, not the three-try stopMediaStream of
				// this class.
				if (!previewStream.stopMediaStream()) {
					WriteLogToDevice.writeLog("[Error] -- CameraCaptureThread: ", "failed to stopMediaStream");
					previewHandler.obtainMessage(CAPTURE_COMPLETED).sendToTarget();
				} else {
					// The thumbnail is grabbed after the preview stops and before the capture
					// runs.
					tempBmp = preview.getFirstFrame(ib_preview_playback.getWidth(),
							ib_preview_playback.getHeight());
					Log.d("Casey", "submit(new CameraCaptureThread(Main.this, mainHandler), null);");
					// The capture runs on the executor thread, and completion is expected back
					// through previewHandler.
					executor.submit(new CameraCaptureThread(this,previewHandler), null);

				}
			}

		}
	}
	
	/**
	 * Flips the bitmap left to right about its centre. A null input is returned as is.
	 */
	public  static Bitmap mirrorBitmap(Bitmap bitmap) {
		if(bitmap != null){
			Matrix matrix = new Matrix();
			matrix.postScale(-1F, 1F, (bitmap.getWidth() / 2F), bitmap.getHeight() / 2F);
			Bitmap bmp = null;
			// If createBitmap runs out of memory, the error is caught and the result is null.
			try {
				bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if(bitmap != null){
				bitmap.recycle();
				System.gc();
				System.runFinalization();
			}
			// The input is recycled in every non-null case, so callers must use only the returned
			// bitmap.
			bitmap = bmp;
		}
		
		return bitmap;
	}
	
	/**
	 * Only single taps lead to focus commands; scrolls are consumed and ignored.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Turns a tap inside the visible frame into a focus-cell index. Taps while busy, within 2
		 * s of the last accepted click, or outside the frame do nothing.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int pvw;
			int pvh;
			float scale;
			System.out.println("-------preview.getY()-"+preview.getY()+"e.getY():"+e.getY()+"e.getRawy():"+e.getRawY());
	
			// Returning true still consumes the tap even when it is ignored.
			if(capture_ing | is_beauty){
				return true;
			}
			// The frame's size and position come from the preview's scale and degree fields, so
			// they must be current when the tap arrives.
			pvw = preview.getWidth();
			pvh = preview.getHeight();
			scale = preview.scale;
			Log.d("focus", "onTouchSrc("+e.getX()+","+e.getY()+")");
			// This 2-second window shares lastClickTime with the capture button. A focus tap right
			// after a capture click is dropped, and the reverse also holds.
			if(System.currentTimeMillis()-lastClickTime < 2000){
				WriteLogToDevice.writeLog("[Abnormal] -- Main: ", "repeat click: timeInterval < 1000");
				return true;
			}else{
				lastClickTime = System.currentTimeMillis();
			}
			float wAve = 0;
			float hAve = 0;
			float left = 0;
			float top = 0;
			// A degree other than 0, 90, 180 or 270 matches no case, and the tap is ignored.
			switch(preview.degree)
			{
			case 0:
				// The 640x360 frame, scaled by the preview's scale, is centred in the view. For
				// example, with pvw 1080, pvh 1920 and scale 1.5: wAve 960, hAve 540, left 60, top
				// 690. Taps outside the frame are ignored.
				top = (pvh-360*scale)/2;
				left = (pvw-640*scale)/2;
				wAve = 640*scale;
				hAve = 360*scale;
				System.out.println("------------wAve:"+wAve+";hAve:"+hAve);
				if(e.getY() > top && e.getY() < 360*scale+top && e.getX() > left &&  e.getX() < 640*scale+left){
					Log.d("focus", "onTouch("+e.getX()+","+e.getY()+")");
					Log.d("focus", "degree::0");
					// The last argument selects the cell order for this rotation: 0, 1, 2 and 3
					// for 0, 90, 180 and 270 degrees.
					updateRectList(left, top,wAve,hAve,0);
					// RectF.contains excludes the right and bottom edges, so cells that share an
					// edge never both match, and at most one command is sent.
					for(int i=0;i<rList.size();i++){
						if(rList.get(i).contains(e.getX(), e.getY())){
							Log.d("focus", "touch area::"+i);
							sendFocusCmd(i);
							// The focus ring is laid out centred on the tap, then its animation is
							// restarted.
							iv_af.layout((int)(e.getX()-iv_af.getWidth()/2), (int)(e.getY()-iv_af.getHeight()/2), (int)(e.getX()+iv_af.getWidth()/2), (int)(e.getY()+iv_af.getHeight()/2));
							iv_af.setAnimation(afAnim);
							iv_af.startAnimation(afAnim);
						}
					}
				}
				break;
			case 90:
				 // At 90 and 270 degrees the frame is portrait, so width and height swap:
				 // 360*scale wide and 640*scale tall.
				 top = (pvh-640*scale)/2;
				 left = (pvw-360*scale)/2;
				 wAve = 360*scale;
				 hAve = 640*scale;
				 if(e.getX() > left && e.getX() < 360*scale+left && e.getY() > top && e.getY() < 640*scale+top){
					 Log.d("focus", "degree::90");
					 Log.d("focus", "onTouch("+e.getX()+","+e.getY()+")");
					 updateRectList(left, top,wAve,hAve,1);
					 for(int i=0;i<rList.size();i++){
							if(rList.get(i).contains(e.getX(), e.getY())){
								Log.d("focus", "touch area::"+i);
								sendFocusCmd(i);
								iv_af.layout((int)(e.getX()-iv_af.getWidth()/2), (int)(e.getY()-iv_af.getHeight()/2), (int)(e.getX()+iv_af.getWidth()/2), (int)(e.getY()+iv_af.getHeight()/2));
								iv_af.setAnimation(afAnim);
								iv_af.startAnimation(afAnim);
							}
						}
				 }
				break;
			case 180:
				// Same geometry as 0 degrees; only the cell order passed to updateRectList
				// differs.
				top = (pvh-360*scale)/2;
				left = (pvw-640*scale)/2;
				wAve = 640*scale;
				hAve = 360*scale;
				if(e.getY() > top && e.getY() < 360*scale+top && e.getX() > left &&  e.getX() < 640*scale+left){
					Log.d("focus", "degree::180");
					Log.d("focus", "onTouch("+e.getX()+","+e.getY()+")");
					updateRectList(left, top,wAve,hAve,2);
					for(int i=0;i<rList.size();i++){
						if(rList.get(i).contains(e.getX(), e.getY())){
							Log.d("focus", "touch area::"+i);
							sendFocusCmd(i);
							iv_af.layout((int)(e.getX()-iv_af.getWidth()/2), (int)(e.getY()-iv_af.getHeight()/2), (int)(e.getX()+iv_af.getWidth()/2), (int)(e.getY()+iv_af.getHeight()/2));
							iv_af.setAnimation(afAnim);
							iv_af.startAnimation(afAnim);
						}
					}
				}
				break;
			case 270:
				 // Same geometry as 90 degrees, with the cell order for 270.
				 top = (pvh-640*scale)/2;
				 left = (pvw-360*scale)/2;
				 wAve = 360*scale;
				 hAve = 640*scale;
				 if(e.getX() > left && e.getX() < 360*scale+left && e.getY() > top && e.getY() < 640*scale+top){
					 Log.d("focus", "degree::270");
					 Log.d("focus", "onTouch("+e.getX()+","+e.getY()+")");
					 updateRectList(left, top,wAve,hAve,3);
					 for(int i=0;i<rList.size();i++){
							if(rList.get(i).contains(e.getX(), e.getY())){
								Log.d("focus", "touch area::"+i);
								sendFocusCmd(i);
								iv_af.layout((int)(e.getX()-iv_af.getWidth()/2), (int)(e.getY()-iv_af.getHeight()/2), (int)(e.getX()+iv_af.getWidth()/2), (int)(e.getY()+iv_af.getHeight()/2));
								iv_af.setAnimation(afAnim);
								iv_af.startAnimation(afAnim);
							}
						}
				 }
				break;
			}
			return true;
		}

		/**
		 * Returning true consumes scrolls so they don't reach the preview.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return true;
		}


	}

	/**
	 * Posts VIDEO_TIME to the handler about once a second while stopVideoTime is false.
	 */
	public class MyVideoTimeThread implements Runnable {

		@Override
		public void run() {
			// The flag is checked only between sleeps, so one more message can arrive after it is
			// set; the handler then resets the time to 0.
			while (!stopVideoTime) {
				try {
					// Any exception, including an interrupt during the sleep, is swallowed and the
					// loop goes on.
					Thread.sleep(1000);
					Log.d("TimeThread", "run!!!");
					previewHandler.sendEmptyMessage(VIDEO_TIME);
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Returns true when the camera reports fewer than one remaining image, so 0 and any negative
	 * count both block capture. Each call also writes a log line.
	 */
	public boolean forbidPhotoCapture() {
		if (cameraProperties.getRemainImageNum() < 1) {
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "forbidPhotoCapture return true");
			return true;
		}
		
		else {
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "forbidPhotoCapture return false");
			return false;
		}
	}

	
	/**
	 * Tries up to three times to start the stream in the given mode and returns the last result. A
	 * success on the first try ends the loop.
	 */
	private boolean changeCameraMode(ICatchPreviewMode previewMode) {
		
		boolean ret = false;
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "changeCameraMode previewMode =" + previewMode);
		// Each call uses a freshly built MJPG stream parameter object with its default values.
		ICatchMJPGStreamParam mMJPGStreamParam = new ICatchMJPGStreamParam();
		int i = 0;
		while (i < 3 && !ret) {
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "begin start media stream");
			ret = previewStream.startMediaStream(mMJPGStreamParam, previewMode);
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  start media stream ret = " + ret);
			i++;
		}
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  changeCameraMode ret = " + ret);
		return ret;
	}

	/**
	 * Same three-try pattern for stopping the stream. With i counting attempts, three failures
	 * return false.
	 */
	private boolean stopMediaStream()
	{
		boolean ret = false;
		int i = 0;
		while(i < 3 && !ret)
		{
			 WriteLogToDevice.writeLog("[Normal] -- Main: ", "begin stop media stream");
			ret = previewStream.stopMediaStream();
			 WriteLogToDevice.writeLog("[Normal] -- Main: ", "end stop media stream =" + ret);
			i++;
		}
		 WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  stopMediaStream ret = " + ret);
		return ret;
	}

	// splits the preview area into a 6x4 grid of focus areas, ordered by rotation
	private void updateRectList(float x1,float y1,float w,float h,int model){
		// The list is cleared first, so indices always refer to the cells of the current tap.
		rList.clear();
		switch(model)
		{
		// 6 columns by 4 rows, filled bottom row first and right to left, so index 0 is the
		// bottom-right cell. With w 960, h 540, x1 60 and y1 690, cells are 160 by 135, and index
		// 0 spans 860 to 1020 by 1095 to 1230.
		case 0:
			float pw0 = w/6;
			float ph0 = h/4;
			for(int h0=3;h0>=0;h0--){
				for(int w0=5;w0>=0;w0--){
					RectF temp = new RectF(w0*pw0+x1,h0*ph0+y1,(w0+1)*pw0+x1,(h0+1)*ph0+y1);
					Log.d("focus", "left::"+temp.left+"  top::"+temp.top+"  right::"+temp.right+" bottom::"+temp.bottom);
					rList.add(temp);
				}
			}
			break;
		// Portrait frame: 4 columns by 6 rows. The outer loop runs the columns right to left and
		// the inner loop runs the rows top to bottom, so index 0 is the top cell of the rightmost
		// column.
		case 1:
			float pw1 = w/4;
			float ph1 = h/6;
			for(int h1=3;h1>=0;h1--){
				for(int w1=0;w1<6;w1++){
					RectF temp = new RectF(h1*pw1+x1,w1*ph1+y1,(h1+1)*pw1+x1,(w1+1)*ph1+y1);
					Log.d("focus", "left::"+temp.left+"  top::"+temp.top+"  right::"+temp.right+" bottom::"+temp.bottom);
					rList.add(temp);
				}
			}
			break;
		// Landscape, top row first and left to right, so index 0 is the top-left cell, the reverse
		// of model 0.
		case 2:
			float pw2 = w/6;
			float ph2 = h/4;
			for(int h2=0;h2<4;h2++){
				for(int w2=0;w2<6;w2++){
					RectF temp = new RectF(w2*pw2+x1,h2*ph2+y1,(w2+1)*pw2+x1,(h2+1)*ph2+y1);
					Log.d("focus", "left::"+temp.left+"  top::"+temp.top+"  right::"+temp.right+" bottom::"+temp.bottom);
					rList.add(temp);
				}
			}
			break;
		// Portrait, columns left to right and rows bottom to top, so index 0 is the bottom cell of
		// the leftmost column, the reverse of model 1.
		case 3:
			float pw3 = w/4;
			float ph3 = h/6;
			for(int h3=0;h3<4;h3++){
				for(int w3=5;w3>=0;w3--){
					RectF temp = new RectF(h3*pw3+x1,w3*ph3+y1,(h3+1)*pw3+x1,(w3+1)*ph3+y1);
					Log.d("focus", "left::"+temp.left+"  top::"+temp.top+"  right::"+temp.right+" bottom::"+temp.bottom);
					rList.add(temp);
				}
			}
			break;
		}
	}

	/**
	 * Resets the playback thumbnail on the most recently created instance; it throws if called
	 * before any instance has run initViews.
	 */
	public static void clearThumbnail()
	{
		ib_preview_playback.setImageResource(R.drawable.preview_playback);
	}
	
	// sends the camera command for the touched focus area
	private void sendFocusCmd(int index){
		// Cell indices 0 to 23 are shifted into 6 to 29. Facing the user, 6 is added.
		if(isCameraToFace){
			index = index+6;
			Log.d("focus","to face::"+index);
		}else{
			// Not facing, at 0 or 180 degrees the order is reversed: 35 - index - 6 = 29 - index,
			// so index 0 becomes 29 and 23 becomes 6. At 90 or 270 degrees, 6 is added.
			if(preview.degree == 0||preview.degree == 180){
				index = 35-index-6;
			}else{
				index = index+6;
			}
			Log.d("focus","not to face::"+index);
		}
		// Each value from 6 to 29 sends its own fixed camera property value; both branches above
		// keep the index in that range.
		switch(index){
		case 6:
			cameraProperties.setIntPropertyValue(9380015);
			break;
		case 7:
		cameraProperties.setIntPropertyValue(9380270);
			break;
		case 8:
		cameraProperties.setIntPropertyValue(9380525);
			break;
		case 9:
		cameraProperties.setIntPropertyValue(9380780);
			break;
		case 10:
		cameraProperties.setIntPropertyValue(9381035);
			break;
		case 11:
		cameraProperties.setIntPropertyValue(9381290);
			break;
		case 12:
		cameraProperties.setIntPropertyValue(9388239);
			break;
		case 13:
		cameraProperties.setIntPropertyValue(9388494);
			break;
		case 14:
		cameraProperties.setIntPropertyValue(9388749);
			break;
		case 15:
		cameraProperties.setIntPropertyValue(9389004);
			break;
		case 16:
		cameraProperties.setIntPropertyValue(9389259);
			break;
		case 17:
		cameraProperties.setIntPropertyValue(9389514);
			break;
		case 18:
		cameraProperties.setIntPropertyValue(9396415);
			break;
		case 19:
		cameraProperties.setIntPropertyValue(9396670);
			break;
		case 20:
		cameraProperties.setIntPropertyValue(9396925);
			break;
		case 21:
		cameraProperties.setIntPropertyValue(9397180);
			break;
		case 22:
		cameraProperties.setIntPropertyValue(9397435);
			break;
		case 23:
		cameraProperties.setIntPropertyValue(9397690);
			break;
		case 24:
		cameraProperties.setIntPropertyValue(9404559);
			break;
		case 25:
		cameraProperties.setIntPropertyValue(9404814);
			break;
		case 26:
		cameraProperties.setIntPropertyValue(9405069);
			break;
		case 27:
		cameraProperties.setIntPropertyValue(9405324);
			break;
		case 28:
		cameraProperties.setIntPropertyValue(9405579);
			break;
		case 29:
		cameraProperties.setIntPropertyValue(9405834);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the click sound loaded in initSound, the capture executor, the countdowns and
		// the video time thread.
		soundPool.release();
		executor.shutdown();
		timer3s.cancel();
		timer10s.cancel();
		// The time thread ends after its current sleep; the stream itself is not stopped here.
		stopVideoTime = true;
		super.onDestroy();
	}

	/**
	 * Refuses to leave while a still capture or a recording runs. Otherwise it removes the event
	 * listener, finishes, then stops the preview and the stream.
	 */
	@Override
	public void onBackPressed() {
		if (currMode == APP_STATE_STILL_CAPTURE) {
			Toast.makeText(this, getResources().getString(R.string.forbid_change), Toast.LENGTH_SHORT).show();
			return;
		} else if (currMode == APP_STATE_VIDEO_CAPTURE) {
			Toast.makeText(this, getResources().getString(R.string.forbid_change), Toast.LENGTH_SHORT).show();
			return;
		}
		Allcheck = true;
		if(sdkEvent!=null){
			sdkEvent.delEventListener(CommunicatingCode.CUSTOMER_INT_VALUE_EVENT);
		}
		// finish() doesn't end this method, so the preview and stream stops below still run.
		finish();
		preview.stop();
		stopMediaStream();
	}

	/**
	 * setting_dialog must already exist; onClick calls this right after creating it.
	 */
	private void initSettingUI(){
		setting_dialog.changeDelayIcon(delay_mode);
		setting_dialog.changeFlashIcon(flash_mode);
		setting_dialog.changeMirrorIcon(mirror_mode);
		setting_dialog.changeSizeIcon(size_mode);
	}
	
	/**
	 * Runs on every change, including setProgress from initBeautySetting, so the label follows
	 * both dragging and mode switches; fromUser is ignored.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		Log.d("PreviewActivity", "正在拖动,当前值:"+sb_beauty.getProgress()+"\n");
		setSeekbarTextPosition();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d("PreviewActivity", "开始拖动,当前值:"+sb_beauty.getProgress()+"\n");
	}

	/**
	 * The value goes to the camera only when the slider is released, not while it is dragged, and
	 * it updates the degree field for the current beauty mode.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d("PreviewActivity", "停止拖动,当前值:"+sb_beauty.getProgress()+"\n");
		switch(beauty_mode){
		case BEAUTY_MODE_THIN_FACE:
			thin_face_degree = sb_beauty.getProgress();
			// The degree is ORed into the command code, for example progress 5 sends 5 |
			// SET_THIN_FACE_DEGREE. Any degree bits that fall on the code's own set bits are lost.
			cameraProperties.setIntPropertyValue(thin_face_degree | CommunicatingCode.SET_THIN_FACE_DEGREE);
			Log.d("PreviewActivity", "send value::"+(thin_face_degree | CommunicatingCode.SET_THIN_FACE_DEGREE));
			break;
		case BEAUTY_MODE_BIG_EYE:
			big_eye_degree = sb_beauty.getProgress();
			cameraProperties.setIntPropertyValue(big_eye_degree | CommunicatingCode.SET_BIG_EYE_DEGREE);
			Log.d("PreviewActivity", "send value::"+(big_eye_degree | CommunicatingCode.SET_BIG_EYE_DEGREE));
			break;
		case BEAUTY_MODE_WHITENING:
			whitening_degree = sb_beauty.getProgress();
			cameraProperties.setIntPropertyValue(whitening_degree | CommunicatingCode.SET_WHITENING_DEGREE);
			Log.d("PreviewActivity", "send value::"+(whitening_degree | CommunicatingCode.SET_WHITENING_DEGREE));
			break;
		case BEAUTY_MODE_BUFFING:
			buffing_degree = sb_beauty.getProgress();
			cameraProperties.setIntPropertyValue(buffing_degree | CommunicatingCode.SET_BUFFING_DEGREE);
			Log.d("PreviewActivity", "send value::"+(buffing_degree | CommunicatingCode.SET_BUFFING_DEGREE));
			break;
		}
		setSeekbarTextPosition();
	}
	
	/**
	 * Places the degree label over the slider thumb and sets its text to the current progress.
	 */
	private void setSeekbarTextPosition(){
		int position = sb_beauty.getProgress();
		Log.d("beauty", "position"+position);
		float x = sb_beauty.getWidth();
		Log.d("beauty", "x::"+x);
		// With bar x 100, width 600, height 40, progress 6 and label width 30: 100 + 6*600/12 + 20
		// - 15 = 405.
		x = sb_beauty.getX()+(position*x/12)+sb_beauty.getHeight()/2-tv_degree.getWidth()/2;
		// The label sits one bar height above the bar's top.
		float y =sb_beauty.getY()-sb_beauty.getHeight();
		tv_degree.setText(String.valueOf(sb_beauty.getProgress()));
		Log.d("beauty", "x::"+x+"y::"+y);
		tv_degree.setX(x);
		tv_degree.setY(y);
		tv_degree.invalidate();
	}
	
	/**
	 * Highlights the selected beauty button, greys the other three, loads that mode's stored
	 * degree into the slider, sets the title and moves the label.
	 */
	private void initBeautySetting(){
		switch(beauty_mode){
		case BEAUTY_MODE_THIN_FACE:
			ib_thin_face.setImageResource(R.drawable.thin_face);
			ib_big_eye.setImageResource(R.drawable.big_eye_gray);
			ib_whitening.setImageResource(R.drawable.whitening_gray);
			ib_buffing.setImageResource(R.drawable.buffing_gray);
			sb_beauty.setProgress(thin_face_degree);
			tv_beauty_title.setText(getResources().getString(R.string.Slim_face));
			setSeekbarTextPosition();
			break;
		case BEAUTY_MODE_BIG_EYE:
			ib_thin_face.setImageResource(R.drawable.thin_face_gray);
			ib_big_eye.setImageResource(R.drawable.big_eye);
			ib_whitening.setImageResource(R.drawable.whitening_gray);
			ib_buffing.setImageResource(R.drawable.buffing_gray);
			sb_beauty.setProgress(big_eye_degree);
			tv_beauty_title.setText(getResources().getString(R.string.Enlarge));
			setSeekbarTextPosition();
			break;
		case BEAUTY_MODE_WHITENING:
			ib_thin_face.setImageResource(R.drawable.thin_face_gray);
			ib_big_eye.setImageResource(R.drawable.big_eye_gray);
			ib_whitening.setImageResource(R.drawable.whitening);
			ib_buffing.setImageResource(R.drawable.buffing_gray);
			sb_beauty.setProgress(whitening_degree);
			tv_beauty_title.setText(getResources().getString(R.string.whitening));
			setSeekbarTextPosition();
			break;
		case BEAUTY_MODE_BUFFING:
			ib_thin_face.setImageResource(R.drawable.thin_face_gray);
			ib_big_eye.setImageResource(R.drawable.big_eye_gray);
			ib_whitening.setImageResource(R.drawable.whitening_gray);
			ib_buffing.setImageResource(R.drawable.buffing);
			sb_beauty.setProgress(buffing_degree);
			tv_beauty_title.setText(getResources().getString(R.string.buffing));
			setSeekbarTextPosition();
			break;
		}
		
	}


	/**
	 * Created on the main thread in initState, so every message below runs on the UI thread; it
	 * receives camera events from SDKEvent, ticks from MyVideoTimeThread and completions from
	 * capture().
	 */
	@SuppressLint("HandlerLeak")
	private class PreviewHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// Undoes the capture state: reopens the gates, hides the spinner, re-enables the
				// button, shows the thumbnail, restarts the still stream and preview, and returns
				// currMode to still preview.
				case CAPTURE_COMPLETED:
					// Asks the camera to report its orientation again after the capture.
					cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_REQUEST_G_SENSOR);
					Allcheck = true;
					capture_ing = false;
					pb_preview_captureloading.setVisibility(View.GONE);
					ib_preview_capture.setEnabled(true);
					cameraProperties.getRemainImageNum();
					if (tempBmp != null) {
						ib_preview_playback.setImageBitmap(tempBmp);
					}
					// The stream is restarted before preview.start, the same order as onStart.
					changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
					preview.start();
					currMode = APP_STATE_STILL_PREVIEW;
					Log.d("Casey", "end CAPTURE_COMPLETED");
					WriteLogToDevice.writeLog("[Normal] -- Main: ", "end receive CAPTURE_COMPLETED");
					// Puts back the camera delay that the capture click set to 0 before a
					// countdown; with the delay off, the camera's 0 is already right.
					switch(delay_mode){
						case DELAY_MODE_3S:
							cameraProperties.setCaptureDelay(3000);
							break;
						case DELAY_MODE_10S:
							cameraProperties.setCaptureDelay(10000);
							break;
					}
					break;
				// During a recording each tick adds a second, so 65 ticks show 65000 ms formatted
				// by DataUtil; in any other mode the display resets to zero.
				case VIDEO_TIME:
					Log.d("VIDEO_TIME", "run!!!");
					if (currMode == APP_STATE_VIDEO_CAPTURE) {
						videoTime++;
						LogUtils.d("-------------videoTime---"+videoTime);
						tv_videotime
								.setText(DataUtil.millisToDate(videoTime*1000));
					}else{
						videoTime = 0;
						LogUtils.d("-------------videoTime---"+videoTime);
						tv_videotime
								.setText(DataUtil.millisToDate(videoTime*1000));
					}
					break;
					
				// custom int event from the camera
				case CommunicatingCode.RECEIVE_CUSTOMER_INT_EVENT:
					// The int event carries no value itself; the code is read from the camera
					// properties.
					int value = cameraProperties.getIntPropertyValue();
					Log.d("Morgan","receive customer int event,code="+Integer.toHexString(value));
					switch(value)
					{
						
						// The four orientation codes rotate the preview to 270, 0, 90 and 180
						// degrees in that order, the same mapping as field 1 of the settings
						// record, using the current facing flag.
						case CommunicatingCode.RECEIVE_GSENSOR_VERTICAL:
						{
							Log.d("Camera direction ", "to face"+isCameraToFace);
							preview.rotate(270,isCameraToFace);
							break;
						}
						case CommunicatingCode.RECEIVE_GSENSOR_VERTICAL_ROTATE_90:
						{
							Log.d("Camera direction ", "to face"+isCameraToFace);
							preview.rotate(0,isCameraToFace);
							break;
						}
						
						case CommunicatingCode.RECEIVE_GSENSOR_VERTICAL_ROTATE_180:
						{
							Log.d("Camera direction ", "to face"+isCameraToFace);
							preview.rotate(90,isCameraToFace);
							break;
						}
						case CommunicatingCode.RECEIVE_GSENSOR_VERTICAL_ROTATE_270:
						{
							Log.d("Camera direction ", "to face"+isCameraToFace);
							preview.rotate(180,isCameraToFace);
							break;
						}

						// After the facing flag changes, the orientation is requested again so the
						// next rotation event applies the new flag.
						case CommunicatingCode.RECEIVE_CAMERA_TO_FACE:
						{
							LogUtils.d("camera to face");
							isCameraToFace = true;
							cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_REQUEST_G_SENSOR);
							Log.d("ReceiveInt", "to face");
							break;
						}

						case CommunicatingCode.RECEIVE_CAMERA_NOT_TO_FACE:
						{
							Log.i("my_tag", "camera  not to face");
							isCameraToFace = false;
							cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_REQUEST_G_SENSOR);
							break;
						}

						
						default:
							break;
					}
					break;

				// custom string event from the camera
				case CommunicatingCode.RECEIVE_CUSTOMER_STRING_EVENT:
					// The string is also read from the camera properties; only strings that
					// StringUtil accepts are parsed.
					String str = cameraProperties.getStringPropertyValue();
					Log.d("PreviewActivity", "string event, string = "+str);
					if(StringUtil.isStringValid(str))
					{
						analysisStringData(str);
					}
					break;
			}
			// The base call runs after the switch for every message, handled or not.
			super.handleMessage(msg);
		}
	}
}
