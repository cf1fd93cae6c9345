/*
 * Settings screen for a connected device, built as one layout where the static currentPage picks
 * which of four panels shows. When a connection exists at creation, it registers mHandler for
 * device events and sends two queries. The capture-sound reply asks for button sound, that reply
 * asks for the current language, and the hardware-id string reply asks for the serial number. Int
 * replies reach handleIntEvent, which updates fields, toggles and highlights, and string replies
 * reach receiveStringData, which stores firmware data in shared preferences. User taps go through
 * onClick and the two toggle listeners, which send commands through cameraProperties.
 */
package com.tellato.tellato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tellato.tellato.R;
import com.tellato.tellato.common.CommunicatingCode;
import com.tellato.tellato.common.ExitApp;
import com.tellato.tellato.common.GlobalApp;
import com.tellato.tellato.controller.SDKEvent;
import com.tellato.tellato.controller.sdkApi.CameraProperties;
import com.tellato.tellato.controller.sdkApi.FileOperation;
import com.tellato.tellato.controller.sdkApi.SDKSession;
import com.tellato.tellato.utils.LogUtils;
import com.tellato.tellato.utils.SharedPreferencesUtil;
import com.tellato.tellato.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings screen showing one of four pages (home, language, light frequency, about) in one
 * layout, with currentPage deciding which. Settings go to the device through CameraProperties,
 * and device events come back through mHandler.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
	
	
	/**
	 * These values are indexes into languageRbIds and languageTvIds: changeLanguageUI checks the
	 * radio button whose index equals defaultLanguage, so their order must match the arrays.
	 */
	private static final int LANGUAGE_COMPLEX = 0;
	private static final int LANGUAGE_SIMPLE = 1;
	private static final int LANGUAGE_ENGLISH = 2;
	
	/**
	 * Indexes into lightFrequencyIds and lightFrequencyTvIds, and also the value passed to
	 * setLightFrequency and compared with getCurrentLightFrequency's result.
	 */
	private static final int LIGHT_FREQUENCY_50HZ = 0;
	private static final int LIGHT_FREQUENCY_60HZ = 1;
	
	private static final int MSG_ON_CH_ERROR=10;
	
	/**
	 * Page ids read by showCurrentPage and onBackClicked; any other value makes showCurrentPage
	 * change nothing.
	 */
	private static final int SETTING_HOME = 1;
	private static final int SETTING_LANGUAGE = 2;
	private static final int SETTING_LIGHT_FREQUENCY = 3;
	private static final int SETTING_ABOUT_APP = 4;
	
	private LinearLayout llSettingHome;
	private LinearLayout llSetLanguage;
	private LinearLayout llSetLightFrequency;
	private LinearLayout llSetWifi;
	private LinearLayout llUpdateFw;
	private LinearLayout llSetAbout;
	private LinearLayout llSetLanguageDetail;
	private LinearLayout llSetLightFrequencyDetail;
	private LinearLayout llSetAboutAppDetail;

	private RelativeLayout rlLanguageComplex;
	private RelativeLayout rlLanguageSimple;
	private RelativeLayout rlLanguageEnglish;
	private RelativeLayout rlLightFrequency50Hz;
	private RelativeLayout rlLightFrequency60Hz;
	
	private RadioButton rbLanguageComplex;
	private RadioButton rbLanguageSimple;
	private RadioButton rbLanguageEnglish;
	private RadioButton rbLightFrequency50Hz;
	private RadioButton rbLightFrequency60Hz;
	
	private TextView tvSettingTop;
	private TextView tvLightFrequency;
	private ImageView iv_update;
	private TextView app_version;
	private TextView app_version_d;
	private TextView tellato_version;
	private TextView tellato_hardid;
	
	private ToggleButton btnCaptureSound;
	private ToggleButton btnButtonSound;
	private Context context;
	
	/**
	 * The current selection, not a fixed default: initData overwrites it from the device and the
	 * frequency rows overwrite it on tap. It stays 0, the 50Hz index, when there was no connection
	 * at creation.
	 */
	private int defaultLightFrequency = 0;
	/**
	 * Starts at LANGUAGE_SIMPLE until a language reply or a tap replaces it.
	 */
	private int defaultLanguage = 1;
	/**
	 * Mirrored into GlobalApp.isCaptureSoundOn whenever it changes, and applied to the toggle by
	 * the home page of showCurrentPage.
	 */
	private boolean isCaptureSoundOn = true;  //default is on
	private boolean isButtonSoundOn = true;
	/**
	 * The four arrays are parallel to the LANGUAGE_ and LIGHT_FREQUENCY_ codes: position i holds
	 * the radio button and its label for code i.
	 */
	private int[] languageRbIds = {R.id.rb_language_complex,R.id.rb_language_simple,R.id.rb_language_english};
	private int[] languageTvIds = {R.id.tv_language_complex,R.id.tv_language_simple,R.id.tv_language_english};
	private int[] lightFrequencyIds = {R.id.rb_light_frequency_50Hz,R.id.rb_light_frequency_60Hz};
	private int[] lightFrequencyTvIds = {R.id.tv_light_frequency_50,R.id.tv_light_frequency_60};
	
	private ImageButton ibSettingsBack;
	/**
	 * Static, so every instance of this activity shares it, and initViews shows whatever page it
	 * holds when a new instance starts.
	 */
	private static int currentPage = SETTING_HOME;

	/**
	 * Stays null until a connection is seen, either in onCreate or later in onClick or a toggle
	 * listener.
	 */
	CameraProperties cameraProperties = null;
	FileOperation fileOperation = null;
	SDKEvent event = null;
	/**
	 * True only between a device reply that flips a toggle and that toggle's listener running; see
	 * handleIntEvent.
	 */
	private boolean captureSoundInit=false;
	private boolean buttonSoundInit=false;
	

	
	/**
	 * Handles a comma-separated reply whose first field is a tag matched case-insensitively. For
	 * example, "hdvs,X" stores X as fw_type, shows it in tellato_hardid, then asks for the serial;
	 * "srnb,Y" stores Y as fw_sn. Other tags are ignored.
	 */
	private void receiveStringData(String data) {
		String[] pStrings = data.split(",");
		if(pStrings[0].equalsIgnoreCase("srnb")){
			if(pStrings.length>1) 
				SharedPreferencesUtil.saveData(context,"fw_sn",pStrings[1]);
		}else if(pStrings[0].equalsIgnoreCase("hdvs")){
			if(pStrings.length>1) {
				SharedPreferencesUtil.saveData(context,"fw_type",pStrings[1]);
				// Reads back the value just saved and puts it in the $1$ placeholder of the
				// hardware-id string; the view may have been INVISIBLE from initViews.
				tellato_hardid.setText(context.getResources().getString
						(R.string.set_tellato_hardid).
						replace("$1$", (String)SharedPreferencesUtil.getData(context,"fw_type","")));
				tellato_hardid.setVisibility(View.VISIBLE);
			}
			// Outside the length check, so the serial is requested even when the hdvs reply has no
			// second field.
			cameraProperties.setIntPropertyValue(CommunicatingCode.GET_CAMERA_SN);
		}
		
		
	}
	
	/**
	 * The SDK work is done before context and the views are set, but the replies to initData's
	 * queries come back later through mHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Without a connection at creation, cameraProperties, fileOperation and event stay null
		// and defaultLightFrequency keeps 0. Later paths that use cameraProperties check the
		// connection at click time and create cameraProperties then.
		if(SDKSession.checkWifiConnection()){
		initSDKEvent();
		cameraProperties = new CameraProperties();
		fileOperation = new FileOperation();
		initData();
		}
		context = this;
		initViews();
		
		// Must follow initViews, which finds iv_update.
		if((Boolean)SharedPreferencesUtil.getData(context,"need_update_flag",false))
			iv_update.setVisibility(View.VISIBLE);
		
		// Makes this screen the current one in GlobalApp and adds it to ExitApp's activity list.
		GlobalApp.getInstance().setCurrentApp(this);
		ExitApp.getInstance().addActivity(this);
	}
	
	
	/**
	 * Removes the device listener so mHandler gets no more events after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseSDKEvent();
	}

	/**
	 * Sends the device's custom int events to mHandler. This is created only on the same connected
	 * path that creates cameraProperties, which mHandler relies on.
	 */
	private void initSDKEvent() {
		event = new SDKEvent(mHandler);
		event.addEventListener(CommunicatingCode.CUSTOMER_INT_VALUE_EVENT);
	
	}

	/**
	 * The null check covers screens created without a connection, where event was never made;
	 * clearing it makes a second call do nothing.
	 */
	private void releaseSDKEvent() {
		if (event != null) {
			event.delEventListener(CommunicatingCode.CUSTOMER_INT_VALUE_EVENT);
			event = null;
		}
	}
	
	/**
	 * The message carries only the kind of event; the value itself is read from cameraProperties
	 * at handling time.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommunicatingCode.RECEIVE_CUSTOMER_INT_EVENT:
				// Logged in hex, then passed to handleIntEvent, which ignores unknown codes.
				int receivedInt = cameraProperties.getIntPropertyValue();
				LogUtils.d("received int code ="+Integer.toHexString(receivedInt));
				handleIntEvent(receivedInt);
				break;
			case CommunicatingCode.RECEIVE_CUSTOMER_STRING_EVENT:
				String stringText =cameraProperties.getStringPropertyValue();
				Log.d("sdkevent", "string event, string = "+ stringText);
				// Only strings passing StringUtil.isStringValid reach receiveStringData's split.
				if (StringUtil.isStringValid(stringText)) 
					receiveStringData(stringText);
				break;
			default:
				break;
			}
		};
	};
	

	/**
	 * Finds every view, shows the current page, then attaches listeners and fills the about texts.
	 */
	private void initViews() {
		// btn
		btnCaptureSound = (ToggleButton) findViewById(R.id.tb_soundOnoff);
		btnButtonSound = (ToggleButton) findViewById(R.id.tb_btnSoundOnoff);
		// ll
		llSettingHome = (LinearLayout) findViewById(R.id.ll_setting_home);
		llSetLanguage = (LinearLayout) findViewById(R.id.ll_set_language);
		llSetLightFrequency = (LinearLayout) findViewById(R.id.ll_set_light_frequency);
		llSetWifi = (LinearLayout) findViewById(R.id.ll_set_wifi);
		llUpdateFw = (LinearLayout) findViewById(R.id.ll_update_fw);
		llSetAbout = (LinearLayout) findViewById(R.id.ll_setting_about);
		
		tvSettingTop = (TextView) findViewById(R.id.tv_setting_top);
		tvLightFrequency = (TextView) findViewById(R.id.tv_light_frequency);
		ibSettingsBack = (ImageButton) findViewById(R.id.ib_settings_back);
		
		llSetLanguageDetail = (LinearLayout) findViewById(R.id.ll_set_language_detail);
		llSetLightFrequencyDetail = (LinearLayout) findViewById(R.id.ll_set_light_frequency_detail);
		llSetAboutAppDetail = (LinearLayout) findViewById(R.id.ll_set_about_detail);
		// rl
		rlLanguageComplex  = (RelativeLayout) findViewById(R.id.rl_language_complex);
		rlLanguageSimple  = (RelativeLayout) findViewById(R.id.rl_language_simple);
		rlLanguageEnglish  = (RelativeLayout) findViewById(R.id.rl_language_english);
		rlLightFrequency50Hz = (RelativeLayout) findViewById(R.id.rl_frequency_50);
		rlLightFrequency60Hz = (RelativeLayout) findViewById(R.id.rl_frequency_60);
		// rb
		rbLanguageComplex  = (RadioButton) findViewById(R.id.rb_language_complex);
		rbLanguageSimple  = (RadioButton) findViewById(R.id.rb_language_simple);
		rbLanguageEnglish  = (RadioButton) findViewById(R.id.rb_language_english);
		rbLightFrequency50Hz = (RadioButton) findViewById(R.id.rb_light_frequency_50Hz);
		rbLightFrequency60Hz = (RadioButton) findViewById(R.id.rb_light_frequency_60Hz);
		// Needs the views found above, which the light frequency page marks. It runs before the
		// toggle listeners are set, so showing the sound state sends nothing.
		showCurrentPage();
		
		setOnClickListeners();
		// These views are found after showCurrentPage and the listeners, which do not use them.
		iv_update=(ImageView) findViewById(R.id.iv_update);
		app_version=(TextView) findViewById(R.id.tv_app_version);
		app_version_d=(TextView) findViewById(R.id.tv_app_version_d);
		tellato_version=(TextView) findViewById(R.id.tv_tellato_version);
		tellato_hardid=(TextView) findViewById(R.id.tv_tellato_hardid);
	    // The app's own version name fills the $1$ placeholder of two version strings.
	    PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		app_version.setText(context.getResources().getString
				(R.string.set_app_version).replace("$1$", pi.versionName));
		app_version_d.setText(context.getResources().getString
				(R.string.set_app_version_d).replace("$1$", pi.versionName));
		// Firmware version comes from shared preferences and is empty when none was stored.
		tellato_version.setText(context.getResources().getString
				(R.string.set_tellato_version).replace("$1$", (String)SharedPreferencesUtil.getData(context,"fw_version","")));
		// Hardware id is shown only when fw_type is stored; otherwise the view is hidden but keeps
		// its space, and receiveStringData shows it when the reply arrives.
		if(((String)SharedPreferencesUtil.getData(context,"fw_type","")).length()>0)
		tellato_hardid.setText(context.getResources().getString
				(R.string.set_tellato_hardid).
				replace("$1$", (String)SharedPreferencesUtil.getData(context,"fw_type","")));
		
		else 
			tellato_hardid.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sends two asynchronous queries whose answers come back through mHandler; only the light
	 * frequency is read directly. The capture-sound query starts the chain that goes on to button
	 * sound and then language.
	 */
	private void initData() {
		
		cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_CAPTURE_SOUND);
		cameraProperties.setIntPropertyValue(CommunicatingCode.GET_CAMERA_HARDID);
		defaultLightFrequency = cameraProperties.getCurrentLightFrequency();
	}

	/**
	 * Both toggles follow the same pattern: without a connection they show a timeout toast and
	 * change no fields; otherwise they record the new state and send it unless a device reply
	 * caused the change.
	 */
	private void setOnClickListeners() {
		btnCaptureSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!SDKSession.checkWifiConnection()) {
					Toast.makeText(SettingsActivity.this,
							getResources().getString(R.string.dialog_timeout),Toast.LENGTH_SHORT).show();
				}else{
					// Created here when the connection came after onCreate.
					if (cameraProperties == null) {
						cameraProperties = new CameraProperties();
					}
					if (btnCaptureSound.isChecked()) {
						isCaptureSoundOn = true;
						GlobalApp.isCaptureSoundOn = true;//资源同步
						// A true flag means this on-change came from handleIntEvent: it is
						// cleared and nothing is sent.
						if (captureSoundInit) {
							captureSoundInit = false;
						} else if (cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_SET_CAPTURE_SOUND_ON)) {
							Toast.makeText(context, context.getResources()
									.getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
						}
					} else {
						if(captureSoundInit){//防止打开设置界面时,传来button事件
							captureSoundInit=false;
						}
						else{
							isCaptureSoundOn = false;
							GlobalApp.isCaptureSoundOn = false;//资源同步
							if (cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_SET_CAPTURE_SOUND_OFF)) {
								Toast.makeText(context, context.getResources()
										.getString(R.string.reset_success), Toast.LENGTH_SHORT).show();

							}
						}
						
					}
				}
			}
		});
		
		// Same structure as the capture-sound listener, using buttonSoundInit and the button-sound
		// commands.
		btnButtonSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!SDKSession.checkWifiConnection()) {
					Toast.makeText(SettingsActivity.this,
							getResources().getString(R.string.dialog_timeout),Toast.LENGTH_SHORT).show();
				}else{
					if (cameraProperties == null) {
						cameraProperties = new CameraProperties();
					}
					if (btnButtonSound.isChecked()) {
						isButtonSoundOn = true;
						GlobalApp.isButtonSoundOn = true;//资源同步
						if (buttonSoundInit) {
							buttonSoundInit = false;
						} else if (cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_SET_BUTTON_SOUND_ON)) {
							Toast.makeText(context, context.getResources()
									.getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
						}
					} else {
						if(buttonSoundInit){
							buttonSoundInit=false;
						}
						else{
							isButtonSoundOn = false;
							GlobalApp.isButtonSoundOn = false;//资源同步
							if (cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_SET_BUTTON_SOUND_OFF)) {
								Toast.makeText(context, context.getResources()
										.getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});
		
		// Each option has both its row and its radio button routed to onClick, which handles the
		// two ids in one case.
		llSetLanguage.setOnClickListener(this);
		llSetLightFrequency.setOnClickListener(this);
		llSetWifi.setOnClickListener(this);
		llUpdateFw.setOnClickListener(this);
		llSetAbout.setOnClickListener(this);
		
		rlLanguageComplex.setOnClickListener(this);
		rlLanguageSimple.setOnClickListener(this);
		rlLanguageEnglish.setOnClickListener(this);
		rlLightFrequency50Hz.setOnClickListener(this);
		rlLightFrequency60Hz.setOnClickListener(this);
		
		ibSettingsBack.setOnClickListener(this);
		
		rbLanguageComplex.setOnClickListener(this);
		rbLanguageSimple.setOnClickListener(this);
		rbLanguageEnglish.setOnClickListener(this);
		rbLightFrequency50Hz.setOnClickListener(this);
		rbLightFrequency60Hz.setOnClickListener(this);
		
		ibSettingsBack.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// A connection made after onCreate gets its cameraProperties here.
		if (cameraProperties == null && SDKSession.checkWifiConnection()) {
			cameraProperties = new CameraProperties();
		}
		switch (v.getId()) {
		case R.id.ib_settings_back:
			onBackClicked();
			break;
		// The language and light-frequency pages open only with a connection; otherwise the page
		// stays unchanged and a toast explains why.
		case R.id.ll_set_language:
			if(!SDKSession.checkWifiConnection()) {
				Toast.makeText(this, getResources().getString(R.string.wifi_disconnect_notice), Toast.LENGTH_SHORT).show();
			}else{
				currentPage = SETTING_LANGUAGE;
				showCurrentPage();
			}
			break;
		case R.id.ll_set_light_frequency:
			if(!SDKSession.checkWifiConnection()) {
				Toast.makeText(this, getResources().getString(R.string.wifi_disconnect_notice), Toast.LENGTH_SHORT).show();
			}else{
				currentPage = SETTING_LIGHT_FREQUENCY;
				showCurrentPage();
			}
			break;
		case R.id.ll_set_wifi:
			if(!SDKSession.checkWifiConnection()){  
				Toast.makeText(this, getResources().getString(R.string.wifi_disconnect_notice), Toast.LENGTH_SHORT).show();
			}else{
				Intent wifiIntent = new Intent(SettingsActivity.this, WifiSettingActivity.class);
				startActivity(wifiIntent);
			}
			break;
		// Firmware update needs only a stored fw_version, which receives its value outside this
		// screen; the connection is not checked here.
		case R.id.ll_update_fw:
			if(((String)SharedPreferencesUtil.getData(context,"fw_version","")).length()<=0){
				Toast.makeText(this, getResources().getString(R.string.update_connect_fw), Toast.LENGTH_SHORT).show();
			}else{
				Intent updateIntent = new Intent(SettingsActivity.this, UpdateActivity.class);
				startActivity(updateIntent);
			}
			break;
		// The about page opens without any connection check.
		case R.id.ll_setting_about:
			currentPage = SETTING_ABOUT_APP;
			showCurrentPage();
			break;
		case R.id.rl_language_complex:
		case R.id.rb_language_complex:
			// The highlight changes before the command is sent, so it moves even if sending fails;
			// setLanguage's follow-up query then corrects it from the device reply.
			defaultLanguage = LANGUAGE_COMPLEX;
			changeLanguageUI();
			setLanguage();
			break;
		case R.id.rl_language_simple:
		case R.id.rb_language_simple:
			defaultLanguage = LANGUAGE_SIMPLE;
			changeLanguageUI();
			setLanguage();
			break;
		case R.id.rl_language_english:
		case R.id.rb_language_english:
			defaultLanguage = LANGUAGE_ENGLISH;
			changeLanguageUI();
			setLanguage();
			break;
		case R.id.rl_frequency_50:
		case R.id.rb_light_frequency_50Hz:
			// The new frequency is sent on tap, and sent again by onBackClicked when leaving this
			// page.
			defaultLightFrequency = LIGHT_FREQUENCY_50HZ;
			changeLightFrequencyUI();
			if(cameraProperties.setLightFrequency(defaultLightFrequency)){
				Toast.makeText(context,
						context.getResources().getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_frequency_60:
		case R.id.rb_light_frequency_60Hz:
			defaultLightFrequency = LIGHT_FREQUENCY_60HZ;
			changeLightFrequencyUI();
			if(cameraProperties.setLightFrequency(defaultLightFrequency)){
				Toast.makeText(context,
						context.getResources().getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Two passes: the switch colours the row backgrounds, then the loop checks and colours each
	 * radio button and label by index. For example, defaultLanguage 2 makes the English row cyan,
	 * checks rb_language_english and greys the other two labels. An out-of-range value leaves
	 * backgrounds unchanged and unchecks all three.
	 */
	private void changeLanguageUI() {
		switch (defaultLanguage) {
		case LANGUAGE_COMPLEX:
			rlLanguageComplex.setBackgroundColor(getResources().getColor(R.color.tellato_cyan));
			rlLanguageSimple.setBackgroundColor(Color.WHITE);
			rlLanguageEnglish.setBackgroundColor(Color.WHITE);
			break;
		case LANGUAGE_SIMPLE:
			rlLanguageSimple.setBackgroundColor(getResources().getColor(R.color.tellato_cyan));
			rlLanguageComplex.setBackgroundColor(Color.WHITE);
			rlLanguageEnglish.setBackgroundColor(Color.WHITE);
			break;
		case LANGUAGE_ENGLISH:
			rlLanguageEnglish.setBackgroundColor(getResources().getColor(R.color.tellato_cyan));
			rlLanguageComplex.setBackgroundColor(Color.WHITE);
			rlLanguageSimple.setBackgroundColor(Color.WHITE);
			break;

		default:
			break;
		}
		
		for (int i = 0; i < languageRbIds.length; i++) {
			if(i == defaultLanguage){
				((RadioButton)findViewById(languageRbIds[i])).setChecked(true);
				((TextView)findViewById(languageTvIds[i])).setTextColor(getResources().getColor(R.color.tellato_white));
			}else{
				((RadioButton)findViewById(languageRbIds[i])).setChecked(false);
				((TextView)findViewById(languageTvIds[i])).setTextColor(getResources().getColor(R.color.setting_unselected_text_color));
			}
		}
		
	}
	
	
	
	/**
	 * Same two-pass scheme as changeLanguageUI, over the two frequency rows; any value other than
	 * 0 or 1 unchecks both.
	 */
	private void changeLightFrequencyUI() {
		
		switch (defaultLightFrequency) {
		case LIGHT_FREQUENCY_50HZ:
			rlLightFrequency50Hz.setBackgroundColor(getResources().getColor(R.color.tellato_cyan));
			rlLightFrequency60Hz.setBackgroundColor(Color.WHITE);
			break;
		case LIGHT_FREQUENCY_60HZ:
			rlLightFrequency60Hz.setBackgroundColor(getResources().getColor(R.color.tellato_cyan));
			rlLightFrequency50Hz.setBackgroundColor(Color.WHITE);
			break;

		default:
			break;
		}
		
		for (int i = 0; i < lightFrequencyIds.length; i++) {
			if(i == defaultLightFrequency){
				((RadioButton)findViewById(lightFrequencyIds[i])).setChecked(true);
				((TextView)findViewById(lightFrequencyTvIds[i])).setTextColor(getResources().getColor(R.color.tellato_white));
			}else{
				((RadioButton)findViewById(lightFrequencyIds[i])).setChecked(false);
				((TextView)findViewById(lightFrequencyTvIds[i])).setTextColor(getResources().getColor(R.color.setting_unselected_text_color));
			}
		}
		
	}
	
	/**
	 * Shows one panel and hides the other three, then refreshes that panel's state. The language
	 * panel is not refreshed here; its highlight changes only through taps or device replies.
	 */
	private void showCurrentPage() {
		switch (currentPage) {
		case SETTING_HOME:
			tvSettingTop.setText(getResources().getString(R.string.setting));
			llSettingHome.setVisibility(View.VISIBLE);
			llSetLanguageDetail.setVisibility(View.INVISIBLE);
			llSetLightFrequencyDetail.setVisibility(View.INVISIBLE);
			llSetAboutAppDetail.setVisibility(View.INVISIBLE);
			// setChecked calls a toggle's listener only when the state changes, so when the
			// toggles already match these fields, returning home sends nothing.
			btnCaptureSound.setChecked(isCaptureSoundOn);
			btnButtonSound.setChecked(isButtonSoundOn);
			// Any value other than LIGHT_FREQUENCY_50HZ is shown as 60Hz.
			if (defaultLightFrequency == LIGHT_FREQUENCY_50HZ) {
				tvLightFrequency.setText("50Hz");
			}else
				tvLightFrequency.setText("60Hz");
			break;
		case SETTING_LANGUAGE:
			tvSettingTop.setText(getResources().getString(R.string.language_setting));
			llSetLanguageDetail.setVisibility(View.VISIBLE);
			llSettingHome.setVisibility(View.INVISIBLE);
			llSetLightFrequencyDetail.setVisibility(View.INVISIBLE);
			llSetAboutAppDetail.setVisibility(View.INVISIBLE);
			break;
		case SETTING_LIGHT_FREQUENCY:
			tvSettingTop.setText(getResources().getString(R.string.light_frequency_setting));
			llSetLightFrequencyDetail.setVisibility(View.VISIBLE);
			llSettingHome.setVisibility(View.INVISIBLE);
			llSetLanguageDetail.setVisibility(View.INVISIBLE);
			llSetAboutAppDetail.setVisibility(View.INVISIBLE);
			changeLightFrequencyUI();
			break;
		case SETTING_ABOUT_APP:
			tvSettingTop.setText(getResources().getString(R.string.about_app));
			llSetAboutAppDetail.setVisibility(View.VISIBLE);
			llSetLanguageDetail.setVisibility(View.INVISIBLE);
			llSettingHome.setVisibility(View.INVISIBLE);
			llSetLightFrequencyDetail.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * The back key goes through onBackClicked, and its result is returned without calling super
	 * for that key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onBackClicked();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * From a sub-page it goes back to home instead of closing; only from home does it finish. On
	 * the light-frequency page it resends the current selection first. It returns false in every
	 * case.
	 */
	private boolean onBackClicked(){
		
		if (currentPage == SETTING_HOME) {
			finish();
		}else{
			if (currentPage == SETTING_LIGHT_FREQUENCY) {
				cameraProperties.setLightFrequency(defaultLightFrequency);
			}
			currentPage = SETTING_HOME;
			showCurrentPage();
		}
		return false;
	}

	/**
	 * Sends the command matching defaultLanguage, then asks for the current language. The reply
	 * goes through handleIntEvent, which sets defaultLanguage and redraws, so the highlight ends
	 * at the language the device reports.
	 */
	private void setLanguage() {
		switch (defaultLanguage) {
		case LANGUAGE_COMPLEX:
			if (cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_SET_LANGUAGE_CHINESE_COMPLEX)) {
				Toast.makeText(context, context.getResources()
						.getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
			}
			break;
		case LANGUAGE_SIMPLE:
			if (cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_SET_LANGUAGE_CHINESE_SIMPLE)) {
				Toast.makeText(context, context.getResources()
						.getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
			}
			break;
		case LANGUAGE_ENGLISH:
			if (cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_SET_LANGUAGE_ENGLISH)) {
				Toast.makeText(context, context.getResources()
						.getString(R.string.reset_success), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_CURRENT_LANGUAGE);
	}
	
	/**
	 * Maps device reply codes to screen state. Each sound reply also sends the next query in the
	 * start-up chain: capture sound asks for button sound, and button sound asks for language. A
	 * language reply only redraws.
	 */
	private void handleIntEvent(int intCode) {
		switch (intCode) {

		case CommunicatingCode.RECEIVE_LANGUAGE_ENGLISH:
			defaultLanguage = LANGUAGE_ENGLISH;
			changeLanguageUI();
			break;
		case CommunicatingCode.RECEIVE_LANGUAGE_SIMPLE:
			defaultLanguage = LANGUAGE_SIMPLE;
			changeLanguageUI();
			break;
		case CommunicatingCode.RECEIVE_LANGUAGE_COMPLEX:
			defaultLanguage = LANGUAGE_COMPLEX;
			changeLanguageUI();
			break;
		case CommunicatingCode.RECEIVE_CAPTURE_SOUND_ON:
			// Set only when setChecked(true) below changes the toggle, so the listener's on
			// branch consumes it once and does not send the on command back to the device.
			captureSoundInit = !btnCaptureSound.isChecked();
			isCaptureSoundOn = true;
			GlobalApp.isCaptureSoundOn = true;
			btnCaptureSound.setChecked(isCaptureSoundOn);
			cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_BUTTON_SOUND);
			break;
		case CommunicatingCode.RECEIVE_CAPTURE_SOUND_OFF:
			// Set only when setChecked(false) below changes the toggle, so the listener's off
			// branch, which that change triggers, consumes the flag once and does not send the
			// off command back to the device.
			captureSoundInit = btnCaptureSound.isChecked();
			isCaptureSoundOn = false;
			GlobalApp.isCaptureSoundOn = false;
			btnCaptureSound.setChecked(isCaptureSoundOn);
			cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_BUTTON_SOUND);
			break;
		case CommunicatingCode.RECEIVE_BUTTON_SOUND_ON:
			// Mirror of the capture-sound on case: the flag is set only if setChecked(true) below
			// flips the toggle, so the listener's on branch clears it once instead of sending.
			buttonSoundInit = !btnButtonSound.isChecked();
			isButtonSoundOn = true;
			GlobalApp.isButtonSoundOn = true;
			btnButtonSound.setChecked(isButtonSoundOn);
			cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_CURRENT_LANGUAGE);
			break;
		case CommunicatingCode.RECEIVE_BUTTON_SOUND_OFF:
			// Same one-shot guard as captureSoundInit, consumed by the btnButtonSound listener's
			// off branch.
			buttonSoundInit = btnButtonSound.isChecked();
			isButtonSoundOn = false;
			GlobalApp.isButtonSoundOn = false;
			btnButtonSound.setChecked(isButtonSoundOn);
			cameraProperties.setIntPropertyValue(CommunicatingCode.SEND_GET_CURRENT_LANGUAGE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Pairs with onResume so the analytics agent records when this screen is in front.
	 */
	@Override
	protected void onPause() {
        super.onPause();       
        MobclickAgent.onPause(this);
    }
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }
}
