/*
 * Shows the camera's photos one at a time in a swipeable pager and lets the user download, delete
 * or share the one on show. Photos come from FileOperation's image list, filtered to the /DCIM/
 * folder, and the adapter loads each page's bitmap through TellatoImageLoader. Download and delete
 * jobs run on a single-thread executor and report to photoHandler, while the share flow and the
 * reconnect and session threads report to mHandler; both handlers update the UI on the main
 * thread. Most actions first call reConnectToTellatoWifi, which starts a background reconnect and
 * drops the action when the phone is not on the camera's Wi-Fi. Sharing copies the current photo
 * to a fixed local file, checks internet access, then opens the share panel and hands the file to
 * a share library.
 */
package com.tellato.tellato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tellato.tellato.R;
import com.tellato.tellato.common.TellatoImageLoader;
import com.tellato.tellato.common.TellatoImageLoader.TellatoImageCallBack;
import com.tellato.tellato.common.ExitApp;
import com.tellato.tellato.common.FastBlur;
import com.tellato.tellato.common.GlobalApp;
import com.tellato.tellato.common.MediaRefresh;
import com.tellato.tellato.common.WriteLogToDevice;
import com.tellato.tellato.controller.sdkApi.FileOperation;
import com.tellato.tellato.controller.sdkApi.PreviewStream;
import com.tellato.tellato.controller.sdkApi.SDKSession;
import com.tellato.tellato.utils.HttpUtil;
import com.tellato.tellato.views.TellatoViewPager;
import com.icatch.wificam.customer.type.ICatchFile;
import com.icatch.wificam.customer.type.ICatchFileType;
import com.icatch.wificam.customer.type.ICatchMJPGStreamParam;
import com.icatch.wificam.customer.type.ICatchPreviewMode;
import com.ortiz.touch.TouchImageView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 *	SingleActivity
 */
public class TellatoSingleActivity extends Activity implements OnClickListener{
	/**
	 * Camera file access used to list, download and delete photos. ReConnectThread replaces it
	 * with a new instance once the session is prepared again.
	 */
	private FileOperation fileOperation = new FileOperation();
	/**
	 * Album image views list
	 */
	private ArrayList<View> viewList;
	/**
	 * TellatoViewPager  view
	 */
	private TellatoViewPager viewpager;
	/**
	 * TellatoViewPager adapter
	 */
	private TellatoViewPagerAdapter pagerAdapter; 
	/**
	 * mHandler's switch uses codes from the 1003 to 1011 block plus 8 and 9, and photoHandler's
	 * uses 2, 3, 4, 5 and 7. A code only has meaning on the handler whose switch lists it.
	 */
	private final static int MSG_ON_INTERNET_OK = 1003;
	private final static int MSG_ON_INTERNET_FAILED = 1004;
	private final static int SHARE_FINISHED = 1005;
	private final static int RECONNECT_SUCCESS = 1006;
	private final static int RECONNECT_FAILED = 1007;
	private final static int SESSION_DESTROYED = 1008;
	private final static int SHARE_SUCCESS = 1009;
	private final static int SHARE_CANCEL = 1010;
	private final static int SHARE_ERROR = 1011;
	private final static int _DOWNLOAD_PHOTO_TO_SD_DONE = 3;
	private final static int _DELETE_PHOTO_DONE = 4;
	private final static int _DOWNLOAD_PHOTO_PROGRESS_NOTIFY = 5;
	private final static int _DELETE_FAILED = 7;
	/**
	 * DELETE_MODE and DOWNLOAD_MODE are arguments to showProgressBar. They are separate from the
	 * MODE_* values kept in curMode.
	 */
	private final static int DELETE_MODE = 1001;
	private final static int DOWNLOAD_MODE = 1002;
	
	/**
	* photos number
	*/
	private int photoNums = 0;
	/**
	 * current photo index
	 */
	private int curPhotoIdx;
	/**
	 * File list
	 */
	private List<ICatchFile> imageList;
	/**
	 *Current file information
	 */
	private ICatchFile curFile;
	/**
	* LayoutInflater
	*/
	private LayoutInflater inflater;
	/**
	 * MODE_NORMAL, MODE_DELETE and MODE_DOWNLOAD are the values of curMode. curMode is static, so
	 * it keeps its last value across instances of this activity. Progress updates are drawn only
	 * while it equals MODE_DOWNLOAD.
	 */
	private static final int MODE_NORMAL = 1;
	/** 
	 *Current app mode 
	 */
	private static int curMode = MODE_NORMAL;
	/**
	 *Delete mode 
	 */
	private static final int MODE_DELETE = 2;
	/**
	 *Download mode 
	 */
	private static final int MODE_DOWNLOAD = 3;
	/**
	 *the progress bar
	 */
	private ProgressBar ingBar;
	/**
	 * Assigned only by ReConnectThread. It is used by stopMediaStream and changeCameraMode, which
	 * run only from that thread.
	 */
	private PreviewStream previewStream;
	/**
	 * If set, onDestroy deletes the file at this path.
	 */
	private String currentPath;
	public Bitmap currentBitmap;
	
	/**
	 * disableButtons and enableButtons toggle the first five of these except share, which stays
	 * enabled so it can still close the share panel.
	 */
	private ImageButton ib_tellato_single_back,ib_tellato_single_preview,
	ib_tellato_single_share,ib_tellato_single_download,ib_tellato_single_delete;
	
	private TextView tv_tellato_single_count;
	private TouchImageView touchImageView;
	private ImageView iv_image_bg;
	private ImageButton ib_share_close,ib_wechat,ib_sina,ib_qq,ib_qzone,ib_friend;
	/**
	 * rl_share is the share panel. Its visibility is what onClick, onBackPressed and mHandler
	 * check to tell whether sharing is open. rl_share_dialog is the part that is animated when the
	 * panel opens and closes.
	 */
	private RelativeLayout rl_share,rl_share_dialog;
	/**
	 * Set to this activity in onCreate. The handlers and share callbacks use it for resources,
	 * toasts and dialogs.
	 */
	private Context context;
	/**
	 * bitmap Handler
	 */
	private MyHandler photoHandler;
	/**
	 * Single-thread executor for the delete and download jobs. Confirming a download replaces it
	 * with a new one, and clearTask shuts it down.
	 */
	private ExecutorService executor;
	/**
	 * The last submitted job, kept so clearTask can cancel it if it has not finished.
	 */
	private Future<Object> future;
	private TellatoImageCallBack imageCallBack;
	/**
	 * DownloadThread writes the name and size, and DownloadProcessTask reads them on the timer
	 * thread to compute downloadProcess. downloadingFilename stays null until the first download
	 * starts.
	 */
	public String downloadingFilename;
	public long downloadingFilesize, downloadProcess;
	/**
	 * A new timer is created for each confirmed download. It is canceled by the done or error
	 * message, or by clearTask.
	 */
	protected Timer downloadProgressTimer;
	/**
	 * Loading dialogs are kept in fields so the mHandler case that ends a step can dismiss the
	 * dialog that step opened.
	 */
	private Dialog checkWifiDlg;
	private Dialog connectWifiDlg;
	private Dialog downShareFileDlg;
	/**
	 * True once the photo on show has been copied to sharePath, so a second share click skips the
	 * copy. A page change or a failed copy resets it.
	 */
	private boolean fileIsDownload = false;
	private static final int DOWN_SHARE_FILE_SUCCESS = 8;
	private static final int DOWN_SHARE_FILE_FAILED = 9;
	private static final int _DOWNLOAD_PHOTO_ERR = 2;
	/**
	 * Fixed local file that the share flow copies into. Each copy deletes and rewrites it, and
	 * onDestroy removes it.
	 */
	private final String sharePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/tellatoShare.JPG";
	/**
	 * Substring looked for in a share error's text. When found, the localized no_wechat_client
	 * message is shown instead.
	 */
	private static final String NO_CLIENT = "WechatClientNotExistException";
	/**
	 * Set in the MSG_ON_INTERNET_OK case. QQShare and QZoneShare call methods on it, so they rely
	 * on that case having run.
	 */
	private Tencent mTencent;
	
	
	/**
	 * Binds the views and listeners, loads and filters the image list, then attaches the pager
	 * adapter at the requested page. setContentView must come before initView, and initView before
	 * anything below uses the view fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "begin onCreate");
		super.onCreate(savedInstanceState);
		GlobalApp.getInstance().setAppContext(getApplicationContext());
		GlobalApp.getInstance().setCurrentApp(this);
		setContentView(R.layout.activity_tellato_single);
		initView();
		addClickListener();
		context = this;
		// On every pre-draw of the background image, the pager's drawing cache is blurred into
		// that view's background. Returning true lets the frame go on drawing.
		iv_image_bg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				viewpager.setDrawingCacheEnabled(true);
				Bitmap bitmap = viewpager.getDrawingCache();
				if(bitmap!=null) {
					blur(bitmap, iv_image_bg);
				}
				return true;
			}
		});
		photoHandler = new MyHandler();
		Intent intent = getIntent();
		// The launching intent must carry an extras bundle, since getExtras() is read without a
		// check. A missing "curIdx" key yields 0.
		curPhotoIdx = intent.getExtras().getInt("curIdx");
		viewList = new ArrayList<View>();
		inflater = this.getLayoutInflater();
		// fileListFilter rewrites imageList in place, so the counts and indices used below are
		// those of the filtered list.
		imageList = fileOperation.getFileList(ICatchFileType.ICH_TYPE_IMAGE);
		fileListFilter();
		// viewList gets one null slot per photo, so instantiateItem can set(position, view) and
		// destroyItem can null the slot again. Its size tracks imageList's size.
		for (int i = 0; i < imageList.size(); i++) {
			viewList.add(i, null);
		}
		photoNums = viewList.size();
		pagerAdapter = new TellatoViewPagerAdapter();
		viewpager.setAdapter(pagerAdapter);
		// The page listener is attached only after setCurrentItem, so the first page shown does
		// not pass through onPageSelected. That is why showCurPageNum is called directly here.
		viewpager.setCurrentItem(curPhotoIdx);
		showCurPageNum();
		executor = Executors.newSingleThreadExecutor();
		viewpager.setOnPageChangeListener(new TellatoViewPagerOnPagerChangeListener());
		ExitApp.getInstance().addActivity(this);
	}
	
	/**
	 * Keeps only the files whose path begins with "/DCIM/", in their original order. It copies the
	 * list, then clears and refills the same list object that getFileList returned. A
	 * NullPointerException, such as one from a file with a null path, ends the loop and leaves
	 * only the files kept so far.
	 */
	private void fileListFilter() {
			List<ICatchFile> tempList = new ArrayList<ICatchFile>(imageList);
			imageList.clear();
			try {
				for(int i = 0; i < tempList.size(); i++) {
					ICatchFile file = tempList.get(i);
					if(file.getFilePath().substring(0, 6).equals("/DCIM/")) {
						imageList.add(file);
						Log.d("list", "========"+file.getFilePath());
					}
					Log.d("", file.getFilePath());
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Looks up every view field in activity_tellato_single. It must run after setContentView.
	 */
	private void initView() {
		viewpager = (TellatoViewPager) findViewById(R.id.tellato_single_viewpager);
		ib_tellato_single_back = (ImageButton) findViewById(R.id.ib_tellato_single_back);
		ib_tellato_single_preview = (ImageButton) findViewById(R.id.ib_tellato_single_preview);
		ib_tellato_single_share = (ImageButton) findViewById(R.id.ib_tellato_single_share);
		ib_tellato_single_download = (ImageButton) findViewById(R.id.ib_tellato_single_download);
		ib_tellato_single_delete = (ImageButton) findViewById(R.id.ib_tellato_single_delete);
		tv_tellato_single_count = (TextView) findViewById(R.id.tv_tellato_single_count);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		iv_image_bg = (ImageView) findViewById(R.id.iv_image_bg);
		ib_qq = (ImageButton) findViewById(R.id.ib_qq);
		ib_qzone = (ImageButton) findViewById(R.id.ib_qzone);
		ib_sina = (ImageButton) findViewById(R.id.ib_sina);
		ib_friend = (ImageButton) findViewById(R.id.ib_friend);
		ib_wechat = (ImageButton) findViewById(R.id.ib_wechat);
		ib_share_close = (ImageButton) findViewById(R.id.ib_share_close);
		rl_share_dialog = (RelativeLayout) findViewById(R.id.rl_share_dialog);
	}
	
	/**
	 * Routes all eleven buttons to onClick, which switches on the view id.
	 */
	private void addClickListener() {
		ib_tellato_single_back.setOnClickListener(this);
		ib_tellato_single_preview.setOnClickListener(this);
		ib_tellato_single_share.setOnClickListener(this);
		ib_tellato_single_download.setOnClickListener(this);
		ib_tellato_single_delete.setOnClickListener(this);
		ib_qq.setOnClickListener(this);
		ib_qzone.setOnClickListener(this);
		ib_sina.setOnClickListener(this);
		ib_friend.setOnClickListener(this);
		ib_wechat.setOnClickListener(this);
		ib_share_close.setOnClickListener(this);
	}
	
	/**
	 * Draws bkg into an overlay one eighth of the pager's measured size, blurs it with radius 20,
	 * and sets it as the view's background. For a 1080x1920 pager the overlay is 135x240, so the
	 * blur works on about 1/64 of the pixels. The translate shifts the drawing by the view's
	 * position at the same scale. If FastBlur runs out of memory, the downscaled overlay is used
	 * unblurred.
	 */
	@SuppressLint("NewApi")
	private void blur(Bitmap bkg, View view) {
		float scaleFactor = 8;
		float radius = 20;
		Bitmap overlay = Bitmap.createBitmap((int) (viewpager.getMeasuredWidth()/scaleFactor), (int) (viewpager.getMeasuredHeight()/scaleFactor), Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.translate(-view.getLeft()/scaleFactor, -view.getTop()/scaleFactor);
		canvas.scale(1/scaleFactor, 1/scaleFactor);
		Paint paint = new Paint();
		// Bitmap filtering smooths the 1/8 downscale while drawing.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0,paint);
		try {
			overlay = FastBlur.doBlur(overlay, (int)radius, true);
		} catch (OutOfMemoryError e) {
			System.gc();
			System.runFinalization();
		}
		view.setBackgroundColor(getResources().getColor(R.color.gray));
		view.setBackground(new BitmapDrawable(getResources(), overlay));
	}
	
	
	
	/**
	 *	on Destroy
	 */
	@Override
	protected void onDestroy() {
		WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity","onDestroy");
		super.onDestroy();
		// Removes temporary files from storage: the file at currentPath when one is set, and the
		// share copy at sharePath.
		if(currentPath != null){
			File file = new File(currentPath);
			if(file.exists()){
				file.delete();
			}
		}
		if(sharePath != null){
			File file = new File(sharePath);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	/**
	 *	on KeyDown event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity","onKeyDown");
		// No key is handled here. Every key goes on to the default Activity handling.
		switch (keyCode) {
			default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts to photoHandler, which runs the message on the main thread. The worker and timer
	 * threads report through this method.
	 */
	private void sendOkMsg(int what, int arg1, int arg2, Object obj) {
		photoHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}
	/**
	 * Handles download progress, download completion and failure, and delete completion and
	 * failure on the main thread. It is created in onCreate, so it is bound to the main looper.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int arg1 = msg.arg1;
			switch (what) {
				// arg1 is the percentage computed by DownloadProcessTask. It is ignored unless
				// curMode is MODE_DOWNLOAD.
				case _DOWNLOAD_PHOTO_PROGRESS_NOTIFY:
					WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "receive _DOWNLOAD_PHOTO_PROGRESS_NOTIFY");
					if (TellatoSingleActivity.curMode == MODE_DOWNLOAD) {
						ingBar.setProgress(arg1);
					}
					break;
				case _DOWNLOAD_PHOTO_TO_SD_DONE:
					Log.w("[Normal] -- PbPhotoActivity", "receive _DOWNLOAD_PHOTO_TO_SD_DONE");
					// Stops the one-second progress timer that the download confirm started.
					downloadProgressTimer.cancel();
					if (ingBar != null) {
						ingBar.setVisibility(View.GONE);
					}
					Toast.makeText(TellatoSingleActivity.this, TellatoSingleActivity.this.context.getResources().getString(R.string.download_success), Toast.LENGTH_SHORT).show();
					break;
				case _DELETE_PHOTO_DONE:
					WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "receive:_DELETE_PHOTO_DONE");
					if (ingBar != null) {
						ingBar.setVisibility(View.GONE);
					}
					// arg1 is the deleted photo's index. The cache entry is dropped while it still
					// points at the deleted file, so this must come before the remove on the next
					// line.
					TellatoImageLoader.getInstance().removeBitmapFromCache(imageList.get(arg1).getFilePath());
					imageList.remove(arg1);
					// The shortened list is stored back in the application object, so other
					// screens that read it see the deletion.
					GlobalApp myApp = (GlobalApp) TellatoSingleActivity.this.getApplication();
					myApp.setFileList(imageList);
					curPhotoIdx = arg1;
					viewList.remove(curPhotoIdx);
					pagerAdapter.notifyDataSetChanged();
					// Setting the adapter again makes the pager rebuild its pages from the
					// shortened lists.
					viewpager.setAdapter(pagerAdapter);
					photoNums = viewList.size();
					// When the last photo is deleted, PreviewActivity's thumbnail is cleared and
					// the screen is left through onBackPressed.
					if(photoNums == 0){
						PreviewActivity.clearThumbnail();
						onBackPressed();
						break;
					}
					WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "photoNums =  " + photoNums);
					showCurPageNum();
					
					// Keeps the index in range. With 3 photos and index 2 deleted, photoNums
					// becomes 2 and equals curPhotoIdx, so the index drops to 1, the new last
					// page. Deleting a middle photo keeps the same index, which now shows the
					// photo that followed it.
					if(photoNums == 1){
						curPhotoIdx = 0;
					}else if(curPhotoIdx == photoNums){
						WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "curPhotoIdx == photoNums  ");
						curPhotoIdx--;
					}
					WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "delete:curPhotoIdx  " + curPhotoIdx);
					viewpager.setCurrentItem(curPhotoIdx);
					break;
				case _DELETE_FAILED:
					WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "receive:_DELETE_FAILED");
					if (ingBar != null) {
						ingBar.setVisibility(View.GONE);
					}
					Toast.makeText(TellatoSingleActivity.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
					break;
				// DownloadThread sends this when external storage is not mounted or when
				// downloadFile returns false. The timer is stopped as on success.
				case _DOWNLOAD_PHOTO_ERR:
					downloadProgressTimer.cancel();
					if (ingBar != null) {
						ingBar.setVisibility(View.GONE);
					}
					Toast.makeText(TellatoSingleActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
					break;
						
				default:
					super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Fills the tellato_single_count string by replacing "$1$" with the 1-based current page and
	 * "$2$" with photoNums. Page index 0 of 5 shows 1 and 5, and with no photos both show 0.
	 */
	private void showCurPageNum(){
		int curPhoto = photoNums ==0? 0:(viewpager.getCurrentItem()+1);
		tv_tellato_single_count.setText(getResources().getString(R.string.tellato_single_count).replace("$1$", String.valueOf(curPhoto)).replace("$2$", String.valueOf(photoNums)));
	}
	
	/** 
	*Execute when the activity start
	*/
	@Override
	protected void onStart(){
		super.onStart();
		GlobalApp.getInstance().setAppContext(getApplicationContext());
	}
	
	/**
	* Execute when the activity stop
	*/
	@Override
	protected void onStop(){
		super.onStop();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking. This call pairs with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);        
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Plays popup_anim on the share dialog when the panel opens. runCloseAnimation plays
	 * shrink_anim when it closes.
	 */
	protected void runAnimation() {
		Animation popup = AnimationUtils.loadAnimation(this, R.anim.popup_anim);
		rl_share_dialog.startAnimation(popup);
	}
	
	protected void runCloseAnimation() {
		Animation popup = AnimationUtils.loadAnimation(this, R.anim.shrink_anim);
		rl_share_dialog.startAnimation(popup);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds pages from imageList on demand and records each built view in viewList at its
	 * position.
	 */
	class TellatoViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page key is the view itself, because instantiateItem returns the view it adds.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Log.d("Corvin", "adapter position:"+position);
			WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "instantiateItem viewpager position="
					+ position);
			View v = inflater.inflate(R.layout.single_photo_item, container, false);
			// The touchImageView field is overwritten on each call, so it refers to the most
			// recently built page.
			touchImageView = (TouchImageView) v.findViewById(R.id.photo);
			// A bitmap returned here is shown at once. The callback receives this page view and
			// later sets the bitmap it delivers, skipping disabled views. A null bitmap on either
			// path shows single_default.
			Bitmap bitmap = TellatoImageLoader.getInstance().loadTellatoImage(imageList.get(position),v,new TellatoImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, ICatchFile iCatchFile,
						View view) {
					TouchImageView imageview = (TouchImageView) view.findViewById(R.id.photo);
					if (imageview.isEnabled()) {
						if(bitmap != null) {
							imageview.setImageBitmap(bitmap);
						}else {
							imageview.setImageResource(R.drawable.single_default);
						}
					}
				}
			});
			if(bitmap != null){
				touchImageView.setImageBitmap(bitmap);
			}else{
				touchImageView.setImageResource(R.drawable.single_default);
			}
			viewList.set(position, v);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			// The bound check matters after a delete, when the pager can destroy a position past
			// the end of the shortened viewList. Such a view is not removed from the container
			// here.
			if (position < viewList.size()) {
				container.removeView(view);
				viewList.set(position, null);
			}
		}
	}

	private class TellatoViewPagerOnPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// When a drag starts, the camera Wi-Fi link is checked and a reconnect is started if
			// it is down.
			switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					reConnectToTellatoWifi();
					break;
				default:
					break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// the downloaded share file belongs to the previous photo
			fileIsDownload = false;
			showCurPageNum();
		}
	}

	
	/**
	 * clear memory
	 * @param startx
	 * @param count
	 */
	public void clearViewPagerBitmap(int startx, int count) {
		// Clears the image of each page from startx + 1 to the end of viewList. With startx 2 and
		// 6 pages, pages 3, 4 and 5 are cleared.
		for (int i = startx + 1; i < viewList.size() && i >= 0; i++) {
			((ImageView) viewList.get(i).findViewById(R.id.photo)).setImageBitmap(null);
		}
	}
	public void clearItem(int id) {
		// Ids out of range are ignored, and so are pages not currently built (null slots).
		if (id < 0 || id >= viewList.size()) {
			return;
		}
		View v = viewList.get(id);
		if (v != null) {
			((TouchImageView) v.findViewById(R.id.photo)).setImageBitmap(null);
		}

	}
	
	/**
	 *	showProgressBar
	 */
	public void showProgressBar(int mode) {
		// Both modes build the same large spinner, and every call replaces ingBar, shown in the
		// middle of the screen.
		if (mode == DELETE_MODE) {
			ingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		} else if (mode == DOWNLOAD_MODE) {
			ingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		}
		addContentView(ingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		ingBar.setVisibility(View.VISIBLE);
	}
	
	/** 
	 *	download affirm dialog 
	 */
	@SuppressLint("InflateParams")
	public void showDownloadEnsureDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.single_download_affirm_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// The window's content is replaced only after show(), once the AlertDialog has built its
		// own content, so the custom bottom layout takes its place.
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView tv_download_affirm = (TextView)layout.findViewById(R.id.tv_affirm_down);
		TextView tv_download_dismiss= (TextView)layout.findViewById(R.id.tv_download_dismiss);
		tv_download_affirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Progress is reset before the new bar and timer start.
				downloadProcess = 0;
				showProgressBar(DOWNLOAD_MODE);
				executor.shutdown();
				executor = Executors.newSingleThreadExecutor();
				// Each confirm shuts the last executor down and creates a new single-thread
				// executor and future. The timer is created here as well.
				future = executor.submit(new DownloadThread(), null);
				downloadProgressTimer = new Timer();
				// Progress is sampled at once and then every 1000 ms until a done or error message
				// cancels the timer.
				downloadProgressTimer.schedule(new DownloadProcessTask(), 0, 1000);
			}
		});
		tv_download_dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Estimates progress from the size of the file being written. For example, 512000 bytes of a
	 * 2048000-byte photo gives 25. Before DownloadThread sets downloadingFilename the value is 0,
	 * and a file not yet created has length 0, which also gives 0.
	 */
	class DownloadProcessTask extends TimerTask {
		@Override
		public void run() {
			File file = null;
			if (downloadingFilename != null) {
				file = new File(downloadingFilename);
			}
			if (file != null) {
				downloadProcess = file.length() * 100 / downloadingFilesize;
			} else {
				downloadProcess = 0;
			}
			WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity", "downloadProcess = " + downloadProcess);
			sendOkMsg(_DOWNLOAD_PHOTO_PROGRESS_NOTIFY, (int) downloadProcess, 0, null);
		}
	}
	
	/**
	 * Copies the chosen photo into DCIM on external storage under its camera file name, then
	 * reports done or error to photoHandler. GlobalApp's download status is set true at the start
	 * and back to false after downloadFile returns.
	 */
	private class DownloadThread implements Runnable {
		// The photo on show when the download was confirmed, read on the main thread.
		private final int index = viewpager.getCurrentItem();

		@Override
		public void run() {
			WriteLogToDevice.writeLog("PbPhotoActivity","begin DownloadThread");
			GlobalApp.getInstance().setDownloadStatus(true);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// The target directory is created if it does not exist.
				String path = Environment.getExternalStorageDirectory().toString() + "/DCIM/";
				String fileName = imageList.get(index).getFileName();
				WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity","------------fileName ="+fileName);
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "start downloadFile");
				downloadingFilename = path + fileName;
				downloadingFilesize = imageList.get(index).getFileSize();
				File tempFile = new File(downloadingFilename);
				// An existing copy with the same name is rescanned, and after a one-second wait it
				// is deleted, so the download writes a new file.
				if (tempFile.exists()) {
					try {
						MediaRefresh.scanFileAsync(TellatoSingleActivity.this, path+fileName);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tempFile.delete();
				}
				boolean temp = fileOperation.downloadFile(imageList.get(index), downloadingFilename);
				if (!temp) {
					sendOkMsg(_DOWNLOAD_PHOTO_ERR, 0, 0, null);
					GlobalApp.getInstance().setDownloadStatus(false);
				} else {
					// Asks the media scanner to index the new file so that gallery apps list it.
					MediaRefresh.scanFileAsync(TellatoSingleActivity.this, path+fileName);
					WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "end downloadFile temp =" + temp);
					GlobalApp.getInstance().setDownloadStatus(false);
					sendOkMsg(_DOWNLOAD_PHOTO_TO_SD_DONE, 0, 0, null);
					WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "end DownloadThread");
				}
			} else {
				sendOkMsg(_DOWNLOAD_PHOTO_ERR, 0, 0, null);
			}
		}
	}
	
	/** 
	 *	delete affirm dialog 
	 */
	@SuppressLint("InflateParams")
	public void showDeleteEnsureDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.single_delete_affirm_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView tv_delete_affirm = (TextView)layout.findViewById(R.id.tv_affirm_delete);
		TextView tv_delete_dismiss= (TextView)layout.findViewById(R.id.tv_delete_dismiss);
		tv_delete_affirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showProgressBar(DELETE_MODE);
				// The job goes on the existing single-thread executor, so a delete waits behind
				// any job still running there.
				future = executor.submit(new DeleteThread(), null);
			}
		});
		tv_delete_dismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Deletes the chosen photo on the camera and reports through photoHandler. On success the
	 * index is sent in arg1, which the _DELETE_PHOTO_DONE case uses to drop that entry from both
	 * lists.
	 */
	private class DeleteThread implements Runnable {
		// The photo on show when the delete was confirmed, read on the main thread.
		private final int index = viewpager.getCurrentItem();

		@Override
		public void run() {
			curFile = imageList.get(index);
			boolean temp = fileOperation.deleteFile(curFile);
			if (!temp) {
				sendOkMsg(_DELETE_FAILED, 0, 0, null);
				WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "end DeleteThread");
			} else {
				sendOkMsg(_DELETE_PHOTO_DONE, index, 0, null);
				WriteLogToDevice.writeLog("[Normal] -- PbPhotoActivity: ", "end DeleteThread");
			}
		}
	}
	
	/**
	 * Dispatches by view id. Back, preview, delete and download first call reConnectToTellatoWifi
	 * and act only when it returns false, meaning the camera Wi-Fi is up; otherwise a reconnect
	 * starts and the click is dropped. The share-platform buttons all pass the fixed sharePath.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.ib_tellato_single_back:
				if (!reConnectToTellatoWifi()) {
					onBackPressed();
				}
				break;
			case R.id.ib_tellato_single_preview:
				if (!reConnectToTellatoWifi()) {
					Intent intent = new Intent(this, PreviewActivity.class);
					// CLEAR_TOP brings back an existing PreviewActivity and closes the activities
					// above it. clearTask then stops any pending job of this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(intent);
					clearTask();
				}
				break;
			case R.id.ib_wechat:
				MobclickAgent.onEvent(context, "tellato_share");
				wechatShare(sharePath);
				break;
			case R.id.ib_sina:
				MobclickAgent.onEvent(context, "tellato_share");
				sinaShare(sharePath);
				break;
			case R.id.ib_friend:
				MobclickAgent.onEvent(context, "tellato_share");
				wechatMomentsShare(sharePath);
				break;
			case R.id.ib_qzone:
				MobclickAgent.onEvent(context, "tellato_share");
				QZoneShare(sharePath);
				break;
			case R.id.ib_qq:
				MobclickAgent.onEvent(context, "tellato_share");
				QQShare(sharePath);
				break;
			case R.id.ib_share_close:
				showReConnectDialog();
				break;
			case R.id.ib_tellato_single_delete:
				if (!reConnectToTellatoWifi()) {
					curMode = MODE_DELETE;
					showDeleteEnsureDialog();
				}
				break;
			case R.id.ib_tellato_single_share:
				// A click while the panel is open offers to leave sharing. Otherwise the photo on
				// show is first copied from the camera to sharePath, unless that was already done
				// for this page, and then internet access is checked. Both results arrive on
				// mHandler.
				if (rl_share.getVisibility() == View.VISIBLE) {
					showReConnectDialog();
				} else {
					Log.d("share", "click the button!");
					if (!fileIsDownload) {
						downShareFileDlg = createLoadingDialog(context, getResources().getString(R.string.down_sharefile));
						downShareFileDlg.show();
						new Thread() {
							public void run() {
								Log.d("share", "before check session!");
								// The copy needs the camera Wi-Fi. Without it, the step is
								// reported as a failed copy.
								if(SDKSession.checkWifiConnection()) {
									Log.d("share", "Connecting tellato wifi");
									//如果文件存在就删除
									File file = new File(sharePath);
									if (file.exists()) {
										file.delete();
									}
									Log.d("share", "start downfile!");
									// The photo copied is the pager's current item at the moment
									// this background thread reads it.
									if(fileOperation.downloadFile(imageList.get(viewpager.getCurrentItem()), sharePath)) {
										mHandler.sendEmptyMessage(DOWN_SHARE_FILE_SUCCESS);
									} else {
										mHandler.sendEmptyMessage(DOWN_SHARE_FILE_FAILED);
									}
								} else {
									mHandler.sendEmptyMessage(DOWN_SHARE_FILE_FAILED);
								}
							}
						}.start();
					} else {
						// A copy of this page already exists, so only the internet check is
						// repeated.
						Log.d("share", "show check wifi dialog!");
						checkWifiDlg = createLoadingDialog(context, getResources().getString(R.string.network_check_content));
						checkWifiDlg.show();
						new Thread() {
							public void run() {
								if(HttpUtil.checkInternet()) {
									mHandler.sendEmptyMessage(MSG_ON_INTERNET_OK);
								} else {
									mHandler.sendEmptyMessage(MSG_ON_INTERNET_FAILED);
								}
							}
						}.start();
					}
				}
				break;
			case R.id.ib_tellato_single_download:
				if (!reConnectToTellatoWifi()) {
					MobclickAgent.onEvent(context, "tellato_download");
					curMode = MODE_DOWNLOAD;
					showDownloadEnsureDialog();
				}
				break;
		}
	}
	
	/**
	 * Drives the share, reconnect and session flows on the main thread. It is created as a field
	 * while the activity is built on the main thread, so it is bound to the main looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// With the copy in place, the next step is the internet check. Its result comes back
			// here as MSG_ON_INTERNET_OK or MSG_ON_INTERNET_FAILED.
			case DOWN_SHARE_FILE_SUCCESS:
				fileIsDownload = true;
				Log.d("share", "end downfile!");
				downShareFileDlg.dismiss();
				checkWifiDlg = TellatoSingleActivity.createLoadingDialog(context,getResources().getString(R.string.network_check_content));
				checkWifiDlg.show();
				new Thread() {
					public void run() {
						if(HttpUtil.checkInternet()) {
							mHandler.sendEmptyMessage(MSG_ON_INTERNET_OK);
						} else {
							mHandler.sendEmptyMessage(MSG_ON_INTERNET_FAILED);
						}
					}
				}.start();
				break;
			case DOWN_SHARE_FILE_FAILED:
				fileIsDownload = false;
				downShareFileDlg.dismiss();
				Toast.makeText(context, getResources().getString(R.string.share_download_failed), Toast.LENGTH_SHORT).show();
			break;
			case MSG_ON_INTERNET_OK:
				// Opens the share panel in place of the pager, disables the other action buttons,
				// and initializes the share libraries. mTencent is created here for QQShare and
				// QZoneShare.
				rl_share.setVisibility(View.VISIBLE);
				viewpager.setVisibility(View.GONE);
				disableButtons();
				runAnimation();
				ShareSDK.initSDK(context);
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
				checkWifiDlg.dismiss();
				break;
			// Without internet the panel stays closed, and showConnectDialog offers to end the
			// camera session and open Wi-Fi settings.
			case MSG_ON_INTERNET_FAILED:
				checkWifiDlg.dismiss();
				rl_share.setVisibility(View.GONE);
				viewpager.setVisibility(View.VISIBLE);
				showConnectDialog();
				break;
			// A finished reconnect closes the share panel if it is open and re-enables the
			// buttons.
			case RECONNECT_SUCCESS:
				rl_share.setVisibility(View.GONE);
				viewpager.setVisibility(View.VISIBLE);
				connectWifiDlg.dismiss();
				Toast.makeText(context, context.getResources().getString(R.string.reconnect_success), Toast.LENGTH_SHORT).show();
				enableButtons();
				break;
			case RECONNECT_FAILED:
				connectWifiDlg.dismiss();
				Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.disconnect_tellato_wif), Toast.LENGTH_SHORT).show();
				break;
			// Once the camera session has been torn down, the user is sent to the system Wi-Fi
			// settings.
			case SESSION_DESTROYED:
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
				break;
			case SHARE_SUCCESS:
				Toast.makeText(context, context.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT).show();
				break;
			case SHARE_CANCEL:
				Toast.makeText(context, context.getResources().getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
				break;
			case SHARE_ERROR:
				// msg.obj may be a Throwable or a String. String.valueOf turns either one, or
				// null, into text.
				Toast.makeText(context, context.getResources().getString(R.string.share_error) + String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 *	Dp to Px
	 */
	public float dp2Px(Context context, float dp) {
		// Returns dp times the display density plus 0.5, still as a float. For example, 10 dp at
		// density 1.5 gives 15.5. The 0.5 rounds only if the caller truncates the result to int.
		final float scale = context.getResources().getDisplayMetrics().density;
		Log.d("density", "=="+scale);
		float temp =  dp * scale + 0.5f;
		Log.d("density", "=="+temp);
		return   temp;
	    }
	
	/**
	 *	back to playback UI
	 */
	public void onBackPressed()
	  {
	    // Leaving is blocked while the share panel is open, or when the camera Wi-Fi is down and a
	    // reconnect has just been started. Otherwise it stops pending jobs and returns to
	    // TellatoPhotoActivity at the current index.
	    if ((rl_share.getVisibility() != View.VISIBLE) && (!reConnectToTellatoWifi())) {
	    	  Intent intent = new Intent(this, TellatoPhotoActivity.class);
	    	  intent.putExtra("curIdx", viewpager.getCurrentItem());
	    	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	  clearTask();
	    	  startActivity(intent);
	    	  finish();
	      } 
	    else {
	    	return;
	    }
	  }
	
	/**
	 * Cancels an unfinished job with interrupt, stops the progress timer, and shuts the executor
	 * down. It waits up to 500 ms on the calling thread before forcing shutdown. An interrupt
	 * during the wait also forces shutdown and restores the thread's interrupt flag.
	 */
	private void clearTask() {
		if ((future != null) && (!future.isDone())) {
			future.cancel(true);
		}
		if (downloadProgressTimer != null) {
			downloadProgressTimer.cancel();
		}
		if (executor != null) {
			executor.shutdown();
			try {
				if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS))
					executor.shutdownNow();
			} catch (InterruptedException e) {
				executor.shutdownNow();
				Thread.currentThread().interrupt();
			}
		}
		System.gc();
	}
	
	/**
	 * Shown when sharing finds no internet. Yes starts DestroySessionThread, which ends by opening
	 * Wi-Fi settings, and sets GlobalApp.isReconnect. No re-enables the buttons.
	 */
	public void showConnectDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wifi_change_affirm_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView tx = (TextView) layout.findViewById(R.id.tv_title);
		tx.setText(getString(R.string.network_err_inte));
		TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
		tv_cancel.setText(getResources().getString(R.string.no));
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "cancel", Toast.LENGTH_SHORT).show();
				enableButtons();
				dialog.dismiss();
			}
		});
		TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
		tv_ok.setText(getResources().getString(R.string.yes));
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DestroySessionThread() {}.start();
				GlobalApp.isReconnect = true;
				dialog.dismiss();
			}
		});
	}
	/**
	 * Retries destroySession every 100 ms for about 5 seconds. SESSION_DESTROYED is always sent at
	 * the end, even when no session was open.
	 */
	private class DestroySessionThread extends Thread {
		private final long OUT_TIME = 5000;
		private long timeOut;
		@Override
		public void run() {
			super.run();
			// When no session is open there is nothing to tear down. Otherwise the loop retries
			// until destroySession succeeds or 5000 ms pass. An interrupt during the sleep is
			// logged and the loop goes on.
			if (SDKSession.isSessionOK()) {
				timeOut = System.currentTimeMillis();
				while (!SDKSession.destroySession()) {
					try {
						if (System.currentTimeMillis() - timeOut > OUT_TIME) {
							break;
						}
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			mHandler.sendEmptyMessage(SESSION_DESTROYED);
		}
	}
	
	/**
	 * share some picture to Sina
	 * @param photopath picture path
	 */
	public void sinaShare(String photopath) {
		// The image path is set only when one is given, and the platform's stored account is
		// removed before sharing. Callbacks may come from library threads, so they post to
		// mHandler to show their toasts on the main thread. onError passes the Throwable itself as
		// msg.obj.
		final ShareParams sp = new SinaWeibo.ShareParams();
		if (photopath != null) {
			sp.imagePath = photopath;
		}
		Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		weibo.removeAccount();
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onCancel(Platform arg0, int arg1) {
				mHandler.sendEmptyMessage(SHARE_CANCEL);
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				mHandler.sendEmptyMessage(SHARE_SUCCESS);
			}
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				mHandler.obtainMessage(SHARE_ERROR, arg2).sendToTarget();
			}
		});
		weibo.share(sp);
	}

	/**
	 * share photo to wechat
	 * @param photopath photo path
	 */
	public void wechatShare(String photopath) {
		// Shares the file as an image, with the app name as the site. On error, text containing
		// NO_CLIENT is replaced by the no_wechat_client message before it is posted as
		// SHARE_ERROR.
		final ShareParams sp = new Wechat.ShareParams();
		if (photopath != null) {
			sp.imagePath = photopath;
			sp.setSite(context.getString(R.string.app_name));
			sp.setShareType(Platform.SHARE_IMAGE);
		}
		Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
		wechat.removeAccount();
		wechat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onCancel(Platform arg0, int arg1) {
				mHandler.sendEmptyMessage(SHARE_CANCEL);
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				mHandler.sendEmptyMessage(SHARE_SUCCESS);
			}
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message msg = mHandler.obtainMessage();
				String e = arg2.toString();
				if(e != null && e.contains(NO_CLIENT)){
					e = context.getResources().getString(R.string.no_wechat_client);
				}
				msg.what = SHARE_ERROR;
				msg.obj = e;
				mHandler.sendMessage(msg);
				Log.d("share", "分享失败" + msg);
			}
		});
		wechat.share(sp);
	}

	/**
	 * share photo to wechatMoments
	 * @param photopath
	 */
	public void wechatMomentsShare(String photopath) {
		// Same flow as wechatShare, sent to the Moments platform.
		final ShareParams sp = new WechatMoments.ShareParams();
		if (photopath != null) {
			sp.imagePath = photopath;
			sp.setSite(context.getString(R.string.app_name));
			sp.setShareType(Platform.SHARE_IMAGE);
		}

		Platform wechatMoments = ShareSDK.getPlatform(context, WechatMoments.NAME);
		wechatMoments.removeAccount();
		wechatMoments.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onCancel(Platform arg0, int arg1) {
			  mHandler.sendEmptyMessage(SHARE_CANCEL);
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				mHandler.sendEmptyMessage(SHARE_SUCCESS);
			}
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message msg = mHandler.obtainMessage();
				String e = arg2.toString();
				if(e != null && e.contains(NO_CLIENT)){
					e = context.getResources().getString(R.string.no_wechat_client);
				}
				msg.what = SHARE_ERROR;
				msg.obj = e;
				mHandler.sendMessage(msg);
				Log.d("share", "分享失败" + msg);
			}
		});
		wechatMoments.share(sp);
	}

	/**
	 * share photo to QQ
	 * @param photopath
	 */
	public void qqShare(String photopath) {
		// Same flow and error mapping as wechatShare, sent to the QQ platform through the share
		// library.
		final ShareParams sp = new QQ.ShareParams();
		if (photopath != null) {
			sp.imagePath = photopath;
			sp.setSite(context.getString(R.string.app_name));
			sp.setShareType(Platform.SHARE_IMAGE);
		}
		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		qq.removeAccount();
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onCancel(Platform arg0, int arg1) {
			  mHandler.sendEmptyMessage(SHARE_CANCEL);
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				mHandler.sendEmptyMessage(SHARE_SUCCESS);
			}
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message msg = mHandler.obtainMessage();
				String e = arg2.toString();
				if(e != null && e.contains(NO_CLIENT)){
					e = context.getResources().getString(R.string.no_wechat_client);
				}
				msg.what = SHARE_ERROR;
				msg.obj = e;
				mHandler.sendMessage(msg);
				Log.d("share", "分享失败" + msg);
			}
		});
		qq.share(sp);
	}
	
	/**
	 * Shares the local file through the Tencent SDK, with results going through BaseUIListener to
	 * mHandler. mTencent must already have been set by the MSG_ON_INTERNET_OK case.
	 */
	public void QQShare(String path) {
		Bundle bundle = new Bundle();
		// image share type
		bundle.putInt("req_type", 5);
		bundle.putString("imageLocalUrl", path);
		BaseUIListener listener = new BaseUIListener(this, mHandler);
		mTencent.shareToQQ(this, bundle, listener);
	}
	
	/**
	 * Same bundle as QQShare, with the added cflag.
	 */
	public void QZoneShare(String path) {
		Bundle bundle = new Bundle();
		// image share type
		bundle.putInt("req_type", 5);
		bundle.putString("imageLocalUrl", path);
		// open the QZone share directly
		bundle.putInt("cflag", 1);
		BaseUIListener listener = new BaseUIListener(this, mHandler);
		mTencent.shareToQQ(this, bundle, listener);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the Tencent SDK so that its listener receives the share outcome.
        // Until the share panel first opens, mTencent is null and results are dropped.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);  
        }
    }
	
	/**
	 * Makes up to three stop attempts and returns on the first success. ReConnectThread retries
	 * this whole call until its timeout.
	 */
	private boolean stopMediaStream() {
		boolean b = false;
		for (int ii = 0; !b && (ii < 3); ++ii) {
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "begin stop media stream");
			b = this.previewStream.stopMediaStream();
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "end stop media stream =" + b);
		}
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  stopMediaStream ret = " + b);
		return b;
	}
	/**
	 * Starts an MJPG stream with default parameters in the given preview mode. It tries up to
	 * three times and returns whether any attempt succeeded.
	 */
	private boolean changeCameraMode(ICatchPreviewMode previewMode) {
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "changeCameraMode previewMode =" + previewMode);
		ICatchMJPGStreamParam param = new ICatchMJPGStreamParam();
		boolean b = false;
		for (int ii = 0; !b && (ii < 3); ++ii) {
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "begin start media stream");
			b = previewStream.startMediaStream(param, previewMode);
			WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  start media stream ret = " + b);
		}
		WriteLogToDevice.writeLog("[Normal] -- Main: ", "end  changeCameraMode ret = " + b);
		return b;
	}
	
	/**
	 * Asked when leaving the share panel. Yes closes the panel with the shrink animation, restores
	 * the pager and buttons, and opens Wi-Fi settings. No leaves the panel open.
	 */
	public void showReConnectDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wifi_reconnect_dialog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
		tv_cancel.setText(getResources().getString(R.string.no));
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
		tv_ok.setText(getResources().getString(R.string.yes));
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				runCloseAnimation();
				rl_share.setVisibility(View.GONE);
				viewpager.setVisibility(View.VISIBLE);
				enableButtons();
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}
	/**
	 * Returns true when the camera Wi-Fi is down, after showing a loading dialog and starting
	 * ReConnectThread, whose result message dismisses that dialog. Returns false, doing nothing,
	 * when the link is up. Callers treat true as a reason to skip their action.
	 */
	protected boolean reConnectToTellatoWifi() {
		boolean isConnectTellato = false;
		if (!SDKSession.checkWifiConnection()) {
			connectWifiDlg = createLoadingDialog(context, getResources().getString(R.string.is_reconnect));
			connectWifiDlg.show();
			new ReConnectThread() {}.start();
			isConnectTellato = true;
		}
		return isConnectTellato;
	}
	/**
	 * Prepares the session, starts the still-preview stream, then stops it, each step retried
	 * every 100 ms. Each step gives up after 7 seconds. RECONNECT_SUCCESS is sent only after the
	 * stream has stopped.
	 */
	private class ReConnectThread extends Thread {
		private final long OUT_TIME = 7000;
		private long timeOut;
		
		@Override
		public void run() {
			super.run();
			timeOut = System.currentTimeMillis();
			while (!SDKSession.prepareSession()) {
				try {
					if (System.currentTimeMillis() - timeOut > OUT_TIME) {
						mHandler.sendEmptyMessage(RECONNECT_FAILED);
						return;
					}
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// nothing to do
				}
			}
			Log.d("reconect", "prepareSession success!!");
			// New session objects replace the old ones once the session is prepared, so later file
			// operations go through them.
			previewStream = new PreviewStream();
			fileOperation = new FileOperation();
			timeOut = System.currentTimeMillis();
			// changeCameraMode tries three times per call, so each 100 ms round can make up to
			// three start attempts.
			while (!changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE)) {
				try {
					if (System.currentTimeMillis() - timeOut > OUT_TIME) {
						mHandler.sendEmptyMessage(RECONNECT_FAILED);
						return;
					}
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// nothing to do
				}
			}
			Log.d("reconect", "changeCameraMode success!!");
			timeOut = System.currentTimeMillis();
			while (!stopMediaStream()) {
				try {
					if (System.currentTimeMillis() - timeOut > OUT_TIME) {
						mHandler.sendEmptyMessage(RECONNECT_FAILED);
						return;
					}
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// nothing to do
				}
			}
			Log.d("reconect", "stopStream success!!");
			mHandler.sendEmptyMessage(RECONNECT_SUCCESS);
		}
	}
	
	/**
	 * Re-enables back, download, delete and preview and restores their normal icons.
	 */
	private void enableButtons() {
		ib_tellato_single_back.setEnabled(true);
		ib_tellato_single_download.setEnabled(true);
		ib_tellato_single_delete.setEnabled(true);
		ib_tellato_single_preview.setEnabled(true);
		ib_tellato_single_back.setImageResource(R.drawable.back_cyan);
		ib_tellato_single_preview.setImageResource(R.drawable.camera);
		ib_tellato_single_download.setImageResource(R.drawable.download);
		ib_tellato_single_delete.setImageResource(R.drawable.delete);
	}
	
	/**
	 * Used while the share panel is open. It disables back, download, delete and preview and shows
	 * their grey icons.
	 */
	private void disableButtons() {
		ib_tellato_single_back.setEnabled(false);
		ib_tellato_single_download.setEnabled(false);
		ib_tellato_single_delete.setEnabled(false);
		ib_tellato_single_preview.setEnabled(false);
		ib_tellato_single_back.setImageResource(R.drawable.back_gray);
		ib_tellato_single_preview.setImageResource(R.drawable.camera_gray);
		ib_tellato_single_download.setImageResource(R.drawable.download_gray);
		ib_tellato_single_delete.setImageResource(R.drawable.delete_gray);
	}
	/**
	 * 翻转图片
	 * @param bitmap
	 * @param degrees
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// Returns bitmap unchanged for 0 degrees or for null. Otherwise it rotates the bitmap
		// about its center into a new one, so 90 degrees turns 400x300 into 300x400. The input is
		// then recycled, so callers must not use it afterwards. Returns null if the new bitmap
		// could not be allocated.
		if (degrees == 0 || null == bitmap) {
			return bitmap;
		} 
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		Bitmap bm = null;
		try {
			bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if(bitmap != null) {
			bitmap.recycle();
			System.gc();
			System.runFinalization();   
		}
		return bm;
	}
	
	/**
	 * 得到自定义的加载动画对话框
	 *
	 * @param context
	 * context
	 * @param msg
	 * 对话框上显示的提示
	 * @return Dialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage =(ImageView) v.findViewById(R.id.img);// 提示图片
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式
		loadingDialog.setCancelable(false);// 不可以用"返回键"取消
		// The inner dialog_view layout, not the inflated root, becomes the dialog's content and
		// fills its window. The dialog is returned unshown, and callers show it and later dismiss
		// it.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}
	
	/**
	 * Turns Tencent SDK callbacks into SHARE_SUCCESS, SHARE_ERROR or SHARE_CANCEL messages on the
	 * given handler. msg.obj carries the response or the error text. After cancel() every callback
	 * is ignored. This class builds it only with the handler constructor.
	 */
	public class BaseUIListener implements IUiListener {
		
		private Context mContext;
		private Handler mHandler;
		private boolean mIsCanceled;
		
		public BaseUIListener(Context context, Handler handler) {
			this.mContext = context;
			this.mHandler = handler;
		}
		public BaseUIListener(Context context, String scope) {
			this.mContext = context;
		}
		
		public void cancel() {
			this.mIsCanceled = true;
		}

		@Override
		public void onComplete(Object response) {
			if(!mIsCanceled) {
				Message msg = mHandler.obtainMessage();
				msg.what = SHARE_SUCCESS;
				msg.obj = response;
				Log.d("share", "on complete");
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onError(UiError e) {
			if(!mIsCanceled) {
				Message msg = mHandler.obtainMessage();
				msg.what = SHARE_ERROR;
				msg.obj = e.errorMessage;
				Log.d("share", "on error");
				Log.d("share", "error message:::"+ e.errorMessage);
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onCancel() {
			if(!mIsCanceled) {
				Message msg = mHandler.obtainMessage();
				msg.what = SHARE_CANCEL;
				Log.d("share", "on cancel");
				mHandler.sendMessage(msg);
			}
		}

		public Context getmContext() {
			return mContext;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}
	}
}
