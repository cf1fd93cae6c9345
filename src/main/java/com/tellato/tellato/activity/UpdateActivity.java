/*
 * Runs a camera firmware update in four steps: fetch update info from a server, download the image
 * to local storage, upload it to the camera over its Wi-Fi session, then let the camera check and
 * install it. Clicks and worker threads never touch views directly; each background result is
 * posted as a MSG_ON_* code to mHandler, which updates the step display and dialogs on the main
 * thread and starts the next thread. The server's version, description, CRC and the downloaded
 * file path are kept in shared preferences, so readUpdateInfo can restore a half-finished update
 * in onCreate and resetUpdateInfo clears it once the camera is current or installing. The volatile
 * checking flag is shared between the handler and the Wi-Fi watcher thread and ends that watcher.
 */
package com.tellato.tellato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellato.tellato.R;
import com.tellato.tellato.common.ExitApp;
import com.tellato.tellato.common.GlobalApp;
import com.tellato.tellato.controller.sdkApi.CameraFixedInfo;
import com.tellato.tellato.controller.sdkApi.CameraProperties;
import com.tellato.tellato.controller.sdkApi.FileOperation;
import com.tellato.tellato.controller.sdkApi.SDKSession;
import com.tellato.tellato.utils.Download;
import com.tellato.tellato.utils.HttpUtil;
import com.tellato.tellato.utils.SharedPreferencesUtil;
import com.tellato.tellato.utils.StringUtil;
import com.tellato.tellato.views.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Handles its own clicks for the start icon, the start text and the back button, all routed
 * through onClick.
 */
public class UpdateActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "UpdateActivity";
	/**
	 * Each code selects one case in mHandler's switch; the numbers are not in step order, so match
	 * them by name.
	 */
	protected static final int MSG_ON_GET_UPDATE_INFO_SUCCESS = 14;
	protected static final int MSG_ON_GET_UPDATE_INFO_FAILED = 15;
	private static final int MSG_ON_CRC_CHECK_SUCCESS = 16;
	private static final int MSG_ON_CRC_CHECK_ERROR = 17;
	private static final int MSG_ON_FILE_SIZE_ERROR = 18;
	private static final int MSG_ON_PREPARE_SUCCESS = 19;
	private static final int MSG_ON_PREPARE_FAILED = 20;
	private static final int MSG_ON_UPLOAD_SUCCESS = 12;
	private static final int MSG_ON_UPLOAD_FAILED = 13;
	private static final int MSG_ON_LOW_POWER = 10;
	private static final int MSG_ON_LOW_SIZE = 11;
	private static final int MSG_ON_NO_SDCARD = 21;
	private static final int MSG_ON_INTERNET_OK = 22; 
	private static final int MSG_ON_INTERNET_FAILED = 23;
	private static final int MSG_ON_DOWNLOAD_SUCCESS = 24;
	private static final int MSG_ON_DOWNLOAD_FAILED = 25;
	private static final int MSG_ON_TELLATO_WIFI_OK = 26;
	private static final int MSG_ON_TELLATO_WIFI_FAILED = 27;
	private static final int MSG_ON_CHECKED_WIFI_DISCONNECT = 28;
	
	private Context context;
	
	private TextView update_content;
	private TextView update_version;
	private TextView update_size;
	private TextView start_update;
	private ImageView iv_update;
	private TextView tvSettingTop;
	private ImageButton ibSettingsBack;
	private RoundProgressBar pb_update;
	private TextView tv_step1,tv_step2,tv_step3,tv_step4;
	private ImageView iv_step1,iv_step2,iv_step3,iv_step4;
	private TextView updating_info;
	private RelativeLayout rl_update_back;
	private LinearLayout ll_update_info;
	/**
	 * Progress through the update, 0 to 4: 1 downloaded, 2 session ready and uploading, 3
	 * uploaded, 4 camera installing; updateStepUI colors that many step labels.
	 */
	private int update_step = 0;
	/**
	 * Update info offered by the server, filled by analyseString; all but the URL are saved to and
	 * restored from preferences.
	 */
	private String cameradesc;
	private String camerasizedesc;
	private String cameraver;
	private String cameraurl;
	/**
	 * Path of the downloaded image; an empty string means nothing is downloaded, which onClick
	 * uses to choose between fetching info and uploading.
	 */
	private String localUpdateFilePath;
	/**
	 * Image size in whole megabytes, shown only when the server gave no size text.
	 */
	private long updateFileSize = 0;
	/**
	 * Version installed on the camera, read from preference key fw_version and replaced from the
	 * camera whenever a session answers; compared as a String against cameraver, the server's
	 * version.
	 */
	private String cameraVersion;
	/**
	 * Values read from the camera just before upload; a value below 50 in either one stops the
	 * upload.
	 */
	private int remainPower;
	private int remainSize;
	/**
	 * Checksum from the server, kept in preferences; only its low 16 bits reach the camera.
	 */
	private int crc;
	/**
	 * Written on the main thread and read by CheckWifiThread; volatile so the watcher sees the
	 * change on its next loop.
	 */
	private volatile boolean checking = false;
	private CountDownTimer timer;
	private Dialog uploadDlg,updateDlg,downloadDlg;
	/**
	 * Upper and lower 16 bits of the image size, each tagged with its own command prefix by
	 * getFileSize and sent to the camera by UpdateFileThread.
	 */
	private int size_l,size_h;
	/**
	 * Camera SDK wrappers, created only once a session is up, in onCreate or by the prepare
	 * thread; they stay null until then and are used by UpdateFileThread and the CRC steps.
	 */
	private CameraProperties cameraProperties = null;
	private FileOperation fileOperation = null;
	private CameraFixedInfo cameraFixedInfo = null;
	
	/**
	 * Created during field initialisation on the main thread, so it runs on the main looper; every
	 * worker thread reports here, and all view and dialog changes happen in this method.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				// Sent once by CheckWifiThread when the camera link drops; closes whichever
				// progress dialog is open and ends further watching.
				case MSG_ON_CHECKED_WIFI_DISCONNECT:
					if (uploadDlg != null) {
						uploadDlg.dismiss();
					}
					
					if (updateDlg != null) {
						updateDlg.dismiss();
					}
					
					checking = true;
					Toast.makeText(context, context.getResources().getString(R.string.disconnect_tellato_wif),Toast.LENGTH_SHORT).show();
					break;
				// Server reply arrived: parse it, show the offered info, then compare versions.
				// compareTo works character by character, so installed "1.2.0" against offered
				// "1.3.0" is negative and leads to the download offer.
				case MSG_ON_GET_UPDATE_INFO_SUCCESS:
					downloadDlg.dismiss();
					String returnString = (String)msg.obj;
					analyseString(returnString);
					updateUI();
					rl_update_back.setVisibility(View.INVISIBLE);
					ll_update_info.setVisibility(View.VISIBLE);
					Log.d("test",cameraVersion);
					if (cameraVersion.compareTo(cameraver) < 0) {
						// This flag is cleared again by resetUpdateInfo.
						SharedPreferencesUtil.saveData(context, "need_update_flag", true);
						showDownUpdateDialog();
					}else{
						updateUI();
						showNewestDialog();
					}
					break;
				// A failed info request only closes the checking dialog; pressing start again
				// repeats the request.
				case MSG_ON_GET_UPDATE_INFO_FAILED:
					downloadDlg.dismiss();
					break;
				// The loading dialog stays open while the camera verifies the image; the CRC cases
				// below close it.
				case MSG_ON_UPLOAD_SUCCESS:
					update_step = 3;
					updateStepUI();
	                updating_info.setText(null);
	                Log.d(TAG,"upload success!!");
	                Log.d(TAG, "b  crc::" + crc);
	                // Keeps the low 16 bits of the server checksum under the 0x0092 prefix; a crc
	                // of 0x1234ABCD is sent as 0x0092ABCD.
	                crc = (crc & 0x0000FFFF) |0x00920000;
	                cameraProperties.setIntPropertyValue(crc);
	                Log.d(TAG, "a  crc::" + crc);
	                // poll the camera for its CRC check answer
	                new Thread(){
	                	// Polls every 100 ms for at most 7 seconds. The timeout is tested after
	                	// each read and before that reply is compared, so a reply read after 7 s
	                	// is discarded.
	                	private final long OUT_TIME = 7000;
	                	private long timeOut;
	                	public void run() {
	                		 timeOut = System.currentTimeMillis();
	                		while (true) {
	                			int ack = cameraProperties.getIntPropertyValue();
	                			Log.d(TAG, "ack:::" + ack);
	                			try {
	                				if (System.currentTimeMillis() - timeOut > OUT_TIME) {
	                					mHandler.sendEmptyMessage(MSG_ON_CRC_CHECK_ERROR);
	                					return;
	                				}
									Thread.sleep(100);
								} catch (InterruptedException e) {}
	                			// Three replies are recognised, mapping to CRC success, file-size
	                			// error and CRC error, and each ends the thread; any other value
	                			// keeps the loop polling.
	                			if (ack == 0x000E010F) {
	                				mHandler.sendEmptyMessage(MSG_ON_CRC_CHECK_SUCCESS);
	                				return;
								}else if (ack == 0x000E020C) {
									mHandler.sendEmptyMessage(MSG_ON_FILE_SIZE_ERROR);
									return;
								}else if (ack == 0x000E030D) {
									mHandler.sendEmptyMessage(MSG_ON_CRC_CHECK_ERROR);
									return;
								}
							}
	                	};	
	                }.start();
					break;
				// UpdateFileThread sends this when the camera is already at or above the server
				// version; the toast says so, and the stored update and its file are dropped.
				case MSG_ON_UPLOAD_FAILED:
					Log.d(TAG,"upload failed!!");
					uploadDlg.dismiss();
	                updating_info.setText(null);
	                resetUpdateState();
	                Toast.makeText(context, context.getResources().getString(R.string.update_already_newest), Toast.LENGTH_SHORT).show();
	                resetUpdateInfo();
					break;
				// Refused before any upload; the downloaded file and stored info are kept, so the
				// user can retry after charging.
				case MSG_ON_LOW_POWER:
					uploadDlg.dismiss();
	                updating_info.setText(null);
	                resetUpdateState();
	                Toast.makeText(context, context.getResources().getString(R.string.update_low_power), Toast.LENGTH_SHORT).show();
	                break;
				// Both codes close the upload dialog and show the same low-space toast.
				case MSG_ON_LOW_SIZE:
		                case MSG_ON_NO_SDCARD:
		                uploadDlg.dismiss();
		                updating_info.setText(null);
		                resetUpdateState();
		                Toast.makeText(context, context.getResources().getString(R.string.update_low_space), Toast.LENGTH_SHORT).show();
		                break;
		            // Camera accepted the image: the watcher is stopped, a command value is sent,
		            // and the SDK session is closed before the install wait begins. The stored
		            // update is cleared at the end of this case, since the file is no longer
		            // needed.
		            case MSG_ON_CRC_CHECK_SUCCESS:
		                checking = true;
		                uploadDlg.dismiss();
		                updateDlg = createLoadingDialog(context,getResources().getString(R.string.updating_file));
		                updateDlg.show();
		                updating_info.setText(getResources().getString(R.string.update_updating));
		                update_step = 4;
		                updateStepUI();
		                if (cameraProperties.setIntPropertyValue(0x0000D901)) {
							Log.d(TAG, "send cmd success!!");
						}
		               if (SDKSession.destroySession()) {
						Log.d(TAG, "destrySession success!!");
					}
		                // Nothing is read back from the camera during install; the bar follows a
		                // fixed 50-second countdown that ticks each second.
		                timer = new CountDownTimer(50000, 1000){
		                @Override
		                public void onTick(long millisUntilFinished) { 
		                	Log.d(TAG, "::" + millisUntilFinished);
		                	// Elapsed milliseconds divided by 500 maps 50 s onto 0 to 100; with
		                	// 25000 ms left the bar shows 50, and ticks stop just short of 100.
		                	pb_update.setProgress((int)((50000 - millisUntilFinished) / 500));
		                }
		
	                @Override
	                public void onFinish() {
	                	updateDlg.dismiss();
	                	pb_update.setProgress(100);
	                	showFinishedDialog();
	                }
	            };
	            timer.start(); 
	            resetUpdateInfo();
		        break;
		            // Like the size error below, this restores the start icon but leaves the
		            // stored update and file in place.
		            case MSG_ON_CRC_CHECK_ERROR:
		                uploadDlg.dismiss();
		                updating_info.setText(null);
		                resetUpdateState();
		                Toast.makeText(context, context.getResources().getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
		                break;
		            case MSG_ON_FILE_SIZE_ERROR:
		                uploadDlg.dismiss();
		                updating_info.setText(null);
		                resetUpdateState();
		                Toast.makeText(context, context.getResources().getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
		                break;
		            // The prepare thread has opened a session and built the SDK wrappers, so
		            // UpdateFileThread can use them now; the upload and the link watcher start
		            // together.
		            case MSG_ON_PREPARE_SUCCESS:
		                update_step = 2;
		                updateStepUI();
		                uploadDlg = createLoadingDialog(context,getResources().getString(R.string.uploading_file));
		                uploadDlg.show();
		                updating_info.setText(getResources().getString(R.string.update_uploading));
		                iv_update.setVisibility(View.INVISIBLE);
		                pb_update.setVisibility(View.VISIBLE);
		                start_update.setText(" ");
		                pb_update.setMax(100);
		                pb_update.setProgress(0);
		                new UpdateFileThread(){}.start();
		                new CheckWifiThread(){}.start();
		                Log.d("update", "check wifi start======!");
		                break;
		            case MSG_ON_PREPARE_FAILED:
		                Toast.makeText(context, context.getResources().getString(R.string.disconnect_tellato_wif), Toast.LENGTH_SHORT).show();
		                break;
		            // Internet is reachable: show the checking dialog, which the info result cases
		            // close.
		            case MSG_ON_INTERNET_OK:
		                downloadDlg = createLoadingDialog(context,context.getResources().getString(R.string.update_checking));
		                downloadDlg.show();
		                new GetUpdateInfoThread(){}.start();
		                break;
		            // No internet: offer to open Wi-Fi settings to join a network that has it.
		            case MSG_ON_INTERNET_FAILED:
		                showUpdateCheckDialog();
		                break;
		            // msg.obj holds the saved image path; it is persisted with the server info
		            // before asking the user to join the camera's Wi-Fi, so the update survives
		            // leaving the screen.
		            case MSG_ON_DOWNLOAD_SUCCESS:	
		            	update_step = 1;
		            	updateStepUI();
	            		downloadDlg.dismiss();
	            		localUpdateFilePath = (String)msg.obj;
	                saveUpdateInfo();
	                showChangeToCamera();
	            	 break;
	            case MSG_ON_DOWNLOAD_FAILED:
	            	downloadDlg.dismiss();
	            	showDownloadFailedDialog();
	            	break;
	            // If a session already answers, upload at once with the wrappers built in
	            // onCreate; otherwise open a session on a thread first.
	            case MSG_ON_TELLATO_WIFI_OK:
	            	if (SDKSession.checkWifiConnection()) {
	            		uploadDlg = createLoadingDialog(context,getResources().getString(R.string.uploading_file));
	                    uploadDlg.show();
	                    updating_info.setText(getResources().getString(R.string.update_uploading));
	                    iv_update.setVisibility(View.INVISIBLE);
	                    pb_update.setVisibility(View.VISIBLE);
	                    pb_update.setMax(100);
	                    pb_update.setProgress(0);
	                    start_update.setText(" ");
	                    new UpdateFileThread(){}.start();
	                    new CheckWifiThread(){}.start();
	                    break;
					}else{
						// Retries prepareSession every 100 ms for up to 7 s. The wrappers are
						// built on this thread before the success message is sent, so they exist
						// when the handler starts the upload.
						new Thread(){
							private final long OUT_TIME = 7000;
							private long timeOut;
							@Override
							public void run() {
								 timeOut = System.currentTimeMillis();	
								while (!SDKSession.prepareSession()) {
									try {
										if (System.currentTimeMillis() - timeOut > OUT_TIME) {
											mHandler.sendEmptyMessage(MSG_ON_PREPARE_FAILED);
											return;
										}
										Thread.sleep(100);
									} catch (InterruptedException e) {}
								}	
								cameraProperties = new CameraProperties();
								fileOperation = new FileOperation();
								cameraFixedInfo = new CameraFixedInfo();
								mHandler.sendEmptyMessage(MSG_ON_PREPARE_SUCCESS);
							}	
							
						}.start();
						break;
					}	
	            // Sent when the user says the phone is not on the camera network; asks again to
	            // switch.
	            case MSG_ON_TELLATO_WIFI_FAILED:
	            	showChangeToCamera();
	            	break;
				default:
					break;
			}	
				
		};
	};
	
	/**
	 * Puts the start area back to its idle look after a refused or failed attempt; stored info and
	 * the file are not touched.
	 */
	private void resetUpdateState(){
		 pb_update.setVisibility(View.INVISIBLE);
		 iv_update.setImageResource(R.drawable.update_enable);
	     iv_update.setVisibility(View.VISIBLE);
	     start_update.setText(getResources().getString(R.string.update_finished));
	}
	 
	/**
	 * Forgets the pending update: clears the preference keys written by saveUpdateInfo together
	 * with the flag and installed version, deletes the image file, and makes the start controls
	 * unclickable until the screen is opened again.
	 */
	private void resetUpdateInfo()
	{
		SharedPreferencesUtil.saveData(context, "need_update_flag", false);
		SharedPreferencesUtil.saveData(context, "cameradesc", "");
		SharedPreferencesUtil.saveData(context, "camerasizedesc", "");
		SharedPreferencesUtil.saveData(context, "cameraver", "");
		SharedPreferencesUtil.saveData(context, "update_file_path", "");
		SharedPreferencesUtil.saveData(context, "fw_version", "");
	        
		// Runs before localUpdateFilePath is emptied below, since that path names the file to
		// delete.
		File file = new File(localUpdateFilePath);
		if (file.exists()) {
			file.delete();
		}
		
		localUpdateFilePath = "";
		iv_update.setClickable(false);
		start_update.setClickable(false);
		iv_update.setImageResource(R.drawable.update_enable);
	}
	
	/**
	 * Defaults are empty strings and 0, so a first visit reads as no known version and nothing
	 * downloaded; must run before getFileSize and initViews, which use these values.
	 */
	private void readUpdateInfo()
	{
		cameraVersion = (String) SharedPreferencesUtil.getData(context, "fw_version", "");
		cameradesc = (String)SharedPreferencesUtil.getData(context, "cameradesc", "");
		camerasizedesc = (String)SharedPreferencesUtil.getData(context, "camerasizedesc", "");
		cameraver = (String)SharedPreferencesUtil.getData(context, "cameraver", "");
		crc = (Integer) SharedPreferencesUtil.getData(context, "crc", 0);
		localUpdateFilePath = (String)SharedPreferencesUtil.getData(context, "update_file_path", ""); 
	}
	
	/**
	 * Restores the step display for a pending update. With a downloaded file it resumes at step 1,
	 * or step 2 when a camera session already answers; with none the button asks to download.
	 * Example: installed "1.2", stored server "1.3", file saved, no session gives step 1 and the
	 * set label. Nothing changes when the camera is current or both versions are empty.
	 */
	private void initUpdateStep()
	{
		if (cameraVersion != null && cameraVersion.compareTo(cameraver) < 0) {
			if (localUpdateFilePath.length() > 0) {
				tv_step1.setTextColor(getResources().getColor(R.color.tellato_red));
	            iv_step1.setImageResource(R.drawable.step11);
	            update_step = 1;
	            rl_update_back.setVisibility(View.INVISIBLE);
	            ll_update_info.setVisibility(View.VISIBLE);
	            start_update.setText(getResources().getString(R.string.update_set));
	            if (SDKSession.checkWifiConnection()) {
	                tv_step2.setTextColor(getResources().getColor(R.color.tellato_red));
	                iv_step2.setImageResource(R.drawable.step22);
	                update_step = 2;
	                start_update.setText(getResources().getString(R.string.update_upload));
				}
	        }else{
	            start_update.setText(getResources().getString(R.string.update_download));
	        }
	    }
	}

	/**
	 * Colors the label and icon of every step up to update_step, so each case repeats the earlier
	 * ones; step 3 leaves the button text unchanged, step 4 also sets updating_info, and values
	 * outside 1 to 4 change nothing.
	 */
	private void updateStepUI()
	{
		switch(update_step)
		{
			case 1:
				tv_step1.setTextColor(getResources().getColor(R.color.tellato_red));
				iv_step1.setImageResource(R.drawable.step11);
				start_update.setText(getResources().getString(R.string.update_set));
				break;
			case 2:
				tv_step1.setTextColor(getResources().getColor(R.color.tellato_red));
				tv_step2.setTextColor(getResources().getColor(R.color.tellato_red));
				iv_step1.setImageResource(R.drawable.step11);
				iv_step2.setImageResource(R.drawable.step22);
				start_update.setText(getResources().getString(R.string.update_upload));
				break;
			case 3:
				tv_step1.setTextColor(getResources().getColor(R.color.tellato_red));
				tv_step2.setTextColor(getResources().getColor(R.color.tellato_red));
				tv_step3.setTextColor(getResources().getColor(R.color.tellato_red));
				iv_step1.setImageResource(R.drawable.step11);
				iv_step2.setImageResource(R.drawable.step22);
				iv_step3.setImageResource(R.drawable.step33);
                break;
            case 4:
                tv_step1.setTextColor(getResources().getColor(R.color.tellato_red));
                tv_step2.setTextColor(getResources().getColor(R.color.tellato_red));
                tv_step3.setTextColor(getResources().getColor(R.color.tellato_red));
                tv_step4.setTextColor(getResources().getColor(R.color.tellato_red));
                iv_step1.setImageResource(R.drawable.step11);
                iv_step2.setImageResource(R.drawable.step22);
                iv_step3.setImageResource(R.drawable.step33);
                iv_step4.setImageResource(R.drawable.step44);	
                updating_info.setTextColor(getResources().getColor(R.color.tellato_red));
                updating_info.setText(getResources().getString(R.string.update_except));
                break;
            default:
                break;
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		
		context = this;
		// Stored info is read first because getFileSize needs the path and initViews the texts;
		// the camera version is then refreshed if a session answers, before initUpdateStep
		// compares it.
		readUpdateInfo();
		this.getFileSize();
		initViews();
		
		if (SDKSession.checkWifiConnection()) {
			cameraProperties = new CameraProperties();
			fileOperation = new FileOperation();
			cameraFixedInfo = new CameraFixedInfo();
			cameraVersion = cameraFixedInfo.getCameraVersion();
		}
		
		initUpdateStep();
		addClickListener(); 
		GlobalApp.getInstance().setCurrentApp(this);
		ExitApp.getInstance().addActivity(this);
	}


	/**
	 * Looks up the views and fills the texts as updateUI does; the $1$ token in the version and
	 * size strings is replaced, with the megabyte count plus "M" when no size text is stored.
	 */
	private void initViews() 
	{
		update_content = (TextView)findViewById(R.id.tv_update_detail);
		update_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		update_version = (TextView)findViewById(R.id.tv_update_verssion);
        update_size = (TextView)findViewById(R.id.tv_update_size);
        updating_info = (TextView)findViewById(R.id.tv_updating_info);
        start_update = (TextView)findViewById(R.id.tv_start_update);
        iv_update = (ImageView)findViewById(R.id.iv_start);   
        tvSettingTop = (TextView) findViewById(R.id.tv_setting_top);
        ibSettingsBack = (ImageButton) findViewById(R.id.ib_settings_back);
        tvSettingTop.setText(getResources().getString(R.string.camera_update_fw));
        if (StringUtil.isStringValid(cameradesc)) {
            update_content.setText(cameradesc);
		}
        if (StringUtil.isStringValid(cameraver)) {
            update_version.setText(getResources().getString(R.string.camera_update_verssion).replace("$1$",cameraver));
        }else{
            update_version.setText(getResources().getString(R.string.camera_update_verssion).replace("$1$", ""));
        }
        if (StringUtil.isStringValid(camerasizedesc)) {
            update_size.setText(getResources().getString(R.string.camera_update_size).replace("$1$",camerasizedesc));
		}else{
            update_size.setText(getResources().getString(R.string.camera_update_size).replace("$1$", updateFileSize + "" + "M"));
        }
        pb_update = (RoundProgressBar) findViewById(R.id.pb_update);
        tv_step1 = (TextView)findViewById(R.id.tv_step1);
        tv_step2 = (TextView)findViewById(R.id.tv_step2);
        tv_step3 = (TextView)findViewById(R.id.tv_step3);
        tv_step4 = (TextView)findViewById(R.id.tv_step4);
        iv_step1 = (ImageView)findViewById(R.id.iv_step1);
        iv_step2 = (ImageView)findViewById(R.id.iv_step2);
        iv_step3 = (ImageView)findViewById(R.id.iv_step3);
        iv_step4 = (ImageView)findViewById(R.id.iv_step4);
        rl_update_back = (RelativeLayout)findViewById(R.id.rl_update_back);
        ll_update_info = (LinearLayout)findViewById(R.id.ll_update_info);
        
    }
	
	private void addClickListener(){
		start_update.setOnClickListener(this);
		iv_update.setOnClickListener(this);
		ibSettingsBack.setOnClickListener(this);
    }
	
	/**
	 * Refreshes the info texts after analyseString has changed the fields.
	 */
	private void updateUI()
	{
		if (StringUtil.isStringValid(cameradesc)) {
            update_content.setText(cameradesc);
		}
        if (StringUtil.isStringValid(cameraver)) {
            update_version.setText(getResources().getString(R.string.camera_update_verssion).replace("$1$",cameraver));
        }else{
            update_version.setText(getResources().getString(R.string.camera_update_verssion).replace("$1$", ""));
        }
        if (StringUtil.isStringValid(camerasizedesc)) {
            update_size.setText(getResources().getString(R.string.camera_update_size).replace("$1$",camerasizedesc));
		}else{
            update_size.setText(getResources().getString(R.string.camera_update_size).replace("$1$", updateFileSize + "" + "M"));
        }
	}
	
	 /**
	  * Measures the downloaded file; an empty or missing path only logs the exception, leaving a
	  * size of 0.
	  */
	 private void getFileSize()
	 {
		int byteCount = 0;
		try {			
			FileInputStream fis = new FileInputStream(localUpdateFilePath);
			try {
				byteCount = fis.available();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		 // Worked example for 5,000,000 bytes: updateFileSize is 4 because integer division drops
		 // the fraction, size_h is 76 | 0x00910000 = 0x0091004C and size_l is 19264 | 0x00900000 =
		 // 0x00904B40. A non-negative int shifted by 16 fits in 16 bits, so the prefix bits stay
		 // intact.
		 updateFileSize = byteCount / 1024 / 1024;
		 // file size split into two camera property commands
		 size_h = (byteCount >> 16) | 0x00910000;
		 size_l = (0x0000FFFF & byteCount) | 0x00900000;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_settings_back:
			onBackPressed();
			break;
		case R.id.iv_start:
		case R.id.tv_start_update:
				// No known installed version means no camera has been reached yet, so the user is
				// sent to join its Wi-Fi first.
				if (cameraVersion == null || cameraVersion.length() <= 0) {
					showChangeToCamera();
					break;
				}
				// A non-empty path means the image is already downloaded; if the camera is now
				// current the stored update is dropped instead of uploaded.
				if (!"".equals(localUpdateFilePath)) {
					if (cameraVersion.compareTo(cameraver) >= 0) {
						showNewestDialog();
		                updateUI();
		                resetUpdateInfo();
		                break;
					}
					 
					if (SDKSession.checkWifiConnection()) {
						mHandler.sendEmptyMessage(MSG_ON_TELLATO_WIFI_OK);
		                break;
					}
					showIfTellatoWifi();
	                break;
				}
	            // Nothing downloaded yet: count an analytics event and test the internet off the
	            // main thread; the answer comes back as the internet OK or failed message.
	            MobclickAgent.onEvent(context, "tellato_update");
	            new Thread() {
	                public void run() {
	                    if (HttpUtil.checkInternet()) {
	                        mHandler.sendEmptyMessage(MSG_ON_INTERNET_OK);
	                    }else{
	                        mHandler.sendEmptyMessage(MSG_ON_INTERNET_FAILED);
	                    }
	                }
	            }.start();
	            break;
		default:
			break;
		}
	}
	 
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	};



	/**
	 * Marks the server request as a test when a file fota_test.txt exists at the root of external
	 * storage; only its existence is checked.
	 */
	private boolean checkTestMode() {
        boolean flag = false;
        String path = Environment.getExternalStorageDirectory().toString()
                + "/fota_test.txt";
        Log.d("path", path);
        File file = new File(path);
        if (file.exists()) {
            flag = true;
            Log.d("path", "true");
        } else {
            flag = false;
            Log.d("path", "false");
        }
        return flag;
    }
	
	/**
	 * Expects a reply whose "data" value holds an "updateinfo" value, each read as a string and
	 * parsed again as JSON. Any failure is swallowed: fields assigned before it keep their new
	 * values and the rest stay as before, so a non-numeric crc leaves the old crc next to the new
	 * version and texts.
	 */
	private void analyseString(String str)
	{
		try {
            Log.d("AppStartToMain", "json String=" + str);
            JSONObject jobj = new JSONObject(str);
            String retval = jobj.getString("data");
            JSONObject jobdata = new JSONObject(retval);
            String upinfo = jobdata.getString("updateinfo");
            JSONObject jsupinfo = new JSONObject(upinfo);
            cameraurl = jsupinfo.getString("cameraurl");
            cameradesc = jsupinfo.getString("cameradesc");
            camerasizedesc = jsupinfo.getString("camerasizedesc");
            cameraver = jsupinfo.getString("cameraver");
            crc = Integer.parseInt(jsupinfo.getString("crc"));
            Log.d("AppStartToMain", "crc::" + crc);
        } catch (Exception e) {}
	}
	
	/**
	 * Polls the camera link once a second during upload and install; it stops when checking
	 * becomes true, or after posting one disconnect message when the link drops.
	 */
	class CheckWifiThread extends Thread
	{
		@Override
		public void run() {
			super.run();
			while (!checking) {
				Log.d("update", "check connect!");
				if (SDKSession.checkWifiConnection()) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					mHandler.sendEmptyMessage(MSG_ON_CHECKED_WIFI_DISCONNECT);
					break;
				}
			}
		}
	}
	
	/**
	 * Sends the phone OS, a fixed camera type and app version, the installed camera version and
	 * the test flag to the update service. A non-null reply goes to the handler as msg.obj; a null
	 * reply or any exception gives the failed message.
	 */
	private class GetUpdateInfoThread extends Thread{
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			try {
				params.add(new BasicNameValuePair("phoneos", "android"));
				params.add(new BasicNameValuePair("cameratype", "nandflash"));
				
				params.add(new BasicNameValuePair("cameraver", cameraVersion));
				params.add(new BasicNameValuePair("appver", "1.0.0"));
				if (checkTestMode()) {
					params.add(new BasicNameValuePair("istest", "1"));
				}else{
					params.add(new BasicNameValuePair("istest", "0"));
				}
					
				String returnDataStr = HttpUtil.post("http://updates.example/index.php/api/main/fwupdate", params);
				Log.d("update", "return string=" + returnDataStr);
	            if (returnDataStr != null) {
	            	Message msg = mHandler.obtainMessage();
	            	msg.what = MSG_ON_GET_UPDATE_INFO_SUCCESS;
	            	msg.obj = returnDataStr;
	            	mHandler.sendMessage(msg);	
				}else{
					mHandler.sendEmptyMessage(MSG_ON_GET_UPDATE_INFO_FAILED);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(MSG_ON_GET_UPDATE_INFO_FAILED);
			}
		}
	};
	
	 /**
	  * Persists what readUpdateInfo reads back, apart from fw_version; called once the download
	  * succeeds, so a later visit can resume at the upload step.
	  */
	 private void saveUpdateInfo()
	 {
		 SharedPreferencesUtil.saveData(context, "cameradesc", cameradesc);
		 SharedPreferencesUtil.saveData(context, "camerasizedesc", camerasizedesc);
		 SharedPreferencesUtil.saveData(context, "cameraver", cameraver);
		 SharedPreferencesUtil.saveData(context, "update_file_path", localUpdateFilePath);
		 SharedPreferencesUtil.saveData(context, "crc", crc);
		 Log.d("sharePre", "CAMERADESC::" + cameradesc + " CAMERAVER::" + cameraver + " localPath::" + localUpdateFilePath);
	 }
	 
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }	

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Each dialog below inflates a layout, shows a non-cancelable AlertDialog, then sets the
     * window content; show() comes first so the custom layout replaces the dialog's own content
     * instead of being overwritten when it is first shown.
     */
    public void showNewestDialog(){
    	RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(rl);
		
		TextView tv_title = (TextView) rl.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.update_newest));
		
		TextView tv_ok = (TextView) rl.findViewById(R.id.tv_ok);
		tv_ok.setText(getResources().getString(R.string.ok));
		tv_ok.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();		
			}
		});
    }
    
    /**
     * Shown when the install countdown ends; OK hides the bar's text and marks the start button as
     * finished.
     */
    public void showFinishedDialog(){
    	RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(rl);
		
		TextView tv_title = (TextView) rl.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.update_finished_affirm));
		
		TextView tv_ok = (TextView) rl.findViewById(R.id.tv_ok);
		tv_ok.setText(getResources().getString(R.string.ok));
		tv_ok.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pb_update.setTextVisible(false);
				start_update.setTextColor(context.getResources().getColor(R.color.tellato_red));
				start_update.setText(context.getResources().getString(R.string.update_finished));
				dialog.dismiss();
			}
		});
    }
    
    /**
     * OK closes the camera session, then opens Wi-Fi settings so the user can join a network with
     * internet for the download.
     */
    public void showUpdateCheckDialog(){
    	RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.affirm_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(rl);
        
		TextView tv_tip = (TextView) rl.findViewById(R.id.tv_tip);
		tv_tip.setText(getResources().getString(R.string.update_download_file));
		
		TextView tv_title = (TextView) rl.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.update_change_network));

        TextView tv_ok = (TextView) rl.findViewById(R.id.tv_ok);
        tv_ok.setText(getResources().getString(R.string.update_set));
        tv_ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SDKSession.destroySession();
                dialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);     
                startActivity(intent);
            }
        });

        TextView tv_cancel = (TextView) rl.findViewById(R.id.tv_cancel);
        tv_cancel.setText(getResources().getString(R.string.update_cancel));
        tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();                  
            }
        });
    }
    
    /**
     * Asks the user to join the camera's Wi-Fi; OK opens Wi-Fi settings, Cancel only closes the
     * dialog.
     */
    public void showChangeToCamera(){
    	RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.affirm_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(rl);
        
		TextView tv_tip = (TextView) rl.findViewById(R.id.tv_tip);
		tv_tip.setText(getResources().getString(R.string.update_connect_tellato));
		
		TextView tv_title = (TextView) rl.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.update_connect_fw));

        TextView tv_ok = (TextView) rl.findViewById(R.id.tv_ok);
        tv_ok.setText(getResources().getString(R.string.update_set));
        tv_ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);     
                startActivity(intent);
                dialog.dismiss();
            }
        });

        TextView tv_cancel = (TextView) rl.findViewById(R.id.tv_cancel);
        tv_cancel.setText(getResources().getString(R.string.update_cancel));
        tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();                  
            }
        });
    }
    
    /**
     * Same layout and buttons as showChangeToCamera, with the upload tip text.
     */
    public void showChangeToUpload(){
    	RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.affirm_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(rl);
        
		TextView tv_tip = (TextView) rl.findViewById(R.id.tv_tip);
		tv_tip.setText(getResources().getString(R.string.update_upload_file));
		
		TextView tv_title = (TextView) rl.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.update_connect_fw));

        TextView tv_ok = (TextView) rl.findViewById(R.id.tv_ok);
        tv_ok.setText(getResources().getString(R.string.update_set));
        tv_ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);     
                startActivity(intent);
                dialog.dismiss();
            }
        });

        TextView tv_cancel = (TextView) rl.findViewById(R.id.tv_cancel);
        tv_cancel.setText(getResources().getString(R.string.update_cancel));
        tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();                  
            }
        });
    }
    
    /**
     * Asks whether the phone is on the camera network. Yes goes to the upload path, which still
     * checks the session and retries for 7 s; no posts the message that asks again to switch.
     */
    public void showIfTellatoWifi(){
    	RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.affirm_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(rl);
		
		TextView tv_title = (TextView) rl.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.update_wifi_ok));
		
		TextView tv_ok = (TextView) rl.findViewById(R.id.tv_ok);
		tv_ok.setText(getResources().getString(R.string.update_affirm));
		tv_ok.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mHandler.sendEmptyMessage(MSG_ON_TELLATO_WIFI_OK);
				dialog.dismiss();
			}
		});
		
		TextView tv_cancel = (TextView) rl.findViewById(R.id.tv_cancel);
		tv_cancel.setText(getResources().getString(R.string.update_cancel));
		tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mHandler.sendEmptyMessage(MSG_ON_TELLATO_WIFI_FAILED);
				dialog.dismiss();
			}
		});
    }
    
    /**
     * Reports a failed download; the stored state is unchanged, so the download can be offered
     * again.
     */
    public void showDownloadFailedDialog()
    {
    	RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(rl);
		
		TextView tv_title = (TextView) rl.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.update_download_failed));
		
		TextView tv_ok = (TextView) rl.findViewById(R.id.tv_ok);
		tv_ok.setText(getResources().getString(R.string.ok));
		tv_ok.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
    }
		
	/**
	 * Offers the newer firmware. Download shows a loading dialog and fetches the image on a
	 * thread; the confirm dialog closes at once, while the loading dialog stays until the handler
	 * gets the result.
	 */
	public void showDownUpdateDialog() {
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.affirm_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();

		dialog.getWindow().setContentView(rl);
		
		TextView tv_title = (TextView) rl.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.fw_update));
        
        TextView tv_cancel = (TextView) rl.findViewById(R.id.tv_cancel);
        tv_cancel.setText(context.getResources().getString(R.string.update_cancel));
        tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        TextView tv_ok = (TextView) rl.findViewById(R.id.tv_ok);
        tv_ok.setText(context.getResources().getString(R.string.update_download));
        tv_ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	downloadDlg = createLoadingDialog(context, context.getResources().getString(R.string.update_downloading));
    			downloadDlg.show();
                new Thread() {
                    public void run() {
                    	// Obtained before the work so every path, including an exception, fills
                    	// and sends exactly one result message.
                    	Message msg = mHandler.obtainMessage();
                        try {
                            if (StringUtil.isStringValid(cameraurl)) {
                                Log.d("Url", ":::" + cameraurl);
                                // A null return from down2sd is treated as failure and anything
                                // else as the saved path; the size callback ignores progress.
                                Download down = new Download(cameraurl);
                                String retval = down.down2sd("tellatoUpdate/", "TELLATO.bin",down.new downhandler(){
									
									@Override
									public void setSize(int size) {}
								});
								if (retval == null) {
									Log.d("AppStartToMain", "download failed");
									msg.obj = "download failed";
									msg.what = MSG_ON_DOWNLOAD_FAILED;
		                        }else{
		                        	msg.obj = retval;
		                        	msg.what = MSG_ON_DOWNLOAD_SUCCESS;
		                        }
                            } else {
                                Log.d("AppStartToMain", "download failed");
                                msg.obj = "camera url invalid";
								msg.what = MSG_ON_DOWNLOAD_FAILED;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.obj = "download exception";
							msg.what = MSG_ON_DOWNLOAD_FAILED;
                        }
                        mHandler.sendMessage(msg);
                    }
                }.start(); 
                dialog.dismiss();
            }
        });
    }
	
	/**
	 * Checks the camera's state and uploads the image; each outcome is posted to mHandler as one
	 * message, so the thread never touches views.
	 */
	private class UpdateFileThread extends Thread {
        @Override
        public void run() {
        	// Measured again here because the path is set by the download after onCreate's
        	// measurement.
        	getFileSize();
        	cameraVersion = cameraFixedInfo.getCameraVersion();
            remainPower = cameraProperties.getBatteryElectric();
            remainSize= cameraProperties.getRemainImageNum();
            Log.d(TAG,"requiment::"+remainPower+" :::"+remainSize);
            // Both size values go out before the checks below, so the camera receives them even
            // when the upload is then refused.
            cameraProperties.setIntPropertyValue(size_l);
            cameraProperties.setIntPropertyValue(size_h);
            Log.d(TAG,"send size::"+size_l+" ::"+size_h);
            // A version it can't read or a failed upload is told as a failed update and keeps
            // the downloaded file for the next try; only a camera that is up to date drops it.
          
            if (remainPower < 50) {
                // Checks run in this order, so low battery is reported before low space, and the
                // version checks only when both are at least 50.
                mHandler.sendEmptyMessage(MSG_ON_LOW_POWER);
            }else if (remainSize < 50) {	            	
                mHandler.sendEmptyMessage(MSG_ON_LOW_SIZE);
            }else if (cameraVersion==null) {
                mHandler.sendEmptyMessage(MSG_ON_CRC_CHECK_ERROR);
                Log.d(TAG, "当前版本为空！！");
            }else if (cameraVersion.compareTo(cameraver)>=0){
                mHandler.sendEmptyMessage(MSG_ON_UPLOAD_FAILED);
                Log.d(TAG, "当前版本大于服务器版本");
            }else if (fileOperation.uploadFile(localUpdateFilePath, "/TELLATO.BRN")) {
                mHandler.sendEmptyMessage(MSG_ON_UPLOAD_SUCCESS);
            }else{
                mHandler.sendEmptyMessage(MSG_ON_CRC_CHECK_ERROR); 
            }	            
        }
    }
	
	/**
	 * Builds but does not show a non-cancelable dialog with the looping loading animation and the
	 * given text; callers show it and keep the reference to dismiss it later. Being static, it
	 * needs only a Context.
	 */
	public static Dialog createLoadingDialog(Context context, String msg){
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
}
